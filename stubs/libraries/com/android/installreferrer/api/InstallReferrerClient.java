// Plain stand-in for the Play install referrer client (a store service, not served here). There is
// no store on this machine: the connection answers SERVICE_UNAVAILABLE until a caller sets the
// referrer that the store would have recorded with setInstallReferrer.
package com.android.installreferrer.api;

import android.content.Context;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int DEVELOPER_ERROR = 3;
    }

    public static final class Builder {
        Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private static ReferrerDetails sRecorded = null;

    public static synchronized void setInstallReferrer(String referrer, long clickSeconds, long installSeconds) {
        sRecorded = (referrer == null) ? null : new ReferrerDetails(referrer, clickSeconds, installSeconds);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private boolean mConnected = false;

    public void startConnection(InstallReferrerStateListener listener) {
        mConnected = sRecorded != null;
        // The listener is called before startConnection returns; the Play client reports only
        // after its service binds.
        listener.onInstallReferrerSetupFinished(mConnected ? InstallReferrerResponse.OK : InstallReferrerResponse.SERVICE_UNAVAILABLE);
    }

    public void endConnection() {
        mConnected = false;
    }

    public ReferrerDetails getInstallReferrer() throws android.os.RemoteException {
        if (!mConnected || sRecorded == null) {
            throw new android.os.RemoteException("Not connected to the install referrer service");
        }
        return sRecorded;
    }
}
