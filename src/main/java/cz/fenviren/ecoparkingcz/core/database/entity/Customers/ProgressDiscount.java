package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * One step of the progressive customer discount: a customer whose spending lies between from and
 * to gets sale percent off. Stored through ORMLite; Serializable because the edit dialog gets it
 * in its arguments.
 */
public class ProgressDiscount implements Serializable {

    @Expose
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    @Expose
    @DatabaseField(columnName = "from")
    private double from;

    @Expose
    @DatabaseField(columnName = "to")
    private double to;

    /**
     * Discount in percent
     */
    @Expose
    @DatabaseField
    private double sale;

    public ProgressDiscount() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public double getSale() {
        return sale;
    }

    public void setSale(double sale) {
        this.sale = sale;
    }
}
