package ru.pellanex.linkit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dalvik.system.CloseGuard;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the phone around E_Engine: Robolectric builds the activity on a 1080x1920 display
 * (robolectric.properties), and this class does what GLSurfaceView's render thread does on a
 * device: surface created, surface changed, then a frame about every 16 ms, with the main looper
 * idled between frames. It replays the gestures given in -Dgestures, separated by ';':
 * tap X Y; drag X1 Y1 X2 Y2 ...; hold X Y SECONDS; back; wait SECONDS. X and Y are base-screen
 * units (1200x1920, y down). After each gesture it prints the screen, score, top score, sound and
 * mode, or "closed" once the game has closed itself; with no gestures it plays until the main
 * menu shows and prints once. The tests drive the game through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

    static final long FRAME_MS = 16;
    static final float MENU_FADE_SECONDS = 0.4f;

    ActivityController<E_Engine> Controller;
    E_Engine Engine;
    E_Core Core;
    GL10 GL = DeviceGL.Create();

    @Test
    public void Play() {
        Start();
        String gestures = System.getProperty("gestures", "").trim();
        if (gestures.isEmpty()) {
            System.out.println(State());
            return;
        }
        for (String gesture : gestures.split(";")) {
            Gesture(gesture.trim().split("\\s+"));
            if (Engine.isFinishing()) {
                System.out.println("closed");
                return;
            }
            System.out.println(State());
        }
    }

    /**
     * Builds the activity, brings up its GL surface and plays until the main menu has faded in.
     */
    void Start() {
        Launch();
        for (int frame = 0; Core.CurrentScreen != Core.AS_MainMenu; frame++) {
            if (frame > 10000) throw new IllegalStateException("the game never left its preloader");
            Frame();
        }
        Wait(MENU_FADE_SECONDS);
    }

    void Launch() {
        // A phone as users have it: no strict-mode reports of descriptors left open.
        CloseGuard.setEnabled(false);
        Controller = Robolectric.buildActivity(E_Engine.class).setup();
        Engine = Controller.get();
        Core = Engine.Core;
        NewSurface();
    }

    /**
     * A new GL surface, as on the first start and on every return to the app.
     */
    void NewSurface() {
        DisplayMetrics metrics = Engine.getResources().getDisplayMetrics();
        Engine.GLRenderer.onSurfaceCreated(GL, null);
        Engine.GLRenderer.onSurfaceChanged(GL, metrics.widthPixels, metrics.heightPixels);
    }

    void Frame() {
        // Frames run only when called, after moving the clock a fixed 16 ms; a device's render
        // thread runs on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        Engine.GLRenderer.onDrawFrame(GL);
    }

    void Wait(float seconds) {
        for (long played = 0; played < seconds * 1000; played += FRAME_MS) Frame();
    }

    void Gesture(String[] words) {
        switch (words[0]) {
            case "tap":
                Tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "drag":
                float[] points = new float[words.length - 1];
                for (int i = 0; i < points.length; i++) points[i] = Float.parseFloat(words[i + 1]);
                Drag(points);
                break;
            case "hold":
                Hold(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]));
                break;
            case "back":
                Back();
                break;
            case "wait":
                Wait(Float.parseFloat(words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown gesture: " + words[0]);
        }
    }

    void Tap(float x, float y) {
        Touch(MotionEvent.ACTION_DOWN, x, y);
        Touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Down on the first point, a move to each next one and up on the last.
     */
    void Drag(float... points) {
        int last = points.length - 2;
        Touch(MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i <= last; i += 2) Touch(MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        Touch(MotionEvent.ACTION_UP, points[last], points[last + 1]);
    }

    void Hold(float x, float y, float seconds) {
        Touch(MotionEvent.ACTION_DOWN, x, y);
        Wait(seconds);
        Touch(MotionEvent.ACTION_UP, x, y);
    }

    void Back() {
        // Only the key-down is sent; a device follows it with a key-up.
        Engine.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Frame();
    }

    /**
     * Sends one touch at base-screen (x, y) to the GL view, in the display's pixels as E_Core's
     * letterbox places the base screen, then plays a frame.
     */
    void Touch(int action, float x, float y) {
        float px = Core.CurrentLeftOffset() + x / Core.CurrentWidthProportion();
        float py = Core.CurrentTopOffset() + y / Core.CurrentHeightProportion();
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time; on a device a move or up carries the time of its
        // down.
        MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
        Engine.AppGLView.dispatchTouchEvent(event);
        event.recycle();
        Frame();
    }

    String State() {
        E_AppSettings settings = Core.AppSettings;
        return Core.CurrentScreen.getClass().getSimpleName()
                + " score=" + Core.AS_Game.Score
                + " top=" + settings.GetHighScore()
                + " sound=" + (settings.GetSoundFXState() ? "on" : "off")
                + " mode=" + settings.GameplayMode;
    }
}
