/*
 * Pairs a video controller with the callbacks registered for it, guarding both fields with one
 * lock object. Callbacks may be set before or after the controller; whichever arrives second
 * triggers the registration, which wraps the callbacks in aju. A RemoteException from that call is
 * logged and dropped.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.x;
import com.google.android.gms.internal.aiv;
import com.google.android.gms.internal.aju;
import com.google.android.gms.internal.axm;
import com.google.android.gms.internal.is;

@axm
public final class h {
  private final Object a;
  private a_2 c;
  private aiv b;

  public h() {
    this.a = new Object();
  }

  public final aiv a() {
    synchronized (this.a) {
      return this.b;
    }
  }

  public final void a(
      a_2 callbacks) {
    x.a(callbacks, "VideoLifecycleCallbacks may not be null.");
    synchronized (this.a) {
      this.c = callbacks;
      try {
        if (this.b != null) {
          this.b.a(new aju(callbacks));
        }
      } catch (RemoteException e) {
        is.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
      }
    }
  }

  public final void a(aiv controller) {
    synchronized (this.a) {
      this.b = controller;
      if (this.c != null) {
        // Re-runs the callback setter so that callbacks stored before any controller existed are
        // attached now. Java locks are reentrant, so the nested synchronized block on the same
        // object does not deadlock.
        a(this.c);
      }
    }
  }

  /**
   * Base class whose methods all do nothing, so subclasses override only the ones they need.
   */
  public static class a_2 {
    public void a() {
    }

    public void a(boolean value) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
  }
}
