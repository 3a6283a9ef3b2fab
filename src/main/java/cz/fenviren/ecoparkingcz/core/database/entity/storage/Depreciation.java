package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * ORMLite table row for one write-off of stock (broken, expired ...), made by a user and of a
 * given kind; its lines are DepreciationItem rows.
 */
@DatabaseTable
public class Depreciation extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "idUser", index = true)
    private int idUser = -1;

    @Expose
    @DatabaseField(columnName = "type")
    private String type;

    public Depreciation() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
