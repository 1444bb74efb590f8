/*
 * Bridges email-link sign-in for native code. Both methods resolve auth from the named Firebase
 * app instance. processEmailLink starts an asynchronous sign-in, and its outcome is posted back to
 * native code on the render thread through processEmailLink_Finished.
 */
package com.taltatia.mortar;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;

public class FirebaseCPPUtils {
	private static final String TAG = "FirebaseCPPUtils";

	/**
	 * Uses the named app instance "taltatia_plus", which must already be initialised or
	 * getInstance throws.
	 */
	public static boolean IsEmailLink(String emailLink)
	{
		FirebaseAuth auth = FirebaseAuth.getInstance( FirebaseApp.getInstance("taltatia_plus"));
		return auth.isSignInWithEmailLink(emailLink);
	}

	/**
	 * Returns true as soon as sign-in starts, not when it succeeds. The outcome arrives later
	 * through the native callback: an empty string on success, the Firebase error code for auth
	 * exceptions, or "Failure" for any other error.
	 */
	public static boolean processEmailLink(String email, String emailLink) {

		FirebaseAuth auth = FirebaseAuth.getInstance( FirebaseApp.getInstance("taltatia_plus"));

		// Confirm the link is a sign-in with email link.
		if (auth.isSignInWithEmailLink(emailLink))
		{
			auth.signInWithEmailLink(email, emailLink)
					.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
						@Override
						public void onComplete(@NonNull Task<AuthResult> task) {
							if (task.isSuccessful())
							{
								Log.d(TAG, "dbg processEmailLink Successfully signed in with email link! " + task.getResult().getAdditionalUserInfo().isNewUser());
								MortarGameActivity.QueueEventOnRenderThread(() -> { processEmailLink_Finished(""); });
							}
							else
							{
								String theErrorCode = "Failure";
								if (task.getException() instanceof FirebaseAuthException)
								{
									FirebaseAuthException e = (FirebaseAuthException) task.getException();
									theErrorCode =  e.getErrorCode();
								}
								Log.e(TAG, "Error signing in with email link", task.getException());

								Log.d(TAG, "dbg processEmailLink Error signing in with email link " + theErrorCode);
								// Copied into a final local because the lambda can capture only
								// effectively final variables, and theErrorCode is reassigned
								// above.
								final String theErrorCodeFinal = theErrorCode;
								MortarGameActivity.QueueEventOnRenderThread(() -> { processEmailLink_Finished(theErrorCodeFinal); });
							}
						}
					});

			return true;
		}

		Log.d(TAG, "dbg  processEmailLink emailLink not valid " + emailLink );
		return false;
	}

	// Native calls
	private static native void processEmailLink_Finished(String errorCode);
}
