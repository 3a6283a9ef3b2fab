package cz.fenviren.ecoparkingcz.core.Entity;

import java.math.BigDecimal;

/**
 * One row of the sold-items statistics: a price-list item (or a calculator item) with the amount
 * sold and the money taken for it in the chosen period. oriPrice is the item's own unit price and
 * amountDepend tells whether the amount is derived from the price (price / oriPrice).
 */
public class ItemStatEntity {

    private int priceListItemId;

    private String name;

    private BigDecimal amount = BigDecimal.ZERO;

    private BigDecimal halfPrice = BigDecimal.ZERO;

    private BigDecimal price = BigDecimal.ZERO;

    private BigDecimal oriPrice = BigDecimal.ZERO;

    private boolean amountDepend;

    private boolean deleted;

    public int getPriceListItemId() {
        return priceListItemId;
    }

    public void setPriceListItemId(int priceListItemId) {
        this.priceListItemId = priceListItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(BigDecimal halfPrice) {
        this.halfPrice = halfPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(BigDecimal oriPrice) {
        this.oriPrice = oriPrice;
    }

    public boolean isAmountDepend() {
        return amountDepend;
    }

    public void setAmountDepend(boolean amountDepend) {
        this.amountDepend = amountDepend;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
