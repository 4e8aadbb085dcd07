/*
 * Shows a picked image in a crop view, lets the user choose a crop ratio, circle shape, inverted
 * mask, guide lines and a border, and then returns or saves the cropped result. onCreate reads the
 * intent extras and decodes a downsampled copy of the image into sourceBitmap. It then wires the
 * toolbar buttons and calls reloadCropImage, which resets the view and runs faceDetectTask to
 * place the crop rectangles and set cropArea. The guide-line and draw-tool panels are fragments
 * added to a shared side container; their callbacks change cropArea or the shared strokePaint and
 * redraw the view. The crop button turns cropArea's rectangle and the current mode flags into a
 * bitmap, optionally resized to outputX by outputY. That bitmap is either put inline in the result
 * intent or written back to imagePath, and the screen then finishes.
 */
package com.belterix.photoiadesign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.belterix.common.ListenerFragment;
import com.belterix.common.CropImageView;
import com.belterix.common.CropOverlay;
import com.belterix.common.DrawView;
import com.belterix.common.EventCenter;
import com.belterix.common.Utils;
import com.belterix.photoiadesign.util.ImageUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Receives crop gesture start and end from CropImageView, guide selections from GuideLineFragment,
 * and border colour, size and style changes from DrawToolFragment; each callback that changes
 * drawing state ends with cropView.invalidate().
 */
public class PhotoImageToolEditCropActivity extends ListenerFragment implements CropImageView.OnCropListener, GuideLineFragment.GuideLineListener, DrawToolFragment.DrawToolListener {
    //
    // CropImage
    //
    CropImageView cropView;
    /**
     * Downsampled decode of the input image that every crop is cut from; besides onCreate it is
     * reassigned only in reloadCropImage's posted step, and onDestroy recycles it.
     */
    Bitmap sourceBitmap;
    /**
     * Set true when a crop starts so further taps on the crop button return at once; nothing in
     * this class sets it back to false.
     */
    public boolean busy;
    /**
     * The single active crop rectangle; faceDetectTask assigns it only when the view holds exactly
     * one rectangle, and the crop button does nothing while it is null.
     */
    public CropOverlay cropArea;
    /**
     * Path from the "image-path" extra; the image is loaded from it and, unless data is returned
     * inline, the crop is saved back to the same path.
     */
    String imagePath;
    Uri sourceUri;
    private ContentResolver contentResolver;

    private View cropButton;
    private View circleShapeButton;
    private View cropTypeButton;
    private View guideTypeButton;

    /**
     * Passed to Utils.cropCenter when scaleOutput is on; read from the scaleUpIfNeeded extra,
     * default true.
     */
    private boolean scaleUpIfNeeded = true;
    private boolean scaleOutput;
    /**
     * getInt yields 0 for a missing outputX or outputY, and a 0 in either leaves the cropped
     * bitmap at its own size.
     */
    private int outputWidth;
    private int outputHeight;
    private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Kept so the panel can be removed later and so back presses can be forwarded to it.
     */
    private GuideLineFragment guideFragment;


    /**
     * Upper bound in pixels for either side before loadScaledBitmap starts subsampling.
     */
    final int maxDecodeSize = 1024;
    /**
     * Aspect ratio of the crop rectangle; a 0 in either value means a free ratio, which
     * faceDetectTask passes to CropOverlay.setup as false.
     */
    int aspectX;
    int aspectY;
    /**
     * Never set to true in this class, so faceDetectTask skips FaceDetector, faceCount stays 0 and
     * the centred default rectangle is used.
     */
    boolean detectFaces = false;
    boolean circleCrop = false;
    /**
     * True when more than one face was found; set in faceDetectTask's posted step.
     */
    public boolean hasMultipleFaces;
    /**
     * The no-argument constructor binds it to the looper of the thread that builds this object;
     * reloadCropImage and faceDetectTask post their view updates through it.
     */
    final Handler handler = new Handler();
    /**
     * Last chosen guide style; set to RULE_OF_THIRDS at the end of onCreate and handed to new or
     * reused guide panels.
     */
    private CropOverlay.GuideType guideType;

    //
    // border
    //
    private boolean invertMask = false;
    /**
     * When true, the crop button strokes strokePaint along the crop edge; any draw-tool change
     * turns it on, and onBorderToggled sets it to the opposite of its argument.
     */
    protected boolean borderDrawn = false;
    Button borderButton;
    /**
     * Colour, size and style are mirrored here so a reopened DrawToolFragment can be given the
     * current values through newInstance or restoreState.
     */
    int borderColor;
    DrawView.StrokeSize strokeSize;
    DrawView.MaskStyle maskStyle;
    /**
     * Shared border paint with STROKE style and round joins and caps; its width follows the size
     * choice and its mask filter follows the style choice.
     */
    private Paint strokePaint;
    /**
     * Passed to a reused guide panel's updateSelection; set true by a guide selection.
     */
    protected boolean showGuides = true;
    /**
     * Built once at the end of onCreate and swapped into strokePaint by
     * onGuideLineSelected(MaskStyle).
     */
    private MaskFilter embossFilter;
    private MaskFilter blurFilter;
    DrawToolFragment borderFragment;


    // Event bus
    private final EventCenter.EventBus eventListener = new EventCenter.EventBus();


    /**
     * Takes the available bytes on external storage when it is mounted, otherwise in the app files
     * directory, and divides them by 400000; returns -2 if the query throws. For example
     * 2,000,000,000 free bytes gives 5000, while fewer than 400000 bytes gives 0, which onCreate
     * reports as not enough space.
     */
    private static int availableSpaceMb(Activity activity) {
        int megBytesAvailable;
        try {
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            File path = "mounted".equals(Environment.getExternalStorageState())
                    ? Environment.getExternalStorageDirectory()
                    : activity.getFilesDir();
            StatFs stat = new StatFs(path.toString());
            megBytesAvailable = (int) ((float) stat.getAvailableBlocks()
                    * stat.getBlockSize() / 400000F);
        } catch (Exception e) {
            megBytesAvailable = -2;
        }
        return megBytesAvailable;
    }

    /**
     * Wraps a plain filesystem path as a file Uri so it can be opened through the ContentResolver.
     */
    private static Uri pathToUri(String path) {
        return Uri.fromFile(new File(path));
    }


    /**
     * Decodes in two passes: first only the bounds, then the pixels with a power-of-two
     * inSampleSize chosen from those bounds. Returns null when the file cannot be opened or read,
     * which makes onCreate finish.
     */
    private Bitmap loadScaledBitmap(String path) {
        Bitmap bitmap = null;
        Uri uri = pathToUri(path);

        try {
            InputStream is = contentResolver.openInputStream(uri);
            BitmapFactory.Options justBoundsOptions = new BitmapFactory.Options();
            justBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, justBoundsOptions);
            // The bounds-only pass consumes the stream, so a second stream is opened for the real
            // decode.
            is.close();

            // An image with both sides at most 1024 keeps originalSize at -1 and decodes at full
            // size.
            int originalSize = (justBoundsOptions.outHeight > maxDecodeSize
                    || justBoundsOptions.outWidth > maxDecodeSize)
                    ? maxDecodeSize
                    : -1;

            // power-of-two sample size that brings the larger side near maxDecodeSize
            int sampleSize = 1;
            // The exponent is log2 of larger side over 1024, rounded. For 4000x3000: 1024/4000 =
            // 0.256, log(0.256)/log(0.5) ≈ 1.97, rounded to 2, so inSampleSize is 4 and the decode
            // is 1000x750. Rounding can leave the result above 1024: 2500 wide gives ≈1.29, sample
            // 2, decode 1250 wide.
            if (originalSize > 0) {
                sampleSize = (int) Math.pow(2d, (int)
                        Math.round(Math.log(originalSize / (double) Math.max(justBoundsOptions.outHeight, justBoundsOptions.outWidth)) / Math.log(0.5d)));
            }

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;

            is = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            is.close();
        } catch (FileNotFoundException e) {
            // A missing file leaves bitmap null.
            Log.e("CropImage", "file " + path + " not found");
        } catch (IOException e) {
            bitmap = null;
            Log.e("CropImage", "file " + path + " not found");
        }
        return bitmap;
    }

    /**
     * Resets the crop view to sourceBitmap, then runs a task under a progress dialog. That task
     * first finishes view work on the handler's thread and then calls faceDetectTask to lay out
     * fresh crop rectangles. Ratio, shape and initial setup all go through here, so a change to
     * aspectX, aspectY or circleCrop takes effect only after this call.
     */
    private void reloadCropImage() {
        // Nothing is reset once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        cropView.setBitmapAndReset(sourceBitmap, true);

        Utils.showProgressTask(this, "Please wait…", new Runnable() {
            @Override
            public final void run() {
                // The latch holds this task until the posted step has run, so faceDetectTask reads
                // the image matrix only after the bitmap swap and centring are applied.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap bitmap = sourceBitmap;


                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Runs only when sourceBitmap no longer holds the bitmap captured above;
                        // the captured one is then shown, the current field value recycled and the
                        // field pointed back at the captured bitmap.
                        if (bitmap != sourceBitmap && bitmap != null) {
                            cropView.setBitmapAndReset(bitmap, true);
                            sourceBitmap.recycle();
                            sourceBitmap = bitmap;
                        }

                        // A scale of exactly 1 is taken as an unzoomed view, which is then centred
                        // on both axes.
                        if (cropView.getScale() == 1F) {
                            cropView.centerImage(true, true);
                        }

                        latch.countDown();
                    }
                });

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait is rethrown unchecked, so faceDetectTask does not run.
                    throw new RuntimeException(e);
                }

                faceDetectTask.run();
            }
        }, handler);
    }

    /**
     * Restores the toolbar buttons hidden by onCropStart once a crop gesture ends.
     */
    @Override
    public final void onCropEnd() {
        cropButton.setVisibility(View.VISIBLE);
        circleShapeButton.setVisibility(View.VISIBLE);
        cropTypeButton.setVisibility(View.VISIBLE);
        guideTypeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onCropStart() {
        // INVISIBLE keeps the buttons' space in the layout during the gesture; the guide panel is
        // closed as well.
        cropButton.setVisibility(View.INVISIBLE);
        circleShapeButton.setVisibility(View.INVISIBLE);
        cropTypeButton.setVisibility(View.INVISIBLE);
        guideTypeButton.setVisibility(View.INVISIBLE);
        toggleGuideFragment(false);
    }

    @Override
    public final void onDrawColorChanged(int i) {
        // Marks the border as drawn, remembers the colour for restoring the panel, and repaints
        // with the new stroke colour.
        this.borderDrawn = true;
        this.borderColor = i;
        this.strokePaint.setColor(i);
        cropView.invalidate();
    }

    @Override
    public final void onDrawSizeChanged(DrawView.StrokeSize strokeSize) {
        this.borderDrawn = true;
        this.strokeSize = strokeSize;
        // Any size other than MEDIUM or LARGE, SMALL included, gets 6; MEDIUM gets 9 and LARGE 12.
        switch (strokeSize) {
            default:
                this.strokePaint.setStrokeWidth(6.0F);
                break;
            case MEDIUM:
                this.strokePaint.setStrokeWidth(9.0F);
                break;
            case LARGE:
                this.strokePaint.setStrokeWidth(12.0F);
                break;

        }

        cropView.invalidate();
    }

    @Override
    public final void onGuideLineSelected(DrawView.MaskStyle maskStyle) {
        this.borderDrawn = true;
        this.maskStyle = maskStyle;
        // NORMAL and any style other than EMBOSS or BLUR clear the mask filter.
        switch (maskStyle) {
            default:
                this.strokePaint.setMaskFilter(null);
                break;
            case EMBOSS:
                this.strokePaint.setMaskFilter(embossFilter);
                break;
            case BLUR:
                this.strokePaint.setMaskFilter(blurFilter);
                break;
        }

        cropView.invalidate();
    }

    @Override
    public final void onGuideLineSelected(CropOverlay.GuideType guideType) {
        // Turns guide lines on and stores the style both here and on cropArea, which is set by
        // faceDetectTask.
        this.showGuides = true;
        this.guideType = guideType;
        this.cropArea.showGuidelines = true;
        this.cropArea.guideType = guideType;
        cropView.invalidate();
    }

    @Override
    public final void onGuideLineToggled(boolean toggled) {
        // On re-enable the panel's selection is synced to the stored guideType; showGuides itself
        // is not changed here.
        if (toggled)
            this.guideFragment.updateSelection(toggled, guideType);

        this.cropArea.showGuidelines = toggled;
        cropView.invalidate();
    }

    @Override
    public final void onBorderToggled(boolean toggled) {
        // A true argument turns the border off; false turns it on and pushes the remembered
        // colour, size and style into borderFragment.
        this.borderDrawn = !toggled;

        if (!toggled) {
            borderFragment.restoreState(borderColor, strokeSize, maskStyle);
        }

        cropView.invalidate();
    }


    /**
     * Opens or closes the guide panel in the shared side container under the tag
     * TAG_FRAGMENT_CROP_GUIDE_LINE; the button's selected state mirrors the requested state.
     */
    protected final void toggleGuideFragment(boolean toggled) {
        this.guideTypeButton.setSelected(toggled);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (toggled) {
            // Only one panel is added per tag; if one is already attached it is reused and its
            // selection refreshed.
            if (fm.findFragmentByTag("TAG_FRAGMENT_CROP_GUIDE_LINE") == null) {
                guideFragment = GuideLineFragment.newInstance(guideType);
                ft.add(R.id.detail_left_bar_container, guideFragment, "TAG_FRAGMENT_CROP_GUIDE_LINE");
                ft.commit();
            } else {
                guideFragment = (GuideLineFragment) fm.findFragmentByTag("TAG_FRAGMENT_CROP_GUIDE_LINE");
                guideFragment.updateSelection(showGuides, guideType);
            }
        } else {
            // Closing goes through the kept reference; if no panel was ever opened, nothing is
            // removed.
            if (guideFragment != null) {
                ft.remove(guideFragment);
                ft.commit();
            }
        }
    }

    /**
     * The NewApi suppression covers the setLayerType call below, which is guarded by an SDK check.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();

        // requestWindowFeature has to run before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_image_tool_edit_crop);
        cropView = ((CropImageView) this.findViewById(R.id.imageView));
        cropView.setListener(this);
        int freeSpace = availableSpaceMb(this);
        String string;
        // -2 means the storage query failed: the "checking" state shows the preparing message and
        // any other state the no-storage message. Positive values show nothing, and 0 or other
        // negatives show not-enough-space.
        if (freeSpace == -2) {
            int msg;
            if (Environment.getExternalStorageState().equals("checking")) {
                msg = R.string.preparing_card;
            } else {
                msg = R.string.no_storage_card;
            }
            string = getString(msg);
        } else if (freeSpace > 0) {
            // enough space to save the image
            string = null;
        } else {
            //space not enough
            int msg = R.string.not_enough_space;
            string = getString(msg);
        }

        if (string != null) {
            Toast.makeText(this, string, Toast.LENGTH_LONG).show();
        }


        // All image, ratio and output settings come from the launching intent's extras; with no
        // extras sourceBitmap stays null and the screen finishes below.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Any non-null "circleCrop" string turns on circle mode and gives the crop view a
            // software layer on API levels above Honeycomb.
            if (extras.getString("circleCrop") != null) {
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
                    this.cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                this.circleCrop = true;
                // The 1:1 ratio set here is overwritten by the required aspectX and aspectY extras
                // read just below.
                this.aspectX = 1;
                this.aspectY = 1;
            }

            this.imagePath = extras.getString("image-path");
            this.sourceUri = pathToUri(imagePath);
            this.sourceBitmap = loadScaledBitmap(this.imagePath);

            // aspectX and aspectY must both be present as Integer values, otherwise onCreate
            // throws IllegalArgumentException; an Integer 0 means a free ratio.
            if (extras.containsKey("aspectX") && (extras.get("aspectX") instanceof Integer)) {
                this.aspectX = extras.getInt("aspectX");
            } else {
                throw new IllegalArgumentException("aspect_x must be integer");
            }
            if (extras.containsKey("aspectY") && (extras.get("aspectY") instanceof Integer)) {
                this.aspectY = extras.getInt("aspectY");
            } else {
                throw new IllegalArgumentException("aspect_y must be integer");
            }
            this.outputWidth = extras.getInt("outputX");
            this.outputHeight = extras.getInt("outputY");
            // scale chooses between Utils.cropCenter resizing and a centred copy into an
            // exact-size bitmap.
            this.scaleOutput = extras.getBoolean("scale", true);
            this.scaleUpIfNeeded = extras.getBoolean("scaleUpIfNeeded", true);
        }


        // Covers both missing extras and a failed decode.
        if (this.sourceBitmap == null) {
            Log.d("CropImage", "finish!!!");
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        this.cropButton = findViewById(R.id.button_crop);
        cropButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                // Any Exception thrown while building the crop is logged, shown as a toast and
                // ends the screen.
                try {
                    // busy stops re-entry while a crop is in progress; cropArea is null until
                    // faceDetectTask has produced exactly one rectangle.
                    if (PhotoImageToolEditCropActivity.this.busy || cropArea == null) {
                        return;
                    }
                    PhotoImageToolEditCropActivity.this.busy = true;
                    // The rectangle is used directly as the source rectangle on sourceBitmap, so
                    // it is taken to be in that bitmap's pixel coordinates.
                    Rect cropRect = PhotoImageToolEditCropActivity.this.cropArea.getCropRect();
                    int width = cropRect.width();
                    int height = cropRect.height();
                    Bitmap input;
                    Bitmap cropped;

                    if (!invertMask) {
                        try {
                            // Circle output needs ARGB_8888 for transparent corners; rectangular
                            // output uses RGB_565, which has no alpha and half the bytes per
                            // pixel.
                            cropped = Bitmap.createBitmap(width, height, circleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                        } catch (Exception e) {
                            throw e;
                        }
                        if (cropped == null) {
                            return;
                        }

                        Canvas canvas = new Canvas(cropped);
                        final Rect destRect = new Rect(0, 0, width, height);
                        // Source and destination rectangles have the same size, so the region is
                        // copied 1:1 without scaling.
                        canvas.drawBitmap(sourceBitmap, cropRect, destRect, null);

                        // The stroke is centred on the bitmap's edge, so only its inner half is
                        // visible; a 6 px width shows 3 px.
                        if (borderDrawn && !circleCrop) {
                            canvas.drawRect(0, 0, cropped.getWidth(), cropped.getHeight(), strokePaint);
                        }

                        // Circle mask: an opaque circle is drawn first, then SRC_IN keeps the
                        // cropped pixels only inside that circle, leaving the corners transparent.
                        if (circleCrop) {
                            input = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);

                            canvas = new Canvas(input);
                            Paint paint = new Paint();
                            Rect bitmapRect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());

                            paint.setAntiAlias(true);
                            canvas.drawARGB(0, 0, 0, 0);
                            paint.setColor(0xff424242);


                            // Centre and radius use integer division; a 400x400 crop gives centre
                            // (200, 200) and radius 200, and in a non-square crop the radius
                            // follows the width.
                            canvas.drawCircle(cropped.getWidth() / 2, cropped.getHeight() / 2,
                                    cropped.getWidth() / 2, paint);

                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                            canvas.drawBitmap(cropped, bitmapRect, bitmapRect, paint);

                            // The circular border is drawn after masking, so it sits on top of the
                            // clipped image.
                            if (borderDrawn) {
                                canvas.drawCircle(cropped.getWidth() / 2, cropped.getHeight() / 2,
                                        cropped.getWidth() / 2, strokePaint);
                            }
                        } else {
                            input = cropped;
                        }
                    } else {
                        // invert
                        try {
                            // Inverted mode works on a full-size ARGB copy so the area inside the
                            // crop can become transparent while the rest of the image is kept.
                            cropped = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        } catch (Exception e) {
                            throw e;
                        }

                        if (cropped == null) {
                            return;
                        }

                        if (!circleCrop) {
                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            Canvas cropCanvas = new Canvas(cropped);
                            cropCanvas.drawARGB(0, 0, 0, 0);

                            paint.setColor(0xff424242);

                            Rect rect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                            // The crop rectangle is painted opaque first; SRC_OUT then draws the
                            // source only where that paint is absent, giving the whole image with
                            // a transparent hole where the crop was.
                            cropCanvas.drawRect(cropRect, paint);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                            cropCanvas.drawBitmap(sourceBitmap, rect, rect, paint);

                            if (borderDrawn && !circleCrop) {
                                // The border outlines the hole.
                                cropCanvas.drawRect(cropRect, strokePaint);
                            }
                        } else {
                            Canvas canvas = new Canvas(cropped);
                            Paint paint = new Paint();
                            Rect bitmapRect = new Rect(0, 0, cropped.getWidth(), cropped.getHeight());

                            paint.setAntiAlias(true);
                            canvas.drawARGB(0, 0, 0, 0);

                            paint.setColor(0xff424242);

                            // Same hole as the rectangle case but circular, centred on the crop
                            // rectangle with half its width as radius.
                            canvas.drawCircle(cropRect.centerX(), cropRect.centerY(),
                                    width / 2, paint);

                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                            canvas.drawBitmap(sourceBitmap, bitmapRect, bitmapRect, paint);

                            if (borderDrawn) {
                                canvas.drawCircle(cropRect.centerX(), cropRect.centerY(),
                                        width / 2, strokePaint);
                            }
                        }
                        input = cropped;
                    }

                    if (input != null) {
                        final Bitmap output;
                        // Resizing happens only when both outputWidth and outputHeight are
                        // non-zero; otherwise the bitmap built above is returned as is.
                        if (outputWidth != 0 && outputHeight != 0) {
                            if (scaleOutput) {
                                // Utils.cropCenter may hand back the input itself, so the input is
                                // recycled only when a different bitmap came back.
                                output = Utils.cropCenter(new Matrix(), input, outputWidth, outputHeight, scaleUpIfNeeded);
                                if (input != output) {
                                    input.recycle();
                                }
                            } else {
                                // This branch copies straight from sourceBitmap rather than from
                                // input, so masks and borders drawn above are not carried into it;
                                // input is then recycled.
                                output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(output);
                                Rect srcRect = cropArea.getCropRect();
                                Rect dstRect = new Rect(0, 0, outputWidth, outputHeight);

                                // Half the size difference on each axis decides which rectangle is
                                // trimmed. A 600x400 crop into 300x300 gives dx=150 and dy=50, so
                                // srcRect shrinks to its centred 300x300 and dstRect stays full. A
                                // 200x200 crop into 300x300 gives dx=dy=-50, so srcRect stays and
                                // the image lands in the centred 200x200 of dstRect.
                                int dx = (srcRect.width() - dstRect.width()) / 2;
                                int dy = (srcRect.height() - dstRect.height()) / 2;

                                // If the srcRect is too big, use the center part of it.
                                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                                // If the dstRect is too big, use the center part of it.
                                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));
                                canvas.drawBitmap(sourceBitmap, srcRect, dstRect, null);
                                input.recycle();
                            }
                        } else {
                            output = input;
                        }

                        Bundle extra = getIntent().getExtras();

                        // Return the bitmap inline when the caller asked for the data.
                        if (extra != null && (extra.getParcelable("data") != null
                                || extra.getBoolean("return-data"))) {
                            // Inline return puts the bitmap in the result intent under "data" with
                            // action "inline-data", and nothing is written to disk.
                            Bundle extras = new Bundle();
                            extras.putParcelable("data", output);
                            PhotoImageToolEditCropActivity.this.setResult(RESULT_OK,
                                    (new Intent()).setAction("inline-data").putExtras(extras));
                            PhotoImageToolEditCropActivity.this.finish();
                            return;
                        }
                        
                        // Saving runs under a progress dialog; the crop overwrites the file at
                        // imagePath, and the result intent carries that path and the display
                        // rotation, with the source Uri string as its action.
                        Utils.showProgressTask(PhotoImageToolEditCropActivity.this, "Saving...", new Runnable() {
                            @Override
                            public final void run() {
                                if (sourceUri != null) {
                                    ImageUtils.saveBitmap(imagePath, output);
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(sourceUri.toString());
                                    intent.putExtras(bundle);
                                    intent.putExtra("image-path", imagePath);
                                    intent.putExtra("orientation_in_degrees",
                                            Utils.getDisplayRotation(PhotoImageToolEditCropActivity.this));

                                    setResult(RESULT_OK, intent);
                                } else {
                                    Log.e("CropImage", "not defined image url");
                                }

                                // output is recycled after the save whether or not a result was
                                // set.
                                output.recycle();
                                finish();
                            }
                        }, handler);


                    }
                } catch (Exception e) {
                    Log.e("CropImage", "crop failed", e);
                    Toast.makeText(PhotoImageToolEditCropActivity.this, "Crop failed", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        this.guideTypeButton = findViewById(R.id.button_crop_guide_type);
        this.guideTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Opens the guide panel when the button is not selected and closes it when it is.
                toggleGuideFragment(!guideTypeButton.isSelected());
            }
        });
        this.circleShapeButton = findViewById(R.id.button_crop_shape_circle);
        this.circleShapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Toggles circle mode without touching aspectX or aspectY, then reloads so the new
                // rectangle picks up the shape.
                circleShapeButton.setSelected(!circleShapeButton.isSelected());
                circleCrop = !circleCrop;
                reloadCropImage();
            }
        });
        this.cropTypeButton = findViewById(R.id.button_crop_type);
        this.cropTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Only stores the mode; the inverted mask takes effect at the next crop, with no
                // reload.
                cropTypeButton.setSelected(!cropTypeButton.isSelected());
                invertMask = cropTypeButton.isSelected();
            }
        });
        this.borderButton = (Button) this.findViewById(R.id.button_border);
        this.borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Same add, reuse or remove pattern as toggleGuideFragment, under the tag
                // TAG_FRAGMENT_TOOL_BORDER; a new panel is seeded with the current colour, size
                // and style.
                final boolean isChecked = !borderButton.isSelected();
                borderButton.setSelected(isChecked);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                if (isChecked) {
                    if (fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER") == null) {
                        borderFragment = DrawToolFragment.newInstance(borderColor, strokeSize, maskStyle);
                        ft.add(R.id.detail_left_bar_container, borderFragment, "TAG_FRAGMENT_TOOL_BORDER");
                        ft.commit();
                    } else {
                        borderFragment = (DrawToolFragment) fm.findFragmentByTag("TAG_FRAGMENT_TOOL_BORDER");
                        borderFragment.restoreState(borderColor, strokeSize, maskStyle);
                    }
                } else {
                    if (borderFragment != null) {
                        ft.remove(borderFragment);
                        ft.commit();
                    }
                }
            }
        });

        findViewById(R.id.button_crop_ratio_free).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // Each ratio button leaves circle mode, sets aspectX and aspectY and reloads; 0
                // and 0 mean a free ratio.
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 0;
                aspectY = 0;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_1x1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 1;
                aspectY = 1;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_3x2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 3;
                aspectY = 2;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_4x3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 4;
                aspectY = 3;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_16x9).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 16;
                aspectY = 9;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_2x3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 2;
                aspectY = 3;
                reloadCropImage();
            }
        });
        findViewById(R.id.button_crop_ratio_3x4).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                circleCrop = false;
                circleShapeButton.setSelected(false);
                aspectX = 3;
                aspectY = 4;
                reloadCropImage();
            }
        });


        // The border defaults, paint, mask filters and default guide style are set up after
        // reloadCropImage has been started.
        this.reloadCropImage();
        this.borderColor = Color.WHITE;
        this.strokeSize = DrawView.StrokeSize.SMALL;
        this.maskStyle = DrawView.MaskStyle.NORMAL;

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setStrokeWidth(strokeSize.width);

        // Emboss light comes from direction (1, 1, 1) with ambient 0.4, specular 6 and blur radius
        // 3.5; the blur filter uses radius 8 in NORMAL mode.
        embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4F, 6, 3.5F);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
        guideType = CropOverlay.GuideType.RULE_OF_THIRDS;

    }

    // Sets up the crop areas: one per detected face, or a centered default one.
    Runnable faceDetectTask = new Runnable() {
        // First shrinks the copy used for detection to at most 256 wide, then is inverted to map
        // face positions back to source pixels. A 1000x750 source gives 0.256, a 256x192 copy, and
        // then 3.90625.
        private float scaleFactor = 1F;
        private Matrix imageMatrix;
        // Room for up to three faces; faceCount says how many entries are valid.
        private FaceDetector.Face[] faces = new FaceDetector.Face[3];
        private int faceCount;


        public final void run() {
            // Read after reloadCropImage's latch, so it reflects the reset and centred view.
            imageMatrix = cropView.getImageMatrix();
            Bitmap faceBmp = null;

            if (sourceBitmap == null) {
                faceBmp = null;
            } else {
                if (sourceBitmap.getWidth() > 256) {
                    scaleFactor = 256F / sourceBitmap.getWidth();
                }

                Matrix matrix = new Matrix();
                matrix.setScale(scaleFactor, scaleFactor);

                // The filtered, scaled copy serves only for detection and is recycled below unless
                // createBitmap returned sourceBitmap itself.
                faceBmp = Bitmap.createBitmap(sourceBitmap, 0, 0,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
            }

            // From here on scaleFactor maps detection coordinates back to sourceBitmap pixels.
            scaleFactor = (1F / scaleFactor);

            if (faceBmp != null && detectFaces) {
                faceCount = new FaceDetector(faceBmp.getWidth(), faceBmp.getHeight(), faces.length).
                        findFaces(faceBmp, faces);
            }

            if (faceBmp != null && faceBmp != sourceBitmap) faceBmp.recycle();

            // All crop rectangle changes are posted to the handler because they touch cropView.
            handler.post(new Runnable() {
                public final void run() {
                    hasMultipleFaces = faceCount > 1;
                    if (faceCount > 0) {
                        for (int i = 0; i < faceCount; i++) {
                            FaceDetector.Face face = faces[i];

                            PointF midPoint = new PointF();
                            // Eye distance and mid-point are scaled back to source pixels, and the
                            // square around the mid-point extends twice the eye distance in each
                            // direction.
                            int eyeDist = (int) (face.eyesDistance() * scaleFactor);
                            face.getMidPoint(midPoint);

                            midPoint.x *= scaleFactor;
                            midPoint.y *= scaleFactor;

                            int midX = (int) midPoint.x;
                            int midY = (int) midPoint.y;

                            CropOverlay hv = new CropOverlay(cropView);
                            int width = sourceBitmap.getWidth();
                            int height = sourceBitmap.getHeight();
                            Rect imageRect = new Rect(0, 0, width, height);

                            eyeDist *= 2;
                            RectF faceRect = new RectF(midX, midY, midX, midY);
                            faceRect.inset(-eyeDist, -eyeDist);
                            // An edge past the image shrinks the square equally on all sides,
                            // keeping it centred. For example midX 50 with half-size 80 gives left
                            // -30, so the square is inset by 30 to left 0 and right 100.
                            if (faceRect.left < 0) {
                                faceRect.inset(-faceRect.left, -faceRect.left);
                            }

                            if (faceRect.top < 0) {
                                faceRect.inset(-faceRect.top, -faceRect.top);
                            }

                            if (faceRect.right > imageRect.right) {
                                faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
                            }

                            if (faceRect.bottom > imageRect.bottom) {
                                faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
                            }

                            hv.setup(imageMatrix, imageRect, faceRect, circleCrop, aspectX != 0 && aspectY != 0);
                            cropView.addRect(hv);
                        }

                    } else {
                        // With no faces, one centred rectangle is used: four fifths of the shorter
                        // side, narrowed to the ratio. For 1000x750 at 16:9 it is 600 wide and
                        // 600*9/16 = 337 high at (200, 206); at 2:3 it is 400x600 at (300, 75).
                        CropOverlay hv = new CropOverlay(cropView);
                        int width = sourceBitmap.getWidth();
                        int height = sourceBitmap.getHeight();
                        Rect imageRect = new Rect(0, 0, width, height);

                        int cropWidth = Math.min(width, height) * 4 / 5;
                        @SuppressWarnings("SuspiciousNameCombination")
                        int cropHeight = cropWidth;

                        if (aspectX != 0 && aspectY != 0) {
                            if (aspectX > aspectY) {
                                cropHeight = cropWidth * aspectY / aspectX;
                            } else {
                                cropWidth = cropHeight * aspectX / aspectY;
                            }
                        }

                        int x = (width - cropWidth) / 2;
                        int y = (height - cropHeight) / 2;

                        RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
                        hv.setup(imageMatrix, imageRect, cropRect, circleCrop, aspectX != 0 && aspectY != 0);
                        // Old rectangles are cleared only in this branch, so each reload without
                        // faces leaves a single default rectangle.
                        cropView.rects.clear();
                        cropView.addRect(hv);
                    }

                    cropView.invalidate();
                    // cropArea is assigned only when exactly one rectangle exists; that rectangle
                    // is dimmed outside and shows guide lines.
                    if (cropView.rects.size() == 1) {
                        cropArea = cropView.rects.get(0);
                        cropArea.dimmed = true;
                        cropArea.showGuidelines = true;
                    }

                    if (faceCount > 1) {
                        Toast.makeText(PhotoImageToolEditCropActivity.this, "Multi face crop help", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the decoded image's pixels when the screen is destroyed.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent e) {
        // Back first goes to the guide panel; if the panel reports it handled the press, the panel
        // is removed, the button deselected and false returned without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideFragment != null) {
                if (guideFragment.handleBackPressed()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(guideFragment);
                    ft.commit();
                    guideTypeButton.setSelected(false);
                    return false;
                }
            }
        }


        return super.onKeyDown(keyCode, e);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches the event listener from EventCenter.getInstance() on every pause.
        EventCenter.getInstance().unregister(this.eventListener);
    }

}
