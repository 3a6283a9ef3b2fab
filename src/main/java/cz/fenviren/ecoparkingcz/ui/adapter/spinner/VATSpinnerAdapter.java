/*
 * Lists the VAT records from AppStorage in a Spinner and shows each one's rate as formatted by
 * BillingUtils.convertPercent. Before loading, the constructor saves a default record when storage
 * holds none, then reads the list once; it is not refreshed afterwards. getVATPosition turns a VAT
 * id into an index so a selection can be preset.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * VATSpinnerAdapter.
 */
public class VATSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private List<VAT> mVats;

    public VATSpinnerAdapter(Context context) {
        this.mContext = context;
        // When storage returns null or an empty list, a default VAT named "1" with a rate of 20 is
        // saved first, and the list is read again on the next line so it reflects that save.
        if (AppStorage.VATHandler.getAll() == null || AppStorage.VATHandler.getAll().isEmpty()) {
            VAT vat = new VAT();
            vat.setName("1");
            vat.setVat(new BigDecimal(20));
            AppStorage.VATHandler.createOrUpdate(vat);
        }
        this.mVats = AppStorage.VATHandler.getAll();
    }

    @Override
    public int getCount() {
        return mVats.size();
    }

    @Override
    public VAT getItem(int i) {
        return mVats.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Uses the VAT's database id, so the Spinner's selected item id identifies the stored VAT.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(BillingUtils.convertPercent(getItem(position).getVat()));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        VAT vat = getItem(position);
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(BillingUtils.convertPercent(vat.getVat()));
        return row;
    }

    /**
     * Get position of selected VAT.
     *
     * @param id - id of VAT
     * @return - position of selected VAT
     */
    public int getVATPosition(int id) {
        int position = 0;
        int size = mVats.size();
        // The first matching id wins; an id not in the list falls back to position 0, the first
        // VAT.
        for (int i = 0; i < size; i++) {
            if (mVats.get(i).getId() == id)
                return i;
        }
        return position;
    }
}
