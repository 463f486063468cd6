// Stand-in for a Google ads SDK listener role: not the SDK.
package com.google.android.gms.internal;

public interface agq {
}
