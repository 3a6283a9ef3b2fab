package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.List;

/**
 * The till's mobile-waiter server as PexesoActivity starts it, answering a handheld's encrypted
 * messages of each type the till handles.
 */
@RunWith(RobolectricTestRunner.class)
public class NewConnectionTest {

    private ActivityController<PexesoActivity> till;
    private Handheld handheld;
    private User waiter;
    private Section hall;
    private Bill table;
    private PriceListItem tea;

    @Before
    public void startTheTill() throws Exception {
        int port = Handheld.freePort();
        // the link as its settings screen stores it: on, handheld 472 listed, the port
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("used_mwaiter", true).putString("mwaiter_port", String.valueOf(port)).commit();
        PrefUtils.setMWaiterId("0472");
        waiter = new User();
        waiter.setName("Eva");
        waiter.setEncryptedPassword(AccountUtils.encryptPassword("1234"));
        waiter.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(waiter);
        hall = new Section();
        hall.setName("Hall");
        hall = AppStorage.SectionHandler.createOrUpdate(hall);
        table = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Table 1").sectionID(hall.getId()).permanent(true).build());
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Drinks", -1));
        tea = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(drinks.getGroupID(), 0, "Tea", 35, false, 0, "", ""));

        till = Robolectric.buildActivity(PexesoActivity.class).setup();
        handheld = new Handheld(port, 472);
    }

    @After
    public void stopTheTill() {
        till.pause();
    }

    private static String error(int message) {
        return App.getStr(message);
    }

    private static JsonObject object(GeneralEnvelope answer) {
        assertNull(answer.getErrorMessage());
        return JsonParser.parseString(answer.getData()).getAsJsonObject();
    }

    private static JsonArray array(GeneralEnvelope answer) {
        assertNull(answer.getErrorMessage());
        return JsonParser.parseString(answer.getData()).getAsJsonArray();
    }

    @Test
    public void refusalsTheLoginAndTheWaitersSettings() throws Exception {
        assertEquals(error(R.string.mwaiter_error_unknown_device), new Handheld(handheld.port(), 9999).send(MessageType.CONNECT, null).getErrorMessage());
        assertTrue(handheld.request("not-encrypted").startsWith("HTTP/1.0 500"));
        assertEquals(error(R.string.mwaiter_error_casa_message), handheld.send(MessageType.PAY_CASA, "[]").getErrorMessage());
        assertEquals(error(R.string.mwaiter_error_unknown_type), handheld.send(99, null).getErrorMessage());
        assertEquals(error(R.string.mwaiter_error_broken_message), handheld.send(MessageType.ADD_BILLITEMS, "{").getErrorMessage());

        assertEquals(error(R.string.wrong_password), handheld.send(MessageType.LOGIN_USER, "0000").getErrorMessage());
        JsonObject user = object(handheld.send(MessageType.LOGIN_USER, "1234"));
        assertEquals(waiter.getId(), user.get("mID").getAsInt());
        assertTrue(user.get("mValid").getAsBoolean());

        JsonObject updated = object(handheld.send(MessageType.USER_UPDATE, "{\"id\":" + waiter.getId() + ",\"mWaiterTheme\":2,\"mWaiterStyle\":1}"));
        assertEquals(2, updated.get("mWaiterTheme").getAsInt());
        assertEquals(2, AppStorage.UserHandler.getUser(waiter.getId()).getmWaiterTheme());
    }

    @Test
    public void tablesAndTheirItems() throws Exception {
        JsonObject data = object(handheld.send(MessageType.IMPORT, null));
        assertEquals("Tea", data.getAsJsonArray("mPriceListItems").get(0).getAsJsonObject().get("mName").getAsString());
        assertEquals("Table 1", array(handheld.send(MessageType.UPDATE_TABLES, null)).get(0).getAsJsonObject().get("mName").getAsString());

        JsonObject terrace = object(handheld.send(MessageType.ADD_TABLE, "{\"mSectionID\":" + hall.getId() + ",\"mName\":\"Terrace\"}"));
        int terraceId = terrace.get("mBillID").getAsInt();
        assertEquals("Terrace", AppStorage.BillHandler.getBill(terraceId).getName());
        assertEquals(error(R.string.mwaiter_error_section_not_found), handheld.send(MessageType.ADD_TABLE, "{\"mSectionID\":999,\"mName\":\"X\"}").getErrorMessage());

        assertTrue(object(handheld.send(MessageType.LOG_TABLE_MW, "{\"mBillID\":" + table.getBillID() + ",\"mLocked\":true}")).get("mLocked").getAsBoolean());
        assertTrue(AppStorage.BillHandler.getBill(table.getBillID()).isLocked());

        JsonArray items = array(handheld.send(MessageType.ADD_BILLITEMS, "[{\"mBillID\":" + table.getBillID() + ",\"mPriceListItemID\":" + tea.getId() + ",\"mAmount\":2}]"));
        assertEquals(1, items.size());
        int itemId = items.get(0).getAsJsonObject().get("mBillItemID").getAsInt();
        assertEquals(error(R.string.mwaiter_error_item_not_found), handheld.send(MessageType.ADD_BILLITEMS, "[{\"mBillID\":" + table.getBillID() + ",\"mPriceListItemID\":999}]").getErrorMessage());

        handheld.send(MessageType.UPDATE_BILLITEMS, "[{\"mBillItemID\":" + itemId + ",\"mAmount\":3,\"mNote\":\"hot\"}]");
        BillItem item = AppStorage.BillItemHandler.getItem(itemId);
        assertEquals(0, item.getAmount().compareTo(new BigDecimal(3)));
        assertEquals("hot", item.getNote());

        handheld.send(MessageType.BILLITEM_SALE, "[{\"mBillItemID\":" + itemId + ",\"mDiscount\":10}]");
        assertEquals(0, AppStorage.BillItemHandler.getItem(itemId).getDiscount().compareTo(BigDecimal.TEN));
        handheld.send(MessageType.BILL_SALE, "[{\"mBillID\":" + table.getBillID() + ",\"mDiscount\":20}]");
        assertEquals(0, AppStorage.BillItemHandler.getItem(itemId).getDiscount().compareTo(new BigDecimal(20)));

        // one of the three teas moves to the terrace, one is cancelled
        handheld.send(MessageType.TRANSFARE, "[{\"mBillItemID\":" + itemId + ",\"mAmount\":1,\"mBillID\":" + terraceId + "}]");
        assertEquals(0, AppStorage.BillItemHandler.getItem(itemId).getAmount().compareTo(new BigDecimal(2)));
        List<BillItem> moved = AppStorage.BillItemHandler.allItemsByBillActive(terraceId);
        assertEquals(1, moved.size());
        assertEquals(0, moved.get(0).getAmount().compareTo(BigDecimal.ONE));
        assertEquals(error(R.string.error_cannot_transfer_to_same_bill),
                handheld.send(MessageType.TRANSFARE, "[{\"mBillItemID\":" + itemId + ",\"mBillID\":" + table.getBillID() + "}]").getErrorMessage());
        handheld.send(MessageType.DELETE, "[{\"mBillItemID\":" + itemId + ",\"mAmount\":1}]");
        assertEquals(0, AppStorage.BillItemHandler.getItem(itemId).getAmount().compareTo(BigDecimal.ONE));

        assertEquals(table.getBillID(), object(handheld.send(MessageType.MARSE, "{\"mBillID\":" + table.getBillID() + "}")).get("mBillID").getAsInt());
    }

    @Test
    public void payingAWholeTableAndAPartOfIt() throws Exception {
        Bill terrace = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Terrace").sectionID(hall.getId()).permanent(true).build());
        Bill bar = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Bar").sectionID(hall.getId()).permanent(true).build());
        int tableItem = array(handheld.send(MessageType.ADD_BILLITEMS, "[{\"mBillID\":" + table.getBillID() + ",\"mPriceListItemID\":" + tea.getId() + ",\"mAmount\":2}]"))
                .get(0).getAsJsonObject().get("mBillItemID").getAsInt();
        handheld.send(MessageType.ADD_BILLITEMS, "[{\"mBillID\":" + terrace.getBillID() + ",\"mPriceListItemID\":" + tea.getId() + "}]");

        // one of the two teas of the table is paid by card, the other stays
        handheld.send(MessageType.PAY_SEPARATE, "[{\"mBillItemID\":" + tableItem + ",\"mAmount\":1,\"mPaymentMethod\":\"CARD\"}]");
        List<BillItem> left = AppStorage.BillItemHandler.allItemsByBillActive(table.getBillID());
        assertEquals(1, left.size());
        assertEquals(0, left.get(0).getAmount().compareTo(BigDecimal.ONE));

        handheld.send(MessageType.PAY, "[{\"mBillID\":" + terrace.getBillID() + "}]");
        assertTrue(AppStorage.BillItemHandler.allItemsByBillActive(terrace.getBillID()).isEmpty());
        assertEquals(error(R.string.mwaiter_error_nothing_to_pay), handheld.send(MessageType.PAY, "[{\"mBillID\":" + bar.getBillID() + "}]").getErrorMessage());
        assertFalse(AppStorage.BillItemHandler.allItemsByBillActive(table.getBillID()).isEmpty());
    }
}
