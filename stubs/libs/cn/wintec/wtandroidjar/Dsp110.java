/*
 * Stand-in for the Wintec device library's customer display (cn.wintec.wtandroidjar.Dsp110), for
 * tests and tries here. There is no display: the text it shows is kept in SCREEN (empty after a
 * clear) and every text shown in SHOWN, for a test to read.
 */
package cn.wintec.wtandroidjar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Dsp110 {

    public static final List<String> SHOWN = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String SCREEN = "";

    private boolean initialised;

    /** Opens the display on the serial device path ("" for the built-in one) at the baud rate. */
    public Dsp110(String device, ComIO.Baudrate baudrate) {
    }

    public void DSP_Init() {
        initialised = true;
        SCREEN = "";
    }

    public void DSP_ClearScreen() {
        SCREEN = "";
    }

    /**
     * Shows text from the top left, filling the first display line and flowing into the second;
     * more follows right after it.
     */
    public void DSP_Dispay(String text, String more) {
        if (!initialised) {
            throw new IllegalStateException("DSP_Init was not called");
        }
        SCREEN = text + more;
        SHOWN.add(SCREEN);
    }
}
