package cz.fenviren.ecoparkingcz.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web page screen, started without a backup task, shows the licence and the support page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityPagesTest {

    @Test
    public void showsTheLicenceAndTheSupportPage() {
        PrefUtils.setLicenceKey("PARK-7Q2M-0001");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        assertEquals("PARK-7Q2M-0001", ((TextView) web.findViewById(R.id.licence_value)).getText().toString());
        assertEquals("https://support.pos-vendor.example/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
