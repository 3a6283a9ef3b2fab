package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.StartChainTests.latestDialog;
import static cz.fenviren.ecoparkingcz.StartChainTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The login (started directly, behind the licence check): picking a user opens the work shift and
 * the ACTUAL stat; the opening cash and car count are asked for before the parking screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;
    private User admin;

    @Before
    public void openTheLogin() throws Exception {
        // the admin as the registration stores him
        admin = new User();
        admin.setName("Jan Novak");
        admin.setEncryptedPassword(AccountUtils.encryptPassword("1234"));
        admin.setAppType(AppType.PARK);
        admin.setRole(User.UserRole.CMS);
        admin.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(admin);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Picks the first user of the list and types the password. */
    private void logIn(String password) {
        ListView users = login.findViewById(R.id.login_users);
        assertEquals("Jan Novak", ((TextView) users.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(users).performItemClick(0);
        MaterialDialog dialog = latestDialog(MaterialDialog.class);
        dialog.getInputEditText().setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the cash or cars dialog shown on top and confirms; returns that dialog. */
    private MaterialDialog enter(String text) {
        MaterialDialog dialog = latestDialog(MaterialDialog.class);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void pickingAUserOpensAWorkShiftAndTheActualStat() {
        logIn("1234");

        assertEquals(admin.getId(), PrefUtils.getLoggedUser().getId());
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        assertNotNull(shift);
        assertEquals(WorkShift.DEFAULT_END_TIME, shift.getEnd());
        StatEntity stat = AppStorage.StatHandler.getStat(StatEntityType.ACTUAL);
        assertEquals(0, stat.getCars());
        assertEquals(0.0, stat.getCash(), 0);
        assertEquals(login.getString(R.string.my_cash), latestDialog(MaterialDialog.class).getTitleView().getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedAndALaterLoginKeepsTheShiftAndStat() {
        logIn("4321");
        assertEquals(login.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(AppStorage.WorkShiftHandler.getLast());
        assertNull(AppStorage.StatHandler.getStat(StatEntityType.ACTUAL));

        logIn("1234");
        enter("500");
        enter("3");
        nextStarted(ParkingActivity.class);
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();

        logIn("1234");
        nextStarted(ParkingActivity.class);
        assertEquals(shift.getId(), AppStorage.WorkShiftHandler.getLast().getId());
        assertEquals(3, AppStorage.StatHandler.getStat(StatEntityType.ACTUAL).getCars());
    }

    @Test
    public void cashAndCarDialogsRefuseEmptyOrNonNumbersAndStoreValidCounts() {
        logIn("1234");
        String invalid = login.getString(R.string.please_insert_valid_number);

        for (String wrong : new String[]{"", "12a", "12.5"}) {
            MaterialDialog refused = enter(wrong);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertNotSame(refused, latestDialog(MaterialDialog.class));
            assertEquals(login.getString(R.string.my_cash), latestDialog(MaterialDialog.class).getTitleView().getText().toString());
        }
        enter("500");
        assertEquals(500.0, AppStorage.StatHandler.getStat(StatEntityType.ACTUAL).getCash(), 0);
        assertEquals(login.getString(R.string.cars), latestDialog(MaterialDialog.class).getTitleView().getText().toString());

        for (String wrong : new String[]{"", "x"}) {
            ShadowToast.reset();
            enter(wrong);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        enter("3");
        assertEquals(3, AppStorage.StatHandler.getStat(StatEntityType.ACTUAL).getCars());
        nextStarted(ParkingActivity.class);
    }
}
