/*
 * Shows a list of PexesoButton items as clickable tiles. Each tile has the button style's image
 * and text over a rounded, stroked background, and its colors are chosen from the theme number
 * stored in preferences. Tapping a tile passes that button to the hosting PexesoActivity's
 * processAction. The count and the items are read straight from the list given to the constructor,
 * not from ArrayAdapter's own storage, because that list is never handed to super.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.List;

public class NextFunkctionAdapter extends ArrayAdapter<PexesoButton> {

    private LayoutInflater mInflater;
    private PexesoActivity mActivity;
    private List<PexesoButton> maler;
    static final TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);
    int mDp;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged. The context must be a PexesoActivity, or the cast below throws
     * ClassCastException.
     */
    public NextFunkctionAdapter(final Context context, int resource, List<PexesoButton> objects, int kod) {
        super(context, resource);
        mActivity = (PexesoActivity) context;
        this.maler = objects;
        this.mDp = kod;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return maler.size();
    }

    @Override
    public PexesoButton getItem(int position) {
        return maler.get(position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated without being attached, because
        // the list view attaches it itself.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_next_funkction, parent, false);

        // Every view lookup and style step below runs on each bind, so a recycled row is fully
        // restyled for its current item.
        final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.nf_button_layout);
        final TextView text = (TextView) convertView.findViewById(R.id.text_nf);
        final ImageView image = (ImageView) convertView.findViewById(R.id.image_nf);
        final PexesoButton button = getItem(position);
        final GradientDrawable drawable = new GradientDrawable();
        int mpenis = Math.min(text.getLayoutParams().height, text.getLayoutParams().width) / 3;

        // getDrawable(int) is deprecated, which is why the method suppresses deprecation warnings.
        image.setImageDrawable(App.getContext().getResources().getDrawable(button.getStyle().getImage()));
        text.setText(button.getStyle().getText());

        int theme = PrefUtils.getTheme();

        // Themes 0 and 3 give black text and a black icon tint on white with a black stroke. Every
        // other value, including 1, 2, 4, 5 and unknown numbers, uses the button's own palette
        // color as the fill, its lighter shade as the stroke, and white text.
        switch (theme) {

            case 0:

                text.setTextColor(App.getColors(R.color.black));
                image.setColorFilter(App.getColors(R.color.black));
                drawable.setColor(ColorPalette.WHITE.getColor());
                drawable.setCornerRadius(5);
                // The stroke width goes through convertDpToPixel, so 3 dp scales with screen
                // density. The corner radius of 5 is passed to GradientDrawable as raw pixels.
                drawable.setStroke(Coordinator.convertDpToPixel(3), ColorPalette.BLACK.getColor());
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            default:

                ColorPalette backgroundColor = button.getStyle().getBackgroundColorRAW();
                drawable.setColor(backgroundColor.getColor());
                drawable.setCornerRadius(5);
                drawable.setStroke(Coordinator.convertDpToPixel(3), backgroundColor.getLighterColor());
                text.setTextColor(App.getColors(R.color.global_white));
                break;

            case 3:

                text.setTextColor(App.getColors(R.color.black));
                image.setColorFilter(App.getColors(R.color.black));
                drawable.setColor(ColorPalette.WHITE.getColor());
                drawable.setCornerRadius(5);
                drawable.setStroke(Coordinator.convertDpToPixel(3), ColorPalette.BLACK.getColor());

                break;

        }

        // setTextSize(float) works in sp, so phones get 12 sp text. Other devices keep the size
        // set in the layout.
        if (DeviceConfig.isPhone()) {
            text.setTextSize(12);
        }


        // The listener is replaced on each bind and captures this position's button, so a recycled
        // row never fires an earlier item's action.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActivity.processAction(button);

            }
        });

        // A new drawable is built on every bind, so tiles never share background state.
        AndroidApiUtils.setBackground(layout, drawable);
        return convertView;
    }
}
