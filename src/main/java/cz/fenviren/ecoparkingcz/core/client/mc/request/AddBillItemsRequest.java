package cz.fenviren.ecoparkingcz.core.client.mc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

import java.util.List;

/**
 * Body of the MC service addBillItems: the bill and the items added to it.
 */
public class AddBillItemsRequest {

    @Expose
    @SerializedName("mBill")
    private Bill mBill;

    @Expose
    @SerializedName("mBillItems")
    private List<BillItem> mBillItems;

    public void setBill(Bill bill) {
        this.mBill = bill;
    }

    public void setBillItems(List<BillItem> billItems) {
        this.mBillItems = billItems;
    }
}
