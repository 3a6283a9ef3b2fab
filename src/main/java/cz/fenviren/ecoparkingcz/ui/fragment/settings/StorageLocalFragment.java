/*
 * Builds the local storage settings screen: six entries each start a storage activity, one entry
 * deletes the storage, and a pair of check boxes chooses between last and average price for
 * margins. The pair is loaded from PrefUtils.isAvaragePrice so exactly one box is checked, and
 * each click inverts the other box and saves the average box's state. Activities are started
 * through SettingsOldActivity.getContext rather than the fragment.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageHistoryActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageInventoryActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageItemsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageOdpisActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StoragePrijemkaActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageSupplierActivity;

public class StorageLocalFragment extends PreferenceFragment {

    /**
     * Set in onCreate but not read anywhere in this class.
     */
    private static Context context;
    CheckBoxPreference last;
    CheckBoxPreference avarage;

    @Override
    public void onResume() {
        // Removes the padding of the container around the list, as the statistics screen does.
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null) {
                parent.setPadding(0, 0, 0, 0);
            }
        }

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_loacal_storage);
        context = SettingsOldActivity.getContext();
        setPreferenceAction("storage_items", StorageItemsActivity.class);
        setPreferenceAction("storage_supplier", StorageSupplierActivity.class);
        setPreferenceAction("storage_depreciation", StorageOdpisActivity.class);
        setPreferenceAction("storage_receipt", StoragePrijemkaActivity.class);
        setPreferenceAction("storage_inventura", StorageInventoryActivity.class);
        setPreferenceAction("storage_history", StorageHistoryActivity.class);

        Preference delete = findPreference("Storage_delete");
        delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Deletion only happens after the user confirms. AppStorage.deleteStorage runs
                // first, then the install activity is started from the settings activity's
                // context.
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.preferences_storage_delete)
                        .content(R.string.preferences_storage_delete_content)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                AppStorage.deleteStorage();
                                SettingsOldActivity.getContext().startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
                            }
                        })
                        .show();
                return true;
            }
        });

        last = (CheckBoxPreference) findPreference("storage_marze_last");
        avarage = (CheckBoxPreference) findPreference("storage_marze_avarage");


        // Sets the initial state from the stored flag: true checks average, false checks last, so
        // the two boxes never start out equal.
        if (PrefUtils.isAvaragePrice()) {
            last.setChecked(false);
            avarage.setChecked(true);
        } else {
            last.setChecked(true);
            avarage.setChecked(false);

        }


        last.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The clicked box keeps whatever state it has when the listener runs, and only the
                // average box is inverted. Whatever average shows afterwards is what gets saved,
                // so the stored flag always matches the average box.
                last.setChecked(last.isChecked());
                avarage.setChecked(!avarage.isChecked());
                PrefUtils.setAvaragePrice(avarage.isChecked());
                return true;
            }
        });
        avarage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Mirror of the last box's listener: here last is inverted, average stays as is,
                // and its state is saved.
                last.setChecked(!last.isChecked());
                avarage.setChecked(avarage.isChecked());
                PrefUtils.setAvaragePrice(avarage.isChecked());
                return true;
            }
        });

        // Action bar styling, skipped as a whole on any exception, e.g. when there is no action
        // bar.
        try {
            getActivity().getActionBar().setIcon(R.drawable.ic_icons_pexeso_sklad_nastaveni);

            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));

            getActivity().getActionBar().setTitle(getString(R.string.preferences_local_storage));

            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {

        }
    }

    /**
     * Like the statistics screen's helper, but starts the activity through the settings activity's
     * context. The key must exist in pref_loacal_storage, since a missing one gives a null
     * preference.
     */
    private void setPreferenceAction(String key, final Class<? extends Activity> activityToStart) {
        Preference h = findPreference(key);
        h.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), activityToStart);
                SettingsOldActivity.getContext().startActivity(intent);
                return true;
            }
        });
    }

}
