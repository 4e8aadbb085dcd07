/*
 * Supplies a grid of layout preview thumbnails for one layout type. The constructor fixes the item
 * count from the type and the thumbnail size from the screen density. getView builds the
 * CollageLayout for each position, draws its cells onto a fresh white square bitmap and shows that
 * bitmap in the row's icon.
 */
package com.belterix.photoiadesign.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belterix.photoiadesign.R;

/*******************************************************************************
 * An adapter showing a preview thumbnail for each collage layout of one
 * layout type.
 ******************************************************************************/
public final class CollageLayoutAdapter extends BaseAdapter {
	private Context context;
	private int cellSize = 80;
	private int count = 0;
	private int layoutType = 0;

	private Bitmap bitmap;

	int columns = 2;

	public CollageLayoutAdapter(Context applicationContext, int layoutType,
			float displayMetrics) {
		context = applicationContext;
		this.layoutType = layoutType;

		// Item count per type; any type outside 1 to 6 falls back to one item, the same as type 1.
		switch (this.layoutType) {
		case 1:
			count = 1;
			break;
		case 2:
			count = 2;
			break;
		case 3:
			count = 6;
			break;
		case 4:
			count = 22;
			break;
		case 5:
			count = 35;
			break;
		case 6:
			count = 35;
			break;
		default:
			count = 1;
			break;
		}

		// Thumbnail size depends on the screen density
		if (!(displayMetrics < DisplayMetrics.DENSITY_MEDIUM)
				&& !(displayMetrics >= DisplayMetrics.DENSITY_HIGH)) {
			this.cellSize = 90;
		} else if (displayMetrics == DisplayMetrics.DENSITY_HIGH) {
			this.cellSize = 100;
		} else if (displayMetrics > DisplayMetrics.DENSITY_HIGH) {
			this.cellSize = 140;
			columns = 3;
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collage_item, null);
			vh.icon = (ImageView) convertView.findViewById(R.id.selection_icon);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		CollageLayout layout;
		DrawableList drawables;
		// The position, column count and cell size go to CollageLayout, and the layout type picks
		// which build method makes the cell list; the default case matches type 1.
		switch (this.layoutType) {
		case 1:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildSingleLayout();
			break;
		case 2:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildSplitLayout();
			break;
		case 3:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildHalfLayout();
			break;
		case 4:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildAltLayout();
			break;
		case 5:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildMainLayout();
			break;
		case 6:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildComplexLayout();
			break;
		default:
			layout = new CollageLayout(position, this.columns, this.cellSize);
			drawables = layout.buildSingleLayout();
			break;
		}

		// A new bitmap is made on every call, even for a recycled row, and the field keeps only
		// the latest one.
		bitmap = Bitmap.createBitmap(cellSize, cellSize,
				Bitmap.Config.ARGB_8888);
		Canvas vCanvas = new Canvas(bitmap);
		vCanvas.drawColor(Color.WHITE);
		drawables.drawAll(vCanvas, true);
		vh.icon.setImageBitmap(bitmap);

		return convertView;
	}
}
