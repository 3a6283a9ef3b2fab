/*
 * Autocomplete adapter for price list items. Each time it filters, it reads all items that are not
 * boxes from AppStorage. The typed text is matched, lowercased and with diacritics stripped,
 * against each item's screen name and then its bill name, and at most five matches are kept.
 * publishResults replaces the adapter's contents with the matches and also stores them in the
 * static suggestions list. getItemForSuggerstion reads that list by position, so it reflects the
 * results last published by any instance.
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
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Has own filter for search in items names and items abbr
 */
public class PriceListItemMenuWhispererAdapter extends ArrayAdapter<PriceListItem> {

    private final Context context;
    private List<PriceListItem> items;
    private static List<PriceListItem> suggestions;
    private static final Object SUGGESTIONS_LOCK = new Object();

    public PriceListItemMenuWhispererAdapter(Context context, List<PriceListItem> items) {

        // The given list is the one ArrayAdapter holds, so clear and add in publishResults change
        // it. That is why getView can read items by position.
        super(context, R.layout.items_whisperer, items);
        this.context = context;
        this.items = items;
        // The suggestions list is static, so building a new adapter empties the suggestions seen
        // by every instance.
        suggestions = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is not reused.
        View rowView = inflater.inflate(R.layout.items_whisperer, parent, false);
        // A null item returns the row without any text set.
        if (items.get(position) != null) {
            TextView itemName = (TextView) rowView.findViewById(R.id.items_whisperer_item_name);
            TextView itemPrice = (TextView) rowView.findViewById(R.id.items_whisperer_item_price);
            TextView currency = (TextView) rowView.findViewById(R.id.items_whisperer_item_currency);

            itemName.setText(items.get(position).getNameOnScreen());

            rowView.setBackgroundColor(Color.WHITE);
        }
    return rowView;

    }
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {


        @Override
        public String convertResultToString(Object resultValue) {
            String str = ((PriceListItem)(resultValue)).getNameOnScreen();
            App.log("str         "+str);
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Filter runs this on a worker thread. The static lock makes filtering in all
            // instances run one at a time.
            synchronized (SUGGESTIONS_LOCK) {
                // A null query returns empty results with null values, which publishResults treats
                // as an invalidation.
                if (constraint != null) {

                    List<PriceListItem> found = new ArrayList<>();
                    List<PriceListItem> items = AppStorage.PriceListItemHandler.getAllNotBoxes();
                    if (items != null) {
                        for (PriceListItem item : items) {
                            // Both sides are normalized before matching. For example the name
                            // "Káva" becomes "kava", and the input "KAV" becomes "kav", so it
                            // matches.
                            String itemNameOnScreen = lowDiacriticless(item.getNameOnScreen());
                            String itemNameOnBill = lowDiacriticless(item.getNameOnBill());
                            // The bill name is checked only when the screen name fails, so each
                            // item is added at most once.
                            if (itemNameOnScreen.contains(lowDiacriticless(constraint.toString()))) {
                                found.add(item);
                            } else if (itemNameOnBill.contains(lowDiacriticless(constraint.toString()))) {
                                found.add(item);
                            }


                            // The search stops at the fifth match, so results follow storage order
                            // and never exceed five.
                            if (found.size() >= 5) {
                                break;
                            }

                        }
                    }

                    filterResults.values = found;
                    filterResults.count = found.size();
                } else {
                    return new FilterResults();
                }
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            // Null values become a new empty list, so getItemForSuggerstion never reads a null
            // list.
            suggestions = results.values == null ? new ArrayList<PriceListItem>() : (List<PriceListItem>) results.values;

            // Null values come only from a null query, which invalidates the list. Otherwise every
            // match is added back, each add notifying observers by default.
            if (results.count == 0 && results.values == null) {
                notifyDataSetInvalidated();
            } else {
                for (PriceListItem c : ((ArrayList<PriceListItem>) results.values)) {
                    add(c);
                }
            }
        }
    };

    /**
     * The position refers to the last published suggestions. A position outside that list throws
     * IndexOutOfBoundsException.
     */
    public static PriceListItem getItemForSuggerstion(int position) {
        return suggestions.get(position);
    }

    private String lowDiacriticless(String input) {
        try {
            // NFD splits each accented letter into a base letter and a combining mark, and the
            // regex removes the marks, so "Č" becomes "c". A null input lands in the catch and
            // gives an empty string instead of stopping the filter.
            return Normalizer.normalize(input.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } catch (Exception e) {
            return "";
        }
    }

}
