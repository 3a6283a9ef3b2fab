package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bill sent to the storage cloud (PostBillRequest, PostStorageTotalRequest) in the "mBill" part of
 * the json parameter: name, user, section, whether it is a permanent bill, work shift and payment.
 */
public class BiillEntity implements Serializable {

    @Expose
    @SerializedName("mName")
    private String mName;

    @Expose
    @SerializedName("mUserID")
    private int mUserID;

    @Expose
    @SerializedName("mSectionID")
    private int mSectionID;

    @Expose
    @SerializedName("mPermanent")
    private int mPermanent;

    @Expose
    @SerializedName("mWorkshiftID")
    private int mWorkshiftID;

    @Expose
    @SerializedName("mPayment")
    private PaymentMethod mPayment;

    public void setmName(String name) {
        this.mName = name;
    }

    public void setmUserID(int userID) {
        this.mUserID = userID;
    }

    public void setmSectionID(int sectionID) {
        this.mSectionID = sectionID;
    }

    public void setmPermanent(int permanent) {
        this.mPermanent = permanent;
    }

    public void setmWorkshiftID(int workshiftID) {
        this.mWorkshiftID = workshiftID;
    }

    public void setmPayment(PaymentMethod payment) {
        this.mPayment = payment;
    }
}
