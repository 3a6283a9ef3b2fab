/*
 * Each entry of prefs_database is bound through one helper, which puts a Mode under the "type"
 * extra of the intent for SettingsExtendedActivity. Keys with no matching entry are skipped. The
 * users screen is started before super.onCreate, so it opens each time this fragment is created,
 * including when it is created again from a saved state.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;

/**
 * On creation it immediately starts SettingsExtendedActivity in Mode.USERS_FRAGMENT; behind it
 * lists the database screens (users, groups, VAT rates, notes, sections, special prices), each
 * opening SettingsExtendedActivity in its mode.
 */
public class DatabasePreferenceFragment extends PreferenceFragment
{
    @Override
    public void onResume()
    {
        // Unlike the other settings fragments, the parent padding is reset to zero on every side.
        if (getView() != null) {
            View listView = (View) getView().getParent();
            if (listView != null) listView.setPadding(0, 0, 0, 0);
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        Intent i = new Intent(getActivity(), SettingsExtendedActivity.class);
        // Mode is an enum, so it travels as a Serializable extra under "type", the same key the
        // helper below uses.
        i.putExtra("type", Mode.USERS_FRAGMENT);
        startActivity(i);
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.prefs_database);
        setPreferenceAction(PrefUtils.PREF_USERS, Mode.USERS_FRAGMENT);
        setPreferenceAction(PrefUtils.PREF_GROUPS, Mode.GROUPS_FRAGMENT);
        setPreferenceAction("pref_vats", Mode.VATS_FRAGMENT);
        setPreferenceAction("pref_notes", Mode.NOTES_FRAGMENT);
        setPreferenceAction(PrefUtils.PREF_SECTIONS, Mode.SECTIONS_FRAGMENT);
        setPreferenceAction(PrefUtils.SPECIAL_PRICE, Mode.DISCOUNT_VIEW);
    }


    private void setPreferenceAction(String prefKey, final Mode targetActivity){
        Preference preference = findPreference(prefKey);
        // A key absent from prefs_database is skipped without error, so that entry simply gets no
        // click action.
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), SettingsExtendedActivity.class);
                    i.putExtra("type", targetActivity);
                    startActivity(i);
                    return true;
                }
            });
        }
    }
}
