/*
 * Stand-in for Monet+ blueterm's PosCallbacks (cz.monetplus.blueterm), for tests and tries here:
 * what the terminal asks of the cash register during a transaction (receipt lines to print, the
 * signature check, progress).
 */
package cz.monetplus.blueterm;

public interface PosCallbacks {
    /** One line of the terminal's receipt; true when taken. */
    Boolean ticketLine(String line);

    /** The receipt is complete; resultCode 'C' for an approved transaction. */
    void ticketFinish(Character resultCode);

    void progress(String message);

    Boolean isSignOk();

    Boolean isConnectivity();
}
