/*
 * Feeds a spinner with price list items, with a 'no box' entry of id -1 placed in front of the
 * caller's items. The constructor inserts that entry into the passed list itself and keeps that
 * same list. The caller's list therefore changes too and must be mutable. getItemPosition,
 * getGroupPosition and getItemId all search or read this one list to link positions and ids.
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
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link android.widget.SpinnerAdapter} of price list items, led by a 'no box' item.
 */
public class BoxesSpinnerAdapter extends BaseAdapter {
    private List<PriceListItem> mGroups = new ArrayList<>();

    private Context context;
    private boolean mOfferEmptyGroup;

    public BoxesSpinnerAdapter(Context context, List<PriceListItem> trarif) {
        super();
        this.context = context;
        // Sentinel item: both names come from the bez_boxu string and the id is -1, so
        // getItemPosition(-1) and getGroupPosition(-1) both return 0. Passing the same list to a
        // second adapter inserts a second sentinel.
        PriceListItem tmp = new PriceListItem();
        tmp.setNameOnBill(App.getStr(R.string.bez_boxu));
        tmp.setNameOnScreen(App.getStr(R.string.bez_boxu));
        tmp.setId(-1);
        trarif.add(0, tmp);


        this.mGroups = trarif;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public PriceListItem getItem(int position) {
        return mGroups.get(position);
    }

    /**
     * Linear search by id. Unlike getGroupPosition it returns -1 when no item matches; for
     * example, an absent id 42 gives -1.
     */
    public int getItemPosition(int id) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (id == mGroups.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            try {
                // If inflating through the given context throws, the application context's
                // inflater is tried; if that also fails, convertView stays null.
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
            } catch (Exception ex) {
                try {
                    convertView = ((LayoutInflater) App.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The text is set inside a try whose exception is ignored, so a null view makes this step
        // do nothing and the method returns whatever convertView holds, possibly null.
        try {
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getNameOnScreen());
        } catch (Exception ex) {
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getNameOnScreen());
        return convertView;
    }

    /**
     * @return position of the {@link PriceListItem} with given id.
     * If no such {@link PriceListItem} exists zero is returned.
     */
    public int getGroupPosition(int groupID) {
        // Returns 0 for an unknown id, which is the 'no box' entry. A missing id such as 42
        // therefore selects 'no box' instead of failing.
        final int count = getCount();
        for (int i = 0; i < count; ++i) {
            if (getItem(i).getId() == groupID)
                return i;
        }
        return 0;
    }
}
