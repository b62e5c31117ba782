/*
 * Owns the sprite batchers, sound player, GL helper and 2D camera, and loads textures, fonts,
 * texture regions and sounds in stages. Each NextLoadStep call runs one stage and advances
 * CurrentStep, so the caller can draw progress from PercentsLoaded between calls. Once every stage
 * has finished, IsLoaded becomes true, and GLRegenerate can then reload the three textures after
 * the GL context is recreated. Sprites are fixed pixel rectangles cut from the atlas textures, and
 * Release frees the textures and sound.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class E_Assets
{
	E_Core Core;
	E_SpriteBatcher Batcher;
	E_SpriteBatcherFull BatcherFull;
	E_SoundFX FX;
	E_GLSupport GLS;
	E_Camera2D Cam2D;

	boolean IsLoaded = false;
	private int CurrentStep = 0;
	private float PercentsLoaded = 0;

	public E_Assets(E_Core core)
	{
		Core = core;
		Batcher = new E_SpriteBatcher(Core, 2000);
		BatcherFull = new E_SpriteBatcherFull(Core, 2000);
		FX = new E_SoundFX(Core);
		GLS = new E_GLSupport(Core);
		Cam2D = new E_Camera2D(Core);
	}

	public E_SoundFX GetSound()
	{
		return FX;
	}
	public E_SpriteBatcher GetSpriteBatcher()
	{
		return Batcher;
	}
	public E_SpriteBatcherFull GetSpriteBatcherFull()
	{
		return BatcherFull;
	}

	public void GLRegenerate(GL10 gl)
	{
		// Before loading finishes this does nothing. After that it reloads only the three
		// textures, and the regions cut from them are kept.
		if(!IsLoaded)
		{
			return;
		}
		TexPreloader.Reload();
		TexData0.Reload();
		TexData1.Reload();
	}

	//performs one loading step per call
	public void NextLoadStep()
	{
		// The order matters because steps 2 to 6 build fonts from TexData0, which step 1 creates.
		// Step 9 repeats until the sounds are ready, and the default case runs on the call after
		// step 9 advances.
		switch(CurrentStep)
		{
			case 0:
				//Load preloader texture here
				LoadTexPreloader();
				PercentsLoaded = 5;
				CurrentStep = 1;
				break;
			case 1:
				LoadTexUI();
				PercentsLoaded = 14;
				CurrentStep = 2;
				break;
			case 2:
				// Each font reads its glyphs from TexData0, so it has to be created after
				// LoadTexUI.
				FontSmallBlack = new E_SimpleFont(Core);
				FontSmallBlack.Init(TexData0, 526, 787, 16, 26);
				PercentsLoaded = 15;
				CurrentStep = 3;
				break;
			case 3:
				FontSmallWhite = new E_SimpleFont(Core);
				FontSmallWhite.Init(TexData0, 526, 1100, 16, 26);
				PercentsLoaded = 16;
				CurrentStep = 4;
				break;
			case 4:
				FontFinalScore = new E_SimpleFontNumeric(Core);
				FontFinalScore.Init(TexData0, 2, 1839, 52, 70);
				PercentsLoaded = 17;
				CurrentStep = 5;
				break;
			case 5:
				FontCurrentScore = new E_SimpleFontNumeric(Core);
				FontCurrentScore.Init(TexData0, 614, 1926, 32, 36);
				PercentsLoaded = 18;
				CurrentStep = 6;
				break;
			case 6:
				FontTopScore = new E_SimpleFontNumeric(Core);
				FontTopScore.Init(TexData0, 614, 1963, 32, 36);
				PercentsLoaded = 19;
				CurrentStep = 7;
				break;
			case 7: //Tiles
				LoadTiles();
				CurrentStep++;
				PercentsLoaded = 30;
				break;
			case 8: //Queue sounds for load
				QuerySounds();
				CurrentStep++;
				PercentsLoaded = 30;
				break;
			case 9:
				//Wait until all queued sounds are loaded
				PercentsLoaded = 30 + 0.8F*(FX.PercentsLoaded());
				if(FX.IsAllSoundsLoaded()) //all is loaded
				{
					CurrentStep++;
				}
				break;
			default: //Nothing to load
				// This is reached at step 10 and on every later call, so calling again after
				// loading is harmless.
				IsLoaded = true;
				break;
		}
		UpdatePercents();
	}

	//DYNAMIC ASSETS ZONE
	E_SimpleFont FontSmallWhite, FontSmallBlack;
	E_SimpleFontNumeric FontFinalScore, FontCurrentScore, FontTopScore;
	E_Texture TexPreloader;
	E_TextureRegion SprPreloaderProgressBar;
	E_Texture TexData0, TexData1;
	E_TextureRegion SprMenuMain, SprMenuPaused, SprMenuGameOver, SprGUIBG,
						SprGUIBottomL, SprGUIBottomR, SprGUITopL,
						SprGUITopR, SprGUITopC, SprGUILeft, SprGUIRight,
						SprGUIShadow, SprBlackSquare, HighScoreTitle,
						SprGUICellL, SprGUICellD, SprGUICellA,
						SprGUISoundOff, SprGUISoundOn, SprGUISupportUs, SprGUICreatedBy,
						SprMenuMainEE0, SprMenuMainEE1, SprGUIGameLogo, SprInstructions,
						SprGameOverScore, SprGameOverScoreWasTop, SprMenuEasyMode,
						SprMenuHardMode;
	E_TextureRegion[] Tiles, Bonuses, LinkingLines;

	private void LoadTexPreloader()
	{
		TexPreloader = new E_Texture(Core, "textures/preloader.png", false);
		SprPreloaderProgressBar = new E_TextureRegion(TexPreloader, 0, 0, 32, 32);
	}

	private void LoadTexUI()
	{
		TexData0 = new E_Texture(Core, "textures/data0.png", true);
		//PNG IMAGES:
		SprMenuMain = new E_TextureRegion(TexData0, 1, 1, 524, 615);
		SprMenuMainEE0 = new E_TextureRegion(TexData0, 526, 1413, 224, 118);
		SprMenuMainEE1 = new E_TextureRegion(TexData0, 526, 1532, 270, 118);
		SprMenuPaused = new E_TextureRegion(TexData0, 1, 617, 524, 494);
		SprMenuGameOver = new E_TextureRegion(TexData0, 1, 1112, 524, 615);
		SprGUIBG = new E_TextureRegion(TexData0, 526, 322, 296, 464);
		SprGUIBottomL = new E_TextureRegion(TexData0, 1, 1910, 611, 67);
		SprGUIBottomR = new E_TextureRegion(TexData0, 1, 1978, 611, 67);
		SprGUITopL = new E_TextureRegion(TexData0, 614, 2001, 404, 14);
		SprGUITopR = new E_TextureRegion(TexData0, 614, 2016, 404, 14);
		SprGUITopC = new E_TextureRegion(TexData0, 614, 2031, 404, 14);
		SprGUILeft = new E_TextureRegion(TexData0, 994, 1, 14, 1920);
		SprGUIRight = new E_TextureRegion(TexData0, 1009, 1, 14, 1920);
		SprGUIShadow = new E_TextureRegion(TexData0, 455, 1729, 64, 64);
		SprBlackSquare = new E_TextureRegion(TexData0, 436, 1729, 16, 16);
		HighScoreTitle = new E_TextureRegion(TexData0, 122, 1788, 282, 44);
		SprGUICellL = new E_TextureRegion(TexData0, 526, 1, 160, 160);
		SprGUICellD = new E_TextureRegion(TexData0, 526, 161, 160, 160);
		SprGUICellA = new E_TextureRegion(TexData0, 686, 1, 160, 160);
		SprGUISoundOff = new E_TextureRegion(TexData0, 847, 1, 100, 90);
		SprGUISoundOn = new E_TextureRegion(TexData0, 847, 91, 100, 90);
		SprGUISupportUs = new E_TextureRegion(TexData0, 526, 1651, 170, 60);
		SprGUICreatedBy = new E_TextureRegion(TexData0, 756, 1414, 230, 50);
		SprGUIGameLogo = new E_TextureRegion(TexData0, 526, 1712, 440, 150);
		SprGameOverScore = new E_TextureRegion(TexData0, 2, 1729, 310, 50);
		SprGameOverScoreWasTop = new E_TextureRegion(TexData0, 2, 1779, 420, 60);
	}

	private void LoadTiles()
	{
		// TilesTotal must be at least MaxTileVariants times MaximalTileLevel, or the loop below
		// writes past the end of the array.
		Tiles = new E_TextureRegion[Core.Settings.TilesTotal];
		Bonuses = new E_TextureRegion[Core.Settings.BonusesTotal];
		LinkingLines = new E_TextureRegion[4];
		TexData1 = new E_Texture(Core, "textures/data1.png", true);
		for(int B=0;B<Core.Settings.MaximalTileLevel;B++)
		{
			for(int A=0;A<Core.Settings.MaxTileVariants;A++)
			{
				// Each level B is a row and each variant A a column of 160-pixel cells. For
				// example, with 4 variants, level 2 variant 1 is index 9 and its region starts at
				// pixel (160, 320).
				Tiles[A+Core.Settings.MaxTileVariants*B] = new E_TextureRegion(TexData1, A*160, B*160, 160, 160);
			}
		}
		for(int A=0;A<Core.Settings.BonusesTotal;A++)
		{
			// Bonuses form a single column of 160-pixel cells starting at x = 640, one cell per
			// bonus ID.
			Bonuses[A] = new E_TextureRegion(TexData1, 640, A*160, 160, 160);
		}
		for(int A=0;A<4;A++)
		{
			LinkingLines[A] = new E_TextureRegion(TexData1, 840, A*64, 64, 64);
		}
		SprInstructions = new E_TextureRegion(TexData1, 0, 1500, 1000, 480);
		SprMenuEasyMode = new E_TextureRegion(TexData1, 0, 1000, 580, 100);
		SprMenuHardMode = new E_TextureRegion(TexData1, 0, 1100, 580, 100);
	}

	public E_TextureRegion GetTile(int tileID)
	{
		// There is no range check here, so the ID must be a valid index built as variant +
		// MaxTileVariants * level.
		return Tiles[tileID];
	}

	public E_TextureRegion GetBonus(int bonusID)
	{
		// IDs at or above BonusesTotal fall back to bonus 0 instead of going past the end of the
		// array.
		if(bonusID >= Core.Settings.BonusesTotal)
		{
			bonusID = 0;
		}
		return Bonuses[bonusID];
	}

	public E_TextureRegion GetLinkingLine(int lineID)
	{
		if(lineID >= 4)
		{
			lineID = 0;
		}
		return LinkingLines[lineID];
	}

	private void UpdatePercents()
	{
		// The sound stage can push the value up to 110, so it is capped here to keep progress at
		// most 100.
		if(PercentsLoaded > 100)
		{
			PercentsLoaded = 100;
		}
	}

	public float PercentsLoaded()
	{
		return PercentsLoaded;
	}

	private void QuerySounds()
	{
		FX.QuerySound("click", "sounds/click.ogg");
		FX.QuerySound("tilefall", "sounds/tilefall.wav");
		FX.QuerySound("wrongmove", "sounds/wrongmove.wav");
		FX.QuerySound("correctmove", "sounds/correctmove.wav");
		FX.QuerySound("bonus_puff", "sounds/puff.ogg");
		FX.QuerySound("bonus_upgrade", "sounds/upgrade.ogg");
		FX.QuerySound("topscore", "sounds/topscore.ogg");
		FX.QuerySound("gameover", "sounds/gameover.ogg");
		FX.QuerySound("bonusbomb", "sounds/bonus4.ogg");
		FX.QuerySound("bonusline", "sounds/bonus1.ogg");
		FX.QuerySound("bonuscross", "sounds/bonus2.ogg");
		FX.QuerySound("bonusupgrade", "sounds/bonus3.ogg");
		// Sounds are only queued above; this starts loading them, and step 9 then waits for it to
		// finish.
		FX.LoadAllSounds();
	}


	public int CurrentStep()
	{
		return CurrentStep;
	}
	public boolean IsLoaded()
	{
		return IsLoaded;
	}

	public void Release()
	{
		// Each resource is released once and then set to null, so calling Release again, or before
		// loading finished, skips anything missing.
		if(TexPreloader != null)
		{
			TexPreloader.Release();
			TexPreloader=null;
		}
		if(TexData0 != null)
		{
			TexData0.Release();
			TexData0=null;
		}
		if(TexData1 != null)
		{
			TexData1.Release();
			TexData1=null;
		}
		if(FX != null)
		{
			FX.Release();
			FX=null;
		}
		if(Core != null)
		{
			Core=null;
		}
	}
}
