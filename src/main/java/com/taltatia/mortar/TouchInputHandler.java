package com.taltatia.mortar;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Single-pointer touch handler: sends the first pointer, normalised to the surface, to the native
 * game.
 */
public class TouchInputHandler {
    protected boolean hasFocus = true;

    public void onTouchEvent(MotionEvent event) {
        if (!hasFocus) {
            // lost focus so don't pass through events (when paused)
            return;
        }

        // Depends on MortarGameActivity.sActivity and its view being set before any touch arrives.
        View view = MortarGameActivity.sActivity.mView.getSurfaceView();

        // Only pointer 0 is sent; getAction can carry a pointer index in its upper bits for
        // multi-touch events. Coordinates are divided by the view size: x = 400 on an 800-wide
        // view sends 0.5.
        NativeGameLib.touchEvent(
                event.getAction(),
                event.getEventTime(),
                event.getPointerId(0),
                event.getX() / view.getWidth(),
                event.getY() / view.getHeight(),
                event.getPressure(),
                event.getSize());
    }

    public void onFocusLost() {
        hasFocus = false;
        Log.i("taltatia.Mortar", "Touch has lost focus");
    }

    public void onFocusRetrieved() {
        hasFocus = true;
        Log.i("taltatia.Mortar", "Touch has gained focus");
    }
}
