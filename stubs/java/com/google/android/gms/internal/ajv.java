// Stand-in for a Google ads SDK options holder: not the SDK; i copies its two flags.
package com.google.android.gms.internal;

public class ajv {
    public boolean a;
    public boolean b;
}
