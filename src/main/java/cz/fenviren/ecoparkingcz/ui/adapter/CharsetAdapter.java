package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PrintPreferenceFragment;

import java.util.List;

/**
 * RecyclerView adapter of the charset chooser in the print settings: one row per charset name,
 * a tap hands the name to the print settings screen, which stores it and closes the dialog.
 *
 * Adapter of printer charsets.
 */
public class CharsetAdapter extends RecyclerView.Adapter<CharsetAdapter.ViewHolder> {

    /**
     * Listener for the chosen charset.
     */
    public interface CharsetAdapterListener {
        /**
         * Call on item click.
         * @param pos position of the row.
         * @param item name of the charset.
         */
        void onTouchItem(int pos, String item);
    }

    private List<String> items;
    private CharsetAdapterListener mListener;
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public CharsetAdapter(Context context, List<String> items) {
        this.items = items;
        // The print settings keep the charset preference and its dialog in static fields, so a
        // new instance handles the choice like the one on screen.
        mListener = new PrintPreferenceFragment();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int pos = position;
        final String item = items.get(position);
        holder.name.setText(item);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onTouchItem(pos, item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.printed_bills_dialog_item_new, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.layout.setBackgroundResource(colorBackGroung);
        holder.price.setTextColor(App.getColors(colorText));
        holder.name.setTextColor(App.getColors(colorText));
        holder.time.setVisibility(View.GONE);
        holder.price.setVisibility(View.GONE);
        return holder;
    }

    /**
     * View holder which holds item on single row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView price;
        public TextView name;
        public TextView time;
        public LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.table);
            time = view.findViewById(R.id.time);
            price = view.findViewById(R.id.price);
            layout = view.findViewById(R.id.layout);
        }
    }
}
