/*
 * Feeds a Spinner with every Unit read from AppStorage and shows each unit's name in both the
 * closed view and the drop-down list. The list is loaded in the constructor and loaded again
 * whenever notifyDataSetChanged is called, so code that changes stored units refreshes the spinner
 * through that method. getUnitPosition maps a stored unit id back to a spinner index so a
 * selection can be preset.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Unit;

import java.util.ArrayList;
import java.util.List;

/**
 * StorageUnitSpinner adapter for {@link android.widget.Spinner} for Unit.
 */
public class StorageUnitSpinner extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the stored list, so the empty initial list is never read.
     */
    private List<Unit> mGroups = new ArrayList<Unit>();

    public StorageUnitSpinner(Context context) {
        this.context = context;
        this.mGroups = AppStorage.UnitHandler.getAll();
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public Unit getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is the unit's database id, so a Spinner's selected item id can be used
        // directly as a unit id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row already holds the inflated platform layout, so inflation happens only for
        // new rows.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(
                    android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) row
                .findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(
                    android.R.layout.simple_spinner_dropdown_item,
                    parent, false);
        }
        TextView textView = (TextView) row.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getName());
        return row;
    }

    public int getUnitPosition(int id) {
        int position = 0;
        int size = getCount();
        // Linear search by id where the first match wins; an unknown id falls back to position 0,
        // the first unit.
        for (int i = 0; i < size; i++) {
            if (this.getItem(i).getId() == id)
                return i;
        }
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads from storage before notifying, so observers redraw from the fresh list rather
        // than the one captured at construction.
        this.mGroups = AppStorage.UnitHandler.getAll();
        super.notifyDataSetChanged();
    }

}
