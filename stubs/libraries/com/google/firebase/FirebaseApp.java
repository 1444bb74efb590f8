// Plain stand-in for FirebaseApp (not served here): one app per name, made when first asked for,
// as the engine's own Firebase side would have made it.
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseApp {
    private static final Map<String, FirebaseApp> sApps = new HashMap<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp getInstance(String name) {
        FirebaseApp app = sApps.get(name);
        if (app == null) {
            // Firebase would throw IllegalStateException here.
            app = new FirebaseApp();
            sApps.put(name, app);
        }
        return app;
    }
}
