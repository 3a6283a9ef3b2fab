package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * A stock-taking (inventura) of a storage group started in the inventory screens; while it
 * runs the till refuses to end the shift; closed, it sets the counted stock (an item not counted
 * to zero) and is written to the storage history.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageInventoryActivityTest {

    @Test
    public void inventorySetsCountedStockAndBlocksShiftEndWhileRunning() throws Exception {
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        StorageGroup bakery = StorageScreens.group("Pekárna");
        StorageItem flour = StorageScreens.item(bakery, "Mouka", "kg", "3");
        StorageItem sugar = StorageScreens.item(bakery, "Cukr", "kg", "4");

        StorageInventoryActivity inventories = StorageScreens.open("storage_inventura", StorageInventoryActivity.class);
        StorageScreens.click(inventories, R.id.storage_prijemka_new);
        // every group is chosen at first
        StorageScreens.press(StorageScreens.dialog(), DialogAction.POSITIVE);
        StorageScreens.press(StorageScreens.dialog(), DialogAction.POSITIVE);
        StorageInventoryItemActivity counting = StorageScreens.started(inventories, StorageInventoryItemActivity.class);
        ListView rows = counting.findViewById(R.id.list_receipt_item);
        assertEquals(2, rows.getAdapter().getCount());

        // the till does not end the shift while the inventory runs
        PexesoActivity till = Robolectric.buildActivity(PexesoActivity.class).setup().get();
        till.processAction(ActionFactory.endShift());
        ShadowLooper.idleMainLooper();
        assertEquals(App.getStr(R.string.running_inventory), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppStorage.WorkShiftHandler.getLast().getEnd().getTime());

        // flour counted, sugar not
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        ShadowLooper.idleMainLooper();
        MaterialDialog count = StorageScreens.dialog();
        assertEquals("Mouka", count.getTitleView().getText().toString());
        count.getInputEditText().setText("2.5");
        StorageScreens.press(count, DialogAction.POSITIVE);
        StorageScreens.click(counting, R.id.done);
        StorageScreens.press(StorageScreens.dialog(), DialogAction.POSITIVE);

        assertFalse(PrefUtils.isRunningInventory());
        assertEquals(0, new BigDecimal("2.5").compareTo(StorageScreens.stock(flour)));
        assertEquals(0, BigDecimal.ZERO.compareTo(StorageScreens.stock(sugar)));
        History written = null;
        for (History history : AppStorage.HistoryHandler.getAll()) {
            if (history.getIdInventura() != -1) {
                written = history;
            }
        }
        assertNotNull(written);
        assertTrue(AppStorage.InventoryHandler.getById(written.getIdInventura()).getClosed() != null);
    }
}
