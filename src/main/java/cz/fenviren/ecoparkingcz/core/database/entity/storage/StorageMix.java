package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row saying how much of one stock item one unit of a price-list item takes
 * (the recipe). Selling the item subtracts amount from the stock item; a changed recipe is first
 * copied to StorageMixOld.
 */
@DatabaseTable
public class StorageMix extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    /**
     * Price-list item
     */
    @Expose
    @DatabaseField(columnName = "idItem", index = true)
    private int idItem = -1;

    /**
     * Stock item
     */
    @Expose
    @DatabaseField(columnName = "idStorageItem", index = true)
    private int idStorageItem = -1;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ZERO;

    @Expose
    @DatabaseField
    private String unit;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idUnit = -1;

    /**
     * Name of the stock item when the row was made
     */
    @Expose
    @DatabaseField
    private String currentName;

    @Expose
    @DatabaseField
    private Date created;

    public StorageMix() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public int getIdStorageItem() {
        return idStorageItem;
    }

    public void setIdStorageItem(int idStorageItem) {
        this.idStorageItem = idStorageItem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getIdUnit() {
        return idUnit;
    }

    public void setIdUnit(int idUnit) {
        this.idUnit = idUnit;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
