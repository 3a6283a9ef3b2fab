/*
 * Shows billing entries in a RecyclerView, one row per entry with its start and end time and a
 * price. onCreateViewHolder inflates a row and sets its colours once. onBindViewHolder then fills
 * the two texts from the entry at that position in the held list. The list is kept by reference,
 * so the caller owns it and must notify the adapter after changing it.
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
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

public class ParkingStatcAdapter extends RecyclerView.Adapter<ParkingStatcAdapter.ViewHolder> {

    /**
     * Backing list, read by position in onBindViewHolder; its size is the item count, so a null
     * list fails in getItemCount.
     */
    private List<BillingEntity> maler;

    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public interface OnItemClick {
        void onItem(Bill data, AutorizationEntity data2, GeneralJACEntity dat3, MaterialDialog.Builder thisForDismis);
    }

    public ParkingStatcAdapter(List<BillingEntity> maler) {
        this.maler = maler;
    }

    @Override
    public int getItemCount() {
        return maler.size();
    }

    @Override
    public void onBindViewHolder(final ParkingStatcAdapter.ViewHolder holder, int position) {
        final BillingEntity cl = maler.get(position);
        // The pattern uses the device's default locale and time zone.
        SimpleDateFormat f = new SimpleDateFormat("HH:mm dd.MM.yy");
        try {
            // Produces text shaped like "HH:mm dd.MM.yy - HH:mm dd.MM.yy" from start and end. If
            // either formatting throws, the trace is printed and the row keeps whatever text the
            // recycled holder already had.
            holder.name.setText(f.format(cl.getStart()) + " - " +f.format(cl.getEnd()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A zero idZam shows the entry's own price; any other idZam shows zero. For example,
            // idZam 5 with price 120 still displays the converted value of 0.
            if(cl.getIdZam() == 0){
                holder.price.setText(BillingUtils.convert3(new BigDecimal(cl.getPrice()), false));
            }else if(cl.getIdZam() != 0 || cl.getVip()) {
                holder.price.setText(BillingUtils.convert3(BigDecimal.ZERO, false));
            }
        } catch (Exception e) {
            // A failing conversion only prints its stack trace, so the price view keeps its
            // previous text.
            e.printStackTrace();
        }

        switch (String.valueOf(cl.getType())) {
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView price;

        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            name= (TextView) v.findViewById(R.id.table);
            price= (TextView) v.findViewById(R.id.price);
            layout= (LinearLayout) v.findViewById(R.id.layout);
        }
    }

    @Override
    public ParkingStatcAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = inflater.inflate(R.layout.printed_bills_dialog_item, parent, false);
            colorBackGroung = R.color.mdtp_light_gray;
            colorText = R.color.white;
            ViewHolder titulVH = new ViewHolder(v);
        // Each holder gets a transparent background, the accent colour on the price and white name
        // text. These are set once per created holder and not per bind, so binding never changes
        // them.
        titulVH.layout.setBackgroundResource(R.color.transparent);
        titulVH.price.setTextColor(App.getColors(R.color.parking_accent));
        titulVH.name.setTextColor(App.getColors(colorText));
        titulVH.price.setVisibility(View.VISIBLE);
        return titulVH;
    }
}
