package cz.fenviren.ecoparkingcz.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.DatabasePreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.UserSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The guard of all settings screens: the settings host opened as LoginActivity.moveToSettings
 * opens it, and every header's screen opened in turn by a click on the header.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsOldActivityTest {

    @Test
    public void everyHeaderOpensItsScreen() throws Exception {
        SettingsOldActivity host = SettingsScreens.openHost();
        ListView list = host.getListView();
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter.getCount() >= 20);
        List<String> failures = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) adapter.getItem(i);
            String name = header.fragment != null ? header.fragment : header.intent.getComponent().getClassName();
            try {
                shadowOf(host).clearNextStartedActivities();
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                if (header.fragment == null) {
                    Intent next = shadowOf(host).getNextStartedActivity();
                    assertEquals(name, next.getComponent().getClassName());
                    assertTrue(Robolectric.buildActivity(activityClass(next), next).setup().get().getWindow().getDecorView().isShown());
                    continue;
                }
                PreferenceFragment shown = null;
                for (Fragment f : host.getFragmentManager().getFragments()) {
                    if (f.getClass().getName().equals(name) && f.isResumed()) shown = (PreferenceFragment) f;
                }
                assertNotNull("not shown", shown);
                // the price list screen has a view of its own, the others their preferences
                assertTrue("empty", shown.getPreferenceScreen() == null ? shown.getView() != null : shown.getPreferenceScreen().getPreferenceCount() > 0);
                // the users screen is an activity of its own, opened at once
                Intent next;
                while ((next = shadowOf(host).getNextStartedActivity()) != null
                        && !SettingsExtendedActivity.class.getName().equals(next.getComponent().getClassName())) {
                    // the customers screens hand their login to another app when they close
                }
                if (name.equals(DatabasePreferenceFragment.class.getName())) {
                    assertEquals(Mode.USERS_FRAGMENT, next.getSerializableExtra("type"));
                    SettingsExtendedActivity users = Robolectric.buildActivity(SettingsExtendedActivity.class, next).setup().get();
                    assertTrue(users.getSupportFragmentManager().getFragments().get(0) instanceof UserSettingsFragment);
                }
                host.onBackPressed();
                ShadowLooper.idleMainLooper();
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
