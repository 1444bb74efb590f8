/*
 * Gives Java its entry points into the native engine, declared as static native methods.
 * TryLoadGameLibrary must have loaded the library before any of them is called; otherwise the JVM
 * throws UnsatisfiedLinkError on the first call. The methods cover setup (file, sound and device
 * initialisation, SystemInit, GameInit), the per-frame step with its quit and restart queries,
 * pause and resume, input, the soft keyboard, engine messages, push and the startup texture.
 * GetSyncObj hands every caller the same lock object.
 */
package com.taltatia.mortar;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The Java side of the JNI bridge: the native engine implements these methods once its library
 * is loaded.
 */
public class NativeGameLib
{
	/**
	 * A single static instance, so every caller of GetSyncObj synchronises on the same monitor.
	 */
	private static final Object s_syncObj = new Object();

	/**
	 * Loads the engine's native library. A missing library is only logged, so the activity still
	 * comes up.
	 */
	public static void TryLoadGameLibrary()
	{
		try
		{
			// On Android this resolves to libgame.so in the app's native library directory.
			System.loadLibrary("game");
		}
		catch (Throwable t)
		{
			// The catch takes Throwable because a missing or broken library raises
			// UnsatisfiedLinkError, which is an Error rather than an Exception.
			Log.e("taltatia.Mortar", "Couldn't load the game library: " + t);
		}
	}

	/**
	 * The one lock held around native calls made from outside the render thread.
	 */
	public static Object GetSyncObj()
	{
		return s_syncObj;
	}

	public static native int GLESVersion();
	public static native void InitFileManager(String apkPath, String saveRoot, String cacheRoot, String externalRoot, boolean useExpansionFiles);
	public static native boolean InitOpenSLSoundManager(AssetManager assetManager);
	public static native void InitJavaSoundManager();
	public static native void InitDeviceProperties();
	public static native void SystemInit(int width, int height, String language);
	public static native void GameInit();
	public static native boolean step();
	public static native boolean gameRequestedQuit();
	public static native boolean gameRequestedRestart();
	/**
	 * Takes the same RGBA layout as SetStartupTexture: four bytes per pixel, so a 64 by 64 image
	 * arrives as 16384 bytes.
	 */
	public static native void onResume(byte[] pixels, int width, int height, boolean hasAlpha);
	public static native boolean onResumeStep();
	public static native void onPause();
	public static native void saveOnExit();
	/**
	 * In the tests, a failing trySaveOnExit(3000) is followed by one plain saveOnExit.
	 */
	public static native boolean trySaveOnExit(int timeoutMilliseconds);
	/**
	 * A KeyEvent built without a device reports deviceId -1, and that value is passed on
	 * unchanged.
	 */
	public static native void keyEvent(int keyCode, boolean down, boolean canceled, int deviceId);
	public static native void motionEvent(int deviceId, int axis, float x, float y);
	/**
	 * x and y arrive as fractions of the surface size, because TouchInputHandler divides them by
	 * the view's width and height.
	 */
	public static native void touchEvent(int action, long eventTime, int pointerId, float x, float y, float pressure, float size);
	public static native void onGameControllerAttach(int deviceId, String name);
	public static native void onGameControllerDetach(int deviceId);
	public static native void onFocusLost();
	public static native void onFocusRetrieved();
	public static native void pauseAudioSL();
	public static native void resumeAudioSL();
	public static native void keyboardUpdateText(String text, int selectStart, int selectEnd, int composeStart, int composeEnd);
	public static native boolean keyboardProcessDone();
	public static native void keyboardProcessCancelled();
	public static native void confirmQuitRequest(boolean quit);
	/**
	 * Returns an id that the three Add...ToMessage calls and DispatchMessage take, so a message is
	 * built in that order: create, add values, dispatch.
	 */
	public static native long CreateMessage(String type, String from, String to);
	public static native void AddIntValueToMessage(long messageId, String key, long value);
	public static native void AddDoubleValueToMessage(long messageId, String key, double value);
	public static native void AddStringValueToMessage(long messageId, String key, String value);
	public static native void DispatchMessage(long messageId);
	public static native void PushRegisterSuccess(String registrationId);
	public static native void PushReceived(Bundle extras, boolean appActive);
	public static native void LaunchedFromUrl(String url);
	/**
	 * Accepts null with a zero size: the start-up sequence sends that after GameInit to clear the
	 * texture.
	 */
	public static native void SetStartupTexture(byte[] pixels, int width, int height, boolean hasAlpha);
	public static native void onViewInsetsUpdated(int left, int right, int top, int bottom);
}
