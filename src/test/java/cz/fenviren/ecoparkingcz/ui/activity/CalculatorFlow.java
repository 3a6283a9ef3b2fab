/*
 * Shared steps of the calculator tests: a logged cashier with a running shift, the four VAT rates
 * the keypad's VAT keys stand for, the Sunmi built-in printer for bills (its stand-in records what
 * is printed), and a sale typed on the keypad of CalculatorActivity and paid in its pay dialog.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sunmi.impl.V1Printer;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.CalculatorStatsActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorFragment;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public final class CalculatorFlow {

    private CalculatorFlow() {
    }

    /** Cashier Eva (all permissions) in a running shift, VAT 21, 15, 10 and 0 %, bills printed. */
    public static User cashierWithShift() {
        V1Printer.SENT.clear();
        User user = User.UserBuilder.newBuilder().withName("Eva").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        user.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        for (String rate : new String[]{"21", "15", "10", "0"}) {
            VAT vat = new VAT();
            vat.setName("DPH " + rate);
            vat.setVat(new BigDecimal(rate));
            AppStorage.VATHandler.createOrUpdate(vat);
        }
        PrefUtils.setVatPayer(true);
        PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
        PrefUtils.setPrintingBills(true);
        PrefUtils.setBillFooter("Diky");
        return user;
    }

    /**
     * CalculatorActivity as Android starts it in a new process (the calculator keeps its running
     * bill in static fields). A spinner tells its listener of the selection when it is laid out,
     * as on a device (Robolectric's shadow would call it at once).
     */
    public static CalculatorActivity start() throws ReflectiveOperationException {
        Field sum = CalculatorFragment.class.getDeclaredField("sSum");
        sum.setAccessible(true);
        sum.set(null, BigDecimal.ZERO);
        Field items = CalculatorFragment.class.getDeclaredField("listBillItems");
        items.setAccessible(true);
        items.set(null, new ArrayList<>());
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CalculatorActivity activity = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Types on the keypad: digits as strings, other keys by their id. */
    public static void type(CalculatorActivity activity, Object... keys) {
        int[] digits = {R.id.cal_0, R.id.cal_1, R.id.cal_2, R.id.cal_3, R.id.cal_4, R.id.cal_5, R.id.cal_6, R.id.cal_7, R.id.cal_8, R.id.cal_9};
        for (Object key : keys) {
            if (key instanceof String) {
                for (char c : ((String) key).toCharArray()) {
                    activity.findViewById(digits[c - '0']).performClick();
                }
            } else {
                activity.findViewById((Integer) key).performClick();
            }
        }
    }

    /** Types the digits and presses the VAT key (1..4). */
    public static void enter(CalculatorActivity activity, String digits, int vatKey) {
        type(activity, digits);
        int[] vats = {R.id.vat_1, R.id.vat_2, R.id.vat_3, R.id.vat_4};
        activity.findViewById(vats[vatKey - 1]).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the print key and answers the pay dialog with the button (cash = positive). */
    public static void pay(CalculatorActivity activity, DialogAction button) throws InterruptedException {
        activity.findViewById(R.id.cal_print).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment pay = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(CalculatorPayDialog.TAG);
        MaterialDialog dialog = (MaterialDialog) pay.getDialog();
        dialog.getActionButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The calculator statistics up to the end of today, picked as the user picks the end date. */
    public static void untilToday(CalculatorStatsActivity stats) {
        stats.findViewById(R.id.stat_item_to).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) stats.getSupportFragmentManager().findFragmentByTag("DatePicker");
        Calendar today = Calendar.getInstance();
        stats.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    public static String awaitPrinted(String text) throws InterruptedException {
        try {
            DeviceTests.idleUntil("printed: " + text, () -> V1Printer.getPrintedText().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in: " + V1Printer.getPrintedText());
        }
        return V1Printer.getPrintedText();
    }
}
