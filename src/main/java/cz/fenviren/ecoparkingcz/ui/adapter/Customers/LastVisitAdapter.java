package cz.fenviren.ecoparkingcz.ui.adapter.Customers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the last visits of a customer (new customer detail): one row per item
 * with its name, date and count.
 *
 * Adapter of a customer's visits.
 */
public class LastVisitAdapter extends RecyclerView.Adapter<LastVisitAdapter.ViewHolder> {

    private List<Item> items;

    /**
     * A customer without items gives null, shown as an empty list.
     */
    public LastVisitAdapter(List<Item> items) {
        this.items = items != null ? items : new ArrayList<Item>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.name.setText(item.getName());
        holder.time.setText(item.getDate());
        holder.price.setText(ItemsAdapter.countText(item.getCount(), item.getHalfPriceNumber()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        return new ViewHolder(view);
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView price;
        public TextView name;
        public TextView time;
        public LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.table);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            layout = view.findViewById(R.id.layout);
        }
    }
}
