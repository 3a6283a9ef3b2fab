package cz.fenviren.ecoparkingcz.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter of the calculator screen: the calculator keypad page and the macro buttons page.
 *
 * Pages of the calculator.
 */
public class CalculatorPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Number of pages shown; the first mNumOfTabs fragments of the list.
     */
    private int mNumOfTabs;
    private List<Fragment> mFragments;

    public CalculatorPagerAdapter(FragmentManager fm, int numOfTabs, List<Fragment> fragments) {
        super(fm);
        mNumOfTabs = numOfTabs;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
