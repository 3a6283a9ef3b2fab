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
 * RecyclerView adapter of the table chooser of a JAC authorization: one row per permanent bill
 * (table) with its name. A tap picks the table through the listener.
 *
 * Adapter of tables to choose from.
 */
public class JACTablesAdapter extends RecyclerView.Adapter<JACTablesAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClick {
        /**
         * Call on item click.
         * @param bill the chosen table.
         */
        void onItem(Bill bill);
    }

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<Bill> items;
    private OnItemClick mListener;

    /**
     * A null list (storage failure) shows nothing.
     */
    public JACTablesAdapter(List<Bill> items, OnItemClick listener) {
        this.items = items != null ? items : new ArrayList<Bill>();
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Bill bill = items.get(position);
        holder.name.setText(bill.getName());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItem(bill);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.printed_bills_dialog_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.name.setTextColor(App.getColors(colorText));
        vh.price.setVisibility(View.GONE);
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
