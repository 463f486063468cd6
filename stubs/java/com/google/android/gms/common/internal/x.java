// Stand-in for the Google ads SDK's precondition check: not the SDK.
package com.google.android.gms.common.internal;

public final class x {
    /** Returns value, or throws NullPointerException with the message when it is null. */
    public static <T> T a(T value, Object message) {
        if (value == null) throw new NullPointerException(String.valueOf(message));
        return value;
    }
}
