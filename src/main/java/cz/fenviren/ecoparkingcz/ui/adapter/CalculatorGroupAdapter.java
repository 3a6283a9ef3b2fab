/*
 * Spinner adapter over calculator groups loaded from AppStorage, optionally leaving out one group
 * by id. The list is loaded in the constructor and reloaded from storage on every
 * notifyDataSetChanged call, so callers refresh it by notifying rather than by passing in data.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;

import java.util.ArrayList;
import java.util.List;

public class CalculatorGroupAdapter extends BaseAdapter {

    private List<CalcutalorGroup> mGroups = new ArrayList<>();
    private boolean mOfferEmptyGroup;
    private Context context;
    /**
     * Group left out of the list, matched by id; null shows all groups.
     */
    private CalcutalorGroup notShowThisGroup;

    public CalculatorGroupAdapter(Context context) {
        this(context, null);
    }

    public CalculatorGroupAdapter(Context context, CalcutalorGroup notShowThisGroup) {
        this.notShowThisGroup = notShowThisGroup;
        this.context = context;
        loadItemsAll();
    }

    /**
     * Clears first so repeated reloads do not duplicate entries; a null result from storage leaves
     * the list empty.
     */
    private void loadItemsAll() {
        mGroups.clear();
        List<CalcutalorGroup> all_items = AppStorage.CalculatorGroupHandler.getAll();
        if (all_items != null) {
            if (notShowThisGroup != null) {
                for (CalcutalorGroup g : all_items) {
                    if (g.getId() != notShowThisGroup.getId())
                        mGroups.add(g);
                }
            } else {
                mGroups.addAll(all_items);
            }
        }
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public CalcutalorGroup getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the groups' stored ids, not positions.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        return convertView;
    }

    /**
     * Returns the position of the group with that id, or 0 when none matches or the list is empty;
     * for example, ids [4, 7, 9] with idGroup 7 give 1, while idGroup 5 gives 0.
     */
    public int getGroupPosition(int idGroup) {
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getItem(i).getId() == idGroup) return i;
        }

        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The reload must come before super so observers read the new list.
        loadItemsAll();
        super.notifyDataSetChanged();
    }

}
