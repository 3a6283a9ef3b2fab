package cz.fenviren.ecoparkingcz.core.backup;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A backup the app writes (ExportUtils, INTERNAL) is listed, read back (importDatabaseFile) and
 * restored by AppStorage.loadBackup: the rows and settings are those at the export again, and
 * what changed after it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportUtilsTest {

    /** Counts the restore steps that AppStorage.loadBackup reports, and keeps their errors. */
    public static class Progress extends BackupPreferenceFragment {
        final AtomicInteger steps = new AtomicInteger();
        final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());

        @Override
        public void increaseCounter() {
            steps.incrementAndGet();
        }

        @Override
        public void processException(Exception e) {
            errors.add(e);
            steps.incrementAndGet();
        }
    }

    @Before
    public void freshDatabase() {
        AppStorage.reset();
    }

    @Test
    public void exportThenImportRestoresTheRows() throws Exception {
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        PriceListItem hour = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Hour", 40, false, 0, "", ""));
        Bill open = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Open").sectionID(1).workShiftID(shift.getId()).build());
        Bill paid = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Paid").sectionID(1).workShiftID(shift.getId()).build());
        paid.setDateClosed(new Date());
        AppStorage.BillHandler.update(paid);
        BillItem item = new BillItem.Builder().billID(paid.getBillID()).itemID(hour.getId()).amount(new BigDecimal("2")).currentPrice(new BigDecimal("40")).build();
        item.setPaid(true);
        AppStorage.BillItemHandler.create(item);
        AppStorage.TransactionHandler.create(new BigDecimal("80"), BillItem.PaymentMethod.CASH);
        PrefUtils.setBillHeader("Parking Lot 7");

        ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.INTERNAL);
        File[] backups = ExportUtils.getAvailableBackups();
        assertEquals(1, backups.length);

        // what happens after the backup is undone by the restore
        AppStorage.BillHandler.deleteBill(open);
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Day", 200, false, 0, "", ""));
        AppStorage.WorkShiftHandler.endShift();
        PrefUtils.setBillHeader("Other");

        ImportFile backup = ExportUtils.importDatabaseFile(backups[0].getAbsolutePath());
        Progress progress = new Progress();
        AppStorage.loadBackup(backup, progress);
        idleUntil("the restore ran its steps", () -> progress.steps.get() >= 43);
        assertEquals("restore errors: " + progress.errors, 0, progress.errors.size());
        assertEquals(43, progress.steps.get());

        assertEquals("Parking Lot 7", PrefUtils.getBillHeader());
        assertEquals(shift.getId(), AppStorage.WorkShiftHandler.getLast().getId());
        List<Bill> openBills = AppStorage.BillHandler.getAllActive();
        assertEquals(1, openBills.size());
        assertEquals("Open", openBills.get(0).getName());
        List<Bill> paidBills = AppStorage.BillHandler.getAllBillsPaidInWorkShift(shift.getId());
        assertEquals(1, paidBills.size());
        assertEquals(paid.getBillID(), paidBills.get(0).getBillID());
        List<BillItem> items = AppStorage.BillItemHandler.allItemsByBill(paid.getBillID());
        assertEquals(1, items.size());
        assertEquals(0, new BigDecimal("2").compareTo(items.get(0).getAmount()));
        List<PriceListItem> priceList = AppStorage.PriceListItemHandler.getActive();
        assertEquals(1, priceList.size());
        assertEquals("Hour", priceList.get(0).getNameOnBill());
        assertEquals(1, AppStorage.GroupHandler.getAllGroupsThisAppType().size());
        List<Transaction> transactions = AppStorage.TransactionHandler.getAll(BillItem.PaymentMethod.CASH);
        assertEquals(1, transactions.size());
        assertEquals(0, new BigDecimal("80").compareTo(transactions.get(0).getAmount()));
        assertNotNull(AppStorage.UserHandler.getUser(user.getId()));
        assertTrue(AppStorage.UserHandler.getUser(user.getId()).getName().equals("Anna"));
    }
}
