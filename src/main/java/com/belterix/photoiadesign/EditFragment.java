/*
 * Presents the editing tool buttons and either performs quick transforms itself or asks the host
 * activity to open another tool. Rotate and the two flips build a new Bitmap from the bitmap field
 * on the UI thread and report it at once. Sharpen runs in a background ProgressTask whose result
 * arrives in handleTaskResult. Brightness/contrast, RGB, crop, free crop and red-eye are only
 * forwarded to EditActionListener. The bitmap field, set by the host through setBitmap, is the
 * shared input and output of every local edit, so each edit applies to the result of the previous
 * one.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belterix.common.DebouncedClickListener;
import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.image.filter.StickerView;

/**
 * edit retained fragment
 *
 */
public final class EditFragment extends BaseRetainedFragment {
	/**
	 * Host from onAttach; the activity must implement EditActionListener, because every handler
	 * calls it without a check.
	 */
	EditActionListener listener;
    private Button brightnessContrastButton;
    private Button rgbButton;
    private Button rotateButton;
    private Button flipVerticalButton;
    private Button flipHorizontalButton;
    private Button sharpenButton;
    private Button cropButton;
    private Button cropFreeButton;
    private Button redeyeButton;
	/**
	 * Id of the last button that passed the busy gate; starts at 0.
	 */
	private int lastClickedViewId;

	/**
	 * Current image: the input to the next edit, replaced by each result.
	 */
	protected Bitmap bitmap;
	
	public EditFragment() {
	}
	
	/**
	 * factory method for creating fragment
	 * @param imageFilePath
	 * @return instance of EditFragment
	 */
	public static EditFragment newInstance(String imageFilePath) {
		
		EditFragment fragment = new EditFragment();
		
        Bundle args = new Bundle();
        args.putString("ARG_IMAGE_PATH", imageFilePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cn,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tool_edit, cn, false);
		brightnessContrastButton = (Button)rootView.findViewById(R.id.button_brightness_contrast);
		brightnessContrastButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// Lets the click through when the host is not busy, or when this is the same
				// button as the previously accepted click; e.g. while busy after a crop click,
				// crop can be pressed again but rotate is ignored.
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();

				listener.onBrightnessContrastRequested();
			}
		});
		
		rgbButton = (Button)rootView.findViewById(R.id.button_rgb);
		rgbButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				// Same gate as every other button.
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();
				
				listener.onRgbRequested();
			}
		});
		
		rotateButton = (Button)rootView.findViewById(R.id.button_rotate);
		rotateButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();

				// Rotation is synchronous, so bitmap and the host are both updated before the
				// click returns.
				rotateImage();
			}
		});
		
		flipHorizontalButton = (Button)rootView.findViewById(R.id.button_fliph);
		flipHorizontalButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();
				
				// Mode 2 mirrors left-right; the vertical button passes mode 1, which mirrors
				// top-bottom.
				flipImage(2);
			}
		});

		flipVerticalButton = (Button)rootView.findViewById(R.id.button_flipv);
		flipVerticalButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();

				flipImage(1);
			}
		});
		
		sharpenButton = (Button)rootView.findViewById(R.id.button_sharpen);
		sharpenButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();

				// Starts a background task; the result comes back through handleTaskResult rather
				// than here.
				sharpenImage();
			}
		});

		cropButton = (Button)rootView.findViewById(R.id.button_crop);
		cropButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();
				
				listener.onCropRequested();
			}
		});
		
		cropFreeButton = (Button)rootView.findViewById(R.id.button_crop_free);
		cropFreeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();
				
				listener.onCropFreeRequested();
			}
		});
		
		redeyeButton = (Button)rootView.findViewById(R.id.button_redeye);
		redeyeButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onClicked(View v) {
				if (!(lastClickedViewId == v.getId() || !listener.isBusy())) {
					return;
				}
				lastClickedViewId = v.getId();
				
				listener.onRedeyeRequested();
			}
		});
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof EditActionListener) {
			listener = (EditActionListener) activity;
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	/* (non-Javadoc)
	 * @see com.belterix.photoiadesign.BaseRetainedFragment#handleTaskResult(java.lang.Object)
	 */
	@Override
	protected boolean handleTaskResult(Object result) {
		// The previous image is recycled before the result takes its place, so nothing may draw it
		// afterwards; the host is then given the new one.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = (Bitmap) result;
		listener.onBitmapChanged(bitmap);
		return false;
	}

	/**
	 * rotate image by 90 dgrees
	 */
	protected void rotateImage() {
		Bitmap src = bitmap;
		Matrix matrix = new Matrix();
		// postRotate(90) turns the picture a quarter turn clockwise, and createBitmap sizes the
		// output to the rotated bounds, so a 400x300 image becomes 300x400.
		matrix.postRotate(90);
		bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		listener.onBitmapChanged(bitmap);
	}

	/**
	 * flip image
	 * @param mode 1 flips vertically, 2 flips horizontally
	 */
	protected void flipImage(int mode) {
		Bitmap src = bitmap;
		Bitmap bmp = null;
		Matrix matrix = new Matrix();
		switch (mode) {
		case 1: 
			// Scaling y by -1 mirrors rows top to bottom; width and height stay the same.
			matrix.preScale(1, -1);
			bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			break;
		case 2:
			// Scaling x by -1 mirrors columns left to right.
			matrix.preScale(-1, 1);
			bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			break;
		}
		bitmap = bmp;
		listener.onBitmapChanged(bitmap);
	}

	/* (non-Javadoc)
	 * @see com.belterix.photoiadesign.BaseRetainedFragment#handleBackPressed()
	 */
	@Override
	protected boolean handleBackPressed() {
		// Re-sends the current image so the host shows the latest result when the tool is left.
		listener.onBitmapChanged(bitmap);
		return false;
	}

	/**
	 * sharpen image in a progress task
	 */
	protected void sharpenImage() {

		// Stored in the inherited retainedTask field; the image is passed as params[0] so work
		// reads it off the UI thread.
		retainedTask = new ProgressTask("Sharpen", getFragmentManager(), this, 
				2) {
			@Override
			public Object work(Object... params) {
				Bitmap src = (Bitmap) params[0];
				
				int w = src.getWidth();
				int h = src.getHeight();
				int[] pix = PixelUtils.getPixels(src);
				int r[] = pix;
				
				StickerView filter = new StickerView();
				// The returned array must hold at least w*h ints, because createBitmap reads w*h
				// of them with stride w.
				int[] pixels = filter.filter(r, w, h);
				Bitmap image = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
				return image;
			}
		};
		retainedTask.execute(bitmap);
	}
	
	@Override
	public void onDestroy() {
		// clear reference to the image
		bitmap = null;
        super.onDestroy();
	}

	/**
	 * Host contract: isBusy gates the buttons, onBitmapChanged receives each local edit, and the
	 * other methods open separate tools.
	 */
	public static interface EditActionListener {
		boolean isBusy();
		void onBitmapChanged(Bitmap bitmap);
		void onBrightnessContrastRequested();
		void onRedeyeRequested();
		void onRgbRequested();
		void onCropRequested();
		void onCropFreeRequested();
	}
}
