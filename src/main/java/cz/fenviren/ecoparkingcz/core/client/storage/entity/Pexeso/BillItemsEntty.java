package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bill item sent to the storage cloud (PostBillItemRequest, PostStorageTotalRequest) in the
 * "mBillItems" part of the json parameter: amount, half portions, user, price list item and the
 * cloud's bill id.
 */
public class BillItemsEntty implements Serializable {

    @Expose
    @SerializedName("mAmount")
    private int mAmount;

    @Expose
    @SerializedName("mHalfPrice")
    private int mHalfPrice;

    @Expose
    @SerializedName("mUserID")
    private int mUserID;

    @Expose
    @SerializedName("mPriceListItemID")
    private int mPriceListItemID;

    @Expose
    @SerializedName("mBillID")
    private int mBillID;

    public void setmAmount(int amount) {
        this.mAmount = amount;
    }

    public void setmHalfPrice(int halfPrice) {
        this.mHalfPrice = halfPrice;
    }

    public void setmUserID(int userID) {
        this.mUserID = userID;
    }

    public void setmPriceListItemID(int priceListItemID) {
        this.mPriceListItemID = priceListItemID;
    }

    public void setmBillID(int billID) {
        this.mBillID = billID;
    }
}
