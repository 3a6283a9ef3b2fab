package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingFlow;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsFlow;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    /**
     * The language list offers the languages the app has texts in; Czech shows the settings and the
     * login in Czech, English in English, and Czech again. (Robolectric's device is an English one.)
     */
    @Test
    public void czechEnglishAndCzechAgain() {
        choose(SettingsFlow.openHeader(ApplicationPreferenceFragment.class), PrefUtils.APP_LANGUAGE, 0);
        assertShown("Jazyk aplikace", "Čeština", "Přihlášení");

        choose((SettingsOldActivity) SettingsOldActivity.context, PrefUtils.APP_LANGUAGE, 1);
        assertShown("App language", "English", "Login");

        choose((SettingsOldActivity) SettingsOldActivity.context, PrefUtils.APP_LANGUAGE, 0);
        assertShown("Jazyk aplikace", "Čeština", "Přihlášení");
    }

    /** The language entry of the settings as the choice shows them again, and the login's title. */
    private static void assertShown(String title, String language, String login) {
        PreferenceFragment screen = (PreferenceFragment) ((SettingsOldActivity) SettingsOldActivity.context).getFragmentManager().getFragments().get(0);
        ListPreference entry = (ListPreference) screen.findPreference(PrefUtils.APP_LANGUAGE);
        assertEquals(title, entry.getTitle());
        assertEquals(language, entry.getSummary());
        assertArrayEquals(new CharSequence[]{"Čeština", "English"}, entry.getEntries());
        assertEquals(login, Robolectric.buildActivity(LoginActivity.class).setup().get().getSupportActionBar().getTitle());
    }
}
