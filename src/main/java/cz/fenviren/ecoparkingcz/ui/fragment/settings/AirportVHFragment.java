/*
 * Shows the airport preference screen and lets the airport checkbox turn on only when the airport
 * module is present. It also shows the stored contract, store and partner codes as summaries.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

public class AirportVHFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_letiste_praha);

        // The listener saves the choice itself through PrefUtils and sets the checkbox by hand.
        // Because it returns false, the framework never stores newValue on its own. If the module
        // check fails, the box stays unchecked and only a toast appears.
        CheckBoxPreference mOnAirport = (CheckBoxPreference) findPreference("use_on_airport");
        mOnAirport.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if((Boolean) newValue) {
                    if(PrefUtils.isAirportModul()){
                        PrefUtils.setAirport(true);
                        ((CheckBoxPreference) preference).setChecked(true);
                    }
                    else{
                        Toast.makeText( SettingsOldActivity.getContext(), R.string.dont_have_modul, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    // Turning the option off needs no module check, so it always takes effect.
                    PrefUtils.setAirport(false);
                    ((CheckBoxPreference) preference).setChecked(false);
                }
                return false;
            }
        });
        // The summaries are read once, when the screen is created. Codes changed while the screen
        // is open show up only the next time it is created.
        findPreference("contract_code").setSummary(PrefUtils.getContractCode());
        findPreference("store_code").setSummary(PrefUtils.getStoreCode());
        findPreference("partner_code").setSummary(PrefUtils.getPartnerCode());

    }

}
