package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row for one bill (a table or account): its name, section, work shift, the money
 * already confirmed on it and the JAC / parking links. A bill stays open while mDateClosed holds
 * DEFAULT_CLOSE_TIME; closing it writes the real time there. Gson sends the @Expose fields to the
 * MC API and into backups.
 */
@DatabaseTable
public class Bill extends DBTable implements Cloneable {

    /**
     * Sentinel close time of an open bill. Queries compare mDateClosed with it, so it must stay the
     * same instant as WorkShift.DEFAULT_END_TIME, which SectionHandler uses for the same test.
     */
    public static final Date DEFAULT_CLOSE_TIME = new Date(0);

    /**
     * Column names used by the queries in AppStorage.
     */
    public static final String DATE_CLOSED = "mDateClosed";
    public static final String DATE_CREATED = "mDateCreated";
    public static final String WORK_SHIFT_ID = "workShiftId";
    public static final String SECTION_ID = "section";
    public static final String ENCLOSED_BILL_ID = "idEnclosedBill";
    public static final String GUID = "GUID";
    public static final String PERMANENT = "mPermanent";
    public static final String JAC_ID = "JacID";
    public static final String PARKED = "parked";
    public static final String OLD_BILL_ID = "mOldBillID";
    public static final String NAME = "name";

    /**
     * With allowGeneratedIdInsert, a nonzero ID is inserted as is, and 0 lets the database assign
     * one.
     */
    @Expose
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, index = true)
    private int mBillID;

    @Expose
    @DatabaseField(columnName = NAME)
    private String mName;

    /**
     * Table - User, the waiter who opened the bill
     **/
    @Expose
    @DatabaseField
    private int mUserId;

    /**
     * Table - Section
     **/
    @Expose
    @DatabaseField(columnName = SECTION_ID, index = true)
    private int mSectionID;

    /**
     * Table - WorkShift
     **/
    @Expose
    @DatabaseField(columnName = WORK_SHIFT_ID, index = true)
    private int mWorkShiftID;

    /**
     * Screen the bill button sits on. -2 means "not chosen yet"; createOrUpdate then puts the
     * section id plus 10000 here.
     */
    @Expose
    @DatabaseField(defaultValue = "-2")
    private int mScreenID = -2;

    @Expose
    @DatabaseField(columnName = DATE_CREATED)
    private Date mDateCreated;

    @Expose
    @DatabaseField(columnName = DATE_CLOSED, index = true)
    private Date mDateClosed;

    /**
     * Stala (true) or docasna (false) uctenka
     **/
    @Expose
    @DatabaseField(columnName = PERMANENT, defaultValue = "false")
    private boolean mPermanent;

    /**
     * Penize za polozky, ktere uz byly potvrzeny
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mConfirmedMoney = BigDecimal.ZERO;

    /**
     * Bill this one was made from on the MC server
     **/
    @Expose
    @DatabaseField(columnName = OLD_BILL_ID, index = true)
    private int mOldBillID;

    /**
     * Table bill that holds this sub-bill, -1 when the bill is not a sub-bill
     **/
    @Expose
    @DatabaseField(columnName = ENCLOSED_BILL_ID, defaultValue = "-1", index = true)
    private int mIdEnclosedBill = -1;

    /**
     * JAC guest identifier of a sub-bill, "-1" when there is none
     **/
    @Expose
    @DatabaseField(columnName = GUID, defaultValue = "-1")
    private String mGUID = "-1";

    /**
     * Number of the table in JAC, -1 or 0 when none was given yet
     **/
    @Expose
    @DatabaseField(columnName = JAC_ID, defaultValue = "-1")
    private int mJacID = -1;

    /**
     * Picture of the JAC guest
     **/
    @Expose
    @DatabaseField
    private String mUrl;

    @Expose
    @DatabaseField(defaultValue = "false")
    private boolean mLocked;

    @Expose
    @DatabaseField(columnName = PARKED, defaultValue = "false")
    private boolean mParked;

    @Expose
    @DatabaseField
    private String mParkedNote;

    /**
     * Personal bill of a waiter
     **/
    @Expose
    @DatabaseField(defaultValue = "false")
    private boolean mPersonal;

    /**
     * Whether the MC server should print what is sent with this bill
     **/
    @Expose
    @DatabaseField(defaultValue = "true")
    private boolean mPrint = true;

    /**
     * Note of the bill printed on the receipt
     **/
    @Expose
    @DatabaseField
    private String NOTE;

    public Bill() {
    }

    private Bill(Builder builder) {
        setName(builder.name);
        setSectionID(builder.sectionID);
        setWorkShiftID(builder.workShiftID);
        setPermanent(builder.permanent);
    }

    public int getBillID() {
        return mBillID;
    }

    public void setBillID(int billID) {
        this.mBillID = billID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public int getSectionID() {
        return mSectionID;
    }

    public void setSectionID(int sectionID) {
        this.mSectionID = sectionID;
    }

    public int getWorkShiftID() {
        return mWorkShiftID;
    }

    public void setWorkShiftID(int workShiftID) {
        this.mWorkShiftID = workShiftID;
    }

    public int getScreenID() {
        return mScreenID;
    }

    public void setScreenID(int screenID) {
        this.mScreenID = screenID;
    }

    public Date getDateCreated() {
        return mDateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.mDateCreated = dateCreated;
    }

    public Date getDateClosed() {
        return mDateClosed;
    }

    public void setDateClosed(Date dateClosed) {
        this.mDateClosed = dateClosed;
    }

    public boolean isPermanent() {
        return mPermanent;
    }

    public void setPermanent(boolean permanent) {
        this.mPermanent = permanent;
    }

    /**
     * Never null: a bill read without the column gets zero.
     */
    public BigDecimal getConfirmedMoney() {
        if (mConfirmedMoney == null) {
            mConfirmedMoney = BigDecimal.ZERO;
        }
        return mConfirmedMoney;
    }

    public void setConfirmedMoney(BigDecimal confirmedMoney) {
        this.mConfirmedMoney = confirmedMoney;
    }

    /**
     * Recounts the confirmed money from the bill's unpaid items and stores the bill through the
     * cache, so the bill button shows the new sum.
     */
    public void updateConfirmedMoney() {
        setConfirmedMoney(BillingUtils.sumOfBill(mBillID));
        AppCache.BillHandler.update(this);
    }

    public int getOldBillID() {
        return mOldBillID;
    }

    public void setOldBillID(int oldBillID) {
        this.mOldBillID = oldBillID;
    }

    public int getIdEnclosedBill() {
        return mIdEnclosedBill;
    }

    public void setIdEnclosedBill(int idEnclosedBill) {
        this.mIdEnclosedBill = idEnclosedBill;
    }

    public String getGUID() {
        return mGUID;
    }

    public void setGUID(String GUID) {
        this.mGUID = GUID;
    }

    public int getJacID() {
        return mJacID;
    }

    public void setJacID(int jacID) {
        this.mJacID = jacID;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }

    public boolean getParked() {
        return mParked;
    }

    public void setParked(boolean parked) {
        this.mParked = parked;
    }

    /**
     * A bill is paid once it was closed: paying writes the time of payment over
     * DEFAULT_CLOSE_TIME.
     */
    public boolean isPaid() {
        return mDateClosed != null && !DEFAULT_CLOSE_TIME.equals(mDateClosed);
    }

    public String getParkedNote() {
        return mParkedNote;
    }

    public void setParkedNote(String parkedNote) {
        this.mParkedNote = parkedNote;
    }

    public void setPersonal(boolean personal) {
        this.mPersonal = personal;
    }

    public void setPrint(boolean print) {
        this.mPrint = print;
    }

    public String getNOTE() {
        return NOTE;
    }

    /**
     * Shallow copy: the copy shares the dates and the money object, which are replaced rather than
     * changed in place by the code that edits bills.
     */
    @Override
    public Bill clone() {
        try {
            return (Bill) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Identity is mBillID alone, so the section sets in AppCache find a bill again after it was
     * reloaded from storage.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        return this.mBillID == ((Bill) other).mBillID;
    }

    @Override
    public int hashCode() {
        return mBillID;
    }

    @Override
    public String toString() {
        return "Bill{" +
                "mBillID=" + mBillID +
                ", mName='" + mName + '\'' +
                ", mUserId=" + mUserId +
                ", mSectionID=" + mSectionID +
                ", mWorkShiftID=" + mWorkShiftID +
                ", mScreenID=" + mScreenID +
                ", mDateCreated=" + mDateCreated +
                ", mDateClosed=" + mDateClosed +
                ", mPermanent=" + mPermanent +
                ", mConfirmedMoney=" + mConfirmedMoney +
                ", mIdEnclosedBill=" + mIdEnclosedBill +
                ", mGUID='" + mGUID + '\'' +
                ", mJacID=" + mJacID +
                ", mParked=" + mParked +
                '}';
    }

    public static final class Builder {
        private int sectionID;
        private int workShiftID;
        private String name;
        private boolean permanent;

        public Builder() {
        }

        public final Builder sectionID(int val) {
            sectionID = val;
            return this;
        }

        public final Builder workShiftID(int val) {
            workShiftID = val;
            return this;
        }

        public final Builder name(String val) {
            name = val;
            return this;
        }

        public final Builder permanent(boolean val) {
            permanent = val;
            return this;
        }

        public Bill build() {
            return new Bill(this);
        }
    }
}
