package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CreateOrUpdateCustomersRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.stubs.CustomersCloudServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The customers screen (POS action 61, started here directly): its list and the sync with the
 * customers cloud's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersActivityTest {

    @Before
    public void setUp() throws Exception {
        CustomersFlow.freshDevice();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void listSendsLocalCustomersToTheCloudAndShowsTheCloudOnes() throws Exception {
        // a customer another till put into the cloud
        Zakaznik other = new Zakaznik();
        other.setJmeno("Eva");
        other.setPrijmeni("Svobodova");
        other.setEmail("eva@example.com");
        final boolean[] posted = {false};
        new APICallManager().executeTask(new CreateOrUpdateCustomersRequest(other), new APICallListener() {
            @Override
            public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
                posted[0] = true;
            }

            @Override
            public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
            }
        });
        idleUntil("the other till's customer is in the cloud", () -> posted[0]);

        // a customer of this till with an address, not in the cloud yet
        Zakaznik jan = new Zakaznik();
        jan.setJmeno("Jan");
        jan.setPrijmeni("Novak");
        jan.setEmail("jan@example.com");
        jan.setSpz("1A23456");
        AppStorage.createOrUpdateZakaznik(jan);
        Zakaznik_adresa adresa = new Zakaznik_adresa();
        adresa.setZakaznik_id(jan.getId());
        adresa.setUlice("Dlouha");
        adresa.setCp("12");
        adresa.setObec("Praha");
        adresa.setPsc("11000");
        adresa.setHlavni(true);
        AppStorage.createZakaznikAdresa(adresa);

        CustomersActivity activity = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        idleUntil("Jan gets his cloud id", () -> AppStorage.getZakaznik(jan.getId()).getIdcp() == 2);

        List<JsonObject> cloud = CustomersCloudServer.customers("demo");
        assertEquals(2, cloud.size());
        JsonObject sent = cloud.get(1);
        assertEquals("Novak", sent.get("prijmeni").getAsString());
        assertEquals("1A23456", sent.get("spz_auta").getAsString());
        assertEquals("Dlouha", sent.getAsJsonArray("adresy").get(0).getAsJsonObject().get("ulice").getAsString());

        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.customer_listview);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            shown.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.customer_name)).getText().toString());
        }
        assertEquals(List.of("Eva Svobodova", "Jan Novak"), shown);
        assertEquals(1, AppStorage.getZakaznikList().get(0).getIdcp());

        // opened again, the list sends nothing more: both are known to the cloud
        int requests = CustomersCloudServer.RECEIVED.size();
        Robolectric.buildActivity(CustomersActivity.class).setup();
        CustomersFlow.awaitCloud(requests);
        assertEquals(requests + 1, CustomersCloudServer.RECEIVED.size());
        assertEquals(2, AppStorage.getZakaznikList().size());
    }

    @Test
    public void addedCustomerGetsAddressesPhoneAndNoteInTheDetail() throws Exception {
        CustomersActivity activity = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        CustomersFlow.awaitCloud(0);
        activity.findViewById(R.id.customers_add).performClick();
        MaterialDialog add = CustomersFlow.latestDialog();
        add.getInputEditText().setText("Jan Novak");
        CustomersFlow.press(add, DialogAction.POSITIVE);
        Zakaznik jan = AppStorage.getZakaznikList().get(0);
        assertEquals("Jan", jan.getJmeno());
        assertEquals("Novak", jan.getPrijmeni());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerDetailAtivity.class.getName(), detail.getComponent().getClassName());
        // Back from his card, the list shows him
        CustomerDetailAtivity card = Robolectric.buildActivity(CustomerDetailAtivity.class, detail).setup().get();
        card.onBackPressed();
        shadowOf(activity).receiveResult(detail, shadowOf(card).getResultCode(), null);
        GridView grid = activity.findViewById(R.id.customer_listview);
        assertEquals(1, grid.getAdapter().getCount());

        // his detail with the addresses, phones and note
        Intent open = new Intent(activity, CustomersActivity.class).putExtra(CustomersActivity.EXTRA_INCOMING_PHONE, jan.getId());
        ActivityController<CustomersActivity> controller = Robolectric.buildActivity(CustomersActivity.class, open).setup();
        CustomersActivity screen = controller.get();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.fragment_costumer_address_layout).performClick();
        addAddress("Dlouha", "12", "Praha", "11000");
        addAddress("Kratka", "3", "Brno", "60200");
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.POSITIVE);

        screen.findViewById(R.id.fragment_costumer_phone_layout).performClick();
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.NEUTRAL);
        MaterialDialog phone = CustomersFlow.latestDialog();
        ((EditText) phone.findViewById(R.id.dialog_phone_edit_number)).setText("777123456");
        CustomersFlow.press(phone, DialogAction.POSITIVE);
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.POSITIVE);

        screen.findViewById(R.id.fragment_costumer_note_layout).performClick();
        MaterialDialog note = CustomersFlow.latestDialog();
        ((EditText) note.findViewById(R.id.dialog_note_note)).setText("Stul u okna");
        CustomersFlow.press(note, DialogAction.POSITIVE);

        assertEquals("Stul u okna", text(screen, R.id.fragment_costumer_note_content));
        assertEquals("Dlouha 12, 11000 Praha", text(screen, R.id.fragment_costumer_address_content));
        assertEquals("777 123 456", text(screen, R.id.fragment_costumer_phone_content));
        controller.pause().stop().destroy();

        Zakaznik stored = AppStorage.getZakaznik(jan.getId());
        assertEquals(2, stored.getAddress_list().size());
        assertEquals("Kratka", stored.getAddress_list().get(1).getUlice());
        List<Zakaznik_telefon> phones = stored.getPhone_list();
        assertEquals(1, phones.size());
        assertEquals("777123456", phones.get(0).getTelefon());
        assertEquals("Stul u okna", stored.getPoznamka());
    }

    @Test
    public void addressTappedWhileAnotherCustomerCallsEditsThatAddress() throws Exception {
        Zakaznik jan = storedCustomer("Jan", "Novak");
        for (String street : new String[]{"Dlouha", "Kratka"}) {
            Zakaznik_adresa adresa = new Zakaznik_adresa();
            adresa.setZakaznik_id(jan.getId());
            adresa.setUlice(street);
            adresa.setObec("Praha");
            AppStorage.createZakaznikAdresa(adresa);
        }
        Zakaznik eva = storedCustomer("Eva", "Kucerova");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomersActivity.class).putExtra(CustomersActivity.EXTRA_INCOMING_PHONE, jan.getId());
        CustomersActivity screen = Robolectric.buildActivity(CustomersActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.fragment_costumer_address_layout).performClick();
        RecyclerView rows = CustomersFlow.latestDialog().getRecyclerView();

        // Eva calls while Jan's addresses are listed; then his second address is tapped
        Robolectric.buildActivity(CustomersActivity.class, new Intent(open).putExtra(CustomersActivity.EXTRA_INCOMING_PHONE, eva.getId())).setup();
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 800);
        rows.getChildAt(1).performClick();
        MaterialDialog edit = CustomersFlow.latestDialog();
        EditText street = (EditText) edit.findViewById(R.id.dialog_adress_edit_street);
        assertEquals("Kratka", street.getText().toString());
        street.setText("Siroka");
        CustomersFlow.press(edit, DialogAction.POSITIVE);

        List<Zakaznik_adresa> stored = AppStorage.getZakaznik(jan.getId()).getAddress_list();
        assertEquals(2, stored.size());
        assertEquals("Dlouha", stored.get(0).getUlice());
        assertEquals("Siroka", stored.get(1).getUlice());
        assertEquals(0, AppStorage.getZakaznik(eva.getId()).getAddress_list().size());
    }

    @Test
    public void customerEditedInHerDetailStaysOneAfterTheCloudSync() throws Exception {
        Zakaznik eva = storedCustomer("Eva", "Kucerova");

        // her call opens her detail over the list, whose sync gives her a cloud id
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomersActivity.class).putExtra(CustomersActivity.EXTRA_INCOMING_PHONE, eva.getId());
        CustomersActivity screen = Robolectric.buildActivity(CustomersActivity.class, open).setup().get();
        idleUntil("she gets her cloud id", () -> AppStorage.getZakaznik(eva.getId()).getIdcp() == 1);
        screen.findViewById(R.id.fragment_costumer_note_layout).performClick();
        MaterialDialog note = CustomersFlow.latestDialog();
        ((EditText) note.findViewById(R.id.dialog_note_note)).setText("Stul u okna");
        CustomersFlow.press(note, DialogAction.POSITIVE);

        for (int opening = 0; opening < 2; opening++) {
            int requests = CustomersCloudServer.RECEIVED.size();
            Robolectric.buildActivity(CustomersActivity.class).setup();
            CustomersFlow.awaitCloud(requests);
        }
        assertEquals(1, AppStorage.getZakaznikList().size());
        assertEquals(1, CustomersCloudServer.customers("demo").size());
        assertEquals("Stul u okna", AppStorage.getZakaznik(eva.getId()).getPoznamka());
    }

    @Test
    public void streetWithAnAmpersandAndPhoneWithAPlusReachTheCloudUnchanged() throws Exception {
        Zakaznik jan = storedCustomer("Jan", "Novak");
        Zakaznik_adresa adresa = new Zakaznik_adresa();
        adresa.setZakaznik_id(jan.getId());
        adresa.setUlice("Dlouha & Kratka");
        adresa.setObec("Praha");
        AppStorage.createZakaznikAdresa(adresa);
        Zakaznik_telefon telefon = new Zakaznik_telefon();
        telefon.setZakaznik_id(jan.getId());
        telefon.setTelefon("+420777123456");
        AppStorage.createZakaznikTelefon(telefon);

        Robolectric.buildActivity(CustomersActivity.class).setup();
        idleUntil("Jan gets his cloud id", () -> AppStorage.getZakaznik(jan.getId()).getIdcp() == 1);

        JsonObject sent = CustomersCloudServer.customers("demo").get(0);
        assertEquals("Dlouha & Kratka", sent.getAsJsonArray("adresy").get(0).getAsJsonObject().get("ulice").getAsString());
        assertEquals("+420777123456", sent.getAsJsonArray("telefony").get(0).getAsJsonObject().get("telefon").getAsString());
    }

    @Test
    public void favouriteItemsAreListedFromTheMostBought() throws Exception {
        Zakaznik jan = storedCustomer("Jan", "Novak");
        String[] names = {"Kava", "Pivo", "Caj"};
        double[] counts = {2, 10, 9};
        for (int i = 0; i < names.length; i++) {
            Item item = new Item();
            item.setZakaznik_id(jan.getId());
            item.setName(names[i]);
            item.setCount(counts[i]);
            AppStorage.createOrUpdateItem(item);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomersActivity.class).putExtra(CustomersActivity.EXTRA_INCOMING_PHONE, jan.getId());
        CustomersActivity screen = Robolectric.buildActivity(CustomersActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        ListView favourite = screen.findViewById(R.id.fragment_costumer_favouriteBill_listView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < favourite.getAdapter().getCount(); i++) {
            shown.add(((Item) favourite.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("Pivo", "Caj", "Kava"), shown);
    }

    private static Zakaznik storedCustomer(String name, String surname) {
        Zakaznik customer = new Zakaznik();
        customer.setJmeno(name);
        customer.setPrijmeni(surname);
        AppStorage.createOrUpdateZakaznik(customer);
        return customer;
    }

    private static void addAddress(String street, String cp, String town, String psc) {
        CustomersFlow.press(CustomersFlow.latestDialog(), DialogAction.NEUTRAL);
        MaterialDialog edit = CustomersFlow.latestDialog();
        ((EditText) edit.findViewById(R.id.dialog_adress_edit_street)).setText(street);
        ((EditText) edit.findViewById(R.id.dialog_adress_edit_cp)).setText(cp);
        ((EditText) edit.findViewById(R.id.dialog_adress_edit_town)).setText(town);
        ((EditText) edit.findViewById(R.id.dialog_adress_edit_psc)).setText(psc);
        CustomersFlow.press(edit, DialogAction.POSITIVE);
    }

    private static String text(CustomersActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
