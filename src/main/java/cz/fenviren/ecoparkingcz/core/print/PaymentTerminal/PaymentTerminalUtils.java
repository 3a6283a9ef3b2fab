/*
 * Creates a new PaymentTerminal for the type name stored in preferences, or returns null for an
 * unknown name, so callers must check the result.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class PaymentTerminalUtils {

    public PaymentTerminal resolveType() {
        switch (PrefUtils.getTypePaymentTerminal()) {
            // "Ingenico" maps to mPop.
            case "Ingenico":
                return new mPop();

            case "Fiskal pro":
                return new Varifone();
            case "Spire":
                return new Spire();
            default: {
                return null;
            }
        }
    }
}
