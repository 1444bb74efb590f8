/*
 * Drives the app through start-up, frames, pause and resume, and exit, checking what Engine
 * records and what the Android shadows observe. It covers splash video choice, the initialisation
 * order, key queuing, quit and restart requests, saving on pause, surface re-creation, the GL10
 * splash path, screen resizing, immersive mode, the launcher activity and the EGL config chooser.
 * Work that runs on the game view's GL thread is awaited with eventually or by driving frames.
 * Main-thread work is run with Device.idle.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.taltatia.standin.Device;
import com.taltatia.standin.DeviceGL;
import com.taltatia.standin.Engine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

/** Start, game loop, quit, restart and pause. */
public class GameStartTest extends AppTestBase {
    @Test
    public void splashPicksTheVideoForTheScreenRatioAndPlaysBothInTurn() {
        // The 800 by 450 screen is exactly 16:9. The first video plays at full volume, then the
        // second, and after both the splash activity finishes.
        SplashActivity splash = device.launch(Device.launcherIntent(null));
        assertTrue(device.video().getVideoURIString().endsWith("/raw/hbp_16x9"));
        assertEquals(1f, shadowOf(device.playVideoThrough()).getLeftVolume(), 0f);
        assertTrue(device.video().getVideoURIString().endsWith("/raw/h_16x9"));
        device.playVideoThrough();
        assertTrue(splash.isFinishing());

        // The widest video whose ratio does not exceed the screen's is chosen. 1024/768 is 1.33,
        // giving 4x3. 1700/1000 is 1.7, which is below 16:9 (1.78), so 16x10 (1.6) is chosen.
        // 2340/1080 is 2.17, which is exactly 19.5:9. The boolean selects the hbp set or the h
        // set.
        assertEquals("/raw/hbp_4x3", splash.GetSplashVideoResource(true, 1024, 768));
        assertEquals("/raw/h_16x10", splash.GetSplashVideoResource(false, 1700, 1000));
        assertEquals("/raw/h_19_5x9", splash.GetSplashVideoResource(false, 2340, 1080));
        // narrower than every video: the narrowest
        assertEquals("/raw/hbp_4x3", splash.GetSplashVideoResource(true, 450, 800));
    }

    @Test
    public void splashPlaysMutedOnceMusicIsSwitchedOff() {
        device.launch(Device.launcherIntent(null));
        // The music switch is persisted, so a fresh process still plays both videos at volume 0.
        SplashActivity.SwitchMusicEnabled();
        freshProcess();

        device.launch(Device.launcherIntent(null));
        assertEquals(0f, shadowOf(device.playVideoThrough()).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(device.playVideoThrough()).getLeftVolume(), 0f);
    }

    @Test
    public void gameOpensWithTheSplashIntentsExtrasAndUri() {
        // The launch URI and extras travel through the splash to the game's intent, with the URI
        // carried in the "uri" extra.
        device.launch(Device.launcherIntent("mortar://open?level=3").putExtra("campaign", "spring"));
        device.playVideoThrough();
        device.playVideoThrough();
        Intent intent = device.openGame().getIntent();
        assertEquals("spring", intent.getStringExtra("campaign"));
        assertEquals("mortar://open?level=3", intent.getStringExtra("uri"));
    }

    @Test
    public void initialisationRunsInStepsThenTheGameSteps() {
        startGame();
        // SystemInit gets the 800 by 450 size from the test qualifiers. The startup texture is 64
        // by 64 by 4 = 16384 bytes and is cleared with null after GameInit. Java sound only starts
        // when OpenSL fails.
        assertEquals(Arrays.asList("InitDeviceProperties()", "InitFileManager", "InitOpenSLSoundManager(true)",
                "SystemInit(800, 450, \"en\")", "SetStartupTexture(byte[16384], 64, 64, false)", "GameInit()",
                "SetStartupTexture(null, 0, 0, false)", "step()"),
                names(calls("Init", "SystemInit", "SetStartupTexture", "GameInit", "step")));
        assertTrue(GameManager.UsingOpenSL);
    }

    @Test
    public void javaSoundManagerTakesOverWhenOpenSLFails() {
        Engine.openSLAvailable = false;
        startGame();
        assertEquals(Arrays.asList("InitOpenSLSoundManager(true)", "InitJavaSoundManager()"), calls("InitOpenSL", "InitJava"));
        assertFalse(GameManager.UsingOpenSL);
    }

    @Test
    public void keysReachTheEngineOnTheNextFrameAndSystemKeysDont() {
        MortarGameActivity game = startGame();
        // The game key is consumed but the volume key is not. Keys are queued and only reach the
        // engine on the next frame. 96 is KEYCODE_BUTTON_A, and -1 is the device id of a KeyEvent
        // built without one.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(calls("keyEvent").isEmpty());
        device.frame();
        assertEquals(Arrays.asList("keyEvent(96, true, false, -1)"), calls("keyEvent"));
    }

    @Test
    public void quitRequestShowsTheQuitDialogWhoseButtonsAnswer() {
        startGame();
        // The request is noticed during a frame. The negative button answers false, and a second
        // request answered with the positive button sends true.
        Engine.quitRequested.set(true);
        device.frame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.idle();
        Engine.quitRequested.set(true);
        device.frame();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Arrays.asList("confirmQuitRequest(false)", "confirmQuitRequest(true)"), calls("confirmQuitRequest"));
    }

    @Test
    public void engineStoppingFinishesTheActivity() {
        MortarGameActivity game = startGame();
        // Once the engine stops, the activity finishes and later frames make no further step
        // calls.
        Engine.running = false;
        device.frame();
        assertTrue(game.isFinishing());
        int steps = calls("step").size();
        device.frame();
        assertEquals(steps, calls("step").size());
    }

    @Test
    public void restartRequestSetsAnAlarmAndFinishes() {
        MortarGameActivity game = startGame();
        // A restart schedules the game activity at least 3 seconds ahead, then finishes.
        Engine.restartRequested.set(true);
        long before = ShadowSystem.currentTimeMillis();
        device.frame();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime >= before + 3000);
        assertEquals(MortarGameActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseSavesAndFallsBackToAPlainSave() throws InterruptedException {
        startGame();
        // The save is first tried with a 3000 ms limit. The fallback save and onPause run on the
        // GL thread, hence eventually.
        Engine.saveSucceeds = false;
        device.game.pause();
        assertEquals(Arrays.asList("trySaveOnExit(3000)"), calls("trySaveOnExit"));
        assertTrue(eventually(() -> calls("saveOnExit").size() == 1 && calls("onPause").size() == 1));
    }

    @Test
    public void recreatedSurfaceResumesWithTheSplashPixels() {
        startGame();
        // A new surface sends the splash pixels through onResume. With resumeSteps at 2,
        // onResumeStep is called three times before stepping resumes.
        Engine.resumeSteps = 2;
        device.createSurface();
        assertEquals(Arrays.asList("onResume(byte[16384], 64, 64, false)"), calls("onResume("));
        int steps = calls("step").size();
        device.framesUntil(() -> calls("step").size() > steps, 10);
        assertEquals(3, calls("onResumeStep").size());
    }

    @Test
    public void splashDrawsThroughGL10WhenTheEngineAsksForVersion1() {
        // With GLES version 1 the splash draws through GL10, and its texture is deleted after the
        // last draw.
        Engine.glesVersion = 1;
        startGame();
        List<String> gl = DeviceGL.calls(device.gl);
        assertTrue(gl.containsAll(Arrays.asList("glDisableClientState", "glGenTextures", "glTexImage2D", "glDrawArrays")));
        assertTrue(gl.lastIndexOf("glDeleteTextures") > gl.lastIndexOf("glDrawArrays"));
    }

    @Test
    public void screenResolutionResizesTheSurfaceAndTellsTheEngine() {
        startGame();
        // The new resolution triggers a second SystemInit with 1280 by 720.
        MortarGameActivity.SetScreenResolution(1280, 720);
        Device.idle();
        assertEquals("SystemInit(1280, 720, \"en\")", calls("SystemInit").get(1));
    }

    @Test
    public void immersiveModeIsRestoredEveryThreeSeconds() {
        MortarGameActivity game = startGame();
        View surface = game.mView.getSurfaceView();
        // Immersive sticky is set on the surface. Clearing the flags, then advancing the main
        // looper by 3 seconds, brings them back.
        assertTrue((surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        surface.setSystemUiVisibility(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue((surface.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void launcherActivityOpensTheGameOnlyWhenRoot() {
        // As task root, the launcher starts the game and finishes. When not root, it finishes
        // without starting anything.
        MortarGameLauncherActivity root = Robolectric.buildActivity(MortarGameLauncherActivity.class).setup().get();
        assertEquals(MortarGameActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(root.isFinishing());

        MortarGameLauncherActivity other = Robolectric.buildActivity(MortarGameLauncherActivity.class).create().get();
        shadowOf(other).setIsTaskRoot(false);
        other.onStart();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void configChooserRanksByCaveatThenColourAndNeedsDepth() {
        startGame();
        MortarGameView view = (MortarGameView) device.view;
        // The running view picked the fourth of DeviceGL's configs. The chooser built with 2
        // places EGL_RENDERABLE_TYPE at index 12 of its spec.
        assertEquals(DeviceGL.CONFIGS.get(3), device.config);
        MortarGameView.IntelligentConfigChooser chooser = view.new IntelligentConfigChooser(2);
        assertEquals(EGL10.EGL_RENDERABLE_TYPE, chooser.mConfigSpec[12]);
        DeviceGL.Config slow888 = new DeviceGL.Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_SLOW_CONFIG);
        DeviceGL.Config shallow = new DeviceGL.Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 8, EGL10.EGL_CONFIG_CAVEAT, EGL10.EGL_NONE);
        EGL10 egl = DeviceGL.egl10();
        // A config with the slow caveat loses to one without a caveat. A config whose depth is
        // only 8 bits is rejected, giving null.
        assertEquals(DeviceGL.CONFIGS.get(0), chooser.chooseConfig(egl, null, new EGLConfig[] {slow888, DeviceGL.CONFIGS.get(0)}));
        assertNull(chooser.chooseConfig(egl, null, new EGLConfig[] {shallow}));
    }

    @Test
    public void configChooserGivesATranslucentViewAlphaAndTheDepthAndStencilAskedFor() {
        MortarGameActivity game = startGame();
        // A translucent view asking for no depth or stencil, and an opaque one asking for 24-bit
        // depth and 8-bit stencil, both get the second of DeviceGL's configs.
        for (MortarGameView view : Arrays.asList(MortarGameView.InternalConstruct(game, game, true, 0, 0),
                MortarGameView.InternalConstruct(game, game, false, 24, 8))) {
            GLSurfaceView.EGLConfigChooser chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
            assertEquals(DeviceGL.CONFIGS.get(1), chooser.chooseConfig(DeviceGL.egl10(), null));
        }
    }

    /** The calls, with InitFileManager's paths left out. */
    private static List<String> names(List<String> calls) {
        // InitFileManager's arguments are filesystem paths that differ between machines, so its
        // entry is reduced to the bare name.
        calls.replaceAll(call -> call.startsWith("InitFileManager") ? "InitFileManager" : call);
        return calls;
    }
}
