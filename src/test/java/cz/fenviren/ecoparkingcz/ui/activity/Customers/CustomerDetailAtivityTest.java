package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.OcrActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The resident card (CustomerDetailAtivity with CustomerNewDetailFragment), opened from the
 * customers list: plate read by the plate reader, photo from the camera, a customer card; the
 * parking screen's resident look-up finds him by the plate.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailAtivityTest {

    @Before
    public void setUp() throws Exception {
        CustomersFlow.freshDevice();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void residentGetsPlatePhotoAndCardAndIsFoundByPlate() throws Exception {
        Zakaznik jan = new Zakaznik();
        jan.setJmeno("Jan");
        jan.setPrijmeni("Novak");
        jan.setEmail("jan@example.com");
        AppStorage.createOrUpdateZakaznik(jan);
        ActivityController<CustomersActivity> listController = Robolectric.buildActivity(CustomersActivity.class).setup();
        CustomersActivity list = listController.get();
        GridView grid = list.findViewById(R.id.customer_listview);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(CustomerDetailAtivity.class.getName(), open.intent.getComponent().getClassName());
        ActivityController<CustomerDetailAtivity> controller = Robolectric.buildActivity(CustomerDetailAtivity.class, open.intent).setup();
        CustomerDetailAtivity detail = controller.get();

        // the plate from the plate reader
        detail.findViewById(R.id.spz_scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(OcrActivity.class.getName(), scan.intent.getComponent().getClassName());
        OcrActivity ocr = Robolectric.buildActivity(OcrActivity.class, scan.intent).setup().get();
        ((EditText) ocr.findViewById(R.id.output)).setText("1A23456");
        ocr.findViewById(R.id.ocr_confirm).performClick();
        shadowOf(detail).receiveResult(scan.intent, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        assertEquals("1A23456", ((TextView) detail.findViewById(R.id.spz)).getText().toString());

        // a photo from the camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        detail.findViewById(R.id.fragment_costumer_photo_photo).performClick();
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.POSITIVE);
        ShadowActivity.IntentForResult photo = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        Intent taken = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(detail).receiveResult(photo.intent, Activity.RESULT_OK, taken);

        // a customer card
        detail.findViewById(R.id.fragment_costumer_credit).performClick();
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.NEUTRAL);
        MaterialDialog card = CustomersFlow.latestDialog();
        card.getInputEditText().setText("8001234");
        CustomersFlow.press(card, DialogAction.POSITIVE);

        detail.onBackPressed();
        controller.pause().stop().destroy();

        Zakaznik resident = AppStorage.RezidentHandler.getRezidentBySPZ("1A23456");
        assertNotNull("the parking screen finds the resident by his plate", resident);
        assertEquals(jan.getId(), resident.getId());
        assertNotNull(resident.getFoto());
        List<Zakaznik_karta> cards = AppStorage.RezidentHandler.getRezidentCardsBySPZ("1A23456");
        assertEquals(1, cards.size());
        assertEquals("8001234", cards.get(0).getCislo_karty());

        // back in the list, the tile shows the plate
        shadowOf(list).receiveResult(open.intent, shadowOf(detail).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        TextView plate = grid.getAdapter().getView(0, null, grid).findViewById(R.id.customer_spz);
        assertEquals("1A23456", plate.getText().toString());
    }
}
