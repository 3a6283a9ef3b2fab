package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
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
 * Spinner adapter of the supergroup choice in the group dialogs: optionally a "no supergroup"
 * item (id 0, stored as -1 by the dialogs), then the top groups of the current app type. The
 * edited group itself and best-seller groups are never offered.
 *
 * {@link android.widget.SpinnerAdapter} of the top Groups.
 */
public class GroupsTopSpinnerAdapter extends BaseAdapter {
    private List<Group> mGroups = new ArrayList<>();

    private Context context;

    /**
     * @param offerEmptyGroup adds the "no supergroup" item with id 0 at position 0.
     * @param notShowThisGroup group left out of the list, matched by groupID; may be null.
     */
    public GroupsTopSpinnerAdapter(Activity context, boolean offerEmptyGroup, final Group notShowThisGroup) {
        super();
        this.context = context;

        if (offerEmptyGroup) {
            mGroups.add(new Group.Builder().name(App.getStr(R.string.settings_supergroup)).groupID(0).build());
        }
        List<Group> topGroups = AppStorage.GroupHandler.getTopGroups();
        for (Group g : topGroups) {
            if (g.ismBestSellerGroup()) continue;
            if (notShowThisGroup != null && g.getGroupID() == notShowThisGroup.getGroupID()) continue;
            mGroups.add(g);
        }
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
     * @return position of the {@link Group} with given id, or zero when no group has it.
     */
    public int getGroupPosition(int groupID) {
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).getGroupID() == groupID)
                return i;
        }
        return 0;
    }
}
