package cz.fenviren.ecoparkingcz.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The rules the jobs rest on, through AppStorage's handlers on Robolectric's SQLite: the open
 * shift and the open bill are the rows holding the sentinel end / close date; lists keep to the
 * app type and leave out deleted rows; a soft delete hides a row that stays stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStorageTest {

    @Before
    public void freshDatabase() {
        // the helper is static: open this test's database, not the one of the test before
        AppStorage.reset();
    }

    @Test
    public void openShiftAndOpenBillAreTheRowsHoldingTheSentinel() {
        assertNull(AppStorage.WorkShiftHandler.getLast());
        AppStorage.WorkShiftHandler.ensureWorkShift();
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        assertNotNull(shift);
        assertEquals(WorkShift.DEFAULT_END_TIME, shift.getEnd());
        // a running shift is kept
        AppStorage.WorkShiftHandler.ensureWorkShift();
        assertEquals(1, AppStorage.WorkShiftHandler.getAll().size());

        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Table 1").sectionID(3).workShiftID(shift.getId()).build());
        assertNotNull(bill);
        Bill stored = AppStorage.BillHandler.getBill(bill.getBillID());
        assertEquals(Bill.DEFAULT_CLOSE_TIME, stored.getDateClosed());
        assertFalse(stored.isPaid());
        assertEquals(1, AppStorage.BillHandler.getAll().size());
        assertEquals(1, AppStorage.BillHandler.allBills(3).size());
        assertEquals(1, AppStorage.BillHandler.allBillByScreenId(10003).size());
        assertTrue(AppStorage.BillHandler.getAllBillsPaidInWorkShift(shift.getId()).isEmpty());

        // paying writes the real close time: the bill leaves the open lists, joins the shift's paid
        stored.setDateClosed(new Date());
        AppStorage.BillHandler.update(stored);
        assertTrue(AppStorage.BillHandler.getAll().isEmpty());
        assertTrue(AppStorage.BillHandler.allBills(3).isEmpty());
        List<Bill> paid = AppStorage.BillHandler.getAllBillsPaidInWorkShift(shift.getId());
        assertEquals(1, paid.size());
        assertTrue(paid.get(0).isPaid());
        // saving a closed bill again keeps it closed
        AppStorage.BillHandler.createOrUpdate(paid.get(0));
        assertTrue(AppStorage.BillHandler.getBill(bill.getBillID()).isPaid());

        // the shift ends: no running shift, and the next one is a new row
        AppStorage.WorkShiftHandler.endShift();
        assertNull(AppStorage.WorkShiftHandler.getLast());
        assertNotEquals(WorkShift.DEFAULT_END_TIME, AppStorage.WorkShiftHandler.getWorkShift(shift.getId()).getEnd());
        AppStorage.WorkShiftHandler.ensureWorkShift();
        assertNotEquals(shift.getId(), AppStorage.WorkShiftHandler.getLast().getId());
        assertEquals(2, AppStorage.WorkShiftHandler.getAll().size());
    }

    @Test
    public void listsKeepToTheAppTypeAndSoftDeleteHidesARow() throws Exception {
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        PriceListItem hour = item(group, "Hour", 40);
        PriceListItem day = item(group, "Day", 200);
        PriceListItem inactive = item(group, "Night", 100);
        inactive.setActive(false);
        AppStorage.PriceListItemHandler.update(inactive);
        // a row of no app type (as an older backup brings it) stays out of the app's lists
        PriceListItem foreign = new PriceListItem(group.getGroupID(), 0, "Foreign", 10, false, 0, "", "");
        AppStorage.get().getPriceListItemDao().create(foreign);

        assertEquals(names(hour, day), names(AppStorage.PriceListItemHandler.getActive()));
        assertEquals(names(hour, day, inactive), names(AppStorage.PriceListItemHandler.getAll()));
        assertEquals(names(hour, day), names(AppStorage.PriceListItemHandler.getAllItems(1)));
        assertEquals(1, AppStorage.GroupHandler.getAllGroupsThisAppType().size());

        AppStorage.PriceListItemHandler.delete(day);
        assertEquals(names(hour), names(AppStorage.PriceListItemHandler.getActive()));
        assertEquals(names(hour, inactive), names(AppStorage.PriceListItemHandler.getAll()));
        // the row is still stored and marked
        assertTrue(AppStorage.PriceListItemHandler.getItem(day.getId()).isDeleted());

        // deleting the group hides it and every item in it
        AppStorage.GroupHandler.deleteGroup(group);
        assertTrue(AppStorage.GroupHandler.getAllGroupsThisAppType().isEmpty());
        assertTrue(AppStorage.PriceListItemHandler.getAll().isEmpty());
        assertNotNull(AppStorage.GroupHandler.getGroup(group.getGroupID()));

        // a bill flagged deleted stays out of the active bills
        Bill kept = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("A").sectionID(1).build());
        Bill hidden = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("B").sectionID(1).build());
        hidden.setDeleted(true);
        AppStorage.BillHandler.update(hidden);
        List<Bill> active = AppStorage.BillHandler.getAllActive();
        assertEquals(1, active.size());
        assertEquals(kept.getBillID(), active.get(0).getBillID());
        assertEquals(2, AppStorage.BillHandler.getAll().size());
    }

    private static PriceListItem item(Group group, String name, double price) {
        PriceListItem item = new PriceListItem(group.getGroupID(), 0, name, price, false, 0, "", "");
        return AppStorage.PriceListItemHandler.createOrUpdate(item);
    }

    private static List<String> names(PriceListItem... items) {
        List<String> names = new ArrayList<>();
        for (PriceListItem item : items) {
            names.add(item.getNameOnBill());
        }
        return names;
    }

    private static List<String> names(List<PriceListItem> items) {
        List<String> names = new ArrayList<>();
        for (PriceListItem item : items) {
            names.add(item.getNameOnBill());
        }
        return names;
    }
}
