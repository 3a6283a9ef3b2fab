package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.stubs.EmailRelay;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * A storage item made in the items screen (name, EAN, minimum amount, a new unit, reminder),
 * listed in its group, and the low-stock list e-mailed through the mail relay's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageItemsActivityTest {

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
    public void newItemIsListedInItsGroupAndTheLowStockListIsEmailed() throws Exception {
        StorageItemsActivity screen = StorageScreens.open("storage_items", StorageItemsActivity.class);

        StorageScreens.click(screen, R.id.storage_item);
        MaterialDialog itemDialog = StorageScreens.dialog();
        StorageScreens.type(itemDialog, R.id.edit_storage_item_name, "Mouka");
        StorageScreens.type(itemDialog, R.id.edit_storage_item_ean, "8594001234567");
        StorageScreens.type(itemDialog, R.id.edit_storage_item_min_amount, "5");
        itemDialog.getCustomView().findViewById(R.id.new_unit).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog unitDialog = StorageScreens.dialog();
        unitDialog.getInputEditText().setText("kg");
        StorageScreens.press(unitDialog, DialogAction.POSITIVE);
        ((CheckBox) itemDialog.getCustomView().findViewById(R.id.edit_storage_item_reminder)).setChecked(true);
        StorageScreens.type(itemDialog, R.id.edit_storage_item_email, "sklad@firma.example");
        StorageScreens.press(itemDialog, DialogAction.POSITIVE);

        List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
        assertEquals(1, items.size());
        StorageItem flour = items.get(0);
        assertEquals("Mouka", flour.getName());
        assertEquals("8594001234567", flour.getEan());
        assertEquals("1", flour.getPlu());
        assertEquals("kg", flour.getUnit());
        assertEquals(0, new BigDecimal("5").compareTo(flour.getMinAmount()));
        // the VAT list offers the default rate of a new till
        assertEquals(0, new BigDecimal("20").compareTo(AppStorage.VATHandler.getVAT(flour.getIdVat()).getVat()));
        ExpandableListAdapter list = ((ExpandableListView) screen.findViewById(R.id.list_expandable)).getExpandableListAdapter();
        assertEquals(1, list.getGroupCount());
        assertEquals(1, list.getChildrenCount(0));
        assertEquals("Mouka", ((StorageItem) list.getChild(0, 0)).getName());

        shadowOf(screen).clickMenuItem(R.id.send_by_email);
        MaterialDialog mailDialog = StorageScreens.dialog();
        assertEquals("sklad@firma.example", mailDialog.getInputEditText().getText().toString());
        StorageScreens.press(mailDialog, DialogAction.POSITIVE);
        idleUntil("the mail was sent", () -> EmailRelay.MAILS.size() == 1);
        Map<String, String> mail = EmailRelay.MAILS.get(0);
        assertEquals("sklad@firma.example", mail.get("to"));
        assertTrue(mail.get("body"), mail.get("body").contains("<td>Mouka</td><td>0</td><td>kg</td>"));
    }

    @Test
    public void csvExportListsItemsByGroupAndAUsedEanIsRefused() throws Exception {
        StorageGroup bakery = new StorageGroup();
        bakery.setName("Pekárna");
        AppStorage.StorageGroupsHandler.createOrUpdate(bakery);
        StorageItem flour = new StorageItem();
        flour.setName("Mouka");
        flour.setPlu("1");
        flour.setEan("8594001234567");
        flour.setUnit("kg");
        flour.setAmount(new BigDecimal("12.5"));
        flour.setIdStorageGroup(bakery.getId());
        AppStorage.StorageItemsHandler.createOrUpdate(flour);
        StorageItemsActivity screen = StorageScreens.open("storage_items", StorageItemsActivity.class);

        shadowOf(screen).clickMenuItem(R.id.export_csv);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Uri csv = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> rows = Files.readAllLines(new File(csv.getPath()).toPath(), StandardCharsets.UTF_8);
        assertTrue(rows.toString(), rows.contains(App.getStr(R.string.name) + ";" + App.getStr(R.string.group) + ";" + App.getStr(R.string.unit) + ";" + App.getStr(R.string.amount)));
        assertTrue(rows.toString(), rows.contains("Mouka;Pekárna;kg;12.5"));

        // a second item with the same EAN is not saved
        StorageScreens.click(screen, R.id.storage_item);
        MaterialDialog itemDialog = StorageScreens.dialog();
        StorageScreens.type(itemDialog, R.id.edit_storage_item_name, "Mouka hladká");
        StorageScreens.type(itemDialog, R.id.edit_storage_item_ean, "8594001234567");
        StorageScreens.type(itemDialog, R.id.edit_storage_item_min_amount, "1");
        StorageScreens.press(itemDialog, DialogAction.POSITIVE);
        assertEquals(App.getStr(R.string.ean_is_used), ShadowToast.getTextOfLatestToast());
        assertTrue(itemDialog.isShowing());
        assertEquals(1, AppStorage.StorageItemsHandler.getAll().size());
    }
}
