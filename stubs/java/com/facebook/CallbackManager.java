// Stand-in for the Facebook SDK's callback manager: not the SDK, only what this app calls.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/** Hands the result of the stand-in sign-in screen to the callback registered with it. */
public class CallbackManager {

    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * One callback only, a later one replacing the earlier; the SDK's CallbackManager publicly
     * offers onActivityResult alone.
     */
    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) return false;
        String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            // A sign-in makes its token current whether or not a callback is registered.
            AccessToken accessToken = new AccessToken(token);
            AccessToken.setCurrent(accessToken);
            if (callback != null) callback.onSuccess(new LoginResult(accessToken));
        } else if (callback == null) {
            return false;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Sign-in failed"));
        }
        return true;
    }
}
