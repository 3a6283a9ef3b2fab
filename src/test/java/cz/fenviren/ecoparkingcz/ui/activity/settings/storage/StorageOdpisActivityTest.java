package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A write-off (odpis) made in the write-off screen lowers the item's stock; the storage
 * history lists each document (receipt, inventory, write-off); the price mode checkboxes swap;
 * deleting the storage empties it and opens the install screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageOdpisActivityTest {

    @Test
    public void writeOffLowersStockAndHistoryListsEachDocument() throws Exception {
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        StorageGroup bakery = StorageScreens.group("Pekárna");
        StorageScreens.item(bakery, "Cukr", "kg", "4");
        StorageItem flour = StorageScreens.item(bakery, "Mouka", "kg", "10");
        document(user, 5, -1);
        document(user, -1, 3);

        StorageOdpisActivity writeOffs = StorageScreens.open("storage_depreciation", StorageOdpisActivity.class);
        StorageScreens.click(writeOffs, R.id.storage_prijemka_new);
        MaterialDialog dialog = StorageScreens.dialog();
        Spinner item = dialog.getCustomView().findViewById(R.id.storage_odpis_item);
        item.setSelection(1);
        assertTrue(item.getSelectedItem().toString().startsWith("Mouka"));
        StorageScreens.type(dialog, R.id.storage_odpis_amount, "2,5");
        StorageScreens.type(dialog, R.id.storage_odpis_reason, "Plíseň");
        StorageScreens.press(dialog, DialogAction.POSITIVE);

        assertEquals(0, new BigDecimal("7.5").compareTo(StorageScreens.stock(flour)));
        ListView shown = writeOffs.findViewById(R.id.list_expandable);
        assertEquals(1, shown.getAdapter().getCount());
        shown.performItemClick(shown.getAdapter().getView(0, null, shown), 0, 0);
        MaterialDialog detail = StorageScreens.dialog();
        assertEquals("Plíseň", detail.getTitleView().getText().toString());
        assertTrue(detail.getContentView().getText().toString().startsWith("Mouka"));

        StorageHistoryActivity history = StorageScreens.open("storage_history", StorageHistoryActivity.class);
        ListView rows = history.findViewById(R.id.list_expandable);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            texts.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.reservation_stat_name)).getText().toString());
        }
        String day = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new Date());
        assertEquals(3, texts.size());
        assertTrue(texts.contains("Anna-" + App.getStr(R.string.preferences_storage_depreciation) + " (" + day + ")"));
        assertTrue(texts.contains("Anna-" + App.getStr(R.string.preferences_storage_receipt) + " (" + day + ")"));
        assertTrue(texts.contains("Anna-" + App.getStr(R.string.inventory) + " (" + day + ")"));

        // price mode: average at first; each click swaps the two boxes
        StorageLocalFragment menu = StorageScreens.openStorageMenu();
        CheckBoxPreference last = (CheckBoxPreference) menu.findPreference("storage_marze_last");
        assertFalse(last.isChecked());
        SettingsScreens.click(menu, "storage_marze_avarage");
        assertFalse(PrefUtils.isAvaragePrice());
        assertTrue(last.isChecked());
        SettingsScreens.click(menu, "storage_marze_avarage");
        assertTrue(PrefUtils.isAvaragePrice());
        assertFalse(last.isChecked());

        SettingsScreens.click(menu, "Storage_delete");
        StorageScreens.press(StorageScreens.dialog(), DialogAction.POSITIVE);
        assertTrue(AppStorage.StorageItemsHandler.getAll().isEmpty());
        assertTrue(AppStorage.HistoryHandler.getAll().isEmpty());
        assertEquals(InstallActivity.class.getName(),
                shadowOf(menu.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The history row a receipt or an inventory writes. */
    private static void document(User user, int receipt, int inventory) {
        History history = new History();
        history.setIdUser(user.getId());
        history.setCreated(new Date(System.currentTimeMillis() - 1000));
        history.setIdReceipt(receipt);
        history.setIdInventura(inventory);
        history.setIdDepreciation(-1);
        history.setIdComposition(-1);
        AppStorage.HistoryHandler.createOrUpdate(history);
    }
}
