package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorMacroFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for recyclerview of the calculator macro buttons: one coloured card per macro of the
 * selected calculator group with its note and price. A tap adds the macro to the bill, a long
 * press shows its description.
 */
public class CalculatorMacroCounterAdapter extends RecyclerView.Adapter<CalculatorMacroCounterAdapter.ViewHolder> {

    public interface CalculatorMacroCounterLisener {
        public abstract void clickItem(CalculatorMacro item);

        public abstract void longClickItem(CalculatorMacro item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public CardView layout;

        public ViewHolder(View v) {
            super(v);
            layout = (CardView) v.findViewById(R.id.cardview_macro);
            name = (TextView) v.findViewById(R.id.name);
            price = (TextView) v.findViewById(R.id.price);
        }
    }

    private CalculatorMacroCounterLisener mListener;
    private List<CalculatorMacro> items;

    /**
     * The list is kept by reference, not copied. A group without macros gives null, shown empty.
     */
    public CalculatorMacroCounterAdapter(List<CalculatorMacro> items) {
        changeInput(items);
    }

    /**
     * Replaces the shown macros, used when another calculator group is picked. The caller
     * notifies the change.
     */
    public void changeInput(List<CalculatorMacro> items) {
        this.items = items != null ? items : new ArrayList<CalculatorMacro>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final CalculatorMacro res = items.get(i);

        viewHolder.name.setText(res.getNote());
        // Macros without a price, such as the pay macro, show only their note.
        if (res.getTotal() == null || res.getTotal().compareTo(BigDecimal.ZERO) == 0) {
            viewHolder.price.setText("");
        } else {
            viewHolder.price.setText(BillingUtils.convert(res.getTotal()));
        }

        if (DeviceConfig.isPhone()) {
            viewHolder.name.setTextSize(12);
            viewHolder.price.setTextSize(12);
        }

        viewHolder.layout.setCardBackgroundColor(res.getColor());

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickItem(res);
            }
        });
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.longClickItem(res);
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calculator_macro, viewGroup, false);
        // Like the group adapter, a new CalculatorMacroFragment is the listener. Its handlers work
        // on static state, so it acts like the fragment on screen.
        mListener = new CalculatorMacroFragment();
        return new ViewHolder(v);
    }
}
