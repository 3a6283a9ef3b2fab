package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address of a customer in the customers cloud (getCustomer), with the same fields as the
 * addresses CreateOrUpdateCustomersRequest sends; hlavni is "1" for the main one.
 */
public class Adresy implements Serializable {

    @Expose
    @SerializedName("ulice")
    private String ulice;

    @Expose
    @SerializedName("co")
    private String co;

    @Expose
    @SerializedName("cp")
    private String cp;

    @Expose
    @SerializedName("obec")
    private String obec;

    @Expose
    @SerializedName("psc")
    private String psc;

    @Expose
    @SerializedName("hlavni")
    private String hlavni;

    public String getUlice() {
        return ulice;
    }

    public String getCo() {
        return co;
    }

    public String getCp() {
        return cp;
    }

    public String getObec() {
        return obec;
    }

    public String getPsc() {
        return psc;
    }

    public String getHlavni() {
        return hlavni;
    }
}
