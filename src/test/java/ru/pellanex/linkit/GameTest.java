/*
 * Tests the game screen on a Device that TestKit.Game() leaves in a running game. Boards are built
 * with TestKit helpers: NoMoves fills the field at one level with no move, Put sets a cell's type
 * and level, CreateBonus turns a tile into a bonus from an amount, and CX and CY give the
 * base-screen centre of a column or row. Each test sets a board, plays it with taps, drags and
 * holds, and lets animations run with D.Wait. It then checks score, tile levels, bonus reach, hint
 * timing, game over, top scores, pause buttons and floating scores, reading private state through
 * Get. Cells are 7 wide, rows 0 to BOTTOM, indexed y * 7 + x.
 */
package ru.pellanex.linkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ru.pellanex.linkit.TestKit.BOTTOM;
import static ru.pellanex.linkit.TestKit.CX;
import static ru.pellanex.linkit.TestKit.CY;
import static ru.pellanex.linkit.TestKit.Get;
import static ru.pellanex.linkit.TestKit.NoMoves;
import static ru.pellanex.linkit.TestKit.Put;
import static ru.pellanex.linkit.TestKit.Tile;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game screen: links, long chains, bonuses, hints, game over, pause and floating scores.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh device
     * already in a game.
     */
    private Device D = TestKit.Game();
    private E_Core C = D.Core;

    /**
     * No tile has a move, but for a bonus in the top-right corner that keeps the game going.
     */
    private void Quiet(int level) {
        NoMoves(C, level);
        // The argument is an amount, not a type: as BonusReach shows, 3 gives type 4, the upgrade
        // bonus, and (6, 0) is the top-right cell.
        Tile(C, 6, 0).CreateBonus(3);
    }

    private List<int[]> Levels(int level) {
        // Collects the cells at that level as {x, y}, in row order.
        List<int[]> cells = new ArrayList<>();
        for (int y = 0; y <= BOTTOM; y++) {
            for (int x = 0; x < TestKit.WIDTH; x++) {
                if (Tile(C, x, y).Level() == level) cells.add(new int[] {x, y});
            }
        }
        return cells;
    }

    private void DragCells(int... cells) {
        // Cells come in x, y pairs, and each pair becomes its cell's centre point in one
        // continuous drag.
        float[] points = new float[cells.length];
        for (int i = 0; i < cells.length; i += 2) {
            points[i] = CX(cells[i]);
            points[i + 1] = CY(cells[i + 1]);
        }
        D.Drag(points);
    }

    private boolean Paused() {
        return (boolean) Get(C.AS_Game, "IsPaused");
    }

    private boolean GameOverShown() {
        return (boolean) Get(C.AS_Game, "IsGameOver");
    }

    /**
     * Holds one flag per cell at y * 7 + x, set for each cell the selected bonus would hit.
     */
    private boolean[] Reach() {
        return (boolean[]) Get(C.AS_Game, "GameFieldBonusHover");
    }

    @Test
    public void Link() {
        Quiet(0);
        for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 2);

        DragCells(0, BOTTOM, 1, BOTTOM, 2, BOTTOM);
        // Points double with each level, as the tests show: 1 at level 0, 2 at level 1 and 4 at
        // level 2, so three level-2 tiles give 12.
        assertEquals(3 * 4, C.AS_Game.Score);
        D.Wait(1.5f);

        // The field was all level 0, so a level-3 tile can only be the upgraded one from the
        // chain; the other two have gone and been refilled, and every tile has settled.
        List<int[]> upgraded = Levels(3);
        assertEquals(1, upgraded.size());
        assertEquals(BOTTOM, upgraded.get(0)[1]);
        assertEquals(0, Tile(C, upgraded.get(0)[0], BOTTOM).Type());
        assertTrue(Levels(2).isEmpty());
        for (G_Tile tile : TestKit.Field(C)) assertTrue(tile.IsExist() && tile.IsOnPosition());
    }

    @Test
    public void LinkRules() {
        Quiet(0);
        for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 2);
        Put(C, 6, BOTTOM - 1, 0, 2);

        // Across the field's edge is not a neighbour, though the cells are next in the array.
        D.Touch(MotionEvent.ACTION_DOWN, CX(6), CY(BOTTOM - 1));
        D.Touch(MotionEvent.ACTION_MOVE, CX(0), CY(BOTTOM));
        assertFalse(Tile(C, 0, BOTTOM).IsMarked());
        D.Touch(MotionEvent.ACTION_UP, CX(0), CY(BOTTOM));

        // Another type and level is not linked; dragging back onto the one before the last
        // unlinks the last.
        D.Touch(MotionEvent.ACTION_DOWN, CX(0), CY(BOTTOM));
        D.Touch(MotionEvent.ACTION_MOVE, CX(0), CY(BOTTOM - 1));
        assertFalse(Tile(C, 0, BOTTOM - 1).IsMarked());
        D.Touch(MotionEvent.ACTION_MOVE, CX(1), CY(BOTTOM));
        D.Touch(MotionEvent.ACTION_MOVE, CX(2), CY(BOTTOM));
        assertTrue(Tile(C, 2, BOTTOM).IsMarked());
        D.Touch(MotionEvent.ACTION_MOVE, CX(1), CY(BOTTOM));
        assertFalse(Tile(C, 2, BOTTOM).IsMarked());
        assertTrue(Tile(C, 1, BOTTOM).IsMarked());

        // Released with two: a wrong move that changes nothing.
        D.Touch(MotionEvent.ACTION_UP, CX(1), CY(BOTTOM));
        D.Wait(1);
        assertEquals(0, C.AS_Game.Score);
        // The three tiles in the bottom row and the one at (6, BOTTOM - 1) are all still there.
        assertEquals(4, Levels(2).size());
        for (int x = 0; x < 3; x++) assertFalse(Tile(C, x, BOTTOM).IsMarked());
    }

    @Test
    public void HardModeNeverUpgradesTheLastTileAndEasyModeTheFirst() {
        // Each mode is played eight times on a fresh board: in mode 0 the upgraded tile is never
        // the chain's last at x = 2, and in mode 1 it is always the first at x = 0.
        for (int mode = 0; mode < 2; mode++) {
            for (int round = 0; round < 8; round++) {
                C.AppSettings.GameplayMode = mode;
                Quiet(0);
                for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 2);
                DragCells(0, BOTTOM, 1, BOTTOM, 2, BOTTOM);
                D.Wait(1.5f);
                int upgraded = Levels(3).get(0)[0];
                if (mode == 0) assertNotEquals(2, upgraded);
                else assertEquals(0, upgraded);
            }
        }
    }

    @Test
    public void LongChain() {
        Quiet(0);
        int row = BOTTOM - 1;
        // Seven tiles in row BOTTOM - 1 plus one below the last make an eight-tile chain ending at
        // (6, BOTTOM).
        for (int x = 0; x < 7; x++) Put(C, x, row, 0, 1);
        Put(C, 6, BOTTOM, 0, 1);

        DragCells(0, row, 1, row, 2, row, 3, row, 4, row, 5, row, 6, row, 6, BOTTOM);
        // Eight tiles at 2 points each, doubled.
        assertEquals(8 * 2 * 2, C.AS_Game.Score);
        D.Wait(1.5f);

        // The bonus is left in the chain's last cell.
        G_Tile bonus = Tile(C, 6, BOTTOM);
        assertTrue(bonus.IsBonus());
        // Type 4 is the upgrade bonus; besides it, one tile of the chain is still raised to level
        // 2.
        assertEquals(4, bonus.BonusType());
        assertEquals(1, Levels(2).size());
    }

    @Test
    public void Bonus() {
        Quiet(0);
        Tile(C, 3, 5).CreateBonus(15);
        // Amount 15 gives type 2, the column bonus.
        assertEquals(2, Tile(C, 3, 5).BonusType());

        // The first tap only selects: all of column 3 lights up, while (2, 5) next to it does not.
        D.Tap(CX(3), CY(5));
        assertTrue(C.AS_Game.SelectionIsBonus);
        for (int y = 0; y <= BOTTOM; y++) assertTrue(Reach()[y * 7 + 3]);
        assertFalse(Reach()[5 * 7 + 2]);

        // A second tap on the selected bonus fires it and scores; the column clears and refills,
        // leaving no bonus in it.
        D.Tap(CX(3), CY(5));
        assertEquals(10, C.AS_Game.Score);
        assertFalse(C.AS_Game.SelectionIsBonus);
        D.Wait(1.5f);
        for (int y = 0; y <= BOTTOM; y++) assertFalse(Tile(C, 3, y).IsBonus());
        for (G_Tile tile : TestKit.Field(C)) assertTrue(tile.IsExist());
    }

    @Test
    public void BonusReach() {
        NoMoves(C, 0);
        // Amounts that give types 0 (bomb), 1 (row), 2 (column), 3 (both) and 4 (upgrade).
        int[] amounts = {10, 12, 15, 20, 3};
        // The bonus sits on the left edge at (0, 5). The bomb's 3x3 clipped to 2 columns by 3 rows
        // reaches 6 cells. The row reaches 7, the column its 11 rows, and both 7 + 11 - 1 = 17.
        // The upgrade reaches 6, like the bomb.
        int[] cellsReached = {6, 7, 11, 17, 6};
        for (int type = 0; type < 5; type++) {
            Tile(C, 0, 5).CreateBonus(amounts[type]);
            assertEquals(type, Tile(C, 0, 5).BonusType());
            D.Tap(CX(0), CY(5));
            int reached = 0;
            for (boolean lit : Reach()) if (lit) reached++;
            assertEquals(cellsReached[type], reached);
            // The row's far end (6, 5) lights only for row-clearing types, and the column's top
            // (0, 0) only for column-clearing ones.
            assertEquals(type == 1 || type == 3, Reach()[5 * 7 + 6]);
            assertEquals(type >= 2 && type <= 3, Reach()[0]);
            // A tap off the field cancels.
            D.Tap(600, 1900);
            assertFalse(C.AS_Game.SelectionIsBonus);
        }
        // No bonus was fired, so the score stays 0.
        assertEquals(0, C.AS_Game.Score);
    }

    @Test
    public void UpgradeBonusRaisesItsNeighbours() {
        Quiet(0);
        Tile(C, 3, 5).CreateBonus(3);
        D.Tap(CX(3), CY(5));
        D.Tap(CX(3), CY(5));
        D.Wait(1.5f);
        // At (3, 5), all eight neighbours on the level-0 board rise to level 1, and the upgrade
        // scores nothing.
        assertEquals(8, Levels(1).size());
        assertEquals(0, C.AS_Game.Score);
    }

    @Test
    public void BonusSelectionMovesOrCancels() {
        Quiet(0);
        Tile(C, 1, 5).CreateBonus(3);
        Tile(C, 5, 5).CreateBonus(3);

        D.Tap(CX(1), CY(5));
        // Tapping a second bonus moves the selection to it and unmarks the first; tapping a plain
        // tile at (3, 8) then cancels.
        assertEquals(5 * 7 + 1, Get(C.AS_Game, "SelectionIsBonusID"));
        D.Tap(CX(5), CY(5));
        assertEquals(5 * 7 + 5, Get(C.AS_Game, "SelectionIsBonusID"));
        assertFalse(Tile(C, 1, 5).IsMarked());
        D.Tap(CX(3), CY(8));
        assertFalse(C.AS_Game.SelectionIsBonus);

        D.Wait(1);
        // Neither bonus fired: both remain, and no tile was raised.
        assertTrue(Tile(C, 1, 5).IsBonus() && Tile(C, 5, 5).IsBonus());
        assertEquals(0, Levels(1).size());
    }

    @Test
    public void Hint() {
        G_Tile hint = null;
        int hints = 0;
        // Exactly one tile carries the hint, and it must be playable. It is either a bonus or has
        // at least two of its up to eight neighbours of the same type and level, enough for a
        // chain of three.
        for (G_Tile tile : TestKit.Field(C)) {
            if ((boolean) Get(tile, "IsHint")) {
                hint = tile;
                hints++;
            }
        }
        assertEquals(1, hints);
        int matches = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                int x = hint.TileX() + dx, y = hint.TileY() + dy;
                if ((dx != 0 || dy != 0) && x >= 0 && x < 7 && y >= 0 && y <= BOTTOM
                        && Tile(C, x, y).Type() == hint.Type() && Tile(C, x, y).Level() == hint.Level()) matches++;
            }
        }
        assertTrue(hint.IsBonus() || matches >= 2);

        TestKit.Recorder recorder = new TestKit.Recorder(C).Install();
        float[] phases = new float[3];
        boolean showing = false;
        float played = 0;
        // played grows by one frame's time after each frame, and phases records when IsHintDisplay
        // turns on, then off, then on again.
        for (int phase = 0; phase < 3; played += Device.FRAME_MS / 1000f) {
            D.Frame();
            if ((boolean) Get(hint, "IsHintDisplay") != showing) {
                showing = !showing;
                phases[phase++] = played;
            }
        }
        // About 15 s after the game began (1.3 s of it were played before), three pulses of
        // 0.64 s, then 15 s of quiet.
        assertEquals(13.7f, phases[0], 0.2f);
        assertEquals(3 * 0.64f, phases[1] - phases[0], 0.05f);
        assertEquals(15f, phases[2] - phases[1], 0.05f);

        boolean pulsed = false;
        // A pulse is a translucent sprite, narrower than a 160-unit tile, centred on the hint's
        // column.
        for (TestKit.Recorder.Sprite sprite : recorder.Sprites) {
            pulsed |= sprite.Width < 160 && sprite.Alpha < 1 && Math.abs(sprite.X + sprite.Width / 2 - CX(hint.TileX())) < 1;
        }
        assertTrue(pulsed);
    }

    @Test
    public void GameOver() {
        // A one-second hold at (600, 1900) followed by 2.5 s of frames ends the game, here with
        // the whole level-0 field.
        D.Hold(600, 1900, 1);
        D.Wait(2.5f);
        assertTrue(GameOverShown());
        // Every one of the 77 level-0 tiles scores twice its point.
        assertTrue((boolean) Get(C.AS_Game, "GameOverWasNewHighScore"));
        // The new top score is saved both in the settings and in the activity's preferences.
        assertEquals(154, C.AppSettings.GetHighScore());
        assertEquals(154, D.Engine.getPreferences(0).getInt("HighScore", 0));

        // The button at (600, 1060) starts a new game with a zero score and a full field, keeping
        // 154 as the top score.
        D.Tap(600, 1060);
        D.Wait(1.5f);
        assertFalse(GameOverShown());
        assertEquals(0, C.AS_Game.Score);
        for (G_Tile tile : TestKit.Field(C)) assertTrue(tile.IsExist());
        assertEquals(154, Get(C.AS_Game, "ScoreTop"));

        D.Hold(600, 1900, 1);
        D.Wait(2.5f);
        // At the second game over, (600, 1180) returns to the main menu.
        D.Tap(600, 1180);
        D.Wait(0.5f);
        assertSame(C.AS_MainMenu, C.CurrentScreen);
    }

    @Test
    public void NoMoveLeftEndsTheGame() {
        NoMoves(C, 3);
        for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 1);
        // Once the link is played no move is left, so the game ends by itself within 3 s.
        DragCells(0, BOTTOM, 1, BOTTOM, 2, BOTTOM);
        D.Wait(3);
        assertTrue(GameOverShown());
        // The move's 3 * 2, then twice each tile: 74 at 8, the upgraded one at 4, two new at 1.
        assertEquals(6 + 2 * (74 * 8 + 4 + 2), C.AS_Game.Score);
    }

    @Test
    public void TopScoreIsKeptPerMode() {
        C.AppSettings.GameplayMode = 1;
        D.Hold(600, 1900, 1);
        D.Wait(2.5f);
        // In mode 1 only the easy top score changes, and HighScore stays 0.
        assertEquals(154, C.AppSettings.HighScoreEasy);
        assertEquals(0, C.AppSettings.HighScore);

        // The same score again is no new top score.
        D.Tap(600, 1060);
        D.Wait(1.5f);
        D.Hold(600, 1900, 1);
        D.Wait(2.5f);
        assertTrue(GameOverShown());
        assertFalse((boolean) Get(C.AS_Game, "GameOverWasNewHighScore"));
    }

    @Test
    public void Pause() {
        // Back pauses, and the button at (600, 1130) resumes while staying on the game screen.
        D.Back();
        D.Wait(0.3f);
        assertTrue(Paused());
        D.Tap(600, 1130);
        D.Wait(0.3f);
        assertFalse(Paused());
        assertSame(C.AS_Game, C.CurrentScreen);
    }

    @Test
    public void PausePanel() {
        D.Back();
        // A second Back closes the pause again.
        D.Back();
        D.Wait(0.3f);
        assertFalse(Paused());

        D.Back();
        // The icon at (1130, 65) switches sound off and saves the change.
        D.Tap(1130, 65);
        assertFalse(C.AppSettings.GetSoundFXState());
        assertFalse(D.Engine.getPreferences(0).getBoolean("SoundFXEnabled", true));

        C.AS_Game.Score = 50;
        // (600, 890) restarts, leaving the game unpaused with a zero score.
        D.Tap(600, 890);
        D.Wait(0.3f);
        assertFalse(Paused());
        assertEquals(0, C.AS_Game.Score);

        D.Back();
        // (600, 1010) leads to the main menu.
        D.Tap(600, 1010);
        D.Wait(0.3f);
        assertSame(C.AS_MainMenu, C.CurrentScreen);
    }

    @Test
    public void RestartDropsTheSelection() {
        Quiet(0);
        // Tapping the upgrade bonus placed by Quiet selects it, and a restart from the pause panel
        // must clear its reach.
        D.Tap(CX(6), CY(0));
        D.Back();
        D.Tap(600, 890);
        for (boolean lit : Reach()) assertFalse(lit);

        D.Wait(1.5f);
        // A press on the field is interrupted by Back and released while paused. After that
        // restart, a fresh link must still score 12, so no half-made chain carried over.
        D.Touch(MotionEvent.ACTION_DOWN, CX(3), CY(5));
        D.Back();
        D.Touch(MotionEvent.ACTION_UP, CX(3), CY(5));
        D.Tap(600, 890);
        D.Wait(1.5f);
        Quiet(0);
        for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 2);
        DragCells(0, BOTTOM, 1, BOTTOM, 2, BOTTOM);
        assertEquals(3 * 4, C.AS_Game.Score);
    }

    @Test
    public void FloatingScores() {
        Quiet(0);
        for (int x = 0; x < 3; x++) Put(C, x, BOTTOM, 0, 2);
        TestKit.Recorder recorder = new TestKit.Recorder(C).Install();
        DragCells(0, BOTTOM, 1, BOTTOM, 2, BOTTOM);
        // Score effects are kept one per cell; (0, BOTTOM) was the chain's first tile and shows
        // its 4 points.
        G_ScoreFX first = C.AS_Game.ScoreFX.SFX[BOTTOM * 7];
        assertTrue(first.IsExist());
        assertEquals("4", first.Text);

        float lastY = -1, lastAlpha = 2;
        for (int frame = 0; frame < 5; frame++) {
            recorder.Sprites.clear();
            D.Frame();
            List<TestKit.Recorder.Sprite> glyphs = new ArrayList<>();
            for (TestKit.Recorder.Sprite sprite : recorder.Sprites) {
                // The number's single glyph is the 52-wide sprite centred on column 0, and each
                // frame its Y grows and its alpha drops.
                if (sprite.Width == 52 && Math.abs(sprite.X + 26 - CX(0)) < 1) glyphs.add(sprite);
            }
            assertEquals(1, glyphs.size());
            assertTrue(glyphs.get(0).Y > lastY && glyphs.get(0).Alpha < lastAlpha);
            lastY = glyphs.get(0).Y;
            lastAlpha = glyphs.get(0).Alpha;
        }
        D.Wait(1);
        // After one more second every effect has ended.
        for (G_ScoreFX score : C.AS_Game.ScoreFX.SFX) assertFalse(score.IsExist());
    }
}
