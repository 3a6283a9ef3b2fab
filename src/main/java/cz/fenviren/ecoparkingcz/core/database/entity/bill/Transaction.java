package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row for one cash-drawer movement: a deposit or withdrawal typed on the
 * transactions screen, or the cash part of a payment. amount is in the main currency and amountSec
 * in the second (help) currency; the row remembers who made it, when, and by which payment method.
 */
@DatabaseTable
public class Transaction extends DBTable {

    public static final String TIME = "time";
    public static final String METHOD = "method";

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int mId;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mAmount = BigDecimal.ZERO;

    /**
     * Amount in the second currency
     **/
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal mAmountSec = BigDecimal.ZERO;

    @Expose
    @DatabaseField(columnName = TIME, index = true)
    private Date mTime;

    @Expose
    @DatabaseField(columnName = METHOD, index = true)
    private BillItem.PaymentMethod mType;

    @Expose
    @DatabaseField
    private String mNote;

    /**
     * Only the user's id is stored; foreignAutoRefresh loads the rest when the row is read.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User mUser;

    public Transaction() {
    }

    private Transaction(Builder builder) {
        setAmount(builder.amount);
        setType(builder.method);
        mNote = builder.note;
    }

    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.mAmount = amount;
    }

    public BigDecimal getAmountSec() {
        return mAmountSec;
    }

    public void setAmountSec(BigDecimal amountSec) {
        this.mAmountSec = amountSec;
    }

    public Date getTime() {
        return mTime;
    }

    public void setTime(Date time) {
        this.mTime = time;
    }

    public BillItem.PaymentMethod getType() {
        return mType;
    }

    public void setType(BillItem.PaymentMethod type) {
        this.mType = type;
    }

    public String getNote() {
        return mNote;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    public static final class Builder {
        private BigDecimal amount = BigDecimal.ZERO;
        private BillItem.PaymentMethod method;
        private String note;

        public Builder() {
        }

        public final Builder amount(BigDecimal val) {
            amount = val;
            return this;
        }

        public final Builder method(BillItem.PaymentMethod val) {
            method = val;
            return this;
        }

        public final Builder note(String val) {
            note = val;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
