/*
 * Shows two lines on a Wintec Dsp110 display through the vendor library. Each show or showWelcome
 * builds a fresh Dsp110 at 9600 baud, initialises it, clears the screen and sends one string. That
 * string is the first line padded on the right plus the second line padded on the left, both to
 * the width from preferences, so the second line ends at the right edge. Only removeAccentsOld is
 * applied to the text.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

import cn.wintec.wtandroidjar.ComIO;
import cn.wintec.wtandroidjar.Dsp110;

import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class Wintec implements CustomDisplay {

    @Override
    public void show(String text1, String text2) {

        Dsp110 dsp110 = new Dsp110(
                "",
                ComIO.Baudrate.valueOf("BAUD_9600"));
        dsp110.DSP_Init();
        dsp110.DSP_ClearScreen();

        dsp110.DSP_Dispay(getLineFirst(PrinterUtils.removeAccentsOld(text1)) + getLineSecond(PrinterUtils.removeAccentsOld(text2)), "");
    }

    // pads the text on the right to the display width, or cuts it
    private String getLineFirst(String someText) {
        // Example with width 20: "Hello" gains 15 spaces. A text of 20 or more characters is cut
        // to 19, one short of the width. A width of zero or less makes substring throw.
        int limitr = PrefUtils.getTypeCustomDisplayW();
        StringBuilder builder = new StringBuilder();
        if (someText.length() < limitr) {
            while (someText.length() < limitr) {
                someText += " ";
            }
            builder.append(someText);
            return builder.toString();
        } else {
            builder.append(someText.substring(0, limitr - 1));
            return builder.toString();
        }
    }

    // pads the text on the left to the display width, or cuts it
    private String getLineSecond(String someText) {
        // Example with width 20: "12 CZK" becomes 14 spaces plus the text. A long text keeps its
        // first 19 characters, not its end.
        int limitr = PrefUtils.getTypeCustomDisplayW();
        StringBuilder builder = new StringBuilder();
        if (someText.length() < limitr) {
            while (someText.length() < limitr) {
                someText = " " + someText;
            }
            builder.append(someText);
            return builder.toString();
        } else {
            builder.append(someText.substring(0, limitr - 1));
            return builder.toString();

        }
    }

    @Override
    public void showWelcome() {
        // A new device object is created and initialised on every call, the same way as in show.
        Dsp110 dsp110 = new Dsp110(
                "",
                ComIO.Baudrate.valueOf("BAUD_9600"));
        dsp110.DSP_Init();
        dsp110.DSP_ClearScreen();
        dsp110.DSP_Dispay(getLineFirst(PrinterUtils.removeAccentsOld(PrefUtils.getFistLine())) + getLineSecond(PrinterUtils.removeAccentsOld(PrefUtils.getSecondLine())), "");
    }

    @Override
    public void showSmart(String text1, Object text2) {

    }

}
