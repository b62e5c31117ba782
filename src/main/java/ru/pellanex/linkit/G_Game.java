/*
 * Runs the in-game screen of a tile-linking puzzle: the player drags across adjacent tiles of the
 * same type and level, and a chain of three or more is scored and removed, with one tile possibly
 * upgraded and, for chains longer than seven, the last tile passed to MakeBonus. Each frame
 * UpdateDraw calls Update and then Draw. Update advances tile animations, steps the GameMode state
 * machine (normal, falling, regenerating, then the game-over stages), syncs the shown score, reads
 * touch input and drives the pause and game-over overlay fades. All methods share one GameField
 * array indexed row by row as y * FieldWidth + x, together with the chain buffer SelectedTiles and
 * its count SelectedPointer. Draw and UpdateField do nothing until Init sets IsActive.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class G_Game extends E_AppScreen {

    /**
     * Current stage of the field state machine, one of the GAME_MODE_* values; UpdateGame advances
     * it, and tile selection input is only handled while it is GAME_MODE_NORMAL.
     */
    private int GameMode = 0;
    /**
     * Field index of the bonus tile currently armed for activation, or -1 when none; it is only
     * meaningful while SelectionIsBonus is true.
     */
    private int SelectionIsBonusID = -1;
    public int Score = 0;
    /**
     * Score shown in the bottom bar; UpdateScore raises it to Score each frame and StartNewGame
     * resets it to 0.
     */
    private int ScoreDisplay = 0;
    /**
     * Final score captured by GameOver for the overlay, so a restart behind the fading overlay,
     * which zeroes Score, does not change the number still on screen.
     */
    private int ScoreDisplayGameOver = 0;
    /**
     * Best score known to this screen, loaded from AppSettings on each new game and raised by
     * GameOver when beaten; ScoreUpdate compares against it to decide when to play the record
     * sound.
     */
    private int ScoreTop = 0;
    public boolean SelectionStarted;
    public boolean SelectionIsBonus;
    // Game modes
    private static final int GAME_MODE_NORMAL = 0;
    private static final int GAME_MODE_FALLING = 1;
    private static final int GAME_MODE_REGENERATING = 2;
    private static final int GAME_MODE_GAMEOVER_CLEANING = 3;
    private static final int GAME_MODE_GAMEOVER_FALLING = 4;
    private static final int GAME_MODE_GAMEOVER = 5;
    // Game Over & Pause
    private static final int GAMEOVER_DISABLED = 0;
    private static final int GAMEOVER_ENABLED = 1;
    private static final int GAMEOVER_FADEIN = 2;
    private static final int GAMEOVER_FADEOUT = 3;
    private static final int PAUSE_DISABLED = 0;
    private static final int PAUSE_ENABLED = 1;
    private static final int PAUSE_FADEIN = 2;
    private static final int PAUSE_FADEOUT = 3;
    private static final int PAUSE_ACTION_RESTART = 0;
    private static final int PAUSE_ACTION_MAIN_MENU = 1;
    private static final int PAUSE_ACTION_CONTINUE = 2;
    private static final int GAMEOVER_ACTION_RESTART = 0;
    private static final int GAMEOVER_ACTION_MAIN_MENU = 1;
    /**
     * Number of entries in use in SelectedTiles, which is also the slot the next chain tile is
     * written to.
     */
    private int SelectedPointer = 0;
    /**
     * Type and level of the first tile of the current chain, -1 when no chain is active; every
     * later tile must match both.
     */
    private int SelectedType = -1;
    private int SelectedLevel = -1;
    private boolean IsActive;
    private boolean IsPaused = false;
    /**
     * Drives the pause overlay from 0 to 1; during fade-out the shadow is drawn with 1 minus this
     * value, so it fades away as this value grows.
     */
    private float PauseCurrentShadowAlpha = 1.0f;
    private long PauseFadeStartedStamp = 0;
    private float PauseFadeTimePassed = 0.0f;
    /**
     * Fade durations in milliseconds, compared with System.currentTimeMillis differences in
     * ProcessPauseFlow.
     */
    private float PauseFadeInDelay = 256.0f;
    private float PauseFadeOutDelay = 128.0f;
    private int PauseMode = PAUSE_DISABLED;
    /**
     * What the pause fade-out leads to when it ends; only PAUSE_ACTION_MAIN_MENU triggers a screen
     * change there.
     */
    private int PauseMenuAction = 0;
    private boolean IsGameOver = false;
    private float GameOverCurrentShadowAlpha = 1.0f;
    private long GameOverFadeStartedStamp = 0;
    private float GameOverFadeTimePassed = 0.0f;
    private float GameOverFadeInDelay = 128.0f;
    private float GameOverFadeOutDelay = 64.0f;
    private int GameOverMode = GAMEOVER_DISABLED;
    private int GameOverMenuAction = 0;
    /**
     * The final score as text, used only to measure its length when centring the score in
     * GameOver.
     */
    private String GameOverScoreText = "";
    private boolean GameOverWasNewHighScore = false;
    /**
     * Horizontal positions of the final-score digits and the description sprite, and the
     * description's resting y, all set by GameOver.
     */
    private float GameOverScoreShift = 0.0f;
    private float GameOverDescShift = 0.0f;
    private float GameOverDescShiftTop = 800.0f;
    E_Core Core;
    E_Assets Assets;
    E_Camera2D Cam2D;
    E_GLSupport GLS;
    E_SpriteBatcher Batcher;
    E_SpriteBatcherFull BatcherFull;
    E_Touch Touch;
    G_GameSettings Settings;
    /**
     * Field indices of the current chain in selection order; slots at and beyond SelectedPointer
     * hold stale values.
     */
    private int[] SelectedTiles;
    /**
     * Per-cell flags telling DrawMainUI to draw the highlighted cell sprite where the armed bonus
     * would act.
     */
    private boolean[] GameFieldBonusHover;
    G_ScoreFXFactory ScoreFX;
    /**
     * Tile objects for every cell, created once in InitGameField and refilled by each new game;
     * the index is y * FieldWidth + x.
     */
    private G_Tile GameField[];

    /**
     * Caches the shared engine objects from the core and sizes each per-cell array from
     * Settings.TilesTotal, so that value must already be set; the field is allocated here but only
     * filled when Init runs StartNewGame.
     */
    public G_Game(E_Core MyCore) {
        super(MyCore);
        Core = MyCore;
        Assets = Core.Assets;
        Cam2D = Assets.Cam2D;
        GLS = Assets.GLS;
        Batcher = Assets.Batcher;
        BatcherFull = Assets.BatcherFull;
        Touch = Core.Touch;
        Settings = Core.GameSettings;
        SelectedTiles = new int[Settings.TilesTotal];
        GameFieldBonusHover = new boolean[Settings.TilesTotal];
        ScoreFX = new G_ScoreFXFactory(Core);
        ScoreTop = 0;
        InitGameField();
    }

    /**
     * Resets the chain, the bonus highlight and both scores, then fills every cell by calling
     * Create(x, y) on the existing tile objects. GameMode is set back to normal so input is
     * handled again from the next frame.
     */
    private void StartNewGame() { // Start a new game
        SelectionStarted = false;
        SelectionIsBonus = false;
        SelectedPointer = 0;
        BonusHoverReset();
        ScoreDisplay = 0;
        Score = 0;
        GameMode = GAME_MODE_NORMAL;
        for (int b = 0; b < Settings.FieldHeight; b++) { // Randomly fill the field
            for (int a = 0; a < Settings.FieldWidth; a++) {
                GameField[b * Settings.FieldWidth + a].Create(a, b);
            }
        }
        // Called for its side effect of marking a hint tile; the result is ignored, so the only
        // game-over check whose result counts is the one UpdateGame runs after a refill.
        IsGameFinished();
        // Reloaded from persisted settings, so a restart picks up a record saved by the previous
        // GameOver.
        ScoreTop = Core.AppSettings.GetHighScore();
    }

    /**
     * Allocates one G_Tile per cell; StartNewGame refills these objects instead of allocating new
     * ones.
     */
    private void InitGameField() {
        GameField = new G_Tile[Settings.TilesTotal];
        // Initialize field
        for (int a = 0; a < Settings.TilesTotal; a++) {
            GameField[a] = new G_Tile(Core);
        }
    }

    /**
     * Starts a fresh game and sets IsActive, which Draw, DrawField, DrawConnectingLines and
     * UpdateField check before touching the field.
     */
    @Override
    public void Init() {
// Initialize some stuff
        ScoreTop = Core.AppSettings.GetHighScore();
        StartNewGame();
        IsActive = true;
    }

    @Override
    public void UpdateDraw(GL10 gl) {
        super.UpdateDraw(gl);
        // Update runs before Draw, so the fade alphas and tile positions drawn are the values
        // computed in this same frame.
        Update();
        Draw(gl);
    }

    @Override
    public void Update() {
        // Tile animations advance first, so the shrink and position checks in UpdateGame see this
        // frame's state.
        UpdateField();
        UpdateGame();
        UpdateScore();
        ScoreFX.Update();
        // Touch state is refreshed just before ProcessControls reads taps and drags.
        Touch.Update();
        ProcessControls();
        // Overlay fades advance after input, so a tap that calls Unpause or ResetGameOver has its
        // fade-out step computed in the same frame.
        if (IsPaused) {
            ProcessPauseFlow();
        }
        if (IsGameOver) {
            ProcessGameOverFlow();
        }
    }

    /**
     * The shown score jumps straight up to Score and is never lowered here, which is why
     * StartNewGame resets ScoreDisplay itself.
     */
    private void UpdateScore() {
        if (ScoreDisplay < Score) {
            ScoreDisplay = Score;
        }
    }

    /**
     * The back key takes priority over all touch handling; otherwise exactly one of the pause,
     * game-over or in-game handlers runs, with pause tested before game over.
     */
    private void ProcessControls() { // Game controls
        if (Core.IsBackKeyPressed()) {
            ProcessBackKey();
        } else if (IsPaused) {
            ProcessControlsPause();
        } else if (IsGameOver) {
            ProcessControlsGameOver();
        } else {
            ProcessControlsGame();
        }
    }

    /**
     * Handles pause-menu taps on release by testing the point against fixed rectangles in
     * base-screen coordinates; the three buttons are stacked between x 335 and 845. Taps are
     * handled in every pause mode, including while the overlay is still fading.
     */
    private void ProcessControlsPause() {
        float x = Touch.CX(), y = Touch.CY();
        if (Touch.IsTapUp()) {
            // Pause menu: "Restart"
            if (x > 335.0f && x < 845.0f && y > 828.0f && y < 947.0f) {
                Assets.FX.Play("click");
                // Restart level
                StartNewGame();
                // Restart refills the field first and then fades the overlay out; the restart
                // action leads to no extra step when the fade ends.
                PauseMenuAction = PAUSE_ACTION_RESTART;
                Unpause();
            }
            // Pause menu: "Main menu"
            if (x > 335.0f && x < 845.0f && y > 950.0f && y < 1068.0f) {
                Assets.FX.Play("click");
                // Transition to main menu
                Touch.DismissUntilTap();
                // Leaving for the main menu skips the fade: the screen switches immediately,
                // IsActive is cleared so this screen stops drawing, and IsPaused is cleared
                // directly.
                IsActive = false;
                Core.SetCurrentScreen(Core.AS_MainMenu);
                IsPaused = false;
            }
            // Pause menu: "Continue"
            if (x > 335.0f && x < 845.0f && y > 1071.0f && y < 1190.0f) {
                Assets.FX.Play("click");
                // Resume the game
                PauseMenuAction = PAUSE_ACTION_CONTINUE;
                Unpause();
            }
            // Pause menu: sound FX
            if (x > 1080.0f && x < 1180.0f && y > 20.0f && y < 110.0f) {
                // The hit area matches the sound icon, which DrawPauseMenu draws at 1080, 20 with
                // size 100 by 90.
                ToggleSoundFX();
                Assets.FX.Play("click");
            }
            Touch.DismissUntilTap();
        }
    }

    /**
     * Handles game-over menu taps on release: Restart spans y 1009 to 1128 and Main menu y 1130 to
     * 1249, both between x 335 and 845.
     */
    private void ProcessControlsGameOver() {
        float x = Touch.CX(), y = Touch.CY();
        if (Touch.IsTapUp()) {
            // Game over menu: "Restart"
            if (x > 335.0f && x < 845.0f && y > 1009.0f && y < 1128.0f) {
                Assets.FX.Play("click");
                // Restart level
                StartNewGame();
                GameOverMenuAction = GAMEOVER_ACTION_RESTART;
                // Restart refills the field at once; IsGameOver stays true until
                // ProcessGameOverFlow finishes the fade-out, so input keeps going to this handler
                // meanwhile.
                ResetGameOver();
            }
            // Game over menu: "Main menu"
            if (x > 335.0f && x < 845.0f && y > 1130.0f && y < 1249.0f) {
                Assets.FX.Play("click");
                // Transition to main menu
                Touch.DismissUntilTap();
                IsActive = false;
                Core.SetCurrentScreen(Core.AS_MainMenu);
                // Main menu from game over also skips the fade and clears IsGameOver directly.
                IsGameOver = false;
            }
            Touch.DismissUntilTap();
        }
    }

    /**
     * Renders back to front: opaque background and grid cells, tiles, link lines, the top border
     * strip, floating score effects, then the pause and game-over overlays so they cover
     * everything else.
     */
    @Override
    public void Draw(GL10 gl) {
        if (IsActive) {
            GLS.CLS(gl); // Clear the screen
            Cam2D.SetViewportProportional();
            Cam2D.SetCamera();
            // Activate textures
            GLS.EnableTexture2D(gl);
            DrawMainUI(gl);
            // Draw game field
            DrawField(gl);
            DrawConnectingLines(gl);
            DrawTopUILine(gl);
            // Draw tile score FX
            ScoreFX.Draw(gl);
            if (IsPaused) {
                DrawPauseMenu(gl);
            }
            if (IsGameOver) {
                DrawGameOverMenu(gl);
            }
        }
    }

    /**
     * Draws one link sprite per consecutive pair in SelectedTiles, placed relative to the earlier
     * tile of the pair according to the direction to the next one. With three selected tiles
     * DrawLastCounter is 2, so pairs (0,1) and (1,2) are drawn; a single tile draws nothing. A
     * pair whose direction is -1 matches no case and draws no link.
     */
    private void DrawConnectingLines(GL10 gl) {
        if (IsActive) {
            if (SelectionStarted) {
                int DrawLastCounter = SelectedPointer - 1;
                if (DrawLastCounter > 0) {
                    BatcherFull.BeginBatch(Assets.TexData1);
                    int dir, CurrentID;
                    for (int a = 0; a < DrawLastCounter; a++) {
                        dir = GetDirectionBetweenTiles(SelectedTiles[a], SelectedTiles[a + 1]);
                        CurrentID = SelectedTiles[a];
                        float XP = GameField[CurrentID].X();
                        float YP = GameField[CurrentID].Y();
                        switch (dir) {
                            case 0:// NW
                                BatcherFull.Draw(XP - 35.0f, YP - 35.0f, 64, 64, 1.0f, Assets.GetLinkingLine(2));
                                break;
                            case 1:// N
                                BatcherFull.Draw(XP + 76.0f, YP - 12.0f, 64, 64, 1.0f, Assets.GetLinkingLine(0));
                                break;
                            case 2:// NE
                                BatcherFull.Draw(XP + 132.0f, YP - 35.0f, 64, 64, 1.0f, Assets.GetLinkingLine(3));
                                break;
                            case 3:// W
                                BatcherFull.Draw(XP - 12.0f, YP + 76.0f, 64, 64, 1.0f, Assets.GetLinkingLine(1));
                                break;
                            case 4:// E
                                BatcherFull.Draw(XP + 155.0f, YP + 76.0f, 64, 64, 1.0f, Assets.GetLinkingLine(1));
                                break;
                            case 5:// SW
                                BatcherFull.Draw(XP - 35.0f, YP + 132.0f, 64, 64, 1.0f, Assets.GetLinkingLine(3));
                                break;
                            case 6:// S
                                BatcherFull.Draw(XP + 76.0f, YP + 155.0f, 64, 64, 1.0f, Assets.GetLinkingLine(0));
                                break;
                            case 7:// SE
                                BatcherFull.Draw(XP + 132.0f, YP + 133.0f, 64, 64, 1.0f, Assets.GetLinkingLine(2));
                                break;
                        }
                    } // for
                    BatcherFull.EndBatch();
                }
            }
        }

    }

    /**
     * Skips the sprite batch when no tile reports IsDrawable.
     */
    private void DrawField(GL10 gl) {
        if (IsActive) {
            if (HaveTilesToDraw()) {
                BatcherFull.BeginBatch(Assets.TexData1);
                for (int a = 0; a < Settings.TilesTotal; a++) {
                    GameField[a].Draw(BatcherFull);
                }
                BatcherFull.EndBatch();
            }
        }
    }

    /**
     * Stops at the first drawable tile; returns false only when none of the TilesTotal tiles is
     * drawable.
     */
    private boolean HaveTilesToDraw() {
        boolean found = false;
        for (int a = 0; a < Settings.TilesTotal; a++) {
            if (GameField[a].IsDrawable()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * The full-screen background is drawn with blending off; blending with the transparency
     * function is then enabled for the grid cells, frame pieces and score text.
     */
    private void DrawMainUI(GL10 gl) {
        GLS.DisableBlending(gl);
        Batcher.BeginBatch(Assets.TexData0);
        Batcher.Draw(0.0f, 0.0f, Core.BASE_SCREEN_WIDTH, Core.BASE_SCREEN_HEIGHT, Assets.SprGUIBG);
        Batcher.EndBatch();
        GLS.EnableBlending(gl);
        GLS.BlendFuncTransparency(gl);
        float WStep = Settings.TileWidth + Settings.TileSpacing;
        float HStep = Settings.TileHeight + Settings.TileSpacing;
        Batcher.BeginBatch(Assets.TexData0);
        // cellShade picks the dark (1) or light (0) cell sprite and alternates each column. Row 0
        // starts dark; after each row it is reset from the row's parity, so row 1 starts light and
        // row 2 dark, giving a checkerboard even when FieldWidth is odd.
        int cellShade = 1;
        for (int b = 0; b < Settings.FieldHeight; b++) {
            for (int a = 0; a < Settings.FieldWidth; a++) {
                // A highlighted cell replaces the checker sprite but still advances cellShade, so
                // the pattern around it is unchanged.
                if (GameFieldBonusHover[b * Settings.FieldWidth + a]) {
                    Batcher.Draw(Settings.FieldOffsetL + a * WStep, Settings.FieldOffsetT + b * HStep, Settings.TileWidth, Settings.TileHeight, Assets.SprGUICellA);
                } else if (cellShade == 0) {
                    Batcher.Draw(Settings.FieldOffsetL + a * WStep, Settings.FieldOffsetT + b * HStep, Settings.TileWidth, Settings.TileHeight, Assets.SprGUICellL);
                } else {
                    Batcher.Draw(Settings.FieldOffsetL + a * WStep, Settings.FieldOffsetT + b * HStep, Settings.TileWidth, Settings.TileHeight, Assets.SprGUICellD);
                }
                cellShade++;
                if (cellShade > 1) {
                    cellShade = 0;
                }
            }
            if (b % 2 == 0) {
                cellShade = 0;
            } else {
                cellShade = 1;
            }
        }
        // Side and bottom frame pieces are laid out for a 1200-wide base layout, the right piece
        // ending at 1186 + 14.
        Batcher.Draw(0.0f, 0.0f, 14.0f, Core.BASE_SCREEN_HEIGHT, Assets.SprGUILeft);
        Batcher.Draw(1186.0f, 0.0f, 14.0f, Core.BASE_SCREEN_HEIGHT, Assets.SprGUIRight);
        Batcher.Draw(0.0f, 1853.0f, 611.0f, 67.0f, Assets.SprGUIBottomL);
        Batcher.Draw(589.0f, 1853.0f, 611.0f, 67.0f, Assets.SprGUIBottomR);
        Batcher.EndBatch();
        // The bar shows ScoreDisplay rather than Score, the value UpdateScore synced this frame.
        Assets.FontCurrentScore.Draw(gl, "" + ScoreDisplay, 99, 1871, 32, 36);
        Assets.FontTopScore.Draw(gl, "" + ScoreTop, 693, 1871, 32, 36);
    }

    /**
     * Drawn after the tiles and link lines, so the top border and the black band from y -64 to y 1
     * cover anything of theirs that overlaps that strip.
     */
    private void DrawTopUILine(GL10 gl) {
        Batcher.BeginBatch(Assets.TexData0);
        Batcher.Draw(0.0f, -64.0f, Core.BASE_SCREEN_WIDTH, 65.0f, Assets.SprBlackSquare);
        Batcher.Draw(0.0f, 0.0f, 404.0f, 14.0f, Assets.SprGUITopL);
        Batcher.Draw(796.0f, 0.0f, 404.0f, 14.0f, Assets.SprGUITopR);
        Batcher.Draw(398.0f, 0.0f, 404.0f, 14.0f, Assets.SprGUITopC);
        Batcher.EndBatch();
    }

    /**
     * Returns true when no move is found: no bonus tile exists and no tile has at least two
     * neighbours of its own type and level among its eight surrounding cells. Two such neighbours
     * both touch the centre tile, so neighbour, centre, neighbour forms a chain of three, the
     * minimum a release accepts. When a move is found its tile is passed to MarkTileAsHint, so
     * this search also chooses the hinted tile.
     */
    private boolean IsGameFinished() {
        boolean gameIsFinished = true;
        int fw = Settings.FieldWidth;
        int fh = Settings.FieldHeight;
        int a, x, y, t, l, r;
        // Try a few random spots first
        for (a = 0; a < Settings.RandomFinderAttempts; a++) {
            // Up to RandomFinderAttempts random cells are probed first, so on a field with many
            // moves the hint lands at a random spot.
            x = Core.RND.nextInt(fw);
            y = Core.RND.nextInt(fh);
            if (GameField[y * fw + x].IsBonus()) {
                MarkTileAsHint(y * fw + x);
                gameIsFinished = false;
                break;
            }
            t = GameField[y * fw + x].Type();
            l = GameField[y * fw + x].Level();
            if (MatchAround(x, y, t, l) > 1) {
                MarkTileAsHint(y * fw + x);
                gameIsFinished = false;
                break;
            }
        }
        // If the random probes miss, every cell is scanned in two parts, from r to the end and
        // then from 0 to r - 1, covering each cell once while starting at a random place.
        if (gameIsFinished) {
            // Scan for a match from a random spot
            r = Core.RND.nextInt(Settings.TilesTotal - 2) + 1;
            for (a = r; a < Settings.TilesTotal; a++) {
                x = GetXByID(a);
                y = GetYByID(a);
                if (GameField[a].IsBonus()) {
                    MarkTileAsHint(a);
                    gameIsFinished = false;
                    break;
                }
                t = GameField[a].Type();
                l = GameField[a].Level();
                if (MatchAround(x, y, t, l) > 1) {
                    MarkTileAsHint(a);
                    gameIsFinished = false;
                    break;
                }
            }
            if (gameIsFinished) {
                for (a = 0; a < r; a++) {
                    x = GetXByID(a);
                    y = GetYByID(a);
                    if (GameField[a].IsBonus()) {
                        MarkTileAsHint(a);
                        gameIsFinished = false;
                        break;
                    }
                    t = GameField[a].Type();
                    l = GameField[a].Level();
                    if (MatchAround(x, y, t, l) > 1) {
                        MarkTileAsHint(a);
                        gameIsFinished = false;
                        break;
                    }
                }
                // The last pass looks only for bonus tiles across FieldWidth * FieldHeight cells,
                // with a null check on each entry.
                if (gameIsFinished) {
                    r = Core.GameSettings.FieldWidth * Core.GameSettings.FieldHeight;
                    for (a = 0; a < r; a++) {
                        if (GameField[a] != null && GameField[a].IsBonus()) {
                            MarkTileAsHint(a);
                            gameIsFinished = false;
                            break;
                        }
                    }// for
                }
            }
        }
        return gameIsFinished;
    }

    /**
     * Every tile gets UnmarkHint before the given tile gets MarkHint, so only that tile receives a
     * hint from this call.
     */
    private void MarkTileAsHint(int tileID) {
        for (int a = 0; a < Settings.TilesTotal; a++) {
            GameField[a].UnmarkHint();
        }
        GameField[tileID].MarkHint();
    }

    /**
     * Column index of a tile, equal to ID % FieldWidth; for example, with a width of 7, ID 17
     * gives x = 3.
     */
    private int GetXByID(int ID) {
        if (ID < 0) {
            return 0;
        } else {
            return ID % Settings.FieldWidth;
        }
    }

    /**
     * Row index of a tile, ID / FieldWidth with integer division; with a width of 5, ID 12 gives y
     * = 2. Negative IDs map to row 0.
     */
    private int GetYByID(int ID) {
        if (ID < 0) {
            return 0;
        } else {
            return ID / Settings.FieldWidth;
        }
    }

    /**
     * Counts how many of the eight surrounding cells hold a tile of the same level and type; cells
     * off the field count 0, so a corner tile can reach at most 3.
     */
    private int MatchAround(int x, int y, int type, int level) {
        int match = 0;
        match += TileIsMatch(x - 1, y - 1, type, level);
        match += TileIsMatch(x, y - 1, type, level);
        match += TileIsMatch(x + 1, y - 1, type, level);
        match += TileIsMatch(x - 1, y, type, level);
        match += TileIsMatch(x + 1, y, type, level);
        match += TileIsMatch(x - 1, y + 1, type, level);
        match += TileIsMatch(x, y + 1, type, level);
        match += TileIsMatch(x + 1, y + 1, type, level);
        return match;
    }

    /**
     * Bounds are checked before indexing to stop wrap-around: without the x check, x = -1 on row y
     * would read the last cell of row y - 1.
     */
    private int TileIsMatch(int x, int y, int type, int level) {
        if (x < 0 || x >= Settings.FieldWidth || y < 0 || y >= Settings.FieldHeight) {
            return 0;
        } else if (GameField[y * Settings.FieldWidth + x].Level() == level
                && GameField[y * Settings.FieldWidth + x].Type() == type) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Steps the field state machine once per frame. FALLING waits until no tile is shrinking, then
     * shifts and refills; REGENERATING waits until every tile is in position and then returns to
     * NORMAL or starts the end of the game. The game-over stages score and destroy the whole
     * field, wait for the shrink, and call GameOver once before settling in GAMEOVER, where
     * nothing more happens.
     */
    private void UpdateGame() { // Updates field after falling
        switch (GameMode) {
            case GAME_MODE_FALLING:
                // Check if tiles are ready to regenerate
                if (AllTilesShrinked()) {
                    // Shift tiles down and populate top row
                    ShiftAndFillField();
                    // Enable animation of re-generation
                    GameMode = GAME_MODE_REGENERATING;
                }
                break;
            case GAME_MODE_REGENERATING:
                if (AllTilesAtPosition()) {
                    // The only game-over check whose result counts, so a finished field is
                    // detected only after a move or bonus has been resolved and the field
                    // refilled.
                    if (IsGameFinished()) {
                        GameMode = GAME_MODE_GAMEOVER_CLEANING;
                    } else {
                        GameMode = GAME_MODE_NORMAL;
                    }
                }
                break;
            // Lasts a single frame: it plays the sound and schedules every tile for destruction,
            // then moves on, so the sound plays once.
            case GAME_MODE_GAMEOVER_CLEANING:
                Assets.FX.Play("gameover");
                CleanAndScoreWholeFieldEOG();
                GameMode = GAME_MODE_GAMEOVER_FALLING;
                break;
            case GAME_MODE_GAMEOVER_FALLING:
                if (AllTilesShrinked()) {
                    GameOver();
                    GameMode = GAME_MODE_GAMEOVER;
                }
                break;
            case GAME_MODE_GAMEOVER:
                break;
            case GAME_MODE_NORMAL:
                break;
        }
    }

    /**
     * Awards each tile twice its price and destroys it after a random delay between 0 and
     * EndGameFieldClearingDelay, so the field clears in a scattered order. Score is raised
     * directly rather than through ScoreUpdate; the record sound would not play here anyway, since
     * GameMode is still the cleaning stage during this call.
     */
    private void CleanAndScoreWholeFieldEOG() {
        float delay;
        for (int a = 0; a < Settings.TilesTotal; a++) {
            delay = Core.RND.nextFloat() * Settings.EndGameFieldClearingDelay;
            // Example: a tile priced 15 adds 30 to Score and shows "30" above its cell.
            Score += GameField[a].GetPrice() * 2;
            ScoreFX.ShowTileScore(a, "" + GameField[a].GetPrice() * 2, delay);
            GameField[a].Destroy(delay);
        }
    }

    /**
     * True when no tile reports IsShrinking; FALLING and GAMEOVER_FALLING use it as the signal
     * that destruction animations are over.
     */
    private boolean AllTilesShrinked() {
        boolean canDoReg = true;
        for (int a = 0; a < Settings.TilesTotal; a++) {
            if (GameField[a].IsShrinking()) {
                canDoReg = false;
                break;
            }
        }
        return canDoReg;
    }

    /**
     * True only when every tile reports IsOnPosition, which ends the refill animation.
     */
    private boolean AllTilesAtPosition() {
        boolean canDoReg = true;
        for (int a = 0; a < Settings.TilesTotal; a++) {
            if (!GameField[a].IsOnPosition()) {
                canDoReg = false;
                break;
            }
        }
        return canDoReg;
    }

    /**
     * Tiles update only while the screen is active; Release clears IsActive before nulling the
     * field.
     */
    private void UpdateField() {
        if (IsActive) {
            for (int a = 0; a < Settings.TilesTotal; a++) {
                GameField[a].Update();
            }
        }
    }

    /**
     * Runs one of three input branches: an armed bonus waits for a tap to fire, switch or drop it;
     * an active chain grows or shrinks while the finger is down and is resolved on release;
     * otherwise a tap starts a chain or arms a bonus.
     */
    private void ProcessControlsGame() { // Main in-game controls
        float cx = Touch.CX(), cy = Touch.CY();
        int TileID;
        // A long press below y 1890, in the bottom bar, switches the field straight to the
        // end-of-game clearing stage.
        if (Touch.IsLongTap() && cy > 1890.0f) {
            GameMode = GAME_MODE_GAMEOVER_CLEANING;
        }
        // the stuff has to be avoided in non-normal mode
        if (GameMode != GAME_MODE_NORMAL) {
            // Touches are discarded while the field is animating or ending.
            Touch.DismissUntilTap();
            // Do it here if we have run or selected a bonus
        } else if (SelectionIsBonus) {
            // With a bonus armed, a tap on the same bonus fires it, a tap on another bonus arms
            // that one instead, and any other tap, inside or outside the field, disarms it.
            if (Touch.IsTapDown()) {
                if (PointInFieldArea(cx, cy)) {
                    TileID = GetPickedTile(cx, cy);
                    if (TileIsValid(TileID)) {
                        if (SelectionIsBonusID == TileID) {
                            ActivateBonus(SelectionIsBonusID);
                        } else {
                            if (GameField[TileID].IsBonus()) {
                                UnselectBonus(SelectionIsBonusID);
                                SelectBonus(TileID);
                            } else {
                                UnselectBonus(SelectionIsBonusID);
                            }
                        }
                    } else { // избавимся от бонуса
                        UnselectBonus(SelectionIsBonusID);
                    }
                } else { // избавимся от бонуса
                    UnselectBonus(SelectionIsBonusID);
                }
                Touch.DismissUntilTap();
            }
        } else if (SelectionStarted) {
            // While the finger stays down, each frame may add the tile under it or step back one
            // tile.
            if (Touch.IsTouched()) {
                if (PointInFieldArea(cx, cy)) {
                    TileID = GetPickedTile(cx, cy);
                    if (TileIsValid(TileID)) {
                        // Add a tile to the selection
                        if (!GameField[TileID].IsMarked()) {
                            // A new tile must match the chain's type and level and touch the last
                            // selected tile; the unmarked test comes first, so a tile cannot
                            // appear twice in the chain.
                            if (TileCanBeSelected(TileID, SelectedTiles[SelectedPointer - 1])) {
                                SelectedTiles[SelectedPointer] = TileID;
                                SelectedPointer++;
                                GameField[TileID].Mark();
                            }
                        } else if (SelectedPointer > 1 && TileID == SelectedTiles[SelectedPointer - 2]) {
                            // Unselect tile
                            GameField[SelectedTiles[SelectedPointer - 1]].Unmark();
                            // Moving back onto the second-to-last tile undoes the last one: with
                            // chain A, B, C and the finger back on B, C is unmarked and
                            // SelectedPointer drops from 3 to 2.
                            SelectedTiles[SelectedPointer - 1] = 0;
                            SelectedPointer--;
                        }
                    } // Tile is Valid
                } // Point is inside the play field
            } else { // END OF THE TAP
                // A release with three or more tiles makes a move; two tiles count as a wrong move
                // and play a sound; a single tile is treated as a plain tap and released silently.
                if (SelectedPointer > 2) {
                    Assets.FX.Play("correctmove");
                    // MakeMove reads SelectedPointer and SelectedTiles, so it must run before the
                    // pointer is reset.
                    MakeMove();
                    SelectionEnd();
                    SelectedPointer = 0;
                } else {
                    if (SelectedPointer != 1) {
                        Assets.FX.Play("wrongmove");
                    }
                    UnselectSelectedTiles();
                    SelectionEnd();
                    SelectedPointer = 0;
                }
                Touch.DismissUntilTap();
            }
        } else { // Selection not started
            // A bonus tile under the finger arms the bonus and returns early; otherwise the tile
            // becomes the first link and fixes the type and level the rest of the chain must keep.
            if (Touch.IsTapDown()) {
                if (PointInFieldArea(cx, cy)) {
                    TileID = GetPickedTile(cx, cy);
                    if (TileIsValid(TileID)) {
                        // BONUS STARTED!
                        if (GameField[TileID].IsBonus()) {
                            Assets.FX.Play("click");
                            SelectBonus(TileID);
                            Touch.DismissUntilTap();
                            return;
                        }
                        // Start tile selection
                        SelectionStart();
                        SelectedTiles[SelectedPointer] = TileID;
                        SelectedPointer++;
                        SelectedLevel = GameField[TileID].Level();
                        SelectedType = GameField[TileID].Type();
                        GameField[TileID].Mark();
                    } // Tile is Valid
                } // Point is inside the play field
                Touch.DismissTouchDown();
            }
        } // Finger touches the screen
    }

    /**
     * Scores every linked tile, destroys all but one chosen tile with staggered delays, upgrades
     * the chosen one, passes long chains to MakeBonus and hands control to the FALLING stage.
     */
    private void MakeMove() { // Animate and remove the linked set of tiles
        // Upgrade or destroy, depending on how many tiles we are linking
        int upgrader, score, scoreMul = 1;
        float cummulativeDelay = 0.0f;
        if (SelectedPointer > 7) {
            // Chains of 8 or more multiply every tile's score: 8 to 11 tiles give 2, 12 to 15 give
            // 3, and so on; for 13 tiles, (13 - 8) / 4 + 2 = 3.
            scoreMul = (SelectedPointer - 8) / 4 + 2;
        }
        // nextInt(SelectedPointer - 1) picks 0 to SelectedPointer - 2, so the last tile is never
        // the random upgrade target; GameplayMode 1 picks the first tile instead.
        upgrader = Core.RND.nextInt(SelectedPointer - 1);
        if(Core.AppSettings.GameplayMode==1) {
            upgrader = 0;
        }
        // A tile already at MaximalTileLevel - 1 is not upgraded; upgrader becomes -1 and every
        // tile in the chain is destroyed.
        if (GameField[SelectedTiles[upgrader]].Level() == Settings.MaximalTileLevel - 1) {
            upgrader = -1;
        }
        for (int a = 0; a < SelectedPointer; a++) {
            score = GameField[SelectedTiles[a]].GetPrice() * scoreMul;
            ScoreUpdate(score);
            if (a == upgrader) {
                // basically, start upgrade after the tiles are just falling down
                if (cummulativeDelay - Settings.LineOfTilesClearingDelay / 2.0f > 0) {
                    // Only destroyed tiles extend cummulativeDelay, so the upgraded tile shows its
                    // score half a step before the delay reached at its place, clamped at 0. With
                    // a step of 0.1 and the upgrade at index 3, three earlier tiles give 0.3, so
                    // its score shows at 0.25.
                    ScoreFX.ShowTileScore(SelectedTiles[a], "" + score, cummulativeDelay - Settings.LineOfTilesClearingDelay / 2.0f);
                } else {
                    ScoreFX.ShowTileScore(SelectedTiles[a], "" + score, 0.0f);
                }
                GameField[SelectedTiles[a]].Upgrade();
            } else {
                ScoreFX.ShowTileScore(SelectedTiles[a], "" + score, cummulativeDelay);
                GameField[SelectedTiles[a]].Destroy(cummulativeDelay);
                cummulativeDelay += Settings.LineOfTilesClearingDelay;
            }
        }
        // The bonus goes to the last tile of the chain, which is never the upgrade target here,
        // and the chain length is passed as the amount.
        if (SelectedPointer > 7) {
            MakeBonus(SelectedTiles[SelectedPointer - 1], SelectedPointer);
        }
        // Switching to FALLING makes UpdateGame wait for the shrink animations before shifting
        // tiles down.
        GameMode = GAME_MODE_FALLING;
    }

    /**
     * Adds points and plays the record sound on the call that first carries Score past ScoreTop:
     * with ScoreTop 500 and Score 480, adding 30 plays it, and later additions do not because
     * Score is no longer at or below 500. No sound plays when ScoreTop is 0 or once the game-over
     * stages have begun.
     */
    private void ScoreUpdate(int addScore) {
        if (Score <= ScoreTop && Score + addScore > ScoreTop && ScoreTop > 0 && GameMode < GAME_MODE_GAMEOVER_CLEANING) {
            // Play the sound when the top score is first exceeded
            Assets.FX.Play("topscore");
        }
        Score += addScore;
    }

    /**
     * Unmarks the chain tiles only; the caller resets the chain state and SelectedPointer.
     */
    private void UnselectSelectedTiles() { // Unmarks selected tiles
        for (int a = 0; a < SelectedPointer; a++) {
            GameField[SelectedTiles[a]].Unmark();
        }
    }

    /**
     * Compacts each column downward and then regenerates the cells left empty at the top. The
     * first pass walks a column from the bottom row up to row 1, letting
     * ReplicateActiveTileAboveCurrent pull the nearest existing tile above into each empty cell,
     * and stops that column early once it reports no tile left above. The second pass regenerates
     * every non-existing cell, counting up from the lowest one.
     */
    public void ShiftAndFillField() { // Fill gaps between tiles
        int a, b, cntr;
        // Copy tiles down inside the field
        for (a = 0; a < Settings.FieldWidth; a++) { // For each column
            for (b = Settings.FieldHeight - 1; b > 0; b--) {
                // Setting b to 0 ends the loop, since the decrement makes it -1 and b > 0 fails;
                // no cell above this one holds an existing tile, so there is nothing left to pull
                // down.
                if (ReplicateActiveTileAboveCurrent(a, b) == -1) {
                    b = 0;
                }
            }
        }
        // Regenerate the emptied tiles at the top of each column
        for (a = 0; a < Settings.FieldWidth; a++) { // For each column
            // cntr is the regeneration order within the column, starting at 0 for the lowest empty
            // cell; with rows 0 and 1 empty, row 1 gets Regenerate(0) and row 0 gets
            // Regenerate(1).
            cntr = 0;
            for (b = Settings.FieldHeight - 1; b >= 0; b--) {
                if (!GameField[b * Settings.FieldWidth + a].IsExist()) {
                    GameField[b * Settings.FieldWidth + a].Regenerate(cntr);
                    cntr++;
                }
            }
        }
    }

    /**
     * Returns 1 when the cell already holds a tile, the source index after copying the nearest
     * existing tile above into it and deactivating that source, or -1 when no existing tile is
     * above; ShiftAndFillField acts only on -1.
     */
    public int ReplicateActiveTileAboveCurrent(int cx, int cy) {
        int i;
        if (!GameField[cy * Settings.FieldWidth + cx].IsExist()) {
            for (int a = cy - 1; a >= 0; a--) {
                i = a * Settings.FieldWidth + cx;
                if (GameField[i] != null) {
                    if (GameField[i].IsExist()) {
                        GameField[cy * Settings.FieldWidth + cx].Replicate(GameField[i]);
                        GameField[i].Deactivate();
                        return i;
                    }
                }
            } // for
            return -1;
        }
        return 1;
    }

    private void SelectionStart() {
        SelectionStarted = true;
    }

    /**
     * Clears the chain's type and level; SelectedPointer is reset by the caller.
     */
    private void SelectionEnd() {
        SelectedLevel = -1;
        SelectedType = -1;
        SelectionStarted = false;
    }

    /**
     * Turns grid coordinates into an index, returning -1 for any cell off the field so callers can
     * skip missing neighbours of edge tiles.
     */
    private int GetValidTileID(int x, int y) {
        if (x < 0 || y < 0 || x >= Settings.FieldWidth || y >= Settings.FieldHeight) {
            return -1;
        }
        return y * Settings.FieldWidth + x;
    }

    /**
     * Rejects the -1 from GetPickedTile and any index outside the field.
     */
    private boolean TileIsValid(int id) {
        if (id < 0 || id >= Settings.TilesTotal) {
            return false;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure decides; adjacency is tested only against the
     * previous tile in the chain, not the first.
     */
    private boolean TileCanBeSelected(int tileID, int previousTileID) {
        boolean canBeSelected = true; // Level is the same
        if (GameField[tileID].Level() != SelectedLevel) {
            canBeSelected = false;
            // Type is the same
        } else if (GameField[tileID].Type() != SelectedType) {
            canBeSelected = false; // Tile exists
        } else if (!GameField[tileID].IsExist()) {
            canBeSelected = false; // Tile is nearby
        } else if (!TilesIsNearby(tileID, previousTileID)) {
            canBeSelected = false;
        }
        return canBeSelected;
    }

    /**
     * Maps an ID difference to a direction 0 to 7 (NW, N, NE, W, E, SW, S, SE) that picks and
     * places a link sprite. The offsets treat a row as 7 IDs: going from ID 10 to ID 17 gives a
     * difference of -7 and direction 6 (S). Any other difference returns -1.
     */
    private int GetDirectionBetweenTiles(int ID1, int ID2) {
        int diff = ID1 - ID2;
        int dir;
        switch (diff) {
            case -8:
                // to SE
                dir = 7;
                break;
            case -7:
                // to S
                dir = 6;
                break;
            case -6:
                // to SW
                dir = 5;
                break;
            case -1:
                // to E
                dir = 4;
                break;
            case 1:
                // to W
                dir = 3;
                break;
            case 6:
                // to NE
                dir = 2;
                break;
            case 7:
                // to N
                dir = 1;
                break;
            case 8:
                // to NW
                dir = 0;
                break;
            default:
                dir = -1;
                break;
        }
        return dir;
    }

    /**
     * Tests whether the second tile is one of the up to eight cells around the first, using each
     * tile's own grid coordinates; a tile is never next to itself. Tiles in column 0 or the last
     * column accept only in-field neighbours, for example x1 = 0 accepts x2 of 0 or 1.
     */
    private boolean TilesIsNearby(int ID1, int ID2) {
        int x1 = GameField[ID1].TileX();
        int y1 = GameField[ID1].TileY();
        int x2 = GameField[ID2].TileX();
        int y2 = GameField[ID2].TileY();
        if (x1 == 0) {
            if ((x2 == x1 + 1 && y2 == y1) || (y2 == y1 - 1 && (x2 == x1 || x2 == x1 + 1)) || (y2 == y1 + 1 && (x2 == x1 || x2 == x1 + 1))) {
                return true;
            }
        } else if (x1 == Settings.FieldWidth - 1) {
            if ((x2 == x1 - 1 && y2 == y1) || (y2 == y1 - 1 && (x2 == x1 || x2 == x1 - 1)) || (y2 == y1 + 1 && (x2 == x1 || x2 == x1 - 1))) {
                return true;
            }
        } else if ((x2 == x1 - 1 && y2 == y1) || (x2 == x1 + 1 && y2 == y1)
                || (y2 == y1 - 1 && x2 >= x1 - 1 && x2 <= x1 + 1) || (y2 == y1 + 1 && x2 >= x1 - 1 && x2 <= x1 + 1)) {
            return true;
        }
        return false;
    }

    /**
     * Comparisons are strict, so a point exactly on an edge of the field rectangle counts as
     * outside.
     */
    private boolean PointInFieldArea(float x, float y) {
        if (x > Settings.FieldAreaX1 && x < Settings.FieldAreaX2 && y > Settings.FieldAreaY1 && y < Settings.FieldAreaY2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Divides the point by the tile step, tile size plus spacing, to find a cell; with a step of
     * 160, x = 350 gives column 2. The cell is accepted only when the point lies within
     * TileActivationRadius of that tile's centre, taken from its current X and Y. Returns -1 when
     * the index is out of range or the point is too far from the centre.
     */
    public int GetPickedTile(float x, float y) { // get PICKED tile
        int xp = (int) Math.floor(x / (Settings.TileWidth + Settings.TileSpacing));
        int yp = (int) Math.floor(y / (Settings.TileHeight + Settings.TileSpacing));
        int ptile = yp * Settings.FieldWidth + xp;
        if (ptile < 0 || ptile >= Settings.TilesTotal) {
            ptile = -1;
        } else {
            if (Distance(x, y, GameField[ptile].X() + Settings.TileWidth / 2.0f, GameField[ptile].Y() + Settings.TileHeight / 2.0f) > Settings.TileActivationRadius) {
                ptile = -1;
            }
        }
        return ptile;
    }

    /**
     * Plain Euclidean distance between two points.
     */
    public float Distance(float x, float y, float x2, float y2) {
        float distX = Math.abs(x - x2);
        float distY = Math.abs(y - y2);
        return (float) Math.sqrt(distX * distX + distY * distY);
    }

    /**
     * Arms a bonus: the chain type and level are cleared, the tile is marked and the cells it
     * would affect are highlighted.
     */
    private void SelectBonus(int tileID) {
        SelectedLevel = -1;
        SelectedType = -1;
        SelectionIsBonus = true;
        SelectionIsBonusID = tileID;
        GameField[SelectionIsBonusID].Mark();
        BonusHoverMake(SelectionIsBonusID);
    }

    /**
     * Disarms the bonus and clears every highlight; tileID must be a valid index, since it is used
     * directly.
     */
    private void UnselectBonus(int tileID) {
        GameField[tileID].Unmark();
        SelectionIsBonus = false;
        SelectionIsBonusID = -1;
        BonusHoverReset();
    }

    private void BonusHoverReset() {
        for (int a = 0; a < Settings.TilesTotal; a++) {
            GameFieldBonusHover[a] = false;
        }
    }

    /**
     * Highlights the bonus cell and the cells its type acts on: the eight neighbours for types 0
     * and 4, the row for 1, the column for 2, both for 3; any other type highlights only the bonus
     * cell. Nothing changes when the tile is invalid or not a bonus.
     */
    private void BonusHoverMake(int tileID) {
        if (TileIsValid(tileID) && GameField[tileID].IsBonus()) {
            int type = GameField[tileID].BonusType();
            int x = GameField[tileID].TileX();
            int y = GameField[tileID].TileY();
            // Earlier highlights are cleared first, so switching between bonuses leaves no stale
            // cells.
            BonusHoverReset();
            GameFieldBonusHover[tileID] = true;
            int r;
            switch (type) {
                case 0: // dynamite
                case 4: // upgrade
                    // NW
                    r = GetValidTileID(x - 1, y - 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // N
                    r = GetValidTileID(x, y - 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // NE
                    r = GetValidTileID(x + 1, y - 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // W
                    r = GetValidTileID(x - 1, y);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // E
                    r = GetValidTileID(x + 1, y);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // SW
                    r = GetValidTileID(x - 1, y + 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // S
                    r = GetValidTileID(x, y + 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    // SE
                    r = GetValidTileID(x + 1, y + 1);
                    if (r >= 0) {
                        GameFieldBonusHover[r] = true;
                    }
                    break;
                case 1: // whole row
                    for (r = 0; r < Settings.FieldWidth; r++) {
                        if (y * Settings.FieldWidth + r != tileID) {
                            GameFieldBonusHover[y * Settings.FieldWidth + r] = true;
                        }
                    }
                    break;
                case 2: // whole column
                    for (r = 0; r < Settings.FieldHeight; r++) {
                        if (r * Settings.FieldWidth + x != tileID) {
                            GameFieldBonusHover[r * Settings.FieldWidth + x] = true;
                        }
                    }
                    break;
                case 3: // row and column
                    for (r = 0; r < Settings.FieldWidth; r++) {
                        if (y * Settings.FieldWidth + r != tileID) {
                            GameFieldBonusHover[y * Settings.FieldWidth + r] = true;
                        }
                    }
                    for (r = 0; r < Settings.FieldHeight; r++) {
                        if (r * Settings.FieldWidth + x != tileID) {
                            GameFieldBonusHover[r * Settings.FieldWidth + x] = true;
                        }
                    }
                    break;
            }
        }
    }

    private void MakeBonus(int bonusID, int amount) {
        GameField[bonusID].CreateBonus(amount);
    }

    /**
     * Applies the armed bonus by its BonusType, then disarms it, calls DestroyBonus on it and
     * enters FALLING so the field is shifted and refilled. An invalid ID leaves everything
     * unchanged.
     */
    private void ActivateBonus(int bonusID) {
        if (TileIsValid(bonusID)) {
            int type = GameField[bonusID].BonusType();
            int x = GameField[bonusID].TileX();
            int y = GameField[bonusID].TileY();
            int r;
            float delayer;
            int score;
            switch (type) {
                // Type 0 destroys each in-field neighbour after the same short delay and scores
                // its price without a chain multiplier.
                case 0: // dynamite
                    // NW
                    r = GetValidTileID(x - 1, y - 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // N
                    r = GetValidTileID(x, y - 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // NE
                    r = GetValidTileID(x + 1, y - 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // W
                    r = GetValidTileID(x - 1, y);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // E
                    r = GetValidTileID(x + 1, y);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // SW
                    r = GetValidTileID(x - 1, y + 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // S
                    r = GetValidTileID(x, y + 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    // SE
                    r = GetValidTileID(x + 1, y + 1);
                    if (r >= 0) {
                        GameField[r].Destroy(0.064f);
                        score = GameField[r].GetPrice();
                        ScoreUpdate(score);
                        ScoreFX.ShowTileScore(r, "" + score, 0.064f);
                    }
                    Assets.FX.Play("bonusbomb");
                    break;
                // Line clears run outward from the bonus, one delay step per tile with both sides
                // starting together: a bonus at x 3 on a row of 7 clears x 2 and x 4 first, then x
                // 1 and x 5, then x 0 and x 6.
                case 1: // whole row
                    // WEST
                    if (x > 0) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = x - 1; r >= 0; r--) {
                            score = GameField[y * Settings.FieldWidth + r].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(y * Settings.FieldWidth + r, "" + score, delayer);
                            GameField[y * Settings.FieldWidth + r].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    // EAST
                    if (x < Settings.FieldWidth - 1) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = x + 1; r < Settings.FieldWidth; r++) {
                            score = GameField[y * Settings.FieldWidth + r].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(y * Settings.FieldWidth + r, "" + score, delayer);
                            GameField[y * Settings.FieldWidth + r].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    Assets.FX.Play("bonusline");
                    break;
                // Column version of the same outward clear, north and south from the bonus row.
                case 2: // whole column
                    // NORTH
                    if (y > 0) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = y - 1; r >= 0; r--) {
                            score = GameField[r * Settings.FieldWidth + x].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(r * Settings.FieldWidth + x, "" + score, delayer);
                            GameField[r * Settings.FieldWidth + x].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    // SOUTH
                    if (y < Settings.FieldHeight - 1) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = y + 1; r < Settings.FieldHeight; r++) {
                            score = GameField[r * Settings.FieldWidth + x].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(r * Settings.FieldWidth + x, "" + score, delayer);
                            GameField[r * Settings.FieldWidth + x].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    Assets.FX.Play("bonusline");
                    break;
                // Type 3 runs both the row and the column clears; the bonus cell itself is handled
                // by DestroyBonus afterwards.
                case 3: // row and column
                    // WEST
                    if (x > 0) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = x - 1; r >= 0; r--) {
                            score = GameField[y * Settings.FieldWidth + r].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(y * Settings.FieldWidth + r, "" + score, delayer);
                            GameField[y * Settings.FieldWidth + r].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    // EAST
                    if (x < Settings.FieldWidth - 1) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = x + 1; r < Settings.FieldWidth; r++) {
                            score = GameField[y * Settings.FieldWidth + r].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(y * Settings.FieldWidth + r, "" + score, delayer);
                            GameField[y * Settings.FieldWidth + r].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    // NORTH
                    if (y > 0) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = y - 1; r >= 0; r--) {
                            score = GameField[r * Settings.FieldWidth + x].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(r * Settings.FieldWidth + x, "" + score, delayer);
                            GameField[r * Settings.FieldWidth + x].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    // SOUTH
                    if (y < Settings.FieldHeight - 1) {
                        delayer = Settings.LineOfTilesClearingDelay;
                        for (r = y + 1; r < Settings.FieldHeight; r++) {
                            score = GameField[r * Settings.FieldWidth + x].GetPrice();
                            ScoreUpdate(score);
                            ScoreFX.ShowTileScore(r * Settings.FieldWidth + x, "" + score, delayer);
                            GameField[r * Settings.FieldWidth + x].Destroy(delayer);
                            delayer += Settings.LineOfTilesClearingDelay;
                        }
                    }
                    Assets.FX.Play("bonuscross");
                    break;
                // Type 4 calls Upgrade on each in-field neighbour and awards no score.
                case 4: // upgrade
                    // NW
                    r = GetValidTileID(x - 1, y - 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // N
                    r = GetValidTileID(x, y - 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // NE
                    r = GetValidTileID(x + 1, y - 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // W
                    r = GetValidTileID(x - 1, y);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // E
                    r = GetValidTileID(x + 1, y);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // SW
                    r = GetValidTileID(x - 1, y + 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // S
                    r = GetValidTileID(x, y + 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    // SE
                    r = GetValidTileID(x + 1, y + 1);
                    if (r >= 0) {
                        GameField[r].Upgrade();
                    }
                    Assets.FX.Play("bonusupgrade");
                    break;
            }
            // This cleanup runs for every type, including a type with no matching case, so the
            // bonus is consumed even then.
            BonusHoverReset();
            SelectionIsBonus = false;
            SelectionIsBonusID = -1;
            GameField[bonusID].DestroyBonus();
            GameMode = GAME_MODE_FALLING;
        }
    }

    /**
     * Draws the dimming shadow and a panel that slides with the fade: during fade-in the panel
     * sits 1200 * (1 - alpha) above its resting y of 652, so at alpha 0.5 it is drawn at y 52;
     * during fade-out it rises by 1200 * alpha. The description sprite and final score move by the
     * same offset.
     */
    private void DrawGameOverMenu(GL10 gl) {
        BatcherFull.BeginBatch(Assets.TexData0);
        // During fade-out the alpha counts up from 0, so the shadow uses 1 - alpha to fade away.
        if (GameOverMode == GAMEOVER_FADEOUT) {
            BatcherFull.Draw(0.0f, 0.0f, Core.BASE_SCREEN_WIDTH, Core.BASE_SCREEN_HEIGHT,
                    (1.0f - GameOverCurrentShadowAlpha), Assets.SprGUIShadow);
        } else {
            BatcherFull.Draw(0.0f, 0.0f, Core.BASE_SCREEN_WIDTH, Core.BASE_SCREEN_HEIGHT,
                    GameOverCurrentShadowAlpha, Assets.SprGUIShadow);
        }
        BatcherFull.EndBatch();
        Batcher.BeginBatch(Assets.TexData0);
        if (GameOverMode == GAMEOVER_FADEIN) {
            Batcher.Draw(338.0f, 652.0f - (1200.0f - GameOverCurrentShadowAlpha * 1200.0f), 524.0f, 615.0f, Assets.SprMenuGameOver);
            if (GameOverWasNewHighScore) {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop - (1200.0f - GameOverCurrentShadowAlpha * 1200.0f), 420.0f, 60.0f, Assets.SprGameOverScoreWasTop);
            } else {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop - (1200.0f - GameOverCurrentShadowAlpha * 1200.0f), 310.0f, 50.0f, Assets.SprGameOverScore);
            }
        } else if (GameOverMode == GAMEOVER_FADEOUT) {
            Batcher.Draw(338.0f, 652.0f - (GameOverCurrentShadowAlpha * 1200.0f), 524.0f, 615.0f, Assets.SprMenuGameOver);
            if (GameOverWasNewHighScore) {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop - (GameOverCurrentShadowAlpha * 1200.0f), 420.0f, 60.0f, Assets.SprGameOverScoreWasTop);
            } else {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop - (GameOverCurrentShadowAlpha * 1200.0f), 310.0f, 50.0f, Assets.SprGameOverScore);
            }
        } else {
            Batcher.Draw(338.0f, 652.0f, 524.0f, 615.0f, Assets.SprMenuGameOver);
            if (GameOverWasNewHighScore) {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop, 420.0f, 60.0f, Assets.SprGameOverScoreWasTop);
            } else {
                Batcher.Draw(GameOverDescShift, GameOverDescShiftTop, 310.0f, 50.0f, Assets.SprGameOverScore);
            }
        }
        Batcher.EndBatch();
        if (GameOverMode == GAMEOVER_FADEIN) {
            Assets.FontFinalScore.Draw(gl, "" + ScoreDisplayGameOver, GameOverScoreShift, 890.0f - (1200.0f - (GameOverCurrentShadowAlpha * 1200.0f)), 52, 70);
        } else if (GameOverMode == GAMEOVER_FADEOUT) {
            Assets.FontFinalScore.Draw(gl, "" + ScoreDisplayGameOver, GameOverScoreShift, 890.0f - (GameOverCurrentShadowAlpha * 1200.0f), 52, 70);
        } else {
            Assets.FontFinalScore.Draw(gl, "" + ScoreDisplayGameOver, GameOverScoreShift, 890.0f, 52, 70);
        }
    }

    /**
     * Advances the overlay fade from elapsed wall-clock time, alpha = elapsed / delay capped at 1;
     * with the 128 ms fade-in, 64 ms in gives 0.5. When fade-out ends the overlay is switched off
     * and IsGameOver cleared; a restart needs no extra step because StartNewGame already ran.
     */
    private void ProcessGameOverFlow() {
        switch (GameOverMode) {
            case GAMEOVER_FADEIN:
                GameOverFadeTimePassed = System.currentTimeMillis() - GameOverFadeStartedStamp;
                GameOverCurrentShadowAlpha = GameOverFadeTimePassed / GameOverFadeInDelay;
                if (GameOverCurrentShadowAlpha > 1.0f) {
                    GameOverCurrentShadowAlpha = 1.0f;
                }
                if (GameOverFadeTimePassed >= GameOverFadeInDelay) {
                    GameOverMode = GAMEOVER_ENABLED;
                    GameOverCurrentShadowAlpha = 1.0f;
                }
                break;
            case GAMEOVER_FADEOUT:
                GameOverFadeTimePassed = System.currentTimeMillis() - GameOverFadeStartedStamp;
                GameOverCurrentShadowAlpha = GameOverFadeTimePassed / GameOverFadeOutDelay;
                if (GameOverCurrentShadowAlpha > 1.0f) {
                    GameOverCurrentShadowAlpha = 1.0f;
                }
                if (GameOverFadeTimePassed >= GameOverFadeOutDelay) {
                    GameOverMode = GAMEOVER_DISABLED;
                    IsGameOver = false;
                    switch (GameOverMenuAction) {
                        case GAMEOVER_ACTION_RESTART:
                            break;
                        case GAMEOVER_ACTION_MAIN_MENU:
                            Core.SetCurrentScreen(Core.AS_MainMenu);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Same sliding scheme as the game-over overlay with the panel resting at y 713, plus a sound
     * icon sliding in from the right: its x is 1080 + 256 * (1 - alpha) on fade-in, so 1208 at
     * alpha 0.5, and 1080 + 256 * alpha on fade-out.
     */
    private void DrawPauseMenu(GL10 gl) {
        BatcherFull.BeginBatch(Assets.TexData0);
        if (PauseMode == PAUSE_FADEOUT) {
            BatcherFull.Draw(0.0f, 0.0f, Core.BASE_SCREEN_WIDTH, Core.BASE_SCREEN_HEIGHT,
                    (1.0f - PauseCurrentShadowAlpha), Assets.SprGUIShadow);
        } else {
            BatcherFull.Draw(0.0f, 0.0f, Core.BASE_SCREEN_WIDTH, Core.BASE_SCREEN_HEIGHT,
                    PauseCurrentShadowAlpha, Assets.SprGUIShadow);
        }
        BatcherFull.EndBatch();
        Batcher.BeginBatch(Assets.TexData0);
        if (PauseMode == PAUSE_FADEIN) {
            Batcher.Draw(338.0f, 713.0f - (1200.0f - 1200.0f * PauseCurrentShadowAlpha), 524.0f, 494.0f, Assets.SprMenuPaused);
            if (Core.AppSettings.SoundFXEnabled) {
                Batcher.Draw(256.0f - (PauseCurrentShadowAlpha * 256.0f) + 1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOn);
            } else {
                Batcher.Draw(256.0f - (PauseCurrentShadowAlpha * 256.0f) + 1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOff);
            }
        } else if (PauseMode == PAUSE_FADEOUT) {
            Batcher.Draw(338.0f, 713.0f - (1200.0f * PauseCurrentShadowAlpha), 524.0f, 494.0f, Assets.SprMenuPaused);
            if (Core.AppSettings.SoundFXEnabled) {
                Batcher.Draw((PauseCurrentShadowAlpha * 256.0f) + 1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOn);
            } else {
                Batcher.Draw((PauseCurrentShadowAlpha * 256.0f) + 1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOff);
            }
        } else {
            if (Core.AppSettings.SoundFXEnabled) {
                Batcher.Draw(1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOn);
            } else {
                Batcher.Draw(1080.0f, 20.0f, 100.0f, 90.0f, Assets.SprGUISoundOff);
            }
            Batcher.Draw(338.0f, 713.0f, 524.0f, 494.0f, Assets.SprMenuPaused);
        }
        Batcher.EndBatch();
    }

    /**
     * Pause version of the fade timer, 256 ms in and 128 ms out. Apart from the main-menu button,
     * IsPaused is cleared only here when fade-out ends, so pause input stays active until then.
     */
    private void ProcessPauseFlow() {
        switch (PauseMode) {
            case PAUSE_FADEIN:
                PauseFadeTimePassed = System.currentTimeMillis() - PauseFadeStartedStamp;
                PauseCurrentShadowAlpha = PauseFadeTimePassed / PauseFadeInDelay;
                if (PauseCurrentShadowAlpha > 1.0f) {
                    PauseCurrentShadowAlpha = 1.0f;
                }
                if (PauseFadeTimePassed >= PauseFadeInDelay) {
                    PauseMode = PAUSE_ENABLED;
                    PauseCurrentShadowAlpha = 1.0f;
                }
                break;
            case PAUSE_FADEOUT:
                PauseFadeTimePassed = System.currentTimeMillis() - PauseFadeStartedStamp;
                PauseCurrentShadowAlpha = PauseFadeTimePassed / PauseFadeOutDelay;
                if (PauseCurrentShadowAlpha > 1.0f) {
                    PauseCurrentShadowAlpha = 1.0f;
                }
                if (PauseFadeTimePassed >= PauseFadeOutDelay) {
                    PauseMode = PAUSE_DISABLED;
                    IsPaused = false;
                    switch (PauseMenuAction) {
                        case PAUSE_ACTION_RESTART:
                            break;
                        case PAUSE_ACTION_MAIN_MENU:
                            Core.SetCurrentScreen(Core.AS_MainMenu);
                            break;
                        case PAUSE_ACTION_CONTINUE:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Back closes the pause overlay if open, otherwise opens it, except during any game-over stage
     * or while the game-over overlay is shown, where it does nothing.
     */
    private void ProcessBackKey() {
        if (IsPaused) {
            Unpause();
        } else if (!IsGameOver) {
            if (GameMode == GAME_MODE_GAMEOVER_CLEANING
                    || GameMode == GAME_MODE_GAMEOVER_FALLING
                    || GameMode == GAME_MODE_GAMEOVER) {
                // do nothing
            } else {
                Pause();
            }
        }
    }

    /**
     * Freezes the final score for display, saves a new high score when Score beats ScoreTop, and
     * lays out the overlay before starting its fade-in.
     */
    private void GameOver() {
        ScoreDisplayGameOver = Score;
        GameOverMode = GAMEOVER_FADEIN;
        GameOverFadeStartedStamp = System.currentTimeMillis();
        GameOverCurrentShadowAlpha = 0.0f;
        GameOverScoreText = "" + Score;
        if (Score > ScoreTop) {
            Core.AppSettings.SetHighScore(Score);
            Core.AppSettings.Save();
            ScoreTop = Score;
            GameOverWasNewHighScore = true;
        } else {
            GameOverWasNewHighScore = false;
        }
        // Centres the digits on x 600 using the 52-pixel glyph width; a 5-digit score gives 5 * 52
        // / 2 = 130 in integer arithmetic, so the first digit starts at 470.
        GameOverScoreShift = 600.0f - GameOverScoreText.length() * 52 / 2;
        // The record and normal description sprites differ in size, so each gets its own position.
        if (GameOverWasNewHighScore) {
            GameOverDescShiftTop = 810.0f;
            GameOverDescShift = 395.0f;
        } else {
            GameOverDescShiftTop = 815.0f;
            GameOverDescShift = 445.0f;
        }
        IsGameOver = true;
    }

    /**
     * Starts the game-over fade-out; IsGameOver stays true until ProcessGameOverFlow completes it.
     */
    private void ResetGameOver() {
        GameOverMode = GAMEOVER_FADEOUT;
        GameOverFadeStartedStamp = System.currentTimeMillis();
        GameOverCurrentShadowAlpha = 1.0f;
    }

    /**
     * Opens the pause overlay with a fade-in from alpha 0; GameMode is not changed, so UpdateField
     * and UpdateGame keep running behind it.
     */
    private void Pause() {
        Assets.FX.Play("tilefall");
        PauseMode = PAUSE_FADEIN;
        PauseFadeStartedStamp = System.currentTimeMillis();
        PauseCurrentShadowAlpha = 0.0f;
        IsPaused = true;
    }

    /**
     * Only starts the fade-out; IsPaused stays true until ProcessPauseFlow finishes it.
     */
    private void Unpause() {
        PauseMode = PAUSE_FADEOUT;
        PauseFadeStartedStamp = System.currentTimeMillis();
        PauseCurrentShadowAlpha = 1.0f;
    }

    /**
     * Flips the stored sound setting, mutes or unmutes the effects player to match, and saves the
     * settings on every call.
     */
    private void ToggleSoundFX() {
        if (Core.AppSettings.SoundFXEnabled) {
            Core.AppSettings.SetSoundFXState(false);
            Assets.FX.Mute();
            Core.AppSettings.Save();
        } else {
            Core.AppSettings.SetSoundFXState(true);
            Assets.FX.Unmute();
            Core.AppSettings.Save();
        }
    }

    /**
     * Releases each tile and nulls its slot; the null check lets this run more than once without
     * touching cleared entries.
     */
    private void ReleaseGameField() {
        for (int a = 0; a < Settings.TilesTotal; a++) {
            if (GameField[a] != null) {
                GameField[a].Release();
                GameField[a] = null;
            }
        }
    }

    /**
     * IsActive is cleared first so Draw, DrawField, DrawConnectingLines and UpdateField stop
     * touching the field; the tiles, score effects and engine references are then dropped.
     */
    @Override
    public void Release() {
        IsActive = false;
        ReleaseGameField();
        if (ScoreFX != null) {
            ScoreFX.Release();
            ScoreFX = null;
        }
        Core = null;
        Cam2D = null;
        GLS = null;
        Batcher = null;
        BatcherFull = null;
        Touch = null;
        Settings = null;
        Assets = null;
    }

}
