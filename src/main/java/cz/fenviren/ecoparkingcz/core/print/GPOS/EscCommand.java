package cz.fenviren.ecoparkingcz.core.print.GPOS;

/**
 * Values shared by the GPOS (Gprinter) command builders. The label builder TscCommand takes
 * ENABLE to switch its cutter on or off.
 */
public class EscCommand {

    public enum ENABLE {
        OFF, ON
    }
}
