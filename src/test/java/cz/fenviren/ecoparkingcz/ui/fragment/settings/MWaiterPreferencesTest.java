package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Handheld;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.MessageType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The mobile-waiter screen of the settings host: the link switched on, a second handheld added,
 * this device's Wi-Fi address shown and the port set; the till then answers a handheld on that port.
 */
@RunWith(RobolectricTestRunner.class)
public class MWaiterPreferencesTest {

    @Test
    public void theTillAnswersAHandheldOnThePortTheSettingsGive() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        SettingsOldActivity host = SettingsScreens.openHost();
        MWaiterPreferences screen = SettingsScreens.openHeader(host, MWaiterPreferences.class);
        assertEquals("192.168.1.23", screen.findPreference("mwaiter_ip").getSummary().toString());
        SettingsScreens.click(screen, "used_mwaiter");
        assertTrue(PrefUtils.isMWaiterUsed());
        String first = PrefUtils.getMWaiterId();
        assertTrue(first.matches("\\d{4}"));
        SettingsScreens.click(screen, "mwaiter_id");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String[] ids = PrefUtils.getMWaiterId().split(",");
        assertEquals(2, ids.length);
        assertEquals(first, ids[0]);
        int port = Handheld.freePort();
        SettingsScreens.type(screen, "mwaiter_port", String.valueOf(port));
        assertEquals(String.valueOf(port), screen.findPreference("mwaiter_port").getSummary().toString());

        ActivityController<PexesoActivity> till = Robolectric.buildActivity(PexesoActivity.class).setup();
        try {
            GeneralEnvelope answer = new Handheld(port, Integer.parseInt(ids[1])).send(MessageType.CONNECT, null);
            assertEquals(MessageType.CONNECT, answer.getMessageType());
            assertNull(answer.getErrorMessage());
        } finally {
            till.pause();
        }
    }
}
