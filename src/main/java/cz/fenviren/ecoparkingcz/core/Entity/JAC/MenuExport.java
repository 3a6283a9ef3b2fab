package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One menu in the JAC export: its price, the price of its box, the weekdays it is offered on and
 * its items.
 */
public class MenuExport implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("priceBox")
    private String priceBox;

    @Expose
    @SerializedName("days")
    private List<DaysExport> days = new ArrayList<>();

    @Expose
    @SerializedName("items")
    private List<ItemsMenuExport> items = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceBox(String priceBox) {
        this.priceBox = priceBox;
    }

    public void setDays(List<DaysExport> days) {
        this.days = days;
    }

    public void setItems(List<ItemsMenuExport> items) {
        this.items = items;
    }
}
