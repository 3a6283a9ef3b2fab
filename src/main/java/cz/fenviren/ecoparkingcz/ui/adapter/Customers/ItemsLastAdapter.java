package cz.fenviren.ecoparkingcz.ui.adapter.Customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * List adapter of the items of a customer's last bill (customer detail): one row per item with
 * its name, the number of full and half portions on that bill and the unit price.
 *
 * Adapter of a customer's items with their last-bill counts.
 */
public class ItemsLastAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;

    public ItemsLastAdapter(Context context, List<Item> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_item, parent, false);
        }
        Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.customer_item_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.customer_item_count)).setText(ItemsAdapter.countText(item.getLast_count(), item.getHalfPriceNumberLast()));
        ((TextView) convertView.findViewById(R.id.customer_item_price)).setText(BillingUtils.convert(BigDecimal.valueOf(item.getPrice())));
        return convertView;
    }
}
