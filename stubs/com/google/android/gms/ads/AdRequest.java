// Stand-in for the Google Mobile Ads AdRequest (not served by a registry): an empty request;
// Builder.a(String) = addTestDevice, which the stand-in has no use for.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static final class Builder {
        public Builder a(String testDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
