package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Opens a screen of the settings host as its header does and taps its preferences in the list.
 */
final class SettingsScreen {

    private SettingsScreen() {
    }

    /**
     * The settings host showing the screen of the header with this fragment. PrefUtils keeps the
     * preferences of the first app it saw, and each test has an app of its own: it is pointed at
     * this test's app, where the screen writes (so open the screen before PrefUtils is used).
     */
    static SettingsOldActivity open(Class<?> fragment) {
        ReflectionHelpers.setStaticField(PrefUtils.class, "prefs", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        return Robolectric.buildActivity(SettingsOldActivity.class, intent).setup().get();
    }

    /** Taps the row of the preference with this key. */
    static void tap(Activity host, String key) {
        ListView list = list(host);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Taps the text preference with this key, types the text into its dialog and confirms it. */
    static void enter(Activity host, String key, String text) {
        tap(host, key);
        ListView list = list(host);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof EditTextPreference && key.equals(((Preference) item).getKey())) {
                EditTextPreference preference = (EditTextPreference) item;
                preference.getEditText().setText(text);
                ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /** The list of the preference screen shown (the headers' list has the same id). */
    private static ListView list(Activity host) {
        for (Fragment fragment : host.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                return fragment.getView().findViewById(android.R.id.list);
            }
        }
        throw new AssertionError("no preference screen shown");
    }

    /** Lets the main looper run until the condition holds (network answers come on it). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
