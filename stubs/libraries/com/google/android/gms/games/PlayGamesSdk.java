// Plain stand-in for the Play Games sign-in SDK (a sign-in service, not served here): there is no
// games service to set up.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
