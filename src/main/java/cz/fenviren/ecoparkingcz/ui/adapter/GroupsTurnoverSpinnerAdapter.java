package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;

import java.util.List;

/**
 * Spinner adapter of the turnover group choice in the price list item dialog. Shows the given
 * turnover groups by name; the dialog reads the selected GroupTurnover back.
 *
 * {@link android.widget.SpinnerAdapter} of turnover groups.
 */
public class GroupsTurnoverSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<GroupTurnover> mGroups;

    public GroupsTurnoverSpinnerAdapter(Activity context, List<GroupTurnover> groups) {
        this.context = context;
        this.mGroups = groups;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public GroupTurnover getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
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
     * @return position of the turnover group with given id, or zero (the first item) when none
     * has it.
     */
    public int getGroupPosition(int id) {
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).getId() == id)
                return i;
        }
        return 0;
    }
}
