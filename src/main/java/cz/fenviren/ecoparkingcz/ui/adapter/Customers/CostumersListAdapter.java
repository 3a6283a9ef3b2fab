package cz.fenviren.ecoparkingcz.ui.adapter.Customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the customers list: one tile per customer with the full name and the licence
 * plate (SPZ). The row layout is given by the caller.
 *
 * Adapter of customers.
 */
public class CostumersListAdapter extends BaseAdapter {

    /**
     * Callback for a list changed by a row, handed back so the list can be shown again.
     */
    public interface ListAdapterCallbackInterface {
        void onDeletePhoneAdapterButton(Context context, List<Zakaznik> list, int position);
    }

    private Context mContext;
    private int mLayoutResourceId;
    private List<Zakaznik> mList;

    public CostumersListAdapter(Context context, int layoutResourceId, List<Zakaznik> list) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        setList(list);
    }

    /**
     * Replaces the customers shown; the caller notifies the change. A null list shows nothing.
     */
    public void setList(List<Zakaznik> list) {
        mList = list != null ? list : new ArrayList<Zakaznik>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Zakaznik getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
        }
        Zakaznik zakaznik = getItem(position);
        TextView name = convertView.findViewById(R.id.customer_name);
        TextView spz = convertView.findViewById(R.id.customer_spz);
        name.setText(zakaznik.getJmeno() + " " + zakaznik.getPrijmeni());
        spz.setText(zakaznik.getSpz());
        return convertView;
    }
}
