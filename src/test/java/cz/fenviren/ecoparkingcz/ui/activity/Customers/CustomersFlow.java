/*
 * Shared steps of the customers tests: a fresh device with the customers cloud's stand-in
 * running, waiting for what the app does on other threads, and the dialogs the customer screens
 * show.
 */
package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.stubs.CustomersCloudServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public final class CustomersFlow {

    private CustomersFlow() {
    }

    /**
     * A device with its id, an empty database and the outside servers' stand-ins on this machine.
     */
    public static void freshDevice() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        AppStorage.reset();
        StubServers.start();
    }

    /**
     * Runs the main looper until done holds (requests and their answers run on other threads).
     */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting: " + what);
    }

    /**
     * Waits until the customers cloud's stand-in has more than requests requests, then gives the
     * app a moment to handle the answer.
     */
    public static void awaitCloud(int requests) throws InterruptedException {
        await("the cloud is asked", () -> CustomersCloudServer.RECEIVED.size() > requests);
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
