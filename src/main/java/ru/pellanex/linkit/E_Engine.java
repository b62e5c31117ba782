/*
 * The launcher Activity creates E_Core, sets up a full-screen portrait window, and hosts a
 * GLSurfaceView whose renderer is an E_Renderer over the core. It forwards each lifecycle callback
 * and the back key to the core. The GL view is paused and resumed with the activity, and the
 * keep-screen-on flag is held only while resumed.
 */
package ru.pellanex.linkit;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class E_Engine extends Activity {

   E_Core Core;
   GLSurfaceView AppGLView;
   E_Renderer GLRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       Core = new E_Core(this, getApplicationContext());

       // Window features must be requested before setContentView below, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

       setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setVolumeControlStream(AudioManager.STREAM_MUSIC);

       AppGLView = new GLSurfaceView(getBaseContext());
       GLRenderer = new E_Renderer(Core);
       AppGLView.setRenderer(GLRenderer);

       setContentView(AppGLView);
       // Handing the view to the core enables touch input and the surface-size queries used by
       // cameras.
       Core.SetGLView(AppGLView);
    }

    @Override
    public void onPause()
    {
       super.onPause();
       if (AppGLView!=null) AppGLView.onPause();
       StopForceScreenOn();
       if (Core!=null) Core.onPause();
       // On a finishing pause, the current screen gets onFinishing before KillEngine releases
       // everything and calls finish.
       if (isFinishing())
       {
          Core.onFinishing();
          Core.KillEngine();
       }
    }

    @Override
    public void onResume()
    {
       super.onResume();
       if (AppGLView!=null) AppGLView.onResume();
       StartForceScreenOn();
       if (Core!=null) Core.onResume();
    }

    @Override
    public void onStart()
    {
      super.onStart();
      if (Core!=null) Core.onStart();
    }

   @Override
   public void onStop()
   {
      super.onStop();
      if (Core!=null) Core.onStop();
   }

   @Override
   public void onRestart()
   {
      super.onRestart();
      if (Core!=null) Core.onRestart();
   }

   @Override
   public void onDestroy()
   {
      super.onDestroy();
      if (Core!=null) Core.onDestroy();
   }

   public void StopForceScreenOn()
   {
       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   public void StartForceScreenOn()
   {
       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }

   @Override
   public boolean onKeyDown(final int keyCode, final KeyEvent event)
   {
      boolean RES;
      // Only the first event of a back press is recorded and consumed, returning true so default
      // handling does not close the activity; screens poll the flag through E_Core.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
      {
        if (Core!=null) Core.ProcessBackKey();
        RES = true;
      }
      else
      {
         RES = super.onKeyDown(keyCode, event);
      }
      return RES;
   }

}
