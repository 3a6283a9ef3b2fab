/*
 * Static handlers over the app's ORMLite database for groups, billing entities, button properties
 * and users, each reaching its DAO through the shared storage returned by get(). Most reads filter
 * by the app type from PrefUtils and by a deleted flag, so several app types share tables and
 * removal is usually a soft delete. Group changes are mirrored onto pexeso screen configurations:
 * a group's button is added to or taken off the screen of its super group, and the screen cache is
 * refreshed so the UI matches the stored rows. Almost every method swallows exceptions and returns
 * null, an empty list or zero instead, while the backup loaders let SQLException reach the caller.
 */
package cz.fenviren.ecoparkingcz.core.database;
import android.graphics.Point;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds only nested static handlers; all state lives in the database and in the caches reached
 * through get(), AppCache and MyCache.
 */
public class AppStorage {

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
                            if (p.getButtonVisualType() == 8 &&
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
                            if (p.getButtonVisualType() == 8 &&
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
                Group group = (Group) get().getGroupDao().queryForId(groupID);
                return group;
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
                                if (p.getButtonVisualType() == 8 &&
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
                Group g = dao.queryForFirst(where.prepare());
                return g;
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
     * Persistence for billing entities: backup restore, updates and lookup by start time.
     */
    public static class BillingEntityHandler {

        /**
         * Same backup contract as GroupHandler.loadFromBackup: a null list is skipped, the counter
         * advances after a successful insert and SQLException propagates.
         */
        public static void loadFromBackup(List<BillingEntity> list, BackupPreferenceFragment fragment) throws SQLException {
            Dao<BillingEntity, Integer> dao = get().getBillingDao();
            if (list != null) dao.create(list);
            fragment.increaseCounter();
        }

        public static void update(BillingEntity entity) {
            try {
                get().getBillingDao().update(entity);
            } catch (Exception e) {
            }
        }

        /**
         * Finds billing entities whose start equals the given epoch-millisecond time exactly and
         * returns the first; with no match get(0) throws, the stack trace is printed and null is
         * returned.
         */
        public static BillingEntity getPaymentOrigin(long time) {
            try {
                Dao<BillingEntity, Integer> dao = get().getBillingDao();
                List<BillingEntity> paymentEntity = dao.query(dao.queryBuilder().where().eq("start", new Date(time)).prepare());
                return paymentEntity.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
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
                User u = get().getUserDao().queryForId(id);
                return u;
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
                User u = dao.queryForFirst(where.prepare());
                return u;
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
                        if (u.getAccessCode().equals(accessCode) && user.getId() != u.getId())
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
                List<User> users = dao.query(query);
                return users;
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
