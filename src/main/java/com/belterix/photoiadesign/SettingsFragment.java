package com.belterix.photoiadesign;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.g;
import androidx.preference.j;

import com.belterix.photoiadesign.util.AppInitializer;
import com.belterix.photoiadesign.util.ImageUtils;

public final class SettingsFragment extends g implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.c {

	/**
	 * Defaults to true when the setting has never been stored.
	 */
	public static boolean shouldShowTipsAtStartup(Context context) {
		return j.a(context).getBoolean(
				context.getString(R.string.pref_key_show_tips_at_startup), true);
	}

	/**
	 * commit() writes synchronously, so the value is stored when this returns.
	 */
	public static void setShowTipsAtStartup(Context context, boolean shown) {
		j.a(context).edit()
				.putBoolean(context.getString(R.string.pref_key_show_tips_at_startup), shown)
				.commit();
	}

	public static String getLanguage(Context context) {
		return j.a(context).getString(
				context.getString(R.string.pref_key_language), "en");
	}

	private static String getQuality(Context context) {
		return j.a(context).getString(
				context.getString(R.string.pref_key_quality), "high");
	}

	/**
	 * Maps quality to a scale: high 1.0, normal 0.7, low 0.5. Any other stored value also gives
	 * 0.7, while an unset value defaults to "high" and gives 1.0.
	 */
	public static float getQualityScale(Context context) {
		String quality = getQuality(context);
		if ("high".equals(quality)) return 1.0f;
		if ("normal".equals(quality)) return 0.7f;
		if ("low".equals(quality)) return 0.5f;
		return 0.7f;
	}

	private void updateLanguageSummary(ListPreference preference, CharSequence value) {
		preference.a((CharSequence) String.format(p().getString(R.string.summary_language), value));
	}

	private void updateQualitySummary(ListPreference preference, CharSequence value) {
		preference.a((CharSequence) String.format(p().getString(R.string.summary_quality), value));
	}

	@Override
	public boolean a(Preference preference) {
		// Tries the market URI first; if no activity handles it, falls back to the web store page.
		if (preference.p.equals(p().getString(R.string.pref_key_rate_this_app))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + p().getPackageName()));
			try {
				a(intent);
			} catch (ActivityNotFoundException e) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ p().getPackageName()));
				a(intent);
			}
			return false;
		} else if (preference.p.equals(p().getString(R.string.pref_key_about))) {
			new AboutDialogFragment().a(A, "about");
		}
		return false;
	}

	@Override
	public void c() {
		// Relies on a_5 being created earlier in the lifecycle; failing fast here avoids a null
		// dereference further down.
		if (a_5 == null) { throw new RuntimeException("This should be called after super.onCreate."); }

		final Context context = n();
		PreferenceScreen prefScreen = a_5.a(context, e());

		// install the inflated screen and request a rebind when it changed
		j manager = a_5;
		boolean changed;
		// changed is true only when a different screen is installed, and the old screen has q()
		// called before it is replaced. A message is queued only if d_3 is set and none is already
		// pending, so repeated calls don't stack messages.
		if (prefScreen != manager.c) {
			if (manager.c != null) {
				manager.c.q();
			}
			manager.c = prefScreen;
			changed = true;
		} else {
			changed = false;
		}
		if (changed && prefScreen != null) {
			c_3 = true;
			if (d_3 && !e_3.hasMessages(1)) {
				e_3.obtainMessage(1).sendToTarget();
			}
		}

		// set summary for list preference
		ListPreference langPref = (ListPreference) a(p().getString(R.string.pref_key_language));
		// Loads the stored value before building the summary, so the summary matches what is
		// saved.
		langPref.a(getLanguage(p()));
		updateLanguageSummary(langPref, langPref.g());
		PreferenceCategory settingPref = (PreferenceCategory) a(p().getString(
				R.string.pref_key_category_setting));
		settingPref.b(langPref);

		ListPreference qualityPref = (ListPreference) a(p().getString(R.string.pref_key_quality));
		qualityPref.a(getQuality(p()));
		updateQualitySummary(qualityPref, qualityPref.g());

		// set onPreferenceClickListener
		a(p().getString(R.string.pref_key_rate_this_app)).l = this;

		// set image path
		a(p().getString(R.string.pref_key_image_folder)).a(
				String.format(p().getString(R.string.summary_image_folder),
						ImageUtils.getAppDirectory()));

		// Paired with the unregister in y(); both calls must stay balanced.
		e().n().registerOnSharedPreferenceChangeListener(this);

		a(p().getString(R.string.pref_key_about)).l = this;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference pref = a(key);
		// Only list preferences update their summaries; changes to other keys are ignored here.
		if (pref instanceof ListPreference) {
			if (key.equals(p().getString(R.string.pref_key_language))) {
				ListPreference listPref = (ListPreference) pref;
				updateLanguageSummary(listPref, listPref.g());

				// Applies the new language, then relaunches through the launch intent with
				// CLEAR_TOP so screens are rebuilt in that language.
				AppInitializer.applyLanguage(p(), listPref.i);
				// Restart
				Intent i = p()
						.getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(
								p().getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				a(i);
			} else if (key.equals(p().getString(R.string.pref_key_quality))) {
				ListPreference listPref = (ListPreference) pref;
				updateQualitySummary(listPref, listPref.g());
			}
		}
	}

	@Override
	public void x() {
		super.x();
	}

	@Override
	public void y() {
		super.y();
		e().n().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void z() {
		super.z();
	}
}
