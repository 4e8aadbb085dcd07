// Stand-in for the ads SDK's internal video-controller type named by gms/ads/mediation/x.java (not
// served by a registry under this name): a type only.
package com.google.android.gms.internal.ads;

public interface dif {
}
