/*
 * Stand-in for Monet+ blueterm's TransactionOut (cz.monetplus.blueterm), for tests and tries here:
 * the terminal's answer. Result code 0 means done / approved.
 */
package cz.monetplus.blueterm;

public class TransactionOut {

    private final int resultCode;
    private final String message;
    private final String authCode;

    public TransactionOut(int resultCode, String message, String authCode) {
        this.resultCode = resultCode;
        this.message = message;
        this.authCode = authCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String toString() {
        return "TransactionOut{resultCode=" + resultCode + ", message=" + message + ", authCode=" + authCode + "}";
    }
}
