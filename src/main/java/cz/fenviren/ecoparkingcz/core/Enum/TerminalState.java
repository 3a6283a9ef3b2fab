/*
 * State of a card payment terminal as the terminal drivers (Ingenico, mPop) last saw it.
 */
package cz.fenviren.ecoparkingcz.core.Enum;

public enum TerminalState {
    AVAILABLE, UNAVAILABLE, BUSY, FAILURE;
}
