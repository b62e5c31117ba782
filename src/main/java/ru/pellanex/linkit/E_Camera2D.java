/*
 * A 2D orthographic camera for OpenGL ES 1.x, built from a world-space centre (Position) and a
 * visible world size (FrustumWidth/Height) scaled by Zoom, with E_Core supplying the GL handle and
 * surface size. The SetViewport methods pick the pixel rectangle. SetCamera and
 * SetViewportAndMatricesOrthoFull load a projection centred on Position and reset the modelview.
 * TouchToWorld maps surface pixels into the same world coordinates.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class E_Camera2D
{
    E_Core Core;
    public E_Vector2 Position;
    public float FrustumWidth, FrustumHeight;
    public float Zoom;

    public E_Camera2D(E_Core TheGame, float width, float height)
    {
        Core = TheGame;
        FrustumWidth = width;
        FrustumHeight = height;
        // At zoom 1 this centre makes the projection span 0..width and 0..height, e.g. (600, 960)
        // for a 1200x1920 frustum.
        Position = new E_Vector2(FrustumWidth / 2, FrustumHeight / 2);
        Zoom = 1.0f;
    }

    public E_Camera2D(E_Core TheGame)
    {
        Core = TheGame;
        FrustumWidth = Core.BASE_SCREEN_WIDTH;
        FrustumHeight = Core.BASE_SCREEN_HEIGHT;
        Position = new E_Vector2(FrustumWidth / 2, FrustumHeight / 2);
        Zoom = 1.0f;
    }


    public void SetViewport()
    {
        GL10 gl = Core.GetGL();
        gl.glViewport(0, 0, Core.GetGLWidth(), Core.GetGLHeight());
    }

    public void SetViewport(int X, int Y, int Width, int Height)
    {
        GL10 gl = Core.GetGL();
        gl.glViewport(X, Y, Width, Height);
    }

    public void SetViewportProportional()
    {
        GL10 gl = Core.GetGL();
        gl.glViewport(Core.CurrentLeftOffsetInt(), Core.CurrentTopOffsetInt(), Core.CurrentActiveWidthInt(), Core.CurrentActiveHeightInt());
    }

    public void SetZoom(float NewZoom)
    {
        // Zero or negative zoom falls back to 1; zoom 2 on a 1200-wide frustum centred at 600
        // spans -600..1800.
        Zoom = (NewZoom <= 0) ? 1.0f : NewZoom;
    }

    public void SetViewportAndMatricesOrthoFull()
    {
        GL10 gl = Core.GetGL();
        gl.glViewport(0, 0, Core.GetGLWidth(), Core.GetGLHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(Position.X - FrustumWidth * Zoom / 2, Position.X + FrustumWidth * Zoom / 2, Position.Y - FrustumHeight * Zoom / 2, Position.Y + FrustumHeight * Zoom / 2, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void SetCamera()
    {
        GL10 gl = Core.GetGL();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(Position.X - FrustumWidth * Zoom / 2, Position.X + FrustumWidth * Zoom / 2, Position.Y - FrustumHeight * Zoom / 2, Position.Y + FrustumHeight * Zoom / 2, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void TouchToWorld(E_Vector2 touch)
    {
        // Scales pixels to the zoomed frustum, e.g. X 300 on a 600-pixel-wide surface gives 600 at
        // zoom 1; Y is inverted because touch Y grows downward while the projection's Y grows
        // upward.
        touch.X = (touch.X / Core.GetGLWidth()) * FrustumWidth * Zoom;
        touch.Y = (1 - touch.Y / Core.GetGLHeight()) * FrustumHeight * Zoom;
        touch.Add(Position).Sub(FrustumWidth * Zoom / 2, FrustumHeight * Zoom / 2);
    }

    public E_Vector2 GetPosition()
    {
        return Position;
    }

    public void Release()
    {
        if (Position != null)
        {
            Position.Release();
            Position = null;
        }

        Core = null;
    }

}
