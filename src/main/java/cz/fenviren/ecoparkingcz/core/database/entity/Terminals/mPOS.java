/*
 * Keeps a log of text messages as ORMLite rows, each with a date and a flag saying whether it was
 * sent or received. It is also exported through Gson.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Terminals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

public class mPOS extends DBTable implements Serializable {

    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    @Expose
    @SerializedName("id")
    private int id;

    @DatabaseField
    @Expose
    private Date date;

    /**
     * true for an outgoing message, false for an incoming one
     */
    @DatabaseField
    @Expose
    private boolean outGoing;

    /**
     * Message Content
     */
    @DatabaseField
    @Expose
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isOutGoing() {
        return outGoing;
    }

    /**
     * The direction flag defaults to false, meaning incoming, until this is called.
     */
    public void setOutGoing(boolean outGoing) {
        this.outGoing = outGoing;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
