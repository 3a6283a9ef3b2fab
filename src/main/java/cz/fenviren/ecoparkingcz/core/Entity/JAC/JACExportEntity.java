/*
 * Data holder that Gson turns into, or builds from, a JSON object with five text fields and four
 * typed lists. Every field is marked @Expose, so even a Gson instance that excludes unexposed
 * fields still writes and reads all nine under their @SerializedName keys. The getters and setters
 * only hand the stored values in and out.
 */
package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JACExportEntity implements Serializable {

    @Expose
    @SerializedName("idCounter")
    private String idCounter;

    @Expose
    @SerializedName("idKasa")
    private String idKasa;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * List fields start as empty ArrayLists, so a fresh entity serializes them as empty arrays
     * rather than dropping them. A setter given null removes that default.
     */
    @Expose
    @SerializedName("data")
    private List<DataExport> data = new ArrayList<>();

    @Expose
    @SerializedName("menu")
    private List<MenuExport> menu = new ArrayList<>();

    @Expose
    @SerializedName("tables")
    private List<TablesExport> tables = new ArrayList<>();

    @Expose
    @SerializedName("boxes")
    private List<ItemsExport> boxes = new ArrayList<>();

    public String getIdCounter() {
        return idCounter;
    }

    public void setIdCounter(String idCounter) {
        this.idCounter = idCounter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns the stored list itself, so adding to it changes what this entity serializes.
     */
    public List<DataExport> getData() {
        return data;
    }

    public void setData(List<DataExport> data) {
        this.data = data;
    }

    public List<MenuExport> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuExport> menu) {
        this.menu = menu;
    }

    public List<TablesExport> getTables() {
        return tables;
    }

    public void setTables(List<TablesExport> tables) {
        this.tables = tables;
    }

    public List<ItemsExport> getBoxes() {
        return boxes;
    }

    public void setBoxes(List<ItemsExport> boxes) {
        this.boxes = boxes;
    }

    public String getIdKasa() {
        return idKasa;
    }

    public void setIdKasa(String idKasa) {
        this.idKasa = idKasa;
    }
}
