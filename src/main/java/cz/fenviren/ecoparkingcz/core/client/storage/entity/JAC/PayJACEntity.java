package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Detail of a JAC event in which a guest pays a bill: the bill GUID and table, the way of payment
 * ("cash", "card", anything else is paid online), the final amount and the tips and discount it
 * includes.
 */
public class PayJACEntity implements Serializable {

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    @Expose
    @SerializedName("paymentType")
    private String paymentType;

    @Expose
    @SerializedName("finalPayment")
    private BigDecimal finalPayment;

    @Expose
    @SerializedName("tips")
    private BigDecimal tips;

    @Expose
    @SerializedName("sale")
    private BigDecimal sale;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public BigDecimal getFinalPayment() {
        return finalPayment;
    }

    public BigDecimal getTips() {
        return tips;
    }

    public BigDecimal getSale() {
        return sale;
    }
}
