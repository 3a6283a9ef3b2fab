package cz.fenviren.ecoparkingcz.ui.adapter.Customers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.ProgressDiscountFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the progressive discounts screen: one row per discount tier ("from - to: sale
 * %") with a delete button. A tap on the text opens the tier in the edit dialog, the delete button
 * removes it from storage.
 *
 * Adapter of progressive discount tiers.
 */
public class ProgressiveDiscountAdapter extends BaseAdapter {

    /**
     * Callbacks of the discount rows.
     */
    public interface ProgressiveDiscountInterface {
        void onDeletePhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position);

        void onItemPhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position);

        void onMainPhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position, boolean setToMain);
    }

    private Context mContext;
    private List<ProgressDiscount> mList;
    private ProgressiveDiscountInterface mListener;

    /**
     * A null list (storage failure) shows nothing.
     */
    public ProgressiveDiscountAdapter(Context context, List<ProgressDiscount> list) {
        mContext = context;
        mList = list != null ? list : new ArrayList<ProgressDiscount>();
        // The discount screen keeps its views in static fields, so a new instance refreshes the
        // screen on view.
        mListener = new ProgressDiscountFragment();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ProgressDiscount getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.settings_generic_list_item, parent, false);
        }
        final ProgressDiscount discount = getItem(position);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(discount.getFrom() + " - " + discount.getTo() + ": " + discount.getSale() + " %");
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemPhoneAdapterButton(mContext, discount, position);
            }
        });

        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStorage.deleteProgressDiscount(discount);
                mList.remove(discount);
                notifyDataSetChanged();
                mListener.onDeletePhoneAdapterButton(mContext, discount, position);
            }
        });
        return convertView;
    }
}
