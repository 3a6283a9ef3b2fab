/*
 * Picks the PrinterService for bills or for orders from preferences. When that role's
 * isBillEscEpson or isOrderEscEpson flag is false, a PrintStarServices is returned whatever the
 * printer type; otherwise the stored PrinterType is mapped to a service. Callers must handle null,
 * which is returned for a missing type and for POYNT and MAIN_CASH_MACHINE.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.service.Stars.PrintStarServices;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class PrinterFactory {

    private static PrinterService resolvePrinter(PrinterType type) {
        return resolvePrinter(type, false);
    }

    /**
     * driver decides which IP an Ethernet printer gets (true gives the orders IP, false the bills
     * IP) and is also passed to the Bluetooth service, which INTERNAL shares. A type with no case
     * throws IllegalStateException.
     */
    private static PrinterService resolvePrinter(PrinterType type, boolean driver) {
        if (type == null) return null;

        switch (type) {
            case INTERNAL:
            case BLUETOOTH:
                return new BluetoothPrinterService(driver);
            case USB:
                return new USBPrinterService();
            case ETHERNET:

                if (driver) {
                    return new EthernetPrinterService(PrefUtils.getPrintOrdersIP());
                } else {
                   return new EthernetPrinterService(PrefUtils.getPrintBillsIP());
                }

            case POYNT:
                return null;
            case WINTEC:
                return new Wintec();
            case CITAQV1:
                return new CitaqV1();
            case MAIN_CASH_MACHINE:
                return null;
            default:
                throw new IllegalStateException("Unhandled printer type!! : " + type);
        }
    }


    /**
     * Resolves with driver false, so an Ethernet bill printer uses the bills IP.
     */
    public static PrinterService forBills() {
        if (!PrefUtils.isBillEscEpson()) {
            return new PrintStarServices();
        }

        return resolvePrinter(PrefUtils.getPrinterTypeBills());
    }

    /**
     * Defaults driver to true, so an Ethernet order printer uses the orders IP.
     */
    public static PrinterService forOrders() {
        return forOrders(true);
    }

    public static PrinterService forOrders(boolean driver) {

        if (!PrefUtils.isOrderEscEpson()) {
            return new PrintStarServices();
        }

        return resolvePrinter(PrefUtils.getPrinterTypeOrders(), driver);
    }
}
