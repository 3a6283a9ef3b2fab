/*
 * Reads and writes the app's database through OrmLite DAOs fetched from AppStorage.get(), grouped
 * into static nested handlers by entity. BillPrintedHandler saves printed bills and orders, told
 * apart by the "order" column, and prunes each kind to its ten newest rows. Analysis selects Bills
 * closed in a date range for the current PrefUtils.getAppType(), loads their BillItems one bill at
 * a time, and either totals them with BillingUtils or collapses closing dates into month or day
 * buckets. CalculatorHandler queries calculator bills and items by shift, creator, date and storno
 * flag. Most failures are swallowed and turned into null, zero or an empty list, so callers must
 * handle those results.
 */
package cz.fenviren.ecoparkingcz.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Class for accessing database data. It contains nested classes with methods that handle different
 * entities in database.
 */
public class AppStorage {

    /**
     * Contains methods for manipulating with bills in database.
     */
    public static class BillPrintedHandler {

        /**
         * Save given bill or order printed to database.
         *
         * @param bill - bill or order to be saved.
         */
        public static void add(BillPrinted bill) {
            // createOrUpdate inserts the row when no row with the entity's id exists and updates
            // it otherwise; a SQLException is swallowed, so a failed save gives no sign to the
            // caller.
            try {
                AppStorage.get()
                          .getBillPrintedDao()
                          .createOrUpdate(bill);
            } catch (SQLException ignored) {
            }
        }

        /**
         * The last created bill (not order) stored in database.
         *
         * @return last bill stored in database. {@code null} if no bill is stored.
         */
        public static BillPrinted getLastBill() {
            try {
                // Only rows with order = false are read; no ordering clause is set, so "last"
                // means the final row in whatever order the database returns them.
                Dao<BillPrinted, Integer> dao = AppStorage.get().getBillPrintedDao();
                List<BillPrinted> list = dao.query(
                        dao.queryBuilder()
                           .where()
                           .eq("order", false)
                           .prepare()
                );
                // An empty result and a database error both end in null, so a caller cannot tell
                // "no bill yet" from a failed query.
                if (list != null && !list.isEmpty()) {
                    return list.get(list.size() - 1);
                } else {
                    return null;
                }
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Get ten last created bills stored in database.
         *
         * @return 10 last created {@link BillPrinted} as {@link List} of {@link BillPrinted} or
         * {@code null} if database exception occurs.
         */
        public static List<BillPrinted> getAllBillsLastTen() {
            try {
                Dao<BillPrinted, Integer> dao = AppStorage.get().getBillPrintedDao();
                // Same selection as getLastBill, but the whole result is walked from its end to
                // collect up to ten rows.
                List<BillPrinted> list = dao.query(
                        dao.queryBuilder()
                           .where()
                           .eq("order", false)
                           .prepare()
                );
                List<BillPrinted> orders = new ArrayList<>();
                // The index counts down from the end: with 15 rows, i = 0..9 gives n = 14 down to
                // 5, so the result holds ten rows; with 4 rows, n runs 3..0 and all four are
                // returned.
                for (int i = 0; ((i < list.size()) && (i < 10)); i++) {
                    int n = list.size() - 1 - i;
                    if (n >= 0) {
                        orders.add(list.get(n));
                    }
                }
                // The returned list is in reverse query order, last row first, and is empty when
                // no bills exist; null is returned only on SQLException.
                return orders;
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Bills and orders are pruned separately, so each kind keeps its own ten newest rows. Each
         * half catches its own failures, so a failure while pruning bills does not stop orders
         * from being pruned.
         */
        public static void deleteTicketsExceptLast10() {
            deleteBillsExceptLast10();
            deleteOrdersExceptLast10();
        }

        /**
         * Delete all orders created except the 10 latest ones.
         */
        private static void deleteOrdersExceptLast10() {
            try {
                Dao<BillPrinted, Integer> dao = AppStorage.get().getBillPrintedDao();
                List<BillPrinted> list = dao.query(
                        dao.queryBuilder()
                           .where()
                           .eq("order", true)
                           .prepare()
                );
                // Collects the ten rows that survive, using the same countdown from the end of the
                // query result as getAllOrdersLastTen.
                List<BillPrinted> orders = new ArrayList<>();
                for (int i = 0; ((i < list.size()) && (i < 10)); i++) {
                    int n = list.size() - 1 - i;
                    if (n >= 0) {
                        orders.add(list.get(n));
                    }
                }
                // removeAll relies on BillPrinted equality to drop the kept rows; what stays in
                // list is every older order. With ten or fewer orders the list becomes empty and
                // nothing is deleted.
                list.removeAll(orders);
                // Deletes the remaining rows as one collection; a SQLException is swallowed and
                // leaves the table unchanged only to the extent the database rolled the delete
                // back.
                AppStorage.get().getBillPrintedDao().delete(list);
            } catch (SQLException ignore) {
            }
        }

        /**
         * Delete all bills created except the 10 latest ones.
         */
        private static void deleteBillsExceptLast10() {
            // Mirrors the order pruning for order = false rows, but its catch takes any Exception
            // or Error, so no failure here escapes to deleteTicketsExceptLast10.
            try {
                Dao<BillPrinted, Integer> dao = AppStorage.get().getBillPrintedDao();
                List<BillPrinted> list = dao.query(
                        dao.queryBuilder()
                           .where()
                           .eq("order", false)
                           .prepare()
                );
                List<BillPrinted> bills = new ArrayList<>();
                for (int i = 0; ((i < list.size()) && (i < 10)); i++) {
                    int n = list.size() - 1 - i;
                    if (n >= 0) {
                        bills.add(list.get(n));
                    }
                }
                // After this line list holds only the bills older than the ten being kept; for
                // example, 25 bills leave 15 to delete.
                list.removeAll(bills);
                AppStorage.get().getBillPrintedDao().delete(list);
            } catch (Exception | Error ignored) {
            }
        }

        /**
         * Get ten last created orders stored in database.
         *
         * @return 10 last created {@link BillPrinted} as {@link List} of {@link BillPrinted} or
         * {@code null} if an exception occurs.
         */
        public static List<BillPrinted> getAllOrdersLastTen() {
            // Same selection and countdown as getAllBillsLastTen, filtered to order = true; any
            // Exception or Error, not only SQLException, yields null.
            try {
                Dao<BillPrinted, Integer> dao = AppStorage.get().getBillPrintedDao();
                List<BillPrinted> list = dao.query(
                        dao.queryBuilder()
                           .where()
                           .eq("order", true)
                           .prepare()
                );
                List<BillPrinted> orders = new ArrayList<>();
                for (int i = 0; ((i < list.size()) && (i < 10)); i++) {
                    int n = list.size() - 1 - i;
                    if (n >= 0) {
                        orders.add(list.get(n));
                    }
                }
                return orders;
            } catch (Exception | Error e) {
                return null;
            }
        }

        /**
         * Get count of printed bills and orders whose time lies in the given period.
         *
         * @param from - start of the period
         * @param to   - end of the period
         * @return number of printed records in the period, 0 on database error
         */
        public static long getNumBillsInPeriod(Date from, Date to) {
            try {
                // The bounds are passed as epoch milliseconds and SQL BETWEEN includes both ends.
                // Bills and orders are counted together because no "order" filter is applied. from
                // and to must be non-null: a NullPointerException is not caught here.
                return AppStorage.get().getBillPrintedDao().queryBuilder().where()
                                 .between("time", from.getTime(), to.getTime()).countOf();
            } catch (SQLException e) {
                // The error is only printed; control falls through to return 0, the same value as
                // an empty period.
                e.printStackTrace();
            }
            return 0;
        }

    }

    /**
     * Contains methods for manipulating with transactions and total amounts.
     */
    public static final class Analysis {

        /**
         * Sums the amount of every Transaction whose time lies between from and to, inclusive, on
         * top of the condition built by withCurrentAppType.
         */
        public static BigDecimal getSumOfAll(Date from, Date to) {
            try {
                Dao<Transaction, Integer> dao = get().getTransactionDao();
                List<Transaction> trans = dao.query(withCurrentAppType(dao)
                                                    .and()
                                                    .between("time", from, to)
                                                    .prepare());
                // Starting from ZERO means an empty range yields 0; any exception also yields 0,
                // so the two cases look the same to the caller.
                BigDecimal sum = BigDecimal.ZERO;
                for (Transaction tran : trans) {
                    // BigDecimal is immutable, so the sum must be reassigned on every addition.
                    sum = sum.add(tran.getAmount());
                }
                return sum;
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        public static BigDecimal getMonthTotal(Date month, BillItem.PaymentMethod paymentMethod,
                                               boolean deleted) {
            try {
                // end is month shifted by one calendar month; Calendar.add rolls the year, so a
                // month value at the first instant of December gives the first instant of the next
                // January.
                Calendar end = Calendar.getInstance();
                end.setTime(month);
                end.add(Calendar.MONTH, 1);
                Dao<BillItem, Integer> dao = get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                // BETWEEN is inclusive on both ends, so a bill closed exactly at end is counted in
                // this month and in the next one. Only bills of the current app type are read.
                List<Bill> bills = billDao.query(billDao.queryBuilder()
                                                        .where()
                                                        .between("mDateClosed", month,
                                                                 end.getTime())
                                                        .and()
                                                        .eq("appType", PrefUtils.getAppType())
                                                        .prepare());
                for (Bill bill : bills) {
                    // One item query runs per bill, so N bills cost N + 1 queries; items are
                    // matched on mActualBill equal to the bill's id.
                    Where<BillItem, Integer> where = dao.queryBuilder().where()
                                                        .eq("mActualBill", bill.getBillID());
                    // PaymentMethod.ALL means no payment filter; any other value keeps only items
                    // stored with that method.
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> list = dao.query(where.prepare());
                    billItems.addAll(list);
                }
                // With deleted = false, items flagged as deleted are dropped. The loop iterates
                // over a copy so that removing from billItems cannot throw
                // ConcurrentModificationException.
                if (!deleted) {
                    List<BillItem> toDelete = new ArrayList<>(billItems);
                    for (BillItem item : toDelete) {
                        if (item.isDeleted()) {
                            billItems.remove(item);
                        }
                    }
                }

                // The total comes from BillingUtils.totalBillItemSum over the filtered items; any
                // exception on the way yields ZERO.
                return BillingUtils.totalBillItemSum(billItems);
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        /**
         * Returns one Date per calendar month that has at least one closed bill of the current app
         * type in [from, to], sorted ascending.
         */
        public static List<Date> getActiveMonths(Date from, Date to, boolean deleted) {
            try {
                List<Date> activeMonths = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.query(
                        billDao.queryBuilder()
                               .where()
                               .between("mDateClosed", from, to)
                               .and()
                               .eq("appType", PrefUtils.getAppType())
                               .prepare()
                );
                // With deleted = false, a bill is ignored when every one of its items is deleted;
                // bills with at least one live item stay.
                if (!deleted) {
                    List<Bill> billsToDelete = new ArrayList<>(billList);
                    for (Bill bill : billsToDelete) {
                        List<BillItem> billItems = BillItemHandler.allItemsByBill(bill.getBillID());
                        // drop bills whose items are all deleted
                        for (int i = 0; i < billItems.size(); i++) {
                            // The loop breaks at the first live item, and it removes the bill only
                            // when it reaches the last index with every item seen so far deleted.
                            // Items [deleted, deleted] remove the bill at i = 1, while [deleted,
                            // live] breaks at i = 1. A bill with no items never enters the loop
                            // and is kept.
                            BillItem billItem = billItems.get(i);
                            if (!billItem.isDeleted()) {
                                break;
                            }
                            if (i + 1 == billItems.size()) {
                                // Removal happens on billList while the loop walks the
                                // billsToDelete copy, so iteration is not disturbed.
                                billList.remove(bill);
                            }
                        }
                    }
                }
                // One Calendar is reused for every bill; it works in the device's default time
                // zone, which decides where month boundaries fall.
                Calendar calendar = Calendar.getInstance();
                for (Bill bill : billList) {
                    calendar.setTime(bill.getDateClosed());
                    // Truncates the closing time to the first day of its month at 00:00:00.000;
                    // for example, a bill closed on the 17th at 14:30 maps to the 1st of that
                    // month at midnight.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date monthDate = calendar.getTime();
                    // Duplicates are found by a linear scan with compareTo, so each month appears
                    // once. For example, bills on the 3rd and 20th of one month and the 5th of the
                    // next give two dates.
                    boolean alreadyIn = false;
                    for (Date date : activeMonths) {
                        if (date.compareTo(monthDate) == 0) {
                            alreadyIn = true;
                            break;
                        }
                    }
                    if (!alreadyIn) {
                        activeMonths.add(monthDate);
                    }
                }
                // Sorting makes the result ascending whatever order the bills came back in; any
                // exception returns an empty list.
                Collections.sort(activeMonths);
                return activeMonths;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Works like getMonthTotal, but with the caller's own range: bills closed in [from, to] of
         * the current app type, items filtered by payment method and deleted flag, and the total
         * taken from BillingUtils.
         */
        public static BigDecimal getTotalExpensesInRange(Date from, Date to,
                                                         BillItem.PaymentMethod paymentMethod,
                                                         boolean deleted) {
            try {
                Dao<BillItem, Integer> dao = get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> bills = billDao.query(billDao.queryBuilder()
                                                        .where()
                                                        .between("mDateClosed", from, to)
                                                        .and()
                                                        .eq("appType", PrefUtils.getAppType())
                                                        .prepare());
                // Item rows are loaded with one query per bill, keyed on mActualBill.
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = dao.queryBuilder().where()
                                                        .eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> list = dao.query(where.prepare());
                    billItems.addAll(list);
                }
                // Deleted items are removed while iterating over a copy, which avoids
                // ConcurrentModificationException.
                if (!deleted) {
                    List<BillItem> toDelete = new ArrayList<>(billItems);
                    for (BillItem item : toDelete) {
                        if (item.isDeleted()) {
                            billItems.remove(item);
                        }
                    }
                }

                // Any exception, including one from a single per-bill query, discards the partial
                // sum and returns ZERO.
                return BillingUtils.totalBillItemSum(billItems);
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        /**
         * Returns one midnight Date per calendar day in [from, to] that has a closed bill of the
         * current app type, sorted ascending.
         */
        public static List<Date> getActiveDaysInRange(Date from, Date to, boolean deleted) {
            try {
                List<Date> activeDays = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                List<Bill> billList = billDao.query(billDao.queryBuilder()
                                                           .where()
                                                           .between("mDateClosed", from, to)
                                                           .and()
                                                           .eq("appType", PrefUtils.getAppType())
                                                           .prepare());
                // Bills whose items are all deleted are skipped, exactly as in getActiveMonths;
                // bills without items are kept.
                if (!deleted) {
                    List<Bill> billsToDelete = new ArrayList<>(billList);
                    for (Bill bill : billsToDelete) {
                        List<BillItem> billItems = BillItemHandler.allItemsByBill(bill.getBillID());
                        // drop bills whose items are all deleted
                        for (int i = 0; i < billItems.size(); i++) {
                            // Breaking at the first live item keeps the bill; reaching the last
                            // index with only deleted items removes it.
                            BillItem billItem = billItems.get(i);
                            if (!billItem.isDeleted()) {
                                break;
                            }
                            if (i + 1 == billItems.size()) {
                                billList.remove(bill);
                            }
                        }
                    }
                }
                Calendar calendar = Calendar.getInstance();
                for (Bill bill : billList) {
                    calendar.setTime(bill.getDateClosed());
                    // Only the time of day is cleared, so a bill closed at 14:30 maps to
                    // 00:00:00.000 of the same day in the default time zone.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    Date dayDate = calendar.getTime();
                    // A linear compareTo scan keeps each day once before the list is sorted
                    // ascending.
                    boolean alreadyIn = false;
                    for (Date date : activeDays) {
                        if (date.compareTo(dayDate) == 0) {
                            alreadyIn = true;
                            break;
                        }
                    }
                    if (!alreadyIn) {
                        activeDays.add(dayDate);
                    }
                }
                Collections.sort(activeDays);
                return activeDays;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Totals the items of bills closed between day and one day later, filtered by payment
         * method and deleted flag as in getMonthTotal.
         */
        public static BigDecimal getDayTotal(Date day, BillItem.PaymentMethod paymentMethod,
                                             boolean deleted) {
            try {
                Calendar end = Calendar.getInstance();
                end.setTime(day);
                // The window starts at day itself, so day should be a midnight value such as one
                // from getActiveDaysInRange. If it is not, the window spans parts of two dates.
                // BETWEEN also includes the next midnight.
                end.add(Calendar.DAY_OF_MONTH, 1);
                Dao<BillItem, Integer> dao = get().getBillItemDao();
                List<BillItem> billItems = new ArrayList<>();
                Dao<Bill, Integer> billDao = get().getBillDao();
                // Bills closed exactly at end.getTime() fall into both this day and the following
                // one, because both bounds are inclusive.
                List<Bill> bills = billDao.query(billDao.queryBuilder()
                                                        .where()
                                                        .between("mDateClosed", day, end.getTime())
                                                        .and()
                                                        .eq("appType", PrefUtils.getAppType())
                                                        .prepare());
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = dao.queryBuilder().where()
                                                        .eq("mActualBill", bill.getBillID());
                    if (paymentMethod != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", paymentMethod);
                    }
                    List<BillItem> list = dao.query(where.prepare());
                    billItems.addAll(list);
                }
                if (!deleted) {
                    List<BillItem> toDelete = new ArrayList<>(billItems);
                    for (BillItem item : toDelete) {
                        if (item.isDeleted()) {
                            billItems.remove(item);
                        }
                    }
                }

                return BillingUtils.totalBillItemSum(billItems);
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }
    }

    /**
     * Groups the reads and writes for CalculatorBill and CalculatorBillItems. Overloads pick rows
     * by shift id, by creator user id or by creation date, and storno selects cancelled rows only,
     * live rows only, or both.
     */
    public static final class CalculatorHandler {


        /**
         * Inserts every restored bill and then advances the fragment's counter. A null list skips
         * the insert but still counts. A SQLException, for example from a duplicate id, propagates
         * before increaseCounter, so the counter is not advanced. fragment must be non-null.
         */
        public static void loadFromBackupBill(List<CalculatorBill> bill,
                                              BackupPreferenceFragment fragment)
                throws SQLException {
            Dao<CalculatorBill, Integer> mDao = get().getCalBillDao();
            if (bill != null) {
                mDao.create(bill);
            }
            fragment.increaseCounter();
        }

        /**
         * Returns the non-cancelled bills of the given shift; null on SQLException.
         */
        public static List<CalculatorBill> getAllBillByShiftId(int shiftId) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("shiftId", shiftId)
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Despite the shift in its name, this overload matches userCreatedID against user.getId();
         * user must be non-null.
         */
        public static List<CalculatorBill> getAllBillByShiftId(User user) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("userCreatedID", user.getId())
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Selects non-cancelled bills whose mDateCreated lies in [from, to], both ends inclusive.
         */
        public static List<CalculatorBill> getAllBillByShiftId(Date from, Date to) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .between("mDateCreated", from, to)
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }


        /**
         * Same selection as the int overload of getAllBillByShiftId, restricted to storno = true
         * rows.
         */
        public static List<CalculatorBill> getAllBillByShiftIdStorno(int shiftId) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("shiftId", shiftId)
                                    .and()
                                    .eq("storno", true)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Cancelled bills created by the given user; null on SQLException.
         */
        public static List<CalculatorBill> getAllBillByShiftIdStorno(User user) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("userCreatedID", user.getId())
                                    .and()
                                    .eq("storno", true)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Cancelled bills whose creation date lies in [from, to], inclusive.
         */
        public static List<CalculatorBill> getAllBillByShiftIdStorno(Date from, Date to) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .between("mDateCreated", from, to)
                                    .and()
                                    .eq("storno", true)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * No storno condition, so cancelled and live bills of the shift are both returned.
         */
        public static List<CalculatorBill> getAllBillByShiftIdWithStorno(int shiftId) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("shiftId", shiftId)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * All bills created by the user, cancelled or not.
         */
        public static List<CalculatorBill> getAllBillByShiftIdWithStorno(User user) {
            Dao<CalculatorBill, Integer> dao;
            try {
                dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("userCreatedID", user.getId())
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Same contract as loadFromBackupBill for item rows: a null list still advances the
         * counter, and a SQLException skips it.
         */
        public static void loadFromBackupBillItems(List<CalculatorBillItems> bill,
                                                   BackupPreferenceFragment fragment)
                throws SQLException {
            Dao<CalculatorBillItems, Integer> mDao = get().getCalBillItemsDao();
            if (bill != null) {
                mDao.create(bill);
            }
            fragment.increaseCounter();
        }

        public static void createOrUpdateBill(CalculatorBill bill) {
            try {
                // The creation date is overwritten with the current time on every save, including
                // updates. The date-range queries on mDateCreated therefore see the time of the
                // latest save.
                bill.setmDateCreated(new Date());
                get().getCalBillDao()
                     .createOrUpdate(bill);
            } catch (SQLException e) {
            }
        }


        /**
         * Returns every calculator bill, cancelled ones included; null on SQLException.
         */
        public static List<CalculatorBill> getALLBill() {
            try {
                return get().getCalBillDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Same query as the Date overload of getAllBillByShiftId, but any Exception, not only
         * SQLException, yields null.
         */
        public static List<CalculatorBill> getAllBillByDates(Date from, Date to) {
            try {
                Dao<CalculatorBill, Integer> dao = get().getCalBillDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .between("mDateCreated", from, to)
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * queryForAll applies no storno filter, so cancelled bills are included, as in getALLBill.
         */
        public static List<CalculatorBill> getAllBillWithStorno() {
            try {
                return get().getCalBillDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Live items of one bill, matched on idBill; bill must be non-null, and the result is null
         * on SQLException.
         */
        public static List<CalculatorBillItems> getAllBillItemsByBill(CalculatorBill bill) {
            Dao<CalculatorBillItems, Integer> dao;
            try {
                dao = get().getCalBillItemsDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("idBill", bill.getId())
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Same query as getAllBillItemsByBill, but a SQLException yields an empty list instead of
         * null.
         */
        public static List<CalculatorBillItems> getAllBillItemsByBillNotNull(CalculatorBill bill) {
            Dao<CalculatorBillItems, Integer> dao;
            try {
                dao = get().getCalBillItemsDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("idBill", bill.getId())
                                    .and()
                                    .eq("storno", false)
                                    .prepare());
            } catch (SQLException e) {
                return new ArrayList<>();
            }
        }

        /**
         * Cancelled items of the bill; null on SQLException.
         */
        public static List<CalculatorBillItems> getAllBillItemsByBillStorno(CalculatorBill bill) {
            Dao<CalculatorBillItems, Integer> dao;
            try {
                dao = get().getCalBillItemsDao();
                return dao.query(dao.queryBuilder()
                                    .where()
                                    .eq("idBill", bill.getId())
                                    .and()
                                    .eq("storno", true)
                                    .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Inserts the item or updates the row with its id; failures are swallowed silently.
         */
        public static void createOrUpdateBillItem(CalculatorBillItems bill) {
            try {
                get().getCalBillItemsDao()
                     .createOrUpdate(bill);
            } catch (SQLException e) {
            }
        }

        public static void stornoBillItem(CalculatorBillItems bill) {
            try {
                // The flag is set on the object before the update; if the update fails, the
                // in-memory item stays marked storno while the stored row is unchanged.
                bill.setStorno(true);
                get().getCalBillItemsDao()
                     .update(bill);
            } catch (SQLException e) {
            }
        }

        /**
         * Applies a percentage discount to the item's total and notes it in the item's note.
         */
        public static void sateBillItem(CalculatorBillItems bill, BigDecimal sale) {
            try {
                // The "####" pattern prints the discount without decimals, using DecimalFormat's
                // default HALF_EVEN rounding: 15 prints as "15" and 12.5 as "12". The note text is
                // appended to the existing note on every call.
                DecimalFormat format = new DecimalFormat("####");
                bill.setNote(bill.getNote() + " (" + App.getStr(R.string.sale) + " " + format.format(
                        sale) + " %)");
                BigDecimal s = new BigDecimal("100");
                BigDecimal percent = s.subtract(sale);
                // Divides by exactly 100, so the quotient always terminates and divide needs no
                // scale. For example, sale 15 gives 85 / 100 = 0.85, and a total of 200 becomes
                // 170.00.
                BigDecimal percentToCount = percent.divide(s);
                // The discount multiplies the current total, so a second call stacks on the first:
                // 10 % twice turns 200 into 162.
                bill.setTotal(bill.getTotal().multiply(percentToCount));
                get().getCalBillItemsDao()
                     .update(bill);
            } catch (SQLException e) {
            }
        }
    }
}
