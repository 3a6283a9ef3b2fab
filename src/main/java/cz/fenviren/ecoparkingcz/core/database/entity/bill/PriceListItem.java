/*
 * Holds one price-list item as an ORMLite table row that is also a Gson model, an Android
 * Parcelable and the source of a key-value map built by getHashFB. Items come from the Builder,
 * which routes every value through the setters, or from the double-based constructor, which sets
 * some defaults of its own; ORMLite uses the public no-argument constructor. writeToParcel and the
 * private Parcel constructor must keep the same field order. isVisible combines the day flags in
 * mDny with the per-day time windows in mTimeFrom and mTimeTo to decide whether an item that is
 * limited to certain days shows right now.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@DatabaseTable
public class PriceListItem extends DBTable implements Parcelable {
    /**
     * Column names for building queries; each matches the columnName on its field, and
     * SPECIAL_PRICE matches mSpecialPriceOn because ORMLite uses the field name when no columnName
     * is set.
     */
    public static final String ID = "id";
    public static final String GROUP_ID = "group";
    public static final String NEGATIVE = "negative";
    public static final String ACTIVE = "mActive";
    public static final String BEST_SELLERS = "mBestSellers";
    public static final String DEPEND_PRICE = "mDependPrice";
    public static final String SPECIAL_PRICE = "mSpecialPriceOn";
    public static final int DEFAULT_GROUP_ID = -1;
    /**
     * Special price that marks an item priced on request, which isPriceOnDemand compares against
     * mPrice; it is built from a string, so its scale is 0.
     */
    public static final BigDecimal PRICE_ON_REQUEST = new BigDecimal(String.valueOf(Integer.MAX_VALUE));

    /**
     * Android looks up this static CREATOR to rebuild items from a Parcel, and it hands each one
     * to the private Parcel constructor.
     */
    public static final Parcelable.Creator<PriceListItem> CREATOR = new Parcelable.Creator<PriceListItem>() {
        public PriceListItem createFromParcel(Parcel in) {
            return new PriceListItem(in);
        }

        public PriceListItem[] newArray(int size) {
            return new PriceListItem[size];
        }
    };

    /**
     * ORMLite generates this on insert, while allowGeneratedIdInsert still lets a row be saved
     * with an id set beforehand, as the Builder's itemID does.
     */
    @Expose
    @SerializedName("mID")
    @DatabaseField(generatedId = true, columnName = "id", allowGeneratedIdInsert = true, index = true)
    private int mId;

    @DatabaseField(columnName = "menu")
    private boolean menu;

    @Expose
    @SerializedName("mGroupID")
    @DatabaseField(columnName = "group", index = true)
    private int mGroupID;

    public void setGastro(boolean gastro) {
        this.gastro = gastro;
    }

    @Expose
    @SerializedName("mVatID")
    @DatabaseField(index = true)
    private int mVatID;

    @DatabaseField(columnName = "idBox")
    private int idBox;

    public int getIdBox() {
        try {
            return idBox;
        } catch (Exception e) {
            return -1;
        }
    }

    public void setIdBox(int idBox) {
        this.idBox = idBox;
    }

    public boolean isBox() {
        try {
            return box;
        } catch (Exception e) {
            box = false;
            return box;
        }
    }

    public void setBox(boolean box) {
        this.box = box;
    }

    public boolean isMenu() {
        try {
            return menu;
        } catch (Exception e) {
            menu = false;
            return menu;
        }
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    @Expose
    @SerializedName("mVat")
    @DatabaseField
    private double mVat;

    public String getPlu() {
        return plu;
    }
    /**
     * Stores what normalizePlu returns, so plu can become null even though the column default is "0".
     */
    public void setPlu(String plu) {
        this.plu = normalizePlu(plu);
    }

    /**
     * Turns a PLU string by its length. 1 to 3 characters get leading zeros up to 4, exactly 4 are kept,
     * and any other length, including empty, gives null. For example, "7" becomes "0007" and
     * "12345" becomes null. A null argument throws NullPointerException.
     */
    private String normalizePlu(String s) {
        switch (s.length()) {
            case 1:
                s = "000" + s;
                break;
            case 2:
                s = "00" + s;
                break;
            case 3:
                s = "0" + s;
                break;
            case 4:
                break;
            default:
                s = null;
                break;
        }
        return s;
    }

    @Expose
    @DatabaseField(defaultValue = "0",dataType = DataType.STRING)
    private String plu;

    public boolean isEet() {
        try {
            return eet;
        } catch (Exception e) {
            this.eet = true;
            AppStorage.PriceListItemHandler.update(this);
            return eet;
        }
    }

    public int getTurnoverGroupId() {
        return turnoverGroupId;
    }

    public void setTurnoverGroupId(int turnoverGroupId) {
        this.turnoverGroupId = turnoverGroupId;
    }

    @Expose
    @SerializedName("mName")
    @DatabaseField
    private String mNameOnBill;

    public void setEet(boolean eet) {
        this.eet = eet;
    }

    /**
     * The column defaults to 1, but an object built in Java starts with false until setEet is
     * called, because neither constructor nor the Builder sets it.
     */
    @DatabaseField(defaultValue = "1", columnName = "eet")
    private boolean eet;

    @SerializedName("mDiscountable")
    @DatabaseField(defaultValue = "1")
    private boolean mDiscountable;

    @SerializedName("mSpecialPriceOn")
    @DatabaseField(defaultValue = "0")
    private boolean mSpecialPriceOn;

    /**
     * Kept apart from mPrice, with mSpecialPriceOn telling whether it applies; getHashFB needs it
     * to be non-null.
     */
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mSpecialPrice;

    @Expose
    @SerializedName("mPrint")
    @DatabaseField(defaultValue = "1")
    private boolean mPrint;

    @DatabaseField(defaultValue = "1", columnName = "mActive", index = true)
    private boolean mActive;

    /**
     * Stored as BIG_DECIMAL; a value equal to PRICE_ON_REQUEST means the price is on request
     * rather than an amount.
     */
    @Expose
    @SerializedName("mPrice")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mPrice;

    /**
     * The column defaults to 1, while the double-based constructor sets false and the Builder
     * passes its own flag, which stays false unless negative(true) is called.
     */
    @DatabaseField(defaultValue = "1", columnName = "negative")
    private boolean mNegative;

    /*                          DODATECNA POLE                                  */

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int screenID;

    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int turnoverGroupId;

    @Expose
    @DatabaseField
    private String mNameOnScreen;

    @DatabaseField
    private String mAlergens;

    @Expose
    @SerializedName("mEAN")
    @DatabaseField(defaultValue = "", index = true)
    private String mEAN;

    /**
     * When true, isVisible hides the item outside the days flagged in mDny and the time windows in
     * mTimeFrom and mTimeTo.
     */
    @DatabaseField(defaultValue = "0", columnName = "mOnlyInDays")
    private boolean mOnlyInDays;

    /**
     * Holds seven colon-separated flags, Monday first, and isVisible treats an entry of "1" as an
     * enabled day; for example "1:1:1:1:1:0:0" enables weekdays only.
     */
    @DatabaseField
    private String mDny;

    @DatabaseField(columnName = "box")
    private boolean box;

    @DatabaseField(columnName = "gastro")
    private boolean gastro;

    public int getScreenID() {
        return screenID;
    }

    public void setScreenID(int screenID) {
        this.screenID = screenID;
    }

    /**
     * Holds one HH:mm start per weekday, comma-separated and Monday first; the entry at a day's
     * index pairs with the same index in mTimeTo.
     */
    @DatabaseField(defaultValue = "00:01,00:01,00:01,00:01,00:01,00:01,00:01", columnName = "mTimeFrom")
    private String mTimeFrom;

    @DatabaseField(defaultValue = "23:59,23:59,23:59,23:59,23:59,23:59,23:59", columnName = "mTimeTo")
    private String mTimeTo;

    @DatabaseField(columnName = "mBestSellers", index = true)
    private boolean mBestSellers;


    public boolean isMbestSellers() {
        return mBestSellers;
    }

    public void setMbestSellers(boolean mBestSellers) {
        this.mBestSellers = mBestSellers;
    }

    @DatabaseField(columnName = "mDependPrice")
    private boolean mDependPrice;

    public boolean ismOnlyInDays() {
        return mOnlyInDays;
    }

    public void setmOnlyInDays(boolean mOnlyInDays) {
        this.mOnlyInDays = mOnlyInDays;
    }

    public String getmDny() {
        return mDny;
    }

    public void setmDny(String mDny) {
        this.mDny = mDny;
    }

    public String getmTimeFrom() {
        return mTimeFrom;
    }

    public void setmTimeFrom(String mTimeFrom) {
        this.mTimeFrom = mTimeFrom;
    }

    public String getmTimeTo() {
        return mTimeTo;
    }

    public void setmTimeTo(String mTimeTo) {
        this.mTimeTo = mTimeTo;
    }

    public String getAlergens() {
        return mAlergens;
    }

    public void setAlergens(String mAlergens) {
        this.mAlergens = mAlergens;
    }

    public PriceListItem() {
        super();
    }

    /**
     * Copies each Builder value through the setters, so any boolean not set on the Builder stays
     * false, unlike the double-based constructor, which turns discountable, print and active on.
     */
    private PriceListItem(Builder builder) {
        setId(builder.itemID);
        setGroupID(builder.groupID);
        setVatID(builder.vatID);
        setNameOnBill(builder.name);
        setPrice(builder.price);
        setDiscountable(builder.discountable);
        setAppType(builder.appType);
        setSpecialPriceOn(builder.specialPriceOn);
        setSpecialPrice(builder.specialPrice);
        setPrint(builder.print);
        setActive(builder.active);
        setDeleted(builder.deleted);
        setNameOnScreen(builder.shortName);
        setNegative(builder.negative);
        setAlergens(builder.alergens);
        setEAN(builder.ean);
    }

    /**
     * Each double goes through String.valueOf before becoming a BigDecimal, so 0.1 becomes exactly
     * 0.1 instead of the long binary expansion that new BigDecimal(double) gives. Discountable,
     * print and active start true and negative starts false; the id stays 0 so ORMLite can
     * generate it.
     */
    public PriceListItem(int groupID, int vatID, String name, double price, boolean specialPriceOn,
                         double specialPrice, String ean, String alergens) {
        mGroupID = groupID;
        mVatID = vatID;
        mNameOnBill = name;
        mPrice = new BigDecimal(String.valueOf(price));
        mDiscountable = true;
        mSpecialPriceOn = specialPriceOn;
        mSpecialPrice = new BigDecimal(String.valueOf(specialPrice));
        mEAN = ean;
        mPrint = true;
        mActive = true;
        mNegative = false;
        mAlergens = alergens;
    }

    /**
     * Falls back to the bill name when the screen name is null or empty, and writes that name into
     * mNameOnScreen, so later calls, toString and writeToParcel all see the copied name.
     */
    public String getNameOnScreen() {
        if (mNameOnScreen == null || mNameOnScreen.isEmpty()) mNameOnScreen = mNameOnBill;
        return mNameOnScreen;
    }

    public boolean isNegative() {
        return mNegative;
    }

    public void setNegative(boolean negative) {
        mNegative = negative;
    }

    public void setNameOnScreen(String mNameOnScreen) {
        this.mNameOnScreen = mNameOnScreen;
    }

    public int getId() {
        return mId;
    }

    public void setId(int itemID) {
        this.mId = itemID;
    }

    public int getGroupID() {
        return mGroupID;
    }

    /**
     * Looks the group up through AppCache.GroupHandler on every call instead of holding a
     * reference, so the result follows whatever that cache holds for mGroupID.
     */
    public Group getGroup() {
        return AppCache.GroupHandler.getGroup(mGroupID);
    }

    public void setGroupID(int groupID) {
        this.mGroupID = groupID;
    }

    public int getVatID() {
        return mVatID;
    }

    public void setVatID(int vatID) {
        this.mVatID = vatID;
    }

    public double getVat() {
        return mVat;
    }

    public void setVat(double vat) {
        this.mVat = vat;
    }

    public String getNameOnBill() {
        return mNameOnBill;
    }

    public void setNameOnBill(String name) {
        this.mNameOnBill = name;
    }

    public BigDecimal getPrice() {
        return mPrice;
    }

    public void setPrice(BigDecimal price) {
        this.mPrice = price;
    }

    public String getEAN() {
        return mEAN;
    }

    public void setEAN(String ean) {
        this.mEAN = ean;
    }

    /**
     * INFO je zda na polozku muze byt aplikovana sleva
     */
    public boolean isDiscountable() {
        return mDiscountable;
    }

    public void setDiscountable(boolean discountable) {
        this.mDiscountable = discountable;
    }

    /**
     * INFORMACE je v priloziti specialni a aktivni cena
     */
    public boolean isSpecialPriceOn() {
        return mSpecialPriceOn;
    }

    public void setSpecialPriceOn(boolean specialPriceOn) {
        this.mSpecialPriceOn = specialPriceOn;
    }

    public BigDecimal getSpecialPrice() {
        return mSpecialPrice;
    }

    public void setSpecialPrice(BigDecimal specialPrice) {
        this.mSpecialPrice = specialPrice;
    }

    /**
     * INFORMACE je treba polozku tisknout
     */
    public boolean isPrint() {
        return mPrint;
    }

    public void setPrint(boolean print) {
        this.mPrint = print;
    }

    /**
     * INFORMACE je aktivni polozka
     */
    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    @Override
    public boolean isDeleted() {
        return mDeleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        this.mDeleted = deleted;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: the Parcel constructor reads the same fields in the same
     * order, so adding or moving a field must change both. Prices go as Serializable and booleans
     * as single bytes 1 or 0. Fields not written here, such as plu, eet, screenID and the day and
     * time settings, come back with Java defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(mId);
        parcel.writeInt(mGroupID);
        parcel.writeInt(mVatID);
        parcel.writeDouble(mVat);
        parcel.writeString(mNameOnBill);
        parcel.writeString(mNameOnScreen);
        parcel.writeSerializable(mPrice);
        parcel.writeString(mEAN);
        parcel.writeByte((byte) (mDiscountable ? 1 : 0));
        parcel.writeByte((byte) (mSpecialPriceOn ? 1 : 0));
        parcel.writeSerializable(mSpecialPrice);
        parcel.writeByte((byte) (mPrint ? 1 : 0));
        parcel.writeByte((byte) (mActive ? 1 : 0));
        parcel.writeByte((byte) (mDeleted ? 1 : 0));
        try {
            // Writes the enum name, or null when no app type is set; the reader turns that null
            // back through a caught exception.
            parcel.writeString(mAppType == null ? null : mAppType.name());
        } catch (Exception e) {
        }
        // Inherited from DBTable, like mDeleted and mAppType, and written at this point so that
        // its slot in the sequence matches the reader.
        parcel.writeInt(mButtonPropertiesId);
        parcel.writeByte((byte) (mNegative ? 1 : 0));
        parcel.writeString(mAlergens);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, because a mismatch would
     * shift every later read.
     */
    private PriceListItem(Parcel in) {
        mId = in.readInt();
        mGroupID = in.readInt();
        mVatID = in.readInt();
        mVat = in.readDouble();
        mNameOnBill = in.readString();
        mNameOnScreen = in.readString();
        mPrice = (BigDecimal) in.readSerializable();
        mEAN = in.readString();
        mDiscountable = in.readByte() != 0;
        mSpecialPriceOn = in.readByte() != 0;
        mSpecialPrice = (BigDecimal) in.readSerializable();
        mPrint = in.readByte() != 0;
        mActive = in.readByte() != 0;
        mDeleted = in.readByte() != 0;
        try {
            // valueOf throws NullPointerException for a null name and IllegalArgumentException for
            // an unknown one; both are caught and leave mAppType unchanged, and readString has
            // already advanced, so the next read still gets mButtonPropertiesId.
            mAppType = AppType.valueOf(in.readString());
        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        }
        mButtonPropertiesId = in.readInt();
        mNegative = in.readByte() != 0;
        mAlergens = in.readString();
    }

    /**
     * INFO je cena na dotaz
     */
    public boolean isPriceOnDemand() {
        // BigDecimal.equals also compares scale, so only a price of exactly 2147483647 with scale
        // 0 matches, and 2147483647.00 does not.
        return PRICE_ON_REQUEST.equals(mPrice);
    }

    /**
     * True when both names are null. Otherwise it calls equals on the bill name, which must then
     * be non-null, against getNameOnScreen; that method substitutes the bill name for an empty or
     * null screen name, so an item with no screen name counts as having the same name.
     */
    public boolean sameScreenAndBillName() {
        return this.mNameOnBill == null && this.mNameOnScreen == null ||
                this.getNameOnBill().equals(this.getNameOnScreen());
    }

    @Override
    public String toString() {
        return "PriceListItem{" +
                "mId=" + mId +
                ", mGroupID=" + mGroupID +
                ", mVatID=" + mVatID +
                ", mName='" + mNameOnBill + '\'' +
                ", mNameOnScreen='" + mNameOnScreen + '\'' +
                ", mPrice=" + mPrice +
                ", mEAN='" + mEAN + '\'' +
                ", mDiscountable=" + mDiscountable +
                ", mSpecialPriceOn=" + mSpecialPriceOn +
                ", mSpecialPrice=" + mSpecialPrice +
                ", mPrint=" + mPrint +
                ", mActive=" + mActive +
                ", mNegative=" + mNegative +
                '}';
    }

    public boolean ismDependPrice() {
        return mDependPrice;
    }

    public void setmDependPrice(boolean mDependPrice) {
        this.mDependPrice = mDependPrice;
    }

    /**
     * Items that are not limited to days are always visible. Otherwise the current weekday picks
     * an index from 0 for Monday to 6 for Sunday, and the item shows only if that mDny flag is "1"
     * and the current time lies in that day's window. mDny must be set and hold seven entries
     * whenever mOnlyInDays is true.
     */
    public boolean isVisible() {
        if (!this.ismOnlyInDays())
            return true;
        // The English locale keeps the full day name equal to the case labels below, whatever the
        // device language is.
        DateFormat formatter = new SimpleDateFormat("EEEE",
                Locale.ENGLISH);
        String dayName = formatter.format(Calendar.getInstance().getTime());

        // For example "0:0:0:0:0:1:1" enables only Saturday at index 5 and Sunday at index 6, and
        // each case below reads its own index.
        String[] pocetDnu = getmDny().split(":");
        switch (dayName) {
            case "Monday":
                // Monday uses index 0 in the flags and in the comma lists of mTimeFrom and
                // mTimeTo, and the other days follow in order.
                if (pocetDnu[0].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),0),
                        getTimeForThisDay(this.getmTimeTo(),0)))
                    return true;
                break;
            case "Tuesday":
                if (pocetDnu[1].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),1),
                        getTimeForThisDay(this.getmTimeTo(),1)))
                    return true;
                break;
            case "Wednesday":
                if (pocetDnu[2].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),2),
                        getTimeForThisDay(this.getmTimeTo(),2)))
                    return true;
                break;
            case "Thursday":
                if (pocetDnu[3].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),3),
                        getTimeForThisDay(this.getmTimeTo(),3)))
                    return true;
                break;
            case "Friday":
                if (pocetDnu[4].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),4),
                        getTimeForThisDay(this.getmTimeTo(),4)))
                    return true;
                break;
            case "Saturday":
                if (pocetDnu[5].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),5),
                        getTimeForThisDay(this.getmTimeTo(),5)))
                    return true;
                break;
            case "Sunday":
                if (pocetDnu[6].equals("1") && amIInTime(getTimeForThisDay(this.getmTimeFrom(),6),
                        getTimeForThisDay(this.getmTimeTo(),6)))
                    return true;
                break;
        }
        return false;
    }

    /**
     * Builds today's start and end from HH:mm strings with the local-time Date constructor, with
     * seconds at zero, and compares them with the current instant. Because the current time
     * carries seconds, the window runs from the start minute up to the end minute. With the
     * defaults 00:01 and 23:59, 23:58:59 is inside but 23:59:30 is after date2 and outside. If the
     * end is before the start, only the exact boundary instants match.
     */
    private boolean amIInTime(String mTimeFrom, String mTimeTo) {
        String[] from = mTimeFrom.split(":");
        String[] to = mTimeTo.split(":");
        Date date = new Date();

        Date date1 = new Date(date.getYear(), date.getMonth(), date.getDate(),
                Integer.parseInt(from[0]), Integer.parseInt(from[1]));

        Date date2 = new Date(date.getYear(), date.getMonth(), date.getDate(),
                Integer.parseInt(to[0]), Integer.parseInt(to[1]));

        return ((date.after(date1) && date.before(date2)) || date.equals(date1) || date.equals(date2));
    }

    /**
     * Splits a comma-separated per-day list, such as the mTimeFrom default, and returns entry i,
     * so the list needs at least i+1 entries.
     */
    private String getTimeForThisDay(String timeFrom, int i) {
        String times[] = timeFrom.split(",");
        return times[i];
    }

    /**
     * Returns a new map of field values keyed by field names. Both prices are converted with
     * doubleValue, so mPrice and mSpecialPrice must be non-null, and plu may be null after
     * normalizePlu.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> object = new HashMap<>();

        object.put("mId", mId);
        object.put("mGroupID", mGroupID);
        object.put("mVatID", mVatID);
        object.put("mNameOnBill", mNameOnBill);
        object.put("mNameOnScreen", mNameOnScreen);
        object.put("mPrice", mPrice.doubleValue());
        object.put("mEAN", mEAN);
        object.put("mDiscountable", mDiscountable);
        object.put("mSpecialPriceOn", mSpecialPriceOn);
        object.put("mSpecialPrice", mSpecialPrice.doubleValue());
        object.put("mPrint", mPrint);
        object.put("mActive", mActive);
        object.put("mNegative", mNegative);
        object.put("mAlergens", mAlergens);
        object.put("mOnlyInDays", mOnlyInDays);
        object.put("mDny", mDny);
        object.put("mTimeFrom", mTimeFrom);
        object.put("mBestSellers", mBestSellers);
        object.put("mDependPrice", mDependPrice);
        object.put("eet", eet);
        object.put("screenID", screenID);
        object.put("turnoverGroupId", turnoverGroupId);
        object.put("plu", plu);
        object.put("box", box);
        object.put("menu", menu);
        object.put("idBox", idBox);
        object.put("gastro", gastro);

        return object;
    }

    /**
     * Collects values for the private constructor. Each setter returns the same Builder so calls
     * can be chained, and build() can be called more than once to get separate items with the same
     * values.
     */
    public static final class Builder {
        private int itemID;
        private int groupID;
        private int vatID;
        private int vat;
        private String ean;
        private String name;
        private String shortName;
        private BigDecimal price;
        private boolean discountable;
        private boolean specialPriceOn;
        private BigDecimal specialPrice;
        private boolean print;
        private boolean active;
        private boolean deleted;
        public boolean negative;
        public AppType appType;
        public String alergens;

        public Builder() {
        }

        public Builder appType(AppType appType) {
            this.appType = appType;
            return this;
        }

        public Builder itemID(int val) {
            itemID = val;
            return this;
        }

        public Builder groupID(int val) {
            groupID = val;
            return this;
        }

        public Builder vatID(int val) {
            vatID = val;
            return this;
        }

        public Builder vat(int val) {
            vat = val;
            return this;
        }

        public Builder ean(String val) {
            ean = val;
            return this;
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder shortName(String val) {
            shortName = val;
            return this;
        }

        public Builder alergens(String val) {
            alergens = val;
            return this;
        }

        /**
         * Goes through String.valueOf before BigDecimal so that the decimal digits printed for the
         * double are kept, as in the double-based constructor.
         */
        public Builder price(double val) {
            price = new BigDecimal(String.valueOf(val));
            return this;
        }

        public Builder price(BigDecimal bd) {
            price = bd;
            return this;
        }

        public Builder discountable(boolean val) {
            discountable = val;
            return this;
        }

        public Builder specialPriceOn(boolean val) {
            specialPriceOn = val;
            return this;
        }

        public Builder specialPrice(BigDecimal specialPrice) {
            this.specialPrice = specialPrice;
            return this;
        }

        public Builder print(boolean val) {
            print = val;
            return this;
        }

        public Builder active(boolean val) {
            active = val;
            return this;
        }

        public Builder deleted(boolean val) {
            deleted = val;
            return this;
        }

        public Builder negative(boolean val) {
            negative = val;
            return this;
        }

        public PriceListItem build() {
            return new PriceListItem(this);
        }
    }
}
