package cz.fenviren.ecoparkingcz.core.utils.billing;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.CentralCounterServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CentralCounterPreferenceFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/**
 * With the central counter switched on in its settings screen, a paid bill goes to the central
 * counter cloud (its stand-in, counter 1 of the default account demo/demo) with its items; one paid
 * while the device is offline waits in the StorageEntity buffer and is sent once it is online.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingUtilsCloudUploadTest {

    private CentralCounterServer.Counter counter;
    private PriceListItem beer;
    private PriceListItem coffee;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        CentralCounterServer.clear();
        counter = CentralCounterServer.counter("1", "demo", "demo");
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Bar", -1));
        beer = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Beer", 45, false, 0, "", ""));
        coffee = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(group.getGroupID(), 0, "Coffee", 39, false, 0, "", ""));
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void paidBillReachesTheCloudAndOneFromOfflineFollowsFromTheBuffer() throws Exception {
        CentralCounterPreferenceFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), CentralCounterPreferenceFragment.class);
        SettingsScreens.click(screen, "preferences_storage_use");
        assertTrue(PrefUtils.isStorage());

        pay("Table 1", item(beer, "2"), item(coffee, "1"));
        idleUntil("waited in vain", () -> counter.bills.size() == 1);
        JsonObject bill = counter.bills.get(0);
        assertEquals("Table 1", bill.get("mName").getAsString());
        assertEquals("CASH", bill.get("mPayment").getAsString());
        assertEquals(AppStorage.WorkShiftHandler.getLast().getId(), bill.get("mWorkshiftID").getAsInt());
        JsonArray items = bill.getAsJsonArray("mBillItems");
        assertEquals(2, items.size());
        assertEquals(beer.getId(), items.get(0).getAsJsonObject().get("mPriceListItemID").getAsInt());
        assertEquals(2, items.get(0).getAsJsonObject().get("mAmount").getAsInt());
        assertEquals(coffee.getId(), items.get(1).getAsJsonObject().get("mPriceListItemID").getAsInt());

        // paid while offline: kept in the buffer, sent when the device is back online
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pay("Table 2", item(coffee, "3"));
        assertEquals(1, AppStorage.getStorageBuffer().size());
        Thread.sleep(500);
        assertEquals(1, counter.bills.size());
        shadowOf(cm).setActiveNetworkInfo(network);
        // the buffer is resent by a thread that looks for the network every 10 s
        idleUntil("waited in vain", () -> counter.bills.size() == 2);
        assertEquals("Table 2", counter.bills.get(1).get("mName").getAsString());
        JsonObject sent = counter.bills.get(1).getAsJsonArray("mBillItems").get(0).getAsJsonObject();
        assertEquals(coffee.getId(), sent.get("mPriceListItemID").getAsInt());
        assertEquals(3, sent.get("mAmount").getAsInt());
        idleUntil("waited in vain", () -> {
            try {
                return AppStorage.getStorageBuffer().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static BillItem item(PriceListItem priceListItem, String amount) {
        return new BillItem.Builder().itemID(priceListItem.getId()).amount(new BigDecimal(amount))
                .currentPrice(priceListItem.getPrice()).currentVat(new BigDecimal("21"))
                .discount(BigDecimal.ZERO).build();
    }

    /** A new bill with the items, paid in cash the way the pay buttons pay it. */
    private static void pay(String name, BillItem... items) {
        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name(name).sectionID(1).build());
        for (BillItem item : items) {
            item.setBillID(bill.getBillID());
            AppCache.BillItemHandler.create(item);
        }
        BillingUtils.payFromDJ(bill, BillItem.PaymentMethod.CASH);
    }
}
