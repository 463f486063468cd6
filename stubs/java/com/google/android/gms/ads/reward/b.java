// Stand-in for a Google ads SDK listener: not the SDK; g hands it to its engine.
package com.google.android.gms.ads.reward;

public interface b {
}
