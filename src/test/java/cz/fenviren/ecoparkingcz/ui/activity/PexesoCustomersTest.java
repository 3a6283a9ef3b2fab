package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The customers module on the till (PexesoActivity, the restaurant and shop screen): its trial,
 * the incoming call that finds the caller among the customers, and the customer search bar that
 * attaches a customer to the bill.
 */
@RunWith(RobolectricTestRunner.class)
public class PexesoCustomersTest {

    private PexesoActivity till;

    @Before
    public void setUp() throws Exception {
        AppStorage.reset();
        StubServers.start();
        till = Robolectric.buildActivity(PexesoActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        StubServers.stop();
        // the printer keeps the first till it saw (Printer.getBillContext): the tests of other
        // screens that run later in this JVM must not print through this test's till
        Field billContext = Printer.class.getDeclaredField("billContext");
        billContext.setAccessible(true);
        billContext.set(null, null);
    }

    @Test
    public void customersOpenTwiceThenAfterTheTrialNoticeForThirtyDays() {
        assertEquals(CustomersActivity.class.getName(), openCustomers().getComponent().getClassName());
        assertEquals(CustomersActivity.class.getName(), openCustomers().getComponent().getClassName());
        assertNull(openCustomers());
        MaterialDialog notice = latestDialog();
        assertEquals(till.getString(R.string.trial_version), notice.getTitleView().getText().toString());
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CustomersActivity.class.getName(), shadowOf(till).getNextStartedActivity().getComponent().getClassName());
        assertEquals(CustomersActivity.class.getName(), openCustomers().getComponent().getClassName());

        // 31 days after the notice the trial is over
        PrefUtils.saveImmediately("customers_day", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        assertNull(openCustomers());
        assertEquals(till.getString(R.string.trial_expirade), latestDialog().getTitleView().getText().toString());
    }

    @Test
    public void incomingCallOpensTheCallersDetail() {
        Zakaznik jan = new Zakaznik();
        jan.setJmeno("Jan");
        jan.setPrijmeni("Novak");
        AppStorage.createOrUpdateZakaznik(jan);
        Zakaznik_telefon phone = new Zakaznik_telefon();
        phone.setZakaznik_id(jan.getId());
        phone.setTelefon("777123456");
        phone.setHlavni(true);
        AppStorage.createZakaznikTelefon(phone);

        View callButton = till.findViewById(R.id.fab_callButton);
        assertEquals(View.GONE, callButton.getVisibility());
        ring("+420 777 123 456");
        assertEquals(View.VISIBLE, callButton.getVisibility());
        callButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, callButton.getVisibility());
        MaterialDialog calling = latestDialog();
        assertEquals("Jan Novak", calling.getContentView().getText().toString());
        calling.getActionButton(DialogAction.POSITIVE).performClick();
        Intent open = shadowOf(till).getNextStartedActivity();
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Jan Novak", ((TextView) customers.findViewById(R.id.fragment_costumer_base_name)).getText().toString());
    }

    @Test
    public void unknownCallerBecomesACustomerWithHisNumber() {
        ring("602 000 111");
        till.findViewById(R.id.fab_callButton).performClick();
        MaterialDialog calling = latestDialog();
        assertEquals(till.getString(R.string.unknow_number), calling.getContentView().getText().toString());
        calling.getActionButton(DialogAction.POSITIVE).performClick();
        Intent open = shadowOf(till).getNextStartedActivity();
        Robolectric.buildActivity(CustomersActivity.class, open).setup();
        MaterialDialog add = latestDialog();
        add.getInputEditText().setText("Eva Svobodova");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Zakaznik eva = AppStorage.getZakaznikList().get(0);
        assertEquals("Svobodova", eva.getPrijmeni());
        assertEquals("602 000 111", AppStorage.getZakaznikTelefonList(eva.getId()).get(0).getTelefon());
    }

    @Test
    public void customerPickedInTheSearchBarIsAttachedWithHisCardDiscount() {
        Zakaznik jan = new Zakaznik();
        jan.setJmeno("Jan");
        jan.setPrijmeni("Novak");
        AppStorage.createOrUpdateZakaznik(jan);
        Zakaznik_karta card = new Zakaznik_karta();
        card.setZakaznik_id(jan.getId());
        card.setCislo_karty("8001234");
        card.setPlatna(true);
        card.setDiscount(10);
        AppStorage.createZakaznikKarta(card);

        till.processAction(new Action(65));
        ShadowLooper.idleMainLooper();
        AutoCompleteTextView bar = till.findViewById(R.id.search_autocomplete2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // the user picks the first suggestion of the bar's drop-down
        ListView suggestions = new ListView(till);
        suggestions.setAdapter(bar.getAdapter());
        assertEquals("Jan Novak", suggestions.getAdapter().getItem(0).toString());
        bar.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(IntentUtils.active);
        assertEquals(jan.getId(), (int) IntentUtils.idzakaznik.get(IntentUtils.pos));
        assertEquals("Jan Novak", IntentUtils.zakaznik_name.get(IntentUtils.pos));
        assertEquals("10", IntentUtils.zakaznik_sale.get(IntentUtils.pos));
        assertEquals("8001234", IntentUtils.zakaznik_card.get(IntentUtils.pos));
    }

    private Intent openCustomers() {
        till.processAction(new Action(61));
        ShadowLooper.idleMainLooper();
        return shadowOf(till).getNextStartedActivity();
    }

    private static void ring(String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        ShadowLooper.idleMainLooper();
    }

    private static MaterialDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (MaterialDialog) dialog;
    }
}
