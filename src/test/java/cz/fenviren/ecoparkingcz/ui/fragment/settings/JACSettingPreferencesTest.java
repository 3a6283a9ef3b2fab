package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.JacServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

/**
 * The JAC screen of the settings host: the counter's login and the menu export to the JAC
 * service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JACSettingPreferencesTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        JacServer.reset();
        JacServer.addCounter("R-17", "a1b2", "secret");
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void proveAndExportLogsInAndSendsTheMenu() throws Exception {
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Drinks", -1));
        AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(drinks.getGroupID(), 0, "Lemonade", 45, false, 0, "", ""));
        Bill table = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Table 5").sectionID(1).permanent(true).build());

        SettingsOldActivity host = SettingsScreens.openHost();
        JACSettingPreferences screen = SettingsScreens.openHeader(host, JACSettingPreferences.class);
        SettingsScreens.type(screen, "jac_id", "R-17");
        SettingsScreens.type(screen, "jac_hash", "a1b2");
        SettingsScreens.type(screen, "jac_password", "secret");
        SettingsScreens.click(screen, "jac_export");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        DeviceTests.idleUntil("waited in vain", () -> JacServer.EXPORTS.containsKey("R-17"));
        assertEquals("R-17", JacServer.counterOfToken(PrefUtils.getJacToken()));
        JsonObject export = JacServer.EXPORTS.get("R-17");
        JsonObject group = export.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Drinks", group.get("groupName").getAsString());
        assertEquals("Lemonade", group.getAsJsonArray("items").get(0).getAsJsonObject().get("name").getAsString());
        // the table went out under the JAC id the export gave it
        int jacId = AppStorage.BillHandler.getBill(table.getBillID()).getJacID();
        assertEquals(jacId, JacServer.tableId("R-17", "Table 5"));
        DeviceTests.idleUntil("waited in vain", () -> RuntimeEnvironment.getApplication().getString(R.string.export_successful).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefusedLoginTheIntervalTheTillIdAndSwitchingOnWithTheTipsAndDiscountItems() throws Exception {
        // the VAT step of the tips dialog is the screen's static state of an earlier test
        ReflectionHelpers.setStaticField(JACSettingPreferences.class, "vatBoolean", false);
        VAT reduced = new VAT.Builder().name("12 %").vat(new BigDecimal("12")).build();
        AppStorage.VATHandler.createOrUpdate(reduced);

        SettingsOldActivity host = SettingsScreens.openHost();
        JACSettingPreferences screen = SettingsScreens.openHeader(host, JACSettingPreferences.class);
        String till = screen.findPreference("jac_id_casa").getSummary().toString();
        assertTrue(till.matches("\\d{4}"));
        assertEquals(till, PrefUtils.getJacKasaId());

        // proving with a wrong password shows the service's refusal and stores no token
        SettingsScreens.type(screen, "jac_id", "R-17");
        SettingsScreens.type(screen, "jac_hash", "a1b2");
        SettingsScreens.type(screen, "jac_password", "wrong");
        SettingsScreens.click(screen, "jac_export");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        DeviceTests.idleUntil("waited in vain", () -> "Wrong counter, login or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", PrefUtils.getJacToken());
        assertNull(JacServer.EXPORTS.get("R-17"));

        SettingsScreens.click(screen, "jac_time");
        MaterialDialog interval = (MaterialDialog) ShadowDialog.getLatestDialog();
        interval.getInputEditText().setText("5");
        interval.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(5, PrefUtils.getJacInterval());

        // switched on with no tips item yet, it asks the VAT of the tips, then of the discount:
        // each gets its price-on-request item
        SettingsScreens.click(screen, "jac_used");
        assertTrue(PrefUtils.isJacUsed());
        pickFirstVat();
        PriceListItem tips = AppStorage.PriceListItemHandler.getItem(PrefUtils.getTipsID());
        assertEquals(reduced.getId(), tips.getVatID());
        assertFalse(tips.isNegative());
        pickFirstVat();
        PriceListItem discount = AppStorage.PriceListItemHandler.getItem(PrefUtils.getSaleID());
        assertEquals(reduced.getId(), discount.getVatID());
        assertTrue(discount.isNegative());
    }

    private static void pickFirstVat() {
        RecyclerView rates = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        rates.measure(0, 0);
        rates.layout(0, 0, 800, 1200);
        rates.getChildAt(0).findViewById(R.id.layout).performClick();
        ShadowLooper.idleMainLooper();
    }
}
