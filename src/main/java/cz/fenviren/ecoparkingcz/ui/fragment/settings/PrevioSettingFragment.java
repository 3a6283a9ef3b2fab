/*
 * Connects a settings screen to a Previo connection test. Changing check_connection creates a new
 * APICallManager and runs POSTHotelInfoRequest with this fragment as listener. Exactly one of the
 * two callbacks then shows a toast through the application context and finishes the task on that
 * same manager.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Previo.POSTHotelInfoRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Shows the stored Previo login and hotel id. The check_connection preference starts a hotel info
 * request; its answer is shown in a toast.
 */
public class PrevioSettingFragment extends PreferenceFragment implements APICallListener {
    /**
     * Replaced on each check. Both callbacks finish their task through it, so it has to be
     * assigned before executeTask is called, as the listener below does.
     */
    protected APICallManager mApiCallManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_previo);


        Preference pref = findPreference("check_connection");
        // The hotel info request checks the stored login, password and hotel id. Returning false
        // leaves the preference value unchanged.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                mApiCallManager = new APICallManager();
                mApiCallManager.executeTask(new POSTHotelInfoRequest(), PrevioSettingFragment.this);

                return false;
            }
        });
        Preference previo_login = findPreference("login_previo");
        // Summaries are read once in onCreate and are not refreshed while the screen stays open.
        previo_login.setSummary(PrefUtils.getPrevioLogin());

        Preference previo_id = findPreference("hotel_id_previo");
        previo_id.setSummary(PrefUtils.getPrevioID());
    }

    /**
     * The connection works when Previo answers "ok" for the stored hotel.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        // An error response short-circuits before the cast to GeneralEntity. A null response text
        // also counts as failure, because "ok" is the receiver of equals.
        boolean ok = !response.isError() && "ok".equals(((GeneralEntity) response.getResponseObject()).getResponse());
        Toast.makeText(App.getContext(), ok ? R.string.previo_connection_ok : R.string.previo_connection_failed, Toast.LENGTH_LONG).show();
        // The task is finished after the toast on this path as well as on the failure path.
        mApiCallManager.finishTask(task);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        // Any failure, whatever its status or exception, gives the same failure toast as a
        // non-"ok" answer.
        Toast.makeText(App.getContext(), R.string.previo_connection_failed, Toast.LENGTH_LONG).show();
        mApiCallManager.finishTask(task);
    }
}
