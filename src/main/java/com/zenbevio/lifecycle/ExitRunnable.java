package com.zenbevio.lifecycle;

/**
 * Simple Runnable that kills the process.
 */
final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        // Status 0 reports normal termination; this call never returns normally.
        System.exit(0);
    }
}
