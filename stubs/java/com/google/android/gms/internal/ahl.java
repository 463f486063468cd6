// Stand-in for a Google ads SDK type that f holds: not the SDK.
package com.google.android.gms.internal;

public class ahl {
}
