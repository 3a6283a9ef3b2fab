package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.stubs.PrevioServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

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
        SettingsOldActivity host = SettingsScreen.open(PrevioSettingFragment.class);
        SettingsScreen.enter(host, "login_previo", "recepce@hotel");
        SettingsScreen.enter(host, "password_previo", "tajne");
        SettingsScreen.enter(host, "hotel_id_previo", "731");

        SettingsScreen.tap(host, "check_connection");
        SettingsScreen.await("the check answered", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(text(R.string.previo_connection_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("{\"login\":\"recepce@hotel\",\"password\":\"tajne\",\"hotId\":\"731\"}", PrevioServer.RECEIVED.get(0));

        SettingsScreen.enter(host, "password_previo", "spatne");
        SettingsScreen.tap(host, "check_connection");
        SettingsScreen.await("the check answered", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(text(R.string.previo_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
