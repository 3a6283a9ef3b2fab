package cz.fenviren.ecoparkingcz.ui.fragment;

import static cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * J23: the tariff set in the parking settings is the one the parking screen charges on exit.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceParkingFragmentTest {

    @Test
    public void aTariffChangedInTheSettingsChangesTheFeeOnExit() {
        // a customer's ticket without a price-list item: Wednesday 08:00, out at 11:00
        Calendar entrance = Calendar.getInstance();
        entrance.set(2024, Calendar.MAY, 15, 8, 0, 0);
        entrance.set(Calendar.MILLISECOND, 0);
        String ticket = entrance.getTimeInMillis() + "10.-1";
        Date exit = new Date(entrance.getTimeInMillis() + 3 * 60 * 60 * 1000L);
        // as installed: 90 free minutes, then 40 a started hour
        assertEquals(80.0, ParkingActivity.computeFee(ticket, exit), 0.001);

        PreferenceParkingFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), PreferenceParkingFragment.class);
        type(screen, "fee", "25");
        type(screen, "unit", "30");
        type(screen, "free_time", "0");

        assertEquals("25", screen.findPreference("fee").getSummary());
        assertEquals("30 minut", screen.findPreference("unit").getSummary());
        // six started half hours at 25
        assertEquals(150.0, ParkingActivity.computeFee(ticket, exit), 0.001);
    }
}
