package cz.fenviren.ecoparkingcz.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;

import java.util.List;

/**
 * Pager adapter of the sections screen: one BillFragment page per section. It extends
 * FragmentPagerAdapter directly, because the sections screens find the current page through that
 * class's fragment tags.
 *
 * Pages of section bill fragments.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    private List<BillFragment> mFragments;

    public SectionPagerAdapter(FragmentManager fm, List<BillFragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
