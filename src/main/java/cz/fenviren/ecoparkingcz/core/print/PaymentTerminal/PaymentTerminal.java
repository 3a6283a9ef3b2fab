/*
 * Contract each payment terminal implements: sendPrice with an amount and a storno flag, and
 * proveTerminal.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import java.math.BigDecimal;

public interface PaymentTerminal {

    void sendPrice(BigDecimal price, boolean storno);

    void proveTerminal();

}
