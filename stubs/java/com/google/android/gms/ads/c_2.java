// Stand-in for a Google ads SDK type: not the SDK; g hands what a() returns to its engine.
package com.google.android.gms.ads;

public class c_2 {

    private final Object a = new Object();

    public Object a() {
        return a;
    }
}
