/*
 * A parking attendant screen in which an entry button and an exit button each start a chain of
 * MaterialDialogs that ends in a printed ticket, a scanner launch or a billing record. Entry goes
 * through payment type, optional prepaid hours, customer type, then price list or plate scan, and
 * exit goes from customer type straight to a QR or plate scanner in ParkingActivity. The payment
 * step sets makePrepaid, which the price list step later reads. md1, md2 and md3 keep the open
 * dialogs so later steps and onResume can dismiss them, and the prepaid hours travel in the static
 * HoursPickerDialog.inaValue2.
 */
package cz.fenviren.ecoparkingcz.ui.fragment

import android.app.Fragment
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.App
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity
import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityPaymentType
import cz.fenviren.ecoparkingcz.core.database.AppStorage
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem
import cz.fenviren.ecoparkingcz.core.print.T1.utils.SunmiPrintHelper
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.HoursPickerDialog
import java.util.Date

class ParkingActivityFragment : Fragment() {

    /**
     * Set only by the payment type callbacks before showCustomerTypeDialog(true) runs, and read in
     * showPriceItemsDialog to choose between makeTicketPrepaid and makeTicket; the exit flow never
     * resets it.
     */
    var makePrepaid: Boolean = false
    var enter: Boolean = false
    /**
     * md1 holds the payment type dialog, md2 the customer type dialog and md3 the price list
     * dialog; each stays null until first shown and is overwritten on every new show.
     */
    private var md1: MaterialDialog? = null
    private var md2: MaterialDialog? = null
    private var md3: MaterialDialog? = null

    /**
     * A fresh settings instance supplies the ticket texts (title, pred, po), specialOd and
     * feeSpecial used when printing and billing.
     */
    private val parkingSettings = ParkingSettingsEntity()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_parking_redesign, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Returning from a scanner activity lands here, so any dialog still open from the previous
        // flow is closed; the prepaid hour picker dialogs are not stored in fields and are not
        // closed here.
        if (md2 != null) md2!!.dismiss()
        if (md1 != null) md1!!.dismiss()
        if (md3 != null) md3!!.dismiss()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The entry flow starts at the payment type step, while exit skips it and passes false for
        // vjezd.
        view.findViewById<Button>(R.id.vjezd).setOnClickListener {
            enter = true
            showPaymentTypeDialog()
        }
        view.findViewById<Button>(R.id.odjezd).setOnClickListener {
            showCustomerTypeDialog(false)
        }
        // The printer is initialised every time the view is created, before any ticket can be
        // printed.
        SunmiPrintHelper.getInstance().initPrinter()
        SunmiPrintHelper.getInstance().initSunmiPrinterService(App.getContext())
    }

    /**
     * With the price list disabled, a ticket is made at once with item id -1, meaning the default
     * fee; otherwise the active price items are offered and the tapped one's id is used.
     */
    private fun showPriceItemsDialog() {
        if (!PrefUtils.getUsePriceList()) {

            if (makePrepaid) {
                makeTicketPrepaid(CarType.DEFAULT, -1, 1, HoursPickerDialog.inaValue2)
            } else {
                makeTicket(CarType.DEFAULT, -1)
            }

            if (md1 != null) md1!!.dismiss()
            if (md2 != null) md2!!.dismiss()
            if (md3 != null) md3!!.dismiss()

        } else {
            md3 = MaterialDialog.Builder(ParkingActivity.getContext())
                    .title(R.string.dialog_vehicle_type)
                    .customView(R.layout.dialog_parking, true)
                    .positiveColorRes(R.color.black)
                    .negativeColorRes(R.color.black)
                    .positiveText("")
                    .negativeText("")
                    .build()

            val priceListItems = AppStorage.PriceListItemHandler.getActive()
            val list = ArrayList<String>()
            // Names are added in the same order as priceListItems, so the clicked position indexes
            // both lists.
            for (`is` in priceListItems) {
                list.add(`is`.nameOnScreen)
            }

            (md3?.findViewById(R.id.list) as ListView).adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, list)
            (md3?.findViewById(R.id.list) as ListView).setOnItemClickListener { adapterView, view, pos, l ->
                if (makePrepaid) {
                    // Prepaid tickets pass subscription 1 and the hours currently stored in
                    // HoursPickerDialog.inaValue2.
                    makeTicketPrepaid(CarType.DEFAULT, priceListItems[pos].id, 1, HoursPickerDialog.inaValue2)
                } else {
                    makeTicket(CarType.DEFAULT, priceListItems[pos].id)
                }

                md3?.dismiss()
                if (md1 != null) md1?.dismiss()
                if (md2 != null) md2?.dismiss()
            }
            md3?.show()
        }
    }

    private fun showPaymentTypeDialog() {
        md1 = MaterialDialog.Builder(ParkingActivity.getContext())
                .title(R.string.dialog_payment_type)
                .content(R.string.dialog_payment_type_text)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.payment_classic)
                .negativeText(R.string.payment_prepaid)
                .onNegative { dialog, which ->

                    HoursPickerDialog.inaValue2 = 3
                    // inaValue2 is set to 3 just before this picker is built, so 3 hours is the
                    // value used if the picker leaves it unchanged.
                    MaterialDialog.Builder(ParkingActivity.getContext())
                            .title(R.string.dialog_prepaid_title)
                            .customView(HoursPickerDialog.onCreateDialogView(ParkingActivity.getContext(), false), false)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .positiveColorRes(R.color.black)
                            .negativeColorRes(R.color.black)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .neutralText(R.string.long_term)
                            .onNeutral { dialog, which ->
                                val md = MaterialDialog.Builder(ParkingActivity.getContext())
                                        .title(R.string.dialog_prepaid_long_term_title)
                                        .customView(HoursPickerDialog.onCreateDialogView(ParkingActivity.getContext(), true), false)
                                        .canceledOnTouchOutside(false)
                                        .cancelable(false)
                                        .positiveColorRes(R.color.black)
                                        .negativeColorRes(R.color.black)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .onPositive { dialog, which ->
                                            // long-term value is picked in days
                                            HoursPickerDialog.inaValue2 *= 24
                                            // The long-term picker works in days, so for example 2
                                            // days become 48 hours before the customer type step.
                                            makePrepaid = true
                                            showCustomerTypeDialog(true)

                                        }
                                md.show()
                            }
                            .onPositive { dialog, which ->
                                makePrepaid = true
                                showCustomerTypeDialog(true)
                            }
                            .show()
                }
                .onPositive { dialog, which ->
                    makePrepaid = false
                    // A classic payment clears the prepaid flag, so a flag left over from an
                    // earlier prepaid entry does not carry into this ticket.
                    showCustomerTypeDialog(true)
                }
                .show()
    }

    /**
     * Positions 0, 1 and 2 follow the adapter order customer, rezident, vip. On entry they lead to
     * the price list, a plate scan or an immediate VIP ticket. On exit, positions 0 and 2 both
     * scan a QR ticket and position 1 scans the plate.
     */
    internal fun showCustomerTypeDialog(vjezd: Boolean) {
        md2 = MaterialDialog.Builder(ParkingActivity.getContext())
                .title(R.string.dialog_customer_type)
                .customView(R.layout.dialog_parking, false)
                .negativeColorRes(R.color.black)
                .negativeText(R.string.cancel)
                .onNegative { dialogInterface, i ->

                }
                .build()

        md2?.customView?.findViewById<ListView>(R.id.list)?.adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                arrayOf(getString(R.string.customer), getString(R.string.rezident), getString(R.string.vip)))
        md2?.customView?.findViewById<ListView>(R.id.list)?.setOnItemClickListener { adapterView, view, pos, l ->
            if (vjezd) {
                if (pos == 0) {
                    showPriceItemsDialog()
                } else if (pos == 1) {
                    readSpz(true)
                } else if (pos == 2) {
                    // The VIP ticket ignores makePrepaid and uses the default item id -1.
                    makeTicket(CarType.VIP)

                    md3?.dismiss()
                    if (md1 != null) md1?.dismiss()
                    if (md2 != null) md2?.dismiss()
                }
            } else {
                if (pos == 0) {
                    readTicket(false)
                } else if (pos == 1) {
                    readSpz(false)
                } else if (pos == 2) {
                    readTicket(false)
                }
            }
        }
        md2?.show()
    }

    /**
     * All dialogs are closed before the scanner starts, and the flag chooses between the entrance
     * and exit scan modes.
     */
    private fun readSpz(entrance: Boolean) {
        md3?.dismiss()
        if (md1 != null) md1?.dismiss()
        if (md2 != null) md2?.dismiss()
        if (entrance) {
            ParkingActivity.startSpzScanner(ParkingActivity.SPZ_ENTRANCE)
        } else {
            ParkingActivity.startSpzScanner(ParkingActivity.SPZ_EXIT)
        }
    }

    private fun readTicket(isResident: Boolean) {
        // Every call shown passes false, so mode 3 is sent; true would send CarType.RESIDENT.type.
        ParkingActivity.startQRScanner(if (isResident) CarType.RESIDENT.type else 3)
    }

    /**
     * Prints a prepaid ticket; the QR code contains timestamp + CarType + subscription + "." + priceListItemId.
     * A priceListItemId of -1 means the default fee is used.
     */
    private fun makeTicketPrepaid(type: CarType, priceListItemId: Int, suscription: Int = 0, prepaidHours: Int = 0) {
        // specialOd must contain a colon, otherwise t[1] below throws; the two parts are only
        // logged.
        val t = parkingSettings.specialOd.split(":").toTypedArray()

        val date = Date()
        val date_now = Date(date.time)


        App.log(t[0] + ":" + t[1])
        App.log(date_now.hours.toString() + ":" + date_now.minutes.toString())


        // The QR content is the epoch milliseconds, then the type code, the subscription and "."
        // with the item id; with T as the time, type 1, subscription 1 and item 5 it reads T + "1"
        // + "1" + ".5".
        var content = date_now.time.toString()
        val carType = type.type
        if (type == CarType.VIP) {
            content += type.type.toString()
        } else {
            content += type.type.toString()
        }
        content += (suscription).toString()
        content += "." + priceListItemId.toString()

        Log.d("QR-DEBUG", content)
        Toast.makeText(App.getContext(), App.getStr(R.string.print_ongoing), Toast.LENGTH_LONG).show()


        var printerService: PrinterService?
        printerService = PrinterFactory.forBills()
        printerService?.printTicket(this@ParkingActivityFragment.activity, parkingSettings.title, parkingSettings.pred,
                content, parkingSettings.po, date_now, type)

        // The billing start is a copy of the time printed on the ticket, and paymentSubscription
        // is always 1 for prepaid tickets.
        val billingEntity = BillingEntity()
        billingEntity.workShiftId = ParkingActivity.getWorkShift().id
        billingEntity.start = Date(date_now.time)
        Log.d("TIME", billingEntity.start.toGMTString())
        Log.d("TIME_CREATED", billingEntity.start.time.toString())
        billingEntity.type = carType
        billingEntity.paymentSubscription = 1
        billingEntity.priceListItem = priceListItemId
        billingEntity.penalty = false

        // The price is the hourly rate times the prepaid hours, for example 20 × 48 = 960. Item id
        // -1 uses the fee from PrefUtils. With the default prepaidHours of 0 the price would be 0,
        // but every call shown passes inaValue2.
        if(billingEntity.priceListItem !=-1){
            var priceItem : PriceListItem  = AppStorage.PriceListItemHandler.getItem(billingEntity.priceListItem)
            billingEntity.price = priceItem.price.toDouble() * prepaidHours
        }else{
            billingEntity.price = PrefUtils.getFee().toDouble() * prepaidHours
        }
        Log.d("HOURS", prepaidHours.toString())
        // The billing is saved before the pay dialog opens, and the action bar is refreshed
        // afterwards.
        AppStorage.StatHandler.createOrUpdateBilling(billingEntity)
        ParkingActivity.makePayDialog(billingEntity, true)
        (ParkingActivity.context as ParkingActivity).setActionBar()
    }



    /**
     * Builds the same QR layout as makeTicketPrepaid but with subscription digit 0; with time T,
     * type 2 and no item it gives T + "2" + "0" + ".-1".
     */
    private fun makeTicket(type: CarType, priceListItemId: Int = -1) {
        val t = parkingSettings.specialOd.split(":").toTypedArray()
        val date_now = Date()


        App.log(t[0] + ":" + t[1])
        App.log(date_now.hours.toString() + ":" + date_now.minutes.toString())
        var content = date_now.time.toString()
        val carType = type.type
        if (type == CarType.VIP) {
            content += type.type.toString()
        } else {
            content += type.type.toString()
        }
        content += "0"
        content += "." + priceListItemId.toString()

        Log.d("QR", content)
        Toast.makeText(App.getContext(), App.getStr(R.string.print_ongoing), Toast.LENGTH_LONG).show()


        var printerService: PrinterService?
        printerService = PrinterFactory.forBills()
        printerService?.printTicket(this@ParkingActivityFragment.activity, parkingSettings.title, parkingSettings.pred,
                content, parkingSettings.po, date_now, type)

        // Type code 2 gets a billing record at the flat feeSpecial price and opens the pay dialog.
        // Every other type is passed to makeMove as a cash move with amount 0.0.
        if (carType == 2) {
            val billingEntity = BillingEntity()
            billingEntity.workShiftId = ParkingActivity.getWorkShift().id
            billingEntity.start = date_now
            billingEntity.type = carType
            billingEntity.penalty = false
            billingEntity.price = parkingSettings.feeSpecial.toDouble()
            billingEntity.priceListItem = priceListItemId
            AppStorage.StatHandler.createOrUpdateBilling(billingEntity)
            ParkingActivity.makePayDialog(billingEntity, true)
        } else {
            ParkingActivity.makeMove(type, 1, StatEntityPaymentType.CASH, 0.0)
        }

        (ParkingActivity.context as ParkingActivity).setActionBar()

    }
}
