/*
 * Groups static database access for work shifts, bills and price-list items into three nested
 * handler classes, each reaching its ORMLite DAO through AppStorage.get(). Most queries start from
 * the condition that withCurrentAppType(dao) returns and chain further filters onto it with and().
 * A bill counts as open while mDateClosed equals Bill.DEFAULT_CLOSE_TIME, and a shift while its
 * end equals WorkShift.DEFAULT_END_TIME, so the sentinel values written at creation drive every
 * later lookup. Nearly every method catches its own exceptions and reports failure as null, an
 * empty list, zero or nothing, so callers must check results; only the loadFromBackup methods let
 * SQLException reach the caller.
 */
package cz.fenviren.ecoparkingcz.core.database;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Class for handling database.
 */
public class AppStorage {

    /**
     * Work-shift lifecycle: startShift writes a row whose end is the DEFAULT_END_TIME sentinel,
     * getLast finds it again, and endShift replaces the sentinel with the current time.
     */
    public static class WorkShiftHandler {


        /**
         * Inserts the row when its id is new and updates it otherwise; a SQL failure is only
         * printed, so callers cannot tell whether the write happened.
         */
        public static void createOrUpdate(WorkShift workShift) {
            try {
                AppStorage.get().getWorkShiftDao().createOrUpdate(workShift);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Also uses createOrUpdate rather than a plain insert, so a shift carrying an existing id
         * overwrites that row; the same object is returned on success and null on any exception.
         */
        public static WorkShift create(WorkShift workShift) {
            try {

                AppStorage.get().getWorkShiftDao().createOrUpdate(workShift);
                return workShift;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Looks the row up by primary key alone, with no app-type condition; null both when no row
         * matches and when the query fails.
         */
        public static WorkShift getWorkShift(int idWorkShift) {
            try {
                return AppStorage.get().getWorkShiftDao().queryForId(idWorkShift);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns every shift of every app type; an empty list on failure, unlike getAllByType,
         * which returns null on failure.
         */
        public static List<WorkShift> getAll() {
            try {
                return AppStorage.get().getWorkShiftDao().queryForAll();
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Filters on the appType column with the value PrefUtils currently reports, so its result
         * changes when that preference changes.
         */
        public static List<WorkShift> getAllByType() {
            try {
                return AppStorage.get().getWorkShiftDao().queryForEq("appType", PrefUtils.getAppType());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Selects shifts that are open (end equals the sentinel) or whose end falls between the
         * epoch and DEFAULT_END_TIME_SAVE, then picks the last row in the order the query returns
         * them.
         */
        public static WorkShift getLast() {
            try {
                Dao<WorkShift, Integer> WorkShiftDao = AppStorage.get().getWorkShiftDao();
                Where<WorkShift, Integer> query = withCurrentAppType(WorkShiftDao).and()

                        .eq("end", WorkShift.DEFAULT_END_TIME)
                        .or()
                        .between("end", new Date(0), WorkShift.DEFAULT_END_TIME_SAVE);

                List<WorkShift> workShift = WorkShiftDao
                        .query(query
                                .prepare());
                // Three or more rows resolve the same way as two: with three results, lastIdx is 2
                // and the third row is returned. A single row is returned directly and an empty
                // list gives null.
                if (workShift != null)
                    if (workShift.size() == 1) {
                        return workShift.get(0);
                    } else if (workShift.isEmpty()) {
                        return null;
                    } else {
                        int lastIdx = workShift.size() - 1;
                        return workShift.get(lastIdx);
                    }
            } catch (Exception ignored) {
                // ignore
            }
            return null;
        }

        /**
         * The between condition on start is inclusive at both ends, so a shift starting exactly at
         * end is included; an empty list is returned on failure rather than null.
         */
        public static List<WorkShift> getWorkShiftsInBetween(Date start, Date end) {
            try {
                Dao<WorkShift, Integer> workShiftDao = AppStorage.get().getWorkShiftDao();
                Where<WorkShift, Integer> query = withCurrentAppType(workShiftDao).and()
                        .between("start", start, end);

                return workShiftDao.query(query.prepare());
            } catch (Exception ignored) {
                // ignore
            }

            return new ArrayList<>();
        }

        /**
         * A plain update that changes nothing when no row has the object's id; exceptions are
         * swallowed.
         */
        public static void update(WorkShift ConfirmedBill) {
            try {
                AppStorage.get().getWorkShiftDao().update(ConfirmedBill);
            } catch (Exception e) {
            }
        }

        /**
         * Depends on getLast to find the shift to close; any failure, including getLast returning
         * null, ends in the catch, which only shows a toast asking the user to end the shift
         * again.
         */
        public static void endShift() {
            try {
                WorkShift workshift = WorkShiftHandler.getLast();

                // The real time replaces the DEFAULT_END_TIME sentinel, which is what makes
                // ensureWorkShift treat this shift as finished afterwards.
                workshift.setEnd(new Date());
                WorkShiftHandler.update(workshift);
            } catch (Exception ex) {

                Toast.makeText(App.getContext(), "Something is wrong, please end the shift again", Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * A new shift gets the sentinel end so that getLast and ensureWorkShift recognise it as
         * the running one, and the current app type so it is found by type-filtered queries.
         */
        public static void startShift() {
            WorkShift workShift = new WorkShift();
            workShift.setStart(new Date());
            workShift.setEnd(WorkShift.DEFAULT_END_TIME);
            workShift.setAppType(PrefUtils.getAppType());
            WorkShiftHandler.create(workShift);
        }

        /**
         * Reuses idOldShift as the primary key; because create goes through createOrUpdate, an
         * existing row with that id is overwritten with a fresh start time and an open end instead
         * of a new row being added.
         */
        public static void startShift(int idOldShift) {
            WorkShift workShift = new WorkShift();
            workShift.setStart(new Date());
            workShift.setId(idOldShift);
            workShift.setEnd(WorkShift.DEFAULT_END_TIME);
            workShift.setAppType(PrefUtils.getAppType());
            WorkShiftHandler.create(workShift);
        }


        /**
         * Keeps exactly one running shift available: if the last shift still has the sentinel end
         * it is reused, otherwise (no shift or a closed one) a new shift is started.
         */
        public static void ensureWorkShift() {
            WorkShift workShift = getLast();
            if (workShift != null && workShift.getEnd().equals(WorkShift.DEFAULT_END_TIME))
                return;
            startShift();

        }

        /**
         * Bulk-deletes every shift of the given app type in one statement; failures are ignored,
         * so a partial or failed delete is not reported.
         */
        public static void remove(AppType appType) {
            try {
                DeleteBuilder<WorkShift, Integer> builder =
                        AppStorage.get().getWorkShiftDao().deleteBuilder();
                builder.where().eq("appType", appType);
                builder.delete();
            } catch (Exception e) {
                // ignore and do nothing
            }
        }

        /**
         * Inserts the backup rows in one batch call; the fragment's counter is increased even for
         * a null list, but a SQLException from the insert propagates before the counter changes.
         */
        public static void loadFromBackup(List<WorkShift> workShiftList, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            final Dao<WorkShift, Integer> workShiftDao =
                    AppStorage.get().getWorkShiftDao();

            if (workShiftList != null) {
                workShiftDao.create(workShiftList);
            }
            backupPreferenceFragment.increaseCounter();
        }
    }

    /**
     * Bill queries and writes; screenID and sectionID are linked by an offset of 10000 set in
     * createOrUpdate and create and undone in allBillByScreenId.
     */
    public static class BillHandler {

        /**
         * Closed bills (close date differs from the open sentinel) belonging to the given shift;
         * an empty list on failure.
         */
        public static List<Bill> getAllBillsPaidInWorkShift(int idWorkShift) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .ne("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("workShiftId", idWorkShift);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Open bills of one section; unlike allBillByScreenId, deleted bills are not excluded
         * here.
         */
        public static List<Bill> allBills(int sectionID) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("section", sectionID);
                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Open bills whose idEnclosedBill points to the given bill, i.e. bills linked under it.
         */
        public static List<Bill> getSubBills(int idBill) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("idEnclosedBill", idBill);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }



        /**
         * Only open, non-deleted bills match; getBillByGUIDAll drops the open condition and also
         * finds closed bills with that GUID.
         */
        public static Bill getBillByGUID(String guid) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("GUID", guid)
                        .and().eq("deleted", false);

                return BillDao
                        .queryForFirst(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        public static Bill getBillByGUIDAll(String guid) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("GUID", guid)
                        .and().eq("deleted", false);

                return BillDao
                        .queryForFirst(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Despite the name, sets the locked flag to the value of unlock on the open bill with this
         * GUID and saves it; nothing happens when no such bill exists or the query fails.
         */
        public static void getSubBillsUnlocked(String guidSubBill, boolean unlock) {
            Bill bill = null;
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(billDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("GUID", guidSubBill);

                bill = billDao
                        .queryForFirst(query
                                .prepare());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (bill != null) {
                bill.setLocked(unlock);
                update(bill);
            }
        }

        /**
         * Open bills flagged permanent, scoped by withCurrentAppType.
         */
        public static List<Bill> allPernamentBills() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("mPermanent", true);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * First open bill carrying this JacID; null when none matches or the query fails.
         */
        public static Bill getByJacId(int jacId) {
            try {
                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(billDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("JacID", jacId);

                return billDao
                        .queryForFirst(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Unlike allPernamentBills, this also returns closed permanent bills, and it writes to the
         * database while reading.
         */
        public static List<Bill> allPernamentBillsJac() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mPermanent", true);

                List<Bill> billList = BillDao
                        .query(query.prepare());

                for (int i = 0; i < billList.size(); i++) {
                    // Both -1 and 0 count as having no JacID.
                    if (billList.get(i).getJacID() == -1 || billList.get(i).getJacID() == 0) {
                        // assign a random four-digit JacID to bills that have none
                        char[] array = "1234567890".toCharArray();
                        StringBuilder s = new StringBuilder();
                        Random random = new Random();
                        for (int r = 0; r < 4; r++) {
                            s.append(array[random.nextInt(array.length)]);
                        }
                        // parseInt drops leading zeros, so a draw of 0427 becomes 427, and the
                        // results range from 0 to 9999; each changed bill is saved at once, and
                        // the returned list carries the new values.
                        billList.get(i).setJacID(Integer.parseInt(s.toString()));
                        update(billList.get(i));
                    }
                }
                return billList;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Reverses the offset applied on write: a bill in section 5 gets screenID 10005, so
         * allBillByScreenId(10005) queries section 5.
         */
        public static List<Bill> allBillByScreenId(int screenId) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("deleted", false)
                        .and().eq("section", screenId - 10000);
                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Primary-key lookup with no app-type or open-state condition.
         */
        public static Bill getBill(int idBill) {
            try {
                return AppStorage.get().getBillDao().queryForId(idBill);

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the last of the bills whose mOldBillID matches; an empty result makes get(-1)
         * throw, which the catch turns into null.
         */
        public static Bill getBillOld(int oldId) {
            try {
                List<Bill> billList = AppStorage.get().getBillDao().queryForEq("mOldBillID", oldId);
                return billList.get(billList.size() - 1);

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Matches on buttonProperties alone, with no app-type, open-state or deleted condition;
         * the first row wins when several match.
         */
        public static Bill getBillByPropertiesID(int idProperties) {
            try {
                List<Bill> bill = AppStorage.get().getBillDao().queryForEq("buttonProperties", idProperties);
                if (bill != null && !bill.isEmpty()) {
                    return bill.get(0);
                }

            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Same lookup narrowed by withCurrentAppType and by the bill name.
         */
        public static Bill getBillByPropertiesID(int idProperties, String jacName) {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("buttonProperties", idProperties)
                        .and().eq("name", jacName);

                List<Bill> bills = BillDao
                        .query(query.prepare());
                if (bills != null && !bills.isEmpty()) {
                    return bills.get(0);
                }

            } catch (Exception ignored) {
            }
            return null;
        }


        /**
         * Reuses the open non-virtual bill only when there is exactly one; with none, or with two
         * or more, a new permanent bill named default is created for the logged-in user.
         */
        public static Bill getDefaultBill() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().not().eq("name", "virtual");

                List<Bill> bills = BillDao
                        .query(query.prepare());
                if (bills != null && bills.size() == 1) {
                    return bills.get(0);
                }
            } catch (Exception ignored) {
                // ignore
            }

            Bill bill = new Bill();
            bill.setPermanent(true);
            bill.setName("default");
            // Without a logged-in user the id lookup throws, and null is returned instead of
            // saving a bill with no owner.
            try {
                bill.setUserId(PrefUtils.getLoggedUser().getId());
            } catch (Exception ignored) {
                // ignore and return null
                return null;
            }

            return BillHandler.createOrUpdate(bill);
        }

        /**
         * Updates an existing row only; all exceptions are swallowed.
         */
        public static void update(Bill bill) {
            try {
                AppStorage.get().getBillDao().update(bill);
            } catch (Exception ignored) {
                // ignore
            }
        }

        /**
         * Called for new and existing bills alike, and every call overwrites dateCreated with the
         * date from getBillDate combined with the current time by insertCurrentTimeToDate.
         */
        public static Bill createOrUpdate(Bill bill) {
            try {
                Date date = PrefUtils.getBillDate();
                bill.setDateCreated(PrefUtils.insertCurrentTimeToDate(date));
                if (bill.getAppType() == null) {
                    bill.setAppType(PrefUtils.getAppType());
                }

                // -2 means no screen assigned; the screen is derived from the section, e.g.
                // section 7 gives screenID 10007.
                if (bill.getScreenID() == -2) {
                    bill.setScreenID(bill.getSectionID() + 10000);
                }
                Dao<Bill, Integer> dao = AppStorage.get().getBillDao();
                // The open sentinel is written only for ids not yet stored, so updating a bill
                // that was already closed keeps its real close date.
                if (!dao.idExists(bill.getBillID())) {
                    bill.setDateClosed(Bill.DEFAULT_CLOSE_TIME);
                }
                dao.createOrUpdate(bill);

                return bill;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Prepares the bill exactly like createOrUpdate but always inserts, so an id that already
         * exists makes the insert fail and null is returned.
         */
        public static Bill create(Bill bill) {
            try {
                Date date = PrefUtils.getBillDate();
                bill.setDateCreated(PrefUtils.insertCurrentTimeToDate(date));
                if (bill.getAppType() == null) {
                    bill.setAppType(PrefUtils.getAppType());
                }

                if (bill.getScreenID() == -2) {
                    bill.setScreenID(bill.getSectionID() + 10000);
                }
                Dao<Bill, Integer> dao = AppStorage.get().getBillDao();
                if (!dao.idExists(bill.getBillID())) {
                    bill.setDateClosed(Bill.DEFAULT_CLOSE_TIME);
                }
                dao.create(bill);
                return bill;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The row is physically removed by delete; the deleted flag and close time are set only on
         * the passed object, which callers still holding it will see.
         */
        public static void deleteBill(Bill bill) {
            try {
                bill.setDeleted(true);
                bill.setDateClosed(new Date());
                AppStorage.get().getBillDao().delete(bill);
            } catch (Exception e) {
                // ignore and do nothing
            }
        }

        /**
         * Open bills of the current scope regardless of the deleted flag; null on failure, while
         * getAllActive also excludes deleted bills.
         */
        public static List<Bill> getAll() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        public static List<Bill> getAllActive() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                Where<Bill, Integer> query = withCurrentAppType(BillDao).and()
                        .eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("deleted", false);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Every stored bill of every app type, open or closed; null on failure.
         */
        public static List<Bill> getALL() {
            try {

                return AppStorage.get().getBillDao().queryForAll();
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * The where clause is built directly on the query builder, so no withCurrentAppType
         * condition applies; only open bills with parked set are returned.
         */
        public static List<Bill> allParkedBills() {
            try {
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                QueryBuilder<Bill, Integer> query = AppStorage.get().getBillDao().queryBuilder();
                query.where().eq("mDateClosed", Bill.DEFAULT_CLOSE_TIME)
                        .and().eq("parked", Boolean.TRUE);

                return BillDao
                        .query(query.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Bulk-deletes all bills of one app type; failures are ignored.
         */
        public static void remove(AppType appType) {
            try {
                DeleteBuilder<Bill, Integer> builder =
                        AppStorage.get().getBillDao().deleteBuilder();
                builder.where().eq("appType", appType);
                builder.delete();
            } catch (Exception e) {
                // ignore and do nothing
            }
        }

        /**
         * Batch-inserts the backup rows, then advances the fragment's counter; a SQLException
         * stops before the counter changes.
         */
        public static void loadFromBackup(List<Bill> billList, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            final Dao<Bill, Integer> billDao =
                    AppStorage.get().getBillDao();

            if (billList != null) {
                billDao.create(billList);
            }
            backupPreferenceFragment.increaseCounter();
        }

        /**
         * Loads the bill by id and hard-deletes it through deleteBill; an unknown id does nothing.
         */
        public static void deleteInvisible(int idActualBill) {
            Bill bill = getBill(idActualBill);
            if (bill != null) {
                deleteBill(bill);
            }
        }
    }

    /**
     * Price-list queries and writes; deletion here is a soft delete, so most readers filter on
     * deleted = false.
     */
    public static class PriceListItemHandler {

        /**
         * Sums paid bill items of one price-list item over bills whose close date lies in
         * [startCreated, endCreated]. For example, paid items worth 50 and 30 plus an unpaid one
         * worth 20 give 80; any exception yields zero.
         */
        public static BigDecimal getItemTotal(int idPriceListItem, Date startCreated, Date endCreated, BillItem.PaymentMethod paymentMethod, boolean forBLP) {
            try {
                Dao<BillItem, Integer> BillItemDao = AppStorage.get().getBillItemDao();

                List<BillItem> billItems = new ArrayList<>();
                Dao<Bill, Integer> BillDao = AppStorage.get().getBillDao();
                // Bills are chosen by close date only, with no app-type condition, and one item
                // query then runs per bill.
                List<Bill> bills = BillDao.query(BillDao.queryBuilder().where().between("mDateClosed", startCreated, endCreated).prepare());
                for (Bill bill : bills) {
                    Where<BillItem, Integer> query = BillItemDao.queryBuilder().where()
                            .eq("mActualBill", bill.getBillID())
                            .and().eq("priceListItem", idPriceListItem);
                    // PaymentMethod.ALL disables the payment filter; any other value keeps only
                    // items paid that way.
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        query.and().eq("paymentMethod", paymentMethod);
                    }
                    billItems.addAll(BillItemDao.query(query.prepare()));
                }
                // When forBLP is false, deleted items are removed; iterating a copy avoids
                // modifying the list being looped over.
                if (!forBLP) {
                    List<BillItem> tempBillItems = new ArrayList<>(billItems);
                    for (BillItem billItem : tempBillItems) {
                        if (billItem.isDeleted()) {
                            billItems.remove(billItem);
                        }
                    }
                }

                BigDecimal total = BigDecimal.ZERO;
                for (BillItem billItem : billItems) {
                    // Items not marked paid contribute nothing; each paid item's value comes from
                    // BillingUtils.getSumOfItem.
                    if (billItem.isPaid()) {
                        total = total.add(BillingUtils.getSumOfItem(billItem));
                    }
                }
                return total;
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        /**
         * Id lookup restricted by withCurrentAppType, unlike getItem, which queries by primary key
         * alone.
         */
        public static PriceListItem getById(int itemID) {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("id", itemID);
                return itemDao.queryForFirst(query.prepare());
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Fills defaults before writing: the current app type, a zero special price, and for
         * screenID -2 a screen derived from the group, e.g. group 3 gives 20003.
         */
        public static PriceListItem createOrUpdate(PriceListItem item) {
            if (item.getAppType() == null) {
                item.setAppType(PrefUtils.getAppType());
            }

            if (item.getSpecialPrice() == null) {
                item.setSpecialPrice(BigDecimal.ZERO);
            }
            if (item.getScreenID() == -2) {
                item.setScreenID(item.getGroupID() + 20000);
            }

            try {
                AppStorage.get().getPriceListItemDao().createOrUpdate(item);
                return item;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Applies the app-type and special-price defaults but not the screenID derivation, and
         * always inserts, so an existing id makes it return null.
         */
        public static PriceListItem create(PriceListItem item) {
            if (item.getAppType() == null) {
                item.setAppType(PrefUtils.getAppType());
            }

            if (item.getSpecialPrice() == null) {
                item.setSpecialPrice(BigDecimal.ZERO);
            }

            try {
                AppStorage.get().getPriceListItemDao().create(item);

                return item;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Each item is inserted on its own; a failed insert returns null inside create and the
         * loop moves on, so one bad item does not stop the rest.
         */
        public static void create(PriceListResponse priceListResponse) {
            List<PriceListItem> priceListItemList = priceListResponse.getPriceListItems();
            for (PriceListItem item : priceListItemList) {
                create(item);
            }
        }
        /**
         * Same per-item handling through createOrUpdate, so items already present are updated
         * instead of failing.
         */
        public static void createOrUpdate(PriceListResponse updateResponse) {
            List<PriceListItem> priceListItemList = updateResponse.getPriceListItems();
            for (PriceListItem item : priceListItemList) {
                createOrUpdate(item);
            }
        }

        public static void update(PriceListItem priceListItem) {
            try {
                AppStorage.get().getPriceListItemDao().update(priceListItem);
            } catch (Exception ignored) {
                // ignore
            }
        }

        /**
         * Soft delete: the row stays but is marked deleted and inactive, which hides it from every
         * reader below that filters on deleted = false.
         */
        public static void delete(PriceListItem priceListItem) {
            try {
                priceListItem.setDeleted(true);
                priceListItem.setActive(false);
                update(priceListItem);
            } catch (Exception e) {
                // ignore and do nothing
            }
        }


        /**
         * Station code 0 returns inactive items too; any other code adds the mActive condition, so
         * only active items are returned.
         */
        public static List<PriceListItem> getAllItems(final int stationCode) {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = null;
                if (stationCode == 0) {
                    query = withCurrentAppType(itemDao).and()
                            .eq("deleted", false);
                } else {
                    query = withCurrentAppType(itemDao).and()
                            .eq("deleted", false)
                            .and().eq("mActive", true);
                }

                return itemDao.query(query.prepare());
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        /**
         * Items of one turnover group, including deleted and inactive ones.
         */
        public static List<PriceListItem> getPLIByGroupTurnOver(int id) {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("turnoverGroupId", id);

                return itemDao.query(query.prepare());
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        public static PriceListItem getItem(int priceListItemID) {
            try {
                return AppStorage.get().getPriceListItemDao().queryForId(priceListItemID);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * First non-deleted item with this EAN; null when none matches or the query fails.
         */
        public static PriceListItem getItemByEAN(String EAN) {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("deleted", false)
                        .and().eq("mEAN", EAN);
                List<PriceListItem> priceListItems = itemDao.query(query.prepare());
                if (priceListItems != null && !priceListItems.isEmpty()) {
                    return priceListItems.get(0);
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same lookup keyed on the plu column.
         */
        public static PriceListItem getItemByPLU(String plu) {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("deleted", false)
                        .and().eq("plu", plu);
                List<PriceListItem> priceListItems = itemDao.query(query.prepare());
                if (priceListItems != null && !priceListItems.isEmpty()) {
                    return priceListItems.get(0);
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Non-deleted active items; null on failure, unlike getAllItems, which returns an empty
         * list.
         */
        public static List<PriceListItem> getActive() {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("deleted", false)
                        .and().eq("mActive", true);

                return itemDao.query(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Non-deleted items whether active or not, matching getAllItems(0) except that a failure
         * gives null.
         */
        public static List<PriceListItem> getAll() {
            try {
                Dao<PriceListItem, Integer> itemDao = AppStorage.get().getPriceListItemDao();
                Where<PriceListItem, Integer> query = withCurrentAppType(itemDao).and()
                        .eq("deleted", false);
                return itemDao.query(query.prepare());
            } catch (Exception e) {
                return null;
            }
        }
    }


}
