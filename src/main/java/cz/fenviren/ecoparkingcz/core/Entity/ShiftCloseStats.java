/*
 * Collects the figures for closing a work shift: totals per payment method, the shift total,
 * cancelled and discount sums, an mHelpCurrecy value, per-VAT-rate breakdowns and the shift
 * itself. A caller fills it through the setters and addMethod, and readers take the values back
 * out; no sums are computed here.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class ShiftCloseStats {


    /**
     * One entry per payment method; addMethod replaces rather than adds, so addMethod(m, 100)
     * followed by addMethod(m, 30) leaves 30.
     */
    private HashMap<BillItem.PaymentMethod, BigDecimal> mPaymentMethods = new HashMap<>();
    /**
     * Stays null until its setter is called, as do all the other fields except the payment map.
     */
    private BigDecimal mWorkShiftTotal;
    private BigDecimal mCancelled;
    private BigDecimal mDiscount;
    private BigDecimal mHelpCurrecy;

    /**
     * Keyed by BigDecimal, whose equals compares scale as well, so rates 21 and 21.00 would be
     * separate keys.
     */
    private Map<BigDecimal, TransactionUtils.WorkShiftVatRates> mVatRates;
    private WorkShift mWorkShift;

    public BigDecimal getmHelpCurrecy() {
        return mHelpCurrecy;
    }

    public void setmHelpCurrecy(BigDecimal mHelpCurrecy) {
        this.mHelpCurrecy = mHelpCurrecy;
    }

    public void setWorkShiftTotal(BigDecimal mWorkShiftTotal) {
        this.mWorkShiftTotal = mWorkShiftTotal;
    }

    /**
     * Returns the live map, so any changes the caller makes show up in this object.
     */
    public HashMap<BillItem.PaymentMethod, BigDecimal> getPaymentMethods() {
        return mPaymentMethods;
    }

    public BigDecimal getWorkShiftTotal() {
        return mWorkShiftTotal;
    }

    public void addMethod(BillItem.PaymentMethod method, BigDecimal value){
        mPaymentMethods.put(method, value);
    }

    public void setCancelled(BigDecimal mCancelled) { this.mCancelled = mCancelled; }

    public BigDecimal getCancelled(){
        return mCancelled;
    }

    public void setDiscount(BigDecimal mDiscount) { this.mDiscount = mDiscount; }

    public BigDecimal getDiscount() { return mDiscount;}

    public void setVatRates(Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates) { this.mVatRates = vatRates; }

    public Map<BigDecimal, TransactionUtils.WorkShiftVatRates> getVatRates() { return mVatRates; }

    public void setWorkShift(WorkShift entity) { this.mWorkShift = entity; }

    public WorkShift getWorkShift() { return this.mWorkShift; }

}
