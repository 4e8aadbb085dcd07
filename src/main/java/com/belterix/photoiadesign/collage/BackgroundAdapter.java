/*
 * Supplies a grid or list with square thumbnails of collage backgrounds. The constructor loads the
 * images under the "backgrounds" assets folder, appends a fixed palette of colour resources, and
 * picks a thumbnail edge from the scale argument. getView draws each entry onto a fresh bitmap,
 * tiling image entries and filling the rest with a solid colour. Row views are reused through
 * ViewHolder.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.photoiadesign.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BackgroundAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Mixed list: asset Drawables first, in the order listAssets returns them, then 21 colour
	 * ints.
	 */
	private ArrayList<Object> items;
	/**
	 * getView treats positions below this as drawables and the rest as colour ints, so it has to
	 * equal the number of assets loaded ahead of the colours.
	 */
	public static int backgroundCount = 53;
	/**
	 * Static, so each new adapter's scale also changes the size used by every existing instance.
	 */
	private static int thumbSize = 80;// 定义菜单背景图片大小
	private CollageConfig helper;

	public BackgroundAdapter(Context context, float scale) {
		this.context = context;
		this.helper = new CollageConfig();
		items = new ArrayList<Object>();
		// Runs before the colours are added, so assets take the low positions and colours follow.
		loadBackgrounds();

		items.add(context.getResources().getColor(
				R.color.White));
		items.add(context.getResources().getColor(
				R.color.Yellow));
		items.add(context.getResources().getColor(
				R.color.Seashell));
		items.add(context.getResources().getColor(
				R.color.MistyRose));
		items.add(context.getResources().getColor(
				R.color.Pink));
		items.add(context.getResources().getColor(
				R.color.Orange));
		items.add(context.getResources().getColor(
				R.color.Tomato));
		items.add(context.getResources().getColor(
				R.color.Red));
		items.add(context.getResources().getColor(
				R.color.MintCream));
		items.add(context.getResources().getColor(
				R.color.AliceBlue));
		items.add(context.getResources().getColor(
				R.color.Violet));
		items.add(context.getResources().getColor(
				R.color.Crimson));
		items.add(context.getResources().getColor(
				R.color.LightGreen));
		items.add(context.getResources().getColor(
				R.color.BlueViolet));
		items.add(context.getResources().getColor(
				R.color.LightSkyBlue));
		items.add(context.getResources().getColor(
				R.color.Aquamarine));
		items.add(context.getResources().getColor(
				R.color.Indigo));
		items.add(context.getResources().getColor(
				R.color.ForestGreen));
		items.add(context.getResources().getColor(
				R.color.Blue));
		items.add(context.getResources().getColor(
				R.color.DarkBlue));
		items.add(context.getResources().getColor(
				R.color.Black));

		// Example: scale 200 gives 90, 240 gives 100 and 320 gives 110; below 160 the field keeps
		// whatever value it already held.
		if (scale >= 160 && scale < 240) {
			thumbSize = 90;// 显示比例
		} else if (scale == 240) {
			thumbSize = 100;
		} else if (scale > 240) {
			thumbSize = 110;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 1;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View view = arg1;
		ViewHolder vh = null;
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.collage_item,
					null);
			vh.icon = (ImageView) view.findViewById(R.id.selection_icon);
			vh.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(vh);
		} else {
			vh = (ViewHolder)view.getTag();
		}
		// A new bitmap is allocated on every call, including calls for recycled rows.
		Bitmap bmp = Bitmap.createBitmap(thumbSize, thumbSize,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		// Positions 0 to backgroundCount-1 are cast to BitmapDrawable and tiled with REPEAT so a
		// small pattern fills the whole square; later positions are unboxed as colours.
		if (arg0 >= 0 && arg0 < backgroundCount) {
			BitmapDrawable background = (BitmapDrawable) items.get(arg0);
			background.setBounds(0, 0, thumbSize, thumbSize);
			background.setTileModeX(Shader.TileMode.REPEAT);
			background.setTileModeY(Shader.TileMode.REPEAT);
			background.draw(c);
		} else {
			c.drawColor((Integer) items.get(arg0));
		}

		vh.icon.setImageBitmap(bmp);
		return view;
	}

	private void loadBackgrounds() {
		String assets = "backgrounds";
		// An IOException ends the loop, but drawables already added stay, and the constructor
		// still appends the colours afterwards.
		try {
			List<String> list = CollageConfig.listAssets(context, assets);
			for (String name : list) {
				InputStream is = context.getAssets().open(
						assets + "/" + name);
				Drawable bd = Drawable.createFromStream(is, null);
				is.close();
				items.add(bd);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
