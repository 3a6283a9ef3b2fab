package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The central counter settings link each module to its page in the vendor's web shop, with the
 * device's id.
 */
@RunWith(RobolectricTestRunner.class)
public class CentralCounterPreferenceFragmentLinksTest {

    @Test
    public void moduleLinksOpenTheShopPagesWithTheDeviceId() {
        CentralCounterPreferenceFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), CentralCounterPreferenceFragment.class);
        SettingsOldActivity host = (SettingsOldActivity) screen.getActivity();
        String hwid = App.getHWID();

        SettingsScreens.click(screen, "pref_storage_url");
        Intent storage = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, storage.getAction());
        assertEquals("http://www.pos-vendor.example/pokladni-software/pokladni-moduly/?hwid=" + hwid, storage.getDataString());

        SettingsScreens.click(screen, "backup_url");
        assertEquals("http://www.pos-vendor.example/pokladni-software/zalohovani-na-cloud/?hwid=" + hwid,
                shadowOf(host).getNextStartedActivity().getDataString());
    }
}
