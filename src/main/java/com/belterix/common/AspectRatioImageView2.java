/*
 * Measures an ImageView so that it keeps its drawable's width-to-height ratio while staying inside
 * the size ImageView measured first. When exactly one side is EXACTLY, the other side is derived
 * from the ratio and the padding. If that derived side would exceed its measured size, the view is
 * instead fitted to the measured size of that side, and the exact side shrinks to match. When both
 * sides or neither are exact, super's measurement is left as it is.
 */
package com.belterix.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView2 extends ImageView {
    public AspectRatioImageView2(Context context) {
        super(context);
    }

    public AspectRatioImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getDrawable() == null) {
            return;
        }

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int img_width = getDrawable().getIntrinsicWidth();
        final int img_height = getDrawable().getIntrinsicHeight();

        final float ratio;
        // An intrinsic size of zero or less counts as 1, so the ratio never divides by zero.
        ratio = (float) (img_width <= 0 ? 1 : img_width) / (img_height <= 0 ? 1
				: img_height);

        final boolean widthUnspecified;
        final boolean heightUnspecified;

        widthUnspecified = widthMode != MeasureSpec.EXACTLY;
        heightUnspecified = heightMode != MeasureSpec.EXACTLY;

        final int widthPadding;
        final int heightPadding;

        widthPadding = getPaddingLeft() + getPaddingRight();
        heightPadding = getPaddingTop() + getPaddingBottom();

        int return_width;
        final int return_height;

        int width;
        int height;

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        width = measuredWidth;
        height = measuredHeight;

        // For example, measured 800x600 with ratio 2 and no padding gives a width of 1200, which
        // exceeds 800, so the view becomes 800 wide and 800/2 = 400 tall.
        if (widthUnspecified && !heightUnspecified) {
            return_width = (int) ((float) (height - heightPadding)
					* ratio)
					+ widthPadding;
            if (return_width > width) {
                return_height = (int) ((float) (width - widthPadding) / ratio)
						+ heightPadding;
                setMeasuredDimension(width, return_height);
                return;
            }
            return_height = height;
            setMeasuredDimension(return_width, return_height);
            return;
        } else if (heightUnspecified && !widthUnspecified) {
            return_width = width;
            return_height = (int) ((float) (width - widthPadding) / ratio)
					+ heightPadding;
            if (return_height > height) {
                return_width = (int) ((float) (height - heightPadding) * ratio)
						+ widthPadding;
                setMeasuredDimension(return_width, height);
                return;
            }
            setMeasuredDimension(return_width, return_height);
            return;
        }
    }
}
