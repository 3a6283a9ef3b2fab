/*
 * Retained dialog fragment showing licence data and the state of each paid module, with buttons to
 * enter a CD key or send a licence request. onCreateDialog inflates the licence layout, fills in
 * the key, hardware ID, first-registration date and device, and lists six module entries in a
 * horizontal RecyclerView. Each module's active flag is read from PrefUtils only when the dialog
 * is built. The negative button opens a key-entry dialog, and the neutral button opens a form with
 * a description field and a spinner whose choice is tracked through onItemSelected. Both send
 * their request by putting a new APICallManager into a static field of PexesoActivity and running
 * it against the running instance.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Modul;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.LicenceDetailAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A dialog displaying licence details for the user.
 */
public class LicenceDialog extends DialogFragment implements AdapterView.OnItemSelectedListener {
    public static String TAG = LicenceDialog.class.getSimpleName();
    public static String ARGUMENT = "LicenceDialog";
    private View dialogView;
    /**
     * Set only when the request form is opened in onNeutral; onItemSelected reads items from it,
     * so a selection before that form exists would find it null.
     */
    static ArrayAdapter<CharSequence> adapterr;
    /**
     * Replaced with the newly built dialog on each onCreateDialog call.
     */
    private static MaterialDialog matdit;
    /**
     * Text of the selected spinner entry, sent with the licence request; set to the first entry
     * when the form opens.
     */
    String spinner_res;
    EditText mDescription;

    public static LicenceDialog newInstance() {
        return new LicenceDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment alive across configuration changes, which is
        // why onDestroyView clears the dismiss message.
        setCancelable(true);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(true);

    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the teardown of a retained fragment's view from
        // dismissing the dialog, so it reappears after rotation instead of closing.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Picks a dialog theme by API level: at 14 or above the device-default light or dark dialog,
     * at 11 to 13 the Holo one, and below 11 the plain dialog theme, which ignores light.
     */
    @SuppressWarnings("deprecation")
	private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= 14) {
            if (light) {
                return android.R.style.Theme_DeviceDefault_Light_Dialog;
            } else {
                return android.R.style.Theme_DeviceDefault_Dialog;
            }
        } else if (Build.VERSION.SDK_INT >= 11) {
            if (light) {
                return android.R.style.Theme_Holo_Light_Dialog;
            } else {
                return android.R.style.Theme_Holo_Dialog;
            }
        } else {
            return android.R.style.Theme_Dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle dialogBuilder) {
        // Every dialog here is built with light set to true, so only the light variants are used.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), getTheme(true));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctw);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        dialogView = layoutInflater.inflate(R.layout.licence_dialog, null);

		TextView licence = (TextView) dialogView.findViewById(R.id.licence);
		TextView hwid = (TextView) dialogView.findViewById(R.id.hwid);
		TextView date = (TextView) dialogView.findViewById(R.id.date);
		TextView device = (TextView) dialogView.findViewById(R.id.device);
        // Reverse layout in horizontal mode places items from the end, so the first module in
        // mList appears at the far end of the row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.HORIZONTAL, true);

        licence.setText(PrefUtils.getLicenceKey());
		hwid.setText(App.getHWID());

		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		Date castecna = new Date();
		// The stored first-registration time is treated as epoch milliseconds and printed as
		// two-digit day, two-digit month and four-digit year.
		castecna.setTime(PrefUtils.getDateOfFirstRegistration());

		date.setText(sdf.format(castecna));
		device.setText(android.os.Build.BRAND + " - " + android.os.Build.MODEL);

        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);

        // Entries are added in a fixed order of six: the unlimited module, customers, backup,
        // storage, calculator and the user-statistics entry; the adapter shows them in that order.
        List<Modul> mList = new ArrayList<>();


        Modul modulPexeso = new Modul();
        modulPexeso.setActive(PrefUtils.getModulUnlimited());
        modulPexeso.setUrl("https://www.vendor.example/software/pexeso/");
        modulPexeso.setImage(R.drawable.ic_icons_pexeso);
        modulPexeso.setName("PEXESO");
        mList.add(modulPexeso);

        Modul modulCustomers = new Modul();
        modulCustomers.setActive(PrefUtils.getModulCustomers());
        modulCustomers.setUrl("https://www.vendor.example/software/loyalty-program/");
        modulCustomers.setImage(R.drawable.ic_zakaznici);
        modulCustomers.setName(App.getStr(R.string.Customers));
        mList.add(modulCustomers);

        Modul modulBackup = new Modul();
        modulBackup.setActive(PrefUtils.getBackupModule());
        modulBackup.setUrl("https://www.vendor.example/software/cloud-backup/");
        modulBackup.setImage(R.drawable.ic_zaloha);
        modulBackup.setName(App.getStr(R.string.preferences_backup));
        mList.add(modulBackup);

        Modul modulCP = new Modul();
        modulCP.setActive(PrefUtils.getStorage());
        modulCP.setUrl("https://www.vendor.example/software/cloud-storage/");
        modulCP.setImage(R.drawable.ic_icons_pexeso_cp);
        modulCP.setName(App.getStr(R.string.cp));
        mList.add(modulCP);

        Modul transfeer = new Modul();
        transfeer.setActive(PrefUtils.isBasicModule());
        transfeer.setUrl("https://www.vendor.example/software/calculator/");
        transfeer.setImage(R.drawable.ic_kalkulacka);
        transfeer.setName(App.getStr(R.string.kalkulacke));
        mList.add(transfeer);

        Modul dic = new Modul();
        dic.setActive(PrefUtils.isEetModul());
        dic.setUrl("https://www.vendor.example/software/calculator/");
        dic.setImage(R.drawable.ic_dic);
        dic.setName(App.getStr(R.string.user_stat));
        mList.add(dic);

        LicenceDetailAdapter adapter = new LicenceDetailAdapter(mList);
        recyclerView.setAdapter(adapter);

        // With autoDismiss off, pressing a button does not close the dialog by itself, so each
        // callback below calls dismiss explicitly.
        builder.title(R.string.licence_details)
                .customView(dialogView, false)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cd_key)
                .neutralText(R.string.send_info)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // A CD key can be entered only once; when PrefUtils reports it as used,
                        // only a toast is shown and no input dialog opens.
                        if (PrefUtils.isCdkey()) {
                            Toast.makeText(App.getContext(), R.string.cd_key_has_been_used, Toast.LENGTH_SHORT).show();
                        } else {
                            // The key dialog is built on the running PexesoActivity rather than on
                            // this fragment, so it stays open after this dialog is dismissed
                            // below.
                            new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                    .title(R.string.preferences_cdkey)
                                    .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                    .inputRange(19, 50)
                                    .input(App.getStr(R.string.put_cd_key), "", false, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // A new manager replaces the static one on
                                            // PexesoActivity before each request, so the task runs
                                            // on a fresh instance.
                                            PexesoActivity.mAPICallManager = new APICallManager();
                                            final CdkeyRequest mZadostOLicence = new CdkeyRequest(input.toString());
                                            PexesoActivity.mAPICallManager.executeTask(mZadostOLicence, PexesoActivity.getRunningInstance());
                                        }
                                    })
                                    .show();
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // Uses the same light theme wrapper as the main dialog.
                        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), getTheme(true));
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctw);
                        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        // Reassigns dialogView to the request form, so after this the field no
                        // longer points to the licence layout.
                        dialogView = layoutInflater.inflate(R.layout.dialog_zadost_o_licenci, null);

                        mDescription = (EditText) dialogView.findViewById(R.id.send_fail_description);
                        final Spinner spinner = (Spinner) dialogView.findViewById(R.id.send_fail_spinner);
                        // Tints the backgrounds of the description field and the spinner with the
                        // same colour used for the title and buttons.
                        mDescription.getBackground().setColorFilter(getResources().getColor(R.color.awis_groups), PorterDuff.Mode.SRC_ATOP);
                        spinner.getBackground().setColorFilter(getResources().getColor(R.color.awis_groups), PorterDuff.Mode.SRC_ATOP);

                        adapterr = ArrayAdapter.createFromResource(PexesoActivity.getRunningInstance(),
                                R.array.comunication, R.layout.simple_spinner_item);
                        adapterr.setDropDownViewResource(R.layout.spinner_dropdown_item);
                        spinner.setAdapter(adapterr);
                        spinner.setOnItemSelectedListener(LicenceDialog.this);
                        // Setting the value now means that submitting without touching the spinner
                        // sends the first entry of the communication array.
                        spinner_res = adapterr.getItem(0).toString();

                        // Only this ScrollView from the inflated form is passed as the custom
                        // view.
                        ScrollView failFormView = (ScrollView) dialogView.findViewById(R.id.fail_form);

                        builder.title(R.string.send_backup)
                                .titleColorRes(R.color.awis_groups)
                                .backgroundColorRes(R.color.white)
                                .widgetColorRes(R.color.white)
                                .positiveColorRes(R.color.awis_groups)
                                .negativeColorRes(R.color.awis_groups)
                                .customView(failFormView, false)
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Both branches close the form; when offline the request
                                        // is dropped and the typed description is lost.
                                        if (NetworkingUtils.INSTANCE.isOnline()) {
                                            PexesoActivity.mAPICallManager = new APICallManager();
                                            // The description text and the chosen spinner entry
                                            // are read only when OK is pressed, so later edits
                                            // before pressing are included.
                                            final PostZadostLicenceRequest mZadostOLicence = new PostZadostLicenceRequest(mDescription.getText().toString(),
                                                    spinner_res);
                                            PexesoActivity.mAPICallManager.executeTask(mZadostOLicence, PexesoActivity.getRunningInstance());
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    }
                                }).show();
                        // The form is shown first; this licence dialog is then dismissed, and the
                        // form stays open because it is a separate dialog.
                        super.onNeutral(dialog);
                        dialog.dismiss();
                    }
                });
        matdit = builder.build();
        return matdit;


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Maps the spinner position to the text of the same entry in adapterr, so spinner_res
        // always holds the label of the current choice.
        spinner_res = adapterr.getItem(position).toString();
    }

    /**
     * Leaves spinner_res unchanged, so the last chosen entry is still the one sent.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
