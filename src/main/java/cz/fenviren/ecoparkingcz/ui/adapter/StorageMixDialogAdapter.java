package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;

import java.util.List;

/**
 * List adapter of the storage composition of a price list item (the ingredients taken from the
 * storage per sold piece): one row per StorageMix with its name and amount with unit. The dialog
 * also reads the mixes back through getCount/getItem to compute the ingredient cost.
 *
 * Adapter of the storage mixes of one item. The list is kept by reference, so mixes the dialog
 * adds, replaces or marks deleted are what getCount/getItem return.
 */
public class StorageMixDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StorageMix> Data;

    public StorageMixDialogAdapter(Activity a, List<StorageMix> d) {
        Data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return Data.size();
    }

    @Override
    public StorageMix getItem(int position) {
        return Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.item_storage_inventory_itm, parent, false);
        }
        TextView nameTV = vi.findViewById(R.id.reservation_stat_name);
        TextView amountTV = vi.findViewById(R.id.reservation_stat_table);
        TextView unitTV = vi.findViewById(R.id.reservation_stat_date);

        StorageMix mix = getItem(position);
        nameTV.setText(mix.getCurrentName());
        amountTV.setText(mix.getAmount() != null ? mix.getAmount().toString() : "");
        unitTV.setText(mix.getUnit());
        return vi;
    }
}
