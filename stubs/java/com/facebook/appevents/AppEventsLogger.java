// Stand-in for the Facebook SDK's app-events start: not the SDK; it only logs.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        // Only logs; the SDK starts event reporting.
        Log.d("AppEvents", "app events started for " + application.getPackageName());
    }
}
