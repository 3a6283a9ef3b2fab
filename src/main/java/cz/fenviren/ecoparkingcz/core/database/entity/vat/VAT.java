/*
 * Holds a VAT rate as an ORMLite table row that Gson can serialize and Android can pass as a
 * Parcelable. Setting the rate through setVat also derives the coefficient rate/(rate+100), so the
 * Builder and the setter keep both values together. The Builder fills the app type from PrefUtils
 * when none is given. Static helpers give the coefficient and the VAT inside a gross price,
 * getVatEET gives the multiplier 1 + rate/100, and getHashFB gives a string map of the fields.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.vat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class VAT extends DBTable implements Parcelable {

    public static final String ID = "mVatID";

    /**
     * allowGeneratedIdInsert lets an id already set on the object be inserted instead of a
     * generated one; JSON uses the key mID for this field.
     */
    @DatabaseField(columnName = ID, generatedId = true, allowGeneratedIdInsert=true)
    @Expose
    @SerializedName("mID")
    private int mId;

    @DatabaseField
    @Expose
    private String mName;

    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    @Expose
    private BigDecimal mVat;

    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    @Expose
    private BigDecimal mCoefficient;

    /**
     * Not set by the Builder and not parceled, so it only comes from the database, JSON or
     * setIdTax.
     */
    @DatabaseField
    @Expose
    private int idTax;

    /**
     * Goes through setVat so the coefficient is derived along with the rate; idTax stays 0.
     */
    private VAT(Builder builder) {
        setId(builder.mId);
        setName(builder.mName);
        setVat(builder.mVat);
        if (builder.mAppType == null) {
            setAppType(PrefUtils.getAppType());
        } else {
            setAppType(builder.mAppType);
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public BigDecimal getVat() {
        return mVat;
    }

    /**
     * Gross multiplier: 21 gives 21/100 + 1 = 1.21; dividing by 100 always terminates, so the
     * unscaled divide cannot fail for that reason.
     */
    public BigDecimal getVatEET() {
        return mVat.divide(new BigDecimal(100)).add(BigDecimal.ONE);
    }

    public int getIdTax() {
        return idTax;
    }

    public void setIdTax(int idTax) {
        this.idTax = idTax;
    }

    /**
     * bigDecimal present vat in Percent
     *
     * @param bigDecimal
     */
    public static BigDecimal calculateCoefficient(BigDecimal bigDecimal) {
        // Computes rate/(rate+100) to 4 decimals, rounding mode 4 being half up: 21 gives 21/121 =
        // 0.17355… → 0.1736, while -100 divides by zero and throws.
        bigDecimal = bigDecimal.divide(bigDecimal.add(new BigDecimal("100")), 4, 4);
        return bigDecimal;
    }

    /**
     * Calculates vat from price with vat(compiledPrice)
     *
     * @param compiledPrice price with included vat
     * @param vat           bigDecimal present vat in Percent
     * @return VAT from variable compiledPrice
     */
    public static BigDecimal calculateVat(BigDecimal vat, BigDecimal compiledPrice) {
        // Only the coefficient is rounded, not the product: 21 % on a gross 121 gives 121 × 0.1736
        // = 21.0056.
        return compiledPrice.multiply(vat.divide(vat.add(new BigDecimal("100")), 4, 4));

    }

    public void setVat(BigDecimal mVat) {
        this.mVat = mVat;
        // On failure the exception is only logged and mCoefficient keeps its earlier value.
        try {
            mCoefficient = calculateCoefficient(mVat);
        } catch (Exception e) {
            App.log(mVat.toString());
            App.log(this.toString());
            App.log(e);
        }
    }

    public BigDecimal getCoefficient() {
        return mCoefficient;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in VAT(Parcel); idTax and the app type are not
        // written.
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeSerializable(this.mVat);
        dest.writeSerializable(this.mCoefficient);
    }

    public VAT() {
    }

    /**
     * Restores the coefficient from the parcel rather than recomputing it through setVat.
     */
    private VAT(Parcel in) {
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mVat = (BigDecimal) in.readSerializable();
        this.mCoefficient = (BigDecimal) in.readSerializable();
    }

    public static final Creator<VAT> CREATOR = new Creator<VAT>() {
        @Override
        public VAT createFromParcel(Parcel source) {
            return new VAT(source);
        }

        @Override
        public VAT[] newArray(int size) {
            return new VAT[size];
        }
    };

    /**
     * toString is called on mVat, mCoefficient and the app type, so each must be non-null here.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("mId", this.mId);
        result.put("mName", this.mName);
        result.put("mVat", this.mVat.toString());
        result.put("mCoefficient", this.mCoefficient.toString());
        result.put("delete", this.isDeleted());
        result.put("AppType", this.getAppType().toString());

        return result;
    }

    @Override
    public String toString() {
        return getVat().toString();
    }

    public static final class Builder {
        private int mId;
        private String mName;
        private BigDecimal mVat;
        private AppType mAppType;

        public Builder() {
        }

        public Builder id(int val) {
            mId = val;
            return this;
        }

        public Builder name(String val) {
            mName = val;
            return this;
        }

        /**
         * String.valueOf keeps the decimal text, so 0.1 stays 0.1 instead of the double's binary
         * expansion.
         */
        public Builder vat(double val) {
            mVat = new BigDecimal(String.valueOf(val));
            return this;
        }

        public Builder vat(BigDecimal val) {
            mVat = val;
            return this;
        }

        public VAT build() {
            return new VAT(this);
        }

        public Builder appType(AppType val) {
            mAppType = val;
            return this;
        }
    }

}
