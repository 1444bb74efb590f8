/*
 * Runs the native game inside one full-screen Activity. onCreate loads the native library and
 * checks for expansion files, then builds a FrameLayout around the game surface, publishes itself
 * through the static sActivity and hands itself to many helper classes by reflective static calls.
 * Lifecycle callbacks fan out to the controller managers, the reflective helpers and the
 * registered MortarActivityEventListeners; pause, stop and destroy notify listeners in reverse
 * order. Key, motion and text input go to the game view and the native library, and launching
 * intents become native "uri", "remote_notification" or "local_notification" messages. Static
 * helpers dereference sActivity, so they need onCreate to have set it first.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.OpenUDID.OpenUDID_manager;

public class MortarGameActivity extends Activity 
{
	private static final int		MENU_REQUEST_CODE = 69;
	/**
	 * Set in onCreate only after the expansion-file check. When onCreate returns early to launch
	 * the downloader, this stays at its earlier value.
	 */
	public static MortarGameActivity	sActivity = null;
	/**
	 * Each notifier is handed this activity at the end of every onResume.
	 */
	public static List<ActivityNotifier>	s_activityNotifiers = new ArrayList<ActivityNotifier>();
	/**
	 * Start, resume and activity-result events go to listeners in registration order. Pause, stop
	 * and destroy walk the list backwards, so the last listener registered is torn down first.
	 */
	public static List<MortarActivityEventListener> s_activityListeners = new ArrayList<MortarActivityEventListener>();
	
	/**
	 * Set just before this activity starts the downloader and finishes. It makes both onCreate and
	 * onDestroy return early, which skips all setup, all teardown and the process kill.
	 */
	protected boolean isLaunchingDownloader = false;
	
    /**
     * Created in onCreate. onPause, onResume and onStop check it for null; the static helpers and
     * the focus and key handlers dereference it directly.
     */
    IMortarGameView mView = null;
    
    public FrameLayout mViewContainer = null;
    
    boolean inMenu = false;
    
	public MogaController mMogaController = null;
    public AndroidGameControllerManager mAndroidGameControllerManager = null;
	private MotionInputHandler mMotionInputHandler = null;
	/**
	 * Read from the application's meta-data key "keepScreenOn" in onCreate. RestoreImmersiveMode
	 * adds the window flag again on every pass.
	 */
	private boolean keepScreenOn = false;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.i("Mortar.Taltatia", "OnConfigurationChanged");

		super.onConfigurationChanged(newConfig);
		// The view is null until onCreate builds it. The forced layout makes the surface holder
		// take its size from the new layout.
		if (mView != null)
		{
			mView.forceLayout();
			mView.getHolder().setSizeFromLayout();
		}
	}

	public interface PermissionsRequestCallback
	{
		public void onRequestPermissionsResult(String[] permissions, int[] grantResults);
	}

	/**
	 * Index of the next slot to probe in the callback table. It wraps modulo 256, so valid request
	 * codes run from 0 to 255.
	 */
	private int m_permissionsRequestCode = 0;
	/**
	 * Pending permission callbacks indexed by request code. A non-null slot is a request still
	 * waiting for onRequestPermissionsResult.
	 */
	private PermissionsRequestCallback[] m_permissionsRequestCallbacks = new PermissionsRequestCallback[256];

	/**
	 * Finds a free slot by linear probing from the current code. Example: with the code at 5 and
	 * slots 5 and 6 taken, the loop advances to 7, stores the callback there and sends 7 as the
	 * request code. A null callback or an empty permission array returns without any callback.
	 * This needs sActivity to be set.
	 */
	public static void RequestPermissions(PermissionsRequestCallback callback, String[] permissions)
	{
		if(callback == null || permissions.length == 0)
			return;

		int numFails = 0;
		while(sActivity.m_permissionsRequestCallbacks[sActivity.m_permissionsRequestCode] != null)
		{
			numFails++;
			// numFails counts occupied slots seen. Once it passes 256, every slot has been found
			// occupied, so the caller gets PERMISSION_DENIED for each permission at once and no
			// system request is made.
			if(numFails > 256)
			{
				Log.e("taltatia.Mortar","Couldn't create permissions request. 256 pending requests");
				int[] grantResults = new int[permissions.length];
				for(int i = 0; i < grantResults.length; i++)
				{
					grantResults[i] = PackageManager.PERMISSION_DENIED;
				}

				callback.onRequestPermissionsResult(permissions,grantResults);
				return;
			}
			sActivity.m_permissionsRequestCode++;
			sActivity.m_permissionsRequestCode = sActivity.m_permissionsRequestCode % 256;
		}

		// The slot stays occupied until the result arrives. The next request starts probing from
		// the same code and skips past it.
		sActivity.m_permissionsRequestCallbacks[sActivity.m_permissionsRequestCode] = callback;
		ActivityCompat.requestPermissions(sActivity,permissions,sActivity.m_permissionsRequestCode);
	}

	/**
	 * Hands the job to the game view's queueEvent, so it runs on the view's render thread rather
	 * than the caller's. This needs onCreate to have built the view.
	 */
	public static void QueueEventOnRenderThread(Runnable queueEventJob)
	{
		sActivity.mView.queueEvent(queueEventJob);
	}
	
	public static Activity GetActivity()
	{
		return sActivity;
	}
	
	/**
	 * Posts to Advertising.handler, which onCreate creates on the main thread, so the holder and
	 * view are resized there whatever thread calls this. Any exception is logged and the
	 * resolution stays unchanged.
	 */
	public static void SetScreenResolution(final int width, final int height) 
	{		
		Advertising.handler.post(new Runnable() {
			public void run() {
				try 
				{
					sActivity.mView.getHolder().setFixedSize(width, height);
					sActivity.mView.UpdateScreenSize(width, height);
				}
				catch (Exception e)
				{
					Log.i("taltatia.Mortar", "Failed to set screen resolution, reason: " + e.getMessage());
				}
			}
		});
	}
	
	public static void RegisterMortarActivityEventListener(
			MortarActivityEventListener listener)
	{
		s_activityListeners.add(listener);
	}
	
	public static void UnregisterMortarActivityEventListener(
			MortarActivityEventListener listener)
	{
		s_activityListeners.remove(listener);
	}
	
	/**
	 * Forwards the result by class name to a fixed list of helper classes first, then to every
	 * registered listener in registration order.
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "onActivityResult",	int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "onActivityResult", int.class, int.class, Intent.class, requestCode, resultCode, data);

		for (MortarActivityEventListener l: s_activityListeners)
		{
			l.OnMortarActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Posts a runnable that releases the semaphore and waits at most 100 ms for it. The handler
	 * runs its queue in order, so a successful acquire means everything posted earlier has run. On
	 * timeout it returns anyway. Called on the handler's own thread, it always waits the full 100
	 * ms because the runnable can't run until this returns.
	 */
	public void waitForPendingEvents()
	{
		final Semaphore sema = new Semaphore(0);
		Advertising.handler.post(new Runnable() {
			@Override
			public void run() {
				try { sema.release(); } catch (Exception e1){}
			}
		});
		
		try 
		{
		    sema.tryAcquire(100, TimeUnit.MILLISECONDS);
		}
		catch (Exception e1)
		{
		}
	}

	/**
	 * Records that the window should stay immersive, then applies the flags. onCreate calls it
	 * once the view exists, and so does every focus gain.
	 */
	private void SetImmersiveMode()
	{
		shouldBeImmersive = true;
		RestoreImmersiveMode();
	}

	/**
	 * Applies the flags, then schedules restoreImmersiveModeRunnable on the decor view 3000 ms
	 * later, so the flags are set again on a fixed period. It returns whether that post succeeded.
	 * It returns false at once if SetImmersiveMode has not run.
	 */
	private boolean RestoreImmersiveMode()
	{
		if(!shouldBeImmersive)
			return false;

		// Immersive mode was added in API level 19 (KITKAT), so we use reflection to set the flag in the 
		// case of the device that support it.   
		boolean immersiveSupport = false;
		try
		{
			Class<?> buildVersionClass = Build.VERSION_CODES.class;
			Field kitkatVersionField = buildVersionClass.getField("KITKAT");
			int kitkatVersionValue = kitkatVersionField.getInt(null);
			// The immersive branch needs the SDK level to be at least KITKAT and the view to
			// exist. If any reflective lookup or the invoke throws, immersiveSupport is reset to
			// false and the fullscreen fallback below runs instead.
			if (Build.VERSION.SDK_INT >= kitkatVersionValue && mView != null)
			{
				immersiveSupport = true;

				Method setVisibilityFlagsMethod = View.class.getMethod("setSystemUiVisibility", int.class);

				Class<?> viewClass = View.class;
				// The result is the OR of six View flags: sticky immersive, layout hide
				// navigation, layout fullscreen, layout stable, hide navigation and fullscreen.
				// They are set on the surface view, not on the decor view.
				Field immersiveStickyField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
				int immersiveFlags = immersiveStickyField.getInt(null);
				Field hideNavFullscreenField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
				immersiveFlags |= hideNavFullscreenField.getInt(null);
				Field layoutFullscreenField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
				immersiveFlags |= layoutFullscreenField.getInt(null);
				Field layoutStableField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE");
				immersiveFlags |= layoutStableField.getInt(null);
				Field hideNavField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				immersiveFlags |= hideNavField.getInt(null);
				Field hideFullField = viewClass.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN");
				immersiveFlags |= hideFullField.getInt(null);

				setVisibilityFlagsMethod.invoke(mView.getSurfaceView(), immersiveFlags);
			}
		}
		catch(Exception e)
		{
			immersiveSupport = false;
		}
		
		if (!immersiveSupport)
		{
			// Without immersive mode, fall back to the fullscreen window flags.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		
		// This flag is added again on every pass, so it stays set while the periodic restore keeps
		// running.
		if (keepScreenOn)	{ getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }

		// isPosted is written only by run(), from the result of the repost it makes.
		if(!restoreImmersiveModeRunnable.isPosted)
		{
			return getWindow().getDecorView().postDelayed(restoreImmersiveModeRunnable, restoreImmersiveModeDelay);
		}
		return false;
	}

	/**
	 * Each run clears isPosted and then stores whether RestoreImmersiveMode scheduled the next
	 * run. While shouldBeImmersive holds, this forms a chain that repeats every
	 * restoreImmersiveModeDelay milliseconds.
	 */
	class ImmersiveModeRunnable implements Runnable
	{
		public boolean isPosted = false;

		public void run()
		{
			isPosted = false;
			isPosted = RestoreImmersiveMode();
		}
	};

	private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();

	private static final int restoreImmersiveModeDelay = 3000;
	private boolean shouldBeImmersive = false;

	/**
	 * Builds a PendingIntent from a copy of the launching intent with request code 0.
	 * FLAG_CANCEL_CURRENT replaces any earlier one with the same identity. An RTC alarm fires it
	 * 3000 ms later, and the activity finishes. onDestroy then kills the process, so the alarm
	 * starts a fresh process.
	 */
	public void restartApp()
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlarmManager mgr = (AlarmManager) MortarGameActivity.this.getSystemService(Context.ALARM_SERVICE);
				Intent intentToRestart = new Intent(MortarGameActivity.this.getIntent());
				PendingIntent pending = PendingIntent.getActivity(MortarGameActivity.this.getBaseContext(), 0, intentToRestart, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, pending);
				// End game
				MortarGameActivity.this.finish();
			}
		});
	}
	
	/**
	 * Every key except home, menu, call, end call and the two volume keys goes to the game view
	 * and is reported as handled, and that includes back. Returning false for the excluded keys
	 * leaves them to the system. Volume keys then adjust the music stream that onCreate selects.
	 */
	protected boolean ProcessKeyEvent(int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_HOME &&
				keyCode != KeyEvent.KEYCODE_MENU &&
				keyCode != KeyEvent.KEYCODE_CALL &&
				keyCode != KeyEvent.KEYCODE_ENDCALL && 
				keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
				keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			mView.RegisterKeyEvent(event);
			return true;
		}
		return false;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        return ProcessKeyEvent(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        return ProcessKeyEvent(keyCode, event);
    }
    
	/**
	 * Every generic motion event (joystick, mouse and similar) goes to the motion handler and is
	 * reported as consumed, so the default dispatch never sees it. The handler is created in
	 * onCreate and is never null once created.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event )
	{
		mMotionInputHandler.onMotionEvent(event);
		return true;
	}
	
	/**
	 * Reads this activity's own manifest meta-data, not the application's. It returns null when
	 * the activity has no meta-data or can't be found.
	 */
	private Bundle getActivityMetaDataBundle()
	{
		try 
		{
			ActivityInfo ai = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if(bundle != null)
			{
				return bundle;
			}
			else
			{
				Log.i("taltatia.Mortar", "No meta-data for this activity!");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("taltatia.Mortar", "Couldn't find this class in the AndroidManifest!");
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * The flag is set first so that onDestroy, which runs after finish, skips teardown. The
	 * launching intent travels as the extra "com.taltatia.originalIntent".
	 */
	private void LaunchGooglePlayExpansionDownloader()
	{
		isLaunchingDownloader = true;
		Intent expansionDownloaderIntent = new Intent();
		expansionDownloaderIntent.setClassName(this, "com.taltatia.mortar.ExpansionDownloaderActivity");
		expansionDownloaderIntent.putExtra("com.taltatia.originalIntent", getIntent());
		startActivity(expansionDownloaderIntent);
		finish();
	}
	
	/**
	 * Returns an empty string before onCreate has set sActivity. Otherwise it returns the string
	 * form of the downloader class's version result.
	 */
	public static String GetExpansionFileVersion() 
	{
		if (sActivity != null)
			return GeneralUtilities.CallClassMethodAndReturn(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "GetXApkFileVersion", Context.class, sActivity).toString();
		
		return "";		
	}
	
	/**
	 * This runs only when the activity meta-data has "com.taltatia.usesGooglePlayExpansionFiles"
	 * set to true; a missing key reads as false. The reflective delivery check defaults to false,
	 * and that default also launches the downloader.
	 */
	private void EnsureGooglePlayExpansionsAreDownloaded()
	{
		Bundle	bundle = getActivityMetaDataBundle();
		if(bundle != null && bundle.getBoolean("com.taltatia.usesGooglePlayExpansionFiles"))
		{
			boolean downloaded = GeneralUtilities.CallClassMethodReturnBool(null, "com.taltatia.mortar.ExpansionDownloaderActivity", "expansionFilesDelivered", false, Context.class, this);
			if(!downloaded)
			{
				LaunchGooglePlayExpansionDownloader();
			}
		}
	}
	
    /**
     * Order matters here. The native library and the expansion check come before anything else,
     * and an early return leaves the rest of the setup undone. The view must exist before
     * SetImmersiveMode. Advertising.handler must exist before the helpers that receive it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// Force AsyncTask to be class-loaded on the main thread.
    	try { Class.forName("android.os.AsyncTask"); }
    	catch (Throwable t) { }
    	
    	super.onCreate(savedInstanceState);

		NativeGameLib.TryLoadGameLibrary();
		EnsureGooglePlayExpansionsAreDownloaded();
		if(isLaunchingDownloader)
		{
			return;
		}
    	sActivity = this;
    	
		if (getApplicationInfo().metaData != null)
    	{
			keepScreenOn = getApplicationInfo().metaData.getBoolean("keepScreenOn");
    	}
    	
    	// OpenUDID_manager.sync runs before any helper class is given the activity.
    	OpenUDID_manager.sync(this);
    	
    	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "setActivity", Activity.class, this);
    	
    	// Listen for screen events
    	IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	filter.addAction(Intent.ACTION_SCREEN_OFF);
    	filter.addAction(Intent.ACTION_USER_PRESENT);
    	// ACTION_SCREEN_ON is in the filter, but ScreenReceiver acts only on screen off and user
    	// present.
    	registerReceiver(new ScreenReceiver(), filter);


    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	Log.i("Version SDK",  Build.VERSION.SDK_INT + "");
		// Fullscreen is set before the content view exists. RestoreImmersiveMode sets these same
		// flags again only when the immersive branch fails.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		Log.i("Setting", "fullscreen");

		// Allow using display cutout area
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(params);
			Log.i("Setting", "Enabling display in cutouts");
		}

		if (keepScreenOn)	{ getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); }
		
		// The container gets a fixed id and is later handed to the web view helper, so other views
		// can be layered over the game surface.
		mViewContainer = new FrameLayout(this.getApplication());
		mViewContainer.setId(R.id.MortarViewContainer);

        mView = MortarGameView.Construct(this.getApplication(), this);
        
        mViewContainer.addView(mView.getSurfaceView());
        this.setContentView(mViewContainer);
        
        // The view now exists, so RestoreImmersiveMode can take its immersive branch.
        SetImmersiveMode();
        
        Advertising.activity = this;
        PushServiceUtilities.activity = this;
        // SetScreenResolution and waitForPendingEvents post to this handler. Called before this
        // point, they would find no handler.
        Advertising.handler = new Handler();

        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidLocationService", "setHandler", Handler.class, Advertising.handler);
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setActivity", Activity.class, this);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidWebViewService", "setFrameLayout", FrameLayout.class, mViewContainer);
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.TwitterAndroid", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayGamesManager", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleSocialService", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleDeepLinkService", "handleDeepLink", Intent.class, getIntent());
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GooglePlayAppStoreUtils", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AmazonAppStoreUtils", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.SkyNet_BricknetIAP", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.TaltatiaPlusUtils", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.KakaoAndroid", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onCreate", Bundle.class, Activity.class, savedInstanceState, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AppsFlyerBackend", "SetActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onCreate", Bundle.class, savedInstanceState);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onCreate", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bluetoothle.BTLEController", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.BackgroundWebRequest", "setActivity", Activity.class, this);
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.AndroidShareService", "setActivity", Activity.class, this);
		
		
		// The data URI is stored for onResume to send natively. The same intent is also sent as a
		// message marked received_on_open = 1.
		HandleOpenURL(this.getIntent());
		HandleReceivedIntent(this.getIntent(), true);
		
        
        InitLicense();
        
        // Text that the soft keyboard commits is routed to the native library through
        // NativeTextInputListener.
        SoftKeyboard.setTextInputListener(new NativeTextInputListener());
        SoftKeyboard.Prepare(this.mView);
        
        // Created before the controller managers. dispatchGenericMotionEvent uses this handler for
        // every event from now on.
        mMotionInputHandler = CreateMotionHandler();
        
        // Controller managers are optional. If construction fails, the field stays null, and every
        // lifecycle use checks for null before calling.
        try
		{
        	mAndroidGameControllerManager = new AndroidGameControllerManager(this);
        	Log.i("taltatia.Mortar", "Created AndroidGameControllerManager");
		}
        catch (Exception e)
		{
        	Log.i("taltatia.Mortar", "Failed to create AndroidControllerManager");
		}
        catch (java.lang.NoClassDefFoundError e)
		{
        	Log.i("taltatia.Mortar", "Failed to find class for AndroidControllerManager");
		}
        
        try
		{
        	mMogaController = new MogaController(this);
        	Log.i("taltatia.Mortar", "Created MogaController");
		}
        catch (Exception e)
		{
        	Log.i("taltatia.Mortar", "Failed to create MogaController");
		}

    }

	/**
	 * A null commit is dropped. Otherwise the text and its selection and composing ranges pass to
	 * the native keyboard state unchanged.
	 */
	private class NativeTextInputListener implements TextInputListener
	{
		public void onCommitText(String text, int selectStart, int selectEnd, int composeStart, int composeEnd)
		{
			if(text != null)
			{
				NativeGameLib.keyboardUpdateText(text, selectStart, selectEnd, composeStart, composeEnd);
			}
		}
	}
    
	public MotionInputHandler getMotionInputHandler()
	{
		return mMotionInputHandler;
	}

	/**
	 * Throwable is caught, so class-loading errors also fall back to NullMotionInputHandler. The
	 * result is never null.
	 */
	protected static MotionInputHandler CreateMotionHandler()
	{
		try
		{
			return new MotionInputHandler();
		}
		catch(Throwable t)
		{
			Log.e("taltatia.Mortar","Failed to create Motion hander, reason: " + t.getMessage());
		}

		return new NullMotionInputHandler();
	}

	public static void showLocalIpAddress()
	{
		String localIp = MortarGameActivity.getLocalIpAddress();
        Log.e("taltatia.Mortar", "Local IP: "+ localIp);
	}

    public static String getLocalIpAddress()
    {
    	Log.e("taltatia.Mortar","getLocalIpAddress");
        try
        {
        	Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        	while (en.hasMoreElements())
        	{
        		NetworkInterface ni = en.nextElement();
	            Enumeration<InetAddress> enumIpAddr = ni.getInetAddresses();
	            while (enumIpAddr.hasMoreElements())
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress())
	                {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
        }
        catch (SocketException ex)
        {
        	Log.e("taltatia.Mortar", ex.toString());
        }
        return null;
    }
    
    // Local IP address read out character by character
    private static String private_ip = null;
    /**
     * These hold the cached address and the read cursor. lengthLocalIpAddress must be called
     * first, since it queries the address again and resets both counters.
     */
    private static int private_ip_size = 0;
    private static int private_ip_index = 0;
    public static int lengthLocalIpAddress()
    {
    	private_ip = getLocalIpAddress();
    	private_ip_size = 0;
    	private_ip_index = 0;
    	if(private_ip != null)
        {
        	private_ip_size = private_ip.length();
        }
    	return private_ip_size;
    }
    /**
     * Returns the next character as an int and advances the cursor. It returns -1 once the string
     * is used up or when no address was found.
     */
    public static int getLocalIpAddressCharacter()
    {	
    	if(private_ip != null && private_ip_size > 0 && private_ip_index < private_ip_size) {
    		return private_ip.charAt(private_ip_index++);
    	}
        return -1;
    }

    /**
     * Finishing on the UI thread leads to onDestroy, which ends the process.
     */
    public void shutdownApp()
    {
    	this.runOnUiThread(new Runnable()
    	{
			@Override
			public void run() { finish(); }
    	});
    }
    
    @Override
    protected void onPause()
    {
		if (mView != null)
		{
			// When the view exists, the sound pause is queued on the render thread so it stays in
			// order with game-thread work. It runs directly only when there is no view.
			mView.queueEvent(SoundStateManager::onPause);
		}
		else
		{
			SoundStateManager.onPause();
		}

        super.onPause();
        
        if (mMogaController != null)
        {
        	mMogaController.onPause();
        }
        
        if (mAndroidGameControllerManager != null)
        {
        	mAndroidGameControllerManager.onPause();
        }
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onPause");
       
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onPause");
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onPause");
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onPause");
		
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onPause");
        
        // Listeners are notified in reverse registration order
        ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size());
        while (it.hasPrevious())
		{
			it.previous().OnMortarActivityPause(this);
		}

		if (mView != null)
		{
			// The native pause is queued on the render thread the same way, after the helpers and
			// listeners have been told.
			mView.queueEvent(NativeGameLib::onPause);
		}
		else
		{
			NativeGameLib.onPause();
		}

		// When trySaveOnExit(3000) returns false, the save is queued on the render thread, or run
		// directly when there is no view.
		if (!NativeGameLib.trySaveOnExit(3000))
		{
			if (mView != null)
			{
				mView.queueEvent(NativeGameLib::saveOnExit);
			}
			else
			{
				NativeGameLib.saveOnExit();
			}
		}
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onSaveInstanceState", Bundle.class, outState);
    }
    
    /**
     * Maps each extra by type. Boolean becomes int 1 or 0, Integer and Long become ints, Float and
     * Double become doubles, and String and Uri become strings. Any other type is logged and
     * skipped. Example: {count: 3L, flag: true} adds count = 3 and flag = 1.
     */
    private void AppendBundleToMessage(Bundle bundle, long messageId)
    {
    	for (String key : bundle.keySet())
    	{
    		Object value = bundle.get(key);
    		if (value instanceof Boolean)
    		{
    			int intValue = (((Boolean)value).booleanValue() ? 1 : 0);
    			NativeGameLib.AddIntValueToMessage(messageId, key, intValue);
    		}
    		else if (value instanceof Integer)
    		{
    			NativeGameLib.AddIntValueToMessage(messageId, key, ((Integer)value).intValue());
    		}
    		else if (value instanceof Long)
    		{
    			NativeGameLib.AddIntValueToMessage(messageId, key, ((Long)value).longValue());
    		}
    		else if (value instanceof Float)
    		{
    			NativeGameLib.AddDoubleValueToMessage(messageId, key, ((Float)value).floatValue());
    		}
    		else if (value instanceof Double)
    		{
    			NativeGameLib.AddDoubleValueToMessage(messageId, key, ((Double)value).doubleValue());
    		}
    		else if (value instanceof String)
    		{
    			NativeGameLib.AddStringValueToMessage(messageId, key, (String)value);
    		}
    		else if (value instanceof Uri)
    		{
    			NativeGameLib.AddStringValueToMessage(messageId, key, value.toString());
    		}
    		else
    		{
    			Log.e("com.taltatia.mortar", "Unsupported bundle value type for " + key + ":" + value);
    		}
    	}
    }
    
    /**
     * Only called when intent.getData() is non-null. The message type is "uri" with the scheme as
     * its first field. Extras are added first, then the URI pieces, then the query parameters
     * under their own names. Each piece has its own try, so one failure doesn't drop the rest.
     */
    private void DispatchUriMessage(Intent intent, boolean onAppOpen)
    {
    	Uri uri = intent.getData();
    	long messageId = NativeGameLib.CreateMessage("uri", uri.getScheme(), "");
    	NativeGameLib.AddIntValueToMessage(messageId, "received_on_open", (onAppOpen ? 1 : 0));
    	Bundle bundle = intent.getExtras();
    	if (bundle != null)
    	{
    		AppendBundleToMessage(bundle, messageId);
    	}
    	try
		{
			NativeGameLib.AddStringValueToMessage(messageId, "uri", uri.toString());
		}
		catch (Exception e)
		{
			Log.e("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try
		{
			NativeGameLib.AddStringValueToMessage(messageId, "uri_scheme", uri.getScheme());
		}
		catch (Exception e)
		{
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try
		{
			NativeGameLib.AddStringValueToMessage(messageId, "uri_host", uri.getHost());
		}
		catch (Exception e)
		{
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try
		{
			NativeGameLib.AddStringValueToMessage(messageId, "uri_path", uri.getPath());
		}
		catch (Exception e)
		{
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
		try
		{
			Set<String> params = uri.getQueryParameterNames();
			for (String paramName: params)
			{
				List<String> paramValues = uri.getQueryParameters(paramName);
				String paramValue = "";
				if (paramValues != null && paramValues.size() > 0)
				{
					paramValue = paramValues.get(0);
				}
				NativeGameLib.AddStringValueToMessage(messageId, paramName, paramValue);
			}
		}
		catch (Exception e)
		{
			Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
		}
    	NativeGameLib.DispatchMessage(messageId);
    }
    
    /**
     * When origin is "MortarGameLauncherActivity", the payload is the nested "source_extras"
     * bundle, and a missing one sends nothing. The type comes from the "local_notification"
     * boolean. Example: {local_notification: true, from: "x"} sends a local_notification from "x"
     * to "".
     */
    private void DispatchRemoteMessage(Intent intent, boolean onAppOpen)
    {
    	Bundle bundle = intent.getExtras();
    	if (bundle == null)
    	{
    		return;
    	}
    	String originStr = bundle.getString("origin");
    	boolean isLocalLaunch = (originStr != null && originStr.equals("MortarGameLauncherActivity"));
    	if (isLocalLaunch)
    	{
			bundle = bundle.getBundle("source_extras");
    		if (bundle == null)
    		{
    			return;
    		}
    	}
		Object from = bundle.get("from");
		Object to = bundle.get("to");
		boolean isLocalNotification = bundle.getBoolean("local_notification", false);
		String typeStr = (!isLocalNotification ? "remote_notification" : "local_notification");
		long messageId = NativeGameLib.CreateMessage(typeStr, (from != null ? from.toString() : ""), (to != null ? to.toString() : ""));
		NativeGameLib.AddIntValueToMessage(messageId, "received_on_open", (onAppOpen ? 1 : 0));
		if (bundle != null)
		{
			AppendBundleToMessage(bundle, messageId);
		}
		NativeGameLib.DispatchMessage(messageId);
    }
    
    /**
     * onCreate passes true and onNewIntent passes false. A URI takes precedence over extras, so
     * an intent with both is sent only as a uri message.
     */
    private void HandleReceivedIntent(Intent i, boolean onAppOpen)
    {
		Log.d("com.taltatia.mortar", "Intent received (onCreate=" + onAppOpen + "): " + i);
		Log.d("com.taltatia.mortar", "Intent received data: " + i.getData());
		Log.d("com.taltatia.mortar", "Intent received extras: " + i.getExtras());

		// HandleOpenURL
		if (i.getData() != null)
		{
			DispatchUriMessage(i, onAppOpen);
		}
		//Offline notification as well
		else if (i.getExtras() != null)
		{
			DispatchRemoteMessage(i, onAppOpen);
		}

    }
    
	/**
	 * Holds the data of the most recent intent. Each new intent overwrites it, null included.
	 * onResume sends it natively on every resume while it is non-null.
	 */
	private static Uri s_uri	= null;
	
	public static void NotifyHandleOpenURL(Uri uri)
	{
		// The call runs under the native library's sync object. An Error such as a missing native
		// registration is logged rather than thrown.
		synchronized (NativeGameLib.GetSyncObj())
		{
			// Notify native of any uris that the OS feels the native should handle.
			try
			{
				NotifyHandleOpenURLNative(uri.toString());
			}
			catch (java.lang.Error e)
			{
				Log.i("taltatia.mortar", "NotifyHandleOpenURLNative has not been registered natively");
			}
		}
	}
	private void HandleOpenURL(Intent _intent)
	{
		s_uri = _intent.getData();
	}
	

	/**
	 * Order: view, controller managers, reflective helpers, pending URI, listeners in registration
	 * order, then activity notifiers.
	 */
	@Override
    protected void onResume() 
    {    
        super.onResume();
        
        if (mView != null)
        {
        	mView.onResume();
        }
                        
        if (mMogaController != null)
        {            
        	mMogaController.onResume();
        }
        
        if (mAndroidGameControllerManager != null)
        {
        	mAndroidGameControllerManager.onResume();
        }
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onResume");
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_AdColonyBackend", "onResume", Activity.class, this);
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.GameCircleManager", "onResume");
       
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungCarnivalManager", "onResume");
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.OtherLevelsManager", "onResume");
        
        GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.MortarAmazonIAP", "onResume");

        if (null != s_uri)
        {
        	NotifyHandleOpenURL(s_uri);
        }
        
		for (MortarActivityEventListener l: s_activityListeners)
		{
			l.OnMortarActivityResume(this);
		}
		
		for (ActivityNotifier g : s_activityNotifiers)
		{
			g.setActivity(this);
		}
    }

	@Override
	protected void onStart()
	{
		super.onStart();

		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStart");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStart");

		for (MortarActivityEventListener l: s_activityListeners)
		{
			l.OnMortarActivityStart(this);
		}
	}

	@Override
	protected void onStop()
	{
		// The view is paused here in onStop, while onResume resumes it. A pause without a stop
		// leaves the view running.
		if (mView != null)
			mView.onPause();
		
		super.onStop();
		GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.Provider_FlurryBackend", "onStop");
		GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.GoogleAndroidDelegate", "onStop");

		ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size());
		while (it.hasPrevious())
		{
			it.previous().OnMortarActivityStop(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults)
	{
		// The request code indexes straight into the 256-entry table. A code at or above 256 from
		// another requester would throw, and an unused slot is null and returns silently. The slot
		// is freed for later requests.
		PermissionsRequestCallback callback = sActivity.m_permissionsRequestCallbacks[requestCode];
		sActivity.m_permissionsRequestCallbacks[requestCode] = null;

		if(callback == null)
			return;

		callback.onRequestPermissionsResult(permissions, grantResults);
	}
	
	/**
	 * Intents that reach a running activity are stored and sent with received_on_open = 0.
	 */
	@Override
	protected void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
		
		HandleOpenURL(i);
		HandleReceivedIntent(i, false);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// Native code and the touch handler learn of every focus change. Regaining focus also
		// applies the immersive flags again.
		if(hasFocus)
		{
			NativeGameLib.onFocusRetrieved();
			mView.getTouchInputHandler().onFocusRetrieved();
			SetImmersiveMode();
		}
		else
		{	
			NativeGameLib.onFocusLost();
			mView.getTouchInputHandler().onFocusLost();
		}
	}
    @Override
    protected void onDestroy()
    {
        Log.i("com.taltatia.mortar", "onDestroy called");
        super.onDestroy();

		// When the downloader was launched, the process must survive for the new activity, so
		// teardown and the kill are skipped.
		if(isLaunchingDownloader)
		{
			return;
		}

    	CleanupLicense();
    	
    	GeneralUtilities.CallStaticClassMethod("com.taltatia.bricknet.FacebookAndroid", "onDestroy");
    	
    	GeneralUtilities.CallStaticClassMethod("com.taltatia.mortar.SamsungIAPManager", "onDestroy");
    	
    	ListIterator<MortarActivityEventListener> it = s_activityListeners.listIterator(s_activityListeners.size());
    	while (it.hasPrevious())
		{
			it.previous().OnMortarActivityDestory(this);
		}
    	
    	// Killing the process discards all static state, including sActivity, the listener lists
    	// and the permission table, so the next launch starts clean.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }
	
	// Android Interface
	final int getLocalResourceIdentifier(String strResourceName, String strResourceType)
	{
		// Returns 0 for a null name or type. getIdentifier also returns 0 when no such resource
		// exists.
		if((strResourceName == null) || (strResourceType == null))
		{
			return 0;
		}
		return getResources().getIdentifier(strResourceName, strResourceType, this.getPackageName());
	}
	
	/**
	 * Empty here. InitLicense runs at the end of onCreate setup and CleanupLicense at the start of
	 * onDestroy teardown.
	 */
	void InitLicense() { }
	
	void CleanupLicense() { }
	
    public void doLicenseCheck() { }	

    @Override
    public boolean onCreateOptionsMenu(Menu m)
    {
		// Returning false means no options menu is ever shown.
		return false;
    }
    
    /**
     * Reports every key except home and back as handled. Only those two reach the dialog's default
     * handling, so back cancels a cancelable dialog and does nothing on the others.
     */
    private static class AlertDialogKeyListener implements DialogInterface.OnKeyListener
    {
    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
		{
    		return keyCode != KeyEvent.KEYCODE_HOME && keyCode != KeyEvent.KEYCODE_BACK; 
		}
    } 
    
    /**
     * If the message resource resolves, the id-based overload is used. Otherwise the title name is
     * replaced by its resource text, and the message becomes literal text with the unresolved name
     * appended.
     */
    public final void failMarketCheck(String strTitleResName, String strMessageResName)
    {
 		Log.e("taltatia.Mortar", "Market check failed, message: " + strMessageResName);

    	int titleID = getLocalResourceIdentifier(strTitleResName, "string");
    	int messageID = getLocalResourceIdentifier(strMessageResName, "string");
    	
    	if(messageID != 0)
    	{
    		failMarketCheck(titleID, messageID);
    	}
    	else
    	{
    		if(strTitleResName != null)
    		{
    			strTitleResName = getResources().getString(titleID);
    		}
    		
        	failMarketCheck_RawStrings(strTitleResName, "Unknown license validation error message: "+strMessageResName);
    	}
    }
     
    /**
     * Filled by the failure methods and consumed by onCreateDialog for id 2, which clears it.
     * showDialog builds a managed dialog only the first time an id is shown; later calls reuse it.
     */
    private AlertDialog.Builder	failMarketCheckDialogBuilder = null; 
    public final void failMarketCheck(int titleID, int messageID) 
    {
	
		Log.e("taltatia.Mortar", "Market check failed, titleID: " + titleID + ", messageID: " + messageID);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(messageID)
			.setOnKeyListener(new AlertDialogKeyListener())
			.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() 
				{		
					public void onClick(DialogInterface dialog, int which) 
					{
						shutdownApp();
					}
				});
		
		if(titleID != 0)
		{
			builder.setTitle(titleID);
		}
		
		failMarketCheckDialogBuilder = builder;
		showDialog(2);
    }
    
    private AlertDialog.Builder	UpdateDialogBuilder = null;

    /**
     * Shown as dialog id 3. The update button opens the given marketplace URI with ACTION_VIEW.
     * The play button only dismisses the dialog.
     */
    public final void UpdateDialog(final String Marketplace)
    {
    	UpdateDialogBuilder = new AlertDialog.Builder(this)
    		.setTitle(R.string.new_version_title)	
		    .setMessage(R.string.new_version_body)
		    .setOnKeyListener(new AlertDialogKeyListener())
		    .setCancelable(true)
		    .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() 
			    {
		        	public void onClick(DialogInterface dialog, int whichButton)
		        	{ 
		        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Marketplace));
		        		startActivity(intent);
		        	}
			    })
			.setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener()
		        {
		        	public void onClick(DialogInterface dialog, int whichButton) 
		        	{
		        	}
		        });
        
    	showDialog(3);
    }
    
    
    /**
     * Same as the id-based version, but with literal title and message text. A null title shows no
     * title.
     */
    public final void failMarketCheck_RawStrings(String strTitle, String strMessage) 
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
    		.setCancelable(false)
    		.setMessage(strMessage)
    	    .setOnKeyListener(new AlertDialogKeyListener())
    	    .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() 
    			{		
    				public void onClick(DialogInterface dialog, int which) 
    				{
    					shutdownApp();
    				}
    			});
		
		if(strTitle != null)
		{
			builder.setTitle(strTitle);
		}
		
		failMarketCheckDialogBuilder = builder;
	
		showDialog(2);
}
    
    
    /**
     * Ids 0 to 3 are built here; ids 2 and 3 come from builders stored just before showDialog. Any
     * other id is looked up in MortarDialog.sDialogs and may be null.
     */
    @Override
    protected final Dialog onCreateDialog(int id)
    {
    	switch (id)
    	{
	    	case 0:
	            return new AlertDialog.Builder(this)
	                .setTitle(R.string.unlicensed_dialog_title)
	    		    .setMessage(R.string.unlicensed_dialog_body)
	    		    .setCancelable(false)
	    		    .setOnKeyListener(new AlertDialogKeyListener())
	    		    .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() 
	    		    	{
	    		        	// The buy button opens the app's store page and then shuts the app
	    		        	// down.
	    		        	public void onClick(DialogInterface dialog, int which) 
	    		        	{
	    		        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=" + getPackageName()));
	    		        		startActivity(intent);
	    		        		MortarGameActivity.this.shutdownApp();
	    		        	}
	    		        })
	    		    .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener()
	    		        {
	    		        	public void onClick(DialogInterface dialog, int whichButton) 
	    		        	{
	    		        		MortarGameActivity.this.shutdownApp();
	    		        	}
	    		        })
	    		    .create();
	    		    
	    	case 1:
	    		return new AlertDialog.Builder(this)
	            	.setTitle(R.string.quit_game_title)
	            	.setMessage(R.string.quit_game_body)
	                .setOnKeyListener(new AlertDialogKeyListener())
	                .setCancelable(true)
	                .setOnCancelListener(new DialogInterface.OnCancelListener()
	                    {
				        	// Cancelling counts as declining, so native code always gets exactly
				        	// one answer for each quit dialog.
				        	public void onCancel(DialogInterface dialog) 
				        	{
				        		NativeGameLib.confirmQuitRequest(false);
				        	}
	                    })
	                .setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener()
		                {
				        	public void onClick(DialogInterface dialog, int whichButton) 
				        	{
				        		NativeGameLib.confirmQuitRequest(true);
				        	}
				
		                })
		           	.setNegativeButton(R.string.play_button, new DialogInterface.OnClickListener()
		                {
				        	public void onClick(DialogInterface dialog, int whichButton) 
				        	{
				        		NativeGameLib.confirmQuitRequest(false);
				        	}
		                })
		            .create();  
	    		
	    	case 2: 
	        {
	    		AlertDialog dialog = failMarketCheckDialogBuilder.create();
	    		failMarketCheckDialogBuilder = null;
	    		return (dialog);
	        }
	    		
	    	case 3:
	    	{
	    		AlertDialog dialog = UpdateDialogBuilder.create();
	    		UpdateDialogBuilder = null;
	    		return (dialog);
	    	}
	    	
	        default:
	        	Log.i("taltatia.Mortar", "onCreate MortarDialog");
	        	return MortarDialog.sDialogs.get(id);
	        		        	
    	}

    }
    
    /**
     * Only screen off and user present reach the sound state. Screen on arrives but is ignored.
     */
    public class ScreenReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
        	{
				SoundStateManager.onRecieveScreenOff();
        	}
        	else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
        	{
				SoundStateManager.onRecieveUserPresent();
        	}
        }
    }

	/**
	 * Returns false when no installed activity can handle the URI.
	 */
	public boolean showWebHtml(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			startActivity(intent);
			return true;
		}
		catch(ActivityNotFoundException ex)
		{
			return false;
		}
	}

	private static native void NotifyHandleOpenURLNative(String uriString);
}
