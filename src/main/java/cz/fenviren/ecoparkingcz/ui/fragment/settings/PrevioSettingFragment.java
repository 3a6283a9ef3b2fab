package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Previo.POSTHotelInfoRequest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Shows the stored Previo login and hotel id. The check_connection preference starts a hotel info
 * request.
 */
public class PrevioSettingFragment extends PreferenceFragment {
    protected APICallManager mApiCallManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_previo);


        Preference pref = findPreference("check_connection");
        // The request is only constructed, and the created object is not kept. Returning false
        // leaves the preference value unchanged.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                mApiCallManager = new APICallManager();
                new POSTHotelInfoRequest();

                return false;
            }
        });
        Preference previo_login = findPreference("login_previo");
        previo_login.setSummary(PrefUtils.getPrevioLogin());

        Preference previo_id = findPreference("hotel_id_previo");
        previo_id.setSummary(PrefUtils.getPrevioID());
    }
}
