/*
 * Stores a snapshot of one bill line item as an ORMLite row, filled field by field from a BillItem
 * by cloneFromBillItem, which also records the source item's ID in mBillIDActive. The same object
 * moves between components as a Parcelable: CREATOR and the private Parcel constructor read back
 * exactly what writeToParcel writes. It also goes out through Gson for fields marked @Expose, and
 * can be flattened into a string-keyed map by getHashFB. getHash and getPayHash build string keys
 * from the price-relevant fields, while cloneForApiRequest and cloneBill produce detached copies,
 * the first with local IDs translated to external ones. Amount changes consult the cached
 * PriceListItem so that negative items stay negative.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Identity for equals, hashCode and compareTo is mBillItemID alone; mAppType, mButtonPropertiesId
 * and isDeleted() used below are not declared here and so come from DBTable.
 */
public class BillItemOlD extends DBTable implements Parcelable, Comparable<BillItemOlD>, Cloneable {

    public static final  BigDecimal DEFAULT_DISCOUNT            = BigDecimal.ZERO;
    /**
     * Same value that getHalfPrice falls back to and that the mHalfPrice column uses as its
     * default.
     */
    public static final  BigDecimal DEFAULT_HALF_SERVING_PRICE  = BigDecimal.ONE;
    /**
     * Factor used by setHalfAmount and setFullAmount.
     */
    public static final  BigDecimal BG_TWO                = new BigDecimal("2");


    /**
     * Column default is -1; cloneFromBillItem and cloneBill copy it from their source, and
     * getHashFB exports it.
     */
    @Expose
    @DatabaseField(defaultValue = "-1", index = true)
    private int idStats;

    @Expose
    @DatabaseField(index = true)
    private int mBillIDActive;  /** Vazba na polozku v DB Active **/

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mCurrentPrice; /** Cena za 1 ks v dobe pridani polozky **/

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mCurrentVAT;   /** VAT v dobe pridani polozky **/

    /**
     * Treated as a count: incrementHalfPrice adds one to it, and ismHalfPriceNew counts it as set
     * only when its integer part is above zero.
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mHalfPriceNew;

    @Expose
    @DatabaseField(defaultValue = "")
    private String mTime;


    /**
     * Initialised to empty so that getHash appends nothing rather than the text "null" for a
     * freshly created item.
     */
    @Expose
    @DatabaseField(defaultValue = "")
    private String mNote = "";


    /**
     * ORMLite needs a no-arg constructor to build rows; cloneForApiRequest and cloneBill also
     * start from it, with every field at its Java default.
     */
    public BillItemOlD() {
    }

    /**
     * Reads the parcel in exactly the order writeToParcel writes it; adding, removing or
     * reordering a field on one side without the other shifts every later read.
     */
    private BillItemOlD(Parcel in) {
        mBillItemID = in.readInt();
        mBillID = in.readInt();
        mPriceListItemID = in.readInt();
        mUserID = in.readInt();
        mAmount = (BigDecimal) in.readSerializable();
        mHalfPrice = (BigDecimal) in.readSerializable();
        mDiscount = (BigDecimal) in.readSerializable();
        mPriceOnDemand = (BigDecimal) in.readSerializable();
        mPaid = in.readByte() != 0;
        mCancelled = in.readByte() != 0;
        int temp = in.readInt();
        // Ordinal -1 stands for null; any other value indexes values(), so the enum order must be
        // the same for writer and reader.
        mPaymentMethod = (temp == -1) ? null : BillItem.PaymentMethod.values()[temp];
        mConfirmed = in.readByte() != 0;
        mIsSpace = in.readByte() != 0;
        int ordinal = in.readInt();
        mAppType = (ordinal != -1) ? AppType.values()[ordinal] : null;
        mButtonPropertiesId = in.readInt();
        mPrint = in.readByte() != 0;
        mTime = (String) in.readSerializable();
        // The closing date is read last and inside a try, so a failure there leaves only
        // mDateClosed unset while all earlier fields are already filled.
        try{
             mDateClosed  = (Date)in.readSerializable();
        } catch (Exception e){}
    }


    /**
     * Copies builder values through the setters; note, print and idStats keep their declared
     * defaults, mHalfPrice stays null until getHalfPrice turns it into one, and the builder's
     * normalized flag lands in mConfirmed.
     */
    private BillItemOlD(Builder builder) {
        setBillItemID(builder.billItemID);
        setBillID(builder.billID);
        // setItemID writes mPriceListItemID, so builder.itemID is the price list item ID.
        setItemID(builder.itemID);
        setUserID(builder.userID);
        setAmount(builder.amount);
        setCurrentPrice(builder.currentPrice);
        setCurrentVAT(builder.currentVat);
        setPriceOnDemand(builder.priceOnDemand);
        setmHalfPriceNew(builder.halfServingPriceNew);
        setDiscount(builder.discount);
        setPaid(builder.paid);
        setIsSpace(builder.space);
        setCancelled(builder.cancelled);
        setPaymentMethod(builder.paymentMethod);
        setConfirmed(builder.normalized);
        setmTime(builder.time);
        try{
            setmDateClosed(builder.date);;
        } catch (Exception e){}
    }

    /**
     * Overwrites this object's data with a BillItem's values. mBillItemID is left alone so this
     * row keeps its own generated key, while the source's ID goes into mBillIDActive.
     */
    public void cloneFromBillItem(BillItem billItem) {
        mBillIDActive = billItem.getBillItemID();
        mBillID = billItem.getBillID();
        mPriceListItemID = billItem.getPriceListItemID();
        mUserID = billItem.getUserID();
        mAmount = billItem.getAmount();
        mNote = billItem.getNote();
        mHalfPrice = billItem.getHalfPrice();
        mHalfPriceNew = billItem.getmHalfPriceNew();
        mCurrentVAT = billItem.getCurrentVAT();
        mCurrentPrice = billItem.getCurrentPrice();
        mDiscount = billItem.getDiscount();
        mPaid = billItem.isPaid();
        mCancelled = billItem.isCancelled();
        mPaymentMethod = billItem.getPaymentMethod();
        mConfirmed = billItem.isConfirmed();
        mPrint = billItem.isPrint();
        mIsSpace = billItem.isSpace();
        mPriceOnDemand = billItem.getPriceOnDemand();
        mTime = billItem.getmTime();
        idStats = billItem.getIdStats();
        mDateClosed = billItem.getmDateClosed();
    }


    /**
     * Table - BillItems
     **/
    public static final String BILL_ID = "mActualBill";
    /**
     * Column names for queries; BILL_ID and PRICE_LIST_ITEM_ID are the columnName values of
     * mBillID and mPriceListItemID below, and COL_PRINT is that of mPrint.
     */
    public static final String PRICE_LIST_ITEM_ID = "priceListItem";
    public static final String PAID = "paid";
    public static final String CANCELLED = "cancelled";
    public static final String PAYMENT_METHOD = "paymentMethod";
    public static final String CONFIRMED = "confirmed";
    public static final String COL_PRINT = "mPrint";

    public BigDecimal getPriceOnDemand() {
        return mPriceOnDemand;
    }

    /**
     * Normalises the on-demand price for the hash strings. Null and any zero, whatever its scale,
     * become BigDecimal.ZERO, so 0, 0.0 and 0.00 all print as "0", while 12.50 stays "12.50".
     */
    private BigDecimal getPriceOnDemandHash() {
        if (mPriceOnDemand == null) {
            return BigDecimal.ZERO;
        } else {
            if (mPriceOnDemand.compareTo(BigDecimal.ZERO) != 0) {
                return mPriceOnDemand;
            } else {
                return BigDecimal.ZERO;
            }
        }
    }

    public void setPriceOnDemand(BigDecimal priceOnDemand) {
        mPriceOnDemand = priceOnDemand;
    }

    /**
     * Replaces null with zero and stores it, so a call also fills the field; getHash, getPayHash
     * and incrementHalfPrice rely on the non-null result.
     */
    public BigDecimal getmHalfPriceNew() {
        if (mHalfPriceNew == null) {
            mHalfPriceNew = BigDecimal.ZERO;
        }
        return mHalfPriceNew;
    }

    public void setmHalfPriceNew(BigDecimal mHalfPriceNew) {
        this.mHalfPriceNew = mHalfPriceNew;
    }

    /**
     * Uses the integer part only: 0.5 gives intValue 0 and so false, while 1.5 gives 1 and so
     * true. Unlike the getter, it leaves a null field as it is.
     */
    public boolean ismHalfPriceNew() {
        return mHalfPriceNew != null && mHalfPriceNew.intValue() > 0;
    }

    public int getBillItemID() {
        return mBillItemID;
    }

    public void setBillItemID(int billItemID) {
        this.mBillItemID = billItemID;
    }

    public int getBillID() {
        return mBillID;
    }

    public void setBillID(int billID) {
        this.mBillID = billID;
    }

    /**
     * Alias of getPriceListItemID; both read mPriceListItemID, and setItemID likewise writes the
     * same field as setPriceListItemID.
     */
    public int getItemID() {
        return mPriceListItemID;
    }

    public void setItemID(int itemID) {
        this.mPriceListItemID = itemID;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        this.mUserID = userID;
    }

    public int getPriceListItemID() {
        return mPriceListItemID;
    }

    public void setPriceListItemID(int priceListItemID) {
        this.mPriceListItemID = priceListItemID;
    }

    /**
     * Generated primary key; allowGeneratedIdInsert lets a row be stored with an ID already set.
     * It is also the only input to equals, hashCode and compareTo.
     */
    @Expose
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, index = true)
    private int mBillItemID;

    /**
     * Table - User
     **/
    @Expose
    @DatabaseField
    private int mUserID;

    /**
     * Table - PriceListItem
     **/
    @Expose
    @DatabaseField(columnName = PRICE_LIST_ITEM_ID, index = true)
    private int mPriceListItemID;

    /**
     * Table - Bill
     **/
    @Expose
    @DatabaseField(columnName = BILL_ID, index = true)
    private int mBillID;

    /**
     * Amount
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mAmount;

    /**
     * Polovicni cena v dobe zadani polozky
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "1")
    private BigDecimal mHalfPrice;

    /**
     * Sleva na danou polozku
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mDiscount;

    /**
     * Cena na poptavku
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0.0")
    private BigDecimal mPriceOnDemand;

    /**
     * The column names here repeat the PAID and CANCELLED constants as literals, so a rename has
     * to change both places.
     */
    @Expose
    @DatabaseField(columnName = "paid", defaultValue = "false")
    private boolean mPaid;

    @Expose
    @DatabaseField(columnName = "cancelled", defaultValue = "0")
    private boolean mCancelled;

    /**
     * Jakou cestou je utracen tento item
     **/
    @Expose
    @DatabaseField(columnName = "paymentMethod", index = true)
    private BillItem.PaymentMethod mPaymentMethod;

    /**
     * Je polozka konecne
     **/
    @Expose
    @DatabaseField(columnName = "confirmed", index = true)
    private boolean mConfirmed;
    /**
     * Bylo vuoci teto polozce provedeno newBillSpace
     **/
    @Expose
    @DatabaseField
    private boolean mIsSpace;


    /**
     * Stored as text in the given pattern. getmDateClosed substitutes a fixed early date for null,
     * and getHashFB formats the value with the same pattern.
     */
    @Expose
    @DatabaseField(columnName = "mDateClosed",
            dataType = DataType.DATE_STRING, defaultValue = "0000-00-00 00:00:00",
            format = "yyyy-MM-dd HH:mm:ss")
    private Date mDateClosed;


    /**
     * Parcelable factory; createFromParcel delegates to the private Parcel constructor.
     */
    public static final Creator<BillItemOlD> CREATOR = new Creator<BillItemOlD>() {
        @Override
        public BillItemOlD createFromParcel(Parcel in) {
            return new BillItemOlD(in);
        }

        @Override
        public BillItemOlD[] newArray(int size) {
            return new BillItemOlD[size];
        }
    };

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }


    /**
     * Null becomes one and is stored, matching the column default of 1.
     */
    public BigDecimal getHalfPrice() {
        if (mHalfPrice == null) {
            mHalfPrice = BigDecimal.ONE;
        }
        return mHalfPrice;
    }


    /**
     * Parcelable
     **/
    @Override
    public int describeContents() {
        return 0;
    }


    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }



    public void setHalfPrice(BigDecimal halfPrice) {
        this.mHalfPrice = halfPrice;
    }

    /**
     * Adds one through the null-filling getter, so a null mHalfPriceNew becomes 1 on the first
     * call.
     */
    public void incrementHalfPrice() {
        setmHalfPriceNew(getmHalfPriceNew().add(BigDecimal.ONE));
    }

    public BigDecimal getDiscount() {
        return mDiscount;
    }

    public void setDiscount(BigDecimal discount) {
        this.mDiscount = discount;
    }

    public BigDecimal getCurrentVAT() {
        return mCurrentVAT;
    }

    public void setCurrentVAT(BigDecimal currentVAT) {
        this.mCurrentVAT = currentVAT;
    }

    public BigDecimal getCurrentPrice() {
        return mCurrentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.mCurrentPrice = currentPrice;
    }

    public boolean isPaid() {
        return mPaid;
    }

    public void setPaid(boolean paid) {
        this.mPaid = paid;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.mCancelled = cancelled;
    }

    public BillItem.PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(BillItem.PaymentMethod paymentMethod) {
        this.mPaymentMethod = paymentMethod;
    }

    /**
     * Grows the magnitude by one and keeps a negative item negative: -2 becomes -3 (abs 2, plus 1,
     * negated), while a normal item goes from 2 to 3. Needs mAmount to be set and a cached
     * PriceListItem to exist for this ID.
     */
    public void increaseAmount() {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().add(BigDecimal.ONE).negate();
        } else {
            mAmount = mAmount.add(BigDecimal.ONE);
        }
    }

    /**
     * For negative items the sign of value is ignored, so amount -2 with value 1 or -1 both give
     * -3. For other items value is added as given, so a negative value lowers the amount.
     */
    public void increaseAmount(BigDecimal value) {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().add(value.abs()).negate();
        } else {
            mAmount = mAmount.add(value);
        }
    }

    /**
     * Mirror of increaseAmount: -3 becomes -2 for a negative item, and 3 becomes 2 otherwise. No
     * lower bound is checked here.
     */
    public void decreaseAmount() {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().subtract(BigDecimal.ONE).negate();
        } else {
            mAmount = mAmount.subtract(BigDecimal.ONE);
        }
    }

    public boolean isSpace() {
        return mIsSpace;
    }

    public void setIsSpace(boolean space) {
        mIsSpace = space;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.mConfirmed = confirmed;
    }


    /**
     * The write order is the contract with the Parcel constructor. Nullable enums are written as
     * their ordinal or -1, and BigDecimal, String and Date values go through writeSerializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBillItemID);
        dest.writeInt(mBillID);
        dest.writeInt(mPriceListItemID);
        dest.writeInt(mUserID);
        dest.writeSerializable(mAmount);
        dest.writeSerializable(mHalfPrice);
        dest.writeSerializable(mDiscount);
        dest.writeSerializable(mPriceOnDemand);
        dest.writeByte((byte) (mPaid ? 1 : 0));
        dest.writeByte((byte) (mCancelled ? 1 : 0));
        dest.writeInt(mPaymentMethod == null ? -1 : mPaymentMethod.ordinal());
        dest.writeByte((byte) (mConfirmed ? 1 : 0));
        dest.writeByte((byte) (mIsSpace ? 1 : 0));
        dest.writeInt(mAppType != null ? mAppType.ordinal() : -1);
        dest.writeInt(mButtonPropertiesId);
        dest.writeByte((byte) (mPrint ? 1 : 0));
        dest.writeSerializable(mTime);

        // The closing date is written last, mirroring the guarded read.
        try {
            dest.writeSerializable(mDateClosed);
        }
        catch (Exception e){}


    }



    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }



    /**
     * Looks the item up in AppCache by the local price list item ID; all three amount-change
     * methods dereference the result.
     */
    public PriceListItem getPriceListItem() {
        return AppCache.PriceListItemHandler.getItem(getPriceListItemID());
    }

    /**
     * Orders by ascending mBillItemID.
     */
    @Override
    public int compareTo(BillItemOlD o) {
        return this.mBillItemID - o.mBillItemID;
    }

    /**
     * IDs decide equality, and only between objects of exactly this class; two items not yet
     * saved, both with ID 0, count as equal.
     */
    @Override
    public boolean equals(Object other) {

        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (other.getClass() != this.getClass()) {
            return false;
        }

        BillItemOlD d = (BillItemOlD)other;

        // Items are equal when their IDs match
        return (this.mBillItemID == d.getBillItemID() );
    }

    /**
     * Matches equals, since both use only mBillItemID.
     */
    @Override
    public int hashCode() {
        return this.mBillItemID;
    }

    /**
     * Builds a key by plain concatenation of item ID, mHalfPriceNew, discount, normalised
     * on-demand price and note. For item 7 with no half price, discount 0, no on-demand price and
     * an empty note it yields "7000". Discount goes through toString, so 0 and 0.0 give different
     * keys, and getDiscount must not return null.
     */
    public String getHash() {
        return
                getItemID() +
                        getmHalfPriceNew().toString() +
                        getDiscount().toString() +
                        getPriceOnDemandHash() +
                        getNote();
    }
    /**
     * Same key as getHash without the note, so items that differ only in their note share it: 7,
     * 0, 0 and 0 give "7000" whatever the note says.
     */
    public String getPayHash() {
        return
                getItemID() +
                        getmHalfPriceNew().toString() +
                        getDiscount().toString() +
                        getPriceOnDemandHash();
    }

    /**
     * BigDecimal.equals compares scale as well as value, so zero is tested as both 0 and 0.0; null
     * also counts as the default.
     */
    public boolean isDefaultDiscount() {
        return this.mDiscount == null || BigDecimal.ZERO.equals(mDiscount) || new BigDecimal("0.0").equals(mDiscount);
    }

    /**
     * Builds a copy for sending out. The bill, price list item and user IDs are translated through
     * AppStorage.getExternalId, and the user is the logged-in user rather than this item's.
     * mBillItemID, idStats, mPaid and mHalfPrice are not copied.
     */
    public BillItemOlD cloneForApiRequest() {
        BillItemOlD d = new BillItemOlD();
        d.setItemID(this.getItemID());
        d.setAmount(this.getAmount());
        d.setBillID(AppStorage.getExternalId(this.getBillID()));
        // setItemID above wrote the local ID into this same field; this call replaces it with the
        // external one, so it has to come after setItemID.
        d.setPriceListItemID(AppStorage.getExternalId(this.getPriceListItemID()));
        d.setCancelled(this.isCancelled());
        d.setConfirmed(this.isConfirmed());
        d.setCurrentPrice(this.getCurrentPrice());
        d.setCurrentVAT(this.getCurrentVAT());
        d.setDiscount(this.getDiscount());
        // Reading through getmHalfPriceNew and getmDateClosed also fills any nulls on this source
        // object.
        d.setmHalfPriceNew(this.getmHalfPriceNew());
        d.setmTime(this.getmTime());
        d.setmDateClosed(this.getmDateClosed());
        d.setPrint(this.isPrint());
        d.setIsSpace(this.isSpace());
        d.setNote(this.getNote());
        d.setPaymentMethod(this.getPaymentMethod());

        d.setPriceOnDemand( this.getPriceOnDemand());

        d.setUserID(AppStorage.getExternalId(PrefUtils.getLoggedUser().getId()));
        return d;
    }

    /**
     * Makes the same kind of copy but keeps local IDs, the source item's own user and its idStats.
     */
    public static BillItemOlD cloneBill(BillItemOlD other) {
        BillItemOlD b = new BillItemOlD();
        b.setItemID(other.getItemID());
        b.setAmount(other.getAmount());
        b.setBillID(other.getBillID());
        b.setPriceListItemID(other.getPriceListItemID());
        b.setCancelled(other.isCancelled());
        b.setConfirmed(other.isConfirmed());
        b.setCurrentPrice(other.getCurrentPrice());
        b.setCurrentVAT(other.getCurrentVAT());
        // mPaid is set twice; the later setPaid(other.isPaid()) decides the stored value.
        b.setPaid(other.isDeleted());
        b.setDiscount(other.getDiscount());

        b.setmHalfPriceNew(other.getmHalfPriceNew());
        b.setmTime(other.getmTime());
        b.setmDateClosed(other.getmDateClosed());
        b.setPaid(other.isPaid());
        b.setIdStats(other.getIdStats());

        b.setPrint(other.isPrint());
        b.setIsSpace(other.isSpace());
        b.setNote(other.getNote());
        b.setPaymentMethod(other.getPaymentMethod());

        b.setPriceOnDemand(other.getPriceOnDemand());

        b.setUserID(other.getUserID());
        return b;
    }

    @Override
    public String toString() {
        return "BillItemOlD{" +
                "mBillItemID=" + mBillItemID +
                ", mBillID=" + mBillID +
                ", mPriceListItemID=" + mPriceListItemID +
                ", mUserID=" + mUserID +
                ", mAmount=" + mAmount +
                ", mNote='" + mNote + '\'' +
                ", mHalfPrice=" + mHalfPrice +
                ", mHalfPriceNew=" + mHalfPriceNew +
                ", mCurrentVAT=" + mCurrentVAT +
                ", mCurrentPrice=" + mCurrentPrice +
                ", mDiscount=" + mDiscount +
                ", mPaid=" + mPaid +
                ", mCancelled=" + mCancelled +
                ", mPaymentMethod=" + mPaymentMethod +
                ", mConfirmed=" + mConfirmed +
                ", mPrint=" + mPrint +
                ", mIsSpace=" + mIsSpace +
                ", mPriceOnDemand=" + mPriceOnDemand +
                '}';
    }

    /**
     * Halves mAmount. Division by two always terminates, so divide without a MathContext does not
     * throw: 3 becomes 1.5.
     */
    public void setHalfAmount() {
        setAmount(getAmount().divide(BG_TWO));

    }

    /**
     * Its column name is COL_PRINT, so queries on the print flag should use that constant.
     */
    @Expose
    @DatabaseField(columnName = COL_PRINT)
    private boolean mPrint;


    public boolean isPrint() {
        return mPrint;
    }

    public void setPrint(boolean isPrint) {
        this.mPrint = isPrint;
    }

    /**
     * Doubles mAmount but keeps the scale, so 3 halved to 1.5 and doubled back gives 3.0. That
     * equals 3 by compareTo, but not by equals or in the toString-based hash keys.
     */
    public void setFullAmount() {
        setAmount(getAmount().multiply(BG_TWO));
    }

    /**
     * Replaces null with a fixed early date from the deprecated Date(year, month, day) constructor
     * and stores it, so callers and both clone methods always receive a non-null Date.
     */
    public Date getmDateClosed() {

        if(mDateClosed == null){
            setmDateClosed(new Date(0,1,1));
        }
        return mDateClosed;
    }

    public void setmDateClosed(Date mDateClosed) {
        this.mDateClosed = mDateClosed;
    }


    /**
     * Fluent builder: each setter stores one value and returns the same builder, and build()
     * passes it to the private constructor.
     */
    public static final class Builder {
        private int billItemID;
        private int billID;
        private int itemID;
        private int userID;
        private String time;
        private Date date;

        private BigDecimal amount;
        private BigDecimal currentPrice;
        private BigDecimal currentVat;
        private BigDecimal discount;
        private BigDecimal halfServingPrice;
        private BigDecimal halfServingPriceNew;
        private BigDecimal priceOnDemand;
        private BillItem.PaymentMethod paymentMethod;
        private boolean paid;
        private boolean cancelled;
        private boolean space;
        private boolean normalized;


        public Builder() {
        }
        public final Builder time(String val) {
            time = val;
            return this;
        }

        public final Builder billItemID(int val) {
            billItemID = val;
            return this;
        }

        public final Builder billID(int val) {
            billID = val;
            return this;
        }

        public final Builder itemID(int val) {
            itemID = val;
            return this;
        }

        public final Builder userID(int val) {
            userID = val;
            return this;
        }

        public final Builder amount(BigDecimal val) {
            amount = val;
            return this;
        }

        public final Builder currentPrice(BigDecimal val) {
            currentPrice = val;
            return this;
        }

        public final Builder currentVat(BigDecimal val) {
            currentVat = val;
            return this;
        }

        public final Builder priceOnDemand(BigDecimal val) {
            priceOnDemand = val;
            return this;
        }

        public final Builder halfServingPriceNew(BigDecimal val) {
            halfServingPriceNew = val;
            return this;
        }

        public final Builder discount(BigDecimal val) {
            discount = val;
            return this;
        }

        public final Builder paid(boolean val) {
            paid = val;
            return this;
        }

        /**
         * Sets the value that the constructor stores as mConfirmed.
         */
        public final Builder normalized(boolean val) {
            normalized = val;
            return this;
        }

        public final Builder isSpace(boolean val) {
            space = val;
            return this;
        }

        public final Builder cancelled(boolean val) {
            cancelled = val;
            return this;
        }
        public final Builder dateClosed(Date val) {
            date = val;
            return this;
        }

        public final Builder paymentMethod(BillItem.PaymentMethod val) {
            paymentMethod = val;
            return this;
        }

        /**
         * Each call creates a new item from the current builder values, so one builder can produce
         * several items.
         */
        public BillItemOlD build() {
            return new BillItemOlD(this);
        }
    }

    /**
     * Flattens the item into a map for export. BigDecimals become doubles, the payment method its
     * toString, and mDateClosed a string in the same pattern as its column. Fields are read
     * directly rather than through the null-filling getters, so every BigDecimal, mPaymentMethod
     * and mDateClosed must already be non-null.
     */
    public Map<String, Object> getHashFB() {

        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
        // formats in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> hash = new HashMap<>();

        hash.put("mBillItemID",         mBillItemID);
        hash.put("mBillID",             mBillID);
        hash.put("mPriceListItemID",    mPriceListItemID);
        hash.put("mUserID",             mUserID);
        hash.put("mAmount",             mAmount.doubleValue());
        hash.put("mNote",               mNote);
        hash.put("mHalfPrice",          mHalfPrice.doubleValue());
        hash.put("mHalfPriceNew",       mHalfPriceNew.doubleValue());
        hash.put("mCurrentVAT",         mCurrentVAT.doubleValue());
        hash.put("mCurrentPrice",       mCurrentPrice.doubleValue());
        hash.put("mDiscount",           mDiscount.doubleValue());
        hash.put("mPaid",               mPaid);
        hash.put("mCancelled",          mCancelled);
        hash.put("mPaymentMethod",      mPaymentMethod.toString());
        hash.put("mConfirmed",          mConfirmed);
        hash.put("mPrint",              mPrint);
        hash.put("mIsSpace",            mIsSpace);
        hash.put("mPriceOnDemand",      mPriceOnDemand.doubleValue());
        hash.put("mTime",               mTime);
        hash.put("idStats",             idStats);
        hash.put("mDateClosed",         formatter.format(mDateClosed));
        return hash;
    }

    public int getIdStats() {
        return idStats;
    }

    public void setIdStats(int idStats) {
        this.idStats = idStats;
    }
}
