/*
 * Copies two boolean flags from an ajv at construction and exposes them read-only through a() and
 * b().
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ajv;
import com.google.android.gms.internal.axm;

@axm
public final class i {
  private final boolean a;
  private final boolean b;

  public i(ajv source) {
    this.a = source.a;
    this.b = source.b;
  }

  public final boolean a() {
    return this.a;
  }

  public final boolean b() {
    return this.b;
  }
}
