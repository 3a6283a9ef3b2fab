/*
 * Lists bills by name in a RecyclerView and hands a tapped bill to the running PexesoActivity,
 * together with the authorization data, JAC data and dialog builder given at construction, if any.
 * Each constructor reverses the given list in place, so the caller's list is reversed too and rows
 * appear in that reversed order. Rows show only the name; price and time views are hidden.
 */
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
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for load printed bills in dialog in Pexeso activity.
 */

public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.ViewHolder> {

    /**
     * Receives the tapped bill plus the extra values the adapter was built with; any of the last
     * three is null when a shorter constructor was used.
     */
    public interface OnItemClick {

        public abstract void onItem(Bill entity, AutorizationEntity auto, GeneralJACEntity jac, MaterialDialog.Builder dialog);

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;
        public TextView time;
        public LinearLayout layout;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.table);
            time = (TextView) v.findViewById(R.id.time);
            price = (TextView) v.findViewById(R.id.price);
            layout = (LinearLayout) v.findViewById(R.id.layout);
        }
    }

    /**
     * Start values only; onCreateViewHolder sets the background to mdtp_light_gray before using
     * them.
     */
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    private List<Bill> items;
    private OnItemClick mListener;
    private AutorizationEntity mAuto;
    private GeneralJACEntity mData;
    private MaterialDialog.Builder mDialog;

    /**
     * Collections.reverse mutates the list passed in; for example, a caller's [a, b, c] becomes
     * [c, b, a] and is shown in that order. The listener is taken from PexesoActivity at
     * construction, so that activity must be running then.
     */
    public BillsAdapter(List<Bill> items) {
        Collections.reverse(items);
        mListener = PexesoActivity.getRunningInstance();
        this.items = items;
    }

    public BillsAdapter(List<Bill> items, AutorizationEntity auto, GeneralJACEntity data) {
        Collections.reverse(items);
        mListener = PexesoActivity.getRunningInstance();
        this.items = items;
        mAuto = auto;
        mData = data;
    }

    public BillsAdapter(List<Bill> items, AutorizationEntity auto, GeneralJACEntity data, MaterialDialog.Builder dialog) {
        Collections.reverse(items);
        mListener = PexesoActivity.getRunningInstance();
        this.items = items;
        mAuto = auto;
        mData = data;
        mDialog = dialog;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The bill is captured per bind, so a recycled row's click reports the bill bound to it
        // last.
        final Bill res = items.get(i);
        SimpleDateFormat sdfOut = new SimpleDateFormat("kk:mm dd.MM.yy");
        viewHolder.name.setText(res.getName());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItem(res, mAuto, mData, mDialog);
            }
        });
    }

    @Override
    public BillsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Colours and hidden views are set once per created holder, as every row looks the same;
        // binding only changes the text and the click listener.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.printed_bills_dialog_item, viewGroup, false);
        colorBackGroung = R.color.mdtp_light_gray;
        colorText = R.color.white;
        ViewHolder vh = new ViewHolder(v);
        vh.layout.setBackgroundResource(colorBackGroung);
        vh.price.setTextColor(App.getColors(colorText));
        vh.name.setTextColor(App.getColors(colorText));
        vh.time.setTextColor(App.getColors(colorText));
        vh.price.setVisibility(View.GONE);
        vh.time.setVisibility(View.GONE);
        return vh;

    }
}
