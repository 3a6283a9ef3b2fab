/*
 * Callback interface that receives the TransactionOut of a finished transaction.
 */
package cz.fenviren.ecoparkingcz.core.utils.mPOS.Interface;

import cz.monetplus.blueterm.TransactionOut;

public interface TaskDelegate {
    void taskCompletionResult(TransactionOut result);
}
