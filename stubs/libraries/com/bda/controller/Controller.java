// Plain stand-in for the MOGA controller SDK (a device, not served here). No controller is
// attached until a caller feeds one in: its keys, axes and state go to the listener on the
// listener's handler, as the device's service would send them.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    public static final int INFO_ACTIVE_DEVICE_COUNT = 2;

    private final Map<Integer, Float> mAxes = new HashMap<>();
    private final Map<Integer, Integer> mStates = new HashMap<>();
    private ControllerListener mListener;
    private Handler mHandler;
    private boolean mActive;

    private Controller() {
    }

    public static Controller getInstance(Context context) {
        return new Controller();
    }

    public boolean init() {
        mActive = true;
        return true;
    }

    public void exit() {
        mActive = false;
        mListener = null;
    }

    public void onPause() {
        mActive = false;
    }

    public void onResume() {
        mActive = true;
    }

    public void setListener(ControllerListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    public int getState(int state) {
        Integer value = mStates.get(state);
        return value == null ? 0 : value;
    }

    public int getInfo(int info) {
        return info == INFO_ACTIVE_DEVICE_COUNT && getState(StateEvent.STATE_CONNECTION) == StateEvent.ACTION_CONNECTED ? 1 : 0;
    }

    public float getAxisValue(int axis) {
        Float value = mAxes.get(axis);
        return value == null ? 0f : value;
    }

    /** Feeds a key press or release from the device. */
    public void feedKey(int keyCode, int action) {
        deliver(() -> mListener.onKeyEvent(new KeyEvent(keyCode, action)));
    }

    /** Feeds the device's axis values, axis then value; the listener then reads them back. */
    public void feedAxes(float... axisValues) {
        for (int i = 0; i + 1 < axisValues.length; i += 2) {
            mAxes.put((int) axisValues[i], axisValues[i + 1]);
        }
        deliver(() -> mListener.onMotionEvent(new MotionEvent()));
    }

    /** Feeds a change of the device's state, such as its connection or product version. */
    public void feedState(int state, int action) {
        mStates.put(state, action);
        deliver(() -> mListener.onStateEvent(new StateEvent(state, action)));
    }

    private void deliver(Runnable event) {
        if (mActive && mListener != null) {
            mHandler.post(() -> {
                if (mListener != null) {
                    event.run();
                }
            });
        }
    }
}
