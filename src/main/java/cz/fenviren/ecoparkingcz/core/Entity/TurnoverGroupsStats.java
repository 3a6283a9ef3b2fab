package cz.fenviren.ecoparkingcz.core.Entity;

import java.math.BigDecimal;

/**
 * One labelled amount of a turnover group's statistics, as TransactionUtils builds them for the
 * shift report: the group total, then for every VAT rate a line named by the rate itself
 * (e.g. "21") followed by its VAT line and its base line.
 */
public class TurnoverGroupsStats {

    private String name;

    private BigDecimal number;

    public TurnoverGroupsStats(String name, BigDecimal number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getNumber() {
        return number;
    }
}
