package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * RecyclerView adapter of the calculator storno dialog: one row per calculator bill with its time
 * and total; a tap hands the bill to the listener, which asks for the storno.
 *
 * Adapter that lists calculator bills to storno.
 */
public class StornoCalDialogAdapter extends RecyclerView.Adapter<StornoCalDialogAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClick {
        /**
         * Call on item click.
         * @param bill the chosen calculator bill.
         */
        void onItem(CalculatorBill bill);
    }

    private List<CalculatorBill> items;
    private OnItemClick mListener;
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public StornoCalDialogAdapter(List<CalculatorBill> items, OnItemClick mListener) {
        this.items = items;
        this.mListener = mListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CalculatorBill item = items.get(position);
        holder.name.setText(item.getmDateCreated() != null ? new SimpleDateFormat("HH:mm dd.MM.yy").format(item.getmDateCreated()) : "");
        holder.time.setText(item.getmBillLine());
        holder.price.setText(BillingUtils.convert(item.getTotalSum()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mListener.onItem(item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.layout.setBackgroundResource(colorBackGroung);
        holder.price.setTextColor(App.getColors(colorText));
        holder.name.setTextColor(App.getColors(colorText));
        holder.time.setTextColor(App.getColors(colorText));
        return holder;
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
