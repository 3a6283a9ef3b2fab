package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener for a dialog button on the orders screen; the button's role is fixed at
 * construction through one of the action constants below.
 */
class CustomListener implements View.OnClickListener {
    /**
     * Action for negative button
     */
    public static final int NEGATIVE = 0;
    /**
     * Action for positive button
     */
    public static final int POSITIVE = 1;
    /**
     * Action for neutral button
     */
    public static final int NEUTRAL = -1;
    final OrdersFragment fragment;
    private final Dialog dialog;
    /**
     * Holds POSITIVE, NEGATIVE or NEUTRAL; NEUTRAL is -1, so the values do not run upward from
     * zero.
     */
    private final int type;

    /**
     * Constructor
     *
     * @param fragment Order fragment
     * @param dialog   Dialog, which should be clicked by listener
     * @param type     Action which should be done. This could be:
     *                 {@link CustomListener#POSITIVE}, {@link CustomListener#NEGATIVE}, {@link CustomListener#NEUTRAL}
     */
    public CustomListener(OrdersFragment fragment, Dialog dialog, int type) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
    }
}
