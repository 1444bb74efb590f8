package com.taltatia.mortar;

import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game view as the activity, the soft keyboard and the input handlers see it.
 */
public interface IMortarGameView
{
	SurfaceView getSurfaceView();

	void UpdateScreenSize(int width, int height);

	void RegisterKeyEvent(KeyEvent event);

	TouchInputHandler getTouchInputHandler();

	/**
	 * Runs the runnable later on the view's GL thread, as GLSurfaceView.queueEvent does.
	 */
	void queueEvent(Runnable r);

	void onResume();

	void onPause();

	void forceLayout();

	SurfaceHolder getHolder();
}
