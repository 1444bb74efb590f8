// Stand-in for Play services' app set id client (not served here): with no Play services on the
// device, the id is one generated for this app and kept in its preferences (app scope).
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class AppSetIdClient {
    private final Context mContext;

    AppSetIdClient(Context context) {
        mContext = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        SharedPreferences prefs = mContext.getSharedPreferences("appset", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Task<>(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP), null);
    }
}
