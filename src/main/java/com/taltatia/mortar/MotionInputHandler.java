/*
 * Forwards game controller axes to the native game, dropping events while focus is lost and events
 * from pointer sources. Each event makes four native calls on its device id: channel 0 for the
 * left trigger or brake, 1 for the right trigger or gas, 2 for X/Y or hat, and 3 for RX/RY or
 * Z/RZ. onFocusLost and onFocusRetrieved toggle the focus flag.
 */
package com.taltatia.mortar;

import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

public class MotionInputHandler {
    protected boolean hasFocus = true;

    public void onMotionEvent(MotionEvent evt) {
        if (!hasFocus) {
            // lost focus so don't pass through events (when paused)
            return;
        }


        // ignore pointer sources such as touchscreens and mice
        if ((evt.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {

            return;

        }

        int id = evt.getDeviceId();
        // triggers
        {
            // The larger of the two trigger axes is reported, with ties going to the trigger; for
            // example, LTRIGGER 0.2 and BRAKE 0.7 send 0.7.
            if (evt.getAxisValue(MotionEvent.AXIS_LTRIGGER) >= evt.getAxisValue(MotionEvent.AXIS_BRAKE))
                NativeGameLib.motionEvent(id, 0, evt.getAxisValue(MotionEvent.AXIS_LTRIGGER), 0);
            else
                NativeGameLib.motionEvent(id, 0, evt.getAxisValue(MotionEvent.AXIS_BRAKE), 0);
            if (evt.getAxisValue(MotionEvent.AXIS_RTRIGGER) >= evt.getAxisValue(MotionEvent.AXIS_GAS))
                NativeGameLib.motionEvent(id, 1, evt.getAxisValue(MotionEvent.AXIS_RTRIGGER), 0);
            else
                NativeGameLib.motionEvent(id, 1, evt.getAxisValue(MotionEvent.AXIS_GAS), 0);

        }


        int[][] dpadIndexes = {
                {MotionEvent.AXIS_X, MotionEvent.AXIS_Y},
                {MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y},
        };

        int[][] thumbIndexes = {
                {MotionEvent.AXIS_RX, MotionEvent.AXIS_RY},
                {MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ},

        };

        // DPAD
        {
            float x, y;

            // X2 Y2
            {
                x = 0;
                y = 0;

                // Each component keeps the value with the largest magnitude, chosen independently:
                // AXIS_X -0.9 beats HAT_X 0.5, giving x = -0.9. All-zero axes send 0.
                for (int i = 0; i < dpadIndexes.length; i++) {
                    float ax = evt.getAxisValue(dpadIndexes[i][0]);
                    float ay = evt.getAxisValue(dpadIndexes[i][1]);

                    if (Math.abs(ax) > Math.abs(x)) {
                        x = ax;
                    }

                    if (Math.abs(ay) > Math.abs(y)) {
                        y = ay;
                    }

                }
                NativeGameLib.motionEvent(id, 2, x, y);
            }

            {
                x = y = 0;

                for (int i = 0; i < thumbIndexes.length; i++) {
                    float ax = evt.getAxisValue(thumbIndexes[i][0]);
                    float ay = evt.getAxisValue(thumbIndexes[i][1]);

                    if (Math.abs(ax) > Math.abs(x)) {
                        x = ax;
                    }

                    if (Math.abs(ay) > Math.abs(y)) {
                        y = ay;
                    }
                }
                NativeGameLib.motionEvent(id, 3, x, y);
            }
        }
    }

    public void onFocusLost() {
        hasFocus = false;
        Log.i("taltatia.Mortar", "Motion has lost focus");
    }

    public void onFocusRetrieved() {
        hasFocus = true;
        Log.i("taltatia.Mortar", "Motion has gained focus");
    }
}
