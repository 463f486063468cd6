// Stand-in for the Google ads SDK's ad engine: not the SDK. It takes each call and shows nothing.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.reward.b;

public class aji {

    public aji(Context context) {
    }

    public void a() {
    }

    public void a(a_2 listener) {
    }

    public void a(agq listener) {
    }

    public void a(Object value) {
    }

    public void a(b listener) {
    }

    public void a(String value) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
