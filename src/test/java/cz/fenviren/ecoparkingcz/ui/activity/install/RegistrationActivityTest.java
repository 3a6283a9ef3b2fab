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
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.StartChainTests;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The registration the launcher opens when the wizard is done and no device is registered: the
 * form, the admin password, the online licence check that the stand-in refuses, and the login.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private RegistrationActivity registration;

    @Before
    public void openTheRegistrationFromTheLauncher() throws Exception {
        StartChainTests.startServers();
        PrefUtils.setFirstAppRun(false); // the install wizard was done
        Robolectric.buildActivity(InstallActivity.class).setup();
        registration = Robolectric.buildActivity(RegistrationActivity.class, nextStarted(RegistrationActivity.class)).setup().get();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private void fill(String name, String email, String phone, String psc, boolean agree) {
        ((EditText) registration.findViewById(R.id.regName)).setText(name);
        ((EditText) registration.findViewById(R.id.regSurname)).setText("Novak");
        ((EditText) registration.findViewById(R.id.regEmail)).setText(email);
        ((EditText) registration.findViewById(R.id.regPhone)).setText(phone);
        ((EditText) registration.findViewById(R.id.regPsc)).setText(psc);
        ((CheckBox) registration.findViewById(R.id.condition_box)).setChecked(agree);
        registration.findViewById(R.id.button_register_nonPaid).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void setPassword(AlertDialog dialog, String password, String again) {
        ((EditText) dialog.findViewById(R.id.adminPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.adminPasswordConfirmation)).setText(again);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Registers the admin with the password 1234; the refused licence check leads to the login. */
    private void register() throws Exception {
        fill("Jan", "jan.novak@example.com", "601234567", "11000", true);
        setPassword(latestDialog(AlertDialog.class), "1234", "1234");
        idleUntil("the login was started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void registrationFormRefusesBadFieldsAndAMissingAgreement() {
        fill("J", "jan.novak@", "12", "110", true);
        assertEquals(registration.getString(R.string.validation_name), ((EditText) registration.findViewById(R.id.regName)).getError().toString());
        assertNull(((EditText) registration.findViewById(R.id.regSurname)).getError());
        assertEquals(registration.getString(R.string.validation_mail), ((EditText) registration.findViewById(R.id.regEmail)).getError().toString());
        assertEquals(registration.getString(R.string.validation_phone), ((EditText) registration.findViewById(R.id.regPhone)).getError().toString());
        assertEquals(registration.getString(R.string.validation_postal_code), ((EditText) registration.findViewById(R.id.regPsc)).getError().toString());

        fill("Jan", "jan.novak@example.com", "+420 601 234 567", "11000", false);
        assertNull(((EditText) registration.findViewById(R.id.regName)).getError());
        assertEquals(registration.getString(R.string.fill_more), ShadowToast.getTextOfLatestToast());
        assertNull(AppStorage.UserHandler.getDefaultUser());
        assertNull(PrefUtils.getLicenceKey());
    }

    @Test
    public void adminPasswordIsSetAndTheLicenceCheckedBeforeTheLogin() throws Exception {
        fill("Jan", "jan.novak@example.com", "601234567", "11000", true);
        User admin = AppStorage.UserHandler.getDefaultUser();
        assertEquals("Jan Novak", admin.getName());
        assertEquals(User.UserRole.CMS, admin.getRole());

        AlertDialog dialog = latestDialog(AlertDialog.class);
        setPassword(dialog, "1234", "4321");
        assertEquals(registration.getString(R.string.admin_password_dialog_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        setPassword(dialog, "1234", "1234");
        assertFalse(dialog.isShowing());
        assertEquals("1234", AppStorage.UserHandler.getDefaultUser().getEncryptedPassword());
        assertEquals("FAKELICENCE", received("/isValid.php").get("licence"));
        assertEquals(App.getHWID(), received("/isValid.php").get("hwid"));
        idleUntil("the login was started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(LoginActivity.class);
    }

    @Test
    public void refusedLicenceAtALaterStartTurnsTheModulesOffAndGoesOnToTheLogin() throws Exception {
        register();
        // modules a licence had unlocked, so that their switching off shows
        PrefUtils.setBackupModule(true);
        PrefUtils.setModulCustomers(true);
        LicenceServer.RECEIVED.clear();

        Robolectric.buildActivity(InstallActivity.class).setup();
        assertEquals("FAKELICENCE", received("/isValid.php").get("licence"));
        awaitToast(registration.getString(R.string.license_error) + " Licence nenalezena");
        idleUntil("the login was started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(LoginActivity.class);
        assertFalse(PrefUtils.getBackupModule());
        assertFalse(PrefUtils.getModulCustomers());
        assertFalse(PrefUtils.getFirstCheck());
    }

    @Test
    public void aLicenceOnceCheckedButNotForAYearStopsTheStart() throws Exception {
        register();
        PrefUtils.setFirstCheck(true); // checked once (the stand-in never says so), never since

        InstallActivity launcher = Robolectric.buildActivity(InstallActivity.class).setup().get();
        awaitToast(registration.getString(R.string.licence_not_check_more_than_year));
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
