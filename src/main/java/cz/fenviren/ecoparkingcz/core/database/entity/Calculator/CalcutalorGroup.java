package cz.fenviren.ecoparkingcz.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * ORMLite table row for a group of calculator macros (quick-sale buttons of the calculator),
 * with its name and the background colour of its tab.
 */
@DatabaseTable
public class CalcutalorGroup extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField
    private String name;

    /**
     * Colour of the group as an ARGB int
     */
    @Expose
    @DatabaseField
    private int color;

    public CalcutalorGroup() {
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
