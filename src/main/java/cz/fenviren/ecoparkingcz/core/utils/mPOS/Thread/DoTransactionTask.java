package cz.fenviren.ecoparkingcz.core.utils.mPOS.Thread;

import android.os.AsyncTask;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.Interface.TaskDelegate;
import cz.monetplus.blueterm.MonetBTAPI;
import cz.monetplus.blueterm.TransactionIn;
import cz.monetplus.blueterm.TransactionOut;

/**
 * Runs one Monet+ blueterm terminal transaction off the UI thread and hands its TransactionOut to
 * the delegate on the UI thread. mPOS starts every request through it on the serial executor, so
 * the terminal gets one request at a time.
 */
public class DoTransactionTask extends AsyncTask<TransactionIn, Void, TransactionOut> {

    private final TaskDelegate delegate;

    public DoTransactionTask(TaskDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only the first request is sent. The call blocks until the terminal answers or the library
     * gives up; its result (or null when nothing was sent) goes to onPostExecute.
     */
    @Override
    protected TransactionOut doInBackground(TransactionIn... transactionIns) {
        if (transactionIns == null || transactionIns.length == 0 || transactionIns[0] == null) {
            return null;
        }
        return MonetBTAPI.doTransaction(App.getContext(), transactionIns[0]);
    }

    @Override
    protected void onPostExecute(TransactionOut result) {
        if (delegate != null) {
            delegate.taskCompletionResult(result);
        }
    }
}
