/*
 * Drives the photo text tool end to end under Robolectric. A photo file from PhotoEditorTest's
 * helper is opened in PhotoImageToolTextActivity. Text is typed and coloured in the
 * AddTextFragment dialog, then dragged onto the photo and applied. The saved file is decoded and
 * checked for its size, a red text pixel near the drop point and unchanged corner pixels. The
 * @After method restores CollageConfig's static text colour and content, which the dialog changes.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belterix.photoiadesign.collage.AddTextFragment;
import com.belterix.photoiadesign.collage.CollageConfig;
import com.belterix.photoiadesign.collage.CollageImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Native graphics mode makes Canvas drawing and Bitmap pixel reads real, which the saved-pixel and
 * contrast assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    @After
    public void resetSharedTextSettings() {
        // CollageConfig's text settings are static and shared with the collage screens' tests.
        CollageConfig.textColor = CollageConfig.defaultTextColor;
        // Clearing the static text keeps a later test from starting with this test's typed text.
        CollageConfig.textContent = "";
    }

    @Test
    public void typedTextIsWrittenIntoThePhoto() throws Exception {
        // A 400x300 photo; the final assertions expect Color.GREEN at its top-left pixel and
        // PhotoEditorTest.BLUE at its bottom-right pixel.
        String path = PhotoEditorTest.writePhoto(400, 300);
        FragmentActivity activity = Robolectric.buildActivity(PhotoImageToolTextActivity.class,
                new Intent().putExtra("image_path", path)).setup().get();
        // Runs the work posted on the main looper, such as showing the dialog, so the fragment can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        // The text dialog opens at start: type a text and pick red (as the colour picker reports it).
        AddTextFragment dialog = (AddTextFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTextDialogFragment");
        // the font, size and alignment spinners show their value readably on the dialog's ground
        double ground = Color.luminance(((ColorDrawable) dialog.getView().getBackground()).getColor());
        // The relative luminances are compared with the WCAG contrast ratio (lighter + 0.05) /
        // (darker + 0.05), and each ratio must be at least 4.5; for example, white on black gives
        // 1.05 / 0.05 = 21.
        for (int id : new int[] {R.id.spinner_font, R.id.spinner_size, R.id.spinner_align}) {
            double text = Color.luminance(((TextView) ((Spinner) dialog.getView().findViewById(id)).getSelectedView()).getCurrentTextColor());
            assertTrue((Math.max(text, ground) + 0.05) / (Math.min(text, ground) + 0.05) >= 4.5);
        }
        ((EditText) dialog.getDialog().findViewById(R.id.text)).setText("HELLO");
        // Calls the colour callback directly with the value a colour picker would report.
        dialog.onColorSelected(Color.RED);
        dialog.getDialog().findViewById(R.id.button_apply).performClick();
        // Lets the apply's posted work run; the edit tool becoming visible shows that the text has
        // been placed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_tool).getVisibility());

        // The text (at the screen's top left, above the photo) is dragged to the photo's point (100, 200).
        CollageImageView text = (CollageImageView) ((ViewGroup) activity.findViewById(R.id.view_multi_touch)).getChildAt(0);
        float[] to = PhotoEditorTest.onScreen(activity, 100, 200);
        // The drag starts 2 px inside the text view's top-left corner, so the down touch lands on
        // the text, and it ends at the screen point of photo pixel (100, 200).
        EditToolScreensTest.stroke(text, new float[]{text.getmPosX() + 2, text.getmPosY() + 2, to[0], to[1]});

        activity.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Searches a window from (95, 195) to (199, 239), just below and right of the drop point
        // where the text is drawn. The thresholds accept smoothed edge pixels; for example, (230,
        // 40, 40) counts as red.
        boolean red = false;
        for (int y = 195; y < 240 && !red; y++)
            for (int x = 95; x < 200 && !red; x++) {
                int c = saved.getPixel(x, y);
                red = Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
            }
        assertTrue(red);
        // Unchanged corners show that the text was drawn only where it was placed, and that the
        // photo was neither scaled nor shifted.
        assertEquals(Color.GREEN, saved.getPixel(0, 0));
        assertEquals(PhotoEditorTest.BLUE, saved.getPixel(399, 299));
    }
}
