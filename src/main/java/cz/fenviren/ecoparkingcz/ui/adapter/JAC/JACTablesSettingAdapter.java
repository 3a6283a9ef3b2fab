package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the JAC tables dialog in the JAC settings: one row per permanent bill
 * (table) with its name and the JAC table number it is known under.
 *
 * Adapter of tables with their JAC numbers.
 */
public class JACTablesSettingAdapter extends RecyclerView.Adapter<JACTablesSettingAdapter.ViewHolder> {

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<Bill> items;

    /**
     * A null list (storage failure) shows nothing.
     */
    public JACTablesSettingAdapter(List<Bill> items) {
        this.items = items != null ? items : new ArrayList<Bill>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Bill bill = items.get(position);
        holder.name.setText(bill.getName());
        holder.price.setText(String.valueOf(bill.getJacID()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.printed_bills_dialog_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.name.setTextColor(App.getColors(colorText));
        vh.price.setTextColor(App.getColors(colorText));
        vh.time.setVisibility(View.GONE);
        return vh;
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, price;
        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.table);
            time = (TextView) v.findViewById(R.id.time);
            price = (TextView) v.findViewById(R.id.price);
            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }
}
