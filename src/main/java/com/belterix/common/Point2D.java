/*
 * Mutable float point; toString gives the values as "x, y".
 */
package com.belterix.common;

public final class Point2D {

    public float x;
    public float y;

    public Point2D() {
    }

    public final String toString() {
        return x + ", " + y;
    }

}
