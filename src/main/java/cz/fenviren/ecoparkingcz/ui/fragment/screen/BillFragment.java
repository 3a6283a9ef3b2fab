/*
 * Shows the open bills of one section as tappable buttons on the grid and creates new bills
 * together with their buttons. loadDefaults reads the section's non-deleted bills from AppCache
 * and builds one button per bill through createNewBillButton, whose look depends on the bill name;
 * loadCenter adds the fixed menu, logout and create-bill buttons. The addNewBillButton variants
 * first store a Bill through AppStorage, then append a bill button to the screen config whose id
 * is the section id plus 10000, falling back to the first section's screen, and usually open the
 * bill detail. onCacheEvent refreshes a button's amount when its bill changes, and rebuilds the
 * serializable buttons when this screen's config changes. The static fields are shared by every
 * instance and by the static creators.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.CacheEvent;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.ButtonType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fragment for showing list of open bills
 *
 */
public class BillFragment extends PexesoBaseFragment implements CacheCallbacks.AppCacheEventListener  {

    public static final String TAG = BillFragment.class.getSimpleName();
    /**
     * Stays -1 until the "section_id" argument is read in onCreateView; getScreenConfigId and the
     * bill query in loadDefaults are both derived from it.
     */
    private int mSectionId = -1;

    /**
     * Static, so it is set to true by the first onCreateView of any instance and stays true for
     * the rest of the process.
     */
    private static boolean saveCoords = false;
    /**
     * Set to true in onPause and back to false in onDestroy; because it is static, the last
     * lifecycle call of any instance decides its value.
     */
    private static boolean redraw_screen = false;
    /**
     * Holds the center panel position captured in loadCenter, and is used to place the cancel
     * button in transfer mode. Because it is static, a view created before any loadCenter call
     * gets the starting point (0,0) or the value left by an earlier instance.
     */
    private static Point centralPanelCords = new Point(0,0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the root view, which is cast to ViewGroup so the theme background
        // can be set on it below.
        ViewGroup rootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);

        if(!saveCoords){
            saveCoords = true;
        }
        redrawCentralPanel();

        // A missing bundle, or a bundle without "section_id", leaves mSectionId at -1, so the
        // screen config id becomes 9999.
        Bundle bundle = getArguments();
        if(bundle != null) {
            App.log("set screen" + bundle.getInt("section_id", -1));
            mSectionId = bundle.getInt("section_id", -1);
        }
        // set background by theme
        switch(PrefUtils.getTheme())
        {
            case 0:
                rootView.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                rootView.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                rootView.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                rootView.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                rootView.setBackgroundResource(R.color.lady_background);
                break;
            // Theme 1 and any value not listed above fall through to the global background colour.
            default:
                rootView.setBackgroundResource(R.color.bg_global);
        }

        // In transfer mode the center panel is removed and only a cancel button is placed where
        // the panel last was, using the static coordinates saved by loadCenter.
        if(LeftPaneFragment.sIsInTransferMode){
            withoutCentralPanel();
            PexesoButton cancelButton = PexesoButtonFactory.newCancelButtonButton(getPexesoActivity(), centralPanelCords);
            add(cancelButton);
        }

        // Whatever the mode, both top panes are made visible and the left pane is hidden.
        getTop2PaneFragment().setVisibility(View.VISIBLE);
        getTopPaneFragment().setVisibility(View.VISIBLE);
        getLeftPaneFragment().setVisible(false);

        return rootView;
    }

    @Override
    protected void loadCenter() {
        // render buttons
        reRenderCP();
        // The coordinates are read after reRenderCP, so they reflect the freshly rendered panel;
        // onCreateView reuses them for the cancel button.
        centralPanelCords = CenterPanel.getCoords();
        CenterPanel.initializeData();
        PexesoButton mPexesoButton = PexesoButtonFactory.newPexesoButton(getPexesoActivity());
        add(mPexesoButton);

        PexesoButton mLogoutButton = PexesoButtonFactory.newLogoutButton(getPexesoActivity());
        add(mLogoutButton);

        // The create-bill button is bound to the section id held at the moment loadCenter runs.
        PexesoButton mCreateBillButton = PexesoButtonFactory.newCreateBillButton(getPexesoActivity(), mSectionId);
        add(mCreateBillButton);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Marks the static flag before the base class pauses; onDestroy clears it again.
        redraw_screen = true;
        super.onPause();
    }

    /**
     * Hides the bill button whose id is given, but only when the bill behind it sums to zero. The
     * id -1 is treated as "no button" and returns at once.
     */
    public void removeBill(int id ){
        if(id == -1){
            return;
        }

        // The bill id is not the button id; it is read from the "bill_id" entry of the button's
        // action bundle.
        PexesoButton button = mHierarchyOfButtons.getButtonById(id);
        BigDecimal billValue = BillingUtils.sumOfBill(button.getStyle().getAction().getInt("bill_id"));
        // A non-zero sum stops the removal after the toast, so no button state changes for a bill
        // that still has items on it.
        if(!BillingUtils.isZero(billValue)){
            // dont allow deleting bill now, bill is not empty
            Toast.makeText(getPexesoActivity(), R.string.cannot_delete_bill_no_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Visibility is switched off on the looked-up button's style and again on the first list
        // entry with the same style id, so both the lookup result and the list copy agree before
        // the hierarchy hides it.
        button.getStyle().setVisible(false);
        List<PexesoButton> buttons = mHierarchyOfButtons.getButtons();

        for(PexesoButton b : buttons){
            if(b.getStyle().getId() == id ){
                b.getStyle().setVisible(false);
                break;
            }
        }
        // Order matters: the button is hidden in the hierarchy, then configChanged receives the
        // updated list, and redraw repaints the grid from that state.
        mHierarchyOfButtons.hideButtonById(id);
        configChanged(buttons);
        redraw();

    }

    /**
     * Creates a bill from the "temp_account", "number_of_bill" and "section_id" entries of the
     * action bundle, stores it, adds its button to the fragment's screen config, and opens its
     * detail. The work shift comes straight from AppStorage.WorkShiftHandler.getLast(), with no
     * fallback value.
     */
    public void addNewBillButton(Action enterAction){

        long startTime = System.currentTimeMillis();

        // "temp_account" is an int, turned into the permanent flag by bool; the same conversion is
        // repeated for the button style below.
        Bundle args = enterAction.getBundle();
        Bill bill = new Bill.Builder()
                .permanent(bool(args.getInt("temp_account")))
                .workShiftID(AppStorage.WorkShiftHandler.getLast().getId())
                .name(args.getString("number_of_bill"))
                .sectionID(args.getInt("section_id")).build();

        App.log("bill: " + bill.toString());
        App.log("not MC");
        // The bill is stored before any screen lookup, so it exists in storage even when neither
        // screen is found and no button is made.
        AppStorage.BillHandler.createOrUpdate(bill);
        // The screen is looked up under getScreenConfigId(); for section 3 that is 10003.
        PexesoScreenConfig screen = AppStorage.ScreenConfigHandler.getScreen(getScreenConfigId());
        if (screen != null) {
            App.log("screen not null");
            // add created bill to quick list of bills
            PexesoButton billButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), Coordinator.AUTO_COORDS, bill);
            billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

            // The existing buttons are rebuilt from the screen's non-persistent properties, each
            // as a new PexesoButton on the application context, and the new bill button is
            // appended at the end.
            List<PexesoButtonProperties> persistentButtonProps = screen.getPropertiesNonPersistent();
            List<PexesoButton> buttons = new ArrayList<>();
            for (PexesoButtonProperties p : persistentButtonProps) {
                buttons.add(new PexesoButton(App.getContext(), p));
            }

            // The button is made serializable; these are the buttons that a SCREEN_CHANGED event
            // detaches and renders again. Its describing property id is the bill id, which
            // onCacheEvent matches against.
            billButton.getStyle().setSerializable(true);
            billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
            billButton.getStyle().setDescribingPropertyId(bill.getBillID());

            buttons.add(billButton);

            // Properties are created first, then the button is registered on the screen, then the
            // full list is written asynchronously, so the screen update already sees the new
            // button's properties.
            AppCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
            AppCache.ScreenConfigHandler.addButton(getScreenConfigId(), billButton);
            AppCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), (Collection) buttons);

            long endTime = System.currentTimeMillis();
            // Elapsed time from the start of the method to the queued screen update, logged only.
            long duration = endTime - startTime;

            App.log("Creating new button: " + duration + " ms");

            // open bill detail
            getPexesoActivity().processAction(ActionFactory.Account.billDetail(bill), billButton);
        } else {
            /*if no screen for this bill is found, use the screen of the first section*/
            PexesoScreenConfig firstScreen = AppStorage.ScreenConfigHandler.getScreen(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
            // Fallback id is the first section's id plus 10000; for a first section with id 1 that
            // is 10001. If this screen is missing as well, the stored bill gets no button and no
            // detail is opened.
            if(firstScreen != null) {
                App.log("screen not null");
                // add created bill to quick list of bills
                PexesoButton billButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), Coordinator.AUTO_COORDS, bill);
                billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                List<PexesoButtonProperties> persistentButtonProps = firstScreen.getPropertiesNonPersistent();
                List<PexesoButton> buttons = new ArrayList<>();
                for (PexesoButtonProperties p : persistentButtonProps) {
                    buttons.add(new PexesoButton(App.getContext(), p));
                }

                billButton.getStyle().setSerializable(true);
                billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
                billButton.getStyle().setDescribingPropertyId(bill.getBillID());

                buttons.add(billButton);

                AppCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
                AppCache.ScreenConfigHandler.addButton(getScreenConfigId(), billButton);
                AppCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), (Collection) buttons);

                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                App.log("Creating new button: " + duration + " ms");

                // open bill detail
                getPexesoActivity().processAction(ActionFactory.Account.billDetail(bill), billButton);

            }
        }

    }

    /**
     * Same flow as addNewBillButton, but through MyCache and ScreenEntity: the new button is
     * appended to the list returned by getButtonList() instead of a list rebuilt from properties,
     * and no separate addButton call is made.
     */
    public void addNewBillButtonNew(Action enterAction){

        long startTime = System.currentTimeMillis();

        // If looking up the last work shift throws, the exception is ignored and the bill is built
        // with work shift 0.
        int workShiftId = 0;
        try {
            workShiftId= AppStorage.WorkShiftHandler.getLast().getId();
        }catch (Exception ignore){}

        Bundle args = enterAction.getBundle();
        Bill bill = new Bill.Builder()
                .permanent(bool(args.getInt("temp_account")))
                .workShiftID(workShiftId)
                .name(args.getString("number_of_bill"))
                .sectionID(args.getInt("section_id")).build();

        App.log("bill: " + bill.toString());
        App.log("not MC");
        AppStorage.BillHandler.createOrUpdate(bill);
        // Looked up in MyCache, not in AppStorage, unlike addNewBillButton.
        ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(getScreenConfigId());
        if (screen != null) {
            App.log("screen not null");
            // add created bill to quick list of bills
            PexesoButton billButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), Coordinator.AUTO_COORDS, bill);
            billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

            billButton.getStyle().setSerializable(true);
            billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
            billButton.getStyle().setDescribingPropertyId(bill.getBillID());

            // The button is added to the list that the screen entity returns, and that list is
            // then passed to updateScreenAsync.
            List<PexesoButton> buttons = screen.getButtonList();
            buttons.add(billButton);

            MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
            MyCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), (Collection) buttons);

            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;

            App.log("Creating new button: " + duration + " ms");

            // open bill detail
            getPexesoActivity().processAction(ActionFactory.Account.billDetail(bill), billButton);
        } else {
            /*if no screen for this bill is found, use the screen of the first section*/
            ScreenEntity firstScreen = MyCache.ScreenConfigHandler.getScreenn(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
            // Fallback to the first section's screen, id = first section id + 10000; when it is
            // null the bill stays stored without a button.
            if(firstScreen != null) {
                App.log("screen not null");
                // add created bill to quick list of bills
                PexesoButton billButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), Coordinator.AUTO_COORDS, bill);
                billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                billButton.getStyle().setSerializable(true);
                billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
                billButton.getStyle().setDescribingPropertyId(bill.getBillID());

                List<PexesoButton> buttons = firstScreen.getButtonList();
                buttons.add(billButton);

                MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
                MyCache.ScreenConfigHandler.updateScreenAsync(getScreenConfigId(), (Collection) buttons);

                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                App.log("Creating new button: " + duration + " ms");

                // open bill detail
                getPexesoActivity().processAction(ActionFactory.Account.billDetail(bill), billButton);

            }
        }

    }

    /**
     * Static counterpart of addNewBillButton that does not need a fragment instance: the screen id
     * comes from the bundle's "section_id", and the activity comes from
     * PexesoActivity.getRunningInstance().
     */
    public static void addNewBillButtonStat(Action enterAction){
        long startTime = System.currentTimeMillis();

        Bundle args = enterAction.getBundle();
        // Read once here and again inside the builder; the local copy is later turned into the
        // screen config id.
        int sectionId = args.getInt("section_id");

        int workShiftId = 0;
        try {
            workShiftId= AppStorage.WorkShiftHandler.getLast().getId();
        }catch (Exception ignore){}

        Bill bill = new Bill.Builder()
                .permanent(bool(args.getInt("temp_account")))
                .workShiftID(workShiftId)
                .name(args.getString("number_of_bill"))
                .sectionID(args.getInt("section_id")).build();

        App.log("bill: " + bill.toString());
        App.log("not MC");
        AppStorage.BillHandler.createOrUpdate(bill);
        // From here on sectionId holds the screen config id; for "section_id" 4 it becomes 10004,
        // and both branches register and update buttons under that id.
        sectionId = sectionId + 10000;
        PexesoScreenConfig screen = AppStorage.ScreenConfigHandler.getScreen(sectionId);
        if (screen != null) {
            App.log("screen not null");
            // add created bill to quick list of bills
            PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
            billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

            List<PexesoButtonProperties> persistentButtonProps = screen.getPropertiesNonPersistent();
            List<PexesoButton> buttons = new ArrayList<>();
            for (PexesoButtonProperties p : persistentButtonProps) {
                buttons.add(new PexesoButton(App.getContext(), p));
            }

            billButton.getStyle().setSerializable(true);
            billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
            billButton.getStyle().setDescribingPropertyId(bill.getBillID());

            buttons.add(billButton);

            AppCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
            AppCache.ScreenConfigHandler.addButton(sectionId, billButton);
            AppCache.ScreenConfigHandler.updateScreenAsync(sectionId, (Collection) buttons);

            long endTime = System.currentTimeMillis();
            long duration = endTime - startTime;

            App.log("Creating new button: " + duration + " ms");

            // open bill detail
            PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);
        } else {
            /*if no screen for this bill is found, use the screen of the first section*/
            PexesoScreenConfig firstScreen = AppStorage.ScreenConfigHandler.getScreen(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
            // The fallback takes its button list from the first section's screen, while addButton
            // and updateScreenAsync below still use the sectionId computed above.
            if(firstScreen != null) {
                App.log("screen not null");
                // add created bill to quick list of bills
                PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
                billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                List<PexesoButtonProperties> persistentButtonProps = firstScreen.getPropertiesNonPersistent();
                List<PexesoButton> buttons = new ArrayList<>();
                for (PexesoButtonProperties p : persistentButtonProps) {
                    buttons.add(new PexesoButton(App.getContext(), p));
                }

                billButton.getStyle().setSerializable(true);
                billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
                billButton.getStyle().setDescribingPropertyId(bill.getBillID());

                buttons.add(billButton);

                AppCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
                AppCache.ScreenConfigHandler.addButton(sectionId, billButton);
                AppCache.ScreenConfigHandler.updateScreenAsync(sectionId, (Collection) buttons);

                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                App.log("Creating new button: " + duration + " ms");

                // open bill detail
                PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);

            }
        }

    }


    /**
     * Static so the anonymous Runnable in addNewBillButtonStatNewFW can reassign them. One pair is
     * shared by all calls, and the Runnable sets both afresh each time it runs.
     */
    static ScreenEntity screen = null;
    /**
     * Reset to null at the start of each Runnable run; it stays null only when neither screen is
     * found, and that skips SectionFragment.addNewBill.
     */
    static PexesoButton btn = null;

    /**
     * Creates a non-permanent bill for the given section and name, stores it with its screen id,
     * and returns it at once. The button work runs in a Runnable on the UI thread. runOnUiThread
     * runs it at once when called from the UI thread and queues it otherwise, so the returned bill
     * may exist before its button does.
     */
    public static Bill addNewBillButtonStatNewFW(final int sectionID, String name){

        int workShiftId = 0;
        try {
            workShiftId= AppStorage.WorkShiftHandler.getLast().getId();
        }catch (Exception ignore){}

        final Bill bill = new Bill.Builder()
                .permanent(false)
                .workShiftID(workShiftId)
                .name(name)
                .sectionID(sectionID).build();

        // The screen id is written into the bill as well; section 2 gives 10002.
        final int pexesoScreenConfigID = sectionID + 10000;
        bill.setScreenID(pexesoScreenConfigID);

        App.log("bill: " + bill.toString());

        App.log("not MC");
        AppStorage.BillHandler.createOrUpdate(bill);
        // This lookup on the calling thread is replaced by the one inside the Runnable, which sets
        // the shared static field again before using it.
        screen = MyCache.ScreenConfigHandler.getScreenn(pexesoScreenConfigID);

        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen = MyCache.ScreenConfigHandler.getScreenn(pexesoScreenConfigID);
                // Clears any button left by an earlier call, so the check at the end reflects only
                // this run.
                btn = null;
                if (screen != null) {
                    App.log("screen not null");
                    // add created bill to quick list of bills
                    btn = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
                    btn.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                    btn.getStyle().setSerializable(true);
                    btn.getStyle().setmPermanet(false);
                    btn.getStyle().setDescribingPropertyId(bill.getBillID());

                    List<PexesoButton> buttons = screen.getButtonList();

                    buttons.add(btn);

                    MyCache.ScreenConfigHandler.createButtonProperties(btn, bill);
                    // Written synchronously with updateScreen, not updateScreenAsync, since this
                    // already runs on the UI thread.
                    MyCache.ScreenConfigHandler.updateScreen(pexesoScreenConfigID, buttons);

                } else {
                    /*if no screen for this bill is found, use the screen of the first section*/
                    screen = MyCache.ScreenConfigHandler.getScreenn(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
                    // Fallback to the first section's screen; its list with the new button is
                    // written under pexesoScreenConfigID below.
                    if (screen != null) {
                        App.log("screen not null");
                        // add created bill to quick list of bills
                        btn = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
                        btn.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                        btn.getStyle().setSerializable(true);
                        btn.getStyle().setmPermanet(false);
                        btn.getStyle().setDescribingPropertyId(bill.getBillID());

                        List<PexesoButton> buttons = screen.getButtonList();

                        buttons.add(btn);

                        MyCache.ScreenConfigHandler.createButtonProperties(btn, bill);
                        MyCache.ScreenConfigHandler.updateScreen(pexesoScreenConfigID, buttons);
                    }
                }
                // The section view is told about the new bill only when a button was actually made
                // in one of the two branches.
                if (btn != null) {
                    SectionFragment.addNewBill(btn, sectionID);
                }
            }
        });

        // Queued after the button Runnable, so from a background thread the toast shows after the
        // button work; from the UI thread both run in call order.
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), App.getStr(R.string.fw_add_table),Toast.LENGTH_SHORT).show();
            }
        });

        // Returned before the UI Runnables have necessarily run, so callers must not expect the
        // button to be in place yet.
        return bill;

    }

    /**
     * Static creator driven by an Action bundle. Unlike addNewBillButtonStat it stores the screen
     * id on the bill and goes through MyCache; the fallback branch writes back under the first
     * section's id.
     */
    public static void addNewBillButtonStatNew(Action enterAction){

        int workShiftId = 0;
        try {
            workShiftId= AppStorage.WorkShiftHandler.getLast().getId();
        }catch (Exception ignore){}

        Bundle args = enterAction.getBundle();
        int sectionID = args.getInt("section_id");
        Bill bill = new Bill.Builder()
                .permanent(bool(args.getInt("temp_account")))
                .workShiftID(workShiftId)
                .name(args.getString("number_of_bill"))
                .sectionID(sectionID).build();

        // Screen config id = section id + 10000, both stored on the bill and used for the lookup.
        final int pexesoScreenConfigID = sectionID + 10000;
        bill.setScreenID(pexesoScreenConfigID);

        App.log("bill: " + bill.toString());
        App.log("not MC");
        // Stored before the screen lookup, so the bill stays stored even when neither screen
        // exists.
        AppStorage.BillHandler.createOrUpdate(bill);
        ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(pexesoScreenConfigID);
        if (screen != null) {
            App.log("screen not null");
            // add created bill to quick list of bills
            PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
            billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

            billButton.getStyle().setSerializable(true);
            billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
            billButton.getStyle().setDescribingPropertyId(bill.getBillID());

            List<PexesoButton> buttons = screen.getButtonList();
            buttons.add(billButton);

            MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
            MyCache.ScreenConfigHandler.updateScreenAsync(pexesoScreenConfigID, (Collection) buttons);

            // open bill detail
            PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);
        } else {
            /*if no screen for this bill is found, use the screen of the first section*/
            screen = MyCache.ScreenConfigHandler.getScreenn(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
            // Null here means no button is made and no detail is opened for the stored bill.
            if(screen != null) {
                App.log("screen not null");
                // add created bill to quick list of bills
                PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
                billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                billButton.getStyle().setSerializable(true);
                billButton.getStyle().setmPermanet(bool(args.getInt("temp_account")));
                billButton.getStyle().setDescribingPropertyId(bill.getBillID());

                List<PexesoButton> buttons = screen.getButtonList();
                buttons.add(billButton);

                MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
                // Written back under the first section's screen id, where the list came from.
                MyCache.ScreenConfigHandler.updateScreenAsync(AppCache.SectionHandler.getAll().get(0).getId() + 10000, (Collection) buttons);

                // open bill detail
                PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);
            }
        }

    }

    /**
     * Convenience overload that always opens the bill detail after creating the button.
     */
    public static Bill addNewBillButtonStatNew(int sectionID, String name, boolean isPermanent, String guid){
        return addNewBillButtonStatNew(sectionID, name, isPermanent, guid, true);
    }

    /**
     * Creates and stores a bill with an explicit permanent flag and GUID, adds its button to the
     * section's screen or to the first section's screen, and opens the detail only when withAction
     * is true. Whichever branch runs, even when no screen is found, the bill is then made to point
     * at itself as its enclosed bill and updated in AppCache.
     */
    public static Bill addNewBillButtonStatNew(int sectionID, String name, boolean isPermanent, String guid, boolean withAction){

        int workShiftId = 0;
        try {
            workShiftId= AppStorage.WorkShiftHandler.getLast().getId();
        }catch (Exception ignore){}

        Bill bill = new Bill.Builder()
                .permanent(isPermanent)
                .workShiftID(workShiftId)
                .name(name)
                .sectionID(sectionID).build();

        final int pexesoScreenConfigID = sectionID + 10000;
        bill.setScreenID(pexesoScreenConfigID);

        // The GUID is set before createOrUpdate, so the stored bill already carries it.
        bill.setGUID(guid);

        App.log("bill: " + bill.toString());

        App.log("not MC");
        AppStorage.BillHandler.createOrUpdate(bill);
        ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(pexesoScreenConfigID);
        if (screen != null) {
            App.log("screen not null");
            // add created bill to quick list of bills
            PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
            billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

            billButton.getStyle().setSerializable(true);
            billButton.getStyle().setmPermanet(isPermanent);
            billButton.getStyle().setDescribingPropertyId(bill.getBillID());

            List<PexesoButton> buttons = screen.getButtonList();
            buttons.add(billButton);

            MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
            MyCache.ScreenConfigHandler.updateScreenAsync(pexesoScreenConfigID, (Collection) buttons);

            // With withAction false the button is still created and saved; only the navigation to
            // the bill detail is left out.
            if (withAction) {
                // open bill detail
                PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);
            }
        } else {
            /*if no screen for this bill is found, use the screen of the first section*/
            screen = MyCache.ScreenConfigHandler.getScreenn(AppCache.SectionHandler.getAll().get(0).getId() + 10000);
            if(screen != null) {
                App.log("screen not null");
                // add created bill to quick list of bills
                PexesoButton billButton = PexesoButtonFactory.newBillButton(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, bill);
                billButton.getStyle().setDescription(BillingUtils.convert(BigDecimal.ZERO));

                billButton.getStyle().setSerializable(true);
                billButton.getStyle().setmPermanet(isPermanent);
                billButton.getStyle().setDescribingPropertyId(bill.getBillID());

                List<PexesoButton> buttons = screen.getButtonList();
                buttons.add(billButton);

                MyCache.ScreenConfigHandler.createButtonProperties(billButton, bill);
                MyCache.ScreenConfigHandler.updateScreenAsync(AppCache.SectionHandler.getAll().get(0).getId() + 10000, (Collection) buttons);

                if (withAction) {
                    // open bill detail
                    PexesoActivity.getRunningInstance().processAction(ActionFactory.Account.billDetail(bill), billButton);
                }
            }
        }

        // Runs after both branches and uses the id of the stored bill; AppCache.BillHandler.update
        // then writes the change.
        bill.setIdEnclosedBill(bill.getBillID());
        AppCache.BillHandler.update(bill);

        return bill;
    }


    /**
     * Builds one grid button for an existing bill, records its current sum on the bill, and adds
     * the button to this fragment's grid. loadDefaults calls it once per open bill.
     */
    private void createNewBillButton(Bill initializedBill, ColorPalette billColorPalette, Point coordinates, Point buttonSize, ButtonType buttonType){
        PexesoButton billButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), coordinates, initializedBill);

        // Starts at zero so that a failing sum calculation is logged and the bill is still shown
        // with a zero amount instead of aborting the load.
        BigDecimal bigDecimal = BigDecimal.ZERO;
        try {
            bigDecimal = BillingUtils.sumOfBill(initializedBill.getBillID());
        }catch (Exception e){
            App.log(e);
        }

        // The sum is stored on the bill as confirmed money and written to AppCache before the
        // button shows it, so the bill and the label agree.
        initializedBill.setConfirmedMoney(bigDecimal);
        AppCache.BillHandler.update(initializedBill);

        billButton.getStyle().setSize(buttonSize);
        billButton.getStyle().setBackgroundColor(billColorPalette);

        billButton.getStyle().setDescription(BillingUtils.convert(bigDecimal));
        // Links the button to its bill; onCacheEvent finds the button to refresh by comparing this
        // id with the bill id in the event.
        billButton.getStyle().setDescribingPropertyId((initializedBill.getBillID()));

        // The type is set after the size; for TABLE_SQUARE the same size is applied once more.
        billButton.getStyle().setType(buttonType);
        if(billButton.getStyle().getType().equals(ButtonType.TABLE_SQUARE)) {
            billButton.getStyle().setSize(buttonSize);
        }

        // save bill to local button properties
        AppCache.ScreenConfigHandler.createButtonProperties(billButton, initializedBill);

        // add bill button to current grid
        add(billButton);
    }

    /**
     * Every time the fragment resumes, it checks the login state.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!PrefUtils.isUserLogged()){
            // When no user is logged in, the activity is handed a fresh Action with code 17.
            getPexesoActivity().processAction(new Action(17));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static flag after the base class has torn down the fragment.
        redraw_screen = false;

    }

    @Override
    protected void loadDefaults() {
        // load open bills & add them to grid
        List<Bill> billz = AppCache.BillHandler.allBillsFromStorage(mSectionId);
        // Deleted bills are skipped; every other bill of mSectionId gets a button.
        List<Bill> openBills = new ArrayList<>();
        for (Bill b : billz){
            if(!b.isDeleted()){
                openBills.add(b);
            }
        }

        // The bill name chooses colour, size and shape: names "1" to "25" have fixed settings,
        // e.g. "14" gives an orange, small, round table, while "3" gives an orange, normal, square
        // one.
        for(Bill openBill : openBills){
            switch (openBill.getName()){
                case "1":
                    createNewBillButton(openBill, ColorPalette.RED, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "2":
                    createNewBillButton(openBill, ColorPalette.BLUE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "3":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "4":
                    createNewBillButton(openBill, ColorPalette.GREEN, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "5":
                    createNewBillButton(openBill, ColorPalette.BILL_LIME, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "6":
                    createNewBillButton(openBill, ColorPalette.BILL_MAGENTA, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_SQUARE);
                    break;
                case "7":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_SQUARE);
                    break;
                case "8":
                    createNewBillButton(openBill, ColorPalette.BLUE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_SQUARE);
                    break;
                case "9":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "10":
                    createNewBillButton(openBill, ColorPalette.GREEN, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "11":
                    createNewBillButton(openBill, ColorPalette.RED, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "12":
                    createNewBillButton(openBill, ColorPalette.BILL_MAGENTA, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_SQUARE);
                    break;
                case "13":
                    createNewBillButton(openBill, ColorPalette.RED, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_SQUARE);
                    break;
                case "14":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_ROUND);
                    break;
                case "15":
                    createNewBillButton(openBill, ColorPalette.RED, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_ROUND);
                    break;
                case "16":
                    createNewBillButton(openBill, ColorPalette.BLUE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "17":
                    createNewBillButton(openBill, ColorPalette.BILL_MAGENTA, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "18":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "19":
                    createNewBillButton(openBill, ColorPalette.BLUE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "20":
                    createNewBillButton(openBill, ColorPalette.RED, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "21":
                    createNewBillButton(openBill, ColorPalette.GREEN, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_ROUND);
                    break;
                case "22":
                    createNewBillButton(openBill, ColorPalette.BILL_LIME, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), ButtonType.TABLE_ROUND);
                    break;
                case "23":
                    createNewBillButton(openBill, ColorPalette.BILL_MAGENTA, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "24":
                    createNewBillButton(openBill, ColorPalette.BLUE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                case "25":
                    createNewBillButton(openBill, ColorPalette.ORANGE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), ButtonType.TABLE_ROUND);
                    break;
                // Any other name gets a random bill colour and a random button type at normal
                // size, so such buttons can look different on every load.
                default:
                    createNewBillButton(openBill, ColorPalette.randomBillColor(), Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), PexesoButton.randomButtonType());
            }


        }
        // Called once after all bill buttons are added, passing true, so the grid takes in the
        // whole set at once instead of per button.
        configChanged(mHierarchyOfButtons.getButtons(), true);
    }

    @Override
    public int getScreenConfigId() {
        // Screen config ids are section ids offset by 10000; section 7 maps to 10007, and the
        // unset -1 maps to 9999.
        return mSectionId + 10000;
    }

    public int getSectionId(){
        return mSectionId;
    }

    /**
     * Cache events may come from any thread, so all UI work is posted to the activity's UI thread.
     * When the fragment has no activity, the event is ignored.
     */
    @Override
    public void onCacheEvent(final CacheEvent e) {
        App.log("UI", " billFragment cacheEvent: " + e);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            switch (e) {
                case BILL_CHANGED:
                case BILL_PAID:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For bill events the data is the bill id as an Integer; a null bill
                            // or a bill from another section leaves the grid unchanged.
                            Integer billId = (Integer) e.getData();
                            final Bill bill = AppCache.BillHandler.getBill(billId);
                            if (bill != null && bill.getSectionID() == getSectionId()) {
                                List<PexesoButton> buttons = getHierarchyOfButtons().getButtons();
                                for (PexesoButton b : buttons) {
                                    // Only the first button whose describing id matches is
                                    // refreshed, thanks to the break; its sum is recalculated,
                                    // saved on the bill as confirmed money, and shown as the
                                    // button text.
                                    if (b.getStyle().getDescribingPropertyId() == billId.intValue()) {
                                        BigDecimal billSum = BillingUtils.sumOfBill(billId);
                                        bill.setConfirmedMoney(billSum);
                                        AppCache.BillHandler.update(bill);
                                        b.getStyle().setDescription(BillingUtils.convert(billSum));
                                        getHierarchyOfButtons().update(b);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    break;
                case SCREEN_CHANGED:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For screen events the data is the screen config id; the Integer is
                            // unboxed for the comparison, so events for other sections' screens
                            // are skipped.
                            Integer pexesoScreenConfigID = (Integer) e.getData();
                            if (pexesoScreenConfigID == getScreenConfigId()) {
                                // this kind of render is not efficient for large number of tiles
                                List<PexesoButton> buttons = getHierarchyOfButtons().getButtons();
                                // Only serializable buttons, the bill buttons created by this
                                // class, are detached; the fixed buttons from loadCenter stay on
                                // the grid.
                                for (PexesoButton b : buttons) {
                                    if (b.getStyle().isSerializable()) {
                                        getHierarchyOfButtons().detachButton(b);
                                    }
                                }

                                // The new-cache preference decides whether the screen is read back
                                // from MyCache as a ScreenEntity or from AppCache as a
                                // PexesoScreenConfig before rendering.
                                if (PrefUtils.newCache()){
                                    ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(getScreenConfigId());
                                    renderConfig(screenn);
                                }else {
                                    PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(getScreenConfigId());
                                    renderConfig(screen);
                                }
                                // Redraw runs after rendering so the grid shows the rebuilt set of
                                // bill buttons.
                                redraw();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
