package com.zenbevio.lifecycle;

import android.content.Context;

/**
 * Holder for the exit-related entry point.
 */
public class ExitHelper {

    /**
     * Does nothing.
     */
    public static void initialize(Context context) {}
}
