package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ORMLite table row recording one payment taken in the other (help) currency: what the
 * customer paid in which currency, the rate used, what was accepted and given back, and by whom,
 * for which customer and in which shift.
 */
@DatabaseTable
public class OtherCurrencyHistory extends DBTable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    /**
     * Paid in the main currency
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal paid;

    /**
     * Paid in the other currency
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal paidOther;

    /**
     * Amount taken from the customer
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal accepted;

    /**
     * Change given back
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal returned;

    /**
     * Exchange rate used
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal course;

    /**
     * Whether the payment was in the other currency
     */
    @Expose
    @DatabaseField
    private boolean otherCurrency;

    /**
     * Whether the amounts were typed by hand
     */
    @Expose
    @DatabaseField
    private boolean manual;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int customer = -1;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int user = -1;

    @Expose
    @DatabaseField(defaultValue = "-1")
    private int shift = -1;

    @Expose
    @DatabaseField
    private Date time;

    public OtherCurrencyHistory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getPaid() {
        return paid;
    }

    public void setPaid(BigDecimal paid) {
        this.paid = paid;
    }

    public BigDecimal getPaidOther() {
        return paidOther;
    }

    public void setPaidOther(BigDecimal paidOther) {
        this.paidOther = paidOther;
    }

    public BigDecimal getAccepted() {
        return accepted;
    }

    public void setAccepted(BigDecimal accepted) {
        this.accepted = accepted;
    }

    public BigDecimal getReturned() {
        return returned;
    }

    public void setReturned(BigDecimal returned) {
        this.returned = returned;
    }

    public void setCourse(BigDecimal course) {
        this.course = course;
    }

    public boolean isOtherCurrency() {
        return otherCurrency;
    }

    public void setOtherCurrency(boolean otherCurrency) {
        this.otherCurrency = otherCurrency;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setCustomer(int customer) {
        this.customer = customer;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public void setShift(int shift) {
        this.shift = shift;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
