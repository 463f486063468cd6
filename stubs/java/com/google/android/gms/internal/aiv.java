// Stand-in for the Google ads SDK's video controller: not the SDK.
package com.google.android.gms.internal;

import android.os.RemoteException;

public interface aiv {
    /** Sets the video callbacks. */
    void a(aju callbacks) throws RemoteException;
}
