/*
 * Support section of the old settings screen. It loads prefs_support, styles the action bar, and
 * binds each preference to opening a web page, the contact dialog, or the licence dialog. The
 * contact dialog's neutral button holds a service entry: three long presses open a numeric prompt,
 * and the matching code writes the stored mPOS communication log to a CSV file and offers it for
 * sharing. The fragment is also the APICallListener for the licence flow. Each finished task is
 * routed by its request class to the CD key or licence handler and then released through the
 * static mAPICallManager, which exists only after the licence preference has been clicked.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.mPOS;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicencePrefDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SupportPreferenceFragment extends PreferenceFragment implements APICallListener {

    /**
     * Long presses on the contact dialog's web button. It is reset to 0 each time the dialog opens
     * and after a wrong code.
     */
    int servisMenuClickCounter = 0;
    /**
     * Static, so every instance shares it. It stays null until the licence preference is clicked,
     * yet both API callbacks call finishTask on it.
     */
    protected static APICallManager mAPICallManager;


    @Override
    public void onResume() {
        // getView() is null before the view exists, hence the checks before clearing the parent's
        // padding.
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
        addPreferencesFromResource(R.xml.prefs_support);
        // Action bar styling is best effort. getActionBar may return null, and any exception is
        // ignored so the preferences still work.
        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0023);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            // The title is wrapped in an HTML font tag so it renders white.
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.preferences_category_support) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {
        }


        // findPreference returns null for a key missing from prefs_support, which would throw
        // here. Each key must match the XML.
        findPreference("pref_about_pexeso").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.parking-app.example"));
                startActivity(browserIntent);
                return true;
            }
        });

        findPreference("ContactBussinessDepartment").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showContactDialog();

                return true;
            }
        });

        // This preference and the next one open the same page.
        findPreference("pref_cooperation").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example"));
                startActivity(browserIntent);
                return true;
            }
        });

        findPreference("pref_fenviren").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example"));
                startActivity(browserIntent);
                return true;
            }
        });


        findPreference("pref_compatible_hw").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://eshop.pos-hardware.example/hardware/47-mobilni-pokladna-t1-s-vestavanou-termotiskarnou.html"));
                startActivity(browserIntent);
                return true;
            }
        });

        // The licence dialog hands the answers to its CD key and licence request to this screen.
        findPreference("pref_licence").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // A new manager is created on every click and replaces the static one that the
                // callbacks below finish tasks on.
                mAPICallManager = new APICallManager();
                LicencePrefDialog dialog = LicencePrefDialog.newInstance();
                dialog.setTargetFragment(SupportPreferenceFragment.this, 0);
                dialog.show(getFragmentManager(), LicencePrefDialog.TAG);
                return true;
            }
        });


    }

    /**
     * Creates contact dialog.
     */
    public void showContactDialog() {
        // Built on SettingsOldActivity's static context rather than getActivity(). Mail goes
        // through a chooser, web opens a page, and cancel only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsOldActivity.getContext());
        builder.setTitle(getResources().getString(R.string.contact_sales_department));
        builder.setPositiveButton(R.string.by_email, (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@app-vendor.example"));
            SettingsOldActivity.getContext().startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_mail) + "..."));
        });
        builder.setNeutralButton(R.string.web, (dialog, which) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/parking-app")));
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });

        // The dialog must be shown before getButton can return its buttons. Before show() it
        // returns null.
        final AlertDialog ad = builder.create();
        ad.show();

        servisMenuClickCounter = 0;

        // A normal click on this button still opens the web page. Returning true consumes the long
        // press, so it does not also count as a click.
        ad.getButton(DialogInterface.BUTTON_NEUTRAL).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                servisMenuClickCounter += 1;


                // Only exactly the third long press opens the prompt. Later presses do nothing
                // until the counter resets, either by reopening the contact dialog or after a
                // wrong code.
                if (servisMenuClickCounter == 3) {
                    AlertDialog.Builder builder_servis = new AlertDialog.Builder(SettingsOldActivity.getContext());
                    builder_servis.setTitle(R.string.service_dialog_title);

                    final EditText pw_input = new EditText(SettingsOldActivity.getContext());
                    // Numeric keyboard with masked input.
                    pw_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    pw_input.setHint(R.string.service_login_hint);

                    builder_servis.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    });

                    // The empty listener only makes the button appear. The listener set on the
                    // button after show() replaces the default handling, so this dialog closes
                    // only through the explicit dismiss calls.
                    builder_servis.setPositiveButton(R.string.ok, (dialog, which) -> {
                    });

                    final AlertDialog ad_servis = builder_servis.create();
                    // Puts 25 pixels of spacing on each side of the input.
                    ad_servis.setView(pw_input, 25, 25, 25, 25);
                    ad_servis.show();

                    ad_servis.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The input is trimmed before comparison. A match closes both
                            // dialogs and exports the payment terminal's communication log.
                            if (pw_input.getText().toString().trim().equals("123")) {
                                ad_servis.dismiss();
                                ad.dismiss();
                                makeExportForCSOB();

                            } else {
                                // A wrong code resets the counter and closes both dialogs, so
                                // three more long presses are needed after reopening.
                                servisMenuClickCounter = 0;
                                ad_servis.dismiss();
                                ad.dismiss();
                                Toast.makeText(SettingsOldActivity.getContext(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                }

                return true;
            }
        });

    }


    /* CSV export of the mPOS terminal communication log */
    public static void makeExportForCSOB(){


        // Builds a CSV with a header row and one row per stored mPOS record: time, message and
        // direction. Every field is in double quotes and every row ends with CRLF. A null or empty
        // list leaves the data empty, so the file is written empty. The method is static, so it
        // uses the App and SettingsOldActivity contexts instead of the fragment.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        DecimalFormat dc = new DecimalFormat("###.00");

        StringBuilder data = new StringBuilder();

        List<mPOS> list = AppStorage.Mpos.getAll();
        if (list != null && !list.isEmpty()) {

            // prvni radek s nazvy sloupcu
            data.append("\"");
            data.append("ČAS");
            data.append("\"");

            data.append(",");
            data.append("\"");
            data.append("ZPRÁVA");
            data.append("\"");
            data.append(",");
            data.append("\"");
            data.append("SMĚR KOMUNIKACE");
            data.append("\"");
            data.append("\r\n");

            for(mPOS mpos : list) {
                data.append("\"");
                data.append(simpleDateFormat.format(mpos.getDate()));
                data.append("\"");
                data.append(",");

                data.append("\"");
                // String.valueOf turns a null message into the text "null". Embedded quotes are
                // doubled for CSV, so ab"c is written as "ab""c".
                data.append(String.valueOf(mpos.getMessage()).replace("\"", "\"\""));
                data.append("\"");

                data.append(",");

                data.append("\"");
                data.append((mpos.isOutGoing() == false) ? "Z PEXESA" : "Z TERMINÁLU");
                data.append("\"");
                data.append("\r\n");
            }
        }

        File myFile = null;
        try {
            // Fixed name in the external storage root. FileOutputStream truncates an existing
            // file, and if creation fails the method returns without sharing.
            myFile = new File(Environment.getExternalStorageDirectory(), "MPOSkomunikace.csv");
            if (!myFile.exists())
                if (!myFile.createNewFile())
                    return;

            OutputStream operation = new FileOutputStream(myFile);
            try {
                // getBytes uses the platform default charset, which on Android is UTF-8, for the
                // accented header text.
                operation.write(data.toString().getBytes());
            } finally {
                operation.close();
            }

        } catch (Exception e) {
            // A write error only shows a toast. The share step below still runs if the file
            // exists.
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();

        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (myFile.exists()) {
                intent.setType("application/txt");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + myFile.getPath()));
                intent.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.storage));
                intent.putExtra(Intent.EXTRA_TEXT, App.getStr(R.string.state_of_storage) + " " + simpleDateFormat.format(new Date()));
                SettingsOldActivity.getContext().startActivity(Intent.createChooser(intent, App.getStr(R.string.share)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Zpracuje odpoved z APICallManager
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus responseStatus, Response<?> response) {
        // Matching is by exact class, so a subclass of either request type is not routed.
        // finishTask runs for every task, whether it matched or not.
        if (task.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
            handleZadostOLicenciResponse((Response<GeneralEntity>) response, task, responseStatus);
        }
        if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
            handleCDkeyResponse((Response<cdKeyEntity>) response, task, responseStatus);
        }

        mAPICallManager.finishTask(task);
    }

    /**
     * Odpoved na overeni CD key
     */
    private void handleCDkeyResponse(Response<cdKeyEntity> response, APICallTask task, ResponseStatus responseStatus) {
        // A failed call or a false result clears the CD key flag. Only a true result sets it and
        // opens InstallActivity.
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            PrefUtils.setCdkey(false);
        } else {
            // Repeats the class check that onAPICallRespond already made, so on this path it is
            // always true.
            if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
                if (response.getResponseObject().isResult()) {
                    PrefUtils.setCdkey(true);
                    SettingsOldActivity.getContext().startActivity(new Intent(SettingsOldActivity.getContext(), InstallActivity.class));
                } else { // vypiseme, ze spatny kod
                    PrefUtils.setCdkey(false);
                    Toast.makeText(App.getContext(), R.string.wrong_cdkey, Toast.LENGTH_LONG).show();

                }
            }
        }
    }

    /**
     * Zaslana zadost o licenci - vypise hlasku, ze se odeslalo
     */
    private void handleZadostOLicenciResponse(Response<GeneralEntity> response, APICallTask task, ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (task.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
                GeneralEntity requestObject = response.getResponseObject();
                // The success toast appears only when the reply text equals "ok". Any other reply,
                // or a null object, shows nothing.
                if (requestObject != null) {
                    if (requestObject.getResponse().equals("ok"))
                        Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus responseStatus, Exception e) {
        // Only a failed CD key call is reported and clears the flag. A failed licence request is
        // finished without a message.
        if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
            PrefUtils.setCdkey(false);
        }
        mAPICallManager.finishTask(task);
    }


}
