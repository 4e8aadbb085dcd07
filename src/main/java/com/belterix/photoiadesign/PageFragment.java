package com.belterix.photoiadesign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.belterix.common.DrawView;
import com.belterix.photoiadesign.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an album page with the photos in it. The page drawable's transparent rectangles are its
 * photo slots; the photos fill them in order (top to bottom, left to right), each cropped to the
 * slot's shape, and the page is drawn over them. A DrawView lies over the page for the draw tool.
 */
public class PageFragment extends Fragment {
    private ImageView imageView;
    DrawView drawView;

    public static PageFragment newInstance(int pageResourceId, ArrayList<String> imagePaths) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE_RESOURCE_ID", pageResourceId);
        args.putStringArrayList("ARG_IMAGE_PATHS", imagePaths);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getActivity());
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Bundle args = getArguments();
        imageView.setImageBitmap(renderPage(getActivity(), args.getInt("ARG_PAGE_RESOURCE_ID"),
                args.getStringArrayList("ARG_IMAGE_PATHS")));
        rootView.addView(imageView);
        drawView = new DrawView(getActivity());
        rootView.addView(drawView);
        return rootView;
    }

    /** Shows the page as edited. */
    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Draws the strokes over the page into a copy of the bitmap, at the bitmap's own pixels, shows
     * that copy and clears the strokes. Without strokes the bitmap is returned as it is.
     */
    public Bitmap applyDrawing(Bitmap bitmap) {
        if (drawView.paths.isEmpty()) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Where the page is shown, mapped onto the bitmap.
        RectF shown = new RectF(imageView.getDrawable().getBounds());
        imageView.getImageMatrix().mapRect(shown);
        Matrix toPage = new Matrix();
        toPage.setRectToRect(shown, new RectF(0, 0, result.getWidth(), result.getHeight()), Matrix.ScaleToFit.FILL);
        Canvas canvas = new Canvas(result);
        canvas.concat(toPage);
        drawView.draw(canvas);
        drawView.paths.clear();
        drawView.invalidate();
        imageView.setImageBitmap(result);
        return result;
    }

    /** The page at its drawable's size with the photos in its slots, on white. */
    public static Bitmap renderPage(Context context, int pageResourceId, List<String> imagePaths) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap page = BitmapFactory.decodeResource(context.getResources(), pageResourceId, options);
        Bitmap result = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        List<Rect> slots = findSlots(page);
        for (int i = 0; i < slots.size() && i < imagePaths.size(); i++) {
            Rect slot = slots.get(i);
            Bitmap photo = ImageUtils.decodeSampledBitmap(imagePaths.get(i), slot.width(), slot.height());
            if (photo == null) {
                continue;
            }
            // Centre crop: the largest part of the photo with the slot's aspect ratio.
            float scale = Math.max((float) slot.width() / photo.getWidth(),
                    (float) slot.height() / photo.getHeight());
            int w = Math.min(photo.getWidth(), Math.round(slot.width() / scale));
            int h = Math.min(photo.getHeight(), Math.round(slot.height() / scale));
            int left = (photo.getWidth() - w) / 2;
            int top = (photo.getHeight() - h) / 2;
            canvas.drawBitmap(photo, new Rect(left, top, left + w, top + h), slot, paint);
        }
        canvas.drawBitmap(page, 0, 0, null);
        return result;
    }

    /** The transparent rectangles of the page, in reading order. */
    static List<Rect> findSlots(Bitmap page) {
        int w = page.getWidth();
        int h = page.getHeight();
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean[] taken = new boolean[w * h];
        List<Rect> slots = new ArrayList<Rect>();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (taken[y * w + x] || Color.alpha(pixels[y * w + x]) != 0) {
                    continue;
                }
                int right = x;
                while (right < w && Color.alpha(pixels[y * w + right]) == 0) {
                    right++;
                }
                int bottom = y;
                while (bottom < h && Color.alpha(pixels[bottom * w + x]) == 0) {
                    bottom++;
                }
                for (int j = y; j < bottom; j++) {
                    for (int i = x; i < right; i++) {
                        taken[j * w + i] = true;
                    }
                }
                slots.add(new Rect(x, y, right, bottom));
            }
        }
        return slots;
    }
}
