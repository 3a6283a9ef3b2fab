package cz.fenviren.ecoparkingcz.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table row for a predefined text message of JAC: sent by the staff to a table, or
 * offered to the guests (user). Only active messages are offered.
 */
@DatabaseTable
public class MessageEntity implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField
    private String message;

    @Expose
    @DatabaseField(columnName = "active", index = true)
    private boolean active;

    /**
     * Message the counter sends to a table
     */
    @Expose
    @DatabaseField(columnName = "table", index = true)
    private boolean table;

    /**
     * Message a guest can send to the staff
     */
    @Expose
    @DatabaseField(columnName = "user", index = true)
    private boolean user;

    public MessageEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isTable() {
        return table;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }
}
