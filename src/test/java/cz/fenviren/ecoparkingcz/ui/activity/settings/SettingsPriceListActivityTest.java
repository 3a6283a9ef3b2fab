package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.GroupsSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATSpinnerAdapter;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The price list of SettingsPriceListActivity: a group made with its button, an item in the
 * tabbed dialog with that group, a VAT rate and a price, which the parking screen then offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPriceListActivityTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    @Test
    public void itemWithGroupVatAndPriceIsOfferedOnEntry() {
        VAT reduced = new VAT();
        reduced.setName("2");
        reduced.setVat(new BigDecimal(10));
        AppStorage.VATHandler.createOrUpdate(reduced);
        ParkingActivity parking = ParkingFlow.login();
        SettingsPriceListActivity settings = Robolectric.buildActivity(SettingsPriceListActivity.class).setup().get();

        settings.findViewById(R.id.button_add_group).performClick();
        AlertDialog groupDialog = (AlertDialog) latest();
        ((EditText) groupDialog.findViewById(R.id.groupName)).setText("Vozidla");
        groupDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Group group = AppStorage.GroupHandler.getAllGroupsThisAppType().get(0);
        assertEquals("Vozidla", group.getName());

        settings.findViewById(R.id.button_add_item).performClick();
        MaterialDialog item = (MaterialDialog) latest();
        View form = item.getCustomView();
        ((EditText) form.findViewById(R.id.edit_item_name_bill)).setText("Autobus");
        ((EditText) form.findViewById(R.id.edit_price)).setText("120");
        Spinner groups = form.findViewById(R.id.spinner_group);
        groups.setSelection(((GroupsSpinnerAdapter) groups.getAdapter()).getGroupPosition(group.getGroupID()));
        Spinner vats = form.findViewById(R.id.spinner_vat);
        vats.setSelection(((VATSpinnerAdapter) vats.getAdapter()).getVATPosition(reduced.getId()));
        ShadowLooper.idleMainLooper();
        ParkingFlow.positive(item);

        List<PriceListItem> items = AppStorage.PriceListItemHandler.getActive();
        assertEquals(1, items.size());
        PriceListItem saved = items.get(0);
        assertEquals("Autobus", saved.getNameOnScreen());
        assertEquals(group.getGroupID(), saved.getGroupID());
        assertEquals(reduced.getId(), saved.getVatID());
        assertEquals(0, new BigDecimal(120).compareTo(saved.getPrice()));

        PrefUtils.setUsePriceList(true);
        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.positive(ParkingFlow.latestDialog()); // classic
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0); // customer
        ListView tariffs = (ListView) ParkingFlow.latestDialog().findViewById(R.id.list);
        assertEquals("Autobus", tariffs.getAdapter().getItem(0));
    }

    /**
     * A name and a price are required; an item marked as a box is offered to the next item, which
     * keeps the link; the CSV export lists the items with prices in hundredths; past 100 items the
     * dialog is refused without the unlimited module, whose OK opens the app's page; the side panel
     * opens that page with the device's id.
     */
    @Test
    public void itemRulesBoxesExportAndLimit() throws Exception {
        ParkingFlow.login();
        SettingsPriceListActivity settings = Robolectric.buildActivity(SettingsPriceListActivity.class).setup().get();

        MaterialDialog item = openNewItem(settings);
        ParkingFlow.positive(item);
        assertEquals(settings.getString(R.string.settings_item_error_name), ShadowToast.getTextOfLatestToast());
        ((EditText) item.getCustomView().findViewById(R.id.edit_item_name_bill)).setText("Krabice");
        ParkingFlow.positive(item);
        assertEquals(settings.getString(R.string.settings_item_error_price), ShadowToast.getTextOfLatestToast());
        assertTrue(item.isShowing());
        ((EditText) item.getCustomView().findViewById(R.id.edit_price)).setText("12.5");
        ((CheckBox) item.getCustomView().findViewById(R.id.check_box_item)).setChecked(true);
        ParkingFlow.positive(item);
        PriceListItem boxItem = AppStorage.PriceListItemHandler.getAllBoxes().get(0);

        item = openNewItem(settings);
        ((EditText) item.getCustomView().findViewById(R.id.edit_item_name_bill)).setText("Pizza");
        ((EditText) item.getCustomView().findViewById(R.id.edit_price)).setText("150");
        Spinner boxes = item.getCustomView().findViewById(R.id.spinner_boxes);
        assertEquals("Krabice", ((PriceListItem) boxes.getAdapter().getItem(1)).getNameOnBill());
        boxes.setSelection(1);
        ParkingFlow.positive(item);
        PriceListItem pizza = AppStorage.PriceListItemHandler.getAllNotBoxes().get(0);
        assertEquals(boxItem.getId(), pizza.getIdBox());

        File folder = Files.createTempDirectory("export").toFile();
        settings.onFolderSelection(null, folder);
        String csv = new String(Files.readAllBytes(folder.listFiles()[0].toPath()));
        assertTrue(csv, csv.contains("\"Krabice\",\"1250\"\r\n") && csv.contains("\"Pizza\",\"15000\"\r\n"));

        for (int i = 0; i < 98; i++) {
            AppStorage.PriceListItemHandler.create(new PriceListItem(0, 0, "P" + i, 10, false, 0, "", ""));
        }
        settings.findViewById(R.id.button_add_item).performClick();
        MaterialDialog refused = (MaterialDialog) latest();
        assertEquals(settings.getString(R.string.error_cannot_add_more_than_one_hundred), refused.getTitleView().getText().toString());
        ParkingFlow.positive(refused);
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.pos-vendor.example/pos-software/app/", page.getDataString());
        settings.findViewById(R.id.left_layout).performClick();
        assertEquals("http://www.pos-vendor.example/pos-software/app/&hwid=" + App.getHWID(), shadowOf(settings).getNextStartedActivity().getDataString());
    }

    private static MaterialDialog openNewItem(SettingsPriceListActivity settings) {
        settings.findViewById(R.id.button_add_item).performClick();
        return (MaterialDialog) latest();
    }

    private static android.app.Dialog latest() {
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }
}
