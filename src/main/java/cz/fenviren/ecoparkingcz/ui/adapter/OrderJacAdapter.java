/*
 * RecyclerView adapter for order items. Each row shows the item name and its quantity as "x N".
 * The note is bound to a view that is hidden when the row is created. All colors and visibility
 * are set once per created holder in onCreateViewHolder; onBindViewHolder only fills in text.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderItemJacEntity;

import java.util.Collections;
import java.util.List;

public class OrderJacAdapter extends RecyclerView.Adapter<OrderJacAdapter.ViewHolder> {
    private List<OrderItemJacEntity> maler;
    /**
     * Both color fields are overwritten in onCreateViewHolder before they are used, so these
     * starting values never reach a view.
     */
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public OrderJacAdapter(List<OrderItemJacEntity> maler) {
        // Collections.reverse works in place, so the caller's list is reversed too. For example
        // [A, B, C] is shown as C, B, A, and building a second adapter on the same list brings
        // back the first order.
        Collections.reverse(maler);
        this.maler = maler;
    }

    @Override
    public int getItemCount() {
       return maler.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        OrderItemJacEntity zakaznik = maler.get(position);
        holder.name.setText(zakaznik.getName());
        // The note goes into the time view, which onCreateViewHolder makes GONE, so it is set but
        // not visible.
        holder.time.setText(zakaznik.getNote());
        // A quantity of 3 appears as "x 3".
        holder.price.setText("x "+ zakaznik.getQuantity());

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.printed_bills_dialog_item, parent, false);
        // Styling lives here rather than in onBindViewHolder because it is the same for every item
        // and only has to run once per new view.
        colorBackGroung = R.color.mdtp_light_gray;
        colorText = R.color.white;
        ViewHolder vh = new ViewHolder(itemView);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.price.setTextColor(App.getColors(colorText));
        vh.name.setTextColor(App.getColors(colorText));
        vh.time.setTextColor(App.getColors(colorText));
        vh.time.setVisibility(View.GONE);
        return vh;
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name, time, price;
        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);

            // The name field is bound to the view with id table.
            name = (TextView) v.findViewById(R.id.table);
            time = (TextView) v.findViewById(R.id.time);
            price = (TextView) v.findViewById(R.id.price);
            layout = (LinearLayout) v.findViewById(R.id.layout);
        }


    }
}
