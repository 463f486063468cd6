// Stand-in for the Google ads SDK's logger: not the SDK.
package com.google.android.gms.internal;

import android.util.Log;

public final class is {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
