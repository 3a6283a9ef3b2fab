package cz.fenviren.ecoparkingcz.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * One event received from JAC (the online ordering of guests): its server id, type ("order",
 * "authorization", "pay", "waiterCall" ...) and JSON detail, parsed by Gson from the server
 * answer and stored through ORMLite so every event is handled once. date is when it arrived,
 * handled whether the counter has dealt with it.
 */
@DatabaseTable
public class GeneralJACEntity implements Serializable {

    @Expose
    @DatabaseField(id = true, columnName = "id")
    private int id;

    /**
     * Id of the counter the event is meant for
     */
    @Expose
    @DatabaseField
    private String idCounter;

    @Expose
    @DatabaseField(columnName = "type", index = true)
    private String type;

    /**
     * JSON detail, parsed by the handler of its type
     */
    @Expose
    @DatabaseField(width = 100000)
    private String detail;

    @Expose
    @DatabaseField(columnName = "date", index = true)
    private Date date;

    @Expose
    @DatabaseField(columnName = "handled", index = true)
    private boolean handled;

    public GeneralJACEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCounter() {
        return idCounter;
    }

    public void setIdCounter(String idCounter) {
        this.idCounter = idCounter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }
}
