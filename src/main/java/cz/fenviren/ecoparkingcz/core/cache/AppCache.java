/*
 * Keeps process-wide in-memory copies of data held in AppStorage: groups and sub-groups, active
 * reservations, sections, users, customers, price list items, bill items, bills per section, and
 * screen configs with their buttons. Each nested handler reads its map first and, on a miss, asks
 * AppStorage and keeps non-null results. Write methods change the cache and then persist, either
 * on the caller's thread or on a newly started thread. initAsync fills most maps in the background
 * and clearCache swaps in empty ones. The two bill-item maps are changed under one ReentrantLock;
 * because it is reentrant, handler methods that hold it can still call add and delete.
 */
package cz.fenviren.ecoparkingcz.core.cache;

import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.api.Converter;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state and methods are static, so every caller in the process shares the same maps and no
 * instance is ever needed.
 */
public class AppCache {

    /**
     * Written only by SectionHandler.reload; while it is null or empty, SectionHandler.getAll
     * queries storage on every call.
     */
    private static List<Section> sections;

    private static AtomicInteger sCacheHitCnt = new AtomicInteger();
    private static AtomicInteger sCacheMissCnt = new AtomicInteger();

    /**
     * PexesoScreenConfig cache.
     * Mapping of screen configurations to their IDs.
     */
    private static WeakHashMap<Integer, PexesoScreenConfig> sPexesoScreenConfigMap = new WeakHashMap<Integer, PexesoScreenConfig>();

    /**
     * Bill entity cache.
     * Mapping of sets of bills to their sections.
     */
    private static ConcurrentHashMap<Integer, Set<Bill>> sBillsSectionMap = new ConcurrentHashMap<Integer, Set<Bill>>();

    /**
     * PriceListItem cache.
     * Mapping of price items to their IDs.
     */
    private static ConcurrentHashMap<Integer, PriceListItem> sPriceListItemMap = new ConcurrentHashMap<Integer, PriceListItem>();


    /**
     * Price list items per group ID, with key -1 standing for a null group; filled lazily by
     * getItemByGrouId, and clearCache and PriceListItemHandler.clear leave it as it is.
     */
    private static ConcurrentHashMap<Integer, List<PriceListItem>> sPriceListItemByGroups = new ConcurrentHashMap<Integer, List<PriceListItem>>();


    /**
     * PexesoButton cache.
     * Mapping of sets of buttons to their screen configurations.
     */

    private static ConcurrentHashMap<Integer, Set<PexesoButton>> sPexesoButtons = new ConcurrentHashMap<Integer, Set<PexesoButton>>();

    /**
     * BillItem cache.
     * Mapping of sets of items to their bills.
     */
    private static ConcurrentHashMap<Integer, Set<BillItem>> sBillItemsMap = new ConcurrentHashMap<Integer, Set<BillItem>>();

    /**
     * Lock for modifying the BillItem cache sBillItemsMap.
     */
    private static final ReentrantLock sBillItemsMapLock = new ReentrantLock();

    /**
     * BillItem cache.
     * Mapping of BillItem entities to their IDs.
     */
    private static ConcurrentHashMap<Integer, BillItem> sBillItemsLookup = new ConcurrentHashMap<Integer, BillItem>();


    /**
     * Filled by initAsync, or lazily by UserHandler.getAll when empty; clearCache replaces it with
     * a new empty synchronized set.
     */
    private static Set<User> sUsers = Collections.synchronizedSet(new HashSet<User>());
    /**
     * Group ID to Group; initAsync puts in the groups of this app type, and GroupHandler.getGroup
     * adds groups found in storage on a miss.
     */
    private static Map<Integer, Group> sGroups = new ConcurrentHashMap<>();

    /**
     * Sub-group lists keyed by parent group ID; key -1 holds the top-level list returned for a
     * null parent.
     */
    private static Map<Integer, List<Group>> sSubGroups = new ConcurrentHashMap<>();
    /**
     * Active reservations keyed by property ID; the whole map is replaced by dropReservation.
     */
    private static Map<Integer, List<Reservation>> sReservations = new ConcurrentHashMap<>();

    /**
     * The full price list as returned by getAllItems; a null or empty list makes the next
     * getAllItems call reload it from storage.
     */
    private static List<PriceListItem> items;
    /**
     * Copy of items with diacritics removed by Converter; it is rebuilt only together with items,
     * and addItem appends to it only when it already holds entries.
     */
    private static List<PriceListItem> items_without_diacritics;

    /**
     * Equal customers, as judged by equals, collapse into one entry because the store is a set.
     */
    private static Set<CustomersEntity> customersEntities = Collections.synchronizedSet(new HashSet<CustomersEntity>());

    public static List<CustomersEntity> getCustomersEntities() {
        // Returns a new list, so callers may change it without touching the cache; its order
        // follows the set's iteration, not the order given to the setter.
        return new ArrayList<>(customersEntities);
    }

    public static void setCustomersEntities(List<CustomersEntity> customersEntities) {
        // The list is copied into a new set, so duplicates are dropped and later changes to the
        // caller's list do not reach the cache.
        AppCache.customersEntities = new HashSet<CustomersEntity>(customersEntities);
    }

    /**
     * Asynchronous cache data from storage.
     */
    public static void initAsync() {

        // Each call starts its own thread and returns at once, so readers may see partly filled
        // caches until the thread finishes.
        Thread task = new Thread(new Runnable() {

            @Override
            public void run() {
                List<User> users = AppStorage.UserHandler.getAll();
                for (User u : users) {
                    sUsers.add(u);
                }

                List<Bill> allBills = AppStorage.BillHandler.getAll();

                if (allBills != null) {
                    for (Bill b : allBills) {
                        // Paid bills are cached only when permanent; unpaid bills are cached
                        // whatever their permanence. For example, a paid non-permanent bill is
                        // skipped together with its items.
                        if (!b.isPermanent() && b.isPaid()) {
                            continue; // skip
                        }
                        // Get-or-create: a new set must be put back into the map, while an
                        // existing set is already there and is simply put again.
                        Set<Bill> bills = sBillsSectionMap.get(b.getSectionID());
                        if (bills == null) {
                            bills = new HashSet<Bill>();
                        }
                        bills.add(b);
                        sBillsSectionMap.put(b.getSectionID(), bills);

                        // Going through BillItemHandler.add puts each item into both bill-item
                        // maps under the lock.
                        for (BillItem p : AppStorage.BillItemHandler.allItemsByBill(b.getBillID())) {
                            BillItemHandler.add(p);
                        }
                    }
                }

                // Keyed by item ID, so a later item with the same ID replaces an earlier one.
                List<PriceListItem> priceListItems = AppStorage.PriceListItemHandler.getAll();
                if (priceListItems != null) {
                    for (PriceListItem item : priceListItems) {
                        sPriceListItemMap.put(item.getId(), item);
                    }
                }

                // Only groups of this app type are loaded here; other groups are fetched one by
                // one by GroupHandler.getGroup.
                List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();

                for (Group g : groups) {
                    AppCache.sGroups.put(g.getGroupID(), g);
                }

                // Adds every stored bill item once more, including items of the bills skipped
                // above; add removes an equal item first, so the instance added last is the one
                // kept.
                BillItemHandler.add(AppStorage.BillItemHandler.getAllItem());

            }
        });

        task.start();
    }

    /**
     * Drops the cached groups, screens, bills, items and users.
     */
    public static void clearCache() {
        // The maps are replaced rather than cleared, so code still holding a reference to an old
        // map keeps working on it. Sub-groups, reservations, sections, per-group price lists and
        // customers are left in place.
        sGroups = new ConcurrentHashMap<>();
        sPexesoScreenConfigMap = new WeakHashMap<Integer, PexesoScreenConfig>();
        sBillsSectionMap = new ConcurrentHashMap<Integer, Set<Bill>>();
        sPriceListItemMap = new ConcurrentHashMap<Integer, PriceListItem>();
        sPexesoButtons = new ConcurrentHashMap<Integer, Set<PexesoButton>>();
        sBillItemsMap = new ConcurrentHashMap<Integer, Set<BillItem>>();
        sBillItemsLookup = new ConcurrentHashMap<Integer, BillItem>();
        sUsers = Collections.synchronizedSet(new HashSet<User>());
        // The lists are emptied in place instead of set to null; an empty list still makes
        // getAllItems and getItemsWithoutDiacritics reload from storage on the next call.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        if (items_without_diacritics != null && items_without_diacritics.size() > 0) {
            items_without_diacritics.clear();
        }
    }

    /**
     * Cache of groups and of sub-group lists, loaded from storage on demand.
     */
    public static final class GroupHandler {

        /**
         * Every call also sets OrdersFragment's main flag: true on a cache miss, even when storage
         * finds nothing, and false on a hit.
         */
        public static Group getGroup(int groupID) {
            Group group = sGroups.get(groupID);

            if (group == null) {
                OrdersFragment.setMain(true);
                group = AppStorage.GroupHandler.getGroup(groupID);
                // A null result is not cached, so an unknown ID is looked up in storage again on
                // every call.
                if (group != null) {
                    sGroups.put(groupID, group);
                }
            } else {
                OrdersFragment.setMain(false);
            }

            return group;
        }

        /**
         * The cached list itself is returned, not a copy, so a caller changing it changes what
         * later callers get.
         */
        public static List<Group> getSubGroup(Group group) {
            List<Group> returnGroups;

            if (group == null) {
                // A null group maps to key -1 here, and storage is asked for the sub-groups of a
                // null parent.
                returnGroups = sSubGroups.get(-1);

                if (returnGroups == null) {
                    returnGroups = AppStorage.GroupHandler.getSubGroups(null);
                    if (returnGroups != null) {
                        sSubGroups.put(-1, returnGroups);
                    }
                }
            } else {
                returnGroups = sSubGroups.get(group.getGroupID());

                if (returnGroups == null) {
                    returnGroups = AppStorage.GroupHandler.getSubGroups(group.getGroupID());
                    if (returnGroups != null) {
                        sSubGroups.put(group.getGroupID(), returnGroups);
                    }
                }
            }

            return returnGroups;

        }

        /**
         * Reloads one parent's entry from storage; when storage returns null, the previous entry
         * stays.
         */
        public static void updateSubGroups(int groupID) {
            List<Group> groups = AppStorage.GroupHandler.getSubGroups(groupID);
            if (groups != null) {
                sSubGroups.put(groupID, groups);
            }
        }

        /**
         * The cache is updated first, then storage is written on the caller's thread; a null group
         * does neither.
         */
        public static void update(Group group) {
            if (group != null) {
                sGroups.put(group.getGroupID(), group);
                AppStorage.GroupHandler.update(group);
            }
        }

        /**
         * Cache only; nothing is written to storage.
         */
        public static void add(Group group) {
            if (group != null) {
                sGroups.put(group.getGroupID(), group);
            }
        }

        /**
         * Empties only the group map; cached sub-group lists stay.
         */
        public static void clear() {
            sGroups.clear();
        }

    }


    /**
     * Cache of active reservations grouped by property ID.
     */
    public static final class ReservationHandler {

        /**
         * The cached list itself is returned. When storage returns null, a fresh empty list is
         * returned and nothing is cached, so the next call asks storage again.
         */
        public static List<Reservation> getReservationByPropertiesIdActive(int propertyID) {
            List<Reservation> reservations = sReservations.get(propertyID);
            if (reservations == null) {
                reservations = AppStorage.ReservationHandler.getReservationByPropertiesIdActive(propertyID);
                if (reservations != null) {
                    sReservations.put(propertyID, reservations);
                } else {
                    return new ArrayList<>();
                }
            }

            return reservations;
        }

        /**
         * Replacing the map forces every property to be loaded again from storage on its next
         * request.
         */
        public static void dropReservation() {
            sReservations = new ConcurrentHashMap<>();
        }

        /**
         * Rebuilds the whole map from all active reservations. For each reservation a new list is
         * made from the existing one plus the reservation; for example, reservations A and B of
         * property 5 give [A] and then a new list [A, B]. Properties with no active reservation
         * get no entry and are looked up in storage later.
         */
        public static void reloadReservation() {
            dropReservation();
            List<Reservation> reservations = AppStorage.ReservationHandler.getAllActive();
            if (reservations != null) {
                for (Reservation res : reservations) {
                    List<Reservation> activeList = new ArrayList<>();

                    if (sReservations.containsKey(res.getPropertiesID())) {
                        activeList.addAll(sReservations.get((Integer) res.getPropertiesID()));
                        activeList.add(res);
                        sReservations.put(res.getPropertiesID(), activeList);
                    } else {
                        activeList.add(res);
                        sReservations.put(res.getPropertiesID(), activeList);
                    }

                }
            }
        }

        public static void deleteReservation(Reservation res) {
            List<Reservation> listRes = sReservations.get(res.getPropertiesID());
        }


    }

    /**
     * Section list cache that is filled only on an explicit reload.
     */
    public static final class SectionHandler {

        /**
         * The storage result is returned without being cached, so until reload is called each call
         * reads storage again.
         */
        public static List<Section> getAll() {
            if (sections == null || sections.isEmpty()) {
                return AppStorage.SectionHandler.getAll();
            } else {
                return sections;
            }
        }

        public static void reload() {
            sections = AppStorage.SectionHandler.getAll();
        }
    }

    /**
     * Cache of users and the checks that find a user by password or access code.
     */
    public static final class UserHandler {

        /**
         * The candidate is encrypted and compared with each user's stored encrypted password, and
         * the first match wins. A null or empty candidate returns null, and any exception during
         * the scan, such as one from a user without an encrypted password, ends the scan with
         * null.
         */
        public static User verifyPassword(String candidate) {
            if (candidate != null && !candidate.isEmpty()) {
                String cand = AccountUtils.encryptPassword(candidate);
                try {
                    for (User u : getAll()) {
                        if (u.getEncryptedPassword().equals(cand)) {
                            return u;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            return null;
        }

        /**
         * Access codes are compared as plain text without encryption; users whose code is null are
         * skipped.
         */
        public static User verifyAccessCode(String candidate) {
            if (candidate != null && !candidate.isEmpty()) {
                try {
                    for (User u : getAll()) {
                        if (u.getAccessCode() != null && (u.getAccessCode().equals(candidate))) {
                            return u;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
            }
            return null;
        }

        /**
         * Finds the user whose encrypted password starts with the encrypted candidate.
         */
        public static User iIsDB(String candidate) {
            // Unlike verifyPassword, there is no try block here, so an exception thrown during the
            // scan reaches the caller.
            if (candidate != null && !candidate.isEmpty()) {
                String cand = AccountUtils.encryptPassword(candidate);
                for (User u : getAll()) {
                    if (u.getEncryptedPassword().startsWith(cand)) {
                        return u;
                    }
                }
            }
            return null;
        }

        public static void deleteUser(User usr) {
            // Removes the user from the cache only; storage is not changed. Removal goes by
            // equals.
            sUsers.remove(usr);
        }

        /**
         * Scans the cache first; a user found only in storage is returned without being cached.
         */
        public static User getUser(int ownerID) {
            for (User u : sUsers) {
                if (u.getId() == ownerID) {
                    return u;
                }
            }

            return AppStorage.UserHandler.getUser(ownerID);
        }

        /**
         * Returns the live synchronized set, not a copy. Collections.synchronizedSet requires
         * callers to synchronize on the set while iterating it. An empty set is refilled from
         * storage here.
         */
        public static Set<User> getAll() {
            if (sUsers == null) {
                sUsers = Collections.synchronizedSet(new HashSet<User>());
            }
            if (sUsers.size() == 0) {
                List<User> users = AppStorage.UserHandler.getAll();
                for (User u : users) {
                    sUsers.add(u);
                }
            }
            return sUsers;
        }

        /**
         * Looks only at the cache and returns null when the user is not cached; storage is never
         * asked.
         */
        public static User getEmailOwner(int ownerID) {
            for (User u : sUsers) {
                if (u.getId() == ownerID) {
                    return u;
                }
            }
            return null;
        }

        public static void add(User user) {
            // Cache only; nothing is persisted.
            sUsers.add(user);
        }

        public static void update(User user) {
            // Storage is written first. The remove before add is needed because a HashSet keeps an
            // existing equal element, so this is how the set comes to hold the instance passed in.
            AppStorage.UserHandler.createOrUpdate(user);
            sUsers.remove(user);
            sUsers.add(user);
        }
    }

    /**
     * Caches price list items by ID, per group, and as two full lists that drive search.
     */
    public static final class PriceListItemHandler {

        public static PriceListItem getItem(int itemID) {
            // On a miss the item is loaded from storage; a null result is not cached, so the next
            // call asks storage again.
            PriceListItem priceListItem = sPriceListItemMap.get((Integer) itemID);
            if (priceListItem == null) {
                priceListItem = AppStorage.PriceListItemHandler.getItem(itemID);

                if (priceListItem != null) {
                    sPriceListItemMap.put(itemID, priceListItem);
                }
            }
            return priceListItem;
        }

        public static void addItem(PriceListItem priceListItem) {
            if (priceListItem != null) {
                // Items without a positive ID are ignored entirely.
                if (priceListItem.getId() > 0) {
                    sPriceListItemMap.put((Integer) priceListItem.getId(), priceListItem);

                    // The full lists are appended to only when already loaded; a null or empty
                    // list is left for getAllItems to load completely from storage.
                    if (items != null && items.size() > 0) {
                        items.add(priceListItem);
                    }

                    if (items_without_diacritics != null && items_without_diacritics.size() > 0) {
                        items_without_diacritics.add(Converter.itemRemoveDiacritics(priceListItem));
                    }
                }
            }
        }

        /**
         * A null group uses key -1 and also passes -1 to storage. The cached list itself is
         * returned, not a copy.
         */
        public static List<PriceListItem> getItemByGrouId(Group group) {
            List<PriceListItem> list;

            if (group == null) {
                list = sPriceListItemByGroups.get(-1);

                if (list == null) {
                    list = AppStorage.PriceListItemHandler.getByGroupId(-1);
                    if (list != null) {
                        sPriceListItemByGroups.put(-1, list);
                    }
                }

                return list;
            } else {
                list = sPriceListItemByGroups.get(group.getGroupID());

                if (list == null) {
                    list = AppStorage.PriceListItemHandler.getByGroupId(group.getGroupID());
                    if (list != null) {
                        sPriceListItemByGroups.put(group.getGroupID(), list);
                    }
                }

                return list;
            }
        }

        public static void update(PriceListItem item) {
            // Storage is written first. Both full lists are set to null so the next getAllItems
            // reloads them; cached per-group lists are not refreshed.
            AppStorage.PriceListItemHandler.update(item);
            sPriceListItemMap.put(item.getId(), item);
            items_without_diacritics = null;
            items = null;
        }

        public static List<PriceListItem> getAll() {
            // Builds a new list of the ID map's values; its order is not defined.
            return Collections.list(sPriceListItemMap.elements());
        }

        public static List<PriceListItem> getAllItems() {
            // A null or empty list triggers a storage load, and the diacritics-free copy is
            // rebuilt from the same list so the two stay in step.
            if (items == null) {
                items = AppStorage.PriceListItemHandler.getAllItems(1);
                items_without_diacritics = Converter.itemsRemoveDiacritics(items);
            } else if (items.isEmpty()) {
                items = AppStorage.PriceListItemHandler.getAllItems(1);
                items_without_diacritics = Converter.itemsRemoveDiacritics(items);
            }
            return items;
        }

        public static List<PriceListItem> getItemsWithoutDiacritics() {
            // getAllItems is called for its side effect of rebuilding both lists; its return value
            // is not needed here.
            if (items_without_diacritics == null) {
                getAllItems();
            } else if (items_without_diacritics.isEmpty()) {
                getAllItems();
            }
            return items_without_diacritics;
        }


        public static void clear() {
            // Clears only the ID map; the full lists and per-group lists stay.
            sPriceListItemMap.clear();
        }
    }

    /**
     * Bill items cached per bill ID and by item ID. The two maps are changed together under the
     * lock so that they agree.
     */
    public static final class BillItemHandler {

        /**
         * Returns a new list copied under the lock. Returns null when no set exists for the bill,
         * but an empty list when the set exists and is empty, as after clearBill. The early return
         * still passes through the finally block, so the lock is released.
         */
        public static List<BillItem> allInBill(int billId) {
            List<BillItem> items = null;

            try {
                sBillItemsMapLock.lock();
                Set<BillItem> set = sBillItemsMap.get(billId);
                if (set == null) {
                    return null;
                }
                items = new ArrayList<BillItem>();
                items.addAll(set);
            } finally {
                sBillItemsMapLock.unlock();
            }
            return items;
        }

        public static List<BillItem> allInBill(Bill b) {
            return allInBill(b.getBillID());
        }

        public static boolean billContainItem(final Bill b, final PriceListItem item) {
            List<BillItem> billItemList = allInBill(b.getBillID());

            if (billItemList == null || billItemList.isEmpty()) {
                return false;
            } else {
                PriceListItem priceListItem = billItemList.get(0).getPriceListItem();
                if (priceListItem == item) {
                    return true;
                } else return false;
            }

        }

        /**
         * A null item changes nothing; the lock is still taken and released.
         */
        public static void add(BillItem item) {
            try {
                sBillItemsMapLock.lock();
                if (item != null && sBillItemsMap != null) {
                    Set<BillItem> items = sBillItemsMap.get(item.getBillID());
                    if (items == null) {
                        items = new HashSet<BillItem>();
                    }
                    // Removing first lets the new instance replace an equal item already in the
                    // set, because a HashSet keeps the existing element on add.
                    items.remove(item);
                    items.add(item);
                    sBillItemsMap.put(item.getBillID(), items);
                    // update reverse lookup structure
                    sBillItemsLookup.put(item.getBillItemID(), item);
                } else if (item != null) {
                    sBillItemsMap = new ConcurrentHashMap<Integer, Set<BillItem>>();
                    sBillItemsMap.put(item.getBillID(), new HashSet<BillItem>());
                }
            } finally {
                sBillItemsMapLock.unlock();
            }
        }
        

        public static BillItem getItem(int id) {
            // On a miss the item is read from storage and cached through add; when storage returns
            // null, add ignores it and null is returned.
            BillItem i = sBillItemsLookup.get(id);
            if (i == null) {
                // not cached
                i = AppStorage.BillItemHandler.getItem(id);
                add(i);
            }
            return i;
        }

        /**
         * Updates the specified BillItem entity.
         *
         * @param item <code>BillItem</code> entry to be updated
         */
        public static void update(final BillItem item) {
            // The cache changes at once on the caller's thread, while the storage write runs on a
            // newly started thread, so the caller neither waits for it nor sees its errors.
            add(item);
            Thread task = new Thread(new Runnable() {

                @Override
                public void run() {
                    AppStorage.BillItemHandler.update(item);
                }
            });
            task.start();
        }


        /**
         * Updates the specified BillItem entity.
         *
         * @param item <code>BillItem</code> entry to be updated
         */
        public static void updateSyn(final BillItem item) {
            // Same as update, but storage is written on the caller's thread.
            add(item);
            AppStorage.BillItemHandler.update(item);
        }

        /**
         * Deletes the specified BillItem entity
         *
         * @param item <code>BillItem</code> entry to be removed
         */
        public static void delete(BillItem item) {
            if (item == null) {
                // nothing to delete
                return;
            }

            // Storage is deleted first, then the ID lookup, then the per-bill set under the lock.
            // Because the lock is reentrant, delete(List) can call this while already holding it.
            AppStorage.BillItemHandler.delete(item);
            sBillItemsLookup.remove(item.getBillItemID());
            try {
                sBillItemsMapLock.lock();
                Set<BillItem> items = sBillItemsMap.get(item.getBillID());
                if (items != null) {
                    items.remove(item);
                    sBillItemsMap.put(item.getBillID(), items);
                }
            } finally {
                sBillItemsMapLock.unlock();
            }
        }

        /**
         * Replaces both maps, dropping every cached bill item of every bill; the ID lookup is
         * replaced before the lock is taken.
         */
        public static void delete() {
            sBillItemsLookup = new ConcurrentHashMap<Integer, BillItem>();
            sBillItemsMapLock.lock();
            sBillItemsMap = new ConcurrentHashMap<>();
            sBillItemsMapLock.unlock();
        }

        /**
         * Like delete(BillItem), but only the cache changes; storage keeps the item.
         */
        public static void deleteNonDB(BillItem item) {
            if (item == null) {
                // nothing to delete
                return;
            }

            sBillItemsLookup.remove(item.getBillItemID());
            try {
                sBillItemsMapLock.lock();
                Set<BillItem> items = sBillItemsMap.get(item.getBillID());
                if (items != null) {
                    items.remove(item);
                    sBillItemsMap.put(item.getBillID(), items);
                }
            } finally {
                sBillItemsMapLock.unlock();
            }
        }


        /**
         * @param billID The ID of the Bill entity to get BillItem entries from
         * @return List of unpaid and not cancelled BillItem entries of the specified
         * Bill entity
         */
        public static List<BillItem> allNotPaidItemsByBill(int billID) {
            // When the bill has no cached items, or an empty set, they are loaded from storage,
            // filtered again, and every loaded item is cached through add, which takes the held
            // lock again. For example, if storage returns three items and one is paid, two are
            // returned and all three are cached. Otherwise the cached set is filtered directly.
            List<BillItem> items;

            try {
                sBillItemsMapLock.lock();
                Set<BillItem> set = sBillItemsMap.get(billID);

                items = new ArrayList<BillItem>();
                if (set == null || set.size() == 0) {

                    List<BillItem> arrayList = AppStorage.BillItemHandler.allNotPaidItemsByBill(billID);

                    if (arrayList != null) {
                        for (BillItem i : arrayList) {
                            if (!i.isPaid() && !i.isCancelled()) {
                                items.add(i);
                            }

                            add(i);
                        }
                    }
                } else {
                    for (BillItem i : set) {
                        if (!i.isPaid() && !i.isCancelled()) {
                            items.add(i);
                        }
                    }

                }
            } finally {
                sBillItemsMapLock.unlock();
            }
            return items;
        }

        /**
         * Reads the cache only; an uncached bill gives an empty list. For each item the bill is
         * read from storage to check whether it is parked, so the lock stays held through those
         * storage reads.
         */
        public static List<BillItem> allNotPaidItemsByBillnotPark(int billID) {
            List<BillItem> items;

            try {
                sBillItemsMapLock.lock();
                Set<BillItem> set = sBillItemsMap.get(billID);

                items = new ArrayList<BillItem>();
                if (set != null) {
                    for (BillItem i : set) {
                        if (!BillHandler.getBill(i.getBillID()).getParked() && !i.isPaid() && !i.isCancelled() && !i.isDeleted()) {
                            if (i.getBillID() == billID) {
                                items.add(i);
                            }
                        }
                    }
                } else return items;

            } finally {
                sBillItemsMapLock.unlock();
            }
            return items;
        }

        /**
         * @param billID The ID of the Bill entity to remove the BillItem entries
         *               from
         */
        public static void clearBill(int billID) {
            // The ID lookup is scanned only when the bill has a cached set. An empty set is put in
            // either way, so afterwards allInBill returns an empty list rather than null, and
            // allNotPaidItemsByBill reloads from storage.
            try {
                sBillItemsMapLock.lock();
                Set<BillItem> allItems = sBillItemsMap.get(billID);
                if (allItems != null) {
                    Iterator<Map.Entry<Integer, BillItem>> iterator = sBillItemsLookup.entrySet().iterator(); // using iterator for safe removing of items
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, BillItem> item = iterator.next();
                        item.getValue().getBillID();
                        if (item.getValue().getBillID() == billID) {
                            iterator.remove();
                        }
                    }
                }
                sBillItemsMap.put(billID, new HashSet<BillItem>());
            } finally {
                sBillItemsMapLock.unlock();
            }
        }


        /**
         * Reads the cache only and returns items that are neither confirmed nor paid; cancelled
         * items are included when they meet both conditions.
         */
        public static List<BillItem> notNormalizedItemsByBill(int billID) {

            List<BillItem> items;

            try {
                sBillItemsMapLock.lock();
                Set<BillItem> set = sBillItemsMap.get(billID);

                items = new ArrayList<BillItem>();
                if (set != null) {
                    for (BillItem i : set) {
                        if (!i.isConfirmed() && !i.isPaid()) {
                            items.add(i);
                        }
                    }
                }
            } finally {
                sBillItemsMapLock.unlock();
            }
            return items;
        }


        /**
         * Removes a list of BillItem entities from the database and the
         * cache while holding the cache lock, so that other threads do
         * not see the cache between the deletion of individual entries.
         *
         * @param billItems List of BillItem entities to be removed
         */
        public static void delete(List<BillItem> billItems) {
            try {
                // Each delete call writes to storage while the lock is held, so other bill-item
                // readers wait until every item has been deleted.
                sBillItemsMapLock.lock();
                for (BillItem item : billItems) {
                    delete(item);
                }
            } finally {
                sBillItemsMapLock.unlock();
            }
        }

        public static void add(List<BillItem> billItems) {
            // The first exception stops the loop silently, so items after the failing one are not
            // cached; a null list likewise caches nothing.
            try {
                for (BillItem item : billItems) {
                    BillItemHandler.add(item);
                }
            } catch (Exception e) {
                // skip
            }
        }


        /**
         * Storage create runs before the cache add, and both run under the lock; the same instance
         * passed in is returned.
         */
        public static BillItem create(BillItem item) {
            try {
                sBillItemsMapLock.lock();
                AppStorage.BillItemHandler.create(item);
                BillItemHandler.add(item);
            } finally {
                sBillItemsMapLock.unlock();
            }
            return item;
        }

        /**
         * Only caches the item under the lock; storage is not written.
         */
        public static BillItem parkIt(BillItem item) {
            try {
                sBillItemsMapLock.lock();
                BillItemHandler.add(item);
            } finally {
                sBillItemsMapLock.unlock();
            }
            return item;
        }


        /**
         * The new item is cached before the old one is removed from the cache only. When both
         * share a bill item ID, the removal also takes out the lookup entry just written for the
         * new item.
         */
        public static BillItem move(BillItem moveItem, BillItem oldItem) {
            try {
                sBillItemsMapLock.lock();
                BillItemHandler.add(moveItem);
                deleteNonDB(oldItem);
            } finally {
                sBillItemsMapLock.unlock();
            }
            return moveItem;
        }

        /**
         * An unpaid item whose bill is missing from storage counts as unpaid. Any Throwable during
         * the scan is swallowed and the result found so far is returned, which is true unless an
         * unpaid item was already seen.
         */
        public static boolean allItemsPaid() {
            // Items of a bill named "virtual" do not count. The bill is read from storage, up to
            // twice for each unpaid item, and the labelled break leaves both loops at the first
            // unpaid item found.
            boolean result = true;
            try {
                sBillItemsMapLock.lock();
                iterateMapLabel:
                for (Map.Entry<Integer, Set<BillItem>> entry : sBillItemsMap.entrySet()) {
                    for (BillItem i : entry.getValue()) {
                        if (!i.isCancelled() && !i.isPaid()
                                && (BillHandler.getBill(entry.getKey()) == null || !"virtual".equals(BillHandler.getBill(entry.getKey()).getName()))
                                ) {
                            result = false;
                            break iterateMapLabel;
                        }
                    }
                }
            } catch (Throwable e) {
                // skip
            }
            sBillItemsMapLock.unlock();

            return result;
        }

        public static void updateSynMWaiter(BillItem item) {
            // An amount of zero or less deletes the item from storage and cache; for example 0
            // deletes it, while 1.5 updates it on the caller's thread.
            if (item.getAmount().compareTo(BigDecimal.ZERO) <= 0) {
                BillItemHandler.delete(item);
            } else {
                BillItemHandler.updateSyn(item);
            }
        }

        /**
         * Holding the lock across both steps means other threads never see the empty state.
         * delete() drops the cached items of every bill, not only this one, and then only this
         * bill's active items are loaded again.
         */
        public static void reload(int billID) {
            try {
                sBillItemsMapLock.lock();
                delete();
                add(AppStorage.BillItemHandler.allItemsByBillActive(billID));
            } finally {
                sBillItemsMapLock.unlock();
            }
        }
    }

    /**
     * Bills cached per section; reads of a single bill go to storage.
     */
    public static final class BillHandler {

        /**
         * Returns the cached bills attached to the specified {@link Section}.
         *
         * @param sectionId The section whose bills are to be returned
         * @return List of bills attached to the section
         */
        public static List<Bill> allBills(int sectionId) {
            Set<Bill> bills = sBillsSectionMap.get(sectionId);
            if (bills == null) {
                return new ArrayList<Bill>();
            } else {
                // Arrays.asList gives a fixed-size list, so add and remove on the result throw
                // UnsupportedOperationException; a section without cached bills returns a
                // modifiable empty ArrayList instead.
                return Arrays.asList(bills.toArray(new Bill[bills.size()]));
            }
        }

        /**
         * Reads storage directly and does not touch the cache.
         */
        public static List<Bill> allBillsFromStorage(int sectionId) {
            return AppStorage.BillHandler.allBills(sectionId);
        }


        /**
         * The cache is updated first, then storage is written through createOrUpdate on the
         * caller's thread, and its result is returned; a null bill returns null and changes
         * nothing.
         */
        public static Bill add(Bill bill) {
            if (bill != null) {
                Set<Bill> bills = sBillsSectionMap.get(bill.getSectionID());
                if (bills == null) {
                    bills = new HashSet<Bill>();
                }

                // Set.add keeps an element that is already present and equal, so the old
                // instance is removed first; the set then holds the bill passed in.
                bills.remove(bill);
                bills.add(bill);
                sBillsSectionMap.put(bill.getSectionID(), bills);

                return AppStorage.BillHandler.createOrUpdate(bill);

            } else {
                return null;
            }
        }

        public static void updateBillLock(Integer billId, boolean isLock) {
            // The bill comes from storage, because getBill does not read the cache. update then
            // replaces the cached instance and persists it.
            Bill bill = getBill(billId);
            if (bill != null) {
                bill.setLocked(isLock);
                BillHandler.update(bill);
            }

        }

        public static Bill getBill(int billId) {
            // Always reads storage; the section cache is not consulted.
            return AppStorage.BillHandler.getBill(billId);
        }

        public static void updateSyn(final Bill bill) {
            // add already writes the bill through createOrUpdate, so storage is written by that
            // and again by update, both on the caller's thread.
            add(bill);
            AppStorage.BillHandler.update(bill);
        }


        public static void update(final Bill bill) {
            // add writes storage through createOrUpdate on the caller's thread; the further update
            // runs on a new thread.
            add(bill);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStorage.BillHandler.update(bill);
                }
            }).start();
        }

        public static void delete(Bill bill) {
            Set<Bill> bills = sBillsSectionMap.get(bill.getSectionID());

            // Storage deletion happens only when the bill is found in its section's cached set.
            if (bills != null && bills.contains(bill)) {
                bills.remove(bill);
                sBillsSectionMap.put(bill.getSectionID(), bills);
                AppStorage.BillHandler.deleteBill(bill);
            }

            AppStorage.BillHandler.allBills(bill.getSectionID());

        }

        public static void deleteBill(final Bill bill) {
            Set<Bill> bills = sBillsSectionMap.get(bill.getSectionID());

            if (bills != null && bills.contains(bill)) {
                bills.remove(bill);
                sBillsSectionMap.remove(bill);
                AppStorage.BillHandler.deleteBill(bill);
            }

        }


        /**
         * @return List of all bills from all sections.
         */
        public static List<Bill> allBills() {
            // Sections come from SectionHandler.getAll, which may read storage, and the bills of
            // each come from the cache; bills of sections not in that list are left out.
            List<Bill> allBills = new ArrayList<Bill>();
            for (Section s : SectionHandler.getAll()) {
                allBills.addAll(allBills(s.getId()));
            }
            return allBills;
        }

        public static void removeFromCache(Bill bill) {
            // Cache only; storage keeps the bill.
            Set<Bill> bills = sBillsSectionMap.get(bill.getSectionID());
            if (bills != null && bills.contains(bill)) {
                bills.remove(bill);
                sBillsSectionMap.put(bill.getSectionID(), bills);
            }
        }

    }

    /**
     * Screen configs and their buttons, with writes sent to storage either synchronously or in the
     * background.
     */
    public static final class ScreenConfigHandler {

        public static PexesoScreenConfig getScreen(int screenConfigId) {
            // WeakHashMap holds its keys weakly, so an entry can disappear after garbage
            // collection once nothing else refers to the boxed key; a miss simply reloads from
            // storage.
            PexesoScreenConfig s = AppCache.sPexesoScreenConfigMap.get((Integer) screenConfigId);
            if (s == null) {
                // not cached, load from DB
                s = AppStorage.ScreenConfigHandler.getScreen(screenConfigId);
                if (s != null) {
                    AppCache.sPexesoScreenConfigMap.put(screenConfigId, s);
                }
            }
            return s;
        }


        public static Set<PexesoButton> getButtons(int screenConfigId) {
            // On a miss the config is read from storage directly, not through getScreen, so the
            // config map is not filled. Buttons are created for PexesoActivity's running instance.
            // The result is null when the config is missing or has no properties, and otherwise it
            // is the live cached set.
            Set<PexesoButton> res = sPexesoButtons.get(screenConfigId);
            if (res == null) {
                //  if buttons not loaded yet then load from screen config
                PexesoScreenConfig cfg = AppStorage.ScreenConfigHandler.getScreen(screenConfigId);
                if (!(cfg == null || cfg.getPropertiesNonPersistent() == null)) {
                    res = new HashSet<PexesoButton>();
                    for (PexesoButtonProperties prop : cfg.getPropertiesNonPersistent()) {
                        PexesoButton btn = new PexesoButton(PexesoActivity.getRunningInstance(), prop);
                        res.add(btn);
                    }
                    AppCache.sPexesoButtons.put(screenConfigId, res);
                }

            }
            return AppCache.sPexesoButtons.get(screenConfigId);
        }

        /**
         * @param screenConfigId The screen whose button set we want to add the button to.
         * @param btn            The {@link PexesoButton} to add to the cached set of buttons
         *                       connected to the specified screenConfigId
         */
        public static void addButton(int screenConfigId, PexesoButton btn) {
            // Get-or-create; a new set is put into the map, and re-putting an existing one changes
            // nothing.
            Set<PexesoButton> set = sPexesoButtons.get(screenConfigId);
            if (set == null) {
                set = new HashSet<PexesoButton>();
            }
            set.add(btn);
            sPexesoButtons.put(screenConfigId, set);
        }

        public static void addButtons(int screenConfigId, Collection<PexesoButton> btns) {
            for (PexesoButton btn : btns) {
                // Only buttons whose style is serializable are cached; the rest are skipped.
                if (btn.getStyle().isSerializable()) {
                    ScreenConfigHandler.addButton(screenConfigId, btn);
                }
            }
        }

        /**
         * Persists the new buttons of the specified screen, drops the
         * cached screen config and buttons and caches the serializable
         * buttons again.
         *
         * @param screenConfigId The screen to update.
         * @param btns           New buttons connected to the screen.
         */
        public static void updateScreen(int screenConfigId, List<PexesoButton> btns) {
            // store the new screen and buttons
            AppStorage.ScreenConfigHandler.updateScreen(screenConfigId, btns);

            // prepare screen config
            AppCache.sPexesoScreenConfigMap.remove((Integer) screenConfigId);
            // After this, getButtons returns only the serializable buttons. If none are
            // serializable no entry is made, and the next getButtons rebuilds the buttons from
            // storage.
            AppCache.sPexesoButtons.remove(screenConfigId);

            addButtons(screenConfigId, btns);
        }

        public static void reloadCache() {

            // Repeats the bill loading of initAsync on the caller's thread without clearing first.
            // Existing sets are added to, so bills cached earlier stay even if they are now paid.
            List<Bill> allBills = AppStorage.BillHandler.getAll();

            if (allBills != null) {
                for (Bill b : allBills) {
                    if (!b.isPermanent() && b.isPaid()) {
                        continue; // skip
                    }
                    Set<Bill> bills = sBillsSectionMap.get((Integer) b.getSectionID());
                    if (bills == null) {
                        bills = new HashSet<Bill>();
                    }
                    bills.add(b);
                    sBillsSectionMap.put(b.getSectionID(), bills);

                    for (BillItem item : AppStorage.BillItemHandler.allItemsByBill(b.getBillID())) {
                        BillItemHandler.add(item);
                    }
                }
            }

        }

        /**
         * Drops the cached screen config and buttons of the target screen
         * and persists the new buttons in the background, so there is no
         * need to wait for the result in timing critical operations.
         *
         * @param screenConfigId The screen to update.
         * @param btns           New buttons connected to the screen.
         */
        public static void updateScreenAsync(int screenConfigId, Collection<PexesoButton> btns) {
            // prepare screen config
            AppCache.sPexesoScreenConfigMap.remove(screenConfigId);
            // The screen's cache entries are dropped at once, and getButtons reads storage for
            // them later.
            AppCache.sPexesoButtons.remove(screenConfigId);

            // create copy of the list of buttons
            final List<PexesoButton> btnListCopy = new ArrayList<PexesoButton>();
            // The copy is taken before the thread starts, so later changes to the caller's
            // collection do not affect what is written.
            for (PexesoButton btn : btns) {
                btnListCopy.add(btn);
            }

            Thread task = new Thread(new Runnable() {

                @Override
                public void run() {
                    AppStorage.ScreenConfigHandler.updateScreen(screenConfigId, btnListCopy);
                }
            });
            task.start();
        }

        /**
         * A List of PexesoButton resolves to the Collection overload above; this one takes
         * properties and hands the list to the thread without copying it.
         */
        public static void updateScreenAsync(final int screenConfigId, final List<PexesoButtonProperties> buttons) {
            // prepare screen config
            AppCache.sPexesoScreenConfigMap.remove(screenConfigId);
            AppCache.sPexesoButtons.remove(screenConfigId);

            Thread task = new Thread(new Runnable() {

                @Override
                public void run() {
                    AppStorage.ScreenConfigHandler.update(screenConfigId, buttons);
                }
            });
            task.start();
        }

        // -- Using of ButtonProperties cross DB -----------------------------------------------------------------------

        /**
         * Stores the button properties and binds them to the bill;
         * the bill itself is updated in the background.
         *
         * @param properties button whose properties are stored
         * @param bill       bill bound to the button
         */
        public static void createButtonProperties(PexesoButton properties, Bill bill) {
            // The properties are stored on the caller's thread before being bound to the bill.
            // BillHandler.update then recaches the bill, writes it through createOrUpdate, and
            // writes it again in the background.
            AppStorage.ScreenConfigHandler.createButtonProperties(properties);
            bill.setButtonPropertiesIdButton(properties);
            BillHandler.update(bill);
        }

        public static void updateButtonProperties(PexesoButton properties, Bill bill) {
            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
            bill.setButtonPropertiesIdButton(properties);
            BillHandler.update(bill);
        }

        public static void updateButtonProperties(PexesoButtonProperties properties) {
            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
            // The bill is found in storage by the properties ID and then passed to
            // BillHandler.update, which recaches it and persists it.
            Bill bill = AppStorage.BillHandler.getBillByPropertiesID(properties.getId());

            BillHandler.update(bill);
        }

        public static void createButtonProperties(PexesoButtonProperties properties, Bill bill) {
            // The bill ID is set on the properties before they are stored. The buttonPropertiesId
            // read afterwards is copied back onto the bill, which is written straight to storage,
            // so the section cache keeps whatever instance it already holds.
            properties.setDescribingPropertyId(bill.getBillID());
            AppStorage.ScreenConfigHandler.createButtonProperties(properties);
            bill.setButtonPropertiesId(properties.getButtonPropertiesId());
            AppStorage.BillHandler.update(bill);

        }
        // -------------------------------------------------------------------------------------------------------------


        public static void dropScreen(int screenConfigId) {
            // Dropping both entries makes the next getScreen and getButtons reload this screen
            // from storage.
            AppCache.sPexesoButtons.remove(screenConfigId);
            AppCache.sPexesoScreenConfigMap.remove((Integer) screenConfigId);
        }

        public static void dropAllScreens() {
            // New maps replace the old ones, so every screen is reloaded on its next request.
            AppCache.sPexesoScreenConfigMap = new WeakHashMap<Integer, PexesoScreenConfig>();
            AppCache.sPexesoButtons = new ConcurrentHashMap<Integer, Set<PexesoButton>>();
        }

        public static void updateItemsColor(Group group) {
            // The screen is found from the group, and each price-list-item button gets a random
            // color based on the group's color, so repeated calls give different colors. Every
            // button, changed or not, is passed on, so the whole screen is rewritten in the
            // background.
            final int screenIdByGroup = PexesoScreenConfig.getScreenIdByGroup(group);

            final PexesoScreenConfig screenConfig = getScreen(screenIdByGroup);

            if (screenConfig != null) {
                List<PexesoButtonProperties> buttons = new ArrayList<PexesoButtonProperties>();
                for (PexesoButtonProperties b : screenConfig.getPropertiesNonPersistent()) {
                    if (b.isPriceListItemButton()) {
                        b.setBackgroundColor(ColorPalette.getRandomItemColor(group.getColor()));
                    }

                    buttons.add(b);
                }

                AppCache.ScreenConfigHandler.updateScreenAsync(
                        screenIdByGroup,
                        buttons);

            }

        }

    }

}
