package cz.fenviren.ecoparkingcz.core.client.mc.request.paying;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

import java.util.List;

/**
 * Body of the MC service paySplit: the bill and the items of it that are paid.
 */
public class PaySplitRequest {

    @Expose
    @SerializedName("mBill")
    private Bill mBill;

    @Expose
    @SerializedName("mBillItems")
    private List<BillItem> mBillItems;

    public void setBillItems(List<BillItem> billItems) {
        this.mBillItems = billItems;
    }

    public PaySplitRequest(Bill bill) {
        mBill = bill;
    }
}
