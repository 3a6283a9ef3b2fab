/*
 * Shows per-item sales statistics in a list: each row gives an item's name, sold amount, converted
 * price and, when non-zero, a half price, with items flagged as deleted drawn in red and the rest
 * in black. getView builds every row from the backing list by position, and getCount and getItem
 * read the same list.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ItemStatEntity;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Adapter for listing item sold during some period of time.
 */
public class StatsItemAdapter extends BaseAdapter {

	/**
	 * These are the views of the row bound last, because getView reassigns all four on each call;
	 * after it returns they point into the view it just returned.
	 */
	public TextView amount;
	public TextView price;
	public TextView name;
	public TextView halfPrice;
	List<ItemStatEntity> items;
	Context context;

	/**
	 * Main constructor of adapter.
	 * @param ctx     Context of adapter
	 * @param objects List of statistics items
	 */
	public StatsItemAdapter(Context ctx, List<ItemStatEntity> objects) {
		this.context = ctx;
		this.items = objects;
	}

	@Override
	public Object getItem(int key) {
		return items.get(key);
	}

	/**
	 * The position doubles as the id, so ids shift whenever the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup p) {

		// A fresh row is inflated on every call and the recycled view passed in is dropped, so no
		// colour or text from an earlier item can remain on it.
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stays_item_item, p, false);
		name = view.findViewById(R.id.name_of_item);
		amount = view.findViewById(R.id.amount_of_item);
		price = view.findViewById(R.id.price_of_item);
		halfPrice = view.findViewById(R.id.halfprice_of_item);
		ItemStatEntity stat = items.get(position);

		name.setText(String.valueOf(stat.getName()));
		if(stat.isDeleted()) {
			name.setTextColor(App.getColors(R.color.red));
			price.setTextColor(App.getColors(R.color.red));
			amount.setTextColor(App.getColors(R.color.red));
			halfPrice.setTextColor(App.getColors(R.color.red));
		} else {
			name.setTextColor(App.getColors(R.color.black));
			price.setTextColor(App.getColors(R.color.black));
			amount.setTextColor(App.getColors(R.color.black));
			halfPrice.setTextColor(App.getColors(R.color.black));
		}
		price.setText(String.valueOf(stat.getAmount()));
		amount.setText(String.valueOf(BillingUtils.convert(stat.getPrice())));
		// compareTo ignores scale, so a zero of any scale is left blank, and so is a null half price.
		if(stat.getHalfPrice()!=null&&stat.getHalfPrice().compareTo(BigDecimal.ZERO)!=0) {
			halfPrice.setText(String.valueOf(stat.getHalfPrice()));
		}
		return view;
	}
}
