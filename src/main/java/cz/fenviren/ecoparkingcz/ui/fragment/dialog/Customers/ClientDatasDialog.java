package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.List;

/**
 * Edits the customer's own data in CustomersDetailFragment: name, surname, e-mail, date of
 * birth, company id (IČ) and VAT id (DIČ). OK writes the fields into the customer and hands it to
 * ClientDatasDialogListener, which stores it; Cancel leaves the customer unchanged.
 */
public class ClientDatasDialog extends DialogFragment {

    public static String TAG = ClientDatasDialog.class.getSimpleName();
    public static String ARGUMENT = "ClientDatasDialog";

    private static Zakaznik zakaznik;
    private static ClientDatasDialogListener mListener;

    /**
     * Answers of the client data dialog; the list and neutral answers follow the shape of the
     * other customer dialogs.
     */
    public interface ClientDatasDialogListener {
        void onSimpleDialogItemClientDatasClick(Zakaznik zakaznik, List<Zakaznik_telefon> list, int which);

        /**
         * The edited fields are already written into zakaznik.
         */
        void onSimpleDialogPositiveClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik);

        void onSimpleDialogNegativeClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik);

        void onSimpleDialogNeutralClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> list);
    }

    public static ClientDatasDialog newInstance(Zakaznik zakaznik) {
        ClientDatasDialog dialog = new ClientDatasDialog();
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

        View view = LayoutInflater.from(ctw).inflate(R.layout.dialog_client_datas, null);
        final EditText name = (EditText) view.findViewById(R.id.dialog_client_datas_name);
        final EditText surname = (EditText) view.findViewById(R.id.dialog_client_datas_surname);
        final EditText email = (EditText) view.findViewById(R.id.dialog_client_datas_email);
        final EditText birth = (EditText) view.findViewById(R.id.dialog_client_datas_birth);
        final EditText ic = (EditText) view.findViewById(R.id.dialog_client_datas_ic);
        final EditText dic = (EditText) view.findViewById(R.id.dialog_client_datas_dic);
        name.setText(zakaznik.getJmeno());
        surname.setText(zakaznik.getPrijmeni());
        email.setText(zakaznik.getEmail());
        birth.setText(zakaznik.getDatum_narozeni());
        ic.setText(zakaznik.getIc());
        dic.setText(zakaznik.getDic());

        return new MaterialDialog.Builder(ctw)
                .title(R.string.customer_client_datas)
                .iconRes(R.drawable.silulet)
                .customView(view, true)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        zakaznik.setJmeno(name.getText().toString().trim());
                        zakaznik.setPrijmeni(surname.getText().toString().trim());
                        zakaznik.setEmail(email.getText().toString().trim());
                        zakaznik.setDatum_narozeni(birth.getText().toString().trim());
                        zakaznik.setIc(ic.getText().toString().trim());
                        zakaznik.setDic(dic.getText().toString().trim());
                        mListener.onSimpleDialogPositiveClientDatasClick(dialog, zakaznik);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        mListener.onSimpleDialogNegativeClientDatasClick(dialog, zakaznik);
                        dialog.dismiss();
                    }
                })
                .build();
    }
}
