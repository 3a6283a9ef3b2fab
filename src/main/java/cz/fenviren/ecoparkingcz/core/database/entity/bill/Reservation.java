/*
 * Holds one reservation as an ORMLite row with Gson-exposed fields. It links a bill id and a
 * properties id to a time string, a name, a table name and a past flag, and getHashFB copies these
 * values into a map.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Reservation {
    /**
     * ORMLite generates this on insert, unless the row is saved with an id already set, which
     * allowGeneratedIdInsert permits.
     */
    @Expose
    @DatabaseField(generatedId = true,columnName = "id", allowGeneratedIdInsert = true, index = true)
    private int mID;

    public int getmID() {
        return mID;
    }

    public void setmID(int mID) {
        this.mID = mID;
    }

    @Expose
    @DatabaseField(index = true)
    private int BillID;
    @Expose
    @DatabaseField(index = true)
    private int PropertiesID;

    public int getBillID() {
        return BillID;
    }

    public void setBillID(int billID) {
        BillID = billID;
    }

    public int getPropertiesID() {
        return PropertiesID;
    }

    public void setPropertiesID(int propertiesID) {
        PropertiesID = propertiesID;
    }

    @Expose
    @DatabaseField
    private String time;

    public Reservation() {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Indexed so that queries filtering on past can use the index.
     */
    @Expose
    @DatabaseField(index = true)
    private boolean past;

    public boolean isPast() {
        return past;
    }

    public void setPast(boolean past) {
        this.past = past;
    }

    @Expose
    @DatabaseField
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOfTable() {
        return nameOfTable;
    }

    public void setNameOfTable(String nameOfTable) {
        this.nameOfTable = nameOfTable;
    }

    @Expose
    @DatabaseField
    private String nameOfTable;

    /**
     * Returns a new map whose keys are exactly the field names, including the capitalised BillID
     * and PropertiesID; time is passed as the stored text and is not parsed.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> object = new HashMap<>();

        object.put("mID", mID);
        object.put("BillID", BillID);
        object.put("PropertiesID", PropertiesID);
        object.put("time", time);
        object.put("past", past);
        object.put("name", name);
        object.put("nameOfTable", nameOfTable);
        return object;
    }
}
