package cz.fenviren.ecoparkingcz.core.Entity.Ipos;

import com.google.gson.annotations.SerializedName;

/**
 * The item shown by an IposItem message: amount, name and price of the item, the running subtotal
 * of the bill and the table (bill) name, all as display text.
 */
public class ItemIpos {

    @SerializedName("amount")
    private String amount;

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private String price;

    @SerializedName("subtotal")
    private String subtotal;

    @SerializedName("table")
    private String table;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public void setTable(String table) {
        this.table = table;
    }
}
