/*
 * ORMLite row pairing a residentId with an entrance time that defaults to when the object is
 * created.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable

import java.util.Date

@DatabaseTable
class ResidentInsideEntity : DBTable() {
    @DatabaseField(index = true)
    var residentId = 0

    @DatabaseField
    var entranceTime: Date = Date()

    /**
     * Nullable, so a row can be stored before any leave time is known.
     */
    @DatabaseField
    var leaveTime: Date? = null

    @DatabaseField(generatedId = true, index = true)
    var id = 0
}
