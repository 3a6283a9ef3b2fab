package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One VAT rate of the storage cloud (getVats): its cloud id and the rate in percent.
 */
public class VATcm implements Serializable {

    @Expose
    @SerializedName("mID")
    private int mID;

    @Expose
    @SerializedName("mVat")
    private BigDecimal mVat;

    public int getId() {
        return mID;
    }

    public BigDecimal getVat() {
        return mVat;
    }
}
