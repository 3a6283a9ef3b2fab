/*
 * Pairs an old and a new date string with plain accessors. Both start null, and nothing here
 * parses or checks them.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

public class DateRepairer {

    private String dateOld;
    private String dateNew;

    public String getDateNew() {
        return dateNew;
    }

    public void setDateNew(String dateNew) {
        this.dateNew = dateNew;
    }

    public String getDateOld() {
        return dateOld;
    }

    public void setDateOld(String dateOld) {
        this.dateOld = dateOld;
    }
}
