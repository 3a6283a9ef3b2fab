/*
 * Kinds of StatEntity row; new StatEntity objects start as DEFAULT.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

enum class StatEntityType {
    DEFAULT,
    BEFORE_SHIFT,
    ACTUAL
}
