package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the VAT settings screen: one row per stored VAT rate with its name and the rate
 * in percent. The list is read from storage again on every notifyDataSetChanged.
 *
 * Lists the stored VAT rates.
 */
public class VATAdapter extends BaseAdapter {

    private Context mContext;
    private List<VAT> mVats = new ArrayList<>();

    public VATAdapter(Context context) {
        mContext = context;
        loadVats();
    }

    private void loadVats() {
        List<VAT> vats = AppStorage.VATHandler.getAll();
        mVats = vats != null ? vats : new ArrayList<VAT>();
    }

    @Override
    public int getCount() {
        return mVats.size();
    }

    @Override
    public VAT getItem(int position) {
        return mVats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        VAT vat = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(vat.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(BillingUtils.convertPercent(vat.getVat()));
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reload first, so a saved rate shows up.
        loadVats();
        super.notifyDataSetChanged();
    }
}
