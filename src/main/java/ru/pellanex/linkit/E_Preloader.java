/*
 * Shows asset-loading progress as a bar and hands control to the main menu once loading completes.
 * On each frame, UpdateDraw first runs Update, which advances the asset loader by one step and
 * switches screens when Core.Assets reports that everything is loaded. It then runs Draw, which
 * paints the bar. Draw uses the Assets, batcher, GL support and 2D camera references captured in
 * the constructor and refreshed in Init.
 */
package ru.pellanex.linkit;

import javax.microedition.khronos.opengles.GL10;

public class E_Preloader extends E_AppScreen {
    E_Core Core;
    E_Assets Assets;
    E_GLSupport GLS;
    E_SpriteBatcher Batcher;
    E_Camera2D Cam2D;

    // loader related
    float LoaderBarWidth;


    public E_Preloader(E_Core core) {
        super(core);
        Core = core;
        Assets = Core.Assets;
        Batcher = Assets.GetSpriteBatcher();
        GLS = Assets.GLS;
        Cam2D = Assets.Cam2D;
    }

    @Override
    public void Init() {
        super.Init();

        // Reads the shared helpers from the core again, so that Init uses the current Assets
        // object rather than the one seen at construction.
        Assets = Core.Assets;
        Batcher = Assets.GetSpriteBatcher();
        GLS = Assets.GLS;
        Cam2D = Assets.Cam2D;
    }

    @Override
    public void GLRegenerate(GL10 gl) {
        super.GLRegenerate(gl);

        // filling areas ( colors )
        gl.glClearColor(0, 0, 0, 1);
    }

    @Override
    public void UpdateDraw(GL10 gl) {
        super.UpdateDraw(gl);

        Update();
        Draw(gl);
    }

    @Override
    public void Update() {
        // load assets step by step
        Core.Assets.NextLoadStep();

        // if loading is finished, switch to main menu
        if (Core.Assets.IsLoaded()) {
            Core.SetCurrentScreen(Core.AS_MainMenu);
        }
    }

    @Override
    public void Draw(GL10 gl) {
        if (Core.Assets.CurrentStep() > 0) {
            GLS.CLS(gl);

            // set viewport and camera
            Cam2D.SetViewportProportional();
            Cam2D.SetCamera();

            // GL settings
            GLS.EnableTexture2D(gl);
            GLS.EnableBlending(gl);
            GLS.BlendFuncTransparency(gl);

            // Draw all textured objects - with batching
            // Draw progress bar
            Batcher.BeginBatch(Assets.TexPreloader);
            // The bar width scales the base screen width by the loaded percentage; for example, a
            // width of 800 at 25 percent gives 800 / 100 * 25 = 200.
            LoaderBarWidth = (float) Core.BASE_SCREEN_WIDTH / 100 * Assets.PercentsLoaded();
            if (LoaderBarWidth > 1) {
                Batcher.Draw(0, Core.BASE_SCREEN_HEIGHT - 16, LoaderBarWidth, 16, Assets.SprPreloaderProgressBar);
            }
            Batcher.EndBatch();
        }
    }

    @Override
    public void Release() {
        super.Release();
        // release variables
        if (Batcher != null) Batcher = null;
        if (Assets != null) Assets = null;
        if (GLS != null) GLS = null;
        if (Cam2D != null) Cam2D = null;
    }
}
