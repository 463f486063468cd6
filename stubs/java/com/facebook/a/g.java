// Stand-in for the Facebook SDK's app-events start: not the SDK; it only logs.
package com.facebook.a;

import android.app.Application;
import android.util.Log;

public class g {
    public static void a(Application application) {
        Log.d("AppEvents", "app events started for " + application.getPackageName());
    }
}
