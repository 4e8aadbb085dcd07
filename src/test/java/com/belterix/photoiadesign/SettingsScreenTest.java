/*
 * Robolectric tests of PreferenceActivity and its SettingsFragment. They cover the quality
 * setting, including after a pause and resume, and its effect on the editor's maximum decode size.
 * They also check that the language preference is absent and that the about entry shows its
 * dialog. Each test builds the activity and takes the first fragment in its fragment manager.
 */
package com.belterix.photoiadesign;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void qualityChosenAfterAPauseIsStoredAndShown() {
        // setup runs the activity up to resumed, so the pause and resume below is a real round
        // trip.
        ActivityController<PreferenceActivity> controller = Robolectric.buildActivity(PreferenceActivity.class).setup();
        // leaving and coming back (e.g. from "rate this app") must keep the screen listening
        controller.pause().resume();
        PreferenceActivity activity = controller.get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ListPreference quality = (ListPreference) fragment.findPreference(activity.getString(R.string.pref_key_quality));

        // setValue notifies listeners. The idle lets any posted summary update run before the
        // check.
        quality.setValue("low");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Low", quality.getSummary().toString());
        // the editor decodes photos at most this large: hi-res (granted on first run) 1280 x 0.5
        com.belterix.photoiadesign.colorsplash.DisplayState.applyDisplayMetrics(activity);
        com.belterix.photoiadesign.colorsplash.ImageUtils.initApp(activity);
        assertEquals(640f, com.belterix.photoiadesign.colorsplash.Unlocks.maxResolution(activity), 0f);
    }

    @Test
    public void languageOptionIsNotShown() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The language key exists as a string, but no preference uses it on this screen.
        org.junit.Assert.assertNull(fragment.findPreference(activity.getString(R.string.pref_key_language)));
        org.junit.Assert.assertNotNull(fragment.findPreference(activity.getString(R.string.pref_key_quality)));
    }

    @Test
    public void aboutShowsItsDialog() {
        PreferenceActivity activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.findPreference(activity.getString(R.string.pref_key_about)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its "about" tag after idling, since a fragment transaction
        // commits asynchronously.
        org.junit.Assert.assertTrue(activity.getSupportFragmentManager().findFragmentByTag("about") instanceof AboutDialogFragment);
    }
}
