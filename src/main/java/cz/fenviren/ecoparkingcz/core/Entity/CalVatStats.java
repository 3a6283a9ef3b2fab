/*
 * Four VAT amounts and their names, used as the value type in CalStatsEntity's group maps. The
 * amounts start at BigDecimal.ZERO, so totals can be built with add() at once, while the names
 * start null.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.math.BigDecimal;

public class CalVatStats implements Serializable {

    /**
     * The zero defaults hold only until a setter stores something else; passing null brings back
     * the need for null checks.
     */
    @Expose
    private BigDecimal vat1 = BigDecimal.ZERO;
    @Expose
    private BigDecimal vat2 = BigDecimal.ZERO;
    @Expose
    private BigDecimal vat3 = BigDecimal.ZERO;
    @Expose
    private BigDecimal vat4 = BigDecimal.ZERO;

    /**
     * Names are not linked to amounts by any check; vatNName is meant to be read with vatN of the
     * same number.
     */
    @Expose
    private String vat1Name;
    @Expose
    private String vat2Name;
    @Expose
    private String vat3Name;
    @Expose
    private String vat4Name;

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
}
