/*
 * Drives a payment terminal through the blueterm library. Each action builds one TransactionIn for
 * the terminal address kept in preferences, records the request's text in AppStorage and runs it
 * on a DoTransactionTask. A start method must be called first, because it creates the
 * PosCallbackee whose ticket every request clears and which is handed to the terminal call.
 * Results come back asynchronously to mPOSRespons.handleResponds with a number that differs for
 * each method, so the shared handler can tell which request finished. Exceptions thrown while a
 * request is built or submitted are caught and their message is shown as a toast.
 */
package cz.fenviren.ecoparkingcz.core.utils.mPOS;

import android.os.AsyncTask;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.Callback.PosCallbackee;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.Interface.TaskDelegate;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.Thread.DoTransactionTask;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.monetplus.blueterm.TransactionCommand;
import cz.monetplus.blueterm.TransactionIn;
import cz.monetplus.blueterm.TransactionOut;

import java.math.BigDecimal;

public class mPOS {

    /**
     * Set only by the start methods and read by every request method. It stays null until a start
     * method runs; before that, getTicket throws inside the request's try, and the error ends up
     * in a toast.
     */
    private PosCallbackee posCallbackee;

    /**
     * The three start methods differ only in which screen receives the callbacks; each then sends
     * an info request.
     */
    public void startTerminalSettings() {
        // The cast requires the static context to be a SettingsOldActivity at this moment;
        // anything else throws ClassCastException here, outside any try.
        posCallbackee = new PosCallbackee((SettingsOldActivity) SettingsOldActivity.getContext(), App.getContext());
        firstInfo();
    }

    public void startTerminalPX() {
        posCallbackee = new PosCallbackee(PexesoActivity.getRunningInstance(), App.getContext());
        firstInfo();
    }

    public void startTerminalCalculacka() {
        // Same rule as in startTerminalSettings: the context must currently be a ParkingActivity,
        // or the cast throws before any request is built.
        posCallbackee = new PosCallbackee((ParkingActivity) ParkingActivity.getContext(), App.getContext());
        firstInfo();
    }


    /**
     * Sends an info request whose result is reported with code 0. Its steps are the pattern every
     * request method follows: empty the callbackee's ticket, build the request, store its text,
     * then run it.
     */
    private void firstInfo() {
        try {
            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_INFO, posCallbackee);
            // The request's text is stored before the task starts, so a record exists even if the
            // task never completes.
            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask	doTransactionTask	= new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result, 0);
                }

            });
            TransactionIn[] mpos1 = {transactionIn};

            // SERIAL_EXECUTOR runs queued tasks one at a time in submission order, so a request
            // issued while another is running waits behind it instead of reaching the terminal in
            // parallel.
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Asks for the terminal's last transaction, reported with code 7. lastTicketFromTerminal sends
     * the same command but reports with code 5, so the handler can treat the two differently.
     */
    public void howIsLastTransBeforeEnd() {
        try {
            // The last-transaction flag is set before the request in every method that queries or
            // undoes the last transaction: this one, update, both reversals and
            // lastTicketFromTerminal.
            mPOSValuest.setLastTrans(true);
            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_LAST_TRAN, posCallbackee);
            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask	doTransactionTask	= new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result,7 );
                }
            });

            TransactionIn[] mpos1 = {transactionIn};

            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Sends a handshake request, reported with code 1.
     */
    public void firstHandShake() {
        try {
            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_HANDSHAKE, posCallbackee);
            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask	doTransactionTask	= new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result, 1);
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    public void payByCard(BigDecimal amount, int alternateId, String invoice) {
        // This is set before the try, so the payment flag is already on even when building or
        // submitting the request throws.
        PrefUtils.setPaymentActive(true);
        try {
            // Amount times 100, e.g. amount 150 gives 15000.
            long value = amount.movePointRight(2).longValue();

            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_PAY, posCallbackee);

            // The conversion drops any digits past hundredths, so 1.239 is sent as 123.
            transactionIn.setAmount(value);
            // Both payment methods send the same currency code.
            transactionIn.setCurrency(203);
            // The invoice is sent with "1" appended, so invoice "42" goes out as "421".
            transactionIn.setInvoice(invoice+"1");

            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask	doTransactionTask	= new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    // Card payments are reported with code 2.
                    mPOSRespons.handleResponds(result, 2);
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Sends a maintenance update that carries the stored last successful transaction as its auth
     * code, reported with code 9.
     */
    public void update() {
        try {
            // ballancing stores this sentinel value, so after a balancing the request is skipped
            // and only a short toast is shown, until another value is stored.
            if (PrefUtils.getLastSuccessTransaction().equals("fuck")) {
                Toast.makeText(App.getContext(), R.string.no_succesfull_payments,Toast.LENGTH_SHORT).show();
                return;
            }
            mPOSValuest.setLastTrans(true);

            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MAINTENANCE_UPDATE, posCallbackee);
            transactionIn.setAuthCode(PrefUtils.getLastSuccessTransaction());

            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask doTransactionTask = new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result, 9);
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mpos1);
        } catch (Exception ex) {
            Toast.makeText(App.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    // amounts are sent to the terminal in hundredths of the unit
    void payByETickets(BigDecimal amount, int alternateId, String invoice, BigDecimal gastro, BigDecimal gastro2) {
        // Pays with the two gastro amounts attached, reported with code 3. Unlike payByCard, the
        // invoice is sent unchanged and alternateId is passed on. The payment flag is again set
        // before the try.
        PrefUtils.setPaymentActive(true);
        try {
            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_PAY, posCallbackee);

            transactionIn.setAmount(amount.movePointRight(2).longValue());
            transactionIn.setCurrency(203);
            transactionIn.setInvoice(String.valueOf(invoice));
            transactionIn.setAlternateId(alternateId);
            // A null gastro amount throws here, inside the try, and ends in a toast.
            transactionIn.setGastroData(getGastroData(gastro, gastro2));

            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask doTransactionTask = new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result,3 );
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Runs terminal balancing, reported with code 4.
     */
    public void ballancing() {
        try {
            // The sentinel replaces the stored last successful transaction first, so update and
            // both reversals refuse to run until a new value is stored.
            PrefUtils.setLastSuccessTransaction("fuck");

            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_BALANCING, posCallbackee);
            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask	doTransactionTask	= new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result, 4);

                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        }catch(Exception ex){
            Toast.makeText(App.getContext(),ex.getMessage(),Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Reverses the last successful transaction by sending its stored value as the auth code,
     * reported with code 6. firstReversal sends the identical request and differs only in
     * reporting with code 8.
     */
    public void reversal() {
        try {
            // The same sentinel check as in update: after a balancing there is nothing to reverse,
            // and only a toast is shown.
            if (PrefUtils.getLastSuccessTransaction().equals("fuck")) {
                Toast.makeText(App.getContext(), R.string.no_succesfull_payments,Toast.LENGTH_SHORT).show();
                return;
            }
            mPOSValuest.setLastTrans(true);

            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_REVERSAL, posCallbackee);
            transactionIn.setAuthCode(PrefUtils.getLastSuccessTransaction());

            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask doTransactionTask = new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result, 6);
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mpos1);
        } catch (Exception ex) {
            Toast.makeText(App.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    public void firstReversal() {
        try {
            if (PrefUtils.getLastSuccessTransaction().equals("fuck")) {
                Toast.makeText(App.getContext(), R.string.no_succesfull_payments,Toast.LENGTH_SHORT).show();
                return;
            }
            mPOSValuest.setLastTrans(true);

            posCallbackee.getTicket().clear();

            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_REVERSAL, posCallbackee);
            transactionIn.setAuthCode(PrefUtils.getLastSuccessTransaction());

            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask doTransactionTask = new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    // Code 8 lets the handler tell this reversal apart from the one sent by
                    // reversal.
                    mPOSRespons.handleResponds(result, 8);
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, mpos1);
        } catch (Exception ex) {
            Toast.makeText(App.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Fetches the last transaction from the terminal, reported with code 5.
     */
    public void lastTicketFromTerminal() {
        try {
            mPOSValuest.setLastTrans(true);
            posCallbackee.getTicket().clear();
            TransactionIn transactionIn = new TransactionIn(PrefUtils.getMACTerminal(),
                    TransactionCommand.MBCA_LAST_TRAN, posCallbackee);
            AppStorage.Mpos.createOrUpdate(transactionIn.toString(), false);

            DoTransactionTask doTransactionTask = new DoTransactionTask(new TaskDelegate() {
                public void taskCompletionResult(TransactionOut result) {
                    mPOSRespons.handleResponds(result,5 );
                }
            });

            TransactionIn[] mpos1 = {transactionIn};
            doTransactionTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,mpos1);
        } catch (Exception ex) {
            Toast.makeText(App.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    // rate index, first amount and second amount in hundredths, comma separated
    private String getGastroData(BigDecimal bf, BigDecimal cf) {
        String		format;
        long		bfCents;
        long		cfCents;
        int 		tavrate;

        cf.compareTo(BigDecimal.ZERO);
        // The rate index field is always 0.
        tavrate = 0;
        // Both amounts lose any digits past hundredths, so 2.345 gives 234.
        bfCents = bf.movePointRight(2).longValue();
        cfCents = cf.movePointRight(2).longValue();
        format = "%d,%d,%d";
        // For bf 12.50 and cf 3, the result is "0,1250,300".
        return String.format(format, tavrate, bfCents, cfCents);
    }

}
