/*
 * Lists currencies for a spinner, one row per currency, showing its symbol in the dayName view of
 * analysis_day_item. The set comes from asking Currency for each available Locale; locales that
 * throw are logged and skipped. After the constructor sorts the list by symbol, getPosition,
 * getLocale and onlyThisCurrencies all work on that sorted list and its map.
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

public class CurrencySpinnerAdapter extends BaseAdapter{
    private List<Currency> currencies;
    /**
     * Filled only by prepareCurrencies; its key set is the starting content of currencies.
     */
    private HashMap<Currency, Locale> currencyToLocale;
    Context ctx;

    public CurrencySpinnerAdapter(Context ctx){
        this.ctx = ctx;
        prepareCurrencies();
        // Must follow prepareCurrencies, which creates the list being sorted. For example, symbols
        // "$", "Kč" and "€" sort by String.compareTo into that order, by character code.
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
        // Positions double as ids, so an id is valid only for the current list contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            // Inflated once per recycled slot; later calls reuse convertView and only reset the
            // symbol text.
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.analysis_day_item, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.dayName)).setText(((Currency)getItem(position)).getSymbol());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.analysis_day_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.dayName)).setText(((Currency)getItem(position)).getSymbol());
        return convertView;
    }

    private static Comparator<Currency> CurrencyComparator = new Comparator<Currency>() {
        @Override
        public int compare(final Currency o1, final Currency o2) {
          return o1.getSymbol().compareTo(o2.getSymbol());
        }
    };

    public int getPosition(Currency currency) {
        // indexOf uses Currency equality and gives -1 if the currency is not in the current list.
        return currencies.indexOf(currency);
    }

    public Locale getLocale(Currency currency){
        // May be null for a currency that no available locale yields.
        return currencyToLocale.get(currency);
    }

    /**
     * Map currencies to Locales because it is not possible to create Currency instance
     * for all Java supported currencies. Currencies without locales are ignored.
     */
    private void prepareCurrencies() {
        currencyToLocale = new HashMap<>();

        // Currency.getInstance(Locale) throws IllegalArgumentException for locales it cannot map,
        // such as ones without a country; the catch below logs those.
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
        // Walks a snapshot while removing from the live list. Currencies missing from names are
        // dropped and those in names stay in sorted order; names entries not in the list add
        // nothing.
        for (Currency cur: new ArrayList<>(currencies)){
            if (!names.contains(cur)){
                currencies.remove(cur);
            }
        }
    }
}
