package cz.fenviren.ecoparkingcz.core.Enum;

/**
 * State of a card payment terminal as the terminal drivers (Ingenico, mPop) last saw it.
 */
public enum TerminalState {
    AVAILABLE, UNAVAILABLE, BUSY, FAILURE;
}
