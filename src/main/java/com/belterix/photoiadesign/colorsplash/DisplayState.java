/*
 * Holds the app's global state as static fields: screen metrics and thumbnail sizing, shared
 * paint, font and drawable caches, storage paths, date formats, brush settings and feature flags.
 * The static initializer runs when the class is first loaded; it fixes the storage paths and brush
 * defaults and creates the hidden .projects folder. applyDisplayMetrics has to run before any dp
 * conversion in ImageUtils, because those conversions read displayMetrics. ImageUtils.initApp
 * later fills the caches and loads the saved brush preferences.
 */
package com.belterix.photoiadesign.colorsplash;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

public final class DisplayState {
   public static String unlockKey = "photoiadesign_unlock";
   public static DisplayMetrics displayMetrics;
   public static int screenWidth;
   public static int screenHeight;
   public static int minScreenSide;
   public static boolean isPortrait;
   public static boolean isLargeScreen;
   public static boolean fullscreen;
   public static int margin;
   /**
    * Stays zero until the first applyDisplayMetrics call, which uses that zero as the signal to
    * compute margin and thumbSize. Both values are then kept across later calls, even after a
    * rotation.
    */
   public static int thumbSize;
   public static Rect screenRect;
   public static boolean initialized;
   public static Hashtable<Integer, Paint> paintCache;
   public static Typeface[] fonts;
   public static Hashtable<Integer, Drawable> drawableCache;
   public static String externalRoot;
   public static String projectsDir;
   public static String tempRoot;
   public static String capturedImagePath;
   public static String sharingImagePath;
   public static SimpleDateFormat fileNameFormat;
   public static SimpleDateFormat dateFormat;
   public static int selectionIndex;
   public static boolean debugMode;
   public static String currentPath;
   public static String lastPath;
   public static String appVersion;
   public static boolean fontsLoaded;
   public static int pageIndex;
   public static int frameCount;
   public static EditSession appSettings;
   public static int zoomLevel;
   public static FileItem selectedProduct;
   public static int sampleSize;
   public static boolean hardwareAccelerated;
   public static boolean hwAccelChecked;
   public static boolean showBrush;
   public static boolean showDetailView;
   /**
    * Brush shape factors read by ImageUtils.drawBrushCircle: blurScale 1 means no blur, alphaScale
    * becomes the paint alpha, and circleScale times 0.42 of the width gives the radius.
    */
   public static float blurScale;
   public static float alphaScale;
   public static float circleScale;
   public static int paintColor;
   public static boolean sharingEnabled;
   public static boolean reviewPrompted;
   public static boolean adsEnabled;
   public static boolean exportEnabled;
   public static long startTime;

   /**
    * displayMetrics is assigned first because the dpToPx call for margin reads it.
    */
   public static void applyDisplayMetrics(Activity activity) {
      displayMetrics = activity.getResources().getDisplayMetrics();
      Display display = activity.getWindowManager().getDefaultDisplay();
      screenWidth = display.getWidth();
      screenHeight = display.getHeight();
      minScreenSide = Math.min(screenWidth, screenHeight);
      isPortrait = screenWidth < screenHeight;
      isLargeScreen = ImageUtils.isXLargeScreen(activity);
      // Example: a short side of 480 at density 1.5 gives margin 18, and (480 - 54) / 2 / 2 * 2 =
      // 212. A short side of 1080 at density 3 gives margin 36 and 486, which is capped to 320.
      if(thumbSize == 0) {
         margin = ImageUtils.dpToPx(12);
         // even thumbnail size, capped at 320
         thumbSize = Math.min((minScreenSide - 3 * margin) / 2 / 2 * 2, 320);
      }

      activity.getWindow().setFormat(1);
   }

   static {
      adsEnabled = true;
      externalRoot = com.belterix.photoiadesign.util.ImageUtils.getAppDirectory();
      // mkdirs also creates any missing parent folders.
      File file = new File(new StringBuilder(String.valueOf(com.belterix.photoiadesign.util.ImageUtils.getAppDirectory())).append(File.separator).append(".projects").toString());
      if(!file.exists()) {
         file.mkdirs();
      }

      projectsDir = file.getAbsolutePath();
      tempRoot = com.belterix.photoiadesign.util.ImageUtils.getTempDirectory();
      capturedImagePath = new StringBuilder(String.valueOf(tempRoot)).append("/captured_image.jpg").toString();
      sharingImagePath = new StringBuilder(String.valueOf(tempRoot)).append("/sharing_image.jpg").toString();
      // The kk pattern writes hours as 1 to 24, so midnight appears as 24.
      fileNameFormat = new SimpleDateFormat("yyyyMMddkkmmss");
      dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
      selectionIndex = 0;
      appVersion = "(unknown)";
      debugMode = false;
      pageIndex = 0;
      frameCount = 0;
      zoomLevel = 0;
      sampleSize = 1;
      showBrush = false;
      showDetailView = true;
      blurScale = 1.0F;
      alphaScale = 1.0F;
      circleScale = 0.5F;
      paintColor = Color.BLACK;
   }
}
