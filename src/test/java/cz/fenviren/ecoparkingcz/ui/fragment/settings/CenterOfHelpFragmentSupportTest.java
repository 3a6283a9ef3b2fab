package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help centre and the support screen of the settings start the remote-support download, the
 * call to support, the mail to the sales department and the vendor's web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterOfHelpFragmentSupportTest {

    @Test
    public void helpCentreOffersRemoteSupportAndCallsSupportOnceAllowed() {
        CenterOfHelpFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), CenterOfHelpFragment.class);
        SettingsOldActivity host = (SettingsOldActivity) screen.getActivity();

        // neither the remote-support app nor a store is installed: its download page opens
        SettingsScreens.click(screen, "pref_teamviewer_qs");
        Intent download = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://download.teamviewer.com/download/TeamViewerQS.apk", download.getDataString());
        // on a brand without the store, the support utility's package comes over HTTPS
        ShadowBuild.setBrand("asus");
        SettingsScreens.click(screen, PrefUtils.SUPPORT_UTILITY_DOWNLOAD);
        assertEquals("https", shadowOf(host).getNextStartedActivity().getData().getScheme());

        // the call waits for the user to allow it
        SettingsScreens.click(screen, "pref_call_support");
        Intent prompt = shadowOf(host).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertEquals(Manifest.permission.CALL_PHONE, prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        Fragment help = host.getFragmentManager().getFragments().get(0);
        help.onRequestPermissionsResult(321, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + CenterOfHelpFragment.SUPPORT_PHONE_NUMBER, call.getDataString());
    }

    @Test
    public void supportScreenOpensTheAppPageAndContactsTheSalesDepartment() {
        SupportPreferenceFragment screen = SettingsScreens.openHeader(SettingsScreens.openHost(), SupportPreferenceFragment.class);
        SettingsOldActivity host = (SettingsOldActivity) screen.getActivity();

        SettingsScreens.click(screen, "pref_about_pexeso");
        assertEquals("https://www.parking-app.example", shadowOf(host).getNextStartedActivity().getDataString());

        SettingsScreens.click(screen, "ContactBussinessDepartment");
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.contact_sales_department), shadowOf(contact).getTitle().toString());
        contact.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@app-vendor.example", mail.getDataString());
    }
}
