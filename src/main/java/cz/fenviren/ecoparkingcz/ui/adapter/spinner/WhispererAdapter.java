/*
 * Supplies search suggestions from the cached price list items, matching typed text against bill
 * name, screen name, EAN and PLU after lower-casing and stripping diacritics. The filter collects
 * at most ten matches in performFiltering, which Filter runs on a worker thread, and
 * publishResults replaces the adapter's contents with them on the UI thread. Because ArrayAdapter
 * works on the list passed to the constructor, clear and add change the same list that getView
 * reads through items. Each row shows the screen name, price and currency, coloured by the item's
 * group when the theme preference is not 0.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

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
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class WhispererAdapter extends ArrayAdapter<PriceListItem> {

    private final Context context;
    private List<PriceListItem> items;
    private String currency;
    private List<PriceListItem> suggestions;

    public WhispererAdapter(Context context, List<PriceListItem> items, String currency) {
        super(context, R.layout.items_whisperer, items);
        this.context = context;
        this.items = items;
        this.currency = currency;
        this.suggestions = new ArrayList<>();
    }

    /**
     * Returned by getFilter; convertResultToString supplies the text placed in the input when a
     * suggestion is picked, which is the bill name rather than the screen name shown in the row.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            String str = ((PriceListItem) resultValue).getNameOnBill();
            App.log("str         " + str);
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            synchronized (suggestions) {
                if (constraint != null) {

                    suggestions = new ArrayList<>();
                    // Iterates the cache's items but adds each match as looked up again by id
                    // through getItem, so the suggestion is the object getItem returns, not the
                    // iterated one.
                    for (PriceListItem item : AppCache.PriceListItemHandler.getItemsWithoutDiacritics()) {

                        String nb = lowDiacriticless(item.getNameOnBill());
                        String ns = lowDiacriticless(item.getNameOnScreen());

                        // An exception while normalizing the EAN or PLU, for instance a null value
                        // reaching toLowerCase, is printed and leaves that field null so it is
                        // skipped below; the two names have no such guard.
                        String ean = null;
                        try {
                            ean = lowDiacriticless(item.getEAN());
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        String plu = null;
                        try {
                            plu = lowDiacriticless(item.getPlu());
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }

                        // Fields are tried in the order bill name, screen name, EAN, PLU, and the
                        // else-if chain adds an item at most once even when several fields match.
                        // Example: typing "Kava" becomes "kava" and matches a bill name "Káva"
                        // after normalization.
                        if (nb.contains(lowDiacriticless(constraint.toString()))) {
                            suggestions.add(AppCache.PriceListItemHandler.getItem(item.getId()));
                        } else if (ns.contains(lowDiacriticless(constraint.toString()))) {
                            suggestions.add(AppCache.PriceListItemHandler.getItem(item.getId()));
                        } else if (ean != null && ean.contains(lowDiacriticless(constraint.toString()))) {
                            suggestions.add(AppCache.PriceListItemHandler.getItem(item.getId()));
                        } else if (plu != null && plu.contains(lowDiacriticless(constraint.toString()))) {
                            suggestions.add(AppCache.PriceListItemHandler.getItem(item.getId()));
                        }
                        // Scanning stops once ten suggestions are collected, so later matching
                        // items are never offered.
                        if (suggestions.size() >= 10) {
                            break;
                        }

                    }

                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();

                    return filterResults;
                } else {
                    // A null constraint yields a FilterResults with count 0 and null values, which
                    // publishResults treats as the invalidate case.
                    suggestions.clear();
                    return new FilterResults();
                }
            }
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            notifyDataSetChanged();
            clear();
            // Only the null-constraint result reaches this branch; a search without matches
            // carries a non-null empty list, so it just leaves the adapter cleared.
            if (results.count == 0 && results.values == null) {
                notifyDataSetInvalidated();
            } else {
                for (PriceListItem item : (ArrayList<PriceListItem>) results.values
                        ) {
                    add(item);
                }
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.items_whisperer, parent, false);

        if (items.get(position) != null) {
            TextView nameOfItem = (TextView) view.findViewById(R.id.items_whisperer_item_name);
            TextView priceOfItem = (TextView) view.findViewById(R.id.items_whisperer_item_price);
            TextView currencyOfSell = (TextView) view.findViewById(R.id.items_whisperer_item_currency);
            priceOfItem.setText("" + items.get(position).getPrice());
            nameOfItem.setText(items.get(position).getNameOnScreen());
            currencyOfSell.setText(currency);

            view.setBackgroundColor(Color.WHITE);
            // With a non-zero theme the row takes its item's group colour and white text; if the
            // group lookup or its colour yields null, the NullPointerException is logged and the
            // row keeps the white background with default text colours.
            if (PrefUtils.getTheme() != 0) {
                try {
                    view.setBackgroundColor(AppStorage.GroupHandler.getGroup(items.get(position).getGroupID()).getColor().getColor());
                    nameOfItem.setTextColor(Color.WHITE);
                    priceOfItem.setTextColor(Color.WHITE);
                    currencyOfSell.setTextColor(Color.WHITE);
                } catch (NullPointerException e) {
                    App.log(e);
                }
            }
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private String lowDiacriticless(String str) {
        // NFD splits accented letters into a base letter plus combining marks, which the regex
        // then removes, so "Čaj" becomes "caj"; a null argument throws NullPointerException from
        // toLowerCase.
        return Normalizer.normalize(str.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
