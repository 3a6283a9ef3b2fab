/*
 * Chooses which CarMoveEntity amount column setPrice writes: card or cash.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

enum class StatEntityPaymentType {
    CASH,
    CARD
}
