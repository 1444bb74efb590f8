// Stand-in for Firebase Auth's exception (not served here).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
