/*
 * Wraps the Facebook login SDK so a caller gets back only an access token string, a cancel signal
 * or an error message. The constructor creates a callback manager and registers a callback on the
 * shared LoginManager. logIn starts the read-permission login from the stored activity, and the
 * result reaches the registered callback only after the activity's onActivityResult values are
 * passed through this client's onActivityResult. The listener is read when each result arrives, so
 * it should be set before logIn.
 */
package com.ralvalia.groot.user.third;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Arrays;
import java.util.List;

public class FacebookOauthClient {
    public final static String TAG = FacebookOauthClient.class.getSimpleName();
    public CallbackManager callbackManager;
    /**
     * Fixed-size list built in the constructor, holding the single read permission requested at
     * login.
     */
    public List<String> permissions;
    public Activity activity;
    public FacebookListener listener;

    public interface FacebookListener{
        void onSuccess(String accessToken);
        void onCancel();
        void onError(String error);
    }

    public FacebookOauthClient(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        // The callback is registered on the LoginManager singleton but is bound to this client's
        // callbackManager, so it fires only for results fed into that manager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                AccessToken accessToken = loginResult.getAccessToken();

                Logger.logInfo(TAG,"registerCallback onSuccess");
                // A success with no access token is only logged, and the listener hears nothing.
                if(null != accessToken){
                    String token = accessToken.getToken();
                    //用户登录授权的accessToken
                    if(null != listener){
                        listener.onSuccess(token);
                    }
                }
            }


            @Override
            public void onCancel() {
                Logger.logInfo(TAG,"registerCallback onCancel = ");
                if(null != listener){
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logInfo(TAG,"registerCallback onError = " + error);
                if(null != listener){
                    // Only the exception's message is forwarded, so the listener gets a plain
                    // string that may be null.
                    listener.onError(error.getMessage());
                }
            }
        });
        permissions = Arrays.asList("public_profile");
    }

    public void logIn() {
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setListener(FacebookListener listener) {
        this.listener = listener;
    }

}
