/*
 * Callback reporting a finished print through onPrintFinish with a boolean status.
 */
package cz.fenviren.ecoparkingcz.core.interfaces;

public interface StatsPrintInterface {
    void onPrintFinish(boolean status);
}
