package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the storage cloud to addBill (PostBillRequest): the bills it created.
 */
public class addBillListResponseEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("mBill")
    private List<addBillResponsEntity> mBill = new ArrayList<>();

    public List<addBillResponsEntity> getMBill() {
        return mBill;
    }
}
