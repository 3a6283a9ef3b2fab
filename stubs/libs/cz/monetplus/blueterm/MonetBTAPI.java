/*
 * Stand-in for Monet+ blueterm's MonetBTAPI (cz.monetplus.blueterm), for tests and tries here.
 * There is no card terminal: each request is kept in REQUESTS and answered at once. A payment is
 * declined when its amount in whole crowns is odd (151.00 CZK) and approved when even (150.00
 * CZK, as the app sends whole crowns); an approved one gets the next approval code and prints its
 * receipt through the request's callbacks, ending with 'C'. The last approved payment can be
 * asked for (MBCA_LAST_TRAN) and reversed by its code until a balancing closes the batch. A
 * request without a terminal address finds no terminal.
 */
package cz.monetplus.blueterm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MonetBTAPI {

    public static final List<TransactionIn> REQUESTS = Collections.synchronizedList(new ArrayList<TransactionIn>());

    private static final int RESULT_OK = 0;
    private static final int RESULT_DECLINED = 5;
    private static final int RESULT_NOT_FOUND = 12;
    private static final int RESULT_NO_TERMINAL = 99;

    private static String lastAuthCode;
    private static int nextAuthCode = 1;

    /** Blocks until the terminal answers; run it off the UI thread. */
    public static synchronized TransactionOut doTransaction(Context context, TransactionIn in) {
        REQUESTS.add(in);
        if (in.getAddress() == null || in.getAddress().isEmpty()) {
            return new TransactionOut(RESULT_NO_TERMINAL, "Terminál není připojen", null);
        }
        switch (in.getCommand()) {
            case MBCA_PAY:
                return pay(in);
            case MBCA_LAST_TRAN:
                if (lastAuthCode == null) {
                    return new TransactionOut(RESULT_NOT_FOUND, "Transakce nenalezena", null);
                }
                return new TransactionOut(RESULT_OK, "OK", lastAuthCode);
            case MBCA_REVERSAL:
                if (lastAuthCode == null || !lastAuthCode.equals(in.getAuthCode())) {
                    return new TransactionOut(RESULT_NOT_FOUND, "Transakce nenalezena", null);
                }
                String reversed = lastAuthCode;
                lastAuthCode = null;
                return new TransactionOut(RESULT_OK, "Stornováno", reversed);
            case MBCA_BALANCING:
                lastAuthCode = null;
                return new TransactionOut(RESULT_OK, "OK", null);
            default:
                return new TransactionOut(RESULT_OK, "OK", null);
        }
    }

    private static TransactionOut pay(TransactionIn in) {
        long crowns = in.getAmount() / 100;
        String amount = String.format(Locale.US, "%d.%02d CZK", crowns, in.getAmount() % 100);
        PosCallbacks callbacks = in.getCallbacks();
        if (crowns % 2 != 0) {
            if (callbacks != null) {
                callbacks.ticketLine("PLATBA KARTOU");
                callbacks.ticketLine(amount);
                callbacks.ticketLine("ZAMITNUTO");
                callbacks.ticketFinish('D');
            }
            return new TransactionOut(RESULT_DECLINED, "Zamítnuto", null);
        }
        String authCode = String.format(Locale.US, "%06d", nextAuthCode++);
        lastAuthCode = authCode;
        if (callbacks != null) {
            callbacks.ticketLine("PLATBA KARTOU");
            callbacks.ticketLine(amount);
            callbacks.ticketLine("AUT. KOD: " + authCode);
            callbacks.ticketLine("SCHVALENO");
            callbacks.ticketFinish('C');
        }
        return new TransactionOut(RESULT_OK, "Schváleno", authCode);
    }
}
