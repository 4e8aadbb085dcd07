package com.belterix.photoiadesign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.belterix.common.DebouncedClickListener;
import com.belterix.photoiadesign.util.ImageUtils;

/**
 * Red-eye removal, started by the editor with "image_path" (request 5). The user touches an eye and
 * drags out a round area; on release the red in that circle is taken out. Apply writes the photo
 * back over the file and returns RESULT_OK.
 */
public class PhotoImageToolEditRedEyeActivity extends FragmentActivity {
    private String imagePath;
    private Bitmap bitmap;
    private ImageView imageView;
    private final float[] center = new float[2];
    private float radius;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_image_tool_edit_red_eye);
        imagePath = getIntent().getStringExtra("image_path");
        bitmap = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch points are mapped from the view into the bitmap through the image matrix.
                float[] p = {event.getX(), event.getY()};
                Matrix inverse = new Matrix();
                imageView.getImageMatrix().invert(inverse);
                inverse.mapPoints(p);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    center[0] = p[0];
                    center[1] = p[1];
                    radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f;
                } else {
                    radius = Math.max(radius, (float) Math.hypot(p[0] - center[0], p[1] - center[1]));
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    removeRedEye(bitmap, center[0], center[1], radius);
                    imageView.setImageBitmap(bitmap);
                } else {
                    showMark();
                }
                return true;
            }
        });
        findViewById(R.id.button_apply).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ImageUtils.saveBitmap(imagePath, bitmap);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /** Shows the round area being marked over a copy of the photo. */
    private void showMark() {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        new Canvas(marked).drawCircle(center[0], center[1], radius, paint);
        imageView.setImageBitmap(marked);
    }

    /** In the circle, a pixel whose red clearly outweighs green and blue gets the mean of those two. */
    static void removeRedEye(Bitmap bmp, float cx, float cy, float r) {
        int left = Math.max(0, (int) (cx - r)), right = Math.min(bmp.getWidth() - 1, (int) (cx + r));
        int top = Math.max(0, (int) (cy - r)), bottom = Math.min(bmp.getHeight() - 1, (int) (cy + r));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) continue;
                int c = bmp.getPixel(x, y);
                int red = Color.red(c), green = Color.green(c), blue = Color.blue(c);
                if (red > 1.5f * Math.max(green, blue) && red > 60) {
                    bmp.setPixel(x, y, Color.argb(Color.alpha(c), (green + blue) / 2, green, blue));
                }
            }
        }
    }
}
