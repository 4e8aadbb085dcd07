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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belterix.photoiadesign.collage.AddTextFragment;
import com.belterix.photoiadesign.collage.CollageConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextToolTest {
    @After
    public void resetSharedTextSettings() {
        // CollageConfig's text settings are static and shared with the collage screens' tests.
        CollageConfig.textColor = CollageConfig.defaultTextColor;
        CollageConfig.textContent = "";
    }

    @Test
    public void typedTextIsWrittenIntoThePhoto() throws Exception {
        File file = File.createTempFile("text", ".png");
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FragmentActivity activity = Robolectric.buildActivity(PhotoImageToolTextActivity.class,
                new Intent().putExtra("image_path", file.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The text dialog opens at start: type a text and pick red (as the colour picker reports it).
        AddTextFragment dialog = (AddTextFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTextDialogFragment");
        // the font, size and alignment spinners show their value readably on the dialog's ground
        double ground = Color.luminance(((ColorDrawable) dialog.getView().getBackground()).getColor());
        for (int id : new int[] {R.id.spinner_font, R.id.spinner_size, R.id.spinner_align}) {
            double text = Color.luminance(((TextView) ((Spinner) dialog.getView().findViewById(id)).getSelectedView()).getCurrentTextColor());
            assertTrue((Math.max(text, ground) + 0.05) / (Math.min(text, ground) + 0.05) >= 4.5);
        }
        ((EditText) dialog.getDialog().findViewById(R.id.text)).setText("HELLO");
        dialog.onColorSelected(Color.RED);
        dialog.getDialog().findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_tool).getVisibility());

        activity.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
        boolean red = false;
        for (int y = 0; y < saved.getHeight() && !red; y++)
            for (int x = 0; x < saved.getWidth() && !red; x++) {
                int c = saved.getPixel(x, y);
                red = Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
            }
        assertTrue(red);
    }
}
