/*
 * Connects the app to a separate card-terminal app through Android broadcasts and a bound service,
 * keeping all state in static fields shared by every instance. onCreate must run first: it stores
 * the activity used for dialogs and printing, registers the broadcast receiver and binds the
 * service, and onDestroy unregisters the receiver. The receiver tracks the terminal state that
 * sendPrice checks before paying. It also queues receipt text and prints it, asks the user to
 * confirm a customer's signature, and stores approved transactions as payment records tied to the
 * current bill.
 */
package cz.fenviren.ecoparkingcz.core.print.PaymentTerminal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Enum.TerminalState;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.PaymentsIngenico;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class mPop implements PaymentTerminal
{
    /**
     * Broadcast actions the receiver listens for; onCreate adds all four to one filter, and
     * onReceive branches on them.
     */
    public static final String EVENT_TERMINAL_STATE_CHANGED = "cz.ingenico.ingpcl.intent.action.TERM_STATE_CHANGED";
    public static final String EVENT_DO_VERIFY_SIGNATURE = "cz.ingenico.ingpcl.intent.action.DO_VERIFY_SIGNATURE";
    public static final String EVENT_DO_PRINT_RCPT = "cz.ingenico.ingpcl.intent.action.DO_PRINT_RCPT";
    public static final String EVENT_TRANSACTION_END = "cz.ingenico.ingpcl.intent.action.TRANSACTION_END";
    private static String TAG = "mPOP";
    /**
     * Set and cleared only by the service connection callbacks.
     */
    private static boolean mIsBound = false;
    /**
     * Held from onCreate and used for dialogs, printing and unregistering; it is static, so the
     * activity passed to the latest onCreate call wins.
     */
    private static Activity activity;
    private static boolean mLogged = false;
    /**
     * Null until the first state-changed broadcast arrives, so sendPrice refuses to pay until
     * then.
     */
    static TerminalState status;
    private static MyBroadcastReceiver mbr;
    /**
     * Last transaction id returned by pay; only values other than -1 are stored.
     */
    private static int transId;
    /**
     * Receipt texts from the terminal in arrival order; only the item at index 1 is ever printed
     * and removed, so index 0 stays in the list.
     */
    private static List<String> toPrint = new ArrayList<>();

    private static boolean mNeedLogin = false;


    /**
     * Pays only while the last reported state is AVAILABLE. On a -1 result it logs in once and
     * retries, and it shows a busy message if the retry also returns -1 or the terminal is not
     * available.
     */
    @Override
    public void sendPrice(BigDecimal price, boolean describe)
    {
        if (status == TerminalState.AVAILABLE)
        {
            // convertAmount turns the price into hundredths, so 12.5 becomes "1250".
            int retres = pay(convertAmount(price.toString()));
            if (retres != -1)
                transId = retres;
            else
            {
                loggin();
                retres = pay(convertAmount(price.toString()));
                if (retres != -1)
                    transId = retres;
                else
                    Toast.makeText(App.getContext(), R.string.terminal_is_busy, Toast.LENGTH_SHORT).show();
            }
        } else
            Toast.makeText(App.getContext(), R.string.terminal_is_busy, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void proveTerminal()
    {
    }

    /**
     * Builds a whole-number string of hundredths by dropping the decimal separator and padding.
     * For example, "12" gives "1200", "12.5" gives "125" plus a padded "0" for "1250", and "12.50"
     * gives "1250".
     */
    private static String convertAmount(String amount)
    {
        // A null amount is treated as zero.
        if (amount == null)
            return "0";
        // Accepts a comma as the decimal separator too, so "3,5" is handled like "3.5".
        amount = amount.replace(",", ".");
        String result;
        int IndexOf = amount.lastIndexOf(".");
        StringBuilder sb = new StringBuilder();
        if (IndexOf == -1)
        {
            sb.append(amount).append("00");
        } else
        {
            sb.append(amount.substring(0, IndexOf));
            sb.append(amount.substring(IndexOf + 1));
            // One digit after the separator means tenths, so a zero is appended to reach
            // hundredths.
            if (IndexOf == amount.length() - 2)
            {
                sb.append("0");
            }
        }
        result = sb.toString();
        return result;

    }


    /*
     * On create event in Activity in wich we are used payment terminal need to pass this event to this method
     * */
    public static void onCreate(Activity mActivity)
    {
        // Must be stored before any broadcast arrives, since the receiver and its dialogs use it.
        activity = mActivity;


        mbr = new MyBroadcastReceiver();

        // One filter covers all four actions, so a single receiver handles every terminal event.
        IntentFilter in = new IntentFilter(EVENT_TERMINAL_STATE_CHANGED);
        in.addAction(EVENT_DO_VERIFY_SIGNATURE);
        in.addAction(EVENT_DO_PRINT_RCPT);
        in.addAction(EVENT_TRANSACTION_END);

        // Registered on this activity, so onDestroy unregisters through the stored activity, which
        // must still be this one.
        mActivity.registerReceiver(mbr, in);


        Intent i = new Intent();

        i.setClassName("cz.ecobit.ecoparking", "cz.ingenico.ingpcl.services");

        // BIND_AUTO_CREATE starts the service if needed; mConnection then reports when the binding
        // is ready.
        mActivity.bindService(i, mConnection, Context.BIND_AUTO_CREATE);


    }

    /*
            * On destroy event in Activity in wich we are used payment terminal need to pass this event to this method
            * */
    public static void onDestroy()
    {
        logOut();
        // Guarded and then nulled so a second onDestroy call does not unregister twice.
        if (mbr != null)
        {
            Log.i(TAG, "unregistering receiver");
            activity.unregisterReceiver(mbr);
            mbr = null;
        }

    }


    /*
            *
            * Class for handle broadcast messages from payment terminal app
            * */
    private static class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Content is queued only when both a type and a content extra are present; printing
            // starts once a second receipt is in the list.
            if (intent.getAction().equals(EVENT_DO_PRINT_RCPT))
            {
                String type = intent.getStringExtra("type");
                String content = intent.getStringExtra("content");
                if (type != null)
                {
                    if (content != null)
                        toPrint.add(content);
                }
                if (toPrint.size() >= 2)
                {
                    PrinterService ps = PrinterFactory.forBills();
                    // The receipt is split into lines because the printer service takes a list of
                    // lines.
                    String[] parts = toPrint.get(1).split("\n");
                    toPrint.remove(1);
                    ps.print(activity, new ArrayList<String>(Arrays.asList(parts)));

                }
            } else if (intent.getAction().equals(EVENT_DO_VERIFY_SIGNATURE))
            {
                // -1 is the default when no id extra is present, and in that case no dialog is
                // shown.
                final Integer id = intent.getIntExtra("trxId", -1);
                if (id != -1)
                {

                    // The dialog cannot be cancelled, so the user must answer yes or no and the
                    // terminal gets a verdict for this transaction.
                    new MaterialDialog.Builder(activity)
                            .title(R.string.sing_verify)
                            .canceledOnTouchOutside(false).cancelable(false)

                            .negativeText(R.string.no)
                            .positiveText(R.string.yes)
                            .callback(new MaterialDialog.ButtonCallback()
                            {
                                @Override
                                public void onPositive(MaterialDialog dialog)
                                {
                                    super.onPositive(dialog);
                                    // A result of -5 opens the terminal app's setup prompt, while
                                    // -1 and -4 show error toasts; any other value just closes the
                                    // dialog.
                                    int state = verifySgn(id, true);
                                    if (state == -5)
                                    {
                                        openApp();
                                    } else if (state == -1)
                                        Toast.makeText(App.getContext(), R.string.app_is_not_instal, Toast.LENGTH_SHORT).show();
                                    else if (state == -4)
                                        Toast.makeText(App.getContext(), R.string.wrong_stat, Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                    dialog.cancel();
                                }


                                @Override
                                public void onNegative(MaterialDialog dialog)
                                {
                                    super.onNegative(dialog);
                                    int state = verifySgn(id, false);
                                    if (state == -5)
                                    {
                                        openApp();

                                    } else if (state == -1)
                                        Toast.makeText(App.getContext(), R.string.app_is_not_instal, Toast.LENGTH_SHORT).show();
                                    else if (state == -4)
                                        Toast.makeText(App.getContext(), R.string.wrong_stat, Toast.LENGTH_SHORT).show();

                                    dialog.dismiss();
                                    dialog.cancel();

                                }
                            })
                            .show();
                }
            } else if (intent.getAction().equals(EVENT_TERMINAL_STATE_CHANGED))
            {
                String state = intent.getStringExtra("state");
                if (state != null)
                {
                    // Maps the state string to a code first; an unknown string leaves -1, which
                    // matches no case below, so the stored state stays unchanged.
                    int status = -1;
                    switch (state)
                    {
                        case "AVAILABLE":
                            status = 0;
                            break;
                        case "UNAVAILABLE":
                            status = 1;
                            break;
                        case "BUSY":
                            status = 2;
                            break;
                        case "FAILURE":
                            status = 3;
                            break;

                    }
                    switch (status)
                    {
                        case 0:
                            // Qualified with the class name because the local variable status
                            // hides the static field.
                            mPop.status = TerminalState.AVAILABLE;
                            break;
                        case 1:
                            mPop.status = TerminalState.UNAVAILABLE;
                            break;
                        case 2:
                            mPop.status = TerminalState.BUSY;
                            break;
                        case 3:
                            mPop.status = TerminalState.FAILURE;
                            break;
                    }
                }
            } else if (intent.getAction().equals(EVENT_TRANSACTION_END))
            {
                // This local transId hides the static field; only the value from this broadcast is
                // used.
                Integer transId = intent.getIntExtra("trxId", -1);
                String res = intent.getStringExtra("result");
                if (transId != -1)
                {
                    // Only results beginning with APPROVED are stored; declined or failed
                    // transactions leave no record.
                    if (res.startsWith("APPROVED"))
                    {
                        PaymentsIngenico paymentsIngenico = new PaymentsIngenico();
                        paymentsIngenico.setTrxId(transId);
                        paymentsIngenico.setAuthCode(intent.getStringExtra("authCode"));
                        paymentsIngenico.setBatch(intent.getStringExtra("batch"));
                        paymentsIngenico.setTermId(intent.getStringExtra("termId"));
                        paymentsIngenico.setTransId(intent.getStringExtra("transId"));
                        paymentsIngenico.setResult(res);
                        paymentsIngenico.setDateOfCreated(new Date());
                        paymentsIngenico.setAppType((PrefUtils.getAppType()));
                        paymentsIngenico.setDeleted(false);
                        // Links the payment to the bill currently open in PexesoActivity, as read
                        // at the moment the broadcast arrives.
                        paymentsIngenico.setIdBill(PexesoActivity.ID_bill);
                        AppStorage.CardPaymentsHandler.createOrUpdate(paymentsIngenico);
                    }
                }
            }
        }
    }

    private static ServiceConnection mConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mIsBound = false;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mIsBound = true;
            // Login runs on connect only when this flag is set. A non-zero login result unbinds
            // again, and -6 also opens the setup prompt.
            if (mNeedLogin)
            {
                int mlog = loggin();
                if (mlog != 0)
                    activity.unbindService(mConnection);
                else
                    mLogged = true;
                if (mlog == -6)
                    openApp();
                mNeedLogin = false;
            }
        }
    };

    private static int logOut()
    {
        return -1;
    }

    /**
     * Shows a prompt that launches the terminal app; autoDismiss is off, so the dialog stays open
     * after the button is pressed.
     */
    private static void  openApp()
    {

        new MaterialDialog.Builder(activity)
                .title(R.string.paymentTerminalTitle)
                .content(R.string.paymentTerminalContent)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.setup)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        Intent i = activity.getPackageManager()
                                .getLaunchIntentForPackage("cz.ingenico.mposservice");
                        // If the terminal app is not installed there is no launch intent, and the
                        // button does nothing.
                        if (i == null)
                        {
                            return;
                        }
//we found the activity now start the activity
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The NEW_TASK flag added above lets the other app run in its own task.
                        activity.startActivity(i);
                    }
                })
                .show();
    }

    private static int loggin()
    {
        return -1;
    }

    private static int pay(String amount)
    {
        return -1;
    }

    private static int verifySgn(int transID, boolean isOK)
    {
        return -1;
    }


    /**
     * Repeats the print step from the receipt broadcast. Each call prints and removes at most one
     * queued receipt, the one at index 1, and does nothing while fewer than two entries are
     * queued.
     */
    public static void checkIngenicoPayments()
    {
        if (toPrint.size() >= 2)
        {
            PrinterService ps = PrinterFactory.forBills();
            String[] parts = toPrint.get(1).split("\n");
            toPrint.remove(1);
            ps.print(activity, new ArrayList<String>(Arrays.asList(parts)));

        }
    }
}
