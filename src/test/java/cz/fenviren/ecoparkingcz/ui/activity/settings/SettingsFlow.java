/*
 * Shared steps of the settings tests: the settings host showing one header's screen (as a tap on
 * the header opens it), a tap on one of its entries, and the database screens that the "users" header lists, each opened by a
 * tap on its entry.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.DatabasePreferenceFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public final class SettingsFlow {

    private SettingsFlow() {
    }

    public static SettingsOldActivity openHeader(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsOldActivity settings = Robolectric.buildActivity(SettingsOldActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Taps the entry of key on the screen the settings host shows and returns the dialog it opens.
     */
    public static Dialog tapPreference(SettingsOldActivity settings, String key) {
        Fragment screen = settings.getFragmentManager().getFragments().get(0);
        ListView entries = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            Object entry = entries.getAdapter().getItem(i);
            if (entry instanceof Preference && key.equals(((Preference) entry).getKey())) {
                shadowOf(entries).performItemClick(i);
                ShadowLooper.idleMainLooper();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no entry " + key);
    }

    /**
     * The "users" header opens the users screen at once; behind it the database list, whose entry
     * of position (users, groups, VAT rates, notes, sections, special prices) opens its screen.
     */
    public static SettingsExtendedActivity openDatabase(int position) {
        SettingsOldActivity settings = openHeader(DatabasePreferenceFragment.class);
        Intent users = shadowOf(settings).getNextStartedActivity();
        assertEquals(Mode.USERS_FRAGMENT, users.getSerializableExtra("type"));
        Fragment database = settings.getFragmentManager().getFragments().get(0);
        ListView entries = database.getView().findViewById(android.R.id.list);
        shadowOf(entries).performItemClick(position);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertNotNull("the entry opens its screen", started);
        SettingsExtendedActivity screen = Robolectric.buildActivity(SettingsExtendedActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }
}
