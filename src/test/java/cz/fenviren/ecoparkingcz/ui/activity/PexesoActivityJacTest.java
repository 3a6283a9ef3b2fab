package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.JacServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * The till's JAC polling: events queued at the JAC service's stand-in reach the till and are
 * answered from their dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PexesoActivityJacTest {

    private ActivityController<PexesoActivity> tillController;
    private PexesoActivity till;
    private Bill table;

    @Before
    public void openTheTill() throws Exception {
        // the till's statics of an earlier test: no event is being handled, no dialog is open
        PexesoActivity.runJac = false;
        JACOrderDialog.matdit = null;
        JACAutorizationDialog.matdit = null;
        JACWaiterCallDialog.matdit = null;
        StubServers.start();
        JacServer.reset();
        JacServer.addCounter("R-17", "a1b2", "secret");
        // the JAC settings as their screen stores them, polled every second
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("jac_id", "R-17").putString("jac_hash", "a1b2").putString("jac_password", "secret").commit();
        PrefUtils.setJacUsed(true);
        PrefUtils.setJacInterval(1);
        table = new Bill.Builder().name("Table 5").sectionID(1).permanent(true).build();
        table.setJacID(4711);
        table = AppStorage.BillHandler.createOrUpdate(table);

        tillController = Robolectric.buildActivity(PexesoActivity.class).setup();
        till = tillController.get();
        // the waiter logs in (the till's login ends in UnresolvedAppTypeException after this) and
        // the tables are shown
        User waiter = new User();
        waiter.setName("Eva");
        waiter.setEncryptedPassword(AccountUtils.encryptPassword("1234"));
        waiter.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(waiter);
        PrefUtils.setLoggedUser(waiter);
        till.clearAddFragment(new SectionFragment());
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServers() {
        JacServer.reset();
        StubServers.stop();
    }

    private Fragment shown(String tag) {
        return till.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Whether the counter's latest answer to the event said yes; null while it has none. */
    private static Boolean answer(int id) {
        Boolean proved = null;
        for (JsonObject confirmation : JacServer.CONFIRMATIONS) {
            if (confirmation.get("id").getAsInt() == id) {
                proved = confirmation.get("proved").getAsBoolean();
            }
        }
        return proved;
    }

    private Bill seat(String name, String guid) {
        Bill guest = new Bill.Builder().name(name).sectionID(1).build();
        guest.setGUID(guid);
        guest.setIdEnclosedBill(table.getBillID());
        return AppStorage.BillHandler.createOrUpdate(guest);
    }

    @Test
    public void aQueuedOrderShowsInTheOrderDialogAndItsAcceptanceGoesBack() throws Exception {
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Drinks", -1));
        PriceListItem lemonade = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(drinks.getGroupID(), 0, "Lemonade", 45, false, 0, "", ""));
        // the guest seated at the table (a sub-bill with the guest's GUID)
        Bill guest = seat("Jana Novak", "guest-1");

        int id = JacServer.queueEvent("R-17", "order", "{\"GUID\":\"guest-1\",\"table\":4711,\"name\":\"Jana\",\"deliver\":false,"
                + "\"data\":[{\"id\":" + lemonade.getId() + ",\"name\":\"Lemonade\",\"note\":\"no ice\",\"quantity\":\"2\"}]}");

        idleUntil("waited in vain", () -> shown(JACOrderDialog.TAG) != null);
        android.app.Dialog dialog = JACOrderDialog.matdit;
        assertEquals("Table 5", ((TextView) dialog.findViewById(R.id.from_table)).getText().toString());
        RecyclerView items = dialog.findViewById(R.id.list_available_tables);
        assertEquals(1, items.getAdapter().getItemCount());

        dialog.findViewById(R.id.accept).performClick();
        idleUntil("waited in vain", () -> !JacServer.CONFIRMATIONS.isEmpty());
        JsonObject confirmation = JacServer.CONFIRMATIONS.get(0);
        assertEquals(id, confirmation.get("id").getAsInt());
        assertTrue(confirmation.get("proved").getAsBoolean());
        List<BillItem> ordered = AppStorage.BillItemHandler.allItemsByBillActive(guest.getBillID());
        assertEquals(1, ordered.size());
        assertEquals(lemonade.getId(), ordered.get(0).getItemID());
        assertEquals(0, ordered.get(0).getAmount().compareTo(new BigDecimal(2)));
    }

    @Test
    public void anAcceptedOrderAddsEveryPieceToTheSumOfTheGuest() throws Exception {
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Drinks", -1));
        PriceListItem lemonade = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(drinks.getGroupID(), 0, "Lemonade", 45, false, 0, "", ""));
        Bill guest = seat("Jana Novak", "guest-1");
        JacServer.queueEvent("R-17", "order", "{\"GUID\":\"guest-1\",\"table\":4711,\"name\":\"Jana\",\"deliver\":false,"
                + "\"data\":[{\"id\":" + lemonade.getId() + ",\"name\":\"Lemonade\",\"note\":\"\",\"quantity\":\"2\"}]}");

        idleUntil("waited in vain", () -> shown(JACOrderDialog.TAG) != null);
        JACOrderDialog.matdit.findViewById(R.id.accept).performClick();
        idleUntil("waited in vain", () -> !JacServer.CONFIRMATIONS.isEmpty());
        assertEquals(0, new BigDecimal("90").compareTo(AppStorage.BillHandler.getBill(guest.getBillID()).getConfirmedMoney()));
    }

    @Test
    public void eventsThatNeedNoDecisionAreAnsweredAtOnceAndTheBufferDrains() throws Exception {
        Bill guest = seat("Jana Novak", "guest-1");
        int callFromNowhere = JacServer.queueEvent("R-17", "waiterCall", "{\"GUID\":\"x\",\"table\":999}");
        int payOfStranger = JacServer.queueEvent("R-17", "pay", "{\"GUID\":\"nobody\",\"table\":4711,\"paymentType\":\"cash\",\"finalPayment\":10,\"tips\":0,\"sale\":0}");
        int lock = JacServer.queueEvent("R-17", "payProgress", "{\"GUID\":\"guest-1\",\"table\":4711,\"lock\":true}");
        int leave = JacServer.queueEvent("R-17", "unauthorization", "{\"GUID\":\"guest-1\",\"table\":4711}");

        idleUntil("waited in vain", () -> answer(leave) != null && JacServer.EVENTS.isEmpty());
        assertEquals(Boolean.TRUE, answer(callFromNowhere));
        assertEquals(Boolean.FALSE, answer(payOfStranger));
        assertEquals(Boolean.TRUE, answer(lock));
        assertEquals(Boolean.TRUE, answer(leave));
        // the refusal's bill text (a space) reaches the server unchanged
        assertTrue(JacServer.CONFIRMATIONS.stream().anyMatch(c -> c.get("id").getAsInt() == payOfStranger && c.has("bill") && " ".equals(c.get("bill").getAsString())));
        Bill left = AppStorage.BillHandler.getBill(guest.getBillID());
        assertTrue(left.isLocked());
        assertTrue(left.getDateClosed().after(Bill.DEFAULT_CLOSE_TIME));
        assertEquals(null, shown(JACOrderDialog.TAG));
        // every answer the server took leaves the till's buffer
        idleUntil("waited in vain", () -> AppStorage.JACResponseHandler.getFirstNote() == null);
    }

    @Test
    public void theAuthorizationDialogSeatsTheGuestAndARejectedOrderAddsNothing() throws Exception {
        int seatMe = JacServer.queueEvent("R-17", "authorization", "{\"GUID\":\"g-2\",\"table\":4711,\"name\":\"Petr\",\"surname\":\"Svoboda\",\"visits\":3}");
        idleUntil("waited in vain", () -> JACAutorizationDialog.matdit != null && JACAutorizationDialog.matdit.isShowing());
        android.app.Dialog dialog = JACAutorizationDialog.matdit;
        assertEquals("Petr Svoboda", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("Table 5", ((TextView) dialog.findViewById(R.id.table)).getText().toString());
        dialog.findViewById(R.id.accept).performClick();
        idleUntil("waited in vain", () -> answer(seatMe) != null);
        assertTrue(answer(seatMe));
        Bill guest = AppStorage.BillHandler.getBillByGUID("g-2");
        assertEquals("Petr Svoboda", guest.getName());
        assertEquals(table.getBillID(), guest.getIdEnclosedBill());
        JsonObject seated = JacServer.CONFIRMATIONS.get(JacServer.CONFIRMATIONS.size() - 1);
        assertEquals(4711, seated.get("table").getAsInt());

        int order = JacServer.queueEvent("R-17", "order", "{\"GUID\":\"g-2\",\"table\":4711,\"name\":\"Petr\",\"deliver\":false,\"data\":[]}");
        idleUntil("waited in vain", () -> JACOrderDialog.matdit != null && JACOrderDialog.matdit.isShowing());
        JACOrderDialog.matdit.findViewById(R.id.reject).performClick();
        idleUntil("waited in vain", () -> answer(order) != null);
        assertEquals(Boolean.FALSE, answer(order));
        assertTrue(AppStorage.BillItemHandler.allItemsByBillActive(guest.getBillID()).isEmpty());
    }

    @Test
    public void eventsWaitWhileNobodyIsLoggedIn() throws Exception {
        PrefUtils.logout();
        int call = JacServer.queueEvent("R-17", "waiterCall", "{\"GUID\":\"x\",\"table\":4711}");
        // the poll stores the event and leaves it for later
        idleUntil("waited in vain", () -> AppStorage.JACHandler.getAll().size() == 1);
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        assertEquals(null, answer(call));
        assertEquals(null, shown(JACWaiterCallDialog.TAG));

        PrefUtils.setLoggedUser(AppStorage.UserHandler.getAll().get(0));
        idleUntil("waited in vain", () -> JACWaiterCallDialog.matdit != null && JACWaiterCallDialog.matdit.isShowing());
        JACWaiterCallDialog.matdit.findViewById(R.id.accept).performClick();
        idleUntil("waited in vain", () -> answer(call) != null);
        assertTrue(answer(call));
    }

    @Test
    public void payAndWaiterCallDialogsRestoredAfterProcessDeathCloseThemselves() throws Exception {
        GeneralJACEntity event = new GeneralJACEntity();
        JACPayDialog.newInstance(event, new Gson().fromJson("{\"GUID\":\"guest-1\",\"table\":4711,\"paymentType\":\"cash\","
                + "\"finalPayment\":10,\"tips\":0,\"sale\":0}", PayJACEntity.class), table).show(till.getSupportFragmentManager(), JACPayDialog.TAG);
        JACWaiterCallDialog.newInstance(event, new Gson().fromJson("{\"GUID\":\"guest-1\",\"table\":4711}", WaiterCallEntity.class), table)
                .show(till.getSupportFragmentManager(), JACWaiterCallDialog.TAG);
        ShadowLooper.idleMainLooper();
        assertTrue(JACPayDialog.matdit.isShowing() && JACWaiterCallDialog.matdit.isShowing());
        Bundle saved = new Bundle();
        tillController.pause().stop().saveInstanceState(saved);

        // the process dies: the dialogs' static state is gone, the fragment manager restores them
        for (Class<?> dialog : new Class<?>[] {JACPayDialog.class, JACWaiterCallDialog.class}) {
            for (String field : new String[] {"mAuto", "mBill", "mData", "mListener"}) {
                ReflectionHelpers.setStaticField(dialog, field, null);
            }
        }
        PexesoActivity restored = Robolectric.buildActivity(PexesoActivity.class, tillController.getIntent()).setup(saved).get();
        ShadowLooper.idleMainLooper();
        // both dialogs share one tag
        assertEquals(null, restored.getSupportFragmentManager().findFragmentByTag(JACPayDialog.TAG));
    }

    @Test
    public void theJacTileOfTheFunctionsScreenPausesAndResumesOrdering() throws Exception {
        // the poll has logged the till in
        idleUntil("waited in vain", () -> !PrefUtils.getJacToken().isEmpty());
        till.clearAddFragment(new NextFunctionsFragment());
        ShadowLooper.idleMainLooper();
        GridView tiles = till.findViewById(R.id.funkcion_grid);

        jacTile(tiles).performClick();
        MaterialDialog pause = (MaterialDialog) ShadowDialog.getLatestDialog();
        pause.getInputEditText().setText("30");
        pause.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil("waited in vain", () -> JacServer.PAUSES.containsKey("R-17"));
        assertTrue(JacServer.PAUSES.get("R-17").get("active").getAsBoolean());
        assertEquals(30, JacServer.PAUSES.get("R-17").get("length").getAsInt());

        jacTile(tiles).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idleUntil("waited in vain", () -> !JacServer.PAUSES.get("R-17").get("active").getAsBoolean());
    }

    @Test
    public void counterOrdersAndMessagesGoToJacAndLeaveTheQueueOnceTaken() throws Exception {
        idleUntil("waited in vain", () -> !PrefUtils.getJacToken().isEmpty());
        Group drinks = AppStorage.GroupHandler.createOrUpdate(new Group("Drinks", -1));
        PriceListItem tea = AppStorage.PriceListItemHandler.createOrUpdate(new PriceListItem(drinks.getGroupID(), 0, "Tea", 35, false, 0, "", ""));
        Bill guest = seat("Jana Novak", "g-3");
        Bill walkIn = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Walk-in").sectionID(1).build());

        // an order of a bill without a guest of JAC stays at the till
        BillingUtils.makeOrderForJAC(Collections.singletonList(item(walkIn, tea)), false, walkIn.getBillID());
        BillingUtils.makeOrderForJAC(Collections.singletonList(item(guest, tea)), false, guest.getBillID());
        idleUntil("waited in vain", () -> JacServer.ORDERS.size() == 1);
        JsonObject order = JacServer.ORDERS.get(0);
        assertEquals("orderFromCounter", order.get("type").getAsString());
        assertEquals("g-3", order.get("GUID").getAsString());
        assertEquals(4711, order.get("table").getAsInt());
        JsonObject line = order.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Tea", line.get("name").getAsString());
        assertEquals(tea.getId(), line.get("id").getAsInt());

        BillingUtils.sendMessageJAC(table, null, "Kitchen closes at 10 pm");
        idleUntil("waited in vain", () -> JacServer.ADDITIONAL.size() == 1 && AppStorage.JACHandler.getAllUnSended().isEmpty());
        JsonObject message = JacServer.ADDITIONAL.get(0);
        assertEquals("Kitchen closes at 10 pm", message.get("message").getAsString());
        assertEquals(4711, message.get("table").getAsInt());
    }

    /** The last tile of the functions screen, JAC's while it is used. */
    private static View jacTile(GridView tiles) {
        return tiles.getAdapter().getView(tiles.getAdapter().getCount() - 1, null, tiles).findViewById(R.id.nf_button_layout);
    }

    private static BillItem item(Bill bill, PriceListItem priceListItem) {
        return AppCache.BillItemHandler.create(new BillItem.Builder().billID(bill.getBillID()).itemID(priceListItem.getId())
                .amount(BigDecimal.ONE).currentPrice(priceListItem.getPrice()).build());
    }
}
