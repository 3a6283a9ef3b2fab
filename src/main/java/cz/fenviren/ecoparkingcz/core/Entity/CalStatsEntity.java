/*
 * Mutable, serializable holder for one set of computed totals: an overall and a VAT-less total,
 * per-payment amounts for card, ticket and cash, and four numbered VAT slots. Each slot has an
 * amount, a VAT object and a name, and the holder also carries a period bound by from and to, a
 * work shift, a Storno amount and two string-keyed maps of CalVatStats. All fields carry @Expose,
 * so a Gson instance set to honour that annotation writes and reads every one of them. Java
 * serialization of an instance also needs the held VAT and WorkShift values to be serializable, or
 * it throws NotSerializableException.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import com.google.gson.annotations.Expose;

import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalStatsEntity implements Serializable {



    /**
     * The BigDecimal amounts have no initializer and start null, unlike those in CalVatStats, so
     * code must set them or null-check them before any arithmetic.
     */
    @Expose
    private BigDecimal total;
    @Expose
    private BigDecimal totalVatless;
    @Expose
    private BigDecimal card;
    @Expose
    private BigDecimal ticket;
    @Expose
    private BigDecimal cash;
    @Expose
    private BigDecimal vat1;
    @Expose
    private BigDecimal vat2;
    @Expose
    private BigDecimal vat3;
    @Expose
    private BigDecimal vat4;

    /**
     * Slot N of vatNO belongs with vatN and vatNName. The class keeps no check that the three
     * agree.
     */
    @Expose
    private VAT vat1O;
    @Expose
    private VAT vat2O;
    @Expose
    private VAT vat3O;
    @Expose
    private VAT vat4O;

    /**
     * Both bounds start at the epoch (Date(0)) rather than null, so a never-set period still
     * formats and compares without a null check.
     */
    @Expose
    private Date from = new Date(0);
    @Expose
    private Date to = new Date(0);

    @Expose
    private String vat1Name;
    @Expose
    private String vat2Name;
    @Expose
    private String vat3Name;
    @Expose
    private String vat4Name;

    @Expose
    private WorkShift workShift;

    /**
     * Gson uses the field name as the key by default, so this amount appears as "Storno" with a
     * capital S.
     */
    @Expose
    private BigDecimal Storno;

    /**
     * ConcurrentHashMap allows concurrent puts but rejects null keys and null values. getGroups
     * returns this live map, so callers fill it in place. setGroups can replace it with any Map
     * type, which then does not keep those properties.
     */
    @Expose
    private Map<String, CalVatStats> groups = new ConcurrentHashMap<String, CalVatStats>();

    @Expose
    private Map<String, CalVatStats> turnoverGroups = new ConcurrentHashMap<String, CalVatStats>();




    public BigDecimal getStorno() {
        return Storno;
    }

    public void setStorno(BigDecimal storno) {
        Storno = storno;
    }

    public WorkShift getWorkShift() {
        return workShift;
    }

    public void setWorkShift(WorkShift workShift) {
        this.workShift = workShift;
    }

    public BigDecimal getTotalVatless() {
        return totalVatless;
    }

    public void setTotalVatless(BigDecimal totalVatless) {
        this.totalVatless = totalVatless;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getCard() {
        return card;
    }

    public void setCard(BigDecimal card) {
        this.card = card;
    }

    public BigDecimal getTicket() {
        return ticket;
    }

    public void setTicket(BigDecimal ticket) {
        this.ticket = ticket;
    }

    public BigDecimal getCash() {
        return cash;
    }

    public void setCash(BigDecimal cash) {
        this.cash = cash;
    }

    public BigDecimal getVat1() {
        return vat1;
    }

    public void setVat1(BigDecimal vat1) {
        this.vat1 = vat1;
    }

    public BigDecimal getVat2() {
        return vat2;
    }

    public void setVat2(BigDecimal vat2) {
        this.vat2 = vat2;
    }

    public BigDecimal getVat3() {
        return vat3;
    }

    public void setVat3(BigDecimal vat3) {
        this.vat3 = vat3;
    }

    public BigDecimal getVat4() {
        return vat4;
    }

    public void setVat4(BigDecimal vat4) {
        this.vat4 = vat4;
    }

    public String getVat1Name() {
        return vat1Name;
    }

    public void setVat1Name(String vat1Name) {
        this.vat1Name = vat1Name;
    }

    public String getVat2Name() {
        return vat2Name;
    }

    public void setVat2Name(String vat2Name) {
        this.vat2Name = vat2Name;
    }

    public String getVat3Name() {
        return vat3Name;
    }

    public void setVat3Name(String vat3Name) {
        this.vat3Name = vat3Name;
    }

    public String getVat4Name() {
        return vat4Name;
    }

    public void setVat4Name(String vat4Name) {
        this.vat4Name = vat4Name;
    }

    public Map<String, CalVatStats> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, CalVatStats> groups) {
        this.groups = groups;
    }

    public VAT getVat1O() {
        return vat1O;
    }

    public void setVat1O(VAT vat1O) {
        this.vat1O = vat1O;
    }

    public VAT getVat2O() {
        return vat2O;
    }

    public void setVat2O(VAT vat2O) {
        this.vat2O = vat2O;
    }

    public VAT getVat3O() {
        return vat3O;
    }

    public void setVat3O(VAT vat3O) {
        this.vat3O = vat3O;
    }

    public VAT getVat4O() {
        return vat4O;
    }

    public void setVat4O(VAT vat4O) {
        this.vat4O = vat4O;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public Map<String, CalVatStats> getTurnoverGroups() {
        return turnoverGroups;
    }

    public void setTurnoverGroups(Map<String, CalVatStats> turnoverGroups) {
        this.turnoverGroups = turnoverGroups;
    }
}
