package cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table row of the queue of messages for the mobile waiter (FireWaiter); the sender
 * takes them one by one and deletes each once delivered.
 */
@DatabaseTable
public class ComunicationMessageEntity implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    /**
     * Message as it is sent
     */
    @Expose
    @DatabaseField(width = 100000)
    private String data;

    public ComunicationMessageEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
