package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The "set price" header: the open-price item's name and VAT rate, chosen from the stored rates.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPriceFragmentTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    @Test
    public void openPriceItemTakesTheNameAndVatRate() {
        VAT reduced = new VAT();
        reduced.setName("1");
        reduced.setVat(new BigDecimal(15));
        AppStorage.VATHandler.createOrUpdate(reduced);
        SettingsOldActivity settings = SettingsFlow.openHeader(SetPriceFragment.class);

        AlertDialog name = (AlertDialog) SettingsFlow.tapPreference(settings, "set_price_item_name");
        EditText text = name.findViewById(android.R.id.edit);
        text.setText("Vlastni cena");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog vat = (AlertDialog) SettingsFlow.tapPreference(settings, "set_price_item_vat");
        assertEquals("15%", vat.getListView().getAdapter().getItem(0).toString());
        shadowOf(vat.getListView()).performItemClick(0);
        ShadowLooper.idleMainLooper();

        PriceListItem item = AppStorage.PriceListItemHandler.getItem(PrefUtils.getIdPricelesssItem());
        assertEquals("Vlastni cena", item.getNameOnBill());
        assertEquals("Vlastni cena", item.getNameOnScreen());
        assertEquals(reduced.getId(), item.getVatID());
    }
}
