package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bill in the storage cloud's answer to addBill: the cloud's id of the new bill and its name.
 */
public class addBillResponsEntity implements Serializable {

    @Expose
    @SerializedName("mBillID")
    private int mBillID;

    @Expose
    @SerializedName("mName")
    private String mName;

    public int getMBillID() {
        return mBillID;
    }

    public String getMName() {
        return mName;
    }
}
