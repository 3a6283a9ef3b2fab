package cz.fenviren.ecoparkingcz.core.Entity.DisplayPX;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bill item as sent to the PX customer display inside a MessageEtity: price-list item id,
 * name, amount, discount and line price, the numbers already formatted as display text.
 */
public class BillItemEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name = "";

    @Expose
    @SerializedName("amount")
    private String amount = "";

    @Expose
    @SerializedName("discount")
    private String discount = "";

    @Expose
    @SerializedName("price")
    private String price = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
