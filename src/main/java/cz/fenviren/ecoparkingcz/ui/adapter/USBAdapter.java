package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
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
 * RecyclerView adapter of the USB printer chooser in the print settings: one row per attached USB
 * device (name, product and vendor id). A tap stores the ids for the print settings screen and
 * asks it to request the USB permission for the device.
 *
 * Adapter of attached USB devices.
 */
public class USBAdapter extends RecyclerView.Adapter<USBAdapter.ViewHolder> {

    /**
     * Listener for the chosen device.
     */
    public interface USBChooserListener {
        /**
         * Call on item click.
         * @param pos position of the row.
         * @param usbDeviceItem the chosen device.
         */
        void onUSBChoosed(int pos, UsbDevice usbDeviceItem);
    }

    private List<UsbDevice> items;
    private USBChooserListener mListener;
    int colorBackGroung = R.color.bg_global;
    int colorText = R.color.white;

    public USBAdapter(Context context, List<UsbDevice> items) {
        this.items = items;
        // The print settings keep their state in static fields, so a new instance handles the
        // choice like the one on screen.
        mListener = new PrintPreferenceFragment();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int pos = position;
        final UsbDevice device = items.get(position);
        holder.name.setText(device.getDeviceName());
        holder.price.setText(device.getProductId() + ":" + device.getVendorId());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen reads the product id at index 0 and the vendor id at index 1.
                PrintPreferenceFragment.aa = new String[]{String.valueOf(device.getProductId()), String.valueOf(device.getVendorId())};
                mListener.onUSBChoosed(pos, device);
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
