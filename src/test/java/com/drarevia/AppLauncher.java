package com.drarevia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host: `mvn test -Dtest=AppLauncher`. Opens the launcher
 * activity that the manifest names and prints what its screen shows. Its name keeps it out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ActivityLogin login = ActivityLoginTest.launch();
        System.out.println("== " + login.getString(R.string.app_name) + ": login screen");
        print(login.getWindow().getDecorView());
    }

    /** Prints the text of each shown TextView (buttons included) under view. */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
