package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.stubs.EmailRelay;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.ParkingStatcActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The address set in the parking statistics settings is the one the statistics report is
 * mailed to.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingStatFragmentTest {

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void theReportGoesToTheAddressSetInTheSettings() throws Exception {
        StubServers.start();
        EmailRelay.MAILS.clear();
        SettingsOldActivity host = SettingsScreens.openHost();
        ParkingStatFragment screen = SettingsScreens.openHeader(host, ParkingStatFragment.class);
        SettingsScreens.click(screen, "static_set_email");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(" manager@parking.test ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the screen shows the address when it is opened again
        host.onBackPressed();
        ShadowLooper.idleMainLooper();
        screen = SettingsScreens.openHeader(host, ParkingStatFragment.class);
        assertEquals("manager@parking.test", screen.findPreference("static_set_email").getSummary());

        SettingsScreens.click(screen, "static_by_time");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ParkingStatcActivity stats = Robolectric.buildActivity(ParkingStatcActivity.class, intent).setup().get();
        // the totals are counted on a thread of their own
        idleUntil("the totals were counted", () -> ((TextView) stats.findViewById(R.id.totalPrice)).length() > 0);
        stats.findViewById(R.id.email).performClick();
        MaterialDialog send = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("manager@parking.test", send.getInputEditText().getText().toString());
        send.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("the mail was sent", () -> !EmailRelay.MAILS.isEmpty());
        assertEquals(1, EmailRelay.MAILS.size());
        assertEquals("manager@parking.test", EmailRelay.MAILS.get(0).get("to"));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
