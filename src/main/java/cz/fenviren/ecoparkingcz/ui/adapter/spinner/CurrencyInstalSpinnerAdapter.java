/*
 * Offers every currency that some available Locale maps to, sorted by symbol, for a spinner whose
 * rows show only the symbol. The constructor first builds the currency-to-locale map and list,
 * then sorts the list. getPosition and getLocale look up in these structures. onlyThisCurrencies
 * narrows the list later and keeps the sorted order, since it only removes entries.
 */
package cz.fenviren.ecoparkingcz.ui.adapter.spinner;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class CurrencyInstalSpinnerAdapter extends BaseAdapter{
    private List<Currency> currencies;
    /**
     * Holds one locale per currency. When several locales share a currency, the last one met in
     * the available-locales array wins, because put overwrites.
     */
    private HashMap<Currency, Locale> currencyToLocale;
    Context ctx;

    public CurrencyInstalSpinnerAdapter(Context ctx){
        this.ctx = ctx;
        prepareCurrencies();
        // Sorting needs the list built by prepareCurrencies, so these two calls must stay in this
        // order.
        Collections.sort(currencies, CurrencyComparator);
    }


    @Override
    public int getCount() {
        return currencies.size();
    }

    @Override
    public Object getItem(int position) {
        return currencies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever onlyThisCurrencies removes entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spinner_instal_currancy, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.dayName)).setText(((Currency)getItem(position)).getSymbol());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_spinner_instal_currancy, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.dayName)).setText(((Currency)getItem(position)).getSymbol());
        return convertView;
    }

    private static Comparator<Currency> CurrencyComparator = new Comparator<Currency>() {
        @Override
        public int compare(final Currency o1, final Currency o2) {
          // Symbols depend on the default locale. Two currencies with the same symbol compare
          // equal and keep their relative order, which comes from the map's key order.
          return o1.getSymbol().compareTo(o2.getSymbol());
        }
    };

    public int getPosition(Currency currency) {
        // Returns -1 when the currency was never listed or was removed by onlyThisCurrencies.
        return currencies.indexOf(currency);
    }

    public Locale getLocale(Currency currency){
        // Returns null for a currency with no mapped locale; removal by onlyThisCurrencies does
        // not touch this map.
        return currencyToLocale.get(currency);
    }

    /**
     * Map currencies to Locales because it is not possible to create Currency instance
     * for all Java supported currencies. Currencies without locales are ignored.
     */
    private void prepareCurrencies() {
        currencyToLocale = new HashMap<>();

        LinkedList<Locale> locales = new LinkedList<>(Arrays.asList(Locale.getAvailableLocales()));

        for (Locale loc1 : locales) {
            try {
                Currency currency = Currency.getInstance(loc1);
                currencyToLocale.put(currency, loc1);
            } catch (IllegalArgumentException e) {
                // system does not have a currency for given locale
                Log.i("HELP", "No currency for given locale " + loc1.getDisplayName() + ".");
            }
        }

        currencies = new LinkedList<>(currencyToLocale.keySet());
    }

    public void onlyThisCurrencies(List<Currency> names){
        // Iterates a copy so that removing from currencies inside the loop does not throw
        // ConcurrentModificationException. An empty names list empties the adapter.
        for (Currency cur: new ArrayList<>(currencies)){
            if (!names.contains(cur)){
                currencies.remove(cur);
            }
        }
    }
}
