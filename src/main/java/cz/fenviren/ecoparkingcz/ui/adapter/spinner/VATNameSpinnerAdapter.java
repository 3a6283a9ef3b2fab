/*
 * Offers the VAT names that are still free, where a name is a number from 1 to MAX_NAMES and each
 * name already used by a stored VAT is removed. The constructor builds the set once from storage,
 * and the second constructor puts back the name of the VAT being edited so it stays selectable.
 * The set is sorted, so positions follow ascending numbers, and getItem walks it to turn a
 * position into a name. getVatPosition does the reverse to preset the current VAT.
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

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * VATNameSpinnerAdapter.
 */
public class VATNameSpinnerAdapter extends BaseAdapter {

    /**
     * Maximal of VAT's names.
     */
    private static final int MAX_NAMES = 10;
    /**
     * Context.
     */
    private Context mContext;
    /**
     * Set of available names.
     */
    private SortedSet<Integer> mAvailableNames = new TreeSet<Integer>();

    /**
     * Constructor.
     * @param context - Activity context
     */
    public VATNameSpinnerAdapter(Context context) {
        this.mContext = context;
        List<VAT> allVats = AppStorage.VATHandler.getAll();
        for (int i = 1; i <= MAX_NAMES; i++) {
            mAvailableNames.add(i);
        }
        // Each stored name must parse as an integer, otherwise Integer.parseInt throws
        // NumberFormatException and construction fails. Example: with stored names "1" and "3" the
        // set becomes 2, 4, 5 up to 10.
        for (VAT vat : allVats) {
            mAvailableNames.remove(Integer.parseInt(vat.getName()));
        }
    }

    /**
     * Constructor.
     * @param context - Activity context
     * @param vat - actual VAT
     */
    public VATNameSpinnerAdapter(Context context, VAT vat) {
        this(context);
        // Continuing the example, editing the VAT named "3" adds 3 back, giving 2, 3, 4 up to 10,
        // so its own name appears at position 1.
        mAvailableNames.add(Integer.parseInt(vat.getName()));
    }

    @Override
    public int getCount() {
        return mAvailableNames.size();
    }

    @Override
    public Integer getItem(int position) {
        int counter = 0;
        // A SortedSet has no index access, so the position is reached by counting along the
        // ascending iteration; a position out of range returns 0.
        for (Integer name : mAvailableNames) {
            if (counter == position) {
                return name;
            }
            counter++;
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        // The id is the name number itself, not a database id.
        return getItem(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(String.valueOf(getItem(position)));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(String.valueOf(getItem(position)));
        return row;
    }

    /**
     * Get position of selected VAT. If VAT is in DB.
     * @param vat - actual VAT
     * @return  position of selected vat
     */
    public int getVatPosition(VAT vat) {
        // A missing VAT, or a VAT without a rate, selects the first entry.
        if (vat == null || vat.getVat() == null) {
            return 0;
        }
        int counter = 0;
        while (counter < getCount()) {
            // Compares by the parsed name, so with names 2, 3, 4 a VAT named "3" yields 1; a name
            // not in the set also falls back to 0.
            if (getItem(counter).equals(Integer.valueOf(vat.getName()))) {
                return counter;
            }
            counter++;
        }
        return 0;
    }
}
