package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Phone number of a customer (Zakaznik), stored through ORMLite; one of them is the main one
 * (hlavni). Serializable because the customer carries its numbers when it is passed between
 * screens.
 */
public class Zakaznik_telefon implements Serializable {
    /**
     * Names of the columns that link a number to its customer and hold the number.
     */
    public static String ZAKAZNIKID = "zakaznik_id";
    public static String TELEFON = "telefon";

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(columnName = "zakaznik_id", defaultValue = "-1", index = true)
    private int zakaznik_id = -1;

    @Expose
    @DatabaseField(columnName = "telefon")
    private String telefon;

    /**
     * Main number of the customer
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private boolean hlavni;

    public Zakaznik_telefon() {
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

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public boolean getHlavni() {
        return hlavni;
    }

    public void setHlavni(boolean hlavni) {
        this.hlavni = hlavni;
    }
}
