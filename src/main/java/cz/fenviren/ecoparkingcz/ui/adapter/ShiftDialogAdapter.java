package cz.fenviren.ecoparkingcz.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter that handles raw data in shift dialog
 */
public class ShiftDialogAdapter extends RecyclerView.Adapter<ShiftDialogAdapter.ViewHolder>  {

	/**
	 * Listener for click event.
	 */
	public interface OnItemClick {
		/**
		 * Call on item click.
		 * @param item WorkShift object.
		 */
		void onItem(WorkShift item);
	}

	// Private list of items to show.
	private List<WorkShift> items;
	// Listener for click event.
	private OnItemClick mListener;
	// Background color.
	int colorBackGroung = R.color.bg_global;
	// Text color.
	int colorText = R.color.white;

	/**
	 * Main constructor of adapter.
	 * @param items List of items to show.
	 * @param mListener Listener for click event.
	 */
	public ShiftDialogAdapter(List<WorkShift> items, OnItemClick mListener) {
		// Reverses the caller's list in place, not a copy, so the caller sees the new order too.
		// Rows appear in the reverse of the given order.
		Collections.reverse(items);
		this.mListener = mListener;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final WorkShift item = items.get(position);
		Date start = item.getStart();
		Date end = item.getEnd();
		// "HH" is the hour as 0-23, so a quarter past midnight shows as 00:15.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm dd.MM.yy");
		String time = "-";

		holder.name.setText(format.format(start));
		holder.time.setText(time);
		// An end before the epoch marks a shift that is still running
		if (end.before(new Date(1))) {
			// new Date(1) makes an end of exactly 0 ms count as running too.
			holder.price.setText(R.string.now);
		}else {
			holder.price.setText(format.format(end));
		}

		// This is set on every bind, so a recycled row always reports the item it currently shows.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The listener is called without a null check, so the constructor must get a
				// non-null one.
				mListener.onItem(item);
			}
		});
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
								  .inflate(R.layout.printed_bills_dialog_item_new, parent, false);
		ShiftDialogAdapter.ViewHolder holder = new ShiftDialogAdapter.ViewHolder(view);
		// Colours are applied once when the holder is created, so every row shares them.
		holder.layout.setBackgroundResource(colorBackGroung);
		holder.price.setTextColor(App.getColors(colorText));
		holder.name.setTextColor(App.getColors(colorText));
		holder.time.setTextColor(App.getColors(colorText));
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
