/*
 * Helpers of the start chain's tests: the device id a device has, the stand-in servers, waiting for
 * what runs in the background, the dialog shown last and the activity the app started next.
 */
package cz.fenviren.ecoparkingcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class StartChainTests {

    private StartChainTests() {
    }

    /**
     * What a new process of the app has: Robolectric gives each test a new App, preferences and
     * database, but the app's own static caches of them outlive a test; they are dropped here.
     */
    public static void newProcess() throws Exception {
        Field prefs = PrefUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field user = PrefUtils.class.getDeclaredField("sUser");
        user.setAccessible(true);
        user.set(null, null);
        AppStorage.reset();
        AppCache.clearCache();
    }

    /** A new process, the stand-in servers; a device has an id, Robolectric's has none. */
    public static void startServers() throws Exception {
        newProcess();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        StubServers.start();
        LicenceServer.RECEIVED.clear();
    }

    /** Runs the main looper until the condition holds (requests run on other threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what, condition.getAsBoolean());
    }

    /** The request the licence server's stand-in got on the path, waited for. */
    public static Map<String, String> received(String path) throws InterruptedException {
        await(path + " reached the licence server", () -> LicenceServer.RECEIVED.stream().anyMatch(r -> path.equals(r.get("path"))));
        return LicenceServer.RECEIVED.stream().filter(r -> path.equals(r.get("path"))).findFirst().get();
    }

    public static void awaitToast(String text) throws InterruptedException {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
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
