/*
 * Enumerates the printer kinds the app selects between, by connection or device.
 */
package cz.fenviren.ecoparkingcz.core.print;

public enum PrinterType {
    ETHERNET, MAIN_CASH_MACHINE, BLUETOOTH, INTERNAL, USB, CITAQV1, POYNT, VERIFONE, WINTEC, IPOS
}
