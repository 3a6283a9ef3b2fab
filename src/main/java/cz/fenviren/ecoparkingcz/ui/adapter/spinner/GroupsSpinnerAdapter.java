/*
 * Builds a spinner list of item groups. It holds a leading 'new group' entry and an optional
 * 'supergroup' entry with id -1. These are followed by the stored groups of this app type, minus
 * best-seller groups and an optional excluded group. The list is fixed at construction, and
 * getItemId and getGroupPosition both go by group ID.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.widget.SpinnerAdapter} of all Groups.
 */
public class GroupsSpinnerAdapter extends BaseAdapter {
    private List<Group> mGroups = new ArrayList<>();

    private Context context;
    /**
     * If false, no 'no-group' item was offered.
     */
    private boolean mOfferEmptyGroup;

    public GroupsSpinnerAdapter(Context context, boolean offerEmptyGroup, final Group notShowThisGroup) {
        super();
        this.context = context;

        List<Group> allGroups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        // Built with only a name, so its group ID is whatever the builder defaults to; it always
        // sits at position 0.
        mGroups.add(new Group.Builder().name(App.getStr(R.string.new_group)).build());
        if (offerEmptyGroup){
            // Inserted at index 1, right after the 'new group' entry. Stored groups therefore
            // start at position 2 when this entry is offered and at position 1 otherwise.
            mGroups.add(1,new Group.Builder().name(App.getStr(R.string.settings_supergroup)).groupID(-1).build());
        }
        if (notShowThisGroup != null){
            for (Group g : allGroups){
                // Excludes by group ID, not by reference, so any stored group sharing that ID is
                // skipped too. Best-seller groups are skipped in both branches.
                if (g.getGroupID() == notShowThisGroup.getGroupID() || g.ismBestSellerGroup()) continue;
                mGroups.add(g);
            }
        } else {
            for (Group g : allGroups){
                if (g.ismBestSellerGroup()) continue;
                mGroups.add(g);
            }
        }
        this.mOfferEmptyGroup = offerEmptyGroup;
    }

    public GroupsSpinnerAdapter(Context context) {
        // Offers the supergroup entry and excludes no group.
        this(context, true, null);
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Group getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the group ID, so the supergroup entry yields -1.
        return getItem(position).getGroupID();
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
     * @return position of the {@link Group} with given id.
     * If no such {@link Group} exists zero is returned.
     */
    public int getGroupPosition(int groupID) {
        // Example: with the supergroup offered and stored groups 5 and 7, where 7 is excluded, the
        // list is new group, supergroup, 5. Asking for 7 finds nothing and returns 0, which
        // selects 'new group'.
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).getGroupID() == groupID)
                return i;
        }
        return 0;
    }
}
