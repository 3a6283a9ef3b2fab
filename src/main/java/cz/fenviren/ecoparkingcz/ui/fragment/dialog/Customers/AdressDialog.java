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
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer addresses list of CustomersDetailFragment. A tap opens the address for editing, a
 * long press offers to delete it, "New" opens an empty AdressEditDialog, OK hands the list back
 * for saving. All answers go to AdressDialogListener (CustomersDetailFragment).
 */
public class AdressDialog extends DialogFragment {

    public static String TAG = AdressDialog.class.getSimpleName();
    public static String ARGUMENT = "AdressDialog";

    /**
     * Static like in the other customer dialogs: every instance works on the customer of the
     * most recent arguments.
     */
    private static Zakaznik zakaznik;
    private static MaterialDialog matdit;
    private static AdressDialogListener mListener;

    /**
     * Answers of the addresses list.
     */
    public interface AdressDialogListener {
        void onSimpleDialogPositiveAdressClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_adresa> adresy);

        void onSimpleDialogNegativeAdressClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_adresa> adresy);

        /**
         * "New" was pressed.
         */
        void onSimpleDialogNeutralAdressClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_adresa> adresy);

        /**
         * The address at position was tapped.
         */
        void onSimpleDialogItemAdressClick(Zakaznik zakaznik, List<Zakaznik_adresa> adresy, int position);

        /**
         * An address was deleted from storage and from the customer's list.
         */
        void onDeleteAdressItem(MaterialDialog dialog, Zakaznik zakaznik);
    }

    public static AdressDialog newInstance(Zakaznik zakaznik) {
        AdressDialog dialog = new AdressDialog();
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

        List<Zakaznik_adresa> loaded = zakaznik.getAddress_list();
        final List<Zakaznik_adresa> adresy = loaded != null ? loaded : new ArrayList<Zakaznik_adresa>();
        zakaznik.setAddress_list(adresy);

        List<String> rows = new ArrayList<>();
        for (Zakaznik_adresa adresa : adresy) {
            String row = Utils.ZakaznikAdressToStringAddress(adresa);
            if (adresa.getHlavni()) {
                row += " " + App.getStr(R.string.customer_main_suffix);
            }
            rows.add(row);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(ctw)
                .title(R.string.customer_adresses_title)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .neutralColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.customer_new_item)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        mListener.onSimpleDialogPositiveAdressClick(dialog, zakaznik, adresy);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        mListener.onSimpleDialogNegativeAdressClick(dialog, zakaznik, adresy);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        dialog.dismiss();
                        mListener.onSimpleDialogNeutralAdressClick(dialog, zakaznik, adresy);
                    }
                });
        if (rows.isEmpty()) {
            builder.content(R.string.customer_no_adresses);
        } else {
            builder.items(rows)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            mListener.onSimpleDialogItemAdressClick(zakaznik, adresy, position);
                        }
                    })
                    .itemsLongCallback(new MaterialDialog.ListLongCallback() {
                        @Override
                        public boolean onLongSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                            confirmDelete(ctw, adresy, position, text);
                            return true;
                        }
                    });
        }
        matdit = builder.build();
        return matdit;
    }

    private void confirmDelete(Context ctw, final List<Zakaznik_adresa> adresy, final int position, CharSequence text) {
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
                        Zakaznik_adresa removed = adresy.remove(position);
                        AppStorage.deleteZakaznikAdresa(removed);
                        // A deleted main address hands the mark to the first address left.
                        if (removed.getHlavni() && !adresy.isEmpty()) {
                            adresy.get(0).setHlavni(true);
                            AppStorage.updateZakaznikAdresa(adresy.get(0));
                        }
                        zakaznik.setAddress_list(adresy);
                        mListener.onDeleteAdressItem(matdit, zakaznik);
                    }
                })
                .show();
    }
}
