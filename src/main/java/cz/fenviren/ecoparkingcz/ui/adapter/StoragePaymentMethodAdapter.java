package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter of the payment method of a storage receipt. It shows the given payment method
 * names; the receipt dialog compares the selected item with the names of Receipt.PaymentMethod,
 * so getItem returns the name itself.
 *
 * {@link android.widget.SpinnerAdapter} of receipt payment methods.
 */
public class StoragePaymentMethodAdapter extends BaseAdapter {

    private Context context;
    private List<String> mMethods;

    public StoragePaymentMethodAdapter(Activity context, List<String> methods) {
        this.context = context;
        this.mMethods = methods;
    }

    @Override
    public int getCount() {
        return mMethods.size();
    }

    @Override
    public String getItem(int position) {
        return mMethods.get(position);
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
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position));
        return convertView;
    }
}
