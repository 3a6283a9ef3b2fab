package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.util.List;

/**
 * RecyclerView adapter of the bill items of a JAC payment request: one row per bill item with its
 * name, amount and price. A tap shows the item with its note through the listener.
 *
 * Adapter of bill items to pay.
 */
public class JACPayAdapter extends RecyclerView.Adapter<JACPayAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClickPay {
        /**
         * Call on item click.
         * @param item the bill item.
         */
        void onPayClick(BillItem item);
    }

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<BillItem> items;
    private OnItemClickPay mListener;

    public JACPayAdapter(List<BillItem> items, OnItemClickPay listener) {
        this.items = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final BillItem item = items.get(position);
        holder.name.setText(item.getPriceListItem() != null ? item.getPriceListItem().getNameOnScreen() : "");
        holder.time.setText(item.getAmount() + " x");
        holder.price.setText(BillingUtils.convert(item.getCurrentPrice()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPayClick(item);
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
        vh.time.setTextColor(App.getColors(colorText));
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
