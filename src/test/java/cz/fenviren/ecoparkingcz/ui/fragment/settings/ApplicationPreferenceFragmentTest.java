package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The application header: the company name, the language and the screen orientation, whose change
 * resets the button coordinates and starts the app again from InstallActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationPreferenceFragmentTest {

    @Before
    public void setUp() {
        ParkingFlow.freshDevice();
    }

    private static void choose(SettingsOldActivity settings, String key, int position) {
        AlertDialog dialog = (AlertDialog) SettingsFlow.tapPreference(settings, key);
        shadowOf(dialog.getListView()).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void companyLanguageAndOrientation() throws Exception {
        SettingsOldActivity settings = SettingsFlow.openHeader(ApplicationPreferenceFragment.class);

        AlertDialog company = (AlertDialog) SettingsFlow.tapPreference(settings, "company");
        ((EditText) company.findViewById(android.R.id.edit)).setText("parkoviste u mostu");
        company.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Parkoviste u mostu", PrefUtils.getCompany());
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertEquals("Parkoviste u mostu", screen.findPreference("company").getSummary());

        choose(settings, PrefUtils.APP_LANGUAGE, 1);
        assertEquals("en_US", PrefUtils.getAppLanguage());
        assertEquals(Locale.US, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);

        settings = SettingsFlow.openHeader(ApplicationPreferenceFragment.class);
        choose(settings, PrefUtils.SCREEN_ORIENTATION, 1);
        assertEquals(settings.getString(R.string.displ_vertical), PrefUtils.getScreenOrientation());
        idleUntil("the app starts again", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), restart.getComponent().getClassName());
    }
}
