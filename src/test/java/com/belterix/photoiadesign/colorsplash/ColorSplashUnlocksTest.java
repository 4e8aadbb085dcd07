/*
 * Checks that Unlocks, run over a new ItemStore database, grants only the hi-res and zoom features
 * on a first run. It also checks that an effect added to EffectManager's list stays locked across
 * restarts, so picking it still counts as editing. Each test works on shared statics, which the
 * setup fills and the locked-effect test restores.
 */
package com.belterix.photoiadesign.colorsplash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the colour-splash product check rests on (Unlocks over ItemStore). */
@RunWith(RobolectricTestRunner.class)
public class ColorSplashUnlocksTest {

    @Before
    public void openStore() {
        // A first run: a new database, opened as initApp opens it.
        ItemStore.dbHelper = new ItemStore.DbHelper(RuntimeEnvironment.getApplication());
        // The store's statics are set before Unlocks.initProducts runs, so the products are set up
        // over this empty database.
        ItemStore.database = ItemStore.dbHelper.getWritableDatabase();
        DisplayState.displayMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        DisplayState.minScreenSide = 480;
        Unlocks.initProducts();
    }

    @Test
    public void hiResAndZoomAreGrantedOnFirstRunAndNothingElse() {
        assertTrue(ItemStore.hasItem(Unlocks.hiResKey));
        assertTrue(Unlocks.isFeatureEnabled(Unlocks.hiResKey));
        assertTrue(Unlocks.isFeatureEnabled(Unlocks.zoomKey));
        // A delta of 0 demands exactly 15, not merely a value close to it.
        assertEquals(15f, Unlocks.zoomScale(), 0f);
        assertFalse(Unlocks.isFeatureEnabled(null));
        assertFalse(Unlocks.isFeatureEnabled(Unlocks.unlockFullKey));
        assertFalse(Unlocks.isFeatureEnabled(Unlocks.removeAdsKey));
    }

    @Test
    public void aLockedEffectStaysLocked() {
        FileItem locked = new FileItem("ef_locked", "Locked", 30L, "An effect to buy");
        // The effect list is a shared static, so the finally block takes the added effect out
        // again and puts back the saved appSettings for the later tests.
        EffectManager.effectList.add(locked);
        EditSession saved = DisplayState.appSettings;
        try {
            Unlocks.initProducts();
            DisplayState.appSettings = new EditSession();
            DisplayState.appSettings.effect = locked;
            assertTrue(EffectManager.isEditing());
            // A second initProducts stands for the next start, which must not grant ef_locked.
            Unlocks.initProducts(); // the next start
            assertFalse(Unlocks.isFeatureEnabled("ef_locked"));
            assertTrue(EffectManager.isEditing());
            // the effects that come with the app stay free
            DisplayState.appSettings.effect = EffectManager.effectList.get(0);
            assertFalse(EffectManager.isEditing());
        } finally {
            EffectManager.effectList.remove(locked);
            DisplayState.appSettings = saved;
        }
    }
}
