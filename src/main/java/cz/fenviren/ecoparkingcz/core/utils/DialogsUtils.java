package cz.fenviren.ecoparkingcz.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;

/**
 * Dialogs shared by several screens. supportDialog offers the ways to reach the vendor's support
 * from the installation and registration screens: a phone call, an e-mail, or remote help through
 * the QuickSupport app (started when installed, otherwise its store page is opened).
 */
public class DialogsUtils {

    public static final String SUPPORT_EMAIL = "info@app-vendor.example";

    private static final String REMOTE_SUPPORT_PACKAGE = "com.teamviewer.quicksupport.market";

    /**
     * Shows the support choices in context; the chosen action is started from activity. The
     * phone number is only put into the dialer, so no call permission is needed.
     */
    public static void supportDialog(Context context, final Activity activity) {
        new MaterialDialog.Builder(context)
                .title(R.string.core_support_title)
                .items(context.getString(R.string.core_support_call, CenterOfHelpFragment.SUPPORT_PHONE_NUMBER),
                        context.getString(R.string.core_support_email, SUPPORT_EMAIL),
                        context.getString(R.string.core_support_remote))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        try {
                            switch (position) {
                                case 0:
                                    activity.startActivity(new Intent(Intent.ACTION_DIAL,
                                            Uri.parse("tel:" + CenterOfHelpFragment.SUPPORT_PHONE_NUMBER)));
                                    break;
                                case 1:
                                    activity.startActivity(new Intent(Intent.ACTION_SENDTO,
                                            Uri.parse("mailto:" + SUPPORT_EMAIL)));
                                    break;
                                case 2:
                                    Intent remote = activity.getPackageManager().getLaunchIntentForPackage(REMOTE_SUPPORT_PACKAGE);
                                    if (remote == null) {
                                        remote = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + REMOTE_SUPPORT_PACKAGE));
                                    }
                                    activity.startActivity(remote);
                                    break;
                                default:
                                    break;
                            }
                        } catch (ActivityNotFoundException e) {
                            App.log(e);
                        }
                    }
                })
                .negativeText(R.string.core_support_close)
                .show();
    }
}
