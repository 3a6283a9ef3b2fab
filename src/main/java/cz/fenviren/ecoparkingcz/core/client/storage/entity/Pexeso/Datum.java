package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One printer offer of the e-shop (GetEshopRequest): name, picture url without scheme, price and
 * rent price without VAT and the VAT rate (as text), two headings with their texts, and the shop
 * page.
 */
public class Datum implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("picture_url")
    private String pictureUrl;

    @Expose
    @SerializedName("price")
    private String price;

    @Expose
    @SerializedName("rent_price")
    private String rentPrice;

    @Expose
    @SerializedName("tax")
    private String tax;

    @Expose
    @SerializedName("nadpis1")
    private String nadpis1;

    @Expose
    @SerializedName("text1")
    private String text1;

    @Expose
    @SerializedName("nadpis2")
    private String nadpis2;

    @Expose
    @SerializedName("text2")
    private String text2;

    @Expose
    @SerializedName("url")
    private String url;

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPrice() {
        return price;
    }

    public String getRentPrice() {
        return rentPrice;
    }

    public String getTax() {
        return tax;
    }

    public String getNadpis1() {
        return nadpis1;
    }

    public String getText1() {
        return text1;
    }

    public String getNadpis2() {
        return nadpis2;
    }

    public String getText2() {
        return text2;
    }

    public String getUrl() {
        return url;
    }
}
