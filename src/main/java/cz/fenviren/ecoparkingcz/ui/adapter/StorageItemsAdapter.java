package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageItemsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expandable list adapter of the storage items screen: the storage groups as group rows, the
 * storage items of each group as child rows (name, amount with unit). notifyDataSetChanged reads
 * groups and items from storage again.
 *
 * Adapter for storage groups and their items.
 */
public class StorageItemsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private List<StorageGroup> mGroups;
    /**
     * Items keyed by the id of their storage group.
     */
    private Map<Integer, List<StorageItem>> mItems = new HashMap<>();

    public StorageItemsAdapter(StorageItemsActivity activity, List<StorageGroup> groups) {
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroups = groups;
        loadItems();
    }

    /**
     * Every group gets an entry, an empty list when it has no items, so the child methods need no
     * null checks.
     */
    private void loadItems() {
        mItems = new HashMap<>();
        for (StorageGroup group : mGroups) {
            List<StorageItem> items = AppStorage.StorageItemsHandler.getByGroup(group.getId());
            mItems.put(group.getId(), items != null ? items : new ArrayList<StorageItem>());
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItems.get(mGroups.get(groupPosition).getId()).size();
    }

    @Override
    public StorageGroup getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public StorageItem getChild(int groupPosition, int childPosition) {
        return mItems.get(mGroups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.storage_item_pricelist, parent, false);
        }
        StorageGroup group = getGroup(groupPosition);
        TextView nameTV = convertView.findViewById(R.id.reservation_stat_name);
        TextView countTV = convertView.findViewById(R.id.reservation_stat_date);
        nameTV.setText(group.getName());
        countTV.setText(String.valueOf(getChildrenCount(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_storage_inventory_itm, parent, false);
        }
        StorageItem item = getChild(groupPosition, childPosition);
        TextView nameTV = convertView.findViewById(R.id.reservation_stat_name);
        TextView amountTV = convertView.findViewById(R.id.reservation_stat_table);
        TextView unitTV = convertView.findViewById(R.id.reservation_stat_date);
        LinearLayout layout = convertView.findViewById(R.id.lazout);

        nameTV.setText(item.getName());
        amountTV.setText(item.getAmount() != null ? item.getAmount().toString() : "");
        unitTV.setText(item.getUnit());
        layout.setBackgroundColor(App.getColors(R.color.white));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // New or renamed groups and saved items come from storage.
        List<StorageGroup> groups = AppStorage.StorageGroupsHandler.getAll();
        if (groups != null) {
            mGroups = groups;
        }
        loadItems();
        super.notifyDataSetChanged();
    }
}
