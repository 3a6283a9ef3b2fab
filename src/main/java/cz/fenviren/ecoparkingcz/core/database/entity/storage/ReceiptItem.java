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
 * ORMLite table row for one line of a goods receipt: the stock item, how many packages came,
 * how much one package holds and what one package cost.
 */
@DatabaseTable
public class ReceiptItem extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "idReceipt", index = true)
    private int idReceipt = -1;

    /**
     * Stock item
     */
    @Expose
    @DatabaseField(columnName = "idItem", index = true)
    private int idItem = -1;

    /**
     * Number of the item in the supplier's system
     */
    @Expose
    @DatabaseField
    private String idExternal;

    @Expose
    @DatabaseField
    private String unit;

    /**
     * Number of packages
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal amount = BigDecimal.ZERO;

    /**
     * Amount of the stock item in one package
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "1")
    private BigDecimal amountPerPiece = BigDecimal.ONE;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal pricePerPiece = BigDecimal.ZERO;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idVat = -1;

    @Expose
    @DatabaseField
    private Date expiration;

    public ReceiptItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(int idReceipt) {
        this.idReceipt = idReceipt;
    }

    public int getIdItem() {
        return idItem;
    }

    public void setIdItem(int idItem) {
        this.idItem = idItem;
    }

    public String getIdExternal() {
        return idExternal;
    }

    public void setIdExternal(String idExternal) {
        this.idExternal = idExternal;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmountPerPiece() {
        return amountPerPiece;
    }

    public void setAmountPerPiece(BigDecimal amountPerPiece) {
        this.amountPerPiece = amountPerPiece;
    }

    public BigDecimal getPricePerPiece() {
        return pricePerPiece;
    }

    public void setPricePerPiece(BigDecimal pricePerPiece) {
        this.pricePerPiece = pricePerPiece;
    }

    public int getIdVat() {
        return idVat;
    }

    public void setIdVat(int idVat) {
        this.idVat = idVat;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }
}
