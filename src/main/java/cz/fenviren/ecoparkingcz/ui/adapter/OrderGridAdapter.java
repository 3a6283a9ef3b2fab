/*
 * Shows a list of strings as text cells built from the item_alergeny layout, with the text color
 * taken from the theme stored in preferences. The count and the text are read from the list given
 * to the constructor, not from ArrayAdapter's storage.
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

public class OrderGridAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater mInflater;
    private PexesoActivity mActivity;
    private List<String> maler;
    static final TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);

    /**
     * The strings are kept by reference and not passed to super, so getCount and getView read
     * maler directly. The context must be a PexesoActivity, or the cast throws.
     */
    public OrderGridAdapter(final Context context, int resource, List<String> objects) {
        super(context, resource);
        mActivity = (PexesoActivity) context;
        this.maler = objects;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return maler.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_alergeny, parent, false);

        final TextView text = ViewHolder.get(convertView, R.id.text_picture);

        int theme = PrefUtils.getTheme();

        // Themes 0 and 3 give black text. 1, 2, 4 and any other value give white.
        switch (theme) {

            case 0:
                text.setTextColor(App.getColors(R.color.black));
                break;


            case 1:
            case 4:
                text.setTextColor(App.getColors(R.color.white));
                break;

            case 2:
                text.setTextColor(App.getColors(R.color.white));
                break;
            case 3:
                text.setTextColor(App.getColors(R.color.black));
                break;
            default:
                text.setTextColor(App.getColors(R.color.white));
                break;
        }

        // The text is set on every bind, so a recycled cell always shows its current string.
        text.setText(maler.get(position));
        return convertView;
    }

}
