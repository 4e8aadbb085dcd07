/*
 * Sizes an ImageView so that its measured box follows the width-to-height ratio of its drawable.
 * onMeasure lets ImageView measure first. When exactly one side arrives as EXACTLY, it derives the
 * other side from the ratio and the padding; otherwise super's size stands. After
 * setIsFullScreen(true), display metrics replace the measured size, and the orientation decides
 * which screen side is fixed, whatever the measure modes were.
 */
package com.belterix.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private boolean fullScreen;
    /**
     * Both are set only in onMeasure while fullScreen is true. In landscape longerSide holds the
     * larger display dimension and shorterSide the smaller; in portrait it is the reverse.
     */
    private int longerSide;
    private int shorterSide;

    public AspectRatioImageView(Context context) {
        super(context);
        this.fullScreen = false;
    }
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fullScreen = false;
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.fullScreen = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (fullScreen) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            longerSide  = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
            shorterSide = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
        }

        // With no drawable there is no ratio, so the size from super.onMeasure is kept.
        if (getDrawable() == null) {
            return;
        }

        final int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int img_width  = getDrawable().getIntrinsicWidth();
        final int img_height = getDrawable().getIntrinsicHeight();

        // An intrinsic size of zero or less counts as 1, so the division stays finite; a 400x300
        // drawable gives 1.333.
        final float ratio = (float) (img_width <= 0 ? 1 : img_width) / (img_height <= 0 ? 1 : img_height);

        final boolean widthUnspecified  = widthMode != MeasureSpec.EXACTLY;
        final boolean heightUnspecified = heightMode != MeasureSpec.EXACTLY;

        final int widthPadding    = getPaddingLeft() + getPaddingRight();
        final int heightPadding   = getPaddingTop() + getPaddingBottom();

        int return_width  = getMeasuredWidth();
        int return_height = getMeasuredHeight();

        int width, height;

        final int measuredWidth  = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        if (fullScreen) {
            width  = longerSide;
            height = shorterSide;
        }
        else {
            width  = measuredWidth;
            height = measuredHeight;
        }

        // An exact height with a free width gives width = (height - padding) * ratio + padding;
        // height 600, no padding and ratio 1.333 give 800. If both sides or neither are exact,
        // super's size stays.
        if (widthUnspecified && !heightUnspecified) {
            return_width = ((int) ((float) (height - heightPadding) * ratio) + widthPadding);
            return_height = height;
        }
        else if (heightUnspecified && !widthUnspecified) {
            return_width = width;
            return_height = ((int) ((float) (width - widthPadding) / ratio) + heightPadding);
        }

        // A 1920x1080 landscape display with ratio 1.333 and no padding gives 1440x1080. In
        // portrait longerSide is the smaller dimension, so a 1080-wide display gives 1080x810.
        if (fullScreen) {
            final boolean isLandscape = longerSide > shorterSide;

            if (isLandscape) {
                return_height = shorterSide;
                return_width = ((int) ((float) (return_height - heightPadding) * ratio) + widthPadding);
            }
            else {
                return_width  = longerSide;
                return_height = ((int) ((float) (return_width - widthPadding) / ratio) + heightPadding);
            }
        }

        setMeasuredDimension(return_width, return_height);
    }

    /**
     * Takes effect at the next onMeasure; this setter does not request a layout itself.
     */
    public void setIsFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
    }
}
