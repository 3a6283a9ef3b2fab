/*
 * ORMLite row of statistics tagged by StatEntityType, holding counts per car category plus cash
 * and card totals.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable

import java.util.Date

@DatabaseTable
class StatEntity : DBTable() {
    @DatabaseField
    var type = StatEntityType.DEFAULT

    @DatabaseField
    var time: Date = Date()

    @DatabaseField
    var cars = 0

    @DatabaseField
    var resident = 0

    @DatabaseField
    var vip = 0

    @DatabaseField
    var cash = 0.0

    @DatabaseField(generatedId = true, index = true)
    var id = 0

    @DatabaseField
    var card = 0.0
    /**
     * Computed on every read and not stored as a column; cars 4, vip 1, resident 2 gives 7.
     */
    val carsSum: Int
        get() = cars + vip + resident
}
