/*
 * Each test starts a fresh Device and plays until the main menu has faded in, then taps
 * base-screen points and checks the results. Results are read from E_Core's state, the saved
 * preferences, the activity Robolectric was asked to start and the sound ids the SoundPool played.
 * Exit takes two steps: the first tap or back key only arms it, and the next one closes the
 * activity.
 */
package ru.pellanex.linkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main menu's buttons and the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private Device D = new Device();

    {
        // Instance initializers run in textual order, so this block must stay between D and C.
        // Core is only assigned during Start, and C would otherwise be read as null.
        D.Start();
    }

    private E_Core C = D.Core;

    @Test
    public void MenuToGame() {
        C.AppSettings.SetHighScore(42);
        // The tap starts a transition rather than switching at once, so the menu stays current
        // until some frames have played.
        D.Tap(600, 620);
        assertSame(C.AS_MainMenu, C.CurrentScreen);
        D.Wait(0.3f);

        assertSame(C.AS_Game, C.CurrentScreen);
        assertEquals(0, C.AS_Game.Score);
        assertEquals(42, TestKit.Get(C.AS_Game, "ScoreTop"));
        G_Tile[] field = TestKit.Field(C);
        // Seven columns times rows 0 to 10 (TestKit.BOTTOM is 10) gives 77 cells.
        assertEquals(7 * 11, field.length);
        for (G_Tile tile : field) {
            assertTrue(tile.IsExist() && !tile.IsBonus());
            assertEquals(0, tile.Level());
            assertTrue(tile.Type() >= 0 && tile.Type() < 4);
        }
    }

    @Test
    public void Difficulty() {
        C.AppSettings.SetHighScore(30);
        C.AppSettings.SetHighScoreEasy(7);

        // The same point toggles the mode each time, and the shown top score follows the mode: 7
        // in mode 1, 30 in mode 0.
        D.Tap(300, 60);
        assertEquals(1, C.AppSettings.GameplayMode);
        assertEquals(1, D.Engine.getPreferences(0).getInt("GameplayMode", -1));
        assertEquals("7", C.AppSettings.HighScoreString);

        D.Tap(300, 60);
        assertEquals(0, C.AppSettings.GameplayMode);
        assertEquals(0, D.Engine.getPreferences(0).getInt("GameplayMode", -1));
        assertEquals("30", C.AppSettings.HighScoreString);
    }

    @Test
    public void Sound() {
        D.Tap(1130, 65);
        assertFalse(C.AppSettings.GetSoundFXState());
        assertFalse(D.Engine.getPreferences(0).getBoolean("SoundFXEnabled", true));
        // With sound off, the next tap must add no played ids.
        int played = TestKit.Played(C).size();
        D.Tap(300, 60);
        assertEquals(played, TestKit.Played(C).size());

        // A second Device started in this test sees the saved off setting, so its first tap plays
        // nothing.
        Device next = new Device();
        next.Start();
        assertFalse(next.Core.AppSettings.GetSoundFXState());
        next.Tap(300, 60);
        assertTrue(TestKit.Played(next.Core).isEmpty());

        next.Tap(1130, 65);
        assertTrue(next.Core.AppSettings.GetSoundFXState());
        // The first sound after turning sound back on is the click.
        assertEquals(next.Core.Assets.FX.GetInnerID("click"), (int) TestKit.Played(next.Core).get(0));
    }

    @Test
    public void Rate() {
        D.Tap(125, 1850);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=ru.pellanex.linkit", intent.getDataString());
    }

    @Test
    public void Exit() {
        TestKit.Recorder recorder = new TestKit.Recorder(C).Install();
        Object pool = TestKit.Get(C.Assets.FX, "FXPlayer");
        // The first tap only arms the exit, which the recorder shows by the confirmation sprite
        // being drawn.
        D.Tap(600, 990);
        assertFalse(D.Engine.isFinishing());
        assertFalse(recorder.Of(C.Assets.SprMenuMainEE1).isEmpty());
        D.Tap(600, 990);
        assertTrue(D.Engine.isFinishing());
        // The sound pool is released: PlayerBase's state is PLAYER_STATE_RELEASED.
        assertEquals(0, TestKit.Get(pool, "mState"));
    }

    @Test
    public void ExitIsDisarmedByATapElsewhere() {
        D.Tap(600, 990);
        assertTrue(C.AS_MainMenu.ExitEngaged);
        // A tap elsewhere disarms it, so the next exit tap arms again instead of closing.
        D.Tap(600, 1500);
        assertFalse(C.AS_MainMenu.ExitEngaged);
        D.Tap(600, 990);
        assertFalse(D.Engine.isFinishing());
    }

    @Test
    public void BackTwiceExits() {
        D.Back();
        assertFalse(D.Engine.isFinishing());
        assertTrue(C.AS_MainMenu.ExitEngaged);
        D.Back();
        assertTrue(D.Engine.isFinishing());
    }
}
