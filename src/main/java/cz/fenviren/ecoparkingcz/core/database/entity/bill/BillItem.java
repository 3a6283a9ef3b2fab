package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row for one line of an open bill: the price-list item, amount, the price and VAT
 * taken when it was added, discount, half portions, price on demand and how it was paid. Closed
 * lines are copied into Stats.BillItemOlD, which has the same columns in its own table. The nested
 * PaymentMethod is the payment kind stored on each line and used across statistics.
 */
@DatabaseTable
public class BillItem extends DBTable implements Parcelable, Comparable<BillItem>, Cloneable {

    /**
     * Matches the "0" column default of mDiscount.
     */
    public static final BigDecimal DEFAULT_DISCOUNT = BigDecimal.ZERO;

    /**
     * Table - BillItems
     **/
    public static final String BILL_ID = "mActualBill";
    public static final String PRICE_LIST_ITEM_ID = "priceListItem";
    public static final String PAID = "paid";
    public static final String CANCELLED = "cancelled";
    public static final String PAYMENT_METHOD = "paymentMethod";
    public static final String CONFIRMED = "confirmed";
    public static final String COL_PRINT = "mPrint";

    /**
     * How a bill item was paid. The code is the pay action type the payment buttons send as
     * "pay_method" (24 cash, 23 card, 30 meal ticket, 80 invoice, 79 paid online through JAC).
     * ALL is no payment kind: statistics pass it to mean "every method".
     */
    public enum PaymentMethod {
        CASH(24),
        CARD(23),
        TICKET(30),
        FAKTURA(80),
        ONLINE(79),
        ALL(-1);

        private final int mCode;

        PaymentMethod(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Maps a pay action code back to its method. A code no button sends is taken as cash, the
         * method a plain payment falls back to.
         */
        public static PaymentMethod recognize(int code) {
            for (PaymentMethod method : values()) {
                if (method != ALL && method.mCode == code) {
                    return method;
                }
            }
            return CASH;
        }
    }

    /**
     * -1 is the default for rows that have no stats ID.
     */
    @Expose
    @DatabaseField(defaultValue = "-1", index = true)
    private int idStats = -1;

    /**
     * With allowGeneratedIdInsert, a nonzero ID is inserted as is, and 0 lets the database assign
     * one.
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
     * Cena za 1 ks v dobe pridani polozky
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mCurrentPrice;

    /**
     * VAT v dobe pridani polozky
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal mCurrentVAT;

    /**
     * Polovicni cena v dobe zadani polozky
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "1")
    private BigDecimal mHalfPrice;

    /**
     * Pocet polovicnich porci
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mHalfPriceNew;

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

    @Expose
    @DatabaseField(columnName = PAID, defaultValue = "false")
    private boolean mPaid;

    @Expose
    @DatabaseField(columnName = CANCELLED, defaultValue = "0")
    private boolean mCancelled;

    /**
     * Jakou cestou je utracen tento item
     **/
    @Expose
    @DatabaseField(columnName = PAYMENT_METHOD, index = true)
    private PaymentMethod mPaymentMethod;

    /**
     * Je polozka konecne
     **/
    @Expose
    @DatabaseField(columnName = CONFIRMED, index = true)
    private boolean mConfirmed;

    /**
     * Bylo vuoci teto polozce provedeno newBillSpace
     **/
    @Expose
    @DatabaseField
    private boolean mIsSpace;

    @Expose
    @DatabaseField(columnName = COL_PRINT)
    private boolean mPrint;

    /**
     * Time of day the item was confirmed, "HH:mm:ss".
     */
    @Expose
    @DatabaseField(defaultValue = "")
    private String mTime;

    @Expose
    @DatabaseField(defaultValue = "")
    private String mNote = "";

    /**
     * Stored as text in the given pattern. A row without a value gets the all-zero default string.
     */
    @Expose
    @DatabaseField(columnName = "mDateClosed",
            dataType = DataType.DATE_STRING, defaultValue = "0000-00-00 00:00:00",
            format = "yyyy-MM-dd HH:mm:ss")
    private Date mDateClosed;

    public BillItem() {
    }

    private BillItem(Parcel in) {
        idStats = in.readInt();
        mBillItemID = in.readInt();
        mBillID = in.readInt();
        mPriceListItemID = in.readInt();
        mUserID = in.readInt();
        mAmount = (BigDecimal) in.readSerializable();
        mCurrentPrice = (BigDecimal) in.readSerializable();
        mCurrentVAT = (BigDecimal) in.readSerializable();
        mHalfPrice = (BigDecimal) in.readSerializable();
        mHalfPriceNew = (BigDecimal) in.readSerializable();
        mDiscount = (BigDecimal) in.readSerializable();
        mPriceOnDemand = (BigDecimal) in.readSerializable();
        mPaid = in.readByte() != 0;
        mCancelled = in.readByte() != 0;
        // -1 stands for a null payment method, any other value is the enum ordinal.
        int method = in.readInt();
        mPaymentMethod = (method == -1) ? null : PaymentMethod.values()[method];
        mConfirmed = in.readByte() != 0;
        mIsSpace = in.readByte() != 0;
        mPrint = in.readByte() != 0;
        mTime = in.readString();
        mNote = in.readString();
        mDateClosed = (Date) in.readSerializable();
        int appType = in.readInt();
        mAppType = (appType == -1) ? null : AppType.values()[appType];
        mButtonPropertiesId = in.readInt();
        mDeleted = in.readByte() != 0;
    }

    /**
     * Fields the Builder does not set, such as mNote and mPrint, keep their declared defaults.
     */
    private BillItem(Builder builder) {
        setBillID(builder.billID);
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
        setConfirmed(builder.normalized);
    }

    public static final Creator<BillItem> CREATOR = new Creator<BillItem>() {
        @Override
        public BillItem createFromParcel(Parcel in) {
            return new BillItem(in);
        }

        @Override
        public BillItem[] newArray(int size) {
            return new BillItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match BillItem(Parcel) exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idStats);
        dest.writeInt(mBillItemID);
        dest.writeInt(mBillID);
        dest.writeInt(mPriceListItemID);
        dest.writeInt(mUserID);
        dest.writeSerializable(mAmount);
        dest.writeSerializable(mCurrentPrice);
        dest.writeSerializable(mCurrentVAT);
        dest.writeSerializable(mHalfPrice);
        dest.writeSerializable(mHalfPriceNew);
        dest.writeSerializable(mDiscount);
        dest.writeSerializable(mPriceOnDemand);
        dest.writeByte((byte) (mPaid ? 1 : 0));
        dest.writeByte((byte) (mCancelled ? 1 : 0));
        dest.writeInt(mPaymentMethod == null ? -1 : mPaymentMethod.ordinal());
        dest.writeByte((byte) (mConfirmed ? 1 : 0));
        dest.writeByte((byte) (mIsSpace ? 1 : 0));
        dest.writeByte((byte) (mPrint ? 1 : 0));
        dest.writeString(mTime);
        dest.writeString(mNote);
        dest.writeSerializable(mDateClosed);
        dest.writeInt(mAppType != null ? mAppType.ordinal() : -1);
        dest.writeInt(mButtonPropertiesId);
        dest.writeByte((byte) (mDeleted ? 1 : 0));
    }

    public int getIdStats() {
        return idStats;
    }

    public void setIdStats(int idStats) {
        this.idStats = idStats;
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

    public int getItemID() {
        return mPriceListItemID;
    }

    public void setItemID(int itemID) {
        this.mPriceListItemID = itemID;
    }

    public int getPriceListItemID() {
        return mPriceListItemID;
    }

    public void setPriceListItemID(int priceListItemID) {
        this.mPriceListItemID = priceListItemID;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        this.mUserID = userID;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public BigDecimal getCurrentPrice() {
        return mCurrentPrice;
    }

    public void setCurrentPrice(BigDecimal currentPrice) {
        this.mCurrentPrice = currentPrice;
    }

    public BigDecimal getCurrentVAT() {
        return mCurrentVAT;
    }

    public void setCurrentVAT(BigDecimal currentVAT) {
        this.mCurrentVAT = currentVAT;
    }

    /**
     * Replaces a null with one and keeps it, the same value as the column default.
     */
    public BigDecimal getHalfPrice() {
        if (mHalfPrice == null) {
            mHalfPrice = BigDecimal.ONE;
        }
        return mHalfPrice;
    }

    /**
     * Replaces a null with zero and keeps it, so getHash and getPayHash never see null here.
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
     * intValue drops the fraction, so 0.5 gives false and only values of 1 or more give true.
     */
    public boolean ismHalfPriceNew() {
        return mHalfPriceNew != null && mHalfPriceNew.intValue() > 0;
    }

    /**
     * Works on mHalfPriceNew, not mHalfPrice. Null first becomes zero, so the first call gives 1.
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

    /**
     * BigDecimal.equals compares scale too, so both 0 and 0.0 are listed.
     */
    public boolean isDefaultDiscount() {
        return this.mDiscount == null || BigDecimal.ZERO.equals(mDiscount) || new BigDecimal("0.0").equals(mDiscount);
    }

    public BigDecimal getPriceOnDemand() {
        return mPriceOnDemand;
    }

    public void setPriceOnDemand(BigDecimal priceOnDemand) {
        mPriceOnDemand = priceOnDemand;
    }

    /**
     * Null and every zero value, whatever its scale, become BigDecimal.ZERO, so 0, 0.0 and null
     * add the same "0" to getHash and getPayHash.
     */
    private BigDecimal getPriceOnDemandHash() {
        if (mPriceOnDemand == null || mPriceOnDemand.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return mPriceOnDemand;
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

    public PaymentMethod getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.mPaymentMethod = paymentMethod;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.mConfirmed = confirmed;
    }

    public boolean isSpace() {
        return mIsSpace;
    }

    public void setIsSpace(boolean space) {
        mIsSpace = space;
    }

    public boolean isPrint() {
        return mPrint;
    }

    public void setPrint(boolean isPrint) {
        this.mPrint = isPrint;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    /**
     * A null date is replaced and kept. The deprecated Date(int, int, int) counts years from 1900
     * and months from 0, so this is 1 February 1900 at local midnight.
     */
    public Date getmDateClosed() {
        if (mDateClosed == null) {
            setmDateClosed(new Date(0, 1, 1));
        }
        return mDateClosed;
    }

    public void setmDateClosed(Date mDateClosed) {
        this.mDateClosed = mDateClosed;
    }

    /**
     * Looked up in AppCache by ID on every call. The increase and decrease methods depend on it.
     */
    public PriceListItem getPriceListItem() {
        return AppCache.PriceListItemHandler.getItem(getPriceListItemID());
    }

    /**
     * Negative price-list items keep a negative amount and grow in size: -2 becomes -3, while 2
     * becomes 3 on a normal item. mAmount must be non-null.
     */
    public void increaseAmount() {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().add(BigDecimal.ONE).negate();
        } else {
            mAmount = mAmount.add(BigDecimal.ONE);
        }
    }

    /**
     * On negative items the sign of value is ignored: amount -2 with value 1 or -1 both give -3.
     * On normal items value is added as given, so a negative value lowers the amount.
     */
    public void increaseAmount(BigDecimal value) {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().add(value.abs()).negate();
        } else {
            mAmount = mAmount.add(value);
        }
    }

    /**
     * On negative items the size shrinks toward zero: -3 becomes -2.
     */
    public void decreaseAmount() {
        if (getPriceListItem().isNegative()) {
            mAmount = mAmount.abs().subtract(BigDecimal.ONE).negate();
        } else {
            mAmount = mAmount.subtract(BigDecimal.ONE);
        }
    }

    /**
     * Parts are joined with no separator: item 5, half price 0, discount 10, no price on demand
     * and empty note give "51000". Items with the same hash are merged into one line.
     */
    public String getHash() {
        return getItemID() +
                getmHalfPriceNew().toString() +
                (mDiscount == null ? DEFAULT_DISCOUNT : mDiscount).toString() +
                getPriceOnDemandHash() +
                getNote();
    }

    /**
     * Same as getHash without the note, so items that differ only in their note are paid
     * together.
     */
    public String getPayHash() {
        return getItemID() +
                getmHalfPriceNew().toString() +
                (mDiscount == null ? DEFAULT_DISCOUNT : mDiscount).toString() +
                getPriceOnDemandHash();
    }

    /**
     * The copy carries external IDs from AppStorage instead of local ones, and its user is the
     * logged-in user rather than this item's mUserID.
     */
    public BillItem cloneForApiRequest() {
        BillItem d = new BillItem();
        d.setAmount(this.getAmount());
        d.setBillID(AppStorage.getExternalId(this.getBillID()));
        d.setPriceListItemID(AppStorage.getExternalId(this.getPriceListItemID()));
        d.setCancelled(this.isCancelled());
        d.setConfirmed(this.isConfirmed());
        d.setCurrentPrice(this.getCurrentPrice());
        d.setCurrentVAT(this.getCurrentVAT());
        d.setDiscount(this.getDiscount());
        d.setmHalfPriceNew(this.getmHalfPriceNew());
        d.setmTime(this.getmTime());
        d.setmDateClosed(this.getmDateClosed());
        d.setPrint(this.isPrint());
        d.setIsSpace(this.isSpace());
        d.setNote(this.getNote());
        d.setPaymentMethod(this.getPaymentMethod());
        d.setPriceOnDemand(this.getPriceOnDemand());
        d.setUserID(AppStorage.getExternalId(PrefUtils.getLoggedUser().getId()));
        return d;
    }

    /**
     * mBillItemID is not copied and stays 0, so storing the copy creates a new row.
     */
    public static BillItem cloneBill(BillItem other) {
        BillItem b = new BillItem();
        b.setItemID(other.getItemID());
        b.setAmount(other.getAmount());
        b.setBillID(other.getBillID());
        b.setCancelled(other.isCancelled());
        b.setConfirmed(other.isConfirmed());
        b.setCurrentPrice(other.getCurrentPrice());
        b.setCurrentVAT(other.getCurrentVAT());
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
        b.setAppType(other.getAppType());
        return b;
    }

    /**
     * Orders items by ascending mBillItemID.
     */
    @Override
    public int compareTo(BillItem o) {
        return this.mBillItemID - o.mBillItemID;
    }

    /**
     * Identity is mBillItemID alone, which matches hashCode.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        return this.mBillItemID == ((BillItem) other).mBillItemID;
    }

    @Override
    public int hashCode() {
        return this.mBillItemID;
    }

    @Override
    public String toString() {
        return "BillItem{" +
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

    public static final class Builder {
        private int billID;
        private int itemID;
        private int userID;

        private BigDecimal amount;
        private BigDecimal currentPrice;
        private BigDecimal currentVat;
        private BigDecimal discount;
        private BigDecimal halfServingPriceNew;
        private BigDecimal priceOnDemand;
        private boolean paid;
        private boolean cancelled;
        private boolean space;
        private boolean normalized;

        public Builder() {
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
         * A normalized item is a confirmed one.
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

        public BillItem build() {
            return new BillItem(this);
        }
    }
}
