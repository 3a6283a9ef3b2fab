/*
 * Presents the fixed whole-number rates 0 to 100 as a spinner of percentages, each shown with a
 * "%" suffix. The rate list is static and filled once when the class loads, so all instances share
 * it and none reads storage. getVatPosition maps a VAT's rate back to its index so the current
 * rate can be preset.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VATRatesSpinnerAdapter extends BaseAdapter {

    private static final int VATS_PERCENT = 100;

    private static final List<Integer> mRates = new ArrayList<>(VATS_PERCENT);
    static {
        // The bound is inclusive, giving 101 entries, so position n always holds rate n.
        for (int i = 0; i <= VATS_PERCENT; i++)
            mRates.add(i);
    }
    private LayoutInflater mInflater;

    public VATRatesSpinnerAdapter(Context context) {
        // The inflater is fetched once here and reused by both view methods.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mRates.size();
    }

    @Override
    public Integer getItem(int position) {
        return mRates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because position and rate are equal, the item id is also the rate.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) ViewHolder.get(row, android.R.id.text1);
        textView.setText(getItem(position) + "%");
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) ViewHolder.get(row, android.R.id.text1);
        textView.setText(getItem(position) + "%");
        return row;
    }

    public int getVatPosition(VAT vat) {
        // No VAT, or no rate, selects 0%.
        if (vat == null || vat.getVat() == null)
            return 0;
        int counter = 0;
        while (counter < getCount()) {
            // intValue drops any fractional part, so a stored rate of 21.5 matches position 21.
            if (getItem(counter).intValue() == vat.getVat().intValue()) {
                return counter;
            }
            counter++;
        }
        return 0;
    }
}
