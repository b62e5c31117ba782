/*
 * Runs the main menu screen: each frame, UpdateDraw advances the menu state machine and then
 * renders it. Init starts a fade-in, during which the menu widgets slide from pushed-out positions
 * into place. Once the menu is shown, taps are hit-tested against fixed screen rectangles to start
 * the game, toggle difficulty or sound, rate the app, or arm and then confirm exit. Starting the
 * game runs a fade-out that slides the widgets away, and the game screen becomes current only when
 * that fade ends. MenuMode, FadeDelay and FadePerc are shared by the flow, input and drawing code.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class G_MainMenu extends E_AppScreen
{
	/**
	 * Actions a fade-out can finish with; ProcessMenuFlow switches screens only for ACTION_START.
	 */
	private static final int ACTION_EXIT         = 0;	
	private static final int ACTION_START        = 1;
	private static final int ACTION_HELP         = 2;
	private static final int ACTION_ACHIEVEMENTS = 3;
	

	/**
	 * Fade lengths in seconds; FadeDelay counts down from one of these, and FadePerc is the
	 * remaining fraction, 1 at the start and 0 at the end.
	 */
	private static final float FADE_IN_DELAY  = 0.32f;
	private static final float FADE_OUT_DELAY = 0.16f;
	
	/**
	 * Menu states: taps are accepted only in MODE_NONE and MODE_SHOW, and MODE_NONE draws nothing
	 * but a cleared screen.
	 */
	private static final int MODE_NONE     = 0;
	private static final int MODE_FADE_IN  = 1;
	private static final int MODE_SHOW     = 2;
	private static final int MODE_FADE_OUT = 3;
	
	
	E_Core Core;
	E_Assets Assets;
	E_SpriteBatcher Batcher;	
	E_GLSupport GLS;
	E_Camera2D Cam2D;
	E_Touch Touch;	
	
	boolean IsActive;	
	/**
	 * Set by the first exit tap or back press, and a second one kills the engine, while any other
	 * tap clears it; Draw also shows the confirmation sprites while it is set.
	 */
	boolean ExitEngaged = false;	
	/**
	 * Added to the y of every centre-column widget and to the exit and start hit rectangles, so
	 * those move together; the corner icons and the difficulty button ignore it.
	 */
	private int MainMenuTopOffset = -300;
	private int MenuMode = MODE_NONE;	
	private int MenuAction = ACTION_EXIT;
	private float FadeDelay = 0.0f;
	/**
	 * Remaining fade fraction that Draw multiplies into each widget's push away from its resting
	 * place.
	 */
	private float FadePerc  = 0.0f;
	
	public G_MainMenu(E_Core core) {
		super(core);
		
		Core     = core;
		Assets   = Core.Assets;		
		Batcher  = Assets.GetSpriteBatcher();
		GLS      = Assets.GLS;
		Cam2D    = Assets.Cam2D;		
	}
	
	/**
	 * Re-reads Assets and Batcher from Core and takes Touch, which is assigned only here, so Init
	 * must run before the first Update; it then restarts the fade-in.
	 */
	@Override
	public void Init() {
		super.Init();	
		
		Assets   = Core.Assets;		
		Batcher  = Assets.GetSpriteBatcher();	
		Touch    = Core.Touch;
		
		IsActive = true;
		
		FadeIn();
	}
	
	/**
	 * Sets the GL state that the sprite batches in Draw rely on: black clear colour, the 2D camera
	 * and viewport, textures and transparency blending.
	 */
	@Override
	public void GLRegenerate(GL10 gl) {
		super.GLRegenerate(gl);			
		gl.glClearColor( 0.0f, 0.0f, 0.0f,  1.0f );
		Cam2D.SetViewportProportional();
		Cam2D.SetCamera();
		GLS.EnableTexture2D(gl);
		GLS.EnableBlending(gl);			
		GLS.BlendFuncTransparency(gl);			
	}
	
	/**
	 * Update runs before Draw, so each frame is drawn with the mode and FadePerc computed for that
	 * same frame.
	 */
	@Override
	public void UpdateDraw(GL10 gl) {
		super.UpdateDraw(gl);		
		Update();
		Draw(gl);		
	}
	
	//Part of APP updater ->
	@Override
	public void Update() {
		
		// A back press skips touch and fade handling for that frame: the first press arms exit
		// with a sound, and a second press while armed stops the engine.
		if( Core.IsBackKeyPressed() ) {
			if( ExitEngaged ) {
				IsActive = false;
				Core.KillEngine();							
			} else {
				Assets.FX.Play("tilefall");				
				ExitEngaged = true;
			}					
		} else {
			Touch.Update();	
			ProcessMenuFlow();
			MenuControls();
		}			
	}
	
	/**
	 * Hit-tests a released tap in the same coordinate space used for drawing; with the offset at
	 * -300, none of the rectangles overlap, so at most one action fires per tap.
	 */
	private void MenuControls() {		
		if( MenuMode == MODE_NONE || MenuMode == MODE_SHOW  ) {
			Touch.CX(); Touch.CY();
			if( Touch.IsTapUp() ) {					
				float x = Touch.UpX();
				float y = Touch.UpY();									
				
				//EXIT BUTTON
				if( x >  355 && x < 845 && y > MainMenuTopOffset + 1230 && y < MainMenuTopOffset + 1349) {
					// With MainMenuTopOffset at -300, the exit rectangle spans y 930 to 1049 and x
					// 355 to 845, matching the two confirmation sprites drawn from x 357 to 844.
					Assets.FX.Play("tilefall");
					if( ExitEngaged ) {
						IsActive = false;
						Core.KillEngine();							
					} else {
						ExitEngaged = true;
						Touch.DismissUntilTap();						
					}										
				} else {						
					// Any tap outside the exit rectangle disarms a pending exit.
					ExitEngaged = false;
				
					//START BUTTON
					if( x > 335 && x < 845 && y > MainMenuTopOffset + 867 && y < MainMenuTopOffset + 986) {							
						Assets.FX.Play("click");
						// The screen changes only when this fade ends; until then taps are
						// ignored, because the mode is no longer MODE_SHOW.
						FadeOut(ACTION_START);						
					}														
					
					//SWITCH GAME MODE
					if( x > 10 && x < 590 && y > 10 && y < 110 ) {
						ToggleGameDifficulty();			
						Assets.FX.Play("click");						
					}
					
					//ENABLE/DISABLE SOUND
					if( x > 1080 && x < 1180 && y > 20 && y < 110 ) {
						ToggleSoundFX();
						Assets.FX.Play("click");						
					}						
					
					//RATE APP
					if( x > 40 && x < 210 && y > 1820 && y < 1880 ) {
						Assets.FX.Play("click");						
						Core.RateThisApp();						
					}		
					Touch.DismissUntilTap();										
				}										
			}											
		}		
	}
	
	/**
	 * Each visible mode draws the same widgets in two texture batches plus the high-score text;
	 * the fade modes only add a push scaled by FadePerc to each position.
	 */
	@Override
	public void Draw(GL10 gl) {
		if( IsActive ) {
			
			//Clear screen
			GLS.CLS(gl);
			
			switch( MenuMode ) {
			case MODE_NONE:
				break;
			// The fade-in push shrinks with FadePerc: at FadePerc 0.5 the sound icon sits at 1080
			// + 200 = 1280 and the logo 650 from its place, and both reach rest at 0.
			case MODE_FADE_IN:	
				//=====================TEXTURE FILE 0=======================
				Batcher.BeginBatch(Assets.TexData0);
				
				//SOUND FX ON/OFF	
				if( Core.AppSettings.SoundFXEnabled )
					Batcher.Draw(1080 + FadePerc*400, 20, 100, 90, Assets.SprGUISoundOn);
				else
					Batcher.Draw(1080 + FadePerc*400, 20, 100, 90, Assets.SprGUISoundOff);
				
				//GAME LOGO
				Batcher.Draw( 40 - FadePerc*300, 1820, 170, 60, Assets.SprGUISupportUs);
				Batcher.Draw( 960 + FadePerc*300, 1820, 230, 50, Assets.SprGUICreatedBy);
				// The logo is pushed the opposite way to the panels below it, and the corner icons
				// are pushed sideways, so the layout opens outward.
				Batcher.Draw( 380, MainMenuTopOffset + 552 - FadePerc*1300, 440, 150, Assets.SprGUIGameLogo);
				Batcher.Draw( 338, MainMenuTopOffset + 752 + FadePerc*1300, 524, 615, Assets.SprMenuMain);
				Batcher.Draw( 458, MainMenuTopOffset + 1050 + FadePerc*1300, 282, 44,  Assets.HighScoreTitle);
				
				if( ExitEngaged ) {					
					Batcher.Draw( 357, MainMenuTopOffset + 1231 + FadePerc*1300, 224, 118,  Assets.SprMenuMainEE0);
					Batcher.Draw( 574, MainMenuTopOffset + 1231 + FadePerc*1300, 270, 118,  Assets.SprMenuMainEE1);
				}
							
				Batcher.EndBatch();				
				//=====================TEXTURE FILE 1=======================
				Batcher.BeginBatch(Assets.TexData1);

				//GAME DIFFICULTY MODE
				if( Core.AppSettings.GameplayMode == 0 )
					Batcher.Draw( 10 - FadePerc*700, 10, 580, 100, Assets.SprMenuHardMode);
				else
					Batcher.Draw( 10 - FadePerc*700, 10, 580, 100, Assets.SprMenuEasyMode);				
				
				//INSTRUCTION SLIDER 
				Batcher.Draw(100, MainMenuTopOffset + 1500 + FadePerc*1300, 1000, 480, Assets.SprInstructions);
				
				Batcher.EndBatch();				
				//=====High Score===============
				Assets.FontFinalScore.Draw(gl, "" + Core.AppSettings.HighScoreString, Core.AppSettings.GetHighScoreShift(), MainMenuTopOffset + 1110 + FadePerc*1300, 52, 70);
				//==============================
				break;
			case MODE_SHOW:
				//=====================TEXTURE FILE 0=======================
				Batcher.BeginBatch(Assets.TexData0);
				
				//SOUND FX ON/OFF	
				if( Core.AppSettings.SoundFXEnabled )
					Batcher.Draw(1080, 20, 100, 90, Assets.SprGUISoundOn);
				else
					Batcher.Draw(1080, 20, 100, 90, Assets.SprGUISoundOff);
				
				//GAME LOGO
				Batcher.Draw(40, 1820, 170, 60, Assets.SprGUISupportUs);
				Batcher.Draw(960, 1820, 230, 50, Assets.SprGUICreatedBy);				
				Batcher.Draw( 380, MainMenuTopOffset + 552, 440, 150, Assets.SprGUIGameLogo); // W = 440
				Batcher.Draw( 338, MainMenuTopOffset + 752, 524, 615, Assets.SprMenuMain);
				Batcher.Draw( 458, MainMenuTopOffset + 1050, 282, 44,  Assets.HighScoreTitle);
				
				if( ExitEngaged ) {					
					Batcher.Draw( 357, MainMenuTopOffset + 1231, 224, 118,  Assets.SprMenuMainEE0);
					Batcher.Draw( 574, MainMenuTopOffset + 1231, 270, 118,  Assets.SprMenuMainEE1);
				}
						
				Batcher.EndBatch();				
				//=====================TEXTURE FILE 1=======================
				Batcher.BeginBatch(Assets.TexData1);
				
				//GAME DIFFICULTY MODE
				if( Core.AppSettings.GameplayMode == 0 )
					Batcher.Draw(10, 10, 580, 100, Assets.SprMenuHardMode);
				else
					Batcher.Draw(10, 10, 580, 100, Assets.SprMenuEasyMode);				
				
				//INSTRUCTION SLIDER
				Batcher.Draw(100, MainMenuTopOffset + 1500, 1000, 480, Assets.SprInstructions);				
				
				Batcher.EndBatch();				
				//=====High Score===============
				Assets.FontFinalScore.Draw(gl, "" + Core.AppSettings.HighScoreString, Core.AppSettings.GetHighScoreShift(), MainMenuTopOffset + 1110, 52, 70);				
				//===================
				break;
			// Fade-out draws the instruction slider once, in the TexData1 batch, as the other
			// modes do.
			case MODE_FADE_OUT:
				//=====================TEXTURE FILE 0=======================
				Batcher.BeginBatch(Assets.TexData0);
				
				//SOUND FX ON/OFF	
				if( Core.AppSettings.SoundFXEnabled )
					Batcher.Draw(1080 + (400 - FadePerc*400), 20, 100, 90, Assets.SprGUISoundOn);
				else
					Batcher.Draw(1080 + (400 - FadePerc*400), 20, 100, 90, Assets.SprGUISoundOff);
				
				//GAME LOGO
				Batcher.Draw( 40 - (300 - FadePerc*300), 1820, 170, 60, Assets.SprGUISupportUs);
				Batcher.Draw( 960 + (300 - FadePerc*300), 1820, 230, 50, Assets.SprGUICreatedBy);
				// Fade-out uses 1300 - FadePerc*1300, so the push grows from 0 to 1300 as FadePerc
				// falls, the reverse of fade-in; at FadePerc 0.25 the logo is 975 from its place.
				Batcher.Draw( 380, MainMenuTopOffset + 552 - (1300 - FadePerc*1300) , 440, 150, Assets.SprGUIGameLogo);
				Batcher.Draw( 338, MainMenuTopOffset + 752 + (1300 - FadePerc*1300), 524, 615, Assets.SprMenuMain);
				Batcher.Draw( 458, MainMenuTopOffset + 1050 + (1300 - FadePerc*1300), 282, 44,  Assets.HighScoreTitle);
				
				if( ExitEngaged ) {					
					Batcher.Draw( 357, MainMenuTopOffset + 1231 + (1300 - FadePerc*1300), 224, 118,  Assets.SprMenuMainEE0);
					Batcher.Draw( 574, MainMenuTopOffset + 1231 + (1300 - FadePerc*1300), 270, 118,  Assets.SprMenuMainEE1);
				}
						
				Batcher.EndBatch();				
				//=====================TEXTURE FILE 1=======================
				Batcher.BeginBatch(Assets.TexData1);
				
				//GAME DIFFICULTY MODE
				if( Core.AppSettings.GameplayMode == 0 )
					Batcher.Draw( 10 - (700 - FadePerc*700), 10, 580, 100, Assets.SprMenuHardMode);
				else
					Batcher.Draw( 10 - (700 - FadePerc*700), 10, 580, 100, Assets.SprMenuEasyMode);					
				
				//INSTRUCTION SLIDER 
				Batcher.Draw(100, MainMenuTopOffset + 1500 + (1300 - FadePerc*1300), 1000, 480, Assets.SprInstructions);
				
				Batcher.EndBatch();				
				//=====High Score===============
				Assets.FontFinalScore.Draw(gl, "" + Core.AppSettings.HighScoreString, Core.AppSettings.GetHighScoreShift(), MainMenuTopOffset + 1110 + (1300 - FadePerc*1300), 52, 70);
				//==============================
				break;
			default:
				break;
			}												
		}		
	}
	
	/**
	 * Advances the active fade by the frame time, with FadePerc = FadeDelay / fade length: 0.08 s
	 * into a fade-out gives 0.08 / 0.16 = 0.5. FadePerc keeps its last, possibly negative, value,
	 * which the next mode does not read.
	 */
	private void ProcessMenuFlow() {
		switch( MenuMode ) {
		case MODE_NONE:
			break;
		case MODE_FADE_IN:
			FadeDelay -= Core.FrameTimePassed;
			FadePerc = FadeDelay/FADE_IN_DELAY;
			if( FadePerc <= 0 ) {	//Fade In completed -> Show menu contents
				FadeDelay = 0.0f;							
				MenuMode = MODE_SHOW;
			}											
			break;
		case MODE_SHOW:
			break;
		case MODE_FADE_OUT:
			FadeDelay -= Core.FrameTimePassed;
			FadePerc = FadeDelay/FADE_OUT_DELAY;
			if( FadePerc <= 0 ) {	//Fade Out completed -> Process Action
				FadeDelay = 0.0f;
				// The mode becomes MODE_NONE before the action runs, so every action except
				// ACTION_START leaves the menu in a mode that draws only a cleared screen.
				MenuMode = MODE_NONE;
				
				switch( MenuAction ) {
				case ACTION_EXIT:
					break;
				case ACTION_START:						
					Core.SetCurrentScreen(Core.AS_Game);														
					break;
				case ACTION_HELP:
					break;
				case ACTION_ACHIEVEMENTS:						
					break;
				default:
					// Any value outside the four actions restarts the fade-in.
					FadeIn();
					break;
				}
			}						
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the stored sound setting, mutes or unmutes the effects player to match, and saves the
	 * settings in both branches.
	 */
	private void ToggleSoundFX() {
		if( Core.AppSettings.SoundFXEnabled ) {
			Core.AppSettings.SetSoundFXState( false );
			Assets.FX.Mute();
			Core.AppSettings.Save();
		} else {
			Core.AppSettings.SetSoundFXState(true);
			Assets.FX.Unmute();
			Core.AppSettings.Save();						
		}		
	}	
	
	/**
	 * 0 becomes 1 and any other value becomes 0; Draw shows the hard-mode sprite for 0.
	 */
	private void ToggleGameDifficulty() {
		if( Core.AppSettings.GameplayMode == 0 ) {
			Core.AppSettings.GameplayMode = 1;
			Core.AppSettings.Save();	
		} else {
			Core.AppSettings.GameplayMode = 0;
			Core.AppSettings.Save();
		}
	}
	
	/**
	 * Both fade starters reset FadePerc to 1, so the frame drawn right after the call uses the
	 * starting value before ProcessMenuFlow recomputes it.
	 */
	private void FadeIn() {
		FadePerc  = 1.0f;				
		MenuMode = MODE_FADE_IN;
		FadeDelay = FADE_IN_DELAY;
	}
	
	/**
	 * Stores the action that ProcessMenuFlow runs once the fade-out ends.
	 */
	private void FadeOut(int action) {
		FadePerc  = 1.0f;				
		MenuAction = action;
		MenuMode = MODE_FADE_OUT;
		FadeDelay = FADE_OUT_DELAY;
	}
	
	/**
	 * Drops this screen's references to the shared engine objects and to the core.
	 */
	@Override
	public void Release() {
		super.Release();
		
		if( Batcher != null ) {
			Batcher = null;
		}
		if( Assets != null ) {
			Assets = null;
		}		
		if( GLS != null ) {
			GLS = null;
		}
		if( Cam2D != null ) {
			Cam2D = null;
		}
		if( Touch != null ) {
			Touch = null;
		}
		
		Core = null;
	}

	
}
