package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Comercial;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.SectionPagerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.helper.CanDisallowSwipeViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment, comprising sections and its already created bills
 */
public class SectionFragment extends PexesoBaseFragment {
    /**
     * Logging tag
     */
    public static final String TAG = SectionFragment.class.getSimpleName();
    private static final int MAX_SECTIONS = 3;
    private static ViewGroup.LayoutParams top = null;
    private static ViewGroup.LayoutParams top2 = null;
    private static ViewGroup.LayoutParams left = null;
    private static ViewGroup.LayoutParams right = null;
    /**
     * Static so the selected page survives recreation of the fragment; onCreateView restores it.
     */
    public static int mActualPosition = 0;
    private static SectionPagerAdapter mSectionAdapter;
    private static CanDisallowSwipeViewPager mViewPager;
    private static List<BillFragment> mBillFragments = new ArrayList<>();
    private static int amountPages = 0;
    private static String secName = null;
    /**
     * Current currently smart workflow
     */
    private static boolean customersFirst = false;
    private int mCurrentlyLockedBillId;

    /**
     * Helper for enabling/disallowing touching widget
     */
    private boolean mSwipeEnable = true;

    /**
     * If customers mode is currently in use.
     *
     * @return True if its in use
     */
    public static boolean isCustomersFirst() {
        return customersFirst;
    }

    /**
     * Set customers mode
     *
     * @param customersFirst Value to set
     */
    public static void setCustomersFirst(boolean customersFirst) {
        SectionFragment.customersFirst = customersFirst;
    }

    /**
     * Load config layout of this fragment activity
     */
    public void loadConfig() {
        View top2 = getPexesoActivity().getTopPanel2FragmentView();
        View left = getPexesoActivity().getLeftPanelFragmentView();
        View top = getPexesoActivity().getTopPanelFragmentView();
        View right = getPexesoActivity().getRightPaneFragmentView();

        top2.setLayoutParams(SectionFragment.top2);
        left.setLayoutParams(SectionFragment.left);
        top.setLayoutParams(SectionFragment.top);
        right.setLayoutParams(SectionFragment.right);
    }

    /**
     * Save current config of this fragment
     */
    public void saveConfig() {
        View top2 = getPexesoActivity().getTopPanel2FragmentView();
        View left = getPexesoActivity().getLeftPanelFragmentView();
        View top = getPexesoActivity().getTopPanelFragmentView();
        View right = getPexesoActivity().getRightPaneFragmentView();

        SectionFragment.top = top.getLayoutParams();
        SectionFragment.top2 = top2.getLayoutParams();
        SectionFragment.left = left.getLayoutParams();
        SectionFragment.right = right.getLayoutParams();
    }

    /**
     * Redraw bill by its bill id
     *
     * @param billId - {@link int} Id of bill, which should be redrawn
     */
    public static void redrawNew(int billId) {
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null) {
            redrawNew(bill);
        }
    }

    /**
     * Add newly created button to page with that section id
     *
     * @param button    {@link PexesoButton} Button of the new bill
     * @param sectionId {@link int} Section id of bill, where you want to add button
     */
    public static void addNewBill(PexesoButton button, int sectionId) {
        // Adds the button to every page whose section id matches; if no page matches, the button
        // is not shown anywhere.
        for (BillFragment bf : mBillFragments) {
            if (bf.getSectionId() == sectionId) {
                bf.addButton(button);
            }
        }
    }

    /**
     * Redraw button for bill by its bill id.
     * This browse all fragment bills and calls redraw method for each of them.
     *
     * @param billId - {@link int} Id of bill, which should be redrawn
     * @see #redrawNew(Bill)
     */
    public static void redrawNewJac(int billId) {
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null) {
            // Confirmed money is recalculated from the bill's payments before every page redraws,
            // so the buttons show the current sum.
            bill.setConfirmedMoney(BillingUtils.sumOfBillJAC(bill.getBillID()));
            for (BillFragment bf : mBillFragments) {
                bf.redrawJAC(bill);
            }
        }
    }

    /**
     * Redraw button for bill by bill entity.
     * This browse all fragment bills and calls redraw method for each of them.
     *
     * @see #redrawNew(Bill)
     */
    public static void redrawNewJAC(Bill bill) {

        if (bill != null) {
            bill.setConfirmedMoney(BillingUtils.sumOfBillJAC(bill.getBillID()));

            for (BillFragment bf : mBillFragments) {
                bf.redrawJAC(bill);
            }
        }
    }

    /**
     * Redraw button for bill by bill entity.
     * This browse all fragment bills and calls redraw method for each of them.
     *
     * @param bill - {@link Bill} Bill, which should be redrawn
     */
    public static void redrawNew(Bill bill) {
        if (bill != null) {
            bill.setConfirmedMoney(BillingUtils.sumOfBillJAC(bill.getBillID()));

            for (BillFragment bf : mBillFragments) {
                bf.redraw2(bill);
            }
        }
    }

    /**
     * Remove bill from its bill fragment by its bill id
     *
     * @param billId - {@link int} Id of bill, which should be removed
     */
    public static void remove(int billId) {
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null) {
            // Confirmed money is refreshed before removal, just as in the redraw helpers.
            bill.setConfirmedMoney(BillingUtils.sumOfBillJAC(billId));
            for (BillFragment bf : mBillFragments) {
                bf.remove(bill);
            }
        }
    }

    /**
     * Redraw button by its bill id without recalculating confirmed money
     *
     * @param billId {@link int} Bill Id of that bill, which should be redrawn
     */
    public static void redrawNewCalculateLess(int billId) {
        // Unlike redrawNew, this leaves the bill's stored confirmed money untouched.
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill != null) {
            for (BillFragment bf : mBillFragments) {
                bf.redraw2(bill);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The layout params are static, so they outlive this fragment. The first creation
        // snapshots the four panels and later creations restore them; restoring happens only once
        // all four have been saved.
        if (top != null && top2 != null && left != null && right != null) {
            loadConfig();
        } else {
            saveConfig();
        }
        PexesoActivity.setReturnBoolean(false);

        ViewGroup wrappedView = (ViewGroup) super.onCreateView(inflater, parent, savedInstanceState);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.sections_fragment, wrappedView, true);

        PexesoActivity.arrow.setVisibility(View.GONE);

        if (!customersFirst) {
            customersFirst = false;
            IntentUtils.active = false;

        }
        mSwipeEnable = true;
        List<Section> sections = AppStorage.SectionHandler.getAll();
        // An empty section table gets one default section, so the pager always has at least one
        // page. The cache is reloaded after the storage write so both stay in step.
        if (sections.isEmpty()) {

            Section section = new Section();
            section.setName(App.getStr(R.string.gastro_restaurant));
            AppStorage.SectionHandler.createOrUpdate(section);
            AppCache.SectionHandler.reload();
            sections.add(section);
        }
        // This is the last page index, not the page count; getDots counts from zero up to it
        // inclusive.
        amountPages = sections.size() - 1;
        // The list is replaced on every view creation, so the static redraw helpers reach only the
        // pages of the newest pager.
        mBillFragments = new ArrayList<>();

        for (Section s : sections) {
            BillFragment billFragment = findAttachedBillFragment(mBillFragments.size());
            if (billFragment == null) {
                billFragment = new BillFragment();

                Bundle args = new Bundle();
                args.putInt("section_id", s.getId());
                billFragment.setArguments(args);
            }
            mBillFragments.add(billFragment);
        }

        mSectionAdapter = new SectionPagerAdapter(getChildFragmentManager(), mBillFragments);

        mViewPager = view.findViewById(R.id.sectionPager);
        mViewPager.setAdapter(mSectionAdapter);
        // Keeps up to three pages on each side of the current one alive, so neighbouring section
        // fragments keep their state while swiping.
        mViewPager.setOffscreenPageLimit(3);

        try {
            getPexesoActivity().setTopBar(PrefUtils.getLoggedUser().getName(), getString(R.string.shop), "");
        } catch (Exception e) {
            App.log(e);
        }
        // The listener is attached before the saved position is restored, so restoring a non-zero
        // page updates the top bar with that section's name.
        mViewPager.setOnPageChangeListener(createOnPageChangeListener(sections));
        mViewPager.setCurrentItem(mActualPosition, true);
        getLeftPaneFragment().setVisible(false);
        withoutCentralPanel();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Page fragment the child fragment manager still holds for the given position, which the
     * pager adapter will reattach instead of creating a new one.
     */
    private BillFragment findAttachedBillFragment(int position) {
        try {
            Method method = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", int.class, long.class);
            method.setAccessible(true);
            Fragment fragment = getChildFragmentManager().findFragmentByTag((String) method.invoke(null, R.id.sectionPager, (long) position));
            if (fragment instanceof BillFragment) {
                return (BillFragment) fragment;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            App.log(e);
        }
        return null;
    }

    private ViewPager.OnPageChangeListener createOnPageChangeListener(final List<Section> sectionList) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mActualPosition = position;
                try {
                    String username = PrefUtils.getLoggedUser().getName();
                    // The section list is the one captured when the view was created, and the
                    // position indexes into it.
                    secName = sectionList.get(position).getName();
                    String text = getDots(position);
                    if (getPexesoActivity() != null) {
                        getPexesoActivity().setTopBar(username, secName, "", text);
                    }
                } catch (Exception e) {
                    App.log(e);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Refreshes the top bar from the last selected position whenever the drag or
                // settle state changes.
                try {
                    String username = PrefUtils.getLoggedUser().getName();
                    secName = sectionList.get(mActualPosition).getName();
                    String text = getDots(mActualPosition);
                    if (getPexesoActivity() != null) {
                        getPexesoActivity().setTopBar(username, secName, "", text);
                    }
                } catch (Exception e) {
                    App.log(e);
                }
            }
        };
    }

    /**
     * Builds one dot per page with the selected page filled. For example, three sections give
     * amountPages 2, and position 1 gives "○●○".
     */
    private String getDots(int position) {
        StringBuilder text2 = new StringBuilder();
        for (int i = 0; i <= amountPages; i++) {
            if (i == position) {
                text2.append("●");
            } else {
                text2.append("○");
            }
        }
        return text2.toString();
    }

    /**
     * Set top bar of the screen
     *
     * @param position - {@link int} position to be selected
     */
    public void setTopBar(int position) {
        String username;
        try {
            try {
                username = PrefUtils.getLoggedUser().getName();
            } catch (Exception e) {
                // Without a logged user this opens the Pexeso activity and carries on with a null
                // name; secName stays whatever the last page selection set, and is null before any
                // selection.
                BaseActivity.startPexesoActivity(getActivity());
                username = null;
            }
            String TEXT = getDots(position);
            if (getPexesoActivity() != null) {
                getPexesoActivity().setTopBar(username, secName, "", TEXT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enable for swiping with {@link ViewPager}. It sets it on/off
     * @param enable - {@link boolean} true for swiping on, false for swiping off
     */
    public void setSwipingViewPager(boolean enable) {
        if (mViewPager != null) {
            mViewPager.setSwipingEnabled(enable);
        }
    }

    public BillFragment getBillsFragment() {
        // May return null when the current page's fragment cannot be found.
        App.log("Current view: " + mViewPager.getCurrentItem());
        return getCurrentFragment(mViewPager, mSectionAdapter);
    }

    /**
     * Get current fragment. In this case get current {@link BillFragment} from {@link ViewPager}
     *
     * @param viewPager - {@link ViewPager} View pager from which you want to get current fragment
     * @param adapter   - {@link FragmentPagerAdapter} Fragment page adapter of view pager
     * @return - {@link BillFragment} Current {@link BillFragment}
     */
    private BillFragment getCurrentFragment(ViewPager viewPager, FragmentPagerAdapter adapter) {
        // FragmentPagerAdapter tags the fragments it adds using its private static
        // makeFragmentName(viewId, itemId), so the current page is looked up by rebuilding that
        // tag. This requires the adapter's direct superclass to be FragmentPagerAdapter. It also
        // matches only while item ids equal page positions.
        try {
            Method method = adapter.getClass().getSuperclass().getDeclaredMethod("makeFragmentName", int.class, long.class);

            Field fragmentManagerField = adapter.getClass().getSuperclass().getDeclaredField("mFragmentManager");
            fragmentManagerField.setAccessible(true);
            FragmentManager fragmentManager = (FragmentManager) fragmentManagerField.get(adapter);
            method.setAccessible(true);
            // The method is static, so it is invoked with a null receiver. Any reflection failure
            // is logged and yields null.
            return (BillFragment) fragmentManager.findFragmentByTag((String) method.invoke(null, viewPager.getId(), (long) viewPager.getCurrentItem()));

        } catch (
                NoSuchMethodException
                        | IllegalArgumentException
                        | IllegalAccessException
                        | InvocationTargetException
                        | NoSuchFieldException e) {
            App.log(e);
        }
        return null;
    }

    /**
     * Move to section by its section id. This method get section page {@link BillFragment} by section id
     *
     * @param sectionId - {@link BillFragment} of that section which you would like to get from {@link ViewPager}
     * @return - {@link BillFragment} Return current sections bills
     */
    public BillFragment moveToSection(int sectionId) {
        // Starts from the first page and steps forward, checking each page's section. The number
        // of tries is bounded by the pager's attached child views.
        mViewPager.setCurrentItem(0);
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            BillFragment bf = getBillsFragment();
            if (bf != null) {
                if (bf.getSectionId() == sectionId) {
                    return bf;
                } else {
                    moveNext();
                }
            } else {
                continue;
            }
        }
        // Reached when no checked page belongs to the requested section.
        throw new IllegalStateException("If this happens, something is terribly wrong. Section i: " + sectionId);
    }

    /**
     * Move to section by its section id, iterating over all pages of the pager adapter.
     *
     * @param sectionId - Section id of that section which you would like to get from {@link ViewPager}
     * @return - {@link BillFragment} Return current sections bills
     */
    public BillFragment moveToZero(int sectionId) {
        // Same search as moveToSection, but bounded by the adapter's page count.
        mViewPager.setCurrentItem(0);
        for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
            BillFragment bf = getBillsFragment();
            if (bf != null) {
                if (bf.getSectionId() == sectionId) {
                    return bf;
                } else {
                    moveNext();
                }
            } else {
                continue;
            }
        }
        throw new IllegalStateException("If this happens, something is terribly wrong. Section i: " + sectionId);
    }

    /**
     * Move {@link ViewPager} to next page. It moves with next pager
     */
    public void moveNext() {
        // ViewPager clamps the index, so on the last page this stays put.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Move {@link ViewPager} to previous page. It moves with previous pager
     */
    public void movePrevious() {
        // On the first page this stays put, because ViewPager clamps the index.
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    @Override
    protected void loadDefaults() {
    }

    @Override
    protected void loadCenter() {
    }

    /**
     * Get currently locked bill id
     *
     * @return - {@link int} current bill id
     */
    public int getCurrentlyLockedBillId() {
        // The bill currently open on this screen takes precedence over the explicitly stored id.
        if (mActualBill != null) {
            return mActualBill.getBillID();
        } else {
            return mCurrentlyLockedBillId;
        }
    }

    /**
     * Set currently locked bill by its bill id
     *
     * @param mCurrentlyLockedBillId Id of the bill to lock
     */
    public void setCurrentlyLockedBillId(int mCurrentlyLockedBillId) {
        this.mCurrentlyLockedBillId = mCurrentlyLockedBillId;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTopBar(mActualPosition);

        try {
            getPexesoActivity().getLeftPaneFragment().setVisible(false);
        } catch (Exception e) {
        }

        Boolean isHint = PrefUtils.getShowHints();

        // The commercial banner shows when hints are off or the unlimited module is not enabled.
        // It always uses the first item of the activity's list.
        if (!isHint || !PrefUtils.getModulUnlimited()) {
            try {
                ToastManager.addToastComercial(getPexesoActivity(), PexesoActivity.getList().getData().get(0).getUrl(), PexesoActivity.getList().getData().get(0).getBanner(), true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }
}
