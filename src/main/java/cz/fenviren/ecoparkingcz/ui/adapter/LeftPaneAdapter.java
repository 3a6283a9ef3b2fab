/*
 * Shows a bill's rows in a list: each row is a bill item, a spacer or a running total, and getView
 * inflates one of three layouts according to the row's type. Rows live in mList. The mutators
 * reorder or edit that list and, where the code shows it, write through to the AppCache or
 * AppStorage handlers before refreshing the list. Per-row touch and click handlers do several
 * jobs: they change amounts, open note and discount dialogs, expand one row's extra panel, mark
 * rows for split payment through a separate virtual bill item, and send actions to the hosting
 * PexesoActivity. Those paths require the context to be that activity. The total row's layout is
 * held in a static field, so a static method can hide it from outside the adapter.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillItemActionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.TransferToBillFragment;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LeftPaneAdapter extends BaseAdapter {
    /**
     * Row order here is display order. The list index is also the item id and the position that
     * the touch handlers capture, so inserting or removing a row shifts the meaning of every later
     * position.
     */
    private List<BillItemRow> mList = new ArrayList<>();

    private Context mContext;
    private boolean mShowTotal = true;
    private boolean mIsTransfer;
    private boolean mIsRight;
    /**
     * Distance from the end of the list at which the last removed total row sat, and -1 when none
     * is recorded. For example, rows [T, A, B] with T removed leave two rows, so this becomes 2 -
     * 0 = 2. addTotalSumViewPosition then inserts at 2 - 2 = 0, which puts the total back on top.
     */
    int totalSumPos = -1;
    /**
     * Static, so it is shared by every adapter instance: whichever total row was rendered last is
     * the one that totalPriceVisibility shows or hides.
     */
    private static LinearLayout layout;
    private static TextView totalPrice;
    /**
     * Plain bill view: mIsTransfer and mIsRight stay false, so taps expand rows instead of
     * transferring items.
     */
    public LeftPaneAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Transfer view between two bills. isRight selects the side: the left side shows a
     * transfer-all button and taps move items forward, while the right side's taps move items
     * back.
     */
    public LeftPaneAdapter(Context context, boolean isRight) {
        mContext = context;
        mIsTransfer = true;
        mIsRight = isRight;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Puts the total row on top only when at least one row already exists, so an empty bill gets
     * no total. The list is not refreshed here, so callers follow up with updateTotal or another
     * notifying call. Calling this twice gives two total rows, and getTotalPrice reads the first.
     */
    public void addTotalSumView(BigDecimal total) {
        if(mList != null && !mList.isEmpty()) {
            mList.add(0, new BillItemRow(total));
        }
    }

    /**
     * Puts the total back where removeTotalSumView took it from, counting from the end, or at the
     * end when nothing was recorded (0 from the end). After a successful insert the recorded
     * position is reset to -1. If the list has shrunk so far that the index falls outside it, the
     * add throws. The exception is swallowed, no row is added and totalSumPos keeps its value.
     */
    public void addTotalSumViewPosition(BigDecimal total) {
        try {
            if (mList != null && !mList.isEmpty()) {
                if (totalSumPos == -1) {
                    totalSumPos = 0;
                }
                mList.add(mList.size() - totalSumPos, new BillItemRow(total));
                totalSumPos = -1;
            }
        }catch (Exception e){

        }
    }

    /**
     * Removes total rows and records how many rows followed the last one removed, for
     * addTotalSumViewPosition. Example: [A, T, B] removes T at i = 1, leaving two rows, so
     * totalSumPos = 2 - 1 = 1. Reinserting at 2 - 1 = 1 restores [A, T, B]. The list is not
     * refreshed here.
     */
    public void removeTotalSumView() {
        try {
            for (int i = 0; i < mList.size(); i++) {
                BillItemRow row = mList.get(i);
                if (row.isTotalPriceView()) {
                    mList.remove(row);
                    totalSumPos = mList.size() - i;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only triggers a redraw. The total row's value is fixed when the row is created, so a changed
     * amount needs a remove and re-add of the total row before this call.
     */
    public void updateTotal() {
        notifyDataSetChanged();
    }

    /**
     * Throws ClassCastException when the adapter was built with any other context. Every handler
     * that goes through here, and getLeftPane, relies on the activity context.
     */
    private PexesoActivity getPexesoActivity() {
        return ((PexesoActivity) mContext);
    }

    /**
     * Appends at the bottom and redraws. Nothing is written to AppCache.
     */
    public void add(BillItem billItem) {
        mList.add(new BillItemRow(billItem));
        notifyDataSetChanged();
    }

    /**
     * Appends without a redraw and without creating the item in AppCache. Batch callers refresh
     * once at the end.
     */
    public void insert(BillItem billItem) {
        mList.add(new BillItemRow(billItem));
    }

    /**
     * Merges only with the first row. If that row is a priced item with the same item id, and its
     * cached copy has no note, the cached amount grows by the new amount and no row is added.
     * Example: the top row is item 7 with amount 2 and no note; inserting item 7 with amount 1
     * makes the cached amount 3. Total and spacer rows have no priceListItem, so they never merge.
     * An item with a note always gets its own row.
     */
    public void insert(BillItem billItem, int position) {
        if(mList != null && !mList.isEmpty()) {
            if (mList.get(0).priceListItem != null && mList.get(0).billItem.getItemID() == billItem.getItemID()) {
                BillItem tmpBillItem = AppCache.BillItemHandler.getItem(mList.get(0).billItem.getBillItemID());
                if (tmpBillItem.getNote() == null || tmpBillItem.getNote().equals("")) {
                    tmpBillItem.increaseAmount(billItem.getAmount());
                    notifyDataSetChanged();
                } else {
                    addBillItem(billItem, position);
                }
            } else {
                addBillItem(billItem, position);
            }
        }else{
            addBillItem(billItem, position);
        }
    }

    /**
     * Position must lie between 0 and the current size, or the add throws before anything is
     * cached. The row is inserted before the item is created in AppCache, and the list is not
     * refreshed here.
     */
    public void addBillItem(BillItem billItem, int position) {
        mList.add(position, new BillItemRow(billItem));
        AppCache.BillItemHandler.create(billItem);
    }

    /**
     * Drops the first row whose bill item equals the given one, judged by BillItem.equals. It
     * removes only the row and leaves the cache untouched. The list refreshes even when nothing
     * matched.
     */
    public void remove(BillItem item) {
        for (int i = 0; i < mList.size(); i++) {
            BillItem bill = mList.get(i).billItem;
            if (bill.equals(item)) {
                mList.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes by list position with no bounds check and no cache change.
     */
    public void remove(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Every refreshing mutator in this class passes through here, so whatever removeBillButton
     * does runs after each redraw request.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        removeBillButton();
    }

    /**
     * Collapses every row. The tap handlers call this before expanding one row, which keeps at
     * most one row expanded after a tap.
     */
    public void hideAllAdditionalInfo() {
        for (BillItemRow row : mList) {
            row.additionInfoShown = false;
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position is swallowed and the list still refreshes.
     */
    public void setAdditionalInfoVisible(int position) {
        try {
            mList.get(position).additionInfoShown = true;
        } catch (Exception e) {

        }
        notifyDataSetChanged();
    }

    /**
     * Unlike the visible variant, an out-of-range position throws here.
     */
    public void setAdditionalInfoInvisible(int position) {
        mList.get(position).additionInfoShown = false;
        notifyDataSetChanged();
    }

    //select all items
    public void setSelectionForAll(boolean selected) {
        for (BillItemRow row : mList) {
            row.selected = selected;
        }
        notifyDataSetChanged();
    }

    /**
     * Only bill-item rows (type 1) are touched, so total and spacer rows never get a virtual item.
     * Shown without saving, each row gets a fresh virtual bill item in AppStorage. It has amount
     * zero and copies the real item's price, VAT, half-price counter, item id, discount and price
     * on demand, with the logged-in user. Shown with saving, the virtual item takes the full real
     * amount and is updated in the cache, so the whole line counts as marked. Hidden, the virtual
     * item is deleted from the cache, the reference is cleared and the row collapses.
     */
    public void setSplitView(boolean isVisible, boolean isSaving, Bill bill) {
        int i = 0;
        for (BillItemRow row : mList) {
            int type = getItemViewType(i++);
            if (type == 1) {
                row.virtualShown = isVisible;
                if (isVisible) {
                    if (!isSaving) {
                        row.virtualBillItem = AppStorage.BillItemHandler
                                .create(new BillItem.Builder()
                                        .billID(bill.getBillID())
                                        .currentPrice(row.billItem.getCurrentPrice())
                                        .currentVat(row.billItem.getCurrentVAT())
                                        .halfServingPriceNew(row.billItem.getmHalfPriceNew())
                                        .itemID(row.billItem.getItemID())
                                        .userID(PrefUtils.getLoggedUser().getId())
                                        .amount(BigDecimal.ZERO)
                                        .priceOnDemand(row.billItem.getPriceOnDemand())
                                        .discount(row.billItem.getDiscount())
                                        .build());
                    } else {
                        // The saving branch expects the virtual item made by an earlier non-saving
                        // call. Any failure to copy the amount is swallowed before the cache
                        // update.
                        try {
                            row.virtualBillItem.setAmount(row.billItem.getAmount());
                        } catch (Exception e) {

                        }
                        AppCache.BillItemHandler.update(row.virtualBillItem);
                    }
                } else {
                    AppCache.BillItemHandler.delete(row.virtualBillItem);
                    row.virtualBillItem = null;
                    row.additionInfoShown = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For bill-item rows getView recomputes selected from the virtual item on every draw, so a
     * value set here lasts only until the next render.
     */
    public void setSelection(int position, boolean selection) {
        mList.get(position).selected = selection;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public BillItemRow getItem(int postion) {
        return mList.get(postion);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // VIEW TYPES
    @Override
    public int getViewTypeCount() {
        return Type.class.getFields().length;
    }

    @Override
    public int getItemViewType(int position) {
        BillItemRow row = getItem(position);
        if (row.isSpace()) {
            return Type.SPACE;
        }
        if(row.totalPrice != null){
            return Type.TOTAL_PRICE;
        }
        return Type.BILL_ITEM;
    }

    /**
     * Only hides or shows the total's texts on the next draw; the total row itself stays in the
     * list.
     */
    public void setShowTotal(boolean showTotal) {
        mShowTotal = showTotal;
        notifyDataSetChanged();
    }

    /**
     * Finds the first bill-item row whose price list item id, discount and half-price counter all
     * match, or returns null. The BigDecimal fields are matched with equals, which also compares
     * scale, so 0.5 and 0.50 are different.
     */
    public BillItem getBillItemForTransfer(TransferToBillFragment.TransferAction transferAction) {
        int i = 0;
        for (BillItemRow row : mList) {
            int type = getItemViewType(i++);
            if (type == Type.BILL_ITEM && row.billItem.getPriceListItemID() == transferAction.mPriceListItemId &&
                    row.billItem.getDiscount().equals(transferAction.mDiscount) &&
                    row.billItem.getmHalfPriceNew().equals(transferAction.mHalfPrice)) {
                return row.billItem;
            }
        }
        return null;
    }

    /**
     * Linear search over bill-item rows by bill item id. It returns null when no row matches.
     */
    public BillItem getBillItem(int billItemId) {
        int i = 0;
        for (BillItemRow row : mList) {
            int type = getItemViewType(i++);
            if (type == Type.BILL_ITEM && row.billItem.getBillItemID() == billItemId) {
                return row.billItem;
            }
        }
        return null;
    }

    /**
     * Only total rows lack a bill item, so spacer rows' items are included in the result.
     */
    public List<BillItem> getBillItems() {
        List<BillItem> items = new ArrayList<>();
        for (BillItemRow row : mList) {
            if(row != null && row.billItem != null)
                items.add(row.billItem);
        }

        return items;
    }

    /**
     * Going through String.valueOf keeps the decimal text of the double, so 0.1 becomes exactly
     * 0.1 instead of the double's long binary expansion.
     */
    public void cancelBillItem(int billItemId, double amount) {
        cancelBillItem(billItemId, new BigDecimal(String.valueOf(amount)));
    }

    /**
     * For a confirmed item the amount drops and the half-price counter is zeroed. The method then
     * records a Stats entry with payment "Storno", the last work shift if any, the app type and
     * the user. It creates a separate cancelled bill item for the removed amount, linked to that
     * stat, prints it if order printing is on, and makes the bill recompute its confirmed money.
     * An unconfirmed item only loses amount. Either way an amount at or below zero deletes the
     * item from the cache and removes the row. Example: confirmed amount 3, cancel 1, leaves 2
     * plus a cancelled item of 1.
     */
    public void cancelBillItem(int billItemId, BigDecimal amount) {
        int i = 0;
        boolean delete = false;
        for (BillItemRow row : mList) {
            int type = getItemViewType(i++);
            if (type == Type.BILL_ITEM && row.billItem.getBillItemID() == billItemId) {

                if (row.billItem.isConfirmed()) {
                    row.billItem.setAmount(row.billItem.getAmount()
                            .subtract(amount));
                    row.billItem.setmHalfPriceNew(BigDecimal.ZERO);
                    AppCache.BillItemHandler.update(row.billItem);

                    Stats stats = new Stats();
                    stats.setBillId(row.billItem.getBillID());
                    stats.setTime(new Date());
                    stats.setPayment("Storno");
                    WorkShift lastWorkShift = AppStorage.WorkShiftHandler.getLast();
                    if (lastWorkShift != null) {
                        stats.setWorkShiftId(lastWorkShift.getId());
                    }
                    stats.setAppType(PrefUtils.getAppType().toString());
                    stats.setIdUser(PrefUtils.getLoggedUserId());

                    Stats createdStat = AppStorage.StatsHandler.createStat(stats);

                    // The half-price counter was zeroed a few lines above, so the cancelled record
                    // copies zero, not the original count.
                    BillItem tmpBillItem = new BillItem.Builder()
                            .cancelled(true)
                            .userID(row.billItem.getUserID())
                            .discount(row.billItem.getDiscount())
                            .billID(row.billItem.getBillID())
                            .halfServingPriceNew(row.billItem.getmHalfPriceNew())
                            .amount(amount)
                            .priceOnDemand(row.billItem.getPriceOnDemand())
                            .itemID(row.billItem.getItemID()).build();
                    if (createdStat != null) {
                        tmpBillItem.setIdStats(createdStat.getId());
                    }
                    try {
                        tmpBillItem.setPriceOnDemand(row.billItem.getPriceOnDemand());
                    } catch (Exception e) {

                    }
                    // The price comes from the current price list entry rather than from the
                    // original item's stored currentPrice. A missing VAT record falls back to zero
                    // on the next lines.
                    tmpBillItem.setCurrentPrice(tmpBillItem.getPriceListItem().getPrice());

                    VAT vat = AppStorage.VATHandler.getVAT(tmpBillItem.getPriceListItem().getVatID());
                    tmpBillItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());

                    AppCache.BillItemHandler.create(tmpBillItem);
                    if (PrefUtils.printingOrders()) {
                        Printer.printCancel(tmpBillItem);
                    }
                    Bill bill = AppCache.BillHandler.getBill(row.billItem.getBillID());
                    if (bill != null) {
                        bill.updateConfirmedMoney();
                    }
                } else {
                    // If subtracting fails, for example because the amount was null, the amount is
                    // reset to zero. The check below then deletes the item.
                    try {
                        row.billItem.setAmount(row.billItem.getAmount()
                                .subtract(amount));
                    } catch (Exception e) {
                        row.billItem.setAmount(BigDecimal.ZERO);

                        e.printStackTrace();
                    }
                    AppCache.BillItemHandler.update(row.billItem);
                }

                if (row.billItem.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    AppCache.BillItemHandler.delete(row.billItem);
                    delete = true;
                }

                if (delete) {
                    // i was already incremented when the type was read, so the matching row is at
                    // i - 1. Removing it is safe because the loop breaks straight after.
                    remove(i - 1);
                }
                break;
            }
        }
    }

    /**
     * A plain reduction: no stats, no cancelled record and no printing, whether or not the item is
     * confirmed. At or below zero the item is deleted from the cache, and the row is removed after
     * the loop ends, at i - 1 for the same reason as in cancelBillItem.
     */
    public void removeBillItem(int billItemId, double amount) {
        int i = 0;
        boolean delete = false;
        for (BillItemRow row : mList) {
            int type = getItemViewType(i++);
            if (type == Type.BILL_ITEM && row.billItem.getBillItemID() == billItemId) {
                row.billItem.setAmount(row.billItem.getAmount()
                        .subtract(new BigDecimal(String.valueOf(amount))));
                AppCache.BillItemHandler.update(row.billItem);
                if (row.billItem.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                    AppCache.BillItemHandler.delete(row.billItem);
                    delete = true;
                }
                break;
            }
        }

        if (delete) {
            remove(i - 1);
        }
    }

    //// RENDERING
    public BigDecimal getTotalPrice() {
        for (BillItemRow row : mList) {
            if (row.totalPrice != null) {
                return row.totalPrice;
            }
        }

        return null;
    }

    /**
     * Counts every row with a bill item, which includes spacer rows and leaves out total rows.
     */
    public int getTotalBillItemsCount() {
        int count = 0;
        for (BillItemRow row : mList) {
            if (row.billItem != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Assigned in both constructors and used by getView and the discount dialog to inflate
     * layouts.
     */
    private LayoutInflater mLayoutInflater;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BillItemRow row = getItem(position);
        int type = getItemViewType(position);
        int theme = 0;

        View itemView = null;
        switch (type) {
            case Type.BILL_ITEM:
                if (convertView == null || convertView.getId() != R.id.layout_fragment_left_pane_item) {
                    itemView = mLayoutInflater.inflate(R.layout.fragment_left_pane_item, null);
                } else {
                    itemView = convertView;
                }
                // Themes 5 and 3 get their own row backgrounds. Other themes leave whatever
                // background the view already had.
                theme = PrefUtils.getTheme();
                switch (theme) {
                    case 5:
                        itemView.setBackgroundResource(R.color.lady_panel);
                        break;
                    case 3:
                        itemView.setBackgroundResource(R.color.fresh_pricelist_item);
                        break;
                    default:
                        break;
                }
                final TextView textItemName = (TextView) ViewHolder.get(itemView, R.id.edit_item_name_bill);
                textItemName.setText(row.priceListItem.getNameOnScreen());
                final TextView textItemCount = (TextView) ViewHolder.get(itemView, R.id.text_item_count);
                // Shows the absolute amount, plus half of the half-price counter when the half
                // flag is set. Example: amount 2 with counter 1 shows 2.5, and amount -2 shows 2.
                // If the amount cannot be read, 1 is shown.
                BigDecimal value = BigDecimal.ONE;
                try {
                    value = row.billItem.getAmount().abs();
                } catch (Exception e) {

                }
                if (row.billItem.ismHalfPriceNew()) {
                    BigDecimal plus = BigDecimal.valueOf(0.5).multiply(row.billItem.getmHalfPriceNew());
                    value = value.add(plus);
                }
                try {
                    textItemCount.setText(value.toString());
                } catch (Exception e) {

                }
                final TextView textItemCount2 = (TextView) ViewHolder.get(itemView, R.id.text_item_count2);
                try {
                    textItemCount2.setText(value.toString());
                } catch (Exception e) {

                }
                TextView textItemTime = (TextView) ViewHolder.get(itemView, R.id.text_item_time);
                // The per-item time is blanked when items are grouped together.
                if (!PrefUtils.getBillItemsTogether()) {
                    textItemTime.setText(row.billItem.getmTime());
                } else {
                    textItemTime.setText("");
                }

                TextView textDiscount = (TextView) ViewHolder.get(itemView, R.id.text_discount);
                // When a customer discount is active, the value at IntentUtils.pos is parsed and
                // written into the bill item during rendering. Nothing is saved to the cache here,
                // and a parse failure is swallowed.
                if (IntentUtils.active && IntentUtils.zakaznik_sale != null && IntentUtils.pos != -1) {
                    try {
                        BigDecimal posDiscount = BigDecimal.valueOf(Double.parseDouble(IntentUtils.zakaznik_sale.get(IntentUtils.pos)));
                        if (IntentUtils.zakaznik_sale.get(IntentUtils.pos) != null) {
                            row.billItem.setDiscount(posDiscount);
                        }
                    } catch (Exception e) {

                    }
                }
                // == compares object identity, so this branch runs only when the special price is
                // the very BigDecimal.ZERO constant. In that case the discount becomes zero plus
                // the parsed customer discount.
                if (row.priceListItem.getSpecialPrice() != null && row.priceListItem.getSpecialPrice() == BigDecimal.ZERO) {
                    row.billItem.setDiscount(row.priceListItem.getSpecialPrice());
                }
                BigDecimal sum = BigDecimal.ZERO;
                if (row.priceListItem.getSpecialPrice() != null && row.priceListItem.getSpecialPrice() == BigDecimal.ZERO) {
                    if (IntentUtils.active && IntentUtils.zakaznik_sale != null && IntentUtils.pos != -1) {

                        if (row.priceListItem.getSpecialPrice() != null && row.priceListItem.getSpecialPrice().equals(BigDecimal.ZERO)) {
                            sum = sum.add(row.priceListItem.getSpecialPrice());
                        }
                        if (IntentUtils.active && IntentUtils.zakaznik_sale != null && IntentUtils.pos != -1) {
                            sum = sum.add(BigDecimal.valueOf(Double.parseDouble(IntentUtils.zakaznik_sale.get(IntentUtils.pos))));
                        }
                        row.billItem.setDiscount(sum);
                    }
                }

                // A non-default discount shows as a bracketed percentage next to the name.
                // Otherwise the label is removed from the layout.
                if (!row.billItem.isDefaultDiscount()) {
                    textDiscount.setVisibility(View.VISIBLE);
                    textDiscount.setText("(" + BillingUtils.convertPercent(row.billItem.getDiscount()) + ")");
                } else {
                    textDiscount.setVisibility(View.GONE);
                }

                TextView textItemPrice = (TextView) ViewHolder.get(itemView, R.id.text_item_price);
                // A price-on-demand item shows its entered price, scaled by the factor from
                // BillingUtils.getDiscount when a discount is set. Both branches add to the static
                // PexesoActivity.mBillPrice on every draw: the undiscounted on-demand price here,
                // or the item sum from BillingUtils below. That running value therefore depends on
                // how often rows were drawn since it was last set elsewhere.
                if (row.priceListItem.isPriceOnDemand()) {
                    try {
                        if (row.billItem.getDiscount().compareTo(BigDecimal.ZERO) == 0) {
                            textItemPrice.setText(BillingUtils.convert2(row.billItem.getPriceOnDemand()));
                        } else {
                            BigDecimal price = row.billItem.getPriceOnDemand();
                            price = price.multiply(BillingUtils.getDiscount(row.billItem.getDiscount()));
                            textItemPrice.setText(BillingUtils.convert2(price));
                        }
                    } catch (Exception e) {

                    }
                    try {
                        PexesoActivity.mBillPrice = PexesoActivity.mBillPrice.add(row.billItem.getPriceOnDemand());
                    } catch (Exception e) {

                    }
                } else {
                    textItemPrice.setText(BillingUtils.getSumOfItemFormatted2(row.billItem));
                    try {
                        PexesoActivity.mBillPrice = PexesoActivity.mBillPrice.add(BillingUtils.getSumOfItem2(row.billItem));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Coordinator.resizeToRasterSize(textItemName);
                Coordinator.resizeToRasterSize(textDiscount);
                Coordinator.resizeToRasterSize(textItemCount);
                Coordinator.resizeToRasterSize(textItemCount2);
                Coordinator.resizeToRasterSize(textItemPrice);

                // The name is reset from the price list on every draw, so the half-serving mark is
                // added once and never stacked. Removing it covers text that already carries the
                // mark.
                if (!row.billItem.ismHalfPriceNew()) {
                    textItemName.setText(textItemName.getText().toString()
                            .replace(BillingUtils.HALF_SERVING_PRICE_CHAR, "")
                            .trim());
                } else {
                    textItemName.setText(BillingUtils.HALF_SERVING_PRICE_CHAR + " " + textItemName.getText());
                }

                // Only the left side of a transfer view gets a transfer-all button. It is rebuilt
                // on every draw and replaces the previous one. It moves the whole amount on
                // ACTION_UP, but only if the finger is still over the button and the button's
                // style carries an action.
                if (mIsTransfer && !mIsRight) {
                    ViewHolder.get(itemView, R.id.transferLeftButtons).setVisibility(View.VISIBLE);
                    LinearLayout transferLayout = (LinearLayout) ViewHolder.get(itemView, R.id.transferAllButton);
                    PexesoButton button = PexesoButtonFactory.newTransferAllButton(mContext);
                    button.redraw();
                    button.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            PexesoButton button = (PexesoButton) v;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    button.onTouch(true);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    boolean isHover = button.isHover();
                                    button.onTouch(false);
                                    if (button.getStyle().getAction() != null && isHover) {
                                        getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItem(row.billItem, row.billItem.getAmount().doubleValue()));
                                    }
                                    break;
                            }
                            return true;
                        }
                    });

                    transferLayout.removeAllViewsInLayout();
                    transferLayout.addView(button);
                }
                // The expanded panel and the split display follow the row's flags, so a recycled
                // view never keeps another row's state.
                ViewHolder.get(itemView, R.id.layout_additional_info).setVisibility(row.additionInfoShown ? View.VISIBLE : View.GONE);
                ViewHolder.get(itemView, R.id.splitDisplay).setVisibility(row.virtualShown ? View.VISIBLE : View.GONE);
                //set info about paid items
                if (row.virtualBillItem != null) {
                    row.selected = row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) > 0;
                    TextView itemPaidCount = ((TextView) ViewHolder.get(itemView, R.id.itemPaidCount));
                    TextView itemPrice = ((TextView) ViewHolder.get(itemView, R.id.textViewPriceSplit));

                    Coordinator.resizeToRasterSize(itemPaidCount);
                    Coordinator.resizeToRasterSize(itemPrice);
                    Coordinator.resizeToRasterSize(ViewHolder.get(itemView, R.id.itemPaidInfo));

                    // compareTo returns 1 when the virtual amount exceeds the real one, for
                    // example after the real item shrank. Example: real 2, virtual 3, so the
                    // virtual amount is set to 2 and saved.
                    if (row.virtualBillItem.getAmount().compareTo(row.billItem.getAmount()) == 1) {
                        row.virtualBillItem.setAmount(row.billItem.getAmount());
                        AppCache.BillItemHandler.update(row.virtualBillItem);
                    }
                    itemPaidCount.setText(row.virtualBillItem.getAmount().toString());
                    itemPrice.setText(BillingUtils.getSumOfItemFormatted2(row.virtualBillItem));
                } else {
                    row.selected = false;
                }
                ViewHolder.get(itemView, R.id.itemPaidCount).setVisibility(row.virtualShown ? View.VISIBLE : View.GONE);
                ViewHolder.get(itemView, R.id.backColorRow).setVisibility(row.selected ? View.VISIBLE : View.GONE);
                ViewHolder.get(itemView, R.id.backColorRow2).setVisibility(row.selected ? View.VISIBLE : View.GONE);
                ViewHolder.get(itemView, R.id.backColorRow3).setVisibility(row.selected ? View.VISIBLE : View.GONE);

                //set background according additionalInfoState
                AndroidApiUtils.setBackground(ViewHolder.get(itemView, R.id.panelWithRoundedCorners),
                        mContext.getResources().getDrawable(row.additionInfoShown
                                ? R.drawable.rounded_corner_selector_v2
                                : R.drawable.rounded_corner_selector)
                );

                //set height by additionalInfo
                if (DeviceConfig.isTablet()) {
                    ViewHolder.get(itemView, R.id.layout_text_wrapper)
                            .getLayoutParams().height = Coordinator.convertDpToPixel(row.additionInfoShown ? 30 : 50);
                } else {
                    ViewHolder.get(itemView, R.id.layout_text_wrapper)
                            .getLayoutParams().height = Coordinator.convertDpToPixel(row.additionInfoShown ? 20 : 29);
                }
                switch (PrefUtils.getTheme()) {
                    case 5:
                        ViewHolder.get(itemView, R.id.layout_text_wrapper).setBackgroundResource(R.color.lady_background);
                        break;
                    case 3:
                        ViewHolder.get(itemView, R.id.layout_text_wrapper).setBackgroundResource(R.color.fresh_pricelist_item);
                        break;
                    default:
                        break;
                }
                ///set showing item count accordigly
                textItemCount.setVisibility(row.additionInfoShown ? View.GONE : View.VISIBLE);
                textItemCount2.setVisibility(row.additionInfoShown ? View.VISIBLE : View.GONE);

                ImageButton plusBtn = ((ImageButton) ViewHolder.get(itemView, R.id.button_plus));

                // A price-on-demand item outside split view cannot be stepped, so its button is
                // dimmed. Alpha 0.5 also serves as the disabled flag the listener checks, because
                // a recycled view may still carry a listener bound for another row.
                if (row.billItem.getPriceListItem().isPriceOnDemand() && !row.virtualShown) {
                    plusBtn.setAlpha(0.5f);
                } else {
                    plusBtn.setAlpha(1f);

                    plusBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getAlpha() == 0.5f) {
                                return;
                            }
                            // In split view, plus raises the virtual (to-pay) amount and never
                            // lets it exceed the real amount. When less than 1 remains, the
                            // virtual amount jumps to the real amount. Example: real 2.5 and
                            // virtual 2 leave 0.5, so the virtual amount becomes 2.5.
                            if (row.virtualShown) {
                                if (row.virtualBillItem.getAmount().compareTo(row.billItem.getAmount()) >= 0) {
                                    return;
                                }
                                if (row.billItem.getAmount().subtract(row.virtualBillItem.getAmount()).compareTo(BigDecimal.ONE)
                                        < 0) {
                                    row.virtualBillItem.setAmount(row.billItem.getAmount());
                                } else {
                                    row.virtualBillItem.increaseAmount();
                                }
                                AppCache.BillItemHandler.update(row.virtualBillItem);
                                getPexesoActivity().processAction(new Action(26));
                            } else {
                                // A confirmed item is not changed. Instead a new unconfirmed item
                                // with amount 1 and the same price, VAT, discount and user is
                                // created, handed to the left pane fragment, and row 0 is
                                // expanded. An unconfirmed item just goes up by one and the
                                // fragment redraws the bill sum.
                                if (row.billItem.isConfirmed()) {
                                    BillItem tmp = new BillItem.Builder()
                                            .amount(BigDecimal.ONE)
                                            .billID(row.billItem.getBillID())
                                            .currentPrice(row.billItem.getCurrentPrice())
                                            .currentVat(row.billItem.getCurrentVAT())
                                            .normalized(false)
                                            .priceOnDemand(row.billItem.getPriceOnDemand())
                                            .discount(row.billItem.getDiscount())
                                            .itemID(row.billItem.getItemID())
                                            .userID(row.billItem.getUserID())
                                            .build();
                                    AppCache.BillItemHandler.create(tmp);
                                    getPexesoActivity().getLeftPaneFragment().addBillItem(tmp, true);
                                    hideAllAdditionalInfo();
                                    setAdditionalInfoVisible(0);
                                } else {
                                    row.billItem.increaseAmount();
                                    AppCache.BillItemHandler.update(row.billItem);
                                    getPexesoActivity().getLeftPaneFragment().renderCurrentSum(row.billItem.getBillID());
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // A long press on an unconfirmed item dispatches the add-multiple action. In
                    // split view it also asks for a virtual amount. The dialog stays open on bad
                    // input because auto-dismiss is off. A non-number or a value above the real
                    // amount shows a toast and keeps the dialog; an accepted value is saved to the
                    // virtual item.
                    plusBtn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v.getAlpha() == 0.5f) {
                                return false;
                            }
                            if (!row.billItem.isConfirmed()) {
                                getPexesoActivity().processAction(ActionFactory
                                        .BillAction.addMultiple(row.billItem.getBillItemID()));
                            }
                            if (row.virtualShown) {
                                new MaterialDialog.Builder(getPexesoActivity())
                                        .title(R.string.amount)
                                        .inputType(InputType.TYPE_CLASS_NUMBER)
                                        .canceledOnTouchOutside(false)
                                        .autoDismiss(false)
                                        .negativeText(R.string.cancel)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog,
                                                                DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .input("20", null, false,
                                                new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                                        BigDecimal value = BigDecimal.ZERO;
                                                        try {
                                                            value = new BigDecimal(input.toString());
                                                        } catch (Exception e) {
                                                            Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        if (value.compareTo(row.billItem.getAmount()) <= 0) {
                                                            row.virtualBillItem.setAmount(new BigDecimal(input.toString()));
                                                            AppCache.BillItemHandler.update(row.virtualBillItem);
                                                            getPexesoActivity().processAction(new Action(26));
                                                            notifyDataSetChanged();
                                                            dialog.dismiss();
                                                        } else {
                                                            Toast.makeText(App.getContext(), R.string.number_i_bigg, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }).show();
                            }
                            return true;
                        }
                    });
                }

                // Dimmed for price-on-demand items outside split view, and for confirmed items
                // when the left pane is not in split mode.
                ImageButton minusBtn = ((ImageButton) ViewHolder.get(itemView, R.id.button_minus));

                if (row.billItem.getPriceListItem().isPriceOnDemand() && !row.virtualShown) {
                    minusBtn.setAlpha(0.5f);
                } else {
                    minusBtn.setAlpha(1f);
                    if (row.billItem.isConfirmed() && !getPexesoActivity().getLeftPaneFragment().isSplitMode()) {
                        minusBtn.setAlpha(0.5f);
                    }
                    minusBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getAlpha() == 0.5f) {
                                return;
                            }
                            // In split view, minus lowers the virtual amount and clamps it at
                            // zero. Example: virtual 0.5 minus 1 gives -0.5, which is stored as 0.
                            if (row.virtualShown) {
                                if (row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                                    return;
                                }
                                row.virtualBillItem.decreaseAmount();
                                if (row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) < 0) {
                                    row.virtualBillItem.setAmount(BigDecimal.ZERO);
                                }
                                AppCache.BillItemHandler.update(row.virtualBillItem);
                                getPexesoActivity().processAction(new Action(26));
                            } else {
                                // An unconfirmed amount of at least 1 goes down by one. Below 1,
                                // the half-price counter drops by one if the half flag is set. An
                                // item whose price list entry is negative keeps falling once its
                                // amount is at or below -1, so -1 becomes -2. A confirmed item
                                // outside split view is left unchanged.
                                if (!row.billItem.isConfirmed()) {
                                    if (row.billItem.getAmount().compareTo(BigDecimal.ONE) != -1) {
                                        row.billItem.decreaseAmount();
                                        AppCache.BillItemHandler.update(row.billItem);
                                        getPexesoActivity().getLeftPaneFragment().renderCurrentSum(row.billItem.getBillID());
                                    } else {
                                        if (row.billItem.ismHalfPriceNew()) {
                                            row.billItem.setmHalfPriceNew(row.billItem.getmHalfPriceNew()
                                                    .subtract(BigDecimal.ONE));
                                        }
                                        if (row.billItem.getPriceListItem().isNegative() &&
                                                row.billItem.getAmount().compareTo(BigDecimal.ONE.negate()) != 1) {
                                            row.billItem.decreaseAmount();
                                            AppCache.BillItemHandler.update(row.billItem);
                                            getPexesoActivity().getLeftPaneFragment().renderCurrentSum(row.billItem.getBillID());
                                        }
                                    }
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
                // The cancel action is ignored while the right pane already shows a
                // BillItemActionsFragment. Here the running activity instance is read instead of
                // the adapter's context.
                ImageButton cancelButton = ((ImageButton) ViewHolder.get(itemView, R.id.btn_cancel));
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(PexesoActivity.getRunningInstance().getRightPaneFragment() instanceof BillItemActionsFragment)) {
                            getPexesoActivity().processAction(ActionFactory.BillAction.cancelItem(row.billItem.getBillItemID()));
                        }
                    }
                });
                // Notes can only be edited on unconfirmed items. A confirmed row is dimmed and its
                // listener cleared, so a recycled view cannot keep an editable listener. The
                // action carries the item id and the note, with an empty string when there is
                // none.
                ImageButton noteButton = ((ImageButton) ViewHolder.get(itemView, R.id.button_note));
                noteButton.setAlpha(row.billItem.isConfirmed() ? 0.5f : 1f);
                if (!row.billItem.isConfirmed()) {
                    noteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mContext instanceof PexesoActivity) {
                                Action action = new Action(21)
                                        .addToBundle("bill_item_id", row.billItem.getBillItemID())
                                        .addToBundle("note_value",
                                                row.billItem.getNote() != null ? row.billItem.getNote() : "");
                                ((PexesoActivity) mContext).processAction(action);
                            }
                        }
                    });
                } else {
                    noteButton.setOnClickListener(null);
                }
                // In pay mode cancel and note are made invisible rather than gone, so the row
                // keeps its layout.
                cancelButton.setVisibility(getPexesoActivity().getLeftPaneFragment().sIsInPayMode ?
                        View.INVISIBLE : View.VISIBLE);
                noteButton.setVisibility(getPexesoActivity().getLeftPaneFragment().sIsInPayMode ?
                        View.INVISIBLE : View.VISIBLE);
                View layoutAmountWrapper = ViewHolder.get(itemView, R.id.layout_amount_wrapper);
                //SET THEME TO BUTTON
                theme = PrefUtils.getTheme();
                // Themes 3 and 4 only tint the amount box with the item's group colour. Theme 5
                // and the default also set button drawables and the highlight colour, and themes 0
                // and 2 use fixed colours. The group tint applies only when a group and colour
                // exist; otherwise the box keeps its current background, which on a recycled view
                // belongs to the previous row.
                switch (theme) {
                    case 0:
                        cancelButton.setBackgroundResource(R.drawable.list_button_selector_black_white);
                        minusBtn.setBackgroundResource(R.drawable.list_button_selector_black_white);
                        plusBtn.setBackgroundResource(R.drawable.list_button_selector_black_white);
                        noteButton.setBackgroundResource(R.drawable.list_button_selector_black_white);
                        layoutAmountWrapper.setBackgroundColor(App.getColors(android.R.color.black));
                        ViewHolder.get(itemView, R.id.backColorRow).setBackgroundColor(App.getColors(R.color.grey));
                        ViewHolder.get(itemView, R.id.backColorRow2).setBackgroundColor(App.getColors(R.color.grey));
                        ViewHolder.get(itemView, R.id.backColorRow3).setBackgroundColor(App.getColors(R.color.grey));
                        break;
                    case 2:
                        cancelButton.setBackgroundResource(R.drawable.awis_list_button_selector);
                        minusBtn.setBackgroundResource(R.drawable.awis_list_button_selector);
                        plusBtn.setBackgroundResource(R.drawable.awis_list_button_selector);
                        noteButton.setBackgroundResource(R.drawable.awis_list_button_selector);
                        ViewHolder.get(itemView, R.id.backColorRow).setBackgroundColor(App.getColors(R.color.green));
                        ViewHolder.get(itemView, R.id.backColorRow2).setBackgroundColor(App.getColors(R.color.green));
                        ViewHolder.get(itemView, R.id.backColorRow3).setBackgroundColor(App.getColors(R.color.green));
                        layoutAmountWrapper.setBackgroundColor(App.getColors(R.color.awis_groups));
                        break;
                    case 3:
                    case 4:
                        Group group = AppCache.GroupHandler.getGroup(row.billItem.getPriceListItem().getGroupID());
                        if(group != null && group.getColor() != null) {
                            layoutAmountWrapper.setBackgroundColor(group.getColor().getColor());
                        }
                        break;
                    case 5:
                        cancelButton.setBackgroundResource(R.drawable.lady_button_selector);
                        minusBtn.setBackgroundResource(R.drawable.lady_button_selector);
                        plusBtn.setBackgroundResource(R.drawable.lady_button_selector);
                        noteButton.setBackgroundResource(R.drawable.lady_button_selector);
                        ViewHolder.get(itemView, R.id.backColorRow).setBackgroundColor(App.getColors(R.color.green));
                        ViewHolder.get(itemView, R.id.backColorRow2).setBackgroundColor(App.getColors(R.color.green));
                        ViewHolder.get(itemView, R.id.backColorRow3).setBackgroundColor(App.getColors(R.color.green));
                        group = AppCache.GroupHandler.getGroup(row.billItem.getPriceListItem().getGroupID());
                        if(group != null && group.getColor() != null) {
                            layoutAmountWrapper.setBackgroundColor(group.getColor().getColor());
                        }
                        break;
                    default:
                        cancelButton.setBackgroundResource(R.drawable.list_button_selector);
                        minusBtn.setBackgroundResource(R.drawable.list_button_selector);
                        plusBtn.setBackgroundResource(R.drawable.list_button_selector);
                        noteButton.setBackgroundResource(R.drawable.list_button_selector);
                        ViewHolder.get(itemView, R.id.backColorRow).setBackgroundColor(App.getColors(R.color.lady_item2));
                        ViewHolder.get(itemView, R.id.backColorRow2).setBackgroundColor(App.getColors(R.color.lady_item2));
                        ViewHolder.get(itemView, R.id.backColorRow3).setBackgroundColor(App.getColors(R.color.lady_item2));
                        group = AppCache.GroupHandler.getGroup(row.billItem.getPriceListItem().getGroupID());
                        if(group != null && group.getColor() != null) {
                            layoutAmountWrapper.setBackgroundColor(group.getColor().getColor());
                        }
                        break;
                }
                final HorizontalScrollView horizontalWrapper =
                        (HorizontalScrollView) ViewHolder.get(itemView, R.id.text_view_horizontal_wrapper);

                // The last move time separates a tap from the end of a horizontal scroll.
                // mLastMovementTime starts at 0, so an ACTION_UP with no earlier move always
                // counts as a tap.
                horizontalWrapper.setOnTouchListener(new View.OnTouchListener() {
                    private static final long MOVEMENT_MILLIS = 2; //millis
                    private long mLastMovementTime;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        App.log("From horizontalView: " + event.toString());
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            mLastMovementTime = System.currentTimeMillis();
                        }

                        // On release: discount mode opens the discount dialog for this position.
                        // In pay mode with a split active, an unselected and collapsed row gets
                        // its virtual amount bumped from 0 to 1. Selection then follows whether
                        // the virtual amount is above zero.
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            if(getLeftPane().isDiscountMode()) {
                                showDiscountItemDialog(position);
                            }
                            if(getLeftPane().sIsInPayMode) {
                                if (getLeftPane().getSplitState() !=
                                        LeftPaneFragment.SplitState.NONE) {
                                    if (!getItem(position).selected && !row.additionInfoShown) {
                                        try {
                                            if (row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                                                row.virtualBillItem.increaseAmount();
                                                AppCache.BillItemHandler.update(row.virtualBillItem);
                                            }
                                        } catch (Exception e) {

                                        }
                                        setSelection(position, true);
                                    }
                                    setSelection(position,
                                            row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) > 0);
                                    getPexesoActivity().processAction(new Action(26));
                                }
                            }
                            // Only releases more than MOVEMENT_MILLIS after the last move count as
                            // taps. A tap in the pay screen outside split mode is left to the
                            // scroll view. In a transfer view it moves one unit, or the whole
                            // amount when that is below 1, forward from the left side and back
                            // from the right; for example 0.5 moves 0.5 and 3 moves 1. Otherwise
                            // it toggles the row's expansion.
                            if (System.currentTimeMillis() - mLastMovementTime > MOVEMENT_MILLIS) {
                                if (getPexesoActivity().getRightPaneFragment() instanceof PayFragment &&
                                        !getLeftPane().isSplitMode()) {
                                    return false;
                                } else if (mIsTransfer) {
                                    try {
                                        if (!mIsRight) {
                                            if (row.billItem.getAmount().compareTo(BigDecimal.ONE) < 0) {
                                                getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItem(row.billItem, row.billItem.getAmount().doubleValue()));
                                            } else {
                                                getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItem(row.billItem, 1));
                                            }
                                        } else {
                                            if (row.billItem.getAmount().compareTo(BigDecimal.ONE) < 0) {
                                                getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItemBack(row.billItem, row.billItem.getAmount().doubleValue()));
                                            } else {
                                                getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItemBack(row.billItem, 1));
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    return true;
                                } else {
                                    if (row.additionInfoShown) {
                                        setAdditionalInfoInvisible(position);
                                    } else {
                                        hideAllAdditionalInfo();
                                        setAdditionalInfoVisible(position);
                                    }
                                }
                            } else {
                                App.log("From horizontalView: " + (System.currentTimeMillis()
                                    - mLastMovementTime));
                            }
                        }
                        // Returning false lets the scroll view process the same event, so
                        // scrolling still works.
                        return false;
                    }
                });
                // Runs on the row panel itself. In the pay screen, pressing down may open the
                // discount dialog. With a split active, it marks a zero virtual amount: the full
                // real amount when that is below 1, otherwise 1, with the on-demand price copied.
                // Selection then follows the virtual amount. Outside split mode the handler stops
                // there.
                ViewHolder.get(itemView, R.id.panelWithRoundedCorners).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        App.log("From panelWithRoundedCorners: " + event.toString());
                        if (getPexesoActivity().getRightPaneFragment() instanceof PayFragment) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if(getLeftPane().isDiscountMode()) {
                                    showDiscountItemDialog(position);
                                }
                                if(getLeftPane().sIsInPayMode) {
                                    if (getLeftPane().getSplitState() !=
                                            LeftPaneFragment.SplitState.NONE) {
                                        if (!getItem(position).selected && !row.additionInfoShown) {
                                            try {
                                                if (row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                                                    if(row.billItem.getAmount().compareTo(BigDecimal.ONE) == -1){
                                                        row.virtualBillItem.increaseAmount(row.billItem.getAmount());
                                                    }else{
                                                        row.virtualBillItem.increaseAmount();
                                                    }
                                                    if (row.billItem.getPriceListItem().isPriceOnDemand()) {
                                                        row.virtualBillItem.setPriceOnDemand(row.billItem.getPriceOnDemand());
                                                    }
                                                    AppCache.BillItemHandler.update(row.virtualBillItem);
                                                }
                                            } catch (Exception e) {

                                            }
                                            setSelection(position, true);
                                        }
                                        boolean selected = false;
                                        try {
                                            if(row.virtualBillItem.getAmount().compareTo(BigDecimal.ZERO) > 0){
                                                selected = true;
                                            }else{
                                                selected = false;
                                            }
                                        }catch (Exception e){
                                            selected = false;
                                        }
                                        setSelection(position,
                                                selected);
                                        getPexesoActivity().processAction(new Action(26));
                                    }
                                }
                            }
                            if (!getLeftPane().isSplitMode()) {
                                return false;
                            }
                        }
                        // A transfer view consumes every event, but only the left side's release
                        // moves one unit. In other views each delivered event toggles the
                        // expansion, with no check of the action type.
                        if (mIsTransfer) {
                            if (event.getAction() == MotionEvent.ACTION_UP
                                    && !mIsRight) {
                                getPexesoActivity().processAction(ActionFactory.BillAction.transferBillItem(row.billItem, 1));
                            }
                            return true;
                        } else {

                            if (row.additionInfoShown) {
                                setAdditionalInfoInvisible(position);
                            } else {
                                hideAllAdditionalInfo();
                                setAdditionalInfoVisible(position);
                            }
                        }

                        return false;
                    }
                });

                // A note appears under the name. The vertical-centre rule is removed (verb value
                // 0) so the two texts stack. Without a note the rule is restored, so a recycled
                // view does not keep the offset.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) horizontalWrapper.getLayoutParams();
                if (!TextUtils.isEmpty(row.billItem.getNote())) {
                    TextView tv = ((TextView) ViewHolder.get(itemView, R.id.text_note));
                    tv.setText(row.billItem.getNote());
                    tv.setVisibility(View.VISIBLE);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                } else {
                    TextView tv = ((TextView) ViewHolder.get(itemView, R.id.text_note));
                    tv.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

                break;
            // Theme 0 tints the spacer black. Every other theme clears the filter, so a recycled
            // spacer never keeps an old tint.
            case Type.SPACE:
                if (convertView == null || convertView.getId() != R.id.layout_fragment_left_pane_item_space) {
                    itemView = mLayoutInflater.inflate(R.layout.fragment_left_pane_item_space, null);
                } else {
                    itemView = convertView;
                }
                ImageView space = ((ImageView) ViewHolder.get(itemView, R.id.space));
                theme = PrefUtils.getTheme();
                switch (theme) {
                    case 0:
                        space.setColorFilter(ColorPalette.BLACK.getColor(), PorterDuff.Mode.MULTIPLY);
                        break;
                    case 2:
                        space.clearColorFilter();
                        break;
                    case 3:
                        space.clearColorFilter();
                        break;
                    case 4:
                        space.clearColorFilter();
                        break;
                    default:
                        space.clearColorFilter();
                }
                break;
            // Stores this row's text view and layout in the static fields, so totalPriceVisibility
            // acts on the most recently drawn total row.
            case Type.TOTAL_PRICE:
                if(convertView == null || convertView.getId() != R.id.layout_fragment_left_pane_item_total_price) {
                    itemView = mLayoutInflater.inflate(R.layout.fragment_left_pane_item_total_price, null);
                } else {
                    itemView = convertView;
                }
                totalPrice = (TextView) ViewHolder.get(itemView, R.id.text_total_price);
                layout = (LinearLayout) itemView.findViewById(R.id.layout_fragment_left_pane_item_total_price);
                BigDecimal value2 = row.totalPrice;
                totalPrice.setText(BillingUtils.convert2(value2));
                TextView totalText = (TextView) ViewHolder.get(itemView, R.id.totalText);
                Coordinator.resizeToRasterSize(totalPrice);
                Coordinator.resizeToRasterSize(totalText);
                theme = PrefUtils.getTheme();
                switch (theme) {
                    case 0:
                        totalPrice.setTextColor(App.getBlackColor());
                        totalText.setTextColor(App.getBlackColor());
                        break;
                    case 2:
                        totalPrice.setTextColor(App.getWhiteColor());
                        totalText.setTextColor(App.getWhiteColor());
                        break;
                    case 3:
                        totalPrice.setTextColor(App.getWhiteColor());
                        totalText.setTextColor(App.getWhiteColor());
                        break;
                    case 5:
                        layout.setBackgroundResource(R.color.lady_pay);
                        totalPrice.setTextColor(App.getWhiteColor());
                        totalText.setTextColor(App.getWhiteColor());
                        break;
                    default:
                        totalPrice.setTextColor(App.getWhiteColor());
                        totalText.setTextColor(App.getWhiteColor());
                }
                totalPrice.setVisibility(mShowTotal ? View.VISIBLE : View.GONE);
                totalText.setVisibility(mShowTotal ? View.VISIBLE : View.GONE);
                new PexesoActivity().getLeftPaneFragment();
                // When the left pane reports hidden totals, the whole total layout is hidden after
                // the text visibility has been set.
                if(LeftPaneFragment.isHides()){
                    totalPriceVisibility(false);
                }
                break;
            // getItemViewType only returns 0, 1 or 2, so this is reached only if Type gains a
            // value without a matching case.
            default:
                throw new IllegalStateException("Unable to resolve given type");
        }

        return itemView;
    }

    /**
     * Static: it works on the layout of the last total row drawn by any instance, and does nothing
     * before a total row has been rendered.
     */
    public static void totalPriceVisibility(boolean result) {
        if (layout != null) {
            if (result) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A price list item that does not allow discounts only gets a toast. Otherwise the dialog asks
     * for a percentage and an amount. When the pay screen has a non-zero preselected percentage,
     * that value is prefilled, and the screen's flag decides which field takes focus.
     */
    private void showDiscountItemDialog(int position) {
        final BillItemRow row = getItem(position);
        if (!row.priceListItem.isDiscountable()) {
            Toast.makeText(App.getContext(), R.string.no_discout_allow, Toast.LENGTH_SHORT).show();
            ToastManager.cancelAllToast();
            return;
        }

        ScrollView scrollView = (ScrollView) mLayoutInflater.inflate(R.layout.dialog_discount_item, null);
        final EditText txtDiscount = (EditText) scrollView.findViewById(R.id.edit_discount);
        boolean requestFocus = false;
        if (getPexesoActivity().getRightPaneFragment() instanceof PayFragment) {
            requestFocus = ((PayFragment) getPexesoActivity().getRightPaneFragment()).requestFocusDiscount;
            int selectedPercent = ((PayFragment) getPexesoActivity().getRightPaneFragment()).getSelectedDiscount();
            if (selectedPercent != 0) {
                txtDiscount.setText(String.valueOf(selectedPercent));
            }
        }
        if (requestFocus) {
            txtDiscount.requestFocus();
        }
        // Clamps the percentage to 0–100 as the user types. Example: 150 becomes 100. canEdit
        // blocks re-entry, because setText inside afterTextChanged would fire this watcher again.
        // Text that does not parse, even with a leading 0, leaves counter at zero, so nothing is
        // clamped.
        txtDiscount.addTextChangedListener(new TextWatcher() {
            boolean canEdit = true;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!canEdit) {
                    return;
                }
                if (s == null) {
                    return;
                }
                String approximate = s.toString();
                if (!approximate.isEmpty()) {

                    BigDecimal counter = BigDecimal.ZERO;
                    try {
                        counter = new BigDecimal(approximate);
                    } catch (Exception e) {
                        try {
                            counter = new BigDecimal("0" + approximate);
                        } catch (Exception ex) {

                        }
                    }
                    if (counter.compareTo(BigDecimal.ZERO) < 0) {
                        canEdit = false;
                        txtDiscount.setText("0");
                        canEdit = true;
                    } else if(counter.compareTo(new BigDecimal("100")) > 0) {
                        canEdit = false;
                        txtDiscount.setText("100");
                        canEdit = true;
                    }
                }
            }
        });
        // The amount starts at 1 and is clamped between 0 and the item's current amount by the
        // same re-entry guard as the discount field.
        final EditText txtAmount = (EditText) scrollView.findViewById(R.id.edit_amount);
        txtAmount.setText("1");
        if (!requestFocus) {
            txtAmount.requestFocus();
        }
        txtAmount.addTextChangedListener(new TextWatcher() {
            boolean canEdit = true;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!canEdit) {
                    return;
                }
                if (s == null) {
                    return;
                }
                String approximate = s.toString();
                if (!approximate.isEmpty()) {

                    BigDecimal counter = BigDecimal.ZERO;
                    try {
                        counter = new BigDecimal(approximate);
                    } catch (Exception e) {
                        try {
                            counter = new BigDecimal("0" + approximate);
                        } catch (Exception ex) {

                        }
                    }
                    if (counter.compareTo(BigDecimal.ZERO) < 0) {
                        canEdit = false;
                        txtAmount.setText("0");
                        canEdit = true;
                    } else if(counter.compareTo(row.billItem.getAmount()) > 0) {
                        canEdit = false;
                        txtAmount.setText(row.billItem.getAmount().toString());
                        canEdit = true;
                    }
                }
            }
        });
        new MaterialDialog.Builder(getPexesoActivity())
                .title(R.string.discount_item)
                .customView(scrollView, true)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ToastManager.cancelAllToast();
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Both fields must be filled or the dialog simply closes. An amount above
                        // the item's amount resets the field and keeps the dialog open. The full
                        // amount changes the discount in place. A smaller amount splits the line:
                        // the chosen part keeps the row with the new discount, and the rest
                        // becomes an undiscounted item. Example: amount 5, apply 10 to 2, leaves a
                        // row of 2 at 10 and a new row of 3 at 0.
                        ToastManager.cancelAllToast();
                        if (txtDiscount.getText() != null && !txtDiscount.getText().toString().isEmpty()
                                && txtAmount.getText() != null && !txtAmount.getText().toString().isEmpty()) {

                            BigDecimal counter;
                            try {
                                counter = new BigDecimal(txtAmount.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (counter.compareTo(row.billItem.getAmount()) > 0) {
                                Toast.makeText(App.getContext(), R.string.to_much_for_discount, Toast.LENGTH_LONG).show();
                                txtAmount.setText(row.billItem.getAmount().toString());
                                return;
                            }

                            BigDecimal discount;
                            try {
                                discount = new BigDecimal(txtDiscount.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (row.billItem.getAmount().compareTo(counter) == 0) {
                                row.billItem.setDiscount(discount);
                                AppCache.BillItemHandler.update(row.billItem);
                                notifyDataSetChanged();
                            } else {
                                BillItem newBi = new BillItem.Builder()
                                        .amount(row.billItem.getAmount().subtract(counter))
                                        .billID(row.billItem.getBillID())
                                        .discount(BigDecimal.ZERO)
                                        .halfServingPriceNew(row.billItem.getmHalfPriceNew())
                                        .currentPrice(row.billItem.getCurrentPrice())
                                        .currentVat(row.billItem.getCurrentVAT())
                                        .normalized(true)
                                        .itemID(row.billItem.getItemID())
                                        .userID(row.billItem.getUserID())
                                        .build();
                                // The remainder always gets its own row at index 1 and is
                                // created in the cache there.
                                addBillItem(newBi, 1);
                                row.billItem.setDiscount(discount);
                                row.billItem.setAmount(counter);
                                AppCache.BillItemHandler.update(row.billItem);
                                notifyDataSetChanged();
                                dialog.dismiss();
                            }
                            // The pay screen redraws with the new price once the item and any
                            // split row are saved.
                            PexesoActivity activity = getPexesoActivity();
                            if (activity != null) {
                                if (activity.getRightPaneFragment() instanceof PayFragment) {
                                    ((PayFragment) activity.getRightPaneFragment()).redrawWithNewPrice();
                                }
                            }
                        }
                        dialog.dismiss();
                        new PayFragment().setCorrectBillPrice();
                    }
                }).show();
        // These run as soon as the dialog is shown, not when it closes: discount mode is switched
        // off immediately, so the next tap no longer reopens the dialog.
        getPexesoActivity().getLeftPaneFragment().setDiscountItem(false);
        getPexesoActivity().processAction(new Action(26));
    }

    /**
     * Only the rows are dropped; cached bill items are untouched.
     */
    public void clear(){
       this.mList.clear();
       notifyDataSetChanged();
    }

    /**
     * Wraps one of three kinds of row: a bill item with its price list entry looked up by item id,
     * a spacer, or a total. A bill item whose price list entry is missing is flagged as a spacer
     * on the item itself, which makes isSpace true and renders it with the spacer layout.
     */
    public static class BillItemRow {
        BillItemRow(BillItem billItem) {
            this.billItem = billItem;

            priceListItem = AppCache.PriceListItemHandler.getItem(this.billItem.getItemID());
            // mark it as space
            if (priceListItem == null) {
                this.billItem.setIsSpace(true);
            }
        }

        BillItemRow(BigDecimal totalPrice) {
            this.totalPrice = totalPrice;
        }

        /**
         * Null for total rows, so code that reads it must first check the row type or test for
         * null.
         */
        public BillItem billItem;
        public PriceListItem priceListItem;
        public BigDecimal totalPrice;
        /**
         * The split-payment counterpart of billItem. Its amount is the part marked for paying,
         * kept between 0 and the real amount by the row handlers.
         */
        public BillItem virtualBillItem;
        public boolean selected = false;
        public boolean additionInfoShown = false;
        public boolean virtualShown = false;

        public boolean isSpace() {
            return billItem != null && billItem.isSpace();
        }

        public boolean isTotalPriceView() {
            return totalPrice != null;
        }
    }

    /**
     * The values are Android view type ids and must stay within 0 to count - 1. getViewTypeCount
     * counts the public fields here by reflection, so every public field must be such a type
     * constant.
     */
    public static class Type {
        public static final int BILL_ITEM = 1;
        public static final int SPACE = 0;
        public static final int TOTAL_PRICE = 2;
    }

    private void removeBillButton() {
    }

    /**
     * Relies on the same activity cast as getPexesoActivity.
     */
    private LeftPaneFragment getLeftPane(){
        return getPexesoActivity().getLeftPaneFragment();
    }
}
