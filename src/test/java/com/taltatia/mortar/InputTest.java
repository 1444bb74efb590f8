/*
 * Feeds a started MortarGameActivity synthetic touch, joystick, controller-library and
 * window-inset events, and checks the engine calls they produce. Touch coordinates reach the
 * engine as fractions of the surface; the expected values fit an 800 by 450 surface. Joystick axes
 * are folded into four axis reports for each device. Lost window focus, or input disabled through
 * SetInputEnabled(false), stops forwarding until it is restored. Controllers attach from the
 * InputManager device list or from the bundled Controller fed by feedState, feedKey and feedAxes,
 * and detach by id.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.bda.controller.Controller;
import com.taltatia.standin.Device;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputManager;

import java.util.Arrays;
import java.util.List;

/** Touch, keys' neighbours (gamepad axes), controllers, focus and insets. */
public class InputTest extends AppTestBase {
    /** A touch event with a pointer at each (x, y) pair, ids counting from 0. */
    private static MotionEvent touch(int action, float... xy) {
        // Values are read in pairs; integer division drops a trailing odd value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their index, so the id in each touchEvent matches the pointer's
            // position in the argument list.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The event time of 10 appears as the second value of every touchEvent, and
        // SOURCE_TOUCHSCREEN marks the event as touch.
        return MotionEvent.obtain(0, 10, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static List<String> touches() {
        List<String> found = calls("touchEvent");
        // Each recorded call is cut at ", 1.0, 0.0)" so that only the action, time, pointer id, x
        // and y remain to compare.
        found.replaceAll(call -> call.substring(0, call.indexOf(", 1.0, 0.0)")));
        return found;
    }

    @Test
    public void touchesReachTheEngineAsFractionsOfTheSurfaceAndResumeSound() {
        MortarGameActivity game = startGame();
        // Sound is paused first so the test can show that the first touch resumes it; the pause
        // and resume pair is expected.
        SoundStateManager.onPause();
        game.mView.getSurfaceView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        // A two-pointer move gives one touchEvent per pointer, with action 2 and ids 0 and 1; for
        // example 200/800 = 0.25 and 45/450 = 0.1.
        game.mView.getSurfaceView().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 45, 600, 450));
        // POINTER_DOWN with pointer index 1 shifted in gives action 5 | 256 = 261. Only the
        // pointer that went down is reported: (800, 90) becomes 800/800 = 1.0 and 90/450 = 0.2.
        game.mView.getSurfaceView().dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 800, 90));
        assertEquals(Arrays.asList("touchEvent(0, 10, 0, 0.5, 0.5", "touchEvent(2, 10, 0, 0.25, 0.1", "touchEvent(2, 10, 1, 0.75, 1.0",
                "touchEvent(261, 10, 1, 1.0, 0.2"), touches());
        assertEquals(Arrays.asList("pauseAudioSL()", "resumeAudioSL()"), calls("pauseAudioSL", "resumeAudioSL"));
    }

    @Test
    public void disabledInputKeepsTouchesAndKeysFromTheEngineUntilEnabled() {
        MortarGameActivity game = startGame();
        MortarGameView view = (MortarGameView) game.mView;
        view.SetInputEnabled(false);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // A frame is run so that any queued input would have reached the engine before the check.
        device.frame();
        assertTrue(calls("touchEvent", "keyEvent").isEmpty());
        view.SetInputEnabled(true);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        assertEquals(1, calls("touchEvent").size());
    }

    @Test
    public void plainTouchHandlerSendsTheFirstPointerAndNothingWithoutFocus() {
        startGame();
        TouchInputHandler handler = new TouchInputHandler();
        // The plain handler reports only the first pointer of this two-pointer move, and after
        // onFocusLost the down event below sends nothing.
        handler.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 45, 600, 450));
        handler.onFocusLost();
        handler.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        assertEquals(Arrays.asList("touchEvent(2, 10, 0, 0.25, 0.1"), touches());
    }

    @Test
    public void lostFocusStopsTouchAndMotionUntilRegained() {
        MortarGameActivity game = startGame();
        // The two expected focus calls come from start-up and from this loss; the motion handler's
        // own onFocusLost below adds no engine call.
        device.game.windowFocusChanged(false);
        game.mView.getSurfaceView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        game.getMotionInputHandler().onFocusLost();
        game.dispatchGenericMotionEvent(gamepad(MotionEvent.AXIS_X, 1));
        assertEquals(Arrays.asList("onFocusRetrieved()", "onFocusLost()"), calls("onFocus"));
        assertTrue(calls("touchEvent", "motionEvent").isEmpty());
        // Regaining focus restores touch forwarding, as the single touchEvent shows.
        device.game.windowFocusChanged(true);
        game.mView.getSurfaceView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 225));
        assertEquals(1, calls("touchEvent").size());
    }

    /** A joystick event from device 3 with the given axis, value pairs. */
    private static MotionEvent gamepad(float... axisValues) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        properties[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        for (int i = 0; i < axisValues.length; i += 2) {
            // Axis ids travel as floats in the varargs and are cast back to int.
            coords[0].setAxisValue((int) axisValues[i], axisValues[i + 1]);
        }
        // Device id 3 becomes the first value of each motionEvent.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 3, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void gamepadAxesTakeTheLargerTriggerAndStickValuesAndIgnorePointers() {
        MortarGameActivity game = startGame();
        // Axis 0 takes the larger of LTRIGGER 0.2 and BRAKE 0.7, giving 0.7, and axis 1 takes
        // RTRIGGER 0.9 over GAS 0.1. The stick axes keep the value of larger magnitude: HAT_X -1
        // beats X 0.2, Z -0.5 beats RX 0.125, and RY 0.5 beats RZ 0.25.
        game.dispatchGenericMotionEvent(gamepad(MotionEvent.AXIS_LTRIGGER, 0.2f, MotionEvent.AXIS_BRAKE, 0.7f,
                MotionEvent.AXIS_RTRIGGER, 0.9f, MotionEvent.AXIS_GAS, 0.1f, MotionEvent.AXIS_X, 0.2f, MotionEvent.AXIS_HAT_X, -1,
                MotionEvent.AXIS_Y, 0.25f, MotionEvent.AXIS_RX, 0.125f, MotionEvent.AXIS_Z, -0.5f, MotionEvent.AXIS_RY, 0.5f, MotionEvent.AXIS_RZ, 0.25f));
        // A hover event from the touchscreen source is not a joystick event, so it adds no
        // motionEvent.
        game.dispatchGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 1, 1));
        assertEquals(Arrays.asList("motionEvent(3, 0, 0.7, 0.0)", "motionEvent(3, 1, 0.9, 0.0)", "motionEvent(3, 2, -1.0, 0.25)",
                "motionEvent(3, 3, -0.5, 0.5)"), calls("motionEvent"));
    }

    @Test
    public void gameControllersAttachByIdWhenGamepadAndJoystickAndDetach() {
        // The shadow InputManager is filled before the game starts so that the scan at start-up
        // sees both devices.
        ShadowInputManager inputs = Shadow.extract(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
        inputs.addInputDevice(new InputDevice.Builder().setId(5).setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        // Device 6 is a gamepad without the joystick source, so it is not attached at start-up or
        // when it is added later.
        inputs.addInputDevice(new InputDevice.Builder().setId(6).setName("Buttons").setSources(InputDevice.SOURCE_GAMEPAD).build());
        MortarGameActivity game = startGame();
        assertEquals("onGameControllerAttach(5, \"Pad\")", calls("onGameControllerAttach").get(0));
        game.mAndroidGameControllerManager.onInputDeviceAdded(6);
        game.mAndroidGameControllerManager.onInputDeviceRemoved(5);
        assertTrue(calls("onGameControllerAttach(6").isEmpty());
        assertEquals(Arrays.asList("onGameControllerDetach(5)"), calls("onGameControllerDetach"));
    }

    @Test
    public void mogaControllerKeysAxesAndConnectionReachTheEngine() {
        MortarGameActivity game = startGame();
        Controller moga = game.mMogaController.mController;
        moga.feedState(4, 1);
        moga.feedState(1, 1);
        // Pending work is run so that the attach is reported before the key and axis events that
        // follow.
        Device.idle();
        // BUTTON_A pressed arrives as key 96 with pressed true; the BUTTON_C release below arrives
        // as key code 0 with pressed false.
        moga.feedKey(com.bda.controller.KeyEvent.KEYCODE_BUTTON_A, com.bda.controller.KeyEvent.ACTION_DOWN);
        moga.feedKey(android.view.KeyEvent.KEYCODE_BUTTON_C, com.bda.controller.KeyEvent.ACTION_UP);
        // Three axes give four motionEvents: LTRIGGER 0.5 on axis 0, a zero report on axis 1, X -1
        // on axis 2 and RZ 0.25 as the second value of axis 3.
        moga.feedAxes(MotionEvent.AXIS_LTRIGGER, 0.5f, MotionEvent.AXIS_X, -1, MotionEvent.AXIS_RZ, 0.25f);
        // This state change produces the detach, which comes last in the expected list.
        moga.feedState(1, 0);
        Device.idle();
        assertEquals(Arrays.asList("onGameControllerAttach(666999, \"Moga Pro Controller\")", "keyEvent(96, true, false, 666999)",
                "keyEvent(0, false, false, 666999)", "motionEvent(666999, 0, 0.5, 0.0)", "motionEvent(666999, 1, 0.0, 0.0)",
                "motionEvent(666999, 2, -1.0, 0.0)", "motionEvent(666999, 3, 0.0, 0.25)", "onGameControllerDetach(666999)"),
                calls("onGameController", "keyEvent", "motionEvent"));
    }

    @Test
    public void windowInsetsReachTheEngine() throws InterruptedException {
        MortarGameActivity game = startGame();
        // Cutout insets of left 10, top 20, right 30 and bottom 40 reach the engine as (10, 30,
        // 20, 40), that is left, right, top, bottom.
        DisplayCutout cutout = new DisplayCutout(Insets.of(10, 20, 30, 40), null, null, null, null);
        game.mView.getSurfaceView().onApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        // The update arrives asynchronously, so the test waits until the recorded list matches.
        assertTrue(eventually(() -> calls("onViewInsetsUpdated").equals(Arrays.asList("onViewInsetsUpdated(10, 30, 20, 40)"))));
    }
}
