/*
 * Keeps static, process-wide, in-memory copies of the app's screens, sub-bill lists and calculator
 * macros, built from AppStorage and partly warmed through AppCache handlers. init and
 * ScreenConfigHandler.reloadCache run fillCache. It loads sub-bills, then builds one ScreenEntity
 * per section, one per product group, and one for items and groups that have no group. For each
 * bill, item and group it resolves or creates button properties, writing links back to storage,
 * and it rebuilds calculator data last. Screens live in sScreen under integer keys, and
 * ScreenConfigHandler reads, lazily builds, replaces and patches them, usually persisting the same
 * properties through AppStorage afterwards, sometimes on a new thread.
 */
package cz.fenviren.ecoparkingcz.core.cache;

import android.content.Context;
import android.graphics.Point;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory cache of screens, sub bills
 * and calculator macros
 */
public class MyCache {

    /**
     * Screens by key; each ScreenEntity holds the PexesoButtons shown on it. Keys follow
     * fillCache: section id plus 10000 for bill screens, group id plus 20000 for group screens,
     * and 19999 for the screen without a group. For example, group 7 is stored under 20007 and
     * section 3 under 10003.
     */
    private static ConcurrentHashMap<Integer, ScreenEntity> sScreen = new ConcurrentHashMap<>();
    /**
     * Calculator groups as read in filForCal. They are replaced wholesale there rather than
     * updated in place, and fall back to an empty list when the storage read fails or returns
     * null.
     */
    private static List<CalcutalorGroup> sLCG = new ArrayList<>();
    /**
     * Calculator macros per calculator group id; every list built by filForCal ends with the pay
     * macro created in that call.
     */
    private static ConcurrentHashMap<Integer, List<CalculatorMacro>> sCalculationMacros = new ConcurrentHashMap<>();
    /**
     * Sub-bill lists keyed by the parent bill id; each list holds the sub-bills followed by the
     * parent bill itself as its last element.
     */
    private static ConcurrentHashMap<Integer, List<Bill>> sSubBills = new ConcurrentHashMap<>();

    /**
     * Group id of the group flagged as best seller, set while fillCache walks the groups. It stays
     * -2 until one is found, so the best-seller screen key getsBestGroupId() + 20000 is then
     * 19998. When several groups carry the flag, the last one visited wins.
     */
    private static int sBestGroupId = -2;

    /**
     * Runs the full load synchronously on the calling thread, so it returns only after every
     * screen and the calculator data are built.
     */
    public static void init() {
        fillCache();
    }


    /**
     * Returns the live list held by the cache, not a copy. filForCal assigns a new list, so a
     * reference kept across a reload still points at the old groups.
     */
    public static List<CalcutalorGroup> getsLCG() {
        return sLCG;
    }

    /**
     * Returns the live map. filForCal first clears the current map and then assigns a new one, so
     * a reference taken before a reload ends up empty and never sees the rebuilt macros.
     */
    public static ConcurrentHashMap<Integer, List<CalculatorMacro>> getsCalculationMacros() {
        return sCalculationMacros;
    }

    private static void fillCacheAsy() {
        Thread fillCache = new Thread(new Runnable() {
            @Override
            public void run() {
                fillCache();
            }
        });
        fillCache.run();
    }


    /**
     * Clearing first drops entries for bills that are no longer returned as permanent;
     * loadSubBills alone only adds or overwrites entries.
     */
    public static void reloadSubBills() {
        sSubBills.clear();
        loadSubBills();
    }

    /***
     * Load bills
     */
    public static void loadSubBills() {
        // Only bills returned by allPernamentBills get an entry; a null result leaves the map as
        // it was.
        List<Bill> billss = AppStorage.BillHandler.allPernamentBills();
        if (billss != null) {
            for (Bill b : billss) {
                List<Bill> subBills = AppStorage.BillHandler.getSubBills(b.getBillID());
                if (subBills != null) {
                    // The parent is appended after its sub-bills, so a bill with two sub-bills is
                    // stored as a list of three with the parent last. A null sub-bill query skips
                    // that bill entirely, keeping any older entry for it.
                    subBills.add(b);
                    sSubBills.put(b.getBillID(), subBills);
                }
            }
        }
    }


    /***
     * get sub bills
     */
    public static List<Bill> getSubBills(int billId) {
        try {
            // Returns the cached list itself, so a caller that modifies it changes the cache; an
            // id with no entry yields null rather than an empty list.
            if (sSubBills.containsKey(billId)) {
                return sSubBills.get(billId);
            }
        } catch (Exception ex) {

        }
        return null;
    }


    /**
     * reload bill
     */
    public static void reloadBill(int uid) {
        // Only bills already cached are refreshed. An unknown id does nothing, so a bill that has
        // just become permanent needs loadSubBills or reloadSubBills to appear.
        if (sSubBills.containsKey(uid)) {

            Bill bill = AppStorage.BillHandler.getBill(uid);
            if (bill != null) {
                List<Bill> subBills = AppStorage.BillHandler.getSubBills(uid);
                if (subBills != null) {
                    // Rebuilt the same way as in loadSubBills, parent last, and the new list
                    // replaces the old one. If either storage read returns null, the old list
                    // stays.
                    subBills.add(bill);
                    sSubBills.put(uid, subBills);
                }
            }

        }
    }


    /**
     * Fills calculator groups and macros
     */
    public static void filForCal() {
        // One pay macro is built per call, and the same instance is appended to every group's
        // list, so a change made to it through one group shows in all groups.
        CalculatorMacro calculatorMacroAdd = new CalculatorMacro();
        calculatorMacroAdd.setTotal(BigDecimal.ZERO);
        calculatorMacroAdd.setNote(App.getStr(R.string.cal_pay));

        calculatorMacroAdd.setColor(App.getColors(R.color.new_calculator_pay));

        sLCG = null;
        // The map is cleared before being replaced, so holders of the old map reference see it
        // emptied.
        sCalculationMacros.clear();
        sCalculationMacros = new ConcurrentHashMap<>();

        try {
            // A failing read is printed and then treated like a null result, which gives an empty
            // group list and therefore an empty macro map.
            sLCG = AppStorage.CalculatorGroupHandler.getAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (sLCG == null) {
            sLCG = new ArrayList<>();
        }


        // Each group's macros come from storage, and a null result is treated as an empty list
        // before the pay macro is appended.
        for (CalcutalorGroup o : sLCG) {
            List<CalculatorMacro> calculatorMacros = AppStorage.CalculatorMacroHandler.getByGroup(o.getId());
            // The map was emptied above, so an existing list is found here only when getAll
            // returns the same group id twice. In that case the second group's macros, including
            // another reference to the pay macro, are appended to the first list.
            List<CalculatorMacro> calculatorMacrosDb = sCalculationMacros.get(o.getId());


            if (calculatorMacros == null) {
                calculatorMacros = new ArrayList<>();
            }
            // The pay macro always ends up last, so a group with two stored macros maps to a list
            // of three entries.
            calculatorMacros.add(calculatorMacroAdd);


            if (calculatorMacrosDb == null) {
                sCalculationMacros.put(o.getId(), calculatorMacros);

            } else {

                calculatorMacrosDb.addAll(calculatorMacros);
                sCalculationMacros.put(o.getId(), calculatorMacrosDb);

            }


        }

    }

    /**
     * Reads the best-seller group id; -2 means fillCache has not met a best-seller group.
     */
    public static int getsBestGroupId() {
        return sBestGroupId;
    }

    /**
     * Overwrites the id used to key the best-seller screen. bestReload and bestReload2 read it on
     * each call, so set it before reloading.
     */
    public static void setsBestGroupId(int sBestGroupId) {
        MyCache.sBestGroupId = sBestGroupId;
    }

    /**
     * Reads everything.
     */
    private static void fillCache() {

        // Sub-bills are loaded before any screen is built, without clearing older entries.
        loadSubBills();


        // Each section becomes a bill screen keyed by its id plus 10000, and bills are fetched
        // under that same key. For example, section 3 reads the bills of screen 10003 and is
        // stored as 10003.
        List<Section> sections = AppStorage.SectionHandler.getAll();
        if (sections != null) {
            for (final Section s : sections) {


                //if in database  is a screen
                ScreenEntity screenEntity = new ScreenEntity();
                List<Bill> readParkings = AppStorage.BillHandler.allBillByScreenId(s.getId() + 10000);

                if (readParkings != null) {
                    for (Bill b : readParkings) {
                        // Bill buttons are resolved in three tiers: properties found by bill id,
                        // then properties found by the id stored on the bill, then a freshly
                        // created button.
                        PexesoButtonProperties properties =
                                AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(b.getBillID());

                        if (properties != null) {
                            // The visual type is forced to BILL on the loaded properties, in
                            // memory only; this tier writes nothing back.
                            properties.setButtonVisualType(PexesoButtonProperties.BILL);
                            if (properties.isVisible()) {
                                PexesoButton button = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(button);
                            } else {
                                // Properties marked invisible remove the bill through
                                // deleteInvisible instead of producing a button.
                                AppStorage.BillHandler.deleteInvisible(b.getBillID());
                            }


                        } else {
                            // Second tier: the properties id recorded on the bill itself.
                            properties = AppStorage.ScreenConfigHandler.getButtonPropertiesById(b.getButtonPropertiesId());
                            if (properties != null) {
                                properties.setButtonVisualType(PexesoButtonProperties.BILL);
                                if (properties.isVisible()) {
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);
                                    screenEntity.getButtonList().add(button);
                                    // Stores the found properties id on the bill and saves the
                                    // bill, keeping the bill's link pointing at this record.
                                    b.setButtonPropertiesId(properties.getId());
                                    AppStorage.BillHandler.createOrUpdate(b);

                                } else {
                                    AppStorage.BillHandler.deleteInvisible(b.getBillID());
                                }
                            } else {

                                // With no properties at all, a new bill button is placed at
                                // automatic coordinates. It gets a fixed 4 by 4 size, the
                                // formatted confirmed amount as its description, the bill's
                                // permanent flag and the bill id as describing id, and is then
                                // persisted.
                                PexesoButton button = PexesoButtonFactory.newBillButton(App.getContext(),
                                        Coordinator.AUTO_COORDS, b);

                                // With theme preference 5, the background is picked at random from
                                // the ITEMS_LADY palette; other themes keep the factory colour.
                                if (PrefUtils.getTheme() == 5) {
                                    button.getStyle().setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                                }
                                button.getStyle().setSize(new Point(4,4));

                                button.getStyle().setDescription(BillingUtils.convert(b.getConfirmedMoney()));
                                button.getStyle().setSerializable(true);
                                button.getStyle().setmPermanet(b.isPermanent());
                                button.getStyle().setDescribingPropertyId(b.getBillID());

                                button.getStyle().setButtonVisualType(PexesoButtonProperties.BILL);
                                button.getStyle().setVisible(true);
                                // The properties are created before their id is read for the bill,
                                // since the bill is linked to that id. A failure while saving the
                                // bill is swallowed, and the button is still shown.
                                AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                try {
                                    b.setButtonPropertiesId(button.getStyle().getId());
                                    AppStorage.BillHandler.createOrUpdate(b);
                                } catch (Exception ex) {

                                }

                                screenEntity.getButtonList().add(button);



                            }
                        }


                        // check save properties id to button
                        // satt it to button style
                        // icheck jestli existuje
                        // pridani jako button
                        // uloz do db
                        // uprav bill v db
                    }

                }

                // The screen is stored even when it has no buttons, so later lookups of this key
                // find an empty screen instead of rebuilding it.
                screenEntity.setScreenId(s.getId() + 10000);
                ScreenConfigHandler.putScreen(screenEntity, s.getId() + 10000);


            }


        }


        // These AppCache calls, for null and then for each group, are made only for their effect
        // inside AppCache; their return values are discarded.
        AppCache.PriceListItemHandler.getItemByGrouId(null);


        AppCache.GroupHandler.getSubGroup(null);

        // Each group of the current app type becomes a screen keyed by its id plus 20000, for
        // example group 7 under 20007.
        List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        if (groups != null) {
            for (final Group g : groups) {
                AppCache.PriceListItemHandler.getItemByGrouId(g);
                AppCache.GroupHandler.getSubGroup(g);
                if (g.ismBestSellerGroup()) {
                    // A best-seller group records its id for the reload methods. Its screen is
                    // built from the best-selling items instead of from its own items and
                    // subgroups.
                    sBestGroupId = g.getGroupID();

                    final ScreenEntity screenEntity = new ScreenEntity();
                    // The best-selling items are read from storage as one list, independent of
                    // this group's own items.
                    List<PriceListItem> priceListItems = AppStorage.PriceListItemHandler.getBestSellers();
                    if (priceListItems != null) {
                        for (final PriceListItem d : priceListItems) {

                            // While the fix-favourite preference is false, each best-selling item
                            // that has ITEM properties gets a new copy of them with describing id
                            // -1 and favourite set to the item id. The preference is set true at
                            // the end of this branch, so the copying runs in one pass only.
                            if (!PrefUtils.isFixFavourite()) {
                                PexesoButtonProperties properties4 =
                                        AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(d.getId(),
                                                PexesoButtonProperties.ITEM);
                                if (properties4 != null) {
                                    properties4.setButtonVisualType(PexesoButtonProperties.ITEM);


                                    // Every visible and behavioural field is copied, so the
                                    // favourite copy looks and acts like the item's regular button
                                    // but is a separate stored record.
                                    PexesoButtonProperties newp = new PexesoButtonProperties();

                                    newp.setDescribingPropertyId(-1);
                                    newp.setAppType(PrefUtils.getAppType());
                                    newp.setDeleted(false);
                                    newp.setAlpha(properties4.getAlpha());
                                    newp.setBackgroundColor(properties4.getBackgroundColorRAW());
                                    newp.setTextColor(properties4.getTextColor());
                                    newp.setCoords(properties4.getCoords());
                                    newp.setCoordsVertical(properties4.getCoordsVertical());
                                    newp.setSize(properties4.getSize());
                                    newp.setImage(properties4.getImage());
                                    newp.setText(properties4.getText());
                                    newp.setDescription(properties4.getDescription());
                                    newp.setRelativeText(properties4.getRelativeText());
                                    newp.setAction(properties4.getAction());
                                    newp.setType(properties4.getType());
                                    newp.setConfig(properties4.getConfig());
                                    newp.setCanDrag(properties4.canDrag());
                                    newp.setVisible(properties4.isVisible());
                                    newp.setButtonVisualType(PexesoButtonProperties.ITEM);
                                    newp.setSerializable(properties4.isSerializable());
                                    newp.setmPermanet(properties4.ismPermanet());
                                    newp.setReservation(properties4.getReservation());
                                    newp.setmOnlyInDays(properties4.ismOnlyInDays());
                                    newp.setmDny(properties4.getmDny());
                                    newp.setmTimeFrom(properties4.getmTimeFrom());
                                    newp.setmTimeTo(properties4.getmTimeTo());
                                    newp.setFavourite(d.getId());


                                    // Creating the copy adds no button; buttons come only from the
                                    // lookups that follow.
                                    AppStorage.ScreenConfigHandler.createButtonProperties(newp);


                                }
                            }


                            // The favourite-properties lookup takes precedence. Its id is written
                            // to the item, and the item is saved on a new thread, so the save may
                            // finish after fillCache returns.
                            PexesoButtonProperties properties4 =
                                    AppStorage.ScreenConfigHandler.getButtonPropertiesByBillIdFavorite(d.getId(),
                                            PexesoButtonProperties.ITEM);
                            if (properties4 != null) {
                                properties4.setButtonVisualType(PexesoButtonProperties.ITEM);

                                d.setButtonPropertiesId(properties4.getButtonPropertiesId());


                                Thread tr = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStorage.PriceListItemHandler.createOrUpdate(d);
                                    }
                                });
                                tr.start();


                                // The button is added at once, without waiting for the background
                                // save.
                                PexesoButton button = new PexesoButton(App.getContext(), properties4);
                                screenEntity.getButtonList().add(button);
                            } else {
                                // For items without favourite properties, it tries the properties
                                // id stored on the item, then a properties record looked up by the
                                // item's screen name.
                                PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonProperties(d.getButtonPropertiesId());
                                if (properties != null) {
                                    properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);

                                    screenEntity.getButtonList().add(button);

                                    // The describing id is set to the item id and persisted,
                                    // binding the record to this item.
                                    properties.setDescribingPropertyId(d.getId());
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                                } else {
                                    // nove binduj
                                    List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(d.getNameOnScreen(), 6);
                                    try {
                                        // Takes the last match by name. A null or empty result
                                        // throws, the exception is swallowed, and the item gets no
                                        // button on this screen.
                                        properties = props.get(props.size() - 1);
                                    } catch (Exception ex) {

                                    }

                                    if (properties != null) {
                                        properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        PexesoButton button = new PexesoButton(App.getContext(), properties);
                                        screenEntity.getButtonList().add(button);
                                        properties.setDescribingPropertyId(d.getId());
                                        AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                                    }

                                }
                            }


                        }
                    }
                    // Set even when no best-seller items exist, which also ends the favourite
                    // copying above for later passes.
                    PrefUtils.setFixFavourite(true);
                    screenEntity.setScreenId(g.getGroupID() + 20000);
                    ScreenConfigHandler.putScreen(screenEntity, g.getGroupID() + 20000);
                } else {
                    final ScreenEntity screenEntity = new ScreenEntity();
                    PexesoButtonProperties properties;
                    // Regular groups list their own items first and then their subgroups, each in
                    // storage order.
                    List<PriceListItem> properties1 = AppStorage.PriceListItemHandler.getByGroupId(g.getGroupID());
                    if (properties1 != null) {
                        for (final PriceListItem l : properties1) {


                            // An item matched by id with type ITEM uses those properties directly,
                            // and the item is saved on a new thread with the matched properties
                            // id.
                            PexesoButtonProperties properties4 =
                                    AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(l.getId(),
                                            PexesoButtonProperties.ITEM);
                            if (properties4 != null) {
                                properties4.setButtonVisualType(PexesoButtonProperties.ITEM);

                                l.setButtonPropertiesId(properties4.getButtonPropertiesId());



                                Thread tr = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStorage.PriceListItemHandler.createOrUpdate(l);
                                    }
                                });
                                tr.start();


                                PexesoButton button = new PexesoButton(App.getContext(), properties4);
                                screenEntity.getButtonList().add(button);
                            } else {


                                // Next it tries the properties id already stored on the item and
                                // binds that record to the item by describing id.
                                properties = AppStorage.ScreenConfigHandler.getButtonProperties(l.getButtonPropertiesId());
                                if (properties != null) {
                                    properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);

                                    screenEntity.getButtonList().add(button);

                                    properties.setDescribingPropertyId(l.getId());
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                                } else {
                                    // nove binduj
                                    List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(l.getNameOnScreen(), 6);
                                    try {
                                        // Takes the last name match. Any failure here, whether a
                                        // null list, an empty list or a null element, falls
                                        // through to creating a brand-new item button.
                                        properties = props.get(props.size() - 1);
                                        properties.setButtonVisualType(PexesoButtonProperties.ITEM);

                                    } catch (Exception ex) {
                                        // vytvoreni noveho buttonu
                                        //if boolean - be or false - long
                                        Random random = new Random();
                                        // The size is chosen at random between small and normal,
                                        // but a name on bill longer than 12 characters always gets
                                        // normal, so a 15-character name never gets the small
                                        // size. A null name throws and is caught; the item keeps
                                        // the random size and both its names become Test.
                                        boolean bool = random.nextBoolean();
                                        try {
                                            bool = l.getNameOnBill().length() > 12 ? false : bool;
                                        } catch (Exception exx) {
                                            l.setNameOnBill("Test");
                                            l.setNameOnScreen("Test");
                                        }

                                        ColorPalette itColor;
                                        try {
                                            // Theme 5 picks a random ITEMS_LADY colour; otherwise
                                            // a random shade of the item's group colour is used.
                                            // Any failure, such as a missing group, falls back to
                                            // a fully random colour.
                                            itColor = PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY)
                                                    : ColorPalette.getRandomItemColor(l.getGroup().getColor());
                                        } catch (Exception exxx) {
                                            itColor = ColorPalette.randomColor();
                                        }

                                        // The factory builds the button at automatic coordinates
                                        // with -1 as its third argument. Only its style is kept;
                                        // the button shown is rebuilt from that style below.
                                        PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(),
                                                itColor
                                                , -1, Coordinator.AUTO_COORDS, bool ? PexesoButton.getButtonSizeSmall() :
                                                        PexesoButton.getButtonSizeNormal(), l);



                                        button.getStyle().setDescribingPropertyId(l.getId());

                                        // The item is linked to the style's properties id and
                                        // updated through AppCache, and then the properties are
                                        // created in storage.
                                        l.setButtonPropertiesId(button.getStyle().getButtonPropertiesId());
                                        AppCache.PriceListItemHandler.update(l);


                                        AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());

                                        properties = button.getStyle();

                                    }


                                    // Shared tail for name-matched or newly created properties:
                                    // the button is built and added, and the properties are bound
                                    // to the item and saved.
                                    if (properties != null) {
                                        properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        PexesoButton btn = new PexesoButton(App.getContext(), properties);
                                        screenEntity.getButtonList().add(btn);
                                        properties.setDescribingPropertyId(l.getId());
                                        AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                                    }


                                }
                            }


                        }

                    }


                    // Subgroups follow the same three tiers with GROUP type, and their name
                    // lookups pass 8 where items pass 6.
                    List<Group> subGroups = AppStorage.GroupHandler.getSubGroups(g.getGroupID());
                    if (subGroups != null) {
                        // Subgroup buttons are appended after all item buttons of the group.
                        for (final Group gg : subGroups) {


                            PexesoButtonProperties properties4 =
                                    AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(gg.getGroupID(),
                                            PexesoButtonProperties.GROUP);
                            if (properties4 != null) {
                                properties4.setButtonVisualType(PexesoButtonProperties.GROUP);

                                // A direct GROUP match stores its id on the subgroup, and the
                                // subgroup is saved on a new thread.
                                gg.setButtonPropertiesId(properties4.getButtonPropertiesId());


                                Thread tr = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppStorage.GroupHandler.createOrUpdate(gg);
                                    }
                                });
                                tr.start();


                                PexesoButton button = new PexesoButton(App.getContext(), properties4);
                                screenEntity.getButtonList().add(button);
                            } else {


                                properties = AppStorage.ScreenConfigHandler.getButtonProperties(gg.getButtonPropertiesId());
                                if (properties != null) {
                                    properties.setButtonVisualType(PexesoButtonProperties.GROUP);
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);

                                    screenEntity.getButtonList().add(button);

                                    properties.setDescribingPropertyId(gg.getGroupID());
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                                } else {
                                    // nove binduj
                                    List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(gg.getName(), 8);
                                    try {
                                        properties = props.get(props.size() - 1);

                                    } catch (Exception ex) {
                                        // vytvoreni noveho buttonu

                                        PexesoButton button = MyCache.makeAGroupButton(gg);
                                        // makeAGroupButton sets a describing id only in its
                                        // createNewGroup branches; setting it here covers every
                                        // branch.
                                        button.getStyle().setDescribingPropertyId(gg.getGroupID());

                                        AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                        // The subgroup is linked to the new properties after they
                                        // are created, then updated through AppCache.
                                        gg.setButtonPropertiesId(button.getStyle().getId());
                                        AppCache.GroupHandler.update(gg);


                                        properties = button.getStyle();


                                    }




                                    if (properties != null) {
                                        properties.setButtonVisualType(PexesoButtonProperties.GROUP);

                                        // Theme 5 recolours only subgroup buttons that reach this
                                        // tail, meaning those found by name or newly made; buttons
                                        // from the first two tiers keep their stored colour.
                                        if (PrefUtils.getTheme() == 5)
                                            properties.setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));

                                        PexesoButton btn = new PexesoButton(App.getContext(), properties);
                                        screenEntity.getButtonList().add(btn);
                                        properties.setDescribingPropertyId(gg.getGroupID());
                                        AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                                    }





                                }
                            }



                        }
                    }



                    // As with sections, the group screen is stored even when it is empty.
                    screenEntity.setScreenId(g.getGroupID() + 20000);
                    ScreenConfigHandler.putScreen(screenEntity, g.getGroupID() + 20000);
                }



            }

            //tickets without group
            ScreenEntity screenEntity = new ScreenEntity();
            // Items with group id -1 and groups listed under -1 are collected into one screen
            // stored under 19999. This block runs only when the group list read above was not
            // null.
            List<PriceListItem> properties1 = AppStorage.PriceListItemHandler.getByGroupId(-1);
            if (properties1 != null) {
                for (final PriceListItem l : properties1) {

                    // Same three-tier resolution as for grouped items, including creation of a new
                    // item button when nothing matches.
                    PexesoButtonProperties properties4 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(l.getId(),
                                    PexesoButtonProperties.ITEM);
                    if (properties4 != null) {
                        properties4.setButtonVisualType(PexesoButtonProperties.ITEM);

                        l.setButtonPropertiesId(properties4.getButtonPropertiesId());



                        Thread tr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppStorage.PriceListItemHandler.createOrUpdate(l);
                            }
                        });
                        tr.start();


                        PexesoButton button = new PexesoButton(App.getContext(), properties4);
                        screenEntity.getButtonList().add(button);
                    } else {


                        PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonProperties(l.getButtonPropertiesId());
                        if (properties != null) {
                            properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                            PexesoButton button = new PexesoButton(App.getContext(), properties);

                            screenEntity.getButtonList().add(button);

                            properties.setDescribingPropertyId(l.getId());
                            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                        } else {
                            // nove binduj
                            List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(l.getNameOnScreen(), 6);
                            try {
                                properties = props.get(props.size() - 1);

                            } catch (Exception ex) {
                                // vytvoreni noveho buttonu
                                //if boolean - be or false - long
                                Random random = new Random();
                                boolean bool = random.nextBoolean();
                                try {
                                    bool = l.getNameOnBill().length() > 12 ? false : bool;
                                } catch (Exception exx) {
                                    l.setNameOnBill("Test");
                                    l.setNameOnScreen("Test");
                                }

                                ColorPalette itColor;
                                try {
                                    itColor = PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY)
                                            : ColorPalette.getRandomItemColor(l.getGroup().getColor());
                                } catch (Exception exxx) {
                                    itColor = ColorPalette.randomColor();
                                }

                                PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(),
                                        itColor
                                        , -1, Coordinator.AUTO_COORDS, bool ? PexesoButton.getButtonSizeSmall() :
                                                PexesoButton.getButtonSizeNormal(), l);



                                button.getStyle().setDescribingPropertyId(l.getId());


                                // Here the properties are created first, and only then is their id
                                // stored on the item and the item updated through AppCache.
                                AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                l.setButtonPropertiesId(button.getStyle().getButtonPropertiesId());
                                AppCache.PriceListItemHandler.update(l);
                                properties = button.getStyle();



                            }

                            if (properties != null) {
                                properties.setButtonVisualType(PexesoButtonProperties.ITEM);
                                PexesoButton btn = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(btn);
                                properties.setDescribingPropertyId(l.getId());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            }


                        }
                    }
                }
            }

            AppCache.GroupHandler.getSubGroup(null);


            // Groups returned as subgroups of -1 become group buttons on the same 19999 screen,
            // after the ungrouped items.
            List<Group> subGroups = AppStorage.GroupHandler.getSubGroups(-1);
            if (subGroups != null) {
                for (final Group gg : subGroups) {

                    PexesoButtonProperties properties4 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(gg.getGroupID(),
                                    PexesoButtonProperties.GROUP);
                    if (properties4 != null) {
                        properties4.setButtonVisualType(PexesoButtonProperties.GROUP);

                        gg.setButtonPropertiesId(properties4.getButtonPropertiesId());


                        Thread tr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppStorage.GroupHandler.createOrUpdate(gg);
                            }
                        });
                        tr.start();


                        PexesoButton button = new PexesoButton(App.getContext(), properties4);
                        screenEntity.getButtonList().add(button);
                    } else {


                        PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonProperties(gg.getButtonPropertiesId());
                        if (properties != null) {
                            properties.setButtonVisualType(PexesoButtonProperties.GROUP);
                            PexesoButton button = new PexesoButton(App.getContext(), properties);

                            screenEntity.getButtonList().add(button);

                            properties.setDescribingPropertyId(gg.getGroupID());
                            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);

                        } else {
                            // nove binduj
                            List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(gg.getName(), 8);
                            try {
                                properties = props.get(props.size() - 1);

                            } catch (Exception ex) {
                                // vytvoreni noveho buttonu
                                PexesoButton button = MyCache.makeAGroupButton(gg);
                                button.getStyle().setDescribingPropertyId(gg.getGroupID());

                                AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                gg.setButtonPropertiesId(button.getStyle().getId());
                                AppCache.GroupHandler.update(gg);


                                properties = button.getStyle();



                            }

                            if (properties != null) {
                                properties.setButtonVisualType(PexesoButtonProperties.GROUP);

                                // Theme 5 again recolours only name-matched or newly made group
                                // buttons.
                                if (PrefUtils.getTheme() == 5)
                                    properties.setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));


                                PexesoButton btn = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(btn);
                                properties.setDescribingPropertyId(gg.getGroupID());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            }


                        }
                    }
                }
            }


            //last free
            screenEntity.setScreenId(19999);
            // 19999 lies above 19998, so if this entry were missing, makeNewScreen would build it
            // through its group and item branch rather than from bills.
            ScreenConfigHandler.putScreen(screenEntity, 19999);


        }


        // Calculator groups and macros are rebuilt last, after all screens are cached.
        filForCal();
    }




    /**
     * Cache of screens and their buttons
     */
    public static final class ScreenConfigHandler {

        /**
         * Reload best
         * seller screen
         */
        public static void bestReload() {
            // Removes and rebuilds the best-seller screen under getsBestGroupId() + 20000; with
            // the default -2 that key is 19998.
            sScreen.remove(getsBestGroupId() + 20000);

            ScreenEntity screenEntity = new ScreenEntity();
            List<Group> groups = null;
            // Buttons come from subgroups of the best-seller group. Each uses GROUP properties by
            // id, then its stored properties id, then the last name match, and a subgroup with
            // none of these gets no button.
            groups = AppStorage.GroupHandler.getSubGroups(MyCache.getsBestGroupId());
            if (groups != null) {
                for (final Group g : groups) {
                    PexesoButtonProperties properties = null;

                    PexesoButtonProperties properties4 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(g.getGroupID(),
                                    PexesoButtonProperties.GROUP);
                    if (properties4 != null) {


                        // Unlike fillCache, the visual type is not forced on these properties, and
                        // nothing is saved back for a direct match.
                        PexesoButton button = new PexesoButton(App.getContext(), properties4);
                        screenEntity.getButtonList().add(button);
                    } else {

                        properties = AppStorage.ScreenConfigHandler.getButtonProperties(g.getButtonPropertiesId());
                        if (properties != null) {
                            PexesoButton button = new PexesoButton(App.getContext(), properties);

                            screenEntity.getButtonList().add(button);
                            properties.setDescribingPropertyId(g.getGroupID());
                            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                        } else {
                            // nove binduj
                            List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(g.getName(), 8);
                            try {
                                properties = props.get(props.size() - 1);
                            } catch (Exception ex) {

                            }

                            if (properties != null) {
                                PexesoButton button = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(button);
                                properties.setDescribingPropertyId(g.getGroupID());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            }
                        }
                    }



                }
            }
            // The entry is stored, and then bestReload2 removes and rebuilds the same key. After
            // bestReload returns, the screen therefore holds the item buttons built there.
            sScreen.put(getsBestGroupId() + 20000, screenEntity);
            bestReload2();

        }

        /**
         * reload best seller screen 2
         */
        public static void bestReload2() {
            sScreen.remove(getsBestGroupId() + 20000);

            ScreenEntity screenEntity = new ScreenEntity();
            List<PriceListItem> groups = null;
            // Each best-selling item tries favourite properties, then its stored properties id,
            // then the last name match. As a last resort it copies its regular ITEM properties
            // into a new favourite record.
            groups = AppStorage.PriceListItemHandler.getBestSellers();
            if (groups != null) {
                for (final PriceListItem g : groups) {
                    PexesoButtonProperties properties = null;

                    PexesoButtonProperties properties4 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillIdFavorite(g.getId(),
                                    PexesoButtonProperties.ITEM);
                    if (properties4 != null) {

                        properties4.setButtonVisualType(PexesoButtonProperties.ITEM);
                        PexesoButton button = new PexesoButton(App.getContext(), properties4);
                        screenEntity.getButtonList().add(button);
                    } else {

                        properties = AppStorage.ScreenConfigHandler.getButtonProperties(g.getButtonPropertiesId());
                        if (properties != null) {

                            properties.setButtonVisualType(PexesoButtonProperties.ITEM);

                            PexesoButton button = new PexesoButton(App.getContext(), properties);

                            screenEntity.getButtonList().add(button);
                            properties.setDescribingPropertyId(g.getId());
                            AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                        } else {
                            // nove binduj
                            List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(g.getNameOnScreen(), 6);
                            try {
                                properties = props.get(props.size() - 1);
                            } catch (Exception ex) {

                            }

                            if (properties != null) {
                                properties.setButtonVisualType(PexesoButtonProperties.ITEM);


                                PexesoButton button = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(button);
                                properties.setDescribingPropertyId(g.getId());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            } else {


                                // Reached only when no other properties are found; an item without
                                // even regular ITEM properties is left off the screen.
                                PexesoButtonProperties properties4d =
                                        AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(g.getId(),
                                                PexesoButtonProperties.ITEM);
                                if (properties4d != null) {
                                    properties4d.setButtonVisualType(PexesoButtonProperties.ITEM);


                                    PexesoButtonProperties newp = new PexesoButtonProperties();

                                    newp.setDescribingPropertyId(-1);
                                    newp.setAppType(PrefUtils.getAppType());
                                    newp.setDeleted(false);
                                    newp.setAlpha(properties4d.getAlpha());
                                    newp.setBackgroundColor(properties4d.getBackgroundColorRAW());
                                    newp.setTextColor(properties4d.getTextColor());
                                    newp.setCoords(properties4d.getCoords());
                                    newp.setCoordsVertical(properties4d.getCoordsVertical());
                                    newp.setSize(properties4d.getSize());
                                    newp.setImage(properties4d.getImage());
                                    newp.setText(properties4d.getText());
                                    newp.setDescription(properties4d.getDescription());
                                    newp.setRelativeText(properties4d.getRelativeText());
                                    newp.setAction(properties4d.getAction());
                                    newp.setType(properties4d.getType());
                                    newp.setConfig(properties4d.getConfig());
                                    newp.setCanDrag(properties4d.canDrag());
                                    newp.setVisible(properties4d.isVisible());
                                    newp.setButtonVisualType(PexesoButtonProperties.ITEM);
                                    newp.setSerializable(properties4d.isSerializable());
                                    newp.setmPermanet(properties4d.ismPermanet());
                                    newp.setReservation(properties4d.getReservation());
                                    newp.setmOnlyInDays(properties4d.ismOnlyInDays());
                                    newp.setmDny(properties4d.getmDny());
                                    newp.setmTimeFrom(properties4d.getmTimeFrom());
                                    newp.setmTimeTo(properties4d.getmTimeTo());
                                    newp.setFavourite(g.getId());
                                    // The copy is saved to storage and its button is added
                                    // directly; its describing id stays -1 as set above.
                                    AppStorage.ScreenConfigHandler.createButtonProperties(newp);
                                    PexesoButton button = new PexesoButton(App.getContext(), newp);
                                    screenEntity.getButtonList().add(button);

                                }

                            }
                        }
                    }

                }
            }
            sScreen.put(getsBestGroupId() + 20000, screenEntity);

        }


        /**
         * Put entity
         */
        public static void putScreen(ScreenEntity screen, int key) {
            try {
                // ConcurrentHashMap rejects null values, so a null screen throws inside put. The
                // exception is swallowed and the key stays unchanged.
                sScreen.put(key, screen);
            } catch (Exception ex) {

            }
        }


        /**
         * Gets screen.
         */
        public static List<PexesoButtonProperties> getScreen(int name) {
            // Returns the styles, not the buttons, in a new list on each call. An unknown key
            // gives an empty list and, unlike getScreenn, does not build the screen.
            List<PexesoButtonProperties> r = new ArrayList<>();
            ScreenEntity screenEntity = sScreen.get(name);
            if (screenEntity != null) {
                for (PexesoButton b : screenEntity.getButtonList()) {
                    r.add(b.getStyle());
                }
            }
            return r;
        }

        /**
         * get screen
         */
        public static ScreenEntity getScreenn(int screenId) {
            // Lazily builds a missing screen through makeNewScreen and reads it back from the map,
            // so the caller gets the cached instance.
            ScreenEntity screenEntity = sScreen.get(screenId);
            if (screenEntity == null) {
                makeNewScreen(screenId);
                screenEntity = sScreen.get(screenId);
            }
            return screenEntity;
        }


        /**
         * Create new screen
         */
        private static void makeNewScreen(int screenId) {
            //create new
            ScreenEntity screenEntity = new ScreenEntity();
            // Keys above 19998 (19999 and the group keys from 20000 up) are built from groups and
            // items assigned to that screen; lower keys are built from bills. For example, 10003
            // takes the bill branch and 20007 the group branch.
            if (screenId > 19998) {
                List<Group> groups = null;
                groups = AppStorage.GroupHandler.getGroupByScreen(screenId);
                if (groups != null) {
                    /**
                     * groups
                     */
                    for (final Group g : groups) {
                        PexesoButtonProperties properties = null;

                        PexesoButtonProperties properties4 =
                                AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(g.getGroupID(),
                                        PexesoButtonProperties.GROUP);
                        // Groups and items resolve properties by id, then by stored id, then by
                        // the last name match, and no new properties are created. Anything
                        // unresolved is left out.
                        if (properties4 != null) {


                            PexesoButton button = new PexesoButton(App.getContext(), properties4);
                            screenEntity.getButtonList().add(button);
                        } else {

                            properties = AppStorage.ScreenConfigHandler.getButtonProperties(g.getButtonPropertiesId());
                            if (properties != null) {
                                PexesoButton button = new PexesoButton(App.getContext(), properties);

                                screenEntity.getButtonList().add(button);
                                properties.setDescribingPropertyId(g.getGroupID());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            } else {
                                // nove binduj
                                List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(g.getName(), 8);
                                try {
                                    properties = props.get(props.size() - 1);
                                } catch (Exception ex) {

                                }

                                if (properties != null) {
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);
                                    screenEntity.getButtonList().add(button);
                                    properties.setDescribingPropertyId(g.getGroupID());
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                                }
                            }
                        }



                    }
                }

                /**
                 * price list items
                 */

                List<PriceListItem> tickets = AppStorage.PriceListItemHandler.getByGroupIdScreen(screenId);
                if (tickets != null) {
                    for (final PriceListItem t : tickets) {

                        PexesoButtonProperties properties2 =
                                AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(t.getId(),
                                        PexesoButtonProperties.ITEM);
                        if (properties2 != null) {


                            PexesoButton button = new PexesoButton(App.getContext(), properties2);
                            screenEntity.getButtonList().add(button);
                        } else {

                            PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonProperties(t.getButtonPropertiesId());
                            if (properties != null) {
                                PexesoButton button = new PexesoButton(App.getContext(), properties);

                                screenEntity.getButtonList().add(button);
                                properties.setDescribingPropertyId(t.getId());
                                AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                            } else {
                                // nove binduj
                                List<PexesoButtonProperties> props = AppStorage.ScreenConfigHandler.getButtonPropertiByName(t.getNameOnScreen(), 6);
                                try {
                                    properties = props.get(props.size() - 1);
                                } catch (Exception ex) {

                                }

                                if (properties != null) {
                                    PexesoButton button = new PexesoButton(App.getContext(), properties);
                                    screenEntity.getButtonList().add(button);
                                    properties.setDescribingPropertyId(t.getId());
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                                }
                            }
                        }



                    }
                }

            } else {
                // Bill screens mirror fillCache's three tiers, but visibility is not checked and
                // the visual type is not forced. A newly created bill button keeps the factory's
                // size and colour.
                List<Bill> billForMenu = AppStorage.BillHandler.allBillByScreenId(screenId);
                if (billForMenu != null) {
                    for (Bill bill : billForMenu) {
                        PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(bill.getBillID());
                        if (properties != null) {
                            PexesoButton button = new PexesoButton(App.getContext(), properties);
                            screenEntity.getButtonList().add(button);
                        } else {
                            properties = AppStorage.ScreenConfigHandler.getButtonPropertiesById(bill.getButtonPropertiesId());
                            if (properties != null) {
                                PexesoButton button = new PexesoButton(App.getContext(), properties);
                                screenEntity.getButtonList().add(button);
                                bill.setButtonPropertiesId(properties.getId());

                                AppStorage.BillHandler.createOrUpdate(bill);


                            } else {
                                // no stored properties, create a new bill button
                                PexesoButton button = PexesoButtonFactory.newBillButton(App.getContext(),
                                        Coordinator.AUTO_COORDS, bill);
                                button.getStyle().setDescription(BillingUtils.convert(bill.getConfirmedMoney()));
                                button.getStyle().setSerializable(true);
                                button.getStyle().setmPermanet(bill.isPermanent());
                                button.getStyle().setDescribingPropertyId(bill.getBillID());
                                AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                try {
                                    bill.setButtonPropertiesId(button.getStyle().getId());
                                    AppStorage.BillHandler.createOrUpdate(bill);
                                } catch (Exception ex) {

                                }
                                screenEntity.getButtonList().add(button);
                            }
                        }
                    }
                }
            }
            // The built screen is cached even when empty, so getScreenn returns it without
            // rebuilding next time.
            screenEntity.setScreenId(screenId);
            MyCache.ScreenConfigHandler.putScreen(screenEntity, screenId);
        }

        /**
         * Gets screen.
         */
        public static List<PexesoButtonProperties> getScreen(String name) {
            List<PexesoButtonProperties> r = new ArrayList<>();
            int parsedInt;
            try {
                // Non-numeric names yield an empty list: "20007" reads key 20007, while "abc"
                // returns no buttons. Like the int overload, it never builds a missing screen.
                parsedInt = Integer.parseInt(name);
            } catch (NumberFormatException ex) {
                return new ArrayList<>();
            }
            ScreenEntity screenEntity = sScreen.get(parsedInt);
            if (screenEntity != null) {
                for (PexesoButton b : screenEntity.getButtonList()) {
                    r.add(b.getStyle());
                }
            }
            return r;
        }

        /**
         * Add button to screen entity.
         */
        public static void addButton(int screenId, PexesoButton b) {
            // The screen must already be cached; for a missing key s is null and the call throws.
            // The put re-stores the same entity, which was already changed in place.
            ScreenEntity s = sScreen.get(screenId);
            s.getButtonList().add(b);
            sScreen.put(screenId, s);
        }


        /**
         * same vith  list
         */
        public static void addButtons(int s, Collection<PexesoButton> b) {
            for (PexesoButton bb : b) {
                // Only buttons whose style is serializable are added, in the collection's
                // iteration order; the others are skipped.
                if (bb.getStyle().isSerializable()) {
                    addButton(s, bb);
                }

            }
        }

        /**
         * same as
         * list
         */
        public static void updateScreen(int n, List<PexesoButton> uis) {

            // Copies the list so that later changes to uis do not affect the styles collected
            // here. Persistence happens synchronously in updateScreenn.
            List<PexesoButton> filtered = new ArrayList<>(uis);

            List<PexesoButtonProperties> updates = new ArrayList<>();
            for (PexesoButton b : filtered) {
                updates.add(b.getStyle());
            }
            updateScreenn(n, updates);


        }

        /**
         * same as list
         */
        public static void updateScreenn(int n, List<PexesoButtonProperties> updates) {
            // Replaces the screen with fresh PexesoButton instances built from the given
            // properties, so the caller's button objects are not kept. Storage is written
            // afterwards on the calling thread.
            sScreen.remove(n);

            ScreenEntity screenEntity = new ScreenEntity();
            screenEntity.setScreenId(n);
            for (PexesoButtonProperties b : updates) {
                PexesoButton button = new PexesoButton(App.getContext(), b);
                screenEntity.getButtonList().add(button);

            }


            sScreen.put(n, screenEntity);


            AppStorage.ScreenConfigHandler.updateScreen(updates);

        }


        /**
         * Update screen same for list
         * update price
         */
        public static void updateScreennForPriceUp(int n, List<PexesoButton> uis) {
            // Unlike updateScreenn, this caches the caller's button instances themselves, so later
            // changes to those buttons show in the cache.
            sScreen.remove(n);

            ScreenEntity screenEntity = new ScreenEntity();
            screenEntity.setScreenId(n);

            // Styles are collected in the same order as the buttons, so storage receives them in
            // screen order.
            List<PexesoButtonProperties> updates = new ArrayList<>();
            for (PexesoButton b : uis) {

                screenEntity.getButtonList().add(b);

                updates.add(b.getStyle());

            }
            sScreen.put(n, screenEntity);


            AppStorage.ScreenConfigHandler.updateScreen(updates);
        }

        /**
         * reser cache
         */
        public static void reloadCache() {
            // Empties all screens and reloads synchronously. Sub-bills and calculator data are
            // reloaded as well, since fillCache covers them.
            dropAllScreens();
            fillCache();
        }


        /**
         * Asysn create update
         */
        public static void updateScreenAsync(final int screenId, Collection<PexesoButton> buttons) {

            // The cache is updated at once with the given button instances, and storage is written
            // on a new thread. Cache reads can therefore see the new screen before storage does.
            List<PexesoButton> filtered = new ArrayList<>(buttons);

            final List<PexesoButtonProperties> updates = new ArrayList<>();
            for (PexesoButton b : filtered) {
                updates.add(b.getStyle());
            }


            sScreen.remove(screenId);

            ScreenEntity screenEntity = new ScreenEntity();
            screenEntity.setScreenId(screenId);
            // The entity receives the copied list, so later changes to the caller's collection do
            // not alter the cached screen.
            screenEntity.setButtonList(filtered);

            sScreen.put(screenId, screenEntity);


            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStorage.ScreenConfigHandler.updateScreen(updates);
                }
            });
            t.start();


        }


        /**
         * Update screen
         */
        public static void updateScreenAsync(final int screenId, final List<PexesoButtonProperties> buttons) {


            // Fresh buttons are built from the properties. The same properties list is written on
            // a new thread, so the caller should not change it afterwards.
            sScreen.remove(screenId);

            ScreenEntity screenEntity = new ScreenEntity();
            screenEntity.setScreenId(screenId);
            for (PexesoButtonProperties b : buttons) {
                PexesoButton button = new PexesoButton(App.getContext(), b);
                screenEntity.getButtonList().add(button);
            }
            sScreen.put(screenId, screenEntity);


            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    AppStorage.ScreenConfigHandler.updateScreen(buttons);
                }
            });
            t.start();


        }


        /**
         * update bill edit
         */
        public static void updateScreenBillEdit(int n, List<PexesoButtonProperties> updates) {
            // Same steps as updateScreenn: the screen is rebuilt from the properties and storage
            // is updated synchronously.
            sScreen.remove(n);

            ScreenEntity screenEntity = new ScreenEntity();
            screenEntity.setScreenId(n);
            for (PexesoButtonProperties b : updates) {
                PexesoButton button = new PexesoButton(App.getContext(), b);
                screenEntity.getButtonList().add(button);
            }
            sScreen.put(n, screenEntity);


            AppStorage.ScreenConfigHandler.updateScreen(updates);


        }

        /**
         * Create button
         * for bill
         */
        public static void createButtonProperties(PexesoButton button, Bill bill) {
            // Only storage and the bill are touched; the cached screen is not updated here.
            AppStorage.ScreenConfigHandler.createButtonProperties(button);
            bill.setButtonPropertiesIdButton(button);
            AppCache.BillHandler.update(bill);
        }

        /**
         * Updates the bill's button and the cached screen
         */
        public static void updateButtonProperties(PexesoButton newButton, Bill bill) {
            // Saves the properties, links and updates the bill, then swaps the button in the
            // bill's cached screen; a screen missing from the cache is skipped.
            AppStorage.ScreenConfigHandler.updateButtonProperties(newButton);
            bill.setButtonPropertiesIdButton(newButton);
            AppCache.BillHandler.update(bill);

            // The screen is found through the screen id recorded on the bill, so only that screen
            // is patched.
            ScreenEntity screenEntity = sScreen.get(bill.getScreenID());
            List<PexesoButton> collection = new ArrayList<>();
            if (screenEntity != null && screenEntity.getButtonList() != null) {

                for (PexesoButton bb : screenEntity.getButtonList()) {
                    // Every button on the screen whose describing id equals the bill id is
                    // replaced by newButton, whatever its type; the other buttons keep their
                    // order.
                    if (bb.getStyle().getDescribingPropertyId() == bill.getBillID()) {
                        bb = newButton;
                    }
                    collection.add(bb);
                }
                // The entity is refilled in place, so any holder of this entity sees the new
                // buttons too.
                screenEntity.getButtonList().clear();
                screenEntity.getButtonList().addAll(collection);


                sScreen.remove(bill.getScreenID());

                sScreen.put(bill.getScreenID(), screenEntity);
            }

        }


        /**
         * Updates the price list item's button
         * and the cached screen
         */
        public static void updateButtonProperties(PexesoButton newButton, PriceListItem item) {
            // Same steps as the bill overload, but the item's screen must be cached. A missing
            // screen makes screenEntity null, and the loop throws after storage has already been
            // updated.
            AppStorage.ScreenConfigHandler.updateButtonProperties(newButton);
            item.setButtonPropertiesIdButton(newButton);
            AppCache.PriceListItemHandler.update(item);


            ScreenEntity screenEntity = sScreen.get(item.getScreenID());
            List<PexesoButton> collection = new ArrayList<>();
            for (PexesoButton bb : screenEntity.getButtonList()) {
                if (bb.getStyle().getDescribingPropertyId() == item.getId()) {
                    bb = newButton;
                }
                collection.add(bb);
            }
            screenEntity.getButtonList().clear();
            screenEntity.getButtonList().addAll(collection);


            sScreen.remove(item.getScreenID());
            sScreen.put(item.getScreenID(), screenEntity);

        }

        /**
         * Updates the group's button and the cached screen
         */
        public static void updateButtonProperties(PexesoButton newButton,
                                                  Group group) {
            AppStorage.ScreenConfigHandler.updateButtonProperties(newButton);
            group.setButtonPropertiesIdButton(newButton);
            AppCache.GroupHandler.update(group);


            // As for items, the group's screen must be cached, or this throws after the storage
            // writes.
            ScreenEntity screenEntity = sScreen.get(group.getScreenID());
            List<PexesoButton> collection = new ArrayList<>();

            for (PexesoButton bb : screenEntity.getButtonList()) {
                if (bb.getStyle().getDescribingPropertyId() == group.getGroupID()) {
                    bb = newButton;
                }
                collection.add(bb);
            }
            screenEntity.getButtonList().clear();
            screenEntity.getButtonList().addAll(collection);


            sScreen.remove(group.getScreenID());
            sScreen.put(group.getScreenID(), screenEntity);
        }

        /**
         * Update button for
         * properties
         */
        public static void updateButtonPropertiesBill(PexesoButtonProperties newProperties) {
            // Finds the bill by the properties' own id, whereas the item and group variants below
            // look up by describing id.
            Bill b = AppStorage.BillHandler.getBillByPropertiesID(newProperties.getId());
            updateButtonProperties(new PexesoButton(App.getContext(), newProperties), b);
        }

        /**
         * Looks up the item by the properties' describing id and delegates to the item overload,
         * so the item's screen must be cached.
         */
        public static void updateButtonPropertiesPLI(PexesoButtonProperties newProperties) {
            PriceListItem pli = AppStorage.PriceListItemHandler.getItem(newProperties.getDescribingPropertyId());
            updateButtonProperties(new PexesoButton(App.getContext(), newProperties), pli);
        }


        /**
         * Looks up the group by describing id and delegates to the group overload, which also
         * needs the group's screen cached.
         */
        public static void updateButtonPropertiesGroup(PexesoButtonProperties newProperties) {
            Group g = AppStorage.GroupHandler.getGroup(newProperties.getDescribingPropertyId());
            updateButtonProperties(new PexesoButton(App.getContext(), newProperties), g);
        }


        /**
         * Create properties updated
         */
        public static void createButtonProperties(PexesoButtonProperties newProperties, Bill bill) {
            // The describing id is set before creation so that the stored record is bound to the
            // bill. The bill is then updated through AppStorage, not AppCache, and no screen is
            // touched.
            newProperties.setDescribingPropertyId(bill.getBillID());
            AppStorage.ScreenConfigHandler.createButtonProperties(newProperties);
            bill.setButtonPropertiesId(newProperties.getButtonPropertiesId());
            AppStorage.BillHandler.update(bill);
        }

        /**
         * Drop screen.
         */
        public static void dropScreen(int r) {
            // Only the cache entry is removed; the next getScreenn for this key rebuilds it from
            // storage.
            sScreen.remove(r);
        }


        /**
         * Collects buttons of all screens.
         */
        public static List<PexesoButton> getAllScreens() {
            // Flattens every cached screen's buttons into one new list; the order follows the
            // map's iteration and is not defined.
            List<PexesoButton> r = new ArrayList<>();
            for (ScreenEntity s : sScreen.values()) {
                r.addAll(s.getButtonList());
            }
            return r;


        }

        /**
         * Cleans everything.
         */
        public static void dropAllScreens() {
            // Clears and then replaces the map, so anyone holding the old map reference sees it
            // emptied.
            sScreen.clear();
            sScreen = new ConcurrentHashMap<>();
        }

        /**
         * update items color
         */
        public static void updateItemsColor(Group group) {
            // The group screen key is 20000 plus the group id, so group 7 gives 20007; getScreenn
            // builds the screen if it is missing.
            int screenId = 20000 + group.getGroupID();
            ScreenEntity entity = getScreenn(screenId);
            if (entity != null) {
                List<PexesoButton> items = new ArrayList<PexesoButton>();
                for (PexesoButton button : entity.getButtonList()) {
                    if (button.getStyle().isPriceListItemButton()) {
                        // Only price-list-item buttons are recoloured, each with its own random
                        // shade of the group colour; all other buttons pass through unchanged.
                        button.getStyle().setBackgroundColor(ColorPalette.getRandomItemColor(group.getColor()));
                    }
                    items.add(button);
                }
                // A List<PexesoButton> argument matches only the Collection overload. The cache
                // keeps these same button instances, and storage is written on a new thread.
                updateScreenAsync(screenId, items);
            }
        }

        /***
         * Read and save properties to cache
         */
        public static void updateScreen(int screenId, int selectedScreenID) {
            // Rebuilds the screen strictly from stored properties: bills by bill id, then items
            // and groups by id and type. Entries without properties are left out, and nothing new
            // is created.
            dropScreen(screenId);
            ScreenEntity screenEntity = new ScreenEntity();
            List<Bill> billForMenu = AppStorage.BillHandler.allBillByScreenId(screenId);
            if (billForMenu != null) {
                for (Bill bill : billForMenu) {
                    PexesoButtonProperties properties = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(bill.getBillID());
                    if (properties != null) {
                        PexesoButton button = new PexesoButton(App.getContext(), properties);
                        screenEntity.getButtonList().add(button);
                    }
                }
            }

            List<PriceListItem> priceListItems = AppStorage.PriceListItemHandler.getByGroupIdScreen(screenId);
            if (priceListItems != null) {
                for (final PriceListItem s : priceListItems) {
                    PexesoButtonProperties properties1 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(s.getId(),
                                    PexesoButtonProperties.ITEM);
                    if (properties1 != null) {


                        PexesoButton button = new PexesoButton(App.getContext(), properties1);
                        screenEntity.getButtonList().add(button);
                    }


                }
            }


            List<Group> groups = null;
            groups = AppStorage.GroupHandler.getGroupsByScreenId(screenId);
            if (groups != null) {
                for (final Group g : groups) {
                    PexesoButtonProperties properties4 =
                            AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(g.getGroupID(),
                                    PexesoButtonProperties.GROUP);
                    if (properties4 != null) {


                        PexesoButton button = new PexesoButton(App.getContext(), properties4);
                        screenEntity.getButtonList().add(button);
                    }
                }
            }

            // The rebuilt screen replaces the dropped one even when it ends up empty.
            screenEntity.setScreenId(screenId);
            MyCache.ScreenConfigHandler.putScreen(screenEntity, screenId);


        }

    }


    /**
     * Creates a button for the group,
     * styled by the group's name
     */
    public static PexesoButton makeAGroupButton(Group group) {

        // The group name is compared with localized string resources, so it matches only names in
        // the current locale. The first match wins, and a null name throws.
        Context context = App.getContext();

        if (group.getName().equals(context.getString(R.string.gastro_group_food))) {
            // Known food and drink names use createNewGroup with a fixed colour, drawable and
            // size; theme 5 replaces the colour with a random ITEMS_LADY one.
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_TURQUOISE, R.drawable.new_0027, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_alcohol))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED, R.drawable.new_0049, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_non_alcoholic))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED, R.drawable.new_0044, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_beer))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED, R.drawable.new_0052, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_appetizer))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA, R.drawable.new_0043, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_deserts))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA, R.drawable.new_0038, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_side_dish))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE, R.drawable.new_0054, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_soups))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE, R.drawable.new_0037, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_salats))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA, R.drawable.new_0039, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_pizza))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_TURQUOISE, R.drawable.new_0041, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_coffee))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED, R.drawable.new_0047, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_specialities))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_TURQUOISE, R.drawable.new_0042, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal());
        }
        if (group.getName().equals(context.getString(R.string.gastro_group_sundaes))) {
            return createNewGroup(group, PrefUtils.getTheme() == 5 ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE, R.drawable.new_0057, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall());
        }

        // Known clothing names use createNewGroupButton with a size and colour but no drawable.
        if (group.getName().equals(context.getString(R.string.shop_group_shirts))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_tees))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_pants))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_boots))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_TURQUOISE));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_swimsuits))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LEMON));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_sweatshirts))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED));
        }

        if (group.getName().equals(context.getString(R.string.shop_group_sunglasses))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_TURQUOISE));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_watches))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LAVENDER));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_coats))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LIME));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_accessories))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LAVENDER));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_suits))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_bathrobes))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_sweaters))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LAVENDER));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_dresses))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LIME));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_jewelry))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_MAGENTA));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_hats))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LEMON));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_belts))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_LIME));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_wallets))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_ORANGE));
        }
        if (group.getName().equals(context.getString(R.string.shop_group_hangbags))) {
            return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                    ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED));
        }

        // Any other name gets a small button in GROUP_RED, or a random ITEMS_LADY colour under
        // theme 5.
        return createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), (PrefUtils.getTheme() == 5
                ? ColorPalette.random(ColorPalette.ITEMS_LADY) : ColorPalette.GROUP_RED));
    }

    /**
     * Create group button
     */
    private static PexesoButton createNewGroupButton(Group group, Point size, ColorPalette groupColor) {
        // Delegates to the factory with an action from ActionFactory.UI.createGroup. The
        // describing id is not set here, so callers set it themselves, as fillCache does.
        return PexesoButtonFactory.newGroupButtonPersonal(App.getContext(), group, size, groupColor,
                ActionFactory.UI.createGroup(group));

    }


    /**
     * Create action for group
     */
    private static PexesoButton createNewGroup(Group group, ColorPalette groupColor, int drawableId, Point coordinator, Point size) {
        // Builds the button with the group name as text, an empty second string and the group
        // action, then binds it to the group by describing id.
        PexesoButton b = PexesoButtonFactory.newGroupButton(App.getContext(), groupColor, drawableId, coordinator, size, group
                .getName(), "", ActionFactory.UI.createGroup(group));

        b.getStyle().setDescribingPropertyId(group.getGroupID());

        return b;


    }


}
