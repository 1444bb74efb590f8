package com.taltatia.mortar;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchInputHandler extends TouchInputHandler {
    /**
     * Coordinates are divided by the view size, so native code gets 0..1 across the surface.
     * Example: x 540 on a 1080-wide view gives 0.5.
     */
    private void SendIndividualTouchEvent(MotionEvent event, int index) {
        // get the correct view and dimensions for correct touch normalisation
        View view = MortarGameActivity.sActivity.mView.getSurfaceView();

        NativeGameLib.touchEvent(
                event.getAction(),
                event.getEventTime(),
                event.getPointerId(index),
                event.getX(index) / view.getWidth(),
                event.getY(index) / view.getHeight(),
                event.getPressure(index),
                event.getSize(index));
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (!hasFocus) {
            // lost focus so don't pass through events (when paused)
            return;
        }

        int pointerCount = event.getPointerCount();
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;

        switch (maskedAction) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Only note which pointer triggered the event
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                SendIndividualTouchEvent(event, index);
                break;
            default:
                // Add one event for each pointer
                for (int i = 0; i < pointerCount; ++i) {
                    SendIndividualTouchEvent(event, i);
                }
                break;
        }
    }
}
