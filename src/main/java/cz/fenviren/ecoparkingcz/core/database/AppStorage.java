/*
 * Gives the rest of the app one shared ORMLite database helper and static shortcuts that run table
 * work through it. Every method reaches the database through get(), which builds the helper lazily
 * under a lock; reset() swaps in a fresh helper under the same lock. Startup runs through init(),
 * which uses preference flags to choose between a background database setup and a one-time cache
 * warm-up. The clear methods wipe groups of tables with TableUtils.clearTable, keeping the table
 * structures. Most calls are wrapped one by one so that one failing table does not stop the
 * others. After the bigger wipes the in-memory caches are cleared so they do not keep showing
 * deleted rows.
 */
package cz.fenviren.ecoparkingcz.core.database;

import android.content.res.Resources;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.config.DatabaseHelper;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillOld;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Menu;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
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
import cz.fenviren.ecoparkingcz.core.thread.InitDb;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.StorageEntity;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class AppStorage {

    private static final int MC_ID_OFFSET = 1000000000;
    /**
     * Created lazily by get() and replaced by reset(); every static method in this class works
     * through this single instance.
     */
    private static DatabaseHelper sHelper;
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
            bb.where().eq("buttonVisualType", 7);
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
}
