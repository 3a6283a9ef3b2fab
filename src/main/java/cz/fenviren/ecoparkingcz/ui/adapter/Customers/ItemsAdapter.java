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
 * List adapter of the favourite items of a customer (customer detail): one row per item with its
 * name, the number of full and half portions bought since registration and the unit price.
 *
 * Adapter of a customer's items with their total counts.
 */
public class ItemsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Item> mItems;

    public ItemsAdapter(Context context, List<Item> items) {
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
        ((TextView) convertView.findViewById(R.id.customer_item_count)).setText(countText(item.getCount(), item.getHalfPriceNumber()));
        ((TextView) convertView.findViewById(R.id.customer_item_price)).setText(BillingUtils.convert(BigDecimal.valueOf(item.getPrice())));
        return convertView;
    }

    /**
     * "3 x" for full portions, "3 x + 1/2 x 2" when half portions were bought too.
     */
    static String countText(double count, int halfCount) {
        String text = BigDecimal.valueOf(count).stripTrailingZeros().toPlainString() + " x";
        if (halfCount > 0) {
            text += " + 1/2 x " + halfCount;
        }
        return text;
    }
}
