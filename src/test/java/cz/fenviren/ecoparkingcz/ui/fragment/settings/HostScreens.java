package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Test helper: the settings host, a screen opened by a click on its header, and a click on one of
 * the screen's preferences, as a user does them.
 */
final class HostScreens {

    private HostScreens() {
    }

    static SettingsOldActivity openHost() {
        // PrefUtils on this run's preferences, as in a new app process (the test JVM keeps the last run's)
        ReflectionHelpers.setStaticField(PrefUtils.class, "prefs", null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8");
        return Robolectric.buildActivity(SettingsOldActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class)).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends PreferenceFragment> T openHeader(SettingsOldActivity host, Class<T> screen) {
        ListView list = host.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (screen.getName().equals(((PreferenceActivity.Header) adapter.getItem(i)).fragment)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                for (Fragment f : host.getFragmentManager().getFragments()) {
                    if (f.getClass() == screen && f.isResumed()) {
                        return (T) f;
                    }
                }
            }
        }
        throw new AssertionError("no header shows " + screen.getName());
    }

    static void click(PreferenceFragment screen, String key) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(key + " is not in the list");
    }

    /** Clicks a text preference, types the value in its dialog and presses OK. */
    static void type(PreferenceFragment screen, String key, String value) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("waited in vain", condition.getAsBoolean());
    }
}
