/*
 * Checks the login screen's sign-in flow under Robolectric: launch opens the activity through the
 * manifest's launcher intent, and signIn clicks the button labelled R.string.login, captures the
 * login request it starts and feeds a result back. A result carrying a token leaves that token
 * current both in the SDK and in BaseDrawerActivity.accessToken, and starts the home screen;
 * cancel and error end in toasts. signOut clears both token holders after each test because the
 * static field outlives a single test.
 */
package com.drarevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @After
    public void signOut() {
        LoginManager.getInstance().logOut();
        BaseDrawerActivity.accessToken = null;
    }

    /** Starts the launcher that the manifest names. */
    static ActivityLogin launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.drarevia");
        // Fails before any sign-in is tried if the manifest's launcher is not the login activity.
        assertEquals(ActivityLogin.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLogin.class, launcher).setup().get();
    }

    /** Presses the sign-in button and answers the sign-in screen as the person would. */
    static void signIn(ActivityLogin activity, int resultCode, Intent answer) {
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.login),
                View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, request.intent.getAction());
        // receiveResult hands the answer to the activity's onActivityResult under the request's
        // code; idling the main looper then runs whatever that handling posted, before any
        // assertion.
        shadowOf(activity).receiveResult(request.intent, resultCode, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOpensHome() {
        ActivityLogin activity = launch();
        signIn(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-1"));

        assertEquals("token-1", AccessToken.getCurrentAccessToken().getToken());
        assertEquals("token-1", BaseDrawerActivity.accessToken.getToken());
        assertEquals(ActivityHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAndErrorShowTheirToasts() {
        ActivityLogin activity = launch();
        // A canceled result with no data shows the canceled toast.
        signIn(activity, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.fb_login_canceled), ShadowToast.getTextOfLatestToast());

        // An OK result without a token extra counts as an error and leaves no current token.
        signIn(activity, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.fb_login_error), ShadowToast.getTextOfLatestToast());
        assertNull(AccessToken.getCurrentAccessToken());
        // Only the two sign-in requests were started, no home screen.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(LoginManager.ACTION_LOGIN, started.getAction());
        }
    }

    @Test
    public void signInEndingWhileTheScreenIsRebuiltOpensHome() {
        // Created and started but never resumed, as when the screen is rebuilt while sign-in is in
        // front; the result arrives before resume, and home must still open afterwards.
        ActivityController<ActivityLogin> rebuilt = Robolectric.buildActivity(ActivityLogin.class).create().start();
        rebuilt.get().onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "token-3"));
        rebuilt.resume();

        assertEquals("token-3", BaseDrawerActivity.accessToken.getToken());
        assertEquals(ActivityHome.class.getName(),
                shadowOf(rebuilt.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currentTokenOpensHomeAtOnce() {
        // A token that is already current before launch skips the button and forwards straight to
        // home.
        AccessToken.setCurrent(new AccessToken("token-2"));
        ActivityLogin activity = launch();

        assertEquals("token-2", BaseDrawerActivity.accessToken.getToken());
        assertEquals(ActivityHome.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
