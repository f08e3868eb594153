/*
 * Static helpers that run Google sign-in and pull an ID token out of the result. startSignIn
 * builds sign-in options that request an ID token for the given client ID plus the email, then
 * starts the sign-in intent with the caller's request code. The activity later hands its result to
 * handleActivityResult, which parses the returned intent into a task and passes it to
 * handleSignInResult, which reports the token through the listener. Failures are only logged, so
 * the listener hears of successes alone.
 */
package com.ralvalia.groot.user.third;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.log.Logger;

public class GoogleOauthClient {

    public final static String TAG = GoogleOauthClient.class.getSimpleName();

    public interface OnLoginSuccessListener {
        void onLoginSuccess(String token);
    }

    public static void handleSignInResult(Task<GoogleSignInAccount> completedTask, OnLoginSuccessListener listener) {
        try {
            // getResult with ApiException.class rethrows a failed sign-in as ApiException, which
            // skips the listener call and lands in the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Logger.logInfo(TAG, "handleSignInResult idToken received");
            listener.onLoginSuccess(idToken);
        } catch (ApiException e) {
            Logger.logError(TAG, "handleSignInResult catch = " + ExceptionUtils.getStackMessage(e));
        }
    }

    public static void startSignIn(Activity activity, String clientId, int requestCode) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();

        // A new client is built from the activity and options on every call, and nothing is kept
        // between calls.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public static void handleActivityResult(int resultCode, Intent data, int requestCode, OnLoginSuccessListener listener) {
        // The intent is parsed only when the first and third arguments are equal: 9001 passed as
        // both runs the parse, while 9001 and -1 make the call do nothing.
        if (resultCode == requestCode) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            Logger.logError(TAG, "task received");
            handleSignInResult(task, listener);
        }
    }
}
