package cz.fenviren.ecoparkingcz.core.backup;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.j256.ormlite.dao.Dao;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.config.DatabaseHelper;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillOld;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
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
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.sql.SQLException;
import java.util.List;

/**
 * A backup of the app as ExportUtils writes it (Gson JSON): tags that describe where and when it
 * was made, the preferences, and every table of the database as a list of its rows. Built from
 * the database by the constructor; read back from a file as an ImportFile, which has the same
 * fields, and restored by AppStorage.loadBackup.
 */
public class ExportFile {

    private Tags mTags;

    private ExportedPreferences mPreferences;

    private Entities mEntities;

    /**
     * Reads the preferences and all tables now. strict: a table that cannot be read makes this
     * throw; otherwise that table is left out (null) and the rest is still backed up.
     */
    public ExportFile(boolean strict) throws SQLException {
        mTags = new Tags();
        mPreferences = new ExportedPreferences();
        mPreferences.load();
        mEntities = Entities.read(strict);
    }

    public Tags getTags() {
        return mTags;
    }

    /**
     * Where and when the backup was made: the screen size of the device in pixels (the stored
     * button positions depend on it) and the time in epoch milliseconds.
     */
    public static class Tags {

        private int mScreenWidth;

        private int mScreenHeight;

        private long mCreated;

        public Tags() {
            DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
            mCreated = System.currentTimeMillis();
        }

        public Point getScreenSize() {
            return new Point(mScreenWidth, mScreenHeight);
        }

        public long getCreated() {
            return mCreated;
        }
    }

    /**
     * The rows of every backed-up table. A list is null when its table was left out.
     */
    public static class Entities {

        private List<Stats> mStats;

        private List<Reservation> mReservations;

        private List<Group> mGroups;

        private List<PriceListItem> mPriceListItems;

        private List<Section> mSections;

        private List<Bill> mBills;

        private List<BillItem> mBillItems;

        private List<BillingEntity> mBillingEntities;

        private List<User> mUsers;

        private List<VAT> mVATs;

        private List<WorkShift> mWorkShifts;

        private List<Transaction> mTransactions;

        private List<Note> mNotes;

        private List<PexesoScreenConfig> mPexesoScreenConfigs;

        private List<PexesoButtonProperties> mPexesoButonProperties;

        private List<Action> mActions;

        private List<CalculatorBill> mCalBill;

        private List<CalculatorBillItems> mCalBillItems;

        private List<Depreciation> mDepreciations;

        private List<DepreciationItem> mDepreciationItems;

        private List<BillOld> mBillsOld;

        private List<BillItemOlD> mBillItemsOld;

        private List<History> mHistories;

        private List<CalcutalorGroup> mCalGroup;

        private List<CalculatorMacro> mCalMacro;

        private List<Inventura> mInventuras;

        private List<InventuraItem> mInventuraItems;

        private List<Receipt> mReceipts;

        private List<ReceiptItem> mReceiptItems;

        private List<StorageComposition> mStorageCompositions;

        private List<StorageCompositionOld> mStorageCompositionOlds;

        private List<StorageGroup> mStorageGroups;

        private List<StorageItem> mStorageItems;

        private List<StorageMix> mStorageMices;

        private List<StorageMixOld> mStorageMixOlds;

        private List<Supplier> mSuppliers;

        private List<Unit> mUnits;

        private List<Item> mItem;

        private List<Zakaznik> mZakaznik;

        private List<Zakaznik_adresa> mAddresses;

        private List<Zakaznik_telefon> mPhones;

        private List<Zakaznik_karta> mCards;

        static Entities read(boolean strict) throws SQLException {
            DatabaseHelper db = AppStorage.get();
            Entities e = new Entities();
            e.mStats = all(db::getStatsDao, strict);
            e.mReservations = all(db::getReservationDao, strict);
            e.mGroups = all(db::getGroupDao, strict);
            e.mPriceListItems = all(db::getPriceListItemDao, strict);
            e.mSections = all(db::getSectionDao, strict);
            e.mBills = all(db::getBillDao, strict);
            e.mBillItems = all(db::getBillItemDao, strict);
            e.mBillingEntities = all(db::getBillingDao, strict);
            e.mUsers = all(db::getUserDao, strict);
            e.mVATs = all(db::getVATDao, strict);
            e.mWorkShifts = all(db::getWorkShiftDao, strict);
            e.mTransactions = all(db::getTransactionDao, strict);
            e.mNotes = all(db::getNoteDao, strict);
            e.mPexesoScreenConfigs = all(db::getScreenConfigDao, strict);
            e.mPexesoButonProperties = all(db::getButtonPropertiesDao, strict);
            e.mActions = all(db::getButtonActionDao, strict);
            e.mCalBill = all(db::getCalBillDao, strict);
            e.mCalBillItems = all(db::getCalBillItemsDao, strict);
            e.mDepreciations = all(db::getDepreciation, strict);
            e.mDepreciationItems = all(db::getDepreciationItemDao, strict);
            e.mBillsOld = all(db::getBillOld, strict);
            e.mBillItemsOld = all(db::getBillItemOldDao, strict);
            e.mHistories = all(db::getHistoryDao, strict);
            e.mCalGroup = all(db::getCalculatorGroup, strict);
            e.mCalMacro = all(db::getCalcularotMacro, strict);
            e.mInventuras = all(db::getInventurasDao, strict);
            e.mInventuraItems = all(db::getInventuraItemDao, strict);
            e.mReceipts = all(db::getReceiptDao, strict);
            e.mReceiptItems = all(db::getReceiptItemDao, strict);
            e.mStorageCompositions = all(db::getStorageCompositionDao, strict);
            e.mStorageCompositionOlds = all(db::getStorageCompositionOldDao, strict);
            e.mStorageGroups = all(db::getStorageGroupDao, strict);
            e.mStorageItems = all(db::getStorageItemDao, strict);
            e.mStorageMices = all(db::getStorageMixDao, strict);
            e.mStorageMixOlds = all(db::getStorageMixOldDao, strict);
            e.mSuppliers = all(db::getSupplierDao, strict);
            e.mUnits = all(db::getUnitDao, strict);
            e.mItem = all(db::getmItemDao, strict);
            e.mZakaznik = all(db::getmZakaznikDao, strict);
            e.mAddresses = all(db::getmZakaznikAdresaDao, strict);
            e.mPhones = all(db::getmZakaznikTelefonDao, strict);
            e.mCards = all(db::getmZakaznikKartaDao, strict);
            return e;
        }

        /**
         * Hands out the DAO of one table.
         */
        private interface DaoSource<T> {
            Dao<T, Integer> dao() throws SQLException;
        }

        private static <T> List<T> all(DaoSource<T> source, boolean strict) throws SQLException {
            try {
                return source.dao().queryForAll();
            } catch (SQLException | RuntimeException ex) {
                if (strict) {
                    throw ex;
                }
                App.log(ex);
                return null;
            }
        }

        public List<Stats> getmStats() {
            return mStats;
        }

        public List<Reservation> getmReservations() {
            return mReservations;
        }

        public List<Group> getGroups() {
            return mGroups;
        }

        public List<PriceListItem> getPriceListItems() {
            return mPriceListItems;
        }

        public List<Section> getSections() {
            return mSections;
        }

        public List<Bill> getBills() {
            return mBills;
        }

        public List<BillItem> getBillItems() {
            return mBillItems;
        }

        public List<BillingEntity> getmBillingEntities() {
            return mBillingEntities;
        }

        public List<User> getUsers() {
            return mUsers;
        }

        public List<VAT> getVATs() {
            return mVATs;
        }

        public List<WorkShift> getWorkShifts() {
            return mWorkShifts;
        }

        public List<Transaction> getTransactions() {
            return mTransactions;
        }

        public List<Note> getNotes() {
            return mNotes;
        }

        public List<PexesoScreenConfig> getPexesoScreenConfigs() {
            return mPexesoScreenConfigs;
        }

        public List<PexesoButtonProperties> getPexesoButonProperties() {
            return mPexesoButonProperties;
        }

        public List<Action> getmActions() {
            return mActions;
        }

        public List<CalculatorBill> getCalBill() {
            return mCalBill;
        }

        public List<CalculatorBillItems> getCalBillItems() {
            return mCalBillItems;
        }

        public List<Depreciation> getDepreciations() {
            return mDepreciations;
        }

        public List<DepreciationItem> getDepreciationItems() {
            return mDepreciationItems;
        }

        public List<BillOld> getmBillsOld() {
            return mBillsOld;
        }

        public List<BillItemOlD> getmBillItemsOld() {
            return mBillItemsOld;
        }

        public List<History> getHistories() {
            return mHistories;
        }

        public List<CalcutalorGroup> getmCalGroup() {
            return mCalGroup;
        }

        public List<CalculatorMacro> getmCalMacro() {
            return mCalMacro;
        }

        public List<Inventura> getInventuras() {
            return mInventuras;
        }

        public List<InventuraItem> getInventuraItems() {
            return mInventuraItems;
        }

        public List<Receipt> getReceipts() {
            return mReceipts;
        }

        public List<ReceiptItem> getReceiptItems() {
            return mReceiptItems;
        }

        public List<StorageComposition> getStorageCompositions() {
            return mStorageCompositions;
        }

        public List<StorageCompositionOld> getStorageCompositionOlds() {
            return mStorageCompositionOlds;
        }

        public List<StorageGroup> getStorageGroups() {
            return mStorageGroups;
        }

        public List<StorageItem> getStorageItems() {
            return mStorageItems;
        }

        public List<StorageMix> getStorageMices() {
            return mStorageMices;
        }

        public List<StorageMixOld> getStorageMixOlds() {
            return mStorageMixOlds;
        }

        public List<Supplier> getSuppliers() {
            return mSuppliers;
        }

        public List<Unit> getUnits() {
            return mUnits;
        }

        public List<Item> getmItem() {
            return mItem;
        }

        public List<Zakaznik> getmZakaznik() {
            return mZakaznik;
        }

        public List<Zakaznik_adresa> getmAddresses() {
            return mAddresses;
        }

        public List<Zakaznik_telefon> getmPhones() {
            return mPhones;
        }

        public List<Zakaznik_karta> getmCards() {
            return mCards;
        }
    }
}
