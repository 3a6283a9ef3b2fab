package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Test helper: stores a car's exit as the parking screen (ParkingActivity) stores it, through
 * AppStorage.StatHandler.createOrUpdateBilling.
 */
final class ParkingExits {

    private ParkingExits() {
    }

    /**
     * Removes the exits stored so far: the app's database helper is static and outlives a test.
     */
    static void clear() throws SQLException {
        AppStorage.get().getBillingDao().deleteBuilder().delete();
    }

    /** The given hour of the day that many days back. */
    static Calendar daysBack(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * One exit: payment 1 = cash, 2 = card; a resident (customer id, not 0) parks free under
     * price-list item 0, a customer's ticket without an item has -1.
     */
    static void bill(int daysBack, int hour, int minutes, long payment, double price, int resident) {
        BillingEntity billing = new BillingEntity();
        billing.setWorkShiftId(1);
        billing.setIdZam(resident);
        billing.setType(resident != 0 ? 5 : 1);
        billing.setPriceListItem(resident != 0 ? 0 : -1);
        billing.setPrice(price);
        billing.setPayment(payment);
        Date start = daysBack(daysBack, hour).getTime();
        billing.setStart(start);
        billing.setEnd(new Date(start.getTime() + minutes * 60000L));
        AppStorage.StatHandler.createOrUpdateBilling(billing);
    }
}
