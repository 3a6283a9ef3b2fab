/*
 * Holds one work shift's id, name and totals as strings; a caller sets each value and reads it
 * back, and the class has no logic of its own.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

public class ShiftStatsEntity {
    /**
     * Defaults to 0 until setIdShift is called.
     */
    private int idShift;
    /**
     * The totals are already strings, so any number formatting happens before they are set, and
     * they cannot be summed here without parsing.
     */
    private String workShiftName,workShiftTotal,workShiftTotalCash, workShiftTotalCard, workShiftTotalTicket;

    public int getIdShift() {
        return idShift;
    }

    public void setIdShift(int idShift) {
        this.idShift = idShift;
    }

    public String getWorkShiftName() {
        return workShiftName;
    }

    public void setWorkShiftName(String workShiftName) {
        this.workShiftName = workShiftName;
    }

    public String getWorkShiftTotal() {
        return workShiftTotal;
    }

    public void setWorkShiftTotal(String workShiftTotal) {
        this.workShiftTotal = workShiftTotal;
    }

    public String getWorkShiftTotalCash() {
        return workShiftTotalCash;
    }

    public void setWorkShiftTotalCash(String workShiftTotalCash) {
        this.workShiftTotalCash = workShiftTotalCash;
    }

    public String getWorkShiftTotalCard() {
        return workShiftTotalCard;
    }

    public void setWorkShiftTotalCard(String workShiftTotalCard) {
        this.workShiftTotalCard = workShiftTotalCard;
    }

    public String getWorkShiftTotalTicket() {
        return workShiftTotalTicket;
    }

    public void setWorkShiftTotalTicket(String workShiftTotalTicket) {
        this.workShiftTotalTicket = workShiftTotalTicket;
    }
}
