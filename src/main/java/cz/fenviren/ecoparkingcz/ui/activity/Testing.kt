/*
 * Lets an operator issue test parking tickets from three controls. The classic button and the
 * prepaid button (after an hour count is entered) both open a vehicle-type list built from the
 * active price-list items. A click in that list issues a ticket, either back-dated by the
 * seekbar's hours or prepaid. Each ticket builds a QR string from the start time in milliseconds,
 * a type digit, a subscription digit and the price-list item id, prints it through the bill
 * printer, and records a billing entity or a car move. The makePrepaid and prepaidHours2 fields
 * must be set before showPriceItemsDialog, because its click listener reads them.
 */
package cz.fenviren.ecoparkingcz.ui.activity

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.afollestad.materialdialogs.MaterialDialog

import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.App
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarMoveEntity
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityPaymentType
import cz.fenviren.ecoparkingcz.core.database.AppStorage
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.CalculatorPayDialog

import java.util.Date

class Testing : AppCompatActivity() {

    /**
     * Hour count carried from startMakePrepaid to the list click. Both ticket methods reset it to
     * 0 after issuing.
     */
    var prepaidHours2 = 0

    /**
     * Picks makeTicketPrepaid over makeTicket when a list item is clicked. The classic button
     * clears it.
     */
    var makePrepaid = false

    /**
     * specialOd must split on ":" into at least two numeric parts, or the ticket methods throw
     * when they index or parse it.
     */
    private val parkingSettings = ParkingSettingsEntity()


    fun startMakePrepaid(hours: Int){
        prepaidHours2 = hours
        makePrepaid = true
        showPriceItemsDialog()
    }

    /**
     * Assigned only when makePayDialog gets a non-zero price, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calculatorPayDialog: CalculatorPayDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.testing)
        findViewById<Button>(R.id.test_classic).setOnClickListener {
            makePrepaid = false
            showPriceItemsDialog()
        }

        findViewById<Button>(R.id.test_sub).setOnClickListener{
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Počet hodín na předplacení")

            val input = EditText(this)
            input.inputType = InputType.TYPE_CLASS_NUMBER
            input.hint = "Sem napište počet hodin"
            builder.setView(input)

            // Empty text starts no prepaid ticket. The field accepts only unsigned digits, so the
            // count cannot be negative.
            builder.setPositiveButton("Potvrdit") { dialog, which ->
                input.text.toString().toIntOrNull()?.let { startMakePrepaid(it) }
            }
            builder.setNegativeButton("Zrušit") { dialog, _ ->
                dialog.cancel()
            }

            builder.show()
        }

        findViewById<SeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seek: SeekBar) {
            }

            override fun onStopTrackingTouch(seek: SeekBar) {
            }

            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                // The progress is not stored; makeTicket reads it from the seekbar at click time
                // as hoursBack.
                findViewById<TextView>(R.id.seekbar_title).text = "Začátek parkování před $progress hodin/y"
            }
        })
    }

    private fun showPriceItemsDialog() {

        val dialogBuilder = MaterialDialog.Builder(this)
                .title(R.string.dialog_vehicle_type)
                .customView(R.layout.dialog_parking, false)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText("")
                .negativeText("")

        val dialog = dialogBuilder.show()
        // vehicleTypes is filled in the same order as priceListItems, so a list position indexes
        // straight back into priceListItems.
        val priceListItems = AppStorage.PriceListItemHandler.getActive()
        val vehicleTypes: ArrayList<String> = ArrayList()
        for (pli in priceListItems) {
            vehicleTypes.add(pli.nameOnScreen)
        }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, vehicleTypes)
        (dialog.findViewById(R.id.list) as ListView).adapter = adapter
        (dialog.findViewById(R.id.list) as ListView).onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if(makePrepaid)
                // subscription = 1 becomes the subscription digit in the QR string.
                makeTicketPrepaid(CarType.DEFAULT, priceListItems[position].id, subscription = 1, prepaidHours = prepaidHours2)
            else
                makeTicket(CarType.DEFAULT, priceListItems[position].id, findViewById<SeekBar>(R.id.seekbar).progress)
            dialog.dismiss()
        }
    }

    fun makePayDialog(value: BillingEntity) {
        makePayDialog(value, false)
    }

    /**
     * Both arguments are forced with !!, so a null type or payment type throws
     * NullPointerException. The move is saved through StatHandler and also appended to
     * ParkingActivity.carMoves.
     */
    fun makeMove(type: CarType?, move: Int, paymentType: StatEntityPaymentType?, amount: Double) {
        val newCarMove = CarMoveEntity()
        newCarMove.workShiftId = ParkingActivity.getWorkShift().id
        newCarMove.setMove(type!!, move)
        newCarMove.setPrice(paymentType!!, amount)
        AppStorage.StatHandler.createOrUpdateMove(newCarMove)
        ParkingActivity.carMoves.add(newCarMove)
    }

    fun makePayDialog(value: BillingEntity, special: Boolean) {
        // An exact zero price skips the calculator and shows the result at once. Only non-special
        // calls then record a move of -1 with zero cash, as VIP or DEFAULT.
        if (value.price == 0.0) {
            (ParkingActivity.context as ParkingActivity).showResult(true)
            if (!special) {
                val type = if (value.vip) CarType.VIP else CarType.DEFAULT
                makeMove(type, -1, StatEntityPaymentType.CASH, 0.0)
            }
            return
        }
        // The dialog is created and shown on the UI thread, so this method may be called from
        // other threads.
        runOnUiThread {
            calculatorPayDialog = CalculatorPayDialog.newInstance(value, special)
            calculatorPayDialog.show(supportFragmentManager, CalculatorPayDialog.TAG)
        }
    }

    private fun makeTicketPrepaid(type: CarType, priceListItemId: Int, subscription: Int = 0, prepaidHours: Int = 0) {
        val odSpecial = parkingSettings.specialOd.split(":")
        val nowD = Date()
        val now = Date(nowD.time)
        App.log(odSpecial[0] + ":" + odSpecial[1])
        App.log(now.hours.toString() + ":" + now.minutes.toString())
        // The QR string starts with the epoch milliseconds of the start time.
        var qrs = now.time.toString()
        var ncType = type.type
        // VIP keeps its own type digit. Any other vehicle keeps its type only if the local hour is
        // before specialOd's hour, or equal to it with the minutes not past its minutes; later
        // starts become type 2. With specialOd "18:30", 18:30 keeps the type, while 18:31 and
        // 19:05 get 2.
        if (type == CarType.VIP) {
            qrs += type.type.toString()

        } else if ((now.hours <= Integer.parseInt(odSpecial[0])) && !(now.hours == Integer.parseInt(odSpecial[0]) && now.minutes > Integer.parseInt(odSpecial[1]))) {
            qrs += type.type.toString()
        } else {
            ncType = 2
            qrs += "2"
        }
        qrs += subscription.toString() // má Subscription a hodnotu

        // Example: millis 1700000000000, type 1, subscription 1 and item 5 give
        // "170000000000011.5".
        qrs += ".$priceListItemId"

        Log.d("QR-DEBUG", qrs)

        Toast.makeText(App.getContext(), App.getStr(R.string.print_ongoing), Toast.LENGTH_LONG).show()
        // forBills may return null, in which case printing is skipped but billing still proceeds.
        val generator = PrinterFactory.forBills()
        generator?.printTicket(this, parkingSettings.title, parkingSettings.pred, qrs, parkingSettings.po, now, type)
        val newCarMove = BillingEntity()
        newCarMove.workShiftId = ParkingActivity.getWorkShift().id
        newCarMove.start = Date(now.time)
        Log.d("TIME", newCarMove.start.toGMTString())
        Log.d("TIME_CREATED", newCarMove.start.time.toString())
        newCarMove.type = ncType
        newCarMove.paymentSubscription = 1
        newCarMove.penalty = false
        val priceItem = AppStorage.PriceListItemHandler.getItem(priceListItemId)
        // The prepaid price is unit price times hours, for example 20 × 3 = 60. Zero hours give
        // price 0, which makePayDialog resolves without a dialog or a move, since special is true.
        newCarMove.price = priceItem.price.toDouble() * prepaidHours

        newCarMove.priceListItem = priceListItemId

        // The same item is loaded again here only to log its fee.
        val feeItem = AppStorage.PriceListItemHandler.getItem(newCarMove.priceListItem)

        Log.d("FEE", feeItem.price.toDouble().toString())

        AppStorage.StatHandler.createOrUpdateBilling(newCarMove)



        // The payment runs with special = true, so a zero price records no car move.
        makePayDialog(newCarMove, true)
        prepaidHours2 = 0
    }

    private fun makeTicket(type: CarType, priceListItemId: Int = -1, hoursBack: Int = 0) {
        val odSpecial = parkingSettings.specialOd.split(":")
        val nowD = Date()
        // The offset is hoursBack × 3,600,000 ms in Int arithmetic; 3 hours back moves the start
        // 10,800,000 ms earlier.
        var now = Date(nowD.time - (3600_000 * hoursBack)) // 3600_000 milliseconds in an hour
        Log.d("HOURS - BACK", hoursBack.toString())
        App.log(odSpecial[0] + ":" + odSpecial[1])
        App.log(now.hours.toString() + ":" + now.minutes.toString())

        var qrs = now.time.toString()
        var ncType = type.type
        if (type == CarType.VIP) {
            qrs += type.type.toString()

        } else if ((now.hours <= Integer.parseInt(odSpecial[0])) && !(now.hours == Integer.parseInt(odSpecial[0]) && now.minutes > Integer.parseInt(odSpecial[1]))) {
            qrs += type.type.toString()
        } else {
            ncType = 2
            qrs += "2"
        }
        // Classic tickets always carry subscription digit 0.
        qrs += "0"

        qrs += ".$priceListItemId"

        Log.d("QR", qrs)

        Toast.makeText(App.getContext(), App.getStr(R.string.print_ongoing), Toast.LENGTH_LONG).show()
        // Type 2 tickets get a billing priced at feeSpecial, which must parse as a number or
        // parseDouble throws. Payment goes through ParkingActivity.makePayDialog, not this class's
        // method.
        if (ncType == 2){
            val generator = PrinterFactory.forBills()
            generator?.printTicket(this, parkingSettings.title, parkingSettings.pred, qrs, parkingSettings.po, now, type)

            val newCarMove = BillingEntity()
            newCarMove.workShiftId = ParkingActivity.getWorkShift().id
            newCarMove.start = now
            newCarMove.type = ncType
            newCarMove.penalty = false
            newCarMove.price = java.lang.Double.parseDouble(parkingSettings.feeSpecial)
            newCarMove.priceListItem = priceListItemId

            AppStorage.StatHandler.createOrUpdateBilling(newCarMove)


            ParkingActivity.makePayDialog(newCarMove, true)

        }else{
            val generator = PrinterFactory.forBills()
            generator?.printTicket(this, parkingSettings.title, parkingSettings.pred, qrs, parkingSettings.po, now, type)


            // Tickets of other types create no billing; they record only a move of 1 with zero
            // cash.
            ParkingActivity.makeMove(type, 1, StatEntityPaymentType.CASH, 0.0)
        }

        (ParkingActivity.context as ParkingActivity).setActionBar()
        // This clears any leftover prepaid count, even though makeTicket itself never reads it.
        prepaidHours2 = 0
    }
}
