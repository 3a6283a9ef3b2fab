/*
 * Persists one ORMLite row of car movement counts and payment amounts, indexed by workShiftId;
 * setMove and setPrice each write one column chosen by the given type and leave the others
 * untouched.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable

import java.util.Date

@DatabaseTable
class CarMoveEntity : DBTable() {
    @DatabaseField(index = true)
    var workShiftId = 0

    @DatabaseField
    var time: Date = Date()

    @DatabaseField
    var resident = 0

    @DatabaseField
    var vip = 0

    @DatabaseField
    var car = 0

    @DatabaseField
    var cash = 0.0

    @DatabaseField(generatedId = true, index = true)
    var id = 0

    @DatabaseField
    var card = 0.0

    fun setMove(type: CarType, move: Int) {
        // Any type other than RESIDENT or VIP, including DEFAULT, goes to car.
        if (type == CarType.RESIDENT) resident = move
        else if (type == CarType.VIP) vip = move
        else car = move
    }

    fun setPrice(type: StatEntityPaymentType, amount: Double) {
        if (type == StatEntityPaymentType.CARD) card = amount
        else cash = amount
    }
}
