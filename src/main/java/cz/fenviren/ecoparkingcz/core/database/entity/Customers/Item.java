/*
 * Holds one item row tied to a customer by zakaznik_id. It is mapped to a database table through
 * ORMLite field annotations and exposed to Gson through @Expose. It travels between Android
 * components as a Parcelable, where writeToParcel and the Parcel constructor must handle the
 * eleven fields in the same order. getHashFB and putFB convert some of the fields to and from a
 * string-keyed map, so a map round trip keeps only id, name, date and zakaznik_id. The date is
 * kept as a string: setDate(Date) stores epoch milliseconds, which getDateD parses back.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Item implements Parcelable {

    /**
     * Same text as the column name ORMLite derives from the zakaznik_id field, which sets no
     * explicit columnName.
     */
    public static String ZAKAZNIK_ID = "zakaznik_id";

    /**
     * Assigned by the database on insert, so an Item built with the no-arg constructor has id 0
     * until it is stored.
     */
    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;
    /**
     * An ordinary, non-generated column whose database default is -1.
     */
    @Expose
    @DatabaseField(generatedId = false, columnName = "pli_id", allowGeneratedIdInsert = false, defaultValue = "-1")
    private int pli_id;
    @Expose
    @DatabaseField
    private String name;
    @Expose
    @DatabaseField
    private double price;
    @Expose
    @DatabaseField
    private ColorPalette color;
    @Expose
    @DatabaseField
    private double count;
    @Expose
    @DatabaseField
    private int zakaznik_id;
    /**
     * Kept as text. setDate(Date) writes epoch milliseconds, setDate(String) stores whatever it is
     * given, and getDateD only works on the first form.
     */
    @Expose
    @DatabaseField
    private String date;

    @Expose
    @DatabaseField(defaultValue = "0.0")
    private double last_count;

    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    @Expose
    private int halfPriceNumberLast;
    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
    private int halfPriceNumber;

    public Item() {
        super();
    }

    /**
     * Reads the parcel in exactly the order writeToParcel writes it: color comes back through
     * readSerializable, and the two half-price counts come last. Adding or moving a field
     * therefore means changing both methods together.
     */
    protected Item(Parcel in) {
        this.id = in.readInt();
        this.pli_id = in.readInt();
        this.name = in.readString();
        this.price = in.readDouble();
        this.count = in.readDouble();
        this.zakaznik_id = in.readInt();
        this.date = in.readString();
        this.last_count = in.readDouble();
        this.color = (ColorPalette) in.readSerializable();
        this.halfPriceNumber = in.readInt();
        this.halfPriceNumberLast = in.readInt();
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order: id, pli_id, name, price, count, zakaznik_id, date,
        // last_count, color, halfPriceNumber, halfPriceNumberLast. Anything reading this parcel
        // must read them back in the same order.
        dest.writeInt(this.id);
        dest.writeInt(this.pli_id);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeDouble(this.count);
        dest.writeInt(this.zakaznik_id);
        dest.writeString(this.date);
        dest.writeDouble(this.last_count);
        dest.writeSerializable(this.color);
        dest.writeInt(this.halfPriceNumber);
        dest.writeInt(this.halfPriceNumberLast);
    }

    public int getHalfPriceNumberLast() {
        return halfPriceNumberLast;
    }

    public void setHalfPriceNumberLast(int halfPriceNumberLast) {
        this.halfPriceNumberLast = halfPriceNumberLast;
    }

    public int getHalfPriceNumber() {
        return halfPriceNumber;
    }

    public void setHalfPriceNumber(int halfPriceNumber) {
        this.halfPriceNumber = halfPriceNumber;
    }

    public String getDate() {
        return date;
    }

    /**
     * Example: a Date at epoch millisecond 1000 becomes the string "1000". A null Date throws
     * NullPointerException here.
     */
    public void setDate(Date date) {
        this.date = String.valueOf(date.getTime());
    }

    // date is stored as epoch milliseconds in string form
    public Date getDateD() {
        // Long.parseLong throws NumberFormatException when date is null or holds anything other
        // than a plain long. This includes a value given through setDate(String) in another
        // format, such as "2020-01-01".
        return new Date(Long.parseLong(date));
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPli_id() {
        return pli_id;
    }

    public void setPli_id(int pli_id) {
        this.pli_id = pli_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public ColorPalette getColor() {
        return color;
    }

    public void setColor(ColorPalette color) {
        this.color = color;
    }

    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }

    public int getZakaznik_id() {
        return zakaznik_id;
    }

    public void setZakaznik_id(int zakaznik_id) {
        this.zakaznik_id = zakaznik_id;
    }

    public double getLast_count() {
        return last_count;
    }

    public void setLast_count(double last_count) {
        this.last_count = last_count;
    }

    /**
     * Returns a fresh map on each call with only id, name, zakaznik_id, date and an update stamp
     * of the current time in milliseconds. price, both counts, color, pli_id and the half-price
     * numbers are not included, so they cannot survive a round trip through this map and putFB.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> result = new HashMap<>();

        result.put("id", this.id);
        result.put("name", this.name);
        result.put("update", new Date().getTime());
        result.put("zakaznik_id", this.zakaznik_id);
        result.put("date", this.date);

        return result;
    }

    /**
     * Copies each recognised key onto this Item and returns this for chaining. Keys without a
     * case, such as update, are ignored, and fields whose key is absent keep their current values.
     */
    public Item putFB(Map<String, Object> data) {
        for (String key : data.keySet()) {
            switch (key) {
                case "id":
                    // Numeric values must arrive as Long; an Integer or Double here throws
                    // ClassCastException. intValue keeps only the low 32 bits, so a Long beyond
                    // int range wraps.
                    this.setId(((Long) data.get(key)).intValue());
                    break;
                case "name":
                    // String.valueOf turns a null value into the text "null" rather than a null
                    // name; the date case behaves the same way.
                    this.setName(String.valueOf(data.get(key)));
                    break;
                case "date":
                    this.setDate(String.valueOf(data.get(key)));
                    break;
                case "zakaznik_id":
                    this.setZakaznik_id(((Long) data.get(key)).intValue());
                    break;
            }
        }

        return this;
    }
}
