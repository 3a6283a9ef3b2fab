package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.JACSettingPreferences;

import java.util.List;

/**
 * RecyclerView adapter of the VAT chooser in the JAC settings: one row per VAT rate, a tap hands
 * the rate to the JAC settings screen (tips VAT first, then discount VAT).
 *
 * Adapter of VAT rates for the JAC settings dialog.
 */
public class VATJacAdapter extends RecyclerView.Adapter<VATJacAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClick {
        /**
         * Call on item click.
         * @param vat the chosen VAT rate.
         */
        void onItem(VAT vat);
    }

    private List<VAT> items;
    private OnItemClick mListener;
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public VATJacAdapter(List<VAT> items) {
        this.items = items;
        // The settings screen keeps its dialog state in static fields, so a new instance handles
        // the choice like the one on screen.
        mListener = new JACSettingPreferences();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VAT item = items.get(position);
        holder.name.setText(item.getName());
        holder.price.setText(BillingUtils.convertPercent(item.getVat()));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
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
        holder.time.setVisibility(View.GONE);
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
