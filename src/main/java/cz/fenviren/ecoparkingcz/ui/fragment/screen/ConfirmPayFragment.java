/*
 * Shows a payment confirmation screen for one bill. onCreateView reads the bill ids, the payment
 * method and the virtual-paid flag from the fragment arguments, works out the amount to show, and
 * sets a background for the current theme. loadCenter then adds a back button, a final pay button
 * and a text label showing that amount. loadCenter reads the fields that onCreateView fills, so
 * the arguments must be read before the buttons are built. The target fragment is also stored in a
 * static field.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.math.BigDecimal;

public class ConfirmPayFragment extends PexesoBaseFragment {

    public static final String TAG = ConfirmPayFragment.class.getSimpleName();
    /**
     * This is static, so it holds the target fragment of the most recently created instance. It is
     * null when no target was set.
     */
    public static Fragment FRAGMENT = null;
    private int mAction;
    private int mRootBillId;
    private int mVirtualBillId;
    private BigDecimal mActualBillPrice;
    private boolean mIsPayedVirtual;

    private Fragment getFragment() {
        return getTargetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        getPexesoActivity().setTextToInput("");
        getLeftPaneFragment().setVisible(false);
        Bundle bundle = getArguments();
        FRAGMENT = getFragment();

        if (bundle != null) {
            mAction = bundle.getInt("pay_method", -1);
            mRootBillId = bundle.getInt("bill_id", -1);
            mVirtualBillId = bundle.getInt("virtual_bill_id", -1);
            // A missing key reads as 0 here, unlike the -1 defaults used for the other keys.
            mIsPayedVirtual = bool(bundle.getInt("is_payed_virtual"));
        }

        // If the bundle is null, or any id is -1 (from a missing key or an explicit -1), the
        // screen fails with the exception below.
        if ((bundle != null && mRootBillId != -1 && mVirtualBillId != -1 && mAction != -1)) {
            // The sum comes from the virtual bill when that bill was paid, and from the root bill
            // otherwise.
            if (mIsPayedVirtual) {
                mActualBillPrice = BillingUtils.sumOfBill(mVirtualBillId);
                // The fallback to PayFragment's price happens only when the text is exactly
                // "0.00". A zero with another scale, such as "0" or "0.0", prints differently and
                // is kept as the price.
                if (String.valueOf(mActualBillPrice).equals("0.00")) {
                    mActualBillPrice = PayFragment.getPrice();
                }
            } else {
                mActualBillPrice = BillingUtils.sumOfBill(mRootBillId);
                if (String.valueOf(mActualBillPrice).equals("0.00")) {
                    mActualBillPrice = PayFragment.getPrice();
                }
            }

            // background colour depends on the selected theme
            switch (PrefUtils.getTheme()) {
                case 0:
                    view.setBackgroundResource(android.R.color.white);
                    break;

                case 2:
                    view.setBackgroundResource(R.color.awis_background);
                    break;

                case 3:
                    view.setBackgroundResource(R.color.fresh_background);
                    break;

                case 4:
                    view.setBackgroundResource(R.color.coffe_background);
                    break;

                case 5:
                    view.setBackgroundResource(R.color.lady_background);
                    break;

                // Theme 1, and any value not listed above, uses the global background.
                default:
                    view.setBackgroundResource(R.color.bg_global);
                    break;
            }
        } else {
            throw new IllegalArgumentException("Arguments are not valid! billId and payMethod must be set");
        }

        return view;
    }

    @Override
    protected void loadCenter() {
        add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(8, 4)));
        // The final pay button receives the same ids, method and flag that onCreateView read from
        // the arguments.
        add(PexesoButtonFactory.newFinalPayButton(getPexesoActivity(), mRootBillId, mVirtualBillId, mAction, mIsPayedVirtual));

        // 23 = card, 24 = cash, anything else = meal ticket
        PexesoButton label = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.WHITE,
                new Point(0, -4), new Point(8, 4), BillingUtils.convert(mActualBillPrice),
                mAction == 23 ?
                        App.getStr(R.string.paid_with_card) :
                        mAction == 24 ? App.getStr(R.string.paid_with_cash) :
                                App.getStr(R.string.paid_with_meal_ticket));
        label.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        add(label);
    }

    @Override
    protected void loadDefaults() {

    }

    @Override
    public int getScreenConfigId() {
        return -1;
    }
}
