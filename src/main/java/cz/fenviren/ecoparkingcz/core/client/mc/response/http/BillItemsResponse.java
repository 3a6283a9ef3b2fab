package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server to getBillItems: the items of one bill.
 */
public class BillItemsResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mBillItems")
    private List<BillItem> mBillItems = new ArrayList<>();

    public List<BillItem> getBillItems() {
        return mBillItems;
    }
}
