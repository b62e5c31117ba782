/*
 * Animates one floating score label anchored to a single tile. Init fixes the anchor from the
 * tile's column and row, and Run sets the text and an optional delay. Update counts the delay down
 * and then fades the label while sliding it, and Draw renders it at the current alpha once the
 * delay is over.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class G_ScoreFX {
	
	E_Core Core;
	G_GameSettings Settings;
	E_Assets Assets;
	
	private int XP;
	private int YP;
	
	private float OX;
	private float OY;
	
	String Text;
	
	private float X;
	private float ShowDelay     = 0.0f;				//Delay before showing (in sec)	
	
	/**
	 * Counts down from 100 at ShowSpeed per second; alpha is this value over 100, clamped at 0.
	 */
	private float ShowProportion      = 100.00f;		//(0...100%) Current proportion of showing FX
	private int   CWidth              = 52;			//Symbol width
	private int   CHeight             = 70;			//Symbol height
	private float ShowSpeed;							//Fade speed (percent per second)	
	
	private float VerticalShift = 48;					//Characters vertical displacement
	private float CurrentShift = 0.0f;					//Current characters vertical displacement		
	private float CurrentAlpha = 1.0f;
	
	private boolean IsActive;
	private boolean IsExist;
	
	public G_ScoreFX(E_Core core) {
		Core = core;
		Settings = Core.Settings;
		Assets = Core.Assets;
		ShowSpeed = Settings.ScoreFXSpeed;
		IsActive = true;
		IsExist = false;
	}
	
	public void Update() {
		if( IsExist ) {
			if( ShowDelay == 0 ) {			
				ShowProportion -= ShowSpeed*Core.FrameTimePassed;
				
				CurrentAlpha = ShowProportion/100.0f;
				if( CurrentAlpha < 0.0f )
					CurrentAlpha = 0.0f;
				
				// Shift falls with alpha, from 48 to 0, so the text slides down from OY by
				// VerticalShift while fading.
				CurrentShift = CurrentAlpha*VerticalShift;
				
				if( ShowProportion <= 0.0f ) {
					IsExist = false;
				}						
			} else {
				ShowDelay -= Core.FrameTimePassed;
				if( ShowDelay <= 0 ) {
					// Clamped to exactly 0, because Update and Draw test ShowDelay == 0 to know
					// the delay has ended.
					ShowDelay = 0;									
				}			
			}			
		}
	}	
	
	public void Run(String text, float delay) {
		ShowDelay = delay;
		Text = text;
		PrepareOffsets();
		
		IsExist = true;
	}	
	
	private void PrepareOffsets() {
		ShowProportion = 100.0f;
		CurrentShift = VerticalShift;
		CurrentAlpha = 1.0f;
		// Centres the text on OX using integer width: 3 characters give 156, so X = floor(OX -
		// 78).
		X = (float)Math.floor(OX - ((Text.length() * CWidth)/2));
	}
	
	public void Init(int x, int y) {		
		XP = x;
		YP = y;		
		// OX is the tile's centre x; OY is its centre y minus half a character (35) and minus
		// VerticalShift, so the label ends its slide at the tile centre minus 35.
		OX = Settings.FieldOffsetL + (XP*(Settings.TileWidth + Settings.TileSpacing)) + (float)Math.floor(Settings.TileWidth/2.0f);
		OY = Settings.FieldOffsetT + (YP*(Settings.TileHeight + Settings.TileSpacing)) + (float)Math.floor(Settings.TileHeight/2.0f) - CHeight/2 - VerticalShift;
	}
	
	public void Draw(GL10 gl) {
		if( IsActive ) {
			if( ShowDelay == 0 )
				Assets.FontFinalScore.DrawAlpha(gl, Text, X, OY + VerticalShift - CurrentShift, CWidth, CHeight, CurrentAlpha);
		}
	}	
	
	public boolean IsActive() {
		return IsActive;
	}
	
	public boolean IsExist() {
		return IsExist;
	}
	
	public void Release() {		
		IsActive = false;
		Settings = null;
		Assets = null;
		Core = null;
	}

}
