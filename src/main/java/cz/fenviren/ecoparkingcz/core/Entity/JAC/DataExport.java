package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One price-list group in the JAC export, with its plain fixed-price items.
 */
public class DataExport implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("groupName")
    private String groupName;

    @Expose
    @SerializedName("items")
    private List<ItemsExport> items = new ArrayList<>();

    public void setId(int id) {
        this.id = id;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItems(List<ItemsExport> items) {
        this.items = items;
    }
}
