package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The progressive discounts (ProgressDiscountActivity, opened from the customers settings): the
 * steps entered there give a resident with a progressive card the discount of the step that holds
 * what he has paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDiscountActivityTest {

    @Before
    public void setUp() throws Exception {
        CustomersFlow.freshDevice();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void enteredStepsGiveAProgressiveCardTheDiscountOfItsStep() throws Exception {
        ProgressDiscountActivity activity = Robolectric.buildActivity(ProgressDiscountActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
        step(activity, "0", "999", "5");
        step(activity, "1000", "4999", "8");
        ListView list = activity.findViewById(R.id.progress_discount_listview);
        assertEquals(2, list.getAdapter().getCount());

        // the second step corrected: its row opens it again
        list.getAdapter().getView(1, null, list).findViewById(R.id.text).performClick();
        MaterialDialog edit = CustomersFlow.latestDialog();
        assertEquals("1000.0", ((EditText) edit.findViewById(R.id.dialog_from_value)).getText().toString());
        ((EditText) edit.findViewById(R.id.dialog_discount_value)).setText("10");
        CustomersFlow.press(edit, DialogAction.POSITIVE);
        assertEquals(2, AppStorage.getProgressDiscountList().size());
        assertEquals("1000.0 - 4999.0: 10.0 %", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text)).getText().toString());

        Zakaznik jan = new Zakaznik();
        jan.setJmeno("Jan");
        jan.setPrijmeni("Novak");
        jan.setPaid(1500);
        AppStorage.createOrUpdateZakaznik(jan);
        Zakaznik_karta card = new Zakaznik_karta();
        card.setZakaznik_id(jan.getId());
        card.setCislo_karty("8001234");
        card.setPlatna(true);
        card.setProgressive_discount(true);
        AppStorage.createZakaznikKarta(card);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailAtivity.class)
                .putExtra(CustomerDetailAtivity.ARGUMENT, AppStorage.getZakaznik(jan.getId()));
        CustomerDetailAtivity detail = Robolectric.buildActivity(CustomerDetailAtivity.class, open).setup().get();
        assertEquals("10 %", ((TextView) detail.findViewById(R.id.customer_info_registration_discount_value)).getText().toString());
    }

    @Test
    public void aStepWithAnEmptyFieldIsNotStored() {
        ProgressDiscountActivity activity = Robolectric.buildActivity(ProgressDiscountActivity.class).setup().get();
        step(activity, "0", "", "5");
        assertEquals(0, AppStorage.getProgressDiscountList().size());
    }

    private static void step(ProgressDiscountActivity activity, String from, String to, String sale) {
        activity.findViewById(R.id.add_button_progress_discount).performClick();
        MaterialDialog dialog = CustomersFlow.latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_from_value)).setText(from);
        ((EditText) dialog.findViewById(R.id.dialog_from_tovalue)).setText(to);
        ((EditText) dialog.findViewById(R.id.dialog_discount_value)).setText(sale);
        CustomersFlow.press(dialog, DialogAction.POSITIVE);
    }
}
