/*
 * Shows a licence summary dialog with the licence key, hardware ID, first registration date,
 * device name and a horizontal list of modules whose active flags come from PrefUtils. Its three
 * buttons close it, open a CD key input dialog, or open a form that sends a licence request with a
 * description and a spinner choice. Both network requests report back to this fragment as
 * APICallListener, and it passes each result on to its target fragment. The main dialog does not
 * close on its own, so each button callback dismisses it itself.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Modul;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.LicenceDetailAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicencePrefDialog extends DialogFragment implements AdapterView.OnItemSelectedListener, APICallListener {

    public static String TAG = LicenceDialog.class.getSimpleName();
    public static String ARGUMENT = "LicenceDialog";

    private View dialogView;
    /**
     * Static, so it is shared by all instances and holds whichever dialog onCreateDialog built
     * last.
     */
    private static MaterialDialog matdit;
    APICallManager mAPICallManager;
    /**
     * Static adapter, assigned in onNeutral before it is set on the spinner, and read by
     * onItemSelected to turn a position into text.
     */
    static ArrayAdapter<CharSequence> adapterr ;
    /**
     * Text of the spinner entry that is sent with the licence request when the form's OK is
     * pressed.
     */
    String spinner_res ;
    /**
     * Assigned when the request form is built, and read only when its OK button is pressed.
     */
    EditText mDescription;


    public static LicencePrefDialog newInstance() {
        LicencePrefDialog dialog = new LicencePrefDialog();
        return dialog;
    }

    public LicencePrefDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Keeps the fragment instance, with fields such as spinner_res, across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            // Done here rather than in onCreate because getDialog returns the dialog only after
            // onCreateDialog has run.
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Clears the dismiss message of a retained dialog before its view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
    /**
     * Only one caller passes true. For example, API 21 gives Theme_DeviceDefault_Light_Dialog, API
     * 12 gives Theme_Holo_Light_Dialog, and anything below 11 gets Theme_Dialog whatever the flag
     * is.
     */
    private int getTheme(boolean isFixedHeight) {
        if (Build.VERSION.SDK_INT >= 14) {
            return isFixedHeight ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= 11) {
            return isFixedHeight ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // use context theme on which is app
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), getTheme(true));

        MaterialDialog.Builder builder = new MaterialDialog.Builder(themedContext);

        // Inflated without a parent because the view is handed to the MaterialDialog builder as
        // its custom view.
        this.dialogView = getActivity().getLayoutInflater().inflate(R.layout.licence_dialog, null);

        TextView licence = (TextView) dialogView.findViewById(R.id.licence);
        TextView hwid = (TextView) dialogView.findViewById(R.id.hwid);
        TextView date = (TextView) dialogView.findViewById(R.id.date);
        TextView device = (TextView) dialogView.findViewById(R.id.device);

        // Horizontal with reverseLayout set to true, so the list is laid out from the end and the
        // first module added, PEXESO, sits at the far end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(themedContext, LinearLayoutManager.HORIZONTAL, true);
        licence.setText(PrefUtils.getLicenceKey());
        hwid.setText(App.getHWID());


        // Formats the day, month and four-digit year separated by dots. The stored
        // first-registration value is read as milliseconds since the epoch.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Date resultdate = new Date();
        resultdate.setTime(PrefUtils.getDateOfFirstRegistration());

        date.setText(sdf.format(resultdate));
        device.setText(Build.BRAND + " - " + Build.MODEL);



        RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        // Each Modul carries an active flag, a shop page, an icon and a name. LicenceDetailAdapter
        // renders them in the order they are added here.
        List<Modul> list = new ArrayList<>();

        Modul pexeso = new Modul();
        pexeso.setActive(PrefUtils.getModulUnlimited());
        pexeso.setUrl("https://www.shop.example/software/pexeso/");
        pexeso.setImage(R.drawable.ic_icons_pexeso);
        pexeso.setName("PEXESO");
        list.add(pexeso);

        Modul customer = new Modul();
        customer.setActive(PrefUtils.getModulCustomers());
        customer.setUrl("https://www.shop.example/software/loyalty/");
        customer.setImage(R.drawable.ic_zakaznici);
        customer.setName(App.getStr(R.string.Customers));
        list.add(customer);

        Modul backup = new Modul();
        backup.setActive(PrefUtils.getBackupModule());
        backup.setUrl("https://www.shop.example/software/cloud-backup/");
        backup.setImage(R.drawable.ic_zaloha);
        backup.setName(App.getStr(R.string.preferences_backup));
        list.add(backup);

        Modul sklad = new Modul();
        sklad.setActive(PrefUtils.getStorage());
        sklad.setUrl("https://www.shop.example/software/cloud-storage/");
        sklad.setImage(R.drawable.ic_icons_pexeso_cp);
        sklad.setName(App.getStr(R.string.cp));
        list.add(sklad);

        Modul cal = new Modul();
        cal.setActive(PrefUtils.isBasicModule());
        cal.setUrl("https://www.shop.example/software/calculator/");
        cal.setImage(R.drawable.ic_kalkulacka);
        cal.setName(App.getStr(R.string.kalkulacke));
        list.add(cal);


        Modul user_stat = new Modul();
        user_stat.setActive(PrefUtils.isEetModul());
        user_stat.setUrl("https://www.shop.example/software/calculator/");
        user_stat.setImage(R.drawable.ic_dic);
        user_stat.setName(App.getStr(R.string.user_stat));
        list.add(user_stat);

        recyclerView.setAdapter(new LicenceDetailAdapter(list));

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
                        // An already used CD key only produces a toast, and no input dialog
                        // appears.
                        if(PrefUtils.isCdkey()){
                            Toast.makeText(App.getContext(), R.string.cd_key_has_been_used, Toast.LENGTH_SHORT).show();
                        } else {
                            MaterialDialog.Builder builder_cd = new MaterialDialog.Builder(themedContext)
                                    .title(R.string.preferences_cdkey)
                                    .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                    .inputRange(19, 50)
                                    .input(App.getStr(R.string.put_cd_key), "", false, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            // A new manager replaces the static one on
                                            // PexesoActivity. The result goes to this dialog,
                                            // which hands it to the screen that opened it.
                                            PexesoActivity.mAPICallManager = new APICallManager();
                                            CdkeyRequest request = new CdkeyRequest(input.toString());
                                            PexesoActivity.mAPICallManager.executeTask(request, LicencePrefDialog.this);
                                        }
                                    });

                            builder_cd.show();
                        }
                        // The summary dialog closes in both branches, while the CD key input
                        // dialog stays open on its own.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // use context theme on which is app
                        ContextThemeWrapper themedContext = new ContextThemeWrapper(getActivity(), getTheme(true));
                        MaterialDialog.Builder builder2 = new MaterialDialog.Builder(themedContext);

                        // inflate body of dialog
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        // Replaces the dialogView field with the request form. The summary view
                        // was already handed to the main dialog, so that dialog keeps it.
                        dialogView = inflater.inflate(R.layout.dialog_zadost_o_licenci, null);

                        // init body components, set listeners, etc
                        mDescription = (EditText) dialogView.findViewById(R.id.send_fail_description);
                        Spinner spinner = (Spinner) dialogView.findViewById(R.id.send_fail_spinner);

                        // Tints the backgrounds of the description field and the spinner with the
                        // awis_groups colour so they match the title and buttons.
                        mDescription.getBackground().setColorFilter(getResources().getColor(R.color.awis_groups), PorterDuff.Mode.SRC_ATOP);
                        spinner.getBackground().setColorFilter(getResources().getColor(R.color.awis_groups), PorterDuff.Mode.SRC_ATOP);

                        // Create an ArrayAdapter using the string array and a default spinner layout
                        adapterr = ArrayAdapter.createFromResource(SettingsOldActivity.getContext(),
                                R.array.comunication, R.layout.simple_spinner_item);

                        // Specify the layout to use when the list of choices appears
                        adapterr.setDropDownViewResource(R.layout.spinner_dropdown_item);

                        // Apply the adapter to the spinner
                        spinner.setAdapter(adapterr);
                        spinner.setOnItemSelectedListener(LicencePrefDialog.this);

                        // Defaults to the first entry so a user who never touches the spinner
                        // still sends a value. onItemSelected overwrites it on each selection.
                        spinner_res = adapterr.getItem(0).toString();

                        // The ScrollView inside the inflated layout, not the layout root, becomes
                        // the custom view of the form.
                        ScrollView layout = (ScrollView) dialogView.findViewById(R.id.fail_form);

                        // set dialog view to builder
                        builder2.title(R.string.send_backup)
                                .titleColorRes(R.color.awis_groups)
                                .backgroundColorRes(R.color.white)
                                .widgetColorRes(R.color.white)
                                .positiveColorRes(R.color.awis_groups)
                                .negativeColorRes(R.color.awis_groups)
                                .customView(layout, false)
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onPositive(MaterialDialog backupdialog) {
                                        // When offline, only a toast is shown and no request is
                                        // made. The form closes either way.
                                        if (NetworkingUtils.INSTANCE.isOnline()) {
                                            // The description is read when OK is pressed, not when
                                            // the form opens. The response reaches this fragment's
                                            // listener methods.
                                            new APICallManager().executeTask(new PostZadostLicenceRequest(mDescription.getText().toString(), spinner_res), LicencePrefDialog.this);
                                            backupdialog.dismiss();
                                        } else {
                                            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                                            backupdialog.dismiss();
                                        }
                                    }
                                }).show();
                        super.onNeutral(dialog);
                        // The summary dialog is closed explicitly because auto-dismiss is off. The
                        // request form shown above stays open.
                        dialog.dismiss();
                    }
                });

        // Stored in the static field before it is returned to the framework.
        matdit = builder.build();

        return matdit;
    }

    /**
     * The position indexes into the static adapterr built when the request form opened.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Remember the selected spinner item
        spinner_res = adapterr.getItem(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Results of the CD key and the licence request go to the screen that opened this dialog
     * (SupportPreferenceFragment).
     */
    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus responseStatus, Exception ex) {
        ((APICallListener) getTargetFragment()).onAPICallFail(task, responseStatus, ex);
    }

    /**
     * Both listener methods cast getTargetFragment, so the opener must set a target fragment that
     * implements APICallListener before any request finishes.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus responseStatus, Response<?> response) {
        ((APICallListener) getTargetFragment()).onAPICallRespond(task, responseStatus, response);
    }
}
