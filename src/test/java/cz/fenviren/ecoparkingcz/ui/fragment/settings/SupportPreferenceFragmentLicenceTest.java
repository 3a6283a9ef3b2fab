package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.DeviceTests;
import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicencePrefDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The support screen of the settings: the licence dialog (stored key, HWID, modules, CD key,
 * licence request) against the licence server's stand-in, which refuses, the licence details and
 * the module pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPreferenceFragmentLicenceTest {

    private SettingsOldActivity host;
    private SupportPreferenceFragment screen;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        LicenceServer.RECEIVED.clear();
        screen = SettingsScreens.openHeader(SettingsScreens.openHost(), SupportPreferenceFragment.class);
        host = (SettingsOldActivity) screen.getActivity();
        PrefUtils.setLicenceKey("PARK-7Q2M-0001");
    }

    @After
    public void tearDown() {
        StubServers.stop();
    }

    private MaterialDialog openLicenceDialog() {
        SettingsScreens.click(screen, "pref_licence");
        return (MaterialDialog) ((LicencePrefDialog) host.getFragmentManager().findFragmentByTag(LicencePrefDialog.TAG)).getDialog();
    }

    @Test
    public void licenceDialogShowsTheKeyAndAnEnteredCdKeyIsRefused() throws Exception {
        MaterialDialog licence = openLicenceDialog();
        assertEquals("PARK-7Q2M-0001", ((TextView) licence.findViewById(R.id.licence)).getText().toString());
        assertEquals(App.getHWID(), ((TextView) licence.findViewById(R.id.hwid)).getText().toString());

        licence.getActionButton(DialogAction.NEGATIVE).performClick();
        MaterialDialog cdKey = (MaterialDialog) ShadowDialog.getLatestDialog();
        cdKey.getInputEditText().setText("CDK1-2345-6789-ABCD");
        cdKey.getActionButton(DialogAction.POSITIVE).performClick();

        DeviceTests.idleUntil("the refusal was shown", () -> host.getString(R.string.wrong_cdkey).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/addcdkey.php", LicenceServer.RECEIVED.get(0).get("path"));
        assertEquals("CDK1-2345-6789-ABCD", LicenceServer.RECEIVED.get(0).get("cdkey"));
        assertEquals("PARK-7Q2M-0001", LicenceServer.RECEIVED.get(0).get("licence"));
        assertFalse(PrefUtils.isCdkey());
        assertTrue(shadowOf(host).getNextStartedActivity() == null);
    }

    @Test
    public void licenceRequestIsSentAndItsRefusalShowsNothing() throws Exception {
        MaterialDialog licence = openLicenceDialog();
        licence.getActionButton(DialogAction.NEUTRAL).performClick();
        MaterialDialog request = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) request.findViewById(R.id.send_fail_description)).setText("Prosim o licenci pro druhou pokladnu");
        request.getActionButton(DialogAction.POSITIVE).performClick();

        DeviceTests.idleUntil("the request reached the licence server", () -> LicenceServer.RECEIVED.size() == 1);
        String body = LicenceServer.RECEIVED.get(0).toString();
        assertEquals("/zadostolicenci.php", LicenceServer.RECEIVED.get(0).get("path"));
        assertTrue(body, body.contains("\"komunikace\":\"E-mail\"") && body.contains("\"poznamka\":\"Prosim o licenci pro druhou pokladnu\""));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // only an "ok" says "everything was sent" (another screen's thread may toast something else)
        assertFalse(ShadowToast.showedToast(host.getString(R.string.everything_sended)));
    }

    @Test
    public void licenceDetailsShowKeyHwidAndModuleStates() {
        PrefUtils.setModulCustomers(true);
        SettingsScreens.click(screen, "pref_licence_detail");

        String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(text, text.contains(host.getString(R.string.your_license) + " PARK-7Q2M-0001"));
        assertTrue(text, text.contains(host.getString(R.string.your_hwid) + " " + App.getHWID()));
        assertTrue(text, text.contains(host.getString(R.string.modul_customers) + ": " + host.getString(R.string.active)));
        assertTrue(text, text.contains(host.getString(R.string.modul_backup) + ": " + host.getString(R.string.inactive)));
    }

    @Test
    public void moduleOfTheLicenceDialogOpensItsShopPage() {
        MaterialDialog licence = openLicenceDialog();
        ShadowLooper.idleMainLooper();
        RecyclerView modules = (RecyclerView) licence.findViewById(R.id.list);
        RecyclerView.ViewHolder backup = modules.findViewHolderForAdapterPosition(2);
        assertEquals(host.getString(R.string.preferences_backup), ((TextView) backup.itemView.findViewById(R.id.licence_detail_name)).getText().toString());
        assertEquals(host.getString(R.string.modul_inactive), ((TextView) backup.itemView.findViewById(R.id.licence_detail_state)).getText().toString());

        backup.itemView.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shop.example/software/cloud-backup/", page.getDataString());
    }
}
