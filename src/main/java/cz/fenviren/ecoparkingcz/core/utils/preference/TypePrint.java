package cz.fenviren.ecoparkingcz.core.utils.preference;

/**
 * Chooses the printed document: ORDERS for parking ticket, BILL for payment receipt.
 */
public enum TypePrint {
    ORDERS, // parkovací lístek
    BILL; // platební doklad
}
