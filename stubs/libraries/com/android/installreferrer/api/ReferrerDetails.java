// Stand-in for the Play install referrer details (not served here).
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String mReferrer;
    private final long mClickSeconds;
    private final long mInstallSeconds;

    ReferrerDetails(String referrer, long clickSeconds, long installSeconds) {
        mReferrer = referrer;
        mClickSeconds = clickSeconds;
        mInstallSeconds = installSeconds;
    }

    public String getInstallReferrer() {
        return mReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return mClickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return mInstallSeconds;
    }

    /**
     * Fixed false here, unlike the Play library, which reports an instant-app launch.
     */
    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
