/*
 * Supplies device-dependent UI scale values and a phone/tablet flag. The flag is computed once,
 * when the class loads, from the WebView user agent, and SCALE_DEFAULT is derived from it.
 * getDefaultScale instead chooses its value from hard-coded brand and model checks.
 */
package cz.fenviren.ecoparkingcz.core.configuration.layout;

import android.os.Build;
import android.webkit.WebView;

import cz.fenviren.ecoparkingcz.core.App;

public class DeviceConfig {
    public static final int MIN_SCALE = 10;
    public static final int SCALE_RANGE = 25;
    public static final int SCREEN_WIDTH_MULTIPLIER_5 = 5;
    // must be initialized before SCALE_DEFAULT, which reads it
    private static boolean sIsPhone = readIsPhone();
    /**
     * 18 on a tablet, 14 on a phone.
     */
    public static final int SCALE_DEFAULT = isTablet() ? 18 : 14;

    /**
     * Starts at 18. The checks run in order and any later match overwrites an earlier one, so
     * App.isV1() overrides every device match. For example, a samsung T560 running V1 gets 20 and
     * then 14.
     */
    public static int getDefaultScale() {
        int val = 18;

        if (Build.BRAND.equals("Lenovo") && Build.MODEL.contains("2-830L")) {
            val = 15;
        }

        if (Build.BRAND.equals("samsung") && Build.MODEL.contains("T560")) {
            val = 20;
        }

        if (Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")) {
            val = 15;
        }

        if (App.isV1()) {
            val = 14;
        }

        return val;
    }

    public static boolean isTablet() {
        return !isPhone();
    }

    /**
     * A user agent that contains "Mobile" counts as a phone. The WebView is destroyed in finally
     * even when reading the settings throws.
     */
    private static boolean readIsPhone() {
        WebView webView = new WebView(App.getContext());
        try {
            return webView.getSettings().getUserAgentString().contains("Mobile");
        } finally {
            webView.destroy();
        }
    }

    public static boolean isPhone() {
        boolean result = false;
        try {
            result = sIsPhone;
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Returns the screen density in dots per inch from the display metrics.
     */
    public static int test() {
        return App.getContext().getResources().getDisplayMetrics().densityDpi;
    }
}
