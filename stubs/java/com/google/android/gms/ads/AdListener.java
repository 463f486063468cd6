// Stand-in for the Google ads SDK's ad listener: not the SDK.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded; the SDK's listener has further callbacks.
 */
public abstract class AdListener {
    /** An ad has loaded. */
    public void onAdLoaded() {
    }
}
