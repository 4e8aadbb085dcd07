/*
 * App entry with label, package and class names and a position; entries with equal labels are
 * equal, and toString gives the label.
 */
package com.belterix.common;

public final class AppInfo{
    public String label;
    public String packageName;
    public String className;
    public int position = 0;

    @Override
    public final boolean equals(Object o) {
        if(o != null && o instanceof AppInfo){
            return ((AppInfo)o).label.equals(this.label);
        }
        return false;
    }

    @Override
    public final String toString() {
        return label;
    }
}
