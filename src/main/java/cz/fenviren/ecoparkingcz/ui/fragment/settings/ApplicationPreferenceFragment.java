/*
 * Settings screen for the company name, app language and screen orientation. On creation it styles
 * the action bar, remembers the current orientation and copies the stored values into the
 * preference summaries. While the screen is resumed, a shared-preference listener reacts to each
 * changed key. A language change rewrites the resource locale and recreates activities. A company
 * change capitalises the first letter. A new orientation opens a blocking progress dialog and
 * starts a thread that resets screen coordinates and opens the install activity. On pause, a scale
 * that differs from the one captured at construction marks the raster as changed.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.util.Locale;

public class ApplicationPreferenceFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * The scale is captured when the fragment instance is built and compared again in onPause.
	 */
	private int mOriginalRaster = PrefUtils.getScale();

	/**
	 * Progress dialog shared by two sides: makeProgres creates it on the UI thread and the reset
	 * thread closes it.
	 */
	private static MaterialDialog matt;

	/**
	 * Orientation stored in onCreate. An orientation event starts the reset only when the new
	 * value differs from this one.
	 */
	private static String previus;
	/**
	 * Dialog creation is posted to the settings activity's UI thread, so this can be called from
	 * any thread. The dialog cannot be cancelled by the user and stays open until the reset thread
	 * closes it.
	 */
	private static void makeProgres(){
		((SettingsOldActivity)SettingsOldActivity.getContext()).runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
								.title(R.string.wait)
								.content(R.string.please_wait_to_restart)
								.progress(true, 0)
								.cancelable(false)
								.autoDismiss(false)
								.canceledOnTouchOutside(false)
								.show();

					}
				}
		);


	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs_application);
		// Action bar styling is best effort. Any exception, for example from a null action bar, is
		// swallowed and the screen still loads.
		try{
			getActivity().getActionBar().setIcon(R.drawable.nastaveni);
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			getActivity().getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_bar));
			getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.application) + "</font>"));
			getActivity().setTheme(R.style.PreferencesThemeOld);
		}catch (Exception ignored){}

		previus = PrefUtils.getScreenOrientation();

		// On one device brand whose model name contains V1, the preference with key application is
		// removed from the screen.
		if (Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")){
			try{
				getPreferenceScreen().removePreference(findPreference("application"));
			}catch (Exception ignored){}
		}
		renderCurrentPrefValues();
	}


	/**
	 * Copies the stored values into the widgets. Language and orientation are wrapped in try
	 * blocks, so a failure there is printed and never stops the screen from opening.
	 */
	private void renderCurrentPrefValues() {

		// set current company value
		EditTextPreference compPref = (EditTextPreference) findPreference("company");
		compPref.setSummary(PrefUtils.getCompany());

		// set current language value
		try{
			Preference appLanguage = findPreference(PrefUtils.APP_LANGUAGE);
			if (appLanguage instanceof ListPreference) {
				ListPreference languagePref = (ListPreference) appLanguage;
				languagePref.setValue(PrefUtils.getAppLanguage());
				// getEntry returns the display label for the value just set, so the summary shows
				// that label rather than the raw stored value.
				languagePref.setSummary(languagePref.getEntry());
			}
			try {
				Preference screenOrientation = findPreference(PrefUtils.SCREEN_ORIENTATION);
				if (screenOrientation instanceof ListPreference) {
					ListPreference orientationPref = (ListPreference) screenOrientation;
					// Any stored orientation other than the vertical string is shown as
					// horizontal.
					if (PrefUtils.getScreenOrientation().equals(getString(R.string.displ_vertical))) {
						orientationPref.setValue(getString(R.string.displ_vertical));
						orientationPref.setSummary(R.string.vertical_view);
					} else {
						orientationPref.setValue(getString(R.string.displ_horizontal));
						orientationPref.setSummary(R.string.horizontal_view);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}catch (Exception ex){ ex.printStackTrace();}catch (Error ex){ex.printStackTrace();}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (PrefUtils.APP_LANGUAGE.equals(key)) {
			Preference languagePref = findPreference(key);
			if (languagePref instanceof ListPreference) {
				ListPreference lp = (ListPreference) languagePref;
				// Language values must have the form language_COUNTRY. For example, en_US splits
				// into en and US, which become the two Locale arguments.
				String[] language = lp.getValue().split("_");
				// change localization
				Locale locale = new Locale(language[0], language[1]);
				Resources res = getResources();
				DisplayMetrics dm = res.getDisplayMetrics();
				Configuration c = res.getConfiguration();
				// Updating the shared Resources configuration makes later string lookups use the
				// new locale.
				c.locale = locale;
				res.updateConfiguration(c, dm);

				// recreate open activities so that the new language is loaded
				try{
					// Recreating reloads each screen's strings in the new locale. All three calls
					// share one try block, so if an earlier call throws, for example on a null or
					// differently typed static context, the later ones are skipped.
					getActivity().recreate();
					((ParkingActivity)ParkingActivity.context).recreate();
					((LoginActivity)LoginActivity.context).recreate();
				}catch (Exception ignored){}

			}
		} else if ("company".equals(key)) {
			EditTextPreference compPref = (EditTextPreference) findPreference("company");
			String comp = PrefUtils.getCompany();
			// An empty company is left alone. Otherwise only the first character is upper-cased,
			// so acme becomes Acme. setText writes the value back, which fires this listener once
			// more; that second pass produces the same string.
			if (!comp.isEmpty()) {
				compPref.setText(comp.substring(0, 1).toUpperCase() + comp.substring(1));
				compPref.setSummary(comp.substring(0, 1).toUpperCase() + comp.substring(1));
			}
		} else if (PrefUtils.SCREEN_ORIENTATION.equals(key) && !PrefUtils.getScreenOrientation().equals(previus)) {
			makeProgres();
			new resetVerCords().start();
		}
	}

	/**
	 * The listener is registered here and removed in onPause, so preference changes are handled
	 * only while this screen is in front.
	 */
	@Override
	public void onResume() {
		// register shared preference listener
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		if (getView() != null){

			// Clearing the parent's padding lets the preference list fill its container edge to
			// edge.
			View viewParent = ((View) getView().getParent());
			if (viewParent != null) {
				viewParent.setPadding(0, 0, 0, 0);
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// If the scale changed since construction, the raster screen is flagged to rebuild.
		if (mOriginalRaster != PrefUtils.getScale()) {
			PexesoActivity.setRasterChanged(true);
		}

		// unregister shared preference listener
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	/**
	 * Worker thread for an orientation change. It marks the raster as changed, resets stored
	 * screen coordinates from the cache, drops all cached screens and starts the install activity.
	 * Only then does it close the dialog that makeProgres opened.
	 */
	class resetVerCords extends Thread {
		@Override
		public void run() {
			PexesoActivity.setRasterChanged(true);
			AppStorage.ScreenConfigHandler.resetCoordsFromCache();
			MyCache.ScreenConfigHandler.dropAllScreens();
			SettingsOldActivity.getContext().startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
			matt.setCancelable(true);
			matt.dismiss();
			matt.cancel();
			super.run();
		}
	}


	/**
	 * Runs the same steps in the same order as resetVerCords.
	 */
	class resetCords extends Thread{
		@Override
		public void run() {
			PexesoActivity.setRasterChanged(true);
			AppStorage.ScreenConfigHandler.resetCoordsFromCache();
			MyCache.ScreenConfigHandler.dropAllScreens();
			SettingsOldActivity.getContext().startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
			matt.setCancelable(true);
			matt.dismiss();
			matt.cancel();
			super.run();
		}
	}
}
