package cz.fenviren.ecoparkingcz.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens and the storage: phone and address formatting for the
 * customer detail, the current timestamp stored on new customers and cards, applying the chosen
 * app language, a connectivity check and the conversion of a bitmap into printer raster bytes.
 */
public class Utils {

    /**
     * Digits of the national part of a phone number; what stands before them is the country
     * prefix.
     */
    private static final int NATIONAL_DIGITS = 9;

    /**
     * Formats a phone number for display: the national part in groups of three digits and the
     * country prefix, if any, in front. "+420123456789" gives "+420 123 456 789", "123456789"
     * gives "123 456 789". Spaces, dashes and other separators in the input are dropped; a null
     * number gives "".
     */
    public static String StringToPhoneNumber(String number) {
        if (number == null) {
            return "";
        }
        String trimmed = number.trim();
        boolean plus = trimmed.startsWith("+");
        String digits = trimmed.replaceAll("\\D+", "");
        if (digits.isEmpty()) {
            return trimmed;
        }

        String prefix = "";
        String national = digits;
        if (digits.length() > NATIONAL_DIGITS) {
            prefix = digits.substring(0, digits.length() - NATIONAL_DIGITS);
            national = digits.substring(digits.length() - NATIONAL_DIGITS);
        }

        StringBuilder sb = new StringBuilder();
        if (plus) {
            sb.append('+');
        }
        if (!prefix.isEmpty()) {
            sb.append(prefix).append(' ');
        }
        // Groups of three from the left; a shorter number ends with a shorter group.
        for (int i = 0; i < national.length(); i += 3) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(national, i, Math.min(i + 3, national.length()));
        }
        return sb.toString();
    }

    /**
     * One-line postal address: "Street 12/3, 11000 Town". The house number (cp) and the
     * orientation number (co) are joined by a slash; empty parts and their separators are left
     * out.
     */
    public static String ZakaznikAdressToStringAddress(Zakaznik_adresa adresa) {
        if (adresa == null) {
            return "";
        }
        String street = text(adresa.getUlice());
        String cp = text(adresa.getCp());
        String co = text(adresa.getCo());
        String psc = text(adresa.getPsc());
        String town = text(adresa.getObec());

        StringBuilder number = new StringBuilder(cp);
        if (!co.isEmpty()) {
            if (number.length() > 0) {
                number.append('/');
            }
            number.append(co);
        }

        StringBuilder first = new StringBuilder(street);
        if (number.length() > 0) {
            if (first.length() > 0) {
                first.append(' ');
            }
            first.append(number);
        }

        StringBuilder second = new StringBuilder(psc);
        if (!town.isEmpty()) {
            if (second.length() > 0) {
                second.append(' ');
            }
            second.append(town);
        }

        if (first.length() > 0 && second.length() > 0) {
            return first + ", " + second;
        }
        return first.length() > 0 ? first.toString() : second.toString();
    }

    private static String text(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * The current local date and time as stored in the customer tables, e.g. "05.08.2016 14:30:12".
     */
    public static String getActualTimestamp() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Applies the language chosen in the settings (PrefUtils.getAppLanguage, e.g. "cs_CZ") to the
     * app's resources, so strings loaded afterwards use it. The screens call this when they
     * resume.
     */
    public static void changeLocation() {
        String[] parts = PrefUtils.getAppLanguage().split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);

        Resources res = App.getContext().getResources();
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(locale);
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }

    /**
     * True when the device has a network connection that is up.
     */
    public static boolean isActiveInternetConnection(Context context) {
        Context c = context != null ? context : App.getContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * ESC/POS raster image (GS v 0) of the bitmap for the receipt printers: the command, width in
     * bytes and height in dots (both low byte first), then one bit per dot, eight dots a byte,
     * most significant bit leftmost. A dot is printed where the pixel is dark (luma below 128)
     * and not transparent. Returns null for a null bitmap.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0x00);
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);

        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int value = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width) {
                        int color = bitmap.getPixel(x, y);
                        int luma = (int) (0.3 * Color.red(color) + 0.59 * Color.green(color) + 0.11 * Color.blue(color));
                        if (Color.alpha(color) > 127 && luma < 128) {
                            value |= 0x80 >> bit;
                        }
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }
}
