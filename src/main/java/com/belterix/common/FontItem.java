/*
 * A font's asset file name and its label; toString gives the label.
 */
package com.belterix.common;

public final class FontItem {
    public String fileName;
    public String displayName;

    @Override
    public final String toString() {
        return displayName;
    }
}
