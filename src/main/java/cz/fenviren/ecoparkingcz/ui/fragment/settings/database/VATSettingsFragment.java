/*
 * Lists the stored VAT entries and opens an AlertDialog to add or edit one. Each entry has a name
 * spinner and a rate spinner, filled by their own adapters and preselected through getVatPosition.
 * Saving happens in a positive-button handler attached once the dialog is shown. It writes the VAT
 * through AppStorage.VATHandler.createOrUpdate and then refreshes the list adapter. The open
 * dialog is tracked in mDialog so onDestroyView can dismiss it.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.VATAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATNameSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATRatesSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VATSettingsFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private static final int VATS_PERCENT = 100;
    /**
     * The static block fills this with the strings "0" through "100", 101 entries in all, one more
     * than the initial capacity.
     */
    private static final List<String> mRates = new ArrayList<>(VATS_PERCENT);

    Button mAddButton;
    Button mBack;
    /**
     * Holds the last dialog built by showVATDialog; it is cleared in onDestroyView.
     */
    AlertDialog mDialog;

    static {
        for (int i = 0; i <= VATS_PERCENT; ++i) {
            mRates.add(String.valueOf(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_generic, container, false);

        mAddButton = (Button) rootView.findViewById(R.id.add);
        mBack = (Button) rootView.findViewById(R.id.backButton);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newVAT();
            }
        });

        try {
            getActivity().getActionBar().setSubtitle(R.string.preferences_vats);
        } catch (Exception ex) {
        }
        mAddButton.setText(R.string.settings_vat_add_title);

        // Theme codes 2 to 5 each pick their own button selector, and any other code falls back to
        // the blue one.
        switch (PrefUtils.getTheme()) {
            case 2:
                mAddButton.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 3:
                mAddButton.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            case 4:
                mAddButton.setBackgroundResource(R.drawable.coffe_button_selector);
                mBack.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                mAddButton.setBackgroundResource(R.drawable.lady_button_selector);
                mBack.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            default:
                mAddButton.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
                break;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view gets a fresh VATAdapter; the save handler later reads it back from the
        // list view and casts it to VATAdapter.
        getListView().setAdapter(new VATAdapter(getActivity()));
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the list view that its save handler
        // refreshes.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showVATDialog((VAT) parent.getItemAtPosition(position));
    }

    public void newVAT() {
        // A new VAT has a null name, which picks the add title and the name adapter built without
        // a VAT.
        showVATDialog(new VAT());
    }

    public void showVATDialog(final VAT vat) {
        final Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final ScrollView dialogView = (ScrollView) inflater.inflate(R.layout.dialog_settings_vat, null);

        Spinner vatName = (Spinner) dialogView.findViewById(R.id.spinner_vat_name);
        SpinnerAdapter vatNameSpinnerAdapter;
        // An existing VAT with a name is passed to the name adapter; an unnamed one uses the plain
        // constructor.
        if(vat.getName()==null) {
            vatNameSpinnerAdapter = new VATNameSpinnerAdapter(getActivity());
        }else{
            vatNameSpinnerAdapter = new VATNameSpinnerAdapter(getActivity(),vat);
        }
        vatName.setAdapter(vatNameSpinnerAdapter);
        vatName.setSelection(((VATNameSpinnerAdapter)vatNameSpinnerAdapter).getVatPosition(vat));

        Spinner vatRates = (Spinner) dialogView.findViewById(R.id.spinner_vat_value);
        SpinnerAdapter vatRatesSpinnerAdapter = new VATRatesSpinnerAdapter(getActivity());
        vatRates.setAdapter(vatRatesSpinnerAdapter);
        vatRates.setSelection(((VATRatesSpinnerAdapter)vatRatesSpinnerAdapter).getVatPosition(vat));

        builder
                .setTitle(getString(vat.getName() == null ? R.string.settings_vat_add_title : R.string.settings_vat_edit_title))
                .setView(dialogView)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.personal_price_dialog_ok), null);

        final AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dia) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name and rate are taken from the current spinner selections only when
                        // the button is pressed.
                        vat.setName(vatName.getSelectedItem().toString());

                        // The selected rate text is parsed as a BigDecimal; for example, "21"
                        // becomes 21 with scale 0.
                        BigDecimal vatRate = new BigDecimal(vatRates.getSelectedItem().toString());
                        vat.setVat(vatRate);

                        // The same call stores a new VAT and updates an existing one, so add and
                        // edit share this path.
                        AppStorage.VATHandler.createOrUpdate(vat);

                        // The dialog is closed before the list refresh that follows.
                        dialog.dismiss();

                        ((VATAdapter) getListView().getAdapter()).notifyDataSetChanged();
                    }
                });
            }
        });
        // Outside taps do not close the dialog, so it ends only through its buttons or through
        // onDestroyView.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
