/*
 * Gates in-app web content on network state through the static activity field, which must be set
 * before showWebHtml or isConnected runs, since both use it without a null check.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

public class Advertising {
    public static MortarGameActivity activity = null;
    public static Handler handler = null;

    public static Context getContext() {
        return activity;
    }

    public static boolean showWebHtml(final String url) {
        if (!isConnected()) {
            Log.i("taltatia.Mortar", "No network connection.  Dismissing web.");
            return false;
        }
        return activity.showWebHtml(url);
    }

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected; having no active network gives false.
     */
    public static boolean isConnected() {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null && connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isConnected();
        }

        return false;
    }
}
