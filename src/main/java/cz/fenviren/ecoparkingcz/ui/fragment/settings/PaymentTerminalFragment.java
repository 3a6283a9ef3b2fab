/*
 * Builds the payment terminal settings screen: terminal IP, port, Bluetooth MAC, connection type,
 * terminal type, a use checkbox, and an action entry that can test or update the terminal. Each
 * change listener writes the value through PrefUtils, updates the summary itself and returns
 * false, so the framework does not persist the value on its own. Whether the IP, port, Bluetooth
 * and connection entries are enabled depends on the use flag, the type "Fiskal pro" and the
 * connection "Ethernet" or "Bluetooth". The static progress helpers share the single matt field
 * and post to the SettingsOldActivity UI thread, so other code can show and close the wait
 * dialogs.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.BluetoothDeviceEntity;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

public class PaymentTerminalFragment extends PreferenceFragment {

    /**
     * Holds the most recently shown progress dialog. Each makeProgress variant overwrites it, and
     * dismistakeProgress acts only on whichever dialog is stored here.
     */
    static MaterialDialog matt;

    /**
     * Closes any previous dialog first, then shows a determinate progress bar whose maximum is
     * howMuch. Because cancelable and autoDismiss are false, neither the back key nor an outside
     * touch closes it; only dismistakeProgress does.
     */
    public static void makeProgress(final int howMuch) {
        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();
                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .content(R.string.please_wait_to_restart)
                        .progress(false, howMuch, true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Indeterminate variant with no content text; unlike the int overload, it replaces matt
     * without first closing a dialog already stored there.
     */
    public static void makeProgress() {
        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Same indeterminate dialog as makeProgress(), but with the export message as content.
     */
    public static void makeProgress1() {
        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.wait)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .content(R.string.export_in_progress)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Runs on the calling thread rather than being posted. Cancelable is set first because the
     * dialog was built non-cancelable; an exception, such as matt still being null, is swallowed.
     */
    public static void dismistakeProgress() {
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs_payment_terminal);

        final EditTextPreference ip = (EditTextPreference) findPreference("ip_terminal");
        ip.setSummary(PrefUtils.getIpTerminal());
        ip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setIpTerminall(newValue.toString());
                preference.setSummary(newValue.toString());
                // Returning false keeps the framework from writing newValue; PrefUtils holds the
                // value, and the summary is set by hand.
                return false;
            }
        });

        final EditTextPreference port = (EditTextPreference) findPreference("port_terminal");
        port.setSummary(PrefUtils.getPortTerminal());
        port.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setPortTerminall(newValue.toString());
                preference.setSummary(newValue.toString());
                return false;
            }
        });

        final ListPreference bt = (ListPreference) findPreference("mac_terminal");
        bt.setSummary(PrefUtils.getMACTerminal());

        // Names become the visible entries and addresses the stored values, index by index, so the
        // summary shows the chosen MAC address rather than the device name.
        final BluetoothDeviceEntity list = BluetoothPrinterService.getSSIDList3();
        bt.setEntries(list.getNames());
        bt.setEntryValues(list.getAddresses());
        bt.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String val = (String) newValue;
                PrefUtils.setMACTerminal(val);
                bt.setSummary(val);
                return false;
            }
        });
        final Preference try1 = findPreference("try_terminal");
        try1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The neutral label defaults to cancel and becomes update only when the terminal
                // is in use and its type is "Ingenico"; in that case App.disableMint() runs as
                // soon as the dialog is opened, whatever button is pressed next.
                int a = R.string.cancel;
                if (PrefUtils.isTerminalUsed()) {
                    switch (PrefUtils.getTypePaymentTerminal()) {
                        case "Ingenico":
                            a = R.string.update;
                            App.disableMint();
                            break;
                    }
                }
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.action)
                        .positiveText(R.string.try_conncetion)
                        .neutralText(a)
                        .negativeColorRes(R.color.parking_accent)
                        .positiveColorRes(R.color.black)
                        .neutralColorRes(R.color.black)
                        .widgetColorRes(R.color.parking_accent)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The current SettingsOldActivity is handed to mPOSValuest before
                                // the terminal settings are started.
                                mPOSValuest.setActivity((SettingsOldActivity) SettingsOldActivity.getContext());
                                mPOSValuest.getsMPOS().startTerminalSettings();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Update runs only for Ingenico when the terminal is in use.
                                // Otherwise the button only closes the dialog.
                                switch (PrefUtils.isTerminalUsed() ? PrefUtils.getTypePaymentTerminal() : "") {
                                    case "Ingenico":
                                        // The spinner is shown before the update call; this class
                                        // does not close it itself.
                                        makeProgress();
                                        mPOSValuest.setActivity((SettingsOldActivity) SettingsOldActivity.getContext());
                                        mPOSValuest.getsMPOS().update();
                                        break;
                                }
                            }
                        })
                        .show();

                // Returning false leaves the click unmarked as handled.
                return false;
            }
        });
        final ListPreference connection = (ListPreference) findPreference("conection_payment_terminal");
        connection.setSummary(PrefUtils.getConnectionTerminal());

        connection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setConnectionTerminal(newValue.toString());
                preference.setSummary(newValue.toString());
                // Only the connection value decides the state here: "Ethernet" enables port and IP
                // and disables Bluetooth, "Bluetooth" does the reverse, and any other value
                // disables all three. The use flag and terminal type are not consulted.
                if (PrefUtils.getConnectionTerminal().equals("Ethernet")) {
                    port.setEnabled(true);
                    ip.setEnabled(true);
                    bt.setEnabled(false);
                } else if (PrefUtils.getConnectionTerminal().equals("Bluetooth")) {
                    bt.setEnabled(true);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                } else {
                    bt.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                }
                return false;
            }
        });


        final CheckBoxPreference useTerminalPref = (CheckBoxPreference) findPreference("use_payment_terminal");
        useTerminalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean boo = (Boolean) newValue;
                PrefUtils.setTerminalUsed(boo);
                // The box is checked by hand, because returning false stops the framework from
                // updating it.
                useTerminalPref.setChecked(boo);
                // Port and IP are enabled only when the terminal is used, the type is "Fiskal pro"
                // and the connection is "Ethernet"; any other combination disables them.
                if (boo && PrefUtils.getTypePaymentTerminal().equals("Fiskal pro") && PrefUtils.getConnectionTerminal().equals("Ethernet")) {
                    port.setEnabled(true);
                    ip.setEnabled(true);
                    bt.setEnabled(false);
                } else {
                    bt.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                }
                // The Bluetooth state set above is overridden here. For a used "Fiskal pro"
                // terminal, Bluetooth is off and the connection entry is on; otherwise the
                // reverse. Unchecking the box therefore leaves Bluetooth enabled and the
                // connection entry disabled.
                if (boo && PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")) {
                    bt.setEnabled(false);
                    connection.setEnabled(true);
                } else {
                    bt.setEnabled(true);
                    connection.setEnabled(false);
                }
                return false;
            }
        });

        final ListPreference typePref = (ListPreference) findPreference("type_payment_terminal");
        typePref.setSummary(PrefUtils.getTypePaymentTerminal());

        typePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setTypePaymentTerminal(newValue.toString());
                preference.setSummary(newValue.toString());
                // For "Fiskal pro", port and IP are switched on only when the connection is
                // "Ethernet"; with any other connection they keep their current state. The use
                // flag is not checked on this path.
                if (newValue.toString().equals("Fiskal pro")) {
                    connection.setEnabled(true);
                    if (PrefUtils.getConnectionTerminal().equals("Ethernet")) {
                        port.setEnabled(true);
                        ip.setEnabled(true);
                    }
                    bt.setEnabled(false);
                } else {
                    connection.setEnabled(false);
                    port.setEnabled(false);
                    ip.setEnabled(false);
                    bt.setEnabled(true);
                }
                return false;
            }
        });


        // Initial state on creation: port and IP need all three conditions, and the connection
        // entry needs the use flag plus "Fiskal pro". The Bluetooth entry keeps its state from the
        // XML.
        if (PrefUtils.isTerminalUsed() && PrefUtils.getTypePaymentTerminal().equals("Fiskal pro") && PrefUtils.getConnectionTerminal().equals("Ethernet")) {
            port.setEnabled(true);
            ip.setEnabled(true);
        } else {
            port.setEnabled(false);
            ip.setEnabled(false);
        }

        if (PrefUtils.isTerminalUsed() && PrefUtils.getTypePaymentTerminal().equals("Fiskal pro")) {
            connection.setEnabled(true);
        } else {
            connection.setEnabled(false);
        }
    }
}
