/*
 * Exposes parking settings as properties that keep no state of their own: every getter reads and
 * every setter writes straight through PrefUtils, so each access sees the currently stored
 * preference. Most values pass through as strings, while velikostParkoviste and days are converted
 * on the way in and out.
 */
package cz.fenviren.ecoparkingcz.core.Entity.Parking

import cz.fenviren.ecoparkingcz.core.Entity.Days
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils

class ParkingSettingsEntity {
    var po: String
        get() = PrefUtils.getPo()
        set(value) {
            PrefUtils.setPo(value)
        }
    var pred: String
        get() = PrefUtils.getPred()
        set(value) {
            PrefUtils.setPred(value)
        }
    var unit: String
        get() = PrefUtils.getUnit()
        set(value) {
            PrefUtils.setUnit(value)
        }
    var fee: String
        get() = PrefUtils.getFee()
        set(value) {
            PrefUtils.setFee(value)
        }
    var specialOd: String
        get() = PrefUtils.getSpecialOd()
        set(value) {
            PrefUtils.setSpecialOd(value)
        }
    var title: String
        get() = PrefUtils.getTitle()
        set(value) {
            PrefUtils.setTitle(value)
        }
    var feeSpecial: String
        get() = PrefUtils.getFeeSpecial()
        set(value) {
            PrefUtils.setFeeSpecial(value)
        }
    var free: String
        get() = PrefUtils.getFree()
        set(value) {
            PrefUtils.setFree(value)
        }
    var velikostParkoviste: Int
        get() = PrefUtils.getVelikost().toInt()
        set(value) {
            PrefUtils.setVelikost(java.lang.String.valueOf(value))
        }
    var penalty: String
        get() = PrefUtils.getPenalty()
        set(value) {
            PrefUtils.setPenalty(value)
        }
    var days: List<Days>
        get() = PrefUtils.getDays()
        set(value) {
            // Each day is stored as its number, paid flag and working hours
            val sb = StringBuilder()
            // Fields and days are concatenated with no separator, the paid flag as 1 or 0 and
            // pracDo before pracOd; day 2, paid, pracDo 18, pracOd 6 appends 21186.
            for (d in value) {
                sb.append(d.day.toString()).append(if (d.isPaid) "1" else "0")
                    .append(d.pracDo).append(d.pracOd)
            }
            PrefUtils.setDays(sb.toString())
        }
}
