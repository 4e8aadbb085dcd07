/*
 * Keeps the list of purchasable products and answers whether a feature may be used. initProducts
 * must run before isFeatureEnabled is called with a non-null key, because lookups go through
 * productsByKey; ImageUtils.initApp calls it after the item database is open. A product counts as
 * owned when ItemStore has a record for its path, and owning unlock_full turns every feature on.
 */
package com.belterix.photoiadesign.colorsplash;

import android.content.Context;

import com.belterix.photoiadesign.SettingsFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public final class Unlocks {

   public static String hiResKey = "hi_res";
   public static String removeAdsKey = "remove_ads";
   public static String unlockFullKey = "unlock_full";
   public static String zoomKey = "zoom";
   public static FileItem activeProduct;
   public static ArrayList<FileItem> products;
   private static boolean unlockedOverride;
   private static Hashtable<String, FileItem> productsByKey;

   /**
    * Scales a base zoom of 15 or 4 by the short screen side over 480. A 1080 px side gives 2.25,
    * so 33.75 with the zoom feature or 9 without it.
    */
   public static float zoomScale() {
      float baseScale = (float)(isFeatureEnabled(zoomKey)?15:4);
      return baseScale * ((float)DisplayState.minScreenSide / 480.0F);
   }

   /**
    * Uses 1280 with hi_res, otherwise 640, multiplied by the quality scale from settings.
    */
   public static float maxResolution(Context context) {
      int baseSize = isFeatureEnabled(hiResKey)?1280:640;
      return (float)baseSize * SettingsFragment.getQualityScale(context);
   }

   /**
    * A null key asks only about the full unlock. Otherwise, a downloaded effect with that path
    * counts as enabled, and any other key takes the selected flag of its product.
    */
   public static boolean isFeatureEnabled(String key) {
      boolean enabled = true;
      if(key == null) {
         enabled = isFullyUnlocked();
      } else if(!isFullyUnlocked()) {
         Iterator iterator = EffectManager.effectList.iterator();

         while(iterator.hasNext()) {
            FileItem item = (FileItem)iterator.next();
            if(item.isDownloaded && item.path.equals(key)) {
               enabled = true;
               return enabled;
            }
         }

         enabled = findProduct(key).selected;
      }

      return enabled;
   }

   private static FileItem findProduct(String key) {
      return (FileItem)productsByKey.get(key);
   }

   /**
    * The order is three fixed products, then effects not yet downloaded, then hi_res, and
    * positions follow that order. When ItemStore has no hi_res record, both hi_res and zoom are
    * recorded as owned, so they start unlocked.
    */
   public static void initProducts() {
      products = new ArrayList();
      products.add(new FileItem(unlockFullKey, "Unlock Full", 200L, "Unlock all features!"));
      products.add(new FileItem(removeAdsKey, "Remove Ads", 40L, "Remove all advertisements."));
      products.add(new FileItem(zoomKey, "Zoom x 15", 30L, "Get ability to 15x zoom!"));
      Iterator effects = EffectManager.effectList.iterator();

      while(effects.hasNext()) {
         FileItem effect = (FileItem)effects.next();
         if(!effect.isDownloaded) {
            products.add(effect);
         }
      }

      products.add(new FileItem(hiResKey, "Hi Resolution", 40L, "Processing with the highest supported quality image."));
      if(!ItemStore.hasItem(hiResKey)) {
         ItemStore.saveItem(hiResKey);
         ItemStore.saveItem(zoomKey);
      }

      productsByKey = new Hashtable();
      int position = 0;
      Iterator iterator = products.iterator();

      // selected mirrors ownership in ItemStore. A repeated path replaces the earlier map entry,
      // while both items stay in the list.
      while(iterator.hasNext()) {
         FileItem product = (FileItem)iterator.next();
         product.position = position++;
         product.selected = ItemStore.hasItem(product.path);
         productsByKey.put(product.path, product);
      }

   }

   /**
    * Returns false before initProducts has built the map, unless the override is set.
    */
   private static boolean isFullyUnlocked() {
      return unlockedOverride || productsByKey != null && findProduct(unlockFullKey).selected;
   }
}
