/*
 * Drives the screen for changing one bill item's quantity with an on-screen numeric keyboard. It
 * works in cancel mode by default, or in add mode when the arguments ask for it. onCreateView
 * loads the item and its price list entry from AppCache, takes the item's amount as the cancel
 * limit and sets a theme background. Each key press edits the mAmount text in onKeyboardClicked,
 * which then rebuilds the confirm button around the new amount and shows the amount in the input
 * field.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.listener.view.KeyboardButtonListener;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.PointO;

public class BillItemActionsFragment extends PexesoBaseFragment implements KeyboardButtonListener {

    public static final String TAG = BillItemActionsFragment.class.getSimpleName();

    private static final int KEYBOARD_BUTTON_SIZE = 3;
    private static final String DEFAULT_AMOUNT = "0";

    /**
     * Fixed id given to every rebuilt confirm button before mHierarchyOfButtons.update receives
     * it.
     */
    private final int mConfirmButtonId = -1;

    private Mode mMode = Mode.CANCEL_ITEM;
    private int mBillItemId;
    /**
     * Held as text so that partial entries and sign changes can be edited character by character;
     * "0" marks an empty entry.
     */
    private String mAmount = DEFAULT_AMOUNT;
    private PriceListItem mPriceListItem;
    /**
     * Upper bound applied only in cancel mode. It stays 0 when the item's amount can't be read,
     * which then caps every entry at "0.0".
     */
    private double mMaxAmount = 0;
    private PexesoButton mConfirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        getLeftPaneFragment().setVisible(true);

        Bundle args = getArguments();
        if (args != null) {
            mBillItemId = args.getInt("bill_item_id", -1);
            if (mBillItemId != -1) {
                BillItem item = AppCache.BillItemHandler.getItem(mBillItemId);
                // loadCenter later reads mPriceListItem for the name tile, so the arguments need a
                // valid bill_item_id.
                mPriceListItem = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
                try {
                    mMaxAmount = item.getAmount().doubleValue();
                } catch (Exception e) {

                }
            }
            // Only the int value 1 under this key selects add mode; a missing key or any other
            // value keeps cancel mode.
            if (args.getInt("bill_item_action_add") == 1) {
                mMode = Mode.ADD_ITEM;
            }
        }

        int currentTheme = PrefUtils.getTheme();
        switch (currentTheme) {
            case 2: // awis
                rootView.setBackgroundResource(R.color.awis_background);
                break;
            case 0: // black
                rootView.setBackgroundResource(android.R.color.white);
                break;
            case 4: // coffe
                rootView.setBackgroundResource(R.color.coffe_background);
                break;
            case 3: // fresh
                rootView.setBackgroundResource(R.color.fresh_background);
                break;
            case 5: // lady
                rootView.setBackgroundResource(R.color.lady_background);
                break;
            default:
                rootView.setBackgroundResource(R.color.bg_global);
        }

        return rootView;
    }

    @Override
    protected void loadCenter() {
        ColorPalette keyboardColor = ColorPalette.WHITE;
        int currentTheme = PrefUtils.getTheme();
        switch (currentTheme) {
            case 3: // fresh
                keyboardColor = ColorPalette.FRESH_GROUP;
                break;
            case 5: // lady
                keyboardColor = ColorPalette.LADY_ITEM1;
                break;
        }
        if (mMode == Mode.ADD_ITEM) {
            //back button
            Point coord = new Point(0, 4);
            Point size = new Point(4, 4);
            add(PexesoButtonFactory.newBackButton(getPexesoActivity(), coord, size));
            //half portion button
            coord = new Point(0, 0);
            add(PexesoButtonFactory.newHalfPortionButton(getPexesoActivity(), coord, new Point(4, 4), mBillItemId));
        } else {
            //back button
            Point coord = new Point(0, 0);
            // In cancel mode the back button takes the whole 4x8 column that add mode splits
            // between the back and half-portion buttons.
            Point size = new Point(4, 8);
            add(PexesoButtonFactory.newBackButton(getPexesoActivity(), coord, size));
        }
        //send item selected button
        Point coord = new Point(0, -4);
        Point size = new Point(8, 4);
        PexesoButton button = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, coord, size,
                mPriceListItem.getNameOnScreen(), App.getStr(R.string.button_item));
        button.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        add(button);
        //input text and send item button
        coord = new Point(0, 0);
        redrawTextButtons(coord);
        add(mConfirmButton);

        //numeric keyboard
        coord = new Point(8, -4);
        float numberRatio = 0.15f;
        if (PrefUtils.getTheme() == 5) {
            numberRatio = 0.7f;
        }
        addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(), coord, KEYBOARD_BUTTON_SIZE, true,
                numberRatio, keyboardColor));
    }

    private void redrawTextButtons(Point coord) {
        Point size = new Point(4, 8);
        // The confirm button's limit is the amount typed so far, so mAmount "2" gives 2.0. Text
        // that doesn't parse falls back to Integer.MAX_VALUE.
        double maxAmount = Integer.MAX_VALUE;
        try {
            maxAmount = Double.parseDouble(mAmount);
        } catch (NumberFormatException e) {
        }
        // A new confirm button is built on every redraw, one 4-wide column to the right of coord
        // and 8 tall. In add mode its action bundle also carries bill_item_action_add=true and its
        // label becomes the confirm string.
        mConfirmButton = PexesoButtonFactory.newConfirmStornoButton(
                getPexesoActivity(), PointO.add(coord, new Point(4, 0)),
                size, mBillItemId, maxAmount);
        if (mMode == Mode.ADD_ITEM) {
            mConfirmButton.getStyle().getAction().addToBundle("bill_item_action_add", true);
            mConfirmButton.getStyle().setText(getString(R.string.confirm));
        }

        mConfirmButton.getStyle().setId(mConfirmButtonId);

        mHierarchyOfButtons.update(mConfirmButton);
        getPexesoActivity().setTextToInput(mAmount);
    }

    @Override
    public void onKeyboardClicked(int id) {
        //substract
        if (id == -1) {
            // Backspace: "12" becomes "1". "5" becomes "" and "-5" becomes "-", and both of these
            // are then reset to "0". "0" itself is left as it is.
            if (!DEFAULT_AMOUNT.equals(mAmount)) {
                mAmount = mAmount.substring(0, mAmount.length() - 1);
            }
            if ("".equals(mAmount) || "-".equals(mAmount)) {
                mAmount = DEFAULT_AMOUNT;
            }
        }
        //plus minus icon
        else if (id == -2) {
            if (!DEFAULT_AMOUNT.equals(mAmount)) {
                // "12" becomes "-12" and "-12" becomes "12". The sign is flipped on the text, so
                // decimal amounts keep their digits.
                mAmount = mAmount.startsWith("-") ? mAmount.substring(1) : "-" + mAmount;
            }
            if ("".equals(mAmount)) {
                mAmount = DEFAULT_AMOUNT;
            }
        }
        //normal input
        else {
            //clear 0
            if (DEFAULT_AMOUNT.equals(mAmount) && id != 0) {
                // A non-zero digit typed onto "0" replaces it, so "0" followed by 7 gives "7"
                // rather than "07".
                mAmount = "";
            }
            //ignore a zero typed onto the default amount
            if (DEFAULT_AMOUNT.equals(mAmount) && id == 0 && !"".equals(mAmount)) {
                //do nothing
            } else {
                if (DEFAULT_AMOUNT.equals(mAmount)) {
                    mAmount = String.valueOf(id);
                } else {
                    // Digits are appended to the text, so "1" followed by 2 gives "12".
                    mAmount = mAmount + String.valueOf(id);
                }
            }
            //up limit
            try {
                // In cancel mode, entries above the item's amount are clamped. With mMaxAmount
                // 2.0, typing 5 turns "5" into "2.0", and typing 1 next gives "2.01", which is
                // clamped back to "2.0".
                if (mMode != Mode.ADD_ITEM && Double.parseDouble(mAmount) > mMaxAmount) {
                    mAmount = String.valueOf(mMaxAmount);
                }
            } catch (NumberFormatException e) {
                // Text that doesn't parse as a number loses its last character.
                mAmount = mAmount.substring(0, mAmount.length() - 1);
            }
        }

        // Every key, including backspace and the sign key, ends by rebuilding the confirm button
        // at the centre panel's current coordinates and refreshing the input text.
        redrawTextButtons(CenterPanel.mCoords);
    }

    @Override
    public int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {

    }

    public enum Mode {
        CANCEL_ITEM, ADD_ITEM
    }
}
