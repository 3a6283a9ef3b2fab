/*
 * Holds one calculator bill as an ORMLite table row whose fields Gson can also serialize, since
 * each carries @Expose. The getters and setters are plain field access, except that getmBillLine
 * turns a null line into an empty string. getHashFB flattens the bill into a new string-keyed map,
 * turning the date into text, the sum into a double and the payment method into its toString. Rows
 * are tied to a shift through the indexed shiftId column.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Calculator;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Simple entity class Bill.
 */

public class CalculatorBill implements Serializable {

    /**
     * Left at 0, the database generates the id on insert; allowGeneratedIdInsert lets a nonzero id
     * set beforehand be written as given.
     */
    @Expose
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int id;


    @Expose
    @DatabaseField
    private Date mDateCreated;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean otherCurrency;

    /**
     * The column defaults to 0, but the Java field stays null until it is set, and getHashFB copes
     * with that by leaving out the totalSum key.
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal totalSum;

    @Expose
    @DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean storno;

    @Expose
    @DatabaseField(columnName = "shiftId", dataType = DataType.INTEGER, index = true)
    private int shiftId;

    /**
     * Gson writes this field as mUserID, while getHashFB uses the key userCreatedID, so the two
     * outputs name it differently.
     */
    @Expose
    @SerializedName("mUserID")
    @DatabaseField
    private int userCreatedID;

    @Expose
    @SerializedName("mBillLine")
    @DatabaseField
    private String mBillLine;


    @Expose
    @DatabaseField(columnName = "PaymentMethod", index = true)
    private PaymentMethod paymentMethod;

    @Expose
    @DatabaseField
    private int otherCurrencyType;

    /**
     * Returns the stored type, which is 0 on a freshly built bill because neither the field nor
     * the column sets a default.
     */
    public int getOtherCurrencyType() {
        int toReturn =1;
        try {
            return this.otherCurrencyType;
        } catch (Exception ignored) {

        }
        return toReturn;
    }

    public void setOtherCurrencyType(final int otherCurrencyType) {
        this.otherCurrencyType = otherCurrencyType;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public int getUserCreatedID() {
        return userCreatedID;
    }

    public void setUserCreatedID(int userCreatedID) {
        this.userCreatedID = userCreatedID;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(final BigDecimal totalSum) {
        this.totalSum = totalSum;
    }



    public boolean isOtherCurrency() {
        return otherCurrency;
    }

    public void setOtherCurrency(final boolean otherCurrency) {
        this.otherCurrency = otherCurrency;
    }

    public Date getmDateCreated() {
        return mDateCreated;
    }

    public void setmDateCreated(final Date mDateCreated) {
        this.mDateCreated = mDateCreated;
    }

    public boolean isStorno() {
        return storno;
    }

    public void setStorno(final boolean storno) {
        this.storno = storno;
    }

    /**
     * A bill with no line text reads as an empty string here, although the field itself, and the
     * value getHashFB copies, can still be null.
     */
    public String getmBillLine() {
        if (mBillLine == null) {
            return "";
        }
        return mBillLine;
    }

    public void setmBillLine(final String mBillLine) {
        this.mBillLine = mBillLine;
    }

    /**
     * Builds a fresh map from the current field values on each call. Each value that needs
     * converting sits in its own try block, so a null date, sum or payment method drops only that
     * key, prints the stack trace and leaves the other keys in place.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> toReturn = new HashMap<>();
        toReturn.put("id", id);

        try {
            // The pattern gives year-month-day followed by 24-hour time, and the digits follow the
            // device's default locale.
            toReturn.put("mDateCreated", df1.format(mDateCreated));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        try {
            // Converted to double, so a sum of 12.50 arrives as 12.5 and the BigDecimal scale is
            // lost.
            toReturn.put("totalSum", totalSum.doubleValue());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        toReturn.put("otherCurrency", otherCurrency);

        toReturn.put("storno", storno);
        toReturn.put("userCreatedID", userCreatedID);

        // Put as it is, so a missing line shows up here as null rather than the empty string that
        // getmBillLine returns.
        toReturn.put("mBillLine", mBillLine);

        toReturn.put("shiftId", shiftId);
        toReturn.put("otherCurrencyType", otherCurrencyType);
        try {
            toReturn.put("paymentMethod", paymentMethod.toString());
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return toReturn;
    }
}
