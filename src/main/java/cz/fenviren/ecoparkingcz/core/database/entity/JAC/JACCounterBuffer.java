package cz.fenviren.ecoparkingcz.core.database.entity.JAC;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table row holding one confirmation the counter owes to JAC (the JSON of a
 * PostConfirmEntity) until the server accepted it; idDb is the id of the JAC event it answers.
 */
@DatabaseTable
public class JACCounterBuffer implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(columnName = "idDb", index = true)
    private int idDb = -1;

    /**
     * JSON sent to JAC
     */
    @Expose
    @DatabaseField(width = 100000)
    private String data;

    @Expose
    @DatabaseField(columnName = "processed", index = true)
    private boolean processed;

    public JACCounterBuffer() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdDb(int idDb) {
        this.idDb = idDb;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
