// Stand-in for the Play Services precondition helpers named by gms/d/e.java (not served by a
// registry under this name): a(boolean, msg) = checkState, a(ref, msg) = checkNotNull.
package com.google.android.gms.common.internal;

public final class n {
    private n() {
    }

    public static void a(boolean state, Object message) {
        if (!state) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
