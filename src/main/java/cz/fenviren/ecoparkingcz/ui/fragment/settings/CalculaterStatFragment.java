/*
 * Statistics menu screen. Four entries each open an analysis activity through one shared
 * click-listener helper, and a fifth opens the turnover configuration dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorItemsStatsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorStatsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsDepositeCalActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TurnoverGroupsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.TurnoverDialog;

public class CalculaterStatFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_cal_stats);

        setPreferenceAction("pref_statistics_old", CalculatorStatsActivity.class);
        setPreferenceAction("pref_statistics_transactions", StatsDepositeCalActivity.class);
        setPreferenceAction("pref_statistics_items", CalculatorItemsStatsActivity.class);
        setPreferenceAction("pref_statistics_turnover_groups", TurnoverGroupsActivity.class);
        // Returning false after showing the dialog reports the click as not handled, so the
        // preference's default click handling still runs.
        findPreference("pref_statistics_turnover_config").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is shown through the settings activity's fragment manager, reached
                // through its static context, so that activity must be the current one.
                TurnoverDialog.newInstance(true).show(((SettingsOldActivity) SettingsOldActivity.getContext()).getFragmentManager(), TurnoverDialog.TAG);
                return false;
            }
        });
    }

    /**
     * Binds a preference key to the activity it opens. Each key must exist in the loaded XML,
     * because a missing key gives null from findPreference and setting the listener on it throws.
     */
    private void setPreferenceAction(String key, final Class<? extends Activity> activityClass) {
        findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), activityClass);
                startActivity(intent);
                // Returning true marks the click as handled, so no default action follows the
                // activity start.
                return true;
            }
        });
    }
}
