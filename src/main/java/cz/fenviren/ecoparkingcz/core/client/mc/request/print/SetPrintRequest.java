package cz.fenviren.ecoparkingcz.core.client.mc.request.print;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the MC service setPrint: whether the cash machine prints the orders and the bills.
 */
public class SetPrintRequest {

    @Expose
    @SerializedName("mPrintOrders")
    private boolean mPrintOrders;

    @Expose
    @SerializedName("mPrintBills")
    private boolean mPrintBills;

    public SetPrintRequest(boolean printOrders, boolean printBills) {
        mPrintOrders = printOrders;
        mPrintBills = printBills;
    }
}
