/*
 * Supplies one BillNewFragment per section to a pager through FragmentStatePagerAdapter. Page
 * positions map directly to indexes in the section list given to the constructor.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillNewFragment;

import java.util.List;

public class SectionNewAdapter extends FragmentStatePagerAdapter {

    private List<Section> mSections;

    public SectionNewAdapter(FragmentManager manager, List<Section> sections) {
        super(manager);
        this.mSections = sections;
    }

    @Override
    public Fragment getItem(int position) {

        final Bundle args = new Bundle();
        args.putString("billFragmentId", "ahoj");

        // A new fragment is built whenever the pager asks for a page. A state pager may destroy
        // pages that are off screen and call this method again to recreate them.
        return BillNewFragment.newInstance(mSections.get(position));
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

}
