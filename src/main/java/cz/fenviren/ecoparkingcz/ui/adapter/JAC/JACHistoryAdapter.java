package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;

import java.util.List;

/**
 * RecyclerView adapter of the JAC history strip on the next functions screen: one tile per stored
 * JAC event (order, payment, waiter call, authorization) with its kind; events not handled yet are
 * highlighted. A tap opens the event again through the listener.
 *
 * Adapter of JAC events.
 */
public class JACHistoryAdapter extends RecyclerView.Adapter<JACHistoryAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClickHistory {
        /**
         * Call on item click.
         * @param data the event.
         * @param previousDataReturn true when the event is opened again from the history.
         */
        void onPayClick(GeneralJACEntity data, boolean previousDataReturn);
    }

    private List<GeneralJACEntity> items;
    private OnItemClickHistory mListener;
    int colorText = R.color.white;

    public JACHistoryAdapter(List<GeneralJACEntity> items, OnItemClickHistory listener) {
        this.items = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Readable kind of the event; an unknown type is shown as it is.
     */
    private static String typeText(String type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case "order":
                return App.getStr(R.string.jac_history_order);
            case "pay":
                return App.getStr(R.string.jac_history_pay);
            case "waiterCall":
                return App.getStr(R.string.jac_history_waiter_call);
            case "authorization":
                return App.getStr(R.string.jac_history_authorization);
            default:
                return type;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GeneralJACEntity item = items.get(position);
        holder.name.setText(typeText(item.getType()));
        // Events still waiting for an answer stand out.
        holder.layout.setBackgroundResource(item.isHandled() ? R.color.mdtp_light_gray : R.color.bg_global);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPayClick(item, true);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.printed_bills_dialog_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.name.setTextColor(App.getColors(colorText));
        vh.time.setVisibility(View.GONE);
        vh.price.setVisibility(View.GONE);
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
