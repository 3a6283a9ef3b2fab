package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One weekday of a JAC menu: whether the menu is offered that day and from/to which time
 * (HH:mm:ss).
 */
public class DaysExport implements Serializable {

    @Expose
    @SerializedName("active")
    private boolean active;

    @Expose
    @SerializedName("fromTime")
    private String fromTime;

    @Expose
    @SerializedName("toTime")
    private String toTime;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
