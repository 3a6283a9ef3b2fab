/*
 * Shows the running cash-in-case totals and lets the user record money taken out of or put into
 * the case. onCreate wires two buttons that each open a dialog asking for an amount and a note.
 * Confirming saves a CalculatorBill with one CalculatorBillItems row through
 * AppStorage.CalculatorHandler, then calls makeCalculations again. makeCalculations re-sums every
 * stored bill on a worker thread and posts the two totals back to the UI thread. The static
 * context field and the cashValue, cotherValue, amount and note fields are shared by the click
 * handlers, the worker thread and the UI callback.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class StatsDepositeCalActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the click handlers and makeCalculations cast it back to
     * StatsDepositeCalActivity, so it must be assigned before any button can be pressed.
     */
    private static Context context;
    public static Toolbar toolbar;
    /**
     * Written by the worker thread in makeCalculations and read in the runOnUiThread callback;
     * reset to zero at the start of every recalculation.
     */
    BigDecimal cashValue = BigDecimal.ZERO;
    /**
     * Running total of CASH bills whose other-currency flag is set; shown in the other TextView.
     */
    BigDecimal cotherValue = BigDecimal.ZERO;
    TextView cash;
    TextView other;
    /**
     * Reassigned each time a dialog is inflated, so they always point at the views of the most
     * recently opened dialog.
     */
    TextView amount;
    TextView note;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_in_case);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Failures while styling the action bar are swallowed so the rest of onCreate still runs.
        try{
            getSupportActionBar().setIcon(R.drawable.new_0017);

        }catch (Exception e){

        }
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.statistics));

        }catch (Exception e){

        }

        context = this;

        // The views must be found before makeCalculations, because its UI callback writes into
        // cash and other.
        cash = findViewById(R.id.statistics_workshift_cash_value);
        other = findViewById(R.id.statistics_workshift_other_currency_value);
        View printX = findViewById(R.id.print_stats_x);
        View printZ = findViewById(R.id.print_stats_z);
        // Fills the totals once on open; each confirmed dialog calls it again.
        makeCalculations();
        printX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a fresh dialog view for every click, so the entered amount and note start
                // empty each time.
                LayoutInflater inflater =  ((StatsDepositeCalActivity) context).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_deposite_money, null);
                amount =  dialogView.findViewById(R.id.edit_receipt_item_amount);
                note =  dialogView.findViewById(R.id.edit_receipt_item_price);

                // autoDismiss(false) keeps the dialog open after OK unless the handler dismisses
                // it, so input that is rejected leaves the dialog on screen for correction.
                new MaterialDialog.Builder(context)
                        .customView(dialogView, false)
                        .title(R.string.take_from_case)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // An empty note makes OK do nothing; the note text becomes the
                                // bill item's label.
                                if(note.getText().length()>0){
                                    String newItem =  note.getText().toString().trim();
                                    BigDecimal newItemPrice;
                                    // Input that BigDecimal cannot parse, such as an empty field
                                    // or "12,5", ends the handler without saving and without
                                    // closing the dialog.
                                    try{
                                        newItemPrice = new BigDecimal(amount.getText().toString().trim());

                                    }catch (Exception e){
                                        return;
                                    }
                                    // money taken from the case is stored as a negative amount
                                    newItemPrice = newItemPrice.negate();
                                    // The bill is always marked as domestic currency, so
                                    // makeCalculations adds it to cashValue and never to
                                    // cotherValue.
                                    CalculatorBill calculatorBill = new CalculatorBill();
                                    calculatorBill.setmDateCreated(new Date());
                                    calculatorBill.setOtherCurrency(false);
                                    calculatorBill.setPaymentMethod(PaymentMethod.WITHDRAW);

                                    // If the last work shift cannot be read, the exception is
                                    // swallowed and the bill is saved without a shift id set here.
                                    try {
                                        calculatorBill.setShiftId(BillingUtils.getWorkShiftLast().getId());
                                    }catch (Exception e){

                                    }
                                    calculatorBill.setStorno(false);
                                    calculatorBill.setTotalSum(newItemPrice);
                                    calculatorBill.setUserCreatedID(PrefUtils.getLoggedUserId());

                                    // The bill is saved before the item is built, so
                                    // calculatorBill.getId() on the following lines is read only
                                    // after createOrUpdateBill has run.
                                    AppStorage.CalculatorHandler.createOrUpdateBill(calculatorBill);

                                    CalculatorBillItems caclucatorBillItems = new CalculatorBillItems();

                                    caclucatorBillItems.setStorno(false);
                                    caclucatorBillItems.setTotal(newItemPrice);
                                    caclucatorBillItems.setIdBill(calculatorBill.getId());
                                    caclucatorBillItems.setIdVat(-1);
                                    // The label pairs the note with the formatted amount; entering
                                    // 150 with note "bank" gives "bank (" plus convert(-150,
                                    // false) plus ")".
                                    caclucatorBillItems.setItem(newItem + " (" + BillingUtils.convert(newItemPrice,false) + ")");
                                    AppStorage.CalculatorHandler.createOrUpdateBillItem(caclucatorBillItems);

                                    // Re-sums all bills so the new withdrawal shows in the totals
                                    // before the dialog closes.
                                    makeCalculations();
                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
        });

        // Deposit dialog: the same flow as the withdrawal dialog above, except the entered amount
        // is stored unchanged.
        printZ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater =  ((StatsDepositeCalActivity) context).getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_deposite_money, null);
                amount =  dialogView.findViewById(R.id.edit_receipt_item_amount);
                note =  dialogView.findViewById(R.id.edit_receipt_item_price);
                new MaterialDialog.Builder(context)
                        .customView(dialogView, false)
                        .title(R.string.transaction_deposit_deposited)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .autoDismiss(false)
                        .canceledOnTouchOutside(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if(note.getText().length()>0){
                                    String newItem =  note.getText().toString().trim();
                                    BigDecimal newItemPrice;
                                    try{
                                        newItemPrice = new BigDecimal(amount.getText().toString().trim());

                                    }catch (Exception e){
                                        return;
                                    }

                                    // No negate here, so the entered amount raises the cash total;
                                    // entering 200 adds 200 to cashValue.
                                    CalculatorBill calculatorBill = new CalculatorBill();
                                    calculatorBill.setmDateCreated(new Date());
                                    calculatorBill.setOtherCurrency(false);
                                    // Stored with the WITHDRAW method like a withdrawal; only the
                                    // sign of the total tells the two apart, and makeCalculations
                                    // adds both kinds into cashValue.
                                    calculatorBill.setPaymentMethod(PaymentMethod.WITHDRAW);
                                    try {
                                        calculatorBill.setShiftId(BillingUtils.getWorkShiftLast().getId());
                                    }catch (Exception e){

                                    }
                                    calculatorBill.setStorno(false);
                                    calculatorBill.setTotalSum(newItemPrice);
                                    calculatorBill.setUserCreatedID(PrefUtils.getLoggedUserId());

                                    AppStorage.CalculatorHandler.createOrUpdateBill(calculatorBill);

                                    CalculatorBillItems caclucatorBillItems = new CalculatorBillItems();

                                    caclucatorBillItems.setStorno(false);
                                    caclucatorBillItems.setTotal(newItemPrice);
                                    caclucatorBillItems.setIdBill(calculatorBill.getId());
                                    caclucatorBillItems.setIdVat(-1);
                                    caclucatorBillItems.setItem(newItem + " (" + BillingUtils.convert(newItemPrice,false) + ")");
                                    AppStorage.CalculatorHandler.createOrUpdateBillItem(caclucatorBillItems);

                                    // Refreshes the totals so the deposit shows right away.
                                    makeCalculations();
                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Sums every stored bill into cashValue and cotherValue and shows both formatted. The storage
     * read runs off the UI thread, and only the TextView updates go back to it.
     */
    private void makeCalculations(){



        new Thread(new Runnable() {
            @Override
            public void run() {

                // Resetting first keeps repeated calls from adding onto the previous result.
                cashValue = BigDecimal.ZERO;
                cotherValue = BigDecimal.ZERO;
                List<CalculatorBill> calculatorBills = AppStorage.CalculatorHandler.getALLBill();

                // A null list leaves both totals at zero, which are still shown.
                if(calculatorBills!=null){

                    for(CalculatorBill bill : calculatorBills){
                        // For example, bills CASH 100, CASH 20 with the other-currency flag,
                        // WITHDRAW -30 and PUT 50 give cashValue 120 and cotherValue 20. Bills
                        // with any other payment method are skipped.
                        if(bill.getPaymentMethod()==PaymentMethod.CASH){
                            if(bill.isOtherCurrency()){
                                cotherValue = cotherValue.add(bill.getTotalSum());
                            }else{
                                cashValue = cashValue.add(bill.getTotalSum());
                            }
                        }else if(bill.getPaymentMethod()==PaymentMethod.WITHDRAW
                                || bill.getPaymentMethod()==PaymentMethod.PUT){
                            // Withdrawals are already saved as negative totals, so plain addition
                            // lowers the cash figure.
                            cashValue = cashValue.add(bill.getTotalSum());
                        }
                    }
                }


                ((StatsDepositeCalActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any Exception or Error while formatting or setting the text is
                        // swallowed, leaving the previous values on screen.
                        try{
                            cash.setText(BillingUtils.convert3(cashValue,false));
                            other.setText(BillingUtils.convert3(cotherValue,true));
                        }catch (Exception | Error e){

                        }
                    }
                });



            }
        }).start();
    }


    /**
     * Every menu item, not only the home arrow, closes the screen through onBackPressed and
     * reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                onBackPressed();
                return true;

        }
    }

}
