/*
 * Builds the central counter settings screen from prefs_cp inside a custom layout with its own
 * toolbar, and adds entries that open web pages for modules that are not active. Three module
 * flags, read once in onCreate, decide which credential fields and which link entries stay on
 * screen. Themes change in a fixed order: onCreate sets the black theme, onCreateView then sets
 * the dummy theme before inflating, and onStop restores the old theme. On every pause, if the
 * customers module or its trial is active, the stored customer credentials are sent to an activity
 * in a separate package.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.view.AppCompatPreferenceActivity;

public class CentralCounterPreferenceFragment extends PreferenceFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = null;
        try {
            // Set just before inflation so the views created next use the dummy theme; this runs
            // after onCreate, so it replaces the black theme set there.
            getActivity().setTheme(R.style.PreferencesThemeDummy);

            // inflate base layout of the fragment
            view = inflater.inflate(R.layout.fragment_settings_central_counter, null);
        } catch (Exception e) {
            return super.onCreateView(inflater, parent, savedInstanceState);
        }

        // Initialize appbar if needed
        if (view != null) {
            try
            {
                // The cast throws if the host is not an AppCompatPreferenceActivity; the empty
                // catch then leaves the screen without the toolbar setup, but the list still
                // works.
                AppCompatPreferenceActivity activity = (AppCompatPreferenceActivity) getActivity();

                activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));

                ActionBar supportActionBar = activity.getSupportActionBar();
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(true);
                supportActionBar.setIcon(R.drawable.central_pokladna_bila);
                supportActionBar.setTitle(R.string.cp);
            } catch (Exception e) {}
        }

        try
        {
            // The button opens a web page with PrefUtils.getFakeHwid() appended as the hwid query
            // parameter.
            LinearLayout button = view.findViewById(R.id.button);

            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        final String cpUrl = "http://www.pos-vendor.example/pokladni-software/pobockovy-pokladni-system/?hwid=" + PrefUtils.getFakeHwid();

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                        // startActivity throws ActivityNotFoundException when no installed app can
                        // open the URL; the exception is logged instead of crashing the settings
                        // screen.
                        startActivity(browserIntent);
                    }
                    catch (Exception e)
                    {
                        App.log(e);
                    }

                }
            });
        }
        catch (Exception e)
        {
            // ignore exception
        }


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which return null for keys not declared
        // in prefs_cp.
        addPreferencesFromResource(R.xml.prefs_cp);

        // Switch to the black preferences theme
        try
        {
            // This theme holds only until onCreateView, which runs after onCreate and sets the
            // dummy theme.
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);
        }
        catch (Exception e){}

        final Preference loginPref = findPreference("pref_storage_login");
        final Preference passwordPref = findPreference("pref_storage_password");
        final Preference idCounter = findPreference("pref_storage_id_counter");
        final Preference url = findPreference("pref_storage_url");
        final Preference info = findPreference("pref_customers_info");
        final Preference backupColud = findPreference("backup_url");
        // The flags are read once; a module switched on elsewhere changes nothing here until the
        // fragment is created again.
        final boolean storageModulActive = PrefUtils.getStorage();
        final boolean customersModulActive = PrefUtils.getModulCustomers();
        final boolean backupModulActive = PrefUtils.getBackupModule();

        // The url and info entries open the same modules page and the backup entry opens its own
        // page, each with the hwid parameter; any failure to launch is only logged.
        url.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    final String cpUrl = "http://www.pos-vendor.example/pokladni-software/pokladni-moduly/?hwid=" + PrefUtils.getFakeHwid();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                    startActivity(browserIntent);
                } catch (Exception e)
                {
                    App.log(e);
                }

                // Returning true marks the click as handled, so the preference runs no default
                // action.
                return true;//can click preference - true
            }
        });

        info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try
                {
                    final String cpUrl = "http://www.pos-vendor.example/pokladni-software/pokladni-moduly/?hwid=" + PrefUtils.getFakeHwid();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                    startActivity(browserIntent);
                } catch (Exception e)
                {
                    App.log(e);
                }
                return true;
            }
        });

        backupColud.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    final String cpUrl = "http://www.pos-vendor.example/pokladni-software/zalohovani-na-cloud/?hwid=" + PrefUtils.getFakeHwid();

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                    startActivity(browserIntent);
                } catch (Exception e)
                {
                    App.log(e);
                }
                return true;//can click preference - true
            }
        });
        // Credential fields are removed only when all three modules are off. For example, with
        // storage on and customers and backup off, login, password and counter ID stay, and the
        // checks below remove only the url entry.
        if (!storageModulActive && !customersModulActive && !backupModulActive)
        {
            getPreferenceScreen().removePreference(loginPref);
            getPreferenceScreen().removePreference(passwordPref);
            getPreferenceScreen().removePreference(idCounter);
        }
        else
        {
            // The summary shows the login stored when the screen was created; it is not refreshed
            // after the field is edited.
            if (loginPref instanceof EditTextPreference)
            {
                ((EditTextPreference) loginPref).setSummary(PrefUtils.getStorageLogin());
            }
            if (passwordPref instanceof EditTextPreference){
                final EditTextPreference passwordPrefet = (EditTextPreference) passwordPref;
            }
        }
        // Each active module removes its own link entry, and each inactive one keeps its link.
        if (customersModulActive)
        {
            getPreferenceScreen().removePreference(info);
        }
        if (storageModulActive)
        {
            getPreferenceScreen().removePreference(url);
        }
        if(backupModulActive)
        {
            getPreferenceScreen().removePreference(backupColud);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Runs on every pause, including when a link above hands control to a browser, so the
            // credentials are sent again each time.
            if (PrefUtils.getModulCustomers() || PrefUtils.getModulCustomersTrial()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The intent names its target activity and package explicitly; if that package is
                // not installed, startActivity throws and the error is only logged.
                intent.setClassName("com.ecobit.ecoparking.customers", "com.ecobit.ecoparking.customers.UI.Activity.InstalActivity");
                intent.setPackage("com.ecobit.ecoparking.customers");
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.putExtra("cplogin", PrefUtils.getCustomersLogin());
                intent.putExtra("cppassword", PrefUtils.getCustomersPassword());
                intent.putExtra("cpId", PrefUtils.getCustomersCounter());
                intent.putExtra("cpused", PrefUtils.getCustomersUsed());
                // Started through the static SettingsOldActivity.context rather than this
                // fragment; if that field is null, the NullPointerException is caught and logged.
                SettingsOldActivity.context.startActivity(intent);
            }
        } catch (Exception e) {
            App.log(e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (getView() != null)
        {
            // The parent of the fragment view gets a left padding of 8; setPadding takes raw
            // pixels, so the visible width depends on screen density.
            View listView = (View) getView().getParent();
            if (listView != null)
            {
                listView.setPadding(8, 0, 0, 0);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Return to last theme
        getActivity().setTheme(R.style.PreferencesThemeOld);
    }
}
