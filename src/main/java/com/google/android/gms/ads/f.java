/*
 * Holds a single ahl value and hands it out through a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ahl;
import com.google.android.gms.internal.axm;

@axm
public final class f {
  private ahl a;

  
  public final ahl a()
  {
    return this.a;
  }
}
