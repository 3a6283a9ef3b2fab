package cz.fenviren.ecoparkingcz.ui.fragment;

import static cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens.type;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Date;

/**
 * The tariff set in the parking settings is the one the parking screen charges on exit.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceParkingFragmentTest {

    /** A customer's ticket without a price-list item: Wednesday 08:00, out at 11:00. */
    private String ticket;
    private Date exit;

    /**
     * The tariff as installed (PrefUtils keeps its preferences from test to test): 40 a started
     * hour after 90 free minutes, weekdays paid from 05:30 to 20:00.
     */
    @Before
    public void installedTariff() {
        Calendar entrance = Calendar.getInstance();
        entrance.set(2024, Calendar.MAY, 15, 8, 0, 0);
        entrance.set(Calendar.MILLISECOND, 0);
        ticket = entrance.getTimeInMillis() + "10.-1";
        exit = new Date(entrance.getTimeInMillis() + 3 * 60 * 60 * 1000L);
        PrefUtils.setFee("40");
        PrefUtils.setUnit("60");
        PrefUtils.setFree("5400000");
        PrefUtils.setDays("");
    }

    @Test
    public void aTariffChangedInTheSettingsChangesTheFeeOnExit() {
        // as installed: 90 free minutes, then two started hours
        assertEquals(80.0, ParkingActivity.computeFee(ticket, exit), 0.001);

        PreferenceParkingFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), PreferenceParkingFragment.class);
        type(screen, "fee", "25");
        type(screen, "unit", "30");
        type(screen, "free_time", "0");

        assertEquals("25", screen.findPreference("fee").getSummary());
        assertEquals("30 " + screen.getString(R.string.minutes), screen.findPreference("unit").getSummary());
        // six started half hours at 25
        assertEquals(150.0, ParkingActivity.computeFee(ticket, exit), 0.001);
    }

    @Test
    public void anEmptyUnitKeepsTheTariff() {
        PreferenceParkingFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), PreferenceParkingFragment.class);
        type(screen, "unit", "");

        assertEquals("60 " + screen.getString(R.string.minutes), screen.findPreference("unit").getSummary());
        assertEquals(80.0, ParkingActivity.computeFee(ticket, exit), 0.001);
    }

    @Test
    public void theHoursOfADaySetInTheSettingsAreTheOnlyOnesCharged() {
        PreferenceParkingFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), PreferenceParkingFragment.class);

        // Wednesday paid from 10:00 to 20:00: free until 09:30, then only 10:00-11:00 is charged
        setDay(screen, 10, 20, true);
        assertEquals(screen.getString(R.string.is_open) + ": 10:00 - 20:00", screen.findPreference("wednesday").getSummary().toString());
        assertEquals(40.0, ParkingActivity.computeFee(ticket, exit), 0.001);
        // a day that is not paid costs nothing
        setDay(screen, 10, 20, false);
        assertEquals(0.0, ParkingActivity.computeFee(ticket, exit), 0.001);
    }

    /** Wednesday's opening and closing hour in the two time pickers, then paid or not. */
    private static void setDay(PreferenceParkingFragment screen, int from, int to, boolean paid) {
        SettingsScreens.click(screen, "wednesday");
        for (int hour : new int[]{from, to}) {
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        MaterialDialog question = (MaterialDialog) ShadowDialog.getLatestDialog();
        question.getActionButton(paid ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
