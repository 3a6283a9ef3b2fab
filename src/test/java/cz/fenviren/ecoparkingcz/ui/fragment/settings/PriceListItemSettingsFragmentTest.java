package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The price-list header of the settings host: "use price list" on, a vehicle tariff added in the
 * item dialog, then offered by the parking screen's entry and printed on the ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceListItemSettingsFragmentTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    @Test
    public void tariffAddedInSettingsIsOfferedOnEntry() {
        ParkingActivity parking = ParkingFlow.login();
        SettingsOldActivity settings = SettingsFlow.openHeader(PriceListItemSettingsFragment.class);

        settings.findViewById(R.id.checkbox_price_list).performClick();
        assertTrue(PrefUtils.getUsePriceList());
        settings.findViewById(R.id.button_add_item).performClick();
        MaterialDialog dialog = ParkingFlow.latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_item_name_bill)).setText("Dodavka");
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_price)).setText("60");
        ((Spinner) dialog.getCustomView().findViewById(R.id.edit_vat)).setSelection(21);
        ParkingFlow.positive(dialog);

        List<PriceListItem> items = AppStorage.PriceListItemHandler.getActive();
        assertEquals(1, items.size());
        PriceListItem van = items.get(0);
        assertEquals(21.0, van.getVat(), 0.0);
        assertEquals(0, new BigDecimal(60).compareTo(van.getPrice()));
        RecyclerView list = settings.findViewById(R.id.list_expandable);
        assertEquals(1, list.getAdapter().getItemCount());

        ParkingFlow.click(parking, R.id.vjezd);
        ParkingFlow.positive(ParkingFlow.latestDialog()); // classic
        ParkingFlow.pick(ParkingFlow.latestDialog(), 0); // customer
        MaterialDialog tariffs = ParkingFlow.latestDialog();
        assertEquals("Dodavka", ((ListView) tariffs.findViewById(R.id.list)).getAdapter().getItem(0));
        ParkingFlow.pick(tariffs, 0);
        String qr = ParkingFlow.lastPrintedQr();
        assertTrue(qr, qr.endsWith("10." + van.getId()));
    }

    @Test
    public void tariffSavedWithOkNextIsStoredWithItsButton() {
        ParkingFlow.login();
        SettingsOldActivity settings = SettingsFlow.openHeader(PriceListItemSettingsFragment.class);

        settings.findViewById(R.id.checkbox_price_list).performClick();
        settings.findViewById(R.id.button_add_item).performClick();
        MaterialDialog dialog = ParkingFlow.latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_item_name_bill)).setText("Motorka");
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_price)).setText("30");
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        ParkingFlow.latestDialog();

        List<PriceListItem> items = AppStorage.PriceListItemHandler.getActive();
        assertEquals(1, items.size());
        assertEquals("Motorka", items.get(0).getNameOnBill());
        // its button on the group's screen belongs to the stored item
        assertNotNull(AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(items.get(0).getId(), 6));
    }
}
