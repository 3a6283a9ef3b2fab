package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.stubs.PrevioServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Previo settings screen checks the connection with the login, password and hotel id the user
 * typed, against the Previo stand-in, and says whether it works.
 */
@RunWith(RobolectricTestRunner.class)
public class PrevioSettingFragmentTest {

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        PrevioServer.clear();
        PrevioServer.addHotel("731", "recepce@hotel", "tajne", "Hotel U Parku");
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void connectionCheckSucceedsForTheHotelsLoginAndFailsForAnother() throws Exception {
        PrevioSettingFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), PrevioSettingFragment.class);
        SettingsScreens.type(screen, "login_previo", "recepce@hotel");
        SettingsScreens.type(screen, "password_previo", "tajne");
        SettingsScreens.type(screen, "hotel_id_previo", "731");

        SettingsScreens.click(screen, "check_connection");
        DeviceTests.idleUntil("the check succeeded", () -> text(R.string.previo_connection_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"login\":\"recepce@hotel\",\"password\":\"tajne\",\"hotId\":\"731\"}", PrevioServer.RECEIVED.get(0));

        SettingsScreens.type(screen, "password_previo", "spatne");
        SettingsScreens.click(screen, "check_connection");
        DeviceTests.idleUntil("the check failed", () -> text(R.string.previo_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
