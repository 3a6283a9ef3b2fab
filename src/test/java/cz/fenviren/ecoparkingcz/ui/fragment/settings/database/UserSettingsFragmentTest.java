package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.WaiterSpeedActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.DatabasePreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Users from the settings host: a user made with permissions logs in on LoginActivity with the
 * password and is refused what those permissions leave out; the click statistics list the users.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsFragmentTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
        ParkingFlow.login();
    }

    private static SettingsExtendedActivity openUsers() {
        SettingsOldActivity settings = SettingsFlow.openHeader(DatabasePreferenceFragment.class);
        Intent users = shadowOf(settings).getNextStartedActivity();
        SettingsExtendedActivity screen = Robolectric.buildActivity(SettingsExtendedActivity.class, users).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static View newUser(SettingsExtendedActivity users, String name, String password) {
        users.findViewById(R.id.add).performClick();
        View form = ParkingFlow.latestDialog().getCustomView();
        ((EditText) form.findViewById(R.id.userName)).setText(name);
        ((EditText) form.findViewById(R.id.userPassword)).setText(password);
        return form;
    }

    private static void login(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = login.findViewById(R.id.login_users);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((User) list.getAdapter().getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        MaterialDialog dialog = ParkingFlow.latestDialog();
        dialog.getInputEditText().setText(password);
        ParkingFlow.positive(dialog);
    }

    @Test
    public void userWithoutEditingRightsLogsInAndIsRefusedThem() {
        SettingsExtendedActivity users = openUsers();
        View form = newUser(users, "Petr", "456");
        ((CheckBox) form.findViewById(R.id.perm_pricelist_edit_check)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.perm_shift_stats_display_current_check)).setChecked(false);
        ParkingFlow.positive(ParkingFlow.latestDialog());
        assertEquals(2, ((ListView) users.findViewById(android.R.id.list)).getAdapter().getCount());

        login("Petr", "999");
        assertEquals(users.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        login("Petr", "456");
        Intent parking = shadowOf((LoginActivity) LoginActivity.getContext()).getNextStartedActivity();
        assertEquals(ParkingActivity.class.getName(), parking.getComponent().getClassName());
        assertEquals("Petr", PrefUtils.getLoggedUser().getName());

        SettingsExtendedActivity groups = SettingsFlow.openDatabase(1);
        assertEquals(View.GONE, groups.findViewById(R.id.button_add_item).getVisibility());
        SettingsOldActivity stats = SettingsFlow.openHeader(StatsPreferenceFragment.class);
        PreferenceFragment statsScreen = (PreferenceFragment) stats.getFragmentManager().getFragments().get(0);
        assertNull(statsScreen.findPreference(PrefUtils.PREF_STATISTICS_CURRENT));
        SettingsFlow.tapPreference(stats, PrefUtils.CLICK_STAT);
        Intent clicks = shadowOf(stats).getNextStartedActivity();
        WaiterSpeedActivity speed = Robolectric.buildActivity(WaiterSpeedActivity.class, clicks).setup().get();
        ListView perUser = speed.findViewById(R.id.waiter_speed_listview);
        assertEquals(2, perUser.getAdapter().getCount() - perUser.getHeaderViewsCount());
    }

    /** A user with a personal account keeps it when edited and saved. */
    @Test
    public void anEditedUserKeepsThePersonalAccount() {
        User admin = AppStorage.UserHandler.getAll().get(0);
        admin.setPersonal(true);
        AppStorage.UserHandler.updateUser(admin);
        SettingsExtendedActivity users = openUsers();
        shadowOf((ListView) users.findViewById(android.R.id.list)).performItemClick(0);
        ParkingFlow.positive(ParkingFlow.latestDialog());
        assertTrue(AppStorage.UserHandler.getAll().get(0).isPersonal());
    }

    /**
     * A password must have three characters (a 0 is allowed) and not start like another user's; an
     * access code belongs to one user only.
     */
    @Test
    public void passwordsAndAccessCodesAreRefusedWhenTaken() {
        SettingsExtendedActivity users = openUsers();
        newUser(users, "Jana", "45");
        MaterialDialog dialog = ParkingFlow.latestDialog();
        ParkingFlow.positive(dialog);
        assertEquals(users.getString(R.string.settings_user_error_password), ShadowToast.getTextOfLatestToast());
        String samePassword = users.getString(R.string.error_user_with_same_password);
        ((EditText) dialog.getCustomView().findViewById(R.id.userPassword)).setText("1234");
        ParkingFlow.positive(dialog);
        String admin = AppStorage.UserHandler.getAll().get(0).getName();
        // the refusal names neither the user nor the password that is taken
        assertEquals(samePassword, ShadowToast.getTextOfLatestToast());
        assertFalse(samePassword.contains(admin) || samePassword.contains("1234"));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.getCustomView().findViewById(R.id.userPassword)).setText("405");
        ((EditText) dialog.getCustomView().findViewById(R.id.cardCode)).setText("C1");
        ParkingFlow.positive(dialog);
        assertFalse(dialog.isShowing());

        newUser(users, "Eva", "567");
        dialog = ParkingFlow.latestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.cardCode)).setText("C1");
        ParkingFlow.positive(dialog);
        assertEquals(users.getString(R.string.access_code_is_used), ShadowToast.getTextOfLatestToast());
        assertEquals(2, AppStorage.UserHandler.getAll().size());
    }
}
