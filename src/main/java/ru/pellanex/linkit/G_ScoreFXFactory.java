/*
 * Keeps one score label per field tile, built once and addressed by tile index, and forwards
 * update and draw to all of them while active.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class G_ScoreFXFactory {
	
	E_Core Core;
	G_GameSettings Settings;
	
	private int TilesTotal;
	
	G_ScoreFX[] SFX;	
	private boolean IsActive;
	
	public G_ScoreFXFactory(E_Core core) {
		Core     = core;
		Settings = Core.Settings;
		TilesTotal = Settings.TilesTotal;
		SFX = new G_ScoreFX[TilesTotal];
		int i;
		for( i=0; i<TilesTotal; i++) {
			SFX[i] = new G_ScoreFX(Core);
		}
		// Slot y*FieldWidth + x is given tile (x, y), so TilesTotal must cover
		// FieldWidth*FieldHeight.
		for( int y=0; y<Settings.FieldHeight; y++ ) {
			for( i=0; i<Settings.FieldWidth; i++) {
				SFX[ y*Settings.FieldWidth + i ].Init(i, y);
			}
		}
		IsActive = true;
	}	
	
	public void ShowTileScore(int id, String text) {
		ShowTileScore(id, text, 0.0f);
	}
	
	public void ShowTileScore(int id, String text, float delay) {
		if( IsActive ) {
			// Out-of-range ids are ignored; a label still running on the same tile is restarted
			// with the new text and delay.
			if( id >= 0 && id < TilesTotal ) {
				SFX[id].Run(text, delay);	
			}
		}
	}
	
	public void Update() {
		if( IsActive ) {
			for( int i=0; i<TilesTotal; i++) {
				SFX[i].Update();		
			}
		}
	}
	
	public void Draw(GL10 gl) {
		if( IsActive ) {
			for( int i=0; i<TilesTotal; i++) {
				SFX[i].Draw(gl);		
			}
		}
	}
	
	/**
	 * Stops the three public operations; the per-tile labels themselves are left as they are.
	 */
	public void Release() {
		IsActive = false;		
	}	

}
