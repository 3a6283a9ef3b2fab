/*
 * Request body for adding a storage item: six string attributes and an int id come from the
 * constructor, and the base class supplies hwid and licence. Gson writes all of it, with the fixed
 * "addSkladItem" action, as one JSON object.
 */
package cz.fenviren.ecoparkingcz.core.Entity.CP.Sklad;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.Entity.CP.BaseCPEntity;

import java.io.Serializable;

public class AddStorageItemEntity extends BaseCPEntity implements Serializable {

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
     * These ids are strings, not ints, so callers pass them already as text and Gson writes them
     * as JSON strings.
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
     * No getter or setter exists for action or id, so their values come only from this initializer
     * and the constructor.
     */
    @SerializedName("action")
    @Expose
    private String action = "addSkladItem";

    @SerializedName("id")
    @Expose
    private int id;


    /**
     * Any string argument may be null; under default Gson settings such fields are dropped from
     * the output instead of being sent as null.
     */
    public AddStorageItemEntity(int id,String nazev, String plu, String ean, String id_mj, String id_dph, String typ) {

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
