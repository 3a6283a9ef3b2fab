package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.ProgressDiscountActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The customers settings in the settings host: the buy link while the module is not bought, the
 * colour style, the progressive discounts, and the cloud login handed to the customers companion
 * app when the screen is left.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomersPreferenceFragmentTest {

    @Test
    public void customersSettingsOpenDiscountsSetStyleAndHandTheLoginToTheCompanionApp() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingsOldActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, CustomersPreferenceFragment.class.getName());
        ActivityController<SettingsOldActivity> controller = Robolectric.buildActivity(SettingsOldActivity.class, open).setup();
        SettingsOldActivity settings = controller.get();
        ShadowLooper.idleMainLooper();
        CustomersPreferenceFragment fragment = (CustomersPreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // not bought: the module's page is offered
        View buy = fragment.getView().findViewById(R.id.button);
        assertEquals(View.VISIBLE, buy.getVisibility());
        buy.performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http", page.getData().getScheme());

        click(fragment, "prefs_progress_discount");
        assertEquals(ProgressDiscountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        click(fragment, "color_styles");
        MaterialDialog styles = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = styles.getRecyclerView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, PrefUtils.getColors());
        assertEquals(settings.getResources().getStringArray(R.array.styles_names)[2], fragment.findPreference("color_styles").getSummary());

        // leaving the screen hands the cloud login to the companion app (the trial runs)
        controller.pause();
        Intent handed = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.ecobit.ecoparking.customers", handed.getPackage());
        assertEquals("demo", handed.getStringExtra("cplogin"));
        assertEquals("1", handed.getStringExtra("cpId"));
    }

    private static void click(CustomersPreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        ShadowLooper.idleMainLooper();
    }
}
