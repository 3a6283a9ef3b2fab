/*
 * Moves unpaid items between two bills shown side by side. The source bill, the actual bill of the
 * right pane, is on the left, and the bill named by the "bill_id_to_transfer" argument is on the
 * right. Each transfer creates a new item on the receiving bill with the moved amount and reduces
 * the source item by that amount. It then merges rows that hash alike on both sides, and
 * re-renders both lists and their sums from AppCache. Single-item, whole-bill and transfer-back
 * requests enter through the public transfer methods, and each processed action is pushed on a
 * stack. When the view is destroyed, both bills' confirmed money is recomputed and stored.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.LeftPaneAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class TransferToBillFragment extends PexesoBaseFragment
{
    public static final String TAG = TransferToBillFragment.class.getSimpleName();
    private PexesoButton backButton = null;
    private PexesoButton transferBackButton = null;
    private PexesoButton transferWholeBillButton = null;

    private TextView mTxtSumLeft, mTxtSumRight;
    private LeftPaneAdapter mAdapterLeft;
    private LeftPaneAdapter mAdapterRight;

    private ListView mListLeft;
    private ListView mListRight;

    private Bill mBillLeft;
    private Bill mBillRight;

    /**
     * History of processed transfers in the order they ran; an action is pushed even when no
     * matching row is found for it.
     */
    private Stack<TransferAction> mTransferActions = new Stack<>();

    /**
     * True after transferWholeBill and false after a single-item transfer in either direction;
     * transferBack leaves it unchanged.
     */
    private boolean mLastClickedWasTransferAll;
    /**
     * Counts item rows moved by whole-bill transfers in both directions; spacer and total rows are
     * not counted.
     */
    private int mWholeBillTransferredCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.transfer_bill_layout, (ViewGroup) super.onCreateView(inflater, container, savedInstanceState), true);
        mTxtSumLeft = (TextView) rootView.findViewById(R.id.text_current_price);
        mTxtSumRight = (TextView) rootView.findViewById(R.id.text_current_price2);
        Coordinator.resizeToRasterSize(mTxtSumLeft);
        Coordinator.resizeToRasterSize(mTxtSumRight);
        mListLeft = (ListView) rootView.findViewById(R.id.listFrom);
        mListRight = (ListView) rootView.findViewById(R.id.listTo);

        getLeftPaneFragment().setVisible(false);

        // Bundle.getInt yields 0 when the argument is absent, so the caller must supply the target
        // bill id.
        mBillRight = AppCache.BillHandler.getBill(getArguments().getInt("bill_id_to_transfer"));
        mBillLeft = AppCache.BillHandler.getBill(getPexesoActivity().getRightPaneFragment().getActualBillId());

        // A failure here, such as a bill that was not found, only leaves the top bar text unset.
        try
        {
            String topText = getString(R.string.transfer_from) + " " + mBillLeft.getName() + " " + getString(R.string.transfer_to) + " " + mBillRight.getName();
            getPexesoActivity().setTopBar(topText, "", "");
        }
        catch (Exception ignored) {}

        try
        {
            TextView leftBill = (TextView) rootView.findViewById(R.id.text_bill_name);
            leftBill.setText(mBillLeft.getName());
            Coordinator.resizeToRasterSize(leftBill);

            TextView rightBill = (TextView) rootView.findViewById(R.id.text_bill_name2);
            rightBill.setText(mBillRight.getName());
            Coordinator.resizeToRasterSize(rightBill);

            mTxtSumLeft.setText(BillingUtils.convert(BillingUtils.sumOfBill(mBillLeft.getBillID())));
            mTxtSumRight.setText(BillingUtils.convert(BillingUtils.sumOfBill(mBillRight.getBillID())));

            // The two adapters differ only in the boolean passed here: false for the left list,
            // true for the right one.
            mAdapterLeft = new LeftPaneAdapter(getPexesoActivity(), false);
            mAdapterRight = new LeftPaneAdapter(getPexesoActivity(), true);

            mListLeft.setAdapter(mAdapterLeft);
            mListRight.setAdapter(mAdapterRight);

            renderLeftBill();
            renderRightBill();
        }
        catch (Exception e)
        {
            App.log(e);
        }
        // Only themes 3 and 5 override the sum colour; every other theme keeps the colour from the
        // layout.
        switch (PrefUtils.getTheme()) {
            case 3:
                mTxtSumLeft.setTextColor(ColorPalette.BLACK.getColor());
                mTxtSumRight.setTextColor(ColorPalette.BLACK.getColor());
                break;
            case 5:
                mTxtSumLeft.setTextColor(ColorPalette.LADY_BACK.getColor());
                mTxtSumRight.setTextColor(ColorPalette.LADY_BACK.getColor());
                break;
        }
        return rootView;
    }

    private void renderLeftBill()
    {
        renderBill(mBillLeft, mAdapterLeft, mTxtSumLeft);
    }

    private void renderRightBill()
    {
        renderBill(mBillRight, mAdapterRight, mTxtSumRight);
    }

    /**
     * Rebuilds the list from the cache's unpaid items of the bill rather than from the adapter's
     * current rows, so the screen always matches stored data. The sum is recomputed from the bill
     * id.
     */
    private void renderBill(Bill bill, LeftPaneAdapter leftPaneAdapter, TextView txtSumBill)
    {
        leftPaneAdapter.clear();
        for (BillItem b : AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID()))
        {
            leftPaneAdapter.add(b);
        }
        leftPaneAdapter.notifyDataSetChanged();
        txtSumBill.setText(BillingUtils.convert(BillingUtils.sumOfBill(bill.getBillID())));
    }

    private void processTransferAction(TransferAction transferAction, boolean addToStack)
    {
        /*
         * The lists are handled agnostically of direction:
         *
         * A -> B
         * B -> A (source and target adapters and bills are swapped)
         */
        if (addToStack)
            mTransferActions.push(transferAction);

        LeftPaneAdapter adapterFrom;
        LeftPaneAdapter adapterTo;

        BillItem billItemOldFrom;
        BillItem billItemOldTo;

        Bill flippedBillTo;
        Bill flippedBillFrom;

        // Direction is decided only by the source id. An action whose source is not the left bill
        // is handled as a right-to-left move.
        if (transferAction.mFromBillId == mBillLeft.getBillID())
        {
            flippedBillTo = mBillRight;
            flippedBillFrom = mBillLeft;
            adapterFrom = mAdapterLeft;
            adapterTo = mAdapterRight;
            billItemOldFrom = adapterFrom.getBillItemForTransfer(transferAction);
        }
        else
        {
            flippedBillTo = mBillLeft;
            flippedBillFrom = mBillRight;
            adapterFrom = mAdapterRight;
            adapterTo = mAdapterLeft;
            billItemOldFrom = adapterFrom.getBillItemForTransfer(transferAction);
        }

        // When no source row matches the action, nothing is moved or re-rendered.
        if (billItemOldFrom == null)
            return;
        billItemOldTo = billItemOldFrom;

        // The new item copies VAT, price, discount, half price, item id and user id from the
        // source row. The amount goes through String.valueOf, so 1.5 becomes BigDecimal 1.5 rather
        // than the binary expansion of the double.
        BillItem billItemNew = new BillItem.Builder().amount(new BigDecimal(String.valueOf(transferAction.mAmount))).billID(flippedBillTo.getBillID())
                .normalized(false).currentVat(billItemOldTo.getCurrentVAT())
                .currentPrice(billItemOldTo.getCurrentPrice()).discount(billItemOldTo.getDiscount())
                .halfServingPriceNew(billItemOldTo.getmHalfPriceNew()).itemID(billItemOldTo.getItemID())
                .userID(billItemOldTo.getUserID()).build();

        // The item is stored through the cache before it is added, so the merge below can update
        // or delete it by id.
        adapterTo.add(AppCache.BillItemHandler.create(billItemNew));

        // Merging right after the add folds the new row into an existing row with the same hash on
        // the receiving side.
        normalizeItems(adapterTo);

        // Reduces the source row by the moved amount; the source side is then merged the same way.
        adapterFrom.removeBillItem(billItemOldFrom.getBillItemID(), transferAction.mAmount);

        normalizeItems(adapterFrom);

        if (transferAction.mFromBillId == mBillLeft.getBillID())
        {
            mBillRight = flippedBillTo;
            mBillLeft = flippedBillFrom;
            mAdapterLeft = adapterFrom;
            mAdapterRight = adapterTo;
        }
        else
        {
            mBillRight = flippedBillFrom;
            mBillLeft = flippedBillTo;
            mAdapterLeft = adapterTo;
            mAdapterRight = adapterFrom;
        }

        // Re-rendering reloads both sides from the cache, replacing the adapter rows edited above.
        renderLeftBill();
        renderRightBill();
    }

    /**
     * Groups item rows by BillingUtils.calculateHashForBillItemRow and keeps the first row of each
     * hash. Each later row's amount is added into that first row, and the later row is deleted
     * from the cache; for example, rows of 2 and 1 with one hash become a single row of 3. Spacer
     * and total rows are dropped. The survivors are marked confirmed, re-added in HashMap order,
     * which is unspecified, and updated in the cache.
     */
    private void normalizeItems(LeftPaneAdapter adapter)
    {
        Map<String, BillItem> billItemMap = new HashMap<>();

        for (int j = 0; j < adapter.getCount(); j++)
        {
            LeftPaneAdapter.BillItemRow row = adapter.getItem(j);
            if (!row.isSpace() && !row.isTotalPriceView())
            {
                BillItem billItem = billItemMap.get(BillingUtils.calculateHashForBillItemRow(row));
                if (billItem == null)
                {
                    billItemMap.put(BillingUtils.calculateHashForBillItemRow(row), row.billItem);
                }
                else
                {
                    billItem.setAmount(billItem.getAmount().add(row.billItem.getAmount()));
                    AppCache.BillItemHandler.delete(row.billItem);
                }
            }
        }
        adapter.clear();
        adapter.notifyDataSetChanged();
        Set<Map.Entry<String, BillItem>> entrySet = billItemMap.entrySet();
        for (Map.Entry<String, BillItem> entry : entrySet)
        {
            BillItem billItem = entry.getValue();
            billItem.setConfirmed(true);
            adapter.add(billItem);
            AppCache.BillItemHandler.update(billItem);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Describes one move: source and target bill ids, price-list item, amount, half price and
     * discount. swapBillIds reverses its direction in place.
     */
    public static class TransferAction
    {
        public int mFromBillId;
        public int mToBillId;
        public final BigDecimal mHalfPrice;
        public final BigDecimal mDiscount;
        public int mPriceListItemId;
        public double mAmount;

        private TransferAction(int fromBillId, int toBillId, int priceListItemId, double amount, BigDecimal halfPrice, BigDecimal discount)
        {
            mFromBillId = fromBillId;
            mToBillId = toBillId;
            mPriceListItemId = priceListItemId;
            mHalfPrice = halfPrice;
            mDiscount = discount;
            mAmount = amount;
        }

        public void swapBillIds()
        {
            int temp = mFromBillId;
            mFromBillId = mToBillId;
            mToBillId = temp;
        }
    }

    /**
     * Moves left to right using the action's values. The half_price and discount strings are
     * parsed by BigDecimal, which throws NumberFormatException on non-numeric text.
     */
    public void transferBillItem(Action action)
    {
        redrawCentralPanel(true, getPexesoActivity());

        mLastClickedWasTransferAll = false;
        TransferAction billItemTransferData = new TransferAction(mBillLeft.getBillID(), mBillRight.getBillID(), action.getInt("price_list_item_id"),
                action.getDouble("amount"), new BigDecimal(action.getString("half_price")), new BigDecimal(action.getString("discount")));

        processTransferAction(billItemTransferData, true);
    }

    /**
     * Same as transferBillItem, but moves right to left.
     */
    public void transferBillItemBack(Action action)
    {
        redrawCentralPanel(true, getPexesoActivity());

        mLastClickedWasTransferAll = false;

        TransferAction transferAction = new TransferAction(mBillRight.getBillID(), mBillLeft.getBillID(), action.getInt("price_list_item_id"),
                action.getDouble("amount"), new BigDecimal(action.getString("half_price")), new BigDecimal(action.getString("discount")));
        processTransferAction(transferAction, true);
    }

    /**
     * Each pass handles row 0 of the left list. An item row is moved in full, and the re-render
     * removes it from the left side; any other row is removed directly. The loop runs until the
     * left list is empty.
     */
    public void transferWholeBill()
    {
        redrawCentralPanel(true, getPexesoActivity());

        mLastClickedWasTransferAll = true;

        while (mAdapterLeft.getCount() > 0)
        {
            LeftPaneAdapter.BillItemRow row = mAdapterLeft.getItem(0);
            if (!row.isSpace() && !row.isTotalPriceView())
            {
                mWholeBillTransferredCount++;

                // The whole amount of the row is transferred, including any fractional part.
                TransferAction transferAction = new TransferAction(mBillLeft.getBillID(), mBillRight.getBillID(), row.billItem.getPriceListItemID(),
                        row.billItem.getAmount().doubleValue(), new BigDecimal(row.billItem.getmHalfPriceNew().toString()),
                        new BigDecimal(row.billItem.getDiscount().toString()));

                processTransferAction(transferAction, true);
            }
            else
            {
                mAdapterLeft.remove(0);
            }
        }
    }

    /**
     * Mirrors transferWholeBill from right to left, emptying the right list.
     */
    public void transferBack()
    {
        redrawCentralPanel(false, getPexesoActivity());

        while (mAdapterRight.getCount() > 0)
        {
            LeftPaneAdapter.BillItemRow row = mAdapterRight.getItem(0);
            if (!row.isSpace() && !row.isTotalPriceView())
            {
                mWholeBillTransferredCount++;

                TransferAction transferAction = new TransferAction(mBillRight.getBillID(), mBillLeft.getBillID(), row.billItem.getPriceListItemID(),
                        row.billItem.getAmount().doubleValue(), new BigDecimal(row.billItem.getmHalfPriceNew().toString()),
                        new BigDecimal(row.billItem.getDiscount().toString()));

                processTransferAction(transferAction, true);
            }
            else
                mAdapterRight.remove(0);
        }
    }

    /**
     * Creates the back, transfer-back and whole-bill buttons and adds them through the base
     * fragment.
     */
    @Override
    protected void loadCenter() {
        backButton = PexesoButtonFactory.newBackButton(getPexesoActivity(),
                new Point(0, 0),
                new Point(4, 8));
        transferBackButton = PexesoButtonFactory.newTransferBackButton(getPexesoActivity());
        transferWholeBillButton = PexesoButtonFactory.newTransferWholeBillButton(getPexesoActivity());
        add(backButton);
        add(transferBackButton);
        add(transferWholeBillButton);
    }

    @Override
    protected void loadDefaults() {

    }

    /**
     * Stores the final totals of both bills before teardown; a failure is logged so that
     * super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView()
    {
        try
        {
            renderProperBillPrice(mBillRight);
            renderProperBillPrice(mBillLeft);
        }
        catch (Exception e)
        {
            App.log(e);
        }

        super.onDestroyView();
    }

    /**
     * Sets the bill's confirmed money to BillingUtils.sumOfBill of the bill and saves it through
     * the cache.
     */
    private void renderProperBillPrice(Bill fromBill)
    {
        fromBill.setConfirmedMoney(BillingUtils.sumOfBill(fromBill));
        AppCache.BillHandler.update(fromBill);
    }

    @Override
    public int getScreenConfigId()
    {
        return -1;
    }
}
