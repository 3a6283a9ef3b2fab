/*
 * In-memory holder, not mapped to a table; every field defaults to zero or empty.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

class ResidentEntranceEntity {
    var visities = 0
    var card = ""
    var odTime = ""
    var doTime = ""
    var delka: String = ""
    var visitiesEndless = 0
    var delkaVisities: Long = 0
}
