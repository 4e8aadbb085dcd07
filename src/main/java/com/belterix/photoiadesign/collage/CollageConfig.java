package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageButton;

import com.belterix.photoiadesign.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings and helpers shared by the collage screens, all static. Where the first commit reads
 * one value under several names, it is one member here and the callers use this name:
 * canvasSize (frameSize), toolbarHeight (barHeight, frameMargin, padding, bottomBarHeight,
 * topBarHeight, topBarHeightPx), cornerRadius (cornerSize), orderCounter (idCounter, eventCount),
 * selectedCount (itemCount), selectedPaths (imagePaths), textContent (text, textValue),
 * textAlignment (gravity), textTypeface (typeface), textStyle (styleIndex, selectedIndex),
 * getLayoutMode (getScreenRotation), init (setup, notifyCreated), listAssets (listAssetFiles),
 * recycleBitmap (recycle), disableButton (setIcon, setIconResource), enableButton (setAltIcon,
 * setActiveIconResource).
 */
public class CollageConfig {

    public enum CollageEvent { FIRST_ADD, CHANGE_FRAME, DELETE, ADD_MORE }

    /** Side of the square collage in pixels (set by EditCollageActivity from the heap size). */
    public static int canvasSize = 800;
    /** Height in pixels of a screen's tool bar, kept clear below the picture. */
    public static int toolbarHeight = 0;
    public static int cornerRadius = 0;
    /** Stacking counter: a touched or new sticker gets the next value and is drawn on top. */
    public static int orderCounter = 0;
    public static int selectedCount = 0;
    /** Paths of the picked photos that the next collage rebuild takes in. */
    public static ArrayList<String> selectedPaths = null;
    public static int backgroundIndex = 0;
    public static final int defaultValue = 0;
    public static int selectedLayout = defaultValue;
    public static int selectedItem = defaultValue;
    /** Asset folders of the sticker and the overlay screens. */
    public static String assetFolder = "stickers";
    public static String assetDir = "frames";

    public static String textContent = "";
    public static int textColor = Color.BLACK;
    public static final int defaultTextColor = Color.BLACK;
    /** Marks "no colour picked": the chosen text style's own colour is used. */
    public static final int noColor = 0;
    public static float textSize = 24.f;
    public static int textAlignment = Gravity.LEFT;
    public static Typeface textTypeface = Typeface.DEFAULT;
    public static int textStyle = 0;
    public static boolean cancelled = false;

    public CollageConfig() {
    }

    /** Reads the tool bar height of the collage screens before they lay out their picture. */
    public static void init(Activity activity) {
        toolbarHeight = activity.getResources().getDimensionPixelSize(R.dimen.collage_toolbar_height);
    }

    /** The screen size class: 4 is an extra-large screen, shown in landscape. */
    public static int getLayoutMode(Context context) {
        return context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** Tells the media scanner that the file at path was added, changed or removed. */
    public static void notifyChanged(Context context, String path) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(path))));
    }

    /** The file names in an asset folder, or null when it can't be listed. */
    public static ArrayList<String> listAssets(Context context, String folder) {
        try {
            return new ArrayList<String>(Arrays.asList(context.getAssets().list(folder)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Rotates (x, y) by angleDeg and scales it by scale about (cx, cy); returns {x', y'}. */
    public static float[] mapPoint(float angleDeg, float scale, float x, float y, float cx, float cy) {
        Matrix m = new Matrix();
        m.postRotate(angleDeg, cx, cy);
        m.postScale(scale, scale, cx, cy);
        float[] p = { x, y };
        m.mapPoints(p);
        return p;
    }

    /** Shows a tool button with its icon for "nothing to act on" and turns it off. */
    public static void disableButton(ImageButton button, int drawableRes) {
        button.setImageResource(drawableRes);
        button.setEnabled(false);
    }

    /** Shows a tool button with its active icon and turns it on. */
    public static void enableButton(ImageButton button, int drawableRes) {
        button.setImageResource(drawableRes);
        button.setEnabled(true);
    }
}
