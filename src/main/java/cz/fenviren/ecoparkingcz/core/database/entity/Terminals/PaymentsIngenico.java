/*
 * Persists the outcome of one card payment per row as an ORMLite entity that is also exported
 * through Gson. It stores the result text, codes and identifiers as strings or ints, the related
 * bill id and a creation date. Plain getters and setters give the only access to them.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Terminals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Its persistence contract comes from DBTable as well as the field annotations below.
 */
public class PaymentsIngenico extends DBTable implements Serializable {

    /**
     * ID of Table row
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * result string
     */
    @DatabaseField
    @Expose
    @SerializedName("result")
    private String result;

    /**
     * With no columnName given, ORMLite names the column after the field, so column and JSON names
     * coincide here as for the other unnamed fields.
     */
    @DatabaseField
    @Expose
    @SerializedName("authCode")
    private String authCode;

    @DatabaseField
    @Expose
    @SerializedName("batch")
    private String batch;

    /**
     * Terminal id
     */
    @DatabaseField
    @Expose
    @SerializedName("termId")
    private String termId;

    /**
     * transaction ID code
     */
    @DatabaseField
    @Expose
    @SerializedName("transId")
    private String transId;

    /**
     * bill ID of this row
     */
    @DatabaseField
    @Expose
    @SerializedName("idBill")
    private int idBill;

    /**
     * DataType.DATE persists the value as a database date/time column rather than as a string or a
     * number.
     */
    @DatabaseField(dataType = DataType.DATE)
    @Expose
    @SerializedName("dateOfCreated")
    private Date dateOfCreated;

    /**
     * An int identifier stored alongside the string transId; the two are set independently and
     * nothing here keeps them consistent.
     */
    @DatabaseField
    @Expose
    @SerializedName("trxId")
    private int trxId;

    public int getId() {
        return id;
    }

    /**
     * Because the id allows generated-id insert, a non-zero id set before create is inserted as
     * given, while zero lets the database assign one.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getIdBill() {
        return idBill;
    }

    public void setIdBill(int idBill) {
        this.idBill = idBill;
    }

    public Date getDateOfCreated() {
        return dateOfCreated;
    }

    public void setDateOfCreated(Date dateOfCreated) {
        this.dateOfCreated = dateOfCreated;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getTrxId() {
        return trxId;
    }

    public void setTrxId(int trxId) {
        this.trxId = trxId;
    }
}
