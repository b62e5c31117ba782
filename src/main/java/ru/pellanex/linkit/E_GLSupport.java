/*
 * Thin helpers over GL10 fixed-function state: vertex colour, clearing, texturing, blending and
 * texture wrap modes. Each acts on the GL handle passed in, not on the stored core.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class E_GLSupport {

    E_Core Core;

    public E_GLSupport(E_Core TheGame)
    {
       Core = TheGame;
    }

    public void SetTriangleColor(GL10 gl, float r, float g, float b, float a)
    {
        gl.glColor4f(r, g, b, a);
    }

    public void ResetTriangleColor(GL10 gl)
    {
        gl.glColor4f(1, 1, 1, 1);
    }

    public void SetAlpha(GL10 gl, float a)
    {
        // White with the given alpha leaves colours unchanged under the default modulate texture
        // mode but scales transparency once blending is enabled.
        SetTriangleColor(gl, 1, 1, 1, a);
    }

    public void CLS(GL10 gl)
    {
        ClearColorBuffer(gl);
    }

    public void ClearColorBuffer(GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    public void EnableTexture2D(GL10 gl)
    {
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void EnableBlending(GL10 gl)
    {
        gl.glEnable(GL10.GL_BLEND);
    }

    public void DisableBlending(GL10 gl)
    {
        gl.glDisable(GL10.GL_BLEND);
    }

    public void BlendFunc(GL10 gl, int sourceFactor, int destinationFactor)
    {
        gl.glBlendFunc(sourceFactor, destinationFactor);
    }

    public void BlendFuncTransparency(GL10 gl)
    {
        // Standard alpha blending: result = source * alpha + destination * (1 - alpha).
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void SetTextureTilingX(GL10 gl, int tilingX)
    {
        // Zero selects GL_REPEAT; any other value is passed through as the wrap mode of the
        // currently bound texture.
        if (tilingX==0)
        {
           tilingX=GL10.GL_REPEAT;
        }
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, tilingX);
    }

    public void SetTextureTilingY(GL10 gl, int tilingY)
    {
        if (tilingY==0)
        {
            tilingY=GL10.GL_REPEAT;
        }
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, tilingY);
    }

    public void Release()
    {
        Core = null;
    }
}
