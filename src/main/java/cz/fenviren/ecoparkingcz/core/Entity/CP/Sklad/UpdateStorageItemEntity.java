/*
 * Request body for updating a storage item, carrying the same fields as the add request but with
 * "updateSkladItem" as its action. Hwid and licence come from the base constructor, and Gson emits
 * every field in one JSON object.
 */
package cz.fenviren.ecoparkingcz.core.Entity.CP.Sklad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.Entity.CP.BaseCPEntity;

import java.io.Serializable;

public class UpdateStorageItemEntity extends BaseCPEntity implements Serializable {

    @SerializedName("nazev")
    @Expose
    private String nazev = null;
    @SerializedName("plu")
    @Expose
    private String plu = null;
    @SerializedName("ean")
    @Expose
    private String ean = null;
    /**
     * Both id_mj and id_dph are strings, so Gson quotes them in the JSON.
     */
    @SerializedName("id_mj")
    @Expose
    private String id_mj = null;
    @SerializedName("id_dph")
    @Expose
    private String id_dph = null;
    @SerializedName("typ")
    @Expose
    private String typ = null;

    /**
     * Fixed per instance: neither the constructor nor any method here alters it.
     */
    @SerializedName("action")
    @Expose
    private String action = "updateSkladItem";

    /**
     * Set once in the constructor and lacking accessors; as a primitive it is always written, 0
     * included.
     */
    @SerializedName("id")
    @Expose
    private int id;


    /**
     * Copies the arguments straight to the fields, after the base constructor has read hwid and
     * licence from preferences.
     */
    public UpdateStorageItemEntity(int id, String nazev, String plu, String ean, String id_mj, String id_dph, String typ) {

        this.id=id;
        this.nazev = nazev;
        this.plu = plu;
        this.ean = ean;
        this.id_mj = id_mj;
        this.id_dph = id_dph;
        this.typ = typ;
    }

    public String getNazev() {
        return nazev;
    }

    public void setNazev(String nazev) {
        this.nazev = nazev;
    }

    public String getPlu() {
        return plu;
    }

    public void setPlu(String plu) {
        this.plu = plu;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getId_mj() {
        return id_mj;
    }

    public void setId_mj(String id_mj) {
        this.id_mj = id_mj;
    }

    public String getId_dph() {
        return id_dph;
    }

    public void setId_dph(String id_dph) {
        this.id_dph = id_dph;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

}
