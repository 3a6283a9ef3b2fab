package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * ORMLite table row for one stock item (flour, a bottle of wine ...): its amount in stock in its
 * unit, the level below which the app reminds the user, the last and average purchase price and
 * the links to its storage group, supplier, unit and VAT rate. Price-list items take from it
 * through StorageMix rows.
 */
@DatabaseTable
public class StorageItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField
    private String name;

    @Expose
    @DatabaseField(columnName = "plu", index = true)
    private String plu;

    @Expose
    @DatabaseField(columnName = "ean", index = true)
    private String ean;

    /**
     * Amount in stock, in the unit of the item
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * Amount below which the item is reported as running out
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal minAmount = BigDecimal.ZERO;

    /**
     * Whether the running-out reminder is wanted
     */
    @Expose
    @DatabaseField
    private boolean remindIt;

    /**
     * Whether the reminder for the current shortage was already shown
     */
    @Expose
    @DatabaseField
    private boolean remined;

    /**
     * Name of the unit, copied from Unit
     */
    @Expose
    @DatabaseField
    private String unit;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idUnit = -1;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idVat = -1;

    @Expose
    @DatabaseField(columnName = "idStorageGroup", defaultValue = "-1", index = true)
    private int idStorageGroup = -1;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idSupplier = -1;

    /**
     * Number of the item in the supplier's system
     */
    @Expose
    @DatabaseField
    private String idExter;

    /**
     * Average purchase price of one unit
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal avaragePrice = BigDecimal.ZERO;

    /**
     * Purchase price of one unit on the last receipt
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal lastPrice = BigDecimal.ZERO;

    public StorageItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(BigDecimal minAmount) {
        this.minAmount = minAmount;
    }

    public boolean getRemindIt() {
        return remindIt;
    }

    public void setRemindIt(boolean remindIt) {
        this.remindIt = remindIt;
    }

    public boolean isRemined() {
        return remined;
    }

    public void setRemined(boolean remined) {
        this.remined = remined;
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

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(int idVat) {
        this.idVat = idVat;
    }

    public int getIdStorageGroup() {
        return idStorageGroup;
    }

    public void setIdStorageGroup(int idStorageGroup) {
        this.idStorageGroup = idStorageGroup;
    }

    public int getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(int idSupplier) {
        this.idSupplier = idSupplier;
    }

    public String getIdExter() {
        return idExter;
    }

    public void setIdExter(String idExter) {
        this.idExter = idExter;
    }

    public BigDecimal getAvaragePrice() {
        return avaragePrice;
    }

    public void setAvaragePrice(BigDecimal avaragePrice) {
        this.avaragePrice = avaragePrice;
    }

    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }
}
