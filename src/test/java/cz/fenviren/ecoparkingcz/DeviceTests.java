package cz.fenviren.ecoparkingcz;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import java.util.function.BooleanSupplier;

/**
 * What the printer and terminal tests share: a settings screen opened in the settings host as its
 * header opens it, a tap on one of its preferences, and waiting for work the app does on its own
 * threads.
 */
public final class DeviceTests {

    private DeviceTests() {
    }

    /** Bluetooth is on and a Blueterm card terminal with the address is paired with the device. */
    public static void pairBlueterm(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice terminal = ShadowBluetoothDevice.newInstance(address);
        shadowOf(terminal).setName("Blueterm");
        shadowOf(adapter).setBondedDevices(Collections.singleton(terminal));
    }

    /** The settings host showing the screen of the given header. */
    public static SettingsOldActivity openSettings(Class<? extends PreferenceFragment> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, screen.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsOldActivity activity = Robolectric.buildActivity(SettingsOldActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The preference screen the settings host shows. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragment> T shownScreen(SettingsOldActivity activity, Class<T> screen) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " is not shown");
    }

    /** Taps the preference with the key, as the user taps its row. */
    public static Preference tap(PreferenceFragment screen, String key) {
        Preference preference = screen.findPreference(key);
        preference.performClick(screen.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
        return preference;
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    public static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what, condition.getAsBoolean());
    }
}
