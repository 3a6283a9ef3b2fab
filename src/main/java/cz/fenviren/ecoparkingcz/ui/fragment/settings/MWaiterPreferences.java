/*
 * Builds the mWaiter settings screen: it styles the action bar, makes sure at least one device id
 * is stored, and shows the Wi-Fi address and the port. On creation, a stored id of "-1" is
 * replaced by a fresh four-digit id. Clicking the id opens a dialog that can append another random
 * id to the comma-separated list or drop the last one. Port edits are stored through PrefUtils and
 * shown by the static setPortSummary, which reads the static port field assigned in onCreate and
 * posts to the SettingsOldActivity UI thread.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.util.Random;

public class MWaiterPreferences extends PreferenceFragment {
    /**
     * Static so that setPortSummary can reach it without an instance; it stays null until onCreate
     * has run, and the inner try in setPortSummary then swallows the resulting exception.
     */
    static EditTextPreference port;

    @Override
    public void onResume() {
        // Zeroes the padding of the parent of this fragment's view, so the preference rows reach
        // the edges of the container.
        if (getView() != null) {
            View listView = (View) getView().getParent();
            if (listView != null) {
                listView.setPadding(0, 0, 0, 0);
            }
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_mwaiter);
        // Any exception during action bar styling, such as a missing action bar, is swallowed so
        // the preferences below are still set up.
        try {
            getActivity().getActionBar().setIcon(R.drawable.premium2_cerna);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" +getString(R.string.mwaiter)+ "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {
        }
        final Preference id = findPreference("mwaiter_id");
        String ida = PrefUtils.getMWaiterId();
        // "-1" marks that no id is stored yet. Each of the four characters is drawn from the ten
        // digits, so an id like "0042" can occur; it is kept as a string, so the leading zeros
        // survive.
        if (ida.equals("-1")) {
            char[] chars = "1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 4; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            ida = sb.toString();
            PrefUtils.setMWaiterId(ida);
        }
        id.setSummary(ida);
        id.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Counts the stored ids by splitting on commas: "1234" gives 1 and "1234,5678"
                // gives 2.
                int ids = PrefUtils.getMWaiterId().split(",").length;
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.number_of_fw)
                        .content(ids + "")
                        .positiveText(R.string.add)
                        .negativeText(R.string.cancel)
                        .neutralText(R.string.delete)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                char[] chars = "1234567890".toCharArray();
                                StringBuilder sb = new StringBuilder();
                                Random random = new Random();
                                for (int i = 0; i < 4; i++) {
                                    char c = chars[random.nextInt(chars.length)];
                                    sb.append(c);
                                }
                                String output = sb.toString();
                                // Appends the new id after a comma, so "1234" becomes, for
                                // example, "1234,0981"; an existing id can be drawn again, and
                                // duplicates are not checked.
                                PrefUtils.setMWaiterId(PrefUtils.getMWaiterId() + "," + output);
                                id.setSummary(PrefUtils.getMWaiterId());
                            }
                        }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Drops only the last id and keeps the rest in order: "1234,5678,9012"
                        // becomes "1234,5678". With a single id the length check fails, so at
                        // least one id always remains.
                        String[] idParts = PrefUtils.getMWaiterId().split(",");
                        if (!(idParts == null) && idParts.length > 1) {
                            String x = "";
                            for (int i = 0; i < idParts.length - 1; i++) {
                                x = x + (i == 0 ? "" : ",") + idParts[i];
                            }
                            PrefUtils.setMWaiterId(x);
                            id.setSummary(PrefUtils.getMWaiterId());
                        }


                    }
                }).show();
                // Returning false leaves the click unmarked as handled, so the preference's
                // default click handling still runs after the dialog is shown.
                return false;
            }
        });
        Preference ip = findPreference("mwaiter_ip");

        // The integer address from the Wi-Fi connection info is formatted as a dotted quad. It is
        // read once here and is not refreshed while the screen stays open.
        ip.setSummary(Formatter.formatIpAddress(((WifiManager) App.getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress()));

        port = (EditTextPreference) findPreference("mwaiter_port");
        setPortSummary(PrefUtils.getMWaiterPort());
        port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setMWaiterPORT(String.valueOf(newValue));
                setPortSummary(PrefUtils.getMWaiterPort());
                // Returning false stops the framework from persisting newValue itself; the value
                // is stored through PrefUtils and the summary is refreshed from that stored copy.
                return false;
            }
        });


    }

    /**
     * Can be called from outside the fragment thread, because the summary change is posted to the
     * SettingsOldActivity UI thread. The outer try swallows a failed cast or a missing activity
     * context.
     */
    public static void setPortSummary(final String portik) {
        try {
            ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        port.setSummary(portik);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
