package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.EetTestSupport;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EetServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

/**
 * EET settings (EetActivity, opened from the settings host): the certificate, premises, register
 * and DIC are checked against the EET service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EetActivityTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServers.start();
        EetServer.RECEIVED.clear();
        EetTestSupport.noEetRecords();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    /** Opens EetActivity through the EET header of the settings host. */
    private EetActivity openFromSettings() {
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class).setup().get();
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            if ("EET".equals(String.valueOf(header.getTitle(settings.getResources())))) {
                headers.performItemClick(null, i, i);
            }
        }
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(EetActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EetActivity.class, started).setup().get();
    }

    /** Picks the file in the certificate chooser the screen's button opens. */
    private static void chooseCertificate(EetActivity eet, String name) {
        eet.findViewById(R.id.eet_button).performClick();
        ShadowLooper.idleMainLooper();
        FileChooserDialog chooser = (FileChooserDialog) eet.getSupportFragmentManager().findFragmentByTag("optional-identifier");
        MaterialDialog list = (MaterialDialog) chooser.getDialog();
        chooser.onSelection(list, null, list.getItems().indexOf(name), name);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void configuredCertificateIsValidatedByTheService() throws Exception {
        EetActivity eet = openFromSettings();
        EetTestSupport.keystore(Environment.getExternalStorageDirectory(), "firma.p12", "heslo1", "CZ00000019");
        ((EditText) eet.findViewById(R.id.eet_provozovna)).setText("11");
        ((EditText) eet.findViewById(R.id.eet_pokladna)).setText("P1");
        ((EditText) eet.findViewById(R.id.eet_dic)).setText("CZ00000019");
        ((EditText) eet.findViewById(R.id.eet_password)).setText("heslo1");
        // no DIC on the receipt; the sales stay in the usual mode
        eet.findViewById(R.id.dic_on_bill).performClick();
        chooseCertificate(eet, "firma.p12");

        eet.findViewById(R.id.eet_check).performClick();
        // the service's answer to the checking message; the main currency is not the koruna here
        idleUntil("asked to switch the main currency", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(((CheckBox) eet.findViewById(R.id.useit)).isChecked());
        assertTrue(PrefUtils.isEetUse());
        assertEquals(new File(eet.getFilesDir(), "firma.p12").getPath(), PrefUtils.getEetWay());
        Map<String, String> sent = EetServer.RECEIVED.get(0);
        assertEquals("true", sent.get("overeni"));
        assertEquals("0", sent.get("kod"));
        assertEquals("CZ00000019|11|P1|0", sent.get("dic_popl") + "|" + sent.get("id_provoz") + "|" + sent.get("id_pokl") + "|" + sent.get("rezim"));
        assertFalse(PrefUtils.isShowDIC());
    }

    /** A certificate the screen was opened with as a file link is the one kept once validated. */
    @Test
    public void certificateOpenedAsAFileIsKeptOnceValidated() throws Exception {
        File p12 = EetTestSupport.keystore(Environment.getExternalStorageDirectory(), "firma.p12", "heslo1", "CZ00000019");
        PrefUtils.setEetProvozovna("11");
        PrefUtils.setEetPokladna("P1");
        PrefUtils.setDic("CZ00000019");
        PrefUtils.setEetPassword("heslo1");
        EetActivity eet = Robolectric.buildActivity(EetActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(p12))).setup().get();

        eet.findViewById(R.id.eet_check).performClick();
        idleUntil("asked to switch the main currency", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(PrefUtils.isEetUse());
        assertEquals(new File(eet.getFilesDir(), "firma.p12").getPath(), PrefUtils.getEetWay());
    }

    @Test
    public void wrongPasswordOrDicIsNotValidated() throws Exception {
        EetActivity eet = openFromSettings();
        EetTestSupport.keystore(Environment.getExternalStorageDirectory(), "firma.p12", "heslo1", "CZ00000019");
        ((EditText) eet.findViewById(R.id.eet_dic)).setText("CZ12");
        ((EditText) eet.findViewById(R.id.eet_password)).setText("jine-heslo");
        chooseCertificate(eet, "firma.p12");

        // the keystore does not open: nothing is sent
        eet.findViewById(R.id.eet_check).performClick();
        assertEquals(eet.getString(R.string.wrong_certifi), ShadowToast.getTextOfLatestToast());
        assertTrue(EetServer.RECEIVED.isEmpty());

        // signed well, but the service refuses the DIC
        ((EditText) eet.findViewById(R.id.eet_password)).setText("heslo1");
        eet.findViewById(R.id.eet_check).performClick();
        idleUntil("the service answered", () -> eet.getString(R.string.not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", EetServer.RECEIVED.get(0).get("kod"));
        assertFalse(((CheckBox) eet.findViewById(R.id.useit)).isChecked());
        assertFalse(PrefUtils.isEetUse());
    }

    @Test
    public void unsentRecordsAreResentFromTheMenu() throws Exception {
        File p12 = EetTestSupport.keystore(RuntimeEnvironment.getApplication().getFilesDir(), "firma.p12", "heslo1", "CZ00000019");
        PrefUtils.setEetWay(p12.getPath());
        PrefUtils.setEetPassword("heslo1");
        PrefUtils.setDic("CZ00000019");
        // a signed sale stays unsent until the service confirms it
        new EET().makeSoapFromListBillItemsCall(new BigDecimal("50"));
        assertEquals(1, AppStorage.EETHandler.getAllUnsended().size());

        EetActivity eet = Robolectric.buildActivity(EetActivity.class).setup().get();
        shadowOf(eet).clickMenuItem(R.id.eet_resend);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        idleUntil("the record was sent", () -> AppStorage.EETHandler.getAllUnsended().isEmpty());
        Map<String, String> sent = EetServer.RECEIVED.get(0);
        assertEquals("false", sent.get("prvni_zaslani"));
        assertEquals("50.00", sent.get("celk_trzba"));
        assertEquals(39, sent.get("fik").length());
    }
}
