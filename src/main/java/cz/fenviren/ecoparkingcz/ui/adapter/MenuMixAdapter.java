package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.util.List;

/**
 * List adapter of the items a menu is composed of, in the price list item dialog: one row per
 * price list item with its screen name and price.
 *
 * Adapter of the items of one menu. The list is kept by reference, so items the dialog adds to
 * it show after notifyDataSetChanged.
 */
public class MenuMixAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PriceListItem> Data;

    public MenuMixAdapter(Activity a, List<PriceListItem> d) {
        Data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Data.size();
    }

    @Override
    public PriceListItem getItem(int position) {
        return Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_storage_inventory_itm, parent, false);
        }
        TextView nameTV = vi.findViewById(R.id.reservation_stat_name);
        TextView amountTV = vi.findViewById(R.id.reservation_stat_table);
        TextView priceTV = vi.findViewById(R.id.reservation_stat_date);

        PriceListItem item = getItem(position);
        nameTV.setText(item.getNameOnScreen());
        amountTV.setText("");
        priceTV.setText(BillingUtils.convert(item.getPrice()));
        return vi;
    }
}
