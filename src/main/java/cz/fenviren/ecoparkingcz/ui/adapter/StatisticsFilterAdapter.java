package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;

import java.util.List;

/**
 * Adapter for statistics filter items.
 */
public class StatisticsFilterAdapter extends RecyclerView.Adapter<StatisticsFilterAdapter.ViewHolder> {

	/**
	 * Listener for click event.
	 */
	public interface ItemClickListener {
		/**
		 * Action on item click
		 * @param view View of item
		 * @param position Position of item in data
		 */
		void onItemClick(View view, int position);
	}

	List<PriceListItem> items;
	private LayoutInflater mInflater;
	private ItemClickListener mClickListener;

	// Public constructor
	public StatisticsFilterAdapter(Context context, List<PriceListItem> data) {
		this.mInflater = LayoutInflater.from(context);
		// The caller's list is kept as given, and changes to it show only after a notify call.
		this.items = data;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.adapter_statistics_filter, parent, false);
		return new ViewHolder(view);
	}

	// Binds the data to the textView in each row.
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		PriceListItem plItem = items.get(position);
		holder.myTextView.setText(plItem.getNameOnScreen());
	}

	// Total number of rows
	@Override
	public int getItemCount() {
		return items.size();
	}

	// Stores and recycles views as they are scrolled off screen
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		// Checkable text item.
		CheckedTextView myTextView;

		/**
		 * Main View holder constructor
		 * @param itemView View of the item
		 */
		ViewHolder(View itemView) {
			super(itemView);
			myTextView = itemView.findViewById(R.id.textView);
			// The whole row is clickable, not just the text.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// Clicks are ignored until a listener is set.
			if (mClickListener != null) {
				// getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
				// removed or before layout. The listener should check for it before calling
				// getItem.
				mClickListener.onItemClick(view, getAdapterPosition());
			}
		}
	}

	// Convenience method for getting data at click position
	PriceListItem getItem(int position) {
		// This throws for a position outside the list, since there is no bounds check here.
		return items.get(position);
	}

	// Allows click events to be caught
	void setClickListener(ItemClickListener itemClickListener) {
		this.mClickListener = itemClickListener;
	}
}
