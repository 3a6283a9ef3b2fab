/*
 * Describes a customer card linked to a customer through zakaznik_id, stored through ORMLite and
 * exposed to Gson. It is Parcelable: writeToParcel and the Parcel constructor handle ten fields in
 * one shared order, with booleans packed as single bytes. getHashFB and putFB convert the card to
 * and from a string-keyed map. The card number is held in the cardNumber string. The int
 * cislo_karty is stored, parcelled and written to the map, but no getter or setter reaches it, and
 * the accessors named after it work on cardNumber instead.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Zakaznik_karta implements Parcelable {
    /**
     * Holds the text of the zakaznik_id column name used by the annotation below.
     */
    public static String ZAKAZNIKID = "zakaznik_id";
    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    @Expose
    @DatabaseField(generatedId = false, columnName = "id_cp", defaultValue = "-1", allowGeneratedIdInsert = false)
    private int idCp;
    @Expose
    @DatabaseField(generatedId = false, columnName = "zakaznik_id", defaultValue = "-1", allowGeneratedIdInsert = false)
    private int zakaznik_id;
    @Expose
    @DatabaseField(generatedId = false, columnName = "cislo_karty", defaultValue = "-1", allowGeneratedIdInsert = false)
    private int cislo_karty;
    @Expose
    @DatabaseField(generatedId = false, columnName = "cardNumber", defaultValue = "", allowGeneratedIdInsert = false)
    private String cardNumber;
    @Expose
    @DatabaseField(generatedId = false, columnName = "aktivace", defaultValue = "-1", allowGeneratedIdInsert = false)
    private String aktivace;
    @Expose
    @DatabaseField(generatedId = false, columnName = "platna", defaultValue = "-1", allowGeneratedIdInsert = false)
    private boolean platna;

    @Expose
    @DatabaseField(generatedId = false, columnName = "discount", defaultValue = "-1", allowGeneratedIdInsert = false)
    private int discount;

    @Expose
    @DatabaseField(generatedId = false, columnName = "progressive_discount", defaultValue = "0", allowGeneratedIdInsert = false)
    private boolean progressive_discount;

    @Expose
    @DatabaseField(generatedId = false, columnName = "id_type", allowGeneratedIdInsert = false, defaultValue = "0")
    private int id_type;

    public Zakaznik_karta() {
    }

    /**
     * Reads in the same order writeToParcel writes; platna and progressive_discount come back true
     * for any nonzero byte.
     */
    protected Zakaznik_karta(Parcel in) {
        this.id = in.readInt();
        this.zakaznik_id = in.readInt();
        this.aktivace = in.readString();
        this.cislo_karty = in.readInt();
        this.idCp = in.readInt();
        this.cardNumber = in.readString();
        this.platna = in.readByte() != 0;
        this.discount = in.readInt();
        this.progressive_discount = in.readByte() != 0;
        this.id_type = in.readInt();
    }

    public static final Parcelable.Creator<Zakaznik_karta> CREATOR = new Parcelable.Creator<Zakaznik_karta>() {
        @Override
        public Zakaznik_karta createFromParcel(Parcel source) {
            return new Zakaznik_karta(source);
        }

        @Override
        public Zakaznik_karta[] newArray(int size) {
            return new Zakaznik_karta[size];
        }
    };

    /**
     * Omits idCp and cardNumber, so two cards that differ only in those print the same.
     */
    @Override
    public String toString() {
        return "Zakaznik_karta{" +
                "id=" + id +
                ", zakaznik_id=" + zakaznik_id +
                ", cislo_karty=" + cislo_karty +
                ", aktivace='" + aktivace + '\'' +
                ", platna=" + platna +
                ", discount=" + discount +
                ", progressive_discount=" + progressive_discount +
                ", id_type=" + id_type +
                '}';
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

    /**
     * Returns the cardNumber string, not the int cislo_karty field, despite the method name.
     */
    public String getCislo_karty() {
        return cardNumber;
    }

    /**
     * Writes cardNumber; putFB routes the cardNumber map key through here.
     */
    public void setCislo_karty(String cislo_karty) {
        this.cardNumber = cislo_karty;
    }

    public String getAktivace() {
        return aktivace;
    }

    public void setAktivace(String aktivace) {
        this.aktivace = aktivace;
    }

    public boolean getPlatna() {
        return platna;
    }

    public void setPlatna(boolean platna) {
        this.platna = platna;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean getProgressive_discount() {
        return progressive_discount;
    }

    public void setProgressive_discount(boolean progressive_discount) {
        this.progressive_discount = progressive_discount;
    }

    public int getId_type() {
        return id_type;
    }

    public void setId_type(int id_type) {
        this.id_type = id_type;
    }

    public int getIdCp() {
        return idCp;
    }

    public void setIdCp(int idCp) {
        this.idCp = idCp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order: id, zakaznik_id, aktivace, cislo_karty, idCp,
        // cardNumber, platna, discount, progressive_discount, id_type. Anything
        // reading this parcel must read them back in the same order.
        dest.writeInt(this.id);
        dest.writeInt(this.zakaznik_id);
        dest.writeString(this.aktivace);
        dest.writeInt(this.cislo_karty);
        dest.writeInt(this.idCp);
        dest.writeString(this.cardNumber);
        // Booleans go out as byte 1 or 0, and the Parcel constructor turns them back with a
        // nonzero test.
        dest.writeByte(this.platna ? (byte) 1 : (byte) 0);
        dest.writeInt(this.discount);
        dest.writeByte(this.progressive_discount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.id_type);
    }

    /**
     * Returns a new map with every persisted field plus an update time in milliseconds. Both
     * cislo_karty and cardNumber are written, and whole numbers go in as Integer.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> result = new HashMap<>();

        result.put("id", this.id);
        result.put("idCp", this.idCp);
        result.put("zakaznik_id", this.zakaznik_id);
        result.put("cislo_karty", this.cislo_karty);
        result.put("cardNumber", this.cardNumber);
        result.put("aktivace", this.aktivace);
        result.put("platna", this.platna);
        result.put("discount", this.discount);
        result.put("progressive_discount", this.progressive_discount);
        result.put("id_type", this.id_type);
        result.put("update", new Date().getTime());

        return result;
    }

    /**
     * Sets fields from recognised keys and returns this. There is no case for cislo_karty, so that
     * key and update are skipped, while cardNumber feeds setCislo_karty. Whole numbers must be
     * Long and the two flags Boolean, or the cast throws ClassCastException; a null flag fails on
     * unboxing with NullPointerException.
     */
    public Zakaznik_karta putFB(Map<String, Object> data) {
        for (String key : data.keySet()) {
            switch (key) {
                case "id":
                    // intValue drops the high bits, so a Long of 4294967297 becomes id 1.
                    this.setId(((Long) data.get(key)).intValue());
                    break;
                case "idCp":
                    this.setIdCp(((Long) data.get(key)).intValue());
                    break;
                case "zakaznik_id":
                    this.setZakaznik_id(((Long) data.get(key)).intValue());
                    break;
                case "cardNumber":
                    this.setCislo_karty((String) data.get(key));
                    break;
                case "aktivace":
                    this.setAktivace((String) data.get(key));
                    break;
                case "platna":
                    this.setPlatna((Boolean) data.get(key));
                    break;
                case "discount":
                    this.setDiscount(((Long) data.get(key)).intValue());
                    break;
                case "progressive_discount":
                    this.setProgressive_discount((Boolean) data.get(key));
                    break;
                case "id_type":
                    this.setId_type(((Long) data.get(key)).intValue());
                    break;

            }
        }

        return this;
    }
}
