package com.taltatia.mortar;

import static org.robolectric.util.ReflectionHelpers.setStaticField;

import com.taltatia.standin.Device;
import com.taltatia.standin.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Each test starts as a fresh process would: the app's static state and the engine stand-in anew. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h450dp-land")
public abstract class AppTestBase {
    protected final Device device = new Device(false);

    @Before
    public void freshProcess() {
        Engine.reset();
        // Static fields outlive a test inside the same JVM. Without these resets, each test would
        // see the state left by the previous one.
        setStaticField(SplashActivity.class, "isActivityLaunched", false);
        setStaticField(SplashActivity.class, "sharedPrefs", null);
        setStaticField(MortarGameActivity.class, "s_uri", null);
        setStaticField(SoundStateManager.class, "m_isPaused", false);
        setStaticField(SoundStateManager.class, "m_screenLocked", false);
        setStaticField(SoundStateManager.class, "m_soundSystemPaused", false);
        setStaticField(SoftKeyboard.class, "m_textEditor", null);
        setStaticField(MortarGameView.class, "m_isInputEnabled", true);
        setStaticField(Reachability.class, "s_firstTime", true);
        setStaticField(Reachability.class, "s_currentThread", null);
        setStaticField(HBSupport.class, "sID", null);
        // Reset because a test that makes OpenSL fail leaves it false.
        GameManager.UsingOpenSL = true;
        MortarDialog.sDialogs.clear();
    }

    /** Starts the app from its launcher and runs it until the game has stepped once. */
    protected MortarGameActivity startGame() {
        return device.start(null, 1);
    }

    protected static List<String> calls(String... prefixes) {
        return Engine.calls(prefixes);
    }

    /** Waits for work that the game view's GL thread runs, such as queued events. */
    protected static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart: about 2 s in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checked once more, so the result reflects the state after the last sleep.
        return condition.getAsBoolean();
    }
}
