package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.EetTestSupport;
import cz.fenviren.ecoparkingcz.stubs.EetServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.UserEditDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

/**
 * A user's own EET certificate (users settings, the user's EET dialog) is checked against the EET
 * service's stand-in, and the user is then proved.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsFragmentEetTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StubServers.start();
        EetServer.RECEIVED.clear();
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    @Test
    public void usersOwnCertificateIsVerified() throws Exception {
        User user = new User();
        user.setName("Pokladni");
        user.setRole(User.UserRole.CMS);
        AppStorage.UserHandler.createOrUpdate(user);
        EetTestSupport.keystore(Environment.getExternalStorageDirectory(), "pokladni.p12", "heslo22", "CZ1212121218");

        Intent users = new Intent(RuntimeEnvironment.getApplication(), SettingsExtendedActivity.class).putExtra("type", Mode.USERS_FRAGMENT);
        SettingsExtendedActivity host = Robolectric.buildActivity(SettingsExtendedActivity.class, users).setup().get();
        UserSettingsFragment list = (UserSettingsFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);
        list.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        UserEditDialog edit = (UserEditDialog) host.getSupportFragmentManager().findFragmentByTag(UserEditDialog.TAG);
        // The user's EET box leads here only with the "more DICs" module bought (PrefUtils.isEetModul):
        // the test begins behind that check, with the call the box makes.
        new UserSettingsFragment().onEetButton(new ContextThemeWrapper(host, android.R.style.Theme_DeviceDefault_Light_Dialog),
                host.getLayoutInflater(), edit, user);
        MaterialDialog eetDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) eetDialog.findViewById(R.id.eet_dic)).setText("CZ1212121218");
        ((EditText) eetDialog.findViewById(R.id.eet_password)).setText("heslo22");
        eetDialog.findViewById(R.id.eet_button).performClick();
        ShadowLooper.idleMainLooper();
        FileChooserDialog chooser = (FileChooserDialog) host.getSupportFragmentManager().findFragmentByTag("optional-identifier");
        MaterialDialog files = (MaterialDialog) chooser.getDialog();
        chooser.onSelection(files, null, files.getItems().indexOf("pokladni.p12"), "pokladni.p12");
        eetDialog.getActionButton(DialogAction.POSITIVE).performClick();

        idleUntil("the user was proved", user::isProved);
        assertEquals("CZ1212121218", user.getDic());
        assertEquals(new File(host.getFilesDir(), "pokladni.p12").getPath(), user.getWay());
        assertTrue(((CheckBox) edit.getDialog().findViewById(R.id.eet)).isChecked());
        Map<String, String> sent = EetServer.RECEIVED.get(0);
        assertEquals("true", sent.get("overeni"));
        assertEquals("CZ1212121218", sent.get("dic_popl"));
        assertEquals("0", sent.get("kod"));
    }
}
