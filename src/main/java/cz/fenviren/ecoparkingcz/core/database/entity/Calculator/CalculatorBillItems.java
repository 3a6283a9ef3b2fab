/*
 * Holds one line of a calculator bill as an ORMLite row that Gson can serialize through @Expose,
 * carrying the ids idBill, idVat and idItem, each -1 by column default. The accessors read and
 * write fields directly, and getHashFB copies every field into a new map keyed by field name, with
 * the total turned into a double.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Simple entity class Bill Item.
 */

public class CalculatorBillItems implements Serializable {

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

    /**
     * Has no column default and no Java default, so total is null until it is set, and getHashFB
     * then leaves out the total key.
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal total;

    @Expose
    @DatabaseField(columnName = "idVat", defaultValue = "-1", index = true)
    private int idVat;

    /**
     * Indexed so that the items of one bill can be looked up; -1 is the column default.
     */
    @Expose
    @DatabaseField(columnName = "idBill", defaultValue = "-1", index = true)
    private int idBill;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(columnName = "note", defaultValue = "")
    private String note;

    @Expose
    @DatabaseField(columnName = "idItem", defaultValue = "-1")
    private int idItem;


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

    public int getIdBill() {
        return idBill;
    }

    public void setIdBill(final int idBill) {
        this.idBill = idBill;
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

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(final int idItem) {
        this.idItem = idItem;
    }

    /**
     * Only total is converted; the strings item and note are put as they are and may be null in
     * the map.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("id", id);
        toReturn.put("item", item);
        try {
            // A total of 3.10 becomes the double 3.1; if total is null, the exception is printed
            // and the key is skipped while the other keys are still added.
            toReturn.put("total", total.doubleValue());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        toReturn.put("idVat", idVat);
        toReturn.put("idBill", idBill);
        toReturn.put("storno", storno);
        toReturn.put("note", note);
        toReturn.put("idItem", idItem);

        return toReturn;
    }

}
