package cz.fenviren.ecoparkingcz.core.client.storage.entity.Previo;

import java.io.Serializable;

/**
 * One reservation of the Previo hotel system in ReservationListEntity. No field of it is read
 * yet.
 */
public class PrevioReservation implements Serializable {
}
