package cz.fenviren.ecoparkingcz.ui.activity.install;

import static cz.fenviren.ecoparkingcz.StartChainTests.nextStarted;
import static org.junit.Assert.assertEquals;

import android.view.View;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The colour theme picker: a tile stores its theme and restarts the app through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeChooseActivityTest {

    @Test
    public void pickingAThemeStoresItAndRestartsTheApp() throws Exception {
        ThemeChooseActivity chooser = Robolectric.buildActivity(ThemeChooseActivity.class).setup().get();
        assertEquals(View.GONE, chooser.findViewById(R.id.backLayouts).getVisibility());

        chooser.findViewById(R.id.theme_coffe).performClick();
        assertEquals(4, PrefUtils.getTheme());
        nextStarted(InstallActivity.class);
    }
}
