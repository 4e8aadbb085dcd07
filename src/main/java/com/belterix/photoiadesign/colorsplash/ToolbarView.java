/*
 * Horizontal scrolling toolbar that lays out ToolbarItem entries, draws their icons or thumbnails
 * and reports taps to SelectionListener objects. setItems must run first: it caches each key's
 * drawable, sizes the items and assigns their draw and touch rectangles, and onDraw then paints
 * them shifted by scrollOffset. Touches go through a GestureDetector. Taps are mapped to content
 * coordinates and dispatched, while scrolls and flings start an EaseOutQuad animation that
 * ScrollStep advances one frame at a time. In landscape the whole strip is drawn rotated by -90
 * degrees, and taps are rotated back the same way.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belterix.common.progress.ProgressTask;
import com.belterix.common.progress.ResultListener;
import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.TextureToolFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ToolbarView extends RelativeLayout implements ResultListener {
    private androidx.fragment.app.FragmentActivity activity;
    public ImageData effectData;
    /**
     * Raw list of ToolbarItem. It stays null until setItems runs, and onDraw draws nothing while
     * it is null.
     */
    private ArrayList items;
    private Paint textPaint;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        highlightPaint = new Paint();
        highlightPaint.setColor(822083583);
        highlightPaint.setAntiAlias(true);
        scrollOffset = 0.0f;
        gestureDetector = new GestureDetector(new GestureHandler());
        // Every touch is handed to the gesture detector, and its return value decides whether this
        // view keeps receiving the gesture.
        setOnTouchListener(touchListener);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ImageUtils.dpToPx(14));
        textPaint.setAntiAlias(true);
    }

    /**
     * Runs one animation step per display frame, so a scroller's duration is counted in
     * frames. It re-posts itself until advance() reports the animation has finished.
     */
    class ScrollStep implements Runnable {
        ScrollStep() {
        }

        @Override
        public final void run() {
            // Cleared first, so a missing scroller ends the loop after one redraw.
            ToolbarView.this.animating = false;
            if (ToolbarView.this.scroller != null) {
                ToolbarView.this.animating = ToolbarView.this.scroller.advance();
                ToolbarView.this.scrollOffset = ToolbarView.this.scroller.currentValue();
            }
            ToolbarView.this.postInvalidate();
            if (ToolbarView.this.animating) {
                ToolbarView.this.postOnAnimation(ToolbarView.this.scrollRunnable);
            }
        }
    }

    public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        GestureHandler() {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // This inverts onDraw's landscape transform. With minScreenSide 1080, content point
            // (100, 20) is drawn at screen (20, 980); a tap there rotates to (100, 1100) and
            // translates back to (100, 20).
            if (!DisplayState.isPortrait) {
                // map the tap back into the unrotated toolbar coordinates
                Matrix matrix = new Matrix();
                matrix.postRotate(90f, 0f, DisplayState.minScreenSide);
                matrix.postTranslate(0f, -DisplayState.minScreenSide);
                float[] point = new float[]{x, y};
                matrix.mapPoints(point);
                x = point[0];
                y = point[1];
            }

            // Touch rectangles are in content coordinates, so the scroll offset is added to x
            // only. The first tappable item whose touchRect holds the point is dispatched and the
            // tap is consumed; if no item matches, false is returned.
            x += ToolbarView.this.scrollOffset;
            Iterator iterator = ToolbarView.this.items.iterator();
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                Object item = iterator.next();
                if (!((ToolbarItem) item).tappable) {
                    continue;
                }

                if (((ToolbarItem) item).touchRect.contains(((int) x), ((int) y))) {
                    ToolbarView.this.dispatchSelection(((ToolbarItem) item).key);
                    ToolbarView.this.invalidate();

                    return true;
                }
            }
            while (true);
        }

        @Override
        public final boolean onDown(MotionEvent event) {
            // Returning true for the down event keeps the detector, and through the touch listener
            // this view, receiving the rest of the gesture. Returning false here would lose the
            // later scrolls, flings and taps.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent first, MotionEvent second, float velocityX, float velocityY) {
            // In portrait, a leftward fling (negative velocityX) scrolls forward; in landscape the
            // vertical velocity is used instead. Half the velocity is taken as the distance, eased
            // over 30 frames.
            velocityX = DisplayState.isPortrait ? -velocityX : velocityY;
            this.scrollBy(velocityX / 2f, 30);
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
            if(!DisplayState.isPortrait) {
                // distanceX is positive when the finger moves left, so it adds to the offset
                // directly; in landscape the negated vertical distance takes its place. A
                // one-frame animation makes the strip follow the finger.
                distanceX = -distanceY;
            }

            this.scrollBy(distanceX, 1);
            return true;
        }

        private void scrollBy(float delta, int frames) {
            // The target is clamped to 0..totalWidth - minScreenSide, and when clamping changes
            // it, longer animations are cut to 5 frames. With offset 100, delta 400 and a limit of
            // 300, the target 500 becomes 300 and 30 frames become 5.
            float target = ToolbarView.this.scrollOffset + delta;
            float clamped = Math.min(Math.max(target, 0f), (float) (ToolbarView.this.totalWidth - DisplayState.minScreenSide));
            if((clamped != target) && (frames > 5)) {
                frames = 5;
            }

            // A new scroller replaces any running one, and the step runnable reads whichever
            // scroller is current each time it runs.
            ToolbarView.this.scroller = new EaseOutQuad(2, ToolbarView.this.scrollOffset, clamped, frames);
            ToolbarView.this.handler.post(ToolbarView.this.scrollRunnable);
        }
    }

    private final Handler handler = new Handler();
    private final Runnable scrollRunnable = new ScrollStep();
    private boolean animating;
    private ScrollAnimation scroller;
    private int totalWidth;
    public int viewHeight;
    public static int itemHeight = ImageUtils.dpToPx(48);
    private GestureDetector gestureDetector;
    /**
     * Stroke indices whose thumbnails have been queued, so each index is queued only once for this
     * view.
     */
    public ArrayList<Integer> loadingIds = new ArrayList<>();
    /**
     * Raw list expected to hold SelectionListener objects; dispatchSelection casts each entry.
     */
    public ArrayList listeners = new ArrayList();
    /**
     * topInset and cornerRadius shape the rounded highlight drawn behind a selected, highlighted
     * item.
     */
    private float topInset = ImageUtils.dpToPx(4);
    private float cornerRadius = ImageUtils.dpToPx(6);
    private Paint highlightPaint;
    private RectF highlightRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    /**
     * Reused on each draw to hold the visible part of the strip in content coordinates.
     */
    private Rect visibleRect = new Rect();
    /**
     * Horizontal scroll position in content pixels, where 0 shows the start of the strip.
     */
    private float scrollOffset = 0.0f;
    /**
     * When true, onDraw paints the toolbar_effect bitmap as a background and skips items outside
     * visibleRect.
     */
    public boolean showEffect = false;

    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            return ToolbarView.this.gestureDetector.onTouchEvent(event);
        }
    };
    private String currentKey;
    private Rect currentRect;
    private Drawable currentDrawable;

    /**
     * Decoded once and then shared by all instances.
     */
    private static Bitmap paintRecolorIcon;
    private static Bitmap toolbarEffectBitmap;


    /**
     * Each listener gets its own event object, and listeners are called in list order on the
     * calling thread.
     */
    public final void dispatchSelection(String key) {
        Iterator iterator = this.listeners.iterator();
        while(iterator.hasNext()) {
            ((SelectionListener) iterator.next()).onSelected(new SelectionEvent(key));
        }
    }

    /**
     * Static map from key to Drawable, shared by all toolbar instances. setItems fills it, and
     * onDraw reads it by each item's current key.
     */
    private static Hashtable drawableCache = new Hashtable();

    /**
     * Holds pack thumbnails loaded from assets, keyed by asset path.
     */
    public BitmapCache thumbnailCache = new BitmapCache();


    /**
     * Layout entry point that must run before items can be drawn or tapped. It keeps the given
     * list by reference, caches drawables for every key an item may show, measures each item and
     * spreads the spare width into gaps.
     */
    public final void setItems(ArrayList newItems, int width, int height) {
        int inset;
        int size;
        Iterator iterator;
        this.items = newItems;
        this.viewHeight = height;
        // Gathers every key an item can be drawn with: its main key, plus its selected and
        // alternate keys when set.
        ArrayList keys = new ArrayList();
        Iterator itemIterator = newItems.iterator();
        while(true) {
            if(!itemIterator.hasNext()) {
                break;
            }
            Object item = itemIterator.next();
            keys.add(((ToolbarItem) item).key);
            if(((ToolbarItem) item).selectedKey != null) {
                keys.add(((ToolbarItem) item).selectedKey);
            }

            if(((ToolbarItem) item).alternateKey == null) {
                continue;
            }

            keys.add(((ToolbarItem) item).alternateKey);
        }

        iterator = keys.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            Object key = iterator.next();
            // The brush icon is rebuilt on every call and replaces the cached one. It is a 41dp
            // square background with the brush circle drawn inside an 8dp margin, so the circle is
            // 25dp across.
            if(((String) key).equals("brush")) {
                size = ImageUtils.dpToPx(41);
                inset = ImageUtils.dpToPx(8);
                Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDensity(0);
                Drawable background = DisplayState.drawableCache.get(R.drawable.brush_adjustment);
                background.setBounds(0, 0, size, size);
                background.draw(canvas);
                canvas.translate(((float)inset), ((float)inset));
                ImageUtils.drawBrushCircle(canvas, size - (inset * 2), size - (inset * 2), true);
                ToolbarView.drawableCache.put("brush", new BitmapDrawable(bitmap));
                continue;
            }

            if(((String) key).equals("paint_recolor")) {
                if(ToolbarView.paintRecolorIcon == null) {
                    ToolbarView.paintRecolorIcon = ImageUtils.decodeResourceBitmap(this.getContext(), 2130837562, Bitmap.Config.ARGB_8888);
                }

                Bitmap bitmap = Bitmap.createBitmap(ToolbarView.paintRecolorIcon.getWidth(), ToolbarView.paintRecolorIcon.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDensity(0);
                Paint paint = new Paint();
                // Rebuilt on every call, so the icon is tinted with whatever DisplayState.paintColor
                // holds when setItems runs.
                paint.setColorFilter(ImageUtils.createColorFilter(DisplayState.paintColor));
                canvas.drawBitmap(ToolbarView.paintRecolorIcon, 0f, 0f, paint);
                ToolbarView.drawableCache.put("paint_recolor", new BitmapDrawable(bitmap));
                continue;
            }

            // Effect, texture and pack keys draw from thumbnails, not cached drawables. Any other
            // key is loaded from resources once, through ImageUtils.colorIds, which must contain
            // it.
            if((((String) key).startsWith("EF_")) || (((String) key).startsWith("TT_")) || (((String) key).startsWith("pack_")) || (ToolbarView.drawableCache.containsKey(key))) {
                continue;
            }

            ToolbarView.drawableCache.put(key, this.getResources().getDrawable(ImageUtils.colorIds.get(key).intValue()));
        }

        int totalItemWidth = 0;
        int gapCount = 0;
        iterator = this.items.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }

            Object item = iterator.next();
            int contentHeight = 0;
            // Effect and texture keys must end in an integer after their three-character prefix.
            // The parsed value is discarded here, so this parse only checks the suffix, and a
            // non-numeric suffix throws.
            if(((ToolbarItem) item).key.startsWith("EF_")) {
                Integer.parseInt(((ToolbarItem) item).key.substring(3));
                ((ToolbarItem) item).drawWidth = EffectManager.previewSize;
                // The extra previewPadding below the thumbnail is the label band that onDraw writes the
                // effect name into.
                contentHeight = EffectManager.previewSize + EffectManager.previewPadding;
            }
            else if((((ToolbarItem) item).key.startsWith("TT_"))) {
                Integer.parseInt(((ToolbarItem) item).key.substring(3));
                ((ToolbarItem) item).drawWidth = EffectManager.previewSize;
                contentHeight = EffectManager.previewSize + EffectManager.previewPadding;
            }
            else if(((ToolbarItem) item).key.startsWith("pack_")) {
                ((ToolbarItem) item).drawWidth = EffectManager.previewSize;
                contentHeight = EffectManager.previewSize;
            }
            else {
                // Other items take their size from the cached drawable's intrinsic size, so the
                // cache fill above must have handled their key.
                Drawable d = (Drawable) ToolbarView.drawableCache.get(((ToolbarItem) item).key);
                ((ToolbarItem) item).drawWidth = d.getIntrinsicWidth();
                contentHeight = d.getIntrinsicHeight();
            }

            ((ToolbarItem) item).height = contentHeight;
            totalItemWidth += ((ToolbarItem) item).drawWidth;
            // gapCount adds the raw gapBefore and gapAfter values.
            gapCount += ((ToolbarItem) item).gapBefore + ((ToolbarItem) item).gapAfter;
        }

        // totalWidth is the width passed in, not the sum of item widths. The gap below uses
        // integer division: width 1000 with three 200-pixel items, each gapped on both sides,
        // gives gapCount 6 and gap 66, with 4 pixels left over. A gapCount of 0 makes the division
        // throw, and items wider than width make the gap negative.
        this.totalWidth = width;
        // spread the remaining width evenly over all gaps
        int gap = (this.totalWidth - totalItemWidth) / gapCount;
        int position = 0;
        Iterator layoutIterator = this.items.iterator();
        while(layoutIterator.hasNext()) {
            Object item = layoutIterator.next();
            int left = ((ToolbarItem) item).gapBefore == 1 ? position + gap : position;
            // Centres the item vertically, then moves it down by 1 scaled dp.
            int top = (height - ((ToolbarItem) item).height) / 2 + ImageUtils.dpToPxScaled(1);
            ((ToolbarItem) item).drawRect = new Rect(left, top, left + ((ToolbarItem) item).drawWidth, top + ((ToolbarItem) item).height);
            // The touch rectangle spans from the previous item's right edge through this item's
            // trailing gap at full height, so adjacent touch areas meet with no dead space. In the
            // example above, the first item draws at 66..266 and touches 0..332, and the next item
            // starts at 332.
            int right = left + ((ToolbarItem) item).drawWidth;
            if(((ToolbarItem) item).gapAfter == 1) {
                right += gap;
            }

            ((ToolbarItem) item).touchRect = new Rect(position, 0, right, height);
            position = right;
        }

        float scroll = 0;
        // In landscape the strip starts scrolled to its far end, totalWidth - minScreenSide.
        if(!DisplayState.isPortrait) {
            scroll = totalWidth - DisplayState.minScreenSide;
        }
        this.scrollOffset = scroll;
    }

    /**
     * Always returns false. The loading tasks store their bitmaps themselves inside work().
     */
    @Override
    public final boolean onResult(long id, Object result) {
        return false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // In landscape the canvas is turned so the strip runs up the screen, with content x = 0 at
        // the bottom edge.
        if(!DisplayState.isPortrait) {
            canvas.rotate(-90f, 0f, ((float)DisplayState.minScreenSide));
            canvas.translate(0f, ((float)DisplayState.minScreenSide));
        }

        Iterator iterator;
        if(this.items == null) {
            return;
        }

        // The overlay is drawn before the scroll translation, so it stays fixed and stretches over
        // the short screen side and the view height.
        if(this.showEffect) {
            if(ToolbarView.toolbarEffectBitmap == null) {
                ToolbarView.toolbarEffectBitmap = ImageUtils.decodeResourceBitmap(this.getContext(), R.drawable.toolbar_effect, Bitmap.Config.ARGB_8888);
            }

            canvas.drawBitmap(ToolbarView.toolbarEffectBitmap, new Rect(0, 0, ToolbarView.toolbarEffectBitmap.getWidth(), ToolbarView.toolbarEffectBitmap.getHeight()), new Rect(0, 0, DisplayState.minScreenSide, this.viewHeight), null);
        }

        canvas.save();
        // Item rectangles are in content coordinates. This translation applies the scroll, and
        // visibleRect covers the same on-screen span in content coordinates.
        canvas.translate(-this.scrollOffset, 0f);
        this.visibleRect.set(((int)this.scrollOffset), 0, ((int)this.scrollOffset) + DisplayState.minScreenSide, this.viewHeight);
        iterator = this.items.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                canvas.restore();
                return;
            }

            Object item = iterator.next();
            // off-screen items are only skipped while the effect overlay is shown
            if((((ToolbarItem) item).drawRect == null) || !Rect.intersects(this.visibleRect, ((ToolbarItem) item).drawRect) & this.showEffect) {
                continue;
            }

            // The highlight uses the touch rectangle, so it also covers the item's gaps. It is
            // inset by topInset at both ends, plus 2 scaled dp at the top.
            if(((ToolbarItem) item).selected && ((ToolbarItem) item).highlighted) {
                this.currentRect = ((ToolbarItem) item).touchRect;
                this.highlightRect.set(((float)this.currentRect.left), ((float)this.currentRect.top) + this.topInset + (((float)ImageUtils.dpToPxScaled(2))), ((float)this.currentRect.right), ((float)this.currentRect.bottom) - this.topInset);
                canvas.drawRoundRect(this.highlightRect, this.cornerRadius, this.cornerRadius, this.highlightPaint);
            }

            // In landscape, mirrored items are turned back 90 degrees about their centre so they
            // stay upright on the rotated strip.
            if(!DisplayState.isPortrait && (((ToolbarItem) item).mirrored)) {
                canvas.save();
                canvas.rotate(90f, ((ToolbarItem) item).drawRect.exactCenterX(), ((ToolbarItem) item).drawRect.exactCenterY());
            }

            // A non-tappable item with an alternate key shows that key; otherwise a selected item
            // with a selected key shows that key; otherwise the main key is used. currentKey picks
            // the cached drawable below.
            this.currentKey = null;
            if(!((ToolbarItem) item).tappable && (((ToolbarItem) item).alternateKey != null)) {
                this.currentKey = ((ToolbarItem) item).alternateKey;
            } else if((((ToolbarItem) item).selected) && (((ToolbarItem) item).selectedKey != null)) {
                this.currentKey = ((ToolbarItem) item).selectedKey;
            }
            else {
                this.currentKey = ((ToolbarItem) item).key;
            }

            // Effect thumbnails are drawn only while DisplayState.pageIndex is 1. On other pages,
            // an EF_ item falls to the cached-drawable branch and is drawn only if its current key
            // was cached.
            if((((ToolbarItem) item).key.startsWith("EF_")) && (DisplayState.pageIndex == 1)) {
                try {
                    int number = Integer.parseInt(((ToolbarItem) item).key.substring(3));

                    // render the effect thumbnail in the background once
                    if((this.effectData.strokes.get(number).bitmap == null) && (!this.loadingIds.contains(number))) {
                        // The index is recorded before the task starts, so later frames do not
                        // queue it again while it runs. effectData and activity must be set before
                        // this point.
                        loadingIds.add(number);

                        ProgressTask task = new ProgressTask("Effect", "Loading...", activity.getSupportFragmentManager(), this, 2) {
                            @Override
                            public final Object work(Object... args) {
                                // Builds an edit session from the current app settings with the
                                // chosen effect, runs it on effectData's bitmap and keeps its
                                // output as the thumbnail, then releases the session.
                                // postInvalidate works from any thread and requests a redraw.
                                int index = (Integer)args[0];
                                EditSession edit = EffectManager.rescaleEdit(DisplayState.appSettings);
                                edit.effect = EffectManager.effectList.get(index);
                                edit.initialize(ToolbarView.this.effectData.bitmap, false, 0);
                                ToolbarView.this.effectData.strokes.get(index).bitmap =(edit.outputBitmap);
                                edit.releaseResources(false, false, false);
                                ToolbarView.this.postInvalidate();

                                return null;
                            }
                        };

                        task.updateStatus("Loading...");
                        task.execute(new Integer[]{number});
                    }

                    Bitmap thumb = (this.effectData.strokes.get(number).bitmap);
                    String name = (EffectManager.effectList.get(number).title);

                    // The current effect, matched by title, gets a frame 6dp larger on each side,
                    // drawn behind the thumbnail with the placeholder paint.
                    if((DisplayState.appSettings != null) && (DisplayState.appSettings.effect != null) && (DisplayState.appSettings.effect.title.equals(name))) {
                        int size = ImageUtils.dpToPx(6);
                        canvas.drawRect(new Rect(((ToolbarItem) item).drawRect.left - size, ((ToolbarItem) item).drawRect.top - size, ((ToolbarItem) item).drawRect.right + size, ((ToolbarItem) item).drawRect.bottom + size), ImageUtils.getPlaceholderPaint());
                    }

                    // The top part of drawRect holds the thumbnail; the bottom previewPadding is left
                    // for the name.
                    Rect thumbRect = new Rect(((ToolbarItem) item).drawRect.left, ((ToolbarItem) item).drawRect.top, ((ToolbarItem) item).drawRect.right, ((ToolbarItem) item).drawRect.bottom - EffectManager.previewPadding);
                    // The source rectangle is the thumbnail rect's own size taken from the
                    // bitmap's top-left corner, so the bitmap is drawn at 1:1 and cropped rather
                    // than scaled.
                    canvas.drawBitmap(thumb, new Rect(0, 0, thumbRect.width(), thumbRect.height()), thumbRect, null);
                    ImageUtils.drawShadowFrame(canvas, 0, thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom);
                    int textOffset = ImageUtils.dpToPx(5);
                    // The label band is previewPadding tall and sits 5dp lower than the area below the
                    // thumbnail.
                    ImageUtils.drawCenteredText(canvas, this.textPaint, name, new Rect(((ToolbarItem) item).drawRect.left, ((ToolbarItem) item).drawRect.bottom - EffectManager.previewPadding + textOffset, ((ToolbarItem) item).drawRect.right, ((ToolbarItem) item).drawRect.bottom + textOffset));
                }
                catch(Exception e) {
                    // Anything thrown in this block is printed here, and the rest of the item
                    // stays undrawn for this frame.
                    e.printStackTrace();
                }
            }
            else {
                if(!((ToolbarItem) item).key.startsWith("TT_")) {
                    if((((ToolbarItem) item).key.startsWith("pack_"))) {
                        // Pack keys have the form folder/number, so a key like pack_a/3 loads the
                        // asset pack_a/item3_tn.jpg. The asset is read on first draw, cached in
                        // thumbnailCache and scaled to fill drawRect.
                        String[] parts = ((ToolbarItem) item).key.split("/");
                        Context context = this.getContext();
                        String path = parts[0] + "/item" + parts[1] + "_tn.jpg";
                        if(!this.thumbnailCache.bitmaps.containsKey(path)) {
                            this.thumbnailCache.bitmaps.put(path, ImageUtils.loadAsset(context, path));
                        }
                        Bitmap bitmap = this.thumbnailCache.bitmaps.get(path);
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), ((ToolbarItem) item).drawRect, null);
                        ImageUtils.drawShadowFrame(canvas, 0, ((ToolbarItem) item).drawRect.left, ((ToolbarItem) item).drawRect.top, ((ToolbarItem) item).drawRect.right, ((ToolbarItem) item).drawRect.bottom);
                    } else if(ToolbarView.drawableCache.containsKey(this.currentKey)) {
                        // Plain icons use the drawable cached for the current key, stretched to
                        // drawRect; a key missing from the cache draws nothing.
                        this.currentDrawable = (Drawable) ToolbarView.drawableCache.get(this.currentKey);
                        this.currentDrawable.setBounds(((ToolbarItem) item).drawRect);
                        this.currentDrawable.draw(canvas);
                    }
                } else {
                    // Same layout as the effect branch, except that exceptions here are dropped
                    // without being printed.
                    try {
                        int number = Integer.parseInt(((ToolbarItem) item).key.substring(3));

                        // render the texture thumbnail in the background once
                        if((this.effectData.strokes.get(number).bitmap == null) && (!this.loadingIds.contains(number))) {
                            // Same once-only background load as for effects, but here
                            // TextureToolFragment.applyEffect applies the texture to effectData's
                            // bitmap.
                            loadingIds.add(number);

                            ProgressTask task = new ProgressTask("Texture", "Loading...", activity.getSupportFragmentManager(), this, 2) {
                                @Override
                                public final Object work(Object... args) {
                                    int index = (Integer)args[0];
                                    ToolbarView.this.effectData.strokes.get(index).bitmap = (TextureToolFragment.applyEffect(ToolbarView.this.effectData.bitmap, TextureToolFragment.effects.get(index).path));
                                    ToolbarView.this.postInvalidate();

                                    return null;
                                }
                            };

                            task.updateStatus("Loading...");
                            task.execute(new Integer[]{number});
                        }

                        Bitmap thumb = this.effectData.strokes.get(number).bitmap;
                        String name = TextureToolFragment.effects.get(number).title;

                        // Texture items are marked against DisplayState.selectedProduct, not
                        // appSettings.
                        if((DisplayState.selectedProduct != null) && (DisplayState.selectedProduct != null) && (DisplayState.selectedProduct.title.equals(name))) {
                            int size = ImageUtils.dpToPx(6);
                            canvas.drawRect(new Rect(((ToolbarItem) item).drawRect.left - size, ((ToolbarItem) item).drawRect.top - size, ((ToolbarItem) item).drawRect.right + size, ((ToolbarItem) item).drawRect.bottom + size), ImageUtils.getPlaceholderPaint());
                        }

                        Rect thumbRect = new Rect(((ToolbarItem) item).drawRect.left, ((ToolbarItem) item).drawRect.top, ((ToolbarItem) item).drawRect.right, ((ToolbarItem) item).drawRect.bottom - EffectManager.previewPadding);
                        canvas.drawBitmap(thumb, new Rect(0, 0, thumbRect.width(), thumbRect.height()), thumbRect, null);
                        ImageUtils.drawShadowFrame(canvas, 0, thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom);
                        int textOffset = ImageUtils.dpToPx(5);
                        ImageUtils.drawCenteredText(canvas, this.textPaint, name, new Rect(((ToolbarItem) item).drawRect.left, ((ToolbarItem) item).drawRect.bottom - EffectManager.previewPadding + textOffset, ((ToolbarItem) item).drawRect.right, ((ToolbarItem) item).drawRect.bottom + textOffset));
                    }
                    catch(Exception e) {
                    }
                }
            }

            // Uses the same condition as the save above, so saves and restores stay balanced for
            // each item.
            if(!DisplayState.isPortrait && (((ToolbarItem) item).mirrored)) {
                canvas.restore();
            }
        }
    }

    /**
     * Must be called before effect or texture thumbnails load, since the loading tasks use the
     * activity's fragment manager.
     */
    public void setContext(androidx.fragment.app.FragmentActivity act) {
        this.activity = act;
    }

    /**
     * Always returns false; this view takes no action when a task is cancelled.
     */
    @Override
    public final boolean onCancel() {
        return false;
    }
}
