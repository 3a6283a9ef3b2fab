package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.BackupServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.BackupSettingsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * The backup screen as the settings host opens it: a backup made to a chosen folder and imported
 * again from the screen's list restores bills, items and settings and restarts the app; without
 * the backup module the interval and the backup at shift end stay as the code allows.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupPreferenceFragmentTest {

    private BackupSettingsActivity activity;
    private BackupPreferenceFragment fragment;

    @Before
    public void setUp() {
        AppStorage.reset();
        // the user allowed the storage access the screen asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a new app process starts the import's static step count afresh and PrefUtils on this
        // run's preferences; the test JVM keeps what an earlier test left
        ReflectionHelpers.setStaticField(PrefUtils.class, "prefs", null);
        ReflectionHelpers.setStaticField(BackupPreferenceFragment.class, "counter", 0);
        ReflectionHelpers.setStaticField(BackupPreferenceFragment.class, "totalCount", 44);
    }

    private void open() {
        activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        fragment = (BackupPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.blank_layout);
    }

    @Test
    public void backupToAFolderAndImportRestoresBillsItemsAndSettings() throws Exception {
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        PriceListItem hour = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Hour", 40, false, 0, "", ""));
        Bill paid = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Paid").sectionID(1).workShiftID(shift.getId()).build());
        paid.setDateClosed(new Date());
        AppStorage.BillHandler.update(paid);
        BillItem item = new BillItem.Builder().billID(paid.getBillID()).itemID(hour.getId()).amount(new BigDecimal("2")).currentPrice(new BigDecimal("40")).build();
        item.setPaid(true);
        AppStorage.BillItemHandler.create(item);
        PrefUtils.setBillHeader("Parking Lot 7");
        open();

        // external storage: the folder chooser opens at the export folder, "choose" takes it
        fragment.findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment chooser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("optional-identifier");
        ((MaterialDialog) chooser.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File folder = new File(PrefUtils.getExternalStorage());
        assertTrue(folder.isDirectory());

        fragment.findPreference(PrefUtils.DB_EXPORT).performClick();
        ListPreference importPref = (ListPreference) fragment.findPreference(PrefUtils.DB_IMPORT);
        // the export's toast, then the import list shows the new backup
        DeviceTests.idleUntil("waited in vain", () -> importPref.getEntries().length == 1);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.export_successful)));
        assertEquals(1, folder.list().length);

        // changed after the backup
        AppStorage.BillHandler.deleteBill(paid);
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Day", 200, false, 0, "", ""));
        PrefUtils.setBillHeader("Other");

        // import: the list shows the backup in the folder; picking it restores and restarts
        importPref.performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).getDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
        DeviceTests.idleUntil("waited in vain", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // the restart comes when every restore step is done
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Parking Lot 7", PrefUtils.getBillHeader());
        List<Bill> paidBills = AppStorage.BillHandler.getAllBillsPaidInWorkShift(shift.getId());
        assertEquals(1, paidBills.size());
        List<BillItem> items = AppStorage.BillItemHandler.allItemsByBill(paid.getBillID());
        assertEquals(1, items.size());
        assertEquals(0, new BigDecimal("2").compareTo(items.get(0).getAmount()));
        List<PriceListItem> priceList = AppStorage.PriceListItemHandler.getActive();
        assertEquals(1, priceList.size());
        assertEquals("Hour", priceList.get(0).getNameOnBill());
        assertNotNull(AppStorage.UserHandler.getUser(user.getId()));
    }

    @Test
    public void failedExportClosesItsProgressDialog() throws Exception {
        // the chosen backup folder cannot be written (a file stands where it was)
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        assertTrue(card.createNewFile());
        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.EXTERNAL);
        PrefUtils.setExternalStorage(new File(card, "backup").getPath());
        open();

        fragment.findPreference(PrefUtils.DB_EXPORT).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        DeviceTests.idleUntil("waited in vain", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(activity.getString(R.string.export_failed)));
        assertFalse(progress.isShowing());
    }

    @Test
    public void withoutTheBackupModuleCloudIntervalAndShiftEndStayRestricted() {
        // the key a registration leaves when the licence server refuses it
        PrefUtils.setLicenceKey("FAKELICENCE");
        PrefUtils.setBackupInterval(7);
        open();

        assertFalse(fragment.findPreference(PrefUtils.BACKUP_TYPE_CLOUD).isEnabled());
        assertEquals(activity.getString(R.string.free_backup), fragment.findPreference("pref_finance_category").getSummary());

        // the interval dialog: confirming keeps the free 30 days
        fragment.findPreference("pref_backup_interval").performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog intervalDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        intervalDialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(30, PrefUtils.getBackupInterval());
        assertEquals(activity.getString(R.string.paid_bachup), ShadowToast.getTextOfLatestToast());

        // the backup at shift end switches itself off again
        SwitchPreferenceCompat shiftEnd = (SwitchPreferenceCompat) fragment.findPreference(PrefUtils.BACKUP_SHIFT_END);
        shiftEnd.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shiftEnd.isChecked());
        assertFalse(PrefUtils.getBackUpShiftEnd());
        assertEquals(activity.getString(R.string.please_contact_us_for_more_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void monthlyAgreementSendsOneCloudBackupPerInterval() throws Exception {
        StubServers.start();
        BackupServer.STORED.clear();
        try {
            // the key a registration leaves when the licence server refuses it
            PrefUtils.setLicenceKey("FAKELICENCE");
            AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Gate 3").sectionID(1).build());
            open();
            assertFalse(ExportUtils.shouldExecuteMonthlyExport());
            fragment.findPreference(PrefUtils.MONTHLY_BACKUP_AGREEMENT).performClick();
            assertTrue(ExportUtils.shouldExecuteMonthlyExport());

            // what the login runs then
            ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.CLOUD);
            PrefUtils.setLastMonthlyBackupTime();
            DeviceTests.idleUntil("waited in vain", () -> BackupServer.STORED.size() == 1);
            assertEquals("/backup.php", BackupServer.STORED.get(0).path);
            assertEquals("FAKELICENCE", BackupServer.STORED.get(0).licence);
            assertTrue(BackupServer.STORED.get(0).content().contains("Gate 3"));
            assertFalse(ExportUtils.shouldExecuteMonthlyExport());
        } finally {
            StubServers.stop();
        }
    }
}
