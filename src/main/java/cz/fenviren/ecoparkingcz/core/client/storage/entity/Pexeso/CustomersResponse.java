package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One customer in the customers cloud's list (getCustomers): cloud id, first name, surname and
 * e-mail.
 */
public class CustomersResponse implements Serializable {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("jmeno")
    private String jmeno;

    @Expose
    @SerializedName("prijmeni")
    private String prijmeni;

    @Expose
    @SerializedName("email")
    private String email;

    public Integer getId() {
        return id;
    }

    public String getJmeno() {
        return jmeno;
    }

    public String getPrijmeni() {
        return prijmeni;
    }

    public String getEmail() {
        return email;
    }
}
