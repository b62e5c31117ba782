package ru.pellanex.linkit;

import java.util.Random;

public class G_Tile 
{
	//основные поля
	private boolean IsActive = false;									//показывает, активен ли элемент
	private boolean IsExist = false;									//показывет, нужна ли отрисовка элемента
	private boolean IsOnPosition = false;								//показывает, находится ли элемент в положенном месте
	private boolean IsMarked = false;									//помечен ли комплекс
	private boolean IsBonus = false;									//является ли элемент бонусом
	private boolean IsShrinking = false;									//находится ли элемент в процессе уменьшения в плитку
	
	private int TileX;													//позиция плитки на поле по оси X
	private int TileY;													//позиция плитки на поле по оси Y
	
	private float X;													//текущая позиция плитки на канвасе по оси X
	private float Y;													//текущая позиция плитки на канвасе по оси Y
	private float TargetX;												//конечная позиция плитки на канвасе по оси X
	private float TargetY;												//конечная позиция плитки на канвасе по оси Y
	
	private int Type = 0;												//тип элемента (в качестве индекса выступает цвет)
	private int Level = 0;												//уровень плитки
	
	private float FallSpeed = 0;										//скорость падения элемента
	private float FallAcceleration = 0;									//ускорение падения элемента
	
	private int BonusType = 0;											//типа бонуса
	
	private int TileStatus = 0;											//состояние отрисовки: 0 - обычное отображение элемента, 
																		//1 - отображение уменьшающегося элемента
	
	private float ShrinkProportion = 100;								//текущая пропорция уменьшения плитки
	private float ShrinkSpeed = 512;									//скорость уменьшения плитки (в %)
	private float ShrinkDelay = 0;										//задержка начала уменьшения
	
	private boolean IsHint = false;										//показывает, нужно ли отображать подсказку
	private boolean IsHintDisplay = false;								//показывает, нужно ли отображать подсказку в данный временной промежуток
	private float HintTimer = 0;										//текущее значение таймера подсказки
	private float HintTimerLimit = 15;									//значение таймера подсказки
	
	private float HintDisplayTimer = 0;									//текущее значение таймера отрисовки фигуры подсказки
	private float HintDisplayTimerLimit = 0.64f;						//значение таймера отрисовки фигуры подсказки
	private int  HintDisplayRepeats = 3;								//количество повторений отрисовки фигуры подсказки
	private int  HintDisplayCounter = 0;								//текущее значение повторений
	
	private float HintDisplayPercents = 0;								//значение коэффициента уменьшения
	private float HintDisplayScale = 0.16f;								//величина коэффициента уменьшения
	
	E_Core Core;
	E_Assets Assets;
	G_GameSettings Settings;
	Random RND;
	
	//конструктор
	public G_Tile(E_Core newcore)
	{
		Core = newcore;
		Assets = Core.Assets;
		Settings = Core.Settings;
		RND = Core.RND;
		FallSpeed = Settings.TileFallSpeed;
		FallAcceleration = Settings.TileFallAcceleration;
		IsActive = true;
	}
	
	//регенерация плитки
	public void Regenerate(int rank)
	{
		FallSpeed = Settings.TileFallSpeed;
		Type = Core.RND.nextInt(Settings.MaxTileVariants);
		Level = 0;
		BonusType = 0;
		// The rank argument stacks regenerated tiles above the spawn line, one tile pitch plus
		// the falling gap per step, so tiles in the same column fall in without overlapping.
		Y = Settings.TopGeneratingOffset - rank * (Settings.TileHeight + Settings.TileSpacing + Settings.TileFallingSpacing);
		IsOnPosition = false;
		IsExist = true;
		IsBonus = false;
		IsMarked = false;
		IsShrinking = false;
		IsHint = false;
		HintTimer = 0;
	}
	
	//пересоздание элемента на его текущей позиции поля
	public void Recreate()
	{
		Create(TileX, TileY);
	}
	
	//стандартное создание
	public void Create(int tilex, int tiley)
	{
		TileStatus = 0;												//состояние отрисовки
		TileX = tilex;												//позиция плитки на поле по оси X
		TileY = tiley;												//позиция плитки на поле по оси Y
		Type = RND.nextInt(Settings.MaxTileVariants);				//тип элемента
		Level = 0;													//уровень плитки
		TargetX = Settings.FieldOffsetL + tilex * (Settings.TileWidth + Settings.TileSpacing);	
																	//конечная позиция по оси X
		TargetY = Settings.FieldOffsetT + tiley * (Settings.TileHeight + Settings.TileSpacing);
																	//конечная позиция по оси Y
		X = TargetX;												//текущая позиция по оси X
		// Y starts above the field by the row count from the bottom (FieldHeight - tiley) times
		// the pitch. Lower rows therefore start higher and arrive later.
		Y = Settings.TopGeneratingOffset											//текущая позиция по оси Y 
		    - (Settings.FieldHeight - tiley) * (Settings.TileHeight + Settings.TileSpacing 
			+ Settings.TileFallingSpacing);															
		FallSpeed = Settings.TileFallSpeed;							//скорость падения
		IsOnPosition = false;										//ещё не на месте
		IsExist = true;												//элемент существует
		IsMarked = false;											//не помечен
		IsBonus = false;													//не бонус
		BonusType = -1;												//тип - нет
		IsShrinking = false;										//не в процессе уменьшения
	}
	
	//основное обновление объекта плитки, с проверкой
	public void Update()
	{
		if(!IsOnPosition)
		UpdatePosition();
		
		if(IsShrinking)
		{
			if(ShrinkDelay > 0)
			{
				ShrinkDelay -= Core.FrameTimePassed;
			}
			else
			{
				// ShrinkSpeed is in percent per unit of FrameTimePassed, so with 512 the shrink
				// from 100 reaches 0 after about 0.2 time units.
				ShrinkProportion -= ShrinkSpeed * Core.FrameTimePassed;
							
				// On finishing, Type and Level become -1 to mark the cell as empty, and
				// ShrinkProportion returns to 100 so the next destroy starts full size.
				if(ShrinkProportion <= 0)
				{
					IsShrinking = false;
					ShrinkDelay = 0;
					TileStatus = 0;
					Type = -1;							//тип - пусто
					Level = -1;							//уровень плитки - пусто
					ShrinkProportion = 100;
				}
			}
		}
		
		if(IsHint)
		{
			UpdateHint();
		}
	}
	
	//метод для обновления таймеров подсказки
	private void UpdateHint()
	{
		// Hint timers freeze while a selection is in progress, so the hint neither counts down nor
		// animates during it.
		if(!(Core.AS_Game.SelectionStarted) && !(Core.AS_Game.SelectionIsBonus))	
		{
			if(IsHintDisplay)
			{
				HintDisplayTimer -= Core.FrameTimePassed;
				
				if(HintDisplayTimer <= 0)
				{
					HintDisplayCounter++;
					
					// After HintDisplayRepeats pulses, the hint goes quiet and waits
					// HintTimerLimit again before pulsing.
					if(HintDisplayCounter == HintDisplayRepeats)
					{
						HintDisplayCounter = 0;
						HintTimer = HintTimerLimit;	
						IsHintDisplay = false;
					}
					else HintDisplayTimer = HintDisplayTimerLimit;
				}
				
				// Turns the display timer into a triangle wave: the percentage rises from 0 to 50
				// and falls back over one period, then is scaled to at most HintDisplayScale / 2.
				// With the 0.16 scale, the hint tile shrinks by at most 8% and fades by the same
				// amount.
				HintDisplayPercents = HintDisplayTimer / HintDisplayTimerLimit * 100.0f;
				if(HintDisplayPercents > 50.0f) HintDisplayPercents = 100.0f - HintDisplayPercents;
				HintDisplayPercents = (HintDisplayPercents / 100.0f) * HintDisplayScale;
			}
			else
			{
				HintTimer -= Core.FrameTimePassed;
				
				if(HintTimer <= 0)
				{
					HintDisplayCounter = 0;
					HintDisplayTimer = HintDisplayTimerLimit;
					IsHintDisplay = true;
				}
			}
		}
	}
	
	//метод обновления положения (всегда должен проверяться IsOnPosition)
	public void UpdatePosition()
	{
		// Speed grows before the position moves, so acceleration already counts in the first step
		// of each frame.
		FallSpeed += FallAcceleration * Core.FrameTimePassed;
		Y += FallSpeed * Core.FrameTimePassed;
		// Y clamps to TargetY on arrival, so a large frame step never overshoots the cell.
		if(Y >= TargetY) 
		{
			Y = TargetY;
			IsOnPosition = true;
		}
	}
	
	//метод для отображения самого элемента
	public void Draw(E_SpriteBatcherFull batcher)
	{
		switch(TileStatus)
		{
			//отображение уменьшающегося элемента
			case 1:
			// Scales the sprite by ShrinkProportion percent and re-centres it in the tile cell; at
			// 50, a 64-wide tile draws 32 wide, offset by 16.
			float w = Settings.TileWidth * (ShrinkProportion / 100);
			float h = Settings.TileHeight * (ShrinkProportion / 100);
			float a_w = (Settings.TileWidth - w) / 2;
			float a_h = (Settings.TileHeight - h) / 2;
			if(IsBonus) batcher.Draw(X + a_w, Y + a_h, w, h, 1.0f, Assets.GetBonus(BonusType));
			else batcher.Draw(X + a_w, Y + a_h, w, h, 1.0f, Assets.GetTile(Level * Settings.MaxTileVariants + Type));
			break;
			
			//обычное отображение
			default:
			
			if(IsExist)
			{	
				if(IsHint && IsHintDisplay)
				{
					// If a selection is in progress, this falls through to the normal draw below
					// instead of the pulsing hint.
					if(!(Core.AS_Game.SelectionStarted) && !(Core.AS_Game.SelectionIsBonus))	
					{
						float w2 = Settings.TileWidth - Settings.TileWidth * HintDisplayPercents;
						float h2 = Settings.TileHeight - Settings.TileHeight * HintDisplayPercents;
						float a_w2 = (Settings.TileWidth - w2) / 2;
						float a_h2 = (Settings.TileHeight - h2) / 2;
						if(IsBonus) batcher.Draw(X + a_w2, Y + a_h2, w2, h2, 1.0f - HintDisplayPercents, Assets.GetBonus(BonusType));
						else batcher.Draw(X + a_w2, Y + a_h2, w2, h2, 1.0f - HintDisplayPercents, Assets.GetTile(Level * Settings.MaxTileVariants + Type));
						// This break leaves the switch, so the normal draw below is skipped for
						// this frame.
						break;
					}
				}	
			
				if(IsBonus) //бонус
				{
					if(IsMarked) batcher.Draw(X, Y, Settings.TileWidth, Settings.TileHeight, 0.64f, Assets.GetBonus(BonusType));	
					else batcher.Draw(X, Y, Settings.TileWidth, Settings.TileHeight, 1.0f, Assets.GetBonus(BonusType));
				}
				else //не бонус
				{
					if(IsMarked) batcher.Draw(X, Y, Settings.TileWidth, Settings.TileHeight, 0.64f, Assets.GetTile(Level * Settings.MaxTileVariants + Type));
					else batcher.Draw(X, Y, Settings.TileWidth, Settings.TileHeight, 1.0f, Assets.GetTile(Level * Settings.MaxTileVariants + Type));
				}
			}
			break;
		}
	}

	
	//создание бонуса; тип бонуса зависит от количества элементов
	public void CreateBonus(int amount)
	{
		// This value is always overwritten by the switch below.
		BonusType = 1;					
		IsExist = true;
		IsOnPosition = false;
		IsShrinking = false;
		IsMarked = false;
		IsBonus = true;						//бонус
		
		// For amounts of 3 to 16, larger groups yield later bonus types; odd thresholds pick
		// either neighbour with even odds. Any other amount, including under 3 or over 16, gives
		// type 3.
		switch(amount)
		{
			default: 		BonusType = 3; 	break;
			case 3: case 4: case 5:	
			case 6: case 7: case 8: BonusType = 4; 	break;
			case 9: BonusType = 4; if(Core.RND.nextFloat() < 0.5f) BonusType = 0;  break;
			case 10: BonusType = 0; 	break;
			case 11: BonusType = 0; if(Core.RND.nextFloat() < 0.5f) BonusType = 1;  break;
			case 12: BonusType = 1; 	break;
			case 13: case 14: BonusType = 1; if(Core.RND.nextFloat() < 0.5f) BonusType = 2;  break;
			case 15: BonusType = 2; 	break;
			case 16: BonusType = 2; if(Core.RND.nextFloat() < 0.5f) BonusType = 3;  break;
		}
		
		// Bonus tiles carry Type and Level -1; Draw uses BonusType for them instead.
		Type = -1;				//тип - пустышка
		Level = -1;				//уровень плитки - пустышка
		TileStatus = 0;
	}
	
	//копирование элемента
	public void Replicate(G_Tile origintile)
	{
		FallSpeed = Settings.TileFallSpeed;					//скорость падения
		IsOnPosition = false;								//ещё не на месте
		// Position is taken from the origin tile while IsOnPosition is cleared, so the copy falls
		// from there toward this tile's own TargetY.
		Y = origintile.Y;									//текущая позиция по оси Y 
		X = origintile.X;									//текущая позиция по оси X
		Level = origintile.Level;							//уровень плитки
		Type = origintile.Type;								//тип элемента
		BonusType = origintile.BonusType;					//тип бонуса
		IsBonus = origintile.IsBonus;						//бонус
		IsExist = true;										//элемент существует	
		IsMarked = false;									//не помечен
		IsShrinking = false;								//не в процессе уменьшения
	}
	
	//снятие отметки с элемента
	public void Clean() { IsMarked = false; }
	
	//пометка элемента от дальнейшего удаления
	public void Mark() { IsMarked = true; }
	
	//снятие пометки элемента
	public void Unmark() { IsMarked = false; }
	
	//запуск анимации уничтожения бонуса
	public void DestroyBonus()
	{
		IsExist = false;
		IsMarked = false;
		FallSpeed = Settings.TileFallSpeed;
		ShrinkProportion = 100;
		ShrinkDelay = 0;
		IsShrinking = true;
		TileStatus = 1;
	}
	
	//запуск анимации уничтожения
	public void Destroy()
	{
		IsExist = false;
		IsMarked = false;
		FallSpeed = Settings.TileFallSpeed;
		ShrinkProportion = 100;
		ShrinkDelay = 0;
		IsShrinking = true;
		TileStatus = 1;
	}
	
	//запуск анимации уничтожения с заданной величиной задержки
	public void Destroy(float delay)
	{
		IsExist = false;
		IsMarked = false;
		FallSpeed = Settings.TileFallSpeed;
		ShrinkProportion = 100;
		ShrinkDelay = delay;
		IsShrinking = true;
		TileStatus = 1;
	}
	
	//экстренное уничтожение плитки, без анимации
	public void Deactivate()
	{
		// IsOnPosition is set so that Update skips the fall step for a removed tile.
		IsExist = false;
		IsMarked = false;
		IsShrinking = false;
		TileStatus = 0;
		IsOnPosition = true;
		
		Type = -1;				//тип - пустышка
		Level = -1;				//уровень плитки - пустышка
	}
	
	//прокачка плитки
	public void Upgrade()
	{
		if(!IsBonus)
		{
			// Level is capped at MaximalTileLevel - 1, so upgrading a top-level tile only clears
			// its mark.
			if(Level < Settings.MaximalTileLevel - 1) Level++;
			IsMarked = false;
		}
	}
	
	//получение стоимости плитки
	public int GetPrice()
	{
		// Price doubles with each level from 1 at level 0. Any level outside 0 to 7, including the
		// -1 of an empty cell, returns 256. Bonus tiles are worth 0.
		int result = 256;
		
		if(IsBonus) { return 0; }
		else
		{
			switch(Level)
			{
				case 0: result = 1; break;
				case 1: result = 2; break;
				case 2: result = 4; break;
				case 3: result = 8; break;
				case 4: result = 16; break;
				case 5: result = 32; break;
				case 6: result = 64; break;
				case 7: result = 128; break;
			}
			
			return result;
		}
	}
	
	//метод для убрания отметки подсказки
	public void UnmarkHint()
	{
		HintTimer = HintTimerLimit;
		IsHintDisplay = false;
		IsHint = false;
	}
	
	//метод для отметки плитки как нужной по подсказке
	public void MarkHint()
	{
		HintTimer = HintTimerLimit;
		IsHintDisplay = false;
		IsHint = true;
	}
	
	//геттеры
	public boolean IsActive() { return IsActive; }
	public boolean IsExist() { return IsExist; }
	public boolean IsOnPosition() { return IsOnPosition; }
	public boolean IsMarked() { return IsMarked; }
	public boolean IsBonus() { return IsBonus; }
	public int BonusType() { return BonusType; }
	public boolean IsShrinking() { return IsShrinking; }
	/**
	 * A destroyed tile stays drawable while its shrink animation runs, even though IsExist is
	 * already false.
	 */
	public boolean IsDrawable() { return (IsShrinking || IsExist); }

	public int TileX() { return TileX; }
	public int TileY() { return TileY; }
	public float X() { return X; }
	public float Y() { return Y; }
	public float TargetX() { return TargetX; }
	public float TargetY() { return TargetY; }
	public int Type() { return Type; }
	public int Level() { return Level; }
	
	//освобождение всех ссылок перед завершением работы
	public void Release()
	{
		// After this, Update and Draw would dereference null fields, so a released tile must not
		// be used again.
		IsActive = false;
		Settings = null;
		RND = null;
		Assets = null;
		Core = null;
	}
}
