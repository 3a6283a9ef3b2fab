package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the customers cloud to getCustomer (CustomerGetRequest): one customer with the fields
 * CreateOrUpdateCustomersRequest sends, the credit and group as text, and the addresses and phones.
 */
public class GetCustomerResponse extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("jmeno")
    private String jmeno;

    @Expose
    @SerializedName("prijmeni")
    private String prijmeni;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Date of birth; CreateOrUpdateCustomersRequest sends it as "datum_narozani", so both names
     * are read.
     */
    @Expose
    @SerializedName(value = "datum_narozeni", alternate = {"datum_narozani"})
    private String datumNarozeni;

    @Expose
    @SerializedName("ic")
    private String ic;

    @Expose
    @SerializedName("dic")
    private String dic;

    @Expose
    @SerializedName("kredit")
    private String kredit;

    /**
     * Photo as sent, empty when the customer has none.
     */
    @Expose
    @SerializedName("foto")
    private String foto = "";

    @Expose
    @SerializedName("poznamka")
    private String poznamka;

    @Expose
    @SerializedName("id_skupina")
    private String idSkupina;

    @Expose
    @SerializedName("adresy")
    private List<Adresy> adresy = new ArrayList<>();

    @Expose
    @SerializedName("telefony")
    private List<Telefony> telefony = new ArrayList<>();

    public String getJmeno() {
        return jmeno;
    }

    public String getPrijmeni() {
        return prijmeni;
    }

    public String getEmail() {
        return email;
    }

    public String getDatumNarozeni() {
        return datumNarozeni;
    }

    public String getIc() {
        return ic;
    }

    public String getDic() {
        return dic;
    }

    public String getKredit() {
        return kredit;
    }

    public String getFoto() {
        return foto;
    }

    public String getPoznamka() {
        return poznamka;
    }

    public String getIdSkupina() {
        return idSkupina;
    }

    public List<Adresy> getAdresy() {
        return adresy;
    }

    public List<Telefony> getTelefony() {
        return telefony;
    }
}
