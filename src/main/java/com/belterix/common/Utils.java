/*
 * Static helpers for mapping display rotation to degrees, centre-cropping a bitmap to a target
 * size, running work off the UI thread behind a progress dialog, closing resources while ignoring
 * errors, and small log and bit-flag checks. For progress, showProgressTask shows the dialog and
 * starts a thread running a ProgressTask, which runs the work and follows the activity's lifecycle
 * through ListenerFragment until its dismissal runs on the handler.
 */
package com.belterix.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import java.io.Closeable;

public final class Utils {
    public static String TAG = "DemoUser";
    private static boolean initialized;
    private static boolean running;
    private static boolean cancelled;

    public static int getDisplayRotation(Activity displayactivity) {
        // Surface.ROTATION_0 and any unknown value give 0.
        int i = displayactivity.getWindowManager().getDefaultDisplay().getRotation();
        switch(i) {
            default: {
                return 0;
            }

            case Surface.ROTATION_90: {
                return 90;
            }

            case Surface.ROTATION_180: {
                return 180;
            }

            case Surface.ROTATION_270: {
                return 270;
            }
        }
    }

    /**
     * A bitmap smaller than the target in either dimension is padded unless nopad is set;
     * otherwise it is scaled to cover the target and centre-cropped. setScale changes the passed
     * matrix, and only the scaled copy is recycled, never the input.
     */
    public static Bitmap cropCenter(Matrix matrix, Bitmap bitmap, int width, int height, boolean nopad) {
        int dw = bitmap.getWidth() - width;
        int dh = bitmap.getHeight() - height;
        Bitmap bitmap1;

        // Example: 80x200 into 100x100 gives dw -20, dh 100, source rect (0,50,80,150) and
        // destination (10,0,90,100), so the middle 80x100 is drawn unscaled with 10-pixel
        // transparent bands left and right.
        if(!nopad && (dw < 0 || dh < 0)) {
            bitmap1 = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap1);
            int dw2 = Math.max(0, dw / 2);
            int dh2 = Math.max(0, dh / 2);
            Rect rect = new Rect(dw2, dh2,
                    dw2 + Math.min(width, bitmap.getWidth()), dh2 + Math.min(height, bitmap.getHeight()));
            int dx = (width - rect.width()) / 2;
            int dy = (height - rect.height()) / 2;
            canvas.drawBitmap(bitmap, rect, new Rect(dx, dy, width - dx, height - dy), null);
            return bitmap1;
        }

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float imageWidth = width;
        float imageHeight = height;

        // The relatively shorter side sets the scale, so the result covers the target; 400x200
        // into 100x100 scales by 0.5 to 200x100, and the crop then starts at x 50.
        if(bitmapWidth / bitmapHeight > imageWidth / imageHeight) {
            float scale = imageHeight / bitmapHeight;
            // A scale from 0.9 to 1.0 is skipped, and the slightly larger original is cropped
            // directly without resampling.
            if(scale >= 0.9F && scale <= 1.0F) {
                matrix = null;
            } else {
                matrix.setScale(scale, scale);
            }
        } else {
            float scale = imageWidth / bitmapWidth;
            if(scale >= 0.9F && scale <= 1.0F) {
                matrix = null;
            } else {
                matrix.setScale(scale, scale);
            }
        }

        Bitmap bitmap2;
        if(matrix != null) {
            bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            bitmap2 = bitmap;
        }

        dw = Math.max(0, bitmap2.getWidth() - width);
        dh = Math.max(0, bitmap2.getHeight() - height);
        bitmap1 = Bitmap.createBitmap(bitmap2, dw / 2, dh / 2, width, height);
        if(bitmap2 != bitmap) {
            bitmap2.recycle();
        }
        return bitmap1;
    }

    public static void showProgressTask(ListenerFragment listenerFragment, String text, Runnable runnable, Handler handler) {
        ProgressDialog progressDialog =
                ProgressDialog.show(listenerFragment, null, text, true, false);
        Thread thread = new Thread(new ProgressTask(listenerFragment, runnable, progressDialog, handler));
        thread.start();
    }

    public static void closeQuietly(Closeable closeable) {
        if(closeable == null) {
            return;
        }
        // Any Throwable, Errors included, is swallowed; a null argument does nothing.
        try {
            closeable.close();
        } catch(Throwable e) {

        }
    }

    public static void logVerbose(String msg) {
        Log.v(TAG, msg);
    }

    public static boolean hasFlag(int flags, int flag) {
        // True only when every bit of flag is set: flags 6 with flag 2 gives true, flag 10 gives
        // false, and flag 0 always gives true.
        return (flags & flag) == flag;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Posts the dismissal in a finally block, so the dialog goes away even if the work throws; as
     * a lifecycle listener it hides the dialog on stop and shows it again on start.
     */
    static final class ProgressTask extends ListenerFragment.ListenerAdapter implements Runnable {

        final ListenerFragment fragment;
        final ProgressDialog dialog;
        private final Runnable task;
        private final Handler handler;
        private final Runnable dismissRunnable = new Runnable() {

            public final void run() {
                // Removing itself stops further lifecycle calls to a finished task; the window
                // check skips dismiss when the dialog has no window.
                fragment.listeners.remove(ProgressTask.this);
                if(dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        public ProgressTask(ListenerFragment fragment, Runnable runnable, ProgressDialog progressDialog, Handler handler) {
            this.fragment = fragment;
            this.dialog = progressDialog;
            this.task = runnable;
            ListenerFragment listener = this.fragment;
            // equals is not overridden, so contains matches only this same instance.
            if(!listener.listeners.contains(this)) {
                listener.listeners.add(this);
            }
            this.handler = handler;
        }

        public final void onDestroy2() {
            dismissRunnable.run();
            // On destroy the dialog is dismissed at once and any posted dismissal is dropped so it
            // cannot run later.
            handler.removeCallbacks(dismissRunnable);
        }

        public final void onStart2() {
            dialog.show();
        }

        public final void onStop2() {
            dialog.hide();
        }

        public final void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissRunnable);
            }
        }
    }
}
