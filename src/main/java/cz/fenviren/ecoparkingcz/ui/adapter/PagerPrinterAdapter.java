/*
 * Supplies one TabPrinterFragment1 page per tab. Each page is built from the Datum at the same
 * index in the EshopListEntity's data list. The page count comes from the constructor, not from
 * the data size. numOfTabs must therefore not exceed the size of getData(), or getItem throws
 * IndexOutOfBoundsException.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Datum;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EshopListEntity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ShopsTabs.TabPrinterFragment1;

public class PagerPrinterAdapter extends FragmentStatePagerAdapter {
    EshopListEntity zakaznik;
    int mNumOfTabs;

    public PagerPrinterAdapter(FragmentManager fm, int numOfTabs, EshopListEntity zakaznici) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
        this.zakaznik = zakaznici;
    }

    @Override
    public Fragment getItem(int position) {

        Bundle bundle = new Bundle();
        bundle.putString(TabPrinterFragment1.ARGUMENT, "ahoj");

        TabPrinterFragment1 tabPrinterFragment1 = new TabPrinterFragment1();
        // FragmentStatePagerAdapter may call this again for a page whose state was dropped, so
        // each call builds a new fragment from the same Datum.
        return TabPrinterFragment1.newInstance(zakaznik.getData().get(position));
    }

    @Override
    public int getCount() {
        // Returns the number given at construction. Changing the data list does not change the
        // number of pages.
        return mNumOfTabs;
    }
}
