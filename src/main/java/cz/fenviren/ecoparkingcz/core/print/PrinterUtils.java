package cz.fenviren.ecoparkingcz.core.print;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.USBPrinterService;

import java.text.Normalizer;

/**
 * Helpers shared by the printer back ends: receipt line layout for a given character width
 * (two-column lines, centred lines, dividers), accent stripping for printers and displays without
 * a national code page, the width of each printer type, the printed name of a payment method,
 * device checks, and the ESC/POS byte commands the services send.
 */
public class PrinterUtils {

    /**
     * Paper size of a printer, named by the characters of font A on one line: 58 mm paper holds
     * 32, 80 mm paper holds 48.
     */
    public enum USBtype {
        SMALL32(32), BIG48(48);

        private final int mWidth;

        USBtype(int width) {
            mWidth = width;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    /**
     * ESC/POS commands written before the text.
     */
    public static class PrinterCommands {
        private static final byte ESC = 0x1B;
        private static final byte GS = 0x1D;

        /** ESC M 0: font A (12 x 24 dots). */
        public static final byte[] SELECT_FONT_A = {ESC, 'M', 0};
        /** ESC M 1: font B (9 x 17 dots), so more characters fit on a line. */
        public static final byte[] SELECT_FONT_B = {ESC, 'M', 1};
        /** GS ! 0x11: double width and double height, used for the total. */
        public static final byte[] SELECT_SIZE = {GS, '!', 0x11};
        /** GS ! 0: normal width and height. */
        public static final byte[] SELECT_SIZE_DEFAULT = {GS, '!', 0};
        /**
         * ESC t 18: character code table PC852 (Latin 2). The services send the text in the
         * charset setting, CP852 unless changed, so the printer reads it in this table.
         */
        public static final byte[] SELECT_CYRILLIC_CHARACTER_CODE_TABLE = {ESC, 't', 18};
        /** ESC 3 24: line spacing of 24 dots, the height of one band of a bit image. */
        public static final byte[] SET_LINE_SPACING_24 = {ESC, '3', 24};
        /** ESC 3 30: line spacing of 30 dots, the spacing for text. */
        public static final byte[] SET_LINE_SPACING_30 = {ESC, '3', 30};
    }

    private static final String ACCENTED = "áäčďéěëíĺľňóôöőŕřšťúůüűýžÁÄČĎÉĚËÍĹĽŇÓÔÖŐŔŘŠŤÚŮÜŰÝŽ";
    private static final String PLAIN = "aacdeeeillnoooorrstuuuuyzAACDEEEILLNOOOORRSTUUUUYZ";

    /**
     * A line of dashes as wide as the paper, e.g. width 32 gives 32 dashes.
     */
    public static String getDivider(int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < width; i++) {
            sb.append('-');
        }
        return sb.toString();
    }

    /**
     * The text on its own, broken into pieces of the given width joined by "\n" when it is
     * longer than one line (a BKP code of 44 characters takes two lines of 32).
     */
    public static String getLine(String text, int width) {
        if (text == null) {
            text = "";
        }
        if (width <= 0 || text.length() <= width) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < text.length(); start += width) {
            if (start > 0) {
                sb.append('\n');
            }
            sb.append(text, start, Math.min(text.length(), start + width));
        }
        return sb.toString();
    }

    /**
     * The left text at the start and the right text at the end of one line of the given width,
     * e.g. ("Celkem", "150,00", 16) gives "Celkem    150,00". When both do not fit with a space
     * between them, the left text takes its own line(s) and the right text ends the next line;
     * an empty right text adds no line of its own.
     */
    public static String getLine(String left, String right, int width) {
        if (left == null) {
            left = "";
        }
        if (right == null) {
            right = "";
        }
        if (right.isEmpty() && left.length() >= width) {
            return getLine(left, width);
        }
        if (left.length() + right.length() + 1 <= width) {
            return left + spaces(width - left.length() - right.length()) + right;
        }
        return getLine(left, width) + "\n" + spaces(width - right.length()) + right;
    }

    /**
     * Each line of the text centred on the given width by spaces on the left; a line longer than
     * the width is broken as in getLine.
     */
    public static String getLineCenter(String text, int width) {
        if (text == null) {
            return "";
        }
        String[] lines = text.split("\n", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            String line = lines[i].trim();
            if (line.length() >= width) {
                sb.append(getLine(line, width));
            } else {
                sb.append(spaces((width - line.length()) / 2)).append(line);
            }
        }
        return sb.toString();
    }

    private static String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Removes every accent that Unicode decomposition can split off, e.g. "Příliš žluťoučký"
     * gives "Prilis zlutoucky". null stays null.
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Replaces the Czech, Slovak, German and Hungarian accented letters one by one with their
     * plain letters, and "€" with "E", which no printer code page here holds. Other characters
     * stay as they are. null stays null.
     */
    public static String removeAccentsOld(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = ACCENTED.indexOf(c);
            if (index >= 0) {
                sb.append(PLAIN.charAt(index));
            } else if (c == '€') {
                sb.append('E');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Characters on one line for the printer type: the paper size the USB or Bluetooth service
     * reports, 32 for the built-in printers of Sunmi and Poynt terminals (58 mm), and 48 for
     * network and other printers (80 mm).
     */
    public static int resolveWidth(PrinterType type) {
        if (type == null) {
            return USBtype.BIG48.getWidth();
        }
        switch (type) {
            case USB:
                return new USBPrinterService().checkSizeOfPaper().getWidth();
            case BLUETOOTH:
            case INTERNAL:
                return new BluetoothPrinterService().CheckSizeOfPaper().getWidth();
            case CITAQV1:
            case POYNT:
                return USBtype.SMALL32.getWidth();
            default:
                return USBtype.BIG48.getWidth();
        }
    }

    /**
     * The printed name of the payment method of the item; an item without one gives "".
     */
    public static String resolvePaymentMethod(BillItem item) {
        if (item == null) {
            return "";
        }
        return resolvePaymentMethod(item.getPaymentMethod());
    }

    public static String resolvePaymentMethod(BillItem.PaymentMethod method) {
        if (method == null) {
            return "";
        }
        switch (method) {
            case CASH:
                return App.getStr(R.string.paid_with_cash);
            case CARD:
                return App.getStr(R.string.paid_with_card);
            case TICKET:
                return App.getStr(R.string.paid_with_meal_ticket);
            case FAKTURA:
                return App.getStr(R.string.paid_with_faktura);
            case ONLINE:
                return App.getStr(R.string.paid_with_online);
            default:
                return App.getStr(R.string.print_payment_all);
        }
    }

    /**
     * The printed name of a calculator bill's payment method, including money put into and taken
     * out of the cash desk.
     */
    public static String resolvePaymentMethod(PaymentMethod method) {
        if (method == null) {
            return "";
        }
        switch (method) {
            case CASH:
                return App.getStr(R.string.paid_with_cash);
            case CARD:
                return App.getStr(R.string.paid_with_card);
            case TICKET:
                return App.getStr(R.string.paid_with_meal_ticket);
            case PUT:
                return App.getStr(R.string.transaction_put_cash);
            default:
                return App.getStr(R.string.transaction_take_cash);
        }
    }

    /**
     * True when the device has a Bluetooth adapter, so Bluetooth printers can be offered.
     */
    public static boolean hasBlueTooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * True on a Poynt terminal, recognised as elsewhere in the app by brand and model.
     */
    public static boolean isPoynt() {
        return Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt");
    }

    /**
     * True on a Wintec terminal, whose built-in printer and customer display the Wintec services
     * drive.
     */
    public static boolean isWintec() {
        return Build.BRAND.toLowerCase().contains("wintec") || Build.MANUFACTURER.toLowerCase().contains("wintec");
    }
}
