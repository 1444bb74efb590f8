// Plain stand-in for Firebase Auth's email-link sign-in (a sign-in service, not served here): it
// accepts a link that carries a sign-in action code, and signs in a well-formed email with it; an
// email that has signed in before is no longer new.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> sInstances = new HashMap<>();
    private final Set<String> mKnownEmails = new HashSet<>();

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = sInstances.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            sInstances.put(app, auth);
        }
        return auth;
    }

    public boolean isSignInWithEmailLink(String link) {
        if (link == null) {
            return false;
        }
        Uri uri = Uri.parse(link);
        return uri.isHierarchical() && "signIn".equals(uri.getQueryParameter("mode"))
                && uri.getQueryParameter("oobCode") != null;
    }

    public Task<AuthResult> signInWithEmailLink(String email, String link) {
        if (!isSignInWithEmailLink(link)) {
            return new Task<>(null, new FirebaseAuthException("ERROR_INVALID_ACTION_CODE", "The link is not a sign-in link"));
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Task<>(null, new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted"));
        }
        final boolean isNew;
        synchronized (mKnownEmails) {
            // New-user state lasts only for this process; Firebase tracks accounts on its servers.
            isNew = mKnownEmails.add(email.toLowerCase());
        }
        AuthResult result = () -> () -> isNew;
        return new Task<>(result, null);
    }
}
