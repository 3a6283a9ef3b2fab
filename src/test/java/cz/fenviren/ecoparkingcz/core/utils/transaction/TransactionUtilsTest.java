package cz.fenviren.ecoparkingcz.core.utils.transaction;

import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * The shift's sums, from bills paid through BillingUtils (its Stats rows and paid items) and a
 * cancellation written as the bill screen writes it: per payment method, the turnover, the second
 * currency, the cancellations, the discounts and the turnover and VAT per VAT rate, whether the
 * items are still in BillItem or already moved to BillItemOlD.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionUtilsTest {

    private int shiftId;
    private PriceListItem hour;
    private PriceListItem washing;

    @Before
    public void paidShift() {
        AppStorage.reset();
        AppCache.clearCache();
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        shiftId = AppStorage.WorkShiftHandler.getLast().getId();
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        hour = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Hour", 40, false, 0, "", ""));
        washing = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Washing", 100, false, 0, "", ""));
    }

    @Test
    public void shiftSumsByMethodCurrencyCancellationDiscountAndVatRate() {
        // 2 hours cash (80 at 21 %), moved to BillItemOlD as at the end of a shift
        pay(BillItem.PaymentMethod.CASH, false, item(hour, "2", "21", "0"));
        AppStorage.BillItemOldHandler.moveStats();
        // washing by card with 10 % off (90 at 15 %)
        pay(BillItem.PaymentMethod.CARD, false, item(washing, "1", "15", "10"));
        // one hour paid in the second currency (40 at 21 %)
        pay(BillItem.PaymentMethod.CASH, true, item(hour, "1", "21", "0"));
        // one hour cancelled
        Stats storno = new Stats();
        storno.setPayment("Storno");
        storno.setTime(new Date());
        storno.setWorkShiftId(shiftId);
        storno.setAppType(PrefUtils.getAppType().toString());
        storno = AppStorage.StatsHandler.createStat(storno);
        BillItem cancelled = item(hour, "1", "21", "0");
        cancelled.setCancelled(true);
        cancelled.setIdStats(storno.getId());
        AppStorage.BillItemHandler.create(cancelled);

        assertMoney("80.00", TransactionUtils.getSumForShiftByMethod(shiftId, BillItem.PaymentMethod.CASH.toString()));
        assertMoney("90.00", TransactionUtils.getSumForShiftByMethod(shiftId, BillItem.PaymentMethod.CARD.toString()));
        assertMoney("0", TransactionUtils.getSumForShiftByMethod(shiftId, BillItem.PaymentMethod.TICKET.toString()));
        assertMoney("170.00", TransactionUtils.getSumForShiftNew(shiftId));
        assertMoney("40.00", TransactionUtils.getSumForShiftOtherCurrency(shiftId));
        assertMoney("40.00", TransactionUtils.getSumForShiftByMethod(shiftId, "Storno"));
        assertMoney("10.00", TransactionUtils.getSumForShiftDiscount(shiftId));

        Map<BigDecimal, TransactionUtils.WorkShiftVatRates> rates = TransactionUtils.getVatRatesInWorkShiftStat(shiftId);
        assertEquals(2, rates.size());
        TransactionUtils.WorkShiftVatRates vat15 = rates.get(new BigDecimal("15.00"));
        TransactionUtils.WorkShiftVatRates vat21 = rates.get(new BigDecimal("21.00"));
        assertMoney("90.00", vat15.getPriceSum());
        assertMoney("11.74", vat15.getVatSum());
        assertMoney("120.00", vat21.getPriceSum());
        assertMoney("20.83", vat21.getVatSum());

        // another shift's payments stay out
        AppStorage.WorkShiftHandler.endShift();
        AppStorage.WorkShiftHandler.startShift();
        pay(BillItem.PaymentMethod.CASH, false, item(hour, "3", "21", "0"));
        assertMoney("80.00", TransactionUtils.getSumForShiftByMethod(shiftId, BillItem.PaymentMethod.CASH.toString()));
    }

    private static BillItem item(PriceListItem priceListItem, String amount, String vat, String discount) {
        return new BillItem.Builder().itemID(priceListItem.getId()).amount(new BigDecimal(amount))
                .currentPrice(priceListItem.getPrice()).currentVat(new BigDecimal(vat))
                .discount(new BigDecimal(discount)).build();
    }

    /** A new bill with the item, paid the way the pay buttons pay it. */
    private static void pay(BillItem.PaymentMethod method, boolean secondCurrency, BillItem item) {
        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Bill").sectionID(1).build());
        item.setBillID(bill.getBillID());
        AppCache.BillItemHandler.create(item);
        PexesoActivity.setHelpCurrency(secondCurrency);
        BillingUtils.payFromDJ(bill, method);
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }
}
