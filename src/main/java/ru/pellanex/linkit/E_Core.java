/*
 * Central engine state for a one-activity OpenGL ES 1.x game. It builds the subsystems and
 * application screens, and it forwards Activity lifecycle and renderer callbacks to whichever
 * screen is current, gated by the IsActive and GLSurfaceIsActive flags. It also fits the 1200x1920
 * design size inside the device display, giving a scale factor, an active area and centring
 * offsets that cameras and coordinate conversion read. KillEngine releases the subsystems and
 * finishes the activity, leaving most fields null.
 */
package ru.pellanex.linkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class E_Core {

    GL10 GL;
    EGLConfig GLConfig;
    GLSurfaceView GLView;

    private volatile boolean IsActive;
    private volatile boolean GLSurfaceIsActive;
    private boolean IsBackPressed;

    private float CurrentDeviceScreenWidth;
    private float CurrentDeviceScreenHeight;

    private float CurrentWidthProportion;
    private float CurrentHeightProportion;

    private float CurrentActiveWidth;
    private float CurrentActiveHeight;

    private float CurrentLeftOffset;
    private float CurrentTopOffset;

    /**
     * Design resolution in world units, set to 1200x1920 by the constructor; cameras default their
     * frustum to it and the scaling code fits it into the device screen.
     */
    public int BASE_SCREEN_WIDTH;
    public int BASE_SCREEN_HEIGHT;

    Activity MainActivity;
    Context MainContext;

    E_FPSCounter FPS;
    E_GLSupport GLS;
    E_FileIO FileIO;
    E_Touch Touch;
    E_Assets Assets;
    G_GameSettings GameSettings;
    E_AppSettings AppSettings;
    Random RND;
    G_GameSettings Settings;

    /**
     * Volatile, so a screen switch made on one thread is visible to another thread reading it
     * without locking.
     */
    volatile E_AppScreen CurrentScreen;
    E_Preloader AS_Preloader;
    G_MainMenu AS_MainMenu;
    G_Game AS_Game;

    public long CurrentTimeStamp;
    /**
     * Seconds between the two latest onDrawFrame calls, e.g. 16 ms gives 0.016; other classes read
     * it for time-based updates.
     */
    public float FrameTimePassed;

    public E_Core(Activity activity, Context context)
    {
        BASE_SCREEN_WIDTH = 1200;
        BASE_SCREEN_HEIGHT = 1920;

        IsActive = false;
        GLSurfaceIsActive = false;
        IsBackPressed = false;

        MainActivity=activity;
        MainContext=context;

        FPS = new E_FPSCounter();
        GLS = new E_GLSupport(this);
        FileIO = new E_FileIO(this);
        Touch = new E_Touch(this);
        Assets = new E_Assets(this);
        GameSettings = new G_GameSettings(this);
        AppSettings = new E_AppSettings(this);
        // AppSettings must exist before this line, because the stored sound state is applied to
        // the effects mute flag right after Assets is created.
        Assets.FX.SetMute(!AppSettings.GetSoundFXState());
        RND = new Random();

        Settings = new G_GameSettings(this);

        InitApplicationScreens();
        // CurrentScreen is still null and the GL surface not yet active here, so the preloader is
        // only initialised, not dismissed or regenerated.
        SetCurrentScreen(AS_Preloader);

        CurrentTimeStamp = System.currentTimeMillis();
        IsActive = true;
    }

    private void InitApplicationScreens()
    {
        AS_MainMenu = new G_MainMenu(this);  //MainMenu FIRST
        AS_Preloader = new E_Preloader(this);
        AS_Game = new G_Game(this);   //Game LAST
    }

    public void InitCurrentScreenDimensions()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        CurrentDeviceScreenHeight = metrics.heightPixels;
        CurrentDeviceScreenWidth = metrics.widthPixels;

        InitCurrentScreenHelperFunctions();
    }

    private void InitCurrentScreenHelperFunctions()
    {
        // Compares the design aspect (0.625 for 1200x1920) with the device aspect; the first
        // branch runs only on exact float equality.
        float dproportions = (float)BASE_SCREEN_WIDTH / BASE_SCREEN_HEIGHT;
        float cproportions = CurrentDeviceScreenWidth / CurrentDeviceScreenHeight;

        if (dproportions == cproportions)
        {
           //Proportional scaling

           CurrentWidthProportion = BASE_SCREEN_WIDTH / CurrentDeviceScreenWidth;
           CurrentHeightProportion = BASE_SCREEN_HEIGHT / CurrentDeviceScreenHeight;
           CurrentActiveWidth = BASE_SCREEN_WIDTH / CurrentWidthProportion;
           CurrentActiveHeight = BASE_SCREEN_HEIGHT / CurrentHeightProportion;

           CurrentLeftOffset = 0;
           CurrentTopOffset  = 0;

        }

        else
        {
           //NON-proportional scaling

           CurrentWidthProportion  = BASE_SCREEN_WIDTH / CurrentDeviceScreenWidth;
           CurrentHeightProportion = BASE_SCREEN_HEIGHT / CurrentDeviceScreenHeight;

           // The larger base-per-pixel factor wins, so the scaled design fits inside the device on
           // both axes: 1080x1920 gives 1.111 vs 1.0, both become 1.111, and the active area
           // becomes 1080x1728.
           if (CurrentHeightProportion > CurrentWidthProportion) CurrentWidthProportion = CurrentHeightProportion; else CurrentHeightProportion = CurrentWidthProportion;

           CurrentActiveWidth = Math.round(BASE_SCREEN_WIDTH / CurrentWidthProportion);
           CurrentActiveHeight = Math.round(BASE_SCREEN_HEIGHT / CurrentHeightProportion);

           if (CurrentActiveWidth > CurrentDeviceScreenWidth) CurrentActiveWidth = CurrentDeviceScreenWidth;
           if (CurrentActiveHeight > CurrentDeviceScreenHeight) CurrentActiveHeight = CurrentDeviceScreenHeight;

           // Centres the active area; in the 1080x1920 example the top offset is floor(192/2) = 96
           // and the left offset 0.
           CurrentLeftOffset = (float) Math.floor((CurrentDeviceScreenWidth - CurrentActiveWidth) / 2);
           CurrentTopOffset = (float) Math.floor((CurrentDeviceScreenHeight - CurrentActiveHeight) / 2);

        }
    }

    public boolean IsEven(int number)
    {
        return (number % 2 == 0);
    }

    public float CurrentWidthProportion() {return CurrentWidthProportion;}
    public float CurrentHeightProportion() {return CurrentHeightProportion;}
    public float CurrentDeviceWidth() {return CurrentDeviceScreenWidth;}
    public float CurrentDeviceHeight() {return CurrentDeviceScreenHeight;}
    public float CurrentActiveWidth() {return CurrentActiveWidth;}
    public float CurrentActiveHeight() {return CurrentActiveHeight;}
    public float CurrentLeftOffset() {return CurrentLeftOffset;}
    public float CurrentTopOffset() {return CurrentTopOffset;}

    public int CurrentWidthProportionInt() {return (int)(CurrentWidthProportion);}
    public int CurrentHeightProportionInt() {return (int)(CurrentHeightProportion);}
    public int CurrentActiveWidthInt() {return (int)(CurrentActiveWidth);}
    public int CurrentActiveHeightInt() {return (int)(CurrentActiveHeight);}
    public int CurrentLeftOffsetInt() {return (int)(CurrentLeftOffset);}
    public int CurrentTopOffsetInt() {return (int)(CurrentTopOffset);}

    /**
     * Converts a device X pixel to design units: the pixel is made relative to the active area,
     * clamped into it so touches in the side bars land on its edge, then multiplied by the scale
     * factor.
     */
    public float GetScreenToLocalX(float coord)
    {
        float res = coord - CurrentLeftOffset;
        if (res < 0) res = 0;
        if (res > CurrentActiveWidth) res = CurrentActiveWidth;
        return res*CurrentWidthProportion;
    }

    public float GetScreenToLocalY(float coord)
    {
        float res = coord - CurrentTopOffset;
        if (res < 0) res = 0;
        if (res > CurrentActiveHeight) res = CurrentActiveHeight;
        // E.g. with top offset 96 and factor 1.111, device Y 960 becomes 864 and then 960 design
        // units.
        return res*CurrentHeightProportion;
    }

    public void SetCurrentScreen(E_AppScreen CS)
    {
        // The outgoing screen is dismissed before the incoming one runs Init; a null argument
        // selects the main menu, recreating it if KillEngine has cleared it.
        if (CurrentScreen != null) CurrentScreen.Dismiss();

        if (CS == null)
        {
            if (AS_MainMenu==null) AS_MainMenu = new G_MainMenu(this);
            CurrentScreen = AS_MainMenu;
        }
        else
        {
            CurrentScreen = CS;
        }

        CurrentScreen.Init();

        // When a GL context already exists, the new screen rebuilds its GL resources at once;
        // otherwise onSurfaceCreated does it later.
        if (GLSurfaceIsActive) CurrentScreen.GLRegenerate(GL);
    }

    public void D(String message)
    {
        Log.d("", message);
    }

    public void D(String tag, String message)
    {
        Log.d(tag, message);
    }

    public boolean GLSurfaceIsActive()
    {
        return GLSurfaceIsActive;
    }

    public boolean IsActive()
    {
       return IsActive;
    }

    public void SetupGL(GL10 gl, EGLConfig EglConfig)
    {
        GL = gl;
        GLConfig = EglConfig;
        SetGLActive();
    }

    public void SurfaceChangedGL(GL10 gl, int width, int height)
    {
    }

    public void SetGLActive()
    {
        GLSurfaceIsActive = true;
    }

    public void SetGLInactive()
    {
        GLSurfaceIsActive = false;
    }

    public boolean GLIsActive()
    {
        return GLSurfaceIsActive;
    }

    /**
     * Registers the touch handler on the view and computes its active area; GetGLWidth and
     * GetGLHeight read this view, so they need this call first.
     */
    public void SetGLView(GLSurfaceView view)
    {
        GLView = view;
        IsActive = true;
        GLView.setOnTouchListener(Touch);
        Touch.CalculateActiveArea();
    }

    public GL10 GetGL()
    {
        return GL;
    }

    public GLSurfaceView GetGLView()
    {
        return GLView;
    }

    public EGLConfig GetGLConfig()
    {
        return GLConfig;
    }

    public E_GLSupport GetGLSupport()
    {
        return GLS;
    }

    public int GetGLWidth()
    {
       return GLView.getWidth();
    }

    public int GetGLHeight()
    {
       return GLView.getHeight();
    }

    public void onPause()
    {
       // If assets are still loading when the activity pauses, the engine shuts down and finishes
       // the activity; IsActive is then false and AppSettings null, so the steps below skip the
       // screen and the save.
       if (Assets!=null && !Assets.IsLoaded()) KillEngine();
       SetGLInactive();
       if (IsActive && CurrentScreen!=null) CurrentScreen.onPause();
       if (AppSettings!=null) AppSettings.Save();
    }

    public void onResume()
    {
       if (IsActive && CurrentScreen!=null) CurrentScreen.onResume();
    }

    public void onStart()
    {
        if (IsActive && CurrentScreen!=null) CurrentScreen.onStart();
    }

    public void onStop()
    {
        if (IsActive && CurrentScreen!=null) CurrentScreen.onStop();
    }

    public void onRestart()
    {
        if (IsActive && CurrentScreen!=null) CurrentScreen.onRestart();
    }

    public void onDestroy()
    {
        if (IsActive && CurrentScreen!=null) CurrentScreen.onDestroy();
    }

    public void onFinishing()
    {
        if (IsActive && CurrentScreen!=null) CurrentScreen.onFinishing();
    }

    public void onDrawFrame(GL10 gl)
    {
        long NewTimeStamp = System.currentTimeMillis();
        FrameTimePassed = (float)(NewTimeStamp-CurrentTimeStamp)/1000;
        CurrentTimeStamp=NewTimeStamp;

        if (IsActive && GLSurfaceIsActive)
        {
            FPS.Inc();
            if (CurrentScreen!=null) CurrentScreen.UpdateDraw(gl);
        }

    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GL = gl;
        if (IsActive && GLSurfaceIsActive)
        {
           // Screen metrics are recomputed before the screen hears of the new size, so GLChanged
           // and GLRealign see the current offsets and scale.
           InitCurrentScreenDimensions();
           if (CurrentScreen!=null)
           {
              CurrentScreen.GLChanged(gl, width, height);
              CurrentScreen.GLRealign();
              Touch.CalculateActiveArea();
           }
        }
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GL = gl;
        // The surface is marked active first so the check below passes; a new context needs the
        // screen's and the assets' GL objects rebuilt.
        SetGLActive();
        if (IsActive && GLSurfaceIsActive && CurrentScreen!=null)
        {
            CurrentScreen.GLCreated(gl,config);
            CurrentScreen.GLRegenerate(gl);
            Assets.GLRegenerate(gl);
        }
    }

    public void RateThisApp()
    {
        String myUrl = "market://details?id=ru.pellanex.linkit";
        Intent NewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
        // MainContext is the application context in E_Engine, and starting an activity from
        // outside an Activity requires a new task.
        NewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            MainContext.startActivity(NewIntent);
        } catch (ActivityNotFoundException e) {
            // No app-store application is installed: the tap does nothing.
        }
    }

    public void ProcessBackKey()
    {
        IsBackPressed = true;
    }

    public boolean IsBackKey()
    {
       return IsBackPressed;
    }

    public boolean IsBackKeyPressed()
    {
       // Consumes the flag: it returns true once per recorded press, so only one caller reacts;
       // IsBackKey peeks without clearing.
       boolean RES = false;
       if (IsBackPressed)
       {
           DismissBackKey();
           RES=true;
       }
       return RES;
    }

    public void DismissBackKey()
    {
        IsBackPressed = false;
    }

    public synchronized void KillEngine()
    {
        // Clearing IsActive and the GL flag first stops lifecycle forwarding and drawing while the
        // subsystems below are released.
        IsActive = false;
        SetGLInactive();

        if (Assets!=null) {Assets.Release(); Assets=null;}
        if (FPS!=null) {FPS.Release(); FPS=null;}
        if (FileIO!=null) {FileIO.Release(); FileIO=null;}
        if (Touch!=null) {Touch.Release(); Touch=null;}
        // The current screen is only dropped here; the screens held in the AS_ fields are released
        // just below.
        if (CurrentScreen!=null) {CurrentScreen=null;}

        if (AS_MainMenu!=null) {AS_MainMenu.Release(); AS_MainMenu=null;}
        if (AS_Preloader!=null) {AS_Preloader.Release(); AS_Preloader=null;}
        if (AS_Game!=null) {AS_Game.Release(); AS_Game=null;}

        if (RND!=null) {RND=null;}
        if (GLS!=null) {GLS.Release(); GLS=null;}
        if (GL!=null) {GL=null;}
        if (GLConfig!=null) {GLConfig=null;}
        if (AppSettings!=null) {AppSettings.Release(); AppSettings=null;}
        // After finish, E_Engine's onPause sees isFinishing and calls this method again, where the
        // null checks skip the parts already released.
        MainActivity.finish();
    }
}
