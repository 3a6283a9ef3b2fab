/*
 * Shows allergen names as text rows whose text colour follows the theme number stored in
 * preferences. The names come in as a separate list, and getCount and getView read only that list,
 * not the ArrayAdapter's own contents.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;

import java.util.List;

/**
 * Adapter for loading Alergeny in Pexeso activity.
 */
public class AlergenAdapter extends ArrayAdapter<Integer> {
    private LayoutInflater mInflater;   // inflater for item layouts
    private PexesoActivity mActivity;   // instance of activity that created the adapter
    private List<String> items; // allergen names

    // images from resources
    final static TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);

    /**
     * Constructor with context, resource id and list of allergens
     *
     * @param context
     * @param textViewResourceId
     * @param _items
     */
    public AlergenAdapter(Context context, int textViewResourceId, List<String> _items) {
        super(context, textViewResourceId);
        // The cast requires the context to be a PexesoActivity; any other context throws
        // ClassCastException here.
        mActivity = (PexesoActivity) context;
        items = _items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts from items rather than from the ArrayAdapter's storage, which this constructor
        // leaves empty.
        return this.items.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; its colour and text are set again below for every
        // position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alergeny, parent, false);
        }

        TextView textView = (TextView) ViewHolder.get(convertView, R.id.text_picture);
        // Themes 0 and 3 give black text, 5 gives lady_park, and 2, 4 and any other value give
        // white.
        int actTheme = PrefUtils.getTheme();
        switch (actTheme) {
            case 0:
                textView.setTextColor(App.getColors(R.color.black));
                break;
            case 2:
                textView.setTextColor(App.getColors(R.color.white));
                break;
            case 3:
                textView.setTextColor(App.getColors(R.color.black));
                break;
            case 4:
                textView.setTextColor(App.getColors(R.color.white));
                break;
            case 5:
                textView.setTextColor(App.getColors(R.color.lady_park));
                break;
            default:
                textView.setTextColor(App.getColors(R.color.white));
                break;
        }

        textView.setText(items.get(position));

        return convertView;
    }
}
