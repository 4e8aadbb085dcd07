/*
 * Implementers hand out a dif object through getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.ads.dif;

public interface x
{
  dif getVideoController();
}
