package cz.fenviren.ecoparkingcz.core.print.service.Stars.Utils;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Sends a finished Star command job to a Star printer through StarIO: opens the port named like
 * "BT:name", "TCP:address" or "USB:name", writes the bytes and always releases the port again.
 * The result tells whether the port could not be opened, the write failed, or all went out.
 */
public class Communication {

    public enum Result {
        SUCCESS,
        ERROR_OPEN_PORT,
        ERROR_WRITE_PORT
    }

    /**
     * Blocks until the bytes are written or the port gives up after timeout milliseconds; run it
     * off the UI thread. context may be null.
     */
    public static Result sendCommands(byte[] commands, String portName, String portSettings, int timeout, Context context) {
        StarIOPort port;
        try {
            port = StarIOPort.getPort(portName, portSettings, timeout, context);
        } catch (StarIOPortException e) {
            return Result.ERROR_OPEN_PORT;
        }

        try {
            port.writePort(commands, 0, commands.length);
            return Result.SUCCESS;
        } catch (StarIOPortException e) {
            return Result.ERROR_WRITE_PORT;
        } finally {
            try {
                StarIOPort.releasePort(port);
            } catch (StarIOPortException e) {
            }
        }
    }
}
