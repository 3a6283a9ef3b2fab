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
package cz.fenviren.ecoparkingcz.core.database;

import com.j256.ormlite.dao.Dao;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMixOld;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Unit;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Holds only the static handler classes below. Each handler reaches the database through
 * AppStorage.get() and the per-entity DAO getters it provides.
 */
public class AppStorage {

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

}
