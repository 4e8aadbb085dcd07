package com.belterix.photoiadesign.util;

import com.google.android.gms.ads.AdRequest;

/** Builds the banner's ad request (called as create() and createAdRequest()). */
public final class AdRequestFactory {

    private AdRequestFactory() {
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static AdRequest create() {
        return createAdRequest();
    }
}
