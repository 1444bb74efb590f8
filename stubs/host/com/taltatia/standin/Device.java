// The host's part of a device, for the start command and the tests (Robolectric is the host here):
// it launches the app from its launcher intent, plays the splash videos through as the media player
// would, opens the game activity that the splash starts, and does the GL thread's part with the
// DeviceGL stand-in, a frame at a time with the main looper idled between frames.
package com.taltatia.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.widget.VideoView;

import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.R;
import com.taltatia.mortar.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class Device {
    private final boolean mPrint;
    public final GL10 gl = DeviceGL.gl10();
    public ActivityController<SplashActivity> splash;
    public ActivityController<MortarGameActivity> game;
    public GLSurfaceView view;
    public GLSurfaceView.Renderer renderer;
    public EGLConfig config;

    public Device(boolean print) {
        mPrint = print;
    }

    /** Prints the step and what the engine stand-in received since the last one. */
    public void report(String step) {
        if (mPrint) {
            System.out.println("== " + step);
            for (String call : Engine.takeNew()) {
                System.out.println("   engine <- " + call);
            }
        }
    }

    public static Intent launcherIntent(String uri) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (uri != null && !uri.isEmpty()) {
            intent.setData(Uri.parse(uri));
        }
        return intent;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public SplashActivity launch(Intent launcher) {
        splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        idle();
        report("SplashActivity launched: " + launcher + ", video " + video().getVideoURIString());
        return splash.get();
    }

    public ShadowVideoView video() {
        VideoView videoView = splash.get().findViewById(R.id.videoView);
        return shadowOf(videoView);
    }

    /** Prepares and completes the video now playing, as the media player would; gives its player. */
    public MediaPlayer playVideoThrough() {
        ShadowVideoView video = video();
        String played = video.getVideoURIString();
        MediaPlayer player = new MediaPlayer();
        player.setVolume(1, 1);
        if (video.getOnPreparedListener() != null) {
            video.getOnPreparedListener().onPrepared(player);
        }
        video.getOnCompletionListener().onCompletion(player);
        idle();
        report("video completed: " + played + " (volume " + shadowOf(player).getLeftVolume() + ")");
        return player;
    }

    /** Starts the activity that the splash started, gives it focus and takes its game view. */
    public MortarGameActivity openGame() {
        return openGame(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Starts the game activity from the intent, gives it focus and takes its game view. */
    public MortarGameActivity openGame(Intent next) {
        game = Robolectric.buildActivity(MortarGameActivity.class, next).setup();
        game.windowFocusChanged(true);
        idle();
        view = (GLSurfaceView) game.get().mViewContainer.getChildAt(0);
        renderer = ReflectionHelpers.getField(view, "mRenderer");
        report("MortarGameActivity opened with " + next + " extras " + next.getExtras());
        return game.get();
    }

    /** Creates the surface: the view's config chooser picks the EGL config, then the renderer is told. */
    public void createSurface() {
        GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
        config = chooser.chooseConfig(DeviceGL.egl10(), null);
        renderer.onSurfaceCreated(gl, config);
        renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
        report("surface created " + view.getWidth() + "x" + view.getHeight() + " with " + config);
    }

    public void frame() {
        // This draws on the calling thread and then runs the main looper; on a device, frames come
        // from the GL thread while the main thread runs alongside.
        renderer.onDrawFrame(gl);
        idle();
    }

    /** Draws frames until the condition holds, letting background tasks finish; false if it never does. */
    public boolean framesUntil(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
            frame();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return condition.getAsBoolean();
    }

    public static int count(String prefix) {
        return Engine.calls(prefix).size();
    }

    /** Launches the app and runs it until the game has initialised and stepped the given frames. */
    public MortarGameActivity start(String uri, int steps) {
        launch(launcherIntent(uri));
        playVideoThrough();
        playVideoThrough();
        openGame();
        createSurface();
        framesUntil(() -> count("step") >= steps, 500);
        report("game initialised and stepped " + steps + " frames");
        return game.get();
    }
}
