package cz.fenviren.ecoparkingcz.core.database.entity.user;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * ORMLite table row for one work shift: when it started and when it ended. A running shift holds
 * DEFAULT_END_TIME as its end until it is closed; bills, statistics and transactions point at the
 * shift through its id.
 */
@DatabaseTable
public class WorkShift extends DBTable {

    /**
     * End of a shift that is still running. Bill.DEFAULT_CLOSE_TIME is the same instant, because
     * open bills are matched against either constant.
     */
    public static final Date DEFAULT_END_TIME = new Date(0);

    /**
     * Upper bound of the window after the sentinel that still counts as "not ended". Dates are
     * stored as local time, so a sentinel written under another time zone reads back a few hours
     * off the epoch; every real end lies far later.
     */
    public static final Date DEFAULT_END_TIME_SAVE = new Date(TimeUnit.DAYS.toMillis(1));

    public static final String START = "start";
    public static final String END = "end";

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int mId;

    @Expose
    @DatabaseField(columnName = START, index = true)
    private Date mStart;

    @Expose
    @DatabaseField(columnName = END, index = true)
    private Date mEnd;

    public WorkShift() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public Date getStart() {
        return mStart;
    }

    public void setStart(Date start) {
        this.mStart = start;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        this.mEnd = end;
    }
}
