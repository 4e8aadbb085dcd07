/*
 * A touch-driven image view lets the user trace a freehand outline over its bitmap and then cut
 * the image along that outline. onTouch appends every sample to the static points list and extends
 * two matching stroke paths: one in view coordinates for on-screen drawing, and one multiplied by
 * scale into bitmap pixels for the border drawn in crop. onDraw rebuilds the visible outline from
 * points on each frame. crop fills the polygon at bitmap resolution, keeps the inside or the
 * outside with a Porter-Duff mode, and passes the result to a CropCallback, which is taken from
 * the Context when it implements the interface. setImageBitmap must run before crop, because crop
 * draws sourceBitmap and reads its config.
 */
package com.belterix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由裁剪
 * 
 */
public class FreeCropImageView extends ImageView implements OnTouchListener {
	private Context context;
	int stepSize = 2;
	/**
	 * True while the outline still accepts samples; onTouch sets it false once the shape closes,
	 * and clear sets it back.
	 */
	public boolean open = true;

	/**
	 * First touched sample; ACTION_DOWN sets it only while no start exists, and the same object is
	 * also the first entry in points.
	 */
	public Point2D startPoint = null;
	boolean hasStart = false;
	private Paint pointPaint;

	/**
	 * Static, so it is shared by every instance, and each constructor replaces it with a new empty
	 * list.
	 */
	public static List<Point2D> points;
	private Point2D lastPoint = null;
	private Bitmap sourceBitmap = null;

	protected boolean hasBorder = false;
	private DrawView.StrokeSize borderSize;
	private DrawView.MaskStyle borderStyle;
	private int borderColor;
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;
	/**
	 * View-coordinate border path; scaledStrokePath receives the same moves with every coordinate
	 * multiplied by scale.
	 */
	private Path strokePath = new Path();
	private Path scaledStrokePath = new Path();
	private Paint borderPaint;
	/**
	 * ACTION_UP may close the outline only when the sample count exceeds this.
	 */
	private int minCloseSize = 30;
	private int defaultColor = Color.RED;

	/**
	 * Intrinsic drawable width divided by view width; for example, a 1080-wide image in a 540-wide
	 * view gives 2.0. onTouch and crop both recompute it.
	 */
	private float scale;

	private CropCallback callback;
	private float lastX;
	private float lastY;
	/**
	 * Set by the ACTION_DOWN that begins the outline and cleared on the following ACTION_UP.
	 */
	private boolean startPending;
	private Paint circlePaint;
	/**
	 * Ring of radius 30 around the latest stroke point; it is cleared on close and on release.
	 */
	private Path circlePath;

	/**
	 * onTouchDown fires on every down event, onPointsChanged after a close or a release, and
	 * onCropped receives the bitmap produced by crop.
	 */
	public interface CropCallback {
		public void onPointsChanged();

		public void onTouchDown();

		public void onCropped(Bitmap bitmap);
	}

	public FreeCropImageView(Context context) {
		this(context, (AttributeSet) null);
	}

	/**
	 * Inflation constructor, which draws the outline as a solid 2-pixel stroke.
	 */
	public FreeCropImageView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		if (context instanceof CropCallback) {
			callback = (CropCallback) context;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointPaint.setStyle(Style.STROKE);
		pointPaint.setStrokeWidth(2f);
		pointPaint.setColor(defaultColor);

		setOnTouchListener(this);

		points = new ArrayList<Point2D>();

		hasStart = false;
		circlePaint = new Paint();
		circlePath = new Path();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeJoin(Paint.Join.MITER);
		circlePaint.setStrokeWidth(4f);
		initPaints();
	}

	/**
	 * Draws the outline dashed (10 on, 20 off) at 5 pixels. The String argument is not read.
	 */
	public FreeCropImageView(Context context, String str) {
		super(context);
		this.context = context;
		if (context instanceof CropCallback) {
			callback = (CropCallback) context;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		pointPaint.setStyle(Style.STROKE);
		pointPaint.setPathEffect(new DashPathEffect(new float[] { 10, 20 }, 0));
		pointPaint.setStrokeWidth(5f);
		pointPaint.setColor(defaultColor);

		setOnTouchListener(this);

		points = new ArrayList<Point2D>();

		hasStart = false;
		circlePaint = new Paint();
		circlePath = new Path();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeJoin(Paint.Join.MITER);
		circlePaint.setStrokeWidth(4f);
		initPaints();
	}

	/**
	 * Restarts both paths at the touch point and remembers it as the anchor for extendStroke's
	 * smoothing.
	 */
	private void startStroke(float x, float y) {
		this.strokePath.reset();
		this.strokePath.moveTo(x, y);
		this.scaledStrokePath.reset();
		this.scaledStrokePath.moveTo(x * this.scale, y * this.scale);
		this.lastX = x;
		this.lastY = y;
	}

	/**
	 * Ints make the strict bounds accept offsets of at most 2 on each axis; from start (100,100),
	 * (102,98) passes and (103,100) fails. A match also needs at least 10 samples in the shared
	 * list.
	 */
	private static boolean isNearStart(Point2D firstPoint, Point2D p) {
		int minX = (int) (p.x - 3);
		int minY = (int) (p.y - 3);
		int maxX = (int) (p.x + 3);
		int maxY = (int) (p.y + 3);
		if (minX < firstPoint.x && firstPoint.x < maxX && minY < firstPoint.y && firstPoint.y < maxY) {
			return points.size() >= 10;
		}
		return false;
	}

	private void initPaints() {
		this.borderColor = -1;
		this.borderSize = DrawView.StrokeSize.SMALL;
		this.borderStyle = DrawView.MaskStyle.NORMAL;
		this.borderPaint = new Paint();
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setDither(true);
		this.borderPaint.setColor(Color.WHITE);
		this.borderPaint.setStyle(Style.STROKE);
		this.borderPaint.setStrokeJoin(Paint.Join.ROUND);
		this.borderPaint.setStrokeCap(Paint.Cap.ROUND);
		this.borderPaint.setStrokeWidth(this.borderSize.width);
		// Arguments are light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5;
		// setBorderStyle picks between this filter and blurFilter.
		this.embossFilter = new EmbossMaskFilter(new float[] { 1.0F, 1.0F, 1.0F }, 0.4F, 6.0F, 3.5F);
		this.blurFilter = new BlurMaskFilter(8.0F, Blur.NORMAL);
	}

	/**
	 * Closed calls add a straight segment. Other calls drop samples that moved under 4 pixels on
	 * both axes, then curve with the previous point as control and the midpoint as end; from last
	 * (10,10), new (20,14) gives control (10,10) and end (15,12).
	 */
	private void extendStroke(float x, float y, boolean closed) {
		if (closed) {
			this.strokePath.lineTo(x, y);
			this.scaledStrokePath.lineTo(this.scale * x, this.scale * y);
			this.circlePath.reset();
			this.circlePath.addCircle(x, y, 30, Path.Direction.CW);
			return;
		}
		float dx = Math.abs(x - this.lastX);
		float dy = Math.abs(y - this.lastY);
		if ((dx < 4.0F) && (dy < 4.0F))
			return;
		this.strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0F, (y + this.lastY) / 2.0F);
		this.scaledStrokePath.quadTo(this.lastX * this.scale, this.lastY * this.scale, this.scale * (x + this.lastX) / 2.0F, this.scale * (y + this.lastY) / 2.0F);
		this.lastX = x;
		this.lastY = y;
		this.circlePath.reset();
		this.circlePath.addCircle(this.lastX, this.lastY, 30, Path.Direction.CW);
	}

	/**
	 * Resets outline state so a new trace can begin, without touching scale or the border
	 * settings.
	 */
	public final void clear() {
		points.clear();
		pointPaint.setColor(defaultColor);
		pointPaint.setStyle(Style.STROKE);

		open = true;
		hasStart = false;
		startPoint = null;
		lastPoint = null;
		strokePath = new Path();
		scaledStrokePath = new Path();
		invalidate();
	}

	/**
	 * With closed, draws a straight line to (x,y). Without it, draws lines to the last remembered
	 * point and then back to startPoint, which must be non-null.
	 */
	public final void addStrokePoint(float x, float y, boolean closed) {
		if (closed) {
			this.strokePath.lineTo(x, y);
			this.scaledStrokePath.lineTo(x * this.scale, y * this.scale);
		} else {
			this.strokePath.lineTo(this.lastX, this.lastY);
			this.strokePath.lineTo(this.startPoint.x, this.startPoint.y);
			this.scaledStrokePath.lineTo(this.lastX * this.scale, this.lastY * this.scale);
			this.scaledStrokePath.lineTo(this.startPoint.x * this.scale, this.startPoint.y * this.scale);
		}
		this.circlePath.reset();
	}

	/**
	 * False keeps the inside of the outline and true keeps the outside. It does nothing when no
	 * points exist, and otherwise needs a drawable and sourceBitmap.
	 */
	public final void crop(boolean crop) {
		if (points.size() <= 0) {
			return;
		}
		int w = this.getWidth();
		int h = this.getHeight();
		int pathW = this.getDrawable().getIntrinsicWidth();
		this.getDrawable().getIntrinsicHeight();
		this.scale = (float) pathW / (float) w;
		// Builds the polygon in bitmap pixels while tracking its bounding box.
		if (!crop) {
			Path pathEdge = new Path();
			float minX = points.get(0).x * this.scale;
			float minY = points.get(0).y * this.scale;
			float maxX = points.get(0).x * this.scale;
			float maxY = points.get(0).y * this.scale;
			for (int i = 0; i < points.size(); i++) {
				float x = points.get(i).x * this.scale;
				float y = points.get(i).y * this.scale;
				if (x < minX) {
					minX = x;
				}
				if (x > maxX) {
					maxX = x;
				}
				if (y < minY) {
					minY = y;
				}
				if (y > maxY) {
					maxY = y;
				}
				if (i == 0)
					pathEdge.moveTo(x, y);
				else
					pathEdge.lineTo(x, y);
			}
			// Clamped to 1 so createBitmap never gets a zero size; for example, points that all
			// share one x give width 1.
			int newW = Math.max(1, (int) (maxX - minX));
			int newH = Math.max(1, (int) (maxY - minY));
			// w times scale equals the drawable's intrinsic width, so this canvas matches the
			// bitmap's resolution.
			Bitmap resultBitmapFull = Bitmap.createBitmap((int) (w * this.scale), (int) (h * this.scale), this.sourceBitmap.getConfig());
			Canvas cavasFull = new Canvas(resultBitmapFull);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// The default paint fills the polygon opaque, so SRC_IN keeps source pixels only
			// inside it and leaves the rest transparent.
			cavasFull.drawPath(pathEdge, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			cavasFull.drawBitmap(this.sourceBitmap, 0, 0, paint);

			// Margin around the bounding box for the border, widened by 10 for BLUR. It is scaled
			// to bitmap pixels and split across both sides; for example, width 6 with BLUR at
			// scale 2 grows src by 16 on each side.
			float borderExtend = this.borderSize.width;
			if (this.borderStyle == DrawView.MaskStyle.BLUR) {
				borderExtend = 10.0F + this.borderSize.width;
			}
			if (this.hasBorder) {
				// Drawn after masking, so the border sits on top and is not clipped by SRC_IN.
				cavasFull.drawPath(this.scaledStrokePath, this.borderPaint);
			}
			float borderExtend2X = this.scale * borderExtend;
			// src is larger than dst by the margin, so drawBitmap scales the padded region down
			// into newW by newH.
			Rect src = new Rect((int) (minX - borderExtend2X / 2.0F), (int) (minY - borderExtend2X / 2.0F), (int) (maxX + borderExtend2X / 2.0F), (int) (maxY + borderExtend2X / 2.0F));
			Rect dst = new Rect(0, 0, newW, newH);
			Bitmap resultBitmap = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(resultBitmap);
			canvas.drawBitmap(resultBitmapFull, src, dst, null);

			if (callback != null)
				callback.onCropped(resultBitmap);
		} else {
			// Fills the same polygon, then SRC_OUT keeps source pixels only outside it, leaving a
			// transparent hole in a full-size result.
			Path pathEdge = new Path();
			float maxX = points.get(0).x;
			float minX = points.get(0).x;
			float minY = points.get(0).y;
			float maxY = points.get(0).y;
			for (int i = 0; i < points.size(); i++) {
				if (i == 0)
					pathEdge.moveTo(points.get(i).x * this.scale, points.get(i).y * this.scale);
				else
					pathEdge.lineTo(points.get(i).x * this.scale, points.get(i).y * this.scale);
			}
			Bitmap resultBitmapFull = Bitmap.createBitmap((int) (w * this.scale), (int) (h * this.scale), this.sourceBitmap.getConfig());
			Canvas cavasFull = new Canvas(resultBitmapFull);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			cavasFull.drawPath(pathEdge, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			cavasFull.drawBitmap(this.sourceBitmap, 0, 0, paint);

			DrawView.MaskStyle maskStyle = DrawView.MaskStyle.BLUR;
			if (this.hasBorder) {
				cavasFull.drawPath(this.scaledStrokePath, this.borderPaint);
			}
			if (callback != null)
				callback.onCropped(resultBitmapFull);
		}
	}

	public Bitmap getBitmap() {
		return this.sourceBitmap;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public DrawView.StrokeSize getBorderSizeStrokeWidth() {
		return this.borderSize;
	}

	public DrawView.MaskStyle getBorderStyle() {
		return this.borderStyle;
	}

	/**
	 * Draws the start point, the outline, the ring and, if enabled, the border. The outline walks
	 * points two at a time, treating each even index as a control point and the next as an end;
	 * with five points it does moveTo p0, quadTo(p2,p3), lineTo p4, so p1 is skipped.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Path pathEdge = new Path();
		if (this.startPoint != null) {
			canvas.drawPoint(this.startPoint.x, this.startPoint.y, pointPaint);
		}
		boolean first = true;
		for (int i = 0; i < points.size(); i += 2) {
			Point2D point1 = points.get(i);
			if (first) {
				first = false;
				pathEdge.moveTo(point1.x, point1.y);
			} else {
				if (i < points.size() - 1) {
					Point2D next = points.get(i + 1);
					pathEdge.quadTo(point1.x, point1.y, next.x, next.y);
				} else {
					lastPoint = points.get(i);
					pathEdge.lineTo(point1.x, point1.y);
				}
			}
		}
		canvas.drawPath(pathEdge, pointPaint);
		canvas.drawPath(this.circlePath, this.circlePaint);
		if (this.hasBorder) {
			canvas.drawPath(this.strokePath, this.borderPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getDrawable() == null) {
			return;
		}

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int intrinsicWidth = getDrawable().getIntrinsicWidth();// 原图的宽度
		int intrinsicHeight = getDrawable().getIntrinsicHeight();// 原图的高度

		// Treats a non-positive intrinsic size as 1 so the ratio never divides by zero.
		int configWidth = intrinsicWidth <= 0 ? 1 : intrinsicWidth;
		int configHeight = intrinsicHeight <= 0 ? 1 : intrinsicHeight;

		float ratio = configWidth * 1.0F / (configHeight * 1.0F);

		boolean widthDynamic = widthMode != MeasureSpec.EXACTLY;
		boolean heightDynamic = heightMode != MeasureSpec.EXACTLY;
		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		int pTop = getPaddingTop();
		int pBottom = getPaddingBottom();

		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		if (widthDynamic && !heightDynamic) {
			setMeasuredDimension((int) (ratio * (measuredHeight - pTop - pBottom)) + pLeft + pRight, measuredHeight);
		} else if (!widthDynamic && heightDynamic) {
			setMeasuredDimension(measuredWidth, (int) ((measuredWidth - pLeft - pRight) / ratio) + pTop + pBottom);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.scale = (float) getDrawable().getIntrinsicWidth() / (float) getWidth();
		float x = event.getX();
		float y = event.getY();
		Point2D cur = new Point2D();
		cur.x = (int) event.getX();
		cur.y = (int) event.getY();
		if (this.open) {
			if (this.hasStart) {
				boolean crossed = isNearStart(this.startPoint, cur);
				// Closing near the start appends startPoint, draws a straight line to it and
				// notifies the callback.
				if (crossed) {
					points.add(this.startPoint);
					this.open = false;
					addStrokePoint(this.startPoint.x, this.startPoint.y, true);
					if (this.callback != null)
						this.callback.onPointsChanged();
				} else {
					points.add(cur);
					// MOVE samples are smoothed by extendStroke in the switch; other actions get a
					// straight segment here.
					if (event.getAction() != MotionEvent.ACTION_MOVE)
						extendStroke(x, y, true);
				}
			} else {
				points.add(cur);
				startStroke(x, y);
			}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (callback != null)
				callback.onTouchDown();
			// Only the first down on an open outline starts it; later downs only notify.
			if ((!this.open) || (this.hasStart)) {
				break;
			}
			startStroke(x, y);
			this.startPending = true;
			if (!this.hasStart) {
				this.startPoint = cur;
				this.hasStart = true;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (this.open) {
				extendStroke(x, y, false);
			}
			break;
		case MotionEvent.ACTION_UP: {

			// On the first release, lines run back to the start so the stroke paths look closed.
			if ((this.open) && (this.startPending)) {
				addStrokePoint(x, y, false);
			}
			this.startPending = false;
			Log.d("Action up*******~~~~~~~>>>>", "called");
			this.lastPoint = cur;
			if (this.open) {
				// Closes once more than minCloseSize samples exist and the release point fails the
				// near-start test, then appends the start and draws a straight line to it.
				if ((points.size() > this.minCloseSize) && (!isNearStart(this.startPoint, this.lastPoint))) {
					this.open = false;
					points.add(this.startPoint);
					if (!this.startPending) {
						addStrokePoint(this.startPoint.x, this.startPoint.y, true);
					}
				}
			}
			if (this.callback != null) {
				this.callback.onPointsChanged();
			}
			this.circlePath.reset();
			break;
		}
		}
		// Every event redraws, and returning true consumes the whole gesture so later move and up
		// events still arrive.
		invalidate();
		return true;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
		this.borderPaint.setColor(color);
	}

	/**
	 * Stroke width comes from this switch (6, 9 or 12), while crop's margin reads size.width.
	 */
	public void setBorderSizeStrokeWidth(DrawView.StrokeSize size) {
		this.borderSize = size;
		switch (size) {
		case SMALL:
			this.borderPaint.setStrokeWidth(6);
			break;
		case MEDIUM:
			this.borderPaint.setStrokeWidth(9);
			break;
		case LARGE:
			this.borderPaint.setStrokeWidth(12);
			break;
		default:
			this.borderPaint.setStrokeWidth(6);
			break;
		}

	}

	/**
	 * Chooses the mask filter; crop also adds 10 to its margin for BLUR.
	 */
	public void setBorderStyle(DrawView.MaskStyle style) {
		this.borderStyle = style;
		switch (style) {
		case NORMAL:
			this.borderPaint.setMaskFilter(null);
			break;
		case EMBOSS:
			this.borderPaint.setMaskFilter(this.embossFilter);
			break;
		case BLUR:
			this.borderPaint.setMaskFilter(this.blurFilter);
			break;
		default:
			this.borderPaint.setMaskFilter(null);
		}
	}

	/**
	 * Gates border drawing in both onDraw and crop.
	 */
	public void setHasBorder(boolean hasBorder) {
		this.hasBorder = hasBorder;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.sourceBitmap = bm;
	}
}
