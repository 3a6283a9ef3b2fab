package cz.fenviren.ecoparkingcz.core.utils.billing;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.BanJACEntiry;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.MessageFromCounterEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.ChangeTableEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.DataJac;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostUniAnswareEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillItemsListResponsEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillListResponseEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillResponsEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostOrderFromCounterJacRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostBillItemRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostBillRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostStorageTotalRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.PostOrderJacEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.LeftPaneAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Mostly static helpers; the instance members are the storage-sync senders, the Buffer thread and
 * the API callbacks, and pay creates a fresh instance so that server responses come back to
 * onAPICallRespond.
 */
public class BillingUtils implements APICallListener {

    /**
     * An unscaled zero (scale 0), so equals() against a value such as 0.00 is false; isZero or
     * compareTo is needed for a scale-independent test.
     */
    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * Items of the most recent payment or pre-print. Storage sync sends them, and the no-match
     * branch of handleBillResponse sends them and then sets the field back to null.
     */
    private static List<BillItem> mBillItemss=new ArrayList<BillItem>();
    /**
     * Bill id of the last storage-synced payment; the no-match branch of handleBillResponse sends
     * it and resets it to 0.
     */
    private static int mBillID;
    /**
     * User of the last storage-synced bill, reset to 0 together with mBillID.
     */
    private static int mUserId;
    private static Bill mBillItems;
    /**
     * A new manager is stored here before each request, so onAPICallRespond finishes its task on
     * whichever manager the field holds at that moment.
     */
    protected static APICallManager mAPICallManager;
    /**
     * Local copy of the offline storage buffer. It is reloaded from AppStorage before each use and
     * is also rewritten by the Buffer thread.
     */
    private List<StorageEntity> sBuffer=new ArrayList<StorageEntity>();

    private static Bill newBillik32;
    public static String HALF_SERVING_PRICE_CHAR = "½";

    /**
     * Scale used for money: totals and most convert helpers round to two decimals with the
     * configured rounding mode.
     */
    public static final int RELEVANT_DECIMAL_PLACES = 2;
    public static final int VAT_COEFFICIENT_SCALE = 4;
    /**
     * Set from the action by pay(Action, PexesoActivity, int, String). The private pay reads this
     * field, not its own parameter, when it picks the method sent to storage sync, so payFromDJ
     * reports whatever method the last action set.
     */
    private static BillItem.PaymentMethod paymentMethod;
    static PexesoButtonProperties PBP=null;
    /**
     * Bill-printer part of the last confirmed order. It is held between the order print and
     * startSecondPrinterOrder, which prints it and clears it.
     */
    private static List<BillItem> itemss;

    /**
     * Set to false by the pay overload for the bill on screen and to true by the overload that
     * takes a bill id.
     */
    public static boolean fromJac = true;
    /**
     * Totals the bill's unpaid items through getSumOfItem, so prices are converted while the help
     * currency is active; the result is rounded to two places.
     */
    public static BigDecimal sumOfBill(int billID) {
        return totalBillItemSum(AppCache.BillItemHandler.allNotPaidItemsByBill(billID));
    }

    /**
     * The same total in the base currency: getSumOfItem2 never divides by the other-currency rate.
     */
    public static BigDecimal sumOfBill2(int billID) {
        return totalBillItemSum2(AppCache.BillItemHandler.allNotPaidItemsByBill(billID));
    }

    /**
     * Base-currency total of the unpaid items, using getSumOfItem2CurrencyLess for each line.
     */
    public static BigDecimal sumOfBillCurrencyLess(int billID) {
        return totalBillItemSumCurrencyLess(AppCache.BillItemHandler.allNotPaidItemsByBill(billID));
    }

    /**
     * Adds up the discount amount of each unpaid item, rounded to two places.
     */
    public static BigDecimal sumOfDiscountOnBillCurrencyLess(int billID) {
        return totalBillItemDiscountSumCurrencyLess(AppCache.BillItemHandler.allNotPaidItemsByBill(billID));
    }

    /**
     * Adds the active items of the bill to those of every sub-bill MyCache lists for it. A
     * sub-bill with the bill's own id is skipped, so its items are not counted twice. Example: the
     * bill at 120.00 with sub-bills at 30.00 and 45.50 gives 195.50.
     */
    public static BigDecimal sumOfBillJAC(int billID) {
        BigDecimal extra = BigDecimal.ZERO;

        List<BillItem> ali = AppStorage.BillItemHandler.allItemsByBillActive(billID);

        BigDecimal extra2 = extra.add(totalBillItemSum2(ali));

        List<Bill> list = MyCache.getSubBills(billID);

        // A null sub-bill list leaves only the bill's own total.
        if (list != null) {
            for (Bill bill : list) {
                if (bill.getBillID() != billID) {
                    List<BillItem> all = AppStorage.BillItemHandler.allItemsByBillActive(bill.getBillID());

                    extra2 = extra2.add(totalBillItemSum2(all));
                }
            }
        }

        return extra2;
    }

    /**
     * equals() also compares scale, so 0.00 fails the first test and the double comparison catches
     * it. A null argument throws, which is why callers check for null before calling.
     */
    public static boolean isZero(BigDecimal n) {
        return BigDecimal.ZERO.equals(n) || n.doubleValue() == 0.0;
    }

    /**
     * Totals only the items the cache reports as not normalized, with the help-currency-aware line
     * pricing.
     */
    public static BigDecimal notNormalizedSum(int billID) {
        return totalBillItemSum(AppCache.BillItemHandler.notNormalizedItemsByBill(billID));
    }

    /**
     * Turns a percentage into a price factor: 15 gives 1 - 0.15 = 0.85, 100 gives 0, and a
     * negative percentage raises the price. Dividing by 100 always terminates, so divide without a
     * scale cannot throw here.
     */
    public static BigDecimal getDiscount(BigDecimal voucher) {
        return BigDecimal.ONE.subtract(voucher.divide(new BigDecimal("100")));
    }

    /**
     * Line total: the unit price from getSumOfOneItem times the amount, plus a half-serving
     * surcharge of half-serving factor × unit price × half-portion count, which is not multiplied
     * by the amount. Example: unit 100, factor 0.5, two half portions, amount 3 gives 300 + 100 =
     * 400. A null item gives zero, and so does any exception, such as a null price.
     */
    public static BigDecimal getSumOfItem(BillItem billItem) {
        try {
            if (billItem == null) {
                return ZERO;
            }
            // A missing amount counts as a single unit.
            if (billItem.getAmount() == null) {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return plus.add(c);
                } else {
                    return getSumOfOneItem(billItem);
                }
            } else {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return (plus.multiply(billItem.getAmount())).add(c);
                } else {
                    return getSumOfOneItem(billItem).multiply(billItem.getAmount());
                }
            }
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }


    /**
     * Same rules as getSumOfItem, but each unit is priced with getSumOfOneItem2, so no currency
     * conversion takes place.
     */
    public static BigDecimal getSumOfItem2(BillItem billItem) {
        try {
            if (billItem == null) {
                return ZERO;
            }
            if (billItem.getAmount() == null) {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem2(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return plus.add(c);
                } else {
                    return getSumOfOneItem2(billItem);
                }
            } else {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem2(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return (plus.multiply(billItem.getAmount())).add(c);
                } else {
                    return getSumOfOneItem2(billItem).multiply(billItem.getAmount());
                }
            }
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Line total built on getSumOfOneItem2CurrencyLess, with the same amount and half-serving
     * rules as getSumOfItem.
     */
    public static BigDecimal getSumOfItem2CurrencyLess(BillItem billItem) {
        try {
            if (billItem == null) {
                return ZERO;
            }
            if (billItem.getAmount() == null) {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem2CurrencyLess(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return plus.add(c);
                } else {
                    return getSumOfOneItem2CurrencyLess(billItem);
                }
            } else {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItem2CurrencyLess(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return (plus.multiply(billItem.getAmount())).add(c);
                } else {
                    return getSumOfOneItem2CurrencyLess(billItem).multiply(billItem.getAmount());
                }
            }
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Line discount: the per-unit discount amount times the amount, plus the half-serving factor
     * applied to that discount amount. A null item or any exception gives zero.
     */
    public static BigDecimal getSumOfItemDiscount2CurrencyLess(BillItem billItem) {
        try {
            if (billItem == null) {
                return ZERO;
            }
            if (billItem.getAmount() == null) {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItemDiscount2CurrencyLess(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return plus.add(c);
                } else {
                    return getSumOfOneItemDiscount2CurrencyLess(billItem);
                }
            } else {
                if (billItem.ismHalfPriceNew()) {
                    BigDecimal plus = getSumOfOneItemDiscount2CurrencyLess(billItem);
                    BigDecimal c = PrefUtils.getHalfServingPrice().multiply(plus).multiply(billItem.getmHalfPriceNew());
                    return (plus.multiply(billItem.getAmount())).add(c);
                } else {
                    return getSumOfOneItemDiscount2CurrencyLess(billItem).multiply(billItem.getAmount());
                }
            }
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Records a cash transaction through the builder. The pay methods instead call
     * TransactionHandler.create with the chosen method.
     */
    private static void makeTransaction(BigDecimal confirmed) {
        AppStorage.TransactionHandler.create(new Transaction.Builder()
                .amount(confirmed)
                .method(BillItem.PaymentMethod.CASH)
                .build());
    }

    /**
     * Unit price for display. It takes the on-demand price for on-demand items and the current
     * price otherwise. In help-currency mode the price is divided by the other-currency rate at
     * the secondary digits and rounding mode, and then reduced by the discount percentage.
     * Example: price 200, rate 25 and two digits give 8.00, and a 10% discount then gives 8.00 ×
     * 0.90 = 7.2000. A price list item missing from the cache yields ONE; a failure is logged and
     * also yields ONE.
     */
    public static BigDecimal getSumOfOneItem(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());

        boolean helpCurrency = PexesoActivity.isHelpCurrency();

        BigDecimal sum = BigDecimal.ONE;
        if (priceListItem != null) {
            try {
                if (priceListItem.isPriceOnDemand()) {
                    sum = billItem.getPriceOnDemand();
                    if (helpCurrency) {
                        sum = sum.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
                    }
                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                } else {
                    sum = billItem.getCurrentPrice();
                    if (helpCurrency) {
                        sum = sum.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
                    }

                    // Side effect: an active special price is written into the bill item as its
                    // discount percentage, and it stays on the item for every later call.
                    if(priceListItem.isSpecialPriceOn()){
                        billItem.setDiscount(priceListItem.getSpecialPrice());
                    }

                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                }
            } catch (Exception e) {
                App.log(e);
                sum = BigDecimal.ONE;
            }
        }
        return sum;
    }

    /**
     * Same as getSumOfOneItem without the currency division, so the price stays in the base
     * currency whatever the help-currency state.
     */
    public static BigDecimal getSumOfOneItem2(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());

        PexesoActivity.isHelpCurrency();

        BigDecimal sum = BigDecimal.ONE;
        if (priceListItem != null) {
            try {
                if (priceListItem.isPriceOnDemand()) {
                    sum = billItem.getPriceOnDemand();
                    sum = (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) ? sum.multiply(getDiscount(billItem.getDiscount())) : sum;
                } else {

                    sum = billItem.getCurrentPrice();

                    if(priceListItem.isSpecialPriceOn()){
                        billItem.setDiscount(priceListItem.getSpecialPrice());
                    }
                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                }
            } catch (Exception e) {
                App.log(e);
                sum = BigDecimal.ONE;
            }
        }
        return sum;
    }

    /**
     * Computes the same unit price as getSumOfOneItem2, including the special-price side effect.
     */
    public static BigDecimal getSumOfOneItem2CurrencyLess(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());

        BigDecimal sum = BigDecimal.ONE;
        if (priceListItem != null) {
            try {
                if (priceListItem.isPriceOnDemand()) {
                    sum = billItem.getPriceOnDemand();
                    sum = (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) ? sum.multiply(getDiscount(billItem.getDiscount())) : sum;
                } else {

                    sum = billItem.getCurrentPrice();

                    if(priceListItem.isSpecialPriceOn()){
                        billItem.setDiscount(priceListItem.getSpecialPrice());
                    }
                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                }
            } catch (Exception e) {
                App.log(e);
                sum = BigDecimal.ONE;
            }
        }
        return sum;
    }

    /**
     * For an on-demand item with a non-zero discount, returns the amount taken off one unit, price
     * − price × factor; for example 80 at 25% gives 80 − 60 = 20. Without a discount it returns
     * zero. List-priced items still get an active special price copied into their discount. A
     * missing price list item or a failure yields ONE.
     */
    public static BigDecimal getSumOfOneItemDiscount2CurrencyLess(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());

        BigDecimal sum = BigDecimal.ONE;
        if (priceListItem != null) {
            try {
                if (priceListItem.isPriceOnDemand()) {
                    sum = (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) ? billItem.getPriceOnDemand().subtract(billItem.getPriceOnDemand().multiply(getDiscount(billItem.getDiscount()))) : BigDecimal.ZERO;
                } else {

                    sum = BigDecimal.ZERO;

                    if(priceListItem.isSpecialPriceOn()){
                        billItem.setDiscount(priceListItem.getSpecialPrice());
                    }
                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.subtract(sum.multiply(getDiscount(billItem.getDiscount())));
                }
            } catch (Exception e) {
                App.log(e);
                sum = BigDecimal.ONE;
            }
        }
        return sum;
    }

    /**
     * Computes exactly what getSumOfOneItem computes, including the currency division and the
     * special-price side effect.
     */
    public static BigDecimal getSumOfOneItem3(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());

        boolean helpCurrency = PexesoActivity.isHelpCurrency();

        BigDecimal sum = BigDecimal.ONE;
        if (priceListItem != null) {
            try {
                if (priceListItem.isPriceOnDemand()) {
                    sum = billItem.getPriceOnDemand();
                    if (helpCurrency) {
                        sum = sum.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
                    }
                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                } else {
                    sum = billItem.getCurrentPrice();
                    if (helpCurrency) {
                        sum = sum.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
                    }

                    if(priceListItem.isSpecialPriceOn()){
                        billItem.setDiscount(priceListItem.getSpecialPrice());
                    }

                    if (billItem.getDiscount() != null && !isZero(billItem.getDiscount())) sum=sum.multiply(getDiscount(billItem.getDiscount()));
                }
            } catch (Exception e) {
                App.log(e);
                sum = BigDecimal.ONE;
            }
        }
        return sum;
    }

    /**
     * getSumOfItem returns zero rather than null on failure, so the first branch is the one
     * normally taken.
     */
    public static String getSumOfItemFormatted(BillItem billItem) {
        BigDecimal sum = getSumOfItem(billItem);
        if (sum != null) return convert(sum);
        else return convert(ZERO);
    }

    /**
     * Formats the base-currency line total with convert2, which leaves out the currency symbol.
     */
    public static String getSumOfItemFormatted2(BillItem billItem) {
        BigDecimal sum = getSumOfItem2(billItem);
        if (sum != null) return convert2(sum);
        else return convert2(ZERO);
    }

    /**
     * Line total as a number, rounded to two places with the main rounding mode even when the help
     * currency is active.
     */
    public static BigDecimal getSumOfItemFormattedBD(BillItem billItem) {
        return getSumOfItem(billItem).setScale(RELEVANT_DECIMAL_PLACES,PrefUtils.getRoundingMode());
    }

    /**
     * Unit price formatted in the current display currency.
     */
    public static String getSumOfOneItemFormatted(BillItem billItem) {
        return convert(getSumOfOneItem(billItem));
    }



    /**
     * Two-place percentage text: 12.5 becomes "12.50%". A null value throws.
     */
    public static String convertPercent(BigDecimal value) {
        return value.setScale(2, PrefUtils.getRoundingMode()).toString() + "%" ;
    }

    /**
     * Whole-number percentage text: under HALF_UP, 12.5 becomes "13%".
     */
    public static String convertPercentAirport(BigDecimal value) {
        return value.setScale(0, PrefUtils.getRoundingMode()).toString() + "%" ;
    }

    /**
     * Adds getSumOfItem over the list and skips null, spacer and cancelled items; an item that
     * throws is left out. A null or empty list gives 0.00.
     */
    public static BigDecimal totalBillItemSum(List<BillItem> billItems) {
        BigDecimal sum = ZERO;
        if (billItems != null) {
            for (BillItem p : billItems) {
                if (p == null || p.isSpace()) {
                    continue;
                }
                if (!p.isCancelled()) {
                    try {
                        sum = sum.add(getSumOfItem(p));
                    } catch (Exception e) {}
                }
            }
        }
        return sum.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
    }

    /**
     * Same skipping rules as totalBillItemSum, applied to the currency-less line totals.
     */
    public static BigDecimal totalBillItemSumCurrencyLess(List<BillItem> billItems) {
        BigDecimal sum = ZERO;
        if (billItems != null) {
            for (BillItem p : billItems) {
                if (p == null || p.isSpace()) {
                    continue;
                }
                if (!p.isCancelled()) {
                    try {
                        sum = sum.add(getSumOfItem2CurrencyLess(p));
                    } catch (Exception e) {}
                }
            }
        }
        return sum.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
    }

    /**
     * Same skipping rules, adding up the line discount amounts.
     */
    public static BigDecimal totalBillItemDiscountSumCurrencyLess(List<BillItem> billItems) {
        BigDecimal sum = ZERO;
        if (billItems != null) {
            for (BillItem p : billItems) {
                if (p == null || p.isSpace()) {
                    continue;
                }
                if (!p.isCancelled()) {
                    try {
                        sum = sum.add(getSumOfItemDiscount2CurrencyLess(p));
                    } catch (Exception e) {}
                }
            }
        }
        return sum.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
    }

    /**
     * Same skipping rules with base-currency line totals; sumOfBill2 and sumOfBillJAC are built on
     * it.
     */
    public static BigDecimal totalBillItemSum2(List<BillItem> billItems) {
        BigDecimal sum = ZERO;
        if (billItems != null) {
            for (BillItem p : billItems) {
                if (p == null || p.isSpace()) {
                    continue;
                }
                if (!p.isCancelled()) {
                    try {
                        sum = sum.add(getSumOfItem2(p));
                    } catch (Exception e) {}
                }
            }
        }
        return sum.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
    }

    /**
     * Rounds like convert but formats through convertWithoutRounding2, so the text uses the main
     * locale and has no currency symbol even while the help currency is active.
     */
    public static String convert4(BigDecimal value) {
        BigDecimal r;
        try {
            r = PexesoActivity.isHelpCurrency() ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec()) : value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding2(r);
    }

    /**
     * Rounds to two places with the secondary rounding mode while the help currency is active and
     * the main mode otherwise, then formats in the matching locale. A null value makes setScale
     * throw, which is caught, and zero is formatted instead.
     */
    public static String convert(BigDecimal value) {
        BigDecimal r;
        try {
            r = PexesoActivity.isHelpCurrency() ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec()) : value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding(r);
    }

    /**
     * The flag picks only the rounding mode; the locale still follows
     * PexesoActivity.isHelpCurrency. convert3 uses the flag for both.
     */
    public static String convert(BigDecimal value, boolean sec) {
        BigDecimal r;
        try {
            r = sec ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec()) : value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding(r);
    }

    /**
     * Mode 1 uses the second currency's rounding mode and locale, 2 the third currency's, and any
     * other value the main currency's.
     */
    public static String convert(BigDecimal value, int mode) {
        BigDecimal r;
        try {
            r = mode == 1 ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec()) : mode == 2 ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeThird()) : value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding(r, mode);
    }

    /**
     * The flag picks both the rounding mode and the locale.
     */
    public static String convert3(BigDecimal value, boolean sec) {
        BigDecimal r;
        try {
            r = sec ? value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec()) : value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding(r, sec);
    }

    /**
     * Rounds to the configured number of digits (secondary or main) instead of a fixed two places,
     * then formats in the matching locale; with zero digits 12.49 becomes 12.
     */
    public static String convertDecRelevant(BigDecimal value, boolean sec) {
        BigDecimal r;
        try {
            r = sec ? value.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : value.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding(r, sec);
    }

    /**
     * Rounds like convertDecRelevant but prints with the pattern "#.00": no currency symbol, no
     * grouping, always two decimals and no leading zero below one (0.5 prints as ".50"). The
     * decimal separator follows the default locale.
     */
    public static String convertAir(BigDecimal value, boolean sec) {
        BigDecimal r;
        try {
            r = sec ? value.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : value.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }

        DecimalFormat format = new DecimalFormat("#.00");
        return format.format(r);
    }

    /**
     * Always rounds and formats in the other currency, whatever the activity state.
     */
    public static String convertSec(BigDecimal value) {
        BigDecimal r;
        try {
            r = value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingModeSec());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRoundingSec(r);
    }

    /**
     * Main rounding mode and main locale, with the currency symbol removed.
     */
    public static String convert2(BigDecimal value) {
        BigDecimal r;
        try {
            r = value.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        } catch (Exception e) {
            r = BigDecimal.ZERO;
        }
        return convertWithoutRounding2(r);
    }

    /**
     * Formats in the other currency without rounding first, so the formatter's own digit count
     * applies.
     */
    public static String convertOther(BigDecimal value) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        return currencyFormatter.format(value);
    }

    /**
     * Parses text typed by the user. Commas become dots, every character other than digits and
     * dots is dropped, and then a leading minus is restored. Example: "-1 234,5" becomes "1234.5",
     * then -1234.5, then -1234.50. Text with two separators, such as "1.234,5", or text with no
     * digits makes the constructor throw NumberFormatException, which is not caught here.
     */
    public static String convert(String value) {
        // Always use BigDecimal(String) instead of BigDecimal(double).
        BigDecimal v;
        // Null or empty text formats as zero.
        if (value == null || "".equals(value)) {
            v = ZERO;
        } else {
            v = new BigDecimal(value.trim().replace(",", ".").replaceAll("([^\\d\\.])", ""));
            // The regex also removed the minus sign, so it is applied again from the original
            // text; a minus sign anywhere else is ignored.
            if (value.startsWith("-")) {
                v = v.negate();
            }
        }
        v = v.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        return convertWithoutRounding(v);
    }


    /**
     * Same parsing as convert(String), formatted without the currency symbol.
     */
    public static String convert2(String value) {
        // Always use BigDecimal(String) instead of BigDecimal(double).
        BigDecimal v;
        if (value == null || "".equals(value)) {
            v = ZERO;
        } else {
            v = new BigDecimal(value.trim().replace(",", ".").replaceAll("([^\\d\\.])", ""));
            if (value.startsWith("-")) {
                v = v.negate();
            }
        }
        v = v.setScale(RELEVANT_DECIMAL_PLACES, PrefUtils.getRoundingMode());
        return convertWithoutRounding2(v);
    }



    /**
     * Formats in the other currency's locale while the help currency is active and in the main
     * locale otherwise. No rounding happens here, so callers round first.
     */
    public static String convertWithoutRounding(BigDecimal value) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(PexesoActivity.isHelpCurrency() ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    /**
     * Same formatting with the locale chosen by the flag.
     */
    public static String convertWithoutRounding(BigDecimal value, boolean sec) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(sec ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    /**
     * Same mode mapping as convert(value, mode).
     */
    public static String convertWithoutRounding(BigDecimal value, int mode) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(mode == 1 ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : mode == 2 ? new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    public static String convertWithoutRounding(String value) {
        NumberFormat format = NumberFormat.getCurrencyInstance(PexesoActivity.isHelpCurrency() ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  format.format(value);
    }

    /**
     * Appends the currency symbol of the currency selected in CalculatorActivity (1 other, 2
     * third, anything else main). It formats the number one and removes "1.00", "1,00" and any
     * remaining "1", which leaves the symbol and its spacing. Example: if one renders as "€1.00",
     * "250" becomes "250€".
     */
    public static String convertWithoutRoundingBase1(String add) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(CalculatorActivity.getHelpCurrency() == 1 ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : CalculatorActivity.getHelpCurrency() == 2 ? new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  add + currencyFormatter.format(1L).replace("1.00","").replace("1,00","").replace("1","");
    }

    /**
     * Same symbol extraction, with the currency chosen by the flag.
     */
    public static String convertWithoutRoundingBase1(String add, boolean sec) {
        return add + convertWithoutRoundingBase(BigDecimal.ONE,sec).replace("1.00","").replace("1,00","").replace("1","");
    }

    /**
     * Same symbol extraction, with the currency chosen by the mode as in convert(value, mode).
     */
    public static String convertWithoutRoundingBase1(String add, int mode) {
        return add + convertWithoutRoundingBase(BigDecimal.ONE,mode).replace("1.00","").replace("1,00","").replace("1","");
    }

    /**
     * The locale follows CalculatorActivity's selected currency rather than PexesoActivity's
     * help-currency flag.
     */
    public static String convertWithoutRoundingBase(BigDecimal value) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(CalculatorActivity.getHelpCurrency() == 1 ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : CalculatorActivity.getHelpCurrency() == 2 ? new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    public static String convertWithoutRoundingBase(BigDecimal value, boolean sec) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(sec ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    /**
     * Parses currency text in the chosen locale. Text that does not parse prints a stack trace and
     * yields ONE.
     */
    public static BigDecimal convertWithoutRoundingBaseBack(String value, boolean sec) {
        NumberFormat nf = NumberFormat.getCurrencyInstance(sec ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        BigDecimal amount = BigDecimal.ONE;
        try {
            amount = new BigDecimal(nf.parse(value).doubleValue());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return amount;
    }




    /**
     * Mode 1 other currency, 2 third currency, anything else main currency.
     */
    public static String convertWithoutRoundingBase(BigDecimal value, int mode) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(mode == 1 ? new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()) : mode == 2 ? new Locale(PrefUtils.getOtherCurrencyLanguageThird(), PrefUtils.getOtherCountryThird()) : new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        return  currencyFormatter.format(value);
    }

    public static String convertWithoutRoundingSec(BigDecimal value) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
        return  currencyFormatter.format(value);
    }

    /**
     * Formats in the main locale and removes that currency's symbol; separator characters next to
     * the symbol stay in the result.
     */
    public static String convertWithoutRounding2(BigDecimal value) {
        NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
        String s = currencyFormatter.format(value);
        s = s.replace(currencyFormatter.getCurrency().getSymbol(), "");
        return  s;
    }


    /**
     * Delegates to the cache's all-items-paid check; this method itself applies no work-shift
     * filter.
     */
    public static boolean everyBillIsPaidInCurrentWorkShift() {
        return AppCache.BillItemHandler.allItemsPaid();
    }

    /**
     * Gathers the bills of every section, looked up by screen id section id + 10000, and returns
     * false as soon as one bill still has active items. With no sections or no bills it returns
     * true.
     */
    public static boolean everyBillIsPaidInCurrentWorkShift2() {
        List<Bill> bills = new ArrayList<>();
        List<Section> sections = AppStorage.SectionHandler.getAll();
        if (sections != null) {
            for (Section section : sections) {
                List<Bill> secBills = AppStorage.BillHandler.allBillByScreenId(section.getId() + 10000);
                if (secBills != null && !secBills.isEmpty()) bills.addAll(secBills);
            }
        }
        for (Bill bill : bills) {
            List<BillItem> billItems = AppStorage.BillItemHandler.allItemsByBillActive(bill.getBillID());
            if (!billItems.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a new shift when none exists, so callers get a shift as long as startShift stores
     * one.
     */
    public static WorkShift getWorkShiftLast() {
        if (AppStorage.WorkShiftHandler.getLast() == null) AppStorage.WorkShiftHandler.startShift();
        return AppStorage.WorkShiftHandler.getLast();
    }



    /**
     * Set to zero by the non-virtual pay and by Predtisk, and to the unrounded virtual total by
     * the virtual paths; it is null until one of them runs.
     */
    private static BigDecimal last;

    /**
     * Pays every unpaid item of the bill. It computes the total, saves a transaction and a stats
     * row, marks items paid under that stats id, closes the bill in the last work shift, prints,
     * updates the selected customer and, with storage on, syncs to the server. Order matters:
     * items are negated for returns before they are saved as paid, and the stats row must exist
     * first because its id is written to each item.
     */
    private static void pay(Activity act, Bill bill, BillItem.PaymentMethod paymentMethod){
        last = BigDecimal.ZERO;
        BigDecimal confirmed = BigDecimal.ZERO;


        confirmed = sumOfBill(bill.getBillID());
        // Return mode makes the payment negative: a 150.00 bill is recorded as -150.00.
        if(PrefUtils.getItemsReturnActive())confirmed = confirmed.negate();

        // Card payments keep the unrounded total. Other methods round to the configured digits of
        // the current currency, so 149.60 with zero digits and HALF_UP becomes 150.
        if (paymentMethod!= BillItem.PaymentMethod.CARD) {
            confirmed = PexesoActivity.isHelpCurrency() ? confirmed.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : confirmed.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());

        }

        bill.setConfirmedMoney(confirmed);

        // The transaction uses the same rounded amount that was stored on the bill.
        AppStorage.TransactionHandler.create(confirmed, paymentMethod);

        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());

        // In return mode each unpaid item's amount is negated in memory, and the paid-marking loop
        // below saves the items in that form.
        if(PrefUtils.getItemsReturnActive()) {
            for (int i = 0;i<=billItems.size() - 1; i++) {
                billItems.get(i).setAmount(billItems.get(i).getAmount().negate());
            }
        }
        // Kept statically for the storage request and for handleBillResponse.
        mBillItemss = billItems;
        Stats m = new Stats();


        m.setSecondCurrency(PexesoActivity.isHelpCurrency());
        m.setAppType(PrefUtils.getAppType().toString());

        m.setBillId(bill.getBillID());
        m.setTime(new Date());
        m.setEet(!PrefUtils.isEETInclude());
        m.setIdUser(PrefUtils.getLoggedUserId());
        WorkShift workShift = AppStorage.WorkShiftHandler.getLast();
        if (workShift != null) m.setWorkShiftId(workShift.getId());
        m.setPayment(paymentMethod.toString());
        // A customer id is attached only when a customer is selected: the id list is not empty,
        // the flag is active and the position is not -1.
        if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos!=-1) m.setIdCom(IntentUtils.idzakaznik.get(IntentUtils.pos));
        Stats mDB = AppStorage.StatsHandler.createStat(m);
        // If createStat returns null, a new empty Stats is used so that the getId calls below do
        // not fail.
        if (mDB == null) mDB = new Stats();




            App.log("Paying normal bill");
            // Each item is marked paid, linked to the stats row, given the payment method and
            // saved.
            for (BillItem item : billItems) {
                item.setPaid(true);
                item.setIdStats(mDB.getId());
                item.setPaymentMethod(paymentMethod);
                AppCache.BillItemHandler.update(item);
            }


            // The bill is closed in the last work shift (one is started if none exists), with the
            // configured bill date combined with the current time.
            bill.setWorkShiftID(getWorkShiftLast().getId());
            bill.setDateClosed(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));
            AppCache.BillHandler.update(bill);

        if(PrefUtils.printingBills()) {
            if(billItems.size()>0) {
                App.logToFile("yes1");
                App.logToFile(billItems.toString());
                // Fiscal printers get lines from Printer.printFiskalBill. Otherwise any bill
                // printer type except POYNT prints through Printer.printBill, with the payment
                // method set first.
                if (PrefUtils.isFiskal()) {
                    App.logToFile("yesf");
                    PrinterService printerService = PrinterFactory.forBills();
                    List<String> orderToPrint = Printer.printFiskalBill(billItems);

                    if (printerService != null) {
                        printerService.print(act, orderToPrint);
                        // Help-currency mode is switched off after fiscal printing, after a print
                        // with no items and when bill printing is off; the non-fiscal branch
                        // leaves it unchanged.
                        PexesoActivity.setHelpCurrency(false);

                    }
                } else  {
                    App.logToFile("yesnf");
                    if (PrefUtils.getPrinterTypeBills() != PrinterType.POYNT) {
                        App.logToFile("yes");
                        PrinterFactory.forBills();

                        Printer.setPayment(paymentMethod);
                        Printer.printBill(bill, billItems, confirmed);
                    }
                }
            } else {
                PexesoActivity.setHelpCurrency(false);
                // With no items nothing is printed, so the progress indicator is dismissed here.
                PexesoActivity.dismistakeProgress();
            }
        } else {
            PexesoActivity.setHelpCurrency(false);
        }
        // Return mode lasts for one payment only.
        PrefUtils.setItemsReturnActive(false);


        // Updates the selected customer: one more visit, a new update timestamp, the spent total
        // and per-product counts.
        if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos!=-1) {
            List<Zakaznik> zakaznik1 = new ArrayList<>();
            Zakaznik zakaznik = AppStorage.getZakaznik(IntentUtils.idzakaznik.get(IntentUtils.pos));

            if (zakaznik != null) {

            zakaznik.setVisites(zakaznik.getVisites()+1);
                boolean found;
            List<Item> customerItems = AppStorage.getZakaznikItemList(zakaznik.getId());

            // The pattern "yyy" still prints the full year, and "kk" is the hour of the day from 1
            // to 24.
            String date = new SimpleDateFormat("yyy.MM.dd.kk.mm.ss", Locale.getDefault()).format(new Date());

            zakaznik.setDatum_upd(date);
            for (int i = 0;i<=billItems.size()-1; i++) {
                // The customer entry takes the group's colour, or a random group colour when the
                // group or its colour is missing.
                Group group = AppCache.GroupHandler.getGroup(billItems.get(i).getPriceListItem().getGroupID());
                ColorPalette cp;
                if (group == null) {cp = ColorPalette.randomGroupColor(); }
                else {cp = group.getColor();}
                if (cp == null) { cp = ColorPalette.randomGroupColor(); }

                Item item1 = new Item();


                item1.setZakaznik_id(zakaznik.getId());


                // Adds amount × (on-demand price or list price) to the customer's spent total as a
                // double; discounts and half servings are not included. Example: 2 × 45.00 adds
                // 90.0.
                zakaznik.setPaid(zakaznik.getPaid()+(billItems.get(i).getAmount().doubleValue()*(billItems.get(i).getPriceListItem().isPriceOnDemand()?billItems.get(i).getPriceOnDemand():billItems.get(i).getPriceListItem().getPrice()).doubleValue()));

                // items priced on demand are always stored as new entries
                found = false;
                // An existing entry for the same price list item is increased (total count,
                // half-portion count, last count, last half-portion count and date) unless the
                // item is priced on demand; the first match ends the search.
                if(customerItems != null && !customerItems.isEmpty()) {
                for (Item item : customerItems) {
                    if (item.getPli_id() == billItems.get(i).getPriceListItem().getId())  {
                        if(!billItems.get(i).getPriceListItem().isPriceOnDemand()) {
                            item.setCount(item.getCount() + billItems.get(i).getAmount().doubleValue());
                            item.setHalfPriceNumber(item.getHalfPriceNumber() + billItems.get(i).getmHalfPriceNew().intValue());
                            item.setDate(date);
                            item.setLast_count(billItems.get(i).getAmount().doubleValue());
                            item.setHalfPriceNumberLast(billItems.get(i).getmHalfPriceNew().intValue());
                            AppStorage.createOrUpdateItem(item);
                            found = true;
                            break;
                        }
                    }
                    }
                }
                // With no mergeable entry, a new one is created with the price, name, colour and
                // counts of this bill item.
                if(!found) {
                if(billItems.get(i).getPriceListItem().isPriceOnDemand()) {
                    item1.setPrice(billItems.get(i).getPriceOnDemand().doubleValue());
                } else {
                    item1.setPrice(billItems.get(i).getPriceListItem().getPrice().doubleValue());
                }
                item1.setName(billItems.get(i).getPriceListItem().getNameOnBill());
                item1.setColor(cp);
                item1.setCount(billItems.get(i).getAmount().doubleValue());
                item1.setPli_id(billItems.get(i).getPriceListItem().getId());
                item1.setDate(date);
                item1.setHalfPriceNumberLast(billItems.get(i).getmHalfPriceNew().intValue());
                item1.setHalfPriceNumber(billItems.get(i).getmHalfPriceNew().intValue());
                item1.setLast_count(billItems.get(i).getAmount().doubleValue());
                AppStorage.createOrUpdateItem(item1);
                }
            }
            // The update is tried once more when it returns null.
            Zakaznik z = AppStorage.updateZakaznik(zakaznik);
            if (z == null) z = AppStorage.updateZakaznik(zakaznik);
        }
        }

        // With storage sync on, the bill's id, user, name, section, permanence flag (1 or 0) and
        // the last work shift are sent together with the paid items.
        if (PrefUtils.isStorage()) {
            mBillID = bill.getBillID();
            mBillItems = bill.clone();
            String mName = bill.getName();
            mUserId = bill.getUserId();
            int sectionId = bill.getSectionID();
            int per = bill.isPermanent()?1:0;
            int workShiftId = getWorkShiftLast().getId();

            // the method of the last action payment, not the parameter
            PaymentMethod obj = null;
            // A null method is sent as CASH. Methods other than CASH, CARD and TICKET leave obj
            // null, and null is passed on as is.
            if(BillingUtils.paymentMethod == null) {
                obj = PaymentMethod.CASH;
            } else {
                switch (BillingUtils.paymentMethod){
                    case CASH:
                        obj = PaymentMethod.CASH;
                        break;
                    case CARD:
                        obj = PaymentMethod.CARD;
                        break;
                    case TICKET:
                        obj = PaymentMethod.TICKET;
                        break;
                    default:
                        break;
                }
            }

            // A fresh instance is the API listener, so the response reaches onAPICallRespond.
            BillingUtils billingUtils = new BillingUtils();
            billingUtils.StorageApiCallTotal(mName,mUserId,sectionId,per,workShiftId,obj, mBillID, mBillItemss);
        }
    }

    /**
     * Amount recorded by the last pay or Predtisk call; null before the first one.
     */
    public static BigDecimal getLastMoney() {
        return last;
    }

    /**
     * Pays the bill currently shown on screen.
     */
    public static void pay(Action action, PexesoActivity activity) {
        fromJac = false;
        pay(action, activity, PexesoBaseFragment.getmActualBill().getBillID(), null);
    }

    /**
     * Pays the bill with the given id.
     */
    public static void pay(Action action, PexesoActivity activity, int billID) {
        fromJac = true;
        pay(action, activity, billID, null);
    }

    /**
     * Pays without an action or an activity. The static payment method is left as it was, so
     * storage sync reports the method set by the last action.
     */
    public static void payFromDJ(Bill actualBill, BillItem.PaymentMethod pm) {
        pay(null, actualBill, pm);
    }

    /**
     * Reads the payment method and the virtual flag from the action. A normal payment goes to the
     * private pay. A virtual payment pays only the part held in the virtual bill: it records the
     * virtual total, moves matching amounts from the real bill onto paid items, deletes the
     * virtual bill, prints its items and updates the customer and storage sync.
     */
    public static void pay(Action action, PexesoActivity activity, int id, String firmProperties) {

        boolean isVirtualPayed = action.getBoolean("is_payed_virtual");
        paymentMethod = BillItem.PaymentMethod.recognize(action.getInt("pay_method"));
        Bill bill = AppCache.BillHandler.getBill(id);

        // A bill missing from the cache falls back to the bill on screen.
        if (bill == null) bill = PexesoBaseFragment.getmActualBill();

        if (!isVirtualPayed) {
            pay(activity, bill, paymentMethod);
            return;
        }

        // The virtual bill holds the part chosen for payment; its unpaid items carry pay hashes
        // that match items on the real bill.
        int billID = action.getInt("virtual_bill_id");
        Bill virtualBill = AppCache.BillHandler.getBill(billID);

        BigDecimal virtualTotal = sumOfBill(billID);
        sumOfBill(id).subtract(virtualTotal);

        BigDecimal confirmed = virtualTotal;
        // last keeps the virtual total before rounding.
        last = confirmed;

        // Rounding follows the same card rule as the non-virtual pay.
        if (!paymentMethod.equals(BillItem.PaymentMethod.CARD)) {
            confirmed = PexesoActivity.isHelpCurrency() ? confirmed.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : confirmed.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
        }

        bill.setConfirmedMoney(confirmed);
        virtualBill.setConfirmedMoney(confirmed);

        virtualBill.setDateClosed(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));

        AppStorage.TransactionHandler.create(confirmed, paymentMethod);

        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
        List<BillItem> virtualBillItems = AppCache.BillItemHandler.allNotPaidItemsByBill(billID);

        Stats m = new Stats();


        m.setSecondCurrency(PexesoActivity.isHelpCurrency());
        m.setAppType(PrefUtils.getAppType().toString());

        m.setBillId(bill.getBillID());
        m.setTime(new Date());
        m.setEet(!PrefUtils.isEETInclude());

        if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos!=-1) m.setIdCom(IntentUtils.idzakaznik.get(IntentUtils.pos));

        m.setIdUser(PrefUtils.getLoggedUserId());
        // Unlike the non-virtual path, this one goes through getWorkShiftLast, which starts a work
        // shift if none exists.
        WorkShift workShift = getWorkShiftLast();
        if (workShift != null) m.setWorkShiftId(workShift.getId());
        m.setPayment(paymentMethod.toString());
        Stats mDB = AppStorage.StatsHandler.createStat(m);
        if (mDB == null) mDB = new Stats();


        // The virtual items, not the real bill's items, are what printing, the customer update and
        // storage sync use.
        mBillItemss=virtualBillItems;
        // moves the paid amounts from the bill onto paid items; a partial amount splits the item
        for (BillItem item : virtualBillItems) {
            item.setPaymentMethod(paymentMethod);
            for (BillItem virtualItem : billItems) {
                    // Items are matched by pay hash, and only the first real item with that hash
                    // is used.
                    if (virtualItem.getPayHash().equals(item.getPayHash())) {
                        // Amount left on the real item after this payment. Example: 3 on the bill
                        // and 1 paid leaves 2.
                        BigDecimal amount = virtualItem.getAmount().subtract(item.getAmount());


                        // Paying the full amount marks the real item itself paid and confirmed and
                        // copies the on-demand price from the virtual item.
                        if (BigDecimal.ZERO.compareTo(amount) == 0) {
                            virtualItem.setPaid(true);
                            virtualItem.setConfirmed(true);
                            virtualItem.setPaymentMethod(paymentMethod);
                            virtualItem.setBillID(bill.getBillID());
                            virtualItem.setPriceOnDemand(item.getPriceOnDemand());
                            virtualItem.setIdStats(mDB.getId());
                            AppCache.BillItemHandler.update(virtualItem);
                        } else {
                            // Partial payment: the real item is saved with the unpaid remainder,
                            // and a paid clone with the paid amount is created. In the example the
                            // item is saved with 2 and a paid clone with 1.
                            virtualItem.setAmount(amount);
                            AppCache.BillItemHandler.update(virtualItem);
                            BillItem billItemx = BillItem.cloneBill(virtualItem);
                            billItemx.setPaid(true);
                            billItemx.setPriceOnDemand(item.getPriceOnDemand());
                            billItemx.setConfirmed(true);
                            billItemx.setAmount(item.getAmount());
                            billItemx.setPaymentMethod(paymentMethod);
                            billItemx.setBillID(bill.getBillID());
                            billItemx.setIdStats(mDB.getId());
                            AppCache.BillItemHandler.create(billItemx);
                        }
                        break;
                    }
        }
        }

        // The virtual bill is saved with its closing date and confirmed money and then deleted;
        // later changes to the object, such as the name, are not saved in this method.
        AppCache.BillHandler.update(virtualBill);
        AppCache.BillHandler.delete(virtualBill);

        virtualBill.setName(bill.getName());


        if(paymentMethod == BillItem.PaymentMethod.CARD) {
            PrefUtils.getPrinterTypeBills();
        }
        // Prints only the non-spacer virtual items; if filtering throws, the unfiltered list is
        // printed.
        if(PrefUtils.printingBills()) {
            List<BillItem> billItems1;
            try {
                billItems1 = removeNotPrintableItemsBill(virtualBillItems);

            } catch (Exception e) {
                billItems1 = virtualBillItems;
            }
            if(billItems1 != null && billItems1.size() > 0) {

                if(PrefUtils.isFiskal()) {
                    List<String> orderToPrint = Printer.printFiskalBill(billItems1);

                    PrinterService printerService = PrinterFactory.forBills();

                    if(printerService != null)printerService.print(activity, orderToPrint);
                } else if (PrefUtils.getPrinterTypeBills() != PrinterType.POYNT) {
                    Printer.setPayment(paymentMethod);
                    Printer.printBill(bill, billItems1, confirmed);
                } else if (paymentMethod != BillItem.PaymentMethod.CARD) {
                    PrefUtils.getPrinterTypeBills();
                }
            } else {
                PexesoActivity.setHelpCurrency(false);
            }
        } else {
            PexesoActivity.setHelpCurrency(false);
        }
        if (PrefUtils.printingBills()) {
            PrefUtils.getPrinterTypeOrders();
        }

        // Subtracts the paid amount from the bill's confirmed money before the bill is saved.
        bill.setConfirmedMoney(bill.getConfirmedMoney().subtract(confirmed));
        AppCache.BillHandler.update(bill);


        // Customer update for the virtual items. Unlike the non-virtual path, every item is valued
        // at its list price, matching entries are merged even for on-demand items, and the matched
        // entry's colour is refreshed, which can be null when the group has no colour.
        if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.active && IntentUtils.pos!=-1) {
            List<Zakaznik> zakaznik1 = new ArrayList<>();
            Zakaznik zakaznik = AppStorage.getZakaznik(IntentUtils.idzakaznik.get(IntentUtils.pos));

            if (zakaznik != null) {

            zakaznik.setVisites(zakaznik.getVisites()+1);
                boolean found;
            List<Item> customerItems = AppStorage.getZakaznikItemList(zakaznik.getId());

            String date = new SimpleDateFormat("yyy.MM.dd.kk.mm.ss").format(new Date());

            zakaznik.setDatum_upd(date);
            for (int i = 0;i<=virtualBillItems.size()-1; i++) {
                Group group = AppCache.GroupHandler.getGroup(virtualBillItems.get(i).getPriceListItem().getGroupID());
                ColorPalette cp;
                if (group == null) {cp = ColorPalette.randomGroupColor(); }
                else {cp = group.getColor();}

                Item item1 = new Item();
                item1.setZakaznik_id(zakaznik.getId());
                zakaznik.setPaid(zakaznik.getPaid()+(virtualBillItems.get(i).getAmount().doubleValue()*virtualBillItems.get(i).getPriceListItem().getPrice().doubleValue()));

                found = false;
                if(customerItems != null && !customerItems.isEmpty()) {
                for (Item item : customerItems) {
                    if (item.getPli_id() == virtualBillItems.get(i).getPriceListItem().getId())  {
                        item.setCount(item.getCount() + virtualBillItems.get(i).getAmount().doubleValue());
                        item.setDate(date);
                        item.setLast_count(virtualBillItems.get(i).getAmount().doubleValue());
                        item.setColor(cp);
                        item.setHalfPriceNumberLast(virtualBillItems.get(i).getmHalfPriceNew().intValue());
                        item.setHalfPriceNumber(item.getHalfPriceNumber()+virtualBillItems.get(i).getmHalfPriceNew().intValue());

                        AppStorage.createOrUpdateItem(item);
                        found = true;
                        break;
                    }
                }
                }
                if(!found) {
                item1.setName(virtualBillItems.get(i).getPriceListItem().getNameOnBill());
                item1.setPrice(virtualBillItems.get(i).getPriceListItem().getPrice().doubleValue());
                item1.setColor(cp);
                item1.setCount(virtualBillItems.get(i).getAmount().doubleValue());
                item1.setPli_id(virtualBillItems.get(i).getPriceListItem().getId());
                item1.setDate(date);
                item1.setLast_count(virtualBillItems.get(i).getAmount().doubleValue());
                item1.setHalfPriceNumberLast(virtualBillItems.get(i).getmHalfPriceNew().intValue());
                item1.setHalfPriceNumber(virtualBillItems.get(i).getmHalfPriceNew().intValue());
                AppStorage.createOrUpdateItem(item1);
                }
            }

            Zakaznik z = AppStorage.updateZakaznik(zakaznik);
            if (z == null) z = AppStorage.updateZakaznik(zakaznik);
        }
        }

        // Storage sync reports the virtual bill's id with the real bill's name, user and section.
        // Payment methods other than cash, card and ticket are sent as null.
        if(PrefUtils.isStorage()) {
            mBillID = virtualBill.getBillID();
            mBillItems = virtualBill.clone();
            String mName = bill.getName();
            mUserId = bill.getUserId();
            int sectionId = bill.getSectionID();
            int per = bill.isPermanent()?1:0;
            int workShiftId = getWorkShiftLast().getId();
            PaymentMethod obj = null;
            switch (paymentMethod){
                case CASH:
                    obj = PaymentMethod.CASH;
                    break;
                case CARD:
                    obj = PaymentMethod.CARD;
                    break;
                case TICKET:
                    obj = PaymentMethod.TICKET;
                    break;
                default:
                    break;
            }

            BillingUtils billingUtils = new BillingUtils();
            billingUtils.StorageApiCallTotal(mName,mUserId,sectionId,per,workShiftId,obj, mBillID, mBillItemss);
        }
    }

    /**
     * True when every row other than spacers and total rows is confirmed; an empty adapter counts
     * as confirmed.
     */
    public static boolean billConfirmed(LeftPaneAdapter items) {
        for (int i = 0; i < items.getCount(); i++) {
            LeftPaneAdapter.BillItemRow billItemRow = items.getItem(i);
            if (billItemRow.isSpace() || billItemRow.isTotalPriceView()) {
                continue;
            }
            if (!billItemRow.billItem.isConfirmed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merge key for confirmItems: rows with the same item hash are combined.
     */
    public static String calculateHashForBillItemRow(LeftPaneAdapter.BillItemRow bir) {
        return calculateHashForBillItem(bir.billItem);
    }

    public static String calculateHashForBillItem(BillItem billItem) {
        return billItem.getHash();
    }

    /**
     * Picks unconfirmed items for the order printer. Spacers always pass, and items whose group
     * prints orders pass when the price list item is printable. Without a group record, group id
     * -7 is skipped, -1 passes when printable, and any other id throws IllegalStateException.
     */
    private static List<BillItem> selectItemsForOrders(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null) {
                continue;
            }
            // Confirmed items are left out, but confirmed spacers still pass.
            if (item.isConfirmed() && !item.isSpace()) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.isPrintOrders() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Same selection as selectItemsForOrders, except that confirmed items are not dropped.
     */
    private static List<BillItem> selectItemsForOrdersFW(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.isPrintOrders() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Same selection as the FW variant, except that spacers are dropped instead of kept.
     */
    private static List<BillItem> selectItemsForOrdersJAC(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null || item.isSpace()) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.isPrintOrders() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Same selection over adapter rows, reading group and print flags from each row's
     * priceListItem; empty rows and non-spacer total rows are skipped.
     */
    private static List<BillItem> selectItemsForOrders(LeftPaneAdapter items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (int i = 0; i < items.getCount(); i++) {
            LeftPaneAdapter.BillItemRow billItemRow = items.getItem(i);
            if (billItemRow == null || billItemRow.billItem == null) {
                continue;
            }
            if (!billItemRow.isSpace() && billItemRow.isTotalPriceView()) {
                continue;
            }
            if (billItemRow.billItem.isConfirmed() && !billItemRow.billItem.isSpace()) {
                continue;
            }
            if (billItemRow.billItem.isSpace()) {
                itemsForOrders.add(billItemRow.billItem);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(billItemRow.priceListItem.getGroupID());
            if (group == null) {
                if (billItemRow.priceListItem.getGroupID()==-7) {
                    // preskakovat spc
                } else if (billItemRow.priceListItem.getGroupID()==-1) {
                    if (billItemRow.priceListItem.isPrint()) {
                        itemsForOrders.add(billItemRow.billItem);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + billItemRow.priceListItem.getGroupID());
                }
            }  else {
                if (group.isPrintOrders() && billItemRow.priceListItem.isPrint()) {
                    itemsForOrders.add(billItemRow.billItem);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Same rules as selectItemsForOrders, except that a group passes by its print-on-bill-printer
     * flag.
     */
    private static List<BillItem> selectItemsForOrdersOnBillPrinter(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.isConfirmed() && !item.isSpace()) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.ismPrintOnBillPrinter() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Bill-printer selection that keeps confirmed items and spacers.
     */
    private static List<BillItem> selectItemsForOrdersOnBillPrinterFW(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.ismPrintOnBillPrinter() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Bill-printer selection that keeps confirmed items and drops spacers.
     */
    private static List<BillItem> selectItemsForOrdersOnBillPrinterJAC(List<BillItem> items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (BillItem item : items) {
            if (item == null || item.isSpace()) {
                continue;
            }
            if (item.isSpace()) {
                itemsForOrders.add(item);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-7) {
                    // preskakovat spc
                } else if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        itemsForOrders.add(item);
                    }
                }  else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            }  else {
                if (group.ismPrintOnBillPrinter() && item.getPriceListItem().isPrint()) {
                    itemsForOrders.add(item);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Adapter version for the bill printer; unlike the list versions, items with no group record
     * and group id -1 are not selected.
     */
    private static List<BillItem> selectItemsForOrdersOnBillPrinter(LeftPaneAdapter items) {
        List<BillItem> itemsForOrders = new ArrayList<BillItem>();
        for (int i = 0; i < items.getCount(); i++) {
            LeftPaneAdapter.BillItemRow billItemRow = items.getItem(i);
            if (billItemRow == null || billItemRow.billItem == null) {
                continue;
            }
            if (!billItemRow.isSpace() && billItemRow.isTotalPriceView()) {
                continue;
            }
            if (billItemRow.billItem.isConfirmed() && !billItemRow.billItem.isSpace()) {
                continue;
            }
            if (billItemRow.billItem.isSpace()) {
                itemsForOrders.add(billItemRow.billItem);
                continue;
            }
            Group group = AppStorage.GroupHandler.getGroup(billItemRow.priceListItem.getGroupID());
            if (group == null) {
                if (billItemRow.priceListItem.getGroupID()==-7) {
                    // preskakovat spc
                } else if (billItemRow.priceListItem.getGroupID()==-1) {
                    // not printed on the bill printer
                } else {
                    throw new IllegalStateException("group is null for id: " + billItemRow.priceListItem.getGroupID());
                }
            }  else {
                if (group.ismPrintOnBillPrinter() && billItemRow.priceListItem.isPrint()) {
                    itemsForOrders.add(billItemRow.billItem);
                }
            }
        }
        return itemsForOrders;
    }

    /**
     * Collects the unconfirmed rows for the JAC server, spacers included; empty rows and total
     * rows are skipped.
     */
    private static List<BillItem> selectItemsForServer(LeftPaneAdapter items) {
        List<BillItem> itemsForServer = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            LeftPaneAdapter.BillItemRow billItemRow = items.getItem(i);
            if (billItemRow == null || billItemRow.billItem == null) {
                continue;
            }
            if (billItemRow.isTotalPriceView()) {
                continue;
            }
            if (billItemRow.billItem.isConfirmed()) {
                continue;
            }


            itemsForServer.add(billItemRow.billItem);
        }
        return itemsForServer;
    }

    /**
     * Drops spacer items only; a null list gives an empty list.
     */
    public static List<BillItem> removeNotPrintableItemsBill(List<BillItem> items) {
        List<BillItem> filtered = new ArrayList<BillItem>();
        if (items == null) {
            return  filtered;
        }

        for (BillItem item : items) {
            if (item.isSpace()) {
                continue;
            }
            filtered.add(item);
        }
        return filtered;
    }


    /**
     * Keeps the non-spacer items that pass the order-print rules, with groups looked up in
     * AppCache. There is no -7 case here, so an item with that group id and no group record
     * throws.
     */
    public static List<BillItem> removeNotPrintableItems(List<BillItem> items) {
        List<BillItem> filtered = new ArrayList<BillItem>();
        if (items == null) {
            return filtered;
        }
        for (BillItem item : items) {
            if (item.isSpace()) {
                continue;
            }
            Group group = AppCache.GroupHandler.getGroup(item.getPriceListItem().getGroupID());
            if (group == null) {
                if (item.getPriceListItem().getGroupID()==-1) {
                    if (item.getPriceListItem().isPrint()) {
                        filtered.add(item);
                    }
                } else {
                    throw new IllegalStateException("group is null for id: " + item.getPriceListItem().getGroupID());
                }
            } else {
                if (group.isPrintOrders() && item.getPriceListItem().isPrint()) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    public static List<BillItem> getItemss() {
        return itemss;
    }

    public static void setItemss(List<BillItem> itemss) {
        BillingUtils.itemss = itemss;
    }



    /**
     * Set to true just before startSecondPrinterOrder prints the bill-printer part of an order.
     */
    public static boolean resolvingPrimaryPrintForOrder = false;



    public static boolean isResolvingPrimaryPrintForOrder() {
        return resolvingPrimaryPrintForOrder;
    }

    public static void setResolvingPrimaryPrintForOrder(boolean resolvingPrimaryPrintForOrder) {
        try {
            BillingUtils.resolvingPrimaryPrintForOrder = resolvingPrimaryPrintForOrder;
        } catch (Exception e) {

        }
    }

    /**
     * Prints the stored bill-printer items on the UI thread after a two-second wait there, leaving
     * out spacers, then clears itemss whether or not anything was printed. If no activity is
     * running, the exception is swallowed and itemss is kept.
     */
    public static void startSecondPrinterOrder() {
        try {
            Activity activity = PexesoActivity.getRunningInstance();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    List<BillItem> x = new ArrayList<BillItem>();
                    if (itemss != null && itemss.size() > 0) {

                        for (BillItem billItem : itemss) {
                            if (billItem.isSpace()) {
                                continue;
                            }
                            x.add(billItem);
                        }
                        if (x != null && x.size() > 0) {
                            resolvingPrimaryPrintForOrder = true;
                            Printer.printOrder(x, false);
                        }
                    }
                    itemss = null;
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Prints the order-printer part at once and stores the bill-printer part in itemss; when the
     * order part is empty, the bill-printer part goes straight to startSecondPrinterOrder. It uses
     * the JAC selectors, which drop spacers.
     */
    public static void separateItemsDJ(List<BillItem> itemsefc) {
        List<BillItem> x = selectItemsForOrdersJAC(itemsefc);
        itemss = selectItemsForOrdersOnBillPrinterJAC(itemsefc);

        if (x != null && x.size() > 0) {
            Printer.printOrder(x, true);
        } else {
            startSecondPrinterOrder();
        }
    }

    /**
     * Runs the same steps as separateItemsDJ.
     */
    public static void separateItems(List<BillItem> itemsefc) {
        List<BillItem> x = selectItemsForOrdersJAC(itemsefc);
        itemss = selectItemsForOrdersOnBillPrinterJAC(itemsefc);

        if (x != null && x.size() > 0) {
            Printer.printOrder(x, true);
        } else {
            startSecondPrinterOrder();
        }
    }

    /**
     * Same flow with the FW selectors, which keep spacers and confirmed items.
     */
    public static void separateItemsFW(List<BillItem> itemsefc) {
        List<BillItem> x = selectItemsForOrdersFW(itemsefc);
        itemss = selectItemsForOrdersOnBillPrinterFW(itemsefc);

        if (x != null && x.size() > 0) {
            Printer.printOrder(x, true);
        } else {
            startSecondPrinterOrder();
        }
    }


    /**
     * Confirms the rows shown in the left pane. It prints new orders, sends them to JAC when JAC
     * is in use, adjusts stock for unconfirmed items, merges repeated rows, and then rebuilds the
     * pane with every kept item marked confirmed and saved. The returned list follows HashMap
     * iteration order, not row order.
     */
    public static List<BillItem> confirmItems(LeftPaneAdapter items, LeftPaneFragment leftPaneFragment) {
        // Keyed by item hash, or by 10000 + map size for a row kept apart from an earlier row with
        // the same hash.
        Map<String, BillItem> confirmed = new HashMap<>();

        // h is true only when order printing is on and its printer is not the main cash machine.
        boolean h = false;
        if (PrefUtils.printingOrders()) {
            if(PrefUtils.getPrinterTypeOrders() != PrinterType.MAIN_CASH_MACHINE) {
                h = true;
            }
        }

        // No orders are printed in return mode.
        if (!PrefUtils.getItemsReturnActive() && h){
            List<BillItem> x = selectItemsForOrders(items);
            itemss = selectItemsForOrdersOnBillPrinter(items);

            if (x != null && x.size() > 0) {
                Printer.printOrder(x, true);
            } else {
                BillingUtils.startSecondPrinterOrder();
            }
        }


        // JAC orders go out only for a bill whose GUID is set, not empty and not "-1". Each item
        // gets its print flag set to the opposite of h and is then cloned for the request, so the
        // pane's items carry the flag too.
        if(PrefUtils.isJacUsed()) {
            List<BillItem> itemsForServer = selectItemsForServer(items);
            List<BillItem> itemsForServerNew = new ArrayList<>(itemsForServer.size());

            if (!itemsForServer.isEmpty()) {
                Bill bill = AppStorage.BillHandler.getBill(itemsForServer.get(0).getBillID());
                if (bill != null && bill.getGUID() != null && !bill.getGUID().isEmpty() && !bill.getGUID().equals("-1")) {
                    for (BillItem billItem : itemsForServer) {

                        billItem.setPrint(!h);

                        itemsForServerNew.add(billItem.cloneForApiRequest());
                    }
                    makeOrderForJAC(itemsForServerNew, false, bill);
                }

            }
        }


        for (int i = 0; i < items.getCount(); i++) {
            LeftPaneAdapter.BillItemRow billItemRow = items.getItem(i);
            if (billItemRow.isSpace() || billItemRow.isTotalPriceView()) {

                // Spacer rows are deleted from the cache and are not added back below.
                if(billItemRow.isSpace()) AppCache.BillItemHandler.delete(billItemRow.billItem);

                continue;
            }

            BillItem existedInConfirmed = confirmed.get(calculateHashForBillItemRow(billItemRow));
            if (!billItemRow.billItem.isConfirmed()) {
                // Stock is adjusted once for each unconfirmed row, before any merging, using that
                // row's own amount.
                OrdersFragment.handleStorage(billItemRow.billItem, false, billItemRow.billItem.getAmount());
            }

            // The first row with a given hash is kept as it is.
            if (existedInConfirmed == null) {
                confirmed.put(calculateHashForBillItemRow(billItemRow), billItemRow.billItem);
            } else {
                // With items-together on, a repeated row is folded into the first one: the amounts
                // are added and the repeated row is deleted, so rows of 1 and 2 become one row of
                // 3. On-demand and noted items stay separate under their own keys, and so do all
                // repeats when the option is off.
                if (PrefUtils.getBillItemsTogether()) {
                    if (billItemRow.billItem.getPriceListItem().isPriceOnDemand() || (billItemRow.billItem.getNote() != null && !billItemRow.billItem.getNote().equals(""))) {
                        confirmed.put(String.valueOf(10000 + confirmed.size()), billItemRow.billItem);
                    } else {
                        try {
                            BigDecimal a = existedInConfirmed.getAmount();
                            BigDecimal b = billItemRow.billItem.getAmount();
                            existedInConfirmed.setAmount(a.add(b));

                        } catch (Exception e) {

                        }
                        // For on-demand rows, the kept item's on-demand price also grows by price
                        // × amount of the folded row.
                        if (billItemRow.priceListItem.isPriceOnDemand())
                            existedInConfirmed.setPriceOnDemand(existedInConfirmed.getPriceOnDemand().add(billItemRow.billItem.getPriceOnDemand().multiply(billItemRow.billItem.getAmount())));

                        AppCache.BillItemHandler.delete(billItemRow.billItem);
                    }
                } else {
                    confirmed.put(String.valueOf(10000 + confirmed.size()), billItemRow.billItem);
                }
            }
        }
        // Clears the pane and adds back the kept items, each marked confirmed and saved.
        leftPaneFragment.cleanCurrent();
        List<BillItem> modelItems = new ArrayList<>(confirmed.size());
        for (Map.Entry<String, BillItem> entry : confirmed.entrySet()) {
            BillItem billItem = entry.getValue();
            billItem.setConfirmed(true);
            modelItems.add(billItem);
            items.add(billItem);
            AppCache.BillItemHandler.update(billItem);
        }

        items.notifyDataSetChanged();
        return modelItems;
    }

    /**
     * Sends the order only when the bill is stored and its GUID is set, not empty and not "-1".
     */
    public static void makeOrderForJAC(List<BillItem> data, boolean stornostorno, int billID) {
        Bill bill = AppStorage.BillHandler.getBill(billID);
        if (bill != null && bill.getGUID() != null && !bill.getGUID().isEmpty() && !bill.getGUID().equals("-1")) {
            makeOrderForJAC(data, stornostorno, bill);
        }
    }

    /**
     * Queues an orderFromCounter record and tries to send every unsent record. Items priced on
     * demand are left out of the data.
     */
    private static void makeOrderForJAC(List<BillItem> data, boolean stornostorno, Bill bill) {
        PostOrderJacEntity postOrderJacEntity = new PostOrderJacEntity();
        postOrderJacEntity.setIdCounter(PrefUtils.getJacId());
        // The table is the JAC id of the enclosing bill when that bill is stored, and otherwise
        // the enclosing bill id itself.
        Bill bill1 = AppStorage.BillHandler.getBill(bill.getIdEnclosedBill());
        if (bill1 != null)
            postOrderJacEntity.setTable(bill1.getJacID());
        else
            postOrderJacEntity.setTable(bill.getIdEnclosedBill());
        postOrderJacEntity.setGUID(bill.getGUID());
        postOrderJacEntity.setType("orderFromCounter");
        postOrderJacEntity.setStorno(stornostorno);
        postOrderJacEntity.setTime("" + new Date().getTime());
        List<DataJac> dataJacList = new ArrayList<>();

        for (BillItem billItem : data) {
            if (billItem.getPriceListItem().isPriceOnDemand()) continue;
            DataJac dataJac = new DataJac();
            dataJac.setId(billItem.getPriceListItemID());
            dataJac.setName(billItem.getPriceListItem().getNameOnBill());
            dataJac.setNote((billItem.getNote() == null) ? "" : billItem.getNote());
            // Quantity and list price are sent as BigDecimal text; discounts are not included.
            dataJac.setQuantity(billItem.getAmount().toString());
            dataJac.setPrice(billItem.getPriceListItem().getPrice().toString());
            dataJacList.add(dataJac);
        }

        postOrderJacEntity.setData(dataJacList);
        Gson g = new Gson();
        String json = g.toJson(postOrderJacEntity);
        // The record is saved with JSON of itself as the payload. It is then serialized again with
        // an empty payload field and saved once more, so the stored payload reflects the entity as
        // it stood after the first save.
        postOrderJacEntity.setDataString(json);

        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);
        postOrderJacEntity.setDataString("");
        json = g.toJson(postOrderJacEntity);
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);

        // When online, every unsent record is sent, not just this one. Records with no type or of
        // type messageToTableFromCounter go as POSAdditionalActionRequest and all others as
        // PostOrderFromCounterJacRequest, with the running activity as listener. Each send
        // replaces the static manager.
        if (NetworkingUtils.INSTANCE.isOnline()) {
            List<PostOrderJacEntity> list = AppStorage.JACHandler.getAllUnSended();
            for (PostOrderJacEntity poj : list) {
                mAPICallManager = new APICallManager();
                if (poj.getType() == null || poj.getType().equals("messageToTableFromCounter")) {
                    POSAdditionalActionRequest postOrderFromCounterJacRequest = new POSAdditionalActionRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                } else {
                    PostOrderFromCounterJacRequest postOrderFromCounterJacRequest = new PostOrderFromCounterJacRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                }
            }
        }
    }

    /**
     * Moves a JAC order to another table. It queues a changeTableFromCounter record and replaces
     * its payload with a ChangeTableEntity naming the old and new tables, the GUID, the counter id
     * and the record's id. It then points bill1 at the new enclosing bill and reloads the
     * sub-bills before sending.
     */
    public static void changeTableJac(Bill bill1, Bill actualBill, Bill newBill) {
        PostOrderJacEntity postOrderJacEntity = new PostOrderJacEntity();
        postOrderJacEntity.setIdCounter(PrefUtils.getJacId());
        postOrderJacEntity.setTable(newBill.getJacID());
        postOrderJacEntity.setGUID(bill1.getGUID());
        postOrderJacEntity.setType("changeTableFromCounter");
        postOrderJacEntity.setStorno(false);
        postOrderJacEntity.setTime("" + new Date().getTime());
        List<DataJac> data = new ArrayList<>();
        postOrderJacEntity.setData(data);
        Gson g = new Gson();
        String json = g.toJson(postOrderJacEntity);
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);


        ChangeTableEntity changeTableEntity = new ChangeTableEntity();

        changeTableEntity.setFromTable(actualBill.getJacID());
        changeTableEntity.setToTable(newBill.getJacID());
        changeTableEntity.setGUID(bill1.getGUID());

        changeTableEntity.setIdRes(PrefUtils.getJacId());
        // The record's id is read after the first save, and the payload carries it.
        changeTableEntity.setId(postOrderJacEntity.getId());

        json = g.toJson(changeTableEntity);
        postOrderJacEntity.setDataString("");
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);


        bill1.setIdEnclosedBill(newBill.getBillID());
        AppCache.BillHandler.updateSyn(bill1);

        MyCache.reloadSubBills();
        // Same send-all loop as makeOrderForJAC; this record type goes as a
        // PostOrderFromCounterJacRequest.
        if (NetworkingUtils.INSTANCE.isOnline()) {
            List<PostOrderJacEntity> list = AppStorage.JACHandler.getAllUnSended();
            for (PostOrderJacEntity poj : list) {
                mAPICallManager = new APICallManager();
                if (poj.getType() == null || poj.getType().equals("messageToTableFromCounter")) {
                    POSAdditionalActionRequest postOrderFromCounterJacRequest = new POSAdditionalActionRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                } else {
                    PostOrderFromCounterJacRequest postOrderFromCounterJacRequest = new PostOrderFromCounterJacRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                }
            }
        }
    }

    /**
     * Queues a messageToTableFromCounter record whose payload is a MessageFromCounterEntity for
     * the target table, linked to the queued record by id.
     */
    public static void sendMessageJAC(Bill newBill, Bill actualBill, String message) {
        PostOrderJacEntity postOrderJacEntity = new PostOrderJacEntity();
        postOrderJacEntity.setIdCounter(PrefUtils.getJacId());
        postOrderJacEntity.setTable(newBill.getJacID());
        postOrderJacEntity.setGUID(newBill.getGUID());
        postOrderJacEntity.setType("messageToTableFromCounter");
        postOrderJacEntity.setStorno(false);
        postOrderJacEntity.setTime("" + new Date().getTime());
        List<DataJac> data = new ArrayList<>();
        postOrderJacEntity.setData(data);
        Gson g = new Gson();
        String json = g.toJson(postOrderJacEntity);
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);

        MessageFromCounterEntity m = new MessageFromCounterEntity();
        m.setMessage(message);
        m.setTable(newBill.getJacID());
        // With no current bill the message carries the GUID "-1".
        m.setGUID(actualBill != null?actualBill.getGUID():"-1");
        m.setIdCounter(PrefUtils.getJacId());


        m.setId(postOrderJacEntity.getId());

        json = g.toJson(m);
        postOrderJacEntity.setDataString("");
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);

        // Same send-all loop; this record type goes as a POSAdditionalActionRequest.
        if (NetworkingUtils.INSTANCE.isOnline()) {
            List<PostOrderJacEntity> list = AppStorage.JACHandler.getAllUnSended();
            for (PostOrderJacEntity poj : list) {
                mAPICallManager = new APICallManager();
                if (poj.getType() == null || poj.getType().equals("messageToTableFromCounter")) {
                    POSAdditionalActionRequest postOrderFromCounterJacRequest = new POSAdditionalActionRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                } else {
                    PostOrderFromCounterJacRequest postOrderFromCounterJacRequest = new PostOrderFromCounterJacRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                }
            }
        }
    }


    /**
     * Queues a blockUserFromCounter record for the GUID with table -1 and a payload that sets ban
     * to true, then runs the same send-all loop.
     */
    public static void sendBanJAC(String GUID) {
        PostOrderJacEntity postOrderJacEntity = new PostOrderJacEntity();
        postOrderJacEntity.setIdCounter(PrefUtils.getJacId());
        postOrderJacEntity.setTable(-1);
        postOrderJacEntity.setGUID(GUID);
        postOrderJacEntity.setType("blockUserFromCounter");
        postOrderJacEntity.setStorno(false);
        postOrderJacEntity.setTime("" + new Date().getTime());
        List<DataJac> data = new ArrayList<>();
        postOrderJacEntity.setData(data);
        Gson g = new Gson();
        String json = g.toJson(postOrderJacEntity);
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);

        BanJACEntiry m = new BanJACEntiry();
        m.setBan(true);
        m.setGUID(GUID);
        m.setIdCounter(PrefUtils.getJacId());
        m.setId(postOrderJacEntity.getId());

        json = g.toJson(m);
        postOrderJacEntity.setDataString("");
        postOrderJacEntity.setDataString(json);
        AppStorage.JACHandler.createOrUpdae(postOrderJacEntity);

        if (NetworkingUtils.INSTANCE.isOnline()) {
            List<PostOrderJacEntity> list = AppStorage.JACHandler.getAllUnSended();
            for (PostOrderJacEntity poj : list) {
                mAPICallManager = new APICallManager();
                if (poj.getType() == null || poj.getType().equals("messageToTableFromCounter")) {
                    POSAdditionalActionRequest postOrderFromCounterJacRequest = new POSAdditionalActionRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                } else {
                    PostOrderFromCounterJacRequest postOrderFromCounterJacRequest = new PostOrderFromCounterJacRequest(poj.getDataString());
                    PexesoActivity activity = PexesoActivity.getRunningInstance();
                    mAPICallManager.executeTask(postOrderFromCounterJacRequest, activity);
                }
            }
        }
    }

    /**
     * Builds the receipt line. With no discount it reads amount, "x", unit price, " = ", line
     * total, for example 2x50.00 = 100.00 in the display currency. With a discount it uses an
     * uppercase X and shows the undiscounted price (on-demand or list) and the percentage, for
     * example 2X50.00(10.00%) = 90.00. A zero discount written as 0.00 is not equal to
     * BigDecimal.ZERO, so it takes the discount form.
     */
    public static String formatPriceToPrint(BillItem billItem) {
        PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(billItem.getItemID());
        if (priceListItem != null) {
            if (priceListItem.isPriceOnDemand()) {
                if (BigDecimal.ZERO.equals(billItem.getDiscount())) {
                    return billItem.getAmount() + "x" + getSumOfOneItemFormatted(billItem) + " = " + getSumOfItemFormatted(billItem);
                } else {
                    return billItem.getAmount() + "X" + convert(billItem.getPriceOnDemand()) + "(" + convertPercent(billItem.getDiscount()) + ") = " + getSumOfItemFormatted(billItem);
                }
            } else {

                if (BigDecimal.ZERO.equals(billItem.getDiscount())) {
                    return billItem.getAmount() + "x" + getSumOfOneItemFormatted(billItem) + " = " + getSumOfItemFormatted(billItem);
                } else {
                    return billItem.getAmount() + "X" + convert(billItem.getPriceListItem().getPrice()) + "(" + convertPercent(billItem.getDiscount()) + ") = " + getSumOfItemFormatted(billItem);
                }
            }
        } else {
            // Without a cached price list item, the line uses the item's own price list item; any
            // failure falls back to the formatted total alone.
            try {
                return billItem.getAmount() + "X" + convert(billItem.getPriceListItem().getPrice()) + " (" + convertPercent(billItem.getDiscount()) + ")  = " + getSumOfItemFormatted(billItem);
            } catch (Exception e) {
                return getSumOfItemFormatted(billItem);
            }
        }
    }

    public static BigDecimal sumOfBill(Bill bill) {
        return sumOfBill(bill.getBillID());
    }

    public static BigDecimal sumOfBillJAC(Bill bill) {
        return sumOfBillJAC(bill.getBillID());
    }

    /**
     * Online, it posts the bill total with its items and, if records are still buffered, starts
     * the Buffer thread. Offline, it stores a StorageEntity with the item ids joined by ":ddd" (5,
     * 8 and 13 become "5:ddd8:ddd13") and starts Buffer to resend it. SQL errors are swallowed.
     */
    private void StorageApiCallTotal( String mName, int mUserId, int sectionId, int per, int workShiftId, PaymentMethod obj, int mBillID, java.util.List<cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem> mBillItemss) {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            PostStorageTotalRequest postStorageTotalRequest1 = new PostStorageTotalRequest(0,mBillID, mBillItemss, mUserId, mName, sectionId, per, workShiftId, obj);
            mAPICallManager.executeTask(postStorageTotalRequest1, this);
            try {
            sBuffer = AppStorage.getStorageBuffer();
            if (!sBuffer.isEmpty()) Buffer();
            } catch (SQLException e) {}
        } else {
            // offline: keep the record in the buffer and resend it once online
            StorageEntity storageEntity = new StorageEntity();
            storageEntity.setName(mName);
            storageEntity.setUserID(mUserId);
            storageEntity.setSectionID(sectionId);
            storageEntity.setPernament(per);
            storageEntity.setWorkShiftID(workShiftId);
            storageEntity.setMethod(obj);
            storageEntity.setmBillID(mBillID);
            String x = "";
            for (int i = 0; i<= mBillItemss.size()-1; i++) {
                int id = mBillItemss.get(i).getBillItemID();
                x += id;
                if (i < mBillItemss.size()-1) x += ":ddd";
            }
            storageEntity.setmBillItemss(x);
            storageEntity.setUserID(mUserId);
            try {
            AppStorage.addStorageBuffer(storageEntity);
            sBuffer = AppStorage.getStorageBuffer();
            Buffer();
            } catch (SQLException e) {}

        }
    }




    /**
     * Posts a PostBillRequest, and handleBillResponse sends the items once it answers. Offline, it
     * buffers the record using the static bill id and items.
     */
    private void StorageApiCalls( String mName, int mUserId, int sectionId, int per, int workShiftId, PaymentMethod obj) {
        mAPICallManager = new APICallManager();
        if (NetworkingUtils.INSTANCE.isOnline()) {
            PostBillRequest postBillRequest = new PostBillRequest(mName, mUserId, sectionId, per, workShiftId, obj);
            mAPICallManager.executeTask(postBillRequest, this);
            try {
                sBuffer = AppStorage.getStorageBuffer();
                if (!sBuffer.isEmpty()) Buffer();
            } catch (SQLException e) {}

        } else {
            StorageEntity storageEntity = new StorageEntity();
            storageEntity.setName(mName);
            storageEntity.setUserID(mUserId);
            storageEntity.setSectionID(sectionId);
            storageEntity.setPernament(per);
            storageEntity.setWorkShiftID(workShiftId);
            storageEntity.setMethod(obj);
            storageEntity.setmBillID(mBillID);
            String x = "";
            for (int i = 0; i<= mBillItemss.size()-1; i++) {
                int id = mBillItemss.get(i).getBillItemID();
                x += id;
                if (i < mBillItemss.size()-1) x += ":ddd";
            }
            storageEntity.setmBillItemss(x);
            storageEntity.setUserID(BillingUtils.mUserId);
            try {
                AppStorage.addStorageBuffer(storageEntity);
                sBuffer = AppStorage.getStorageBuffer();
                Buffer();
            } catch (SQLException e) {}

        }
    }


    // waits in the background until the device is online, then resends all buffered storage records
    private void Buffer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                boolean g = false;
                while (!g) {
                    try {
                        // Checks connectivity every ten seconds; the loop ends only when the
                        // device is online.
                        Thread.sleep(10000);
                        g = NetworkingUtils.INSTANCE.isOnline();
                    } catch (Exception e) {

                    }
                }

                try {
                    sBuffer = AppStorage.getStorageBuffer();
                } catch (SQLException e) {}

                // For each buffered record, the item ids are split on ":ddd" and reloaded from
                // storage, sent as a total request, and the record is deleted before a one-second
                // pause. An empty id string makes Integer.parseInt throw, which ends the thread.
                for (int i = 0; i<=sBuffer.size()-1; i++) {

                String b = sBuffer.get(i).getmBillItemss();
                String[] separated = b.split(":ddd");
                List<BillItem>  mBillItemss1 = new ArrayList<>();
                for (int i1 = 0; i1<=separated.length-1; i1++) {
                    BillItem item = AppStorage.BillItemHandler.getItem(Integer.parseInt(separated[i1]));
                    mBillItemss1.add(item);
                }
                StorageApiCallsBuffer(sBuffer.get(i).getName(), sBuffer.get(i).getUserID(), sBuffer.get(i).getSectionID(), sBuffer.get(i).getPernament(), sBuffer.get(i).getWorkShiftID(), sBuffer.get(i).getMethod(), sBuffer.get(i).getmBillID(), mBillItemss1);
                    try {
                        AppStorage.deleteStorageBuffer(sBuffer.get(i));
                        Thread.sleep(1000);
                    } catch (Exception e) {

                    }


                }
                try {
                sBuffer = AppStorage.getStorageBuffer();
                } catch (SQLException e) {}
            }
        });
        thread.start();
    }




    /**
     * Sends one buffered record as a total request with this instance as listener; unlike
     * StorageApiCallTotal it does not check connectivity.
     */
    private void StorageApiCallsBuffer( String mName, int mUserId, int sectionId, int per, int workShiftId, PaymentMethod obj, int mBillID, java.util.List<cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem> mBillItemss) {
            mAPICallManager = new APICallManager();
            PostStorageTotalRequest postStorageTotalRequest1 = new PostStorageTotalRequest(0,mBillID, mBillItemss, mUserId, mName, sectionId, per, workShiftId, obj);
            mAPICallManager.executeTask(postStorageTotalRequest1, this);
    }


    /**
     * Dispatches by exact request class to the matching handler, then finishes the task on the
     * manager currently held in the static field, which can be newer than the one that ran the
     * task.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        if(task.getRequest().getClass().equals(PostBillRequest.class)) {
            handleBillResponse((Response<addBillListResponseEntity>) response, task, status);
        }

        if(task.getRequest().getClass().equals(PostBillItemRequest.class)) {
            handleBillItemResponse((Response<addBillItemsListResponsEntity>) response, task, status);
        }
        if(task.getRequest().getClass().equals(PostStorageTotalRequest.class)) {
            handleTotalResponse((Response<addBillItemsListResponsEntity>) response, task, status);
        }
        if(task.getRequest().getClass().equals(PostOrderFromCounterJacRequest.class)) {
            handleJacResponse((Response<PostUniAnswareEntity>) response, task, status);
        }
        mAPICallManager.finishTask(task);
    }


    private void handleJacResponse(Response<PostUniAnswareEntity> response, APICallTask task, ResponseStatus status) {

        // Errors are logged and shown as a long toast with the server's message.
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            if(task.getRequest().getClass().equals(PostStorageTotalRequest.class)) {
                App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
                PostUniAnswareEntity postUniAnswareEntity = response.getResponseObject();
                // A proved answer deletes the queued record with the returned id. Otherwise the
                // record's data items are passed back to the left pane's resolveAction with their
                // quantity and id, a short error toast is shown, and the record is deleted.
                if (postUniAnswareEntity.isProved()) {
                    try {
                        AppStorage.JACHandler.deletedCon(Integer.parseInt(postUniAnswareEntity.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    PostOrderJacEntity postOrderJacEntity = AppStorage.JACHandler.getItem(Integer.parseInt(postUniAnswareEntity.getId()));
                    if (postOrderJacEntity != null) {
                        Gson g = new Gson();
                        String json = postOrderJacEntity.getDataString();
                        PostOrderJacEntity postOrderJacEntity1 = g.fromJson(json, PostOrderJacEntity.class);
                        List<DataJac> dataJacs = postOrderJacEntity1.getData();
                        for (DataJac dataJac : dataJacs) {
                            PexesoActivity.getRunningInstance().getLeftPaneFragment().resolveAction(new BigDecimal(dataJac.getQuantity()), dataJac.getId(), false);
                        }
                        Toast.makeText(App.getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }

                    try {
                        AppStorage.JACHandler.deletedCon(Integer.parseInt(postUniAnswareEntity.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Logs errors and shows them as a toast; a successful total response is only read.
     */
    private void handleTotalResponse(Response<addBillItemsListResponsEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            if(task.getRequest().getClass().equals(PostStorageTotalRequest.class)) {
                App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
                addBillItemsListResponsEntity addBillItemsListResponsEntity = response.getResponseObject();
            }
        }
    }

    /**
     * Same error handling for bill item responses; a success is only read.
     */
    private void handleBillItemResponse(Response<addBillItemsListResponsEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            if(task.getRequest().getClass().equals(PostBillItemRequest.class)) {
                App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
                addBillItemsListResponsEntity addBillItemsListResponsEntity = response.getResponseObject();
            }
        }
    }

    /**
     * After the server creates a bill, sends its items. Each buffered record whose name equals the
     * first returned bill's name gets a PostBillItemRequest with the server bill id and is removed
     * from the buffer. With no match, the static last-payment fields are sent and then reset.
     */
    private void handleBillResponse(Response<addBillListResponseEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());

            if(task.getRequest().getClass().equals(PostBillRequest.class)) {
                addBillListResponseEntity addBillListResponseEntity = response.getResponseObject();


                try {
                sBuffer = AppStorage.getStorageBuffer();
                } catch (SQLException e) {}
                boolean found = false;
                for (int i = 0; i<=sBuffer.size()-1; i++) {
                    // Only the first bill in the response is compared, and names must match
                    // exactly.
                    if(sBuffer.get(i).getName().equals(addBillListResponseEntity.getMBill().get(0).getMName())) {
                        String b = sBuffer.get(i).getmBillItemss();
                        String[] separated = b.split(":ddd");
                        List<BillItem>  mBillItemss1 = new ArrayList<>();
                        for (int i1 = 0; i1<=separated.length-1; i1++) {
                            BillItem item = AppStorage.BillItemHandler.getItem(Integer.parseInt(separated[i1]));
                            mBillItemss1.add(item);
                        }

                        PostBillItemRequest postBillItemRequest = new PostBillItemRequest(addBillListResponseEntity.getMBill().get(0).getMBillID(), sBuffer.get(i).getmBillID(), mBillItemss1, sBuffer.get(i).getUserID());
                        mAPICallManager.executeTask(postBillItemRequest, this);
                        try {
                            AppStorage.deleteStorageBuffer(sBuffer.get(i));
                            sBuffer = AppStorage.getStorageBuffer();
                        } catch (SQLException e) {}
                        found = true;
                    }
                }
                if(!found) {
                    PostBillItemRequest postBillItemRequest = new PostBillItemRequest(addBillListResponseEntity.getMBill().get(0).getMBillID(), mBillID, mBillItemss, mUserId);
                    mAPICallManager.executeTask(postBillItemRequest, this);
                    mBillID = 0;
                    mBillItemss = null;
                    mUserId = 0;
                }
            }
        }
    }

    /**
     * Pre-print of the whole bill. It computes the total as pay does (negated in return mode) but
     * always rounds, even for cards, and prints with Printer.printPredtisk. Nothing is marked paid
     * and no transaction or stats row is written. The confirmed money and negated amounts are set
     * only on objects in memory, while mBillItemss is still replaced.
     */
    private static void Predtisk(Activity act, Bill bill, BillItem.PaymentMethod paymentMethod){

        last = BigDecimal.ZERO;
        BigDecimal confirmed = BigDecimal.ZERO;


        confirmed = sumOfBill(bill.getBillID());
        if(PrefUtils.getItemsReturnActive()) confirmed = confirmed.negate();


            confirmed = PexesoActivity.isHelpCurrency() ? confirmed.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : confirmed.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());


        bill.setConfirmedMoney(confirmed);

        List<BillItem> billItems = AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());

        if(PrefUtils.getItemsReturnActive()) {
            for (int i = 0;i<=billItems.size() - 1; i++) {
                billItems.get(i).setAmount(billItems.get(i).getAmount().negate());
            }
        }
        mBillItemss = billItems;

        if(PrefUtils.printingBills() && billItems != null && billItems.size() > 0) {
            List<BillItem> billItemsPdf = new ArrayList<BillItem>();
            App.logToFile("yesnf");
            App.logToFile("yes");
            PrinterFactory.forBills();

            Printer.printPredtisk(bill, billItems, confirmed);
        }
    }


    /**
     * Pre-print for the bill on screen. For a virtual payment it prints the virtual bill's
     * non-spacer items against the total of the virtual part. The bill objects are changed in
     * memory only; this method calls no update.
     */
    public static void Predtisk(Action action, PexesoActivity activity) {
        boolean isVirtualPayed = action.getBoolean("is_payed_virtual");

        int id = PexesoBaseFragment.getmActualBill().getBillID();
        Bill bill = AppCache.BillHandler.getBill(id);

        if (bill == null) bill = PexesoBaseFragment.getmActualBill();

        if (!isVirtualPayed) {
            Predtisk(activity, bill, null);
            return;
        }

        int billID = action.getInt("virtual_bill_id");
        Bill virtualBill = AppCache.BillHandler.getBill(billID);

        BigDecimal virtualTotal = sumOfBill(billID);
        sumOfBill(id).subtract(virtualTotal);

        BigDecimal confirmed = virtualTotal;
        last = confirmed;


        // Always rounded, with no card exception.
        confirmed = PexesoActivity.isHelpCurrency() ? confirmed.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec()) : confirmed.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());


        bill.setConfirmedMoney(confirmed);
        virtualBill.setConfirmedMoney(confirmed);

        virtualBill.setDateClosed(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));


        AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID());
        List<BillItem> virtualBillItems = AppCache.BillItemHandler.allNotPaidItemsByBill(billID);

        mBillItemss=virtualBillItems;

        virtualBill.setName(bill.getName());


            if(PrefUtils.printingBills()) {
                List<BillItem> billItems1;
                try {
                    billItems1 = removeNotPrintableItemsBill(virtualBillItems);

                } catch (Exception e) {
                    billItems1 = virtualBillItems;
                }
                if(billItems1 != null && billItems1.size() > 0) {
                    new ArrayList<>();

                    Printer.printPredtisk(bill, billItems1, confirmed);
                }
            }


    }

    private static void makePayForJAC(Bill b, List<BillItem> axas) {
    }

    /**
     * A failed call gets no handling in this class.
     */
    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
    }


}
