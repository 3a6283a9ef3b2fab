package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.util.Date;

/**
 * ORMLite table row for one stock-taking: who started it, when, for which storage groups
 * (their ids joined in one string) and when it was closed. Serializable so the item screen gets it
 * in its intent.
 */
@DatabaseTable
public class Inventura extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "idUser", index = true)
    private int idUser = -1;

    /**
     * Ids of the counted storage groups, as the group dialog joins them
     */
    @Expose
    @DatabaseField
    private String idGroups;

    @Expose
    @DatabaseField
    private String note;

    @Expose
    @DatabaseField
    private Date created;

    @Expose
    @DatabaseField
    private Date closed;

    public Inventura() {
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

    public String getIdGroups() {
        return idGroups;
    }

    public void setIdGroups(String idGroups) {
        this.idGroups = idGroups;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getClosed() {
        return closed;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }
}
