package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

/**
 * Way of payment of a bill as the storage cloud takes it (BiillEntity.mPayment): cash, card,
 * meal ticket, and money put into or withdrawn from the cash desk.
 */
public enum PaymentMethod {
    CASH, CARD, TICKET, PUT, WITHDRAW
}
