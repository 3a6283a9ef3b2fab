package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ParkingStatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * The time-of-day chart has a column for each hour with the number of cars parked in it,
 * counted from the exits the parking screen stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingStatTimeActivityTest {

    @Test
    public void columnsCountTheCarsParkedInEachHour() throws Exception {
        // yesterday 09:00-11:30 and 10:00-10:30, a resident 10:00-12:00; two days back 14:00-15:00
        ParkingExits.clear();
        ParkingExits.bill(1, 9, 150, 1L, 80.0, 0);
        ParkingExits.bill(1, 10, 30, 2L, 40.0, 0);
        ParkingExits.bill(1, 10, 120, 0L, 0.0, 7);
        ParkingExits.bill(2, 14, 60, 1L, 40.0, 0);

        SettingsOldActivity host = SettingsScreens.openHost();
        SettingsScreens.click(SettingsScreens.openHeader(host, ParkingStatFragment.class), "static_by_time_of_the_day");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ParkingStatTimeActivity chart = Robolectric.buildActivity(ParkingStatTimeActivity.class, intent).setup().get();

        assertEquals("[9=1, 10=3, 11=2, 12=1, 14=1, 15=1]", counts(chart));
    }

    @Test
    public void aStayOverTheLastNightOfAMonthCountsOnBothDays() throws Exception {
        ParkingExits.clear();
        BillingEntity night = new BillingEntity();
        night.setPriceListItem(-1);
        night.setStart(new Date(2024 - 1900, Calendar.JANUARY, 31, 22, 0, 0));
        night.setEnd(new Date(2024 - 1900, Calendar.FEBRUARY, 1, 2, 0, 0));
        AppStorage.StatHandler.createOrUpdateBilling(night);

        ParkingStatTimeActivity chart = Robolectric.buildActivity(ParkingStatTimeActivity.class).setup().get();
        chart.findViewById(R.id.od).performClick();
        chart.onDateSet(null, 2024, Calendar.JANUARY, 30);
        chart.findViewById(R.id.doTime).performClick();
        chart.onDateSet(null, 2024, Calendar.FEBRUARY, 2);
        assertEquals("[0=1, 1=1, 2=1, 22=1, 23=1]", counts(chart));
    }

    @Test
    public void aStayEndingOnTheSameDayOfALaterMonthCountsItsFirstEvening() throws Exception {
        ParkingExits.clear();
        BillingEntity month = new BillingEntity();
        month.setPriceListItem(-1);
        month.setStart(new Date(2024 - 1900, Calendar.JANUARY, 5, 22, 0, 0));
        month.setEnd(new Date(2024 - 1900, Calendar.FEBRUARY, 5, 2, 0, 0));
        AppStorage.StatHandler.createOrUpdateBilling(month);

        ParkingStatTimeActivity chart = Robolectric.buildActivity(ParkingStatTimeActivity.class).setup().get();
        chart.findViewById(R.id.od).performClick();
        chart.onDateSet(null, 2024, Calendar.JANUARY, 4);
        chart.findViewById(R.id.doTime).performClick();
        chart.onDateSet(null, 2024, Calendar.FEBRUARY, 6);
        // 30 whole days between, plus the first evening and the last night
        String counts = counts(chart);
        assertTrue(counts, counts.startsWith("[0=31, 1=31, 2=31, 3=30,") && counts.endsWith(", 21=30, 22=31, 23=31]"));
    }

    /** "hour=cars" of each column that has a value. */
    private static String counts(ParkingStatTimeActivity chart) {
        List<Column> columns = ((ColumnChartView) chart.findViewById(R.id.recyclerView)).getColumnChartData().getColumns();
        assertEquals(24, columns.size());
        List<String> counts = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            if (!columns.get(hour).getValues().isEmpty()) {
                counts.add(hour + "=" + (int) columns.get(hour).getValues().get(0).getValue());
            }
        }
        return counts.toString();
    }
}
