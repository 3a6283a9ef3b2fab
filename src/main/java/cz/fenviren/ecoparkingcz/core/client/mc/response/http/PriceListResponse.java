package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server (getItems), and of the cloud to the same service (GetItemsRequest,
 * GetItemsOnMainScreenRequest): the price list items.
 */
public class PriceListResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mPriceListItems")
    private List<PriceListItem> mPriceListItems = new ArrayList<>();

    public List<PriceListItem> getPriceListItems() {
        return mPriceListItems;
    }
}
