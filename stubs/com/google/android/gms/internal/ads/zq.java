// Stand-in for the ads SDK's internal owner type named by gms/internal/ads/ll.java (not served by
// a registry under this name): a type only.
package com.google.android.gms.internal.ads;

public class zq {
}
