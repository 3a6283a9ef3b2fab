/*
 * Backs a spinner with three fixed payment choices: all types, cash and card, at positions 0, 1
 * and 2. getItem turns a position into its label. getPaymentType and getPositionFromType translate
 * between positions and BillItem.PaymentMethod values, so a selection can be stored and restored.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

/**
 * {@link android.widget.SpinnerAdapter} of payment types.
 */
public class PaymentTypeAdapter extends BaseAdapter {
    Context context;
    /**
     * These constants are the only positions; getCount returns 3 to match them.
     */
    public static final int ALL_POSITION = 0;
    public static final int CASH_POSITION = 1;
    public static final int CARD_POSITION = 2;

    public PaymentTypeAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public Object getItem(int position) {
        switch (position){
            case CARD_POSITION:
                return context.getString(R.string.analysis_card);
            case CASH_POSITION:
                return context.getString(R.string.analysis_cash);

            // Any other position, negative or above 2, also yields the all-types label.
            case ALL_POSITION:
            default:
                return context.getString(R.string.analysis_all_types);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String)getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String)getItem(position));
        return convertView;
    }

    /**
     * Mirrors getItem: position 1 gives CASH, 2 gives CARD, and 0 or any other value gives ALL.
     */
    public BillItem.PaymentMethod getPaymentType(int position){
        if (position == CASH_POSITION) return BillItem.PaymentMethod.CASH;
        if (position == CARD_POSITION) return BillItem.PaymentMethod.CARD;
        return BillItem.PaymentMethod.ALL;

    }

    public int getPositionFromType(BillItem.PaymentMethod method){
        // Switching on an enum throws NullPointerException for a null method. Any value other than
        // CARD or CASH maps to position 0.
        switch (method){
            case CARD:
                return CARD_POSITION;
            case CASH:
                return CASH_POSITION;
            default:
                return ALL_POSITION;
        }

    }

    @Override
    public int getCount() {
        return 3;
    }
}
