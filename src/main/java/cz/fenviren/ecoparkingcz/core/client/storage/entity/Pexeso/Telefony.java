package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One phone number of a customer in the customers cloud (getCustomer); hlavni is "1" for the
 * main one.
 */
public class Telefony implements Serializable {

    @Expose
    @SerializedName("telefon")
    private String telefon;

    @Expose
    @SerializedName("hlavni")
    private String hlavni;

    public String getTelefon() {
        return telefon;
    }

    public String getHlavni() {
        return hlavni;
    }
}
