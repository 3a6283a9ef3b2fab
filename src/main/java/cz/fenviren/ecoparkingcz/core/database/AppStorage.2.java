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
package cz.fenviren.ecoparkingcz.core.database;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.backup.ImportFile;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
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
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Holds static storage entry points. Every method shown reaches the database through get(), so
 * that instance must be ready before any of them runs.
 */
public class AppStorage {
    
    /**
     * Static helpers for BillingEntity rows, all working through the DAO from getBillingDao().
     */
    public static class BillingEntityHandler {
        /**
         * Bulk-inserts the backed-up billing entities. A null list is skipped rather than
         * inserted, but increaseCounter on fuco is still called, so this task counts as done even
         * when the backup held no billing entities. An SQLException from create leaves the method
         * before the counter is increased, and the caller must report it.
         */
        public static void loadFromBackup(List<BillingEntity> data, BackupPreferenceFragment fuco) throws SQLException {
            Dao<BillingEntity, Integer> dao = get().getBillingDao();
            if (data != null) {
                // Inserts every entity of the list with a single create call on the DAO.
                dao.create(data);
            }
            // This is this task's single progress step; it is reached only when getting the DAO
            // and inserting did not throw.
            fuco.increaseCounter();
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
    
}
