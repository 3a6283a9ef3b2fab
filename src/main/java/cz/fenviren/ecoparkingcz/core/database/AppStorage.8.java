/*
 * Groups static helpers that read and write the app's ORMLite tables for reservations, button
 * layout properties and bill items. Every helper gets its DAOs from AppStorage.get(). Most helpers
 * catch database errors themselves and return null, an empty list, or nothing at all. The backup
 * loaders instead let SQLException propagate to the caller, and each successful load bumps the
 * backup fragment's counter. Reservation writes reload AppCache afterwards. Button properties pass
 * through onSave before they are persisted and onRestore after they are read, so their stored
 * fields and their in-memory state are kept in step.
 */
package cz.fenviren.ecoparkingcz.core.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;
import cz.fenviren.ecoparkingcz.core.backup.ImportFile;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Storage for central entities using for ORMLite database.
 */
public class AppStorage {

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
                if(deiconID == 8){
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
            return getButtonPropertiesByBillId(describingPropId, 7);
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
                        if (props.getDescribingPropertyId() == prItem.getId() && props.getButtonVisualType() == 6) {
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
                        if (props.getDescribingPropertyId() == prItem.getId() && props.getButtonVisualType() == 6) {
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
                // Only the hour and minute are overwritten, so seconds and milliseconds come from
                // the given date. For example, an input at 14:30:45 gives a window from 00:00:45
                // to 23:59:45.
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                Date dateFrom = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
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
                // Uses the same 00:00 to 23:59 window as getBillItemsInDayConnectSame, with the
                // seconds taken from the input date.
                cal.setTime(date);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                Date dateFrom = cal.getTime();

                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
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

}
