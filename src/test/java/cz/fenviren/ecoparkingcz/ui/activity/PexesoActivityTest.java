package cz.fenviren.ecoparkingcz.ui.activity;

import static cz.fenviren.ecoparkingcz.StartChainTests.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.exception.UnresolvedAppTypeException;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The POS screen as BaseActivity starts it: its login pane with the keypad, and a user's code
 * (typed on the keypad or read from a card) opens the work shift, after which this build ends the
 * login by design (UnresolvedAppTypeException).
 */
@RunWith(RobolectricTestRunner.class)
public class PexesoActivityTest {

    @Test
    public void theLoginPaneTakesAUsersCodeOrCardAndOpensTheShiftUpToTheDesignedEnd() {
        User waiter = PosScreen.user("Eva", "123");
        waiter.setAccessCode("4711");
        AppStorage.UserHandler.updateUser(waiter);

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseActivity.startPexesoActivity(caller);
        PexesoActivity pos = Robolectric.buildActivity(PexesoActivity.class, nextStarted(PexesoActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(pos.getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment) instanceof LoginFragment);
        assertEquals(View.GONE, pos.getLeftPanelFragmentView().getVisibility());
        for (int key = 1; key <= 9; key++) {
            assertTrue("key " + key, PosScreen.key(pos, key).isShown());
        }
        assertTrue(PosScreen.button(pos, pos.getString(R.string.help)).isShown());

        // a card reader, at the pane as it opens, types the user's access code and Enter
        try {
            for (int keyCode : new int[]{KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER}) {
                pos.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            }
            fail("the login ends by design");
        } catch (UnresolvedAppTypeException designedEnd) {
            assertEquals(waiter.getId(), PrefUtils.getLoggedUser().getId());
        }
        WorkShift shift = AppStorage.WorkShiftHandler.getLast();
        assertNotNull(shift);
        assertEquals(WorkShift.DEFAULT_END_TIME, shift.getEnd());

        // logging out goes back to the login pane; there a wrong code opens nothing, and the
        // clear key, pressed twice, tells the default password
        pos.processAction(ActionFactory.Account.logout());
        ShadowLooper.idleMainLooper();
        assertNull(PrefUtils.getLoggedUser());
        PosScreen.tap(PosScreen.key(pos, 9));
        PosScreen.tap(PosScreen.key(pos, 9));
        PosScreen.tap(PosScreen.key(pos, -1));
        PosScreen.tap(PosScreen.key(pos, -1));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("512256128643216842"));
        assertNull(PrefUtils.getLoggedUser());

        // the keypad: the code is checked at every key, the same shift stays open
        PosScreen.tap(PosScreen.key(pos, 1));
        PosScreen.tap(PosScreen.key(pos, 2));
        assertNull(PrefUtils.getLoggedUser());
        try {
            PosScreen.tap(PosScreen.key(pos, 3));
            fail("the login ends by design");
        } catch (UnresolvedAppTypeException designedEnd) {
            assertEquals(waiter.getId(), PrefUtils.getLoggedUser().getId());
        }
        assertEquals(shift.getId(), AppStorage.WorkShiftHandler.getLast().getId());
    }
}
