/*
 * Shared helpers for the photo editor: one-time app setup, bitmap decoding and saving, shadow and
 * brush drawing, geometry and dp conversions, preferences and small platform checks. initApp runs
 * once, guarded by DisplayState.initialized. It fills the DisplayState caches, opens the ItemStore
 * database, builds the Unlocks product list and prerenders the shadow tiles that drawShadowFrame
 * later stretches around a rectangle. Every dp conversion reads DisplayState.displayMetrics, so
 * DisplayState.applyDisplayMetrics has to have run first. Several drawing helpers reuse static
 * Paint and Rect objects and caches across calls.
 */
package com.belterix.photoiadesign.colorsplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.belterix.photoiadesign.R;
import com.belterix.photoiadesign.ResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ImageUtils {
   /**
    * Two styles of eight shadow pieces each, indexed [style][tile]. initShadows fills the array,
    * and it is null until then.
    */
   private static Bitmap[][] shadowTiles;
   /**
    * Name-to-value maps read by reflection from the public static int fields of the ResourceIds
    * classes. They are built at class load, sorted by name and read-only.
    */
   private static SortedMap<String, Integer> drawableIds = buildIdMap(ResourceIds.DrawableIds.class);
   public static SortedMap<String, Integer> colorIds = buildIdMap(ResourceIds.ColorIds.class);
   private static Paint tilePaint = new Paint();
   private static Rect srcRect = new Rect();
   private static Rect dstRect = new Rect();
   /**
    * Holds one Paint per color value, so getPlaceholderPaint hands every caller the same instance.
    */
   private static Hashtable<Integer, Paint> colorPaints = new Hashtable();
   private static Hashtable<String, LinearGradient> linearGradients = new Hashtable();
   private static Hashtable<String, RadialGradient> radialGradients = new Hashtable();
   private static Random random = new Random();
   private static final char[] keyChars = "h3589jqnh".toCharArray();


   public static void emptyInit() {
   }

   /**
    * The initialized flag is set only as the last step. An exception partway through leaves it
    * false, and the next call starts over.
    */
   public static void initApp(Activity activity) {
      if(!DisplayState.initialized) {
         try {
            // substring(0, 5) throws when versionName is shorter than five characters, as with
            // "1.2". The catch then leaves appVersion at "(unknown)".
            DisplayState.appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName.substring(0, 5);
         } catch (Exception e) {
         }
         // ensureDir uses mkdir, which creates only the last path level. externalRoot is therefore
         // created before projectsDir, which lives inside it.
         ensureDir(DisplayState.externalRoot);
         ensureDir(DisplayState.projectsDir);
         ensureDir(DisplayState.tempRoot);

         // The database is opened before Unlocks.initProducts, which calls ItemStore.hasItem and
         // ItemStore.saveItem.
         ItemStore.dbHelper = new ItemStore.DbHelper(activity);
         ItemStore.database = ItemStore.dbHelper.getWritableDatabase();
         Unlocks.initProducts();

         DisplayState.fonts = new Typeface[]{Typeface.createFromAsset(activity.getAssets(), "fonts/afb.otf"),
                 Typeface.createFromAsset(activity.getAssets(), "fonts/rm.ttf"),
                 Typeface.createFromAsset(activity.getAssets(), "fonts/rl.ttf")};

         DisplayState.drawableCache = new Hashtable();

         int[] drawableResIds = new int[]{R.drawable.item_pressed, R.drawable.delete,  R.drawable.seekbar_background,
                 R.drawable.seekbar_background_progress, R.drawable.seekbar_thumb, R.drawable.checkbox_bg,
                 R.drawable.checkbox_slider, R.drawable.brush_adjustment};

         // The bound 8 matches the array length, so adding a drawable to the array needs this
         // bound raised too.
         for(int index = 0; index < 8; ++index) {
            int resId = drawableResIds[index];
            DisplayState.drawableCache.put(resId, activity.getResources().getDrawable(resId));
         }

         // initShadows converts dp through DisplayState.displayMetrics, so applyDisplayMetrics
         // must already have run.
         initGrainPaints(activity);
         initShadows();
         DisplayState.showBrush = getPrefBoolean(activity, "ShowBrush", false);
         DisplayState.showDetailView = getPrefBoolean(activity, "ShowDetailView", true);
         // With no saved color, the Green color resource is the default.
         DisplayState.paintColor = getPrefInt(activity, "PaintColor", activity.getResources().getColor(R.color.Green));
         DisplayState.initialized = true;
      }
   }

   /**
    * Puts the name and value of each public static int field of the given class into a TreeMap and
    * returns it wrapped read-only.
    */
   private static SortedMap<String, Integer> buildIdMap(Class<?> type) {
      SortedMap ids = new TreeMap();
      Field[] fields = type.getFields();
      int count = fields.length;
      int index = 0;

      while (index < count) {
         Field field = fields[index];
         int modifiers = field.getModifiers();

         // the index only advances once a public static int field has been stored
         while (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && field.getType().equals(Integer.TYPE)) {
            String name = field.getName();

            try {
               ids.put(name, Integer.valueOf(field.getInt((Object) null)));
               ++index;
               break;
            } catch (Exception e) {
            }
         }
      }

      return Collections.unmodifiableSortedMap(ids);
   }

   /**
    * Builds one Paint per texture with a bitmap shader that repeats both ways, keyed by drawable
    * resource id in DisplayState.paintCache. Any area filled with that Paint shows the tiled
    * texture.
    */
   private static void initGrainPaints(Context c) {
      DisplayState.paintCache = new Hashtable();
      int[] imgIds = new int[]{R.drawable.background_grainy, R.drawable.toolbar};
      for(int i = 0; i < 2; ++i) {
         int resId = imgIds[i];
         Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), resId);
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         paint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
         DisplayState.paintCache.put(Integer.valueOf(resId), paint);
      }

   }

   /**
    * Renders each shadow style once into a 100x100 bitmap around the square (20,20)-(80,80). The
    * first clip keeps the inside of the square empty, so only the cast shadow remains. A second,
    * tighter shadow (2dp blur, 1dp offset) is then clipped to the strip above the square. Style 0
    * uses a 3dp blur for the main shadow and style 1 uses 4dp.
    */
   private static void initShadows() {
      shadowTiles = new Bitmap[2][];

      for(int style = 0; style <= 1; ++style) {
         Bitmap shadow = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(shadow);
         Rect rect = new Rect(20, 20, 80, 80);
         canvas.save();
         // From API 28, apps targeting it may use only INTERSECT or DIFFERENCE in clipRect, so XOR
         // is used only below that; DIFFERENCE keeps the same outside of the square.
         canvas.clipRect(rect, Build.VERSION.SDK_INT >= Build.VERSION_CODES.P?Region.Op.DIFFERENCE:Region.Op.XOR);

         Paint paint = new Paint();

         paint.setAntiAlias(true);

         paint.setShadowLayer(dpToPxFloat(style == 0?3.0F:4.0F), dpToPxFloat(0.5F), dpToPxFloat(3.0F), -1609494255);
         canvas.drawRect(rect, paint);
         // restore drops the clip that excludes the square before the strip clip is applied;
         // without it the two clips would combine.
         canvas.restore();
         canvas.clipRect(new Rect(20, 0, 80, 20));
         paint.setShadowLayer(dpToPxFloat(2.0F), dpToPxFloat(0.5F), dpToPxFloat(1.0F), -2146365167);
         canvas.drawRect(rect, paint);
         // split into a 3x3 grid of corner, edge tiles (center omitted)
         shadowTiles[style] = new Bitmap[8];
         // Corner pieces are 35x35 and cover 20 px outside the square's edge and 15 px inside it.
         // The edge pieces are the middle 30 px.
         shadowTiles[style][0] = cropBitmap(shadow, 0, 0, 35, 35);
         shadowTiles[style][1] = cropBitmap(shadow, 35, 0, 65, 35);
         shadowTiles[style][2] = cropBitmap(shadow, 65, 0, 100, 35);
         shadowTiles[style][3] = cropBitmap(shadow, 0, 35, 35, 65);
         shadowTiles[style][4] = cropBitmap(shadow, 65, 35, 100, 65);
         shadowTiles[style][5] = cropBitmap(shadow, 0, 65, 35, 100);
         shadowTiles[style][6] = cropBitmap(shadow, 35, 65, 65, 100);
         shadowTiles[style][7] = cropBitmap(shadow, 65, 65, 100, 100);
      }
   }

   /**
    * Copies the given sub-rectangle of src into a new bitmap of exactly that size; for example,
    * (65,0,100,35) gives a 35x35 piece.
    */
   private static Bitmap cropBitmap(Bitmap src, int left, int top, int right, int bottom) {
      int width = right - left;
      int height = bottom - top;
      Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(cropped);
      Rect srcRect = new Rect(left, top, right, bottom);
      Rect dstRect = new Rect(0, 0, width, height);
      canvas.drawBitmap(src, srcRect, dstRect, null);
      return cropped;
   }

   private static void drawTile(Canvas canvas, int style, int tile, int x, int y) {
      canvas.drawBitmap(shadowTiles[style][tile], x, y, tilePaint);
   }

   /**
    * Stretches one tile into the given box. srcRect and dstRect are static fields that each call
    * overwrites.
    */
   private static void drawTileScaled(Canvas canvas, int style, int tile, int left, int top, int right, int bottom) {
      srcRect.set(0, 0, shadowTiles[style][tile].getWidth(), shadowTiles[style][tile].getHeight());
      dstRect.set(left, top, right, bottom);
      canvas.drawBitmap(shadowTiles[style][tile], srcRect, dstRect, tilePaint);
   }

   /**
    * Lays the eight tiles around the rectangle. Corners stay unscaled and reach 20 px outside and
    * 15 px inside each edge, while the edge pieces stretch across the span between them. For
    * left=100 and right=300, the top corners cover 80..115 and 285..320, and the top edge fills
    * 115..285. A side 30 px or shorter gets no edge piece, because its two corners already cover
    * it.
    */
   public static void drawShadowFrame(Canvas canvas, int style, int left, int top, int right, int bottom) {
      tilePaint.setAlpha(255);
      int outerLeft = left - 20;
      int outerTop = top - 20;
      drawTile(canvas, style, 0, outerLeft, outerTop);
      int width = right - left;
      if (width > 30) {
         drawTileScaled(canvas, style, 1, left + 15, outerTop, right - 15, top + 15);
      }
      int innerRight = right - 15;
      drawTile(canvas, style, 2, innerRight, outerTop);
      if (bottom - top > 30) {
         int sideTop = top + 15;
         int sideBottom = bottom - 15;
         drawTileScaled(canvas, style, 3, outerLeft, sideTop, left + 15, sideBottom);
         drawTileScaled(canvas, style, 4, innerRight, sideTop, right + 20, sideBottom);
      }
      int innerBottom = bottom - 15;
      drawTile(canvas, style, 5, outerLeft, innerBottom);
      if (width > 30) {
         drawTileScaled(canvas, style, 6, left + 15, innerBottom, innerRight, bottom + 20);
      }
      drawTile(canvas, style, 7, innerRight, innerBottom);
   }

   /**
    * Paints the brush preview as a white circle centered in the given size. The blur radius is (1
    * - blurScale) * 10, so 0.5 gives 5 and 1 gives no blur filter. With minimumAlpha the alpha
    * never drops below 0.3, so alphaScale 0.1 still draws at round(0.3 * 255) = 77. The radius is
    * circleScale * 0.42 * width, so 0.5 and 200 px give 42.
    */
   public static void drawBrushCircle(Canvas canvas, int width, int height, boolean minimumAlpha) {
      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      paint.setAntiAlias(true);
      paint.setMaskFilter(DisplayState.blurScale == 1.0F ? null : new BlurMaskFilter((1.0F - DisplayState.blurScale) * 10.0F, BlurMaskFilter.Blur.NORMAL));
      float alpha = DisplayState.alphaScale;
      paint.setAlpha(Math.round((minimumAlpha ? Math.max(0.3F, alpha) : alpha) * 255.0F));
      canvas.drawCircle(width / 2, height / 2, DisplayState.circleScale * 0.42F * width, paint);
   }

   /**
    * Wraps the text in a StaticLayout as wide as rect and shifts it so the block's center lands on
    * the rect's center. Rects 4 px wide or narrower draw nothing.
    */
   public static void drawCenteredText(Canvas canvas, Paint paint, String text, Rect rect) {
      if (rect.width() > 4) {
         TextPaint textPaint = new TextPaint(paint);
         int width = rect.width();
         Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
         StaticLayout layout = new StaticLayout(text, textPaint, width, alignment, 1.0F, 0.0F, false);
         // The layout is exactly rect.width() wide, so x comes out at about rect.left. Each line
         // is centered by ALIGN_CENTER, not by this offset.
         float x = rect.centerX() - layout.getWidth() / 2 + 0.0F;
         float y = rect.centerY() - layout.getHeight() / 2 + 0.0F;
         canvas.save();
         canvas.translate(x, y);
         layout.draw(canvas);
         canvas.restore();
      }
   }

   public static Bitmap decodeResourceBitmap(Context context, int resId, Bitmap.Config config) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPreferredConfig = config;
      return BitmapFactory.decodeResource(context.getResources(), resId, options);
   }

   public static Bitmap decodeFileBitmap(String path) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inDither = false;
      return BitmapFactory.decodeFile(path, options);
   }

   public static Bitmap loadAsset(Context context, String name) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      return loadAssetStream(context, name);
   }

   /**
    * Returns null when the asset is missing or cannot be decoded. If the stream was opened, it is
    * closed in every case.
    */
   private static Bitmap loadAssetStream(Context context, String name) {
      Bitmap bitmap = null;
      AssetManager assets = context.getAssets();
      InputStream stream = null;

      try {
         stream = assets.open(name);
         bitmap = BitmapFactory.decodeStream(stream);
      } catch (IOException e) {
         ;
      } finally {
         if(stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
            }
         }
      }

      return bitmap;
   }

   /**
    * Reads the EXIF Orientation tag through reflection and skips the check below API 5. If the
    * class or method cannot be found, the exception is caught. Only the value "6" counts; any
    * other orientation, a missing tag or any failure gives false.
    */
   public static boolean isRotated90(String path) {
      boolean rotated = false;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
         try {
            Class<?> exifClass = Class.forName("android.media.ExifInterface");
            Object exif = exifClass.getConstructor(new Class[]{String.class}).newInstance(new Object[]{path});
            Object value = exifClass.getMethod("getAttribute", new Class[]{String.class}).invoke(exif, new Object[]{"Orientation"});
            if (value != null && value.equals("6")) {
               rotated = true;
            }
         } catch (Exception e) {
            ;
         }
      }
      return rotated;
   }

   /**
    * Returns the largest rect with size's aspect ratio that fits inside rect, centered in it.
    * Example: 400x300 into a 200x200 rect at (0,0) gives 1.33 > 1, so width 200, height 150 and
    * offsetY 25, which yields (0,25,200,175).
    */
   public static Rect fitAspectRect(Size size, Rect rect) {
      float width = (float)size.width;
      float height = (float)size.height;
      float rectWidth = (float)rect.width();
      float rectHeight = (float)rect.height();
      int fitWidth;
      int fitHeight;
      if(width / height > rectWidth / rectHeight) {
         fitWidth = (int)rectWidth;
         fitHeight = (int)(rectWidth * (height / width));
      } else {
         fitWidth = (int)(rectHeight * (width / height));
         fitHeight = (int)rectHeight;
      }

      int offsetX = (rect.width() - fitWidth) / 2;
      int offsetY = (rect.height() - fitHeight) / 2;
      return new Rect(rect.left + offsetX, rect.top + offsetY, fitWidth + (offsetX + rect.left), fitHeight + (offsetY + rect.top));
   }

   public static float dpToPxFloat(float dp) {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DisplayState.displayMetrics);
   }

   public static int dpToPx(int dp) {
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp, DisplayState.displayMetrics);
   }

   /**
    * Converts dp / 1.5 instead of dp; for example, 30 gives the pixels of 20dp.
    */
   public static int dpToPxScaled(int dp) {
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)dp / 1.5F, DisplayState.displayMetrics);
   }

   /**
    * Computes the uniform scale that fits a width x height image inside DisplayState.screenRect,
    * which must be set first. Example: a 1080x1920 screen and a 2160x1920 image give min(0.5, 1.0)
    * = 0.5. The two zeros fill the remaining array slots.
    */
   public static float[] computeScaleFit(int width, int height) {
      float scale = Math.min((float)DisplayState.screenRect.width() / (float)width, (float)DisplayState.screenRect.height() / (float)height);
      return new float[]{scale, 0.0F, 0.0F};
   }

   /**
    * Treats bounds as {left, top, right, bottom} and maps value from that horizontal span onto
    * 0..width. Example: bounds {0,0,100,50}, value 25 and width 400 give 100. A null array or one
    * of another length returns value unchanged.
    */
   public static float mapToWidth(float[] bounds, float value, int width) {
      if(bounds != null && bounds.length == 4) {
         value = (value - bounds[0]) / (bounds[2] - bounds[0]) * (float)width;
      }

      return value;
   }

   /**
    * Works like mapToWidth but on the vertical span from bounds[1] to bounds[3].
    */
   public static float mapToHeight(float[] bounds, float value, int height) {
      if(bounds != null && bounds.length == 4) {
         value = (value - bounds[1]) / (bounds[3] - bounds[1]) * (float)height;
      }

      return value;
   }

   /**
    * Row-major index: offset 5, row 2 and stride 10 give 25.
    */
   public static int linearIndex(int offset, int row, int stride) {
      return offset + row * stride;
   }

   /**
    * An interruption ends the sleep early and is swallowed, so the thread's interrupt flag stays
    * cleared.
    */
   public static void sleepMillis(int millis) {
      try {
         Thread.sleep((long)millis);
      } catch (InterruptedException e) {
         ;
      }

   }

   /**
    * Cached per color in colorPaints, so all callers share one Paint, and changing it changes it
    * for every caller.
    */
   public static Paint getPlaceholderPaint() {
      Paint paint;
      if(colorPaints.containsKey(Integer.valueOf(-9997139))) {
         paint = colorPaints.get(Integer.valueOf(-9997139));
      } else {
         paint = new Paint();
         paint.setColor(-9997139);
         colorPaints.put(Integer.valueOf(-9997139), paint);
      }

      return paint;
   }

   /**
    * mkdir creates only the last level and its result is ignored, so the returned File may still
    * not exist.
    */
   private static File ensureDir(String path) {
      File dir = new File(path);
      if(!dir.isDirectory()) {
         dir.mkdir();
      }

      return dir;
   }

   /**
    * Returns four paths inside the project folder in a fixed order: original image, preview,
    * project data and additional data. The array order is the only way to tell them apart. Nothing
    * is created here.
    */
   public static String[] getProjectFiles(String name) {
      String projectDir = DisplayState.projectsDir + "/" + name;
      return new String[]{projectDir + "/.original.jpg", projectDir + "/.preview.jpg", projectDir + "/project.data", projectDir + "/project_addition.data"};
   }

   public static void ensureProjectDir(String name) {
      // Also skips the literal "null", which string concatenation of a null name produces.
      if(name != null && !name.equals("null")) {
         ensureDir(DisplayState.projectsDir + "/" + name);
      }
   }

   /**
    * Write failures are reported only by a toast. The toast is posted with runOnUiThread so it
    * shows even when this runs on a worker thread. Nothing is returned to the caller.
    */
   public static void saveBitmap(final Activity activity, Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
      try {
         FileOutputStream stream = new FileOutputStream(path);
         try {
            bitmap.compress(format, quality, stream);
            stream.flush();
         } finally {
            stream.close();
         }
      } catch (Exception e) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
               Toast.makeText(activity, ImageUtils.getResourceString(activity), Toast.LENGTH_LONG).show();
            }
         });
      }

   }

   /**
    * All the preference helpers use the private "PhotoIADesign" file, and commit writes
    * synchronously before returning.
    */
   private static void putPrefString(Context c, String key, String val) {
      SharedPreferences prefs = c.getSharedPreferences("PhotoIADesign", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, val);
      editor.commit();
   }

   /**
    * Returns an empty string for a null context.
    */
   public static String getResourceString(Context c) {
      return c == null?"":c.getResources().getString(R.string.splash_save_failed);
   }

   public static void putPrefInt(Context c, String key, int val) {
      SharedPreferences prefs = c.getSharedPreferences("PhotoIADesign", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, val);
      editor.commit();
   }

   public static int getPrefInt(Context c, String key, int val) {
      SharedPreferences prefs = c.getSharedPreferences("PhotoIADesign", Context.MODE_PRIVATE);
      return prefs.getInt(key, val);
   }

   public static void putPrefBoolean(Context c, String key, boolean val) {
      SharedPreferences prefs = c.getSharedPreferences("PhotoIADesign", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, val);
      editor.commit();
   }

   public static boolean getPrefBoolean(Context c, String key, boolean val) {
      SharedPreferences prefs = c.getSharedPreferences("PhotoIADesign", Context.MODE_PRIVATE);
      return prefs.getBoolean(key, val);
   }

   /**
    * file: URIs give their path directly. Other URIs are queried for the "_data" column, and the
    * first row's value is used. The result is null when the query finds nothing or throws before
    * the value is read.
    */
   public static String getImagePath(Context context, Uri uri) {
      String path = null;

      label38: {
         try {
            if(uri.toString().startsWith("file:")) {
               path = uri.getPath();
               break label38;
            }

            String[] projection = new String[]{"_data"};
            Cursor cursor = context.getContentResolver().query(uri, projection, (String)null, (String[])null, (String)null);
            if(cursor != null) {
               try {
                  cursor.moveToFirst();
                  int columnIndex = cursor.getColumnIndex(projection[0]);
                  if(cursor.getCount() > 0 && cursor.getColumnCount() >= columnIndex + 1) {
                     path = cursor.getString(columnIndex);
                  }
               } finally {
                  cursor.close();
               }
            }
         } catch (Exception e) {
            break label38;
         }

         return path;
      }

      return path;
   }

   /**
    * The result is cached in DisplayState only after the reflective call succeeds. Below API 11,
    * or on failure, it returns false without caching, so later calls try again.
    */
   public static boolean isHardwareAccelerated(View view) {
      if (DisplayState.hwAccelChecked) {
         return DisplayState.hardwareAccelerated;
      }
      DisplayState.hardwareAccelerated = false;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
         return DisplayState.hardwareAccelerated;
      }
      try {
         DisplayState.hardwareAccelerated = (Boolean) View.class.getMethod("isHardwareAccelerated").invoke(view);
         DisplayState.hwAccelChecked = true;
         return DisplayState.hardwareAccelerated;
      } catch (Exception e) {
         return DisplayState.hardwareAccelerated;
      }
   }

   /**
    * Calls setLayerType by reflection with a null Paint. Below API 11, or on any failure, it does
    * nothing.
    */
   public static void enableSoftwareLayer(View view) {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
         try {
            Class viewClass = View.class;
            Class[] parameterTypes = new Class[]{Integer.TYPE, Paint.class};
            Method setLayerType = viewClass.getMethod("setLayerType", parameterTypes);
            Object[] args = new Object[]{Integer.valueOf(1), null};
            setLayerType.invoke(view, args);
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Masks the screen-size bits of the configuration's screenLayout and compares them against 3.
    */
   public static boolean isXLargeScreen(Context context) {
      return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
   }

   /**
    * Returns true only for action 8 with choice 1. For action 4, both choices store "1|Ignore"
    * under RateApp, and choice 1 also opens the app's store page.
    */
   public static boolean handleMenuAction(Activity activity, int action, int choice) {
      boolean handled = false;
      if(action == 8) {
         if(choice == 1) {
            if(Unlocks.activeProduct != null) {
               StringBuilder path = new StringBuilder("/home/show_unlock");
               path.append('/').append(Unlocks.activeProduct.path).append("/no");
            }

            handled = true;
         } else if(choice == 2) {
            if(Unlocks.activeProduct != null) {
               StringBuilder path = new StringBuilder("/home/show_unlock");
               path.append('/').append(Unlocks.activeProduct.path).append("/yes");
            }

            FileItem product = Unlocks.activeProduct;
         }
      } else if(action == 4) {
         if(choice == 1) {
            putPrefString(activity, "RateApp", "1|Ignore");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=".concat("com.belterix.photoiadesign")));
            intent.addFlags(524288);
            activity.startActivity(intent);
         } else if(choice == 2) {
            putPrefString(activity, "RateApp", "1|Ignore");
         }
      }

      return handled;
   }

   /**
    * Builds a filter that tints images toward the given color. The first matrix sets each output
    * channel to the pixel's R+G+B times that channel of the fully saturated hue. The color's own
    * saturation is applied next, and finally all channels are scaled by the color's brightness.
    */
   public static ColorMatrixColorFilter createColorFilter(int color) {
      // average brightness of the color, scaled to 0..2
      float brightness = ((color & 255) + ((color >> 16 & 255) + (color >> 8 & 255))) / 3 / 255.0F * 2.0F;
      float[] hsv = new float[3];
      Color.colorToHSV(color, hsv);
      int hue = Color.HSVToColor(new float[]{hsv[0], 1.0F, 1.0F});
      float red = (float)(hue >> 16 & 255) / 255.0F;
      float green = (float)(hue >> 8 & 255) / 255.0F;
      float blue = (float)(hue & 255) / 255.0F;
      ColorMatrix matrix = new ColorMatrix();
      matrix.set(new float[]{red, red, red, 0.0F, 0.0F, green, green, green, 0.0F, 0.0F, blue, blue, blue, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
      ColorMatrix saturation = new ColorMatrix();
      saturation.setSaturation(hsv[1]);
      matrix.postConcat(saturation);
      ColorMatrix scale = new ColorMatrix();
      scale.set(new float[]{brightness, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, brightness, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, brightness, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
      matrix.postConcat(scale);
      ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
      return filter;
   }

   /**
    * When external storage is not mounted, shows an alert that cannot be cancelled and whose only
    * button finishes the activity. It returns false at once, without waiting for the user.
    */
   public static boolean checkStorageMounted(final Activity activity) {
      boolean mounted = Environment.getExternalStorageState().equals("mounted");
      if(!mounted) {
         int icon = android.R.drawable.ic_dialog_alert;
         String title = activity.getResources().getString(R.string.splash_no_storage_title);
         String message = activity.getResources().getString(R.string.splash_no_storage_message);

         String buttonText = "OK";
         DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
               activity.finish();
            }
         };

         (new AlertDialog.Builder(activity)).setIcon(icon).setTitle(title).setMessage(message).setPositiveButton(buttonText, listener).setCancelable(false).create().show();
      }

      return mounted;
   }
}
