package cz.fenviren.ecoparkingcz.core.utils.api;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import cz.fenviren.ecoparkingcz.core.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utility class containing helper methods to handle different versions of Android API.
 */
public class AndroidApiUtils {

    /**
     * Encodes a string to an application/x-www-form-urlencoded String
     * using UTF-8 encoding scheme
     *
     * @param original The original String to be encoded
     * @return Encoded string.
     */
    public static String encodeString(String original) {
        try {
            return URLEncoder.encode(original, "utf-8");
        } catch (UnsupportedEncodingException e) {
            App.logE(e);
            return original;
        }
    }

    /**
     * Gets the android API version.
     *
     * @return the API version.
     */
    private static int getAPI() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Is Android version under/equal API level 15? Basically Android 4.0.3 has API level 15.
     *
     * @return True if under/equal level 15.
     */
    public static boolean isUnder15() {
        return getAPI() <= 15;
    }

    /**
     * Sets the background to the given view.
     *
     * @param source The view to give the drawable background.
     * @param drawable The displayable for the background.
     */
    @SuppressWarnings("deprecation")
    public static void setBackground(View source, Drawable drawable) {
        try {
            source.getClass().getMethod(isUnder15() ? "setBackgroundDrawable" : "setBackground",
                    Drawable.class).invoke(source, drawable);
        } catch (Exception e) {
            App.logE(e);
        }
    }

    /**
     * Height of the status bar.
     *
     * @return The height or 0 if not found
     */
    public static int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            int result = 0;
            int resourceId = App.getContext().getResources().getIdentifier
                    ("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = App.getContext().getResources().getDimensionPixelSize(resourceId);
            }
            return result;
        }
        return 0;
    }
}
