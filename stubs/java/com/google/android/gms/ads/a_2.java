// Stand-in for a listener type of the Google ads SDK: not the SDK; g hands it to its engine.
package com.google.android.gms.ads;

public class a_2 {
}
