/*
 * Builds a grid of buttons for a screen hosted by PexesoActivity, after working out which bill is
 * current and showing it in the top bar. onCreateView inflates the pane, resolves the bill id and
 * creates the HierarchyOfButtons. onViewCreated posts onLoaded, which sets the left-pane offsets
 * and calls renderPexesoScreen to add the central panel, the defaults or the saved buttons, and
 * then redraw. Subclasses supply loadDefaults, loadCenter and getScreenConfigId, and call
 * withoutCentralPanel or redrawCentralPanel beforehand to steer the central panel. The current
 * bill, the pending billAction and loadDef are static, so every instance shares them.
 */
package cz.fenviren.ecoparkingcz.ui.base;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.listener.RightPaneListener;
import cz.fenviren.ecoparkingcz.ui.listener.view.HierarchyListener;
import cz.fenviren.ecoparkingcz.ui.view.HierarchyOfButtons;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import cz.fenviren.ecoparkingcz.ui.view.helper.GridCoordsView;
import cz.fenviren.ecoparkingcz.ui.view.helper.PointO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Základní  Fragment, naplní se tlačítky. Funguje pod {@link PexesoActivity}.
 * <p/>
 */
public abstract class PexesoBaseFragment extends BaseFragment implements RightPaneListener, HierarchyListener {

    public static final String TAG = PexesoBaseFragment.class.getSimpleName();
    /**
     * Pending action whose "bill_id" overrides the bill id in the next onCreateView; it is set to
     * null once read, so it applies to one fragment only.
     */
    public static Action billAction;
    private ViewGroup mGridLayout;
    /**
     * A current {@link Bill}
     */
    protected static Bill mActualBill;
    /**
     * Static and shared by all instances: set to true when the last render found no stored buttons
     * and fell back to loadDefaults, and to false when saved buttons existed.
     */
    private static boolean loadDef = true;
    protected HierarchyOfButtons mHierarchyOfButtons;
    /**
     * Bill id resolved in onCreateView; -1 means no bill was found.
     */
    int billId;
    /**
     * Cleared by withoutCentralPanel; while true, renderPexesoScreen adds the central panel and
     * fills it through loadCenter.
     */
    private boolean mRenderCentralPanel = true;
    /**
     * Set by redrawCentralPanel(); renderPexesoScreen then removes and re-adds the central panel
     * once and clears the flag.
     */
    private boolean mRerenderCentralPanel = false;
    /**
     * While true, setProperties places buttons relative to CenterPanel.mCoords, marks them not
     * draggable and not serializable, and persists nothing, instead of giving them a grid slot.
     */
    private boolean mAddingToCenter;
    private ViewGroup mRightPaneLayout;
    /**
     * Coordinate raster overlay, shown only in move mode through setVisibilityOfCoords.
     */
    private GridCoordsView mViewGroupOfGridCoords;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_right_pane, container, false);
        // With attachToRoot true, inflate returns the root it was given, so mGridLayout is
        // contentView itself with the grid layout added as a child; that is the view returned at
        // the end.
        mGridLayout = (ViewGroup) inflater.inflate(R.layout.view_grid_layout, contentView, true);
        mViewGroupOfGridCoords = (GridCoordsView) contentView.findViewById(R.id.rasterView);
        mRightPaneLayout = (ViewGroup) contentView.findViewById(R.id.rightPaneLayout);


        // Bill id precedence, where the last writer wins: the "bill_id" argument, then the
        // activity's ID_bill in personal mode, then a pending billAction. For example, argument 5
        // and billAction 9 give 9.
        Bundle receivedIntent = getArguments();
        // Nastavi topbar
        getPexesoActivity().setTopBarVisible(PrefUtils.isUserLogged());

        // zjisti id faktury
        billId = -1; // vychozi hodnota
        if (receivedIntent != null) {
            billId = receivedIntent.getInt("bill_id", -1);
            // The activity's static bill id replaces the argument only when arguments exist and
            // the activity reports personal mode.
            if(PexesoActivity.getRunningInstance().getPersonal())
                {
                billId=PexesoActivity.ID_bill;
                }
        }

        if (billAction != null) {
            billId = billAction.getInt("bill_id", -1);
            billAction = null;
        }

        // With a bill id, the bill is read from storage. If it is missing, the section comes from
        // the "section_id" argument, or else from a permanent bill built from the current button.
        // If that fails, the first stored section is used, or a new "Admin" section is created.
        if (billId != -1) {
            setmActualBill(AppStorage.BillHandler.getBill(billId));
            Section section;
            if (getmActualBill() == null) {
                // getInt without a default returns 0 for a missing key, so the lookup then asks
                // for section 0.
                section = receivedIntent == null ? null : AppStorage.SectionHandler.getSection(receivedIntent.getInt("section_id"));
                if (section == null) {
                    try {
                        buildPermanentBill(billId);
                        // If buildPermanentBill leaves no current bill and there is no default bill,
                        // getmActualBill returns null and this line throws, which lands in the
                        // fallback below.
                        section = AppStorage.SectionHandler.getSection(getmActualBill().getSectionID());
                    } catch (Exception woops) {
                        section = null;
                        List<Section> sections = AppStorage.SectionHandler.getAll();
                        // With no sections stored, an "Admin" section is saved and the list is
                        // read again to pick the stored entry by name. If the name search finds
                        // none, the unsaved object is used.
                        if (sections == null || sections.isEmpty()) {
                            // Vše je ztraceno, dá nú tu alespoň třídu admin
                            Section pexeso_admin = new Section();
                            pexeso_admin.setName("Admin");
                            pexeso_admin.setDeleted(false);
                            pexeso_admin.setAppType(PrefUtils.getAppType());

                            AppStorage.SectionHandler.createOrUpdate(pexeso_admin);
                            for (Section sectionItem : AppStorage.SectionHandler.getAll()) {
                                if (sectionItem.getName().equals("Admin")) {
                                    section = sectionItem;
                                }
                            }
                            if (section == null) section = pexeso_admin;
                        } else {
                            section = sections.get(0);
                        }


                    }
                }
            } else {
                // The bill was found, so its own section id decides the section; a null section is
                // handled when the top bar is filled.
                section = AppStorage.SectionHandler.getSection(getmActualBill().getSectionID());
            }

            // The top bar is filled only for a logged-in user; a missing section or bill shows an
            // empty name.
            if (PrefUtils.isUserLogged()) { // Uživatel je přihlašen
                PexesoActivity pexesoActivity = getPexesoActivity();
                String section_name = section == null ? "" : section.getName();

                String user_name = PrefUtils.getLoggedUser().getName();

                // Reads the field directly rather than getmActualBill, so no default bill is
                // loaded just for the top bar.
                String bill_name = mActualBill != null ? mActualBill.getName() : "";
                pexesoActivity.setTopBar(user_name, section_name, bill_name);
            }
        } else if (IntentUtils.active) {
            if (PexesoActivity.getIdCustomers() != -1)
                mActualBill = AppStorage.BillHandler.getBillOld(PexesoActivity.getIdCustomers());
        }


        // The hierarchy lives in the gridPlace view; this fragment is its listener, and the
        // concrete subclass is passed along with it.
        mHierarchyOfButtons = new HierarchyOfButtons((ViewGroup) contentView.findViewById(R.id.gridPlace), this, getClass());

        // The raster overlay stays hidden until canDrag turns move mode on.
        setVisibilityOfCoords(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mGridLayout.setSystemUiVisibility(View.GONE);
        } else {
            // From KitKat on, the grid requests sticky immersive mode with the navigation bar
            // hidden.
            mGridLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }


        return mGridLayout;
    }

    /**
     * Creates a permanent bill from the activity's current button: the bill id is the button
     * action's id, the name is the button's relative text, and the bill is added to AppCache.
     * mActualBill is then read from AppStorage by the properties' own id, not by the action id,
     * and may be null.
     */
    private void buildPermanentBill(int billId) {


        PexesoButtonProperties buttonProperties = PexesoActivity.getmButtonPropeties();
        int id = buttonProperties.getId();
        // A missing or zero "section_id" argument falls back to section 1.
        int section_id = getArguments().getInt("section_id") != 0 ? getArguments().getInt("section_id") : 1;
        Bill bill = new Bill();
        bill.setAppType(PrefUtils.getAppType());
        // Id actionu muze fungovat jako id pro billu
        bill.setBillID(buttonProperties.getAction().getId());
        bill.setSectionID(section_id);
        bill.setName(buttonProperties.getRelativeText());
        bill.setPermanent(true);
        AppCache.BillHandler.add(bill);

        mActualBill = AppStorage.BillHandler.getBill(id);
        if (mActualBill != null) App.logToFile(mActualBill.toString());
    }

    /**
     * A SectionFragment answers with the hierarchy of its nested BillFragment, or null when it has
     * none; every other subclass answers with its own hierarchy. onDestroyView relies on this
     * choice.
     */
    public HierarchyOfButtons getHierarchyOfButtons() {
        if (this instanceof SectionFragment) {
            BillFragment billsFragment = ((SectionFragment) this).getBillsFragment();

            if (billsFragment != null) {
                HierarchyOfButtons hierarchyOfButtons = billsFragment.mHierarchyOfButtons;
            }
            return billsFragment == null ? null : billsFragment.mHierarchyOfButtons;
        }
        return mHierarchyOfButtons;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting to the pane's message queue runs onLoaded after this callback returns and the
        // view is attached, so the left pane can report its size.
        mRightPaneLayout.post(new Runnable() {
            @Override
            public void run() {
                onLoaded();
            }
        });
    }

    /**
     * Falls back to the default bill lazily and stores it in the static field, so later calls,
     * including getActualBillId, see the same bill until setmActualBill replaces it.
     */
    public static Bill getmActualBill() {
        if (mActualBill == null) {
            mActualBill = AppStorage.BillHandler.getDefaultBill();
        }
        return mActualBill;
    }

    public static void setmActualBill(Bill mActualBill) {
        PexesoBaseFragment.mActualBill = mActualBill;
    }

    /**
     * @return Id of the current {@link cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill}, or -1
     */
    public int getActualBillId() {
        // With no current bill, the button description is matched against
        // IntentUtils.zakaznik_name, a list parallel to idzakaznik. For example, names ["A","B"]
        // with ids [7,9] and description "B" set pos to 1 and return 9. No match returns -1.
        if (mActualBill != null) return mActualBill.getBillID();
        PexesoButtonProperties buttonProperties = PexesoActivity.getmButtonPropeties();
        String name = buttonProperties.getDescription();
        for (int i = 0; i <= IntentUtils.idzakaznik.size() - 1; i++) {
            if (IntentUtils.zakaznik_name.get(i).equals(name)) {
                IntentUtils.pos = i;
                return IntentUtils.idzakaznik.get(i);
            }
        }
        return -1;
    }

    private void onLoaded() {
        try {
            LeftPaneFragment left = getLeftPaneFragment();
            // The hierarchy takes the pane size in px, while the Coordinator takes it in whole
            // cells by integer division: a 310 px pane with a 60 px raster cell gives an offset of
            // 5.
            mHierarchyOfButtons.setLeftPaneOffset(left.getSize());
            // The raster's offset is in cells; the pane's size is in px.
            Coordinator.i().setOffset(left.getSize().x / Coordinator.i().getRaster().x, left.getSize().y / Coordinator.i().getRaster().y);
            renderPexesoScreen();
            // In transfer mode every button starts out selected.
            mHierarchyOfButtons.setSelectedAllButtons(LeftPaneFragment.sIsInTransferMode);
            PexesoActivity.getMat();
        } catch (Exception npe) {
            App.log(npe);
        }
    }

    @Override
    public void scaleChanged() {

    }

    @Override
    public void canDrag(boolean isInMoveMode) {
        // Drag mode and the coordinate overlay are always switched together.
        mHierarchyOfButtons.setDragModeActivated(isInMoveMode);
        setVisibilityOfCoords(isInMoveMode);
    }

    @Override
    public void setVisibilityOfCoords(boolean i) {
        // When the right pane is a SectionFragment, page swiping is turned off while the
        // coordinates show, so dragging a button does not change the page.
        if (getPexesoActivity().getRightPaneFragment() instanceof SectionFragment) {
            ((SectionFragment) getPexesoActivity().getRightPaneFragment()).setSwipingViewPager(!i);
        }
        mViewGroupOfGridCoords.setVisibility(i ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(PexesoButton button) {
        getPexesoActivity().processAction(button);
    }

    /**
     * Base informations about the size and coordinates
     */
    public PexesoButton setProperties(PexesoButton b) {

        // The two branches work the same way: the one matching PexesoActivity.ORIANTATION uses the
        // vertical coordinates, and the other uses the normal ones.
        if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
            b.getStyle().setSerializable(!mAddingToCenter);
            if (mAddingToCenter) {
                // Centre buttons are positioned relative to CenterPanel.mCoords and are never
                // dragged or saved.
                b.getStyle().setCoordsVertical(PointO.add(CenterPanel.mCoords, b.getStyle().getCoordsVertical()));
                b.getStyle().setCanDrag(false);
                b.getStyle().setSerializable(false);
            } else {


                try {
                    // AUTO_COORDS marks a button with no position yet: it gets a 5×5 size and the
                    // first empty grid position of that size.
                    if (b.getStyle().getCoordsVertical().equals(Coordinator.AUTO_COORDS)) {
                        b.getStyle().setSize(new Point(5, 5));
                        b.getStyle().setCoordsVertical(this.mHierarchyOfButtons.getFirstEmptyPosition(b.getStyle().getSize()));
                    }

                } catch (Exception e) {
                    if (b != null && b.getStyle() != null) {
                        b.getStyle().setCoordsVertical(Coordinator.AUTO_COORDS);
                        b.getStyle().setSize(new Point(5, 5));
                        b.getStyle().setCoordsVertical(this.mHierarchyOfButtons.getFirstEmptyPosition(b.getStyle().getSize()));
                    }
                }
                // The properties are saved on a new thread, so the caller does not wait; if
                // starting the thread throws an Error, the save runs on the calling thread
                // instead.
                final PexesoButtonProperties properties = b.getStyle();
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppStorage.ScreenConfigHandler.createButtonProperties(properties);
                        }
                    }).start();
                } catch (Error error) {
                    AppStorage.ScreenConfigHandler.createButtonProperties(properties);
                }


                b.setStyle(properties);
            }

        } else {

            b.getStyle().setSerializable(!mAddingToCenter);
            if (mAddingToCenter) {

                b.getStyle().setCoords(PointO.add(CenterPanel.mCoords, b.getStyle().getCoords()));
                b.getStyle().setCanDrag(false);
                b.getStyle().setSerializable(false);
            } else {


                try {
                    // In this orientation a newly placed button is also saved synchronously,
                    // before the background save below.
                    if (b.getStyle().getCoords().equals(Coordinator.AUTO_COORDS)) {
                        b.getStyle().setSize(new Point(5, 5));
                        b.getStyle().setCoords(this.mHierarchyOfButtons.getFirstEmptyPosition(b.getStyle().getSize()));
                        AppStorage.ScreenConfigHandler.createButtonProperties(b.getStyle());
                    }

                } catch (Exception e) {
                    if (b != null && b.getStyle() != null) {
                        b.getStyle().setCoords(Coordinator.AUTO_COORDS);
                        // The fallback size in this orientation is 5×4, unlike the 5×5 used in the
                        // vertical branch.
                        b.getStyle().setSize(new Point(5, 4));
                        b.getStyle().setCoords(this.mHierarchyOfButtons.getFirstEmptyPosition(b.getStyle().getSize()));
                        AppStorage.ScreenConfigHandler.createButtonProperties(b.getStyle());
                    }
                }
                final PexesoButtonProperties properties = b.getStyle();
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppStorage.ScreenConfigHandler.createButtonProperties(properties);
                        }
                    }).start();
                } catch (Error error) {
                    AppStorage.ScreenConfigHandler.createButtonProperties(properties);
                }


                b.setStyle(properties);
            }


        }
        return b;
    }

    /**
     * Adds the button to the screen; the button itself is rendered on the UI thread.
     */
    public void add(PexesoButton b) {
        // setProperties, and with it the placement and the save, runs on the calling thread. Only
        // the insertion into the hierarchy is posted to the UI thread, so the button appears after
        // this method returns. The button goes to the centre or the grid according to
        // mAddingToCenter at the time of the call.
        final PexesoButton but = setProperties(b);
        getPexesoActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHierarchyOfButtons.add(but);
            }
        });
    }

    /**
     * Clears the centre flag so the button always gets a grid slot, and inserts it at once on the
     * calling thread.
     */
    public void add2(PexesoButton b) {
        mAddingToCenter = false;
        final PexesoButton but = setProperties(b);


        mHierarchyOfButtons.add(but);

    }

    public void addAll(List<PexesoButton> buttonList) {
        for (PexesoButton button : buttonList) {
            add(button);
        }
    }

    /**
     * Hides the button, saves its properties and deactivates the linked category or price-list
     * item in AppCache. "category_id" wins when both keys are present. An unknown id only logs a
     * warning.
     */
    public void setInactive(int buttonId) {
        PexesoButton button = mHierarchyOfButtons.hideButtonById(buttonId);
        if (button != null) {
            AppStorage.ScreenConfigHandler.updateButtonProperties(button);
            if (button.getStyle().getAction().containsKey("category_id")) {
                Group category = AppCache.GroupHandler.getGroup(button.getStyle().getAction().getInt("category_id"));
                if (category != null) {
                    category.setActive(false);
                    AppCache.GroupHandler.update(category);
                }
            } else if (button.getStyle().getAction().containsKey("item_id")) {
                PriceListItem item = AppCache.PriceListItemHandler.getItem(button.getStyle().getAction().getInt("item_id"));
                if (item != null) {
                    item.setActive(false);
                    AppCache.PriceListItemHandler.update(item);
                }
            }
        } else {
            App.logW(TAG, "Unable to delete null button from screen");
        }
    }

    public PexesoActivity getPexesoActivity() {
        PexesoActivity activity = (PexesoActivity) getActivity();
        if (activity == null) {
            activity = new PexesoActivity();
        }
        return activity;
    }

    /**
     * If asking the attached activity throws, for example while detached, the running
     * PexesoActivity instance answers instead.
     */
    public LeftPaneFragment getLeftPaneFragment() {
        try {
            return getPexesoActivity().getLeftPaneFragment();
        } catch (Exception npe) {
            return PexesoActivity.getRunningInstance().getLeftPaneFragment();
        }
    }

    public View getTop2PaneFragment() {
        try {
            return getPexesoActivity().getTopPanel2FragmentView();
        } catch (Exception npe) {
            return PexesoActivity.getRunningInstance().getTopPanel2FragmentView();
        }
    }

    public View getTopPaneFragment() {
        try {
            return getPexesoActivity().getTopPanelFragmentView();
        } catch (Exception npe) {
            return PexesoActivity.getRunningInstance().getTopPanelFragmentView();
        }
    }


    public void redraw() {
        mHierarchyOfButtons.redraw();
    }

    public void redraw2(Bill bill) {
        (mHierarchyOfButtons).redrawNew(bill);
    }

    public void redrawJAC(Bill bill) {
        (mHierarchyOfButtons).redrawNewJAC(bill);
    }

    /**
     * Call this method to rerender configuration with added button from place of creating
     */
    public void addButton(PexesoButton button) {
        mHierarchyOfButtons.add(button);
        // After adding, only the part tied to the button's describing property id is redrawn.
        mHierarchyOfButtons.redrawNew(button.getStyle().getDescribingPropertyId());
    }

    public void remove(Bill button) {
        mHierarchyOfButtons.remove(button);

    }

    public void redraw(HierarchyOfButtons newHierarchyOfButtons) {
        // Later adds and redraws go to the new hierarchy.
        mHierarchyOfButtons = newHierarchyOfButtons;
        newHierarchyOfButtons.redraw();
    }

    public void replaceFragment(PexesoBaseFragment fragment, String tag) {
        getPexesoActivity().addFragment(fragment, tag);
    }

    public void onBackPressed() {
        getPexesoActivity().onBackPressed();
    }

    /**
     * Load from config to the screen
     */
    protected void renderConfig(PexesoScreenConfig config) {
        // When the cached button count differs from the screen's property count, buttons whose
        // style id is not among the property ids are dropped. The loop runs over a copy, so
        // removing from the set is allowed. For example, buttons 1, 2 and 4 with properties 1 and
        // 2 leave 1 and 2.
        if (config != null) {
            Set<PexesoButton> buttonList = AppCache.ScreenConfigHandler.getButtons(config.getId());

            List<PexesoButtonProperties> propertyList = new ArrayList<>();
            propertyList.addAll(AppCache.ScreenConfigHandler.getScreen(config.getId()).getProperties());

            if (buttonList.size() != propertyList.size()) {
                List<Integer> propertyIds = new ArrayList<>();
                for (PexesoButtonProperties property : propertyList) {
                    propertyIds.add(property.getId());
                }
                List<PexesoButton> buttons = new ArrayList(buttonList);
                for(int i = 0; i < buttons.size(); i++) {
                    buttons.get(i).getStyle().getId();
                    if (!propertyIds.contains((buttons.get(i).getStyle().getId()))) {
                        buttonList.remove(buttons.get(i));
                    }
                }
            }
            if (buttonList != null) {
                List<PexesoButton> unplacedButtons = new ArrayList<>();
                for (PexesoButton button : buttonList) {
                    boolean createButton = true;
                    // A bill button, one with "bill_id" but no "category_id", shows the bill's
                    // confirmed money as its description, or zero when the bill is missing. It is
                    // not shown when its bill exists and is deleted.
                    if (button.getStyle().getAction() != null && button.getStyle().getAction().containsKey("bill_id")
                            && !button.getStyle().getAction().containsKey("category_id")) {
                        try {
                            BigDecimal confirmedMoney = AppCache.BillHandler.getBill(button.getStyle().getAction().getInt("bill_id")).getConfirmedMoney();
                            button.getStyle().setDescription(BillingUtils.convert(confirmedMoney));
                        } catch (Exception e) {
                            button.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));
                            App.log(e);
                        }
                        if (AppCache.BillHandler.getBill(button.getStyle().getAction().getInt("bill_id")) != null
                                && AppCache.BillHandler.getBill(button.getStyle().getAction().getInt("bill_id")).isDeleted()) {
                            createButton = false;
                        }
                    }
                    // Buttons still at AUTO_COORDS are held back until every placed button is in,
                    // so getFirstEmptyPosition sees the occupied cells.
                    if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
                        if (button.getStyle().getCoordsVertical().equals(Coordinator.AUTO_COORDS)) {
                            unplacedButtons.add(button);
                            continue;
                        }
                    } else {
                        if (button.getStyle().getCoords().equals(Coordinator.AUTO_COORDS)) {
                            unplacedButtons.add(button);
                            continue;
                        }
                    }


                    if (createButton) {
                        mHierarchyOfButtons.add(button);
                    }
                }

                for (PexesoButton button : unplacedButtons) {
                    if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
                        button.getStyle().setCoordsVertical(this.mHierarchyOfButtons.getFirstEmptyPosition(button.getStyle().getSize()));
                    } else {
                        button.getStyle().setCoords(this.mHierarchyOfButtons.getFirstEmptyPosition(button.getStyle().getSize()));
                    }
                    // The new position goes to both storage and the cache, so the next render
                    // finds the button already placed.
                    AppStorage.ScreenConfigHandler.updateButtonProperties(button);
                    AppCache.ScreenConfigHandler.addButton(config.getId(), button);
                    // Same visibility rule as above: the button is hidden only when it is a bill
                    // button whose bill exists and is deleted.
                    boolean createButton = button.getStyle().getAction() == null || !button.getStyle().getAction().containsKey("bill_id")
                            || button.getStyle().getAction().containsKey("category_id")
                            || AppCache.BillHandler.getBill(button.getStyle().getAction().getInt("bill_id")) == null
                            || !AppCache.BillHandler.getBill(button.getStyle().getAction().getInt("bill_id")).isDeleted();
                    if (createButton) {
                        mHierarchyOfButtons.add(button);
                    }
                }
            } else {
                for (PexesoButtonProperties buttonProperty : config.getPropertiesNonPersistent()) {
                    add(new PexesoButton(getPexesoActivity(), buttonProperty));
                }
            }
        }


        PexesoActivity.getMat();
    }

    /**
     * Load from config to the screen
     */
    protected void renderConfig(ScreenEntity config) {
        // Screens from the new cache go through add one by one, so AUTO_COORDS buttons are placed
        // and saved there.
        if (config != null) {

            List<PexesoButton> propertyList = new ArrayList<>();
            propertyList.addAll(config.getButtonList());

            for (PexesoButton button : propertyList) {
                add(button);
            }
        }


        PexesoActivity.getMat();
    }

    @Override
    public void configChanged(List<PexesoButton> newConfig) {
        configChanged(newConfig, false);
    }

    @Override
    public void configChanged(List<PexesoButton> newConfig, boolean async) {
        // PrefUtils.newCache picks MyCache or AppCache, and async picks the asynchronous update;
        // the one-argument form always updates synchronously.
        if (PrefUtils.newCache()) {
            if (async) {
                MyCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), newConfig);
            } else {
                MyCache.ScreenConfigHandler.updateScreen(getScreenConfigId(), newConfig);
            }
        } else {
            if (async) {
                AppCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), newConfig);
            } else {
                AppCache.ScreenConfigHandler.updateScreen(getScreenConfigId(), newConfig);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Buttons are detached from whichever hierarchy getHierarchyOfButtons picks; a
            // SectionFragment without a BillFragment yields null, which ends in the logged
            // exception.
            for (PexesoButton button : getHierarchyOfButtons().getButtons()) {
                getHierarchyOfButtons().detachButton(button);
            }

        } catch (Exception npe) {
            App.log(npe);
        }
    }

    /**
     * Use this method for rerender {@link cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel}.
     */
    public void redrawCentralPanel(boolean confirmed, Context context) {
        // The centre flag is set before the adds, so setProperties gives all four buttons centre
        // positions on this thread. Their insertion is posted to the UI thread, and the flag is
        // cleared afterwards.
        mAddingToCenter = true;
        this.mHierarchyOfButtons.removeCentralPanel();
        this.mHierarchyOfButtons.addCentralPanel();
        // A confirmed state puts a confirm button in the first slot; otherwise a back button takes
        // the same slot.
        if(confirmed)
        {
            add(PexesoButtonFactory.newConfirmButton(context, new Point(0, 0), new Point(4, 8)));
        }
        else
        {
            add(PexesoButtonFactory.newBackButton(getPexesoActivity(),new Point(0, 0), new Point(4, 8)));
        }

        add(PexesoButtonFactory.newTransferBackButton(getPexesoActivity()));
        add(PexesoButtonFactory.newTransferWholeBillButton(getPexesoActivity()));


        mAddingToCenter = false;
        redraw();
    }

    /**
     * Call this method for removing {@link cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel}
     */
    public void removeCentral() {
        mHierarchyOfButtons.removeCentralPanel();
    }

    /**
     * Removing and re-adding are guarded separately, so a failure in the first step still lets the
     * panel be added.
     */
    public void reRenderCP() {
        try {

            this.mHierarchyOfButtons.removeCentralPanel();

        } catch (Exception e) {
        }
        try {

            this.mHierarchyOfButtons.addCentralPanel();
        } catch (Exception e) {
        }

    }

    /**
     * Call the method after some action for assuring the right view of the screen.
     */
    private void renderPexesoScreen() {

        // Order matters: a pending rebuild of the central panel, then the centre buttons from
        // loadCenter, then the saved screen or the defaults, and finally a redraw.
        if (this.mRerenderCentralPanel) {
            this.mHierarchyOfButtons.removeCentralPanel();
            this.mHierarchyOfButtons.addCentralPanel();
            mRerenderCentralPanel = false;
        }

        if (mRenderCentralPanel) {
            this.mHierarchyOfButtons.addCentralPanel();
        }
        if (mRenderCentralPanel) {
            mAddingToCenter = true;
            loadCenter();
        }

        // Cleared before the defaults and saved buttons load, so they get grid slots and are
        // saved.
        mAddingToCenter = false;


        if (PrefUtils.newCache()) {
            ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(getScreenConfigId());
            // A missing or empty stored screen loads the defaults; renderConfig is still called
            // and does nothing for null.
            if (screen == null || screen.getButtonList().isEmpty()) {
                loadDefaults();
                loadDef = true;
            } else {
                loadDef = false;
            }
            renderConfig(screen);
        } else {
            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(getScreenConfigId());
            if (screen == null || screen.getPropertiesNonPersistent().isEmpty()) {
                try {

                    loadDefaults();
                    loadDef = true;
                } catch (Exception e) {
                    App.log(e);
                }
            } else {
                loadDef = false;
            }
            try {

                renderConfig(screen);
            } catch (Exception e) {
                App.log(e);
            }
        }



        this.redraw();
    }

    /**
     * For load the defaults buttons
     */
    abstract protected void loadDefaults();

    /**
     * For load the things in central panel.
     */
    abstract protected void loadCenter();

    /**
     * @return Returns current id of a current screen configuration. See {@link ButtonConfigID}
     */
    abstract protected int getScreenConfigId();

    /**
     * For withdraw {@link cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel} at the creating.
     */
    protected void withoutCentralPanel() {
        // Takes effect only when called before onLoaded runs renderPexesoScreen.
        mRenderCentralPanel = false;
    }

    /**
     * For specify the time, when the {@link cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel} must be rerendered
     */
    protected void redrawCentralPanel() {
        // Read and cleared in renderPexesoScreen, so it must be set before onLoaded runs.
        mRerenderCentralPanel = true;
    }

    protected boolean isOffline() {
        return NetworkingUtils.INSTANCE.isOffline();
    }

    /**
     * Fixed screen configuration ids: one for the bill buttons, one for the group buttons, and -1
     * for buttons that are not persisted.
     */
    public static class ButtonConfigID {

        /**
         * Config id for the buttons in the left side of the screen with the  {@link cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill} name and price
         */
        public static final int BILLS_FRAGMENT = 10000;

        /**
         * Config id for the buttons are from {@link cz.fenviren.ecoparkingcz.core.database.entity.bill.Group}. It's the buttons in the right side of the screen.
         */
        public static final int ORDERS_FRAGMENT = 20000;

        /**
         * Config id of buttons left off-line
         */
        public static final int NON_PERSISTENT_STATE = -1;


    }
}
