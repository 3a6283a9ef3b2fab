/*
 * Implements PaymentTerminal with empty sendPrice and proveTerminal bodies, so calls through it
 * send nothing. It keeps intent action names and mPOS service names as constants, plus static
 * login and context state that the constructor resets. A receiver inside it only logs the context
 * and intent it is given.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Enum.TerminalState;

import java.math.BigDecimal;

@SuppressWarnings({"unused"})
public class Ingenico implements PaymentTerminal {
    // Intent action names and the package and service class of the external mPOS app, held as
    // plain strings.
    public static final String

            EVENT_DO_VERIFY_SIGNATURE = "cz.ingenico.ingpcl.intent.action.DO_VERIFY_SIGNATURE",
            EVENT_DO_PRINT_RCPT = "cz.ingenico.ingpcl.intent.action.DO_PRINT_RCPT",
            EVENT_TERMINAL_STATE_CHANGED = "cz.ingenico.ingpcl.intent.action.TERM_STATE_CHANGED",
            EVENT_TRANSACTION_END = "cz.ingenico.ingpcl.intent.action.TRANSACTION_END",
            MPOS_APP_PACKAGE = "cz.ingenico.mposservice",
            MPOS_APP_SERVICE = "cz.ingenico.ingpcl.services.IngCZService";

    // Set from App.getContext() when the class loads, so the app context must exist by then; each
    // constructor call replaces it.
    public static String packagename = App.getContext().getPackageName();
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "Ingenico";
    public static TerminalState status;
    private static Context context;
    private final Object mRes;
    private final String mPass;
    // Static, so shared by every instance. The constructor sets both flags to false, overriding
    // the true initial value of mNeedLogin.
    public static boolean mLogged = false;
    public static boolean mNeedLogin = true;
    private final boolean mIsBound;

    int id;

    /**
     * Receiver that logs the broadcasts it gets.
     */

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Each of the four null combinations is checked, so toString is called only on
            // non-null values.
            if (context == null && intent == null) {
                Log.i(TAG, "broadcast context = null and intent = null");
            } else if (context == null) {
                Log.i(TAG, "broadcast context = null and intent = " +
                        intent.toString());
            } else if (intent == null) {
                Log.i(TAG, "broadcast context = " + context.toString() +
                        " and intent = null");
            } else {
                Log.i(TAG, "broadcast context = " + context.toString() +
                        " and intent = " + intent.toString());

            }
        }
    }

    // Writes static fields, so the latest instance's package name and context apply to all
    // instances.
    public Ingenico(String packagename, Context context) {
        Ingenico.packagename = packagename;
        Ingenico.context = context;
        this.mRes = null;
        this.mPass = null;
        this.mIsBound = false;
        Ingenico.mLogged = false;
        Ingenico.mNeedLogin = false;


    }


    public static void varifySignature(boolean result, int id) {}

    @Override
    public void sendPrice(BigDecimal price, boolean storno) {

    }

    @Override
    public void proveTerminal() {

    }
}
