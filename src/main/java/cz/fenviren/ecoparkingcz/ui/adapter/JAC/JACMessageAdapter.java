package cz.fenviren.ecoparkingcz.ui.adapter.JAC;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of the JAC message chooser: one row per prepared message. A tap hands the
 * message text, the bill it is for and the dialog it was opened from to the running
 * PexesoActivity, which sends it.
 *
 * Adapter of prepared JAC messages.
 */
public class JACMessageAdapter extends RecyclerView.Adapter<JACMessageAdapter.ViewHolder> {

    /**
     * Listener for click event.
     */
    public interface OnItemClick {
        /**
         * Call on item click.
         * @param message text of the message.
         * @param bill bill the message is for.
         * @param dialog dialog the chooser was opened from.
         */
        void onUserMessageClick(String message, Bill bill, MaterialDialog dialog);
    }

    int colorBackGroung = R.color.mdtp_light_gray;
    int colorText = R.color.white;

    private List<MessageEntity> items;
    private Bill mBill;
    private MaterialDialog mDialog;
    private OnItemClick mListener;

    /**
     * The listener is whatever PexesoActivity instance is running when the adapter is built. A
     * null list (storage failure) shows nothing.
     */
    public JACMessageAdapter(List<MessageEntity> items, Bill bill, MaterialDialog dialog) {
        this.items = items != null ? items : new ArrayList<MessageEntity>();
        mBill = bill;
        mDialog = dialog;
        mListener = PexesoActivity.getRunningInstance();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final MessageEntity res = items.get(i);
        viewHolder.name.setText(res.getMessage());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUserMessageClick(res.getMessage(), mBill, mDialog);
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
