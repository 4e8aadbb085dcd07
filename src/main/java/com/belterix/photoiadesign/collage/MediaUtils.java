/*
 * Provides static media helpers. They look up a media store row id by file path, insert a PNG file
 * as a new image row, start the panel entry animation on a view, and ask the runtime to finalize
 * objects and collect garbage.
 */
package com.belterix.photoiadesign.collage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belterix.photoiadesign.R;

import java.io.File;

public final class MediaUtils
{
  public static String cropTempKey;
  public static String tempPhotoName;

  static
  {
    tempPhotoName = "tempphoto.png";
    cropTempKey = "enjoy_photo_temp_to_crop";
  }

  public static long queryImageId(Uri uri, Context context, String path)
  {
    String[] projection = new String[2];
    projection[0] = "_id";
    projection[1] = "_data";
    // -111111 is returned when the query gives no cursor or no matching row.
    long id = -111111L;
    // The path is passed as a selection argument, so it is matched exactly against the _data
    // column.
    Cursor cursor = context.getContentResolver().query(uri, projection, "_data=?", new String[] { path }, null);
    if (cursor == null)
    {
      id = -111111L;
      return id;
    }
    if (cursor.getCount() > 0)
    {
      // When several rows share the path, only the first one is read.
      cursor.moveToFirst();
      id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }
    cursor.close();
    return id;
  }

  public static Animation playAnimation(Activity activity, View view, int index)
  {
    // Index 0 means no animation and returns null; any other value plays the same panel_in
    // animation.
    if (index == 0)
      return null;
    Animation animation = AnimationUtils.loadAnimation(activity, R.anim.panel_in);
    view.startAnimation(animation);
    return animation;
  }

  public static void forceGc()
  {
    // Finalization runs first, so objects released by finalizers can be reclaimed by the gc calls
    // that follow.
    System.runFinalization();
    Runtime.getRuntime().gc();
    System.gc();
  }

  public static void insertImageToMediaStore(File file, String displayName, ContentResolver resolver)
  {
    // Any exception from the insert is printed and swallowed, so callers cannot tell whether a row
    // was added.
    try
    {
      ContentValues values = new ContentValues();
      values.put("_display_name", displayName);
      values.put("mime_type", "image/png");
      values.put("orientation", Integer.valueOf(0));
      values.put("bucket_id", Integer.valueOf(R.dimen.abc_dialog_min_width_minor));
      values.put("bucket_display_name", displayName);
      values.put("_data", file.getAbsolutePath());
      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
