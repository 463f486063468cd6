package com.drarevia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Login screen. The login callback is registered on every resume. A result that comes before the
 * first resume, as when the screen was rebuilt during the sign-in, finds no callback yet; the token
 * it makes current then leads home from onResume.
 */
public class ActivityLogin extends BaseDrawerActivity {

    private CallbackManager callbackManager = CallbackManager.Factory.create();

    public void LoginFacebook(View v) {
        // Asks for profile and friend-list permissions; the result comes back through
        // onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login callback below never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppEventsLogger.activateApp(getApplication());

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), R.string.fb_login_canceled, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), R.string.fb_login_error, Toast.LENGTH_LONG).show();
            }
        });

        // Already logged in: go straight to the home screen
        if (AccessToken.getCurrentAccessToken() != null) {
            // Only when no token is held yet, so returning to this screen does not open the home
            // screen again.
            if (accessToken == null) {
                accessToken = AccessToken.getCurrentAccessToken();
                startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
