/*
 * Shared steps of the customers tests: a fresh device with the customers cloud's stand-in
 * running, and the dialogs the customer screens show.
 */
package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public final class CustomersFlow {

    private CustomersFlow() {
    }

    /**
     * An empty database and the outside servers' stand-ins on this machine.
     */
    public static void freshDevice() throws Exception {
        AppStorage.reset();
        StubServers.start();
    }

    public static MaterialDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    public static void press(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        ShadowLooper.idleMainLooper();
    }
}
