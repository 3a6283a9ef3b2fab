/*
 * Shows calculator groups as coloured cards, highlighting the one whose id matches the selected
 * id, and reports taps through a listener. A tap stores the tapped id as the new selection and
 * calls clickGroup with the group id and its position.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorMacroFragment;

import java.util.List;

/*
 * Adapter for recyclerview. This RecyclerView allows select group in calculator fragment
 */
public class CalculatorGroupCounterAdapter extends RecyclerView.Adapter<CalculatorGroupCounterAdapter.ViewHolder> {

    /**
     * Id of the highlighted group; a tap updates it, but cards change colour only when they are
     * rebound.
     */
    private int mIdGroup;

    public interface CalculatorGroupCounterLisener {
        public abstract void clickGroup(int id, int position);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public CardView layout;


        public ViewHolder(View v) {
            super(v);
            layout = (CardView) v.findViewById(R.id.cardvieww);
            name = (TextView) v.findViewById(R.id.name);


        }
    }

    private CalculatorGroupCounterLisener mListener;
    private List<CalcutalorGroup> items;

    /**
     * Holds the caller's list itself, so later changes to it show after a notify call.
     */
    public CalculatorGroupCounterAdapter(List<CalcutalorGroup> items, int idGroup) {
        mIdGroup = idGroup;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final int position = i;
        final CalcutalorGroup res = items.get(i);

        viewHolder.name.setText(res.getName());

        // Phones get a fixed text size of 12; other devices keep the layout's size.
        if (DeviceConfig.isPhone())
            viewHolder.name.setTextSize(12);


        viewHolder.layout.setBackgroundColor(res.getColor());

        // background for selected calculator group
        if (mIdGroup == res.getId()) {
            // The selected card uses bg_global with white text and every other card its own group
            // colour with black text; both branches set both colours because holders are recycled.
            viewHolder.layout.setBackgroundColor(App.getColors(R.color.bg_global));
            viewHolder.name.setTextColor(App.getColors(android.R.color.white));
        } else {
            viewHolder.layout.setBackgroundColor(res.getColor());
            viewHolder.name.setTextColor(App.getColors(android.R.color.black));
        }

        // listener for all
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdGroup = res.getId();
                // position is the bind-time index captured above.
                mListener.clickGroup(res.getId(), position);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_calculator_group, viewGroup, false);
        // Each created holder replaces the listener with a new CalculatorMacroFragment, and every
        // row's click calls whichever instance was set last.
        mListener = new CalculatorMacroFragment();
        return new ViewHolder(v);

    }
}
