/*
 * Helpers of the POS screen's tests: a user of the till, the buttons the screen shows (found in its
 * view tree as a user sees them) and a tap on one.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

import org.robolectric.shadows.ShadowLooper;

public final class PosScreen {

    private PosScreen() {
    }

    public static User user(String name, String password) {
        User user = User.UserBuilder.newBuilder().withName(name).withPassword(AccountUtils.encryptPassword(password))
                .withEmail("").withRole(User.UserRole.CMS).build();
        user.setFullPermissions();
        AppStorage.UserHandler.createOrUpdate(user);
        return user;
    }

    /** The keypad key of the digit (-1 is the clear key). */
    public static PexesoButton key(PexesoActivity pos, int digit) {
        for (PexesoButton button : buttons(pos.getWindow().getDecorView())) {
            Action action = button.getStyle().getAction();
            if (action != null && action.getType() == 22 && action.getInt("key", -2) == digit) {
                return button;
            }
        }
        fail("no key " + digit);
        return null;
    }

    /** The button of the text on the right pane. */
    public static PexesoButton button(PexesoActivity pos, String text) {
        for (PexesoButton button : buttons(pos.getRightPaneFragment().getView())) {
            if (text.equals(button.getStyle().getText())) {
                return button;
            }
        }
        fail("no button " + text);
        return null;
    }

    /** The park button in the left pane's panel header. */
    public static PexesoButton parkButton(PexesoActivity pos) {
        return (PexesoButton) ((ViewGroup) pos.getLeftPanelFragmentView().findViewById(R.id.confirmLayout)).getChildAt(0);
    }

    /** The table's button on the tables screen. */
    public static PexesoButton tableButton(PexesoActivity pos, Bill bill) {
        for (PexesoButton button : buttons(pos.getRightPaneFragment().getView())) {
            Action action = button.getStyle().getAction();
            if (action != null && action.getType() == 2 && action.getInt("bill_id") == bill.getBillID()) {
                return button;
            }
        }
        fail("no button of " + bill.getName());
        return null;
    }

    /** The right pane's button whose action names the bill item (e.g. confirming its storno). */
    public static PexesoButton itemButton(PexesoActivity pos, int billItemId) {
        for (PexesoButton button : buttons(pos.getRightPaneFragment().getView())) {
            Action action = button.getStyle().getAction();
            if (action != null && action.getInt("bill_item_id", -1) == billItemId) {
                return button;
            }
        }
        fail("no button of item " + billItemId);
        return null;
    }

    /** A finger down and up on the button, as the screen's buttons take a click. */
    public static void tap(View button) {
        long time = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    private static java.util.List<PexesoButton> buttons(View view) {
        java.util.List<PexesoButton> found = new java.util.ArrayList<>();
        if (view instanceof PexesoButton) {
            found.add((PexesoButton) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
