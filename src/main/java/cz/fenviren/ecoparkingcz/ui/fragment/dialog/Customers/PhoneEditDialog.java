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
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one phone of a customer, or adds one when the customer's position is -1 (set by
 * CustomersDetailFragment before opening it). The number and the "main phone" mark are stored at
 * once; an empty number is taken as cancel. Both buttons hand the customer back to
 * PhoneEditDialogListener, which reopens the phones list.
 */
public class PhoneEditDialog extends DialogFragment {

    public static String TAG = PhoneEditDialog.class.getSimpleName();
    public static String ARGUMENT = "PhoneEditDialog";

    private static Zakaznik zakaznik;
    private static PhoneEditDialogListener mListener;

    /**
     * Answers of the phone editor.
     */
    public interface PhoneEditDialogListener {
        /**
         * The phone was stored.
         */
        void onSimpleDialogPositivePhoneEditClick(MaterialDialog dialog, Zakaznik zakaznik);

        /**
         * Nothing was changed.
         */
        void onSimpleDialogNegativePhoneEditClick(MaterialDialog dialog, Zakaznik zakaznik);
    }

    public static PhoneEditDialog newInstance(Zakaznik zakaznik) {
        PhoneEditDialog dialog = new PhoneEditDialog();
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

        List<Zakaznik_telefon> loaded = zakaznik.getPhone_list();
        final List<Zakaznik_telefon> phones = loaded != null ? loaded : new ArrayList<Zakaznik_telefon>();
        zakaznik.setPhone_list(phones);
        final int position = zakaznik.getPosition() < phones.size() ? zakaznik.getPosition() : -1;
        final Zakaznik_telefon edited = position >= 0 ? phones.get(position) : null;

        View view = LayoutInflater.from(ctw).inflate(R.layout.dialog_phone_edit, null);
        final EditText number = (EditText) view.findViewById(R.id.dialog_phone_edit_number);
        final CheckBox main = (CheckBox) view.findViewById(R.id.dialog_phone_edit_main);
        if (edited != null) {
            number.setText(edited.getTelefon());
            main.setChecked(edited.getHlavni());
        } else {
            // The first phone of a customer is the main one.
            main.setChecked(phones.isEmpty());
        }

        return new MaterialDialog.Builder(ctw)
                .title(edited != null ? R.string.lay_telefon : R.string.customer_new_phone)
                .customView(view, true)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String text = number.getText().toString().trim();
                        if (text.isEmpty()) {
                            mListener.onSimpleDialogNegativePhoneEditClick(dialog, zakaznik);
                            dialog.dismiss();
                            return;
                        }
                        Zakaznik_telefon telefon = edited != null ? edited : new Zakaznik_telefon();
                        telefon.setTelefon(text);
                        // A customer's first or only phone is always the main one.
                        telefon.setHlavni(main.isChecked() || phones.isEmpty()
                                || (edited != null && phones.size() == 1));
                        if (telefon.getHlavni()) {
                            // Only one phone of a customer is the main one.
                            for (Zakaznik_telefon other : phones) {
                                if (other != telefon && other.getHlavni()) {
                                    other.setHlavni(false);
                                    AppStorage.updateZakaznikTelefon(other);
                                }
                            }
                        }
                        if (edited != null) {
                            AppStorage.updateZakaznikTelefon(telefon);
                        } else {
                            telefon.setZakaznik_id(zakaznik.getId());
                            AppStorage.createZakaznikTelefon(telefon);
                            phones.add(telefon);
                        }
                        zakaznik.setPosition(-1);
                        mListener.onSimpleDialogPositivePhoneEditClick(dialog, zakaznik);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        zakaznik.setPosition(-1);
                        mListener.onSimpleDialogNegativePhoneEditClick(dialog, zakaznik);
                        dialog.dismiss();
                    }
                })
                .build();
    }
}
