package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * ORMLite table row for one stock item written off by a Depreciation.
 */
@DatabaseTable
public class DepreciationItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "idDepreciation", index = true)
    private int idDepreciation = -1;

    /**
     * Stock item
     */
    @Expose
    @DatabaseField(columnName = "idItem", index = true)
    private int idItem = -1;

    public DepreciationItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdDepreciation() {
        return idDepreciation;
    }

    public void setIdDepreciation(int idDepreciation) {
        this.idDepreciation = idDepreciation;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }
}
