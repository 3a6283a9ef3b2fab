package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter of the storage receipts screen: the receipts as group rows (supplier,
 * creation date, invoice number), their receipt items as child rows
 * (storage item name, amount with unit, price per piece).
 *
 * Adapter of receipts and their items.
 */
public class StoragePrijemkyAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private List<Receipt> mReceipts;
    /**
     * Items of each receipt, in the order of mReceipts.
     */
    private List<List<ReceiptItem>> mItems = new ArrayList<>();

    public StoragePrijemkyAdapter(Context context, List<Receipt> receipts) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mReceipts = receipts;
        for (Receipt receipt : receipts) {
            List<ReceiptItem> items = AppStorage.ReceiptItemHandler.getByReceiptId(receipt.getId());
            mItems.add(items != null ? items : new ArrayList<ReceiptItem>());
        }
    }

    @Override
    public int getGroupCount() {
        return mReceipts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(groupPosition).size();
    }

    @Override
    public Receipt getGroup(int groupPosition) {
        return mReceipts.get(groupPosition);
    }

    @Override
    public ReceiptItem getChild(int groupPosition, int childPosition) {
        return mItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.storage_item_pricelist, parent, false);
        }
        TextView nameTV = convertView.findViewById(R.id.reservation_stat_name);
        TextView dateTV = convertView.findViewById(R.id.reservation_stat_date);

        Receipt receipt = getGroup(groupPosition);
        Supplier supplier = AppStorage.SupplierHandler.getById(receipt.getIdSupplier());
        String name = supplier != null ? supplier.getName() : App.getStr(R.string.no_supplier);
        if (receipt.getInvoce() != null && !receipt.getInvoce().isEmpty()) {
            name = name + " (" + receipt.getInvoce() + ")";
        }
        nameTV.setText(name);
        dateTV.setText(receipt.getCreated() != null ? new SimpleDateFormat("dd.MM.yyyy").format(receipt.getCreated()) : "");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_storage_inventory_itm, parent, false);
        }
        TextView nameTV = convertView.findViewById(R.id.reservation_stat_name);
        TextView amountTV = convertView.findViewById(R.id.reservation_stat_table);
        TextView priceTV = convertView.findViewById(R.id.reservation_stat_date);

        ReceiptItem item = getChild(groupPosition, childPosition);
        StorageItem storageItem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
        nameTV.setText(storageItem != null ? storageItem.getName() : "");
        amountTV.setText(item.getAmount() + " " + item.getUnit());
        priceTV.setText(BillingUtils.convert(item.getPricePerPiece()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
