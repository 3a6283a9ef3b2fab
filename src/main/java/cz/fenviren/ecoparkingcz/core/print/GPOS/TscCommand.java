package cz.fenviren.ecoparkingcz.core.print.GPOS;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds a job for a label printer in the TSC command language (TSPL): each add* call appends one
 * text command ending in CR LF, and getCommand returns the bytes to send, text in GBK as the
 * printer's Chinese font expects.
 */
public class TscCommand {

    public enum DIRECTION {
        FORWARD(0);

        private final int mValue;

        DIRECTION(int value) {
            mValue = value;
        }
    }

    public enum MIRROR {
        NORMAL(0);

        private final int mValue;

        MIRROR(int value) {
            mValue = value;
        }
    }

    /** Printer fonts by name; TSS24.BF2 is the 24-dot simplified Chinese font. */
    public enum FONTTYPE {
        SIMPLIFIED_CHINESE("TSS24.BF2");

        private final String mName;

        FONTTYPE(String name) {
            mName = name;
        }
    }

    /** Text rotation in degrees clockwise. */
    public enum ROTATION {
        ROTATION_0(0);

        private final int mDegrees;

        ROTATION(int degrees) {
            mDegrees = degrees;
        }
    }

    /** Character magnification. */
    public enum FONTMUL {
        MUL_1(1);

        private final int mFactor;

        FONTMUL(int factor) {
            mFactor = factor;
        }
    }

    private final Vector<Byte> mCommand = new Vector<>();

    private void add(String command) {
        byte[] bytes = (command + "\r\n").getBytes(Charset.forName("GBK"));
        for (byte b : bytes) {
            mCommand.add(b);
        }
    }

    /** Gap between labels in mm. */
    public void addGap(int gap) {
        add("GAP " + gap + " mm,0 mm");
    }

    /** Label width and height in mm. */
    public void addSize(int width, int height) {
        add("SIZE " + width + " mm," + height + " mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        add("DIRECTION " + direction.mValue + "," + mirror.mValue);
    }

    /** Origin of the label in dots. */
    public void addReference(int x, int y) {
        add("REFERENCE " + x + "," + y);
    }

    /** Clears the image buffer, begins a new label. */
    public void addCls() {
        add("CLS");
    }

    /** A line of text at x, y in dots. */
    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xScale, FONTMUL yScale, String text) {
        add("TEXT " + x + "," + y + ",\"" + font.mName + "\"," + rotation.mDegrees + "," + xScale.mFactor + ","
                + yScale.mFactor + ",\"" + text + "\"");
    }

    /** ON cuts after every label, OFF never. */
    public void addCutter(EscCommand.ENABLE enable) {
        add(enable == EscCommand.ENABLE.ON ? "SET CUTTER 1" : "SET CUTTER OFF");
    }

    /** Prints the label: sets sets of copies copies each. */
    public void addPrint(int sets, int copies) {
        add("PRINT " + sets + "," + copies);
    }

    public Vector<Byte> getCommand() {
        return mCommand;
    }
}
