/*
 * Renders reservations as tappable buttons through an ArrayAdapter and handles their confirmation.
 * getView reuses or inflates a row and shows the reservation time, the guest name and the linked
 * bill's name. It styles the background according to the theme and scales the text sizes from the
 * preferences. A tap opens a dialog whose Yes button marks the reservation past, saves it, clears
 * the cached reservation and opens the bill detail. Its Cancel button only marks the reservation
 * past and refreshes the list. The constructor casts its context to PexesoActivity, so the adapter
 * can only be built from that activity.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.List;

public class ReservationAdapter extends ArrayAdapter<Reservation> {
    private LayoutInflater mInflater;
    /**
     * This list is the real data source. getCount and getItem read it because the superclass is
     * built without any objects.
     */
    private List<Reservation> reservations;
    int mDp;
    private PexesoActivity mActivity;
    private List<ColorPalette> mColor;
    final static TypedArray mImages = App.getContext().getResources().obtainTypedArray(R.array.images);

    public ReservationAdapter(Context context, int resource, List<Reservation> objects, int dp, List<ColorPalette> colorPalette) {
        super(context, resource);
        // The cast fails with ClassCastException for any context that is not a PexesoActivity. The
        // activity is needed later for the dialog and for navigation.
        mActivity = (PexesoActivity) context;
        reservations = objects;
        mDp = dp;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mColor = colorPalette;
    }

    public int getCount() {
        return reservations.size();
    }

    public Reservation getItem(int position) {
        return reservations.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_reservation, parent, false);
        }

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.reservation_button_layout);

        // On one specific device brand and model, the button height is forced to 150 dp converted
        // to pixels.
        if(Build.BRAND.equals("Hannspree") && Build.MODEL.contains("HSG1351")){
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            int px = Coordinator.i().convertDpToPixel2(150f);
            params.height = px;
            layout.setLayoutParams(params);
        }

        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView number = (TextView) convertView.findViewById(R.id.table);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);


        Reservation res = getItem(position);

        // The time string is split on colons, and parts 3 and 4 are shown as hour:minute, so
        // "a:b:c:14:30" shows "14:30". A string with fewer than five parts throws
        // ArrayIndexOutOfBoundsException.
        String casek = res.getTime();
        String[] casyx = casek.split(":");

        time.setText(casyx[3] + ":" + casyx[4]);
        name.setText(res.getName());

        // The linked bill may be missing. In that case the table name is left empty and the Yes
        // button does nothing.
        final Bill bill = AppStorage.BillHandler.getBill(res.getBillID());
        if (bill != null) {
            number.setText(bill.getName());
        } else {
            number.setText("");
        }

        // Themes 0 and 3 use a white button with black text, all others use the palette colour
        switch (PrefUtils.getTheme()) {
            // Themes 2, 4 and 5 follow the same path as the default. The fill uses the palette
            // entry at this row's position, with a 5 px corner radius and a 1 dp stroke in its
            // lighter shade. mColor therefore needs at least as many entries as there are
            // reservations.
            case 2:
            case 4:
            case 5: {
                GradientDrawable shape = new GradientDrawable();
                ColorPalette color = mColor.get(position);
                shape.setColor(color.getColor());
                shape.setCornerRadius(5f);
                shape.setStroke(Coordinator.convertDpToPixel(1f), color.getLighterColor());
                AndroidApiUtils.setBackground(layout, shape);
            }
            break;

            case 3:
                GradientDrawable sh3 = new GradientDrawable();
                sh3.setColor(ColorPalette.WHITE.getColor());
                sh3.setCornerRadius(5f);
                sh3.setStroke(Coordinator.convertDpToPixel(1f), ColorPalette.BLACK.getColor());
                time.setTextColor(App.getColors(R.color.black));
                name.setTextColor(App.getColors(R.color.black));
                number.setTextColor(App.getColors(R.color.black));
                image.setColorFilter(App.getColors(R.color.black));
                AndroidApiUtils.setBackground(layout, sh3);
                break;
            default: {
                GradientDrawable shape = new GradientDrawable();
                ColorPalette color = mColor.get(position);
                shape.setColor(color.getColor());
                shape.setCornerRadius(5f);
                shape.setStroke(Coordinator.convertDpToPixel(1f), color.getLighterColor());
                AndroidApiUtils.setBackground(layout, shape);
            }
            break;
            // A Java switch matches on value, so case 0 still catches theme 0 even though it is
            // placed after default.
            case 0:
                GradientDrawable sh = new GradientDrawable();
                sh.setColor(ColorPalette.WHITE.getColor());
                sh.setCornerRadius(5f);
                sh.setStroke(Coordinator.convertDpToPixel(1f), ColorPalette.BLACK.getColor());
                time.setTextColor(App.getColors(R.color.black));
                name.setTextColor(App.getColors(R.color.black));
                number.setTextColor(App.getColors(R.color.black));
                image.setColorFilter(App.getColors(R.color.black));
                AndroidApiUtils.setBackground(layout, sh);
                break;
        }

        // The time is drawn 2 sp larger than the name and table text, so a scale of 18 gives 20 sp
        // for the time and 18 sp for the rest.
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefUtils.getScale() + 2);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefUtils.getScale());
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, PrefUtils.getScale());


        // A final copy lets the anonymous listener capture the reservation bound to this row.
        final Reservation res2 = res;

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Yes confirms, Cancel is the neutral button, and No has no callback, so it only
                // closes the dialog.
                new MaterialDialog.Builder(mActivity)
                        .title(R.string.reservation_confirm_title)
                        .content(App.getStr(R.string.name) + " " + res2.getName())
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .neutralText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                if (bill != null) {
                                    // The reservation is saved as past before the cached
                                    // reservation is dropped. onBackPressed runs before
                                    // processAction, so the bill detail opens after the current
                                    // screen is left.
                                    res2.setPast(true);
                                    PexesoActivity.getRunningInstance().userName = res2.getName();
                                    AppStorage.ReservationHandler.createOrUpdateReservation(res2);
                                    AppCache.ReservationHandler.dropReservation();

                                    // If the bill has stored button properties, they are passed
                                    // along with the bill detail action. Otherwise the action runs
                                    // without them.
                                    PexesoButtonProperties pexesoButtonProperties = AppStorage.ScreenConfigHandler.getButtonProperties(bill.getButtonPropertiesId());

                                    if (pexesoButtonProperties != null) {
                                        mActivity.onBackPressed();
                                        mActivity.processAction(ActionFactory.Account.billDetail(bill), pexesoButtonProperties);
                                    } else {
                                        mActivity.onBackPressed();
                                        mActivity.processAction(ActionFactory.Account.billDetail(bill));

                                    }
                                }
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                // Cancel marks the reservation past and saves it without opening
                                // the bill, then rebuilds the list through
                                // NextFunctionsFragment.setList.
                                super.onNeutral(dialog);
                                res2.setPast(true);
                                AppStorage.ReservationHandler.createOrUpdateReservation(res2);
                                NextFunctionsFragment.setList();
                            }
                        })
                        .show();

            }
        });

        return convertView;
    }
}
