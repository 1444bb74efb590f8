// Plain stand-in for the native Mortar engine, which is not in this repository and is not rebuilt.
// The shadows beside this class take the place of the engine's JNI methods under Robolectric: each
// call is recorded here with its arguments, in order, and answered with the values below, which
// the host or a test may set. By default the game runs; a quit or restart request is answered once.
package com.taltatia.standin;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Engine {
    private static final List<String> sCalls = new ArrayList<>();
    private static int sPrinted = 0;

    public static int glesVersion;
    public static boolean openSLAvailable;
    public static boolean running;
    public static final AtomicBoolean quitRequested = new AtomicBoolean();
    public static final AtomicBoolean restartRequested = new AtomicBoolean();
    public static int resumeSteps;
    public static boolean saveSucceeds;
    public static boolean doneAccepted;
    private static long sNextMessageId;

    static {
        reset();
    }

    private Engine() {
    }

    /** Forgets every call and goes back to the default answers. */
    public static synchronized void reset() {
        sCalls.clear();
        sPrinted = 0;
        glesVersion = 2;
        openSLAvailable = true;
        running = true;
        quitRequested.set(false);
        restartRequested.set(false);
        resumeSteps = 0;
        saveSucceeds = true;
        doneAccepted = true;
        sNextMessageId = 1;
    }

    static synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(describe(args[i]));
        }
        sCalls.add(call.append(')').toString());
    }

    private static String describe(Object arg) {
        if (arg instanceof byte[]) {
            return "byte[" + ((byte[]) arg).length + "]";
        }
        if (arg instanceof Bundle) {
            Bundle bundle = (Bundle) arg;
            List<String> entries = new ArrayList<>();
            for (String key : bundle.keySet()) {
                entries.add(key + "=" + bundle.get(key));
            }
            return entries.toString();
        }
        return arg instanceof String ? "\"" + arg + "\"" : String.valueOf(arg);
    }

    static synchronized long nextMessageId() {
        return sNextMessageId++;
    }

    /** The calls so far whose text starts with one of the prefixes, in order. */
    public static synchronized List<String> calls(String... prefixes) {
        List<String> found = new ArrayList<>();
        for (String call : sCalls) {
            for (String prefix : prefixes) {
                if (call.startsWith(prefix)) {
                    found.add(call);
                    break;
                }
            }
        }
        return found;
    }

    /** The calls made since the last time this was asked. */
    public static synchronized List<String> takeNew() {
        List<String> fresh = new ArrayList<>(sCalls.subList(sPrinted, sCalls.size()));
        sPrinted = sCalls.size();
        return fresh;
    }
}
