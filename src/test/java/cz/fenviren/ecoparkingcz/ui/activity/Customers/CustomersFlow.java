/*
 * Shared steps of the customers tests: a fresh device with the customers cloud's stand-in
 * running, and the dialogs the customer screens show.
 */
package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.stubs.CustomersCloudServer;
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

    /**
     * Waits until the customers cloud's stand-in has more than requests requests, then gives the
     * app a moment to handle the answer.
     */
    public static void awaitCloud(int requests) throws InterruptedException {
        DeviceTests.idleUntil("the cloud is asked", () -> CustomersCloudServer.RECEIVED.size() > requests);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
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
