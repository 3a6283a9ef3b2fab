package cz.fenviren.ecoparkingcz.core.client.mc.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

import java.util.Collections;
import java.util.List;

/**
 * Body of the MC service delBillItems: the bill and the cancelled item.
 */
public class CancelBillItemsRequest {

    @Expose
    @SerializedName("mBill")
    private Bill mBill;

    @Expose
    @SerializedName("mBillItems")
    private List<BillItem> mBillItems;

    public CancelBillItemsRequest(BillItem billItem, Bill bill) {
        mBillItems = Collections.singletonList(billItem);
        mBill = bill;
    }
}
