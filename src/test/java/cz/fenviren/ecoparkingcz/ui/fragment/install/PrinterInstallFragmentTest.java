package cz.fenviren.ecoparkingcz.ui.fragment.install;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EthernetPrinter;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallStepperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The printer step of the install wizard (shown directly: the licence step before it is not
 * passed here). Bill printing is switched on, the printer's address entered and validated, and the
 * step's test button prints on the network printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterInstallFragmentTest {

    private EthernetPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = EthernetPrinter.start("127.0.0.1");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void billPrinterIsSetUpValidatedAndTested() throws Exception {
        InstallStepperActivity wizard = Robolectric.buildActivity(InstallStepperActivity.class).setup().get();
        wizard.getSupportFragmentManager().beginTransaction()
                .replace(R.id.stepper_container, new PrinterInstallFragment()).commitNow();
        ShadowLooper.idleMainLooper();

        wizard.findViewById(R.id.use_bill).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PrefUtils.printingBills());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.test_button).getVisibility());
        assertEquals(PrinterType.ETHERNET, PrefUtils.getPrinterTypeBills());

        wizard.findViewById(R.id.choose_ip).performClick();
        MaterialDialog address = (MaterialDialog) ShadowDialog.getLatestDialog();
        address.getInputEditText().setText("127.0.0.1");
        address.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("the printer was validated", () -> printer.getMac().replace('-', ':').equals(PrefUtils.getLocalPrinterPay()));
        TextView shownAddress = wizard.findViewById(R.id.choose_ip_value);
        idleUntil("its address is shown", () -> "127.0.0.1".equals(shownAddress.getText().toString()));

        wizard.findViewById(R.id.test_button).performClick();
        byte[] job = printer.awaitJobs(1, 10000).get(0);
        assertTrue(EthernetPrinter.text(job, "Cp852").contains(App.getStr(R.string.printer_service_test).trim()));
    }

    /** Showing the step and switching bill and order printing on keeps the printer types saved before. */
    @Test
    public void savedPrinterTypesAreKept() {
        PrefUtils.setPrinterTypeBills(PrinterType.BLUETOOTH);
        PrefUtils.setPrinterTypeOrders(PrinterType.BLUETOOTH);
        InstallStepperActivity wizard = Robolectric.buildActivity(InstallStepperActivity.class).setup().get();
        wizard.getSupportFragmentManager().beginTransaction()
                .replace(R.id.stepper_container, new PrinterInstallFragment()).commitNow();
        wizard.findViewById(R.id.use_bill).performClick();
        wizard.findViewById(R.id.use_bill2).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(PrinterType.BLUETOOTH, PrefUtils.getPrinterTypeBills());
        assertEquals(PrinterType.BLUETOOTH, PrefUtils.getPrinterTypeOrders());
    }
}
