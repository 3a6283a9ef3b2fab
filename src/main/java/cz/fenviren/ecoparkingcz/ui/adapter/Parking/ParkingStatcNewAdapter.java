/*
 * Shows per-card parking statistics in a RecyclerView. Each row gives a card number, its visits,
 * its time and its count of unclosed visits. Rows are created with fixed colours in
 * onCreateViewHolder and filled from the held list in onBindViewHolder. The list is held by
 * reference, so changes to it reach the screen only after the caller notifies the adapter.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.Parking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ListOfCardsEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;

import java.util.List;

public class ParkingStatcNewAdapter extends RecyclerView.Adapter<ParkingStatcNewAdapter.ViewHolder> {

    /**
     * Row source; getItemCount returns its size and onBindViewHolder reads it by position.
     */
    private List<ListOfCardsEntity> maler;

    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public interface OnItemClick {
        void onItem(Bill data, AutorizationEntity data2, GeneralJACEntity dat3, MaterialDialog.Builder thisForDismis);
    }

    public ParkingStatcNewAdapter(List<ListOfCardsEntity> maler) {
        this.maler = maler;
    }

    @Override
    public int getItemCount() {
        return maler.size();
    }

    @Override
    public void onBindViewHolder(final ParkingStatcNewAdapter.ViewHolder holder, int position) {
        final ListOfCardsEntity cl = maler.get(position);
        holder.card.setText(cl.getCardNumber());
        holder.visities.setText(cl.getCvisitiesNumber());
        holder.time.setText(cl.getTimeNumber());
        // The unclosed-visit count is passed through String.valueOf, so it is shown as its digits.
        holder.unclosedVisities.setText(String.valueOf(cl.getUnclosedVisities()));

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView card;
        public TextView visities;
        public TextView time;
        public TextView unclosedVisities;

        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            card= (TextView) v.findViewById(R.id.card);
            visities= (TextView) v.findViewById(R.id.visities);
            time= (TextView) v.findViewById(R.id.time);
            unclosedVisities= (TextView) v.findViewById(R.id.unclosedVisities);
            // All five views are looked up once per holder, so binding does no view searches. The
            // layout must contain the card, visities, time, unclosedVisities and layout ids, or
            // the matching fields stay null.
            layout= (LinearLayout) v.findViewById(R.id.layout);
        }
    }

    @Override
    public ParkingStatcNewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.park_stat_item, parent, false);
            // Both colour fields are reassigned before use on every call, so each holder gets the
            // light gray background and white text in all four text views.
            colorBackGroung = R.color.mdtp_light_gray;
            colorText = R.color.white;
        ViewHolder titulVH = new ViewHolder(v);
        titulVH.layout.setBackgroundResource(colorBackGroung);
        titulVH.card.setTextColor(App.getColors(colorText));
        titulVH.visities.setTextColor(App.getColors(colorText));
        titulVH.time.setTextColor(App.getColors(colorText));
        titulVH.unclosedVisities.setTextColor(App.getColors(colorText));

        return titulVH;
    }
}
