package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer phones list of CustomersDetailFragment. A tap opens the phone for editing, a long
 * press offers to delete it, "New" opens an empty PhoneEditDialog, OK hands the list back for
 * saving. All answers go to PhonesDialogListener (CustomersDetailFragment).
 */
public class PhonesDialog extends DialogFragment {

    public static String TAG = PhonesDialog.class.getSimpleName();
    public static String ARGUMENT = "PhonesDialog";

    /**
     * Static like in the other customer dialogs: every instance works on the customer of the
     * most recent arguments.
     */
    private static Zakaznik zakaznik;
    private static MaterialDialog matdit;
    private static PhonesDialogListener mListener;

    /**
     * Answers of the phones list.
     */
    public interface PhonesDialogListener {
        void onSimpleDialogPositivePhoneClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones);

        void onSimpleDialogNegativePhoneClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones);

        /**
         * "New" was pressed.
         */
        void onSimpleDialogNeutralPhoneClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones);

        /**
         * The phone at position was tapped.
         */
        void onSimpleDialogItemPhoneClick(Zakaznik zakaznik, List<Zakaznik_telefon> phones, int position);

        /**
         * A phone was deleted from storage and from the customer's list.
         */
        void onDeletePhoneItem(MaterialDialog dialog, Zakaznik zakaznik);
    }

    public static PhonesDialog newInstance(Zakaznik zakaznik) {
        PhonesDialog dialog = new PhonesDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, zakaznik);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGUMENT)) {
            zakaznik = (Zakaznik) args.getSerializable(ARGUMENT);
        }
        // The detail fragment keeps its state in static fields, so a new instance answers for
        // the one on screen.
        mListener = new CustomersDetailFragment();
    }

    @Override
    public void onDestroyView() {
        if (matdit == getDialog()) matdit = null;
        super.onDestroyView();
    }

    private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog
                    : android.R.style.Theme_DeviceDefault_Dialog;
        }
        return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context ctw = new ContextThemeWrapper(getActivity(), getTheme(true));

        List<Zakaznik_telefon> loaded = zakaznik.getPhone_list();
        final List<Zakaznik_telefon> phones = loaded != null ? loaded : new ArrayList<Zakaznik_telefon>();
        zakaznik.setPhone_list(phones);

        List<String> rows = new ArrayList<>();
        for (Zakaznik_telefon phone : phones) {
            String row = Utils.StringToPhoneNumber(phone.getTelefon());
            if (phone.getHlavni()) {
                row += " " + App.getStr(R.string.customer_main_suffix);
            }
            rows.add(row);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctw)
                .title(R.string.customer_phones_title)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .neutralColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.customer_new_item)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mListener.onSimpleDialogPositivePhoneClick(dialog, zakaznik, phones);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        mListener.onSimpleDialogNegativePhoneClick(dialog, zakaznik, phones);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        dialog.dismiss();
                        mListener.onSimpleDialogNeutralPhoneClick(dialog, zakaznik, phones);
                    }
                });
        if (rows.isEmpty()) {
            builder.content(R.string.customer_no_phones);
        } else {
            builder.items(rows)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            mListener.onSimpleDialogItemPhoneClick(zakaznik, phones, position);
                        }
                    })
                    .itemsLongCallback(new MaterialDialog.ListLongCallback() {
                        @Override
                        public boolean onLongSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            confirmDelete(ctw, phones, position, text);
                            return true;
                        }
                    });
        }
        matdit = builder.build();
        return matdit;
    }

    private void confirmDelete(Context ctw, final List<Zakaznik_telefon> phones, final int position, CharSequence text) {
        new MaterialDialog.Builder(ctw)
                .title(R.string.customer_delete_item)
                .content(text)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Zakaznik_telefon removed = phones.remove(position);
                        AppStorage.deleteZakaznikTelefon(removed);
                        // A deleted main phone hands the mark to the first phone left.
                        if (removed.getHlavni() && !phones.isEmpty()) {
                            phones.get(0).setHlavni(true);
                            AppStorage.updateZakaznikTelefon(phones.get(0));
                        }
                        zakaznik.setPhone_list(phones);
                        mListener.onDeletePhoneItem(matdit, zakaznik);
                    }
                })
                .show();
    }
}
