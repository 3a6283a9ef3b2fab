/*
 * Wraps ORMLite DAOs in static handler classes that save, mark and query Eet records and their
 * backups, storage documents (inventories, depreciations, receipts and their items) and the
 * history rows that link them. Every handler fetches its DAO through AppStorage.get() on each call
 * and keeps no state of its own. Writers stamp the value of PrefUtils.getAppType() onto the
 * entity, and list queries filter on that same value and on deleted being false, so rows saved
 * under one app type stay out of another's lists. Database failures are swallowed: writers return
 * silently and readers return null, so callers must null-check. HistoryHandler.getByStorageItem
 * chains the other handlers to gather one storage item's history across every document kind.
 */
package cz.fenviren.ecoparkingcz.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.EETBackup;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Depreciation;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.DepreciationItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.InventuraItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Groups the handler classes; the DAO getters they call all live on the instance returned by
 * get().
 */
public class AppStorage {

    /**
     * Keeps Eet records as a queue driven by the odeslano flag: createOrUpdate puts a record in as
     * unsent, the two getAllUnsended readers take from it, odeslano marks rows sent by UUID, and
     * deleteTwoMounthOlder prunes old unsent records and old backups.
     */
    public static class EETHandler {
        /**
         * The backup is stamped with the current time, and that date column is what
         * deleteTwoMounthOlder later compares against its cutoff. A failed insert is ignored, so
         * the caller gets no sign that the backup is missing.
         */
        public static void createEETBackUp(String uuid,boolean resend){
            EETBackup eet = new EETBackup();
            eet.setDate( new Date());
            eet.setResend(resend);
            eet.setUUID(uuid);
            try {
                AppStorage.get().getEetBackupDao().create(eet);
            } catch (SQLException e) {
            }

        }
        /**
         * Prunes by age in one pass over unsent Eet records and then over EETBackup rows, all
         * inside a single try, so a failure at any step stops every later step for this run.
         */
        public static void deleteTwoMounthOlder(){
            // Locale.US keeps parsing of the stored dateSended strings independent of the device
            // locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            // The cutoff is now minus 60 days: 60*24*60*60 is 5,184,000 seconds, which fits in an
            // int, and the trailing 1000L turns the final product into a long, 5,184,000,000 ms.
            // With a plain int 1000 the product would overflow int before the subtraction.
            long deleteDate = new Date().getTime()-60*24*60*60*1000L;
            final Date deleteDateDate = new Date(deleteDate);
            try {
                // Only unsent records are candidates, so records already marked sent are never
                // removed here. A null result from getAllUnsended leaves the delete list empty
                // rather than failing.
                List<Eet> odesi = getAllUnsended();
                List<Eet> delete = new ArrayList<>();
                if(odesi!=null) {
                    for (Eet o : odesi) {
                        // A record is kept unless the cutoff is strictly after its parsed
                        // dateSended. An unparseable or null dateSended throws, which jumps
                        // straight to the catch below and skips both the Eet deletion and the
                        // backup cleanup for this run.
                        if(deleteDateDate.after(dateFormat.parse(o.getDateSended()))){
                            delete.add(o);
                        }
                    }
                }
                // All collected records are removed in one DAO call after the loop, so a parse
                // failure midway deletes none of them.
                AppStorage.get().getEetDao().delete(delete);
                Dao<EETBackup, Integer> eetDao = AppStorage.get().getEetBackupDao();
                // Selects backups dated from the epoch up to the cutoff; SQL BETWEEN includes both
                // ends, so a backup stamped exactly at the cutoff goes too. Example: run on day
                // 100, the cutoff is day 40, and every backup from day 40 or earlier is selected.
                Where<EETBackup, Integer>  backups = eetDao.queryBuilder().where().between("date", new Date(0), deleteDateDate);
                DeleteBuilder<EETBackup, Integer> deleteBuilder = eetDao.deleteBuilder();
                // The condition built on the query builder is handed to the delete builder, so the
                // same where clause drives the DELETE statement.
                deleteBuilder.setWhere(backups);
                deleteBuilder.delete();
            } catch (Exception | Error e) {
            }
        }

        /**
         * Sets the eet flag on every price list item and saves each one on its own; a failed
         * update skips only that item and the loop goes on. Nothing happens when
         * PriceListItemHandler.getAll returns null.
         */
        public static void setEveryItemInclude(){
            List<PriceListItem> list = PriceListItemHandler.getAll();
            if (list != null) {
                for (PriceListItem pr : list) {
                    pr.setEet(true);
                    try {
                        AppStorage.get().getPriceListItemDao().update(pr);
                    } catch (SQLException ex) {
                    }
                }
            }
        }

        /**
         * Both flags are forced false before saving, so even an existing record passed in here
         * goes back into the unsent set read by getAllUnsended. createOrUpdate inserts or updates
         * depending on whether the id already exists.
         */
        public static void createOrUpdate(Eet eet) {
            try {
                eet.setOdeslano(false);
                eet.setCanonizovano(false);
                AppStorage.get().getEetDao().createOrUpdate(eet);
            } catch (SQLException e) {
            }
        }

        /**
         * Saves the record by id with its flags exactly as the caller left them; odeslano relies
         * on this to persist the flags it sets.
         */
        public static void update(Eet event) {
            try {
                AppStorage.get().getEetDao().update(event);
            } catch (SQLException e) {
            }
        }

        /**
         * Marks every Eet whose UUID column equals uuid as both sent and canonizovano. Several
         * rows sharing the UUID are all updated, and no match does nothing.
         */
        public static void odeslano(String uuid) {
            try {
                Dao<Eet, Integer> termDao = AppStorage.get().getEetDao();
                QueryBuilder<Eet, Integer> queryBuilder = termDao.queryBuilder();

                Where<Eet, Integer> where = queryBuilder.where();
                where.eq("UUID", uuid);

                PreparedQuery<Eet> preparedQuery = queryBuilder.prepare();
                // The query runs once up front; each matched row is then written back separately
                // through update, whose failures are swallowed row by row, so some rows may end up
                // marked while others are not.
                List<Eet> events = termDao.query(preparedQuery);


                if (events != null) {
                    for (Eet event : events) {
                        event.setOdeslano(true);
                        event.setCanonizovano(true);
                        update(event);
                    }
                }
            } catch (Exception ex) {
            }
        }


        /**
         * Returns every record with odeslano false in the order the database gives, an empty list
         * when none are waiting, or null when the query throws.
         */
        public static List<Eet> getAllUnsended() {
            try {
                Dao<Eet, Integer> clicksDao = AppStorage.get().getEetDao();
                return clicksDao.query(clicksDao.queryBuilder().where()
                        .eq("odeslano", false).prepare());
            } catch (Exception e) {
                return null;
            }
        }
        /**
         * Same filter, but only the first matching row; null comes back both when nothing is
         * unsent and when the query fails, so callers cannot tell the two apart.
         */
        public static Eet getAllUnsendedFirst() {
            try {
                Dao<Eet, Integer> clicksDao = AppStorage.get().getEetDao();
                return clicksDao.queryForFirst(clicksDao.queryBuilder().where()
                        .eq("odeslano", false).prepare());
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Reads and saves inventory line items; the lookups by inventory or storage item id filter on
     * the current app type and on deleted being false.
     */
    public static class InventoryItemHandler {

        /**
         * Stamps the current app type before insert-or-update; the deleted flag is left as the
         * caller set it, unlike InventoryHandler.createOrUpdate, which clears it.
         */
        public static void createOrUpdate(InventuraItem inventuraItem) {
            try {
                inventuraItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getInventuraItemDao().createOrUpdate(inventuraItem);
            } catch (SQLException e) {
            }
        }

        /**
         * Looks up by primary key with no app type or deleted filter, so a row marked deleted or
         * saved under another app type is still returned.
         */
        public static InventuraItem getById(int id) {
            try {
                return AppStorage.get().getInventuraItemDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idInventura against id, returning the live items of one inventory for the
         * current app type, or null on failure.
         */
        public static List<InventuraItem> getByInventuraId(int id) {
            try {
                Dao<InventuraItem, Integer> invDao = AppStorage.get().getInventuraItemDao();
                return invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idInventura", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idItem against id; HistoryHandler.getByStorageItem uses this to reach every
         * inventory that touched a storage item.
         */
        public static List<InventuraItem> getByStorageItemId(int id) {
            try {
                Dao<InventuraItem, Integer> invDao = AppStorage.get().getInventuraItemDao();
                return invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idItem", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live items of the current app type, or null if the query throws.
         */
        public static List<InventuraItem> getAll() {
            try {
                Dao<InventuraItem, Integer> invDao = AppStorage.get().getInventuraItemDao();
                return invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads and saves inventory headers; delete here only flags the row, so list queries hide it
     * while getById still finds it.
     */
    public static class InventoryHandler {

        /**
         * Clearing deleted before saving means that saving an inventory previously marked deleted
         * brings it back into the filtered queries.
         */
        public static void createOrUpdate(Inventura inventura) {
            try {
                inventura.setAppType(PrefUtils.getAppType());
                inventura.setDeleted(false);
                AppStorage.get().getInventurasDao().createOrUpdate(inventura);
            } catch (SQLException e) {
            }
        }

        /**
         * Sets deleted and updates the row in place. update only changes a row that already exists
         * by id, so an inventory never saved is not written.
         */
        public static void delete(Inventura inventura) {
            try {
                inventura.setDeleted(true);
                AppStorage.get().getInventurasDao().update(inventura);
            } catch (Exception e) {
            }
        }

        /**
         * Primary key lookup with no app type or deleted filter.
         */
        public static Inventura getById(int id) {
            try {
                return AppStorage.get().getInventurasDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Queries the live inventories of the current app type for the logged-in user and returns
         * the final element of the result. There is no ORDER BY, so the last element is whatever
         * the database returns last. Null when the user has none or the query fails.
         */
        public static Inventura getLastUnfinnished() {
            try {
                Dao<Inventura, Integer> invDao = AppStorage.get().getInventurasDao();
                List<Inventura> li = invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idUser", PrefUtils.getLoggedUserId())
                        .prepare());
                if (li != null && !li.isEmpty()) {
                    return li.get(li.size() - 1);
                }
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Filters on the given user id, which need not be the logged-in user, plus app type and
         * deleted.
         */
        public static List<Inventura> getByIdUser(int id) {
            try {
                Dao<Inventura, Integer> invDao = AppStorage.get().getInventurasDao();
                return invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idUser", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live inventories of the current app type, or null on failure.
         */
        public static List<Inventura> getAll() {
            try {
                Dao<Inventura, Integer> invDao = AppStorage.get().getInventurasDao();
                return invDao.query(invDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads and saves depreciation line items under the same app type and deleted filters as the
     * other item handlers.
     */
    public static class DepreciationItemHandler {

        /**
         * Stamps only the app type; the deleted flag is kept as passed in.
         */
        public static void createOrUpdate(DepreciationItem dep) {
            try {
                dep.setAppType(PrefUtils.getAppType());
                AppStorage.get().getDepreciationItemDao().createOrUpdate(dep);
            } catch (SQLException e) {
            }
        }

        /**
         * Primary key lookup with no app type or deleted filter.
         */
        public static DepreciationItem getById(int id) {
            try {
                return AppStorage.get().getDepreciationItemDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idDepreciation against id, so it returns the live items of one depreciation
         * document.
         */
        public static List<DepreciationItem> getByReceiptId(int id) {
            try {
                Dao<DepreciationItem, Integer> dpDao = AppStorage.get().getDepreciationItemDao();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idDepreciation", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
        /**
         * Matches idItem against id; getByStorageItem uses the result to find the depreciation
         * headers of one storage item.
         */
        public static List<DepreciationItem> getByItemtId(int id) {
            try {
                Dao<DepreciationItem, Integer> dpDao = AppStorage.get().getDepreciationItemDao();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idItem", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live depreciation items of the current app type, or null on failure.
         */
        public static List<DepreciationItem> getAll() {
            try {
                Dao<DepreciationItem, Integer> dpDao = AppStorage.get().getDepreciationItemDao();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads and saves depreciation headers, filtered by app type and deleted in every list query.
     */
    public static class DepreciationHandler {

        /**
         * Stamps the app type and clears deleted before insert-or-update, so a re-saved header
         * shows up in the filtered lists again.
         */
        public static void createOrUpdate(Depreciation dp) {
            try {
                dp.setAppType(PrefUtils.getAppType());
                dp.setDeleted(false);
                AppStorage.get().getDepreciation().createOrUpdate(dp);
            } catch (SQLException e) {
            }
        }

        /**
         * The DAO delete removes the row from the table, so getById no longer finds it; the two
         * setters run first but only change the in-memory object.
         */
        public static void delete(Depreciation dp) {
            try {
                dp.setAppType(PrefUtils.getAppType());
                dp.setDeleted(false);
                AppStorage.get().getDepreciation().delete(dp);
            } catch (SQLException e) {
            }
        }

        /**
         * Primary key lookup with no app type or deleted filter; getByStorageItem uses it to load
         * each item's header.
         */
        public static Depreciation getById(int id) {
            try {
                return AppStorage.get().getDepreciation().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Filters on the given user id plus app type and deleted.
         */
        public static List<Depreciation> getByIdUser(int id) {
            try {
                Dao<Depreciation, Integer> dpDao = AppStorage.get().getDepreciation();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idUser", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches the type column by exact string equality; a type with no rows gives an empty
         * list, a failed query gives null.
         */
        public static List<Depreciation> getByType(String type) {
            try {
                Dao<Depreciation, Integer> dpDao = AppStorage.get().getDepreciation();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("type", type).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live depreciation headers of the current app type, or null on failure.
         */
        public static List<Depreciation> getAll() {
            try {
                Dao<Depreciation, Integer> dpDao = AppStorage.get().getDepreciation();
                return dpDao.query(dpDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads and saves receipt line items under the same filters as the other item handlers.
     */
    public static class ReceiptItemHandler {

        /**
         * Stamps only the app type; deleted stays as passed in.
         */
        public static void createOrUpdate(ReceiptItem ri) {
            try {
                ri.setAppType(PrefUtils.getAppType());
                AppStorage.get().getReceiptItemDao().createOrUpdate(ri);
            } catch (SQLException e) {
            }
        }

        /**
         * Primary key lookup with no filters.
         */
        public static ReceiptItem getById(int id) {
            try {
                return AppStorage.get().getReceiptItemDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idReceipt against id, giving the live items of one receipt.
         */
        public static List<ReceiptItem> getByReceiptId(int id) {
            try {
                Dao<ReceiptItem, Integer> riDao = AppStorage.get().getReceiptItemDao();
                return riDao.query(riDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idReceipt", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idItem against id; getByStorageItem uses it to find receipts that touched a
         * storage item.
         */
        public static List<ReceiptItem> getByStorageItemId(int id) {
            try {
                Dao<ReceiptItem, Integer> riDao = AppStorage.get().getReceiptItemDao();
                return riDao.query(riDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idItem", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live receipt items of the current app type, or null on failure.
         */
        public static List<ReceiptItem> getAll() {
            try {
                Dao<ReceiptItem, Integer> riDao = AppStorage.get().getReceiptItemDao();
                return riDao.query(riDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads and saves receipt headers.
     */
    public static class ReceiptHandler {

        /**
         * Stamps the app type and clears deleted before insert-or-update.
         */
        public static void createOrUpdate(Receipt re) {
            try {
                re.setAppType(PrefUtils.getAppType());
                re.setDeleted(false);
                AppStorage.get().getReceiptDao().createOrUpdate(re);
            } catch (SQLException e) {
            }
        }

        /**
         * The DAO delete removes the row outright, so the deleted flag set just before only
         * affects the in-memory object passed in.
         */
        public static void delete(Receipt re) {
            try {
                re.setAppType(PrefUtils.getAppType());
                re.setDeleted(true);
                AppStorage.get().getReceiptDao().delete(re);
            } catch (SQLException e) {
            }
        }

        /**
         * Primary key lookup with no filters.
         */
        public static Receipt getById(int id) {
            try {
                return AppStorage.get().getReceiptDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Matches idSupplier against id within the current app type's live receipts.
         */
        public static List<Receipt> getByIdSupplier(int id) {
            try {
                Dao<Receipt, Integer> reDao = AppStorage.get().getReceiptDao();
                return reDao.query(reDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idSupplier", id).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns all live receipts of the current app type, or null on failure.
         */
        public static List<Receipt> getAll() {
            try {
                Dao<Receipt, Integer> reDao = AppStorage.get().getReceiptDao();
                return reDao.query(reDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }

    /**
     * Reads history rows, which carry four link columns: idComposition, idDepreciation, idReceipt
     * and idInventura. The per-kind queries below pick a kind by requiring the other three links
     * to hold -1.
     */
    public static class HistoryHandler {

        /**
         * Stamps the app type and clears deleted before insert-or-update.
         */
        public static void createOrUpdate(History h) {
            try {
                h.setAppType(PrefUtils.getAppType());
                h.setDeleted(false);
                AppStorage.get().getHistoryDao().createOrUpdate(h);
            } catch (SQLException e) {
            }
        }

        /**
         * Primary key lookup with no filters.
         */
        public static History getById(int id) {
            try {
                return AppStorage.get().getHistoryDao().queryForId(id);
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Returns every live history row of the current app type regardless of its links, or null
         * on failure.
         */
        public static List<History> getAll() {
            try {
                Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                return hDao.query(hDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Builds one storage item's history from four paths (storage mixes, depreciations,
         * receipts, inventories) into a single list that is never null. Each history query catches
         * its own SQLException, so one failing query drops only its rows and the others still get
         * through.
         */
        public static List<History> getByStorageItem(int id) {
            List<History> li = new ArrayList<>();
            // Each StorageMix returned for the id contributes the history rows whose idComposition
            // equals that mix's own id.
            List<StorageMix> pli = StorageMixHandler.getByPLIid(id);
            if (pli != null) {
                for (StorageMix pliItem : pli
                        ) {
                    try {
                        Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                        List<History> iis = hDao.query(hDao.queryBuilder().where()
                                .eq("appType", PrefUtils.getAppType())
                                .and()
                                .eq("deleted", false)
                                .and()
                                .eq("idComposition", pliItem.getId()).prepare());

                        li.addAll(iis);
                    } catch (SQLException e) {

                    }
                }
            }
            // Each depreciation item of the storage item leads to its header; a header that cannot
            // be loaded is skipped. Nothing removes duplicates, so two items pointing at the same
            // depreciation add its history rows twice.
            List<DepreciationItem> dps = DepreciationItemHandler.getByItemtId(id);
            if (dps != null) {
                for (DepreciationItem dp : dps
                        ) {
                    Depreciation dpi = DepreciationHandler.getById(dp.getIdDepreciation());

                    if (dpi != null) {
                        try {
                            Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                            List<History> iis = hDao.query(hDao.queryBuilder().where()
                                    .eq("appType", PrefUtils.getAppType())
                                    .and()
                                    .eq("deleted", false)
                                    .and()
                                    .eq("idDepreciation", dpi.getId()).prepare());
                            li.addAll(iis);
                        } catch (SQLException e) {

                        }
                    }
                }
            }
            // Same path through receipts: each receipt item loads its receipt, and that receipt's
            // history rows are added, again without removing duplicates.
            List<ReceiptItem> ris = ReceiptItemHandler.getByStorageItemId(id);
            if (ris != null) {
                for (ReceiptItem ri : ris
                        ) {
                    Receipt r = ReceiptHandler.getById(ri.getIdReceipt());
                    if (r != null) {
                        try {
                            Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                            List<History> iis = hDao.query(hDao.queryBuilder().where()
                                    .eq("appType", PrefUtils.getAppType())
                                    .and()
                                    .eq("deleted", false)
                                    .and()
                                    .eq("idReceipt", r.getId()).prepare());
                            li.addAll(iis);
                        } catch (SQLException e) {

                        }
                    }
                }
            }
            // Same path through inventories via idInventura on the item and the inventory's id on
            // the history row.
            List<InventuraItem> ita = InventoryItemHandler.getByStorageItemId(id);
            if (ita != null) {
                for (InventuraItem inv : ita
                        ) {
                    Inventura ia = InventoryHandler.getById(inv.getIdInventura());
                    if(ia!=null) {
                        try {
                            Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                            List<History> iis = hDao.query(hDao.queryBuilder().where()
                                    .eq("appType", PrefUtils.getAppType())
                                    .and()
                                    .eq("deleted", false)
                                    .and()
                                    .eq("idInventura", ia.getId()).prepare());
                            li.addAll(iis);
                        } catch (SQLException e) {

                        }
                    }
                }
            }
            // Sorts ascending by created and then reverses, giving newest first; rows with equal
            // created end up in the reverse of their collection order. A null created value throws
            // from compare, and nothing here catches it.
            Collections.sort(li, new Comparator<History>() {
                @Override
                public int compare(History o1, History o2) {
                    return o1.getCreated().compareTo(o2.getCreated());
                }
            });

            // newest first
            Collections.reverse(li);
            // An item with no linked documents yields an empty list, not null.
            return li;
        }

        /**
         * Keeps live rows of the current app type whose idInventura, idDepreciation and idReceipt
         * all hold -1; idComposition is not checked, so a row with all four links at -1 also lands
         * here.
         */
        public static List<History> getAllMove() {
            try {
                Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                return hDao.query(hDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idInventura", -1).
                                and().eq("idDepreciation", -1)
                        .and()
                        .eq("idReceipt", -1).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Keeps rows whose idInventura, idComposition and idReceipt hold -1, leaving
         * idDepreciation unchecked.
         */
        public static List<History> getAllDepr() {
            try {
                Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                return hDao.query(hDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idInventura", -1)
                        .and()
                        .eq("idComposition", -1)
                        .and()
                        .eq("idReceipt", -1).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Keeps rows whose idInventura, idComposition and idDepreciation hold -1, leaving
         * idReceipt unchecked.
         */
        public static List<History> getAllReceipt() {
            try {
                Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                return hDao.query(hDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idInventura", -1)
                        .and()
                        .eq("idComposition", -1)
                        .and()
                        .eq("idDepreciation", -1).prepare());
            } catch (SQLException e) {
            }
            return null;
        }

        /**
         * Keeps rows whose idReceipt, idComposition and idDepreciation hold -1, leaving
         * idInventura unchecked; like its siblings it returns null when the query fails.
         */
        public static List<History> getAllInventura() {
            try {
                Dao<History, Integer> hDao = AppStorage.get().getHistoryDao();
                return hDao.query(hDao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and()
                        .eq("deleted", false)
                        .and()
                        .eq("idReceipt", -1)
                        .and()
                        .eq("idComposition", -1)
                        .and()
                        .eq("idDepreciation", -1).prepare());
            } catch (SQLException e) {
            }
            return null;
        }
    }


}
