package cz.fenviren.ecoparkingcz.core.database;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ResidentInsideEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityType;
import cz.fenviren.ecoparkingcz.core.backup.ImportFile;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CustomersResponse;
import cz.fenviren.ecoparkingcz.core.database.config.DatabaseHelper;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.EETBackup;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.PostOrderJacEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillOld;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.PaymentsIngenico;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.mPOS;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Menu;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Depreciation;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.DepreciationItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.InventuraItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageComposition;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageCompositionOld;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMixOld;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Unit;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.thread.InitDb;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.api.Converter;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.StorageEntity;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Gives the rest of the app one shared ORMLite database helper and static shortcuts that run table
 * work through it. Every method reaches the database through get(), which builds the helper lazily
 * under a lock; reset() swaps in a fresh helper under the same lock. Startup runs through init(),
 * which uses preference flags to choose between a background database setup and a one-time cache
 * warm-up. The clear methods wipe groups of tables with TableUtils.clearTable, keeping the table
 * structures. Most calls are wrapped one by one so that one failing table does not stop the
 * others. After the bigger wipes the in-memory caches are cleared so they do not keep showing
 * deleted rows.
 */
public class AppStorage {

    private static final int MC_ID_OFFSET = 1000000000;
    /**
     * Created lazily by get() and replaced by reset(); every static method in this class works
     * through this single instance.
     */
    private static volatile DatabaseHelper sHelper;
    /**
     * Used by both get() and reset(), so building a helper and replacing it never overlap.
     */
    private static ReentrantLock sLock = new ReentrantLock();

    private AppStorage() {}

    /**
     * The first null check skips the lock once the helper exists. The second check, made while
     * holding the lock, stops two threads that both saw null from each building a helper.
     */
    public static DatabaseHelper get() {
        if (sHelper == null) {
            sLock.lock();
            try {
                if (sHelper == null) {
                    sHelper = new DatabaseHelper(App.getContext());
                }
            } finally {
                sLock.unlock();
            }
        }
        return sHelper;
    }


    /**
     * Builds a new helper whether or not one exists, so later get() calls return the new instance;
     * callers that kept a reference from an earlier get() still hold the old one.
     */
    public static void reset() {
        sLock.lock();
        try {
            sHelper = new DatabaseHelper(App.getContext());
        } finally {
            sLock.unlock();
        }
    }

    /**
     * Reads every buffered StorageEntity row through the helper's DAO; an empty table gives an
     * empty list, and SQL failures reach the caller.
     */
    public static List<StorageEntity> getStorageBuffer() throws SQLException {
        return get().getmStorageEntity().queryForAll();
    }

    /**
     * Hands the entity to the helper's own add method; any SQLException is passed to the caller
     * unchanged.
     */
    public static void addStorageBuffer(StorageEntity entity) throws SQLException {
        get().addStorageEntity(entity);
    }

    /**
     * Removal also goes through the helper, so this class adds no checks of its own before the
     * delete.
     */
    public static void deleteStorageBuffer(StorageEntity storageEntity) throws SQLException {

        get().deleteStorageEntity(storageEntity);
    }

    /**
     * Starts a query on the given DAO filtered to rows whose appType column equals the app type
     * currently stored in preferences. Any failure while building it, such as a missing column,
     * returns null instead of throwing, so callers must check for null.
     */
    private static <T,D> Where<T,D> withCurrentAppType(Dao<T, D> dao) {

        try {
            return dao.queryBuilder().where().eq("appType", PrefUtils.getAppType());
        } catch (Exception e) {
            return null;
        }
    }


    public static void init() {

        // Full setup runs if any one of three flags shows it is unfinished: first run, best
        // sellers not yet created, or basic init not done. The progress display is started before
        // the InitDb task so the user sees activity while it runs.
        if (PrefUtils.isFirstRunDb() || !PrefUtils.isBestSellersCrealed() || !PrefUtils.isInitBasicDone()) {
            PexesoActivity.makeProgress3();
            new InitDb().execute();
        } else if (PrefUtils.isDONE()) {
            AppCache.initAsync();
            MyCache.init();

            PrefUtils.setModulCustomersTrial();

            PrefUtils.setDONE(false);
        }
    }

    /**
     * Returns the id unchanged through unboxing; a null argument throws NullPointerException.
     */
    public static int getAppId(Integer appId){
        return appId;
    }

    /**
     * Same unchanged pass-through as getAppId, with the same NullPointerException on null.
     */
    public static int getExternalId(Integer id){
        return id;
    }

    /**
     * Empties only the stock-keeping tables: receipts, depreciations, history, inventories,
     * compositions, mixes, groups, items, suppliers and units. Each table gets its own try block,
     * so a failure on one, for example a table that was never created, is swallowed and the rest
     * are still cleared. The caller gets no sign that anything failed.
     */
    public static void deleteStorage() {
        ConnectionSource cs = get().getConnectionSource();

        try {
            TableUtils.clearTable(cs, Receipt.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, ReceiptItem.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, Depreciation.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, DepreciationItem.class);
        } catch (Exception e) {
        }
        try {
            TableUtils.clearTable(cs, History.class);
        } catch (Exception e) {
        }
        try {
            TableUtils.clearTable(cs, InventuraItem.class);
        } catch (Exception e) {
        }
        try {
            TableUtils.clearTable(cs, Inventura.class);
        } catch (Exception e) {
        }
        try {
            TableUtils.clearTable(cs, StorageComposition.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, StorageCompositionOld.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, StorageMixOld.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, StorageMix.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, StorageGroup.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, StorageItem.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, Supplier.class);
        } catch (Exception ignored) {
        }
        try {
            TableUtils.clearTable(cs, Unit.class);
        } catch (Exception ignored) {
        }
    }

    public static void makeBestSellerGroups() {
        App.getContext();
    }

    /**
     * Seeds the minimal data: one user with the CMS role and full permissions. The name comes from
     * the admin string resource, the email is empty and the password is a fixed value passed
     * through AccountUtils.encryptPassword.
     */
    public static void initBasicDB() {

        Resources r = App.getContext().getResources();
        // create user
        final User user = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword("512256128643216842")).withEmail("").withRole(User.UserRole.CMS).withName(r.getString(R.string.admin)).build();
        user.setFullPermissions();
        // createOrUpdate is used so that running basic init again rewrites the same user instead
        // of failing on a duplicate.
        UserHandler.createOrUpdate(user);

    }

    /**
     * Wipes business data across bills, groups, price list, shifts, storage, notes, screen and
     * button layout, actions, stats, transactions, reservations, customers and printed bills. Each
     * table has its own try block, so one failure never stops the rest. The outer catch covers
     * failures outside those blocks, such as get() or the cache calls. Any failure is swallowed
     * without a report to the caller.
     */
    private static void dropCurrentData() {

        try {
            ConnectionSource cs = get().getConnectionSource();

            try {
                TableUtils.clearTable(cs, Reservation.class);

            } catch (Exception e) {
            }
            try {
                TableUtils.clearTable(cs, GroupTurnover.class);

            } catch (Exception e) {
            }

            // Only this table's SQLException is printed instead of silently ignored; the other
            // tables here drop their errors.
            try {
                TableUtils.clearTable(cs, OtherCurrencyHistory.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                TableUtils.clearTable(cs, Group.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Bill.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, PriceListItem.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, WorkShift.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Depreciation.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, DepreciationItem.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, History.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Inventura.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, InventuraItem.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Receipt.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, ReceiptItem.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, StorageComposition.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, StorageCompositionOld.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, StorageGroup.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, StorageItem.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, StorageMix.class);
            } catch (Exception e) {

            }

            try {
                TableUtils.clearTable(cs, StorageMixOld.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Supplier.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Unit.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Note.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, PexesoScreenConfig.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, PexesoButtonProperties.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Action.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Stats.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Transaction.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Reservation.class);
            } catch (Exception e) {

            }
            try {
                TableUtils.clearTable(cs, Zakaznik.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, Zakaznik_telefon.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, Zakaznik_adresa.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, Zakaznik_karta.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, Item.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, Menu.class);
            } catch (SQLException e) {

            }
            try {
                TableUtils.clearTable(cs, BillPrinted.class);
            } catch (SQLException e) {

            }
            makeBestSellerGroups();

            // Caches are cleared after the tables so that in-memory copies of deleted rows,
            // including screen layouts, are not served again.
            AppCache.clearCache();
            MyCache.ScreenConfigHandler.dropAllScreens();
        }catch(Exception ignored){}
    }

    /**
     * Lighter wipe that clears transactional records and keeps configuration such as groups, price
     * list and screen layout. Only OtherCurrencyHistory and the three printed or old bill tables
     * are wrapped one by one.
     */
    private static void dropCurrentDataTesting() {

        try {
            ConnectionSource cs = get().getConnectionSource();

            try {
                TableUtils.clearTable(cs, OtherCurrencyHistory.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // These eight clears are not wrapped separately. If one throws, control jumps to the
            // outer catch, and every later table, the button update and the cache clear are all
            // skipped.
            TableUtils.clearTable(cs, WorkShift.class);
            TableUtils.clearTable(cs, BillItem.class);
            TableUtils.clearTable(cs, Transaction.class);
            TableUtils.clearTable(cs, StorageEntity.class);
            TableUtils.clearTable(cs, Stats.class);
            TableUtils.clearTable(cs, Reservation.class);
            TableUtils.clearTable(cs, CalculatorBill.class);
            TableUtils.clearTable(cs, CalculatorBillItems.class);

            try {
                TableUtils.clearTable(cs, BillPrinted.class);
            } catch (SQLException e) {
            }
            try {
                TableUtils.clearTable(cs, BillItemOlD.class);
            } catch (SQLException e) {
            }
            try {
                TableUtils.clearTable(cs, BillOld.class);
            } catch (SQLException e) {
            }

            // reset the description of buttons with visual type 7 to a zero amount
            UpdateBuilder<PexesoButtonProperties,Integer> bb = AppStorage.get().getButtonPropertiesDao().updateBuilder();
            // The filter and the new value are both set on the builder before update() runs them
            // as one SQL UPDATE. The returned count of changed rows is ignored.
            bb.where().eq("buttonVisualType", PexesoButtonProperties.BILL);
            // The column gets whatever text BillingUtils.convert3 produces for zero with the false
            // flag, so the button shows the same format as other formatted amounts.
            bb.updateColumnValue("mDescription", BillingUtils.convert3(BigDecimal.ZERO, false));

            bb.update();

            // The cache is cleared last so that it reloads the emptied tables and the updated
            // button descriptions.
            AppCache.clearCache();

        }catch(Exception ignored){}

    }

    /**
     * Public entry point that only delegates to the private full wipe; nothing is thrown to the
     * caller, even if some tables could not be cleared.
     */
    public static void removeCurrentData(){
        dropCurrentData();
    }

    /**
     * Public entry point for the lighter wipe. Failures are swallowed here too, so the caller
     * cannot tell whether the later steps were skipped.
     */
    public static void removeCurrentDataTesting() {
        dropCurrentDataTesting();
    }

    /*
     * Restores the app's whole local database from an imported backup, and offers a small helper for
     * billing-entity rows. loadBackup works in two phases. On the calling thread it applies the
     * backed-up preferences, empties every entity table and calls onUpgrade from version 120 to 121.
     * It then starts one background thread per entity set; each thread inserts its rows from the
     * ImportFile and reports errors and progress to the BackupPreferenceFragment. All database access
     * goes through the shared instance returned by get(), with its DAOs and connection source. The
     * method returns as soon as the threads are started, so callers learn that the restore has
     * finished only through the listener's counter.
     */
    /**
     * Holds static storage entry points. Every method shown reaches the database through get(), so
     * that instance must be ready before any of them runs.
     */
    
    /**
     * Static helpers for BillingEntity rows, all working through the DAO from getBillingDao().
     */
    /**
     * Persistence for billing entities: backup restore, updates and lookup by start time.
     */
    public static class BillingEntityHandler {
        /**
         * Bulk-inserts the backed-up billing entities. A null list is skipped rather than
         * inserted, but increaseCounter on mBackFrag is still called, so this task counts as done even
         * when the backup held no billing entities. An SQLException from create leaves the method
         * before the counter is increased, and the caller must report it.
         */
        public static void loadFromBackup(List<BillingEntity> data, BackupPreferenceFragment mBackFrag) throws SQLException {
            Dao<BillingEntity, Integer> dao = get().getBillingDao();
            if (data != null) {
                // Inserts every entity of the list with a single create call on the DAO.
                dao.create(data);
            }
            // This is this task's single progress step; it is reached only when getting the DAO
            // and inserting did not throw.
            mBackFrag.increaseCounter();
        }
        
        /**
         * Writes the given entity's current field values over its stored row, which the DAO finds
         * by the entity's id. Any exception is swallowed without logging, whether it comes from
         * getting the DAO or from the write. The caller therefore gets no sign that the update did
         * not happen.
         */
        public static void update(final BillingEntity be) {
            try {
                Dao<BillingEntity, Integer> dao = get().getBillingDao();
                dao.update(be);
            } catch (Exception e) {
            
            }
        }
        
        /**
         * Finds the billing entity whose start column equals the instant id, read as milliseconds
         * since the epoch. For example, id 1500 builds a Date 1500 ms after the epoch and matches
         * only a row whose start is exactly that instant; a row one millisecond off is not found.
         * When several rows share that start, the first row of the query result is returned.
         */
        public static BillingEntity getPaymentOrigin(long id) {
            try {
                Dao<BillingEntity, Integer> dao = get().getBillingDao();
                Date d = new Date(id);
                QueryBuilder<BillingEntity, Integer> qb = dao.queryBuilder();
                // The filter is an exact equality on the start column, not a range, so the caller
                // must pass the same millisecond value that was stored.
                qb.where().eq("start", d);
                PreparedQuery<BillingEntity> pq = qb.prepare();
                // When no row matches, get(0) on the empty list throws IndexOutOfBoundsException,
                // and the catch below turns that into null. Callers must therefore treat null as
                // meaning either "no such row" or "database error".
                return dao.query(pq).get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
    
    /**
     * Replaces all stored data with the contents of backup. The steps run in a fixed order:
     * preferences, then all tables emptied synchronously, then onUpgrade, then the parallel
     * inserts. An exception in the synchronous part is thrown to the caller before any thread
     * starts. Exceptions inside the threads never reach the caller; they go to
     * listener.processException or to the log.
     */
    public static void loadBackup(final ImportFile backup, final BackupPreferenceFragment listener) throws SQLException, NullPointerException {
        // cs is final because restore threads below capture it to clear their own table again
        // before inserting.
        final ConnectionSource cs = AppStorage.get().getConnectionSource();
        // The writable database handle is needed only for the onUpgrade call after the reset.
        SQLiteDatabase db = AppStorage.get().getWritableDatabase();
        
        // Preferences are restored before any table is touched, so if this throws, every table
        // still holds its old rows.
        PrefUtils.loadFromBackup(backup.getPreferences());
        //Db reset
        TableUtils.clearTable(cs, Group.class);
        // Each clearTable call deletes all rows of one table, and the calls run one after another.
        // An SQLException partway stops the method with the earlier tables already empty, the
        // later ones still filled, and no restore thread started.
        TableUtils.clearTable(cs, PriceListItem.class);
        TableUtils.clearTable(cs, Section.class);
        TableUtils.clearTable(cs, Bill.class);
        TableUtils.clearTable(cs, BillItem.class);
        TableUtils.clearTable(cs, User.class);
        TableUtils.clearTable(cs, VAT.class);
        TableUtils.clearTable(cs, WorkShift.class);
        TableUtils.clearTable(cs, Transaction.class);
        TableUtils.clearTable(cs, Note.class);
        TableUtils.clearTable(cs, PexesoScreenConfig.class);
        TableUtils.clearTable(cs, PexesoButtonProperties.class);
        TableUtils.clearTable(cs, Action.class);
        TableUtils.clearTable(cs, Reservation.class);
        TableUtils.clearTable(cs, Stats.class);
        TableUtils.clearTable(cs, CalculatorBill.class);
        TableUtils.clearTable(cs, CalculatorBillItems.class);
        TableUtils.clearTable(cs, Depreciation.class);
        TableUtils.clearTable(cs, DepreciationItem.class);
        TableUtils.clearTable(cs, History.class);
        TableUtils.clearTable(cs, Inventura.class);
        TableUtils.clearTable(cs, InventuraItem.class);
        TableUtils.clearTable(cs, Receipt.class);
        TableUtils.clearTable(cs, ReceiptItem.class);
        TableUtils.clearTable(cs, StorageComposition.class);
        TableUtils.clearTable(cs, StorageCompositionOld.class);
        TableUtils.clearTable(cs, StorageGroup.class);
        TableUtils.clearTable(cs, StorageItem.class);
        TableUtils.clearTable(cs, StorageMix.class);
        TableUtils.clearTable(cs, StorageMixOld.class);
        TableUtils.clearTable(cs, Supplier.class);
        TableUtils.clearTable(cs, Unit.class);
        TableUtils.clearTable(cs, Eet.class);
        // Item and the Zakaznik tables emptied here are refilled near the end by
        // ItemloadFromBackup and the related static methods.
        TableUtils.clearTable(cs, Item.class);
        TableUtils.clearTable(cs, Zakaznik.class);
        TableUtils.clearTable(cs, Zakaznik_telefon.class);
        TableUtils.clearTable(cs, Zakaznik_adresa.class);
        TableUtils.clearTable(cs, Zakaznik_karta.class);
        TableUtils.clearTable(cs, CalcutalorGroup.class);
        TableUtils.clearTable(cs, CalculatorMacro.class);
        TableUtils.clearTable(cs, BillOld.class);
        TableUtils.clearTable(cs, BillItemOlD.class);
        // BillingEntity is the last table emptied; its rows come back from getmBillingEntities in
        // one of the threads below.
        TableUtils.clearTable(cs, BillingEntity.class);
        // onUpgrade is called directly with old version 120 and new version 121 on the emptied
        // tables. It runs after all clears and before any restore thread is started, so whatever
        // it does for that step is finished before rows are inserted.
        AppStorage.get().onUpgrade(db, cs, 120, 121);
        // START RESTORE PROCESS
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From here each restore runs on its own thread, and all threads are started one
                // right after another. Nothing orders them, so one table may be filled before or
                // after another table whose rows it refers to. The Stats task catches every
                // Exception, so runtime errors from its handler also reach
                // listener.processException.
                try {
                    AppStorage.StatsHandler.loadFromBackup(backup.getEntities().getmStats(), listener);
                } catch (Exception e) {
                    try {
                        // processException may itself throw. That second error is only logged, so
                        // a failed table ends its thread quietly instead of with an uncaught
                        // exception.
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // Reservations come from getmReservations. Like Stats, this task catches every Exception
        // and runs independently of all the others.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.ReservationHandler.loadFromBackup(backup.getEntities().getmReservations(), listener);
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // From this task on, the handler calls catch only SQLException. Any other exception thrown
        // by the handler ends its thread without reaching the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.GroupHandler.loadFromBackup(backup.getEntities().getGroups(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // Price-list items from getPriceListItems are inserted while the groups task is still
        // running, so neither may wait for the other to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.PriceListItemHandler.loadFromBackup(backup.getEntities().getPriceListItems(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // Sections from getSections are restored through SectionHandler on their own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.SectionHandler.loadFromBackup(backup.getEntities().getSections(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // Bills and, on the next thread, bill items are loaded separately and may finish in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.BillHandler.loadFromBackup(backup.getEntities().getBills(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Bill items are inserted from getBillItems whether or not the bill rows they
                    // belong to are already in place.
                    AppStorage.BillItemHandler.loadFromBackup(backup.getEntities().getBillItems(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();

        // Runs BillingEntityHandler.loadFromBackup from this class. A null getmBillingEntities
        // list still increases the counter. An SQLException from the insert goes to
        // processException instead, and the counter is then not increased for this task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.BillingEntityHandler.loadFromBackup(backup.getEntities().getmBillingEntities(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();

        // Users, VAT rates, work shifts, transactions and notes each follow the same pattern, with
        // their own handler and list getter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.UserHandler.loadFromBackup(backup.getEntities().getUsers(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // VAT rates from getVATs are restored independently of the price-list items
                    // and bills loaded at the same time.
                    AppStorage.VATHandler.loadFromBackup(backup.getEntities().getVATs(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.WorkShiftHandler.loadFromBackup(backup.getEntities().getWorkShifts(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Transactions from getTransactions go through TransactionHandler; an
                    // SQLException from it reaches the listener.
                    AppStorage.TransactionHandler.loadFromBackup(backup.getEntities().getTransactions(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.NoteHandler.loadFromBackup(backup.getEntities().getNotes(), listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        // The screen-config handler receives the whole ImportFile rather than one list. Its two
        // entry points, loadFromBackup and loadFromBackup2, run on two parallel threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.ScreenConfigHandler.loadFromBackup(backup, listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.ScreenConfigHandler.loadFromBackup2(backup, listener);
                } catch (SQLException e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        
        // Restores button actions in the newer form, a flat list from getmActions. If that throws
        // for any reason, the fallback reads the older form, where each Action is reached through
        // the PexesoButtonProperties of a PexesoScreenConfig.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try { //LoadNew
                    List<Action> loadedList = backup.getEntities().getmActions();
                    AppStorage.get().getButtonActionDao().create(loadedList);
                } catch (Exception e1) {
                    try { //LoadOld
                        List<PexesoScreenConfig> configs = backup.getEntities().getPexesoScreenConfigs();
                        for (PexesoScreenConfig c : configs) {
                            // getPropertiesNonPersistent is read from the configs as they came
                            // from the backup, not from the tables being filled on the
                            // screen-config threads.
                            List<PexesoButtonProperties> props = c.getPropertiesNonPersistent();
                            for (PexesoButtonProperties p : props) {
                                Action ac = p.getAction();
                                // createOrUpdate updates a row whose id already exists instead of
                                // inserting it, so an Action reached through several button
                                // properties does not make the insert fail.
                                AppStorage.get().getButtonActionDao().createOrUpdate(ac);
                            }
                        }
                    } catch (Exception e2) {
                        // When both forms fail, the fallback's error is only logged, and the
                        // listener is told about e1, the error from the newer form.
                        App.logE(e2);
                        try {
                            listener.processException(e1);
                        } catch (Exception ex) {
                            App.logE(ex);
                        }
                    }
                }
                // The counter is increased once on every path the catches cover, whether the
                // actions loaded from either form or not at all.
                listener.increaseCounter();
            }
        }).start();
        
        // Calculator bills and their items use two CalculatorHandler methods. Like the first two
        // tasks, these catch every Exception, not only SQLException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.CalculatorHandler.loadFromBackupBill(backup.getEntities().getCalBill(), listener);
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.CalculatorHandler.loadFromBackupBillItems(backup.getEntities().getCalBillItems(), listener);
                } catch (Exception e) {
                    try {
                        listener.processException(e);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
            }
        }).start();

        // From here each task clears its own table again on this thread before inserting, although
        // the reset above has already emptied it. A failure to clear is ignored, so the insert is
        // still tried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, Depreciation.class);
                } catch (SQLException e) {
                }
                try {
                    // The whole list from getDepreciations is inserted in one create call. Any
                    // exception from the getter, the DAO or the insert is reported to the listener
                    // instead of being thrown.
                    AppStorage.get().getDepreciation().create(backup.getEntities().getDepreciations());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                // Tasks of this shape increase the counter after the insert whether it succeeded
                // or not, so each one adds exactly one count unless processException throws
                // something that is not an Exception.
                listener.increaseCounter();
            }
        }).start();
        // Depreciation items are inserted on their own thread, so they may be stored before or
        // after the Depreciation rows above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, DepreciationItem.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getDepreciationItemDao().create(backup.getEntities().getDepreciationItems());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Rows of the BillOld and BillItemOlD classes are restored into their own tables in the
        // same way as the current bills.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, BillOld.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getBillOld().create(backup.getEntities().getmBillsOld());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, BillItemOlD.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getBillItemOldDao().create(backup.getEntities().getmBillItemsOld());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // History rows from getHistories are restored with getHistoryDao.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, History.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getHistoryDao().create(backup.getEntities().getHistories());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Calculator groups, stored under the CalcutalorGroup class, come from getmCalGroup, and
        // the next task restores the macros from getmCalMacro.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, CalcutalorGroup.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getCalculatorGroup().create(backup.getEntities().getmCalGroup());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, CalculatorMacro.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getCalcularotMacro().create(backup.getEntities().getmCalMacro());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Inventura and InventuraItem rows are restored on two separate threads, with no order
        // between them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, Inventura.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getInventurasDao().create(backup.getEntities().getInventuras());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, InventuraItem.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getInventuraItemDao().create(backup.getEntities().getInventuraItems());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Receipts and their receipt items follow the same clear-then-insert pattern with separate
        // DAOs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, Receipt.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getReceiptDao().create(backup.getEntities().getReceipts());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, ReceiptItem.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getReceiptItemDao().create(backup.getEntities().getReceiptItems());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Storage compositions are restored in both the current and the Old form, each into its
        // own table.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageComposition.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageCompositionDao().create(backup.getEntities().getStorageCompositions());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageCompositionOld.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageCompositionOldDao().create(backup.getEntities().getStorageCompositionOlds());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Storage groups and storage items are loaded on separate threads, so items may be
        // inserted before the groups they belong to.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageGroup.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageGroupDao().create(backup.getEntities().getStorageGroups());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageItem.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageItemDao().create(backup.getEntities().getStorageItems());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // The storage mix list comes from getStorageMices, and the Old form comes from
        // getStorageMixOlds on the next thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageMix.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageMixDao().create(backup.getEntities().getStorageMices());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, StorageMixOld.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getStorageMixOldDao().create(backup.getEntities().getStorageMixOlds());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // Suppliers and units are the last tables restored through a DAO directly from this
        // method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, Supplier.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getSupplierDao().create(backup.getEntities().getSuppliers());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TableUtils.clearTable(cs, Unit.class);
                } catch (SQLException e) {
                }
                try {
                    AppStorage.get().getUnitDao().create(backup.getEntities().getUnits());
                } catch (Exception e1) {
                    try {
                        listener.processException(e1);
                    } catch (Exception ex) {
                        App.logE(ex);
                    }
                }
                listener.increaseCounter();
            }
        }).start();
        // The customer tables are restored through static AppStorage methods such as
        // ItemloadFromBackup. Here processException is called without a guard of its own, so if it
        // throws, the thread ends before increaseCounter runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.ItemloadFromBackup(backup.getEntities().getmItem(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();
        // Zakaznik rows come from getmZakaznik, and the following tasks load addresses, phones and
        // cards with the same pattern.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.ZakaznikloadFromBackup(backup.getEntities().getmZakaznik(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.AddressloadFromBackup(backup.getEntities().getmAddresses(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.PhoneloadFromBackup(backup.getEntities().getmPhones(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppStorage.CardloadFromBackup(backup.getEntities().getmCards(), listener);
                } catch (SQLException e) {
                    listener.processException(e);
                }
                listener.increaseCounter();
            }
        }).start();
        // Loads nothing; this task only increases the counter once, adding one count to the total
        // the listener receives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.increaseCounter();
            }
        }).start();
        // The cache is cleared right after all threads are started, while they may still be
        // inserting rows. loadBackup returns immediately after this call.
        AppCache.clearCache();
    }
    

    /*
     * Reads and writes local customer data (customers, their addresses, phones, cards and items) and
     * progress discounts through ORMLite DAOs that every method obtains from get(). Most methods catch
     * exceptions and turn them into null, -1, an empty list or a silent no-op, so callers must check
     * the return value instead of expecting an exception. getZakaznik assembles one customer from four
     * tables, and createZakaznikFromAPIcall merges customers received from the server by their ID_CP
     * key. The private loadFromBackup helpers bulk-insert lists and let SQLException reach their
     * caller. RezidentHandler looks customers and their cards up by the spz column.
     */

    //----- ZAKAZNIK -----//

    public static Zakaznik getZakaznik(int zakaznik_id) {
        try {
            // queryForId gives null when no row has this id, so the setter calls below then throw
            // NullPointerException, and the catch turns that into a null return.
            Zakaznik zakaznik = get().getmZakaznikDao()
                    .queryForId(zakaznik_id);
            // The child rows are fetched separately and attached to the customer, so the returned
            // object carries all its related lists in one call.
            List<Zakaznik_adresa> zakaznik_adresas = get().getmZakaznikAdresaDao().queryForEq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id);
            List<Zakaznik_telefon> zakaznik_telefons = get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id);
            List<Zakaznik_karta> zakaznik_kartas = get().getmZakaznikKartaDao().queryForEq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id);

            zakaznik.setAddress_list(zakaznik_adresas);
            zakaznik.setPhone_list(zakaznik_telefons);

            // only the first card is kept when there are several
            if (zakaznik_kartas.size() > 1) {
                // For example, with 3 stored cards the customer gets a new one-element list
                // holding the first; with 0 or 1 card the queried list is attached as it is.
                List<Zakaznik_karta> k_karta = new ArrayList<>();
                k_karta.add(0, zakaznik_kartas.get(0));
                zakaznik.setCard_list(k_karta);
            } else {
                zakaznik.setCard_list(zakaznik_kartas);
            }
            return zakaznik;
        } catch (Exception e) {
            // Any failure in any of the four queries yields null, not a partially filled customer.
            return null;
        }
    }

    public static List<Zakaznik> getZakaznikList() {
        try {
            // Sorted by first name, then by surname for equal first names, both ascending.
            return get().getmZakaznikDao().queryBuilder()
                    .orderBy(Zakaznik.JMENO, true)
                    .orderBy(Zakaznik.PRIJMENI, true)
                    .query();
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }

    public static List<Zakaznik> getZakaznikListPartli(String partname) {
        try {
            Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();
            // Matches rows where either name column contains partname anywhere; for example "an"
            // matches both "Jana" as a first name and "Novák" as a surname. A null partname
            // becomes the text "%null%" through string concatenation.
            return zakaznikDao.query(zakaznikDao.queryBuilder()
                    .orderBy(Zakaznik.JMENO, true)
                    .orderBy(Zakaznik.PRIJMENI, true)
                    .where()
                    .like(Zakaznik.JMENO, "%" + partname + "%")
                    .or()
                    .like(Zakaznik.PRIJMENI, "%" + partname + "%")
                    .prepare());
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }


    public static List<Zakaznik> getZakaznikList(String partialName) {
        try {
            // Returns every customer row in storage order.
            return get().getmZakaznikDao()
                    .queryForAll();
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }

    public static List<Zakaznik_telefon> getZakaznikTelefonList(int zakaznik_id) {
        try {
            Dao<Zakaznik_telefon, Integer> zakaznikTelefonDao = get().getmZakaznikTelefonDao();
            return zakaznikTelefonDao.query(zakaznikTelefonDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Zakaznik_karta> getZakaznikCardList(int zakaznik_id) {
        try {
            Dao<Zakaznik_karta, Integer> zakaznikKartaDao = get().getmZakaznikKartaDao();
            return zakaznikKartaDao.query(zakaznikKartaDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On failure this overload returns an empty list rather than null, unlike the per-customer
     * overload above.
     */
    public static List<Zakaznik_karta> getZakaznikCardList() {
        try {
            return get().getmZakaznikKartaDao()
                    .queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    /**
     * Always returns a list, never null; it is empty when nothing matches or when the query fails.
     */
    public static List<Zakaznik_karta> getZakaznikCard(String cardNumber) {
        List<Zakaznik_karta> zakaznik_kartas = new ArrayList<>();
        try {
            Dao<Zakaznik_karta, Integer> zakarnikDao = get().getmZakaznikKartaDao();
            // LIKE without added wildcards acts as an exact match unless cardNumber itself
            // contains % or _, and only rows with platna true are selected.
            for (Zakaznik_karta karta : zakarnikDao.query(zakarnikDao
                    .queryBuilder()
                    .where()
                    .like("cardNumber", cardNumber)
                    .and()
                    .eq("platna", true)
                    .prepare())) {
                // Only cards whose getPlatna() is true end up in the result.
                if (karta.getPlatna()) {
                    zakaznik_kartas.add(karta);
                }
            }
        } catch (Exception e) {

        }
        return zakaznik_kartas;
    }

    public static List<Item> getZakaznikItemList(int zakaznik_id) {
        try {
            Dao<Item, Integer> zakaznikDao = get().getmItemDao();
            return zakaznikDao.query(zakaznikDao
                    .queryBuilder()
                    .where()
                    .eq(Item.ZAKAZNIK_ID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }



    public static List<Zakaznik_adresa> getZakaznikAdressList(int zakaznik_id) {
        try {
            Dao<Zakaznik_adresa, Integer> adresaDao = get().getmZakaznikAdresaDao();
            return adresaDao.query(adresaDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    // VRÁTI IBA PRVÉHO KTORÉHO TELEFONNÉ ČÍSLO SÚHLASÍ S PARAMETROM
    public static Zakaznik_telefon getZakaznikTelefonByPhoneFirst(String telNumber) {
        try {
            Dao<Zakaznik_telefon, Integer> telDao = get().getmZakaznikTelefonDao();

            // queryForFirst returns null when no phone matches, so null means either no match or a
            // failure.
            return telDao.queryForFirst(telDao
                    .queryBuilder()
                    .where()
                    .like(Zakaznik_telefon.TELEFON, telNumber)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * createOrUpdate inserts the customer when no row has its id yet, so this also works for new
     * customers, unlike the update methods below.
     */
    public static Zakaznik updateZakaznik(Zakaznik zakaznik) {
        try {
            get().getmZakaznikDao()
                    .createOrUpdate(zakaznik);
            return zakaznik;
        } catch (Exception e) {
            App.log("Exceptionss ", e.toString());
            return null;
        }
    }

    public static Zakaznik_adresa updateZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            get().getmZakaznikAdresaDao()
                    .update(zakaznik_adresa);
            return zakaznik_adresa;
        } catch (Exception e) {
            return null;
        }
    }


    public static Zakaznik_telefon updateZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            get().getmZakaznikTelefonDao()
                    .update(zakaznik_telefon);
            return zakaznik_telefon;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik_karta updateZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            get().getmZakaznikKartaDao()
                    .update(zakaznik_karta);
            return zakaznik_karta;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik createZakaznik(Zakaznik zakaznik) {
        try {
            // The add date is filled with the current timestamp only when the caller left it
            // empty, so an existing date is kept.
            if (zakaznik.getDatum_add() == null) {
                zakaznik.setDatum_add(Utils.getActualTimestamp());
            }
            get().getmZakaznikDao()
                    .create(zakaznik);
            return zakaznik;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Customers are matched by ID_CP, the server id, not by the local primary key, so repeated
     * imports update the same local row.
     */
    public static void createZakaznikFromAPIcall(List<CustomersResponse> customers_list) {
        App.log("size",""+customers_list.size());
        try {
            // The whole loop is inside one try block, so an exception on one customer stops the
            // import of all customers after it, while earlier ones stay saved.
            for (CustomersResponse customer : customers_list) {
                Zakaznik customer_new = new Zakaznik();
                List<Zakaznik> zakaznik_list;
                zakaznik_list = get().getmZakaznikDao().queryForEq(Zakaznik.ID_CP, customer.getId());
                // No local customer with this server id yet: a new row is created only when at
                // least one of name, surname or email is non-empty.
                if (zakaznik_list.isEmpty()) {
                    // For example, a response with empty name, surname and email is skipped, while
                    // one with only the email filled is stored. A null field makes isEmpty throw
                    // and ends the import.
                    if (!customer.getJmeno().isEmpty() || !customer.getPrijmeni().isEmpty() || !customer.getEmail().isEmpty()) {
                        customer_new.setJmeno(customer.getJmeno());
                        customer_new.setPrijmeni(customer.getPrijmeni());
                        customer_new.setEmail(customer.getEmail());
                        customer_new.setIdcp(customer.getId());
                        get().getmZakaznikDao().createOrUpdate(customer_new);
                    }
                }else {
                    // When several local rows share the server id, only the first one is
                    // overwritten.
                    customer_new=zakaznik_list.get(0);
                    // Existing data is replaced by the server values, including empty strings, as
                    // long as at least one of the three fields is non-empty.
                    if (!customer.getJmeno().isEmpty() || !customer.getPrijmeni().isEmpty() || !customer.getEmail().isEmpty()) {
                        customer_new.setJmeno(customer.getJmeno());
                        customer_new.setPrijmeni(customer.getPrijmeni());
                        customer_new.setEmail(customer.getEmail());
                        customer_new.setIdcp(customer.getId());
                        get().getmZakaznikDao().createOrUpdate(customer_new);
                    }
                }

            }
        } catch (Exception e) {
            App.log("create from list",e.toString());
        }
    }


    public static Zakaznik_adresa createZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            get().getmZakaznikAdresaDao()
                    .createOrUpdate(zakaznik_adresa);
            return zakaznik_adresa;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik_telefon createZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            get().getmZakaznikTelefonDao()
                    .create(zakaznik_telefon);
            return zakaznik_telefon;
        } catch (Exception e) {
            return null;
        }
    }
    public static void createOrUpdateZakaznikTelefon(List<Zakaznik_telefon> zakaznik_telefon) {
        try {

            // Each phone is saved separately; an exception stops the loop and the phones after it
            // are not saved.
            for (Zakaznik_telefon tel: zakaznik_telefon) {
                get().getmZakaznikTelefonDao()
                        .createOrUpdate(tel);
            }


        } catch (Exception e) {
        }
    }



    public static void createOrUpdateZakaznikCards(List<Zakaznik_karta> zakaznik_karta) {
        try {

            // Same per-item saving as for phones: a failure leaves earlier cards saved and skips
            // the rest without notice.
            for (Zakaznik_karta card: zakaznik_karta) {
                get().getmZakaznikKartaDao()
                        .createOrUpdate(card);
            }


        } catch (Exception e) {
        }
    }
    public static void createOrUpdateZakaznikAdress(List<Zakaznik_adresa> zakaznik_adresas) {
        try {

                // Same per-item saving: a failure keeps earlier addresses and silently skips the
                // rest.
                for (Zakaznik_adresa address: zakaznik_adresas) {
                    get().getmZakaznikAdresaDao()
                            .createOrUpdate(address);
                }


        } catch (Exception e) {
        }
    }

    public static void createOrUpdateZakaznik(Zakaznik zakaznik) {
        try {

            get().getmZakaznikDao()
                    .createOrUpdate(zakaznik);

        } catch (Exception e) {
        }
    }

    /**
     * The only method here that reports failure to the user, with a short Toast; Toast.makeText
     * needs a thread with a Looper, normally the main thread.
     */
    public static void createOrUpdateItem(Item item) {
       try {

           get().getmItemDao().createOrUpdate(item);

        } catch (Exception e) {
            Toast.makeText(App.getContext(),"neuloženo",Toast.LENGTH_SHORT).show();
        }
    }
    public static Zakaznik_karta createZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            // The activation date is set to now only when missing, mirroring createZakaznik.
            if (zakaznik_karta.getAktivace() == null) {
                zakaznik_karta.setAktivace(Utils.getActualTimestamp());
            }
            get().getmZakaznikKartaDao()
                    .create(zakaznik_karta);
            return zakaznik_karta;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the customer row itself is deleted; phones, addresses and cards stay until the
     * deleteZakaznik...ByZakaznikId methods are called.
     */
    public static int deleteZakaznik(Zakaznik zakaznik) {
        try {
            return deleteZakaznikById(zakaznik, true);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikById(int zakaznik_id) {
        return deleteZakaznikById(zakaznik_id, true);
    }

    public static int deleteZakaznikById(int zakaznik_id, boolean cascadeDelete) {
        try {
            // Loads the customer first because delete needs the object; if loading fails,
            // getZakaznik returns null instead of throwing.
            Zakaznik tmpZakaznik = AppStorage.getZakaznik(zakaznik_id);
            return get().getmZakaznikDao().delete(tmpZakaznik);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikById(Zakaznik zakaznik, boolean cascadeDelete) {
        try {
            return get().getmZakaznikDao().delete(zakaznik);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikTelefonByZakaznikId(int zakaznik_id) {
        // -1 stays the result only when the delete throws; otherwise it is the number of deleted
        // phone rows, which can be 0.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_telefon, Integer> deleteBuilder = get().getmZakaznikTelefonDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    public static int deleteZakaznikAdresaByZakaznikId(int zakaznik_id) {
        // Same convention: -1 on an exception, otherwise the count of deleted address rows.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_adresa, Integer> deleteBuilder = get().getmZakaznikAdresaDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    public static int deleteZakaznikKartaByZakaznikId(int zakaznik_id) {
        // Same convention: -1 on an exception, otherwise the count of deleted card rows.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_karta, Integer> deleteBuilder = get().getmZakaznikKartaDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or -1 if the delete throws.
     */
    public static int deleteZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            return get().getmZakaznikAdresaDao().delete(zakaznik_adresa);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            return get().getmZakaznikTelefonDao().delete(zakaznik_telefon);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            return get().getmZakaznikKartaDao().delete(zakaznik_karta);
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Two separate try blocks keep the steps independent: a failure while deleting items still
     * lets the paid reset run, and the reverse.
     */
    public static void deleteAllItem(){
        try {
            // All items are loaded and then deleted as one collection.
            List<Item> items_temp=get().getmItemDao().queryForAll();
            get().getmItemDao().delete(items_temp);
        } catch (Exception ignored) {
        }
        try {

            List<Zakaznik> zakaznik_temp=get().getmZakaznikDao().queryForAll();

            for (Zakaznik pkn:zakaznik_temp) {
                // Every customer's paid amount goes back to 0.0, and each row is updated on its
                // own, so a failure stops the reset part way through.
                pkn.setPaid(0.0);
                get().getmZakaznikDao().update(pkn);
            }
        }catch (Exception ignored){}
    }

    /**
     * The backup loaders skip a null list, insert a non-null list with create, and pass
     * SQLException to the caller instead of catching it.
     */
    private static void ItemloadFromBackup(List<Item> itemList, BackupPreferenceFragment context) throws SQLException {
        Dao<Item, Integer> dao = get().getmItemDao();
        if (itemList != null)
        {
            dao.create(itemList);
        }

    }

    private static void ZakaznikloadFromBackup(List<Zakaznik> zakaznikList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik, Integer> dao = get().getmZakaznikDao();
        if (zakaznikList != null)
        {
            // create inserts new rows, so restoring over rows with the same ids fails with
            // SQLException instead of overwriting them.
            dao.create(zakaznikList);
        }

    }

    private static void AddressloadFromBackup(List<Zakaznik_adresa> adresaList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_adresa, Integer> dao = get().getmZakaznikAdresaDao();
        if (adresaList != null)
        {
            dao.create(adresaList);
        }
    }

    private static void PhoneloadFromBackup(List<Zakaznik_telefon> phoneList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_telefon, Integer> dao = get().getmZakaznikTelefonDao();
        if (phoneList != null)
        {
            dao.create(phoneList);
        }

    }


    private static void CardloadFromBackup(List<Zakaznik_karta> kartaList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_karta, Integer> dao = get().getmZakaznikKartaDao();
        if (kartaList != null)
        {
            dao.create(kartaList);
        }

    }

    /**
     * Items match only when both the customer id and the date column equal the arguments; the date
     * is compared as the given string.
     */
    public static List<Item> getZakaznikItemList(int zakaznik_id, String date) {
        try {
            Dao<Item, Integer> zakaznikDao = get().getmItemDao();

            return zakaznikDao.query(zakaznikDao
                    .queryBuilder()
                    .where()
                    .eq(Item.ZAKAZNIK_ID, zakaznik_id)
                    .and()
                    .eq("date", date)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * createOrUpdate either inserts or updates the discount by its id; SQLException is ignored, so
     * the caller gets no signal of failure.
     */
    public static void createOrUpdateProgressDiscount(ProgressDiscount pd){
        try {

            get().getmProgressDiscountDao().createOrUpdate(pd);

        } catch (SQLException e) {
        }
    }
    public static void deleteProgressDiscount(ProgressDiscount pd){
        try {

            get().getmProgressDiscountDao().delete(pd);

        } catch (SQLException e) {
        }
    }
    public static List<ProgressDiscount> getProgressDiscountList(){
        try {
          // The query has no conditions, so every progress discount is returned; null signals a
          // failure.
          return  get().getmProgressDiscountDao().queryBuilder().query();

        } catch (Exception e) {
            return null;
        }
    }


    //----- REZIDENTI -----//

    public static class RezidentHandler {
        /**
         * Finds the first customer whose spz equals the argument, then returns all cards whose
         * customer id is that customer's id.
         */
        public static List<Zakaznik_karta> getRezidentCardsBySPZ(String spz) {
            try {
                Dao<Zakaznik_karta, Integer> zakaznik_kartaDao = get().getmZakaznikKartaDao();
                Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();

                Zakaznik rezident = zakaznikDao.query(zakaznikDao
                        .queryBuilder()
                        .where()
                        .eq("spz", spz)
                        .prepare()).get(0);

                // Cards are fetched by the customer id found above, so any valid or invalid card
                // of that customer is returned.
                return zakaznik_kartaDao.query(zakaznik_kartaDao
                        .queryBuilder()
                        .where()
                        .eq(Zakaznik_karta.ZAKAZNIKID, rezident.getId())
                        .prepare());
            } catch (Exception e) {
                return null;
            }
        }

        public static Zakaznik getRezidentBySPZ(String spz) {
            try {
                Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();
                // Only the first customer with a matching spz is returned; when none matches,
                // get(0) throws and the catch returns null.
                return zakaznikDao.query(zakaznikDao
                        .queryBuilder()
                        .where()
                        .eq("spz", spz)
                        .prepare()).get(0);
            } catch (Exception e) {
                return null;
            }
        }

    }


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
    /**
     * Holds only static nested handler classes; the instance returned by get() supplies every DAO they
     * use.
     */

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
                return dao.query(query);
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
                return dao.query(query);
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
                return dao.query(query);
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
                    return dao.query(query);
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
                return dao.query(query);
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
                return dao.query(query);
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
                return dao.query(queryForAll);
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
                return dao.query(queryForAll);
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
                return dao.query(queryForAll);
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
                // Takes the first stored message; other exception types are not caught and reach
                // the caller.
                m = dao.queryBuilder().queryForFirst();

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
                return dao.queryForFirst(queryForAll);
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
            long twoMonthsInMilisec = (1000L * 60 * 60 * 24) * 60;
            Date now = new Date();
            long nowLong = now.getTime();
            long dateLongBeforeTwoMonths = nowLong - twoMonthsInMilisec;

            // Example: run on day 100, the cutoff falls on day 40, and entries dated day 40 or
            // earlier are deleted.
            Date twoMonthsAgo = new Date(dateLongBeforeTwoMonths);

            try {

                Dao<mPOS, Integer> dao = AppStorage.get().getmPOSDao();
                // The Where comes from a query builder and is attached to the delete builder
                // below, so the DELETE uses the same date condition; BETWEEN includes the cutoff
                // itself.
                Where<mPOS, Integer> where = dao.queryBuilder().where()
                        .between("date", new Date(0), twoMonthsAgo);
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
    /**
     * Groups the handler classes; the DAO getters they call all live on the instance returned by
     * get().
     */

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


    /*
     * Saves and loads the app's storage, calculator and statistics records through ORMLite DAOs, with
     * one static handler class per entity. Every call fetches the shared instance through
     * AppStorage.get() and asks it for the matching DAO, so the handlers keep no state of their own.
     * Most saves stamp the current PrefUtils.getAppType() and clear the deleted flag. Most list
     * queries filter on that same app type and on deleted = false, so rows saved under one app type
     * never show up in list queries run under another. Each method except the backup loader catches
     * SQLException itself: a failed write is silently lost, and a failed read returns null or false
     * instead of throwing.
     */
    /**
     * Holds only the static handler classes below. Each handler reaches the database through
     * AppStorage.get() and the per-entity DAO getters it provides.
     */

    //<editor-fold desc="Handlers">
    public static class StorageMixHandler {
        /**
         * Saves the mix as a live row of the current app type. It overwrites appType and forces
         * deleted to false even if the caller set it to true, so saving through this method also
         * undeletes a row. A failed save is swallowed, so the caller cannot tell that it happened.
         */
        public static void createOrUpdate(StorageMix storageMix) {
            try {
                storageMix.setAppType(PrefUtils.getAppType());
                storageMix.setDeleted(false);
                AppStorage.get().getStorageMixDao().createOrUpdate(storageMix);
            } catch (SQLException ex) {
            }
        }

        /**
         * Works like createOrUpdate but keeps the deleted flag the caller set. It is therefore the
         * mix save that can persist a row marked deleted. appType is still overwritten with the
         * current app type.
         */
        public static void createOrUpdate2(StorageMix storageMix) {
            try {
                storageMix.setAppType(PrefUtils.getAppType());
                AppStorage.get().getStorageMixDao().createOrUpdate(storageMix);
            } catch (SQLException ex) {
            }
        }

        /**
         * Old-table counterpart of createOrUpdate. It stamps appType and deleted = false before
         * saving, so an old mix saved here is always live.
         */
        public static void createOrUpdateOld(StorageMixOld storageMix) {
            try {
                storageMix.setAppType(PrefUtils.getAppType());
                storageMix.setDeleted(false);
                AppStorage.get().getStorageMixOldDao().createOrUpdate(storageMix);
            } catch (SQLException ex) {
            }
        }

        /**
         * Looks up by primary key with no appType or deleted filter, so it can return a row that
         * the list queries hide. It returns null both when no row matches and when the query
         * throws.
         */
        public static StorageMix getById(int id) {
            try {
                return AppStorage.get().getStorageMixDao().queryForId(id);
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Lists the live mixes of the current app type whose idItem column equals id. On
         * SQLException it returns null rather than an empty list, so callers must check for null
         * before iterating.
         */
        public static List<StorageMix> getByPLIid(int id) {
            try {
                Dao<StorageMix, Integer> dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idItem", id)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Uses the same filter as getByPLIid but on the idStorageItem column. For example, id 5
         * yields the non-deleted mixes of this app type whose idStorageItem is 5.
         */
        public static List<StorageMix> getByStorageid(int id) {
            try {
                Dao<StorageMix, Integer> dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idStorageItem", id)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Old-table counterpart of getByPLIid. It matches idItem among the non-deleted old mixes
         * of the current app type and returns null on failure.
         */
        public static List<StorageMixOld> getByPLIidOld(int id) {
            try {
                Dao<StorageMixOld, Integer> dao = AppStorage.get().getStorageMixOldDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idItem", id)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Builds a new old-table row from mix. It copies the item id, current name, unit, amount
         * and creation date, and cPlu becomes the closing date. The live mix is saved first and
         * the copy second. Each save swallows its own failure, so one can succeed while the other
         * does not.
         */
        public static void moveToOld(StorageMix mix, Date cPlu) {
            StorageMixOld old = new StorageMixOld();
            old.setIdItem(mix.getIdItem());
            old.setCurrentName(mix.getCurrentName());
            old.setUnit(mix.getUnit());
            old.setAmount(mix.getAmount());
            old.setCreated(mix.getCreated());
            old.setClosed(cPlu);
            old.setAppType(PrefUtils.getAppType());
            old.setDeleted(false);
            // Saving through createOrUpdate rather than createOrUpdate2 clears any deleted flag
            // the caller set on mix before this call.
            StorageMixHandler.createOrUpdate(mix);
            StorageMixHandler.createOrUpdateOld(old);
        }

        /**
         * Returns every live mix of the current app type, or null if the query fails.
         */
        public static List<StorageMix> getAll() {
            try {
                Dao<StorageMix, Integer> dao = AppStorage.get().getStorageMixDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    /**
     * Follows the same pattern for units: saves stamp appType and deleted, getById is unfiltered,
     * and getAll is filtered.
     */
    public static class UnitHandler {
        /**
         * Forces appType and deleted = false before saving, so a unit passed here is always stored
         * as live for the current app type, whatever flags it carried.
         */
        public static void createOrUpdate(Unit unit) {
            try {
                unit.setAppType(PrefUtils.getAppType());
                unit.setDeleted(false);
                AppStorage.get().getUnitDao().createOrUpdate(unit);
            } catch (SQLException ex) {
            }
        }

        /**
         * Primary-key lookup without the appType or deleted filter. It returns null when the id is
         * absent or the query throws.
         */
        public static Unit getById(int id) {
            try {
                return AppStorage.get().getUnitDao().queryForId(id);
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Returns the non-deleted units of the current app type, or null rather than an empty list
         * on SQLException.
         */
        public static List<Unit> getAll() {
            try {
                Dao<Unit, Integer> dao = AppStorage.get().getUnitDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    public static class SupplierHandler {
        /**
         * Stamps appType and clears deleted before saving. This class has no save method that
         * keeps a deleted flag.
         */
        public static void createOrUpdate(Supplier supplier) {
            try {
                supplier.setAppType(PrefUtils.getAppType());
                supplier.setDeleted(false);
                AppStorage.get().getSupplierDao().createOrUpdate(supplier);
            } catch (SQLException ex) {
            }
        }

        /**
         * Unfiltered primary-key lookup, so a deleted supplier or one of another app type can
         * still be returned.
         */
        public static Supplier getById(int id) {
            try {
                return AppStorage.get().getSupplierDao().queryForId(id);
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Returns the live suppliers of the current app type, or null on failure.
         */
        public static List<Supplier> getAll() {
            try {
                Dao<Supplier, Integer> dao = AppStorage.get().getSupplierDao();
                return dao.query(dao.queryBuilder().where().
                        eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    /**
     * Storage groups have two saves. createOrUpdate stamps appType and clears deleted, while
     * Update writes the group exactly as given.
     */
    public static class StorageGroupsHandler {
        public static void createOrUpdate(StorageGroup theGroup) {
            try {
                theGroup.setAppType(PrefUtils.getAppType());
                theGroup.setDeleted(false);
                AppStorage.get().getStorageGroupDao().createOrUpdate(theGroup);
            } catch (SQLException ex) {
            }
        }

        /**
         * Keeps the group's own appType and deleted flag. This is the way to persist a group
         * marked deleted, since createOrUpdate would clear that flag again.
         */
        public static void Update(StorageGroup theGroup) {
            try {
                AppStorage.get().getStorageGroupDao().createOrUpdate(theGroup);
            } catch (SQLException ex) {
            }
        }

        /**
         * Returns the non-deleted groups of the current app type, or null if the query throws.
         */
        public static List<StorageGroup> getAll() {
            try {
                Dao<StorageGroup, Integer> dao = AppStorage.get().getStorageGroupDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Unfiltered primary-key lookup that returns null when nothing matches or on error.
         */
        public static StorageGroup getById(int i) {
            try {
                return AppStorage.get().getStorageGroupDao().queryForId(i);
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    /**
     * Handles calculator macros. Besides the usual appType and deleted filters, some queries also
     * require active = true.
     */
    public static class CalculatorMacroHandler {
        /**
         * Besides stamping appType and deleted = false, every save through here resets
         * buttonPropertiesId to 0. Use Update to save a macro while keeping its button properties
         * id.
         */
        public static void createOrUpdate(CalculatorMacro t) {
            try {
                t.setAppType(PrefUtils.getAppType());
                t.setDeleted(false);
                t.setButtonPropertiesId(0);
                AppStorage.get().getCalcularotMacro().createOrUpdate(t);
            } catch (SQLException ex) {
            }
        }

        /**
         * Saves the macro unchanged, keeping its appType, deleted flag and buttonPropertiesId.
         */
        public static void Update(CalculatorMacro t) {
            try {
                AppStorage.get().getCalcularotMacro().createOrUpdate(t);
            } catch (SQLException ex) {
            }
        }

        /**
         * Returns all non-deleted macros of this app type, active or not. It returns null on
         * failure.
         */
        public static List<CalculatorMacro> getAll() {
            try {
                Dao<CalculatorMacro, Integer> dao = AppStorage.get().getCalcularotMacro();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        public static CalculatorMacro getById(int i) {
            try {
                return AppStorage.get().getCalcularotMacro().queryForId(i);
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Returns only the active macros of group i. For example, if a group holds one active and
         * one inactive macro, this returns one and getByGroupAll returns both.
         */
        public static List<CalculatorMacro> getByGroup(int i) {
            try {
                Dao<CalculatorMacro, Integer> dao = AppStorage.get().getCalcularotMacro();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idGroup", i)
                        .and().eq("active", true)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Same as getByGroup without the active filter.
         */
        public static List<CalculatorMacro> getByGroupAll(int i) {
            try {
                Dao<CalculatorMacro, Integer> dao = AppStorage.get().getCalcularotMacro();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idGroup", i)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Counts only active, non-deleted macros of this app type, so an inactive macro with the
         * same EAN does not make it report the EAN as used. On SQLException it answers false,
         * which callers cannot tell apart from "not used".
         */
        public static boolean isEANUsed(String ean) {

            try {
                Dao<CalculatorMacro, Integer> dao = AppStorage.get().getCalcularotMacro();
                List<CalculatorMacro> macros = dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("active", true)
                        .and().eq("ean", ean)
                        .prepare());
                return !macros.isEmpty();
            } catch (SQLException ex) {
                return false;
            }
        }

        /**
         * Unlike isEANUsed, this does not filter on active. For an inactive macro with EAN X,
         * isEANUsed(X) is false while getByEan(X) returns that macro. With several matches it
         * returns the first row in whatever order the database yields, and it returns null when
         * none matches or the query fails.
         */
        public static CalculatorMacro getByEan(String ean) {

            try {
                Dao<CalculatorMacro, Integer> dao = AppStorage.get().getCalcularotMacro();
                List<CalculatorMacro> macros = dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("ean", ean)
                        .prepare());
                if (macros != null) {
                    return macros.isEmpty() ? null : macros.get(0);
                }
            } catch (SQLException ex) {
            }
            return null;
        }
    }

    /**
     * Calculator groups follow the storage group pattern: createOrUpdate stamps, Update writes
     * as-is, and getById is unfiltered.
     */
    public static class CalculatorGroupHandler {
        /**
         * Stamps appType and deleted = false, so a group saved here always becomes live for the
         * current app type.
         */
        public static void createOrUpdate(CalcutalorGroup t) {
            try {
                t.setAppType(PrefUtils.getAppType());
                t.setDeleted(false);
                AppStorage.get().getCalculatorGroup().createOrUpdate(t);
            } catch (SQLException ex) {
            }
        }

        /**
         * Writes the group as given, which keeps a deleted flag the caller set.
         */
        public static void Update(CalcutalorGroup t) {
            try {
                AppStorage.get().getCalculatorGroup().createOrUpdate(t);
            } catch (SQLException ex) {
            }
        }

        /**
         * Returns the non-deleted groups of the current app type, or null on failure.
         */
        public static List<CalcutalorGroup> getAll() {
            try {
                Dao<CalcutalorGroup, Integer> dao = AppStorage.get().getCalculatorGroup();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        public static CalcutalorGroup getById(int i) {
            try {
                return AppStorage.get().getCalculatorGroup().queryForId(i);
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    /**
     * Storage items are the only entity here with a query that ignores the app type
     * (getAllAllTypes), alongside PLU and EAN checks.
     */
    public static class StorageItemsHandler {
        /**
         * Stamps appType and clears deleted before saving. Use Update to keep the item's own
         * flags.
         */
        public static void createOrUpdate(StorageItem item) {
            try {
                item.setAppType(PrefUtils.getAppType());
                item.setDeleted(false);
                AppStorage.get().getStorageItemDao().createOrUpdate(item);
            } catch (SQLException ex) {
            }
        }

        public static void Update(StorageItem item) {
            try {
                AppStorage.get().getStorageItemDao().createOrUpdate(item);
            } catch (SQLException ex) {
            }
        }

        /**
         * Returns the non-deleted items of the current app type, or null on error.
         */
        public static List<StorageItem> getAll() {
            try {
                Dao<StorageItem, Integer> dao = AppStorage.get().getStorageItemDao();
                return dao.query(dao.queryBuilder().where().eq("appType", PrefUtils.getAppType()).and().eq("deleted", false).prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Drops the appType filter and returns non-deleted items of every app type. It is the only
         * list query in this file without the app type restriction.
         */
        public static List<StorageItem> getAllAllTypes() {
            try {
                Dao<StorageItem, Integer> dao = AppStorage.get().getStorageItemDao();
                return dao.query(dao.queryBuilder().where().eq("deleted", false).prepare());
            } catch (SQLException ex) {
                return null;
            }
        }

        public static StorageItem getById(int i) {
            try {
                return AppStorage.get().getStorageItemDao().queryForId(i);
            } catch (SQLException ex) {
                return null;
            }
        }

        /**
         * Checks the PLU among non-deleted items of the current app type. Items of other app types
         * do not count, and a failed query reports false.
         */
        public static boolean isPLUUsed(String plu) {
            try {
                Dao<StorageItem, Integer> dao = AppStorage.get().getStorageItemDao();
                List<StorageItem> items = dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("plu", plu)
                        .prepare());
                return !items.isEmpty();
            } catch (SQLException ex) {
                return false;
            }
        }

        /**
         * Checks the EAN with the same scope as isPLUUsed. It does not look at calculator macros,
         * so an EAN used only by a macro is reported as unused here.
         */
        public static boolean isEANUsed(String ean) {
            try {
                Dao<StorageItem, Integer> dao = AppStorage.get().getStorageItemDao();
                List<StorageItem> items = dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("ean", ean)
                        .prepare());
                return !items.isEmpty();
            } catch (SQLException ex) {
                return false;
            }
        }

        /**
         * Lists the non-deleted items of this app type whose idStorageGroup equals i, or returns
         * null on failure.
         */
        public static List<StorageItem> getByGroup(int i) {
            try {
                Dao<StorageItem, Integer> dao = AppStorage.get().getStorageItemDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType())
                        .and().eq("deleted", false)
                        .and().eq("idStorageGroup", i)
                        .prepare());
            } catch (SQLException ex) {
                return null;
            }
        }
    }

    /**
     * Stats queries compare appType against PrefUtils.getAppType().toString() and never filter on
     * a deleted column. Save through createStat or loadFromBackup.
     */
    public static class StatsHandler {

        /**
         * Inserts the whole list through one DAO call and skips the insert when the list is null.
         * It still advances the fragment's counter in that case, and mBackFrag must not be null.
         * Unlike the other methods, SQLException propagates to the caller, and then
         * increaseCounter is not reached.
         */
        public static void loadFromBackup(List<Stats> statsList, BackupPreferenceFragment mBackFrag) throws SQLException {
            Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
            if(statsList != null)
                dao.create(statsList);
            mBackFrag.increaseCounter();
        }

        /**
         * Always inserts, never updates. It returns the same object it was given, or null if the
         * insert threw.
         */
        public static Stats createStat(Stats stat) {
            try {
                AppStorage.get().getStatsDao().create(stat);
                return stat;
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Returns all stats of this app type recorded for the given work shift id, or null on
         * failure.
         */
        public static List<Stats> getStatByWorkShift(int workShiftId) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("workShiftId", workShiftId)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * SQL BETWEEN includes both ends, so a stat whose time equals from or to is returned. This
         * date overload ignores workShiftId despite its name.
         */
        public static List<Stats> getStatByWorkShift(Date from, Date to) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().between("time", from, to)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Same range query that also drops rows whose payment is "storno". For example, if the
         * range holds three rows and one has payment "storno", two are returned.
         */
        public static List<Stats> getStatByWorkShiftCancelless(Date from, Date to) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().between("time", from, to)
                        .and().ne("payment", "storno")
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * user.getId() is evaluated while the query is built, so a null user throws
         * NullPointerException, which is not caught here.
         */
        public static List<Stats> getStatByWorkShift(Date from, Date to, User user) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().between("time", from, to)
                        .and().eq("idUser", user.getId())

                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Narrows the shift query to one user by id. It takes plain ints, so it has no null-user
         * case.
         */
        public static List<Stats> getStatByWorkShift(int workshiftId, int userId) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("idUser", userId)
                        .and().eq("workShiftId", workshiftId)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Returns only the rows of the shift whose secondCurrency is true.
         */
        public static List<Stats> getStatByWorkShiftAndOtherCurrency(int workShiftId) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("workShiftId", workShiftId)
                        .and().eq("secondCurrency", true)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Date-range version of the second-currency filter, inclusive at both ends.
         */
        public static List<Stats> getStatByWorkShiftAndOtherCurrency(Date from, Date to) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("secondCurrency", true)
                        .and().between("time", from, to)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Adds the user filter to the range query. A null user throws NullPointerException before
         * the query runs.
         */
        public static List<Stats> getStatByWorkShiftAndOtherCurrency(Date from, Date to, User user) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("secondCurrency", true)
                        .and().between("time", from, to)
                        .and().eq("idUser", user.getId())

                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Combines user, shift and second-currency filters, all joined with AND.
         */
        public static List<Stats> getStatByWorkShiftAndOtherCurrency(int workshiftId, int userId) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("idUser", userId)
                        .and().eq("workShiftId", workshiftId)
                        .and().eq("secondCurrency", true)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Requires an exact payment match. A null payment is passed to eq as is, and the effect
         * depends on the library.
         */
        public static List<Stats> getStatByWorkShiftAndPayment(int workShiftId, String payment) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("workShiftId", workShiftId)
                        .and().eq("payment", payment)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Requires a payment match inside an inclusive time range for the current app type.
         */
        public static List<Stats> getStatByWorkShiftAndPayment(String payment, Date from, Date to) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("payment", payment)
                        .and().between("time", from, to)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Same as the range overload, limited to one user. A null user is not handled.
         */
        public static List<Stats> getStatByWorkShiftAndPayment(String payment, Date from, Date to, User user) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("payment", payment)
                        .and().between("time", from, to)
                        .and().eq("idUser", user.getId())

                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }

        /**
         * Filters by shift, user id and exact payment together. It returns null when the query
         * throws.
         */
        public static List<Stats> getStatByUserWorkShiftAndPayment(int workShiftId, int userId, String payment) {
            try {
                Dao<Stats, Integer> dao = AppStorage.get().getStatsDao();
                return dao.query(dao.queryBuilder().where()
                        .eq("appType", PrefUtils.getAppType().toString())
                        .and().eq("workShiftId", workShiftId)
                        .and().eq("idUser", userId)
                        .and().eq("payment", payment)
                        .prepare());
            } catch (SQLException ex) {
            }
            return null;
        }
    }
    //</editor-fold>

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
    /**
     * Class for accessing database data. It contains nested classes with methods that handle different
     * entities in database.
     */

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

    /*
     * Groups static helpers that read and write the app's ORMLite tables for reservations, button
     * layout properties and bill items. Every helper gets its DAOs from AppStorage.get(). Most helpers
     * catch database errors themselves and return null, an empty list, or nothing at all. The backup
     * loaders instead let SQLException propagate to the caller, and each successful load bumps the
     * backup fragment's counter. Reservation writes reload AppCache afterwards. Button properties pass
     * through onSave before they are persisted and onRestore after they are read, so their stored
     * fields and their in-memory state are kept in step.
     */
    /**
     * Storage for central entities using for ORMLite database.
     */

    /***********************************************************************************************
     * Reservation handler.                                                                        *
     **********************************************************************************************/
    public static final class ReservationHandler {

        /***********************************************************************************************
         * LoadFromBackup                                                                              *
         **********************************************************************************************/
        /**
         * Create a list of reservation and loads to Database
         */
        public static void loadFromBackup(List<Reservation> list, BackupPreferenceFragment fragment) throws SQLException {
            // Inserts the whole list with one batch create call; a null list inserts nothing but
            // still counts as a finished step.
            Dao<Reservation, Integer> reservationDao = AppStorage.get().getReservationDao();
            if (list != null) {
                reservationDao.create(list);
            }
            // The counter is bumped whether or not the list was null. An SQLException from create
            // skips both this line and the cache reload.
            fragment.increaseCounter();
            // Reloads the reservation cache so the newly inserted rows become visible through
            // AppCache.
            AppCache.ReservationHandler.reloadReservation();
        }

        /**
         * Get list of all reservations
         */
        public static List<Reservation> getAll() {
            try {
                // Returns null rather than an empty list on SQLException, so callers can tell a
                // failed query from an empty table.
                return AppStorage.get().getReservationDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Get list of all active reservations
         */
        public static List<Reservation> getAllActive() {

            try {
                // Active means the past column is false. A query failure returns null.
                return AppStorage.get().getReservationDao().queryForEq("past", false);
            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Get list of all reservations which are active today
         */
        public static List<Reservation> getAllToday() {

            // Starts as null so that a failed query, whose exception is swallowed below, returns
            // null instead of an empty list.
            List<Reservation> reservations = null;
            List<Reservation> reservationsToday = new ArrayList<>();
            String time;
            try {
                reservations = AppStorage.get().getReservationDao().queryForAll();
            } catch (SQLException e) {

            }
            if (reservations == null) {
                return null;
            }
            // Compares against the device's current local calendar, read once before the loop.
            Calendar cal = Calendar.getInstance();
            for (Reservation item : reservations) {
                if (!item.isPast()) {
                    time = item.getTime();
                    // Expects getTime() to hold year, month and day as its first three
                    // colon-separated fields. A shorter string or a non-numeric field throws, and
                    // nothing here catches it.
                    String[] TodayDate = time.split(":");
                    // Calendar.MONTH is zero-based, so one is added before comparing. For example,
                    // a stored month field of 3 matches a Calendar.MONTH value of 2.
                    if ((cal.get(Calendar.YEAR) == Integer.parseInt(TodayDate[0]))
                            && (cal.get(Calendar.MONTH)) + 1 == Integer.parseInt(TodayDate[1])
                            && (cal.get(Calendar.DAY_OF_MONTH)) == Integer.parseInt(TodayDate[2])
                            && !item.isPast()) {
                        reservationsToday.add(item);
                    }
                }
            }
            // Never null at this point; if no active reservation falls on today, the list is
            // empty.
            return reservationsToday;
        }

        /**
         * Get list of all active reservations by BillId.
         */
        public static List<Reservation> getReservationByBillIdActive(int billId) {

            try {
                // Queries by bill id in the database and then filters out past reservations in
                // memory, so the result holds only non-past rows for that bill.
                List<Reservation> reservations = AppStorage.get().getReservationDao().queryForEq("BillID", billId);
                List<Reservation> finalReservations = new ArrayList<>();
                for (Reservation item : reservations) {
                    if (!item.isPast()) {
                        finalReservations.add(item);
                    }
                }
                return finalReservations;

            } catch (SQLException e) {
                // A query failure returns null, while a bill with no active reservations returns
                // an empty list.
                return null;
            }
        }

        /**
         * Get list of all active reservations by PropertiesID.
         */
        public static List<Reservation> getReservationByPropertiesIdActive(int PropertiesId) {

            try {
                // Works the same way as the bill-id lookup, but matches on the PropertiesID column
                // instead.
                List<Reservation> reservations = AppStorage.get().getReservationDao().queryForEq("PropertiesID", PropertiesId);
                List<Reservation> finalReservations = new ArrayList<>();
                for (Reservation item : reservations) {
                    if (!item.isPast()) {
                        finalReservations.add(item);
                    }
                }
                return finalReservations;

            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Insert or edit of current reservation
         */
        public static void createOrUpdateReservation(final Reservation reservation) {
            try {
                // Inserts the reservation when its id is new and updates it otherwise. A failure
                // is swallowed, but the cache is still reloaded afterwards.
                AppStorage.get().getReservationDao().createOrUpdate(reservation);
            } catch (SQLException e) {
            }
            AppCache.ReservationHandler.reloadReservation();
        }

        /**
         * Delete of current reservation
         */
        public static void deleteReservation(final Reservation reservation) {
            try {
                // Marks the in-memory object as past before the row is deleted, so any code still
                // holding this instance sees it as no longer active.
                reservation.setPast(true);
                AppStorage.get().getReservationDao().delete(reservation);
            } catch (SQLException e) {
            }
            // Runs even if the delete failed, so the cache always reflects whatever the table now
            // contains.
            AppCache.ReservationHandler.reloadReservation();
        }
    }

    /***********************************************************************************************
     * ScreenConfig handler.                                                                       *
     **********************************************************************************************/
    public static class ScreenConfigHandler {

        /**
         * Get List<PexesoButtonProperties> of visible buttons by text (visual type 8) or by description
         */
        @SuppressWarnings("unchecked")
        public static List<PexesoButtonProperties> getButtonPropertiByName(String mText, int deiconID) {
            try {
                List<PexesoButtonProperties> lButoonProperties = null;
                // Visual type 8 is matched on the mText column; every other visual type is matched
                // on mDescription. Both branches also require the current app type, the same
                // visual type and visible set to true.
                if(deiconID == PexesoButtonProperties.GROUP){
                    Dao<PexesoButtonProperties, Integer> pexesoButPropDao = AppStorage.get().getButtonPropertiesDao();
                    PreparedQuery<PexesoButtonProperties> preparedQuery = pexesoButPropDao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType())
                            .and()
                            .eq("mText", mText)
                            .and()
                            .eq("buttonVisualType", deiconID)
                            .and()
                            .eq("visible", true)
                            .prepare();
                    // The result can be an empty list when nothing matches; null is returned only
                    // when the query fails.
                    lButoonProperties = pexesoButPropDao.query(preparedQuery);
                }else{
                    Dao<PexesoButtonProperties, Integer> pexesoButPropDao = AppStorage.get().getButtonPropertiesDao();
                    PreparedQuery<PexesoButtonProperties> preparedQuery = pexesoButPropDao.queryBuilder().where()
                            .eq("appType", PrefUtils.getAppType())
                            .and()
                            .eq("mDescription", mText)
                            .and()
                            .eq("buttonVisualType", deiconID)
                            .and()
                            .eq("visible", true)
                            .prepare();
                    lButoonProperties = pexesoButPropDao.query(preparedQuery);
                }
                return lButoonProperties;

            } catch (SQLException e) {
                return null;
            }
        }

        /**
         * Creates or updates each of the given PexesoButtonProperties.
         */
        @SuppressWarnings("unchecked")
        public static void updateScreen(final List<PexesoButtonProperties> list) {
            // Saves each element in turn through the single-item overload, so one element's
            // failure does not stop the others. A null list throws here.
            for (PexesoButtonProperties item : list) {
                updateScreen(item);
            }
        }

        /**
         * Updates PexesoButtonProperties.
         * @param props
         */
        public static void updateScreen(final PexesoButtonProperties props) {

            // Each of the three steps sits in its own try block, so a failure in one of them does
            // not skip the steps that follow.
            try {
                // The action row is written before the properties row that refers to it.
                AppStorage.get().getButtonActionDao().createOrUpdate(props.getAction());
            } catch (Exception e) {
            }

            try {
                // onSave runs before the properties row is written, so the row holds whatever
                // state onSave prepares.
                props.onSave();
            } catch (Exception e) {
            }
            try {
                AppStorage.get().getButtonPropertiesDao().createOrUpdate(props);
            } catch (Exception e) {
            }
        }

        /**
         * Create PexesoButtonProperties from PexesoButton
         */
        @SuppressWarnings("unchecked")
        public static PexesoButtonProperties createButtonProperties(final PexesoButton button) {
            // Persists the button's style object and returns it, or null if any step failed.
            return createButtonProperties(button.getStyle());
        }

        /**
         * Runs onSave first, then writes the action, then the properties. Unlike updateScreen, a
         * failure in any step stops the rest and returns null.
         */
        @SuppressWarnings("unchecked")
        public static PexesoButtonProperties createButtonProperties(final PexesoButtonProperties props) {
            try {
                Dao<PexesoButtonProperties, Integer> buttonPropertiesDao = AppStorage.get().getButtonPropertiesDao();
                Dao<Action, Integer> buttonActionDao = AppStorage.get().getButtonActionDao();
                props.onSave();
                buttonActionDao.createOrUpdate(props.getAction());
                buttonPropertiesDao.createOrUpdate(props);
                return props;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Deletes the action row first and then the properties row. A null props is ignored, and
         * if the action delete throws, the properties row is left in place.
         */
        public static void deleteButtonProperties(final PexesoButtonProperties props) {

            if (props == null) {
                return;
            }
            try {
                Dao<PexesoButtonProperties, Integer> buttonPropertiesDao = AppStorage.get().getButtonPropertiesDao();
                Dao<Action, Integer> buttonActionDao = AppStorage.get().getButtonActionDao();
                buttonActionDao.delete(props.getAction());
                buttonPropertiesDao.delete(props);
            } catch (Exception e) {
            }
        }

        /**
         * Updates PexesoButtonProperties according to changes on given PexesoButton.
         * @param button button whose style is updated
         */
        public static void updateButtonProperties(final PexesoButton button) {
            updateButtonProperties(button.getStyle());
        }

        /**
         * Uses update rather than createOrUpdate, so only rows that already exist are changed.
         * This version does not call onSave, so the caller must have prepared props beforehand, as
         * resetCoords does.
         */
        public static void updateButtonProperties(final PexesoButtonProperties props) {
            //Update both the action and the properties

            try {
                Dao<PexesoButtonProperties, Integer> buttonPropertiesDao = AppStorage.get().getButtonPropertiesDao();
                Dao<Action, Integer> buttonActionDao = AppStorage.get().getButtonActionDao();
                buttonActionDao.update(props.getAction());
                buttonPropertiesDao.update(props);

            } catch (Exception e) {
            }
        }


        /**
         * Get PexesoButtonProperties using id
         *
         * @param id id of the properties
         * @return PexesoButtonProperties
         */
        public static PexesoButtonProperties getButtonProperties(final int id) {
            PexesoButtonProperties res;
            try {
                // queryForId gives null for an unknown id. In that case onRestore below throws,
                // the exception is swallowed, and null is returned.
                res = AppStorage.get().getButtonPropertiesDao().queryForId(id);
            } catch (Exception e) {
                res = null;
                // Query failures return at once without reaching onRestore.
                return res;
            }
            try {
                res.onRestore();
            } catch (Exception e) {
            }
            return res;
        }

        /**
         * Gets PexesoButtonProperties according to item id describing given button.
         *
         * @param describingPropId id of item which the button represent
         * @return PexesoButtonProperties or null
         */
        @SuppressWarnings("unchecked")
        public static PexesoButtonProperties getButtonPropertiesByBillId(final int describingPropId) {
            // Uses visual type 7 as the default for lookups by describing property id.
            return getButtonPropertiesByBillId(describingPropId, PexesoButtonProperties.BILL);
        }

        @SuppressWarnings("unchecked")
        public static PexesoButtonProperties getButtonPropertiesByBillId(final int describingPropId, final int deiconId) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                List<PexesoButtonProperties> res;
                try {
                    // Matches on both describingPropId and buttonVisualType. A query failure is
                    // printed and treated the same as no match.
                    res = dao.query(dao.queryBuilder().where()
                            .eq("describingPropId", describingPropId)
                            .and()
                            .eq("buttonVisualType", deiconId)
                            .prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                    res = null;
                }

                if (res == null || res.isEmpty()) {
                    return null;
                } else {
                    // Takes the last matching row in query order, not the first one.
                    PexesoButtonProperties firstProp = res.get(res.size() - 1);
                    //props must be restored
                    firstProp.onRestore();
                    return firstProp;
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Gets the last PexesoButtonProperties with the given favourite value and visual type.
         *
         * @param desc      favourite value to match
         * @param deiconId  visual type of the button
         * @return PexesoButtonProperties or null
         */
        public static PexesoButtonProperties getButtonPropertiesByBillIdFavorite(final int desc, final int deiconId) {
            // Matches rows on visual type and on the favourite column holding desc.
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                List<PexesoButtonProperties> res = dao.query(dao.queryBuilder().where().
                        eq("buttonVisualType", deiconId).and().
                        eq("favourite", desc).prepare());

                // With no matching rows the index is -1, so this throws. The outer catch then
                // turns that into a null result.
                PexesoButtonProperties prop = res.get(res.size() - 1);

                // The restored last row is returned; a failure inside onRestore also yields null.
                prop.onRestore();
                return prop;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Gets PexesoButtonProperties according to id
         *
         * @param id id of the properties
         * @return PexesoButtonProperties or null
         */
        @SuppressWarnings("unchecked")
        public static PexesoButtonProperties getButtonPropertiesById(final int id) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = AppStorage.get().getButtonPropertiesDao();
                // Null for an unknown id; onRestore is called only on a row that was found.
                PexesoButtonProperties firstProp = dao.queryForId(id);

                if (firstProp == null) {
                    return null;
                } else {
                    firstProp.onRestore();
                    return firstProp;
                }
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns every stored screen config, or null if the query fails.
         */
        @SuppressWarnings("unchecked")
        public static List<PexesoScreenConfig> getAll() {
            try {
                return AppStorage.get().getScreenConfigDao().queryForAll();
            } catch (SQLException e) {
                return null;
            }
        }

        /***********************************************************************************************
         * MoveButton to new config                                                                    *
         **********************************************************************************************/
        public static void moveButton(int oldConfigPropId, int newConfigPropId, PriceListItem prItem) {
            // Moves the item's button, the one with visual type 6 whose describing property id
            // matches prItem, from the old screen to the new one. The handling depends on which of
            // the two screens exist.
            try {
                PexesoScreenConfig oldScreen = getScreen(oldConfigPropId);
                PexesoScreenConfig newScreen = getScreen(newConfigPropId);
                PexesoButtonProperties getProp = null;

                if (oldScreen != null && newScreen != null) {
                    // Takes the first matching button off the old screen and keeps it so it can be
                    // added to the new screen.
                    for (PexesoButtonProperties props : oldScreen.getPropertiesNonPersistent()) {
                        if (props.getDescribingPropertyId() == prItem.getId() && props.getButtonVisualType() == PexesoButtonProperties.ITEM) {
                            oldScreen.removeButton(props);
                            getProp = props;
                            break;
                        }
                    }
                    // The old screen is dropped from AppCache so that it is rebuilt from storage
                    // later.
                    AppCache.ScreenConfigHandler.dropScreen(oldConfigPropId);
                    if (getProp != null) {
                        // The moved button gets automatic coordinates, so Coordinator chooses
                        // where it sits on the new screen.
                        getProp.setCoords(Coordinator.AUTO_COORDS);
                        newScreen.getPropertiesNonPersistent().add(getProp);
                        AppCache.ScreenConfigHandler.updateScreenAsync(newConfigPropId, newScreen.getPropertiesNonPersistent());
                    }
                } else if (oldScreen != null) {
                    for (PexesoButtonProperties props : oldScreen.getPropertiesNonPersistent()) {
                        if (props.getDescribingPropertyId() == prItem.getId() && props.getButtonVisualType() == PexesoButtonProperties.ITEM) {
                            oldScreen.removeButton(props);
                            break;
                        }
                        AppCache.ScreenConfigHandler.updateScreenAsync(oldConfigPropId, oldScreen.getPropertiesNonPersistent());
                    }
                    AppCache.ScreenConfigHandler.dropScreen(oldConfigPropId);

                } else if (newScreen != null) {
                    // When only the new screen exists, a fresh button is built from the price list
                    // item and marked serializable before it is added.
                    PexesoButtonProperties btnProp = PexesoButtonFactory.newItemButtonProps(prItem);
                    btnProp.setSerializable(true);
                    newScreen.getPropertiesNonPersistent().add(btnProp);
                    AppCache.ScreenConfigHandler.updateScreenAsync(newConfigPropId, newScreen.getPropertiesNonPersistent());
                }
            } catch (Exception e) {
            }
            // After any branch, even one that failed, the new-style cache is reloaded when that
            // cache is enabled in preferences.
            if (PrefUtils.newCache()) {
                MyCache.ScreenConfigHandler.reloadCache();
            }
        }



        /**
         * Resets every stored button to automatic coordinates.
         */
        public static void resetCoords(){
            try{
                // Clears whichever cache the preference selects before rows are rewritten, so that
                // screens are rebuilt from the new coordinates.
                if(PrefUtils.newCache()){
                    MyCache.ScreenConfigHandler.dropAllScreens();
                }else {
                    AppCache.ScreenConfigHandler.dropAllScreens();
                }
                List<PexesoButtonProperties> prups = AppStorage.get().getButtonPropertiesDao().queryForAll();
                if(prups != null){
                    for (PexesoButtonProperties prop : prups){
                        if(prop != null){
                            // Restore, change coords, then save: onRestore fills the in-memory
                            // fields from the row, setCoords changes them, and onSave writes them
                            // back into the persisted fields before update.
                            prop.onRestore();
                            prop.setCoords(Coordinator.AUTO_COORDS);
                            prop.onSave();
                            updateButtonProperties(prop);
                        }
                    }
                }
            }catch(Exception ex){
                // An exception stops the loop, which leaves the remaining rows with their old
                // coordinates.
                return;
            }
        }

        /**
         * Works like resetCoords, but takes the buttons from MyCache instead of querying the
         * table.
         */
        public static void resetCoordsFromCache(){
            try{
                for(PexesoButton btn : MyCache.ScreenConfigHandler.getAllScreens()){
                    if(btn != null){
                        PexesoButtonProperties prop = btn.getStyle();
                        prop.onRestore();
                        prop.setCoords(Coordinator.AUTO_COORDS);
                        prop.onSave();
                        updateButtonProperties(prop);
                    }
                }
                // The cache is dropped only after every button has been rewritten. An exception
                // skips this step.
                MyCache.ScreenConfigHandler.dropAllScreens();
            }catch(Exception ex){
                return;
            }
        }


        /***********************************************************************************************
         * Removes buttons and screen config for given app type                                        *
         **********************************************************************************************/
        public static void remove(AppType appType) {
            // Deletes button properties before screen configs. If the first delete throws, the
            // screen configs stay.
            try {
                DeleteBuilder<PexesoButtonProperties, Integer> deleteBuilder = AppStorage.get().getButtonPropertiesDao()
                        .deleteBuilder();
                deleteBuilder.where().eq("appType", appType);
                deleteBuilder.delete();

                DeleteBuilder<PexesoScreenConfig, Integer> deleteBuilder1 = AppStorage.get().getScreenConfigDao()
                        .deleteBuilder();
                deleteBuilder1.where().eq("appType", appType);
                deleteBuilder1.delete();
            } catch (Exception e) {
            }
        }

        /***********************************************************************************************
         * LoadFromBackup                                                                              *
         **********************************************************************************************/
        /**
         * Loads all button properties from the import file to Database
         */
        public static void loadFromBackup2(ImportFile importFile, BackupPreferenceFragment fragment) throws SQLException {
            // Imports the flat list of button properties from the backup. Each entity runs
            // onRestore before it is inserted or updated.
            Dao<PexesoButtonProperties, Integer> pexesoButtonPropertiesDao = AppStorage.get().getButtonPropertiesDao();

            if (importFile.getEntities().getPexesoButonProperties() != null) {
                for (PexesoButtonProperties entity : importFile.getEntities().getPexesoButonProperties()) {
                    entity.onRestore();
                    pexesoButtonPropertiesDao.createOrUpdate(entity);
                }
            }

            // Counts this step as done only when no SQLException was thrown above.
            fragment.increaseCounter();
        }

        /**
         * Loads the button properties of all PexesoScreenConfig from the import file to Database
         */
        public static void loadFromBackup(ImportFile importFile, BackupPreferenceFragment fragment) throws SQLException {
            // Imports the button properties nested inside each backed-up screen config.
            Dao<PexesoButtonProperties, Integer> pexesoButtonPropertiesDao = AppStorage.get().getButtonPropertiesDao();

            List<PexesoScreenConfig> list = importFile.getEntities().getPexesoScreenConfigs();
            if (list != null) {
                for (PexesoScreenConfig entity : list) {
                    for (PexesoButtonProperties exesoButtonProperties : entity.getPropertiesNonPersistent()) {
                        // Links each button back to its parent config before saving it, so the
                        // stored row refers to that config.
                        exesoButtonProperties.setConfig(entity);
                        exesoButtonProperties.onRestore();
                        pexesoButtonPropertiesDao.createOrUpdate(exesoButtonProperties);
                    }
                }
            }

            fragment.increaseCounter();
        }

        public static PexesoScreenConfig getScreen(int id) {
            return null;
        }

        @SuppressWarnings("all")
        public static void update(int propConfig, List<PexesoButtonProperties> props) {}

        @SuppressWarnings("all")
        public static void update(int configType, List<PexesoButtonProperties> props, boolean atAction) {}

        public static void updateScreen(int propConfig, List<PexesoButton> buttons) {}
    }

    /***********************************************************************************************
     * Bill Item handler.                                                                          *
     **********************************************************************************************/
    public static class BillItemHandler {

        /**
         * Returns the day's bill items, optionally only those with one payment method, merging
         * items that match on item id, note, current price and payment method. Returns an empty
         * list on any error.
         */
        public static List<BillItem> getBillItemsInDayConnectSame(Date date, BillItem.PaymentMethod method, boolean allItems) {

            try {
                // Get all bills from selected day
                Calendar cal = Calendar.getInstance();
                // The window covers the whole day of the given date, from 00:00:00.000 to
                // 23:59:59.999.
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date dateFrom = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                Date dateTo = cal.getTime();

                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                // Selects bills whose close time falls inside the window and whose app type is the
                // current one.
                List<Bill> bills = billDao.query(billDao.queryBuilder()
                        .where()
                        .between("mDateClosed", dateFrom, dateTo)
                        .and()
                        .eq("appType", PrefUtils.getAppType())
                        .prepare());
                // Get all bill items from those bills
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();

                List<BillItem> billItems = new ArrayList<>();

                // Runs one bill-item query per bill, so the cost grows with the number of bills
                // that day.
                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder()
                            .where()
                            .eq("mActualBill", bill.getBillID());
                    // PaymentMethod.ALL turns off the payment method filter.
                    if (method != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", method);
                    }
                    billItems.addAll(billItemDao.query(where.prepare()));
                }
                // Unless allItems is set, remove bill items which are deleted
                if (!allItems) {
                    // Iterates over a copy so that items can be removed from billItems while the
                    // loop runs.
                    List<BillItem> copy = new ArrayList<>(billItems);
                    for (BillItem billItem : copy) {
                        if (billItem.isDeleted()) {
                            billItems.remove(billItem);
                        }
                    }
                }

                //Combine all same items
                List<BillItem> copyList = new ArrayList<>();
                copyList.addAll(billItems);
                // Both loops walk a snapshot, while merged duplicates are removed from billItems
                // itself.
                for (BillItem item : copyList) {
                    // Items already absorbed into another get item id -1, so they never become the
                    // base of a later merge.
                    if (item.getItemID() > 0) {
                        for (BillItem item2 : copyList) {
                            // Two distinct objects merge only when item id, note, current price
                            // and payment method all match. A null note throws, and the outer
                            // catch then returns an empty list.
                            if (item != item2 && item.getItemID() == item2.getItemID() && item.getNote().equals(item2.getNote())) {
                                if(item.getCurrentPrice().equals(item2.getCurrentPrice())){
                                    if(item.getPaymentMethod() == item2.getPaymentMethod()){
                                        // Adds the duplicate's amount and price on demand into the
                                        // surviving item. For example, two items with id 5 and
                                        // amounts 1 and 2 become one item with amount 3.
                                        item.setAmount(item.getAmount().add(item2.getAmount()));
                                        item.setPriceOnDemand(item.getPriceOnDemand().add(item2.getPriceOnDemand()));
                                        // The id change is made only on the in-memory object and
                                        // is not written to the database here.
                                        item2.setItemID(-1);
                                        billItems.remove(item2);
                                    }
                                }
                            }
                        }
                    }
                }

                return billItems;
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }

        /**
         * Get all items of the given price list item in bills from day. [00:00 - 23:59]
         *
         * @param date Date of bills of items.
         * @return matching bill items, empty list on error
         */
        public static List<BillItem> getBillItemsInDay(Date date, BillItem.PaymentMethod method, boolean allItems, PriceListItem prItem) {

            try {
                // Get all bills from selected day
                Calendar cal = Calendar.getInstance();
                // Uses the same whole-day window as getBillItemsInDayConnectSame.
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Date dateFrom = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MILLISECOND, 999);
                Date dateTo = cal.getTime();

                Dao<Bill, Integer> billDao = AppStorage.get().getBillDao();
                List<Bill> bills = billDao.query(billDao.queryBuilder()
                        .where()
                        .between("mDateClosed", dateFrom, dateTo)
                        .and()
                        .eq("appType", PrefUtils.getAppType())
                        .prepare());

                // Get all bill items from those bills
                Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();

                List<BillItem> billItems = new ArrayList<>();

                for (Bill bill : bills) {
                    Where<BillItem, Integer> where = billItemDao.queryBuilder()
                            .where()
                            .eq("mActualBill", bill.getBillID());
                    if (method != BillItem.PaymentMethod.ALL) {
                        where.and().eq("paymentMethod", method);
                    }
                    billItems.addAll(billItemDao.query(where.prepare()));
                }
                // Unless allItems is set, remove bill items which are deleted
                if (!allItems) {
                    List<BillItem> copyItems = new ArrayList<>(billItems);
                    for (BillItem it : copyItems) {
                        if (it.isDeleted()) {
                            billItems.remove(it);
                        }
                    }
                }
                //keep only items of the given price list item
                List<BillItem> copyList = new ArrayList<>(billItems);
                // Filters in memory by price list item id, after the deleted items have been
                // removed. No merging is done here, unlike in getBillItemsInDayConnectSame.
                int id = prItem.getId();
                for(BillItem item : copyList){
                    if(id != item.getPriceListItemID()){
                        billItems.remove(item);
                    }
                }

                return billItems;
            } catch (Exception ex) {
                return new ArrayList<>();
            }
        }

        public static BillItem getItem(int id){
            try {
               // Null for an unknown id or when the query fails.
               return AppStorage.get().getBillItemDao().queryForId(id);
            }catch (Exception ex){
            }
            return null;
        }

        public static List<BillItem> getAllItem(){
            try {
                // Returns null on failure, while an empty table gives an empty list.
                return AppStorage.get().getBillItemDao().queryForAll();
            }catch (Exception ex){
            }
            return null;
        }

        public static void createOrUpdate(BillItem billItem) {
            try {
                // Always inserts a new row with create. It also stamps the close time as now and
                // sets the current app type. Failures are swallowed.
                billItem.setmDateClosed(new Date());
                billItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getBillItemDao().create(billItem);
            } catch (Exception e) {
            }
        }

        public static BillItem create(BillItem billItem) {
            try {
                // Sets the app type but leaves the close time alone. Returns the item after
                // creation, or null if the insert failed.
                billItem.setAppType(PrefUtils.getAppType());
                AppStorage.get().getBillItemDao().create(billItem);
                return billItem;
            } catch (Exception e) {
            }
            return null;
        }

        public static void delete(BillItem billItem) {
            try {
                // Failures are ignored, so the caller cannot tell whether the row was deleted.
                AppStorage.get().getBillItemDao().delete(billItem);
            } catch (Exception e) {
            }
        }

        public static void update(BillItem billItem) {
            try {
                // Stamps the close time as now on every update, then writes the row.
                billItem.setmDateClosed(new Date());
                AppStorage.get().getBillItemDao().update(billItem);
                // Calls BillHandler.getBill with the item's bill id and discards the result.
                BillHandler.getBill(billItem.getBillID());
            } catch (Exception e) {
            }
        }

        @SuppressWarnings("unchecked")
        public static List<BillItem> allNotPaidItemsByBill(int billId) {
            try{
                Dao<BillItem, Integer> dao = AppStorage.get().getBillItemDao();

                // Extends the Where from withCurrentAppType with the bill id and the unpaid and
                // not-cancelled conditions. Returns an empty list on failure.
                return dao.query(
                        withCurrentAppType(dao)
                                .and().eq("mActualBill", billId)
                                .and().eq("paid", false)
                                .and().eq("cancelled", false)
                                .prepare()
                );
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @SuppressWarnings("unchecked")
        public static List<BillItem> allItemsByBill(int billId) {
            try{
                Dao<BillItem, Integer> dao = AppStorage.get().getBillItemDao();

                // Returns all of the bill's items for the current app type, whatever their status.
                return dao.query(
                        withCurrentAppType(dao)
                                .and().eq("mActualBill", billId)
                                .prepare()
                );
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        @SuppressWarnings("unchecked")
        public static List<BillItem> allItemsByBillActive(int billId) {
            try{
                Dao<BillItem, Integer> dao = AppStorage.get().getBillItemDao();

                // Active means not cancelled, not paid and not deleted.
                return dao.query(
                        withCurrentAppType(dao)
                                .and().eq("mActualBill", billId)
                                .and().eq("cancelled", false)
                                .and().eq("paid", false)
                                .and().eq("deleted", false)
                                .prepare()
                );
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static void remove(AppType appType) {
            try {
                DeleteBuilder<BillItem, Integer> deleteBuilder = AppStorage.get().getBillItemDao().deleteBuilder();
                // Removes every bill item stored for the given app type; errors are swallowed.
                deleteBuilder.where().eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
            }
        }

        private static void loadFromBackup(List<BillItem> list, BackupPreferenceFragment fragment) throws SQLException {
            Dao<BillItem, Integer> billItemDao = AppStorage.get().getBillItemDao();
            if (list != null) {
                // Batch inserts the backed-up items. The counter below is bumped only when no
                // SQLException was thrown, and a null list still counts as done.
                billItemDao.create(list);
            }
            fragment.increaseCounter();
        }
    }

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
    /**
     * Class for handling database.
     */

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
    /**
     * Reads and writes PriceListItem rows and the Menu rows that link a menu item to its contained
     * items. Some queries return null on failure and others an empty list, so check which one a
     * caller relies on.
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

        /**
         * Has no deleted condition, so soft-deleted items are returned along with live ones;
         * returns null if the query throws.
         */
        public static List<PriceListItem> getALL() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the non-deleted items flagged as boxes, or null if the query throws.
         */
        public static List<PriceListItem> getAllBoxes() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("box", true).prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the non-deleted items flagged as menus, or null on failure.
         */
        public static List<PriceListItem> getAllMenus() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();

                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("menu", true).prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Resolves a menu's contents in two steps: it finds the non-deleted Menu link rows whose
         * menu id matches, then loads each linked item through getItem.
         */
        public static List<PriceListItem> getMenuItems(int idOfMenu) {
            try {
                Dao<Menu, Integer> dao = get().getMenuDao();
                List<PriceListItem> list = new ArrayList<>();
                // Each Menu row links one menu (idPricelistItemMenu) to one contained item
                // (idPricelistItemItem); the result keeps the order of these rows.
                List<Menu> listMenu = dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("idPricelistItemMenu", idOfMenu).prepare());

                for (Menu menu : listMenu) {
                    PriceListItem item = getItem(menu.getIdPricelistItemItem());
                    // A link whose item cannot be loaded is skipped, so the list can be shorter
                    // than the number of link rows. With three links where one item is missing,
                    // two items come back.
                    if (item != null)
                        list.add(item);
                }
                return list;
            } catch (Exception | Error e) {
                return null;
            }
        }

        /**
         * Insert or update is decided by the DAO from the entity's id; any failure is dropped
         * without notice.
         */
        public static void createOrUpdateMenu(Menu menu) {
            try {
                get().getMenuDao().createOrUpdate(menu);
            } catch (Exception e) {
            }
        }

        /**
         * Looks up the link row between one menu and one item.
         */
        public static Menu getMenuItem(int idOfMenu, int idOfItem) {
            try {
                Dao<Menu, Integer> dao = get().getMenuDao();
                List<Menu> listMenu = dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("idPricelistItemMenu", idOfMenu).and()
                        .eq("idPricelistItemItem", idOfItem).prepare());

                // If duplicate link rows exist, the last one the query returned is used. Null is
                // returned both when nothing matches and when the query fails.
                if (listMenu != null && !listMenu.isEmpty())
                    return listMenu.get(listMenu.size() - 1);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Plain items only: non-deleted and neither a box nor a menu.
         */
        public static List<PriceListItem> getAllNotBoxes() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("box", false).and()
                        .eq("menu", false).prepare());
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Unlike its siblings, this query does not start from withCurrentAppType; its only
         * condition is deleted = false.
         */
        public static List<PriceListItem> getAllTypeOf() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                QueryBuilder<PriceListItem, Integer> queryBuilder = dao.queryBuilder();
                Where<PriceListItem, Integer> where = queryBuilder.where();
                where.eq("deleted", false);
                return dao.query(queryBuilder.prepare());
            } catch (Exception e) {
                return null;
            }
        }


        /**
         * Returns an empty list rather than null on failure, including on an Error.
         */
        public static List<PriceListItem> getByGroupId(int group_id) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("group", group_id).prepare());
            } catch (Exception | Error e) {
                return new ArrayList<>();
            }
        }

        /**
         * Same as getByGroupId but also requires the mActive flag, which
         * updatePriceListItemsFromServer sets on every item it receives.
         */
        public static List<PriceListItem> getByGroupIdActive(int group_id) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("group", group_id).and()
                        .eq("mActive", true).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Expects an id offset by 20000 and subtracts it before matching the group column. For
         * example, 20005 queries group 5.
         */
        public static List<PriceListItem> getByGroupIdScreen(int group_id) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("group", group_id - 20000).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Best sellers must also be active; soft-deleted rows are excluded.
         */
        public static List<PriceListItem> getBestSellers() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("mBestSellers", true).and()
                        .eq("mActive", true).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Matches items whose buttonProperties column equals the given value.
         */
        public static List<PriceListItem> getPriceItemsByProperties(int buttonProperties) {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao).and()
                        .eq("deleted", false).and()
                        .eq("buttonProperties", buttonProperties).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }


        /**
         * A null group means the top-level items stored with group -1. Note that the null branch
         * returns null on failure, while the group branch returns an empty list.
         */
        public static List<PriceListItem> getByGroup(Group group) {
            if (group == null)
                return getTopItems();
            else
                return getByGroupId(group.getGroupID());
        }

        /**
         * Same null-group rule as getByGroup, but the group branch keeps only active items.
         */
        public static List<PriceListItem> getByGroupActive(Group group) {
            if (group == null)
                return getTopItems();
            else
                return getByGroupIdActive(group.getGroupID());
        }

        /**
         * Items whose group column is -1; used for the null-group case by getByGroup and
         * getByGroupActive.
         */
        private static List<PriceListItem> getTopItems() {
            try {
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                return dao.query(withCurrentAppType(dao)
                        .and()
                        .eq("deleted", false).and()
                        .eq("group", -1).prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Makes the local price list match the server response. Each received item is saved as
         * active and not deleted, given a button on its screen if it has none, and cached.
         * Afterwards, local items of the current app type that were not received are removed from
         * their screens and hard-deleted. Exceptions are swallowed, so items saved before a
         * failure stay saved.
         */
        public static void updatePriceListItemsFromServer(PriceListResponse response) {
            try {
                App.log(response);
                Dao<PriceListItem, Integer> dao = get().getPriceListItemDao();
                // Collects the id of every item received; the cleanup query after the loop uses
                // this list to tell which stored rows the server no longer has.
                List<Integer> serverIDs = new ArrayList<>();

                List<PriceListItem> listItems = Converter.convertFrom(response);
                if (listItems != null) {
                    for (PriceListItem item : listItems) {
                        // Forced to true for every server item; getByGroupIdActive and
                        // getBestSellers only return items with this flag set.
                        item.setActive(true);
                        App.log("Resolving item n. " + (serverIDs.size() + 1) + " (" + item.getNameOnBill() + ") of " + listItems.size() + " with id + " + item.getId());

                        // Compares the stored copy with the incoming one before overwriting it, so
                        // an item moved to another group can first be taken off its old screen.
                        PriceListItem itemLoaded = getItem(item.getId());
                        if (itemLoaded != null) {
                            if (itemLoaded.getGroupID() != item.getGroupID()) {
                                //item was moved to another group: remove it from its old pexeso screen -> it is added again to the correct screen below
                                removeItemFromScreen(itemLoaded);
                            }
                        }

                        // The target screen is derived from the incoming item; if no config exists
                        // for that screen, no button is added.
                        int idOfScreen = PexesoScreenConfig.getScreenId(item);
                        PexesoScreenConfig customScreen = ScreenConfigHandler.getScreen(idOfScreen);
                        if (customScreen != null) {
                            boolean imageCustomized = false;
                            for (PexesoButtonProperties props : customScreen.getPropertiesNonPersistent()) {
                                // A button counts as this item's button when its visual type is 6
                                // and its describing property id equals the item id. The same test
                                // is used in removeItemFromScreen.
                                if (props.getButtonVisualType() == PexesoButtonProperties.ITEM && props.getDescribingPropertyId() == item.getId()) {
                                    imageCustomized = true;
                                    break;
                                }
                            }
                            // Adds a button only when the screen has none for this item, so
                            // running the sync again does not create duplicates.
                            if (!imageCustomized) {
                                PexesoButtonProperties newProps = PexesoButtonFactory.newItemButtonProps(item);
                                // New buttons get a fixed 4 x 4 size.
                                newProps.setSize(new Point(4, 4));
                                newProps.setSerializable(true);
                                customScreen.getPropertiesNonPersistent().add(newProps);
                                // onSave runs on the new properties before they are persisted
                                // through ScreenConfigHandler.createButtonProperties; then the
                                // cached screen is refreshed asynchronously with the screen's
                                // property list, which now includes the new button.
                                newProps.onSave();
                                ScreenConfigHandler.createButtonProperties(newProps);
                                AppCache.ScreenConfigHandler.updateScreenAsync(idOfScreen, customScreen.getPropertiesNonPersistent());
                            }
                        }

                        // Clears any earlier soft delete, so an item the server sends again
                        // becomes visible to the deleted = false queries.
                        item.setDeleted(false);

                        createOrUpdate(item);

                        serverIDs.add(item.getId());
                        // The cache is updated only after createOrUpdate has been called for the
                        // item.
                        AppCache.PriceListItemHandler.addItem(item);
                    }
                }

                // Uses PrefUtils.getAppType() directly instead of withCurrentAppType, and has no
                // deleted condition, so soft-deleted rows not sent by the server are hard-deleted
                // too.
                Where<PriceListItem, Integer> where = dao.queryBuilder().where().eq("appType", PrefUtils.getAppType())
                        .and().notIn("id", serverIDs);
                List<PriceListItem> itemsNotOnServer = dao.query(where.prepare());
                if (itemsNotOnServer != null && itemsNotOnServer.size() > 0) {
                    for (PriceListItem item : itemsNotOnServer) {
                        // Buttons are taken off the screens before the rows are deleted, while
                        // each item can still be resolved to its screen.
                        removeItemFromScreen(item);
                    }
                    dao.delete(itemsNotOnServer);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Finds the item's button on its screen, deletes those button properties, and pushes a
         * property list to the cache. The branch depends on PrefUtils.newCache(): the new-cache
         * path uses the screen id stored on the item and MyCache; the other path derives the
         * screen id from the item and uses AppCache.
         */
        private static void removeItemFromScreen(PriceListItem item) {
            if (PrefUtils.newCache()) {
                try {
                    // Uses the screen id stored on the item rather than recomputing it, so the old
                    // screen is found even when the item's group has changed.
                    int idOfScreen = item.getScreenID();
                    PexesoScreenConfig currentScreenConfig = ScreenConfigHandler.getScreen(idOfScreen);
                    if (currentScreenConfig != null) {

                        List<PexesoButtonProperties> newProperties = new ArrayList<>();

                        // Stays null if no button on the screen matches the item; it is passed to
                        // deleteButtonProperties either way.
                        PexesoButtonProperties toRemove = null;
                        for (PexesoButtonProperties props : currentScreenConfig.getPropertiesNonPersistent()) {
                            // The loop stops at the first matching button; newProperties holds
                            // only the properties visited before the match.
                            if (props.getButtonVisualType() == PexesoButtonProperties.ITEM && props.getDescribingPropertyId() == item.getId()) {
                                toRemove = props;
                                break;
                            } else
                                newProperties.add(props);
                        }
                        // Button properties are deleted before the cache update is queued.
                        ScreenConfigHandler.deleteButtonProperties(toRemove);

                        MyCache.ScreenConfigHandler.updateScreenAsync(idOfScreen, newProperties);
                    }
                } catch (Exception e) {
                }
            } else {
                try {
                    // The old-cache path computes the screen id from the item through
                    // PexesoScreenConfig.getScreenId, the same call used when buttons are added.
                    int idOfScreen = PexesoScreenConfig.getScreenId(item);
                    PexesoScreenConfig currentScreenConfig = ScreenConfigHandler.getScreen(idOfScreen);
                    if (currentScreenConfig != null) {

                        List<PexesoButtonProperties> newProperties = new ArrayList<>();

                        PexesoButtonProperties toRemove = null;
                        for (PexesoButtonProperties props : currentScreenConfig.getPropertiesNonPersistent()) {
                            if (props.getButtonVisualType() == PexesoButtonProperties.ITEM && props.getDescribingPropertyId() == item.getId()) {
                                toRemove = props;
                                break;
                            } else
                                newProperties.add(props);
                        }
                        ScreenConfigHandler.deleteButtonProperties(toRemove);

                        AppCache.ScreenConfigHandler.updateScreenAsync(idOfScreen, newProperties);
                        // After queuing the update, this path also calls dropScreen for the same
                        // screen id; the new-cache path makes no such call.
                        AppCache.ScreenConfigHandler.dropScreen(idOfScreen);
                    }
                } catch (Exception e) {
                }
            }


        }

        /**
         * Hard-deletes every price list item of the given app type, including soft-deleted ones;
         * errors are ignored.
         */
        public static void remove(AppType type) {
            try {
                DeleteBuilder<PriceListItem, Integer> deleteBuilder = get().getPriceListItemDao().deleteBuilder();
                Where<PriceListItem, Integer> where = deleteBuilder.where();
                where.eq("appType", type);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }

        /**
         * Inserts the backup rows in one bulk create. The counter is increased even when the list
         * is null, but not when create throws, because the SQLException is passed to the caller.
         */
        public static void loadFromBackup(List<PriceListItem> listOfPriceListItems, BackupPreferenceFragment backupFragment) throws SQLException {
            Dao<PriceListItem, Integer> priceListItemsDao = get().getPriceListItemDao();

            if (listOfPriceListItems != null) {
                priceListItemsDao.create(listOfPriceListItems);
            }
            backupFragment.increaseCounter();
        }
    }


    /*
     * Wraps the app's ORMLite DAOs in static handler classes for price list items, transactions, VAT
     * rates, notes and sections. Each handler takes its DAO from get(), and most queries start from
     * the Where that withCurrentAppType builds for that DAO and then add conditions with and().
     * Failures are mostly swallowed and turned into null, an empty list or a silent no-op, so callers
     * must handle both kinds of empty result. The price-list sync also keeps Pexeso screen button
     * configs and the caches in step with the stored items. The backup loaders bulk-insert rows and
     * then advance the backup fragment's progress counter.
     */
    /**
     * Holds no state of its own; every handler method goes through get() for its DAO, so these methods
     * depend on whatever get() returns being ready.
     */

    /**
     * Stores payment transactions and reads them back for the current app type; every read returns
     * an empty list on failure, never null.
     */
    public static class TransactionHandler {

        public static List<Transaction> getAll() {
            try {
                Dao<Transaction, Integer> dao = get().getTransactionDao();
                return dao.query(withCurrentAppType(dao).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static List<Transaction> getAll(BillItem.PaymentMethod method) {
            try {
                Dao<Transaction, Integer> dao = get().getTransactionDao();
                // Filters on the method column with the given PaymentMethod.
                return dao.query(withCurrentAppType(dao).and().eq("method", method).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Uses SQL BETWEEN on the time column, so both bounds are included.
         */
        public static List<Transaction> getAll(Date date1, Date date2) {
            try {
                Dao<Transaction, Integer> dao = get().getTransactionDao();
                return dao.query(withCurrentAppType(dao).and().between("time", date1, date2).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Overwrites whatever the caller set for time, app type and user. The time is the bill
         * date from PrefUtils with the current time inserted, so transactions follow the bill
         * date, not just the clock. Failures are ignored.
         */
        public static void create(Transaction transaction) {
            try {
                transaction.setTime(PrefUtils.insertCurrentTimeToDate(PrefUtils.getBillDate()));
                transaction.setAppType(PrefUtils.getAppType());
                transaction.setUser(PrefUtils.getLoggedUser());
                get().getTransactionDao().create(transaction);
            } catch (Exception ignored) {
            }
        }

        /**
         * The price goes into only one of the two amount fields; the other is zero. With help
         * currency active, a price of 100 gives amount 0 and amountSec 100; otherwise amount 100
         * and amountSec 0.
         */
        public static void create(BigDecimal price, BillItem.PaymentMethod method) {
            if (PexesoActivity.isHelpCurrency()) {
                Transaction transaction = new Transaction();
                transaction.setAmount(BigDecimal.ZERO);
                transaction.setAmountSec(price);
                transaction.setType(method);
                create(transaction);
            } else {
                Transaction transaction = new Transaction();
                transaction.setAmount(price);
                transaction.setAmountSec(BigDecimal.ZERO);
                transaction.setType(method);
                create(transaction);
            }
        }

        /**
         * The same query as getAll(Date, Date), except that an Error is also caught here.
         */
        public static List<Transaction> getTransactionsInRange(Date from, Date to) {
            try {
                Dao<Transaction, Integer> transactionDao = get().getTransactionDao();
                return transactionDao.query(withCurrentAppType(transactionDao).and().between("time", from, to).prepare());
            } catch (Exception | Error e) {
                return new ArrayList<>();
            }
        }

        /**
         * Bulk-inserts the backup rows and then advances the counter. A null list still advances
         * it; a thrown SQLException does not.
         */
        public static void loadFromBackup(List<Transaction> transactions, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Transaction, Integer> transactionDao = get().getTransactionDao();
            if (transactions != null) {
                transactionDao.create(transactions);
            }
            backupPreferenceFragment.increaseCounter();
        }
    }

    /**
     * VAT rates use a soft delete: delete marks the row, getAll hides it, but getVAT by id still
     * returns it.
     */
    public static class VATHandler {

        /**
         * Returns the same object that was passed in once it is inserted, or null if the insert
         * failed. Like createOrUpdate, it stamps the current app type when the rate has none, so
         * getAll finds it.
         */
        public static VAT newVAT(VAT vat) {
            try {
                get().getVATDao().create(vat);
                return vat;
            } catch (Exception e) {
                return null;
            }
        }

        public static List<VAT> getAll() {
            try {
                Dao<VAT, Integer> dao = get().getVATDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Looks up by primary key without app-type or deleted conditions; returns null on failure.
         */
        public static VAT getVAT(int vatID) {
            try {
                return get().getVATDao().queryForId(vatID);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Only sets the flag and saves the row; the row is kept so that lookups by id still work.
         */
        public static void delete(VAT vat) {
            vat.setDeleted(true);
            createOrUpdate(vat);
        }

        public static void createOrUpdate(VAT vat) {
            try {
                // The current app type is filled in only when missing, so an existing rate keeps
                // its app type.
                if (vat.getAppType() == null)
                    vat.setAppType(PrefUtils.getAppType());
                get().getVATDao().createOrUpdate(vat);
            } catch (Exception ignored) {
            }
        }

        /**
         * Hard-deletes every VAT row of the given type, ignoring the deleted flag.
         */
        public static void remove(AppType type) {
            try {
                DeleteBuilder<VAT, Integer> deleteBuilder = get().getVATDao().deleteBuilder();
                Where<VAT, Integer> where = deleteBuilder.where();
                where.eq("appType", type);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }

        /**
         * Bulk-inserts VAT rows from a backup and always advances the counter unless create
         * throws.
         */
        private static void loadFromBackup(List<VAT> vatList, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<VAT, Integer> VATDao = get().getVATDao();
            if (vatList != null)
                VATDao.create(vatList);
            backupPreferenceFragment.increaseCounter();
        }
    }

    /**
     * Notes have no deleted flag here: getNotes returns every note of the current app type, and
     * delete removes the row.
     */
    public static class NoteHandler {

        /**
         * Sets the app type before inserting; returns null if the insert fails.
         */
        protected static Note create(Note note, AppType type) {
            note.setAppType(type);
            try {
                get().getNoteDao().create(note);
                return note;
            } catch (Exception ignored) {
            }
            return null;
        }

        /**
         * Returns the passed note whether or not the insert succeeded, so a failed insert cannot
         * be detected from the result.
         */
        public static Note create(Note note) {
            create(note, PrefUtils.getAppType());
            return note;
        }

        public static List<Note> getNotes() {
            try {
                Dao<Note, Integer> dao = get().getNoteDao();
                return dao.query(withCurrentAppType(dao).prepare());
            } catch (Exception e) {
            }
            return new ArrayList<>();
        }

        /**
         * Lookup by primary key with no app-type condition; returns null when missing or on
         * failure.
         */
        public static Note getById(int id) {
            try {
                return get().getNoteDao().queryForId(id);
            } catch (Exception e) {
            }
            return null;
        }

        public static void createOrUpdate(Note note) {
            try {
                get().getNoteDao().createOrUpdate(note);
            } catch (Exception ignored) {
            }
        }

        public static void delete(Note note) {
            try {
                get().getNoteDao().delete(note);
            } catch (Exception ignored) {
            }
        }

        /**
         * Same pattern as the other backup loaders: a bulk insert, then the counter is advanced.
         */
        public static void loadFromBackup(List<Note> note, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Note, Integer> noteDao = get().getNoteDao();

            if (note != null) {
                noteDao.create(note);
            }
            backupPreferenceFragment.increaseCounter();
        }
    }

    /**
     * Sections group bills. They are soft-deleted, and their open bills are removed together with
     * them.
     */
    public static class SectionHandler {

        public static List<Section> getAll() {
            try {
                Dao<Section, Integer> dao = get().getSectionDao();
                return dao.query(withCurrentAppType(dao).and().eq("deleted", false).prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        public static Section getSection(int sectionID) {
            try {
                return get().getSectionDao().queryForId(sectionID);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Fills in the current app type only when missing, and returns the section even if the
         * save failed.
         */
        public static Section createOrUpdate(Section section) {
            if (section.getAppType() == null)
                section.setAppType(PrefUtils.getAppType());
            try {
                get().getSectionDao().createOrUpdate(section);
            } catch (Exception ignored) {
            }
            return section;
        }

        public static void delete(Section section) {
            try {
                //the last section is never deleted
                if (getAll().size() > 1) {
                    section.setDeleted(true);
                    get().getSectionDao().update(section);
                    // Only open bills are collected (see getCurrentBillsInSection), and they are
                    // hard-deleted after the section is marked deleted.
                    List<Bill> bills = getCurrentBillsInSection(section);
                    for (Bill b : bills) {

                        get().getBillDao().delete(b);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * A bill counts as open while its mDateClosed still equals WorkShift.DEFAULT_END_TIME.
         * There is no app-type condition; the match is on the section id.
         */
        public static List<Bill> getCurrentBillsInSection(Section section) {
            try {
                Dao<Bill, Integer> dao = get().getBillDao();
                QueryBuilder<Bill, Integer> queryBuilder = dao.queryBuilder();
                Where<Bill, Integer> where = queryBuilder.where();

                where.eq("mDateClosed", WorkShift.DEFAULT_END_TIME);
                where.and().eq("section", section.getId());
                return dao.query(where.prepare());

            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * A plain update: unlike createOrUpdate, it does not fill in a missing app type.
         */
        public static void update(Section section) {
            try {
                get().getSectionDao().update(section);
            } catch (Exception ignored) {
            }
        }

        /**
         * Hard-deletes every section of the given type, leaving their bills untouched.
         */
        public static void remove(AppType type) {
            try {
                DeleteBuilder<Section, Integer> deleteBuilder = get().getSectionDao().deleteBuilder();
                Where<Section, Integer> where = deleteBuilder.where();
                where.eq("appType", type);
                deleteBuilder.delete();
            } catch (Exception ignored) {
            }
        }

        /**
         * Bulk-inserts backup sections, then advances the counter; a SQLException skips the
         * counter and goes to the caller.
         */
        public static void loadFromBackup(List<Section> sectionList, BackupPreferenceFragment backupPreferenceFragment) throws SQLException {
            Dao<Section, Integer> sectionDao = get().getSectionDao();

            if (sectionList != null)
                sectionDao.create(sectionList);
            backupPreferenceFragment.increaseCounter();
        }
    }

    /*
     * Static handlers over the app's ORMLite database for groups, billing entities, button properties
     * and users, each reaching its DAO through the shared storage returned by get(). Most reads filter
     * by the app type from PrefUtils and by a deleted flag, so several app types share tables and
     * removal is usually a soft delete. Group changes are mirrored onto pexeso screen configurations:
     * a group's button is added to or taken off the screen of its super group, and the screen cache is
     * refreshed so the UI matches the stored rows. Almost every method swallows exceptions and returns
     * null, an empty list or zero instead, while the backup loaders let SQLException reach the caller.
     */
    /**
     * Holds only nested static handlers; all state lives in the database and in the caches reached
     * through get(), AppCache and MyCache.
     */

    /**
     * Group queries and updates, including keeping group buttons on screens in step with the
     * super-group hierarchy and summing paid bill items per group.
     */
    public static class GroupHandler {

        /**
         * Takes a group's button off the screen it sits on, deletes its stored button properties
         * and hands the cache a new property list. With the new cache the screen is the group's
         * own screenID and MyCache is refreshed; otherwise the screen comes from the super group,
         * and AppCache is updated and then told to drop that screen. A missing screen means
         * nothing happens, and any failure is swallowed.
         */
        private static void removeGroupFromScreen(Group group) {
            boolean newCache = PrefUtils.newCache();
            try {
                if (newCache) {
                    int targetScreenId = group.getScreenID();
                    PexesoScreenConfig targetScreen = ScreenConfigHandler.getScreen(targetScreenId);
                    if (targetScreen != null) {
                        // The loop copies buttons into newProperties until it meets the group's
                        // button, which it sets aside for deletion before stopping.
                        List<PexesoButtonProperties> newProperties = new ArrayList<>();
                        PexesoButtonProperties properties = null;
                        for (PexesoButtonProperties p : targetScreen.getPropertiesNonPersistent()) {
                            // visual type 8 marks a group button
                            if (p.getButtonVisualType() == PexesoButtonProperties.GROUP &&
                                    p.getDescribingPropertyId() == group.getGroupID()) {
                                properties = p;
                                break;
                            }
                            newProperties.add(p);
                        }
                        // properties stays null when the screen holds no button for this group.
                        ScreenConfigHandler.deleteButtonProperties(properties);
                        MyCache.ScreenConfigHandler.updateScreenAsync(targetScreenId, newProperties);
                    }
                } else {
                    // Same search as the branch above, but the screen is found from the group's
                    // super group rather than from its screenID.
                    int superGroup = PexesoScreenConfig.getScreenIdBySuperGroup(group);
                    PexesoScreenConfig targetScreen = ScreenConfigHandler.getScreen(superGroup);
                    if (targetScreen != null) {
                        List<PexesoButtonProperties> newProperties = new ArrayList<>();
                        PexesoButtonProperties properties = null;
                        for (PexesoButtonProperties p : targetScreen.getPropertiesNonPersistent()) {
                            if (p.getButtonVisualType() == PexesoButtonProperties.GROUP &&
                                    p.getDescribingPropertyId() == group.getGroupID()) {
                                properties = p;
                                break;
                            }
                            newProperties.add(p);
                        }
                        ScreenConfigHandler.deleteButtonProperties(properties);
                        AppCache.ScreenConfigHandler.updateScreenAsync(superGroup, newProperties);
                        AppCache.ScreenConfigHandler.dropScreen(superGroup);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Bulk-inserts groups restored from a backup and advances the fragment's progress counter.
         * A null list is skipped but the counter still advances; an SQLException from the insert
         * propagates and leaves the counter unchanged.
         */
        public static void loadFromBackup(List<Group> list, BackupPreferenceFragment fragment) throws SQLException {
            Dao<Group, Integer> dao = get().getGroupDao();
            if (list != null) dao.create(list);
            fragment.increaseCounter();
        }

        /**
         * Returns every non-deleted group regardless of app type, or an empty list on any failure.
         */
        public static List<Group> getAllGroups() {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Like getAllGroups but limited to the current app type.
         */
        public static List<Group> getAllGroupsThisAppType() {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Looks up by primary key; returns null both when the row is absent and when the query
         * fails.
         */
        public static Group getGroup(int groupID) {
            try {
                return get().getGroupDao().queryForId(groupID);
            } catch (Exception e) {
                return null;
            }
        }

        public static void update(Group group) {
            try {
                get().getGroupDao().update(group);
            } catch (Exception e) {
            }
        }

        /**
         * Soft-deletes a group: marks it deleted and inactive, then marks every price list item in
         * the group deleted. For a top group (super group -1) it recurses into the subgroups that
         * getSubGroups returns, which are only active, non-deleted ones; the recursion goes
         * further only for subgroups whose own super group is -1. An exception stops the cascade
         * where it happens and is swallowed, so earlier updates remain.
         */
        public static void deleteGroup(Group group) {
            try {
                group.setDeleted(true);
                group.setActive(false);
                update(group);

                // Price list items are matched by the raw group id in the group column and are not
                // filtered by app type or deleted state.
                Dao<PriceListItem, Integer> priceListItemDao = get().getPriceListItemDao();
                List<PriceListItem> list = priceListItemDao.queryForEq("group",
                        group.getGroupID());
                for (PriceListItem priceListItem : list) {
                    priceListItem.setDeleted(true);
                    AppStorage.PriceListItemHandler.update(priceListItem);
                }

                if (group.getSuperGroupID() == -1) {
                    List<Group> sub = getSubGroups(group);
                    for (Group g : sub) {
                        deleteGroup(g);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Converts a server response and upserts each group through createOrUpdate(Group), so the
         * app type and screenID defaults apply, but no screen buttons are touched.
         */
        public static void createOrUpdate(GroupsResponse groupsResponse) {
            List<Group> groups = cz.fenviren.ecoparkingcz.core.utils.api.Converter.convertFrom(groupsResponse);
            for (Group group : groups) {
                createOrUpdate(group);
            }
        }

        /**
         * Syncs local groups with a server response. For each incoming group it moves the button
         * if the super group changed, makes sure the destination screen has a button for it, then
         * undeletes and upserts it. Afterwards every group of the current app type whose id was
         * not in the response is taken off its screen and deleted outright. Any exception aborts
         * the remaining work silently.
         */
        public static void updateGroupsFromServer(GroupsResponse groupsResponse) {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                List<Integer> listOfIds = new ArrayList<>();
                List<Group> groups = cz.fenviren.ecoparkingcz.core.utils.api.Converter.convertFrom(groupsResponse);
                if (groups != null) {
                    for (Group group : groups) {
                        // The cached copy still holds the old super group, so it must be read
                        // before createOrUpdate stores the new one; when the parent changed, the
                        // button leaves the old parent's screen.
                        Group cachedGroup = AppCache.GroupHandler.getGroup(group.getGroupID());
                        if (cachedGroup != null && cachedGroup.getSuperGroupID() != group.getSuperGroupID()) {
                            removeGroupFromScreen(cachedGroup);
                        }
                        // The destination is the screen of the incoming group's super group; when
                        // no such screen exists, no button is created but the group is still
                        // stored.
                        int superscreenID = PexesoScreenConfig.getScreenIdBySuperGroup(group);
                        PexesoScreenConfig targetScreen = ScreenConfigHandler.getScreen(superscreenID);
                        //2. pokud je destinace, tak aktualizovat
                        if (targetScreen != null) {
                            boolean isExisting = false;
                            for (PexesoButtonProperties p : targetScreen.getPropertiesNonPersistent()) {
                                if (p.getButtonVisualType() == PexesoButtonProperties.GROUP &&
                                        p.getDescribingPropertyId() == group.getGroupID()) {
                                    isExisting = true;
                                    break;
                                }
                            }
                            if (!isExisting) {
                                // A new group button gets automatic coordinates, size 4x4 and the
                                // serializable flag, is stored, and the full updated list is
                                // pushed to AppCache.
                                PexesoButtonProperties properties = PexesoButtonFactory.newGroupButtonProperties(Coordinator.AUTO_COORDS,
                                        new Point(5, 5),
                                        group);
                                properties.setSize(new Point(4, 4));
                                properties.setSerializable(true);
                                targetScreen.getPropertiesNonPersistent().add(properties);
                                ScreenConfigHandler.createButtonProperties(properties);
                                AppCache.ScreenConfigHandler.updateScreenAsync(superscreenID, targetScreen.getPropertiesNonPersistent());
                            }
                        }
                        //1. smazat všechny staré v backoffice
                        listOfIds.add(group.getGroupID());
                        // Clearing the flag revives a group that was soft-deleted locally but is
                        // still sent by the server.
                        group.setDeleted(false);
                        createOrUpdate(group);
                    }
                }
                // Selects groups of the current app type whose id was not in the response; unlike
                // deleteGroup this removes the rows themselves and leaves their price list items
                // alone.
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType()).and();
                where.notIn("id", listOfIds);
                List<Group> groupsToDelete = dao.query(where.prepare());
                if (groupsToDelete != null && groupsToDelete.size() > 0) {
                    for (Group g : groupsToDelete) {
                        removeGroupFromScreen(g);
                    }
                    dao.delete(groupsToDelete);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Deletes all group rows of the given app type, without touching screens or price list
         * items.
         */
        public static void remove(AppType appType) {
            try {
                DeleteBuilder<Group, Integer> deleteBuilder = get().getGroupDao().deleteBuilder();
                deleteBuilder.where().eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
            }
        }

        /**
         * Upserts a group, defaulting its app type to the current one. A screenID of -2 is
         * replaced by the super group id plus 20000, e.g. super group 7 gives screen 20007, the
         * same offset getGroupByScreen subtracts. Returns the group, or null if the write fails.
         */
        public static Group createOrUpdate(Group group) {
            if (group.getAppType() == null)
                group.setAppType(PrefUtils.getAppType());
            if (group.getScreenID() == -2){
                group.setScreenID(group.getSuperGroupID()+10000*2);
            }

            try {
                get().getGroupDao().createOrUpdate(group);
                return group;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Converts a server response and inserts each group as new, without the screenID mapping
         * that createOrUpdate applies.
         */
        public static void create(GroupsResponse groups) {
            List<Group> groupList = cz.fenviren.ecoparkingcz.core.utils.api.Converter.convertFrom(groups);
            for (Group group : groupList) {
                create(group);
            }
        }

        /**
         * Insert only, so an existing id makes the create fail and null is returned; the app type
         * defaults to the current one.
         */
        public static Group create(Group group) {
            if (group.getAppType() == null)
                group.setAppType(PrefUtils.getAppType());
            try {
                get().getGroupDao().create(group);
                return group;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Non-deleted groups of the current app type stored with this screenID; null on failure.
         */
        public static List<Group> getGroupsByScreenId(int screenId) {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("screenID", screenId);
                where.and();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Reverses the screenID offset from createOrUpdate and returns non-deleted groups whose
         * super group is screenID minus 20000, e.g. screen 20007 gives super group 7. Returns null
         * on failure.
         */
        public static List<Group> getGroupByScreen(int screenID){
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("super_group", screenID-10000*2);
                where.and();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A null parent stands for the top level, so the top groups are returned instead.
         */
        public static List<Group> getSubGroups(Group parent) {
            if (parent == null) return getTopGroups();
            else return getSubGroups(parent.getGroupID());
        }

        /**
         * Children of the given super group in the current app type, inactive ones included; null
         * on failure.
         */
        public static List<Group> getSubGroups2(int id) {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("super_group", id);
                where.and();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same as getSubGroups2 but only active children; this is the variant that
         * getSubGroups(Group) and so deleteGroup use.
         */
        public static List<Group> getSubGroups(int id) {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = dao.queryBuilder().where();
                where.eq("appType", PrefUtils.getAppType());
                where.and();
                where.eq("super_group", id);
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("active", true);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Groups of the current app type with super group -1; empty list on failure.
         */
        public static List<Group> getTopGroups() {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = withCurrentAppType(dao);
                where.and();
                where.eq("super_group", -1);
                where.and();
                where.eq("deleted", false);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Returns the group's parent, the non-deleted group whose id equals its super group id;
         * for a top group (-1) nothing matches and null is returned.
         */
        public static Group getTopGroup(Group group) {
            try {
                int superGroupId = group.getSuperGroupID();
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = withCurrentAppType(dao);
                where.and();
                where.eq("id", superGroupId);
                where.and();
                where.eq("deleted", false);
                return dao.queryForFirst(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Non-deleted groups of the current app type whose buttonProperties column equals propId;
         * empty list on failure.
         */
        public static List<Group> getPriceItemsByProperties(int propId) {
            try {
                Dao<Group, Integer> dao = get().getGroupDao();
                Where<Group, Integer> where = withCurrentAppType(dao);
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("buttonProperties", propId);
                return dao.query(where.prepare());
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Sums paid bill items of a group over a date range. It takes the group's price list
         * items, loads bills closed in the range, and queries the items of each bill and price
         * list item pair, optionally limited to one payment method. Deleted items are dropped
         * unless includingDeleted is set, unpaid ones are skipped, and each remaining item adds
         * BillingUtils.getSumOfItem; e.g. paid items of 120 and 80 plus an unpaid 50 give 200. Any
         * failure returns zero.
         */
        public static BigDecimal getGroupTotal(int groupId, Date from, Date to, BillItem.PaymentMethod paymentMethod, boolean includingDeleted) {
            try {
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<PriceListItem> billItems = PriceListItemHandler.getByGroupId(groupId);
                List<BillItem> items = new ArrayList<>();
                Dao<Bill, Integer> dao = get().getBillDao();
                Where<Bill, Integer> whereBill = dao.queryBuilder().where();
                // SQL between includes both ends, and bills with no close date never match.
                whereBill.between("mDateClosed", from, to);
                List<Bill> bills = dao.query(whereBill.prepare());
                for (Bill bill : bills) {
                    for (PriceListItem item : billItems) {
                        // One query runs per bill and price list item pair, so the cost grows with
                        // the product of both counts.
                        QueryBuilder<BillItem, Integer> builder = billItemDao.queryBuilder();
                        Where<BillItem, Integer> where = builder.where();
                        where.eq("mActualBill", bill.getBillID());
                        where.and();
                        where.eq("priceListItem", item.getId());
                        if (paymentMethod != BillItem.PaymentMethod.ALL) {
                            where.and();
                            where.eq("paymentMethod", paymentMethod);
                        }
                        List<BillItem> list = billItemDao.query(where.prepare());
                        items.addAll(list);
                    }
                }
                if (!includingDeleted) {
                    // The loop walks a copy so items can be removed from the original list without
                    // a ConcurrentModificationException.
                    List<BillItem> copy = new ArrayList<>(items);
                    for (BillItem item : copy) {
                        if (item.isDeleted()) items.remove(item);
                    }
                }
                BigDecimal result = BigDecimal.ZERO;
                for (BillItem item : items) {
                    if (item.isPaid())
                        result = result.add(BillingUtils.getSumOfItem(item));
                }
                return result;
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        public static BigDecimal getRemainingBudget(Group group) {
            return getRemainingBudget(group.getGroupID());
        }

        /**
         * Remaining monthly budget of a group: its monthly budget minus paid bill items of the
         * current calendar month. The month runs from day one at 00:00:00.000 to its last day at
         * 23:59:59.999, e.g. day 30 in a 30-day month. A budget of 1000 with paid items of 350
         * gives 650, and the result turns negative once spending passes the budget. A missing
         * group or any other failure yields zero.
         */
        public static BigDecimal getRemainingBudget(int groupId) {
            try {
                Date now = new Date();
                Calendar c = GregorianCalendar.getInstance();
                c.setTime(now);
                // Calendar.DATE and DAY_OF_MONTH are the same field, so this moves to the first
                // day of the month.
                c.set(Calendar.DATE, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date start = c.getTime();
                // start was already read out with getTime, which returns a new Date, so moving the
                // calendar to the month's end does not change it.
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 999);
                Date end = c.getTime();
                Dao<BillItem, Integer> billItemDao = get().getBillItemDao();
                List<BillItem> items = new ArrayList<>();
                Dao<Bill, Integer> dao = get().getBillDao();
                Where<Bill, Integer> whereBill = dao.queryBuilder().where();
                whereBill.between("mDateClosed", start, end);
                List<Bill> bills = dao.query(whereBill.prepare());
                // Unlike getGroupTotal, all items of each bill are loaded and filtered by group in
                // memory, with deleted items kept and no payment method limit.
                for (Bill bill : bills) {
                    QueryBuilder<BillItem, Integer> builder = billItemDao.queryBuilder();
                    Where<BillItem, Integer> where = builder.where();
                    where.eq("mActualBill", bill.getBillID());
                    List<BillItem> list = billItemDao.query(where.prepare());
                    items.addAll(list);
                }
                List<BillItem> filtered = new ArrayList<>();
                for (BillItem item : items) {
                    // The group check needs every bill item to have a price list item; one without
                    // ends the method through the catch with zero.
                    if (item.getPriceListItem().getGroupID() == groupId) {
                        filtered.add(item);
                    }
                }
                BigDecimal result = BigDecimal.ZERO;
                for (BillItem item : filtered) {
                    if (item.isPaid())
                        result = result.add(BillingUtils.getSumOfItem(item));
                }
                return getGroup(groupId).getMonthlyBudget().subtract(result);

            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }
    }

    /**
     * Lookup of stored pexeso button properties.
     */
    public static class ButtonPropertiesHandler {

        /**
         * Matches non-deleted properties by describing id and visual type and returns the last row
         * of the result; an empty result makes the index -1 and the catch returns null.
         */
        public static PexesoButtonProperties getButtonPropertiesByItemId(int itemId, int buttonPropertiesType) {
            try {
                Dao<PexesoButtonProperties, Integer> dao = get().getButtonPropertiesDao();
                Where<PexesoButtonProperties, Integer> where = dao.queryBuilder().where();
                where.eq("describingPropId", itemId);
                where.and();
                where.eq("deleted", false);
                where.and();
                where.eq("buttonVisualType", buttonPropertiesType);
                List<PexesoButtonProperties> list = dao.query(where.prepare());
                return list.get(list.size() - 1);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * User persistence scoped by app type, with soft deletion and access-code checks.
     */
    public static class UserHandler {

        /**
         * Soft delete: the row stays, and queries that filter on deleted skip it from then on.
         */
        public static void delete(User user) {
            try {
                user.setDeleted(true);
                get().getUserDao().update(user);
            } catch (Exception e) {
            }
        }

        public static void updateUser(User user) {
            try {
                get().getUserDao().update(user);
            } catch (Exception e) {
            }
        }

        public static User getUser(int id) {
            try {
                return get().getUserDao().queryForId(id);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Compares the given value with the stored password column as it stands and returns the
         * first non-deleted match of any app type, or null.
         */
        public static User getUserByPassword(String password) {
            try {
                Dao<User, Integer> dao = get().getUserDao();
                QueryBuilder<User, Integer> builder = AppStorage.get().getUserDao().queryBuilder();
                Where<User, Integer> where = builder.where();
                where.eq("password", password);
                where.and();
                where.eq("deleted", false);
                return dao.queryForFirst(where.prepare());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Always returns the passed user, even when the write fails, whereas the two-argument
         * overload returns null in that case.
         */
        public static User createOrUpdate(User user) {
            createOrUpdate(user, true);
            return user;
        }

        /**
         * Defaults the app type to the current one, upserts, and returns the user or null on
         * failure.
         */
        public static User createOrUpdate(User user, boolean increaseCounter) {
            if (user.getAppType() == null)
                user.setAppType(PrefUtils.getAppType());
            try {
                get().getUserDao().createOrUpdate(user);
                return user;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Returns the first non-deleted user of the current app type holding this access code, or
         * null for a null or empty code, no match or a failure. Because it goes through getAll, an
         * empty user table first gets the default administrator.
         */
        public static User verifyAccessCode(String accessCode) {
            if (accessCode != null && !accessCode.isEmpty()) {
                try {
                    List<User> users = getAll();
                    for (User u : users) {
                        if (u.getAccessCode().equals(accessCode))
                            return u;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Same search but skips the given user, so it reports whether a code is already held by
         * someone else; a code held only by that same user yields null.
         */
        public static User verifyAccessCode(String accessCode, User user) {
            if (accessCode != null && !accessCode.isEmpty()) {
                try {
                    List<User> users = getAll();
                    for (User u : users) {
                        if (accessCode.equals(u.getAccessCode()) && user.getId() != u.getId())
                            return u;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * First user of the current app type in query order, deleted ones included; null when
         * there is none or on failure.
         */
        public static User getDefaultUser() {
            try {
                Dao<User, Integer> dao = get().getUserDao();
                QueryBuilder<User, Integer> builder = get().getUserDao().queryBuilder();
                Where<User, Integer> where = builder.where();
                where.eq("appType", PrefUtils.getAppType());
                PreparedQuery<User> query = where.prepare();
                List<User> users = dao.query(query);
                return users.get(0);
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Non-deleted users of the current app type sorted by mAvarageTime ascending. The where
         * clause and orderBy share one builder, so preparing the builder applies both; empty list
         * on failure.
         */
        public static List<User> getAllOrderSpeed() {
            try {
                Dao<User, Integer> dao = get().getUserDao();
                QueryBuilder<User, Integer> builder = get().getUserDao().queryBuilder();
                Where<User, Integer> where = builder.where();
                where.eq("deleted", false);
                builder.orderBy("mAvarageTime", true);
                where.and().eq("appType", PrefUtils.getAppType());
                PreparedQuery<User> query = builder.prepare();
                return dao.query(query);
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Non-deleted users of the current app type. When there are none, a default administrator
         * with full permissions and the CMS role is stored and the query is run again, so the list
         * is normally non-empty; on failure an empty list is returned.
         */
        public static List<User> getAll() {
            try {
                Dao<User, Integer> dao = get().getUserDao();
                Where<User, Integer> where = withCurrentAppType(dao);
                where.and();
                where.eq("deleted", false);
                List<User> users = new ArrayList<>();
                users.addAll(dao.query(where.prepare()));
                if (users.isEmpty()) {
                    User u = new User();
                    u.setDeleted(false);
                    u.setName("Administrator");
                    u.setAppType(PrefUtils.getAppType());
                    u.setFullPermissions();
                    u.setRole(User.UserRole.CMS);
                    u.setEncryptedPassword("123");
                    createOrUpdate(u);
                    // The query is built anew to read back the users, now including the
                    // administrator just stored.
                    users = dao.query(withCurrentAppType(dao).and().eq("deleted", false).prepare());
                }
                return users;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }

        /**
         * Deletes every user row of the given app type outright, rather than marking it deleted.
         */
        public static void remove(AppType appType) {
            try {
                DeleteBuilder<User, Integer> deleteBuilder = get().getUserDao().deleteBuilder();
                deleteBuilder.where().eq("appType", appType);
                deleteBuilder.delete();
            } catch (Exception e) {
            }
        }

        /**
         * Backup restore with the same contract as the group and billing loaders.
         */
        public static void loadFromBackup(List<User> list, BackupPreferenceFragment fragment) throws SQLException {
            Dao<User, Integer> dao = get().getUserDao();
            if (list != null) dao.create(list);
            fragment.increaseCounter();
        }
    }

}
