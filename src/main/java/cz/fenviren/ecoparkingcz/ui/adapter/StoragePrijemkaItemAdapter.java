package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StoragePrijemkaItemActivity;

import java.util.List;

/**
 * List adapter of the items of one storage receipt: one row per ReceiptItem with the name of its
 * storage item, the amount with unit and the price per piece.
 *
 * Adapter of receipt items.
 */
public class StoragePrijemkaItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ReceiptItem> Data;

    public StoragePrijemkaItemAdapter(StoragePrijemkaItemActivity a, List<ReceiptItem> d) {
        Data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Data.size();
    }

    @Override
    public ReceiptItem getItem(int position) {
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

        ReceiptItem item = getItem(position);
        // A storage item deleted since leaves the name empty.
        StorageItem storageItem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
        nameTV.setText(storageItem != null ? storageItem.getName() : "");
        amountTV.setText(item.getAmount() + " " + item.getUnit());
        priceTV.setText(BillingUtils.convert(item.getPricePerPiece()));
        return vi;
    }
}
