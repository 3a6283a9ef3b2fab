/*
 * RecyclerView adapter for parked bills. Each row shows the bill's creation time and its parked
 * note. Tapping a row passes that bill to mListener's onNeutralCardAdapterButton. The listener is
 * the OrdersFragment created by the field initializer; no constructor or setter replaces it.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ParkedBillAdapter extends RecyclerView.Adapter<ParkedBillAdapter.ViewHolder> {
    /**
     * The empty list from this initializer is replaced by the constructor's list, which is kept by
     * reference.
     */
    private List<Bill> billList = new ArrayList<>();
    Context context;

    /**
     * A new OrdersFragment is created with each adapter, and clicks go to that instance.
     */
    ParkedBillAdapterCallbackInterface mListener=new OrdersFragment();


    public ParkedBillAdapter(Context context, List<Bill> items) {
        this.context = context;
        billList = items;
    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        /// zde se naplní data buňku


        final Bill mBill = billList.get(position);

        // A null bill leaves the holder as it was, so a recycled holder keeps the text and click
        // listener of the bill it showed before.
        if (mBill == null) {

            return;
        }
        // Day and month have no leading zero.
        SimpleDateFormat df = new SimpleDateFormat("d.M.yyyy HH:mm");
        holder.Time.setText(df.format(mBill.getDateCreated()));
        holder.Note.setText(mBill.getParkedNote());
        // The listener captures this position's bill and is replaced on every bind.
        holder.lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNeutralCardAdapterButton(mBill);
            }
        });

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parked_bill_dialog_row, parent, false);

        return new ViewHolder(itemView);
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView Time, Note;

        public RelativeLayout lay;

        public ViewHolder(View v) {
            super(v);


            Time = (TextView) v.findViewById(R.id.parkedBillRowTime);
            Note = (TextView) v.findViewById(R.id.parkedBillRowNote);

            lay = (RelativeLayout) v.findViewById(R.id.layout);


        }

    }

    /**
     * This interface should be implemented in controller who wants to process adapter button's
     * clicks.
     */
    public interface ParkedBillAdapterCallbackInterface {
        /**
         * Receives the bill whose row was tapped.
         */
        void onNeutralCardAdapterButton(Bill mBill);


    }


}
