/*
 * Builds the customers settings screen from prefs_customers inside a custom layout with a toolbar.
 * It wires entries for a progress discount activity, a color style picker and an online customer
 * page. Right after loading, many credential and info entries from the XML are removed. Themes
 * change in the same order as on the central counter screen: black in onCreate, dummy before
 * inflation in onCreateView, and old in onStop. On every pause, if the customers module or its
 * trial is active, the stored customer credentials are sent to an activity in a separate package.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.ProgressDiscountActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.view.AppCompatPreferenceActivity;

import java.io.File;

public class CustomersPreferenceFragment extends PreferenceFragment implements FolderChooserDialog.FolderCallback
{
    @Override
    public void onResume()
    {
        // Pads the parent of the fragment view by 8 pixels on the left before super runs; getView
        // is null only if onCreateView returned null.
        if (getView() != null)
        {
            View listView = (View) getView().getParent();
            if (listView != null)
                listView.setPadding(8, 0, 0, 0);
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Return to last theme
        getActivity().setTheme(R.style.PreferencesThemeOld);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = null;
        try {
            getActivity().setTheme(R.style.PreferencesThemeDummy);

            // inflate base layout of the fragment
            view = inflater.inflate(R.layout.fragment_settings_customers, null);
        } catch (Exception e) {
            return super.onCreateView(inflater, parent, savedInstanceState);
        }

        // Initialize appbar if needed
        if (view != null) {
            try
            {
                // A host that is not an AppCompatPreferenceActivity makes the cast throw; the
                // empty catch skips the toolbar setup and the screen still loads.
                AppCompatPreferenceActivity activity = (AppCompatPreferenceActivity) getActivity();

                activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));

                ActionBar supportActionBar = activity.getSupportActionBar();
                supportActionBar.setHomeButtonEnabled(true);
                supportActionBar.setDisplayHomeAsUpEnabled(true);
                supportActionBar.setDisplayUseLogoEnabled(true);
                supportActionBar.setIcon(R.drawable.new_0029);
                supportActionBar.setTitle(R.string.Customers);
            } catch (Exception e) {}
        }

        try
        {
            LinearLayout button = view.findViewById(R.id.button);

            // The button opens a fixed web page and, unlike the central counter links, adds no
            // hwid parameter.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        final String cpUrl = "http://www.pos-vendor.example/pokladni-software/vernostni-program/";

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                        startActivity(browserIntent);
                    }
                    catch (Exception e)
                    {
                        App.log(e);
                    }
                }
            });

            // Once the customers module is active, the button is hidden, though its listener stays
            // attached.
            if (PrefUtils.getModulCustomers())
            {
                button.setVisibility(View.GONE);
            }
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

        addPreferencesFromResource(R.xml.prefs_customers);

        // Initialize appbar
        try
        {
            // Any exception in this block skips every remaining line, including the black theme on
            // the last line; if getActionBar returns null, the first call already throws.
            getActivity().getActionBar().setIcon(R.drawable.new_0029);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            // The title string is wrapped in a white font tag and parsed by Html.fromHtml, so the
            // title text is drawn white.
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.Customers) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);
        }
        catch (Exception e){}

        // The key must exist in prefs_customers; otherwise findPreference returns null, the helper
        // throws, and onCreate aborts.
        setPreferenceAction("prefs_progress_discount", ProgressDiscountActivity.class);

        final Preference style = findPreference("color_styles");
        // PrefUtils.getColors() is used as an index into styles_names, so it must lie between zero
        // and the array length minus one; for example, a stored 2 shows the third name.
        style.setSummary(App.getContext().getResources().getStringArray(R.array.styles_names)[PrefUtils.getColors()]);

        style.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The single-choice list preselects the current style; picking item 1 stores "1"
                // through setColor and shows that item's name as the summary, and returning true
                // accepts the choice.
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.choose_style)
                        .items(R.array.styles_names)
                        .itemsCallbackSingleChoice(PrefUtils.getColors(), new MaterialDialog.ListCallbackSingleChoice() {

                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                PrefUtils.setColor(String.valueOf(which));
                                style.setSummary(text);
                                return true;
                            }
                        })
                        .show();
                return true;//can click preference - true
            }
        });

        final Preference login = findPreference(PrefUtils.CUSTOMER_LOGIN);
        final Preference url = findPreference(PrefUtils.CUSTOMER_INFO);
        final Preference showOnline = findPreference(PrefUtils.CUSTOMER_SHOW_ONLINE);
        // Holds the customers module flag, read once when the screen is created.
        final boolean storageModulActive = PrefUtils.getModulCustomers();

        showOnline.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                try
                {
                    // When the flag is false, the toast is only a notice; the browser page opens
                    // in either case.
                    if(!storageModulActive)
                    {
                        Toast.makeText(App.getContext(), R.string.show_storage_dialog_mesage, Toast.LENGTH_LONG).show();
                    }
                    final String cpUrl = "https://www.pos-cloud.example/cloud/admin.php?category=centralni-modul&subcategory=zakaznik";


                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cpUrl));
                    startActivity(browserIntent);

                }
                catch (Exception e)
                {
                    App.log(e);
                }

                return true;
            }
        });

        // The CUSTOMER_INFO entry is always removed, so it never appears on this screen.
        getPreferenceScreen().removePreference(url);

        // The summary shows the customers login stored when the screen was created and is not
        // updated after editing.
        if (login instanceof EditTextPreference) ((EditTextPreference) login).setSummary(PrefUtils.getCustomersLogin());

        // Each removal has its own try, so a failure for one key only prints a stack trace and the
        // removals after it still run.
        try {  getPreferenceScreen().removePreference(findPreference("pref_customer_info_url")); } catch (Exception e) {e.printStackTrace();}

        try {  getPreferenceScreen().removePreference(findPreference("preferences_storage_login_title")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("preferences_customer_use")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("pref_customers_password")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("pref_customers_id_counter")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("pref_customer_show_online")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("used_this_device_delivery")); } catch (Exception e) {e.printStackTrace();}
        try {  getPreferenceScreen().removePreference(findPreference("pref_customers_id_counter")); } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * A granted first permission under request code 2 opens a folder chooser shown on the activity
     * from CustomersActivity.getContext; the cast requires that activity to be a
     * CustomersActivity, and the chosen folder goes to that activity's callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new FolderChooserDialog.Builder(CustomersActivity.getContext())
                    .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                    .tag("optional-identifier")  // optional identifier
                    .show((CustomersActivity) CustomersActivity.getContext()); // an AppCompatActivity which implements the callbacks.
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Repeats the central counter screen's handoff: on every pause it sends the customer
            // login, password, counter and used flag as extras, and any failure is only logged.
            if (PrefUtils.getModulCustomers() || PrefUtils.getModulCustomersTrial()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName("com.ecobit.ecoparking.customers", "com.ecobit.ecoparking.customers.UI.Activity.InstalActivity");
                intent.setPackage("com.ecobit.ecoparking.customers");
                intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                intent.putExtra("cplogin", PrefUtils.getCustomersLogin());
                intent.putExtra("cppassword", PrefUtils.getCustomersPassword());
                intent.putExtra("cpId", PrefUtils.getCustomersCounter());
                intent.putExtra("cpused", PrefUtils.getCustomersUsed());
                SettingsOldActivity.context.startActivity(intent);
            }
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Binds a tap on prefKey to starting targetActivity with no extras; a key missing from the
     * loaded XML gives a null preference, and the next line then throws.
     */
    private void setPreferenceAction(String prefKey, final Class<? extends Activity> targetActivity){
        Preference preference = findPreference(prefKey);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity(), targetActivity);
                startActivity(i);
                return true;
            }
        });
    }

    @Override
    public void onFolderSelection(FolderChooserDialog dialog, File folder) {
    }

    @Override
    public void onFolderChooserDismissed(FolderChooserDialog dialog) {
    }
}
