package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Detail of a JAC event in which a guest asks to sit at a table: who the guest is
 * (name, surname, photo url, number of visits) and the table and bill GUID asked for. Read with
 * Gson from GeneralJACEntity.getDetail().
 */
public class AutorizationEntity implements Serializable {

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("surname")
    private String surname;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Visits of the guest so far; -1 or 0 when unknown.
     */
    @Expose
    @SerializedName("visits")
    private int visits;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getUrl() {
        return url;
    }

    public int getVisits() {
        return visits;
    }
}
