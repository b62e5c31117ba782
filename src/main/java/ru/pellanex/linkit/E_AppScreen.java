package ru.pellanex.linkit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base screen with empty hooks: a subclass overrides only the lifecycle and GL callbacks it needs.
 * Init does setup, and onResume starts the screen.
 */
public class E_AppScreen
{
	E_Core Core;
	GL10 GL;

	public E_AppScreen(E_Core core)
	{
		Core = core;
	}

	public void Init()
	{
		//Setup everything for this screen here
		//and use onResume to "start" the screen, eg: playing music and etc
	}

	public void Update() {/* Here is update for physics */}
	public void UpdateDraw(GL10 gl) {/* Here is update of graphics */}
	public void Draw(GL10 gl) {/* Draw */}
	public void GLCreated(GL10 gl, EGLConfig config)
	{
		// Keeps the GL handle so later calls can reach it. Release clears it, so it is null before
		// GLCreated and after Release.
		GL = gl;
	}
	public void GLChanged(GL10 gl, int width, int height) {}
	public void GLRegenerate(GL10 gl) {}
	public void GLRealign() {}
	public void onPause() {}
	public void onResume() {}
	public void onStart() {}
	public void onStop() {}
	public void onRestart() {}
	public void onDestroy() {}
	public void onFinishing() {}
	public void Dismiss() {}

	public void Release()
	{
		Core = null;
		GL = null;
	}
}
