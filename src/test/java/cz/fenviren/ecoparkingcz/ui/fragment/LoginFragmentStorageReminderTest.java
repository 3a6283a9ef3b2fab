package cz.fenviren.ecoparkingcz.ui.fragment;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EmailRelay;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * With the expiry and maturity reminders turned on in the local storage screen, the login
 * screen e-mails the storage reminder address the received goods whose expiry and the unpaid
 * receipts whose maturity falls within a day.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentStorageReminderTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        EmailRelay.MAILS.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void loginMailsNearExpiryAndMaturity() throws Exception {
        StorageLocalFragment menu = SettingsScreens.openHeader(SettingsScreens.openHost(), StorageLocalFragment.class);
        SettingsScreens.click(menu, "expiration_reminder");
        SettingsScreens.click(menu, "maturity_reminder");
        PrefUtils.setStorageReminderEmail("sklad@firma.example");
        Date soon = new Date(System.currentTimeMillis() + 60 * 60 * 1000);
        Date later = new Date(System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000);
        StorageItem milk = new StorageItem();
        milk.setName("Mléko");
        milk.setAmount(BigDecimal.ONE);
        AppStorage.StorageItemsHandler.createOrUpdate(milk);
        received(milk, soon);
        received(milk, later);
        Supplier dairy = new Supplier();
        dairy.setName("Mlékárna");
        AppStorage.SupplierHandler.createOrUpdate(dairy);
        receipt(dairy, "F1", soon, false);
        receipt(dairy, "F2", soon, true);
        receipt(dairy, "F3", later, false);

        Robolectric.buildActivity(PexesoActivity.class).setup();
        idleUntil("both reminders were mailed", () -> EmailRelay.MAILS.size() >= 2);
        assertEquals(2, EmailRelay.MAILS.size());
        Map<String, String> bodies = new HashMap<>();
        for (Map<String, String> mail : EmailRelay.MAILS) {
            assertEquals("sklad@firma.example", mail.get("to"));
            assertEquals(App.getStr(R.string.pexeso_storage_report), mail.get("subject"));
            bodies.put(mail.get("body").contains("F1") ? "maturity" : "expiry", mail.get("body"));
        }
        String day = new SimpleDateFormat("dd.MM.yyyy").format(soon);
        assertEquals("<br>Mléko " + App.getStr(R.string.expirace) + " " + day + "</br>", bodies.get("expiry"));
        assertEquals("<br>Mlékárna " + App.getStr(R.string.receipt_payment) + " " + day + " (F1)</br>", bodies.get("maturity"));
    }

    private static void received(StorageItem item, Date expiration) {
        ReceiptItem ri = new ReceiptItem();
        ri.setIdItem(item.getId());
        ri.setExpiration(expiration);
        AppStorage.ReceiptItemHandler.createOrUpdate(ri);
    }

    private static void receipt(Supplier supplier, String invoice, Date maturity, boolean paid) {
        Receipt receipt = new Receipt();
        receipt.setIdSupplier(supplier.getId());
        receipt.setInvoce(invoice);
        receipt.setMaturity(maturity);
        receipt.setPaid(paid);
        AppStorage.ReceiptHandler.createOrUpdate(receipt);
    }
}
