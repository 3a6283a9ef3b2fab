package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row of the statistics archive of bills: a closed bill kept in its own table with
 * the same columns as bill.Bill, next to its items in BillItemOlD. The archive is cleared and
 * restored with backups as a whole.
 */
@DatabaseTable
public class BillOld extends DBTable {

    /**
     * Column names, the same as those of Bill.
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

    public BillOld() {
    }
}
