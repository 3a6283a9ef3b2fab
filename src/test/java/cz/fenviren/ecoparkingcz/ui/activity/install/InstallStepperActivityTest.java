package cz.fenviren.ecoparkingcz.ui.activity.install;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static cz.fenviren.ecoparkingcz.StartChainTests.awaitToast;
import static cz.fenviren.ecoparkingcz.StartChainTests.latestDialog;
import static cz.fenviren.ecoparkingcz.StartChainTests.nextStarted;
import static cz.fenviren.ecoparkingcz.StartChainTests.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.StartChainTests;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.fragment.install.AppTypeFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.BasicInfoFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.LicenceKeyFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.PrinterInstallFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The install wizard the launcher opens on the first run: app type, company, registration and
 * printers, then the registration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallStepperActivityTest {

    private ActivityController<InstallActivity> launcher;
    private ActivityController<InstallStepperActivity> controller;
    private InstallStepperActivity wizard;

    @Before
    public void startServers() throws Exception {
        StartChainTests.startServers();
    }

    @After
    public void close() {
        controller.close();
        launcher.close();
        StubServers.stop();
    }

    /** The first start of the launcher opens the wizard. */
    private void open() {
        launcher = Robolectric.buildActivity(InstallActivity.class).setup();
        controller = Robolectric.buildActivity(InstallStepperActivity.class, nextStarted(InstallStepperActivity.class)).setup();
        wizard = controller.get();
    }

    private Fragment step() {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.stepper_container);
    }

    private void next() {
        wizard.findViewById(R.id.stepper_next).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((EditText) wizard.findViewById(id)).setText(text);
    }

    private void fillRegistration(boolean agree) {
        type(R.id.regName, "Jan");
        type(R.id.regSurname, "Novak");
        type(R.id.company, "Parkoviste Novak");
        type(R.id.regEmail, "jan.novak@example.com");
        type(R.id.regPhone, "601234567");
        type(R.id.regPsc, "11000");
        ((CheckBox) wizard.findViewById(R.id.condition_box)).setChecked(agree);
    }

    @Test
    public void appTypeStepEndsTheFirstRunAndSetsASunmiV1Up() {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("V1s");
        open();
        assertTrue(step() instanceof AppTypeFragment);
        assertEquals(View.GONE, wizard.findViewById(R.id.button_gastro).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.button_shop).getVisibility());
        next();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(wizard).getBoolean(wizard.getString(R.string.pref_app_first_run), true));
        assertTrue(PrefUtils.isVertOrient());
        assertEquals(30, PrefUtils.getBillWidth());
        assertEquals("3", PrefUtils.getOdsazeniBill());
        assertTrue(step() instanceof BasicInfoFragment);
    }

    @Test
    public void companyStepStoresNameAndIds() {
        open();
        next();
        type(R.id.name_counter, "Parkoviste Novak ");
        type(R.id.ic, "12345678");
        type(R.id.dic, "CZ12345678");
        next();

        assertEquals("Parkoviste Novak", PreferenceManager.getDefaultSharedPreferences(wizard).getString("counter_name", null));
        assertEquals("12345678", PrefUtils.getIC());
        assertEquals("CZ12345678", PrefUtils.getDIC());
        assertTrue(step() instanceof LicenceKeyFragment);
    }

    @Test
    public void licenceStepRegistersTheDeviceAndTheRefusedDeviceGoesOnToTheRegistration() throws Exception {
        open();
        next();
        next();
        fillRegistration(true);
        next();

        assertEquals("Jan", received("/register.php").get("name"));
        assertEquals("jan.novak@example.com", received("/register.php").get("email"));
        assertEquals("jan.novak@example.com", PrefUtils.getMyEmail());
        awaitToast("Registrace odmitnuta");
        assertNull(PrefUtils.getLicenceKey());
        assertTrue(step() instanceof PrinterInstallFragment);

        next();
        assertTrue(wizard.isFinishing());
        nextStarted(RegistrationActivity.class);
    }

    @Test
    public void licenceStepRefusesAnIncompleteFormAndTakesACdKeyOrATrial() throws Exception {
        open();
        next();
        next();
        fillRegistration(false);
        next();
        assertEquals(wizard.getString(R.string.fill_more), ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof LicenceKeyFragment);
        assertTrue(LicenceServer.RECEIVED.isEmpty());

        // CD key: the key is asked for and the wizard goes on
        ((CheckBox) wizard.findViewById(R.id.condition_box)).setChecked(true);
        wizard.findViewById(R.id.button_register_paid).performClick();
        MaterialDialog cdKey = latestDialog(MaterialDialog.class);
        cdKey.getInputEditText().setText(" ABCD-1234 ");
        cdKey.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ABCD-1234", LicenceKeyFragment.getCdKey());
        assertTrue(PrefUtils.isCdkey());
        assertTrue(step() instanceof PrinterInstallFragment);

        // trial: a placeholder key is checked online; the refusal is shown and the wizard goes on
        wizard.findViewById(R.id.stepper_back).performClick();
        ShadowLooper.idleMainLooper();
        wizard.findViewById(R.id.button_register_nonPaid).performClick();
        assertEquals("FAKELICENCE", received("/isValid.php").get("licence"));
        awaitToast(wizard.getString(R.string.license_error) + " Licence nenalezena");
        idleUntil("the wizard moved on", () -> step() instanceof PrinterInstallFragment);

        // a key but no admin yet: the registration follows the wizard
        next();
        nextStarted(RegistrationActivity.class);
    }
}
