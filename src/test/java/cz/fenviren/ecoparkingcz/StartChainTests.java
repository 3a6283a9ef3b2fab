/*
 * Helpers of the start chain's tests: the stand-in servers, waiting for what runs in the
 * background, the dialog shown last and the activity the app started next.
 */
package cz.fenviren.ecoparkingcz;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public final class StartChainTests {

    private StartChainTests() {
    }

    /** The stand-in servers, the licence server's with nothing received yet. */
    public static void startServers() throws Exception {
        StubServers.start();
        LicenceServer.RECEIVED.clear();
    }

    /** The request the licence server's stand-in got on the path, waited for. */
    public static Map<String, String> received(String path) throws InterruptedException {
        idleUntil(path + " reached the licence server", () -> LicenceServer.RECEIVED.stream().anyMatch(r -> path.equals(r.get("path"))));
        return LicenceServer.RECEIVED.stream().filter(r -> path.equals(r.get("path"))).findFirst().get();
    }

    public static void awaitToast(String text) throws InterruptedException {
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T latestDialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a " + type.getSimpleName() + " is shown", type.isInstance(dialog) && dialog.isShowing());
        return (T) dialog;
    }

    /** The activity the app started last, which must be of the given class. */
    public static Intent nextStarted(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
