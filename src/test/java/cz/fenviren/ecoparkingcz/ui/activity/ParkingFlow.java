/*
 * Shared steps of the parking tests: a device with the Sunmi built-in printer (a bill printer type
 * the printer settings offer on Sunmi terminals; its stand-in records what is printed), a tariff
 * set through ParkingSettingsEntity, the login from LoginActivity into ParkingActivity, the
 * dialogs of the parking screen and the QR scanner handed the text a camera would read.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public final class ParkingFlow {

    private ParkingFlow() {
    }

    /**
     * A fresh device: the preferences and the database of this test, the Sunmi printer for bills
     * and tickets, and a tariff of 40 per started hour, no free time, every day paid all day, no
     * special price (it would start after 23:59), penalty 1000.
     */
    public static void freshDevice() {
        // PrefUtils keeps the preferences of the test before: each test has its own, which the
        // settings screens write.
        ReflectionHelpers.setStaticField(PrefUtils.class, "prefs", null);
        AppStorage.reset();
        PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
        PrefUtils.setBillEsc(false);
        PrefUtils.setEetUse(false);
        PrefUtils.setTerminalUsed(false);
        PrefUtils.setUsePriceList(false);
        V1Printer.SENT.clear();
        tariff("60", "40", "0", "23:59", "50", "1000", "00:00", "00:00");
    }

    /**
     * The tariff as the parking settings store it: unit in minutes, fee per unit, free time in
     * minutes, special price start and fee, penalty, and the same paid hours on every day.
     */
    static void tariff(String unit, String fee, String freeMinutes, String specialOd, String feeSpecial, String penalty,
                       String open, String close) {
        ParkingSettingsEntity settings = new ParkingSettingsEntity();
        settings.setUnit(unit);
        settings.setFee(fee);
        settings.setFree(String.valueOf(Integer.parseInt(freeMinutes) * 60 * 1000));
        settings.setSpecialOd(specialOd);
        settings.setFeeSpecial(feeSpecial);
        settings.setPenalty(penalty);
        List<Days> days = new ArrayList<>();
        for (int d = 1; d <= 7; d++) {
            Days day = new Days();
            day.setDay(d);
            day.setPaid(true);
            day.setPracOd(open);
            day.setPracDo(close);
            days.add(day);
        }
        settings.setDays(days);
    }

    /**
     * LoginActivity: the default administrator (password 123), opening cash and car count, then
     * the ParkingActivity it starts.
     */
    public static ParkingActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView users = login.findViewById(R.id.login_users);
        shadowOf(users).performItemClick(0);
        ShadowLooper.idleMainLooper();
        MaterialDialog password = latestDialog();
        password.getInputEditText().setText("123");
        positive(password);
        typeAndConfirm("500");
        typeAndConfirm("0");
        Intent started = shadowOf(login).getNextStartedActivity();
        assertNotNull("login starts the parking screen", started);
        assertEquals(ParkingActivity.class.getName(), started.getComponent().getClassName());
        ParkingActivity parking = Robolectric.buildActivity(ParkingActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return parking;
    }

    private static void typeAndConfirm(String value) {
        MaterialDialog dialog = latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_text)).setText(value);
        positive(dialog);
    }

    public static MaterialDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    public static void positive(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void negative(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Picks a row of the list the parking dialogs show (customer type, vehicle type).
     */
    public static void pick(MaterialDialog dialog, int position) {
        ListView list = (ListView) dialog.findViewById(R.id.list);
        shadowOf(list).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    public static void click(ParkingActivity parking, int id) {
        View button = parking.findViewById(id);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The QR scanner the parking screen started reads qr (the camera's callback gets it); its
     * result goes back to the parking screen.
     */
    static void scan(ParkingActivity parking, String qr) {
        ShadowActivity.IntentForResult request = shadowOf(parking).getNextStartedActivityForResult();
        assertNotNull("the QR scanner is started", request);
        assertEquals(QRcodeActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<QRcodeActivity> scanner = Robolectric.buildActivity(QRcodeActivity.class, request.intent).setup();
        scanner.get().handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
        returnResult(parking, request, scanner.get());
    }

    static void returnResult(ParkingActivity parking, ShadowActivity.IntentForResult request, android.app.Activity child) {
        assertTrue("the started screen finished", child.isFinishing());
        ShadowActivity shadowChild = shadowOf(child);
        shadowOf(parking).receiveResult(request.intent, shadowChild.getResultCode(), shadowChild.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The content of the last QR code the printer printed.
     */
    public static String lastPrintedQr() {
        String qr = null;
        synchronized (V1Printer.SENT) {
            for (String entry : V1Printer.SENT) {
                if (entry.startsWith("qr:")) {
                    qr = entry.substring(entry.indexOf(':', 3) + 1);
                }
            }
        }
        assertNotNull("a ticket with a QR code was printed", qr);
        return qr;
    }
}
