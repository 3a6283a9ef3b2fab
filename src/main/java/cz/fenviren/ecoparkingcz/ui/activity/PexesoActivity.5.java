package cz.fenviren.ecoparkingcz.ui.activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Header;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Payment;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Sale;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Main activity of the application.
 *
 */
public class PexesoActivity extends PexesoBaseActivity implements
        CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback,
        APICallListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization,
        JACWaiterCallDialog.JACWaiterCall,
        JACOrderDialog.JACOrder,
        JACPayDialog.JACPay,
        JACMessageAdapter.OnItemClick {


    private TextView mTxtNameOfAccount;
    private TextView mTxtSection;
    private TextView mTxtInput;
    private TextView mTxtNameOfAccount2;
    private TextView mTxtSection2;
    private TextView mTxtInput2;
    private EditText mTopBarEditText;

    private static int billIdFrom = 0;
    private static int billIdTo = 0;
    int billId;
    int visrtualBillId;
    // reservation
    public static int ID_bill;
    public static int mDay;
    public static int mYear;
    public static int mMonth;
    public static int mHour;
    public static int mMinute;
    private static String mName;
    private static boolean reservation = false;


    public static Action action;
    // list to comercial
    private static ComercialList list;

    // counter to rating application in googleplay
    private static int dialogRateCounter = 0;

    /**
     * Builds the header, one sale per unpaid item and the payment for the bill held in the current
     * action, passing each to App.logToFileAirport. The bill must exist in the cache, since b is
     * dereferenced without a null check.
     */
    private void makeReport(String who, String noteFiscal, int payType){
        billId = action.getInt("bill_id");
        visrtualBillId = action.getInt("virtual_bill_id");
        Header head = new Header();


        // Tax type is "DP" only when both who and noteFiscal are null. If either is given, the
        // type is "DF" and both values are copied into the flight fields, even if one of them is
        // null.
        if(who == null && noteFiscal ==  null ){
            head.setTAX_TYPE("DP");
        }else{
            head.setTAX_TYPE("DF");
            head.setFLIGHT_NUM(who);
            head.setFLIGHT_DESTIN(noteFiscal);
        }
        BillItem.PaymentMethod payMethod = BillItem.PaymentMethod.recognize(payType);

        Bill b = AppCache.BillHandler.getBill(billId);
        BigDecimal sumA = BillingUtils.sumOfBillCurrencyLess(b.getBillID());
        // While item returns are active the amount is negated, so a return is logged as a negative
        // sale.
        if(PrefUtils.getItemsReturnActive()){
            sumA = sumA.negate();
        }

        // scale for non-card payment
        if(payMethod != BillItem.PaymentMethod.CARD){
            if(isHelpCurrency()){
                sumA = sumA.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            }else {
                sumA = sumA.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        head.setSALE_AMT_CZK(sumA);
        head.setTRANS_DATE(new Date());
        head.setTRANS_NO(String.valueOf(PrefUtils.getNumberLine()));

        // log to file for PRAHA
        App.logToFileAirport(head.getSum());



        // Only items not yet paid are reported, so this must run before the items are marked as
        // paid.
        List<BillItem> listAct = AppCache.BillItemHandler.allNotPaidItemsByBill(billId);


        if(listAct != null){
            for(BillItem item: listAct){
                Sale sale = new Sale();
                sale.setTRANS_NO(head.getTRANS_NO());
                sale.setPROD_CODE(String.valueOf(item.getPriceListItemID()));

                PriceListItem priceItem = item.getPriceListItem();

                sale.setPROD_DESC(priceItem.getNameOnBill());

                // Any exception while reading the group, such as a missing group, falls back to
                // the fixed category "Bez skupiny".
                try{
                    sale.setPROD_CATEG(priceItem.getGroup().getName());
                }catch (Exception e){
                    sale.setPROD_CATEG("Bez skupiny");
                }

                VAT vat = AppStorage.VATHandler.getVAT(priceItem.getVatID());
                // Price-on-demand items take the price entered on the bill item, not the list
                // price.
                if(priceItem.isPriceOnDemand()){
                    sale.setPROD_PRICE(item.getPriceOnDemand(), vat);
                }else{
                    sale.setPROD_PRICE(priceItem.getPrice(), vat);
                }
                // A failed tax conversion is only printed; the sale is still logged without a tax
                // rate.
                try {
                    sale.setPROD_TAX(BillingUtils.convertPercentAirport(vat.getVat()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sale.setPROD_QTY(item.getAmount());
                sale.setPROD_DISCOUNT(item.getDiscount());

                // log to file for PRAHA
                App.logToFileAirport(sale.getSum());
            }
        }


        // makePayment
        BigDecimal sumGeneral = BillingUtils.sumOfBill(b.getBillID());
        if(PrefUtils.getItemsReturnActive()){
            sumGeneral = sumGeneral.negate();
        }

        // scale for non-card payment
        if(payMethod != BillItem.PaymentMethod.CARD){
            if(isHelpCurrency()){
                sumGeneral = sumGeneral.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            }else {
                sumGeneral = sumGeneral.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        // cashing
        Payment pay = new Payment();
        pay.setTRANS_NO(head.getTRANS_NO());
        pay.setPAY_AMOUNT(BillingUtils.convertAir(sumGeneral, isHelpCurrency()));
        if(isHelpCurrency()){
            // Currency.getInstance throws IllegalArgumentException when the locale's country has
            // no known currency, so the language and country preferences must form a valid pair.
            Currency currency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
            pay.setPAY_CURRENCY(currency.getCurrencyCode());
        }else{
            Currency currency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
            pay.setPAY_CURRENCY(currency.getCurrencyCode());
        }
        // The main currency always uses an exchange rate of one.
        pay.setPAY_EXCH_RATE(isHelpCurrency() ? PrefUtils.getOtherCurrencyRate() : BigDecimal.ONE);
        pay.setPAY_TYPE(payMethod.toString());

        // log to file for PRAHA
        App.logToFileAirport(pay.getSum());
    }




    /**
     * Check if some storage item has low amount, if so, remind it by mail
     */
    private void checkStorage() {
        // A null list from storage skips the check entirely.
        List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
        List<StorageItem> accumulate = new ArrayList<>();
        if (items != null) {
            for (StorageItem item : items) {
                // An item is reported when reminders are on, its amount is at or below the
                // minimum, and it has not been reminded yet. Setting the flag makes later calls
                // skip it for as long as the flag stays set.
                if (item.getRemindIt() && (item.getAmount().compareTo(item.getMinAmount()) <= 0) && !item.isRemined()) {
                    item.setRemined(true);
                    accumulate.add(item);
                }
            }
            if (!accumulate.isEmpty()) {
                makeReminder(accumulate);
            }
        }
    }


    /**
     *  Notification to get more products
     * @param accumulate list of product
     */
    public static void makeReminder(List<StorageItem> accumulate){
        // Each item becomes one "<br>…</br>" fragment. An empty list still sends a message with an
        // empty body.
        StringBuilder message = new StringBuilder();
        for (StorageItem item : accumulate) {
            message.append("<br>");
            message.append(App.getStr(R.string.reminder1) + " " + item.getName() + " " +
                    App.getStr(R.string.reminder2) + " " + item.getMinAmount().toString() + " " + item.getUnit());
            message.append("</br>");
        }

        // Goes through the running instance, so this static method needs an active activity.
        getRunningInstance().sendStorageReminder(
                App.getStr(R.string.pexeso_storage_report),
                App.getStr(R.string.storage_reminder_email_subject), message.toString());
    }


    /**
     * Work shifft closeing stats
     */
    private ShiftCloseStats makeStats(){
        // init shift stats
        ShiftCloseStats shiftStats = new ShiftCloseStats();

        // retreive last workshift
        int lastShiftId =  BillingUtils.getWorkShiftLast().getId();

        // retrieve the methods
        BigDecimal faktura = BigDecimal.ZERO;

        // The faktura total stays zero unless the invoicing module is on, so the shift total is
        // unchanged when the module is off.
        BigDecimal cash = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.CASH.toString());
        BigDecimal card = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.CARD.toString());
        BigDecimal ticket = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.TICKET.toString());

        // get faktura stats
        if(PrefUtils.isModulFakturace()){
            faktura = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                    BillItem.PaymentMethod.FAKTURA.toString());

        }

        BigDecimal helpCurrecy = TransactionUtils.getSumForShiftOtherCurrency(lastShiftId);

        // retrieve the discoust
        BigDecimal discount = TransactionUtils.getSumForShiftDiscount(lastShiftId);

        // retrieve the canceled
        BigDecimal cancelled = TransactionUtils.getSumForShiftByMethod(lastShiftId, "Storno");

        shiftStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(lastShiftId));
        // Shift total = cash + card + ticket + faktura + help-currency sum. Discount and storno
        // are reported separately and are not added in.
        shiftStats.setWorkShiftTotal(cash.add(card).add(ticket).add(faktura).add(helpCurrecy));
        if(PrefUtils.isModulFakturace()){
            shiftStats.addMethod(BillItem.PaymentMethod.FAKTURA, faktura);
        }

        shiftStats.addMethod(BillItem.PaymentMethod.CASH, cash);
        shiftStats.addMethod(BillItem.PaymentMethod.CARD, card);
        shiftStats.addMethod(BillItem.PaymentMethod.TICKET, ticket);
        shiftStats.setmHelpCurrecy(helpCurrecy);

        // set canceled
        shiftStats.setCancelled(cancelled);
        // set discount
        shiftStats.setDiscount(discount);

        // set second currency
        shiftStats.setmHelpCurrecy(TransactionUtils.getSumForShiftOtherCurrency(lastShiftId).divide(
                PrefUtils.getOtherCurrencyRate(),
                PrefUtils.getRoundingDigitsSec(),
                PrefUtils.getRoundingModeSec())
        );

        // add vat rates to stats
        if (PrefUtils.getVatPayer()) {
            shiftStats.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(lastShiftId));
        }

        return shiftStats;
    }




    /**
     * Sync form change in bills cache.
     */
    private void changeneCache(){
        // Updates both the source and target bills of a transfer. billIdFrom and billIdTo are
        // static, so they carry over between calls and instances.
        Bill b1 = AppCache.BillHandler.getBill(billIdFrom);
        Bill b2 = AppCache.BillHandler.getBill(billIdTo);

        BigDecimal sum1 = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        sum1 = BillingUtils.sumOfBill(billIdFrom);
        sum2 = BillingUtils.sumOfBill(billIdTo);




        // A bill missing from the cache is skipped, and so is its button update.
        if(b1 != null){
            changeCache(b1, sum1);
        }

        if(b2 != null){
            changeCache(b2, sum2);
        }
    }



    /**
     * Change cache on particular bill
     *
     * @param bill Bill
     * @param sumat BigDecimal
     */
    private void changeCache(Bill bill, BigDecimal sumat){
        // screen of the bill's section
        ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(bill.getSectionID() + 10000);

        if(screen != null){
            List<PexesoButton> buttons = new ArrayList<>();
            // Every button is copied into the new list, because updateScreen receives the whole
            // screen. Only the button whose describing property id equals the bill id gets the new
            // sum.
            for(PexesoButton button : screen.getButtonList()){
                if(button.getStyle().getDescribingPropertyId() == bill.getBillID()){
                    // change value on ui
                    button.getStyle().setDescription(BillingUtils.convert(sumat));
                }
                buttons.add(button);
            }
            // refresh the cache
            MyCache.ScreenConfigHandler.updateScreen(bill.getSectionID() + 10000, buttons);
        }

    }


    /**
     * Reservation create
     */
    private void makeReservation(PexesoButton button){
        //  init the parametrs
        reservation = false;
        // Resets reservation and transfer mode first, so the section screen opened below starts in
        // normal mode.
        LeftPaneFragment.sIsInTransferMode = false;
        // get bill given by button
        Bill bill = AppCache.BillHandler.getBill(ID_bill);

        // create the reservation
        Reservation reserv = new Reservation();
        reserv.setBillID(ID_bill);
        reserv.setPropertiesID(bill.getButtonPropertiesId());
        reserv.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
        // Past is the inverse of isFuture, so a time equal to the current minute counts as future.
        reserv.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
        reserv.setName(mName);
        reserv.setNameOfTable(bill.getName());

        AppStorage.ReservationHandler.createOrUpdateReservation(reserv);

        // The cached reservations are dropped after the store call, so the next read reflects the
        // new entry.
        AppCache.ReservationHandler.dropReservation();

        clearAddFragment(new SectionFragment());

    }



    /**
     *   detektor casu zda je cas v budoucnosti nebo v minulosti
     * @return flag budoucnost / minulost
     */
    private boolean isFuture(int mDay, int mMonth, int mYear, int mHour, int mMinute){
        // Calendar.MONTH is zero-based, hence the +1. The mMonth argument is expected as 1–12.
        final Calendar c = Calendar.getInstance();
        int actualMonth;
        int actualDay;
        int actualYear;
        int actualMinute;
        int actualHour;


        actualDay = c.get(Calendar.DAY_OF_MONTH);
        actualMonth = c.get(Calendar.MONTH) + 1;
        actualYear = c.get(Calendar.YEAR);
        actualHour  = c.get(Calendar.HOUR_OF_DAY);
        actualMinute = c.get(Calendar.MINUTE);

        boolean flag = true;

        // Compares year, then month, then day, then hour and minute. The first field that differs
        // decides the result; when all are equal, the time counts as future.
        if(mYear != actualYear){
            flag = mYear > actualYear;
        }else if (mMonth != actualMonth){
            flag = mMonth > actualMonth;
        }else if(mDay != actualDay){
            flag = mDay > actualDay;
        }else{
            if(mHour < actualHour){
                flag = false;
            }else if(actualHour == mHour && mMinute < actualMinute){
                flag = false;
            }
        }


        return flag;
    }



    /**
     * jednoduchy detektor v jake hodine jsme
     * tato metoda vraci stejne hodiny ktere jsou okolo sebe
     * tzn ze se zada vstup 22:00 tak ze vysledky budou ze hodin
     * 22:00 21:00 23:00 pro male dotazy na rezervace
     *
     * @Params string v jakem formatu se uz vyskytla hodina
     * @return bolean ze jestli se hodina nachazi mezi casy
     */
    private boolean isHourAround(String timeToCompare){
        // split
        String reservDate[] = timeToCompare.split(":");

        // materialese the params
        int reservationDay = Integer.parseInt(reservDate[2]);
        // Expects "year:month:day:hour:minute", the order written by makeTwoDigit. Fewer than five
        // parts throw ArrayIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException.
        int reservationMonth = Integer.parseInt(reservDate[1]);
        int reservationYear = Integer.parseInt(reservDate[0]);
        int reservationHour = Integer.parseInt(reservDate[3]);
        int reservationMinute = Integer.parseInt(reservDate[4]);

        if(mYear != reservationYear){
            return false;
        }else if(mMonth != reservationMonth){
            return false;
        }else if(mDay != reservationDay){
            return false;
        }else if(reservationYear == mYear && reservationMonth == mMonth
                && reservationDay == mDay){
            // mohla by nastat situace kdy je jedna jedna hodina po pulnoci a druha u sesti
            // predpokladejme ze vzdalenost dvou hodind jde zkorikovat
            int difference = Math.abs(mHour - reservationHour);
            // Hours within one of the stored mHour match: 22 matches 21, 22 and 23, but not 20.
            // The difference does not wrap at midnight, so 23 and 0 do not match.
            if(difference > 1){
                return false;
            }else{
                return true;
            }
        }

        return false;
    }


    /**
     *   staticka metoda ktera formatuje casovy retezec na spravny format
     * @param mDay den
     * @param mMonth mesic
     * @param mYear rok
     * @param mMinute minuta
     * @param mHour hodina
     * @return string pro rezervaci
     */
    public static String makeTwoDigit(int mDay, int mMonth, int mYear, int mHour, int mMinute){
        // Only the hour and minute are zero-padded. Month 3, day 7, hour 9, minute 5 gives
        // "year:3:7:09:05".
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(mYear);
        timeBuilder.append(":");
        timeBuilder.append(mMonth);
        timeBuilder.append(":");
        timeBuilder.append(mDay);
        timeBuilder.append(":");

        if (mHour < 10) {
            timeBuilder.append(0);
        }
        timeBuilder.append(mHour);
        timeBuilder.append(":");
        if (mMinute < 10) {
            timeBuilder.append(0);
        }
        timeBuilder.append(mMinute);

        return timeBuilder.toString();
    }


    /**
     * Clone the button properties on the running instance.
     */
    public static void cloneButtonProperties(){
        // Any exception, including a missing running instance, is swallowed.
        try{
            getRunningInstance().CloneButtonProperties();
        }catch (Exception e){
            // failure is ignored
        }
    }


    /**
     * Switch the color schemas of the application.
     *
     * @param num int which form is used
     */
    private void changeColorSchema(int num) {
        // The theme is saved before resolverTopBarColor runs below, because that method reads it
        // back from preferences.
        PrefUtils.setTheme(num);

        // Java matches case labels regardless of their order. Value 1 and any unknown value fall
        // to the classic branch, even though default is written before cases 2–4.
        switch (num) {
            case 0: {       // black and white
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        android.R.color.white);
                findViewById(R.id.topLine).setBackgroundResource(
                        android.R.color.black);
                PexesoButton.setModeMode(0);
                break;
            }

            default: { // classic
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.bg_global);
                findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
                PexesoButton.setModeMode(1);
                break;
            }

            case 2: {       // awis
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.awis_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.awis_groups);
                PexesoButton.setModeMode(2);
                break;
            }

            case 3: {         // fresh colors
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.fresh_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.fresh_panels);
                PexesoButton.setModeMode(3);
                break;
            }
            // coffee style
            case 4: {    // coffee sthyle
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.coffe_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.coffe_back);
                PexesoButton.setModeMode(4);
                break;
            }
        }

        // clear invidual fragments and change their mode
        clearAddFragment(new OrdersFragment());
        // to hide the price on blue and white mode
        getLeftPaneFragment().redrawBlackWhiteMode();

        // recognize the top bar text color
        resolverTopBarColor();

        // recognize if is dialog open
        hideDialog();
    }


    /**
     * detektor barvy ciary navrchu aplikace
     */

    public void resolverTopBarColor() {
        // The theme numbers here must stay in line with those in changeColorSchema.
        int mColorSchema = PrefUtils.getTheme();
        int color;


        switch (mColorSchema) {
            case 0: {       // black and white
                color = App.getBlackColor();
                break;
            }

            case 2: { // awis
                color = App.getWhiteColor();
                break;
            }

            case 3: {         // fresh colors
                color = App.getBlackColor();
                break;
            }
            // coffee style
            case 4: {    // coffee sthyle
                color = App.getWhiteColor();
                break;
            }
            default: { //  classic
                if( mColorSchema == 5 ){
                    // lady park
                    color = App.getColors(R.color.lady_park);
                }
                color = App.getWhiteColor();

                break;
            }

        }

        // change the colors of the top bar texts
        mTxtNameOfAccount.setTextColor(color);
        mTxtSection.setTextColor(color);

        mTxtNameOfAccount2.setTextColor(color);
        mTxtSection2.setTextColor(color);

        mTxtInput.setTextColor(color);
        mTxtInput2.setTextColor(color);

        // change color of the inputField
        mTopBarEditText.setTextColor(color);


    }



    /**
     * Show add a google play rating dialog if necessary.
     */

    private void showGooglePlayDialogIfNecessary() {
        // The counter is static, so every instance shares it. The dialog appears on every tenth
        // call until the app is marked as rated.
        ++dialogRateCounter;

        if (!PrefUtils.isRatedOnGP() && dialogRateCounter >= 10) {
            // Resetting the counter means the neutral button, which leaves the rated flag unset,
            // brings the dialog back after ten more calls.
            dialogRateCounter = 0;
            new AlertDialog.Builder(PexesoActivity.this).setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_content).setPositiveButton(R.string.rate_positive_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // If no app can open the market scheme, the store's web page is opened
                            // instead.
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException exception) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            PrefUtils.setRatedOnGP(true);
                        }
                    }).setNeutralButton(R.string.rate_neutral_button, null)
                    .setNegativeButton(R.string.rate_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining also marks the app as rated, so the dialog never appears
                            // again. The feedback page is chosen by app language, with Czech only
                            // for "cs_CZ".
                            PrefUtils.setRatedOnGP(true);
                            if (PrefUtils.getAppLanguage().equals("cs_CZ"))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback-cz.example/feedback-android_cz.php")));
                            else
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback-en.example/feedback-android_en.php")));
                        }
                    })
                    .create().show();
        }
    }
}
