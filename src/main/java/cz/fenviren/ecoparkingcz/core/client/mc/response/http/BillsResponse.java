package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server to getBills: the open bills.
 */
public class BillsResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mBills")
    private List<Bill> mBills = new ArrayList<>();

    public List<Bill> getBills() {
        return mBills;
    }
}
