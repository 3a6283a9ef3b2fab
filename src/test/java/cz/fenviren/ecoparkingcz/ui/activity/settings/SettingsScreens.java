package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: opens the settings host as LoginActivity.moveToSettings does, opens a screen by a
 * click on its header and works its preferences as a user does (click, type, OK).
 */
public final class SettingsScreens {

    private SettingsScreens() {
    }

    /** The settings host as LoginActivity.moveToSettings starts it. */
    public static SettingsOldActivity openHost() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class);
        return Robolectric.buildActivity(SettingsOldActivity.class, start).setup().get();
    }

    /** Clicks the header of the screen and returns the screen once it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends PreferenceFragment> T openHeader(SettingsOldActivity host, Class<T> screen) {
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

    /** Clicks the preference in the screen's list. */
    public static void click(PreferenceFragment screen, String key) {
        Preference preference = screen.findPreference(key);
        assertNotNull(key, preference);
        ListView list = screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(key + " is not in the list");
    }

    /** Clicks a text preference, types the value in its dialog and presses OK. */
    public static void type(PreferenceFragment screen, String key, String value) {
        click(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(value);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
