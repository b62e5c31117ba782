/*
 * Drives the engine under Robolectric through a Device helper that launches the activity, runs
 * frames, sends taps and holds and lets time pass, then checks the results: preloader progress,
 * settings in the "E_Engine" preferences, texture reload on a new GL surface, drawn sprites, font
 * glyph placement, batched vertex layout, file access, camera projection, vector math, sound
 * playback, touch gestures and frame rate. A TestKit.Recorder installed on the core collects each
 * drawn sprite with its region, bound texture, position, width and alpha, so drawing can be
 * checked without a real GPU. Most tests begin with D.Start(), while the two that watch loading
 * use D.Launch().
 */
package ru.pellanex.linkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start, settings, lifecycle, drawing, and the engine calls that a game may use.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Tolerance for float comparisons, wide enough for rounding in divisions such as 526 / 1024.
     */
    private static final float DELTA = 0.001f;

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh Device.
     */
    private Device D = new Device();

    /**
     * This is the store that holds the engine's settings: Settings seeds it before start-up, and
     * Lifecycle reads back what the engine saved.
     */
    private SharedPreferences Preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("E_Engine", 0);
    }

    @Test
    public void StartAndLoad() {
        // Launch rather than Start, so the preloader is still up and each step of loading can be
        // watched.
        D.Launch();
        E_Core core = D.Core;
        TestKit.Recorder recorder = new TestKit.Recorder(core).Install();
        List<Float> percents = new ArrayList<>();
        // Frames run until the preloader hands over to the next screen, and the percent after each
        // frame is kept to check that it opens at 5, ends at 100 and never falls back.
        while (core.CurrentScreen == core.AS_Preloader) {
            D.Frame();
            percents.add(core.Assets.PercentsLoaded());
        }
        assertEquals(5, percents.get(0), DELTA);
        assertEquals(100, percents.get(percents.size() - 1), DELTA);
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) >= percents.get(i - 1));
        // The first progress-bar draw is 60 units wide and the last one is wider, so the bar
        // follows the loading.
        List<TestKit.Recorder.Sprite> bars = recorder.Of(core.Assets.SprPreloaderProgressBar);
        assertEquals(60, bars.get(0).Width, DELTA);
        assertTrue(bars.get(bars.size() - 1).Width > bars.get(0).Width);

        assertTrue(core.Assets.IsLoaded());
        // Each of these twelve effects must be in the sound player once loading is done.
        for (String sound : new String[] {"click", "tilefall", "wrongmove", "correctmove", "bonus_puff",
                "bonus_upgrade", "topscore", "gameover", "bonusbomb", "bonusline", "bonuscross", "bonusupgrade"}) {
            assertTrue(sound, core.Assets.FX.IsLoaded(sound));
        }
        // The sizes come from the decoded bitmap in E_Texture.Load, and regions divide pixel
        // positions by them.
        assertEquals(1024, core.Assets.TexData1.Width);
        assertEquals(2048, core.Assets.TexData1.Height);

        // The menu fades in: its panel flies up into place.
        D.Wait(Device.MENU_FADE_SECONDS);
        // The panel is first drawn at a Y above 1000, and its last draw sits at 452 once the fade
        // time has passed.
        List<TestKit.Recorder.Sprite> panels = recorder.Of(core.Assets.SprMenuMain);
        assertTrue(panels.get(0).Y > 1000);
        assertEquals(452, panels.get(panels.size() - 1).Y, DELTA);
    }

    @Test
    public void Settings() {
        // The values are committed before D.Start, so the engine finds them when it reads its
        // settings; commit returns only after the write.
        Preferences().edit().putBoolean("SoundFXEnabled", false).putInt("GameplayMode", 1)
                .putInt("HighScore", 50).putInt("HighScoreEasy", 20).putLong("AppInstallTimestamp", 12345).commit();
        D.Start();
        E_AppSettings settings = D.Core.AppSettings;
        assertFalse(settings.GetSoundFXState());
        // Sound switched off in the settings must also mute the sound player, whose MuteFX field
        // is read through TestKit.Get.
        assertTrue((boolean) TestKit.Get(D.Core.Assets.FX, "MuteFX"));
        assertEquals(1, settings.GameplayMode);
        // In mode 1 the current top score is the easy one: GetHighScore and HighScoreString give
        // 20, while HighScore still holds 50.
        assertEquals(20, settings.GetHighScore());
        assertEquals(50, settings.HighScore);
        assertEquals("20", settings.HighScoreString);
        assertEquals(12345, settings.AppInstallTimestamp);
    }

    @Test
    public void FirstRunKeepsItsTime() {
        // With nothing stored, start-up must record an install time above zero and keep the same
        // value in the settings.
        D.Start();
        long installed = Preferences().getLong("AppInstallTimestamp", 0);
        assertTrue(installed > 0);
        assertEquals(installed, D.Core.AppSettings.AppInstallTimestamp);
    }

    @Test
    public void Lifecycle() {
        D.Start();
        E_Assets assets = D.Core.Assets;
        // The mode is changed in memory only; pausing and stopping must write it to the
        // preferences, and since loading is over the activity stays alive.
        D.Core.AppSettings.GameplayMode = 1;
        D.Controller.pause().stop();
        assertEquals(1, Preferences().getInt("GameplayMode", 0));
        assertFalse(D.Engine.isFinishing());

        // These are the texture names before the GL surface is replaced; E_Texture.Load asks
        // glGenTextures for a new name each time, so a changed name shows that the texture was
        // reloaded.
        int[] textures = {assets.TexPreloader.TextureID, assets.TexData0.TextureID, assets.TexData1.TextureID};
        D.Controller.restart().resume();
        D.NewSurface();
        int[] reloaded = {assets.TexPreloader.TextureID, assets.TexData0.TextureID, assets.TexData1.TextureID};
        for (int i = 0; i < 3; i++) assertNotEquals(textures[i], reloaded[i]);

        // The menu still answers after the restart: a tap at (600, 620) and 0.3 s lead to the game
        // screen.
        D.Tap(600, 620);
        D.Wait(0.3f);
        assertSame(D.Core.AS_Game, D.Core.CurrentScreen);
    }

    @Test
    public void LeavingWhileLoadingCloses() {
        // A pause one frame into loading, with the preloader still up, must finish the activity
        // rather than keep it.
        D.Launch();
        D.Frame();
        D.Controller.pause();
        assertTrue(D.Engine.isFinishing());
    }

    @Test
    public void Drawing() {
        D.Start();
        E_Assets assets = D.Core.Assets;
        // The recorder is installed before the walk through menu, game, pause, resume and a
        // one-second hold at (600, 1900) that ends the game, so draws from every screen are
        // caught.
        TestKit.Recorder recorder = new TestKit.Recorder(D.Core).Install();
        D.Frame();
        D.Tap(600, 620);
        D.Wait(1.5f);
        D.Back();
        D.Wait(0.3f);
        D.Back();
        D.Wait(0.3f);
        D.Hold(600, 1900, 1);
        D.Wait(2.5f);

        // Each sprite's region must belong to the texture bound when it was drawn; otherwise it
        // would sample a different image.
        for (TestKit.Recorder.Sprite sprite : recorder.Sprites) assertSame(sprite.Region.Texture, sprite.Bound);
        for (E_TextureRegion region : new E_TextureRegion[] {assets.SprMenuMain, assets.SprInstructions,
                assets.SprMenuHardMode, assets.SprGUIBG, assets.SprGUICellL, assets.SprGUIBottomL, assets.GetTile(0),
                assets.SprMenuPaused, assets.SprGUIShadow, assets.SprMenuGameOver}) {
            assertFalse(recorder.Of(region).isEmpty());
        }
        // The final score, 154, in the game-over panel's digits.
        int digits = 0;
        // Sprites 52 wide at Y 890 are taken as the score digits, and 154 needs at least three of
        // them.
        for (TestKit.Recorder.Sprite sprite : recorder.Sprites) if (sprite.Y == 890 && sprite.Width == 52) digits++;
        assertTrue(digits >= 3);
    }

    @Test
    public void NumericFontsPlaceTheirGlyphs() {
        D.Start();
        // With the recorder installed, each glyph of the current-score font shows up as one
        // recorded sprite with its position and alpha.
        E_SimpleFontNumeric font = D.Core.Assets.FontCurrentScore;
        TestKit.Recorder recorder = new TestKit.Recorder(D.Core).Install();
        GL10 gl = D.GL;

        font.DrawString(gl, "1a2", 100, 200);
        font.Draw(gl, "12", 100, 200, 32, 36);
        font.DrawAlpha(gl, "12", 100, 200, 32, 36, 0.5f);
        font.DrawAlphaFromCenter(gl, "12", 100, 200, 32, 36, 0.5f);
        // Rows are (x, y, alpha). DrawString puts the first glyph's centre at the point, with
        // glyphs 32 by 36: 100 - 16 = 84 and 200 - 18 = 182. The 'a' draws nothing but keeps its
        // 32-unit slot, so '2' lands at 84 + 64 = 148. Draw and DrawAlpha put the top-left corner
        // at the point and step 32. DrawAlphaFromCenter centres the 64-wide string: 100 - 32 = 68,
        // 200 - 18 = 182.
        float[][] expected = {
            {84, 182, 1}, {148, 182, 1},
            {100, 200, 1}, {132, 200, 1},
            {100, 200, 0.5f}, {132, 200, 0.5f},
            {68, 182, 0.5f}, {100, 182, 0.5f}};
        assertEquals(expected.length, recorder.Sprites.size());
        for (int i = 0; i < expected.length; i++) {
            TestKit.Recorder.Sprite sprite = recorder.Sprites.get(i);
            assertArrayEquals(expected[i], new float[] {sprite.X, sprite.Y, sprite.Alpha}, DELTA);
        }
        // Both calls draw '1' from the same region, and '2' comes from a different one.
        assertSame(recorder.Sprites.get(0).Region, recorder.Sprites.get(2).Region);
        assertNotEquals(recorder.Sprites.get(0).Region, recorder.Sprites.get(1).Region);
    }

    @Test
    public void RegionsAndBatchedVertices() {
        D.Start();
        E_Texture texture = D.Core.Assets.TexData0;
        // Pixels are divided by the texture's size: U1 = 526 / 1024 and V2 = (1 + 160) / 2048,
        // with V1 at the region's top edge.
        E_TextureRegion region = new E_TextureRegion(texture, 526, 1, 160, 160);
        assertArrayEquals(new float[] {526 / 1024f, 1 / 2048f, 686 / 1024f, 161 / 2048f},
                new float[] {region.U1, region.V1, region.U2, region.V2}, DELTA);

        // Top-left (10, 20) turns into GL y 1920 - 20 at the top: counter-clockwise from the
        // bottom-left corner.
        E_SpriteBatcher batcher = new E_SpriteBatcher(D.Core, 2);
        batcher.BeginBatch(texture);
        batcher.Draw(10, 20, 100, 50, region);
        batcher.DrawSprite(100, 200, 40, 20, region);
        // Without colour a vertex takes four floats. DrawSprite is centre-based: left is 100 - 20
        // = 80 and top is 200 - 10 = 190, so bottom is 1920 - 190 - 20 = 1710 and top is 1730. The
        // first sprite's bottom is 1920 - 20 - 50 = 1850. V2 goes with the bottom edge and V1 with
        // the top. Two sprites fill all 32 floats.
        assertArrayEquals(new float[] {
            10, 1850, region.U1, region.V2, 110, 1850, region.U2, region.V2,
            110, 1900, region.U2, region.V1, 10, 1900, region.U1, region.V1,
            80, 1710, region.U1, region.V2, 120, 1710, region.U2, region.V2,
            120, 1730, region.U2, region.V1, 80, 1730, region.U1, region.V1},
            batcher.VerticesBuffer, DELTA);

        // With colour each vertex is x, y, white r, g, b, the sprite's alpha, then u, v: eight
        // floats, so one sprite moves BufferIndex to 4 * 8 = 32.
        E_SpriteBatcherFull full = new E_SpriteBatcherFull(D.Core, 1);
        full.BeginBatch(texture);
        full.Draw(10, 20, 100, 50, 0.64f, region);
        assertArrayEquals(new float[] {10, 1850, 1, 1, 1, 0.64f, region.U1, region.V2},
                java.util.Arrays.copyOf(full.VerticesBuffer, 8), DELTA);
        assertEquals(32, full.BufferIndex);
    }

    @Test
    public void FileIO() throws Exception {
        D.Start();
        E_FileIO files = D.Core.FileIO;
        // A PNG asset opens with the signature bytes 0x89 and then 'P'.
        try (InputStream in = files.ReadAsset("textures/preloader.png")) {
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
        // A file written through E_FileIO must read back the same bytes under the same name.
        try (OutputStream out = files.WriteFile("linkit-test.txt")) {
            out.write("saved".getBytes());
        }
        try (InputStream in = files.ReadFile("linkit-test.txt")) {
            assertEquals("saved", new String(in.readAllBytes()));
        }
    }

    @Test
    public void Camera() {
        D.Start();
        List<String> calls = new ArrayList<>();
        // GL is swapped for a proxy that records each call as its name plus arguments and returns
        // null, so the camera's GL output can be compared as text.
        D.Core.GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + java.util.Arrays.toString(args));
                    return null;
                });
        E_Camera2D camera = new E_Camera2D(D.Core);
        camera.SetViewportProportional();
        camera.SetZoom(2);
        camera.SetCamera();
        // On the 1080x1920 display, the 1200x1920 base screen scales by 1080 / 1200 = 0.9 to
        // 1080x1728, centred with (1920 - 1728) / 2 = 96 pixels above and below.
        assertEquals("glViewport[0, 96, 1080, 1728]", calls.get(0));
        // Zoom 2 doubles the view around the centre (600, 960): x runs from 600 - 1200 to 600 +
        // 1200, and y from 960 - 1920 to 960 + 1920.
        assertTrue(calls.contains("glOrthof[-600.0, 1800.0, -960.0, 2880.0, 1.0, -1.0]"));

        E_Vector2 touch = new E_Vector2(540, 960);
        // The display's centre pixel maps to the view's centre, and pixel (0, 0) maps to the
        // view's top-left corner, with world y counted upward.
        camera.TouchToWorld(touch);
        assertEquals(600, touch.X, DELTA);
        assertEquals(960, touch.Y, DELTA);
        touch.Set(0, 0);
        camera.TouchToWorld(touch);
        assertEquals(-600, touch.X, DELTA);
        assertEquals(2880, touch.Y, DELTA);
        // A zoom of 0 is turned into 1 rather than kept.
        camera.SetZoom(0);
        assertEquals(1, camera.Zoom, DELTA);
    }

    @Test
    public void Vector2() {
        E_Vector2 v = new E_Vector2(3, 4);
        assertEquals(5, v.Length(), DELTA);
        // Each call changes v and returns it: (3, 4) + (1, 1) - (1, 1) = (3, 4), doubled to (6,
        // 8), whose length is 10.
        v.Add(1, 1).Sub(new E_Vector2(1, 1)).Mul(2);
        assertEquals(6, v.X, DELTA);
        assertEquals(8, v.Y, DELTA);
        assertEquals(10, v.Distance(0, 0), DELTA);
        assertEquals(100, v.DistanceSquared(new E_Vector2()), DELTA);
        v.Normal();
        assertEquals(0.6f, v.X, DELTA);
        // Angle is in degrees counter-clockwise from the positive x axis, so straight down is 270
        // rather than -90; Rotate also takes degrees.
        assertEquals(270, new E_Vector2(0, -1).Angle(), DELTA);
        E_Vector2 r = new E_Vector2(1, 0).Rotate(90);
        assertEquals(0, r.X, DELTA);
        assertEquals(1, r.Y, DELTA);
        // Normalizing the zero vector leaves it at length 0.
        E_Vector2 zero = new E_Vector2().Normal();
        assertEquals(0, zero.Length(), DELTA);
    }

    @Test
    public void SoundFX() {
        D.Start();
        E_SoundFX fx = D.Core.Assets.FX;
        // Only click and then tilefall reach the player. The first Play of click is heard, and
        // PlaySound while paused is not. After Resume, Mute silences the next click, ToggleMute
        // lifts it so tilefall plays, and an unknown name plays nothing.
        int click = fx.GetInnerID("click");
        fx.Play("click");
        fx.Pause();
        fx.PlaySound("click");
        fx.Resume();
        fx.Mute();
        fx.PlaySound("click", 0, 0);
        fx.ToggleMute();
        fx.PlaySound("tilefall", 0, 0);
        fx.Play("no such sound");
        assertEquals(List.of(click, fx.GetInnerID("tilefall")), TestKit.Played(D.Core));
    }

    @Test
    public void Touch() {
        D.Start();
        E_Touch touch = D.Core.Touch;
        // Base (600, 960) is pixel (540, 96 + 864) on the 1080x1920 display.
        Send(touch, MotionEvent.ACTION_DOWN, 540, 960);
        assertTrue(touch.IsTapDown());
        assertEquals(600, touch.DownX(), 0.01f);
        assertEquals(960, touch.DownY(), 0.01f);
        // After 600 ms held still, the next Update reports a long tap at the press point.
        Later(600);
        touch.Update();
        assertTrue(touch.IsLongTap());
        assertEquals(960, touch.LongTapY(), 0.01f);
        Send(touch, MotionEvent.ACTION_UP, 540, 960);
        assertTrue(touch.IsTapUp());
        // DismissUntilTap clears the pending tap-up and the long tap.
        touch.DismissUntilTap();
        assertFalse(touch.IsTapUp() || touch.IsLongTap());

        // Too short, or moved, is no long tap.
        Send(touch, MotionEvent.ACTION_DOWN, 540, 960);
        // 400 ms is too short for a long tap; after the move to 560 the press has lasted 800 ms,
        // but still no long tap follows.
        Later(400);
        touch.Update();
        assertFalse(touch.IsLongTap());
        Send(touch, MotionEvent.ACTION_MOVE, 560, 960);
        Later(400);
        touch.Update();
        assertFalse(touch.IsLongTap());
        Send(touch, MotionEvent.ACTION_UP, 560, 960);

        // On the bar above the base screen: no tap, and the point clamps to its top edge.
        Send(touch, MotionEvent.ACTION_DOWN, 540, 40);
        assertFalse(touch.IsTapDown());
        assertEquals(0, touch.CY(), DELTA);
    }

    private void Send(E_Touch touch, int action, float x, float y) {
        // Builds an event whose down time and event time are both now, and delivers it straight to
        // the touch listener with the engine's GL view.
        long now = SystemClock.uptimeMillis();
        touch.onTouch(D.Engine.AppGLView, MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void Later(long millis) {
        // Advances the clock of Robolectric's main looper, which moves SystemClock.uptimeMillis
        // forward and runs any work due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void FramesASecond() {
        D.Start();
        // Just over two seconds of frames run at Device.FRAME_MS each, and the counter must read
        // about 1000 / FRAME_MS, within one.
        D.Wait(2.1f);
        assertEquals(1000 / Device.FRAME_MS, D.Core.FPS.FPS(), 1);
    }
}
