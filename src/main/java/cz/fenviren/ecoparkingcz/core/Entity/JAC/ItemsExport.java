package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item (or box) in the JAC export. The price is sent as text; vaha is the weight text, sent
 * empty.
 */
public class ItemsExport implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("vaha")
    private String vaha;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVaha(String vaha) {
        this.vaha = vaha;
    }
}
