/*
 * Car categories, each carrying a fixed integer code in type.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

enum class CarType(val type: Int) {
    DEFAULT(1),
    VIP(3),
    RESIDENT(5)
}
