/*
 * Opens the app's SQLite file through ORMLite, creates a table for each entity class listed in
 * onCreate, and hands out one Data Access Object per entity. The platform helper calls onCreate
 * for a new file and onUpgrade when the stored schema version is below DATABASE_VERSION. onUpgrade
 * first reruns onCreate so tables added since the stored version appear, then adds columns that
 * table creation cannot add to tables that already exist. Each getter fills its own private field
 * on first call through getDao and returns that same object afterwards, so callers of one helper
 * instance share one Dao per entity. addStorageEntity, deleteStorageEntity and
 * updateButtonProperties are thin wrappers over those cached Daos.
 */
package cz.fenviren.ecoparkingcz.core.database.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ResidentInsideEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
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
import cz.fenviren.ecoparkingcz.core.utils.billing.StorageEntity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.sql.SQLException;

/**
 * Class contains Daos for all entities.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name the platform helper opens or creates in the app's private database directory.
     * Changing it makes existing installs open a fresh, empty file instead of upgrading the one
     * they have.
     */
    public final static String DATABASE_NAME = "pexeso.db";

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open of an existing
     * file run onUpgrade with the stored value as oldVersion, and that is the only way existing
     * installs receive new tables from onCreate or new columns from onUpgrade. At 121, a file
     * stored at 120 upgrades with oldVersion 120 and newVersion 121.
     */
    public static final int DATABASE_VERSION = 121;

    /**
     * Each Dao field starts null and only its own getter assigns it, on the first call. Reading a
     * field directly before its getter has run therefore gives null; go through the getters.
     */
    private Dao<Group, Integer> mGroupDao;
    private Dao<Section, Integer> mSectionDao;
    private Dao<Bill, Integer> mBillDao;
    private Dao<BillItem, Integer> mBillItemDao;
    private Dao<User, Integer> mUserDao;
    private Dao<VAT, Integer> mVatDao;
    private Dao<WorkShift, Integer> mWorkShiftDao;
    private Dao<Transaction, Integer> mTransactionDao;
    private Dao<Note, Integer> mNoteDao;
    private Dao<PexesoScreenConfig, Integer> mScreenConfigDao;
    private Dao<PexesoButtonProperties, Integer> mButtonPropertiesDao;
    private Dao<Action, Integer> mButtonActionDao;
    private Dao<StorageEntity, Integer> mStorageEntityDao;
    private Dao<Reservation, Integer> mReservationDao;
    private Dao<BillPrinted, Integer> mBillPrinted;
    private Dao<Stats, Integer> mStats;
    private Dao<CalculatorBill, Integer> mCalBillDao;
    private Dao<CalculatorBillItems, Integer> mCalBillItemsDao;


    private Dao<Depreciation, Integer> mDepreciationDao;
    private Dao<DepreciationItem, Integer> mDepreciationItemDao;
    private Dao<History, Integer> mHistoryDao;
    private Dao<Inventura, Integer> mInventuraDao;
    private Dao<InventuraItem, Integer> mInventuraItemDao;
    private Dao<Receipt, Integer> mReceiptDao;
    private Dao<ReceiptItem, Integer> mReceiptItemDao;
    private Dao<StorageComposition, Integer> mStorageCompositionDao;
    private Dao<StorageCompositionOld, Integer> mStorageCompositionOldDao;
    private Dao<StorageGroup, Integer> mStorageGroupDao;
    private Dao<StorageItem, Integer> mStorageItemDao;
    private Dao<StorageMix, Integer> mStorageMixDao;
    private Dao<StorageMixOld, Integer> mStorageMixOldDao;
    private Dao<Supplier, Integer> mSupplierDao;
    private Dao<Unit, Integer> mUnitDao;

    private Dao<Zakaznik, Integer> mZakaznikDao;
    private Dao<Zakaznik_adresa, Integer> mZakaznikAdresaDao;
    private Dao<Zakaznik_telefon, Integer> mZakaznikTelefonDao;
    private Dao<Zakaznik_karta, Integer> mZakaznikKartaDao;
    private Dao<Item, Integer> mItemCustomerDao;
    private Dao<ProgressDiscount, Integer> mProgressDiscountDao;
    private Dao<Eet, Integer> mEetDao;
    private Dao<EETBackup, Integer> mEEtBackup;
    /**
     * mItemDao holds the PriceListItem Dao returned by getPriceListItemDao. The Dao for the
     * customer Item entity sits in mItemCustomerDao and is returned by getmItemDao.
     */
    private Dao<PriceListItem, Integer> mItemDao;
    private Dao<GroupTurnover, Integer> mGroupTurnover;
    private Dao<PaymentsIngenico, Integer> mPaymentsIngenico;
    private Dao<CalculatorMacro, Integer> mCalculatorMacro;
    private Dao<CalcutalorGroup, Integer> mCalculatorGroup;
    private Dao<OtherCurrencyHistory, Integer> mOtherCurrencyHistory;
    private Dao<Menu, Integer> mMenu;

    /**
     * Daos for the entities imported from the Entity.Parking package. Their tables are created in
     * onCreate after the calculator, currency and menu tables.
     */
    private Dao<StatEntity, Integer> mStatDao;
    private Dao<CarMoveEntity, Integer> mCarMoveDao;
    private Dao<ResidentInsideEntity, Integer> mResidentInsideDao;
    private Dao<BillingEntity, Integer> mBillingDao;
    /**
     * mJac holds the GeneralJACEntity Dao and mJacComunicationDao holds the PostOrderJacEntity
     * Dao. The field names do not follow the entity names, so go by the getters getJacDao and
     * getJacConnectionDao.
     */
    private Dao<GeneralJACEntity, Integer> mJac;
    private Dao<PostOrderJacEntity, Integer> mJacComunicationDao;
    private Dao<JACCounterBuffer, Integer> mJACCounterBuffer;
    private Dao<ComunicationMessageEntity, Integer> mComDao;
    /**
     * The field has the same simple name as the entity class mPOS. Where a class literal is
     * written, the name still means the type; elsewhere in this class the bare name means this
     * field.
     */
    private Dao<mPOS, Integer> mPOS;
    private Dao<MessageEntity, Integer> mMessage;
    private Dao<BillItemOlD, Integer> mBillItemOlD;
    private Dao<BillOld, Integer> mBillOld;


    /**
     * Constructor
     *
     * @param context
     */
    public DatabaseHelper(Context context) {
        // A null cursor factory makes SQLite use its default cursors. The version passed here is
        // what the platform compares with the version stored in the file to choose between
        // onCreate and onUpgrade. The platform helper does not open the file in its constructor,
        // so neither callback runs yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Here we need to create tables
     *
     * @param database         SQLiteDatabase
     * @param connectionSource ConnectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All table creations share one try block, so the first failing call skips every table
        // listed after it. The error is only logged and the method returns normally, which leaves
        // the schema partial. createTableIfNotExists issues CREATE TABLE IF NOT EXISTS, so tables
        // already present are left as they are, columns included, and that is why onUpgrade can
        // call this method again safely for existing data.
        try {
            // Tables are created in the listed order. A new entity class added to this list also
            // needs a raised DATABASE_VERSION before existing installs get its table, since an
            // existing file only reaches this method again through onUpgrade.
            TableUtils.createTableIfNotExists(connectionSource, Group.class);
            TableUtils.createTableIfNotExists(connectionSource, PriceListItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Section.class);
            TableUtils.createTableIfNotExists(connectionSource, Bill.class);
            TableUtils.createTableIfNotExists(connectionSource, BillItem.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, VAT.class);
            TableUtils.createTableIfNotExists(connectionSource, WorkShift.class);
            TableUtils.createTableIfNotExists(connectionSource, Transaction.class);
            TableUtils.createTableIfNotExists(connectionSource, Note.class);
            TableUtils.createTableIfNotExists(connectionSource, PexesoScreenConfig.class);
            TableUtils.createTableIfNotExists(connectionSource, PexesoButtonProperties.class);
            TableUtils.createTableIfNotExists(connectionSource, Action.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, Reservation.class);
            TableUtils.createTableIfNotExists(connectionSource, BillPrinted.class);
            TableUtils.createTableIfNotExists(connectionSource, Stats.class);
            TableUtils.createTableIfNotExists(connectionSource, CalculatorBill.class);
            TableUtils.createTableIfNotExists(connectionSource, CalculatorBillItems.class);

            // This block matches the Dao fields from mDepreciationDao to mUnitDao.
            // StorageComposition and StorageCompositionOld, and StorageMix and StorageMixOld, each
            // get a table of their own.
            TableUtils.createTableIfNotExists(connectionSource, Depreciation.class);
            TableUtils.createTableIfNotExists(connectionSource, DepreciationItem.class);
            TableUtils.createTableIfNotExists(connectionSource, History.class);
            TableUtils.createTableIfNotExists(connectionSource, Inventura.class);
            TableUtils.createTableIfNotExists(connectionSource, InventuraItem.class);
            TableUtils.createTableIfNotExists(connectionSource, Receipt.class);
            TableUtils.createTableIfNotExists(connectionSource, ReceiptItem.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageComposition.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageCompositionOld.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageItem.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageMix.class);
            TableUtils.createTableIfNotExists(connectionSource, StorageMixOld.class);
            TableUtils.createTableIfNotExists(connectionSource, Supplier.class);
            TableUtils.createTableIfNotExists(connectionSource, Unit.class);

            // The customer classes and their address, phone and card classes get separate tables.
            // Each call here stands alone, so no table is required to exist before another is
            // created.
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_adresa.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_telefon.class);
            TableUtils.createTableIfNotExists(connectionSource, Zakaznik_karta.class);
            TableUtils.createTableIfNotExists(connectionSource, Item.class);
            TableUtils.createTableIfNotExists(connectionSource, ProgressDiscount.class);
            TableUtils.createTableIfNotExists(connectionSource, Eet.class);
            TableUtils.createTableIfNotExists(connectionSource, EETBackup.class);
            TableUtils.createTableIfNotExists(connectionSource, GroupTurnover.class);

            TableUtils.createTableIfNotExists(connectionSource, PaymentsIngenico.class);

            TableUtils.createTableIfNotExists(connectionSource, CalculatorMacro.class);
            TableUtils.createTableIfNotExists(connectionSource, CalcutalorGroup.class);
            TableUtils.createTableIfNotExists(connectionSource, OtherCurrencyHistory.class);
            TableUtils.createTableIfNotExists(connectionSource, Menu.class);

            // BillingEntity's table is created here with the columns its class declares. onUpgrade
            // later runs an ALTER on this table, which changes only files that already had the
            // table before the upgrade.
            TableUtils.createTableIfNotExists(connectionSource, StatEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, CarMoveEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ResidentInsideEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, BillingEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, GeneralJACEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PostOrderJacEntity.class);

            TableUtils.createTableIfNotExists(connectionSource, JACCounterBuffer.class);
            TableUtils.createTableIfNotExists(connectionSource, ComunicationMessageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, mPOS.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageEntity.class);

            // BillOld is created before BillItemOlD here, while the field declarations list them
            // the other way round. Order only matters for which of them is skipped if an earlier
            // call throws.
            TableUtils.createTableIfNotExists(connectionSource, BillOld.class);
            TableUtils.createTableIfNotExists(connectionSource, BillItemOlD.class);

        } catch (Exception e) {
            // Any exception, not only SQLException, ends up here. It is logged with the class name
            // and not rethrown, so the platform still records the file as created at
            // DATABASE_VERSION and will not call onCreate for it again; missing tables then only
            // appear after a later version bump.
            App.logE(DatabaseHelper.class.getName() + " Unable to create databases", e);
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     *
     * @param sqliteDatabase   SQLiteDatabase
     * @param connectionSource ConnectionSource
     * @param oldVersion       Integer
     * @param newVersion       Integer
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqliteDatabase, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        // The upgrade runs on the calling thread inside the open transaction, so SQLiteOpenHelper
        // records newVersion only after the steps below finish. A step that fails here is not
        // repeated on the next open, because the stored version is already current.
        new Runnable() {
            @Override
            public void run() {
                // Rerunning onCreate creates any table added to the entity list since the stored
                // version, while existing tables keep their rows. onCreate already catches and
                // logs its own failures, so this catch only sees exceptions escaping that
                // handling. The return statements further down leave run(), and with it the rest
                // of onUpgrade.
                try {
                    onCreate(sqliteDatabase, connectionSource);
                } catch (Exception e) {
                    //nothing to do
                }

                try {
                    // A single threshold gates both column additions: they apply only when the
                    // stored version is 120 or lower. With DATABASE_VERSION at 121 the platform
                    // calls this method only for stored versions below 121, so this return stays
                    // unreached until the version is raised. For example, oldVersion 119 to
                    // newVersion 121 runs both ALTER statements, while a later upgrade from 121
                    // returns here and skips both, including the one after this try block.
                    if (oldVersion > 120) {
                        return;
                    }
                    try {
                        // executeRaw sends the SQL text as written. SQLite rejects ADD COLUMN when
                        // the column already exists, which can happen if the table was just
                        // created from a class that declares it; the exception is printed and the
                        // upgrade goes on. Rows that existed before get 0 in the new column
                        // through the DEFAULT clause.
                        getBillingDao().executeRaw("ALTER TABLE `BillingEntity` ADD COLUMN priceListItem INTEGER DEFAULT 0;");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (final Exception e) {
                    App.log(e.toString() + " Unable to upgrade database from version " + oldVersion + " to new " + newVersion);
                    return;
                }
                try {
                    // executeRaw runs the statement as written, so the PriceListItem table is
                    // altered even though the call goes through the Bill Dao. DEFAULT 21 gives
                    // every existing price-list row the value 21 in mVat. A failure here, an
                    // existing column included, is dropped without any log.
                    getBillDao().executeRaw("ALTER TABLE `PriceListItem` ADD COLUMN mVat BIG_DECIMAL DEFAULT 21;");
                } catch (Exception e) {
                    //nothing to do
                }
            }
        }.run();
    }

    /**
     * Return the Dao (Data Access Object) for StorageEntity class
     *
     * @return Dao<StorageEntity, Integer>
     * @throws SQLException
     */
    public Dao<StorageEntity, Integer> getmStorageEntity() throws SQLException {
        // getDao from the ORMLite base helper builds the Dao for the class through ORMLite's
        // DaoManager; keeping it in the field skips that lookup on later calls. If getDao throws
        // SQLException the assignment never happens, so the field stays null and the next call
        // tries again.
        if (mStorageEntityDao == null) {
            mStorageEntityDao = getDao(StorageEntity.class);
        }
        return mStorageEntityDao;
    }


    /**
     * method for add data to DB
     *
     * @param storageEntity
     * @throws SQLException
     */
    public void addStorageEntity(StorageEntity storageEntity) throws SQLException {
        // create inserts the object as a new row. The row count it returns is dropped, and a
        // database error reaches the caller as SQLException.
        this.getmStorageEntity().create(storageEntity);
    }

    /**
     * Delete data from db
     *
     * @param storageEntity
     * @throws SQLException
     */
    public void deleteStorageEntity(StorageEntity storageEntity) throws SQLException {
        // delete selects the row by the object's id field alone, so the other field values do not
        // affect which row goes. The count of deleted rows is dropped, so deleting an object that
        // has no stored row passes without notice.
        this.getmStorageEntity().delete(storageEntity);
    }

    /**
     * Get Dao for Group entity
     *
     * @return Dao<Group, Integer>
     * @throws SQLException
     */
    public Dao<Group, Integer> getGroupDao() throws SQLException {
        // Same lazy pattern as getmStorageEntity. The Group Dao is built on first use, and the
        // cached instance is then shared by every later caller of this helper.
        if (mGroupDao == null) {
            mGroupDao = getDao(Group.class);
        }
        return mGroupDao;
    }

    /**
     * Get Dao for ScreenConfig entity
     *
     * @return Dao<PexesoScreenConfig, Integer>
     * @throws SQLException
     */
    public Dao<PexesoScreenConfig, Integer> getScreenConfigDao() throws SQLException {
        // Each getter builds only its own Dao, so calling this one does not create the button
        // property or button action Daos below.
        if (mScreenConfigDao == null) {
            mScreenConfigDao = getDao(PexesoScreenConfig.class);
        }
        return mScreenConfigDao;
    }

    /**
     * Method for get dao by calculator bill
     *
     * @return
     * @throws SQLException
     */
    public Dao<CalculatorBill, Integer> getCalBillDao() throws SQLException {
        // CalculatorBill and CalculatorBillItems rows live in separate tables with separate Daos.
        // Any link from an item to its bill depends on fields of the entity classes, not on this
        // helper.
        if (mCalBillDao == null) {
            mCalBillDao = getDao(CalculatorBill.class);
        }
        return mCalBillDao;
    }

    /**
     * Method for get dao by calculator bill items
     *
     * @return
     * @throws SQLException
     */
    public Dao<CalculatorBillItems, Integer> getCalBillItemsDao() throws SQLException {
        if (mCalBillItemsDao == null) {
            mCalBillItemsDao = getDao(CalculatorBillItems.class);
        }
        return mCalBillItemsDao;
    }

    /**
     * Returns the Dao for Depreciation rows, built and cached in mDepreciationDao like the other
     * getters, despite the name lacking a Dao suffix.
     */
    public Dao<Depreciation, Integer> getDepreciation() throws SQLException {
        if (mDepreciationDao == null) {
            mDepreciationDao = getDao(Depreciation.class);
        }
        return mDepreciationDao;
    }

    public Dao<DepreciationItem, Integer> getDepreciationItemDao() throws SQLException {
        if (mDepreciationItemDao == null) {
            mDepreciationItemDao = getDao(DepreciationItem.class);
        }
        return mDepreciationItemDao;
    }

    public Dao<History, Integer> getHistoryDao() throws SQLException {
        if (mHistoryDao == null) {
            mHistoryDao = getDao(History.class);
        }
        return mHistoryDao;
    }

    public Dao<Inventura, Integer> getInventurasDao() throws SQLException {
        if (mInventuraDao == null) {
            mInventuraDao = getDao(Inventura.class);
        }
        return mInventuraDao;
    }

    public Dao<InventuraItem, Integer> getInventuraItemDao() throws SQLException {
        if (mInventuraItemDao == null) {
            mInventuraItemDao = getDao(InventuraItem.class);
        }
        return mInventuraItemDao;
    }

    public Dao<Receipt, Integer> getReceiptDao() throws SQLException {
        if (mReceiptDao == null) {
            mReceiptDao = getDao(Receipt.class);
        }
        return mReceiptDao;
    }

    public Dao<ReceiptItem, Integer> getReceiptItemDao() throws SQLException {
        if (mReceiptItemDao == null) {
            mReceiptItemDao = getDao(ReceiptItem.class);
        }
        return mReceiptItemDao;
    }

    public Dao<StorageComposition, Integer> getStorageCompositionDao() throws SQLException {
        if (mStorageCompositionDao == null) {
            mStorageCompositionDao = getDao(StorageComposition.class);
        }
        return mStorageCompositionDao;
    }

    /**
     * StorageCompositionOld has its own table and Dao, separate from StorageComposition. Queries
     * through one never return rows of the other.
     */
    public Dao<StorageCompositionOld, Integer> getStorageCompositionOldDao() throws SQLException {
        if (mStorageCompositionOldDao == null) {
            mStorageCompositionOldDao = getDao(StorageCompositionOld.class);
        }
        return mStorageCompositionOldDao;
    }

    public Dao<StorageGroup, Integer> getStorageGroupDao() throws SQLException {
        if (mStorageGroupDao == null) {
            mStorageGroupDao = getDao(StorageGroup.class);
        }
        return mStorageGroupDao;
    }

    public Dao<StorageItem, Integer> getStorageItemDao() throws SQLException {
        if (mStorageItemDao == null) {
            mStorageItemDao = getDao(StorageItem.class);
        }
        return mStorageItemDao;
    }

    public Dao<StorageMix, Integer> getStorageMixDao() throws SQLException {
        if (mStorageMixDao == null) {
            mStorageMixDao = getDao(StorageMix.class);
        }
        return mStorageMixDao;
    }

    /**
     * As with the composition pair, StorageMixOld rows are read and written only through this Dao,
     * and StorageMix rows only through getStorageMixDao.
     */
    public Dao<StorageMixOld, Integer> getStorageMixOldDao() throws SQLException {
        if (mStorageMixOldDao == null) {
            mStorageMixOldDao = getDao(StorageMixOld.class);
        }
        return mStorageMixOldDao;
    }

    public Dao<Supplier, Integer> getSupplierDao() throws SQLException {
        if (mSupplierDao == null) {
            mSupplierDao = getDao(Supplier.class);
        }
        return mSupplierDao;
    }

    public Dao<Unit, Integer> getUnitDao() throws SQLException {
        if (mUnitDao == null) {
            mUnitDao = getDao(Unit.class);
        }
        return mUnitDao;
    }


    /**
     * Get Dao for Button Action entity
     *
     * @return Dao<Action, Integer>
     * @throws SQLException
     */
    public Dao<Action, Integer> getButtonActionDao() throws SQLException {
        // Action rows get their own Dao here. Button properties use a different one, built by
        // getButtonPropertiesDao.
        if (mButtonActionDao == null) {
            mButtonActionDao = getDao(Action.class);
        }
        return mButtonActionDao;
    }

    /**
     * Get Dao for Button Properties entity
     *
     * @return Dao<PexesoButtonProperties, Integer>
     * @throws SQLException
     */
    public Dao<PexesoButtonProperties, Integer> getButtonPropertiesDao() throws SQLException {
        if (mButtonPropertiesDao == null) {
            mButtonPropertiesDao = getDao(PexesoButtonProperties.class);
        }
        return mButtonPropertiesDao;
    }

    /**
     * Update PexesoButtonProperties.
     *
     * @param properties PexesoButtonProperties
     * @throws SQLException
     */
    public void updateButtonProperties(PexesoButtonProperties properties) throws SQLException {
        // update writes every mapped field of the object to the row with the same id. It throws
        // SQLException on database errors but otherwise returns normally even when no row matches,
        // since the row count is dropped.
        getButtonPropertiesDao().update(properties);
    }

    /**
     * Get Dao for PriceListItem entity
     *
     * @return Dao<PriceListItem, Integer>
     * @throws SQLException
     */
    public Dao<PriceListItem, Integer> getPriceListItemDao() throws SQLException {
        // Kept in mItemDao, not in mItemCustomerDao. On files upgraded from version 120 or lower,
        // PriceListItem rows that existed before the upgrade start with 21 in the mVat column
        // added by onUpgrade.
        if (mItemDao == null) {
            mItemDao = getDao(PriceListItem.class);
        }
        return mItemDao;
    }

    /**
     * Get Dao for Section entity
     *
     * @return Dao<Section, Integer>
     * @throws SQLException
     */
    public Dao<Section, Integer> getSectionDao() throws SQLException {
        if (mSectionDao == null) {
            mSectionDao = getDao(Section.class);
        }
        return mSectionDao;
    }

    /**
     * Get Dao for Bill entity
     *
     * @return Dao<Bill, Integer>
     * @throws SQLException
     */
    public Dao<Bill, Integer> getBillDao() throws SQLException {
        // onUpgrade also calls this getter to run raw SQL. The Bill Dao may therefore already be
        // cached from the upgrade before any other caller asks for it.
        if (mBillDao == null) {
            mBillDao = getDao(Bill.class);
        }
        return mBillDao;
    }

    /**
     * Get Dao for BillItem entity
     *
     * @return Dao<BillItem, Integer>
     * @throws SQLException
     */
    public Dao<BillItem, Integer> getBillItemDao() throws SQLException {
        if (mBillItemDao == null) {
            mBillItemDao = getDao(BillItem.class);
        }
        return mBillItemDao;
    }

    /**
     * Get Dao for User entity
     *
     * @return Dao<User, Integer>
     * @throws SQLException
     */
    public Dao<User, Integer> getUserDao() throws SQLException {
        if (mUserDao == null) {
            mUserDao = getDao(User.class);
        }
        return mUserDao;
    }

    /**
     * Get Dao for VAT entity
     *
     * @return Dao<VAT, Integer>
     * @throws SQLException
     */
    public Dao<VAT, Integer> getVATDao() throws SQLException {
        if (mVatDao == null) {
            mVatDao = getDao(VAT.class);
        }
        return mVatDao;
    }

    /**
     * Get Dao for Stat entity
     *
     * @return
     * @throws SQLException
     */
    public Dao<StatEntity, Integer> getStatDao() throws SQLException {
        // StatEntity is a different class from Stats, whose Dao getStatsDao returns. Each has its
        // own table and its own cached Dao.
        if (mStatDao == null) {
            mStatDao = getDao(StatEntity.class);
        }
        return mStatDao;
    }

    /**
     * Get Dao for CarMove entity
     *
     * @return
     * @throws SQLException
     */
    public Dao<CarMoveEntity, Integer> getCarMoveDao() throws SQLException {
        if (mCarMoveDao == null) {
            mCarMoveDao = getDao(CarMoveEntity.class);
        }
        return mCarMoveDao;
    }

    /**
     * Get Dao for ResidentInside entity
     *
     * @return
     * @throws SQLException
     */
    public Dao<ResidentInsideEntity, Integer> getResidentInsideDao() throws SQLException {
        if (mResidentInsideDao == null) {
            mResidentInsideDao = getDao(ResidentInsideEntity.class);
        }
        return mResidentInsideDao;
    }

    /**
     * Method for get Dao for Billing entity
     *
     * @return
     * @throws SQLException
     */
    public Dao<BillingEntity, Integer> getBillingDao() throws SQLException {
        // onUpgrade uses this Dao to add the priceListItem column to BillingEntity. On an upgraded
        // file it may already be cached from that step when the app first calls it.
        if (mBillingDao == null) {
            mBillingDao = getDao(BillingEntity.class);
        }
        return mBillingDao;
    }

    /**
     * Get Dao for WorkShift Entity
     *
     * @return Dao<WorkShift, Integer>
     * @throws SQLException
     */
    public Dao<WorkShift, Integer> getWorkShiftDao() throws SQLException {
        if (mWorkShiftDao == null) {
            mWorkShiftDao = getDao(WorkShift.class);
        }
        return mWorkShiftDao;
    }

    /**
     * Get Dao for Transaction Entity
     *
     * @return Dao<Transaction, Integer>
     * @throws SQLException
     */
    public Dao<Transaction, Integer> getTransactionDao() throws SQLException {
        if (mTransactionDao == null) {
            mTransactionDao = getDao(Transaction.class);
        }
        return mTransactionDao;
    }

    /**
     * Get Dao for Note Entity
     *
     * @return Dao<Note, Integer>
     * @throws SQLException
     */
    public Dao<Note, Integer> getNoteDao() throws SQLException {
        if (mNoteDao == null) {
            mNoteDao = getDao(Note.class);
        }
        return mNoteDao;
    }

    public Dao<Reservation, Integer> getReservationDao() throws SQLException {
        if (mReservationDao == null) {
            mReservationDao = getDao(Reservation.class);
        }
        return mReservationDao;
    }

    public Dao<BillPrinted, Integer> getBillPrintedDao() throws SQLException {
        if (mBillPrinted == null) {
            mBillPrinted = getDao(BillPrinted.class);
        }
        return mBillPrinted;
    }

    public Dao<Stats, Integer> getStatsDao() throws SQLException {
        if (mStats == null) {
            mStats = getDao(Stats.class);
        }
        return mStats;
    }

    public Dao<Zakaznik, Integer> getmZakaznikDao() throws SQLException {
        if (mZakaznikDao == null) {
            mZakaznikDao = getDao(Zakaznik.class);
        }
        return mZakaznikDao;
    }

    public Dao<Zakaznik_adresa, Integer> getmZakaznikAdresaDao() throws SQLException {
        if (mZakaznikAdresaDao == null) {
            mZakaznikAdresaDao = getDao(Zakaznik_adresa.class);
        }
        return mZakaznikAdresaDao;
    }

    public Dao<Zakaznik_telefon, Integer> getmZakaznikTelefonDao() throws SQLException {
        if (mZakaznikTelefonDao == null) {
            mZakaznikTelefonDao = getDao(Zakaznik_telefon.class);
        }
        return mZakaznikTelefonDao;
    }

    public Dao<Zakaznik_karta, Integer> getmZakaznikKartaDao() throws SQLException {
        if (mZakaznikKartaDao == null) {
            mZakaznikKartaDao = getDao(Zakaznik_karta.class);
        }
        return mZakaznikKartaDao;
    }

    /**
     * Returns the Dao for the customer Item entity held in mItemCustomerDao. The Dao for
     * PriceListItem comes from getPriceListItemDao instead.
     */
    public Dao<Item, Integer> getmItemDao() throws SQLException {
        if (mItemCustomerDao == null) {
            mItemCustomerDao = getDao(Item.class);
        }
        return mItemCustomerDao;
    }


    public Dao<ProgressDiscount, Integer> getmProgressDiscountDao() throws SQLException {
        if (mProgressDiscountDao == null) {
            mProgressDiscountDao = getDao(ProgressDiscount.class);
        }
        return mProgressDiscountDao;
    }

    public Dao<Eet, Integer> getEetDao() throws SQLException {
        if (mEetDao == null) {
            mEetDao = getDao(Eet.class);
        }
        return mEetDao;
    }

    public Dao<EETBackup, Integer> getEetBackupDao() throws SQLException {
        if (mEEtBackup == null) {
            mEEtBackup = getDao(EETBackup.class);
        }
        return mEEtBackup;
    }


    /**
     * GroupTurnover has its own table, separate from the Group table behind getGroupDao.
     */
    public Dao<GroupTurnover, Integer> getGroupTurnoverDao() throws SQLException {
        if (mGroupTurnover == null) {
            mGroupTurnover = getDao(GroupTurnover.class);
        }
        return mGroupTurnover;
    }

    public Dao<PaymentsIngenico, Integer> getPaymentsIngenicoDao() throws SQLException {
        if (mPaymentsIngenico == null) {
            mPaymentsIngenico = getDao(PaymentsIngenico.class);
        }
        return mPaymentsIngenico;
    }

    public Dao<CalcutalorGroup, Integer> getCalculatorGroup() throws SQLException {
        if (mCalculatorGroup == null) {
            mCalculatorGroup = getDao(CalcutalorGroup.class);
        }
        return mCalculatorGroup;
    }

    /**
     * The Dao for CalculatorMacro rows is kept in mCalculatorMacro. The CalcutalorGroup Dao comes
     * from getCalculatorGroup above.
     */
    public Dao<CalculatorMacro, Integer> getCalcularotMacro() throws SQLException {
        if (mCalculatorMacro == null) {
            mCalculatorMacro = getDao(CalculatorMacro.class);
        }
        return mCalculatorMacro;
    }

    public Dao<OtherCurrencyHistory, Integer> getOtherCurrencyHistory() throws SQLException {
        if (mOtherCurrencyHistory == null) {
            mOtherCurrencyHistory = getDao(OtherCurrencyHistory.class);
        }
        return mOtherCurrencyHistory;
    }


    public Dao<Menu, Integer> getMenuDao() throws SQLException {
        if (mMenu == null) {
            mMenu = getDao(Menu.class);
        }
        return mMenu;
    }

    /**
     * Method for get dao by jac
     *
     * @return
     * @throws SQLException
     */
    public Dao<GeneralJACEntity, Integer> getJacDao() throws SQLException {
        if (mJac == null) {
            mJac = getDao(GeneralJACEntity.class);
        }
        return mJac;
    }

    /**
     * Method for get dao by jac
     *
     * @return
     * @throws SQLException
     */
    public Dao<PostOrderJacEntity, Integer> getJacConnectionDao() throws SQLException {
        // Despite the Connection in its name, this returns the Dao for PostOrderJacEntity, cached
        // in mJacComunicationDao.
        if (mJacComunicationDao == null) {
            mJacComunicationDao = getDao(PostOrderJacEntity.class);
        }
        return mJacComunicationDao;
    }

    public Dao<JACCounterBuffer, Integer> getJACCounterBufferDao() throws SQLException {
        if (mJACCounterBuffer == null) {
            mJACCounterBuffer = getDao(JACCounterBuffer.class);
        }
        return mJACCounterBuffer;
    }

    public Dao<ComunicationMessageEntity, Integer> getComDao() throws SQLException {
        if (mComDao == null) {
            mComDao = getDao(ComunicationMessageEntity.class);
        }
        return mComDao;
    }

    public Dao<mPOS, Integer> getmPOSDao() throws SQLException {
        if (mPOS == null) {
            // mPOS.class is a class literal naming the entity type, while the bare mPOS on both
            // sides of the assignment is the field.
            mPOS = getDao(mPOS.class);
        }
        return mPOS;
    }

    public Dao<MessageEntity, Integer> getmMessageDao() throws SQLException {
        if (mMessage == null) {
            mMessage = getDao(MessageEntity.class);
        }
        return mMessage;
    }

    /**
     * Returns the Dao for the BillOld table, separate from the table behind getBillDao. The getter
     * name has no Dao suffix, but the result is a Dao like the others.
     */
    public Dao<BillOld, Integer> getBillOld() throws SQLException {
        if (mBillOld == null) {
            mBillOld = getDao(BillOld.class);
        }
        return mBillOld;
    }

    /**
     * BillItemOlD rows sit in their own table, separate from BillItem, and this Dao reads and
     * writes only that table.
     */
    public Dao<BillItemOlD, Integer> getBillItemOldDao() throws SQLException {
        if (mBillItemOlD == null) {
            mBillItemOlD = getDao(BillItemOlD.class);
        }
        return mBillItemOlD;
    }


}
