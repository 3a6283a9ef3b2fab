package cz.fenviren.ecoparkingcz.core.database.entity.EET;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite table row noting that an EET message (by its UUID) was sent, and whether as a resend.
 * Rows older than two months are deleted.
 */
@DatabaseTable
public class EETBackup implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField
    private String UUID;

    @Expose
    @DatabaseField(columnName = "date", index = true)
    private Date date;

    @Expose
    @DatabaseField
    private boolean resend;

    public EETBackup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setResend(boolean resend) {
        this.resend = resend;
    }
}
