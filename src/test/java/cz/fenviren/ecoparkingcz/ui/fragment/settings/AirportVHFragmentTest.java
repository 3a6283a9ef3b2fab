package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.preference.CheckBoxPreference;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Header;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Payment;
import cz.fenviren.ecoparkingcz.core.client.FTP.FTPUpload;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.FtpStub;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Date;

/**
 * The airport screen opened from the settings host: airport mode needs its module; the FTP server
 * its fields name gets the sales report the app wrote, by the plain type's upload and by the FTPS
 * type's upload, as the shift end sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AirportVHFragmentTest {

    @AfterClass
    public static void stopServer() {
        FtpStub.stop();
    }

    @Test
    public void airportModeIsRefusedWithoutTheModule() {
        AirportVHFragment airport = SettingsScreens.openHeader(SettingsScreens.openHost(), AirportVHFragment.class);
        SettingsScreens.click(airport, "use_on_airport");

        assertFalse(((CheckBoxPreference) airport.findPreference("use_on_airport")).isChecked());
        assertFalse(PrefUtils.isAirport());
        assertEquals(App.getStr(R.string.dont_have_modul), ShadowToast.getTextOfLatestToast());
    }

    /** Types the server into the airport screen and writes a sale's rows as the payment does. */
    private static File salesReportForTheServerTheSettingsName() throws Exception {
        AirportVHFragment airport = SettingsScreens.openHeader(SettingsScreens.openHost(), AirportVHFragment.class);
        SettingsScreens.type(airport, "partner_code", "P042");
        SettingsScreens.type(airport, "ftp_address", FtpStub.start());
        SettingsScreens.type(airport, "ftp_user", FtpStub.USER);
        SettingsScreens.type(airport, "ftp_password", FtpStub.PASSWORD);

        Header head = new Header();
        head.setTAX_TYPE("DP");
        head.setSALE_AMT_CZK(new BigDecimal("80"));
        head.setTRANS_DATE(new Date());
        head.setTRANS_NO("7");
        App.logToFileAirport(head.getSum());
        Payment pay = new Payment();
        pay.setTRANS_NO("7");
        pay.setPAY_AMOUNT("80.00");
        pay.setPAY_CURRENCY("CZK");
        pay.setPAY_TYPE("CASH");
        App.logToFileAirport(pay.getSum());
        return new File(Environment.getExternalStorageDirectory(), "export_airport.csv");
    }

    @Test
    public void plainTypeUploadSendsTheSalesReport() throws Exception {
        File report = salesReportForTheServerTheSettingsName();
        new FTPUpload().upload(PrefUtils.getFtpServer(), PrefUtils.getFtpUser(), PrefUtils.getFtpPassword(), "20260101_P042_1", report);

        byte[] received = Files.readAllBytes(new File(FtpStub.home(), "20260101_P042_1").toPath());
        assertArrayEquals(Files.readAllBytes(report.toPath()), received);
        assertTrue(new String(received).startsWith("H;7;"));
        assertTrue(new String(received).contains(";P042;"));
        assertTrue(FtpStub.SECURE.get("20260101_P042_1"));
    }

    @Test
    public void ftpsTypeUploadSendsTheSalesReport() throws Exception {
        File report = salesReportForTheServerTheSettingsName();
        new FTPUpload().uloadFile(PrefUtils.getFtpServer(), PrefUtils.getFtpUser(), PrefUtils.getFtpPassword(), "20260101_P042_2", report);

        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(FtpStub.home(), "20260101_P042_2").toPath()));
        assertTrue(FtpStub.SECURE.get("20260101_P042_2"));
    }

    @Test
    public void ftpsTypeUploadWithAWrongPasswordFails() throws Exception {
        File report = salesReportForTheServerTheSettingsName();
        try {
            new FTPUpload().uloadFile(PrefUtils.getFtpServer(), PrefUtils.getFtpUser(), "wrong", "20260101_P042_3", report);
            fail("the upload reports success");
        } catch (Exception expected) {
        }
        assertFalse(new File(FtpStub.home(), "20260101_P042_3").exists());
    }
}
