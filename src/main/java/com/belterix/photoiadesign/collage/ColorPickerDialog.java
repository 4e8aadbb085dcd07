package com.belterix.photoiadesign.collage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.belterix.photoiadesign.R;

/** 
 * A simple color picker dialog.
 */
public final class ColorPickerDialog extends Dialog {

	/** 
	 * Callback that provides access to the color value when a user picks a new color.
	 */
	public static interface OnColorSelectedListener {

		/** 
		 * Called when the user picks a new color
		 * @param color the selected color
		 */
		void onColorSelected(int color);
	}

	private OnColorSelectedListener mListener; 
	private int mInitialColor;

	/** 
	 * Creates a new color picker dialog. 
	 * @param context the parent context 
	 * @param listener the listener that will get a callback when the center of the wheel is tapped
	 */
	public ColorPickerDialog(Context context, 
			OnColorSelectedListener listener,
			int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Forwards the color, then closes the dialog, so one pick ends the dialog.
		OnColorSelectedListener l = new OnColorSelectedListener() {

			public void onColorSelected(int color) {
				mListener.onColorSelected(color);
				dismiss();
			}
		};

		setContentView(new ColorWheelView(getContext(), l, mInitialColor));
		setTitle(R.string.pick_color);
	}

	/** 
	 * The color wheel gives users the ability to select a color by dragging around a ring. 
	 */
	static final class ColorWheelView extends View {

		// colors around the color ring
		private final int[] colors = new int[] {
				0xFFFF0000, 
				0xFFFF00FF, 
				0xFF0000FF, 
				0xFF00FFFF, 
				0xFF00FF00, 
				0xFFFFFF00, 
				0xFFFF0000
		};

		private OnColorSelectedListener mListener;
		private Paint mRing;
		private Paint mCursor;
		private boolean mPressed;
		private boolean mDragging;

		ColorWheelView(Context context, 
				OnColorSelectedListener listener, 
				int initialColor) {
			super(context);
			mListener = listener;
			// The gradient is centred at 0,0 because onDraw translates to the view centre. Red at
			// both ends of colors makes the ring wrap without a seam.
			Shader s = new SweepGradient(0, 0, colors, null);

			mRing = new Paint(Paint.ANTI_ALIAS_FLAG);
			mRing.setShader(s);
			mRing.setStyle(Paint.Style.STROKE);
			mRing.setStrokeWidth(32);

			mCursor = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCursor.setColor(initialColor);
			mCursor.setStrokeWidth(5);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Radius 100 − 16 = 84 keeps the 32 px stroke, spanning 68..100, inside the fixed
			// 200×200 view.
			float r = 100 - mRing.getStrokeWidth()*0.5f;

			canvas.translate(100, 100);
			canvas.drawOval(new RectF(-r, -r, r, r), mRing);
			canvas.drawCircle(0, 0, 32, mCursor);

			if (mDragging) {
				int color = mCursor.getColor();
				mCursor.setStyle(Paint.Style.STROKE);
				// setAlpha changes the cursor color, and the color saved before is restored below.
				mCursor.setAlpha(mPressed ? 0xFF : 0x80);
				canvas.drawCircle(0, 0, 32 + mCursor.getStrokeWidth(), mCursor);
				mCursor.setStyle(Paint.Style.FILL);
				mCursor.setColor(color);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A fixed 200×200 px size regardless of density, matching the hard-coded 100 px
			// centre.
			setMeasuredDimension(200, 200);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX() - 100;
			float y = event.getY() - 100;
			boolean inCenter = Math.sqrt(x*x + y*y) <= 32;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// mDragging means the gesture began on the centre swatch. Such a gesture only
				// toggles the pressed state and never changes the color.
				mDragging = inCenter;
				if (inCenter) {
					mPressed = true;
					invalidate();
					break;
				}
				// a touch on the ring picks a color right away

			case MotionEvent.ACTION_MOVE:
				if (mDragging) {
					if (mPressed != inCenter) {
						mPressed = inCenter;
					} else {
						return true;
					}

				} else {
					float angle = (float) Math.atan2(y, x);

					// need to turn angle [-PI ... PI] into unit [0....1]
					float unit = angle / 6.283186F;
					if (unit < 0) {
						unit += 1;
					}
					mCursor.setColor(interpolColor(colors, unit));
				}
				invalidate();
				break;

			case MotionEvent.ACTION_UP:
				if (mDragging) {
					if (inCenter) {
						// The color is reported only when a touch that began in the centre is also
						// released there.
						mListener.onColorSelected(mCursor.getColor());
					}
					mDragging = false;
					invalidate();
				}
				break;
			}

			return true;
		}

		/**
		 * 
		 * @param colors the colors to interpolate between
		 * @param unit  0.0 ... 1.0  
		 * @return a color linearly interpolated in the range of the given array.
		 */
		private static int interpolColor(int[] colors, float unit) {
			if (unit <= 0) {
				return colors[0];
			}
			if (unit >= 1) {
				return colors[colors.length - 1];
			}

			// Because unit is below 1 here, i is at most length − 2, so i+1 stays in range.
			// Example: with 7 colors, unit 0.25 gives p = 1.5, halfway between colors[1] and
			// colors[2].
			float p = unit * (colors.length - 1);
			int i = (int)p;
			p -= i;

			// now p is just the fractional part [0...1] and i is the index
			int c0 = colors[i];
			int c1 = colors[i+1];
			int a = interpolInt(Color.alpha(c0), Color.alpha(c1), p);
			int r = interpolInt(Color.red(c0), Color.red(c1), p);
			int g = interpolInt(Color.green(c0), Color.green(c1), p);
			int b = interpolInt(Color.blue(c0), Color.blue(c1), p);

			return Color.argb(a, r, g, b);
		}

		private static int interpolInt(int a, int b, float t) {
			// Rounds each channel to the nearest integer.
			return a + Math.round(t*(b-a));
		}
	}
}
