/*
 * Passes every call on to one aji instance built from the given Context, so g keeps no state of
 * its own beyond that delegate.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.b;
import com.google.android.gms.common.internal.x;
import com.google.android.gms.internal.agq;
import com.google.android.gms.internal.aji;

public final class g
{
  private final aji a;

  
  public g(Context context)
  {
    this.a = new aji(context);
    x.a(context, "Context cannot be null");
  }

  
  public final void a()
  {
    this.a.a();
  }

  
  /**
   * A listener that also implements agq is passed on twice, once as a_2 and once as agq. A null
   * listener clears the agq slot with an explicit null, while a non-null listener that is not agq
   * leaves that slot as it was.
   */
  public final void a(a_2 listener)
  {
    this.a.a(listener);
    if ((listener != null) && ((listener instanceof agq))) {
      this.a.a((agq)listener);
      return;
    }
    if (listener == null) {
      this.a.a((agq)null);
    }
  }

  
  public final void a(c_2 listener)
  {
    // Forwards the result of listener.a() rather than the listener itself, so a null listener
    // throws NullPointerException here.
    this.a.a(listener.a());
  }

  
  public final void a(b listener)
  {
    this.a.a(listener);
  }
  
  public final void a(String value)
  {
    this.a.a(value);
  }
  
  public final void a(boolean enabled)
  {
    this.a.a(enabled);
  }
  
  public final void b(boolean enabled)
  {
    this.a.b(enabled);
  }
}
