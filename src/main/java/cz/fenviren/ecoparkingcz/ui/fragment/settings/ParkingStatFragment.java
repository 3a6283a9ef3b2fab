/*
 * Builds the statistics settings screen: one preference edits the e-mail address kept in
 * PrefUtils, and two others open the statistics activities. Clicking the e-mail entry builds an
 * AlertDialog around an EditText prefilled with the stored address. Its positive button is rewired
 * once the dialog is shown, so saving, refreshing the summary, the toast and dismissal all happen
 * in one handler. The static context, taken from SettingsOldActivity in onCreate, is used for the
 * dialog, the field and the toast.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.ParkingStatTimeActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.ParkingStatcActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

public class ParkingStatFragment extends PreferenceFragment {
    /**
     * Reassigned from SettingsOldActivity on every onCreate, so the dialogs and toasts use
     * whatever activity context that class holds at creation time.
     */
    static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_parking_stats);
        context = SettingsOldActivity.getContext();
        try {
            // Styling failures, for example a missing action bar, are swallowed so that the e-mail
            // and navigation preferences are still set up.
            getActivity().getActionBar().setIcon(R.drawable.new_0017);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getActivity().getActionBar().setTitle(getString(R.string.preferences_category_stats));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {
        }


        final Preference emailPref = findPreference("static_set_email");
        // The address edited here and used by the parking reports (ParkingStatcActivity).
        emailPref.setSummary(PrefUtils.getMyEmail());
        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                final EditText email_field = new EditText(context);
                email_field.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                email_field.setHint(getResources().getString(R.string.email));

                alertDialog
                        .setTitle(getResources().getString(R.string.statistics_email_set_title))
                        .setPositiveButton(getResources().getString(R.string.ok), null)
                        .setNegativeButton(getResources().getString(R.string.cancel), null);

                final AlertDialog dialog = alertDialog.create();
                email_field.setText(PrefUtils.getMyEmail());
                // Places the field inside the dialog with 30 px of padding on the left and right.
                dialog.setView(email_field, 30, 0, 30, 0);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // AlertDialog buttons exist only once the dialog is shown, hence the
                        // listener is set in onShow. It replaces the default handler, so the
                        // dialog closes only through the dismiss call at the end.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                PrefUtils.setMyEmail(email_field.getText().toString().trim());
                                emailPref.setSummary(PrefUtils.getMyEmail());
                                Toast.makeText(context, R.string.email_set, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
                // Marks the click as handled.
                return true;
            }
        });

        setPreferenceAction("static_by_time", ParkingStatcActivity.class);
        setPreferenceAction("static_by_time_of_the_day", ParkingStatTimeActivity.class);
    }


    /**
     * Binds a click on the preference with the given key to starting the given activity. The key
     * must exist in prefs_parking_stats, otherwise findPreference returns null here.
     */
    private void setPreferenceAction(String prefKey, final Class<? extends Activity> activityClass) {
        findPreference(prefKey).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), activityClass);
                startActivity(intent);
                return true;
            }
        });
    }
}
