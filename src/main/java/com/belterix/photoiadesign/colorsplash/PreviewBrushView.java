/*
 * A fixed-size brush preview: the view takes the background bitmap's pixel size and draws the
 * brush circle over it, sized to the view's own width and height.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.belterix.photoiadesign.R;

/**
 * Draws the brush_bg bitmap with ImageUtils.drawBrushCircle over it, using a software layer.
 */
public class PreviewBrushView extends View {
	private Bitmap brushBackground;

	public PreviewBrushView(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
		ImageUtils.enableSoftwareLayer(this);
		setWillNotDraw(false);
		// Decoded once here; if decoding returns null, onMeasure falls back to the parent's
		// measurement.
		brushBackground = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.brush_bg);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(brushBackground, 0, 0, null);
		ImageUtils.drawBrushCircle(canvas, getWidth(), getHeight(), false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// When the bitmap exists, the measure specs are ignored and the view is exactly the
		// bitmap's size.
		if (brushBackground != null) {
			setMeasuredDimension(brushBackground.getWidth(),
					brushBackground.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
