package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;


/**
 * ORMLite table row for a turnover group: a name under which price-list items and calculator
 * macros are summed up in the turnover statistics.
 */
@DatabaseTable
public class GroupTurnover extends DBTable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField
    private String name;

    public GroupTurnover() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
