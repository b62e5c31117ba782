/*
 * Adapts the GLSurfaceView renderer callbacks to the core. Surface creation, surface size changes
 * and each frame are passed unchanged to the matching E_Core methods, so all GL work happens in
 * the core.
 */
package ru.pellanex.linkit;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//
// Renderer
// Работа с GLSurfaceView
//
public class E_Renderer implements GLSurfaceView.Renderer {

    // members
    E_Core Core;

    // Constructor
    public E_Renderer(E_Core core) {
        Core = core;
    }

    //
    // --- OVERRIDDEN METHODS SECTION --- --- --- --- --- --- --- --- --- ---
    //

    @Override
    public void onDrawFrame(GL10 gl) {
        Core.onDrawFrame(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Core.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Core.onSurfaceCreated(gl, config);
    }

    // RELEASE
    public void Release() {
        // Release should run only after the view has stopped calling back, because each callback
        // dereferences Core.
        if (Core != null) Core = null;
    }
}
