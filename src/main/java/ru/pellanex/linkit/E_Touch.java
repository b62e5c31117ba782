/*
 * Turns Android touch events into gesture state that the caller polls. onTouch passes each event
 * to ProcessEvents, which records raw screen coordinates on down, move and up and maps them to
 * local coordinates using the area cached by CalculateActiveArea. Down, up and long-tap flags stay
 * set until the caller dismisses them or the next ACTION_DOWN resets them. Dismiss and
 * DismissUntilTap hide all three flags until that next down. CalculateActiveArea must run before
 * any mapping; until then every offset and proportion is zero and each local coordinate comes out
 * as 0.
 */
package ru.pellanex.linkit;

import android.view.MotionEvent;
import android.view.View;

public class E_Touch implements View.OnTouchListener {

    private E_Core Core;
    public MotionEvent Event;

    boolean IsActive;
    boolean IsTouched;
    boolean TouchDown;
    boolean TouchUp;
    boolean IsSlide;
    boolean IsLongTap;
    /**
     * While true, IsTapDown, IsTapUp and IsLongTap report false; only Reset clears it, and Reset
     * runs on every ACTION_DOWN.
     */
    boolean DispatchUntilTap;

    /**
     * Long-tap position as captured at detection: LongTapX/Y are local coordinates, LongTapRealX/Y
     * are raw screen coordinates.
     */
    public float LongTapX;
    public float LongTapY;
    public float LongTapRealX;
    public float LongTapRealY;

    private long TapStart;
    private long TapEnd;

    float DownX, DownY, UpX, UpY;
    /**
     * RawX/RawY follow the latest event, while the Down and Up copies keep the two ends of the
     * gesture.
     */
    float RawX, RawY, RawXDown, RawYDown, RawXUp, RawYUp;

    private float CurrentWidthProportion, CurrentHeightProportion, CurrentActiveWidth, CurrentActiveHeight, CurrentLeftOffset, CurrentTopOffset;

    private float ActiveLeft, ActiveTop, ActiveRight, ActiveBottom;

    /**
     * The delay is compared with System.currentTimeMillis, so it is in milliseconds; the shift is
     * in raw screen pixels per axis.
     */
    private static final long LONG_TAP_DELAY = 512;
    private static final int LONG_TAP_MAX_SHIFT = 10;

    public E_Touch(E_Core core) {

        Core = core;
        IsActive = true;
        Reset();
    }

    /**
     * Raw coordinates, timestamps and long-tap positions are left as they were; only flags and
     * local down/up points are cleared.
     */
    public void Reset() {

        IsTouched = false;
        TouchDown = false;
        TouchUp = false;
        IsSlide = false;
        IsLongTap = false;
        DispatchUntilTap = false;

        DownX = 0;
        DownY = 0;
        UpX = 0;
        UpY = 0;

    }

    public void DismissTouchDown() {
        TouchDown = false;
    }

    public void DismissTouchUp() {
        TouchUp = false;
    }

    public void DismissLongTap() {
        IsLongTap = false;
    }

    public void Dismiss() {
        DispatchUntilTap = true;
    }

    public void DismissUntilTap() {
        DispatchUntilTap = true;
    }

    public void Update() {

        DetectLongTap();
        DetectSlide();
    }

    /**
     * Bounds are inclusive, so a point exactly on an edge counts as inside.
     */
    private boolean PointInActiveArea(float x, float y) {

        if (x < ActiveLeft)
            return false;
        if (x > ActiveRight)
            return false;
        if (y < ActiveTop)
            return false;

        return !(y > ActiveBottom);

    }

    /**
     * Clamps to the active area, then scales: with left offset 40, width 1000 and proportion 1.08,
     * screen 540 gives 500 then 540, screen 10 clamps to 0, and 1100 clamps to 1000 then gives
     * 1080.
     */
    public float GetScreenToLocalX(float screenX) {

        float Value;

        Value = screenX - CurrentLeftOffset;

        if (Value < 0)
            Value = 0;
        if (Value > CurrentActiveWidth)
            Value = CurrentActiveWidth;

        return Value * CurrentWidthProportion;
    }

    public float GetScreenToLocalY(float screenY) {

        float Value = screenY - CurrentTopOffset;

        if (Value < 0)
            Value = 0;

        if (Value > CurrentActiveHeight)
            Value = CurrentActiveHeight;

        return Value * CurrentHeightProportion;
    }

    /**
     * Runs only through Update, on a move or up event or when the caller polls it. Example: a down
     * at (300,300) still within (305,309) after 600 ms fires once; the IsLongTap check stops
     * repeats within the gesture.
     */
    private void DetectLongTap() {

        if (System.currentTimeMillis() - TapStart > LONG_TAP_DELAY && !IsSlide && IsTouched && !IsLongTap && !DispatchUntilTap)
            if (Math.abs(RawXDown - RawX) < LONG_TAP_MAX_SHIFT && Math.abs(RawYDown - RawY) < LONG_TAP_MAX_SHIFT) {

                if (PointInActiveArea(RawX, RawY)) {
                    IsLongTap = true;
                    LongTapRealX = RawX;
                    LongTapRealY = RawY;
                    LongTapX = GetScreenToLocalX(LongTapRealX);
                    LongTapY = GetScreenToLocalY(LongTapRealY);
                }
            }

    }

    private void DetectSlide() {

    }

    /**
     * Snapshots Core's values; mapping uses these copies, so this must be called again whenever
     * they change.
     */
    public void CalculateActiveArea() {

        CurrentWidthProportion = Core.CurrentWidthProportion();
        CurrentHeightProportion = Core.CurrentHeightProportion();
        CurrentActiveWidth = Core.CurrentActiveWidth();
        CurrentActiveHeight = Core.CurrentActiveHeight();
        CurrentLeftOffset = Core.CurrentLeftOffset();
        CurrentTopOffset = Core.CurrentTopOffset();

        ActiveLeft = CurrentLeftOffset;
        ActiveRight = CurrentActiveWidth + ActiveLeft;
        ActiveTop = CurrentTopOffset;
        ActiveBottom = CurrentActiveHeight + ActiveTop;
    }

    private void ProcessEvents(MotionEvent event) {

        // getAction is not masked, so secondary-pointer actions match no case and fall to default.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Reset first so the previous gesture's flags and dismiss mask do not carry into
                // this one.
                Reset();
                IsTouched = true;
                TapStart = System.currentTimeMillis();
                RawX = event.getRawX();
                RawY = event.getRawY();
                RawXDown = RawX;
                RawYDown = RawY;

                if (PointInActiveArea(RawXDown, RawYDown)) {
                    TouchDown = true;
                    DownX = GetScreenToLocalX(RawXDown);
                    DownY = GetScreenToLocalY(RawYDown);
                } else TouchDown = false;

                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {

                RawX = event.getRawX();
                RawY = event.getRawY();
                RawXUp = RawX;
                RawYUp = RawY;
                TapEnd = System.currentTimeMillis();
                // Update runs while IsTouched is still true, so a press held until release can
                // still register as a long tap on the up event.
                Update();

                if (PointInActiveArea(RawXUp, RawYUp)) {
                    TouchUp = true;
                    UpX = GetScreenToLocalX(RawXUp);
                    UpY = GetScreenToLocalY(RawYUp);
                } else TouchUp = false;

                IsTouched = false;
                break;

            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel only ends the touch; TouchUp stays false, and flags already set are kept.
                IsTouched = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                RawX = event.getRawX();
                RawY = event.getRawY();

                Update();

                break;
            }
            default:
                break;
        }

    }

    public long TapStartTime() {
        return TapStart;
    }

    public long TapEndTime() {
        return TapEnd;
    }

    /**
     * Stays true for the whole gesture, so a caller that wants one reaction per tap must call
     * DismissTouchDown.
     */
    public boolean IsTapDown() {
        return !DispatchUntilTap && TouchDown;
    }

    public boolean IsTapUp() {
        return !DispatchUntilTap && TouchUp;
    }

    public float DownX() {
        return DownX;
    }

    public float DownY() {
        return DownY;
    }

    public float UpX() {
        return UpX;
    }

    public float UpY() {
        return UpY;
    }

    /**
     * Unlike CurrX, maps the last known position even after the finger is lifted.
     */
    public float CX() {
        return GetScreenToLocalX(RawX);
    }

    public float CY() {
        return GetScreenToLocalY(RawY);
    }

    public float CurrX() {
        return IsTouched ? GetScreenToLocalX(RawX) : -1;
    }

    public float CurrY() {
        return IsTouched ? GetScreenToLocalY(RawY) : -1;
    }

    public boolean IsTouched() {
        return IsTouched;
    }

    public boolean IsLongTap() {
        return !DispatchUntilTap && IsLongTap;
    }

    public float LongTapX() {
        return LongTapX;
    }

    public float LongTapY() {
        return LongTapY;
    }

    /**
     * Returning true consumes the event, so the view keeps delivering the move and up events of
     * the gesture.
     */
    public boolean onTouch(View v, MotionEvent me) {

        ProcessEvents(me);
        return true;

    }

    /**
     * After this, CalculateActiveArea would dereference the null Core, so it must not be called
     * again.
     */
    public void Release() {
        IsActive = false;
        Dismiss();

        if (Core != null)
            Core = null;
    }
}
