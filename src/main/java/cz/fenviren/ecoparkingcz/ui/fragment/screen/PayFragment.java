/*
 * Drives the payment screen of a bill: it works out the amount to pay, shows it in the main and
 * the other currency, turns typed digits into the change to return, offers VAT or EET, split,
 * discount and pre-print controls, and pushes the total to an optional customer display. The bill
 * price, the typed amount and the VAT list are static, so the instance methods that draw and
 * redraw buttons share them with the static methods that build payment records. onCreateView sets
 * the price and the VAT list before loadCenter draws buttons from them. After that, keyboard
 * clicks, currency toggles and price changes mutate the shared state and then call one of the
 * redraw methods. solvePaymentRecord and setsOtherCurrencyHistoryForPrint turn the same state into
 * an OtherCurrencyHistory record, either saved at once, held back for a later call, or kept for
 * printing.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.BillItemEntity;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.MessageEtity;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.IposTotal;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.Total;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Comercial;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.display.CustomDisplay;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.print.display.IPOS;
import cz.fenviren.ecoparkingcz.core.print.display.PX;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.listener.view.KeyboardButtonListener;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import cz.fenviren.ecoparkingcz.ui.view.helper.PointO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Receives digit presses through KeyboardButtonListener and lays out its controls through the
 * button hierarchy inherited from PexesoBaseFragment.
 */
public class PayFragment extends PexesoBaseFragment implements KeyboardButtonListener {
    public static final String TAG = PayFragment.class.getSimpleName();

    public static final int KEYBOARD_BUTTON_SIZE = 3;

    private PexesoButton mSumTxtButton;
    private PexesoButton mSumOtherCurrencyTxtButton;
    private PexesoButton mPaidTxtButton;
    private PexesoButton mSplitButton;
    private PexesoButton mDiscountButton;
    private PexesoButton mDiscountItemButton;
    private PexesoButton mCustomerButton;
    private PexesoButton mVATButton;
    private PexesoButton mPredtisk;
    private PexesoButton backBtn;
    private PexesoButton reminderBtn;

    /**
     * Total of the bill being paid, or of the virtual bill in split mode; it is static, so it
     * outlives the fragment and is read by the static record builders below.
     */
    private static BigDecimal mActualBillPrice;
    /**
     * Digits typed on the keypad, kept as a plain string with no separator; an empty string means
     * nothing has been typed yet.
     */
    private static String mPaidPrice = "";
    /**
     * Absolute values of all stored VAT rates, plus the currently selected rate if it was not
     * among them; VATIndex points into this list.
     */
    private static List<BigDecimal> VATsBigDecimal;
    private static int VATIndex;

    private final float mAlpha = 0.15f;

    /**
     * Fixed negative ids of the text buttons; the percent buttons built in
     * drawForFirstTimeTextButtons continue below these, from -10 to -14.
     */
    private final int mSumButtonId = -1;
    private final int mPaidButtonId = -2;
    private final int mSplitButtonId = -3;
    private final int mDiscountButtonId = -4;
    private final int mDiscountItemButtonId = -5;
    private final int mSumOtherButtonId = -6;
    private final int mVATButtonId = -7;
    /**
     * Preset percentages for the first four discount buttons; a fifth button, for a custom
     * discount, follows them.
     */
    private final int[] mDiscounts = new int[] { 5, 10, 15, 25 };
    private static boolean sOtherCurrency = false;
    private final int mDiscountButtonsCount = 4;
    public static OtherCurrencyHistory sOtherCurrencyHistoryForPrint = null;
    private List<PexesoButton> mDiscountButtons = new ArrayList<>();

    private boolean mPercentButtonsActive = false;
    private boolean mDiscountButtonActive = false;
    private boolean mDiscountItemButtonActive = false;
    /**
     * Payment record held back when solvePaymentRecord runs with uschoj true; the next call saves
     * it and clears it.
     */
    private static OtherCurrencyHistory sOtherCurrencyHistory = null;
    private int selectedDiscount=0;

    public boolean requestFocusDiscount=false;


    public static BigDecimal getPrice() {
        return mActualBillPrice;
    }


    /**
     * Builds the root view, clears the typed amount, prepares the left pane and loads the price
     * and VAT state the buttons will be drawn from.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v=(ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        PexesoActivity a =new PexesoActivity();
        a.getTopPanel2FragmentView().setVisibility(View.VISIBLE);
        // onCreateView runs on the UI thread, so runOnUiThread executes this at once and the input
        // box starts empty before the price is computed.
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPaidPrice = "";
                PexesoActivity.getRunningInstance().setTextToInput("");

            }
        });
        getLeftPaneFragment().setVisible(true);
        getLeftPaneFragment().hideLeftPanelButtons();
        // Price and VAT list must be ready before drawForFirstTimeTextButtons runs, because it
        // reads mActualBillPrice and VATsBigDecimal.get(VATIndex) directly.
        setCorrectBillPrice();
        setupVATs();
        // Any failure while writing the formatted amount to the input box is ignored, so the view
        // is still returned.
        try{
            PexesoActivity activity = getPexesoActivity();
            activity.setTextToInput(BillingUtils.convert2(mPaidPrice));

        }catch (Exception e){

        }
        // Theme codes 0, 2, 3, 4 and 5 each get their own background; every other code falls back
        // to the global background.
        switch (PrefUtils.getTheme()){
            case 2:
                v.setBackgroundResource(R.color.awis_background);
                break;
            case 0:
                v.setBackgroundResource(android.R.color.white);
                break;
            case 3:
                v.setBackgroundResource(R.color.fresh_background);

                break;
            case 4:
                v.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                v.setBackgroundResource(R.color.lady_background);

                break;
            default:
                v.setBackgroundResource(R.color.bg_global);

        }

        return v;
    }

    /**
     * Lays out the payment screen: recomputes the grid, builds the text buttons, then adds them
     * together with the three payment buttons.
     */
    @Override
    protected void loadCenter() {
        PexesoActivity a =new PexesoActivity();
        a.getTopPanelFragmentView().setVisibility(View.VISIBLE);
        // The coordinate grid is reinitialised before any button is created, since the buttons are
        // positioned in grid units relative to it.
        Coordinator.reinit(getPexesoActivity());
        new PexesoActivity().getTopPanelFragmentView().setVisibility(View.GONE);
        // Creates every text and discount button; the addAll calls below would add unset fields
        // without this step.
        drawForFirstTimeTextButtons(new Point(0, 0));
        addAll(Arrays.asList(mSumTxtButton, mSumOtherCurrencyTxtButton, mVATButton, mPaidTxtButton, mSplitButton, mCustomerButton, mPredtisk, mDiscountButton, mDiscountItemButton));
        addAll(mDiscountButtons);
        // Each payment button gets both the real bill id and the left pane's virtual bill id, so
        // payment can target the split part when split mode is on.
        int virtualBillId = getLeftPaneFragment().getVirtualBill().getBillID();
        add(PexesoButtonFactory.newPayCashButton(getPexesoActivity(), getmActualBill().getBillID(), virtualBillId));
        add(PexesoButtonFactory.newPayByCardButton(getPexesoActivity(), getmActualBill().getBillID(), virtualBillId));
        add(PexesoButtonFactory.newPayByTicketButton(getPexesoActivity(), getmActualBill().getBillID(), virtualBillId));
    }

    /**
     * Rebuilds the VAT list from storage and selects the rate currently chosen in the left pane,
     * appending that rate when storage lacks it.
     */
    private void setupVATs() {
        VATsBigDecimal = new ArrayList<>();
        List<VAT> vats = AppStorage.VATHandler.getAll();

        for (VAT vat : vats) {
            // Stored rates are made positive with abs, so a rate stored as -21 is listed and
            // matched as 21.
            VATsBigDecimal.add(vat.getVat().abs());
        }

        BigDecimal currentVat = getLeftPaneFragment().getCurrentSelectedVat();
        for (int i = 0; i < VATsBigDecimal.size(); i++) {
            // compareTo ignores scale, so 21 and 21.00 count as the same rate; the first match
            // wins and the method returns without appending.
            if (currentVat.compareTo(VATsBigDecimal.get(i)) == 0) {
                VATIndex = i;
                return;
            }
        }


        // Example: stored rates 21, 15 and 10 with 12 selected give the list 21, 15, 10, 12 and an
        // index of 3.
        VATsBigDecimal.add(currentVat);
        VATIndex = VATsBigDecimal.size() - 1;

    }

    /**
     * Computes the amount due and, when a customer display is enabled, sends it there in the
     * format that display type expects.
     */
    public void setCorrectBillPrice(){
        try{
            // In split mode only the virtual bill, holding the items moved for separate payment,
            // is summed.
            if (PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode())
                mActualBillPrice = BillingUtils.sumOfBill2(PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID());
             else {
                mActualBillPrice = BillingUtils.sumOfBill2(getmActualBill().getBillID());
                // Only a zero with scale two, which prints as "0.00", switches to the adapter's
                // running total; a zero such as "0" keeps the stored sum.
                if (String.valueOf(mActualBillPrice).equals("0.00"))
                    mActualBillPrice = PexesoActivity.getRunningInstance().getLeftPaneFragment().getAdapter().getTotalPrice();
            }
if(PrefUtils.isCustumDisplay()){
    CustomDisplay displayDevice = new CustomerDispleyUtils().resolveType();
    // IPOS displays receive a "pexesoTotal" template with the formatted total, PX displays receive
    // the item list, and any other display gets a label and value pair.
    if (displayDevice instanceof IPOS) {
        IposTotal total = new IposTotal();
        total.setTemplate("pexesoTotal");
        Total total1 = new Total();
        total1.setTotal(BillingUtils.convert2(mActualBillPrice));
        total.setData(total1);
        displayDevice.showSmart("", total);
    }else
if (displayDevice instanceof PX) {
    MessageEtity px = new MessageEtity();
    px.setType(1);
    int billId = getmActualBill().getBillID();
    // Listing follows the same bill as the price: the virtual bill in split mode, otherwise the
    // actual bill.
    if ((PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()))
        billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
    try {
        // Every exception while listing items is swallowed, so a failure part way leaves a shorter
        // list but the total is still sent.
        List<BillItem> billItem = AppStorage.BillItemHandler.allItemsByBillActive(billId);
        for (BillItem item : billItem) {
            BillItemEntity p1 = new BillItemEntity();
            p1.setAmount(item.getAmount().toPlainString());
            p1.setDiscount(item.getDiscount().toEngineeringString());
            p1.setId(item.getPriceListItemID());
            p1.setName(item.getPriceListItem().getNameOnBill());
            p1.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(item)));
            px.getList().add(p1);
        }
    } catch (Exception ex) {
    }
    // The listed total comes from sumOfBill, while the amount shown on screen comes from
    // sumOfBill2.
    px.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
    displayDevice.showSmart("", px);

} else {
    displayDevice.show(App.getStr(R.string.total_price), BillingUtils.convert2(mActualBillPrice));
}
}
        }catch (Exception e){
            // Any failure, including one from the display, is only logged, so mActualBillPrice
            // keeps the value from the last completed assignment.
            App.log(e);
        }

    }

    /**
     * Recomputes the price from the bills, then refreshes the text buttons and the left pane sum;
     * it is the path to use after the bill contents change.
     */
    public void redrawWithNewPrice() {

            setCorrectBillPrice();


        redrawTextButtons();
        getLeftPaneFragment().renderCurrentSum(getActualBillId());
        getLeftPaneFragment().hideLeftPanelButtons();
    }

    /**
     * Takes the price from PexesoActivity.mBillPrice rather than from the bills, redraws, and then
     * updates the customer display.
     */
    public void redrawWithNewPriceCust()throws Exception{
        try{
            mActualBillPrice = PexesoActivity.mBillPrice;
        }catch (Exception e){}

            redrawTextButtons();
        getLeftPaneFragment().renderCurrentSum(getActualBillId());
        getLeftPaneFragment().hideLeftPanelButtons();
        if(PrefUtils.isCustumDisplay()) {
            CustomDisplay displayDevice = new CustomerDispleyUtils().resolveType();
            if (displayDevice instanceof IPOS) {
                IposTotal total = new IposTotal();
                total.setTemplate("pexesoTotal");
                Total total1 = new Total();
                total1.setTotal(BillingUtils.convert2(mActualBillPrice));
                total.setData(total1);
                displayDevice.showSmart("", total);
            } else if (displayDevice instanceof PX) {
                MessageEtity px = new MessageEtity();
                px.setType(1);
                int billId = getmActualBill().getBillID();
                if ((PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()))
                    billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
                try {
                    List<BillItem> billItem = AppStorage.BillItemHandler.allItemsByBillActive(billId);
                    for (BillItem item : billItem) {
                        BillItemEntity p1 = new BillItemEntity();
                        p1.setAmount(item.getAmount().toPlainString());
                        p1.setDiscount(item.getDiscount().toEngineeringString());
                        p1.setId(item.getPriceListItemID());
                        p1.setName(item.getPriceListItem().getNameOnBill());
                        p1.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(item)));
                        px.getList().add(p1);
                    }
                } catch (Exception ex) {
                }
                px.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
                displayDevice.showSmart("", px);

            } else {
                // For the plain display type the caption is the last entry of
                // IntentUtils.zakaznik_name, so that list must not be empty here.
                displayDevice.show(IntentUtils.zakaznik_name.get(IntentUtils.zakaznik_name.size() - 1), BillingUtils.convert2(mActualBillPrice));

            }

        }

    }

    /**
     * Creates and registers every text button and the five discount buttons, taking position
     * offsets from relativePoint in grid units.
     */
    private void drawForFirstTimeTextButtons(final Point relativePoint) {
        ColorPalette na = ColorPalette.WHITE;
        // Inactive button colour: theme 3 uses FRESH_GROUP, theme 5 uses LADY_ITEM10, and every
        // other theme, 4 included, keeps WHITE.
        switch (PrefUtils.getTheme()){

           case 4:
               break;
            case 3:
                na= ColorPalette.FRESH_GROUP;
break;
            case 5:
                na=ColorPalette.LADY_ITEM10;
                break;
        }
        // EET use takes priority over VAT: the button then toggles EET inclusion, a VAT payer gets
        // a button that cycles rates, and a non payer gets a grey 0 % button with no action.
        if (PrefUtils.isEetUse()) {
            mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), na, new Point(-17, 4),
                    new Point(8, 4), App.getStr(R.string.eet_include), getString(R.string.eet_in));
            mVATButton.getStyle().setId(mVATButtonId);
            mVATButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
            mVATButton.getStyle().setAction(ActionFactory.BillAction.EETResolver());
        } else{
            if (PrefUtils.getVatPayer()) {
                mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), na, new Point(-17, 4),
                        new Point(8, 4), VATsBigDecimal.get(VATIndex).toString() + " %", getString(R.string.print_vat));
                mVATButton.getStyle().setId(mVATButtonId);
                mVATButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
                mVATButton.getStyle().setAction(ActionFactory.BillAction.insertVAT());
            } else{
                mVATButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point(-17, 4),
                        new Point(8, 4), "0 %", getString(R.string.vatless));
                mVATButton.getStyle().setId(mVATButtonId);
                mVATButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
                mVATButton.getStyle().setAction(ActionFactory.noAction());
            }}
        mHierarchyOfButtons.update(mVATButton);

        // Negative totals, such as a refund bill, turn the sum button red.
        mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(),
                mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY,
                PointO.add(relativePoint, new Point(-17, -4)), new Point(8, 4),
                BillingUtils.convert2(mActualBillPrice), getString(R.string.sum_to_pay));

        if(PrefUtils.isCustumDisplay()) {

            CustomDisplay displayDevice = new CustomerDispleyUtils().resolveType();


            if (displayDevice instanceof IPOS) {
                IposTotal total = new IposTotal();
                total.setTemplate("pexesoTotal");
                Total total1 = new Total();
                total1.setTotal(BillingUtils.convert2(mActualBillPrice));
                total.setData(total1);
                displayDevice.showSmart("", total);
            } else if (displayDevice instanceof PX) {
                MessageEtity px = new MessageEtity();
                px.setType(1);
                int billId = getmActualBill().getBillID();
                if ((PexesoActivity.getRunningInstance().getLeftPaneFragment().isSplitMode()))
                    billId = PexesoActivity.getRunningInstance().getLeftPaneFragment().getVirtualBill().getBillID();
                try {
                    List<BillItem> billItem = AppStorage.BillItemHandler.allItemsByBillActive(billId);
                    for (BillItem item : billItem) {
                        BillItemEntity p1 = new BillItemEntity();
                        p1.setAmount(item.getAmount().toPlainString());
                        p1.setDiscount(item.getDiscount().toEngineeringString());
                        p1.setId(item.getPriceListItemID());
                        p1.setName(item.getPriceListItem().getNameOnBill());
                        p1.setPrice(BillingUtils.convert2(BillingUtils.getSumOfItem2(item)));
                        px.getList().add(p1);
                    }
                } catch (Exception ex) {
                }
                px.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billId)));
                displayDevice.showSmart("", px);

            }else {

                displayDevice.show(App.getStr(R.string.total_price), BillingUtils.convert2(mActualBillPrice));

            }
        }
        //customerBtn
        mCustomerButton = PexesoButtonFactory.getOneCustomers(getPexesoActivity(),   mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY
                , PointO.add(relativePoint, new Point(-21, -4)), new Point(4, 8), BillingUtils.convert2(mActualBillPrice)
                , getString(R.string.sum_to_pay));
        //predtisk
        mPredtisk = PexesoButtonFactory.getPredtisk(getPexesoActivity(),   mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY
                , PointO.add(relativePoint, new Point(-21, 4)), new Point(4, 4), BillingUtils.convert2(mActualBillPrice)
                , getString(R.string.prePrint),getmActualBill().getBillID(),getLeftPaneFragment().getVirtualBill().getBillID());





        mSumTxtButton.getStyle().setId(mSumButtonId);
        mSumTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        mHierarchyOfButtons.update(mSumTxtButton);

        ColorPalette themeColor = ColorPalette.WHITE;
        switch (PrefUtils.getTheme()) {


            case 1:
                break;
            case 3:
                themeColor = ColorPalette.FRESH_GROUP;
                break;

            case 5:
                themeColor = ColorPalette.LADY_ITEM8;
                break;
        }





        // Other currency amount is the price divided by the configured rate to two decimals with
        // the configured rounding mode; 100 at a rate of 25 shows 4.00. A zero rate makes divide
        // throw ArithmeticException.
        mSumOtherCurrencyTxtButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : themeColor,
                PointO.add(relativePoint, new Point(-17, 0)), new Point(8, 4), 5,
                BillingUtils.convertOther(mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())), getString(R.string.preferences_other_currency),
                ActionFactory.BillAction.helpCurrency());
        mSumOtherCurrencyTxtButton.getStyle().setId(mSumOtherButtonId);
        mSumOtherCurrencyTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        // The other currency button starts dimmed at mAlpha; setHelpCurrenyButtonActive swaps
        // which sum button is at full opacity.
        mSumOtherCurrencyTxtButton.getStyle().setAlpha((double) mAlpha);
        mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
        BigDecimal paidPriceBigDecimal;
        if (!mPaidPrice.isEmpty())
            paidPriceBigDecimal = mActualBillPrice.subtract(new BigDecimal(mPaidPrice));
        // Change to return is typed amount minus price: typing 50 on a bill of 42.50 shows 7.50,
        // and nothing typed shows zero.
        mPaidTxtButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, PointO.add(relativePoint, new Point(0, -4)), new Point(8, 4),
                BillingUtils.convert2(mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice).subtract(mActualBillPrice)),
                getString(R.string.to_return));
        mPaidTxtButton.getStyle().setId(mPaidButtonId);
        mPaidTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);
        mHierarchyOfButtons.update(mPaidTxtButton);

        // Split button is red while split mode is on; otherwise it is LADY_ITEM5 in theme 5 and
        // BLUE_DARK in every other theme.
        mSplitButton = PexesoButtonFactory.newRawButton(getPexesoActivity(), getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : (PrefUtils.getTheme()==5)? ColorPalette.LADY_ITEM5: ColorPalette.BLUE_DARK,
                PointO.add(relativePoint, new Point(4, 0)), new Point(4, 4), R.drawable.new_0007, PrefUtils.getShowHints() ? App.getStr(R.string.split_bill): "", ActionFactory.BillAction.splitBill(getmActualBill().getBillID()));
        mSplitButton.getStyle().setId(mSplitButtonId);
        mHierarchyOfButtons.update(mSplitButton);

        mDiscountButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), na, getString(R.string.discount)
                , PointO.add(relativePoint, new Point(-17, 8)), new Point(4, 4), mAlpha, ActionFactory.BillAction.discount());
        mDiscountButton.getStyle().setId(mDiscountButtonId);
        // The action given by the factory call is replaced here by discountButton, which the later
        // setAction overrides.
        mDiscountButton.getStyle().setAction(ActionFactory.BillAction.discountButton());
        mHierarchyOfButtons.update(mDiscountButton);

        mDiscountItemButton = PexesoButtonFactory.newTextButtonWithAlpha(getPexesoActivity(), na, getString(R.string.discount_item),
                PointO.add(relativePoint, new Point(-13, 8)), new Point(4, 4), mAlpha, ActionFactory.BillAction.discountItem());
        mDiscountItemButton.getStyle().setId(mDiscountItemButtonId);
        mHierarchyOfButtons.update(mDiscountItemButton);


        // The loop runs a from 0 to 4, giving five buttons at x = -17, -14, -11, -8 and -5 on row
        // 12 with ids -10 to -14; the last one, at a == 4, is the custom discount.
        for (int a = 0; a <= mDiscountButtonsCount; ++a) {
            if (a == mDiscountButtonsCount) {
                PexesoButton discountButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY
                        , new Point(a * 3 - 17, 12), new Point(3, 3), 12,  getString(R.string.own_discount), "");
                discountButton.getStyle().setId(mDiscountButtonId - (a + 6));
                mDiscountButtons.add(discountButton);
                mHierarchyOfButtons.update(mDiscountButtons.get(a));

            } else {
                PexesoButton discountButton = PexesoButtonFactory.newTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY
                        , new Point(a * 3 - 17, 12), new Point(3, 3), 12,  mDiscounts[a] + " %", "");
                discountButton.getStyle().setId(mDiscountButtonId - (a + 6));
                mDiscountButtons.add(discountButton);
                mHierarchyOfButtons.update(mDiscountButtons.get(a));
            }
        }
        getLeftPaneFragment().hideLeftPanelButtons();

    }

    /**
     * Switches which currency the payer uses: the active sum button goes to full opacity with the
     * "sum to pay" label, and the other is dimmed and relabelled.
     */
    public void setHelpCurrenyButtonActive(boolean active) {
        ColorPalette na = ColorPalette.WHITE;
        switch (PrefUtils.getTheme()){
            case 4:
                break;
            case 3:
                na= ColorPalette.FRESH_GROUP;
                break;
            case 5:
                na=ColorPalette.LADY_ITEM9;
                break;
        }



        if (active) {
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);

            mSumOtherCurrencyTxtButton.getStyle().setAlpha(1d);
            mSumOtherCurrencyTxtButton.getStyle().setDescription(App.getStr(R.string.sum_to_pay));

            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
            // Item discount mode is always switched off here; the percent buttons then follow the
            // currency state, enabled with the other currency and disabled without it.
            setDiscountItemButtonActive(false);

            setVisibilityDiscountButtons(true);

            mSumTxtButton.getStyle().setBackgroundColor(na);

            mSumTxtButton.getStyle().setAlpha((double) mAlpha);
            mSumTxtButton.getStyle().setDescription(App.getStr(R.string.primary_currancy));

            mHierarchyOfButtons.update(mSumTxtButton);
        } else {
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(na);

            mSumOtherCurrencyTxtButton.getStyle().setAlpha((double) mAlpha);
            mSumOtherCurrencyTxtButton.getStyle().setDescription(App.getStr(R.string.preferences_other_currency));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);
            setDiscountItemButtonActive(false);

            setVisibilityDiscountButtons(false);

            mSumTxtButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);


            mSumTxtButton.getStyle().setAlpha(1d);
            mSumTxtButton.getStyle().setDescription(App.getStr(R.string.sum_to_pay));
            mHierarchyOfButtons.update(mSumTxtButton);
        }

        // Redrawing through redrawTextButtonsCurrency also clears the typed amount, because digits
        // typed for one currency would mean a different sum in the other.
        redrawTextButtonsCurrency();
    }

    /**
     * Turns whole bill discount mode on or off; on is shown green at full opacity, off returns to
     * the theme colour at mAlpha.
     */
    public void setDiscountButtonActive(boolean active) {
        ColorPalette enable=ColorPalette.WHITE;
        switch (PrefUtils.getTheme()){
            case 4:
                enable= ColorPalette.COFFE_GROUP;
                break;
            case 3:
                enable= ColorPalette.FRESH_GROUP;
                break;
            case 5:
                enable=ColorPalette.LADY_ITEM2;
                break;
        }
        this.mDiscountButtonActive = active;

        if(active) {
            mDiscountButton.getStyle().setBackgroundColor(ColorPalette.GREEN);
            mDiscountButton.getStyle().setAlpha(1d);

            mHierarchyOfButtons.update(mDiscountButton);
            // Order matters: turning item mode off also hides the percent buttons, so they are
            // shown again only afterwards.
            setDiscountItemButtonActive(false);
            setVisibilityDiscountButtons(true);
        } else {
            mDiscountButton.getStyle().setBackgroundColor(enable);
            mDiscountButton.getStyle().setAlpha((double) mAlpha);
            mHierarchyOfButtons.update(mDiscountButton);
            setVisibilityDiscountButtons(false);
        }
    }
    /**
     * Turns per item discount mode on or off, keeping it exclusive with the whole bill discount
     * mode.
     */
    public void setDiscountItemButtonActive(boolean active) {
        ColorPalette enable=ColorPalette.WHITE;
        switch (PrefUtils.getTheme()){
            case 4:
                enable= ColorPalette.COFFE_GROUP;
                break;
            case 3:
                enable= ColorPalette.FRESH_GROUP;
                break;
            case 5:
                enable=ColorPalette.LADY_ITEM2;
                break;
        }
        this.mDiscountItemButtonActive = active;

        if(active) {
            mDiscountItemButton.getStyle().setBackgroundColor(ColorPalette.GREEN);
            mDiscountItemButton.getStyle().setAlpha(1d);
            mHierarchyOfButtons.update(mDiscountItemButton);
            // The off branches of both setters never call the other setter, so switching one on
            // cannot recurse back and forth.
            setDiscountButtonActive(false);
            setVisibilityDiscountButtons(true);
        } else {
            mDiscountItemButton.getStyle().setBackgroundColor(enable);
            mDiscountItemButton.getStyle().setAlpha((double) mAlpha);
            mHierarchyOfButtons.update(mDiscountItemButton);
            setVisibilityDiscountButtons(false);
            // Leaving item mode also clears the left pane's item discount flag, so item taps stop
            // applying discounts.
            getLeftPaneFragment().setDiscountItem(false);

        }
    }

    public int getSelectedDiscount() {
        return selectedDiscount;
    }

    public void setSelectedDiscount(int selectedDiscount) {
        this.selectedDiscount = selectedDiscount;
    }

    public boolean getDiscountButtonActive() {
        return mDiscountButtonActive;
    }
    public boolean getDiscountItemButtonActive(){
        return mDiscountItemButtonActive;
    }
    public boolean getVisibilityDiscountButtons() {
        return this.mPercentButtonsActive;
    }

    /**
     * Enables or disables the percent buttons by swapping their actions as well as their opacity,
     * so a disabled button does nothing when tapped.
     */
    public void setVisibilityDiscountButtons(boolean visible) {
        this.mPercentButtonsActive = visible;

        if (visible) {
            for (int a = 0; a < mDiscountButtons.size(); ++a) {
                // Only the last button opens the custom discount action; each earlier one applies
                // mDiscounts[a] with its index a, so the second applies 10 % with index 1.
                if(a+1 == mDiscountButtons.size()) {
                    mDiscountButtons.get(a).getStyle().setAction(ActionFactory.BillAction.discount());
                    mDiscountButtons.get(a).getStyle().setAlpha(1d);

                } else {
                    mDiscountButtons.get(a).getStyle().setAction(ActionFactory.BillAction.discountButtonNumber(mDiscounts[a], a));
                    mDiscountButtons.get(a).getStyle().setAlpha(1d);

                }
                mHierarchyOfButtons.update(mDiscountButtons.get(a));
            }
        } else {
            for (int a = 0; a < mDiscountButtons.size(); ++a) {
                mDiscountButtons.get(a).getStyle().setAction(ActionFactory.noAction());
                mDiscountButtons.get(a).getStyle().setAlpha(0.3d);
                mHierarchyOfButtons.update(mDiscountButtons.get(a));
            }
        }
    }

    /**
     * Writes the motto from preferences to the reminder button through update2; any exception is
     * ignored.
     */
    public void redrawMotoButton(){

        try{
            reminderBtn.getStyle().setText(PrefUtils.getMotto());
            reminderBtn.getStyle().setButtonVisualType(PexesoButtonProperties.REMINDER);
            mHierarchyOfButtons.update2(reminderBtn);
        }catch (Exception e){

        }

    }

    /**
     * Redraws all text buttons after a currency switch, resetting the typed amount to "0" and the
     * change to return to zero.
     */
    public void redrawTextButtonsCurrency()throws NullPointerException {
        mPaidPrice = BigDecimal.ZERO.toString();
        // With EET in use the VAT button shows whether EET is included, grey at full opacity or
        // white at 0.3; otherwise it shows the selected rate, or 0 % for non payers.
        if (PrefUtils.isEetUse()) {
            if (PrefUtils.isEETInclude()) {
                mVATButton.getStyle().setDescription(App.getStr(R.string.eet_in));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
                mVATButton.getStyle().setAlpha(1d);
            } else {
                mVATButton.getStyle().setDescription(App.getStr(R.string.nezahrnuje));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.WHITE);
                mVATButton.getStyle().setAlpha(0.3d);
            }
        } else {
           if (PrefUtils.getVatPayer()) {
               mVATButton.getStyle().setText(VATsBigDecimal.get(VATIndex).toString() + " %");
           } else {
               mVATButton.getStyle().setText("0 %");
           }
       }
        mHierarchyOfButtons.update(mVATButton);


        // If updating the existing sum button throws, a replacement is built at grid offset (0, 8)
        // with the same id and visual type, and registered instead.
        try{
            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convert2(mActualBillPrice));

            mHierarchyOfButtons.update(mSumTxtButton);
        }catch (Exception e){

            mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(),
                    mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY,
                    PointO.add(new Point(0,0), new Point(0, 8)), new Point(8, 4),
                    BillingUtils.convert2(mActualBillPrice), getString(R.string.sum_to_pay));

            mSumTxtButton.getStyle().setId(mSumButtonId);
            mSumTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(mActualBillPrice,false));

            mHierarchyOfButtons.update(mSumTxtButton);

        }

        // Any failure after this point is swallowed, so later buttons and the input box may keep
        // their old content.
        try{
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);

            mSumOtherCurrencyTxtButton.getStyle().setText(BillingUtils.convertOther(mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);

            if (PexesoActivity.isHelpCurrency()) {

                mPaidTxtButton.getStyle().setText(BillingUtils.convert3(BigDecimal.ZERO,false));
                mPaidTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            } else {
                mPaidTxtButton.getStyle().setText(BillingUtils.convert3(BigDecimal.ZERO,false));
                mPaidTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            }
            mHierarchyOfButtons.update(mPaidTxtButton);
            mSplitButton.getStyle().setBackgroundColor(getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : ColorPalette.BLUE_DARK);
            mHierarchyOfButtons.update(mSplitButton);

            mHierarchyOfButtons.update(mDiscountButton);

         // In help currency mode the input box uses BillingUtils.convert, otherwise convert2.
         PexesoActivity activity = getPexesoActivity();
            if(PexesoActivity.isHelpCurrency()){
                activity.setTextToInput(BillingUtils.convert(mPaidPrice));
            }else{
                activity.setTextToInput(BillingUtils.convert2(mPaidPrice));

            }
            getLeftPaneFragment().hideLeftPanelButtons();
        }catch (Exception e){

        }
    }
    /**
     * Redraws every text button from the current price, typed amount and VAT index; keypad input,
     * VAT cycling and price changes all end here.
     */
    public void redrawTextButtons() throws NullPointerException {


        if (PrefUtils.isEetUse()) {
            if (PrefUtils.isEETInclude()) {
                mVATButton.getStyle().setDescription(App.getStr(R.string.eet_in));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.SOFT_GRAY);
                mVATButton.getStyle().setAlpha(1d);
            } else {
                mVATButton.getStyle().setDescription(App.getStr(R.string.nezahrnuje));
                mVATButton.getStyle().setBackgroundColor(ColorPalette.WHITE);
                mVATButton.getStyle().setAlpha(0.3d);
            }
        }
        else{
            if (PrefUtils.getVatPayer()) {
            mVATButton.getStyle().setText(VATsBigDecimal.get(VATIndex).toString() + " %");
        } else {
            mVATButton.getStyle().setText("0 %");
        }}
        mHierarchyOfButtons.update(mVATButton);


        try{
            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convert2(mActualBillPrice));

            mHierarchyOfButtons.update(mSumTxtButton);
        }catch (Exception e){

            mSumTxtButton = PexesoButtonFactory.maincurrencySumButton(getPexesoActivity(),
                    mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY,
                    PointO.add(new Point(0,0), new Point(0, 8)), new Point(8, 4),
                    BillingUtils.convert2(mActualBillPrice), getString(R.string.sum_to_pay));


            mSumTxtButton.getStyle().setId(mSumButtonId);
            mSumTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            mSumTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);
            mSumTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(mActualBillPrice,false));

            mHierarchyOfButtons.update(mSumTxtButton);

        }

        try{
            mSumOtherCurrencyTxtButton.getStyle().setBackgroundColor(mActualBillPrice.compareTo(BigDecimal.ZERO) < 0 ? ColorPalette.RED : ColorPalette.SOFT_GRAY);

            mSumOtherCurrencyTxtButton.getStyle().setText(BillingUtils.convertOther(mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), 2, PrefUtils.getRoundingMode())));
            mHierarchyOfButtons.update(mSumOtherCurrencyTxtButton);

            // In help currency mode the typed amount is read as other currency and the change is
            // converted back. Example with a rate of 25 and a price of 100: the due amount is 4,
            // typing 5 gives (5 - 4) × 25 = 25 to return in the main currency.
            if (PexesoActivity.isHelpCurrency()) {
                BigDecimal mActualBillPricePaid = mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
                BigDecimal paidPriceBigDecimal = mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice);
                paidPriceBigDecimal = paidPriceBigDecimal.subtract(mActualBillPricePaid);
                paidPriceBigDecimal = paidPriceBigDecimal.multiply(PrefUtils.getOtherCurrencyRate());
                mPaidTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(paidPriceBigDecimal,false));
                mPaidTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            } else {
                // In the main currency the change is typed amount minus price, or zero when
                // nothing is typed.
                mPaidTxtButton.getStyle().setText(BillingUtils.convertDecRelevant(mPaidPrice.isEmpty() ? BigDecimal.ZERO : new BigDecimal(mPaidPrice).subtract(mActualBillPrice),false));
                mPaidTxtButton.getStyle().setButtonVisualType(PexesoButtonProperties.TEXT_IN_PAY);

            }

            mHierarchyOfButtons.update(mPaidTxtButton);

            mSplitButton.getStyle().setBackgroundColor(getLeftPaneFragment().isSplitMode() ? ColorPalette.RED : ColorPalette.BLUE_DARK);
            mHierarchyOfButtons.update(mSplitButton);

            mHierarchyOfButtons.update(mDiscountButton);

            PexesoActivity activity = getPexesoActivity();
            if(PexesoActivity.isHelpCurrency()){
                activity.setTextToInput(BillingUtils.convert(mPaidPrice));
            }else{
                activity.setTextToInput(BillingUtils.convert2(mPaidPrice));

            }
            getLeftPaneFragment().hideLeftPanelButtons();
        }catch (Exception e){

        }
    }

    /**
     * Button -1 deletes the last digit, and every other value is appended as a digit, except that
     * a 0 is ignored while the input is empty. Example: 0, 5, 0, -1 gives "", "5", "50", then "5".
     */
    @Override
    public void onKeyboardClicked(int buttonInUse) {
        if (buttonInUse == -1) {
            if (!"".equals(mPaidPrice)) {
                mPaidPrice = mPaidPrice.substring(0, mPaidPrice.length() - 1);
            }
        } else if (!"".equals(mPaidPrice) || buttonInUse != 0) {
            mPaidPrice = mPaidPrice + String.valueOf(buttonInUse);
        }

        redrawTextButtons();
    }

    /**
     * Moves to the next VAT rate and wraps after the last one: with four rates, index 3 goes back
     * to 0.
     */
    public void insertNextVAT() {
        if (VATIndex >= VATsBigDecimal.size() - 1)
            VATIndex = 0;
        else
            VATIndex++;

        redrawTextButtons();
    }

    public BigDecimal getCurrentVAT() {
        return VATsBigDecimal.get(VATIndex);
    }

    @Override
    protected void loadDefaults() {
    }
    @Override
    public int getScreenConfigId() {
        return -1;
    }
    /**
     * On each resume EET inclusion is reset to true, and then either a random hint toast or a
     * commercial banner is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefUtils.setEetInclude(true);

        if(PrefUtils.getShowHints()) {
            Random random = new Random();
            // One of the three hint toasts is picked with equal chance; the '1' hint points at the
            // split button icon.
            char[] ss = "123".toCharArray();
            switch (ss[random.nextInt(ss.length)]) {
                case '1':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.click_button), App.getStr(R.string.separate_items_hint), R.drawable.new_0007, 5, true);

                    break;
                case '2':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.keyboard_hint),null, -1, 5, true);

                    break;

                case '3':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.vat_hint), null, -1, 5, true);

                    break;
                default:
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.click_button), App.getStr(R.string.separate_items_hint), R.drawable.new_0007, 5, true);

                    break;
            }
        }else if(PrefUtils.getShowHints() && PrefUtils.getModulUnlimited()){
            PexesoActivity.getTutorial().setVisibility(View.GONE);

        }else{
            // The banner uses the first entry of the activity's commercial list; any failure, such
            // as an empty list, shows nothing.
            try{
                ToastManager.addToastComercial(getPexesoActivity(),PexesoActivity.getList().getData().get(0).getUrl(), PexesoActivity.getList().getData().get(0).getBanner(), true);
            }catch (Exception e){

            }
        }
    }


    /**
     * Resets EET inclusion and the static other currency flag, so the next payment screen starts
     * from the defaults.
     */
    @Override
    public void onStop() {
        PrefUtils.setEetInclude(true);
        sOtherCurrency=false;
        super.onStop();
    }
    public static OtherCurrencyHistory getsOtherCurrencyHistoryForPrint(){
        return sOtherCurrencyHistoryForPrint;
    }
    /**
     * Builds a payment record from the static price and typed amount and keeps it in
     * sOtherCurrencyHistoryForPrint for printing, without saving it.
     */
    public static void setsOtherCurrencyHistoryForPrint(){
        OtherCurrencyHistory detail = new OtherCurrencyHistory();
        detail.setManual(false);
        // While item returns are active the paid amount and its other currency equivalent are
        // stored negated.
        detail.setPaid(PrefUtils.getItemsReturnActive()?mActualBillPrice.negate():mActualBillPrice);
        BigDecimal paidOther=null;
        try{
            paidOther=mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(),  PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
        }catch (Exception e){e.printStackTrace();}
        try{
            detail.setPaidOther(PrefUtils.getItemsReturnActive()?paidOther.negate():paidOther);
        }catch (Exception e){e.printStackTrace();}

        detail.setTime(new Date());
        BigDecimal paidPriceBigDecimal=null;
        // A non zero typed amount counts as the accepted cash; with no amount or a zero amount,
        // the exact due amount is assumed, in the other currency when that mode is on.
        if(!mPaidPrice.isEmpty()&&new BigDecimal(mPaidPrice).compareTo(BigDecimal.ZERO) != 0){
            paidPriceBigDecimal =new BigDecimal(mPaidPrice);
        }else{
            if(PexesoActivity.isHelpCurrency()) {
                paidPriceBigDecimal =detail.getPaidOther();
            }else{
                paidPriceBigDecimal = detail.getPaid();
            }
        }


        detail.setAccepted(paidPriceBigDecimal);
        detail.setCourse(PrefUtils.getOtherCurrencyRate());
        // The customer id is taken from IntentUtils.idzakaznik at IntentUtils.pos; a pos of -1, or
        // a failed lookup, stores -1.
        if (IntentUtils.pos!=-1) {
            try {
                detail.setCustomer(IntentUtils.idzakaznik.get(IntentUtils.pos));
            } catch (Exception ex) {
                detail.setCustomer(-1);
            }
        }else{
            detail.setCustomer(-1);
        }
        detail.setOtherCurrency(PexesoActivity.isHelpCurrency());
        detail.setShift(AppStorage.WorkShiftHandler.getLast().getId());
        detail.setUser(PrefUtils.getLoggedUserId());
        // Other currency change is (accepted - due in other currency) × rate, which gives the
        // amount in the main currency; otherwise it is accepted minus price, so 50 against 42.50
        // returns 7.50.
        if(PexesoActivity.isHelpCurrency()) {

            detail.setReturned(paidPriceBigDecimal.subtract(detail.getPaidOther()).multiply(PrefUtils.getOtherCurrencyRate()));
        }else{
            detail.setReturned(paidPriceBigDecimal.subtract(mActualBillPrice));
        }
        sOtherCurrencyHistoryForPrint=detail;

    }
    /**
     * Writes the payment record: a record held back by an earlier call with uschoj true is saved
     * first and consumed; otherwise a new one is built from the current state.
     */
    public static void solvePaymentRecord(boolean uschoj){
        if(sOtherCurrencyHistory!=null){
            AppStorage.PaidDictionary.createOrUpdate(sOtherCurrencyHistory);
            sOtherCurrencyHistory=null;
        }else {
            OtherCurrencyHistory detail = new OtherCurrencyHistory();
            detail.setOtherCurrency(PexesoActivity.isHelpCurrency());
            detail.setTime(new Date());
            detail.setPaid(PrefUtils.getItemsReturnActive() ? mActualBillPrice.negate() : mActualBillPrice);
            BigDecimal paidOther = null;
            // A failed division, for example with a zero rate, leaves paidOther null; the setter
            // below then throws inside its own catch, and the record keeps no other currency
            // amount.
            try {
                paidOther = mActualBillPrice.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                detail.setPaidOther(PrefUtils.getItemsReturnActive() ? paidOther.negate() : paidOther);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BigDecimal paidPriceBigDecimal = null;
            if (!mPaidPrice.isEmpty() && new BigDecimal(mPaidPrice).compareTo(BigDecimal.ZERO) != 0) {
                paidPriceBigDecimal = new BigDecimal(mPaidPrice);
            } else {
                if (detail.isOtherCurrency()) {
                    paidPriceBigDecimal = detail.getPaidOther();
                } else {
                    paidPriceBigDecimal = detail.getPaid();
                }
            }
            detail.setAccepted(paidPriceBigDecimal);
            detail.setUser(PrefUtils.getLoggedUserId());
            try {
                // When no last work shift can be read, the record is stored with shift -1.
                detail.setShift(AppStorage.WorkShiftHandler.getLast().getId());
            } catch (Exception e) {
                detail.setShift(-1);
            }
            detail.setManual(false);
            if (IntentUtils.pos != -1) {
                try {
                    detail.setCustomer(IntentUtils.idzakaznik.get(IntentUtils.pos));
                } catch (Exception ex) {
                    detail.setCustomer(-1);
                }
            } else {
                detail.setCustomer(-1);
            }
            detail.setCourse(PrefUtils.getOtherCurrencyRate());

            if (PexesoActivity.isHelpCurrency()) {

                detail.setReturned(paidPriceBigDecimal.subtract(paidOther).multiply(PrefUtils.getOtherCurrencyRate()));
            } else {
                detail.setReturned(paidPriceBigDecimal.subtract(mActualBillPrice));
            }
            // With uschoj true the record is held in sOtherCurrencyHistory for the next call
            // instead of being saved now.
            if (uschoj)
                sOtherCurrencyHistory = detail;
            else
                AppStorage.PaidDictionary.createOrUpdate(detail);
            // The typed amount and the input box are cleared only when a new record was built;
            // saving a held record leaves them unchanged.
            PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPaidPrice = "";
                    PexesoActivity.getRunningInstance().setTextToInput("");

                }
            });

        }

    }


}
