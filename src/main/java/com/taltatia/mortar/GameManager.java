package com.taltatia.mortar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class GameManager {
    public static boolean UsingOpenSL = true;
	private MortarGameActivity mActivity = null;
	private Context mContext = null;
	private List<android.view.KeyEvent> mKeyEvents = new ArrayList<android.view.KeyEvent>();
	
	/* The system is initialized in steps across several render calls; the device properties step
	 * runs on a background task while the render thread keeps polling for it to finish.
	 */
	private enum InitializationState {
		Uninitialized,
		DoDevicePropertiesInit,
		FinializeInit,
		Initialized
	}
	private InitializationState mSystemInitializeState = InitializationState.Uninitialized;
	private DevicePropertiesInitTask mDevicePropertiesInitTask = null;
	private int mWidth = 40;
	private int mHeight = 40;
	
	private boolean isFinished = false;
	private boolean isGameInitialized = false;
	private boolean mIsResuming = false;
	
	/*
	 * Constructor.
	 */
	public GameManager(Context context,MortarGameActivity activity)
    {
        this.mContext = context;
        this.mActivity = activity;
    }

	/*
	 * Updates our system initialization state. This simply moves us from one state
	 * to the next.
	 */
	private void IncrementSystemInitState() {
		// Advances to the next enum constant by ordinal, so the declaration order of
		// InitializationState is the order of the steps. Calling this in Initialized would index
		// past the end and throw.
		mSystemInitializeState = InitializationState.values()[mSystemInitializeState.ordinal() + 1];
	}
	
	// Adds a KeyEvent to the list of Key Events.
	// This method is thread safe so doesn't matter which thread its called from.
	public void RegisterKeyEvent(android.view.KeyEvent keyEvent)
	{
		synchronized(mKeyEvents)
		{
			mKeyEvents.add(keyEvent);
		}
	}
	
	private void initFileSystem(Context context) {
		String saveRoot = null;
		String cacheRoot = null;
		String externalRoot = null;
		ApplicationInfo ainfo = context.getApplicationInfo();
		
		
		// Get the base files directory path for saving files to.
		
		File filesDir = context.getFilesDir();
		// A files or cache directory is used only if it exists or can be created; otherwise the
		// save path falls back to dataDir + "/files/" and the cache and external roots stay null.
		if(filesDir != null && ( filesDir.exists() || filesDir.mkdirs() ))
		{
			saveRoot = filesDir.getAbsolutePath() + "/";
		}
		else
		{
			// We default to the packages dataDir + files if we can't get the path we want.
			saveRoot = ainfo.dataDir + "/files/";
		}
		
		Log.i("taltatia.Mortar.info", "Save file dir:  " + saveRoot);
		
		// Find a application specific cache directory we can store things in.

		File cacheDir = context.getCacheDir();
		if(cacheDir != null && ( cacheDir.exists() || cacheDir.mkdirs() ))
		{
			cacheRoot = cacheDir.getAbsolutePath() + "/";
			Log.i("taltatia.Mortar.info", "Cache file dir: " + cacheRoot);
		}
		else
		{
			Log.i("taltatia.Mortar.info", "Cache file dir: <NONE>");
		}

		// Find the external storage path, if there is one.
		    File externalStorageDir = Environment.getExternalStorageDirectory();
		    if(externalStorageDir != null && ( externalStorageDir.exists() || externalStorageDir.mkdirs() ))
		    {
			    externalRoot = externalStorageDir.getAbsolutePath() + "/";
			    Log.i("taltatia.Mortar.info", "External storage dir: " + externalRoot);
		    }
		    else
		    {
			   Log.i("taltatia.Mortar.info", "External storage dir: <NONE>");
		    }
		
		// Init filemanager, which is responsible for finding game assets and providing
		// platform dependent file paths for loading / saving user content / caches / etc.

		NativeGameLib.InitFileManager(ainfo.sourceDir, saveRoot, cacheRoot, externalRoot, false);

		// When OpenSL cannot start, the static UsingOpenSL flag is cleared and the Java sound
		// manager is set up instead.
		if(!NativeGameLib.InitOpenSLSoundManager(context.getAssets()))
		{
			UsingOpenSL = false;
			NativeGameLib.InitJavaSoundManager();
			SoundManager.initSounds(context);
			Log.i("taltatia.Mortar.info", "Failed to load OpenSL, falling back to the bad/buggy sound engine");
		}
	}
	/*
	 * Initializes the system if not initialized already. Returns true if the system is init'd, false otherwise.
	 * Once the system has been initialized, this call basically becomes a no-op.
	 */
	public boolean SystemInit(GL10 gl) {
		switch(mSystemInitializeState) {
			case Initialized:
				return true;
				
			case Uninitialized:
				// Make sure KeyStore (which uses a native method to work) is loaded
				// before anything gets a hold of it.
				try {
					ClassLoader loader = getClass().getClassLoader();
					Class.forName("com.taltatia.mortar.KeyStore", true, loader);
					}
				catch(Throwable t) {
				}
				
				// Load the MoPub provider on startup if it is present; loaded by name so that
				// builds without MoPub support don't fail.
				try {
					ClassLoader loader = getClass().getClassLoader();
					Class.forName("com.taltatia.mortar.Provider_MoPubBackend", true, loader);
				}
				catch(Throwable t) {
				}
				
				if(NativeGameLib.GLESVersion() == 1) {
					gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
					gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
					gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
					gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
				}
				
				gl.glFrontFace(GL10.GL_CCW);
				
				// Set OGL stuff to what we know our native side is expecting it to be.
				gl.glDisable(GL10.GL_BLEND);
				gl.glDisable(GL10.GL_CULL_FACE);
				
				// Creates a DevicePropertiesInitTask task and starts it.
				mDevicePropertiesInitTask = new DevicePropertiesInitTask();
				mDevicePropertiesInitTask.execute();
				
				IncrementSystemInitState();
				// Recurses straight into DoDevicePropertiesInit in the same call, which usually
				// returns false on this frame because the task has only just started.
				return SystemInit(gl);
			
			case DoDevicePropertiesInit:
				// Returns false every frame until the background task is FINISHED, so Render skips
				// game work until device properties are in place.
				if(mDevicePropertiesInitTask.getStatus() == AsyncTask.Status.FINISHED) {
					// Clear up the init task object.
					mDevicePropertiesInitTask = null;
					IncrementSystemInitState();
					return SystemInit(gl);
				}
				return false;
			
			case FinializeInit:

				// File system, sound and native system init happen here, on the render thread,
				// only after the device-properties task has completed.
				initFileSystem(mContext);

				Log.i("taltatia.Mortar", "Current Language: " + Locale.getDefault().getLanguage());
				// The native side is first sized from mWidth/mHeight; these are 40x40 unless
				// onSurfaceChanged has already stored the real size.
				NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());
				
				//=====================================
				// Start of queued up render tasks
				//=====================================
				
				mActivity.doLicenseCheck();
				
				//=====================================
				// End of queued up render tasks
				//=====================================

				// Clear out the stored list of KeyEvents, under the lock RegisterKeyEvent takes;
				// events queued during init are dropped, not replayed.
				synchronized(mKeyEvents)
				{
					mKeyEvents.clear();
				}

				IncrementSystemInitState();

				break;
				
			default:
				throw new Error("Something really bad has happened and our system initialization state is completely busted");
		}
		
		// After FinializeInit the state is Initialized, so this call returns true.
		return SystemInit(gl);
	}
	
	/*
	 * Initializes the Game if it is not initialized yet. If it is already initialized then this call
	 * acts no-op.
	 */
	public void GameInit() {
		if(!isGameInitialized) {
			NativeGameLib.GameInit();
			isGameInitialized = true;
			
			// Controllers are notified once the game has been initialized.
			if(this.mActivity.mMogaController != null)
				this.mActivity.mMogaController.onPostGameInit();

			if(this.mActivity.mAndroidGameControllerManager != null)
				this.mActivity.mAndroidGameControllerManager.onPostGameInit();
		}
	}

	public void Render(GL10 gl) {
		if(isFinished)
			return;
		if(!SystemInit(gl))
			return;
		if(!isGameInitialized)
			GameInit();
		
		gl.glFrontFace( GL10.GL_CCW );
		gl.glEnable( GL10.GL_CULL_FACE );
		gl.glCullFace( GL10.GL_BACK );
		gl.glEnable( GL10.GL_DEPTH_TEST );

		// While resuming, key events stay queued and step is not called; onResumeStep is polled
		// each frame until it returns false.
		if ( mIsResuming == false )
		{
			// The lock is held while events are forwarded and the list cleared, so an event
			// registered concurrently is not lost between those steps.
			synchronized(mKeyEvents)
	    	{
		    	for(android.view.KeyEvent event : mKeyEvents)
		    	{
		    		NativeGameLib.keyEvent(
		    				event.getKeyCode(),
		    				event.getAction() == android.view.KeyEvent.ACTION_DOWN,
		    				(event.getFlags() & android.view.KeyEvent.FLAG_CANCELED) != 0,
		    				event.getDeviceId());
		    	}
	    		mKeyEvents.clear();
	    	}
		    	
			// step returns false once the native game has finished; then
			// shut down the activity.
			boolean isRunning = NativeGameLib.step();
			
			if ( isRunning == false )
			{
				this.mActivity.shutdownApp();
				isFinished = true;
			}

			if ( NativeGameLib.gameRequestedQuit() )
			{
				// The dialog is shown on the UI thread because Render runs on the GL thread.
				mActivity.runOnUiThread(new Runnable() {
		            public void run() {
		            	mActivity.showDialog( 1 );
		            	}
		            });
			}
			if(NativeGameLib.gameRequestedRestart())
			{
				this.mActivity.restartApp();
				isFinished = true;
			}
		}
		else // mIsResuming is true - the surface was recreated after the system had been initialized
		{
			mIsResuming = NativeGameLib.onResumeStep();
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	
		mWidth = width;
		mHeight = height;
		//Notify system of new screen size 
		if(mSystemInitializeState == InitializationState.Initialized)
		{
			NativeGameLib.SystemInit(mWidth, mHeight, Locale.getDefault().getLanguage());
		}
	}
	
	public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
		// A surface created before init finishes is not treated as a resume; the first-time init
		// path handles it.
		if(mSystemInitializeState == InitializationState.Initialized)
		{
			// The surface was recreated, so the native side has to resume.
			mIsResuming = true;
		
			// Load the splash image as raw pixel data and hand it to the native side
			// while it resumes.
			SplashScreen.RawPixelData splash = new SplashScreen.RawPixelData();
			splash.Load(mContext, R.raw.splash);
		
			NativeGameLib.onResume( splash.Pixels, splash.Width, splash.Height, splash.HasAlpha );
			
			SoundStateManager.onResume();
		}
	}

	/**
	 * Static so the task holds no reference to the GameManager. The render thread polls its status
	 * rather than receiving a callback.
	 */
	private static class DevicePropertiesInitTask extends AsyncTask<Void, Void, Void> {
		
		@Override
	    protected Void doInBackground(Void... params) {
			NativeGameLib.InitDeviceProperties();
			return null;
		}
	}
}
