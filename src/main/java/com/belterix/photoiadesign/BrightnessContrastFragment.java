/*
 * Lets the user set brightness and contrast with two seek bars and reprocesses the image on a
 * background ProgressTask each time a drag ends. onProgressChanged keeps the slider values in two
 * int fields, and onSaveInstanceState and onCreateView carry them across recreation; the image
 * path comes from the arguments written by newInstance. The task decodes the image file afresh,
 * filters its pixels and returns a new Bitmap. handleTaskResult stores that Bitmap in place of the
 * previous result, recycles the old one and hands the new one to the host through
 * BrightnessContrastListener. The host activity must implement that interface, since its callbacks
 * are called without a null check.
 */
package com.belterix.photoiadesign;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.imagefilter.SaturationFilter;

/**
 * brightness/contrast retained fragment
 *
 */
public final class BrightnessContrastFragment extends BaseRetainedFragment implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Host activity set in onAttach; stays null if the activity does not implement
	 * BrightnessContrastListener.
	 */
	private BrightnessContrastListener listener;
	private SeekBar brightnessSeekBar;
	private SeekBar contrastSeekBar;
	/**
	 * Percent shown in the labels and divided by 100 for the filter, so 100 becomes 1.0 and 50
	 * becomes 0.5.
	 */
	private int brightness;
	private int contrast;
	private String imagePath;
	/**
	 * Stored by setOriginalBitmap only; the filter task here reads the image from imagePath
	 * instead.
	 */
	protected Bitmap originalBitmap;
	/**
	 * Latest filtered result, owned by this fragment, which recycles it when a newer result
	 * arrives.
	 */
	protected Bitmap bitmap;
	private TextView brightnessLabel;
	private TextView contrastLabel;

	public BrightnessContrastFragment() {
	}
	
	/**
	 * create instance of this fragment
	 * @param imageFilePath
	 * @return BrightnessContrastFragment
	 */
	public static BrightnessContrastFragment newInstance(String imageFilePath) {
		BrightnessContrastFragment fragment = new BrightnessContrastFragment();
		
        Bundle args = new Bundle();
        // onCreateView reads this key back, so both places must use the same string.
        args.putString("ARG_IMAGE_PATH", imageFilePath);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * update seek bar labels
	 */
	private void updateLabels() {
		// Called from onCreateView and from every onProgressChanged, so the labels must be found
		// before the first call; e.g. progress 40 shows as the localized name followed by " : 40
		// %".
		brightnessLabel.setText(getActivity().getResources().getString(R.string.brightness) + " : " + brightness + " %");
		contrastLabel.setText(getActivity().getResources().getString(R.string.contrast) + " : " + contrast + " %");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cn,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tool_edit_brightness_contrast, cn, false);
		brightnessLabel = (TextView)rootView.findViewById(R.id.tv_brightness);
		contrastLabel = (TextView)rootView.findViewById(R.id.tv_contrast);
		brightnessSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_brightness);
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		contrastSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_contrast);
		contrastSeekBar.setOnSeekBarChangeListener(this);
		// On a first creation the sliders' layout defaults become the values; otherwise the saved
		// values are pushed back into the sliders, and because the listeners are already attached,
		// setProgress may also run onProgressChanged, which writes the same values back.
		if (savedInstanceState == null) {
			brightness = brightnessSeekBar.getProgress();
			contrast = contrastSeekBar.getProgress();
		} else {
			// These key strings must match the ones written in onSaveInstanceState exactly.
			brightness = savedInstanceState.getInt("KEY_BRIGHNESS_VALUE");
			contrast = savedInstanceState.getInt("KEY_CONTRAST_VALUE");
			brightnessSeekBar.setProgress(brightness);
			contrastSeekBar.setProgress(contrast);
		}
		updateLabels();
		Bundle args = getArguments();
		// getArguments must be non-null here, so the fragment has to be built through newInstance.
		imagePath = args.getString("ARG_IMAGE_PATH");
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof BrightnessContrastListener) {
			listener = (BrightnessContrastListener) activity;
		}
	}

	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
	}
	
	/* (non-Javadoc)
	 * @see com.belterix.photoiadesign.BaseRetainedFragment#handleTaskResult(java.lang.Object)
	 */
	@Override
	protected boolean handleTaskResult(Object result) {
		// Releases the previous result's pixels before replacing it; anyone still holding the old
		// Bitmap must stop drawing it once this runs.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = (Bitmap) result;
		listener.onBitmapChanged(bitmap);
		return false;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/* (non-Javadoc)
	 * @see com.belterix.photoiadesign.BaseRetainedFragment#handleBackPressed()
	 */
	@Override
	protected boolean handleBackPressed() {
		// A cancelled run leaves the last result on screen; before any there is nothing to send.
		if (bitmap != null)
			listener.onBitmapChanged(bitmap);
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("KEY_BRIGHNESS_VALUE", brightness);
		outState.putInt("KEY_CONTRAST_VALUE", contrast);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// One listener serves both sliders, so the slider is told apart by its view id.
		if (seekBar.getId() == R.id.seekbar_brightness) {
			brightness = progress;
		} else if (seekBar.getId() == R.id.seekbar_contrast) {
			contrast = progress;
		}
		updateLabels();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each finished drag starts a new task stored in the inherited retainedTask field; the
		// values are passed as parameters, so the background work uses the positions captured at
		// release rather than later field changes.
		retainedTask = new ProgressTask("BrightnessContrast", getFragmentManager(), this, 
				2) {
			@Override
			public Object work(Object... params) {
				// params[0] is null for this task; the source is decoded from the path on every
				// run, so effects apply to the file each time and never stack on an earlier
				// result.
				Bitmap src = BitmapFactory.decodeFile(imagePath);
				int brightness = (Integer) params[1];
				int contrast = (Integer) params[2];
				int w = src.getWidth();
				int h = src.getHeight();
				int[] pix = PixelUtils.getPixels(src);
				int r[] = pix;
				SaturationFilter filter;
				filter = new SaturationFilter();
				// E.g. brightness 120 gives 1.2 and contrast 80 gives 0.8.
				filter.setBrightness(brightness / 100f);
				filter.setContrast(contrast / 100f);
				pix = filter.filter(r, w, h);
				// Builds an ARGB_8888 Bitmap from the filtered pixels with stride w, one row per w
				// ints.
				Bitmap image = Bitmap.createBitmap(pix, 0, w, w, h, Bitmap.Config.ARGB_8888);
				return image;
			}
		};
		// Argument order matches the params indices read in work: 0 unused, 1 brightness, 2
		// contrast.
		retainedTask.execute(null, brightness, contrast);
	}
	

	/**
	 * Implemented by the host activity to receive every new or re-sent image.
	 */
	public static interface BrightnessContrastListener {
		void onBitmapChanged(Bitmap bitmap);
	}
}
