/*
 * Supplies storage groups to a spinner, optionally leaving out one group. Items are read from
 * AppStorage in loadItemsAll. The constructor calls it and notifyDataSetChanged calls it again, so
 * the list is refreshed from storage each time observers are notified.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.widget.SpinnerAdapter} of all storage groups.
 */
public class StorageGroupAdapter extends BaseAdapter {
    private List<StorageGroup> mGroups = new ArrayList<>();

    private Context context;
    private boolean mOfferEmptyGroup;
    private StorageGroup notShowThisGroup;

    public StorageGroupAdapter(Context context, final StorageGroup notShowThisGroup) {
        super();
        // Must be set before loadItemsAll runs below, since that method reads it to decide which
        // group to skip.
        this.notShowThisGroup = notShowThisGroup;
        this.context = context;
        loadItemsAll();
    }

    public StorageGroupAdapter(Context context) {
       this(context, null);
    }

    private void loadItemsAll() {
        // Clearing first makes each reload replace the list instead of appending to it. A null
        // result from storage leaves the adapter empty.
        mGroups.clear();
        List<StorageGroup> all = AppStorage.StorageGroupsHandler.getAll();
        if (all != null ) {
            if (notShowThisGroup != null){
                for (StorageGroup category : all){
                    // Matches by id, so a reloaded copy of the excluded group is still skipped.
                    if (category.getId() == notShowThisGroup.getId()) continue;
                    mGroups.add(category);
                }
            }else {
                mGroups.addAll(all);
            }
        }
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public StorageGroup getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The storage id serves as the item id, so an id follows its group rather than its
        // position after a reload.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }

    /**
     * @return position of the {@link StorageGroup} with given id.
     * If no such {@link StorageGroup} exists zero is returned.
     */
    public int getGroupPosition(int groupID) {
        // With no match it returns 0, the first group. When the list is empty, 0 is not a valid
        // position, and getItem(0) would throw.
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).getId() == groupID)
                return i;
        }
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading before super.notifyDataSetChanged lets views redraw from the fresh list;
        // reversing the order would redraw the old data.
        loadItemsAll();
        super.notifyDataSetChanged();
    }
}
