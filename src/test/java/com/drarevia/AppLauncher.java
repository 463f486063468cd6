/*
 * Reuses ActivityLoginTest's launch and signIn and ActivityHomeTest's waitForLoads and rows, so
 * the printed path goes through the same steps the tests check, and prints each screen through a
 * recursive walk of its view tree.
 */
package com.drarevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host: `mvn test -Dtest=AppLauncher`, with
 * `-Daccount=FILE` for another data file than stubs/graph/account.json. Starts the Graph API
 * stand-in on that file, opens the launcher activity that the manifest names, signs in with the
 * file's token as the person would, follows to the home screen and prints what each screen shows.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Rule
    public GraphAccount account = new GraphAccount(new File(System.getProperty("account", "stubs/graph/account.json")));

    @Test
    public void start() throws Exception {
        // Clears the token the rule's setup made current, so the login screen stays shown instead
        // of forwarding to home at once.
        LoginManager.getInstance().logOut();
        BaseDrawerActivity.accessToken = null;
        ActivityLogin login = ActivityLoginTest.launch();
        System.out.println("== " + login.getString(R.string.app_name) + ": login screen");
        print(login.getWindow().getDecorView());

        ActivityLoginTest.signIn(login, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, account.read().getString("access_token")));
        // The intent the login screen started is reused to build the home activity, since
        // Robolectric does not start it by itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        ActivityHomeTest.waitForLoads(home);
        System.out.println("== home screen: " + home.toolbar.getTitle());
        FriendsFragment[] tabs = {home.allFriendsList, home.newFriendsList, home.removedFriendsList};
        for (FriendsFragment tab : tabs) {
            System.out.println("-- " + home.tabLayout.getTabAt(tab.section).getText());
            for (String row : ActivityHomeTest.rows(tab)) System.out.println("  " + row);
        }
    }

    /** Prints the text of each shown TextView (buttons included) under view. */
    static void print(View view) {
        // A hidden view is skipped together with all its children, and empty texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
