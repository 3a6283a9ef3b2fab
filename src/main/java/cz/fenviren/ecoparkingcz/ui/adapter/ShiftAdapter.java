/*
 * Shows work shift statistics as RecyclerView rows with the shift name, the total and the cash,
 * card and ticket totals. A tap on a row is forwarded to the OnItemClickShift given in the
 * constructor. updateThis swaps in a new list and refreshes all rows.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftStatsEntity;

import java.util.List;

public class ShiftAdapter extends RecyclerView.Adapter<ShiftAdapter.ViewHolder> {

    private List<ShiftStatsEntity> shifts;
    /**
     * This listener is called on every row tap without a null check, so it must not be null.
     */
    private OnItemClickShift mLisener;

    public interface OnItemClickShift {
        void onShiftClick(ShiftStatsEntity shift);
    }

    public ShiftAdapter(List<ShiftStatsEntity> myDataSet, OnItemClickShift listener) {
        shifts = myDataSet;
        mLisener = listener;
    }

    @Override
    public int getItemCount() {
        return shifts.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShiftStatsEntity res = shifts.get(position);
        holder.workShiftName.setText(res.getWorkShiftName());
        holder.workShiftTotal.setText(res.getWorkShiftTotal());
        holder.workShiftTotalCash.setText(res.getWorkShiftTotalCash());
        holder.workShiftTotalCard.setText(res.getWorkShiftTotalCard());
        holder.workShiftTotalTicket.setText(res.getWorkShiftTotalTicket());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entity captured at bind time is passed on, so the callback receives the
                // shift shown in the tapped row.
                mLisener.onShiftClick(res);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_workshift_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row
     * with no per-item diff.
     */
    public void updateThis(List<ShiftStatsEntity> myDataSet) {
        this.shifts = myDataSet;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView workShiftName;
        public TextView workShiftTotal;
        public TextView workShiftTotalCash;
        public TextView workShiftTotalCard;
        public TextView workShiftTotalTicket;
        public LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            workShiftName = (TextView) itemView.findViewById(R.id.workshiftName);
            workShiftTotal = (TextView) itemView.findViewById(R.id.workshiftTotal);
            workShiftTotalCash = (TextView) itemView.findViewById(R.id.workshiftTotalCash);
            workShiftTotalCard = (TextView) itemView.findViewById(R.id.workshiftTotalCard);
            workShiftTotalTicket = (TextView) itemView.findViewById(R.id.workshiftTotalTicket);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
        }
    }
}
