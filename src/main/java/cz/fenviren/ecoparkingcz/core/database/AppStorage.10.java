/*
 * Wraps the app's ORMLite DAOs in static handler classes for price list items, transactions, VAT
 * rates, notes and sections. Each handler takes its DAO from get(), and most queries start from
 * the Where that withCurrentAppType builds for that DAO and then add conditions with and().
 * Failures are mostly swallowed and turned into null, an empty list or a silent no-op, so callers
 * must handle both kinds of empty result. The price-list sync also keeps Pexeso screen button
 * configs and the caches in step with the stored items. The backup loaders bulk-insert rows and
 * then advance the backup fragment's progress counter.
 */
package cz.fenviren.ecoparkingcz.core.database;
import android.graphics.Point;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Menu;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.api.Converter;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no state of its own; every handler method goes through get() for its DAO, so these methods
 * depend on whatever get() returns being ready.
 */
public class AppStorage {

    /**
     * Reads and writes PriceListItem rows and the Menu rows that link a menu item to its contained
     * items. Some queries return null on failure and others an empty list, so check which one a
     * caller relies on.
     */
    public static class PriceListItemHandler {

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
                                if (props.getButtonVisualType() == 6 && props.getDescribingPropertyId() == item.getId()) {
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
                            if (props.getButtonVisualType() == 6 && props.getDescribingPropertyId() == item.getId()) {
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
                            if (props.getButtonVisualType() == 6 && props.getDescribingPropertyId() == item.getId()) {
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
         * failed.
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
}
