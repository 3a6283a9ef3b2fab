/*
 * Shows the bill sections from AppCache in a ViewPager, one page per section, and keeps the
 * activity's top bar showing the user name, the current section name and a row of dots marking the
 * page. Static fields are shared by every instance: the layout params of the four surrounding
 * panels, the selected page index and the last section name. The panel params are captured on the
 * first view creation and reapplied on later ones. When a customer redirect is pending, the
 * fragment dispatches an action and builds no pager. Navigation helpers step the pager and look up
 * the current BillFragment through the adapter's fragment tag.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.SectionNewAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SectionPagerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.helper.CanDisallowSwipeViewPager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SectionNewFragment extends PexesoBaseFragment
{
    private static final int MAX_SECTIONS = 3;

    public static final String TAG = SectionNewFragment.class.getSimpleName();

    private static SectionPagerAdapter mSectionAdapter;
    private static CanDisallowSwipeViewPager mViewPager;
    /**
     * Written on every page selection, and used to restore the pager page in onCreateView and the
     * top bar in onResume, so it outlives the fragment instance.
     */
    public static int mActualPosition = 0;

    private static ViewPager viewPager;

    // save/restore tab config
    private static ViewGroup.LayoutParams top;
    private static ViewGroup.LayoutParams top2;
    private static ViewGroup.LayoutParams left;
    private static ViewGroup.LayoutParams right;

    private static List<BillFragment> mBillFragments = new ArrayList<>();

    /**
     * Highest page index, the section count minus one; getDots loops up to it inclusive.
     */
    private static int amountPages = 0;
    /**
     * Name of the last selected section, reused by setTopBar; it stays null until a page has been
     * selected.
     */
    private static String secName = null;

    /**
     * Only while this is true does onCreateView leave IntentUtils.active alone, so the customer
     * redirect can fire; the redirect resets it to false.
     */
    private static boolean customersFirst = false;

    public static boolean isCustomersFirst()
    {
        return customersFirst;
    }

    public static void setCustomersFirst(boolean customersFirst)
    {
        SectionNewFragment.customersFirst = customersFirst;
    }

    /**
     * Reapplies the stored panel layout params through loadConfig; the button argument plays no
     * part in the result.
     */
    public void redrav(PexesoButton btn)
    {
        for (BillFragment bf : mBillFragments)
        {
        }
        loadConfig();
    }

    /**
     * Pushes the static params back onto the activity's four panels; onCreateView calls it only
     * once all four have been captured.
     */
    public void loadConfig(){
        View top2 = getPexesoActivity().getTopPanel2FragmentView();
        View left = getPexesoActivity().getLeftPanelFragmentView();
        View top = getPexesoActivity().getTopPanelFragmentView();
        View right = getPexesoActivity().getRightPaneFragmentView();

        top2.setLayoutParams(SectionNewFragment.top2);
        left.setLayoutParams(SectionNewFragment.left);
        top.setLayoutParams(SectionNewFragment.top);
        right.setLayoutParams(SectionNewFragment.right);
    }

    /**
     * Captures the current layout params of the four activity panels into the static fields, for
     * later restores by loadConfig.
     */
    public void saveConfig(){
        View top2 = getPexesoActivity().getTopPanel2FragmentView();
        View left = getPexesoActivity().getLeftPanelFragmentView();
        View top = getPexesoActivity().getTopPanelFragmentView();
        View right = getPexesoActivity().getRightPaneFragmentView();

        SectionNewFragment.top = top.getLayoutParams();
        SectionNewFragment.top2 = top2.getLayoutParams();
        SectionNewFragment.left = left.getLayoutParams();
        SectionNewFragment.right = right.getLayoutParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The first creation records the panel geometry and every later creation puts it back, so
        // the panels look the same each time this screen opens.
        if (top != null && top2 != null && left != null && right != null) {
            loadConfig();
        } else {
            saveConfig();
        }

        // The layout is attached into the container built by the base fragment, so rootView is
        // that container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_section_new, (ViewGroup) super.onCreateView(inflater, container, savedInstanceState), true);
        PexesoActivity.arrow.setVisibility(View.GONE);

        // Without the customersFirst flag the pending redirect is switched off, so the check below
        // cannot fire.
        if (!customersFirst) {
            customersFirst = false;
            IntentUtils.active = false;
        }
        // The redirect needs a logged user, a non-empty customer id and name in IntentUtils, and
        // the active flag all at once.
        if (PrefUtils.getLoggedUser() != null && !IntentUtils.idzakaznik.isEmpty() && !IntentUtils.zakaznik_name.isEmpty() && IntentUtils.active) {
            App.log("user sections: ", PrefUtils.getLoggedUser().toString());

            // Action 60 is handed to the activity; returning null gives this fragment no view, and
            // the pager setup below is skipped.
            getPexesoActivity().processAction(new Action(60));
            customersFirst = false;
            return null;
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.sectionPager);

        mSwipeEnable = true;
        List<Section> sectionss = AppCache.SectionHandler.getAll();
        // With 4 sections, amountPages is 3 and the pages run 0 to 3.
        amountPages = sectionss.size()-1;
        SectionNewAdapter sectionNewA = new SectionNewAdapter(getChildFragmentManager(), sectionss);
        viewPager.setAdapter(sectionNewA);
        // Keeps up to three pages on each side of the current one alive, so nearby section
        // fragments are not torn down while swiping.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(createOnPageChangeListener(sectionss));

        // Returns to the page selected before the view was last destroyed.
        viewPager.setCurrentItem(mActualPosition, true);
        getLeftPaneFragment().setVisible(false);
        withoutCentralPanel();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        viewPager = null;
    }

    /**
     * Both callbacks refresh the top bar. onPageScrollStateChanged receives no position, so it
     * reads mActualPosition. Any exception, for example from a missing logged user or an
     * out-of-range index, is logged and the bar is left unchanged.
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener(List<Section> sections)
    {
        return new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                mActualPosition = position;
                try {
                    String user =  PrefUtils.getLoggedUser().getName();
                    secName = sections.get(position).getName();
                    String dots = getDots(position);
                    if (getPexesoActivity() != null) {
                        getPexesoActivity().setTopBar(user, secName, "", dots);
                    }
                } catch (Exception e) {
                    App.log(e);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                try {
                    String user =  PrefUtils.getLoggedUser().getName();
                    secName = sections.get(mActualPosition).getName();
                    String dots = getDots(mActualPosition);
                    if (getPexesoActivity() != null) {
                        getPexesoActivity().setTopBar(user, secName, "", dots);
                    }
                } catch (Exception e) {
                    App.log(e);
                }
            }
        };
    }

    /**
     * Builds one filled dot for pos and one hollow dot for every other page. For example,
     * amountPages 3 and pos 1 give "○●○○". A pos outside 0..amountPages gives only hollow dots.
     */
    private String getDots(int pos) {
        StringBuilder sbDots = new StringBuilder();
        for (int i = 0; i <= amountPages; i++) {
            if (i == pos) {
                sbDots.append("●");
            } else {
                sbDots.append("○");
            }
        }
        return sbDots.toString();
    }

    /**
     * If the user name cannot be read, it restarts PexesoActivity and, unless that throws, still
     * sets the bar with a null user. The section shown is the cached secName, while the dots
     * follow i.
     */
    public void setTopBar(int i) {
        String user = null;
        try {
            user = PrefUtils.getLoggedUser().getName();
        } catch (Exception e) {
            try {
                BaseActivity.startPexesoActivity(getActivity());
            } catch (Exception e2) {
                return;
            }
        }
        try {
            String section = secName;
            String dots = getDots(i);
            if (getPexesoActivity() != null) {
                getPexesoActivity().setTopBar(user, section, "", dots);
            }
        } catch (Exception ignored) {}
    }

    public void setSwipingViewPager(boolean isSwipingEnabled)
    {
        // Does nothing until mViewPager has been assigned.
        if (mViewPager != null)
            mViewPager.setSwipingEnabled(isSwipingEnabled);
    }

    /**
     * Returns null once the view is destroyed, because onDestroyView clears viewPager.
     */
    public BillFragment getBillsFragment() {
        if (viewPager == null)
            return null;
        App.log("Current view: " + viewPager.getCurrentItem());
        return getCurrentFragment(viewPager, mSectionAdapter);
    }

    /**
     * Looks up the fragment currently shown by the pager through the adapter's internal fragment tag.
     */
    private BillFragment getCurrentFragment(ViewPager viewPager, FragmentPagerAdapter pagerAdapter)
    {
        if (pagerAdapter == null)
            return null;
        try
        {
            // makeFragmentName is looked up on the adapter's direct superclass, so this works only
            // when the adapter extends FragmentPagerAdapter directly. Any reflection failure is
            // logged and null is returned.
            Method m = pagerAdapter.getClass().getSuperclass().getDeclaredMethod("makeFragmentName", int.class, long.class);
            Field f = pagerAdapter.getClass().getSuperclass().getDeclaredField("mFragmentManager");
            f.setAccessible(true);
            FragmentManager fm = (FragmentManager) f.get(pagerAdapter);
            m.setAccessible(true);
            int key = viewPager.getId();
            int itemPos = viewPager.getCurrentItem();

            // The position is passed as the item id, which matches FragmentPagerAdapter's default
            // getItemId.
            return (BillFragment) fm.findFragmentByTag((String) m.invoke(null, key, (long) itemPos));
        }
        catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e)
        {
            App.log(e);
        }

        return null;
    }

    /**
     * Rewinds to page 0 and steps forward once per pager child until the current BillFragment has
     * the wanted section id. An iteration with no resolvable fragment does not advance. If no
     * match is found, it throws.
     */
    public BillFragment moveToSection(int sectionId)
    {
        mViewPager.setCurrentItem(0);

        for (int i = 0; i < mViewPager.getChildCount(); i++)
        {
            if (getBillsFragment() != null)
            {
                if (getBillsFragment().getSectionId() != sectionId)
                    moveNext();
                else
                    return getBillsFragment();
            }
        }

        throw new IllegalStateException("If this happens, something is terribly wrong. Section i: " + sectionId);
    }

    public void moveNext()
    {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    public void movePrevious()
    {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
    }

    private int mCurrentlyLockedBillId;

    /**
     * The base class's actual bill takes priority over the id stored through
     * setCurrentlyLockedBillId.
     */
    public int getCurrentlyLockedBillId()
    {
        if (mActualBill != null)
            return mActualBill.getBillID();

        return mCurrentlyLockedBillId;
    }

    public void setCurrentlyLockedBillId(int mCurrentlyLockedBillId)
    {
        this.mCurrentlyLockedBillId = mCurrentlyLockedBillId;
    }

    @Override
    protected void loadDefaults()
    {

    }

    @Override
    protected void loadCenter()
    {

    }

    private boolean mSwipeEnable = true;

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws the top bar for the remembered page each time the screen returns.
        setTopBar(mActualPosition);
    }

    @Override
    protected int getScreenConfigId()
    {
        return -1;
    }
}
