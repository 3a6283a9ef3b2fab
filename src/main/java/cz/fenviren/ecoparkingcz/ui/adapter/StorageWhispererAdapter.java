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
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter of storage items (receipts, inventories, item composition). Typed text is
 * matched, ignoring case and diacritics, against the name, EAN and PLU of the storage items given
 * to the constructor.
 *
 * Has own filter for search in storage item names, EAN and PLU codes.
 */
public class StorageWhispererAdapter extends ArrayAdapter<StorageItem> {

    private final Context context;
    /**
     * Every storage item the search runs over, copied so the filter never searches its own
     * results.
     */
    private final List<StorageItem> allItems;

    public StorageWhispererAdapter(Context context, List<StorageItem> items) {
        // The rows start empty and are the latest filter result.
        super(context, R.layout.items_whisperer, new ArrayList<StorageItem>());
        this.context = context;
        this.allItems = items != null ? new ArrayList<>(items) : new ArrayList<StorageItem>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.items_whisperer, parent, false);
        StorageItem item = getItem(position);
        if (item != null) {
            TextView itemName = (TextView) rowView.findViewById(R.id.items_whisperer_item_name);
            TextView itemAmount = (TextView) rowView.findViewById(R.id.items_whisperer_item_price);
            TextView itemUnit = (TextView) rowView.findViewById(R.id.items_whisperer_item_currency);

            itemName.setText(item.getName());
            itemAmount.setText(item.getAmount() != null ? item.getAmount().toString() : "");
            itemUnit.setText(item.getUnit());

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
            return ((StorageItem) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint == null) {
                return filterResults;
            }
            String typed = lowDiacriticless(constraint.toString());
            List<StorageItem> suggestions = new ArrayList<>();
            for (StorageItem item : allItems) {
                if (lowDiacriticless(item.getName()).contains(typed)
                        || lowDiacriticless(item.getEan()).contains(typed)
                        || lowDiacriticless(item.getPlu()).contains(typed)) {
                    suggestions.add(item);
                }
            }
            filterResults.values = suggestions;
            filterResults.count = suggestions.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            if (results.values == null) {
                notifyDataSetInvalidated();
            } else {
                for (StorageItem item : (List<StorageItem>) results.values) {
                    add(item);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * "Káva" becomes "kava". A null input gives "", which only an empty text matches.
     */
    private String lowDiacriticless(String input) {
        try {
            return Normalizer.normalize(input.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        } catch (Exception e) {
            return "";
        }
    }
}
