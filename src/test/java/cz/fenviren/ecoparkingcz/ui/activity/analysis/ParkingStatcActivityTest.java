package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.stubs.EmailRelay;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ParkingStatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

/**
 * The parking statistics total the exits of a date range (cash, card, residents) and e-mail
 * the report through the e-mail relay.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingStatcActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        EmailRelay.MAILS.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void totalsTheExitsOfTheRangeAndMailsTheReport() throws Exception {
        // exits as the parking screen stores them: a ticket paid in cash, one by card, a resident
        // visit (free, price-list item 0) and a cash exit before the range
        ParkingExits.clear();
        ParkingExits.bill(3, 8, 180, 1L, 80.0, 0);
        ParkingExits.bill(2, 9, 180, 2L, 120.0, 0);
        ParkingExits.bill(1, 10, 90, 0L, 0.0, 7);
        ParkingExits.bill(10, 8, 60, 1L, 500.0, 0);

        SettingsOldActivity host = SettingsScreens.openHost();
        SettingsScreens.click(SettingsScreens.openHeader(host, ParkingStatFragment.class), "static_by_time");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ParkingStatcActivity stats = Robolectric.buildActivity(ParkingStatcActivity.class, intent).setup().get();

        // from five days back
        stats.findViewById(R.id.od).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) stats.getSupportFragmentManager().findFragmentByTag("DatePicker");
        Calendar from = ParkingExits.daysBack(5, 0);
        stats.onDateSet(picker, from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        awaitTotals(stats);

        assertEquals(3, ((RecyclerView) stats.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        String cash = text(stats, R.id.totalCash);
        String card = text(stats, R.id.totalCard);
        assertTrue(cash, cash.contains("80.00"));
        assertTrue(card, card.contains("120.00"));
        assertTrue(text(stats, R.id.totalPrice).contains("200.00"));
        // average stay of the customers and of the residents
        assertEquals("03:00", text(stats, R.id.totalTime));
        assertEquals("01:30", text(stats, R.id.totalRezident));

        stats.findViewById(R.id.email).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("boss@parking.test");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String sent = stats.getString(R.string.shift_stat_mail);
        idleUntil("the mail was sent", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, EmailRelay.MAILS.size());
        Map<String, String> mail = EmailRelay.MAILS.get(0);
        assertEquals("boss@parking.test", mail.get("to"));
        assertEquals("Parking", mail.get("subject"));
        String body = mail.get("body");
        assertTrue(body.contains("<td>" + cash + "</td>") && body.contains("<td>" + card + "</td>") && body.contains("<td>01:30</td>"));
    }

    @Test
    public void theEndDayCountsWholeAndTheFilterLeavesResidentsOut() throws Exception {
        ParkingExits.clear();
        ParkingExits.bill(3, 8, 60, 1L, 40.0, 0);
        ParkingExits.bill(2, 10, 60, 0L, 0.0, 7);
        ParkingExits.bill(2, 22, 90, 2L, 80.0, 0);
        ParkingExits.bill(1, 8, 60, 1L, 40.0, 0);
        ParkingStatcActivity stats = Robolectric.buildActivity(ParkingStatcActivity.class).setup().get();
        RecyclerView list = stats.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());

        // up to two days back: that whole day, 22:00-23:30 too
        stats.findViewById(R.id.doTime).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) stats.getSupportFragmentManager().findFragmentByTag("DatePicker");
        Calendar to = ParkingExits.daysBack(2, 0);
        stats.onDateSet(picker, to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        awaitTotals(stats);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("01:00", text(stats, R.id.totalRezident));

        // the first row of the filter is the residents
        shadowOf(stats).clickMenuItem(R.id.action_filter);
        MaterialDialog filter = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView rows = (ListView) filter.findViewById(R.id.listView);
        assertTrue(rows.isItemChecked(0));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        filter.getActionButton(DialogAction.POSITIVE).performClick();
        awaitTotals(stats);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("-", text(stats, R.id.totalRezident));
    }

    private static String text(ParkingStatcActivity stats, int id) {
        return ((TextView) stats.findViewById(id)).getText().toString();
    }

    private static void awaitTotals(ParkingStatcActivity stats) throws InterruptedException {
        stats.priceCount.join(10000);
        ShadowLooper.idleMainLooper();
    }
}
