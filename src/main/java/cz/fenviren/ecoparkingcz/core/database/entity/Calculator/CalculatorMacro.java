/*
 * Describes a reusable calculator entry as an ORMLite row: an item name, a price total, the ids
 * idVat, idGroup and turnOverGroupId, an EAN, a color, a description and the active, gastro,
 * dependAmount and storno flags. Extending DBTable adds the app type, button properties id and
 * deleted columns to the same row. Gson serializes the @Expose fields, which are this class's own;
 * the inherited fields carry no @Expose. getHashFB copies only this class's fields into a map, so
 * the three inherited columns do not appear in it.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Simple entity class for a calculator macro.
 */

public class CalculatorMacro extends DBTable implements Serializable {

    /**
     * Generated by the database when left at 0 on insert; a nonzero id set beforehand is written
     * as given.
     */
    @Expose
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "item", defaultValue = "")
    private String item;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal total;

    @Expose
    @DatabaseField(columnName = "idVat", defaultValue = "-1", index = true)
    private int idVat;

    @Expose
    @DatabaseField(columnName = "idGroup", defaultValue = "-1", index = true)
    private int idGroup;

    /**
     * Unlike the other flags, this one has no column default, and the class offers a setter but no
     * getter for it, so getHashFB is where its value is read.
     */
    @Expose
    @DatabaseField
    private boolean gastro;

    /**
     * The column defaults to true, but a newly constructed object holds false until
     * setDependAmount is called.
     */
    @Expose
    @DatabaseField(columnName = "dependAmount", index = true, defaultValue = "true")
    private boolean dependAmount;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(columnName = "note", defaultValue = "")
    private String note;

    @Expose
    @DatabaseField(columnName = "ean", defaultValue = "")
    private String ean;

    /**
     * Indexed, with a column default of true; as with dependAmount, the field in a fresh object
     * starts as false.
     */
    @Expose
    @DatabaseField(columnName = "active", index = true, defaultValue = "true")
    private boolean active;

    /**
     * Plain int with no column default, 0 until it is set; getHashFB passes it through unchanged.
     */
    @Expose
    @DatabaseField
    private int color;

    @Expose
    @DatabaseField(columnName = "description", defaultValue = "")
    private String description;

    /**
     * The column defaults to -1 when no group id is stored.
     */
    @Expose
    @DatabaseField(columnName = "turnOverGroupId", defaultValue = "-1")
    private int turnOverGroupId;


    /**
     * The only accessor for gastro in this class; the value comes back out through getHashFB's
     * gastro key.
     */
    public void setGastro(final boolean gastro) {
        this.gastro = gastro;
    }


    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public void setItem(final String item) {
        this.item = item;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(final int idVat) {
        this.idVat = idVat;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(final BigDecimal total) {
        this.total = total;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(final boolean storno) {
        this.storno = storno;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(final String ean) {
        this.ean = ean;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public void setIdGroup(final int idGroup) {
        this.idGroup = idGroup;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isDependAmount() {
        return dependAmount;
    }

    public void setDependAmount(final boolean dependAmount) {
        this.dependAmount = dependAmount;
    }


    public int getColor() {
        return color;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public int getTurnOverGroupId() {
        return turnOverGroupId;
    }

    public void setTurnOverGroupId(final int turnOverGroupId) {
        this.turnOverGroupId = turnOverGroupId;
    }


    /**
     * Each call returns a new map with up to fourteen keys, one per field declared here. When
     * total is null, that key is dropped and thirteen remain. The id, item and flag fields go in
     * unchanged, so null strings such as note or ean appear as null values.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("id", id);
        toReturn.put("item", item);
        try {
            // A total of 25.00 becomes the double 25.0; a null total is printed as an exception
            // and the remaining keys are still added.
            toReturn.put("total", total.doubleValue());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        toReturn.put("idVat", idVat);
        toReturn.put("idGroup", idGroup);
        toReturn.put("storno", storno);
        toReturn.put("note", note);
        toReturn.put("ean", ean);
        toReturn.put("active", active);
        toReturn.put("dependAmount", dependAmount);
        toReturn.put("description", description);
        toReturn.put("color", color);
        toReturn.put("gastro", gastro);
        toReturn.put("turnOverGroupId", turnOverGroupId);
        return toReturn;
    }
}
