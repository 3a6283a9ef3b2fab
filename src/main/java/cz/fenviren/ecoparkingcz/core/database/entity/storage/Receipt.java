package cz.fenviren.ecoparkingcz.core.database.entity.storage;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ORMLite table row for one goods receipt (prijemka) from a supplier: the invoice, its prices,
 * when it is due, whether and how it was paid. Its lines are ReceiptItem rows. Serializable so the
 * item screen gets it in its intent.
 */
@DatabaseTable
public class Receipt extends DBTable implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int id;

    @Expose
    @DatabaseField(columnName = "idSupplier", index = true)
    private int idSupplier = -1;

    @Expose
    @DatabaseField
    private Date created;

    /**
     * Due date of the invoice
     */
    @Expose
    @DatabaseField
    private Date maturity;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal price = BigDecimal.ZERO;

    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal priceVatless = BigDecimal.ZERO;

    /**
     * Price of the goods as typed for the receipt, spread over its lines
     */
    @Expose
    @DatabaseField(dataType = DataType.BIG_DECIMAL, defaultValue = "0")
    private BigDecimal transfare = BigDecimal.ZERO;

    @Expose
    @DatabaseField
    private boolean paid;

    /**
     * Invoice number
     */
    @Expose
    @DatabaseField
    private String invoce;

    /**
     * Variable symbol of the payment
     */
    @Expose
    @DatabaseField
    private String vs;

    @Expose
    @DatabaseField
    private String account;

    @Expose
    @DatabaseField
    private PaymentMethod paymentMethod = PaymentMethod.CASH;

    public Receipt() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdSupplier() {
        return idSupplier;
    }

    public void setIdSupplier(int idSupplier) {
        this.idSupplier = idSupplier;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getMaturity() {
        return maturity;
    }

    public void setMaturity(Date maturity) {
        this.maturity = maturity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPriceVatless(BigDecimal priceVatless) {
        this.priceVatless = priceVatless;
    }

    public BigDecimal getTransfare() {
        return transfare;
    }

    public void setTransfare(BigDecimal transfare) {
        this.transfare = transfare;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getInvoce() {
        return invoce;
    }

    public void setInvoce(String invoce) {
        this.invoce = invoce;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * How a receipt was paid. toString gives the text shown in the receipt dialog, which compares
     * the chosen spinner text with it.
     */
    public enum PaymentMethod {
        CASH(R.string.receipt_payment_cash),
        CARD(R.string.receipt_payment_card),
        BANK(R.string.receipt_payment_bank);

        private final int mTextRes;

        PaymentMethod(int textRes) {
            mTextRes = textRes;
        }

        @Override
        public String toString() {
            return App.getStr(mTextRes);
        }
    }

    /**
     * Texts of the payment methods in the order the receipt dialog's spinner uses: cash, card,
     * bank transfer.
     */
    public static List<String> toStringList() {
        List<String> list = new ArrayList<>();
        for (PaymentMethod method : PaymentMethod.values()) {
            list.add(method.toString());
        }
        return list;
    }
}
