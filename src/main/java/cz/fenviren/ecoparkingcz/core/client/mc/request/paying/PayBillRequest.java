package cz.fenviren.ecoparkingcz.core.client.mc.request.paying;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

/**
 * Body of the MC service payBill: the bill and how it is paid.
 */
public class PayBillRequest {

    @Expose
    @SerializedName("mBill")
    private Bill mBill;

    @Expose
    @SerializedName("mPayment")
    private BillItem.PaymentMethod mPayment;

    public void setPaymentMethod(BillItem.PaymentMethod paymentMethod) {
        this.mPayment = paymentMethod;
    }

    public PayBillRequest(Bill bill) {
        mBill = bill;
    }
}
