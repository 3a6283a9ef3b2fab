/*
 * Stand-in for Monet+ blueterm's TransactionCommand (cz.monetplus.blueterm), for tests and tries
 * here: what a request asks the card terminal to do.
 */
package cz.monetplus.blueterm;

public enum TransactionCommand {
    MBCA_INFO, MBCA_HANDSHAKE, MBCA_PAY, MBCA_BALANCING, MBCA_LAST_TRAN, MBCA_REVERSAL, MAINTENANCE_UPDATE
}
