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
 * ORMLite table row of the stock history: one movement of stock with the user, the time, the
 * amount and the document behind it. Exactly one of the four document ids is set; the others
 * stay -1, which the history queries rely on.
 */
@DatabaseTable
public class History extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int idUser = -1;

    /**
     * StorageMix row of a sale
     */
    @Expose
    @DatabaseField(columnName = "idComposition", defaultValue = "-1", index = true)
    private int idComposition = -1;

    @Expose
    @DatabaseField(columnName = "idDepreciation", defaultValue = "-1", index = true)
    private int idDepreciation = -1;

    @Expose
    @DatabaseField(columnName = "idInventura", defaultValue = "-1", index = true)
    private int idInventura = -1;

    @Expose
    @DatabaseField(columnName = "idReceipt", defaultValue = "-1", index = true)
    private int idReceipt = -1;

    @Expose
    @DatabaseField
    private Date created;

    /**
     * Whether the movement is a cancellation
     */
    @Expose
    @DatabaseField
    private boolean storno;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mAmount = BigDecimal.ZERO;

    public History() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getIdComposition() {
        return idComposition;
    }

    public void setIdComposition(int idComposition) {
        this.idComposition = idComposition;
    }

    public int getIdDepreciation() {
        return idDepreciation;
    }

    public void setIdDepreciation(int idDepreciation) {
        this.idDepreciation = idDepreciation;
    }

    public int getIdInventura() {
        return idInventura;
    }

    public void setIdInventura(int idInventura) {
        this.idInventura = idInventura;
    }

    public int getIdReceipt() {
        return idReceipt;
    }

    public void setIdReceipt(int idReceipt) {
        this.idReceipt = idReceipt;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public void setmAmount(BigDecimal mAmount) {
        this.mAmount = mAmount;
    }
}
