/*
 * Help-centre screen with four actions: getting a remote-support app, downloading a support
 * add-on, calling the support line, and sending the database to support. On Android 6 and later,
 * calling asks for the phone permission at runtime and places the call in
 * onRequestPermissionsResult. Sending collects a type and description in a dialog and keeps them
 * in static fields exposed by getters. It then switches the export destination to cloud and runs
 * the export on a worker thread behind a progress dialog. The earlier destination is restored
 * afterwards.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.backup.AvailableBackupsResponse;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.text.SimpleDateFormat;

public class CenterOfHelpFragment extends PreferenceFragment implements AdapterView.OnItemSelectedListener {

    private final static SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("HH:mm, dd MMMM yyyy");
    /**
     * Number dialled by both call paths. It is public and not final, so any code can replace it
     * before a call.
     */
    public static String SUPPORT_PHONE_NUMBER = "+420555000111";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 321 matches the one the call listener passes to requestPermissions. Results
        // with any other code are ignored.
        switch (requestCode) {
            case 321:
                // Only the first entry is checked, since the request asks for CALL_PHONE alone. A
                // denied request, or empty arrays from a cancelled one, places no call.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CALL_PHONE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SUPPORT_PHONE_NUMBER));
                    // NEW_TASK is set because the call is started from the application context
                    // rather than from an activity.
                    call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(call);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.center_of_help);
        try{
            getActivity().getActionBar().setIcon(R.drawable.new_0023);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.preferences_help_centre_title) + "</font>"));
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getActivity().setTheme(R.style.PreferencesThemeOld);
            getActivity().setTheme(R.style.PreferencesThemeOldBlack);
        }catch (Exception ignored){}

        App.getContext().getResources();
        // Tries options in order until one is available. First it launches the installed support
        // app. If that is missing but the store app is installed, it opens the support app's store
        // page. Next it launches another market package if present. Last it opens a direct
        // download link. Failures of the view intents are only logged.
        findPreference(PrefUtils.SUPPORT_DOWNLOAD).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = SettingsOldActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    intent = SettingsOldActivity.getContext().getPackageManager()
                            .getLaunchIntentForPackage("com.android.vending");
                    if (intent != null) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market")));
                        } catch (Exception e) {
                            App.log(e.toString());
                        }
                    } else {
                        intent = SettingsOldActivity.getContext().getPackageManager().getLaunchIntentForPackage("woyou.market");
                        if (intent != null) {
                            SettingsOldActivity.getContext().startActivity(intent);
                        } else {
                            try {

                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://download.teamviewer.com/download/TeamViewerQS.apk")));
                            } catch (Exception e) {
                                App.log(e.toString());
                            }
                        }
                    }
                }
                return true;
            }
        });

        findPreference(PrefUtils.SUPPORT_UTILITY_DOWNLOAD).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A store search is the default link. Three device brands get a fixed download
                // link instead. Build.BRAND is compared with case-sensitive equals, so the
                // spelling must match exactly.
                String url = "https://play.google.com/store/search?q=QS%20Add-on";

                if (Build.BRAND.equals("asus")) {
                    url = "https://downloads.example/api/G_11.0.4045.apk";
                } else if (Build.BRAND.equals("Hannspree")) {
                    url = "https://downloads.example/api/14_11.0.5583.apk";
                } else if (Build.BRAND.equals("rk30sdk")) {
                    url = "https://downloads.example/api/3_10.0.3150.apk";
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    App.log(e.toString());
                }
                return true;
            }
        });

        findPreference("pref_call_support").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // From Android 6 on, CALL_PHONE is granted at runtime. Without it, the fragment
                // requests it and the call happens in onRequestPermissionsResult. With it, or on
                // older versions, the call starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        CenterOfHelpFragment.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 321);
                    } else {
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SUPPORT_PHONE_NUMBER));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getContext().startActivity(callIntent);
                    }
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SUPPORT_PHONE_NUMBER));
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(callIntent);
                }

                return true;
            }
        });

        // Sends the database to support: the type and description the user gives go with it.
        findPreference("pref_send_database").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog view and its widgets are rebuilt on every click and kept in fields,
                // so onItemSelected and the positive callback read the dialog that is currently
                // open.
                dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_send_database, null);
                mSpinner = (Spinner) dialogView.findViewById(R.id.spinner_support_type);
                mDescription = (EditText) dialogView.findViewById(R.id.support_description);
                adapter = ArrayAdapter.createFromResource(getActivity(), R.array.support_types, android.R.layout.simple_spinner_item);
                mSpinner.setAdapter(adapter);
                mSpinner.setOnItemSelectedListener(CenterOfHelpFragment.this);
                // spinner_res starts as the first support type, so a send made without touching
                // the spinner still carries a type. onItemSelected replaces it when the user picks
                // another.
                spinner_res = adapter.getItem(0).toString();
                // autoDismiss is off, so the dialog stays open until the positive or negative
                // handler dismisses it, and both do.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.ptitle_send_database)
                        .customView(dialogView, true)
                        .positiveText(R.string.send)
                        .negativeText(R.string.cancel)
                        .autoDismiss(false)
                        .onPositive((dialog, which) -> onSimpleDialogPositiveClick(dialog, spinner_res, mDescription.getText().toString()))
                        .onNegative((dialog, which) -> onSimpleDialogNegativeClick(dialog))
                        .show();
                return true;
            }
        });
    }

    private AsyncTask<Void, Void, AvailableBackupsResponse> mCurrentTask;

    @Override
    public void onResume() {
        super.onResume();

        // Same padding reset as in the other settings screens, so the list fills its container.
        if (getView() != null){

            View viewParent = ((View) getView().getParent());
            if (viewParent != null) {
                viewParent.setPadding(0, 0, 0, 0);
            }
        }
    }



    /**
     * Type and description of the latest send request. The public static getters expose them to
     * other code during the export.
     */
    private static String sType = null;
    private static String sDescription = null;


    private EditText mDescription;



    private Spinner mSpinner;
    private View dialogView;
    private String spinner_res = null;
    ArrayAdapter<CharSequence> adapter;


    /**
     * Progress dialog created by makeProgress on the UI thread and closed by dismistakeProgress.
     */
    private static MaterialDialog matt;

    /**
     * Posts dialog creation to the UI thread so it can be called from anywhere. The dialog cannot
     * be cancelled by the user and stays until dismistakeProgress runs.
     */
    public static void  makeProgress(){
        ((SettingsOldActivity)SettingsOldActivity.getContext()).runOnUiThread(
                new Runnable() {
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
                }
        );


    }

    /**
     * Makes the dialog cancellable before dismissing it. Any exception, such as when no dialog was
     * ever created, is swallowed.
     */
    public static void dismistakeProgress(){
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        }catch (Exception ex){}
    }


    /**
     * Order matters here. The current export destination is saved into the static backup field
     * before switching to cloud, so both the offline branch and the Export thread can put it back.
     * When offline, the destination is restored at once and a toast replaces the export.
     */
    public void onSimpleDialogPositiveClick(MaterialDialog dialog, final String type, final String description) {
        dialog.dismiss();
        sType = type;
        sDescription = description;
        SettingsOldActivity.setService(true);
        backup = PrefUtils.getExportDestination();
        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.CLOUD);
        if(NetworkingUtils.INSTANCE.isOffline()){
            PrefUtils.setExportDestination(backup);
            Toast.makeText(getActivity(),R.string.error_cannot_perform_action_offline,Toast.LENGTH_LONG).show();
        }
        else {
            PrefUtils.setTypeOfLastexport();
            // The progress dialog is requested before the export thread starts, so the thread's
            // dismiss call has a dialog to close.
            makeProgress();
            new Export().start();
        }
    }

    public static String getsType() {
        return sType;
    }

    public static void setsType(String sType) {
        CenterOfHelpFragment.sType = sType;
    }

    public static String getsDescription() {
        return sDescription;
    }

    public static void setsDescription(String sDescription) {
        CenterOfHelpFragment.sDescription = sDescription;
    }

    public void onSimpleDialogNegativeClick(MaterialDialog dialog) {
        dialog.dismiss();
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Keeps spinner_res in step with the chosen type. Child 0 is the view shown in the closed
        // spinner, so it gets recoloured.
        spinner_res = adapter.getItem(i).toString();

        ((TextView) adapterView.getChildAt(0))
                .setTextColor(getResources().getColor(R.color.parking_primary_dark));
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * Toasts are posted to the settings activity's UI thread, so the Export worker thread can call
     * this.
     */
    private static void toastMaker(final String message) {
        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingsOldActivity.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * Worker thread that runs the quick database export and records the backup time. On success it
     * shows a toast and closes the progress dialog. On any exception it closes the dialog and
     * shows the failure with its message. In both cases the saved destination is restored
     * afterwards.
     */
    class Export extends Thread {
        @Override
        public void run() {
            try {
                ExportUtils.exportDBQuick();
                PrefUtils.setLastMonthlyBackupTime();
                toastMaker(App.getStr(R.string.export_successful));
                ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismistakeProgress();
                    }
                });
            } catch (Exception e) {
                ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(CenterOfHelpFragment::dismistakeProgress);
                toastMaker(getString(R.string.export_failed) + " " + e.getLocalizedMessage());

            }
            // restore the export destination chosen before the support export
            PrefUtils.setExportDestination(backup);
            super.run();
        }
    }
    /**
     * Export destination in effect before the support send. onSimpleDialogPositiveClick writes it,
     * and the offline branch and Export read it back.
     */
    public static BackupPreferenceFragment.ExportDestination backup;

    /**
     * Picks a dialog theme by API level: device-default on 14 and up, Holo on 11 to 13, and the
     * base dialog theme below that. The flag selects the light variant on 11 and up and is ignored
     * below.
     */
    private int getTheme(boolean afterLollipop) {
        int theme;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            theme = afterLollipop ? android.R.style.Theme_DeviceDefault_Light_Dialog
                    : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            theme = afterLollipop ? android.R.style.Theme_Holo_Light_Dialog
                    : android.R.style.Theme_Holo_Dialog;
        } else {
            theme = android.R.style.Theme_Dialog;
        }

        return theme;
    }





}
