package cz.fenviren.ecoparkingcz.core.print.T1.utils;

import android.content.Context;

import com.sunmi.impl.V1Printer;

/**
 * One shared access to the built-in printer of Sunmi (V1/T1) terminals: initSunmiPrinterService
 * connects it, then the ticket layout sets the alignment, prints text at a size, QR codes, and
 * feeds the paper out. Until it is connected, print calls do nothing.
 */
public class SunmiPrintHelper {

    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    /** ESC E n: bold on / off. */
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    /** ESC - n: underline on / off. */
    private static final byte[] UNDERLINE_ON = {0x1B, 0x2D, 0x01};
    private static final byte[] UNDERLINE_OFF = {0x1B, 0x2D, 0x00};

    /** Font size in pixels and alignment after initPrinter. */
    private static final float DEFAULT_FONT_SIZE = 24f;
    private static final int ALIGN_LEFT = 0;

    /** Lines fed after a ticket so its end clears the tear bar. */
    private static final int FEED_LINES = 3;

    private V1Printer printer;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    /**
     * Connects the printer once; later calls keep the connection.
     */
    public void initSunmiPrinterService(Context context) {
        if (printer == null) {
            printer = new V1Printer(context);
        }
    }

    /**
     * Sets the printer back to left alignment and the default font size.
     */
    public void initPrinter() {
        if (printer == null) {
            return;
        }
        printer.setAlignment(ALIGN_LEFT);
        printer.setFontSize(DEFAULT_FONT_SIZE);
    }

    /**
     * 0 left, 1 centre, 2 right; applies to everything printed after it.
     */
    public void setAlign(int align) {
        if (printer == null) {
            return;
        }
        printer.setAlignment(align);
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine) {
        if (printer == null) {
            return;
        }
        printer.sendRAWData(isBold ? BOLD_ON : BOLD_OFF);
        printer.sendRAWData(isUnderLine ? UNDERLINE_ON : UNDERLINE_OFF);
        printer.setFontSize(size);
        printer.printText(content);
    }

    /**
     * Prints data as a QR code of modulesize dots per module, errorlevel 0 (L) to 3 (H).
     */
    public void printQr(String data, int modulesize, int errorlevel) {
        if (printer == null) {
            return;
        }
        printer.printQRCode(data, modulesize, errorlevel);
        printer.lineWrap(1);
    }

    public void feedPaper() {
        if (printer == null) {
            return;
        }
        printer.lineWrap(FEED_LINES);
    }
}
