/*
 * Checks DrawingView's paint modes by drawing the same horizontal stroke into a 60x40 view and
 * then rendering the view into a bitmap. One case turns erase mode on and off again and expects
 * the stroke's middle pixel to show. The other case expects an embossed stroke to differ from a
 * plain one.
 */
package com.belterix.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.belterix.photoiadesign.EditToolScreensTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The finger-drawing view's paint settings, seen in a stroke from (10,20) to (50,20). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    /**
     * The bounds are fixed at 60x40 so the stroke and the rendered bitmap line up.
     */
    private static DrawingView view() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 60, 40);
        view.setOnTouchListener(view);
        return view;
    }

    private static Bitmap stroke(DrawingView view) {
        // Five points 10 px apart along y = 20; the pixel (30,20) checked later lies at the middle
        // point.
        EditToolScreensTest.stroke(view, new float[]{10, 20, 20, 20, 30, 20, 40, 20, 50, 20});
        Bitmap shown = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void strokesShowAfterEraseIsTurnedOffAndEmbossChangesThem() {
        DrawingView drawing = view();
        drawing.setEraseMode(true);
        drawing.setEraseMode(false);
        assertTrue(Color.alpha(stroke(drawing).getPixel(30, 20)) > 0);

        DrawingView embossed = view();
        embossed.setStyleMaskFilter(DrawingView.MaskStyle.EMBOSS);
        // A fresh plain view gives the baseline, so both bitmaps come from identical strokes and
        // differ only in the mask filter.
        assertFalse(stroke(embossed).sameAs(stroke(view())));
    }
}
