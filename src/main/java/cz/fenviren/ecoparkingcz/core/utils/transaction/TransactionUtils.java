package cz.fenviren.ecoparkingcz.core.utils.transaction;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.TurnoverGroupsStats;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sums for the statistics and the shift report, computed from the Stats rows (one per payment or
 * cancellation, with its payment method, work shift, user and whether it was paid in the second
 * currency) and the bill items that point to them through idStats. Items still in the BillItem
 * table (current shift) and items already moved to BillItemOlD (closed shifts) are both counted.
 *
 * A bill item's value is its unit price (the price on demand for price-on-demand items, else the
 * price at the time it was added) less its discount in percent, times the amount, plus the
 * half-serving surcharge, in the base currency and rounded to two places.
 *
 * Payment-method sums and the shift turnover leave out second-currency payments, which have a
 * sum of their own, and cancellations ("Storno"), which are summed only when asked for by that
 * name.
 */
public class TransactionUtils {

    /**
     * Payment name of the Stats rows written for cancelled items.
     */
    public static final String STORNO = "Storno";

    private static final int SCALE = BillingUtils.RELEVANT_DECIMAL_PLACES;

    /**
     * Turnover and VAT of one VAT rate: priceSum is the gross amount taken at that rate and
     * vatSum the VAT contained in it, so priceSum - vatSum is the base.
     */
    public static class WorkShiftVatRates {

        private BigDecimal priceSum = BigDecimal.ZERO;

        private BigDecimal vatSum = BigDecimal.ZERO;

        public BigDecimal getPriceSum() {
            return priceSum;
        }

        public BigDecimal getVatSum() {
            return vatSum;
        }
    }

    //------------------------------------------------------------------------------------------
    // Sums by payment method
    //------------------------------------------------------------------------------------------

    /**
     * Money taken in the work shift by one payment method (PaymentMethod.toString()), or the
     * value of the items cancelled in it for "Storno".
     */
    public static BigDecimal getSumForShiftByMethod(int workShiftId, String method) {
        return sumByMethod(AppStorage.StatsHandler.getStatByWorkShiftAndPayment(workShiftId, method), method);
    }

    /**
     * The same for one user's payments; a null user means all users.
     */
    public static BigDecimal getSumForShiftByMethod(int workShiftId, String method, User user) {
        if (user == null) {
            return getSumForShiftByMethod(workShiftId, method);
        }
        return sumByMethod(AppStorage.StatsHandler.getStatByUserWorkShiftAndPayment(workShiftId, user.getId(), method), method);
    }

    /**
     * The same for payments made between from and to (inclusive); a null user means all users.
     */
    public static BigDecimal getSumForShiftByMethod(String method, Date from, Date to, User user) {
        List<Stats> stats = user == null
                ? AppStorage.StatsHandler.getStatByWorkShiftAndPayment(method, from, to)
                : AppStorage.StatsHandler.getStatByWorkShiftAndPayment(method, from, to, user);
        return sumByMethod(stats, method);
    }

    private static BigDecimal sumByMethod(List<Stats> stats, String method) {
        boolean storno = STORNO.equalsIgnoreCase(method);
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : nonNull(stats)) {
            if (!storno && stat.isSecondCurrency()) {
                continue;
            }
            for (BillItemOlD item : itemsOf(stat)) {
                sum = sum.add(getSumOfItemFormattedBD(item));
            }
        }
        return sum;
    }

    /**
     * Turnover of the work shift: every payment except second-currency ones and cancellations.
     */
    public static BigDecimal getSumForShiftNew(int workShiftId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : nonNull(AppStorage.StatsHandler.getStatByWorkShift(workShiftId))) {
            if (isStorno(stat) || stat.isSecondCurrency()) {
                continue;
            }
            for (BillItemOlD item : itemsOf(stat)) {
                sum = sum.add(getSumOfItemFormattedBD(item));
            }
        }
        return sum;
    }

    /**
     * Value, in the base currency, of what was paid in the second currency in the work shift.
     */
    public static BigDecimal getSumForShiftOtherCurrency(int workShiftId) {
        return sumPayments(AppStorage.StatsHandler.getStatByWorkShiftAndOtherCurrency(workShiftId));
    }

    public static BigDecimal getSumForShiftOtherCurrency(int workShiftId, User user) {
        if (user == null) {
            return getSumForShiftOtherCurrency(workShiftId);
        }
        return sumPayments(AppStorage.StatsHandler.getStatByWorkShiftAndOtherCurrency(workShiftId, user.getId()));
    }

    public static BigDecimal getSumForShiftOtherCurrency(Date from, Date to, User user) {
        return sumPayments(user == null
                ? AppStorage.StatsHandler.getStatByWorkShiftAndOtherCurrency(from, to)
                : AppStorage.StatsHandler.getStatByWorkShiftAndOtherCurrency(from, to, user));
    }

    private static BigDecimal sumPayments(List<Stats> stats) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : nonNull(stats)) {
            if (isStorno(stat)) {
                continue;
            }
            for (BillItemOlD item : itemsOf(stat)) {
                sum = sum.add(getSumOfItemFormattedBD(item));
            }
        }
        return sum;
    }

    //------------------------------------------------------------------------------------------
    // Discounts
    //------------------------------------------------------------------------------------------

    /**
     * Money given away by item discounts in the work shift's payments: what the items would have
     * cost without their discount less what was charged.
     */
    public static BigDecimal getSumForShiftDiscount(int workShiftId) {
        return sumDiscounts(AppStorage.StatsHandler.getStatByWorkShift(workShiftId));
    }

    public static BigDecimal getSumForShiftDiscount(int workShiftId, User user) {
        if (user == null) {
            return getSumForShiftDiscount(workShiftId);
        }
        return sumDiscounts(AppStorage.StatsHandler.getStatByWorkShift(workShiftId, user.getId()));
    }

    public static BigDecimal getSumForShiftDiscount(Date from, Date to, User user) {
        return sumDiscounts(user == null
                ? AppStorage.StatsHandler.getStatByWorkShift(from, to)
                : AppStorage.StatsHandler.getStatByWorkShift(from, to, user));
    }

    private static BigDecimal sumDiscounts(List<Stats> stats) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Stats stat : nonNull(stats)) {
            if (isStorno(stat)) {
                continue;
            }
            for (BillItemOlD item : itemsOf(stat)) {
                BigDecimal unit = unitPrice(item);
                BigDecimal full = total(item, unit);
                BigDecimal charged = total(item, discounted(item, unit));
                sum = sum.add(full.subtract(charged).setScale(SCALE, PrefUtils.getRoundingMode()));
            }
        }
        return sum;
    }

    //------------------------------------------------------------------------------------------
    // VAT rates
    //------------------------------------------------------------------------------------------

    /**
     * Turnover and VAT per VAT rate of the work shift's payments (second currency included,
     * cancellations not), ordered by rate. Keys are the rates with two decimals, so 21 and 21.00
     * fall on the same entry.
     */
    public static Map<BigDecimal, WorkShiftVatRates> getVatRatesInWorkShiftStat(int workShiftId) {
        return vatRates(AppStorage.StatsHandler.getStatByWorkShift(workShiftId));
    }

    public static Map<BigDecimal, WorkShiftVatRates> getVatRatesInWorkShiftStat(int workShiftId, User user) {
        if (user == null) {
            return getVatRatesInWorkShiftStat(workShiftId);
        }
        return vatRates(AppStorage.StatsHandler.getStatByWorkShift(workShiftId, user.getId()));
    }

    public static Map<BigDecimal, WorkShiftVatRates> getVatRatesInWorkShiftStat(Date from, Date to, User user) {
        return vatRates(user == null
                ? AppStorage.StatsHandler.getStatByWorkShift(from, to)
                : AppStorage.StatsHandler.getStatByWorkShift(from, to, user));
    }

    private static Map<BigDecimal, WorkShiftVatRates> vatRates(List<Stats> stats) {
        List<BillItemOlD> items = new ArrayList<>();
        for (Stats stat : nonNull(stats)) {
            if (!isStorno(stat)) {
                items.addAll(itemsOf(stat));
            }
        }
        return vatRatesOfItems(items);
    }

    private static Map<BigDecimal, WorkShiftVatRates> vatRatesOfItems(List<BillItemOlD> items) {
        Map<BigDecimal, WorkShiftVatRates> rates = new TreeMap<>();
        for (BillItemOlD item : items) {
            BigDecimal rate = rateOf(item);
            WorkShiftVatRates entry = rates.get(rate);
            if (entry == null) {
                entry = new WorkShiftVatRates();
                rates.put(rate, entry);
            }
            entry.priceSum = entry.priceSum.add(getSumOfItemFormattedBD(item));
        }
        // The VAT is taken from each rate's whole turnover, so rounding happens once per rate.
        for (Map.Entry<BigDecimal, WorkShiftVatRates> entry : rates.entrySet()) {
            WorkShiftVatRates value = entry.getValue();
            value.vatSum = VAT.calculateVat(entry.getKey(), value.priceSum).setScale(SCALE, PrefUtils.getRoundingMode());
        }
        return rates;
    }

    private static BigDecimal rateOf(BillItemOlD item) {
        BigDecimal rate = item.getCurrentVAT() == null ? BigDecimal.ZERO : item.getCurrentVAT();
        return rate.setScale(SCALE, BigDecimal.ROUND_HALF_UP);
    }

    //------------------------------------------------------------------------------------------
    // Turnover groups
    //------------------------------------------------------------------------------------------

    /**
     * Turnover of every turnover group in the work shift's payments (cancellations left out),
     * keyed by the group id in ascending order; items of price-list items without a group are
     * not counted. Each group's list starts with its total (named by R.string.total_price); for
     * VAT payers one block per VAT rate follows: a line named by the rate itself (e.g. "21")
     * with the rate's turnover, then its VAT (R.string.vat) and its base (R.string.vat_base).
     * A null user means all users.
     */
    public static Map<Integer, List<TurnoverGroupsStats>> makeGroupturnOverStatsByWorkshift(int workShiftId, User user) {
        return groupStats(user == null
                ? AppStorage.StatsHandler.getStatByWorkShift(workShiftId)
                : AppStorage.StatsHandler.getStatByWorkShift(workShiftId, user.getId()));
    }

    /**
     * The same for the payments made between from and to (inclusive).
     */
    public static Map<Integer, List<TurnoverGroupsStats>> makeGroupturnOverStatsByWorkshift(Date from, Date to, User user) {
        return groupStats(user == null
                ? AppStorage.StatsHandler.getStatByWorkShift(from, to)
                : AppStorage.StatsHandler.getStatByWorkShift(from, to, user));
    }

    private static Map<Integer, List<TurnoverGroupsStats>> groupStats(List<Stats> stats) {
        Map<Integer, List<BillItemOlD>> itemsByGroup = new TreeMap<>();
        for (Stats stat : nonNull(stats)) {
            if (isStorno(stat)) {
                continue;
            }
            for (BillItemOlD item : itemsOf(stat)) {
                PriceListItem priceListItem = priceListItemOf(item);
                if (priceListItem == null || priceListItem.getTurnoverGroupId() <= 0) {
                    continue;
                }
                List<BillItemOlD> groupItems = itemsByGroup.get(priceListItem.getTurnoverGroupId());
                if (groupItems == null) {
                    groupItems = new ArrayList<>();
                    itemsByGroup.put(priceListItem.getTurnoverGroupId(), groupItems);
                }
                groupItems.add(item);
            }
        }

        boolean vatPayer = PrefUtils.getVatPayer();
        Map<Integer, List<TurnoverGroupsStats>> result = new LinkedHashMap<>();
        for (Map.Entry<Integer, List<BillItemOlD>> group : itemsByGroup.entrySet()) {
            List<TurnoverGroupsStats> lines = new ArrayList<>();
            BigDecimal total = BigDecimal.ZERO;
            for (BillItemOlD item : group.getValue()) {
                total = total.add(getSumOfItemFormattedBD(item));
            }
            lines.add(new TurnoverGroupsStats(App.getStr(R.string.total_price), total));
            if (vatPayer) {
                for (Map.Entry<BigDecimal, WorkShiftVatRates> rate : vatRatesOfItems(group.getValue()).entrySet()) {
                    WorkShiftVatRates value = rate.getValue();
                    lines.add(new TurnoverGroupsStats(rate.getKey().stripTrailingZeros().toPlainString(), value.getPriceSum()));
                    lines.add(new TurnoverGroupsStats(App.getStr(R.string.vat), value.getVatSum()));
                    lines.add(new TurnoverGroupsStats(App.getStr(R.string.vat_base), value.getPriceSum().subtract(value.getVatSum())));
                }
            }
            result.put(group.getKey(), lines);
        }
        return result;
    }

    //------------------------------------------------------------------------------------------
    // Cash-drawer transactions
    //------------------------------------------------------------------------------------------

    /**
     * Balance of all cash-drawer transactions of the payment method in the main currency
     * (payments in, deposits and withdrawals).
     */
    public static BigDecimal getTransactionsTotalPaymentMethod(BillItem.PaymentMethod method) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Transaction t : nonNull(AppStorage.TransactionHandler.getAll(method))) {
            if (t.getAmount() != null) {
                sum = sum.add(t.getAmount());
            }
        }
        return sum;
    }

    /**
     * The same balance in the second currency.
     */
    public static BigDecimal getTransactionsTotalPaymentMethodSec(BillItem.PaymentMethod method) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Transaction t : nonNull(AppStorage.TransactionHandler.getAll(method))) {
            if (t.getAmountSec() != null) {
                sum = sum.add(t.getAmountSec());
            }
        }
        return sum;
    }

    //------------------------------------------------------------------------------------------
    // Value of one stored bill item
    //------------------------------------------------------------------------------------------

    /**
     * The item's value rounded to two places with the configured rounding mode; the unit price
     * is the price on demand for price-on-demand items, otherwise the stored current price.
     */
    public static BigDecimal getSumOfItemFormattedBD(BillItemOlD item) {
        BigDecimal sum = isPriceOnDemand(item) ? statisticalSumOfItemDemant(item) : statisticalSumOfItem(item);
        return sum.setScale(SCALE, PrefUtils.getRoundingMode());
    }

    /**
     * Value of the item from its stored current price: discounted unit price times the amount
     * plus the half-serving surcharge. Example: price 100, amount 2, discount 10 gives 180.
     */
    public static BigDecimal statisticalSumOfItem(BillItemOlD item) {
        return total(item, discounted(item, orZero(item.getCurrentPrice())));
    }

    /**
     * The same from the item's price on demand.
     */
    public static BigDecimal statisticalSumOfItemDemant(BillItemOlD item) {
        return total(item, discounted(item, orZero(item.getPriceOnDemand())));
    }

    private static BigDecimal unitPrice(BillItemOlD item) {
        return isPriceOnDemand(item) ? orZero(item.getPriceOnDemand()) : orZero(item.getCurrentPrice());
    }

    /**
     * Unit price less the item's discount in percent.
     */
    private static BigDecimal discounted(BillItemOlD item, BigDecimal unit) {
        BigDecimal discount = item.getDiscount();
        if (discount == null || BillingUtils.isZero(discount)) {
            return unit;
        }
        return unit.multiply(BillingUtils.getDiscount(discount));
    }

    /**
     * Unit price times the amount (a missing amount counts as one) plus, for half servings, the
     * half-serving share of the unit price for each of them, as BillingUtils prices open bills.
     */
    private static BigDecimal total(BillItemOlD item, BigDecimal unit) {
        BigDecimal amount = item.getAmount() == null ? BigDecimal.ONE : item.getAmount();
        BigDecimal sum = unit.multiply(amount);
        if (item.ismHalfPriceNew()) {
            sum = sum.add(PrefUtils.getHalfServingPrice().multiply(unit).multiply(item.getmHalfPriceNew()));
        }
        return sum;
    }

    /**
     * Asks the price-list item; without it a non-zero price on demand decides.
     */
    private static boolean isPriceOnDemand(BillItemOlD item) {
        PriceListItem priceListItem = priceListItemOf(item);
        if (priceListItem != null) {
            return priceListItem.isPriceOnDemand();
        }
        return item.getPriceOnDemand() != null && item.getPriceOnDemand().compareTo(BigDecimal.ZERO) != 0;
    }

    private static PriceListItem priceListItemOf(BillItemOlD item) {
        try {
            return item.getPriceListItem();
        } catch (Exception e) {
            return null;
        }
    }

    private static BigDecimal orZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    //------------------------------------------------------------------------------------------
    // Stats rows and their items
    //------------------------------------------------------------------------------------------

    private static boolean isStorno(Stats stat) {
        return STORNO.equalsIgnoreCase(stat.getPayment());
    }

    /**
     * The items of one payment or cancellation: those already moved to BillItemOlD and those
     * still in BillItem (copied into the BillItemOlD form). Items of a payment that were
     * cancelled are left out; a cancellation's own items are all cancelled ones.
     */
    public static List<BillItemOlD> itemsOf(Stats stat) {
        boolean storno = isStorno(stat);
        List<BillItemOlD> items = new ArrayList<>();

        for (BillItemOlD old : nonNull(AppStorage.BillItemOldHandler.getBillItemsByStatsId(stat.getId()))) {
            if (storno || !old.isCancelled()) {
                items.add(old);
            }
        }

        List<BillItem> active = null;
        try {
            active = AppStorage.get().getBillItemDao().queryForEq("idStats", stat.getId());
        } catch (Exception e) {
            App.log(e);
        }
        for (BillItem billItem : nonNull(active)) {
            if (storno || !billItem.isCancelled()) {
                BillItemOlD copy = new BillItemOlD();
                copy.cloneFromBillItem(billItem);
                items.add(copy);
            }
        }
        return items;
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
