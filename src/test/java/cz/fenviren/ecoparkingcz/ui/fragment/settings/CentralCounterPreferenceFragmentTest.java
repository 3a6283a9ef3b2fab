package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.stubs.CentralCounterServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

/**
 * The central counter screen of the settings host; its import fills the local price list,
 * groups and VAT rates from the central counter cloud (its stand-in, seeded here for counter 1 of
 * the default account demo/demo).
 */
@RunWith(RobolectricTestRunner.class)
public class CentralCounterPreferenceFragmentTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        CentralCounterServer.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void importFillsPriceListGroupsAndVatFromTheCloud() throws Exception {
        CentralCounterServer.counter("1", "demo", "demo")
                .group(705, 0, "Nápoje")
                .vat(3, "21")
                .item(801, 705, 3, "Pivo", "45")
                .item(802, -1, 3, "Káva", "39");

        SettingsOldActivity host = SettingsScreens.openHost();
        CentralCounterPreferenceFragment screen = SettingsScreens.openHeader(host, CentralCounterPreferenceFragment.class);
        // without a bought module the login fields are not offered: the defaults stay
        assertNull(screen.findPreference("pref_storage_login"));
        SettingsScreens.click(screen, "pref_storage_import");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PexesoActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PexesoActivity.class, started).setup();

        DeviceTests.idleUntil("waited in vain", () -> vat21() != null && AppStorage.PriceListItemHandler.getItem(801) != null
                && AppStorage.PriceListItemHandler.getItem(801).getVatID() == vat21().getId());
        PriceListItem beer = AppStorage.PriceListItemHandler.getItem(801);
        assertEquals("Pivo", beer.getNameOnBill());
        assertEquals(0, new BigDecimal("45").compareTo(beer.getPrice()));
        assertEquals(705, beer.getGroupID());
        PriceListItem coffee = AppStorage.PriceListItemHandler.getItem(802);
        assertNotNull(coffee);
        assertEquals(vat21().getId(), coffee.getVatID());
        Group drinks = AppStorage.GroupHandler.getGroup(705);
        assertEquals("Nápoje", drinks.getName());
        assertEquals(Group.DEFAULT_SUPERGROUP_ID, drinks.getSuperGroupID());
    }

    @Test
    public void eachImportedItemKeepsTheRateOfItsVat() throws Exception {
        CentralCounterServer.counter("1", "demo", "demo")
                .vat(2, "15")
                .vat(1, "21")
                .item(801, -1, 1, "Pivo", "45")
                .item(802, -1, 2, "Káva", "39");

        SettingsOldActivity host = SettingsScreens.openHost();
        CentralCounterPreferenceFragment screen = SettingsScreens.openHeader(host, CentralCounterPreferenceFragment.class);
        SettingsScreens.click(screen, "pref_storage_import");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(PexesoActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        DeviceTests.idleUntil("waited in vain", () -> vat("15") != null && vat("21") != null
                && AppStorage.PriceListItemHandler.getItem(801) != null && AppStorage.PriceListItemHandler.getItem(801).getVatID() == vat("21").getId());
        assertEquals(vat("15").getId(), AppStorage.PriceListItemHandler.getItem(802).getVatID());
    }

    private static VAT vat21() {
        return vat("21");
    }

    private static VAT vat(String rate) {
        for (VAT vat : AppStorage.VATHandler.getAll()) {
            if (new BigDecimal(rate).compareTo(vat.getVat()) == 0 && rate.equals(vat.getName())) {
                return vat;
            }
        }
        return null;
    }
}
