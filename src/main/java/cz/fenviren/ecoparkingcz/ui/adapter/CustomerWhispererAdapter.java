/*
 * Feeds an autocomplete list of customers. The filter scans the whole cached customer list from
 * AppCache and keeps entries whose name or phone contains the typed text, comparing both sides
 * lowercased and stripped of accents. publishResults then replaces the adapter's contents with
 * those matches. getView draws each match with its name and phone, and tints the row with a random
 * palette colour unless the theme is 0 or 3. When a suggestion is picked, convertResultToString
 * supplies the customer's name as the text.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter providing access to Whisperer of Customer UI component
 */
public class CustomerWhispererAdapter extends ArrayAdapter<CustomersEntity>{

	private final Context context;
	/**
	 * List handed to the constructor; getView reads rows from it by position.
	 */
	private List<CustomersEntity> items;
	private static List<CustomersEntity> sItems;

	/**
	 * Matches from the latest filtering run; each non-null constraint builds a fresh list, which
	 * is handed out as the filter result.
	 */
	private List<CustomersEntity> suggestions;

	/**
	 * @param context
	 * @param objects list of Objects return by whisperer
	 */
	public CustomerWhispererAdapter(Context context,
                                    List<CustomersEntity> objects) {
		super(context, R.layout.items_whisperer, objects);
		this.context = context;
		this.items = objects;
		sItems = objects;
		this.suggestions = new ArrayList<CustomersEntity>();
	}


	/**
	 * Lowercases the string and strips its diacritical marks, for accent-insensitive matching.
	 * @param name String
	 * @return String
	 */
	private String lowDiacriticless(String name) {
		// Example: "Růžová" becomes "růžová", NFD splits each accented letter into a base letter
		// plus a combining mark, and the regex drops the marks, giving "ruzova".
		String lower = name.toLowerCase();
		String diacritics = Normalizer.normalize(lower, Normalizer.Form.NFD);
		return diacritics.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}



	/**
	 * Renders the Whisperer list item
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.items_whisperer, parent, false);

		// A null entry still returns an inflated row, but its text views stay empty.
		if (items.get(position) != null) {

			final TextView name = (TextView) row.findViewById(R.id.items_whisperer_item_name);

			// The view with the price id shows the phone number; the currency view is only
			// recoloured.
			final TextView phone =  (TextView) row.findViewById(R.id.items_whisperer_item_price);
			final TextView currency = (TextView) row.findViewById(R.id.items_whisperer_item_currency);

			phone.setText(items.get(position).getPhone());

			name.setText(items.get(position).getName());

			// Set color

			row.setBackgroundColor(Color.WHITE);

			// Themes 0 and 3 keep the white background and the layout's text colours; every other
			// theme gets a random palette background with white text on all three views.
			switch (PrefUtils.getTheme()) {
				case 0:
				case 3:
					break;

				default:
					try {
						final int bgColor = ColorPalette.randomColor().getColor();
						final int textColor = Color.WHITE;
						row.setBackgroundColor(bgColor);

						name.setTextColor(textColor);
						phone.setTextColor(textColor);
						currency.setTextColor(textColor);
					} catch (NullPointerException e) {
						// A NullPointerException here, for example from a view the layout lacks,
						// is logged, and the row keeps whatever colours were applied before it.
						App.log(e);
					}
					break;
			}
		}


		return row;
	}

	/**
	 * @return Filter for Whisperer.
	 */
	@Override
	public Filter getFilter() {
		// The same Filter instance is returned on every call, so every query runs through
		// nameFilter.
		return nameFilter;
	}

	/**
	 * Custom Filter implementation for custom suggestions we provide.
	 */
	Filter nameFilter = new Filter() {
		@Override
		public String convertResultToString(Object resultValue) {
			// Only the name, not the phone, becomes the text of a chosen suggestion; it is also
			// written to the log.
			String str = ((CustomersEntity) resultValue).getName();
			App.log("str         "+str);
			return str;
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			synchronized (suggestions) {
				if (constraint != null) {

					suggestions = new ArrayList<>();

					// Customers come from AppCache rather than from items, so matching covers the
					// full cached list. Name is tested first, and the else-if adds a customer who
					// matches on both name and phone only once.
					for (CustomersEntity customer : AppCache.getCustomersEntities()) {
						String name = lowDiacriticless(customer.getName());
						String phone = lowDiacriticless(customer.getPhone());

						if (name.contains(lowDiacriticless(constraint.toString()))) {
							suggestions.add(customer);
						} else if (phone.contains(lowDiacriticless(constraint.toString()))) {
							suggestions.add(customer);
						}
					}


					filterResults.values = suggestions;
					filterResults.count = suggestions.size();
					return filterResults;
				} else {

					// A null constraint empties the suggestions and returns a result with count 0
					// and null values.
					suggestions.clear();
					return new FilterResults();

				}
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			notifyDataSetChanged();

			// The adapter is emptied and refilled with the matches through add(); a result with
			// zero count and null values instead invalidates the data set.
			clear();
			if (results.count != 0 || results.values != null) {
				for (CustomersEntity c : (ArrayList<CustomersEntity>) results.values) {
					add(c);
				}
			} else {
				notifyDataSetInvalidated();
			}

		}
	};

}
