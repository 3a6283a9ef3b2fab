package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.List;

/**
 * RecyclerView adapter of the sub-bills chooser: one row per bill with its name. A tap hands the
 * bill and the dialog that shows the list to the running PexesoActivity, which opens the bill.
 *
 * Adapter of sub-bills.
 */
public class SubBillsAdapter extends RecyclerView.Adapter<SubBillsAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClick {
        /**
         * Call on item click.
         * @param bill the chosen bill.
         * @param dialog the dialog showing the list.
         */
        void onItem(Bill bill, MaterialDialog dialog);
    }

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<Bill> items;
    private OnItemClick mListener;
    private MaterialDialog mDialog;

    /**
     * The listener is whatever PexesoActivity instance is running when the adapter is built.
     */
    public SubBillsAdapter(List<Bill> items, MaterialDialog dialog) {
        this.items = items;
        mDialog = dialog;
        mListener = PexesoActivity.getRunningInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final Bill res = items.get(i);
        viewHolder.name.setText(res.getName());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItem(res, mDialog);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.printed_bills_dialog_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.name.setTextColor(App.getColors(colorText));
        vh.price.setVisibility(View.GONE);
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
