package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.stubs.AresRegistry;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A supplier filled from the ARES registry (its stand-in) by the IČ typed in the new
 * supplier dialog, saved and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSupplierActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        AresRegistry.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void aresLookupFillsTheSupplierWhichIsSavedAndListed() throws Exception {
        AresRegistry.company("27074358", "Pekárna U Mlýna s.r.o.", "Dlouhá", "12", "4", "11000", "Praha");
        StorageSupplierActivity screen = StorageScreens.open("storage_supplier", StorageSupplierActivity.class);

        StorageScreens.click(screen, R.id.new_supplier);
        MaterialDialog dialog = StorageScreens.dialog();
        StorageScreens.type(dialog, R.id.edit_supplier_ic, "27074358");
        StorageScreens.press(dialog, DialogAction.NEUTRAL);
        idleUntil("the registry answered", () -> StorageScreens.text(dialog, R.id.edit_supplier_name).length() > 0);
        assertEquals("Pekárna U Mlýna s.r.o.", StorageScreens.text(dialog, R.id.edit_supplier_name));
        assertEquals("Dlouhá 12/4", StorageScreens.text(dialog, R.id.edit_supplier_adress));
        assertEquals("11000", StorageScreens.text(dialog, R.id.edit_supplier_psc));
        assertEquals("Praha", StorageScreens.text(dialog, R.id.edit_supplier_city));
        assertEquals("27074358", AresRegistry.ASKED.get(0));

        StorageScreens.press(dialog, DialogAction.POSITIVE);
        List<Supplier> suppliers = AppStorage.SupplierHandler.getAll();
        assertEquals(1, suppliers.size());
        assertEquals("Pekárna U Mlýna s.r.o.", suppliers.get(0).getName());
        assertEquals("27074358", suppliers.get(0).getIc());
        assertEquals("Praha", suppliers.get(0).getCity());
        ListView list = screen.findViewById(R.id.list_supplier);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pekárna U Mlýna s.r.o.", ((Supplier) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void anIcTheRegistryDoesNotKnowShowsItsErrorAndFillsNothing() throws Exception {
        StorageSupplierActivity screen = StorageScreens.open("storage_supplier", StorageSupplierActivity.class);
        StorageScreens.click(screen, R.id.new_supplier);
        MaterialDialog dialog = StorageScreens.dialog();
        StorageScreens.type(dialog, R.id.edit_supplier_ic, "12345679");
        StorageScreens.press(dialog, DialogAction.NEUTRAL);
        idleUntil("the registry answered", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Chyba 71 - nenalezeno 12345679", ShadowToast.getTextOfLatestToast());
        assertEquals("", StorageScreens.text(dialog, R.id.edit_supplier_name));
    }
}
