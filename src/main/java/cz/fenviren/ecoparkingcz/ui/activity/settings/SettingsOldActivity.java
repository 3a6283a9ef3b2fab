package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.PreferenceParkingFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.AirportVHFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ApplicationPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CalculaterStatFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CentralCounterPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CustomersPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.DatabasePreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.JACSettingPreferences;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.MWaiterPreferences;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ParkingStatFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PaymentTerminalFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PrevioSettingFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PriceListItemSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PrintPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.SetPriceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.SupportPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.AppCompatPreferenceActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Settings host: a PreferenceActivity whose headers (res/xml/settings_headers.xml) list the
 * preference screens; a screen can also be opened directly with the ":android:show_fragment"
 * extra. It notes when any preference changes so the POS screen can restart the app.
 */
public class SettingsOldActivity extends AppCompatPreferenceActivity {
    /**
     * The preference screens this activity may show (headers and ":android:show_fragment").
     */
    private static final List<String> FRAGMENTS = Arrays.asList(
            PreferenceParkingFragment.class.getName(),
            ParkingStatFragment.class.getName(),
            PriceListItemSettingsFragment.class.getName(),
            PrintPreferenceFragment.class.getName(),
            PaymentTerminalFragment.class.getName(),
            CustomersPreferenceFragment.class.getName(),
            DatabasePreferenceFragment.class.getName(),
            ApplicationPreferenceFragment.class.getName(),
            StatsPreferenceFragment.class.getName(),
            CalculaterStatFragment.class.getName(),
            StorageLocalFragment.class.getName(),
            CentralCounterPreferenceFragment.class.getName(),
            JACSettingPreferences.class.getName(),
            MWaiterPreferences.class.getName(),
            PrevioSettingFragment.class.getName(),
            AirportVHFragment.class.getName(),
            SetPriceFragment.class.getName(),
            CenterOfHelpFragment.class.getName(),
            SupportPreferenceFragment.class.getName());

    /**
     * Set to the current instance in onCreate; the preference screens cast it to
     * SettingsOldActivity.
     */
    public static Context context;
    /**
     * True once a preference changed while settings were open; cleared by whoever restarts.
     */
    private static boolean changes = false;

    /**
     * Kept in a field: SharedPreferences holds its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    changes = true;
                }
            };

    /**
     * When onCreate has not yet run, this falls back to a SettingsOldActivity built with new.
     */
    public static Context getContext() {
        if (context == null) {
            context = new SettingsOldActivity();
        }
        return context;
    }

    public static boolean isChanges() {
        return changes;
    }

    public static void setChanges(boolean value) {
        changes = value;
    }

    /**
     * Marks that a support export was asked for (PrefUtils.isService).
     */
    public static void setService(boolean value) {
        PrefUtils.setService(value);
    }

    /**
     * Title of the settings toolbar, set by the screen being shown.
     */
    public static void setToolbar(String title) {
        ActionBar ab = ((SettingsOldActivity) getContext()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.settings);
        }
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(changeListener);
        super.onDestroy();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return FRAGMENTS.contains(fragmentName);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
