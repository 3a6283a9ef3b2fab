/*
 * Implements PaymentTerminal with empty bodies, so calls through it have no effect.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import java.math.BigDecimal;

public class Spire implements PaymentTerminal {
    @Override
    public void sendPrice(BigDecimal price, boolean storno) {

    }

    @Override
    public void proveTerminal() {

    }
}
