// Stand-in for Play services' app set id (not served here).
package com.google.android.gms.appset;

public class AppSetIdInfo {
    public static final int SCOPE_APP = 1;

    private final String mId;
    private final int mScope;

    AppSetIdInfo(String id, int scope) {
        mId = id;
        mScope = scope;
    }

    public String getId() {
        return mId;
    }

    public int getScope() {
        return mScope;
    }
}
