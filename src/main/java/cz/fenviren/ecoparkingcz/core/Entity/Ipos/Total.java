package cz.fenviren.ecoparkingcz.core.Entity.Ipos;

import com.google.gson.annotations.SerializedName;

/**
 * The total shown by an IposTotal message, as display text.
 */
public class Total {

    @SerializedName("total")
    private String total;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
