/*
 * Pairs a bitmap with a rotation in degrees and gives its size after rotation, plus a matrix that
 * rotates it about its centre and shifts the result back to start at the origin.
 */
package com.belterix.common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class RotatableBitmap {

    Bitmap bitmap;
    int rotation;

    public RotatableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
    }

    private boolean isSwapped() {
        // True for 90 and 270, where width and height trade places; 180 gives 2, which is even, so
        // no swap.
        return rotation / 90 % 2 != 0;
    }

    public final Matrix getRotationMatrix() {
        Matrix matrix = new Matrix();
        if(rotation != 0) {
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            matrix.postTranslate(getRotatedWidth() / 2, getRotatedHeight() / 2);
        }
        return matrix;
    }

    public final int getRotatedHeight() {
        return (isSwapped()) ?  bitmap.getWidth(): bitmap.getHeight();
    }

    public final int getRotatedWidth() {
        return (isSwapped()) ? bitmap.getHeight() : bitmap.getWidth();
    }
}
