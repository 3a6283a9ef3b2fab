/*
 * Carries one message for a display as a Gson-mapped, Java-serializable bean holding a numeric
 * type, a total price string, a list of bill items, a single bill item and a list of init items.
 * Each field is written and read under its own name. Every field starts non-null except item: type
 * is -1 and the price is empty.
 */
package cz.fenviren.ecoparkingcz.core.Entity.DisplayPX;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageEtity implements Serializable {

    @Expose
    @SerializedName("type")
    private int type = -1;

    @Expose
    @SerializedName("totalPrice")
    private String totalPrice = "";

    @Expose
    @SerializedName("list")
    private List<BillItemEntity> list = new ArrayList<>();

    @Expose
    @SerializedName("item")
    private BillItemEntity item = null;

    @Expose
    @SerializedName("listInit")
    private List<ItemEntity> listInit = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Returns the held list itself rather than a copy, so changes the caller makes show up in this
     * message and in anything serialized from it.
     */
    public List<BillItemEntity> getList() {
        return list;
    }

    public void setList(List<BillItemEntity> list) {
        this.list = list;
    }

    public BillItemEntity getItem() {
        return item;
    }

    public void setItem(BillItemEntity item) {
        this.item = item;
    }

    public List<ItemEntity> getListInit() {
        return listInit;
    }

    public void setListInit(List<ItemEntity> listInit) {
        this.listInit = listInit;
    }

}
