/*
 * Stand-in for the Wintec device library's built-in printer (cn.wintec.wtandroidjar.Printer), for
 * tests and tries here. There is no printer: the bytes it would get on its serial port are kept
 * in SENT for a test to read, text in the charset the app names, a paper feed as line feeds and
 * the half cut as ESC/POS GS V 1.
 */
package cn.wintec.wtandroidjar;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class Printer {

    public static final ByteArrayOutputStream SENT = new ByteArrayOutputStream();

    /** Opens the printer on the serial device path at the baud rate. */
    public Printer(String device, ComIO.Baudrate baudrate) {
    }

    public void PRN_Print(String text, String charset) {
        try {
            byte[] bytes = text.getBytes(charset);
            SENT.write(bytes, 0, bytes.length);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unknown charset " + charset, e);
        }
    }

    public void PRN_PrintAndFeedLine(int lines) {
        for (int i = 0; i < lines; i++) {
            SENT.write('\n');
        }
    }

    public void PRN_HalfCutPaper() {
        SENT.write(0x1D);
        SENT.write('V');
        SENT.write(1);
    }

    /** Closes the serial port. */
    public void PRN_Close() {
    }
}
