package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.backup.ImportFile;
import cz.fenviren.ecoparkingcz.core.client.backup.AvailableBackupsResponse;
import cz.fenviren.ecoparkingcz.core.client.backup.BackupApiCalls;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.BackupServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The help centre sends the database to support: the backup with the type, description and HWID
 * the user's device gives reaches the backup server's stand-in, which lists it for the licence and
 * returns it by its link; the backup destination chosen before is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterOfHelpFragmentTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        BackupServer.STORED.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void databaseSentToSupportReachesTheCloudAndComesBack() throws Exception {
        SettingsOldActivity host = SettingsScreens.openHost();
        AppStorage.reset();
        // the key a registration leaves when the licence server refuses it
        PrefUtils.setLicenceKey("FAKELICENCE");
        AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Support case").sectionID(1).build());

        CenterOfHelpFragment help = SettingsScreens.openHeader(host, CenterOfHelpFragment.class);
        SettingsScreens.click(help, "pref_send_database");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_support_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.support_description)).setText("Tisk nejde");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        DeviceTests.idleUntil("waited in vain", () -> BackupServer.STORED.size() == 1);
        DeviceTests.idleUntil("waited in vain", () -> host.getString(R.string.export_successful).equals(ShadowToast.getTextOfLatestToast()));

        BackupServer.Stored sent = BackupServer.STORED.get(0);
        assertEquals("/backup-service.php", sent.path);
        assertEquals(host.getResources().getStringArray(R.array.support_types)[1], sent.type);
        assertEquals("Tisk nejde", sent.description);
        assertEquals(PrefUtils.getFakeHwid(), sent.hwid);
        assertEquals("FAKELICENCE", sent.licence);
        assertTrue(sent.content().contains("Support case"));
        assertEquals(BackupPreferenceFragment.ExportDestination.INTERNAL, PrefUtils.getExportDestination());

        // the cloud's list for the licence, and the backup read back from its link
        AvailableBackupsResponse list = BackupApiCalls.getAvailableBackupsSync();
        assertEquals(1, list.getSingleBackupResponse().size());
        assertEquals(sent.fileName, list.getSingleBackupResponse().get(0).getFilename());
        ImportFile back = ExportUtils.importDatabaseFile(list.getSingleBackupResponse().get(0).getLink());
        assertEquals("Support case", back.getEntities().getBills().get(0).getName());
    }
}
