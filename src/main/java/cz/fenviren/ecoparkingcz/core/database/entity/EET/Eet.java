package cz.fenviren.ecoparkingcz.core.database.entity.EET;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table row for one EET (electronic registration of sales) message: the signed SOAP
 * envelope as sent, its UUID, the sums of the sale by VAT rate and, for sales made under another
 * taxpayer, that taxpayer's DIC and certificate. Rows not yet accepted (odeslano false) are sent
 * again later.
 */
@DatabaseTable
public class Eet implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    /**
     * UUID of the message, the key the answer refers to
     */
    @Expose
    @DatabaseField(columnName = "UUID", index = true)
    private String UUID;

    /**
     * Signed SOAP envelope
     */
    @Expose
    @DatabaseField(width = 100000)
    private String envelope;

    /**
     * Time of the sale as sent, "yyyy-MM-dd'T'HH:mm:ssXXX"
     */
    @Expose
    @DatabaseField
    private String dateSended;

    /**
     * Time the message was made, same format
     */
    @Expose
    @DatabaseField
    private String dateOfCreted;

    /**
     * Serial number of the receipt
     */
    @Expose
    @DatabaseField
    private String cUctenky;

    /**
     * Total of the sale
     */
    @Expose
    @DatabaseField
    private Double total;

    /**
     * Part of the sale without VAT
     */
    @Expose
    @DatabaseField
    private Double vat0base;

    @Expose
    @DatabaseField
    private Double vat1base;

    @Expose
    @DatabaseField
    private Double vat1;

    @Expose
    @DatabaseField
    private Double vat2base;

    @Expose
    @DatabaseField
    private Double vat2;

    @Expose
    @DatabaseField
    private Double vat3base;

    @Expose
    @DatabaseField
    private Double vat3;

    /**
     * DIC of the taxpayer
     */
    @Expose
    @DatabaseField
    private String dic;

    /**
     * DIC of the taxpayer who authorised the sale
     */
    @Expose
    @DatabaseField
    private String dicpov;

    /**
     * Password of the certificate used for signing
     */
    @Expose
    @DatabaseField
    private String heslo;

    /**
     * Path of the certificate used for signing
     */
    @Expose
    @DatabaseField
    private String way;

    /**
     * Whether the answer with the FIK came back
     */
    @Expose
    @DatabaseField(columnName = "odeslano", index = true)
    private boolean odeslano;

    @Expose
    @DatabaseField
    private boolean canonizovano;

    public Eet() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getEnvelope() {
        return envelope;
    }

    public void setEnvelope(String envelope) {
        this.envelope = envelope;
    }

    public String getDateSended() {
        return dateSended;
    }

    public void setDateSended(String dateSended) {
        this.dateSended = dateSended;
    }

    public void setDateOfCreted(String dateOfCreted) {
        this.dateOfCreted = dateOfCreted;
    }

    public String getcUctenky() {
        return cUctenky;
    }

    public void setcUctenky(String cUctenky) {
        this.cUctenky = cUctenky;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getVat0base() {
        return vat0base;
    }

    public void setVat0base(Double vat0base) {
        this.vat0base = vat0base;
    }

    public Double getVat1base() {
        return vat1base;
    }

    public void setVat1base(Double vat1base) {
        this.vat1base = vat1base;
    }

    public Double getVat1() {
        return vat1;
    }

    public void setVat1(Double vat1) {
        this.vat1 = vat1;
    }

    public Double getVat2base() {
        return vat2base;
    }

    public void setVat2base(Double vat2base) {
        this.vat2base = vat2base;
    }

    public Double getVat2() {
        return vat2;
    }

    public void setVat2(Double vat2) {
        this.vat2 = vat2;
    }

    public Double getVat3base() {
        return vat3base;
    }

    public void setVat3base(Double vat3base) {
        this.vat3base = vat3base;
    }

    public Double getVat3() {
        return vat3;
    }

    public void setVat3(Double vat3) {
        this.vat3 = vat3;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getDicpov() {
        return dicpov;
    }

    public void setDicpov(String dicpov) {
        this.dicpov = dicpov;
    }

    public String getHeslo() {
        return heslo;
    }

    public void setHeslo(String heslo) {
        this.heslo = heslo;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public void setOdeslano(boolean odeslano) {
        this.odeslano = odeslano;
    }

    public void setCanonizovano(boolean canonizovano) {
        this.canonizovano = canonizovano;
    }
}
