/*
 * Request body for changing an existing price list item, with the same fields as the add request.
 * The inherited constructor fills hwid and licence, and Gson emits all fields, including the
 * inherited ones, as a single JSON object tagged by "action".
 */
package cz.fenviren.ecoparkingcz.core.Entity.CP.Cenik;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.Entity.CP.BaseCPEntity;

import java.io.Serializable;
import java.math.BigDecimal;

public class UpdatePLIItemEntity extends BaseCPEntity implements Serializable {

    /**
     * Defaults to "updatePriceListItem" for every instance; the constructor leaves it untouched,
     * so only setAction can change it.
     */
    @SerializedName("action")
    @Expose
    private String action = "updatePriceListItem";
    @SerializedName("name")
    @Expose
    private String name = null;
    @SerializedName("plu")
    @Expose
    private String plu = null;
    @SerializedName("ean")
    @Expose
    private String ean = null;
    /**
     * Held as BigDecimal so the exact decimal value is sent; a null price is omitted under default
     * Gson settings rather than written as null.
     */
    @SerializedName("price")
    @Expose
    private BigDecimal price = null;
    /**
     * Set from the constructor; as an int it is always written, 0 included, even when Gson skips
     * null fields.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("vat_id")
    @Expose
    private int vat_id;

    @SerializedName("unit_id")
    @Expose
    private String unit_id;

    @SerializedName("group_id")
    @Expose
    private int group_id;

    @SerializedName("mix_id")
    @Expose
    private int mix_id;

    /**
     * Copies each argument into its field after the base constructor has already read hwid and
     * licence; no value is checked or converted.
     */
    public UpdatePLIItemEntity(int id, String name, String plu, String ean, BigDecimal price, int vat_id, String unit_id, int group_id, int mix_id) {

        this.id = id;
        this.name = name;
        this.plu = plu;
        this.ean = ean;
        this.price = price;
        this.vat_id = vat_id;
        this.unit_id = unit_id;
        this.group_id=group_id;
        this.mix_id=mix_id;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getVat_id() {
        return vat_id;
    }

    public void setVat_id(int vat_id) {
        this.vat_id = vat_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getMix_id() {
        return mix_id;
    }

    public void setMix_id(int mix_id) {
        this.mix_id = mix_id;
    }

}
