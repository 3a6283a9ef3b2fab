package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment.ExportDestination;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The companion app's intents to WebViewActivity: "back_up" writes backups into the folder it
 * names, "bimport" restores the backup at the path it names.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppStorage.reset();
    }

    private static WebViewActivity start(int extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(extra), value);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void backUpWritesBackupsIntoTheFolderNamed() throws Exception {
        AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Gate 3").sectionID(1).build());
        File folder = temp.newFolder("companion");

        WebViewActivity activity = start(R.string.back_up, folder.getAbsolutePath());
        idleUntil("waited in vain", activity::isFinishing);

        assertEquals(ExportDestination.EXTERNAL, PrefUtils.getExportDestination());
        File[] backups = ExportUtils.getAvailableBackups();
        assertTrue(backups.length >= 2);
        assertEquals(folder, backups[0].getParentFile());
        assertEquals("Gate 3", ExportUtils.importDatabaseFile(backups[0].getAbsolutePath()).getEntities().getBills().get(0).getName());
    }

    @Test
    public void bimportRestoresTheBackupAtThePathNamed() throws Exception {
        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Gate 3").sectionID(1).build());
        File backup = ExportUtils.makeNewBackUp(ExportDestination.INTERNAL);
        AppStorage.BillHandler.deleteBill(bill);

        WebViewActivity activity = start(R.string.bimport, backup.getAbsolutePath());
        idleUntil("waited in vain", () -> AppStorage.BillHandler.getAllActive().size() == 1);
        assertEquals("Gate 3", AppStorage.BillHandler.getAllActive().get(0).getName());
        idleUntil("waited in vain", activity::isFinishing);
    }
}
