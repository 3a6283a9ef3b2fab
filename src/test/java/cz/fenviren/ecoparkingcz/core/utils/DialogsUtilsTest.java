package cz.fenviren.ecoparkingcz.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.activity.install.RegistrationActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The support menu of the registration screen offers a call, a mail and remote support.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsUtilsTest {

    @Test
    public void registrationSupportMenuDialsMailsAndOpensRemoteSupport() {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        String[] expected = {Intent.ACTION_DIAL + " tel:" + CenterOfHelpFragment.SUPPORT_PHONE_NUMBER,
                Intent.ACTION_SENDTO + " mailto:" + DialogsUtils.SUPPORT_EMAIL,
                Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market"};
        for (int i = 0; i < expected.length; i++) {
            shadowOf(registration).clickMenuItem(R.id.action_settings);
            ShadowLooper.idleMainLooper();
            MaterialDialog support = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(3, support.getItems().size());
            support.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent started = shadowOf(registration).getNextStartedActivity();
            assertEquals(expected[i], started.getAction() + " " + started.getDataString());
        }
    }
}
