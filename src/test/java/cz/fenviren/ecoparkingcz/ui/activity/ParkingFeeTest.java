package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fee rules of ParkingActivity.computeFee on tickets as ParkingActivityFragment and Testing
 * write them (entry time, car type, prepaid digit, price-list item) and on the parking settings:
 * free time, started units, paid days and hours, the special price and prepaid hours.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingFeeTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    /** Monday 4 March 2024 (plus days) at the given time. */
    private static Date at(int plusDays, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, 4 + plusDays, hour, minute);
        return c.getTime();
    }

    private static String ticket(Date entry, int carType, int prepaid, int priceListItem) {
        return entry.getTime() + "" + carType + prepaid + "." + priceListItem;
    }

    private static double fee(Date entry, Date exit) {
        return ParkingActivity.computeFee(ticket(entry, 1, 0, -1), exit);
    }

    @Test
    public void freeTimeThenStartedUnits() {
        ParkingFlow.tariff("30", "20", "15", "23:59", "50", "1000", "00:00", "00:00");
        Date in = at(0, 10, 0);
        assertEquals(0.0, fee(in, at(0, 10, 15)), 0.0);
        assertEquals(20.0, fee(in, at(0, 10, 16)), 0.0);
        assertEquals(20.0, fee(in, at(0, 10, 45)), 0.0);
        assertEquals(40.0, fee(in, at(0, 10, 46)), 0.0);
        // VIP and resident tickets are free
        assertEquals(0.0, ParkingActivity.computeFee(ticket(in, 3, 0, -1), at(0, 18, 0)), 0.0);
        assertEquals(0.0, ParkingActivity.computeFee(ticket(in, 5, 0, -1), at(0, 18, 0)), 0.0);
    }

    @Test
    public void onlyPaidDaysAndHoursAreCharged() {
        ParkingFlow.tariff("60", "40", "0", "23:59", "50", "1000", "08:00", "18:00");
        ParkingSettingsEntity settings = new ParkingSettingsEntity();
        List<Days> days = new ArrayList<>(settings.getDays());
        for (Days d : days) {
            if (d.getDay() == Calendar.SATURDAY || d.getDay() == Calendar.SUNDAY) {
                d.setPaid(false);
            } else {
                d.setPaid(true);
            }
            if (d.getDay() == Calendar.TUESDAY) {
                // Tuesday's hours run over midnight
                d.setPracOd("22:00");
                d.setPracDo("06:00");
            }
        }
        settings.setDays(days);

        assertEquals(40.0, fee(at(0, 17, 0), at(0, 19, 0)), 0.0);
        assertEquals(0.0, fee(at(0, 19, 0), at(1, 7, 0)), 0.0);
        // Friday 17:30 to Monday 8:30: half an hour on each paid day, one started hour
        assertEquals(40.0, fee(at(4, 17, 30), at(7, 8, 30)), 0.0);
        // Tuesday 23:00 to Wednesday 1:00 in Tuesday's night hours
        assertEquals(80.0, fee(at(1, 23, 0), at(2, 1, 0)), 0.0);
    }

    @Test
    public void specialPriceAfterItsStart() {
        ParkingFlow.tariff("60", "40", "0", "17:30", "50", "1000", "06:00", "22:00");
        PriceListItem van = AppStorage.PriceListItemHandler.create(new PriceListItem(0, 0, "Dodavka", 60, false, 0, "", ""));

        assertEquals(80.0, fee(at(0, 17, 0), at(0, 19, 0)), 0.0);
        assertEquals(50.0, fee(at(0, 17, 31), at(0, 21, 0)), 0.0);
        // the special price covers its day; the next morning is charged per hour
        assertEquals(90.0, fee(at(0, 18, 0), at(1, 7, 0)), 0.0);
        // nothing in paid hours that day
        assertEquals(0.0, fee(at(0, 22, 30), at(0, 23, 30)), 0.0);
        // a price-list item keeps its own price
        assertEquals(60.0, ParkingActivity.computeFee(ticket(at(0, 18, 0), 1, 0, van.getId()), at(0, 19, 0)), 0.0);
        // Testing's special ticket paid the special price at the entrance
        assertEquals(0.0, ParkingActivity.computeFee(ticket(at(0, 18, 0), 2, 0, -1), at(0, 21, 0)), 0.0);
        assertEquals(40.0, ParkingActivity.computeFee(ticket(at(0, 18, 0), 2, 0, -1), at(1, 7, 0)), 0.0);
    }

    @Test
    public void prepaidHoursAreCovered() {
        ParkingFlow.tariff("60", "40", "0", "17:30", "50", "1000", "00:00", "00:00");
        // three hours prepaid at the entrance, as makeTicketPrepaid stores them
        Date in = at(0, 10, 0);
        prepaid(in, 3 * 40);
        assertEquals(0.0, ParkingActivity.computeFee(ticket(in, 1, 1, -1), at(0, 12, 59)), 0.0);
        assertEquals(40.0, ParkingActivity.computeFee(ticket(in, 1, 1, -1), at(0, 13, 30)), 0.0);
        // two days prepaid by a car Testing marked special (it came after 17:30)
        Date evening = at(0, 18, 0);
        prepaid(evening, 48 * 40);
        assertEquals(0.0, ParkingActivity.computeFee(ticket(evening, 2, 1, -1), at(2, 17, 0)), 0.0);
        assertEquals(40.0, ParkingActivity.computeFee(ticket(evening, 2, 1, -1), at(2, 18, 30)), 0.0);
    }

    private static void prepaid(Date start, double price) {
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(ParkingActivity.getWorkShift().getId());
        billing.setStart(new Date(start.getTime()));
        billing.setType(1);
        billing.setPaymentSubscription(1);
        billing.setPriceListItem(-1);
        billing.setPrice(price);
        AppStorage.StatHandler.createOrUpdateBilling(billing);
    }
}
