/*
 * Keeps the game's persistent options and two high scores in the activity's private preferences,
 * loading them in the constructor and writing them back in Save. GameplayMode decides which score
 * the setters update and which one GetHighScore returns. HighScoreString, HighScoreLength and
 * HighScoreShift are shared display fields that are rebuilt from whichever score is active, so
 * they must be recalculated whenever the mode or a score changes.
 */
package ru.pellanex.linkit;

import android.content.SharedPreferences;

public class E_AppSettings
{
	E_Core Core;
	SharedPreferences AppSettings;

	public boolean SoundFXEnabled = true;
	public int GameplayMode;
	public int HighScore = 0;
	public int HighScoreEasy = 0;
	public long AppInstallTimestamp = 0;

	public String HighScoreString;
	public float HighScoreLength = 1;
	public float HighScoreShift = 600;

	public E_AppSettings(E_Core core)
	{
		Core = core;
		// Mode 0 opens the private, activity-scoped preferences file, so Core.MainActivity must
		// already be set when this object is built.
		AppSettings = Core.MainActivity.getPreferences(0);
		Load();
	}

	public void SetHighScore(int value)
	{
		if(GameplayMode == 1)
		{
			SetHighScoreEasy(value);
		} else {
			HighScore = value;
			RecalcScore();
		}
	}

	private void RecalcScore()
	{
		// The width is 52 units per digit, and the shift centres it on 600; for example, 1234
		// gives "1234", a length of 208 and a shift of 600 - 104 = 496.
		HighScoreString = ""+HighScore;
		HighScoreLength = HighScoreString.length()*52;
		HighScoreShift = 600 - (float)Math.floor(HighScoreLength/2);
	}

	public void SetHighScoreEasy(int value)
	{
		HighScoreEasy = value;
		RecalcScoreEasy();
	}

	private void RecalcScoreEasy()
	{
		HighScoreString = ""+HighScoreEasy;
		HighScoreLength = HighScoreString.length()*52;
		HighScoreShift = 600 - (float)Math.floor(HighScoreLength/2);
	}

	public float GetHighScoreLength()
	{
		return HighScoreLength;
	}
	public float GetHighScoreShift()
	{
		return HighScoreShift;
	}

	public int GetHighScore()
	{
		return GameplayMode==0?HighScore:HighScoreEasy;
	}

	public void SetSoundFXState(boolean enabled)
	{
		SoundFXEnabled = enabled;
	}
	public boolean GetSoundFXState()
	{
		return SoundFXEnabled;
	}

	public void Save()
	{
		SharedPreferences.Editor SettingsEditor = AppSettings.edit();
		SettingsEditor.putBoolean("SoundFXEnabled", SoundFXEnabled);
		SettingsEditor.putInt("GameplayMode", GameplayMode);
		SettingsEditor.putInt("HighScore", HighScore);
		SettingsEditor.putInt("HighScoreEasy", HighScoreEasy);
		SettingsEditor.putLong("AppInstallTimestamp", AppInstallTimestamp);
		SettingsEditor.commit();
		if(GameplayMode == 0)
		{
			RecalcScore();
		} else {
			RecalcScoreEasy();
		}
	}

	public void Load()
	{
		SoundFXEnabled = AppSettings.getBoolean("SoundFXEnabled", true);
		SetHighScore(AppSettings.getInt("HighScore", 0));
		SetHighScoreEasy(AppSettings.getInt("HighScoreEasy", 0));
		GameplayMode = AppSettings.getInt("GameplayMode", 0);
		AppInstallTimestamp = AppSettings.getLong("AppInstallTimestamp", 0);
		// A stored timestamp of 0 means the key was never written. The current time is recorded
		// and saved at once, so later launches keep the first-run time.
		if(AppInstallTimestamp == 0) { //this is first time of running
			AppInstallTimestamp = System.currentTimeMillis();
			Save();
		}
		// The setters above ran before GameplayMode was read, so the display fields still hold the
		// easy score; this step rebuilds them for the loaded mode.
		if(GameplayMode == 0)
		{
			RecalcScore();
		} else {
			RecalcScoreEasy();
		}
	}

	public void Release()
	{
		Core = null;
	}
}
