/*
 * Holds four public string fields, each null until a caller assigns it.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

public class TransactionExtraDataOut {

    public String authcode;
    public String batch;
    public String termId;
    public String transId;

}
