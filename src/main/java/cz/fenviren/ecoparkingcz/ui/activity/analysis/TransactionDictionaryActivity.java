/*
 * Shows running cash totals from the payment history table in two currencies (primary and
 * secondary) and records manual cash inserts or withdrawals as history rows. On create, and after
 * every manual entry, calculateStatsAsy starts a background thread. That thread runs
 * calculateStats, which rebuilds all nine BigDecimal totals from AppStorage.PaidDictionary and
 * then posts them to the TextViews on the UI thread. The withdraw and insert buttons open the same
 * dialog layout: the checked radio button picks the currency, and the typed amount goes to
 * handleDialogs, which writes a manual row that the next recalculation counts.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Activity showing transactions daily report.
 * User can show other currency status and make transaction: insert money or withdraw.
 * Transaction is shown in sections of screen. There are two financial systems: primary and secondary currency.
 */
public class TransactionDictionaryActivity extends BaseActivity{

    /**
     * Set to this activity in onCreate; the listeners use it to build dialogs, and the background
     * recalculation uses it to reach runOnUiThread.
     */
    Context context;

    /**
     * Each TextView shows one of the BigDecimal totals below; they are written only in the UI
     * runnable at the end of calculateStats.
     */
    TextView moneyPrimary;
    TextView moneySecondary;
    TextView moneyGetPrimary;
    TextView moneyGetSecondary;
    TextView moneyReturn;
    TextView moneyInCasePrimary;
    TextView moneyInCaseSecondary;
    TextView manualPrimary;
    TextView manualSecondary;
    Button widraw;
    Button donate;

    /**
     * Sum of all values from database: paid column
     */
    BigDecimal mMoneyPrimary = BigDecimal.ZERO;
    /**
     * Sum of all values from database: paidOther column
     */
    BigDecimal mMoneySecondary = BigDecimal.ZERO;
    /**
     * Sum of all values from database: accepted column, if ZERO it's paid column
     */
    BigDecimal mMoneyGetPrimary = BigDecimal.ZERO;
    /**
     * Sum of all values from database: accepted column, if ZERO it's paidOther column
     */
    BigDecimal mMoneyGetSecondary = BigDecimal.ZERO;
    /**
     * How much change was given back in primary money fiscal system.
     */
    BigDecimal mMoneyReturn = BigDecimal.ZERO;
    /**
     * Actual state in money counter = mMoneyGetPrimary - mMoneyReturn + mManualPrimary
     */
    BigDecimal mMoneyInCasePrimary = BigDecimal.ZERO;
    /**
     * Actual state in money counter = mMoneyGetSecondary + mManualSecondary
     */
    BigDecimal mMoneyInCaseSecondary = BigDecimal.ZERO;
    /**
     * Sum of all transactions in primary money, where insert or withdraw was made.
     */
    BigDecimal mManualPrimary = BigDecimal.ZERO;
    /**
     * Sum of all transactions in secondary money, where insert or withdraw was made.
     */
    BigDecimal mManualSecondary = BigDecimal.ZERO;

    boolean other = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme codes 2 to 5 pick one of four styles, and any other value falls back to the
        // default style. It is applied before setContentView so the inflated layout uses it.
        switch (PrefUtils.getTheme()){
            case 2:
                setTheme(R.style.PreferencesThemeAwis);
                break;
            case 3:
                setTheme(R.style.PreferencesThemeFresh);
                break;
            case 4:
                setTheme(R.style.PreferencesThemeCoffe);
                break;
            case 5:
                setTheme(R.style.PreferencesThemeLady);
                break;
            default:
                setTheme(R.style.PreferencesTheme);
                break;
        }
        setContentView(R.layout.activity_transaction_dictionary);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Any exception from the action bar setup, including a null action bar, is swallowed, so
        // the screen still opens without the toolbar styling.
        try{
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.new_0017);
            actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            actionBar.setSubtitle(" " + App.getStr(R.string.transaction_journal));
        }catch (Exception e){}



        context=this;

        moneyPrimary = (TextView)findViewById(R.id.paid_in_primary);
        moneySecondary = (TextView)findViewById(R.id.paid_in_secondary);
        moneyGetPrimary = (TextView)findViewById(R.id.get_in_primary);
        moneyGetSecondary = (TextView)findViewById(R.id.get_in_secondary);
        manualPrimary = (TextView)findViewById(R.id.manual);
        manualSecondary = (TextView)findViewById(R.id.manual_sec);
        moneyReturn = (TextView)findViewById(R.id.return_ss);
        moneyInCasePrimary = (TextView)findViewById(R.id.in_counter_in_primary);
        moneyInCaseSecondary = (TextView)findViewById(R.id.in_counter_in_secondary);

        widraw= (Button)findViewById(R.id.withdraw);
        donate= (Button)findViewById(R.id.insert);



        // The first recalculation starts before the listeners are attached; the totals appear when
        // the background thread posts them.
        calculateStatsAsy();
        widraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog view is inflated on every click, so no entered amount or radio
                // state carries over between dialogs.
                LayoutInflater layoutInflater = ((TransactionDictionaryActivity) context).getLayoutInflater();
                View v = layoutInflater.inflate(R.layout.dialog_widraw_donate_money, null);
                // When main_radio is checked the amount is in primary currency; handleDialogs
                // receives the inverse as its other-currency flag.
                final RadioButton rb = (RadioButton)v.findViewById(R.id.main_radio);
                final EditText text = (EditText)v.findViewById(R.id.edit_text);

                new MaterialDialog.Builder(context)
                        .title(R.string.withdraw)
                        .customView(v,false)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                BigDecimal bn = BigDecimal.ZERO;

                                // Blank or non-numeric input makes the BigDecimal constructor
                                // throw. The catch shows the not_number toast and returns before
                                // handleDialogs, so nothing is stored.
                                try{
                                    bn = new BigDecimal(text.getText().toString().trim());
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(App.getContext(),R.string.not_number,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Withdrawal: negative=true makes handleDialogs negate the amount,
                                // so typing 50 stores -50.
                                handleDialogs(!rb.isChecked(),true,bn);

                                super.onPositive(dialog);
                            }
                        })
                        .show();

            }
        });


        donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = ((TransactionDictionaryActivity) context).getLayoutInflater();
                View v = layoutInflater.inflate(R.layout.dialog_widraw_donate_money, null);
                final RadioButton rb = (RadioButton)v.findViewById(R.id.main_radio);
                final EditText text = (EditText)v.findViewById(R.id.edit_text);

                new MaterialDialog.Builder(context)
                        .title(R.string.insert)
                        .customView(v,false)
                        .positiveText(R.string.ok)
                        .callback(new MaterialDialog.ButtonCallback(){
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                BigDecimal bn = BigDecimal.ZERO;

                                try{
                                    bn = new BigDecimal(text.getText().toString().trim());
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Toast.makeText(App.getContext(),R.string.not_number,Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Insert: negative=false keeps the typed sign, so 50 stores +50.
                                handleDialogs(!rb.isChecked(),false,bn);

                                super.onPositive(dialog);
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Makes a transaction: insert or withdraw.
     * @param modifier if true the value is in other currency
     * @param negative if true withdraw else insert
     * @param value amount of the transaction
     */
    private void handleDialogs(boolean modifier,boolean negative, BigDecimal value){
        // The row is stamped with the current time and written synchronously on the calling
        // thread, which is the UI thread for both dialogs.
        OtherCurrencyHistory history = new OtherCurrencyHistory();
        history.setTime(new Date());
        // Negating before the currency branch gives both stored amounts the same sign. For
        // example, withdrawing 10 in other currency at rate 25.5 stores paidOther -10 and paid
        // -255.
        if(negative)value = value.negate();
        if(modifier){
            history.setPaidOther(value);
            // Converts to primary by multiplying. For example, 10 at rate 25.5 gives 255, rounded
            // to the primary rounding digits with the configured mode.
            history.setPaid(value.multiply(PrefUtils.getOtherCurrencyRate()).setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
        }else{
            history.setPaid(value);
            // Primary entries get their secondary equivalent by dividing by the rate, scaled to
            // the secondary rounding digits. For example, 255 at rate 25.5 gives 10. A zero rate
            // makes divide throw ArithmeticException.
            history.setPaidOther(value.divide(PrefUtils.getOtherCurrencyRate(),PrefUtils.getRoundingDigitsSec(),PrefUtils.getRoundingMode()));

        }
        // The manual flag routes this row into the mManualPrimary or mManualSecondary sums in
        // calculateStats, keeping it out of the paid, accepted and returned totals.
        history.setManual(true);
        // Accepted holds the signed amount in the currency the user picked, not the converted one.
        history.setAccepted(value);
        history.setUser(PrefUtils.getLoggedUserId());
        // The row is tied to the last work shift. If the lookup fails for any reason, including no
        // shift existing, -1 is stored instead.
        try {
            history.setShift(AppStorage.WorkShiftHandler.getLast().getId());
        }catch (Exception e){
            history.setShift(-1);
        }
        history.setCustomer(-1);
        // The rate used for the conversion is saved with the row, so later rate changes do not
        // alter how this row was converted.
        history.setCourse(PrefUtils.getOtherCurrencyRate());
        history.setOtherCurrency(modifier);
        history.setReturned(BigDecimal.ZERO);
        AppStorage.PaidDictionary.createOrUpdate(history);
        // Recalculates from the database after the write, so the new row is included in the
        // displayed totals.
        calculateStatsAsy();
    }

    /**
     * Runs calculateStats off the UI thread because it reads the whole history table. Each call
     * starts a new thread.
     */
    private void calculateStatsAsy() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                calculateStats();
            }
        }).start();

    }


    /**
     * Synchronized on the activity, so overlapping recalculations, such as the initial one and one
     * triggered by a dialog, run one at a time instead of mixing their sums.
     */
    private synchronized void calculateStats() {
        // Every total is reset first because each run re-sums the full table rather than adding to
        // the previous result.
        mMoneySecondary = BigDecimal.ZERO;
        mMoneyPrimary = BigDecimal.ZERO;
        mMoneyGetSecondary = BigDecimal.ZERO;
        mMoneyGetPrimary = BigDecimal.ZERO;
        mMoneyReturn = BigDecimal.ZERO;
        mMoneyInCasePrimary = BigDecimal.ZERO;
        mMoneyInCaseSecondary = BigDecimal.ZERO;
        mManualPrimary = BigDecimal.ZERO;
        mManualSecondary = BigDecimal.ZERO;

        // A null or empty list leaves all totals at zero, and zeros are still displayed.
        List<OtherCurrencyHistory> list = AppStorage.PaidDictionary.getAll();
        if(list !=null&&!list.isEmpty())
            for (OtherCurrencyHistory item : list) {
                // Manual rows add only to the manual sums: other-currency rows add paidOther,
                // primary rows add paid. The continue keeps them out of every other total.
                if(item.isManual()){
                    if(item.isOtherCurrency()){
                        mManualSecondary=mManualSecondary.add(item.getPaidOther());
                    }else{
                        mManualPrimary=mManualPrimary.add(item.getPaid());
                    }
                    continue;
                }
                // Sales are split by the row's currency flag: other-currency rows add paidOther,
                // the rest add paid. An exception, such as a null amount, skips only that
                // addition.
                if (item.isOtherCurrency()) {
                    try {
                        mMoneySecondary=mMoneySecondary.add(item.getPaidOther());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        mMoneyPrimary=mMoneyPrimary.add(item.getPaid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The received amount is accepted when non-zero, otherwise the paid amount in the
                // same currency. For example, paid 90 with accepted 100 adds 100; paid 90 with
                // accepted 0 adds 90.
                if (item.isOtherCurrency()) {
                    if (item.getAccepted().compareTo(BigDecimal.ZERO)==0) {
                        try {
                            mMoneyGetSecondary=mMoneyGetSecondary.add(item.getPaidOther());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mMoneyGetSecondary=mMoneyGetSecondary.add(item.getAccepted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (item.getAccepted().compareTo(BigDecimal.ZERO)==0) {
                        try {
                            mMoneyGetPrimary=mMoneyGetPrimary.add(item.getPaid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mMoneyGetPrimary=mMoneyGetPrimary.add(item.getAccepted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    // Change is summed for every non-manual row, other-currency rows included,
                    // scaled to the primary rounding digits, and counted as primary money.
                    mMoneyReturn = mMoneyReturn.add(item.getReturned().setScale(PrefUtils.getRoundingDigits(),PrefUtils.getRoundingMode()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // Cash in the primary drawer is received minus change plus manual entries. For example,
        // 500 received, 50 returned and a -100 withdrawal give 350. The secondary drawer has no
        // change term.
        mMoneyInCasePrimary = mMoneyGetPrimary.subtract(mMoneyReturn).add(mManualPrimary);
        mMoneyInCaseSecondary = mMoneyGetSecondary.add(mManualSecondary);

        ((TransactionDictionaryActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // convert3's flag selects secondary formatting: false for primary totals, true for
                // secondary ones.
                moneyPrimary.setText(BillingUtils.convert3(mMoneyPrimary,false));
                moneySecondary.setText(BillingUtils.convert3(mMoneySecondary,true));
                moneyGetPrimary.setText(BillingUtils.convert3(mMoneyGetPrimary,false));
                moneyGetSecondary.setText(BillingUtils.convert3(mMoneyGetSecondary,true));
                moneyReturn.setText(BillingUtils.convert3(mMoneyReturn,false));
                moneyInCasePrimary.setText(BillingUtils.convert3(mMoneyInCasePrimary,false));
                moneyInCaseSecondary.setText(BillingUtils.convert3(mMoneyInCaseSecondary, true));
                manualPrimary.setText(BillingUtils.convert3(mManualPrimary, false));
                manualSecondary.setText(BillingUtils.convert3(mManualSecondary, true));

            }
        });

    }

    /**
     * Goes to superior view. Btn back.
     * @param item Menu item id.
     * @return True at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button and every other menu item both navigate back and report the event as
        // handled.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        onBackPressed();
        return true;
    }

}
