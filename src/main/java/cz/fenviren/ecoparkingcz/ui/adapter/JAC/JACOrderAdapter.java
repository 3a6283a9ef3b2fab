package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderItemJacEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the items of a JAC order: one row per ordered item with its name and
 * quantity. A tap shows the item with its note through the listener.
 *
 * Adapter of ordered items.
 */
public class JACOrderAdapter extends RecyclerView.Adapter<JACOrderAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClickOrder {
        /**
         * Call on item click.
         * @param entity the ordered item.
         */
        void onOrderClick(OrderItemJacEntity entity);
    }

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<OrderItemJacEntity> items;
    private OnItemClickOrder mListener;

    /**
     * An order without items gives null, shown as an empty list.
     */
    public JACOrderAdapter(List<OrderItemJacEntity> items, OnItemClickOrder listener) {
        this.items = items != null ? items : new ArrayList<OrderItemJacEntity>();
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderItemJacEntity item = items.get(position);
        holder.name.setText(item.getName());
        holder.price.setText("x " + item.getQuantity());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onOrderClick(item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.printed_bills_dialog_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.price.setTextColor(App.getColors(colorText));
        vh.name.setTextColor(App.getColors(colorText));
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
