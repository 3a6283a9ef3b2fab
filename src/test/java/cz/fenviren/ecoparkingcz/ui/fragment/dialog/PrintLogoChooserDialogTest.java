package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import static cz.fenviren.ecoparkingcz.DeviceTests.openSettings;
import static cz.fenviren.ecoparkingcz.DeviceTests.shownScreen;
import static cz.fenviren.ecoparkingcz.DeviceTests.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EthernetPrinter;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PrintPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The print logo. On the printer screen the logo is switched on and a .bmp picked in the
 * chooser; the test print then carries the logo as an ESC/POS raster image before its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintLogoChooserDialogTest {

    private EthernetPrinter printer;

    @Before
    public void setUp() throws Exception {
        printer = EthernetPrinter.start("127.0.0.1");
        PrefUtils.setPrintBillsIP("127.0.0.1");
    }

    @After
    public void tearDown() {
        printer.stop();
    }

    @Test
    public void chosenLogoIsPrintedBeforeTheText() throws Exception {
        File logo = new File(Environment.getExternalStorageDirectory(), "logo.bmp");
        writeBlackBmp(logo, 16, 2);
        SettingsOldActivity activity = openSettings(PrintPreferenceFragment.class);
        PrintPreferenceFragment screen = shownScreen(activity, PrintPreferenceFragment.class);

        tap(screen, PrefUtils.PRINT_LOGO_BILL);
        tap(screen, PrefUtils.PRINT_LOGO_PATH);
        ListView files = findList(((DialogFragment) activity.getFragmentManager().findFragmentByTag("LOGO_CHOOSER")).getDialog().getWindow().getDecorView());
        int position = 0;
        while (!"logo.bmp".equals(files.getAdapter().getItem(position).toString())) {
            position++;
        }
        shadowOf(files).performItemClick(position);
        ShadowLooper.idleMainLooper();
        assertEquals(logo.getPath(), PrefUtils.getLogoPath());

        tap(screen, PrefUtils.PRINT_TEST_BILLS);
        byte[] job = printer.awaitJobs(1, 10000).get(0);

        // code page, then GS v 0: 2 bytes a row, 2 rows, every dot black; then the text
        byte[] raster = {0x1B, 't', 18, 0x1D, 'v', '0', 0, 2, 0, 2, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        assertArrayEquals(raster, Arrays.copyOf(job, raster.length));
        assertTrue(EthernetPrinter.text(job, "Cp852").substring(raster.length).startsWith(App.getStr(R.string.printer_service_test).trim()));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A 24-bit BMP of the given size, all black. */
    private static void writeBlackBmp(File file, int width, int height) throws Exception {
        int rowSize = (width * 3 + 3) / 4 * 4;
        ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bmp.array());
        }
    }
}
