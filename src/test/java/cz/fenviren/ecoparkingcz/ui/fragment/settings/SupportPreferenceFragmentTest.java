package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.monetplus.blueterm.MonetBTAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The payment terminal's communication log for the acquirer. After the terminal was tried
 * from its settings screen, the service entry of the support screen (three long presses on "web",
 * code 123) writes the logged messages to MPOSkomunikace.csv and offers the file for sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPreferenceFragmentTest {

    @Test
    public void serviceExportWritesTheTerminalLogAsCsv() throws Exception {
        DeviceTests.pairBlueterm("00:11:22:33:44:55");
        PrefUtils.setTerminalUsed(true);
        PrefUtils.setTypePaymentTerminal("Ingenico");
        PrefUtils.setMACTerminal("00:11:22:33:44:55");
        MonetBTAPI.REQUESTS.clear();
        PaymentTerminalFragment terminal = shownScreen(openSettings(PaymentTerminalFragment.class), PaymentTerminalFragment.class);
        tap(terminal, "try_terminal");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("the handshake was answered", () -> MonetBTAPI.REQUESTS.size() == 2);
        Thread.sleep(200);

        SettingsOldActivity settings = openSettings(SupportPreferenceFragment.class);
        tap(shownScreen(settings, SupportPreferenceFragment.class), "ContactBussinessDepartment");
        View web = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL);
        for (int i = 0; i < 3; i++) {
            web.performLongClick();
        }
        AlertDialog service = ShadowAlertDialog.getLatestAlertDialog();
        findEditText(service.getWindow().getDecorView()).setText("123");
        service.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        String csv = new String(Files.readAllBytes(new File(stream.getPath()).toPath()), StandardCharsets.UTF_8);
        String[] rows = csv.split("\r\n");
        assertEquals("\"ČAS\",\"ZPRÁVA\",\"SMĚR KOMUNIKACE\"", rows[0]);
        // the last four rows: this try's requests and the terminal's answers
        int n = rows.length;
        assertTrue(rows[n - 4], rows[n - 4].contains("command=MBCA_INFO, address=00:11:22:33:44:55") && rows[n - 4].endsWith(",\"Z PEXESA\""));
        assertTrue(rows[n - 3], rows[n - 3].contains("TransactionOut{resultCode=0") && rows[n - 3].endsWith(",\"Z TERMINÁLU\""));
        assertTrue(rows[n - 2], rows[n - 2].contains("command=MBCA_HANDSHAKE"));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
