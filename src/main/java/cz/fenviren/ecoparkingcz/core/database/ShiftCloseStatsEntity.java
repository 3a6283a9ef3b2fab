/*
 * Collects the figures for closing a work shift: the amount per payment method, the shift total,
 * the discount, the cancelled amount, a VAT breakdown keyed by rate, and the shift itself. Plain
 * setters fill it and getters return the stored references. As a result, the map from
 * getPaymentMethods is the live map that addMethod writes to. Every field except the payment map
 * stays null until its setter is called.
 */
package cz.fenviren.ecoparkingcz.core.database;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ShiftCloseStatsEntity {
    /**
     * One amount per payment method; starts empty, never null.
     */
    private HashMap<BillItem.PaymentMethod, BigDecimal> mPaymentMethods = new HashMap<BillItem.PaymentMethod, BigDecimal>();
    private BigDecimal mWorkShiftTotal;
    private BigDecimal mDiscount;
    private BigDecimal mCancelled;
    /**
     * Keyed by the VAT rate as a BigDecimal. BigDecimal equality includes scale, so 21 and 21.00
     * would be separate keys.
     */
    private Map<BigDecimal, TransactionUtils.WorkShiftVatRates> mVatRates;
    private WorkShift mWorkShift;

    public void setWorkShiftTotal(BigDecimal workShiftTotal) {
        mWorkShiftTotal = workShiftTotal;
    }

    public HashMap<BillItem.PaymentMethod, BigDecimal> getPaymentMethods() {
        return mPaymentMethods;
    }

    public BigDecimal getWorkShiftTotal() {
        return mWorkShiftTotal;
    }

    /**
     * put replaces rather than sums. Adding the same method with 100 and then with 50 leaves 50,
     * so callers must pass the already-summed amount.
     */
    public void addMethod(BillItem.PaymentMethod paymentMethod, BigDecimal value) {

        mPaymentMethods.put(paymentMethod, value);

    }

    public void setCancelled(BigDecimal cancelled) {
        mCancelled = cancelled;
    }

    public BigDecimal getCancelled() {
        return mCancelled;
    }

    public void setDiscount(BigDecimal discount) {
        this.mDiscount = discount;
    }

    public BigDecimal getDiscount() {
        return mDiscount;
    }

    public void setVatRates(Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates) {
        mVatRates = vatRates;
    }

    public Map<BigDecimal, TransactionUtils.WorkShiftVatRates> getVatRates() {
        return mVatRates;
    }

    public void setWorkShift(WorkShift workShift) {
        this.mWorkShift = workShift;
    }

    public WorkShift getWorkShift() {
        return mWorkShift;
    }
}
