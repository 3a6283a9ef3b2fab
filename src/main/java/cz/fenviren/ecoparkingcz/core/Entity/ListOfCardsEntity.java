/*
 * Serializable row with a card number, a count and a time kept as ready-made strings, plus an int
 * count. The defaults "0000", "0", "00:00" and 0 let a fresh instance be shown without null
 * checks.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import java.io.Serializable;

public class ListOfCardsEntity implements Serializable {

    private String cardNumber = "0000";
    /**
     * Kept as a String while unclosedVisities is an int, so code that computes with it must parse
     * it, and code that shows the other must format it.
     */
    private String cvisitiesNumber = "0";
    private String timeNumber = "00:00";
    private int unclosedVisities = 0;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvisitiesNumber() {
        return cvisitiesNumber;
    }

    public void setCvisitiesNumber(String cvisitiesNumber) {
        this.cvisitiesNumber = cvisitiesNumber;
    }

    public String getTimeNumber() {
        return timeNumber;
    }

    public void setTimeNumber(String timeNumber) {
        this.timeNumber = timeNumber;
    }

    public int getUnclosedVisities() {
        return unclosedVisities;
    }

    public void setUnclosedVisities(int unclosedVisities) {
        this.unclosedVisities = unclosedVisities;
    }
}
