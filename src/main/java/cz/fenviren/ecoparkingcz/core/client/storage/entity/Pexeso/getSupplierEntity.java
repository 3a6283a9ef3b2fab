package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Firm found in the ARES register by its IC (getSupplierParser reads the XML): name, street with
 * number, postal code, town, and the error text ARES gave (null when none).
 */
public class getSupplierEntity extends BaseAPICallEntity implements Serializable {

    private String name;

    private String adress;

    private String psc;

    private String city;

    private String error;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getPsc() {
        return psc;
    }

    public void setPsc(String psc) {
        this.psc = psc;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
