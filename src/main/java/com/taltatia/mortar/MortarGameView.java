/*
 * Hosts the game's OpenGL ES surface and routes its input. init takes the GL client version from
 * the native library, installs a config chooser that ranks EGL configs against the view's depth,
 * stencil and translucency, and sets a Renderer. On every frame the Renderer retries the game's
 * system init until it succeeds and draws the splash until it has finished. It then runs game
 * init, bracketed by notification and launch-URL handling taken from the activity intent, and
 * after that hands drawing to the game. Touch and key events pass through the view to the touch
 * handler and the game unless input is disabled, and display cutout insets are queued onto the GL
 * thread for the native side.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.WindowInsets;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public final class MortarGameView extends GLSurfaceView implements IMortarGameView {
    private static final String TAG = "taltatia.MortarGameView";
    private static final boolean DEBUG = false;
    private static final boolean DisplayAvailableGLContextFormats = false;
    /**
     * Static, so SetGfxFix on any view changes every view; when true, each frame ends with glFlush
     * and glFinish, which block the GL thread until all queued GL work is done.
     */
    private static boolean USE_GFX_FIX;


    /**
     * Picks an EGL config that has at least 16 bits of depth, or the view's depth if more, the
     * view's stencil and, for a translucent view, alpha; ranking by caveat first and then by
     * closeness to 8-bit RGB.
     */
    public class IntelligentConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * Attribute/value pairs ending in EGL_NONE, built once in the constructor and passed
         * unchanged to both eglChooseConfig calls.
         */
        protected int[] mConfigSpec;
        protected int mEGLContextClientVersion;
        /**
         * One-element out-array shared by every attribute query and by the config count query, so
         * each value has to be read straight after the call that filled it.
         */
        protected int[] mValue;

        public IntelligentConfigChooser() {
            // Version 0 leaves the spec without a renderable-type entry, because filterConfigSpec
            // adds one only for version 2.
            this(0);
        }

        public IntelligentConfigChooser(int openGLVersion) {
            mEGLContextClientVersion = openGLVersion;
            mValue = new int[1];

            // Sizes of 1 ask for any non-zero channel, and 0 for alpha (an opaque view) and
            // stencil sets no lower bound, so eglChooseConfig returns a wide set for chooseConfig
            // to rank itself.
            mConfigSpec = filterConfigSpec(new int[]{
                    EGL10.EGL_RED_SIZE, 1,
                    EGL10.EGL_GREEN_SIZE, 1,
                    EGL10.EGL_BLUE_SIZE, 1,
                    EGL10.EGL_ALPHA_SIZE, m_translucent ? 8 : 0,
                    EGL10.EGL_DEPTH_SIZE, m_depth,
                    EGL10.EGL_STENCIL_SIZE, m_stencil,
                    EGL10.EGL_NONE
            });
        }

        /**
         * Turns attribute values into names for the debug string; -1 is the default that the
         * descriptive queries get back when a query fails, so a failed query prints as DONT_CARE.
         * 0 and 1 are checked first and read as booleans, and any unlisted value prints as its
         * number.
         */
        String EGLConfigToString(int value) {
            if (value == -1) {
                return "DONT_CARE";
            }

            switch (value) {
                case 0: {
                    return "FALSE";
                }
                case 1: {
                    return "TRUE";
                }
                case EGL10.EGL_NONE: {
                    return "NONE";
                }
                case EGL10.EGL_SLOW_CONFIG: {
                    return "SLOW_CONFIG";
                }
                case EGL10.EGL_NON_CONFORMANT_CONFIG: {
                    return "NON_CONFORMANT_CONFIG";
                }
                default: {
                    return "" + value;
                }
            }
        }

        // Return a string that is a debug description of the specified EGL config.
        String GetConfigDescript(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Channel, depth and stencil sizes fall back to 0 when the query fails, and the
            // remaining attributes fall back to -1.
            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            int sb = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLE_BUFFERS, -1);
            int sm = findConfigAttrib(egl, display, config, EGL10.EGL_SAMPLES, -1);
            int c = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
            int nr = findConfigAttrib(egl, display, config, EGL10.EGL_NATIVE_RENDERABLE, -1);
            int st = findConfigAttrib(egl, display, config, EGL10.EGL_RENDERABLE_TYPE, -1);
            int surft = findConfigAttrib(egl, display, config, EGL10.EGL_SURFACE_TYPE, -1);
            StringBuilder builder = new StringBuilder();
            builder.append("RGBA(");
            builder.append(r);
            builder.append(",");
            builder.append(g);
            builder.append(",");
            builder.append(b);
            builder.append(",");
            builder.append(a);
            builder.append(") Depth/Stencil: ");
            builder.append(d);
            builder.append("/");
            builder.append(s);
            builder.append(", SampleBuffers: ");
            builder.append(sb);
            builder.append(", Samples: ");
            builder.append(sm);
            builder.append(", Caveat: ");
            builder.append(EGLConfigToString(c));
            builder.append(", Native renderable: ");
            builder.append(EGLConfigToString(nr));
            builder.append(", RenderableType: ");
            builder.append(st);
            builder.append(", SurfaceType: ");
            builder.append(surft);
            builder.append(", Bind To RGB: ");
            builder.append(findConfigAttrib(egl, display, config, EGL14.EGL_BIND_TO_TEXTURE_RGB, 1337));
            builder.append(", Bind To RGBA: ");
            builder.append(findConfigAttrib(egl, display, config, EGL14.EGL_BIND_TO_TEXTURE_RGBA, 1337));
            builder.append(", Max PBuffer W: ");
            builder.append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_WIDTH, 1337));
            builder.append(", Max PBuffer H: ");
            builder.append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_HEIGHT, 1337));
            builder.append(", Max PBuffer Pix: ");
            builder.append(findConfigAttrib(egl, display, config, EGL10.EGL_MAX_PBUFFER_PIXELS, 1337));
            return builder.toString();
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Reuses the shared out-array to receive the number of matching configs.
            int[] numConfig = mValue;

            // Two-pass query: with a null array and size 0, eglChooseConfig only counts the
            // matches; the second call fills an array of exactly that size. A failed call or a
            // count of zero throws instead of returning null.
            if (!egl.eglChooseConfig(display, mConfigSpec, null, 0, numConfig)) {
                throw new IllegalArgumentException("eglChooseConfig failed");
            }
            int numConfigs = numConfig[0];
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (!egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, numConfig)) {
                throw new IllegalArgumentException("eglChooseConfig#2 failed");
            }

            // Ranking is delegated to the overridable overload, which returns null when every
            // config fails its depth/stencil check; that case also throws.
            EGLConfig config = chooseConfig(egl, display, configs);
            if (config == null) {
                throw new IllegalArgumentException("No config chosen");
            }

            return config;
        }

        /**
         * The caller chooses the fallback for a failed eglGetConfigAttrib, e.g. 0 for sizes so
         * that a missing depth fails the depth check.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
                return mValue[0];
            }

            return defaultValue;
        }

        // Subclasses can adjust these values. The allowed values are the ints inside EGL10.EGL_CONFIG_CAVEAT
        protected int GetCaveatPriority(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Higher is better: no caveat 4, non-conformant 3, a failed query (-1) 2, slow 1, and
            // any other value 0. A config whose caveat cannot be read therefore ranks above a slow
            // one.
            int score = 0;

            int c = findConfigAttrib(egl, display, config, EGL10.EGL_CONFIG_CAVEAT, -1);
            switch (c) {
                case EGL10.EGL_NONE: {
                    score = 4;
                    break;
                }
                case EGL10.EGL_NON_CONFORMANT_CONFIG: {
                    score = 3;
                    break;
                }
                case EGL10.EGL_SLOW_CONFIG: {
                    score = 1;
                    break;
                }
                case -1: {
                    score = 2;
                    break;
                }
                default: {
                    break;
                }
            }
            return score;
        }

        // This function calculates the RGB difference from a perfect 888 config.
        // Subclasses can override if they have other priorities.
        protected int GetRGBDiff(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Lower is better. RGB 888 without alpha scores 0, RGBA 8888 scores 1, and RGB 565
            // scores (3+2+3)*2 = 16. Doubling the colour difference keeps the one alpha point
            // below any single-bit colour difference (2), so alpha only separates configs whose
            // colour differences are equal.
            int score = 0;

            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

            {
                int rdiff = Math.abs(r - 8);
                int gdiff = Math.abs(g - 8);
                int bdiff = Math.abs(b - 8);

                score = (rdiff + gdiff + bdiff) * 2;
                if (a != 0) score++;

            }
            return score;
        }

        // Helper that returns the pixel format
        protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Sizes that cannot be read become 0, which the five-argument overload then maps to
            // format 0.
            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

            return GetPixelFormat(egl, display, config, r, g, b, a);
        }

        // Subclasses can adjust these values:
        // selects the best config, first by the Caveat priority, then by the rgb difference
        protected EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            // A starting caveat of -1 is below the lowest possible score of 0, so the first config
            // that passes the depth/stencil check is always taken.
            EGLConfig bestConfig = null;
            int bestCaveatScore = -1;
            int bestScore = 1024 * 1024;

            for (EGLConfig config : configs) {
                // Configs under the view's depth (at least 16) or stencil are skipped again here;
                // if all are skipped the result stays null.
                int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (d < m_depth || s < m_stencil) continue;

                // find the score of the pixelformat (chose based properties)
                int caveat = GetCaveatPriority(egl, display, config);
                int diff = GetRGBDiff(egl, display, config);

                // if this score is better than the best score, then we have a new best config
                boolean bOverride;
                // Caveat strictly dominates, so a 565 config with no caveat (4, 16) beats an 8888
                // slow config (1, 1). On an equal caveat only a strictly smaller RGB difference
                // replaces the best, so among exact ties the earliest config in the EGL list wins.
                if (bestCaveatScore < caveat) {
                    bOverride = true;
                } else bOverride = bestCaveatScore == caveat && bestScore > diff;

                if (bOverride) {
                    bestCaveatScore = caveat;
                    bestScore = diff;
                    bestConfig = config;
                }
            }

            return bestConfig;
        }

        /**
         * Only for client version 2 is EGL_RENDERABLE_TYPE with EGL_OPENGL_ES2_BIT inserted before
         * the closing EGL_NONE. For the 13-int spec built here, the first 12 ints are copied
         * (dropping EGL_NONE), the pair goes at indices 12 and 13, and EGL_NONE at 14. Any other
         * version gets the spec back unchanged.
         */
        private int[] filterConfigSpec(int[] configSpec) {
            if (mEGLContextClientVersion != 2) {
                return configSpec;
            }
            /* We know none of the subclasses define EGL_RENDERABLE_TYPE.
             * And we know the configSpec is well formed.
             */
            int len = configSpec.length;
            int[] newConfigSpec = new int[len + 2];
            System.arraycopy(configSpec, 0, newConfigSpec, 0, len - 1);
            newConfigSpec[len - 1] = EGL10.EGL_RENDERABLE_TYPE;
            newConfigSpec[len] = EGL14.EGL_OPENGL_ES2_BIT;
            newConfigSpec[len + 1] = EGL10.EGL_NONE;
            return newConfigSpec;
        }

        // Subclasses can adjust these values:
        protected int GetPixelFormat(EGL10 egl, EGLDisplay display, EGLConfig config, int r, int g, int b, int a) {
            // here we map rgba values to the android PixelFormat defines
            if ((r == 8) && (g == 8) && (b == 8)) {
                // Only exact combinations map to a format: 8/8/8 needs alpha 8 or 0, so 8/8/8 with
                // alpha 2 falls through to the final 0.
                if (a == 8) {
                    return PixelFormat.RGBA_8888;
                } else if (a == 0) {
                    return PixelFormat.RGB_888;
                }
            } else if ((r == 5) && (b == 5)) {
                // Red and blue of 5 share this branch; green 6 without alpha gives 565, green 5
                // with 1-bit alpha gives 5551, and 5/6/5 with any alpha gives 0.
                if ((g == 6) && (a == 0)) {
                    return PixelFormat.RGB_565;
                } else if ((g == 5) && (a == 1)) {
                    return PixelFormat.RGBA_5551;
                }
            } else if ((r == 4) && (g == 4) && (b == 4)) {
                if (a == 4) {
                    return PixelFormat.RGBA_4444;
                }
            } else if ((r == 3) && (g == 3) && (b == 2)) {
                if (a == 0) {
                    return PixelFormat.RGB_332;
                }
            }
            // format unknown
            return 0;
        }
    }

    /**
     * Static and set by SetInputEnabled; while false, touches and keys do not reach the game.
     */
    private static boolean m_isInputEnabled = true;

    /**
     * GLSurfaceView calls these callbacks on its GL thread. The Renderer moves through three
     * phases: system init retried each frame, then the splash until game init, then game
     * rendering.
     */
    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * The last size from onSurfaceChanged or UpdateScreenSize; being static, it is shared by
         * every renderer instance.
         */
        private static int m_height;
        private static int m_width;

        private SplashScreen mSplash = null;

        private MortarGameActivity mActivity = null;


        private GameManager mGame = null;
        private Context mContext;
        /**
         * Stays true until SystemInit returns true; while it is true, neither game init nor game
         * rendering runs.
         */
        private boolean mIsInitializing = true;
        /**
         * Set by the view's onResume and cleared at the end of the next onDrawFrame. It therefore
         * suppresses at most one game render, and it is also used up by a frame that draws the
         * splash.
         */
        private boolean mSkipNextDraw = false;

        public Renderer(Context context, MortarGameActivity activity) {
            Log.i(TAG, "Rendererer constructor");
            mContext = context;
            mActivity = activity;

            // Created with the view, before setRenderer starts the GL thread; their GL work
            // happens later, inside the callbacks.
            mSplash = new SplashScreen(context, R.raw.splash);
            mGame = new GameManager(context, activity);


        }

        //need to register key events via this function so they propagate to Managers
        public void RegisterKeyEvent(KeyEvent event) {
            mGame.RegisterKeyEvent(event);
        }

        public void skipNextDraw() {
            mSkipNextDraw = true;
        }

        /**
         * Runs just before GameInit. The extras bundle goes to PushReceived only when it contains
         * the notification key as a string; missing extras or a missing key are only logged.
         */
        private void preGameInit() {
            Log.i(TAG, "Checking intent for launch from Notification, preGameInit");

            Bundle bundle = mActivity.getIntent().getExtras();
            if (bundle != null) {
                // App was closed, notification received and user tapped notification.
                // (if the user taps the notification then the activity is re/started
                // with a set of extras)
                String key = "com.taltatia.mortar.fromNotification";
                String msg = bundle.getString(key);
                if (msg != null) {
                    // if the launching Intent has the key it was launched from a notification
                    Log.i(TAG, "has fromNotification: " + msg);
                    NativeGameLib.PushReceived(bundle, false);
                } else {
                    Log.i(TAG, "fromNotification is null");
                }
            }
        }

        /**
         * The launch URI is forwarded only when the notification key is absent:
         * doInvokeGetLaunchURI starts true and turns false only when that key is found. A
         * notification launch therefore never reports its data URI, and this runs after GameInit,
         * unlike preGameInit.
         */
        private void postGameInit() {
            Log.i(TAG, "Checking intent for launch from Url, postGameInit");


            Bundle bundle = mActivity.getIntent().getExtras();
            boolean doInvokeGetLaunchURI = true;

            if (bundle != null) {
                // App was closed, notification received and user tapped notification.
                // (if the user taps the notification then the activity is re/started
                // with a set of extras)
                String key = "com.taltatia.mortar.fromNotification";
                String msg = bundle.getString(key);

                doInvokeGetLaunchURI = (msg == null);
            }

            {
                if (doInvokeGetLaunchURI) {
                    Uri target = mActivity.getIntent().getData();
                    if (target == null) {
                        Log.i(TAG, "launchuri is null");
                    } else {
                        Log.i(TAG, "launchURI is: " + target.toString());
                        NativeGameLib.LaunchedFromUrl(target.toString());
                    }
                }
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            // Called first on every frame, before any init or drawing.
            mActivity.waitForPendingEvents();


            if (mIsInitializing) {
                // SystemInit is retried on each frame until it returns true, while the splash
                // keeps drawing.
                mIsInitializing = !mGame.SystemInit(gl);
                Log.d(TAG, "game.SystemInit complete from Java");
            }

            if (mSplash != null) {
                mSplash.Render(gl);

                // Both conditions are required, so a splash that finishes before SystemInit
                // succeeds keeps rendering until init completes.
                if (mSplash.HasFinished() && !mIsInitializing) {
                    Log.d(TAG, "Splash finished.  GameInit");
                    // The order is: splash texture set as the startup texture, preGameInit,
                    // GameInit, postGameInit, native startup texture cleared, splash released.
                    // Setting mSplash to null sends later frames to the game branch, and the frame
                    // that finishes the splash draws no game frame.
                    mSplash.SetStartupTexture();

                    preGameInit(); // push received etc
                    mGame.GameInit();
                    postGameInit(); // launch url etc


                    NativeGameLib.SetStartupTexture(null, 0, 0, false);

                    mSplash.ReleaseResources(gl);
                    mSplash = null;
                }
            }
            else if (!mIsInitializing && !mSkipNextDraw) {
                // The game draws only once the splash is gone, init is done and no resume skip is
                // pending.
                mGame.Render(gl);
            }

            // Cleared on every frame, so a skip never lasts beyond one frame.
            mSkipNextDraw = false;

            if (USE_GFX_FIX) {
                gl.glFlush();
                gl.glFinish();
            }
        }


        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Records the size and sets a full-surface viewport. The splash releases its resources
            // and takes the new size, and the game receives the live gl.
            Renderer.m_width = width;
            Renderer.m_height = height;
            gl.glViewport(0, 0, width, height);

            if (mSplash != null) {
                mSplash.ReleaseResources(gl);
                mSplash.SetScreenSize(width, height);
            }

            mGame.onSurfaceChanged(gl, width, height);
        }

        /**
         * The same size bookkeeping without GL: the viewport is not set, the splash keeps its
         * resources, and the game gets a null gl.
         */
        public void UpdateScreenSize(int width, int height) {
            Renderer.m_width = width;
            Renderer.m_height = height;

            if (mSplash != null) {
                mSplash.SetScreenSize(width, height);
            }

            mGame.onSurfaceChanged(null, width, height);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Only the game is told about the new surface; the splash is handled in
            // onSurfaceChanged.
            mGame.onSurfaceCreated(gl, config);

        }
    }

    private Renderer m_renderer = null;


    private TouchInputHandler mTouchInputHandler = null;

    /** Set by init before the config chooser is built, which reads them; depth is never under 16. */
    private boolean m_translucent;
    private int m_depth;
    private int m_stencil;

    /**
     * Constructors are private; callers go through Construct or InternalConstruct. This form
     * passes depth 0, which init raises to 16, and stencil 0.
     */
    private MortarGameView(Context context, MortarGameActivity in_act) {
        super(context);
        init(false, 0, 0, context, in_act);
    }


    private MortarGameView(Context context, MortarGameActivity in_act, boolean translucent, int depth, int stencil) {
        super(context);
        init(translucent, depth, stencil, context, in_act);
    }

    /**
     * Returns the interface type; InternalConstruct returns the concrete class.
     */
    public static IMortarGameView Construct(Context context, MortarGameActivity activity) {
        return InternalConstruct(context, activity);
    }

    public static IMortarGameView Construct(Context context, MortarGameActivity in_act, boolean translucent, int depth, int stencil) {
        return InternalConstruct(context, in_act, translucent, depth, stencil);
    }

    public static MortarGameView InternalConstruct(Context context, MortarGameActivity activity) {
        return new MortarGameView(context, activity);
    }

    public static MortarGameView InternalConstruct(Context context, MortarGameActivity activity, boolean translucent, int depth, int stencil) {
        return new MortarGameView(context, activity, translucent, depth, stencil);
    }

    @Override
    public void UpdateScreenSize(int width, int height) {
        m_renderer.UpdateScreenSize(width, height);
    }

    /**
     * Writes the static flag that is read at the end of every onDrawFrame.
     */
    public void SetGfxFix(boolean value) {
        USE_GFX_FIX = value;
        Log.w(TAG, "Setting GFX Fix to " + value);
    }

    public boolean GetGfxFix() {
        return USE_GFX_FIX;
    }

    /**
     * Static, so it affects every view; touches still update the sound state while input is
     * disabled.
     */
    public void SetInputEnabled(boolean value) {
        m_isInputEnabled = value;
    }

    @Override
    public void RegisterKeyEvent(KeyEvent event) {
        // While input is disabled the event is dropped here, but onKeyDown and onKeyUp still
        // return true for trapped keys, so those keys stay consumed.
        if (m_isInputEnabled) {
            m_renderer.RegisterKeyEvent(event);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that HandleKey rejects return false, so the system still handles volume, call, home
        // and menu.
        if (HandleKey(keyCode, event)) {
            RegisterKeyEvent(event);
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (HandleKey(keyCode, event)) {
            RegisterKeyEvent(event);
            return true;
        }

        return false;
    }

    @Override
    public TouchInputHandler getTouchInputHandler() {
        return mTouchInputHandler;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (m_isInputEnabled) {
            mTouchInputHandler.onTouchEvent(motionEvent);
        }

        // The masked action is the action code alone, so down events of every pointer count as a
        // touch for the sound state.
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_DOWN) {
            SoundStateManager.onTouch();
        }

        // Returning true consumes the gesture, so the view keeps receiving its move and up events
        // even while input is disabled.
        return true;
    }


    /**
     * Any Throwable from building the multi-touch handler, errors included, falls back to the base
     * TouchInputHandler.
     */
    protected static TouchInputHandler CreateTouchHandler() {
        try {
            return new MultiTouchInputHandler();
        } catch (Throwable e) {
            Log.e(TAG, "Failed to create Multi-Touch handler, reason: " + e.getMessage());
            return new TouchInputHandler();
        }
    }


    @Override
    public void onResume() {
        // The skip is set before super.onResume restarts the GL thread, so the first frame after
        // resume does not render the game.
        Renderer r = m_renderer;
        if (r != null) {
            r.skipNextDraw();
        }
        super.onResume();
    }

    private void init(boolean translucent, int depth, int stencil, Context context, MortarGameActivity in_act) {
        // The same native version goes to the chooser, so a version 2 context also gets configs
        // limited to ES2 rendering.
        setEGLContextClientVersion(NativeGameLib.GLESVersion());

        mTouchInputHandler = CreateTouchHandler();

        // A translucent surface also makes the chooser ask for 8 alpha bits.
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        m_translucent = translucent;
        // For example, depth 0 becomes 16 and depth 24 stays 24.
        m_depth = Math.max(depth, 16);
        m_stencil = stencil;

        // GLSurfaceView needs the client version and the config chooser set before setRenderer.
        setEGLConfigChooser(new IntelligentConfigChooser(NativeGameLib.GLESVersion()));
        m_renderer = new Renderer(context, in_act);
        setRenderer(m_renderer);
    }


    /**
     * Drains every queued EGL error, logging each in hex, until eglGetError reports EGL_SUCCESS.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Cutouts exist from Android P; on older versions the insets are only passed on to the
        // superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = insets.getDisplayCutout();

            if (displayCutout != null) {
                // The safe insets are read and sent when the queued event runs on the GL thread,
                // so the native call is made on the render thread.
                queueEvent(() -> NativeGameLib.onViewInsetsUpdated(displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetRight(),
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetBottom()));
            }
        }

        return super.onApplyWindowInsets(insets);
    }

    /**
     * Returns true for every key except the six listed, and that result decides whether onKeyDown
     * and onKeyUp consume the key.
     */
    private boolean HandleKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Don't trap volume, call, home or menu keys.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return false;
            default:
                return true;

        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        // The view is its own SurfaceView; MultiTouchInputHandler divides touch coordinates by
        // this view's width and height.
        return this;
    }
}
