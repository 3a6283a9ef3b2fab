package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Address of a customer (Zakaznik), stored through ORMLite; a customer may have several and one
 * of them is the main one (hlavni). Serializable because the customer carries its addresses when it
 * is passed between screens.
 */
public class Zakaznik_adresa implements Serializable {
    /**
     * Name of the column that links an address to its customer.
     */
    public static String ZAKAZNIKID = "zakaznik_id";

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(columnName = "zakaznik_id", defaultValue = "-1", index = true)
    private int zakaznik_id = -1;

    /**
     * Street
     */
    @Expose
    @DatabaseField
    private String ulice;

    /**
     * Land-registry number (cislo popisne)
     */
    @Expose
    @DatabaseField
    private String cp;

    /**
     * House number (cislo orientacni)
     */
    @Expose
    @DatabaseField
    private String co;

    /**
     * Town
     */
    @Expose
    @DatabaseField
    private String obec;

    /**
     * Postcode
     */
    @Expose
    @DatabaseField
    private String psc;

    /**
     * Main address of the customer
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private boolean hlavni;

    public Zakaznik_adresa() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZakaznik_id() {
        return zakaznik_id;
    }

    public void setZakaznik_id(int zakaznik_id) {
        this.zakaznik_id = zakaznik_id;
    }

    public String getUlice() {
        return ulice;
    }

    public void setUlice(String ulice) {
        this.ulice = ulice;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getCo() {
        return co;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public String getObec() {
        return obec;
    }

    public void setObec(String obec) {
        this.obec = obec;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public boolean getHlavni() {
        return hlavni;
    }

    public void setHlavni(boolean hlavni) {
        this.hlavni = hlavni;
    }
}
