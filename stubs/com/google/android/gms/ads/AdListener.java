// Stand-in for the Google Mobile Ads AdListener (not served by a registry): the callbacks under
// the names the app's code uses (a() = onAdLoaded, b() = onAdOpened, c() = onAdClosed,
// d() = onAdLeftApplication).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
