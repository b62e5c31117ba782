package ru.pellanex.linkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image from the assets uploaded into one GL texture. Its size in pixels is kept so that
 * regions can turn pixels into texture coordinates.
 */
public class E_Texture {

    E_Core Core;
    String FileName;
    boolean Filtered;

    int TextureID;
    int Width;
    int Height;

    /**
     * Filtered picks linear filtering, otherwise nearest; the image is uploaded at once on the GL
     * thread.
     */
    public E_Texture(E_Core core, String fileName, boolean filtered) {
        Core = core;
        FileName = fileName;
        Filtered = filtered;
        Load();
    }

    private void Load() {
        GL10 gl = Core.GetGL();
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        TextureID = ids[0];

        Bitmap bitmap;
        // The stream is closed either way; an IOException is rethrown unchecked with the file
        // name.
        try (InputStream in = Core.FileIO.ReadAsset(FileName)) {
            // An image BitmapFactory cannot decode comes back as null and fails at getWidth below.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load texture '" + FileName + "'", e);
        }
        // The size is kept before recycle because E_TextureRegion divides by it.
        Width = bitmap.getWidth();
        Height = bitmap.getHeight();

        int filter = Filtered ? GL10.GL_LINEAR : GL10.GL_NEAREST;
        // texImage2D and glTexParameterf act on the bound texture, so binding comes first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, TextureID);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
        // This leaves nothing bound; Bind must be called before drawing with this texture.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        // The pixels are held by GL now, so the bitmap's memory can go.
        bitmap.recycle();
    }

    /**
     * The old texture died with the lost GL context, so the image goes into a new one.
     */
    public void Reload() {
        Load();
    }

    public void Bind() {
        Core.GetGL().glBindTexture(GL10.GL_TEXTURE_2D, TextureID);
    }

    public void Release() {
        Core.GetGL().glDeleteTextures(1, new int[] {TextureID}, 0);
    }
}
