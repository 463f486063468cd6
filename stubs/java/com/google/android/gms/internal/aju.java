// Stand-in for the Google ads SDK's wrapper of video callbacks: not the SDK.
package com.google.android.gms.internal;

import com.google.android.gms.ads.h;

public class aju {

    private final h.a_2 callbacks;

    public aju(h.a_2 callbacks) {
        this.callbacks = callbacks;
    }
}
