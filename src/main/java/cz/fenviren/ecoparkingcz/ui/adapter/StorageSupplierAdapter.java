package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageSupplierActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of storage suppliers, used both as the supplier list of the suppliers screen and as the
 * supplier spinner of the receipt dialog: one row per supplier with its name and IC.
 *
 * Adapter of suppliers.
 */
public class StorageSupplierAdapter extends BaseAdapter {

    private Context mContext;
    private List<Supplier> mSuppliers;

    /**
     * Spinner variant: all stored suppliers.
     */
    public StorageSupplierAdapter(Activity context) {
        mContext = context;
        List<Supplier> suppliers = AppStorage.SupplierHandler.getAll();
        mSuppliers = suppliers != null ? suppliers : new ArrayList<Supplier>();
    }

    /**
     * List variant: the suppliers given, in the given order.
     */
    public StorageSupplierAdapter(StorageSupplierActivity context, List<Supplier> suppliers) {
        mContext = context;
        mSuppliers = suppliers;
    }

    @Override
    public int getCount() {
        return mSuppliers.size();
    }

    @Override
    public Supplier getItem(int position) {
        return mSuppliers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Linear search by supplier id. It returns the first match, or 0 (the first supplier) when
     * none matches; with no supplier there is no position (-1), as for a receipt without one.
     */
    public int getItemPosition(int id) {
        for (int i = 0; i < mSuppliers.size(); i++) {
            if (mSuppliers.get(i).getId() == id) {
                return i;
            }
        }
        return mSuppliers.isEmpty() ? -1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Supplier supplier = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(supplier.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(supplier.getIc());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
        return convertView;
    }
}
