// Stand-in for Play services' AppSet entry point (not served here).
package com.google.android.gms.appset;

import android.content.Context;

public class AppSet {
    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context);
    }
}
