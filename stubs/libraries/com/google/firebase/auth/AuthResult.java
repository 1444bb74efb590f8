// Stand-in for Firebase Auth's sign-in result (not served here).
package com.google.firebase.auth;

public interface AuthResult {
    interface AdditionalUserInfo {
        boolean isNewUser();
    }

    AdditionalUserInfo getAdditionalUserInfo();
}
