package cz.fenviren.ecoparkingcz.core.database.entity.JAC;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.DataJac;

import java.util.ArrayList;
import java.util.List;

/**
 * One message the counter sends to JAC (an order, a change of table, a message to a table, a
 * blocked guest), queued through ORMLite until JAC confirms it. Gson turns the object itself into
 * the JSON that is sent: the field names are the keys. dataString keeps that JSON in the table, as
 * the list of ordered items in data is not a column.
 */
@DatabaseTable
public class PostOrderJacEntity {

    /**
     * Queue id; JAC answers with it, so a confirmation removes the right entry.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @DatabaseField
    private String idCounter;

    /**
     * JAC number of the table, -1 when the message is not for a table
     */
    @DatabaseField
    private int table;

    @DatabaseField
    private String GUID;

    /**
     * "orderFromCounter", "changeTableFromCounter", "messageToTableFromCounter" or
     * "blockUserFromCounter"
     */
    @DatabaseField
    private String type;

    @DatabaseField
    private boolean storno;

    /**
     * Time of sending in epoch milliseconds, as text
     */
    @DatabaseField
    private String time;

    /**
     * Ordered items; only in the JSON.
     */
    private List<DataJac> data = new ArrayList<>();

    /**
     * JSON that is sent to JAC
     */
    @DatabaseField(width = 100000)
    private String dataString;

    public PostOrderJacEntity() {
    }

    public int getId() {
        return id;
    }

    public void setIdCounter(String idCounter) {
        this.idCounter = idCounter;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStorno(boolean storno) {
        this.storno = storno;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<DataJac> getData() {
        return data;
    }

    public void setData(List<DataJac> data) {
        this.data = data;
    }

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }
}
