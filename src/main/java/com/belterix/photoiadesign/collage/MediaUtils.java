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

  /**
   * Returns -111111 when there is no cursor or no row has this path. With several matches, the
   * first row wins.
   */
  public static long queryImageId(Uri paramUri, Context paramContext, String paramString)
  {
    String[] arrayOfString = new String[2];
    arrayOfString[0] = "_id";
    arrayOfString[1] = "_data";
    long l = -111111L;
    Cursor localCursor = paramContext.getContentResolver().query(paramUri, arrayOfString, "_data=?", new String[] { paramString }, null);
    if (localCursor == null)
    {
      l = -111111L;
      return l;
    }
    if (localCursor.getCount() > 0)
    {
      localCursor.moveToFirst();
      l = localCursor.getLong(localCursor.getColumnIndexOrThrow("_id"));
    }
    // The cursor is closed only on this path, after reading.
    localCursor.close();
    return l;
  }

  public static Animation playAnimation(Activity paramActivity, View paramView, int paramInt)
  {
    // A zero argument means no animation and returns null.
    if (paramInt == 0)
      return null;
    Animation localAnimation = AnimationUtils.loadAnimation(paramActivity, R.anim.panel_in);
    paramView.startAnimation(localAnimation);
    return localAnimation;
  }

  /**
   * Runs finalizers, then requests collection twice. These are only hints to the VM.
   */
  public static void forceGc()
  {
    System.runFinalization();
    Runtime.getRuntime().gc();
    System.gc();
  }

  /**
   * Registers an existing file by its absolute path. The display name doubles as the bucket name,
   * and failures are printed, not thrown.
   */
  public static void insertImageToMediaStore(File paramFile, String paramString, ContentResolver paramContentResolver)
  {
    try
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("_display_name", paramString);
      localContentValues.put("mime_type", "image/png");
      localContentValues.put("orientation", Integer.valueOf(0));
      localContentValues.put("bucket_id", Integer.valueOf(R.dimen.abc_dialog_min_width_minor));
      localContentValues.put("bucket_display_name", paramString);
      localContentValues.put("_data", paramFile.getAbsolutePath());
      paramContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
