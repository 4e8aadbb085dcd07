/*
 * Adjusts red, green and blue intensity with three seek bars and recomputes the image from the
 * original on a background ProgressTask each time a drag ends. onCreateView restores the slider
 * values and decodes the original image from the path given to newInstance. onProgressChanged
 * keeps the three int fields current, and onSaveInstanceState stores them. Each task result goes
 * to handleTaskResult, which recycles the previous Bitmap and passes the new one to the host
 * through RgbListener.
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

import com.belterix.common.progress.ProgressTask;
import com.belterix.lib.imagefilter.PixelUtils;
import com.belterix.lib.image.filter.RgbAdjustFilter;

/**
 * RGB retained fragment
 *
 */
public final class RgbFragment extends BaseRetainedFragment implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Host from onAttach; calls to it are unchecked, so the activity must implement RgbListener.
	 */
	private RgbListener listener;
	private SeekBar redSeekBar;
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;
	/**
	 * Slider progress values; 100 means no change to that channel.
	 */
	private int red;
	private int green;
	private int blue;
	private String imagePath;
	/**
	 * Decoded once per view creation and used as the source of every run, so adjustments never
	 * stack on an earlier result.
	 */
	protected Bitmap originalBitmap;
	protected Bitmap bitmap;

	public RgbFragment() {
	}
	
	/**
	 * factory method for creating fragment
	 * @param imageFilePath
	 * @return instance of RgbFragment
	 */
	public static RgbFragment newInstance(String imageFilePath) {
		RgbFragment fragment = new RgbFragment();
		
        Bundle args = new Bundle();
        args.putString("ARG_IMAGE_PATH", imageFilePath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup cn,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tool_edit_rgb, cn, false);
		redSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_red);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_green);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_blue);
		blueSeekBar.setOnSeekBarChangeListener(this);
		if (savedInstanceState == null) {
			red = redSeekBar.getProgress();
			green = greenSeekBar.getProgress();
			blue = blueSeekBar.getProgress();
		} else {
			// Red is stored under KEY_GREEN_VALUE and green under KEY_RED_VALUE, both here and in
			// onSaveInstanceState. The two places must change together or restored values swap.
			red = savedInstanceState.getInt("KEY_GREEN_VALUE");
			green = savedInstanceState.getInt("KEY_RED_VALUE");
			blue = savedInstanceState.getInt("KEY_BLUE_VALUE");
			redSeekBar.setProgress(red);
			greenSeekBar.setProgress(green);
			blueSeekBar.setProgress(blue);
		}
		Bundle args = getArguments();
		imagePath = args.getString("ARG_IMAGE_PATH");
		// decodeFile returns null if the file cannot be decoded, and the task then has no source
		// image.
		originalBitmap = BitmapFactory.decodeFile(imagePath);

		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof RgbListener) {
			listener = (RgbListener) activity;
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
		// Recycles the previous result before storing the new one; the original stays in place for
		// later runs.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = (Bitmap) result;
		listener.onImageProcessed(bitmap);
		return false;
	}

	/* (non-Javadoc)
	 * @see com.belterix.photoiadesign.BaseRetainedFragment#handleBackPressed()
	 */
	@Override
	protected boolean handleBackPressed() {
		// A cancelled run leaves the last result on screen; before any there is nothing to send.
		if (bitmap != null)
			listener.onImageProcessed(bitmap);
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("KEY_GREEN_VALUE", red);
		outState.putInt("KEY_RED_VALUE", green);
		outState.putInt("KEY_BLUE_VALUE", blue);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// One listener serves all three sliders, told apart by view id; only the fields change
		// here, and nothing is redrawn until a drag ends.
		if (seekBar.getId() == R.id.seekbar_red) {
			red = progress;
		} else if (seekBar.getId() == R.id.seekbar_green) {
			green = progress;
		} else if (seekBar.getId() == R.id.seekbar_blue) {
			blue = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A new task per finished drag, stored in the inherited retainedTask; the values are
		// passed in so work uses the positions captured at release.
		retainedTask = new ProgressTask("Process", getFragmentManager(), this, 
				2) {
			@Override
			public Object work(Object... params) {
				Bitmap src = (Bitmap) params[0];
				int redParam = (Integer) params[1];
				int greenParam = (Integer) params[2];
				int blueParam = (Integer) params[3];
				int w = src.getWidth();
				int h = src.getHeight();
				int[] pix = PixelUtils.getPixels(src);
				int r[] = pix;
				RgbAdjustFilter filter;
				filter = new RgbAdjustFilter();
				// Factor = 1 + (progress - 100) / 100, so 150 gives 1.5, 100 gives 1.0 and 40
				// gives 0.6.
				filter.redFactor = 1 + (redParam - 100) / 100f;
				filter.greenFactor = 1 + (greenParam - 100) / 100f;
				filter.blueFactor = 1 + (blueParam - 100) / 100f;
				pix = filter.filter(r, w, h);
				Bitmap image = Bitmap.createBitmap(pix, 0, w, w, h, Bitmap.Config.ARGB_8888);
				return image;
			}
		};
		// Order matches the params indices read in work: 0 source, 1 red, 2 green, 3 blue.
		retainedTask.execute(originalBitmap, red, green, blue);
	}
	

	/**
	 * Implemented by the host to show each new or re-sent result.
	 */
	public static interface RgbListener {
		void onImageProcessed(Bitmap bitmap);
	}
}
