package com.taltatia.mortar;

import android.view.MotionEvent;

/**
 * Used when MotionInputHandler can't be made: it passes nothing on.
 */
public class NullMotionInputHandler extends MotionInputHandler {
    /**
     * Drops every event, so no controller axis ever reaches the engine.
     */
    @Override
    public void onMotionEvent(MotionEvent evt) {
    }
}
