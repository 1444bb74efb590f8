/*
 * Plays a splash video chosen by screen aspect ratio, then opens MortarGameActivity with the
 * launching intent's extras and URI. onCreate sets the layout and fullscreen mode and waits for
 * the first layout pass, because the video choice needs the view's real width and height.
 * startVideo plays an hbp clip, then a second clip, and the second clip's completion starts the
 * game. A runnable re-applies immersive mode every three seconds and restarts stopped playback.
 * Intents that arrive later are turned into native messages built from their URI or their extras.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.VideoView;

import com.zenbevio.si.f;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SplashActivity extends Activity {
  VideoView videoView;
  /**
   * There is one shared instance, so its isPosted flag tells RestoreImmersiveMode whether a run is
   * already queued on the decor view.
   */
  private ImmersiveModeRunnable restoreImmersiveModeRunnable = new ImmersiveModeRunnable();

  class ImmersiveModeRunnable implements Runnable {
    public boolean isPosted = false;

    @Override
    public void run() {
      // Restarts the splash video if playback has stopped by the time the timer fires.
      if (!videoView.isPlaying()) {
        videoView.start();
      }
      
      // isPosted is cleared first so RestoreImmersiveMode sees nothing pending and queues the next
      // run. The postDelayed result becomes the new flag, so the runnable keeps firing every 3000
      // ms while shouldBeImmersive is true.
      isPosted = false;
      isPosted = RestoreImmersiveMode();
    }
  }

  private boolean shouldBeImmersive = false;
  private void SetImmersiveMode() {
    // shouldBeImmersive is never cleared in this class, so each run of the runnable schedules
    // another.
    shouldBeImmersive = true;
    RestoreImmersiveMode ();
  }
  /**
   * Applies immersive or fullscreen flags. It returns true only when it newly queues the runnable,
   * and false when immersive mode was never requested or a run is already pending.
   */
  private boolean RestoreImmersiveMode() {
    if( !shouldBeImmersive ) {
      return false;
    }
    
    // Set the immersive mode flags
    boolean success = false;
    try {
         // KITKAT and the SYSTEM_UI_FLAG constants are read by reflection, so any failed lookup
         // lands in the catch and leaves success false.
         Field kitkat = Build.VERSION_CODES.class.getField ("KITKAT");
         // The flags go on the video view from the inflated layout. If that view is absent, the
         // window fullscreen fallback below is used.
         View decorView = findViewById (R.id.videoView);
         if( Build.VERSION.SDK_INT >= kitkat.getInt (null) && decorView != null ) {
          Method setSystemUiVisibility = View.class.getMethod ("setSystemUiVisibility", int.class);
          final int flags =
            View.class.getDeclaredField("SYSTEM_UI_FLAG_IMMERSIVE_STICKY").getInt(null) |
            View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_STABLE").getInt(null) |
            View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION").getInt(null) |
            View.class.getDeclaredField("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN").getInt(null) |
            View.class.getDeclaredField("SYSTEM_UI_FLAG_HIDE_NAVIGATION").getInt(null) |
            View.class.getDeclaredField("SYSTEM_UI_FLAG_FULLSCREEN").getInt(null);
          setSystemUiVisibility.invoke (decorView, flags);

          success = true;
        }
    } catch (Exception ex) {
    }
    
    // Without immersive mode, fall back to the window fullscreen flags.
    if( !success ) {
      getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
    // Keep-screen-on is added on both paths, so the screen stays awake during the splash.
    getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    // Stops runs from stacking when SetImmersiveMode and the runnable both call this method.
    if( !restoreImmersiveModeRunnable.isPosted ) {
      return getWindow().getDecorView().postDelayed(
        restoreImmersiveModeRunnable, 3000);
    } else {
      return false;
    }
  }

  /**
   * Chooses the entry closest to the screen ratio among entries not wider than it. Because the
   * table is ascending, the loop stops at the first wider entry. For example, 2000x1000 gives 2.0,
   * which passes 4:3, 4.3:3, 16:10 and 16:9 and stops at 19.5:9, so 16:9 is chosen. A zero height
   * makes the ratio infinite, so the widest entry is chosen.
   */
  String GetSplashVideoResource(boolean useHBPSplash, int width, int height) {
    float aspectRatio = (float)width / (float)height;
    int select_idx = -1;
    for( int i=0; i<videoResources.length; i++ ) {
      if( aspectRatio < videoResources[i].aspectRatio ) {
       break;
      } else if ((select_idx < 0) || (Math.abs(videoResources[i].aspectRatio - aspectRatio) < Math.abs(videoResources[select_idx].aspectRatio - aspectRatio))) {
       select_idx = i;
      }
    }
    // select_idx is still -1 when the screen is narrower than every entry. For example, 1000x1000
    // (ratio 1.0) breaks at 4:3, and the clamp then picks 4:3.
    select_idx = Math.max(0, select_idx);
    // Returns a path suffix such as /raw/hbp_16x9, which startVideo appends after the package
    // name.
    return useHBPSplash ? videoResources[select_idx].hbpResource: videoResources[select_idx].resource;
  }

  /*
   * Music
   */
  private static SharedPreferences sharedPrefs;

  /**
   * Flips the stored MUSIC_ENABLED flag, which defaults to true when absent. Nothing happens until
   * startVideo has set sharedPrefs, and the playing video keeps the value startVideo already read.
   */
  public static void SwitchMusicEnabled() {    
   if(sharedPrefs == null){
    return;
   }

   boolean musicEnabled = sharedPrefs.getBoolean("MUSIC_ENABLED", true);
   SharedPreferences.Editor editor = sharedPrefs.edit();
   editor.putBoolean("MUSIC_ENABLED", !musicEnabled);
   // apply updates the in-memory value at once and writes it to disk in the background.
   editor.apply();
  }

  /**
   * Copies each entry into the native message by type. Booleans become 1 or 0, floats are sent as
   * doubles, and Uri values as their string form. Any other type, nested bundles included, is only
   * logged and skipped.
   */
  private void AppendBundleToMessage(Bundle extras, long messageId) {
    for (String key : extras.keySet()) {
      Object value = extras.get(key);
      if (value instanceof Boolean) {
        NativeGameLib.AddIntValueToMessage(messageId, key, ((Boolean)value).booleanValue() ? 1 : 0);
      } else if (value instanceof Integer) {
        NativeGameLib.AddIntValueToMessage(messageId, key, (int)value);
      } else if (value instanceof Long) {
        NativeGameLib.AddIntValueToMessage(messageId, key, (long)value);
      } else if (value instanceof Float) {
        NativeGameLib.AddDoubleValueToMessage(messageId, key, (float)value);
      } else if (value instanceof Double) {
        NativeGameLib.AddDoubleValueToMessage(messageId, key, (double)value);
      } else if (value instanceof String) {
        NativeGameLib.AddStringValueToMessage(messageId, key, value.toString());
      } else if (value instanceof Uri) {
        NativeGameLib.AddStringValueToMessage(messageId, key, value.toString());
      } else {
        Log.e("com.taltatia.mortar", "Unsupported bundle value type for " + key + ":" + value);
      }
    }
  }

  /**
   * Builds a "uri" message tagged with the scheme, adds received_on_open, the extras, the URI
   * parts and the query parameters, then dispatches it. Each part is added in its own try, so one
   * failure is logged and the remaining parts are still added.
   */
  private void DispatchUriMessage(Intent intent, boolean onCreate) {
    Uri uri = intent.getData();
    // HandleReceivedIntent calls this only when getData() is non-null, so uri is set here.
    long messageId = NativeGameLib.CreateMessage("uri", uri.getScheme(), "");
    NativeGameLib.AddIntValueToMessage(messageId, "received_on_open", onCreate ? 1 : 0);

    // add all the extras from the intent
    Bundle extras = intent.getExtras();
    if (extras != null) {
      AppendBundleToMessage(extras, messageId);
    }

    // add the uri data
    try {
      NativeGameLib.AddStringValueToMessage(messageId, "uri", uri.toString());
    } catch (Exception e) {
      Log.e("com.taltatia.mortar", "DispatchUriMessage " + e);
    }
    try {
      NativeGameLib.AddStringValueToMessage(messageId, "uri_scheme", uri.getScheme());
    } catch (Exception e) {
      Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
    }
    try {
      NativeGameLib.AddStringValueToMessage(messageId, "uri_host", uri.getHost());
    } catch (Exception e) {
      Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
    }
    try {
      NativeGameLib.AddStringValueToMessage(messageId, "uri_path", uri.getPath());
    } catch (Exception e) {
      Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
    }
    try {
      // getQueryParameterNames throws for opaque URIs such as mailto:, and the catch absorbs that.
      for (String parameterName : uri.getQueryParameterNames()) {
        List<String> parameters = uri.getQueryParameters(parameterName);
        // Only the first value of a repeated parameter is kept, so ?a=1&a=2 adds a = 1. A
        // parameter with no values is sent as "". Query keys share one key space with the extras
        // and the uri_ fields, so they can collide.
        NativeGameLib.AddStringValueToMessage(messageId, parameterName, ((parameters == null) || parameters.isEmpty()) ? "" : parameters.get(0));
      }
    } catch (Exception e) {
      Log.d("com.taltatia.mortar", "DispatchUriMessage " + e);
    }
    NativeGameLib.DispatchMessage(messageId);

  }
  private void DispatchRemoteMessage(Intent intent, boolean onCreate) {
    Bundle extras = intent.getExtras();
    if (extras == null) {
      return;
    }

    String origin = extras.getString("origin");
    // Extras relayed by MortarGameLauncherActivity carry the original bundle under source_extras,
    // so that bundle is unwrapped. If it is missing, the check below ends the dispatch.
    if ((origin != null) && origin.equals("MortarGameLauncherActivity")) {
      extras = extras.getBundle("source_extras");
    }
    if (extras == null) {
      return;
    }

    Object from = extras.get("from");
    Object to = extras.get("to");

    // getBoolean defaults to false, so any bundle without local_notification set to true is sent
    // as remote_notification.
    String messageType = extras.getBoolean("local_notification") ? "local_notification" : "remote_notification";
    // from and to are passed as their string forms, or as "" when absent.
    long msgId = NativeGameLib.CreateMessage(messageType, from != null ? from.toString() : "", to != null ? to.toString() : "");
    NativeGameLib.AddIntValueToMessage(msgId, "received_on_open", onCreate ? 1 : 0);

    if (extras != null) {
      AppendBundleToMessage(extras, msgId);
    }

    NativeGameLib.DispatchMessage(msgId);
  }
  /**
   * Data takes precedence, so an intent with both a URI and extras becomes a single uri message
   * with the extras folded in.
   */
  private void HandleReceivedIntent(Intent intent, boolean onCreate) {
    Log.d("com.taltatia.mortar", "Intent received (onCreate=" + onCreate + "): " + intent);
    Log.d("com.taltatia.mortar", "Intent received data: " + intent.getData());
    Log.d("com.taltatia.mortar", "Intent received extras: " + intent.getExtras());
    if (intent.getData() != null) {
      DispatchUriMessage(intent, onCreate);
      return;
    } else if (intent.getExtras() != null) {
      DispatchRemoteMessage(intent, onCreate);
    }
  }
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // false is recorded as received_on_open = 0.
    HandleReceivedIntent(intent, false);
  }

  /**
   * The field is static, so it survives recreation of the activity within the same process.
   */
  private static boolean isActivityLaunched = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {    
    f.r(this);

    super.onCreate(savedInstanceState);
    // if the splash was already shown once, go straight on to the game
    if (isActivityLaunched) {
      startNextActivity(getIntent());
    }

    // show the splashscreen
    setContentView(R.layout.activity_splash);
    
    // Called after setContentView because RestoreImmersiveMode looks up the video view in the
    // inflated layout.
    SetImmersiveMode();
    
    // Android 9 (P) is the first level with layoutInDisplayCutoutMode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Enable display in cutouts
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
        Log.i("Setting", "Enabling display in cutouts");
    }

    // setup the callback to fire when the view's size changes
    videoView = findViewById(R.id.videoView);
    ViewTreeObserver viewTreeObserver = videoView.getViewTreeObserver();
    // The listener waits for layout because getWidth and getHeight are 0 before it, and
    // GetSplashVideoResource needs real sizes.
    if (viewTreeObserver.isAlive()) {
      viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // when firing, remove the callback and start the video
          videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          // start the splash video
          startVideo();
        }
      });
    }
    // Set at the end of onCreate, so any later onCreate in this process takes the hand-off branch
    // above.
    isActivityLaunched = true;
  }

  private void startVideo() {

    Uri uriHBPSplashAnim = Uri.parse("android.resource://" + getPackageName() + GetSplashVideoResource(true, videoView.getWidth(), videoView.getHeight()));
    videoView.setVideoURI(uriHBPSplashAnim);
    videoView.setMediaController(null); // removes controls

    // getPreferences is per activity, so the flag lives in this activity's own preferences.
    // Storing the handle in the static field lets SwitchMusicEnabled reach it.
    sharedPrefs = getPreferences(Context.MODE_PRIVATE);
    final boolean musicEnabled = sharedPrefs.getBoolean("MUSIC_ENABLED", true);
    // With music off, the video still plays, but its player is muted once prepared.
    if(!musicEnabled) videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setVolume(0, 0);
        }});

    // The clips run back to back. The first completion loads the non-hbp clip, recomputing the
    // choice from the current view size, and swaps in a listener whose completion starts the game.
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        Uri uriHBSplashAnim = Uri.parse("android.resource://" + getPackageName() + GetSplashVideoResource(false, videoView.getWidth(), videoView.getHeight()));
        videoView.setVideoURI(uriHBSplashAnim);

        // The second clip's player is muted in the same way when music is off.
        if(!musicEnabled) videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
          @Override
          public void onPrepared(MediaPlayer mp) {
            mp.setVolume(0, 0);
        }});

        videoView.setMediaController(null);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
              Log.i("Setting", "chanka6");
            startNextActivity(getIntent());
          }
        });
        videoView.start();
      }
    });
    videoView.start();
  }

  private void startNextActivity(Intent intent) {
      Log.i("Setting", "chanka startNextActivity");
    // Stops a second hand-off once finish() has been called, for example by a completion that
    // follows an earlier hand-off.
    if (isFinishing()) return;
    if (videoView != null) {
      videoView.stopPlayback();
    }

    Intent gameIntent = new Intent(this, MortarGameActivity.class);

    // copy the intend extras if present
    if (intent != null) {
      // putExtras copies every extra of the launching intent into the game intent.
      gameIntent.putExtras(intent);
    }
    // append the intent uri as an extra if present
    Uri uri = intent.getData();
    if (uri != null) {
        Log.i("Setting", "chanka startNextActivity23 "+uri.toString());
      // The URI is passed on as a string extra named uri.
      gameIntent.putExtra("uri", uri.toString());
    }

    startActivity(gameIntent);
    // finish removes the splash from the back stack, so back navigation from the game does not
    // return to it.
    finish();
  }

  /**
   * One row of the splash table holds a width/height ratio and the paths of its two clips, with
   * the hbp clip played first.
   */
  public class VideoFormats {
    public float aspectRatio;
    public String hbpResource;
    public String resource;

    VideoFormats(float _aspectRatio, String _hbpResource, String _resource) {
      aspectRatio = _aspectRatio;
      hbpResource = _hbpResource;
      resource = _resource;
    }
  }

  // splash videos per aspect ratio, in ascending order
  private final VideoFormats[] videoResources = new VideoFormats[] {
    new VideoFormats(4.0f/3.0f, "/raw/hbp_4x3", "/raw/h_4x3"),
    new VideoFormats(4.3f/3.0f, "/raw/hbp_4_3x3", "/raw/h_4_3x3"),
    new VideoFormats(16.0f/10.0f, "/raw/hbp_16x10", "/raw/h_16x10"),
    new VideoFormats(16.0f/9.0f, "/raw/hbp_16x9", "/raw/h_16x9"),
    new VideoFormats(19.5f/9.0f, "/raw/hbp_19_5x9", "/raw/h_19_5x9")
  };
}
