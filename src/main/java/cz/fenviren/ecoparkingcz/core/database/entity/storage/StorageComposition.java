package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * ORMLite table row linking a price-list item to a stock item it is composed of. The table is
 * emptied with the other stock tables and carried in backups.
 */
@DatabaseTable
public class StorageComposition extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    /**
     * Price-list item
     */
    @Expose
    @DatabaseField(index = true)
    private int idItem = -1;

    /**
     * Stock item
     */
    @Expose
    @DatabaseField(index = true)
    private int idStorageItem = -1;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ZERO;

    public StorageComposition() {
    }
}
