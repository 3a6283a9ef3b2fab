/*
 * Serializable record of an int day, two strings and a paid flag. The defaults are 0, empty
 * strings and false, so no field is null until a setter stores null.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import java.io.Serializable;

public class Days implements Serializable {

    private int day = 0;
    private String pracOd = "";
    private String pracDo = "";
    private boolean paid = false;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getPracOd() {
        return pracOd;
    }

    public void setPracOd(String pracOd) {
        this.pracOd = pracOd;
    }

    public String getPracDo() {
        return pracDo;
    }

    public void setPracDo(String pracDo) {
        this.pracDo = pracDo;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}
