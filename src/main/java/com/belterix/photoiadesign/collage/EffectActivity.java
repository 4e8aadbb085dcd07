/*
 * Shows the application's shared bitmap, lets the user preview one of twenty effects picked from a
 * list, and on confirmation writes the chosen result back to the application before returning to
 * PhotoEditActivity. Tapping a list row starts an EffectTask that runs applyEffect on the shared
 * bitmap in the background and shows the result only in the preview, while recording the row as
 * the selected effect code. One image button and the confirm dialog's positive button call
 * applySelectedEffect, which computes the effect again and hands it to app.setBitmap. applyEffect
 * maps each code to a pixel loop, a canvas drawing, a convolution, a colour matrix, an asset
 * overlay or the PhotoProcessing library.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belterix.photoiadesign.R;
import com.lightbox.android.photoprocessing.PhotoProcessing;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Random;

/**
 * Holds the preview state shared by the list tap handler and the exit paths: effectSelected and
 * selectedEffect are set together on each tap and read when leaving.
 */
public class EffectActivity extends Activity implements View.OnClickListener
{
    ImageView previewImage;
    ImageFilters imageFilters;
    /**
     * True once a row has been tapped; confirmAndLeave only asks for confirmation while this is
     * set.
     */
    boolean effectSelected = false;
    /**
     * List position of the last tapped row, used directly as the effect code; -1 until the first
     * tap.
     */
    private int selectedEffect = -1;
    /**
     * Display names for the twenty rows; its length bounds both the tap handler and
     * applySelectedEffect.
     */
    private String[] effectNames = new String[20];
    /**
     * Created by the first EffectTask and reused by later ones.
     */
    private ProgressDialog progressDialog;
    TheApplication app;

    /**
     * Runs one effect off the UI thread on the shared bitmap; the result goes only to the preview
     * view, never back to the application.
     */
    final class EffectTask extends AsyncTask<Integer, Integer, Bitmap>
    {
        /**
         * Weak so a pending task does not keep the preview view alive after the activity goes
         * away.
         */
        private final WeakReference viewRef;

        public EffectTask(ImageView imageview)
        {
            super();
            viewRef = new WeakReference(imageview);
        }

        /**
         * The single Integer argument is the effect code, which is the tapped list position.
         */
        protected final Bitmap doInBackground(Integer ainteger[])
        {
            return applyEffect(app.bitmap, ainteger[0].intValue());
        }

        /**
         * A null result leaves the preview unchanged; the dialog is dismissed either way.
         */
        protected final void onPostExecute(Bitmap bitmap)
        {
            if(viewRef != null && bitmap != null)
            {
                ImageView imageview = (ImageView)viewRef.get();
                if(imageview != null)
                    imageview.setImageBitmap(bitmap);
            }
            // onPreExecute always runs before this, so the dialog exists by now.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
        }

        /**
         * Shows a non-cancelable indeterminate dialog while the effect runs; it is modal, so
         * further taps on the list are held off until onPostExecute dismisses it.
         */
        protected final void onPreExecute()
        {
            super.onPreExecute();
            if(progressDialog == null)
            {
                progressDialog = new ProgressDialog(EffectActivity.this);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.abc_list_item_height_small_material));
                progressDialog.setCancelable(false);
            }
            if(!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    // Randomly turns pixels white when all channels exceed a random threshold
    private static Bitmap applySnow(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels[] = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Random random = new Random();
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            {
                int index = y * width + x;
                int red = Color.red(pixels[index]);
                int green = Color.green(pixels[index]);
                int blue = Color.blue(pixels[index]);
                // A fresh threshold from 0 to 254 per pixel, so brighter pixels turn white more
                // often: a pixel at 200,200,200 turns white when the draw is below 200, about 200
                // times in 255.
                int threshold = random.nextInt(255);
                if(red > threshold && green > threshold && blue > threshold)
                    pixels[index] = Color.rgb(255, 255, 255);
            }
        }

        // RGB_565 has no alpha channel, so transparent areas come out opaque.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private Bitmap applyEffect(Bitmap bitmap, int effect)
    {
        switch(effect)
        {
        default:
            return PhotoProcessing.filterPhoto(bitmap, effect);

        case 6:
            // Frame geometry comes from a seventh of the width; for width 700: cell 100, margin
            // 20, offset 40, shadowSize 60, shadow radius 20 and shadow offset 40, so the photo
            // fills (40,40) to (width-80, height-80) with the shadow cast below and to the right.
            int cell = bitmap.getWidth() / 7;
            bitmap.getHeight();
            SmoothPaint smoothpaint = new SmoothPaint();
            Bitmap framed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(framed);
            // Opaque white is the frame colour.
            canvas.drawColor(Color.WHITE);
            int margin = cell / 5;
            int offset = margin * 2;
            int shadowSize = cell - offset;
            float shadowRadius = shadowSize / 3;
            float shadowOffset = shadowSize * 2 / 3;
            smoothpaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, 0xff666666);
            Rect photoRect = new Rect(offset, offset, bitmap.getWidth() - margin - shadowSize, bitmap.getHeight() - margin - shadowSize);
            // The shadow layer is on the paint, so this rect is what casts the shadow; clearing it
            // first keeps the photo drawn next from getting a second shadow.
            canvas.drawRect(photoRect, smoothpaint);
            smoothpaint.clearShadowLayer();
            // The whole source is scaled into photoRect, so the photo is shrunk to fit inside the
            // frame, not cropped.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), photoRect, smoothpaint);
            return framed;

        case 7:
            return ConvolutionFilter.convolve(bitmap, imageFilters.edgeKernel, 0.8F, 80);

        case 8:
            // The red, green and blue rows all use the weights 0.309, 0.609 and 0.082, which sum
            // to 1, so the image turns grey with white kept white and alpha passed through; the
            // drops asset is then stretched over it.
            return overlayAsset(ImageFilters.applyColorMatrix(bitmap, new ColorMatrix(new float[] {
                0.309F, 0.609F, 0.082F, 0.0F, 0.0F, 0.309F, 0.609F, 0.082F, 0.0F, 0.0F, 
                0.309F, 0.609F, 0.082F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F
            })), "effects/drops.png");

        case 9:
            return ConvolutionFilter.convolve(bitmap, imageFilters.strongSharpenKernel, 4F, 20);

        case 10:
            return posterize(bitmap);

        case 11:
            return applySnow(bitmap);

        case 12:
            // The inset is a twentieth of the width, 20 px for a 400 px image; the background
            // colour fills the inset and the cut-off 50 px corners.
            int inset = bitmap.getWidth() / 20;
            Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas roundedCanvas = new Canvas(rounded);
            // The shader has no local matrix, so each pixel in the rounded rect takes the source
            // pixel at the same position: the image is cropped to the rect, not scaled into it.
            BitmapShader repeatShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            roundedCanvas.drawColor(0xebebe1e1);
            SmoothPaint roundedPaint = new SmoothPaint();
            roundedPaint.setShader(repeatShader);
            roundedPaint.setStyle(Paint.Style.FILL);
            roundedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            roundedCanvas.drawRoundRect(new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset), 50F, 50F, roundedPaint);
            return rounded;

        case 13:
            // Builds a five-point fan over the whole image, centre plus four corners, with
            // matching texture coordinates, then moves only the centre vertex, pulling the middle
            // of the image toward the new point and stretching the four triangles around it.
            SmoothPaint meshPaint = new SmoothPaint();
            float verts[] = new float[10];
            float texCoords[] = new float[10];
            short indices[] = new short[6];
            // Indices 0,1,2,3,4,1 fan around vertex 0 into triangles (0,1,2), (0,2,3), (0,3,4) and
            // (0,4,1), closing back on corner 1.
            indices[0] = 0;
            indices[1] = 1;
            indices[2] = 2;
            indices[3] = 3;
            indices[4] = 4;
            indices[5] = 1;
            Matrix scaleMatrix = new Matrix();
            Matrix inverseMatrix = new Matrix();
            BitmapShader clampShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            meshPaint.setShader(clampShader);
            float meshWidth = bitmap.getWidth();
            float meshHeight = bitmap.getHeight();
            setVertex(texCoords, 0, meshWidth / 2F, meshHeight / 2F);
            setVertex(texCoords, 1, 0.0F, 0.0F);
            setVertex(texCoords, 2, meshWidth, 0.0F);
            setVertex(texCoords, 3, meshWidth, meshHeight);
            setVertex(texCoords, 4, 0.0F, meshHeight);
            setVertex(verts, 0, meshWidth / 2F, meshHeight / 2F);
            setVertex(verts, 1, 0.0F, 0.0F);
            setVertex(verts, 2, meshWidth, 0.0F);
            setVertex(verts, 3, meshWidth, meshHeight);
            setVertex(verts, 4, 0.0F, meshHeight);
            matrix(scaleMatrix);
            // The inverse of the matrix from matrix() places the new centre; for a 200 by 100
            // image the centre (100, 50) maps to (100/0.8-20, 50/0.8-20) = (105, 42.5).
            scaleMatrix.invert(inverseMatrix);
            float center[] = {
                meshWidth / 2F, meshHeight / 2F
            };
            inverseMatrix.mapPoints(center);
            setVertex(verts, 0, center[0], center[1]);
            // The count of 10 given to drawVertices is the number of floats in verts, five x,y
            // pairs, not the number of points.
            Bitmap meshed = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            (new Canvas(meshed)).drawVertices(Canvas.VertexMode.TRIANGLE_FAN, 10, verts, 0, texCoords, 0, null, 0, indices, 0, 6, meshPaint);
            return meshed;

        case 14:
            // applyFisheye works on a flat row-major pixel array, so the bitmap is read out whole
            // and the returned array is rebuilt at the same size.
            int pixelWidth = bitmap.getWidth();
            int pixelHeight = bitmap.getHeight();
            int pixels[] = new int[pixelWidth * pixelHeight];
            bitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
            return Bitmap.createBitmap(applyFisheye(pixels, bitmap.getWidth(), bitmap.getHeight()), bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        case 0:
            // Codes 0 and 5 call the same mirror method, with the flag false and true.
            return ImageFilters.mirrorHalves(bitmap, false);

        case 5:
            return ImageFilters.mirrorHalves(bitmap, true);

        case 2:
            return ConvolutionFilter.convolve(bitmap, imageFilters.sharpenKernel, 1.0F, 50);

        case 3:
            // Draws the tinted image, then a 60 px stroke on its outline; the stroke is centred on
            // the edge, so about 30 px of it lands inside the image and the rest falls outside the
            // bitmap; a 1 px line in a second colour is then drawn on the same outline.
            Bitmap tinted = ImageFilters.applyColorMatrix(bitmap, ImageFilters.tintMatrix());
            Bitmap bordered = Bitmap.createBitmap(tinted.getWidth(), tinted.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas borderCanvas = new Canvas(bordered);
            SmoothPaint borderPaint = new SmoothPaint();
            borderCanvas.drawBitmap(tinted, 0.0F, 0.0F, borderPaint);
            borderPaint.setColor(Color.parseColor("#ff6347"));
            borderPaint.setStrokeWidth(60F);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderCanvas.drawRect(0.0F, 0.0F, tinted.getWidth(), tinted.getHeight(), borderPaint);
            borderPaint.setStrokeWidth(1.0F);
            borderPaint.setColor(0xff888888);
            borderCanvas.drawRect(0.0F, 0.0F, tinted.getWidth(), tinted.getHeight(), borderPaint);
            return bordered;

        case 4:
            return overlayAsset(ImageFilters.applyColorMatrix(bitmap, ImageFilters.averageMatrix()), "effects/draft.png");

        case 1:
            ScaledImage scaledimage = new ScaledImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
            System.gc();
            // Only the mode field of ScaledImage is read here, as the sampling divisor; Math.max
            // keeps each side at least 1 px for images under 4 px across.
            scaledimage.mode = 4;
            // Sampled down by mode and scaled back up without filtering: blocks of 4x4 pixels.
            Bitmap sampled = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scaledimage.mode), Math.max(1, bitmap.getHeight() / scaledimage.mode), false);
            // Unfiltered upscaling repeats each sampled pixel, e.g. 400 px wide goes to 100 and
            // back to 400.
            return Bitmap.createScaledBitmap(sampled, bitmap.getWidth(), bitmap.getHeight(), false);
        }
    }

    /**
     * setScale followed by preTranslate applies the translation first: a point p maps to 0.8 × (p
     * + 20).
     */
    private static void matrix(Matrix scaleMatrix)
    {
        scaleMatrix.setScale(0.8F, 0.8F);
        scaleMatrix.preTranslate(20F, 20F);
    }

    // Draws the image and stretches an asset overlay over it
    private Bitmap overlayAsset(Bitmap bitmap, String s)
    {
        // The base image is drawn first, so an IOException while loading the asset still returns
        // the base image alone.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Matrix(), null);
        System.gc();
        SmoothPaint smoothpaint = new SmoothPaint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        MediaUtils.forceGc();
        try
        {
            // The stream is closed in finally, so it is released even if decoding throws.
            InputStream assetStream = getAssets().open(s);
            Bitmap overlay;
            try
            {
                overlay = BitmapFactory.decodeStream(assetStream, null, null);
            }
            finally
            {
                assetStream.close();
            }
            // A null source rect stretches the whole overlay over the image bounds, whatever the
            // overlay's own size.
            canvas.drawBitmap(overlay, null, rect, smoothpaint);
            // Recycled once drawn, since only result is returned.
            overlay.recycle();
        }
        catch(IOException ioexception) { }
        return result;
    }

    /**
     * With no effect tapped it leaves at once; otherwise the positive button commits the selected
     * effect and leaves, and the negative button leaves without committing.
     */
    private void confirmAndLeave()
    {
        if(!effectSelected)
            returnToEditor();
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.abc_dialog_min_width_minor);
            builder.setMessage(R.string.abc_panel_menu_list_width);
            builder.setPositiveButton(R.string.abc_progress_bar_height_material, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialogInterface, int which)
                {
                    applySelectedEffect();
                    effectSelected = false;
                    returnToEditor();
                }
            }
);
            builder.setNegativeButton(R.string.abc_search_view_preferred_height, new DialogInterface.OnClickListener() {

                public final void onClick(DialogInterface dialoginterface, int which)
                {
                    dialoginterface.cancel();
                    returnToEditor();
                }
            }
);
            builder.show();
        }
    }

    // Quantizes each channel to 0, 127 or 255
    private static Bitmap posterize(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, bitmap.getConfig());
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
            {
                int pixel = bitmap.getPixel(x, y);
                int alpha = Color.alpha(pixel);
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Adding 64, rounding down to a multiple of 128 and subtracting 1 gives: 0 → -1,
                // clamped to 0; 100 → 127; 200 → 255; 255 → 255.
                int shiftedRed = red + 64;
                int newRed = shiftedRed - shiftedRed % 128 - 1;
                if(newRed < 0)
                    newRed = 0;
                green += 64;
                int newGreen = green - green % 128 - 1;
                if(newGreen < 0)
                    newGreen = 0;
                blue += 64;
                int newBlue = blue - blue % 128 - 1;
                if(newBlue < 0)
                    newBlue = 0;
                result.setPixel(x, y, Color.argb(alpha, newRed, newGreen, newBlue));
            }
        }

        return result;
    }

    /**
     * Every exit path in this activity goes through here: start PhotoEditActivity, then finish
     * this one.
     */
    private void returnToEditor()
    {
        startActivity(new Intent(this, PhotoEditActivity.class));
        finish();
        System.gc();
    }

    /**
     * Stores point index as the pair at positions 2·index and 2·index+1; index 4 writes elements 8
     * and 9, the last of a ten-float array.
     */
    private static void setVertex(float vertices[], int index, float x, float y)
    {
        vertices[index * 2 + 0] = x;
        vertices[index * 2 + 1] = y;
    }

    // Fisheye distortion: remaps each pixel inside the unit circle
    private static int[] applyFisheye(int pixels[], double width, double height)
    {
        // Starts from a copy, so pixels outside the unit circle, the image corners, keep their
        // values.
        int result[] = pixels.clone();
        for(int row = 0; (double)row < height; row++)
        {
            // Row and column are mapped to -1..1; for height 100, row 0 gives -1 and row 50 gives
            // 0.
            double ny = (2D * (double)row) / height - 1.0D;
            double nySquared = ny * ny;
            for(int col = 0; (double)col < width; col++)
            {
                double nx = (2D * (double)col) / width - 1.0D;
                double radius = Math.sqrt(nySquared + nx * nx);
                if(0.0D <= radius && radius <= 1.0D)
                {
                    // The source radius is (r + 1 - sqrt(1 - r²)) / 2, which is 0 at the centre
                    // and 1 at the rim but smaller in between: r = 0.6 reads from 0.4, so the
                    // middle of the image is magnified.
                    double radiusSum = radius + (1.0D - Math.sqrt(1.0D - radius * radius));
                    double newRadius = radiusSum / 2D;
                    if(newRadius <= 1.0D)
                    {
                        double theta = Math.atan2(ny, nx);
                        double srcNx = newRadius * Math.cos(theta);
                        double srcNy = newRadius * Math.sin(theta);
                        double srcX = (width * (srcNx + 1.0D)) / 2D;
                        double srcY = (height * (srcNy + 1.0D)) / 2D;
                        // Source coordinates are truncated to whole pixels and turned into a
                        // row-major index before the bounds check.
                        int srcIndex = (int)((double)(int)srcY * width + (double)(int)srcX);
                        if(srcIndex >= 0 & srcIndex < width * height)
                            result[(int)(width * (double)row + (double)col)] = pixels[srcIndex];
                    }
                }
            }

        }

        return result;
    }

    /**
     * Computes the selected effect again on the shared bitmap rather than reusing the preview
     * result, hands it to app.setBitmap and then recycles it; any exception is reported with a
     * toast instead of propagating.
     */
    private void applySelectedEffect()
    {
        try
        {
            // Keeps the code within the twenty list positions, and does nothing before the first
            // tap.
            if(effectSelected && selectedEffect >= 0 && selectedEffect <= effectNames.length - 1)
            {
                System.gc();
                Bitmap bitmap = applyEffect(app.bitmap, selectedEffect);
                app.setBitmap(bitmap);
                bitmap.recycle();
            }
            return;
        }
        catch(Exception exception1)
        {
            Toast.makeText(this, (new StringBuilder()).append("").append(getString(R.string.abc_text_size_body_1_material)).toString(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * One button commits the selection and returns; the other goes through confirmAndLeave; any
     * other view id is ignored.
     */
    public void onClick(View view)
    {
        int id = view.getId();
        if(id != R.drawable.abc_list_selector_disabled_holo_dark)
        {
            if(id != R.drawable.blue_scrubber_progress_horizontal_holo_light)
                return;
            confirmAndLeave();
            return;
        }
        applySelectedEffect();
        effectSelected = false;
        returnToEditor();
    }

    /**
     * Wires up the preview, both buttons, the title and the effect list; any exception during
     * setup shows a toast and returns to the editor.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(2130903052);
        try
        {
            app = (TheApplication)getApplication();
            previewImage = (ImageView)findViewById(R.drawable.abc_scrubber_control_off_mtrl_alpha);
            previewImage.setImageBitmap(app.bitmap);
            ((ImageButton)findViewById(R.drawable.abc_list_selector_disabled_holo_dark)).setOnClickListener(this);
            ((ImageButton)findViewById(R.drawable.blue_scrubber_progress_horizontal_holo_light)).setOnClickListener(this);
            final TextView titleText = (TextView)findViewById(R.drawable.blue_scrubber_primary_holo);
            titleText.setText((new StringBuilder(String.valueOf(getString(R.string.abc_dialog_padding_top_material)))).append(": ").append(getString(R.string.category_button_height)).toString());
            imageFilters = new ImageFilters();
            // Index i names the row at position i, and that position is passed as the code to
            // applyEffect, so the names must stay in the order of the codes there.
            effectNames[0] = getString(R.string.category_button_margin);
            effectNames[1] = getString(R.string.category_button_width);
            effectNames[2] = getString(R.string.child_image_height);
            effectNames[3] = getString(R.string.child_image_width);
            effectNames[4] = getString(R.string.choose_button_height);
            effectNames[5] = getString(R.string.choose_button_margin);
            effectNames[6] = getString(R.string.choose_button_width);
            effectNames[7] = getString(R.string.collage_edit_tool_button_height);
            effectNames[8] = getString(R.string.collage_edit_tool_button_width);
            effectNames[9] = getString(R.string.color_center_halo_radius);
            effectNames[10] = getString(R.string.color_center_radius);
            effectNames[11] = getString(R.string.color_pointer_halo_radius);
            effectNames[12] = getString(R.string.color_pointer_radius);
            effectNames[13] = getString(R.string.color_wheel_radius);
            effectNames[14] = getString(R.string.color_wheel_thickness);
            effectNames[15] = getString(R.string.fastscroll_default_thickness);
            effectNames[16] = getString(R.string.fastscroll_margin);
            effectNames[17] = getString(R.string.fastscroll_minimum_range);
            effectNames[18] = getString(R.string.font_size_category);
            effectNames[19] = getString(R.string.font_size_guide);
            MediaUtils.forceGc();
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            final ListView listTools = (ListView)findViewById(R.drawable.abc_list_pressed_holo_dark);
            listTools.setCacheColorHint(0);
            listTools.setDrawSelectorOnTop(true);
            listTools.setAdapter(new EffectAdapter(this, displaymetrics.density, effectNames));
            listTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public final void onItemClick(AdapterView adapterview, View view, int position, long rowId)
                {
                    // Each tap starts a new preview task and only then records the selection and
                    // updates the title.
                    if(position >= 0 && position <= effectNames.length - 1)
                    {
                        (new EffectTask(previewImage)).execute(new Integer[] {
                            Integer.valueOf(position)
                        });
                        effectSelected = true;
                        selectedEffect = position;
                        titleText.setText((new StringBuilder(String.valueOf(getString(R.string.abc_dialog_padding_top_material)))).append(": ").append(effectNames[position]).toString());
                    }
                }
            }
);
            // Each touch event reaching this listener toggles the list between visible and
            // invisible so the preview can be seen unobstructed; false lets the event go on, and
            // true is returned only when the list is in neither state.
            previewImage.setOnTouchListener(new View.OnTouchListener() {

                public final boolean onTouch(View view, MotionEvent motionevent)
                {
                    if(listTools.getVisibility() == View.VISIBLE)
                    {
                        listTools.setVisibility(View.INVISIBLE);
                        return false;
                    }
                    if(listTools.getVisibility() == View.INVISIBLE)
                    {
                        listTools.setVisibility(View.VISIBLE);
                        return false;
                    } else
                    {
                        return true;
                    }
                }
            }
);
            CollageConfig.init(this);
            return;
        }
        catch(Exception exception)
        {
            Toast.makeText(this, (new StringBuilder(String.valueOf(getString(R.string.abc_search_view_preferred_width)))).toString(), Toast.LENGTH_SHORT).show();
        }
        returnToEditor();
    }

    /**
     * Dismisses a still-showing dialog before the window goes away, then drops the references to
     * the preview image, the application, the names and the filters.
     */
    protected void onDestroy()
    {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
        if(previewImage != null)
            previewImage.setImageDrawable(null);
        if(app != null)
            app = null;
        if(effectNames != null)
            effectNames = null;
        if(imageFilters != null)
            imageFilters = null;
        System.gc();
    }

    /**
     * Back is routed through confirmAndLeave and consumed, so the default finish is not used.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            confirmAndLeave();
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

}
