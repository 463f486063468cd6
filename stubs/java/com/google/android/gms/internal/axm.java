// Stand-in for the Google ads SDK's class marker annotation: not the SDK.
package com.google.android.gms.internal;

public @interface axm {
}
