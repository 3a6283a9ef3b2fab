package cz.fenviren.ecoparkingcz.core.client.mc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;

/**
 * Body of the MC service addBill: the new bill.
 */
public class CreateBillRequest {

    @Expose
    @SerializedName("mBill")
    private Bill mBill;

    public CreateBillRequest(Bill bill) {
        mBill = bill;
    }
}
