/*
 * Builds the settings screen from the preferences XML and offers static helpers that read and
 * write the same default SharedPreferences, keyed by string resources, so other screens share
 * these values. On creation it loads the stored language and quality into their list preferences
 * and fills in their summaries. Between onResume and onPause it listens for changes: a quality
 * change refreshes its summary, and a language change applies the locale and relaunches the app.
 * Clicks on the rate and about entries open the store page or the about dialog.
 */
package com.belterix.photoiadesign;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.belterix.photoiadesign.util.AppInitializer;
import com.belterix.photoiadesign.util.ImageUtils;

public final class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener {

	/**
	 * Returns true when the key has never been stored, so tips show on first launch.
	 */
	public static boolean shouldShowTipsAtStartup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				context.getString(R.string.pref_key_show_tips_at_startup), true);
	}

	/**
	 * commit() writes synchronously, so the value is stored before the calling dialog dismisses.
	 */
	public static void setShowTipsAtStartup(Context context, boolean shown) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.pref_key_show_tips_at_startup), shown)
				.commit();
	}

	/**
	 * Falls back to "en" when no language has been stored.
	 */
	public static String getLanguage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.pref_key_language), "en");
	}

	private static String getQuality(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.pref_key_quality), "high");
	}

	/**
	 * Maps the stored quality to a scale factor: "high" gives 1.0, "normal" 0.7 and "low" 0.5. Any
	 * other stored string also gives 0.7, the same as "normal".
	 */
	public static float getQualityScale(Context context) {
		String quality = getQuality(context);
		if ("high".equals(quality)) return 1.0f;
		if ("normal".equals(quality)) return 0.7f;
		if ("low".equals(quality)) return 0.5f;
		return 0.7f;
	}

	private void updateLanguageSummary(ListPreference preference, CharSequence value) {
		// The summary template is formatted with the entry label shown to the user, not with the
		// stored value.
		preference.setSummary((CharSequence) String.format(getActivity().getString(R.string.summary_language), value));
	}

	private void updateQualitySummary(ListPreference preference, CharSequence value) {
		preference.setSummary((CharSequence) String.format(getActivity().getString(R.string.summary_quality), value));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Tries the market: URI first, and falls back to the web store page only when no activity
		// can handle it.
		if (preference.getKey().equals(getActivity().getString(R.string.pref_key_rate_this_app))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getActivity().getPackageName()));
				startActivity(intent);
			}
			return false;
		} else if (preference.getKey().equals(getActivity().getString(R.string.pref_key_about))) {
			// Shows the about dialog under the tag "about"; both branches return false.
			new AboutDialogFragment().show(getFragmentManager(), "about");
		}
		return false;
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Relies on the preference manager being created earlier in the lifecycle; failing fast here avoids a null
		// dereference further down.
		if (getPreferenceManager() == null) { throw new RuntimeException("This should be called after super.onCreate."); }

		final Context context = getContext();
		addPreferencesFromResource(R.xml.preferences);

		// set summary for list preference
		ListPreference langPref = (ListPreference) findPreference(getActivity().getString(R.string.pref_key_language));
		// Sets the value explicitly from storage, with "en" as the default, so getEntry() has a
		// label to put in the summary.
		langPref.setValue(getLanguage(getActivity()));
		updateLanguageSummary(langPref, langPref.getEntry());
		PreferenceCategory settingPref = (PreferenceCategory) findPreference(getActivity().getString(
				R.string.pref_key_category_setting));
		// After its summary is set, the language preference is removed from the settings category,
		// so it does not appear on screen.
		settingPref.removePreference(langPref);

		ListPreference qualityPref = (ListPreference) findPreference(getActivity().getString(R.string.pref_key_quality));
		// Same as for language, but the default is "high".
		qualityPref.setValue(getQuality(getActivity()));
		updateQualitySummary(qualityPref, qualityPref.getEntry());

		// set onPreferenceClickListener
		findPreference(getActivity().getString(R.string.pref_key_rate_this_app)).setOnPreferenceClickListener(this);

		// set image path
		findPreference(getActivity().getString(R.string.pref_key_image_folder)).setSummary(
				String.format(getActivity().getString(R.string.summary_image_folder),
						ImageUtils.getAppDirectory()));

		findPreference(getActivity().getString(R.string.pref_key_about)).setOnPreferenceClickListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only list preferences found on this screen are handled; changes to any other key are
		// ignored.
		Preference pref = findPreference(key);
		if (pref instanceof ListPreference) {
			if (key.equals(getActivity().getString(R.string.pref_key_language))) {
				ListPreference listPref = (ListPreference) pref;
				updateLanguageSummary(listPref, listPref.getEntry());

				// The new locale is applied first, and then the launch activity is started with
				// CLEAR_TOP, so activities above it are cleared and the UI is rebuilt in the new
				// language.
				AppInitializer.applyLanguage(getActivity(), listPref.getValue());
				// Restart
				Intent i = getActivity()
						.getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(
								getActivity().getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (key.equals(getActivity().getString(R.string.pref_key_quality))) {
				ListPreference listPref = (ListPreference) pref;
				updateQualitySummary(listPref, listPref.getEntry());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause(); both calls must stay balanced.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here means no change callbacks arrive while the fragment is paused and
		// getActivity() may be unavailable.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
