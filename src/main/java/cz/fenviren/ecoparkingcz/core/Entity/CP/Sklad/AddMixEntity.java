/*
 * Request body for an "addMix" operation: the constructor stores a name, two dates, four int ids
 * and an amount, and the base constructor adds hwid and licence. Gson serializes everything into
 * one JSON object.
 */
package cz.fenviren.ecoparkingcz.core.Entity.CP.Sklad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.Entity.CP.BaseCPEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class AddMixEntity extends BaseCPEntity implements Serializable {

    @SerializedName("action")
    @Expose
    private String action = "addMix";
    @SerializedName("name")
    @Expose
    private String name = null;
    /**
     * How a Date appears in the JSON depends on the date settings of the Gson instance, not on
     * this class; null is left out under default settings.
     */
    @SerializedName("created")
    @Expose
    private Date created = null;
    /**
     * Stored as given, null included, with no check against created.
     */
    @SerializedName("closed")
    @Expose
    private Date closed = null;
    @SerializedName("id")
    @Expose
    private int id;
    /**
     * This and the other three int ids are always present in the output, since primitives cannot
     * be null.
     */
    @SerializedName("id_unit")
    @Expose
    private int id_unit;
    @SerializedName("id_storage")
    @Expose
    private int id_storage;
    @SerializedName("id_item")
    @Expose
    private int id_item;
    /**
     * BigDecimal keeps both the value and its scale, so an amount of 0.50 is written as 0.50, not
     * as a rounded double.
     */
    @SerializedName("amount")
    @Expose
    private BigDecimal amount;

    /**
     * Action is not a parameter, so every instance starts with "addMix"; the base constructor has
     * already run by the time these assignments happen.
     */
    public AddMixEntity(int id, String name, Date created, Date closed, int id_unit, int id_storage, int id_item, BigDecimal amount) {
        this.id = id;
        this.name = name;
        this.created = created;
        this.closed = closed;
        this.id_unit = id_unit;
        this.id_storage = id_storage;
        this.id_item = id_item;
        this.amount=amount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getClosed() {
        return closed;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public int getId_unit() {
        return id_unit;
    }

    public void setId_unit(int id_unit) {
        this.id_unit = id_unit;
    }

    public int getId_storage() {
        return id_storage;
    }

    public void setId_storage(int id_storage) {
        this.id_storage = id_storage;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
