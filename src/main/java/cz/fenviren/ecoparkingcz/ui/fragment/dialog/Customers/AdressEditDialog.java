package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one address of a customer, or adds one when the customer's position is -1 (set by
 * CustomersDetailFragment before opening it): street, house numbers, town, postcode and the
 * "main address" mark, stored at once. An address with no field filled is taken as cancel. Both
 * buttons hand the customer back to AdressEditDialogListener, which reopens the addresses list.
 */
public class AdressEditDialog extends DialogFragment {

    public static String TAG = AdressEditDialog.class.getSimpleName();
    public static String ARGUMENT = "AdressEditDialog";

    private static Zakaznik zakaznik;
    private static AdressEditDialogListener mListener;

    /**
     * Answers of the address editor.
     */
    public interface AdressEditDialogListener {
        /**
         * The address was stored.
         */
        void onSimpleDialogPositiveAdressEditClick(MaterialDialog dialog, Zakaznik zakaznik);

        /**
         * Nothing was changed.
         */
        void onSimpleDialogNegativeAdressEditClick(MaterialDialog dialog, Zakaznik zakaznik);
    }

    public static AdressEditDialog newInstance(Zakaznik zakaznik) {
        AdressEditDialog dialog = new AdressEditDialog();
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
        mListener = new CustomersDetailFragment();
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
        Context ctw = new ContextThemeWrapper(getActivity(), getTheme(true));

        List<Zakaznik_adresa> loaded = zakaznik.getAddress_list();
        final List<Zakaznik_adresa> adresy = loaded != null ? loaded : new ArrayList<Zakaznik_adresa>();
        zakaznik.setAddress_list(adresy);
        final int position = zakaznik.getPosition() < adresy.size() ? zakaznik.getPosition() : -1;
        final Zakaznik_adresa edited = position >= 0 ? adresy.get(position) : null;

        View view = LayoutInflater.from(ctw).inflate(R.layout.dialog_adress_edit, null);
        final EditText street = (EditText) view.findViewById(R.id.dialog_adress_edit_street);
        final EditText cp = (EditText) view.findViewById(R.id.dialog_adress_edit_cp);
        final EditText co = (EditText) view.findViewById(R.id.dialog_adress_edit_co);
        final EditText town = (EditText) view.findViewById(R.id.dialog_adress_edit_town);
        final EditText psc = (EditText) view.findViewById(R.id.dialog_adress_edit_psc);
        final CheckBox main = (CheckBox) view.findViewById(R.id.dialog_adress_edit_main);
        if (edited != null) {
            street.setText(edited.getUlice());
            cp.setText(edited.getCp());
            co.setText(edited.getCo());
            town.setText(edited.getObec());
            psc.setText(edited.getPsc());
            main.setChecked(edited.getHlavni());
        } else {
            // The first address of a customer is the main one.
            main.setChecked(adresy.isEmpty());
        }

        return new MaterialDialog.Builder(ctw)
                .title(edited != null ? R.string.lay_adresa : R.string.customer_new_adress)
                .customView(view, true)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String ulice = street.getText().toString().trim();
                        String cisloPopisne = cp.getText().toString().trim();
                        String cisloOrientacni = co.getText().toString().trim();
                        String obec = town.getText().toString().trim();
                        String postcode = psc.getText().toString().trim();
                        if ((ulice + cisloPopisne + cisloOrientacni + obec + postcode).isEmpty()) {
                            mListener.onSimpleDialogNegativeAdressEditClick(dialog, zakaznik);
                            dialog.dismiss();
                            return;
                        }
                        Zakaznik_adresa adresa = edited != null ? edited : new Zakaznik_adresa();
                        adresa.setUlice(ulice);
                        adresa.setCp(cisloPopisne);
                        adresa.setCo(cisloOrientacni);
                        adresa.setObec(obec);
                        adresa.setPsc(postcode);
                        // A customer's first address is always the main one.
                        adresa.setHlavni(main.isChecked() || adresy.isEmpty());
                        if (adresa.getHlavni()) {
                            // Only one address of a customer is the main one.
                            for (Zakaznik_adresa other : adresy) {
                                if (other != adresa && other.getHlavni()) {
                                    other.setHlavni(false);
                                    AppStorage.updateZakaznikAdresa(other);
                                }
                            }
                        }
                        if (edited != null) {
                            AppStorage.updateZakaznikAdresa(adresa);
                        } else {
                            adresa.setZakaznik_id(zakaznik.getId());
                            AppStorage.createZakaznikAdresa(adresa);
                            adresy.add(adresa);
                        }
                        zakaznik.setPosition(-1);
                        mListener.onSimpleDialogPositiveAdressEditClick(dialog, zakaznik);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        zakaznik.setPosition(-1);
                        mListener.onSimpleDialogNegativeAdressEditClick(dialog, zakaznik);
                        dialog.dismiss();
                    }
                })
                .build();
    }
}
