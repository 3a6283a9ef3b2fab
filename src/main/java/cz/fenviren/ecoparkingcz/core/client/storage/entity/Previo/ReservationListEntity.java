/*
 * Carries the reservations array of a Previo API reply, plus the error fields of
 * BaseAPICallEntity, for Gson to fill.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.entity.Previo;

import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReservationListEntity extends BaseAPICallEntity implements Serializable {

    /**
     * Starts empty, so a reply without "reservations" yields an empty list, not null.
     */
    @SerializedName("reservations")
    private List<PrevioReservation> reservation = new ArrayList<>();

    public List<PrevioReservation> getReservation() {
        return reservation;
    }

    public void setReservation(List<PrevioReservation> reservation) {
        this.reservation = reservation;
    }
}
