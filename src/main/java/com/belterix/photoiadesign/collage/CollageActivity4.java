package com.belterix.photoiadesign.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;

/**
 * The text screen that SelectTextDialog starts (mode 4) or calls back (mode 2): the sticker screen
 * over app.bitmap, where the text typed in the dialog is one more sticker that is moved, turned,
 * scaled and saved into the photo like the others.
 */
public class CollageActivity4 extends CollageActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!CollageConfig.cancelled && app != null && !isFinishing())
			applyText(false);
	}

	/**
	 * Draws CollageConfig.textContent in the chosen style and colour and adds it as a sticker;
	 * with reuse the selected sticker is replaced.
	 */
	public void applyText(boolean reuse) {
		TextStyle style = (TextStyle) FontPresets.createStyles().get(CollageConfig.textStyle);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(style.systemFont ? style.typeface : Typeface.createFromAsset(getAssets(), style.fontPath));
		paint.setTextSize(app.bitmap.getWidth() * previewScale / 8f);
		paint.setColor(CollageConfig.textColor);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		Bitmap text = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(CollageConfig.textContent))),
				(int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
		new Canvas(text).drawText(CollageConfig.textContent, 0, -metrics.ascent, paint);
		if (reuse && stickers.get(selectedId) != null)
			stickerContainer.removeView((CollageImageView) stickers.remove(selectedId));
		int id = (int) (System.currentTimeMillis() % 100000000);
		CollageImageView stickerView = new CollageImageView(this, text, id);
		stickerView.attach(this, 2);
		stickers.put(id, stickerView);
		stickerContainer.addView(stickerView);
		selectedId = id;
		stickerView.order = ++CollageConfig.orderCounter;
		refreshSelection();
	}
}
