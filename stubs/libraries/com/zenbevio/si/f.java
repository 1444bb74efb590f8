// Plain stand-in for the entry point of an outside SDK that SplashActivity calls first (not served
// here): it has nothing to set up.
package com.zenbevio.si;

import android.app.Activity;

public class f {
    public static void r(Activity activity) {
    }
}
