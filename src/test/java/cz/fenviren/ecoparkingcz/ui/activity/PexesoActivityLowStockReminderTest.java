package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.EmailRelay;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

/**
 * At the end of a shift the till e-mails the storage reminder address (through the mail
 * relay's stand-in) the items with a reminder whose stock fell to their minimum.
 */
@RunWith(RobolectricTestRunner.class)
public class PexesoActivityLowStockReminderTest {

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
    public void shiftEndMailsTheItemsAtTheirMinimum() throws Exception {
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        user.setPermission(4); // may end the shift
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        PrefUtils.setStorageReminderEmail("sklad@firma.example");
        item("Mouka", "2", "2", true);
        item("Cukr", "1", "5", false);
        item("Sůl", "9", "5", true);

        PexesoActivity till = Robolectric.buildActivity(PexesoActivity.class).setup().get();
        till.processAction(ActionFactory.endShift());
        idleUntil("the reminder was mailed", () -> !EmailRelay.MAILS.isEmpty());
        assertEquals(1, EmailRelay.MAILS.size());
        Map<String, String> mail = EmailRelay.MAILS.get(0);
        assertEquals("sklad@firma.example", mail.get("to"));
        assertEquals(App.getStr(R.string.pexeso_storage_report), mail.get("subject"));
        assertEquals("<br>" + App.getStr(R.string.reminder1) + " Mouka " + App.getStr(R.string.reminder2) + " 2 kg</br>", mail.get("body"));
    }

    private static void item(String name, String amount, String minimum, boolean remind) {
        StorageItem item = new StorageItem();
        item.setName(name);
        item.setUnit("kg");
        item.setAmount(new BigDecimal(amount));
        item.setMinAmount(new BigDecimal(minimum));
        item.setRemindIt(remind);
        AppStorage.StorageItemsHandler.createOrUpdate(item);
    }
}
