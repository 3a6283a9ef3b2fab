/*
 * Wraps ORMLite DAOs, fetched from AppStorage.get() on every call, in static helper methods
 * grouped by entity family. The families are parking stats, residents inside, car moves, billings,
 * work shifts, archived bill items, JAC messages, events and buffers, communication messages,
 * currency history, mPOS logs, card payments and group turnover. The helpers keep no state of
 * their own, so callers share only the rows in the database. Errors are absorbed inside each
 * helper: lookups return null or an empty list, writes become silent no-ops, and a few paths print
 * a stack trace, log or show a Toast. Many writers stamp the current app type from PrefUtils and a
 * fresh Date before saving. Some delete methods only set a deleted flag and update the row.
 */
package cz.fenviren.ecoparkingcz.core.database;

import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ResidentInsideEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityType;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.PostOrderJacEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.PaymentsIngenico;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.mPOS;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds only static nested handler classes; the instance returned by get() supplies every DAO they
 * use.
 */
public class AppStorage {

    /**
     * Stats Handler
     */

    public static class StatHandler {
        /**
         * createOrUpdate inserts when no row has the entity's id and updates otherwise; any
         * failure is swallowed, so the caller cannot tell that nothing was saved.
         */
        public static void createOrUpdateStat(StatEntity statEntity) {
            try {
                AppStorage.get().getStatDao().createOrUpdate(statEntity);
            } catch (Exception ignored) {

            }
        }

        /**
         * Takes the first row whose type column equals the argument, with no ordering. If several
         * rows share a type, the database decides which one comes back. Returns null both when
         * none match and on error.
         */
        public static StatEntity getStat(StatEntityType type) {
            try {
                return AppStorage.get().getStatDao().queryBuilder()
                        .where().eq("type", type)
                        .queryForFirst();
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Removes the row matching the entity's id; a failure leaves the row in place without
         * notice.
         */
        public static void deleteStat(StatEntity statEntity) {
            try {
                AppStorage.get().getStatDao().delete(statEntity);
            } catch (Exception ignored) {
            }
        }

        // ResidentInside

        public static void createOrUpdateResidentInside(ResidentInsideEntity residentInsideEntity) {
            // Used for both the entrance insert and the later update that fills leaveTime on the
            // same entity.
            try {
                AppStorage.get().getResidentInsideDao().createOrUpdate(residentInsideEntity);
            } catch (Exception ignored) {
            }
        }

        /**
         * Inside means getResidentInside found an open visit. Because that method also returns
         * null on a query error, an error reads as not inside.
         */
        public static boolean isResidentInside(int id) {
            return getResidentInside(id) != null;
        }

        /**
         * Keeps only visits with no leaveTime for this resident, sorted by entranceTime
         * descending, and takes the first. Example: open visits entered at 08:00 and 10:00 both
         * match, and the 10:00 one is returned.
         */
        public static ResidentInsideEntity getResidentInside(int id) {
            try {
                return AppStorage.get().getResidentInsideDao().queryBuilder().orderBy("entranceTime", false)
                        .where().isNull("leaveTime")
                        .and().eq("residentId", id)
                        .queryForFirst();
            } catch (Exception ignored) {
                return null;
            }
        }

        public static List<ResidentInsideEntity> getResidentsInside(Date from, Date to) {
            try {
                Dao<ResidentInsideEntity, Integer> dao = AppStorage.get().getResidentInsideDao();
                // SQL BETWEEN includes both bounds, and only entranceTime is tested. A visit that
                // began before from is excluded even if it is still open.
                PreparedQuery<ResidentInsideEntity> query = dao.queryBuilder().where()
                        .between("entranceTime", from, to)
                        .prepare();
                // Rows come back in database order; no sort is applied.
                List<ResidentInsideEntity> results = dao.query(query);
                return results;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        // CarMoves

        public static List<CarMoveEntity> getAllMovesForShift(int shiftId) {
            // Filters by the workShiftId column; an empty list on error lets callers loop without
            // a null check.
            try {
                Dao<CarMoveEntity, Integer> dao = AppStorage.get().getCarMoveDao();
                PreparedQuery<CarMoveEntity> query = dao.queryBuilder().where()
                        .eq("workShiftId", shiftId)
                        .prepare();
                List<CarMoveEntity> result = dao.query(query);
                return result;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        public static void createOrUpdateMove(CarMoveEntity carMoveEntity) {
            try {
                AppStorage.get().getCarMoveDao().createOrUpdate(carMoveEntity);
            } catch (Exception ignored) {
            }
        }

        // Billing

        public static void createOrUpdateBilling(BillingEntity billingEntity) {
            // Unlike most writers, a failure here is logged at debug level under the tag "creating
            // bill" rather than dropped silently.
            try {
                AppStorage.get().getBillingDao().createOrUpdate(billingEntity);
            } catch (Exception e) {
                Log.d("creating bill", "error:" + e.toString());

            }
        }

        public static List<BillingEntity> getBillsBetweenDates(Date startRange, Date endRange) {
            try {
                Dao<BillingEntity, Integer> dao = AppStorage.get().getBillingDao();
                // A bill matches when its start or its end lies inside the range, so bills
                // crossing either edge are included. Example with range 10:00–12:00: 09:00–10:30
                // matches, but 09:00–13:00 does not, because neither end falls inside.
                PreparedQuery<BillingEntity> query = dao.queryBuilder().where()
                        .between("start", startRange, endRange).or()
                        .between("end", startRange, endRange).prepare();
                List<BillingEntity> results = dao.query(query);
                return results;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        /**
         * withSpecialBills is a Boolean that is unboxed before any try block, so passing null
         * throws NullPointerException to the caller instead of returning an empty list.
         */
        public static List<BillingEntity> getBillsBetweenDates(Date startRange, Date endRange, List<Integer> selectedPriceListItemGroups, Boolean withSpecialBills) {
            if (withSpecialBills) {
                try {
                    Dao<BillingEntity, Integer> dao = AppStorage.get().getBillingDao();
                    // The same date test as the two-argument version, further restricted with
                    // and() to priceListItem values in the selected groups and ordered by start,
                    // newest first.
                    PreparedQuery<BillingEntity> query = dao.queryBuilder().orderBy("start", false).where()
                            .between("start", startRange, endRange).or()
                            .between("end", startRange, endRange).and()
                            .in("priceListItem", selectedPriceListItemGroups).prepare();
                    List<BillingEntity> results = dao.query(query);
                    // A second query with identical date conditions picks rows whose priceListItem
                    // equals 0; the code calls these the special bills.
                    PreparedQuery<BillingEntity> queryForSpecialBills = dao.queryBuilder().orderBy("start", false).where()
                            .between("start", startRange, endRange).or()
                            .between("end", startRange, endRange).and()
                            .eq("priceListItem", 0).prepare();
                    List<BillingEntity> specialBills = dao.query(queryForSpecialBills);
                    // Appends to the list returned by the first query, so the grouped rows come
                    // first and the priceListItem 0 rows follow.
                    results.addAll(specialBills);
                    // The two lists were each ordered on their own, so their concatenation is not
                    // ordered; this re-sorts by BillingEntity's natural ordering.
                    Collections.sort(results);
                    return results;
                } catch (Exception ignored) {
                    return new ArrayList<>();
                }
            } else {
                // Without special bills only the group-filtered query runs, and its
                // start-descending order from the database is kept.
                try {
                    Dao<BillingEntity, Integer> dao = AppStorage.get().getBillingDao();
                    PreparedQuery<BillingEntity> query = dao.queryBuilder().orderBy("start", false).where()
                            .between("start", startRange, endRange).or()
                            .between("end", startRange, endRange).and()
                            .in("priceListItem", selectedPriceListItemGroups).prepare();
                    List<BillingEntity> results = dao.query(query);
                    return results;
                } catch (Exception ignored) {
                    return new ArrayList<>();
                }
            }


        }

        /**
         * Returns every bill tagged with the shift id, unordered; an empty list on error.
         */
        public static List<BillingEntity> getAllBillsForShift(int shiftId) {
            try {
                Dao<BillingEntity, Integer> dao = AppStorage.get().getBillingDao();
                PreparedQuery<BillingEntity> query = dao.queryBuilder().where()
                        .eq("workShiftId", shiftId)
                        .prepare();
                List<BillingEntity> result = dao.query(query);
                return result;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }


        /**
         * countOf asks the database for a count without loading rows. The 0 returned on error
         * cannot be told apart from a shift that has no bills.
         */
        public static long getBillsCountForShift(int shiftId) {
            try {
                return AppStorage.get().getBillingDao().queryBuilder().where()
                        .eq("workShiftId", shiftId)
                        .countOf();
            } catch (Exception ignored) {
                return 0;
            }
        }


        // WorkShift

        public static List<WorkShift> getShiftsBetweenDates(Date startRange, Date endRange) {
            // Only the shift's start time is tested, both bounds inclusive; a shift that started
            // before startRange is excluded even if it ran into the range.
            try {

                Dao<WorkShift, Integer> dao = AppStorage.get().getWorkShiftDao();
                PreparedQuery<WorkShift> query = dao.queryBuilder().where()
                        .between("start", startRange, endRange)
                        .prepare();
                List<WorkShift> results = dao.query(query);
                return results;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Manages the BillItemOlD table. moveStats fills it from finished BillItem rows, and the other
     * helpers read and write it directly, several of them stamping the current app type.
     */
    public static class BillItemOldHandler {

        /**
         * Catches Error as well as Exception and returns null rather than an empty list, so
         * callers must check for null.
         */
        public static List<BillItemOlD> getBillItemsByStatsId(int statId) {
            try {
                Dao<BillItemOlD, Integer> dao = AppStorage.get().getBillItemOldDao();
                PreparedQuery<BillItemOlD> queryForAll = dao.queryBuilder().where()
                        .eq("idStats", statId)
                        .prepare();
                List<BillItemOlD> billItems = dao.query(queryForAll);
                return billItems;
            } catch (Exception | Error ignored) {
                return null;
            }
        }

        /**
         * Runs moveStats on a new thread and returns at once. Nothing joins or tracks the thread,
         * so callers cannot wait for completion, and two calls can run moves at the same time.
         */
        public static void moveStatsAsy() {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    moveStats();
                }
            });
            thread.start();
        }

        /**
         * Moves every BillItem flagged cancelled, paid or deleted into BillItemOlD: each one is
         * cloned, the copy is saved, then the original is deleted.
         */
        public static void moveStats() {
            try {

                Dao<BillItem, Integer> daobillItem = AppStorage.get().getBillItemDao();
                Dao<BillItemOlD, Integer> daoRealBillItem = AppStorage.get().getBillItemOldDao();

                // The three flags are joined with or(), so one true flag is enough to select an
                // item.
                PreparedQuery<BillItem> queryForAll = daobillItem.queryBuilder().where()
                        .eq("cancelled", true).or()
                        .eq("paid", true).or()
                        .eq("deleted", true)
                        .prepare();
                List<BillItem> billItems = daobillItem.query(queryForAll);

                for (BillItem item : billItems) {

                    BillItemOlD billItemOlD;

                    // The per-item try lets one failing item be skipped without stopping the rest
                    // of the loop.
                    try {

                        billItemOlD = new BillItemOlD();
                        billItemOlD.cloneFromBillItem(item);

                        // The copy is saved before the original is deleted. A failed save
                        // therefore leaves the original in BillItem, and a later run selects it
                        // again.
                        daoRealBillItem.createOrUpdate(billItemOlD);
                        daobillItem.delete(item);

                    } catch (Exception ignored) {
                    }

                }
            } catch (Exception ignored) {

            }

        }

        /**
         * queryForId gives null when no row has this id; the catch also returns null, so both
         * cases look the same.
         */
        public static BillItemOlD getItem(int id) {
            try {
                return AppStorage.get().getBillItemOldDao().queryForId(id);
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Returns null on error, not an empty list.
         */
        public static List<BillItemOlD> getAllItem() {
            try {
                return AppStorage.get().getBillItemOldDao().queryForAll();
            } catch (Exception ignored) {
                return null;
            }
        }


        /**
         * Always inserts through create, never updates. It first sets mDateClosed to now and
         * appType from PrefUtils, so both are overwritten even if the caller already set them.
         */
        public static void createOrUpdate(BillItemOlD billItem) {
            try {
                billItem.setmDateClosed(new Date());
                //nastavim aplikaci
                billItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getBillItemOldDao().create(billItem);
            } catch (Exception ignored) {
            }
        }

        /**
         * Stamps only appType and leaves mDateClosed as the caller set it. Returns the same object
         * after a successful insert, or null if it failed.
         */
        public static BillItemOlD create(BillItemOlD billItem) {
            try {
                //nastavim aplikaci
                billItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getBillItemOldDao().create(billItem);
                return billItem;
            } catch (Exception ignored) {
                return null;
            }
        }

        public static void delete(BillItemOlD billItem) {
            try {
                AppStorage.get().getBillItemOldDao().delete(billItem);
            } catch (Exception ignored) {
            }
        }

        /**
         * Every update resets mDateClosed to now, so the stored close time is that of the last
         * update; appType is not touched.
         */
        public static void update(BillItemOlD billItem) {
            try {

                billItem.setmDateClosed(new Date());
                AppStorage.get().getBillItemOldDao().update(billItem);
            } catch (Exception ignored) {
            }

        }

        public static List<BillItemOlD> allNotPaidItemsByBill(int billId) {
            try {
                Dao<BillItemOlD, Integer> dao = AppStorage.get().getBillItemOldDao();
                // Conditions are appended with and() to the Where returned by withCurrentAppType.
                // Here a row must belong to billId and be neither paid nor cancelled.
                PreparedQuery<BillItemOlD> queryForAll = withCurrentAppType(dao).and()
                        .eq("mActualBill", billId).and()
                        .eq("paid", false).and()
                        .eq("cancelled", false)
                        .prepare();
                List<BillItemOlD> billItems = dao.query(queryForAll);
                return billItems;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        public static List<BillItemOlD> allItemsByBill(int billId) {
            try {
                Dao<BillItemOlD, Integer> dao = AppStorage.get().getBillItemOldDao();
                // Same base Where as allNotPaidItemsByBill, but only the bill id is tested, so
                // paid and cancelled items are included.
                PreparedQuery<BillItemOlD> queryForAll = withCurrentAppType(dao).and()
                        .eq("mActualBill", billId)
                        .prepare();
                List<BillItemOlD> billItems = dao.query(queryForAll);
                return billItems;
            } catch (Exception ignored) {
                return new ArrayList<>();
            }
        }

        public static void remove(AppType type) {
            try {
                // Builds one DELETE statement that removes every archived item with the given
                // appType in a single call.
                DeleteBuilder<BillItemOlD, Integer> deleteBuilder = AppStorage.get().getBillItemOldDao().deleteBuilder();
                deleteBuilder.where().eq("appType", type);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores MessageEntity rows. Unlike most handlers here, only SQLException is caught; it is
     * printed and the list getters then return empty lists.
     */
    public static class JACMessageHandler {

        //createOrUpdate
        public static void createOrUpdate(MessageEntity msg) {
            try {
                // Inserts or updates by the message id.
                AppStorage.get().getmMessageDao().createOrUpdate(msg);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        //delete
        public static void delete(MessageEntity msg) {
            try {
                AppStorage.get().getmMessageDao().delete(msg);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public static List<MessageEntity> getMessageActiveUser(boolean userMessage) {
            try {
                Dao<MessageEntity, Integer> dao = AppStorage.get().getmMessageDao();
                // Returns active messages whose user column equals the argument, so false selects
                // the active non-user messages.
                return dao.query(dao.queryBuilder().where().eq("user", userMessage).and().eq("active", true).prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        public static List<MessageEntity> getMessageActiveTable(boolean isForTable) {
            try {
                Dao<MessageEntity, Integer> dao = AppStorage.get().getmMessageDao();
                // Same filter on the column named "table"; both conditions must hold.
                return dao.query(dao.queryBuilder().where().eq("table", isForTable).and().eq("active", true).prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }

        //getAll
        public static List<MessageEntity> getMessage() {
            try {
                // Returns every message row, active or not.
                return AppStorage.get().getmMessageDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
    }

    /**
     * Stores ComunicationMessageEntity rows. Only SQLException is caught, and it is printed; the
     * getters then return null.
     */
    public static class FireWaiterHandler {

        public static void createOrUpdate(ComunicationMessageEntity cmm) {
            try {
                // Inserts or updates by the message's id.
                AppStorage.get().getComDao().createOrUpdate(cmm);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        public static void delete(ComunicationMessageEntity cmm) {
            try {
                AppStorage.get().getComDao().delete(cmm);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Deletes by primary key, so the caller does not need a loaded entity.
         */
        public static void delete(int id) {
            try {
                AppStorage.get().getComDao().deleteById(id);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only SQLException is caught, and in that case m stays null and is returned.
         */
        public static ComunicationMessageEntity getUnsended() {
            ComunicationMessageEntity m = null;

            try {

                Dao<ComunicationMessageEntity, Integer> dao = AppStorage.get().getComDao();
                // Passes null where a prepared query is expected; other exception types are not
                // caught and reach the caller.
                m = dao.queryForFirst(null);

            } catch (SQLException e) {

                e.printStackTrace();
            }
            return m;
        }

        /**
         * Returns null, not an empty list, when the query throws SQLException.
         */
        public static List<ComunicationMessageEntity> getAll() {
            List<ComunicationMessageEntity> m = null;

            try {
                m = AppStorage.get().getComDao().queryForAll();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return m;
        }
    }

    /**
     * Holds JACCounterBuffer rows. getFirstNote hands out one with processed false, and delete or
     * deleteByJacId removes it once handled.
     */
    public static class JACResponseHandler {

        public static void createOrUpdae(JACCounterBuffer jacCounterBuffer) {
            try {
                // Inserts or updates by id; failures are silent.
                AppStorage.get().getJACCounterBufferDao().createOrUpdate(jacCounterBuffer);
            } catch (Exception ignored) {

            }
        }

        public static void delete(JACCounterBuffer jacCounterBuffer) {
            try {
                // The processed flag is set only on the in-memory object, because the row is
                // deleted right after. Any other holder of this same object then sees it as
                // processed.
                jacCounterBuffer.setProcessed(true);
                AppStorage.get().getJACCounterBufferDao().delete(jacCounterBuffer);
            } catch (Exception ignored) {
            }
        }

        /**
         * Finds the first buffer row whose idDb equals the argument and deletes it. Only that one
         * row goes, even if several share the idDb; no match is a no-op.
         */
        public static void deleteByJacId(int idDb) {
            try {
                Dao<JACCounterBuffer, Integer> dao = AppStorage.get().getJACCounterBufferDao();
                PreparedQuery<JACCounterBuffer> queryForAll = dao.queryBuilder().where()
                        .eq("idDb", idDb)
                        .prepare();
                JACCounterBuffer result = dao.queryForFirst(queryForAll);

                if (result != null) {
                    result.setProcessed(true);
                    AppStorage.get().getJACCounterBufferDao().delete(result);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns some row with processed false, with no ordering, or null when none exist or on
         * error.
         */
        public static JACCounterBuffer getFirstNote() {
            try {
                Dao<JACCounterBuffer, Integer> dao = AppStorage.get().getJACCounterBufferDao();
                PreparedQuery<JACCounterBuffer> queryForAll = dao.queryBuilder().where()
                        .eq("processed", false)
                        .prepare();
                JACCounterBuffer result = dao.queryForFirst(queryForAll);

                return result;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Handles two tables. GeneralJACEntity events are saved, checked with isAlreadyHandle, picked
     * with getMeOneHandle and marked with handled. PostOrderJacEntity rows are read, fetched by id
     * and deleted by id.
     */
    public static class JACHandler {

        public static void createOrUpdae(PostOrderJacEntity connection) {
            try {
                // On failure the exception text is shown to the user as a short Toast instead of
                // being swallowed.
                AppStorage.get().getJacConnectionDao().createOrUpdate(connection);
            } catch (Exception e) {
                //chyba
                Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Saves a fresh entity carrying only id, idCounter, detail and type from the argument.
         * Handled is forced to false and date to now, so saving an event whose id already exists
         * resets both on that row.
         */
        public static void createOrUpdae(GeneralJACEntity itemJac) {

            try {
                Dao<GeneralJACEntity, Integer> dao = AppStorage.get().getJacDao();
                GeneralJACEntity jac = new GeneralJACEntity();
                jac.setId(itemJac.getId());
                jac.setIdCounter(itemJac.getIdCounter());
                jac.setDetail(itemJac.getDetail());
                jac.setType(itemJac.getType());
                jac.setHandled(false);
                jac.setDate(new Date());
                dao.createOrUpdate(jac);
            } catch (Exception e) {
                //chyba
                Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        public static List<GeneralJACEntity> getAll() {
            List<GeneralJACEntity> results = new ArrayList<>();
            // Subtracts 3600 * 1000 * 24 = 86,400,000 ms, one day, which still fits in int range.
            // Example: called at 15:00, the window is 15:00 the previous day to now.
            Date yesterday = new Date(new Date().getTime() - 3600 * 1000 * 24);
            Date today = new Date();
            try {

                Dao<GeneralJACEntity, Integer> dao = AppStorage.get().getJacDao();

                // Besides the 24-hour window, events of type "unauthorization" or "payProgress"
                // are left out.
                PreparedQuery<GeneralJACEntity> query = dao.queryBuilder().where()
                        .between("date", yesterday, today).and().ne("type", "unauthorization").and().ne("type", "payProgress").prepare();
                // On SQLException, results keeps its initial empty list.
                results = dao.query(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return results;
        }

        public static List<PostOrderJacEntity> getAllUnSended() {
            try {

                // Returns every PostOrderJacEntity row; an empty list on error.
                return AppStorage.get().getJacConnectionDao().queryForAll();
            } catch (SQLException e) {

            }
            return new ArrayList<>();
        }

        public static void deletedCon(int id) {
            try {
                // Deletes by primary key; failures are silent.
                AppStorage.get().getJacConnectionDao().deleteById(id);
            } catch (SQLException e) {

            }
        }

        public static PostOrderJacEntity getItem(int id) {
            try {
                // Null when no row has the id or the query fails.
                return AppStorage.get().getJacConnectionDao().queryForId(id);
            } catch (SQLException e) {

            }
            return null;
        }

        public static boolean isAlreadyHandle(int id) {
            //test if is already handled
            try {
                // Any row with this id counts, whether its handled flag is set or not. An
                // exception falls through to false, so a lookup failure reads as not handled.
                List<GeneralJACEntity> res = AppStorage.get().getJacDao().queryForEq("id", id);
                if (res != null && !res.isEmpty()) {
                    // vlastne uz je obsaen v databazi
                    return true;
                }
            } catch (Exception ignored) {

            }
            return false;
        }

        public static GeneralJACEntity getMeOneHandle() {

            try {

                Dao<GeneralJACEntity, Integer> dao = AppStorage.get().getJacDao();

                // Picks one row with handled false and no ordering, or null if none exist or the
                // query fails.
                PreparedQuery<GeneralJACEntity> queryForAll = dao.queryBuilder().where()
                        .eq("handled", false)
                        .prepare();
                return dao.queryForFirst(queryForAll);
            } catch (Exception ignored) {
            }
            return null;
        }

        public static void handled(GeneralJACEntity jac) {
            // The flag is set before the update, so if the update fails the object in memory says
            // handled while the row does not.
            jac.setHandled(true);

            try {
                AppStorage.get().getJacDao().update(jac);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps OtherCurrencyHistory rows with soft deletion: delete sets a flag and updates the row,
     * and getAll does not filter on that flag.
     */
    public static class PaidDictionary {

        public static void createOrUpdate(OtherCurrencyHistory item) {
            try {
                //nastavim aplikaci
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                item.setTime(new Date());
                AppStorage.get().getOtherCurrencyHistory().createOrUpdate(item);
            } catch (SQLException ignored) {

            }
        }

        public static List<OtherCurrencyHistory> getAll() {
            try {
                // Returns all rows, deleted ones included, or null on error.
                return AppStorage.get().getOtherCurrencyHistory().queryForAll();
            } catch (SQLException e) {
                return null;
            }

        }

        public static OtherCurrencyHistory getById(int id) {
            try {
                return AppStorage.get().getOtherCurrencyHistory().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        public static void delete(OtherCurrencyHistory item) {
            // Soft delete: the row stays and only its deleted flag becomes true; the flag is set
            // in memory even if the update fails.
            item.setDeleted(true);
            try {
                AppStorage.get().getOtherCurrencyHistory().update(item);
            } catch (SQLException ignored) {

            }
        }
    }

    public static class Mpos {

        /**
         * Builds a new mPOS entry on each call from the message text and direction, stamped with
         * appType, deleted false and the current date.
         */
        public static void createOrUpdate(String message, boolean outgoing) {
            try {
                //nastavim aplikaci

                mPOS item = new mPOS();
                item.setOutGoing(outgoing);
                item.setMessage(message);
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                item.setDate(new Date());
                AppStorage.get().getmPOSDao().createOrUpdate(item);
            } catch (SQLException ignored) {

            }
        }

        public static List<mPOS> getAll() {
            try {
                return AppStorage.get().getmPOSDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }

        }

        /**
         * Removes mPOS entries dated from the epoch up to 60 days ago.
         */
        public static void deleteOldTrans() {
            //smazat data, ktera jsou o 2 mesice starsi
            long dayInMilisec = (1000L * 60 * 60 * 24) * 60;
            Date now = new Date();
            long nowLong = now.getTime();
            long dateLongBeforeWeek = nowLong - dayInMilisec;

            // Example: run on day 100, the cutoff falls on day 40, and entries dated day 40 or
            // earlier are deleted.
            Date fiftyFive = new Date(dateLongBeforeWeek);

            try {

                Dao<mPOS, Integer> dao = AppStorage.get().getmPOSDao();
                // The Where comes from a query builder and is attached to the delete builder
                // below, so the DELETE uses the same date condition; BETWEEN includes the cutoff
                // itself.
                Where<mPOS, Integer> where = dao.queryBuilder().where()
                        .between("date", new Date(0), fiftyFive);
                DeleteBuilder<mPOS, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.setWhere(where);
                deleteBuilder.delete();

            } catch (Exception | Error e) {
            }
        }
    }

    /**
     * Stores PaymentsIngenico rows with the same soft-delete pattern as PaidDictionary.
     */
    public static class CardPaymentsHandler {

        public static void createOrUpdate(PaymentsIngenico item) {
            try {
                //nastavim aplikaci
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                item.setDateOfCreated(new Date());
                AppStorage.get().getPaymentsIngenicoDao().createOrUpdate(item);
            } catch (SQLException ignored) {

            }
        }

        public static List<PaymentsIngenico> getAll() {
            try {
                // Returns all rows, deleted ones included, or null on error.
                return AppStorage.get().getPaymentsIngenicoDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }

        }

        public static PaymentsIngenico getById(int id) {
            try {
                return AppStorage.get().getPaymentsIngenicoDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        public static void delete(PaymentsIngenico item) {
            // Soft delete: only the flag changes, and it is set in memory even if the update
            // fails.
            item.setDeleted(true);
            try {
                AppStorage.get().getPaymentsIngenicoDao().update(item);
            } catch (SQLException ignored) {

            }
        }
    }

    /**
     * Stores GroupTurnover rows. Unlike the other soft-delete handlers, delete here removes the
     * row.
     */
    public static class GroupTurnoverHandler {

        public static void createOrUpdate(GroupTurnover item) {
            try {
                //nastavim aplikaci
                item.setAppType(PrefUtils.getAppType());
                AppStorage.get().getGroupTurnoverDao().createOrUpdate(item);
            } catch (SQLException ignored) {

            }
        }

        public static List<GroupTurnover> getAll() {
            try {
                return AppStorage.get().getGroupTurnoverDao().queryForAll();
            } catch (SQLException e) {
                // Null on error rather than an empty list.
                return null;
            }

        }

        public static GroupTurnover getById(int id) {
            try {
                return AppStorage.get().getGroupTurnoverDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        public static void delete(GroupTurnover item) {
            try {
                // Removes the row for good, matching it by id.
                AppStorage.get().getGroupTurnoverDao().delete(item);
            } catch (SQLException ignored) {

            }
        }
    }

}
