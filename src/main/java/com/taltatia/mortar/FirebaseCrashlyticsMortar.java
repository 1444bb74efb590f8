/*
 * Static wrappers that forward custom keys, log lines and analytics events to the Firebase
 * Crashlytics and Analytics singletons. Initialise does nothing. CrashJava throws a
 * RuntimeException through two private frames, so the reported stack shows CrashJava, Foo and Bar.
 */
package com.taltatia.mortar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsMortar {
    public static void Initialise() {
    }

    public static void SetKeyValue_String(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void SetKeyValue_Float(String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void SetKeyValue_Int(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * A null name is ignored. The analytics instance comes from MortarGameActivity.sActivity, so
     * that field must be set before events are sent.
     */
    public static void SendEvent(String eventName) {
        if (eventName == null) {
            return;
        }

        // Log analytics event to firebase
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MortarGameActivity.sActivity);
        firebaseAnalytics.logEvent(eventName, null);
    }

    public static void Log(String statement) {
        FirebaseCrashlytics.getInstance().log(statement);
    }

    private static void Bar() {
        throw new RuntimeException("Test Crash");
    }

    private static void Foo() {
        Bar();
    }

    public static void CrashJava() {
        Foo();
    }
}
