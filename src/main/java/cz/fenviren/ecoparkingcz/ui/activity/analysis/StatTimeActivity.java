/*
 * Shows sales statistics for a date range, optionally filtered to one user. The range starts as
 * the last 30 days up to now, and the figures cover payment methods, cancellations, discounts, a
 * second currency and VAT rates. onCreate builds the screen and fills it once for all users. After
 * that, every date pick (onDateSet) and user choice goes through reviewByUser, which recomputes
 * the figures and rewrites the same views and the shared mStats. The fields from, to and idUser
 * carry the current filter between these callbacks, and the print buttons hand mStats or the range
 * to Printer.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Activity with statistics for a chosen time range.
 *
 */
public class StatTimeActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * VAT sums keyed by rate, as returned for the current range and user; replaced on each
     * recompute and also stored into mStats.
     */
    Map<BigDecimal, TransactionUtils.WorkShiftVatRates> mVatRates;
    TextView total;
    TextView cash;
    TextView card;
    TextView ticket;
    TextView cancel;
    TextView discount;
    TextView helpCurrency;
    /**
     * Single stats object that onCreate and every reviewByUser call write into, so the print-stats
     * button always prints the figures of the last computation.
     */
    ShiftCloseStats mStats = new ShiftCloseStats();
    /**
     * Work shift id taken from the intent extra or the last shift; only passed on to the bills
     * activity.
     */
    private int mWorkShiftID;
    Button fromButton;
    Button toButton;
    Button users;
    TextView vatText;
    TextView vatValue;
    LinearLayout vatLay;
    LinearLayout vatItem;
    /**
     * Placeholder start of the range; onCreate replaces it with now minus 30 days before anything
     * reads it.
     */
    private Date from = new Date(0);
    private Date to = new Date();
    /**
     * -1 stands for "all users"; otherwise it is the id of the user picked in the dialog, and it
     * is resolved back to a User when the range changes or group turnover is printed.
     */
    int idUser = -1;
    /**
     * Both date buttons share one listener (this activity), so this flag records which button
     * opened the picker and tells onDateSet whether to set from or to.
     */
    boolean fromB= false;
    /**
     * Views to remove on the next recompute: index 0 is always vatLay, and the rest are the
     * separators and rows added for the second and later VAT rates.
     */
    List<View> listView =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The (long) cast below matters: 30*24*60*60*1000 is 2,592,000,000, which is above the int
        // maximum of 2,147,483,647 and would overflow without it.
        super.onCreate(savedInstanceState);


        Date od = new Date();
        from = new Date(od.getTime() - (long)30*24*60*60*1000);
        // The theme is chosen from the preference value, with 2 to 5 mapping to named styles and
        // anything else to the default; it is set before setContentView so the inflated layout
        // uses it.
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
        }
        setContentView(R.layout.stats_time_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null; the empty catch absorbs that and any other setup
        // failure, leaving the toolbar unconfigured.
        try {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.new_0017);
            actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            actionBar.setSubtitle(" " + App.getStr(R.string.preferences_statistics_time));
        } catch (Exception e) {
        }

        to = new Date();
        // Initial button labels use day.month.year; onDateSet later writes labels without zero
        // padding, so a picked date can look like 5.3.yyyy instead of 05.03.yyyy.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

       fromButton = (Button) findViewById(R.id.from);
       fromButton.setText(dateFormat.format(from));
       fromButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               DatePickerDialog datePickerDialog = null;
               Calendar now = Calendar.getInstance();

               fromB= true;
               // from is compared with the epoch placeholder: if it still holds it, the picker
               // opens on today, otherwise on the current from date.
               if(new Date(0).equals(from))
                    datePickerDialog = DatePickerDialog.newInstance(StatTimeActivity.this,now.get(Calendar.YEAR),now.get(Calendar.MONTH),now.get(Calendar.DAY_OF_MONTH));
                else
                   datePickerDialog = DatePickerDialog.newInstance(StatTimeActivity.this,from.getYear()+1900,from.getMonth(),from.getDate());

               datePickerDialog.setThemeDark(false);
               datePickerDialog.vibrate(false);
               datePickerDialog.dismissOnPause(false);
               datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
               datePickerDialog.showYearPickerFirst(false);
               datePickerDialog.show(getSupportFragmentManager(), "DatePicker");

           }
       });
        toButton = (Button) findViewById(R.id.to);
        toButton.setText(dateFormat.format(to));
        toButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = null;
                Calendar now = Calendar.getInstance();

                fromB = false;
                // Opens the picker on today only if to equals the current instant to the
                // millisecond; otherwise it starts on the stored to date.
                if (new Date().equals(to))
                        datePickerDialog = DatePickerDialog.newInstance(StatTimeActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                else
                    datePickerDialog = DatePickerDialog.newInstance(StatTimeActivity.this, to.getYear() + 1900, to.getMonth(), to.getDate());


                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));

                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }

        });


        users = (Button) findViewById(R.id.users);
        users.setText(App.getStr(R.string.all_users));
        users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists each user's name followed by one extra "all users" entry, so
                // that entry's index equals userList.size(); nothing opens if getAll returns null.
                final List<User> userList = AppStorage.UserHandler.getAll();
                List<String> userNames = new ArrayList<>();
                if (userList != null) {
                    for (User u : userList) {
                        userNames.add(u.getName());
                    }
                    userNames.add(App.getStr(R.string.all_users));
                    new MaterialDialog.Builder(StatTimeActivity.this)
                            .title(R.string.user)

                            .items(userNames)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {

                                    try {
                                        // Picking the last entry makes get(which) throw an
                                        // index-out-of-range exception, and the catch below treats
                                        // that as the "all users" choice.
                                        User u = userList.get(which);
                                        idUser = u.getId();
                                        users.setText(u.getName());

                                        reviewByUser(u);
                                    } catch (Exception e) {
                                        // the last item ("all users") is outside the user list
                                        idUser = -1;
                                        users.setText(App.getStr(R.string.all_users));
                                        reviewByUser(null);
                                    }

                                    // Recomputation has already run above, whatever this return
                                    // value does to the dialog.
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });

        // The user filter button is only visible when the EET module preference is on; without it
        // the screen always shows all users.
        if(PrefUtils.isEetModul())users.setVisibility(View.VISIBLE);
        else users.setVisibility(View.GONE);

        // load WorkShift from the intent, or the last one
        int workShiftId = getIntent().getIntExtra("workShiftID", BillingUtils.getWorkShiftLast().getId());
        // The default argument getWorkShiftLast().getId() is evaluated even when the intent
        // carries an id.
        mWorkShiftID = workShiftId;
        mStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(workShiftId));

        // The overview row is wired to open the bills of the work shift for the chosen user, but
        // it is hidden right after.
        final LinearLayout print = (LinearLayout) findViewById(R.id.prehled);
        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), StatsAllBillsInWorkShiftActivity.class);
                i.putExtra("workShiftID", mWorkShiftID);
                i.putExtra("user", idUser);

                startActivity(i);
            }
        });

        print.setVisibility(View.GONE);

        // These initial sums pass null as the user, the same value reviewByUser receives for the
        // "all users" choice.
        BigDecimal online = TransactionUtils.getSumForShiftByMethod(PaymentMethod.ONLINE.toString(),from,to,null);
        BigDecimal faktura = TransactionUtils.getSumForShiftByMethod(PaymentMethod.FAKTURA.toString(),from,to,null);

        BigDecimal cashValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.CASH.toString(),from,to,null);
        BigDecimal cardValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.CARD.toString(),from,to,null);
        BigDecimal ticketValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.TICKET.toString(),from,to,null);
        BigDecimal otherCurrencyValue = TransactionUtils.getSumForShiftOtherCurrency(from,to,null);
        // show online sum if enabled
        if (PrefUtils.isJacUsed()) {
            // Online sum is shown and stored in mStats only when that preference is on; otherwise
            // its row and spacer are hidden, with lookup failures ignored.
            TextView online_stats = (TextView) findViewById(R.id.statistics_workshift_online_value);
            mStats.addMethod(PaymentMethod.ONLINE, online);

            online_stats.setText(BillingUtils.convert((online)));
        } else {
            try {
                findViewById(R.id.online_layout).setVisibility(View.GONE);
                findViewById(R.id.online_space).setVisibility(View.GONE);

            } catch (Exception e) {

            }

        }
        // show faktura sum if enabled
        if (PrefUtils.isModulFakturace()) {
            // Invoice sum is handled like the online one: shown and stored only when invoicing is
            // enabled, row and spacer hidden otherwise.
            TextView faktura_stats = (TextView) findViewById(R.id.statistics_workshift_invoice_value);
            mStats.addMethod(PaymentMethod.FAKTURA, faktura);


            faktura_stats.setText(BillingUtils.convert((faktura)));
        } else {
            findViewById(R.id.invoice_layout).setVisibility(View.GONE);
            findViewById(R.id.invoice_space).setVisibility(View.GONE);

        }

        //// total
        total = (TextView) findViewById(R.id.statistics_workshift_total_value);
        // how much was earned total and show it
        BigDecimal totalValue = cashValue.add(cardValue)
                .add(ticketValue).add(otherCurrencyValue).add(online).add(faktura);
        // The total adds cash, card, ticket, other-currency, online and invoice sums; online and
        // invoice are included even when their rows are hidden.
        mStats.setWorkShiftTotal(totalValue);

        total.setText(BillingUtils.convert(totalValue));

        //// cash
        cash = (TextView) findViewById(R.id.statistics_workshift_cash_value);
        mStats.addMethod(PaymentMethod.CASH, cashValue);

        cash.setText(BillingUtils.convert(cashValue));

        //// card
        card = (TextView) findViewById(R.id.statistics_workshift_card_value);
        mStats.addMethod(PaymentMethod.CARD, cardValue);

        card.setText(BillingUtils.convert(cardValue));

        //// ticket
        ticket = (TextView) findViewById(R.id.statistics_workshift_food_ticket_value);
        mStats.addMethod(PaymentMethod.TICKET, ticketValue);

        ticket.setText(BillingUtils.convert(ticketValue));

        //// cancel sum
        cancel = (TextView) findViewById(R.id.statistics_workshift_cancelled_value);
        // Cancellations are summed by passing the method name "Storno" instead of a PaymentMethod
        // value.
        BigDecimal cancelValue = TransactionUtils.getSumForShiftByMethod("Storno", from, to,null);
        mStats.setCancelled(cancelValue);

        cancel.setText(BillingUtils.convert(cancelValue));

        //// discount
        discount = (TextView) findViewById(R.id.statistics_workshift_discount_value);
        // how much was discounted
        BigDecimal discountValue = TransactionUtils.getSumForShiftDiscount(from, to,null);
        mStats.setDiscount(discountValue);

        discount.setText(BillingUtils.convert(discountValue));

        //// help currency
        helpCurrency = (TextView) findViewById(R.id.statistics_workshift_other_currency_value);
        // The other-currency sum is divided by the configured rate, with the configured scale and
        // rounding mode; for example 250 at rate 25 with scale 2 gives 10.00. A zero rate makes
        // BigDecimal.divide throw ArithmeticException.
        BigDecimal helpCurrencyValue = TransactionUtils.getSumForShiftOtherCurrency(from, to,null)
                .divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
        mStats.setmHelpCurrecy(helpCurrencyValue);
        // The static flag is switched on only around this one convert call and switched back off
        // right after, so other callers see it unset.
        PexesoActivity.setHelpCurrency(true);

        helpCurrency.setText(BillingUtils.convert(helpCurrencyValue));
        PexesoActivity.setHelpCurrency(false);

        //// vat
        vatText = (TextView) findViewById(R.id.statistics_workshift_vat_text);
        vatValue = (TextView) findViewById(R.id.statistics_workshift_vat_value);
        vatLay = (LinearLayout) findViewById(R.id.vat_layout);
        vatItem = (LinearLayout) findViewById(R.id.vat_layout_item);
        // vatLay is put at index 0 of listView so reviewByUser can find the container and remove
        // the rows added here.
        listView.add(vatLay);
       if (PrefUtils.getVatPayer()) {

            mVatRates = TransactionUtils.getVatRatesInWorkShiftStat(from, to,null);
            mStats.setVatRates(mVatRates);
            // Keys and values are both copied from the same unchanged map, so index i pairs each
            // rate with its sums.
            List<TransactionUtils.WorkShiftVatRates> values = new ArrayList<TransactionUtils.WorkShiftVatRates>(mVatRates.values());
            List<BigDecimal> keys = new ArrayList<BigDecimal>(mVatRates.keySet());

            for (int i = 0; i < values.size(); i++) {
                // The first rate fills the static row from the layout, and each further rate
                // appends a separator and a new row. For example, three rates give one filled
                // static row, two separators and two rows, leaving five entries in listView.
                if(i==0) {
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(keys.get(i)));
                    vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(values.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(values.get(i).getVatSum()));
                }else{
                    // oddelovac
                    LinearLayout oddel= new LinearLayout(this);
                    // The separator is a 2-pixel-high full-width strip in the separator colour.
                    oddel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    oddel.setBackgroundColor(App.getColors(R.color.pexeso_separator));


                    LinearLayout rte = new LinearLayout(this);
                    // The new row and its two texts copy layout params from the static views, so
                    // added rows line up with the first one.
                    rte.setLayoutParams(vatItem.getLayoutParams());

                    // category name
                    TextView categoryTextView = new TextView(this);
                    categoryTextView.setLayoutParams(vatText.getLayoutParams());
                    categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
                    categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    categoryTextView.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(keys.get(i)));
                    // category price
                    TextView categoryValue = new TextView(this);
                    categoryValue.setLayoutParams(vatValue.getLayoutParams());
                    categoryValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    categoryValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    categoryValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(values.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(values.get(i).getVatSum()));
                    listView.add(oddel);
                     vatLay.addView(oddel);
                     rte.addView(categoryTextView);
                     rte.addView(categoryValue);
                    listView.add(rte);
                    vatLay.addView(rte);
                }

            }
        } else {
            // if no vat contribution is set, hide the layout
            vatLay.setVisibility(View.GONE);
        }


         // Print-stats behaviour: in fiscal mode only the type switch runs, and the "BOWA" case
         // does nothing. Otherwise a missing bill printer or disabled bill printing shows a toast,
         // and anything else prints mStats.
         LinearLayout stats = (LinearLayout) findViewById(R.id.print_stats);
        stats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PrefUtils.isFiskal()) {
                    switch (PrefUtils.getFiskalType()){
                        case "BOWA":
                          break;

                    }
                }else if ((PrefUtils.getPrinterTypeBills() == null)|| !PrefUtils.printingBills() ) {
                    Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                } else Printer.printShiftStats(mStats);

            }
        });
        LinearLayout statsX = (LinearLayout) findViewById(R.id.print_stats_x);
        LinearLayout statsZ = (LinearLayout) findViewById(R.id.print_stats_z);
        // The X and Z print rows are kept only in fiscal mode and hidden otherwise.
        if(PrefUtils.isFiskal()) {
            switch (PrefUtils.getFiskalType()){
                case "BOWA":
                    stats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                        }
                    });
                    stats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    break;

            }
        }else {
            statsX.setVisibility(View.GONE);
            statsZ.setVisibility(View.GONE);
        }

     // Group turnover printing uses the current from/to range and resolves idUser again, passing
     // null for "all users".
     LinearLayout groups = (LinearLayout)findViewById(R.id.print_stats_turnover_groups);
        groups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printer.printGroupTurnoverStats(from,to,(idUser == -1) ? null : AppStorage.UserHandler.getUser(idUser));
            }
        });

        // Calls cancel on whatever StatsPreferenceFragment.getMat returns; any exception,
        // including one from a null result, is swallowed.
        try{
            StatsPreferenceFragment.getMat().cancel();
        }catch (Exception e){}


    }

    /**
     * Recomputes every figure for the current from/to range and the given user (null means all
     * users), rewriting the same views and mStats that onCreate filled.
     */
    private void reviewByUser(User u) {

        // remove the VAT rows added by the previous run
        if( listView.size()>1) {
            // Index 0 is the VAT container; it is taken off the list first so that only the added
            // separators and rows are removed from it. With only vatLay listed, nothing is
            // removed.
            vatLay = (LinearLayout) listView.get(0);
            listView.remove(0);
            for(View v: listView) {
               vatLay.removeView(v);

           }
           }
        // The list is rebuilt from scratch and vatLay is re-added at index 0 further down, so the
        // next call finds the same layout.
        listView = new ArrayList<>();
        BigDecimal online = TransactionUtils.getSumForShiftByMethod(PaymentMethod.ONLINE.toString(),from,to,u);
        BigDecimal faktura = TransactionUtils.getSumForShiftByMethod(PaymentMethod.FAKTURA.toString(),from,to,u);

        BigDecimal cashValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.CASH.toString(),from,to,u);
        BigDecimal cardValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.CARD.toString(),from,to,u);
        BigDecimal ticketValue = TransactionUtils.getSumForShiftByMethod(PaymentMethod.TICKET.toString(),from,to,u);
        BigDecimal otherCurrencyValue = TransactionUtils.getSumForShiftOtherCurrency(from,to,u);
        // show online sum if enabled
        if (PrefUtils.isJacUsed()) {
            TextView online_stats = (TextView) findViewById(R.id.statistics_workshift_online_value);
            // Each addMethod call here runs on the same mStats as before; what happens to an
            // earlier entry for the method depends on ShiftCloseStats.
            mStats.addMethod(PaymentMethod.ONLINE, online);

            online_stats.setText(BillingUtils.convert((online)));
        } else {
            // The two hide calls are in separate try blocks, so a failure on the layout still lets
            // the spacer be hidden.
            try {
                findViewById(R.id.online_layout).setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                findViewById(R.id.online_space).setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // show faktura sum if enabled
        if (PrefUtils.isModulFakturace()) {
            TextView faktura_stats = (TextView) findViewById(R.id.statistics_workshift_invoice_value);
            mStats.addMethod(PaymentMethod.FAKTURA, faktura);


            faktura_stats.setText(BillingUtils.convert((faktura)));
        } else {
            findViewById(R.id.invoice_layout).setVisibility(View.GONE);
            findViewById(R.id.invoice_space).setVisibility(View.GONE);

        }

        //// total
        total = (TextView) findViewById(R.id.statistics_workshift_total_value);
        // how much was earned total and show it
        BigDecimal totalValue = cashValue.add(cardValue)
                .add(ticketValue).add(otherCurrencyValue).add(online).add(faktura);
        // Same total as in onCreate, but each sum is now filtered by the given user.
        mStats.setWorkShiftTotal(totalValue);

        total.setText(BillingUtils.convert(totalValue));

        //// cash
        cash = (TextView) findViewById(R.id.statistics_workshift_cash_value);
        mStats.addMethod(PaymentMethod.CASH, cashValue);

        cash.setText(BillingUtils.convert(cashValue));

        //// card
        card = (TextView) findViewById(R.id.statistics_workshift_card_value);
        mStats.addMethod(PaymentMethod.CARD, cardValue);

        card.setText(BillingUtils.convert(cardValue));

        //// ticket
        ticket = (TextView) findViewById(R.id.statistics_workshift_food_ticket_value);
        mStats.addMethod(PaymentMethod.TICKET, ticketValue);

        ticket.setText(BillingUtils.convert(ticketValue));

        //// cancel sum
        cancel = (TextView) findViewById(R.id.statistics_workshift_cancelled_value);
        BigDecimal cancelValue = TransactionUtils.getSumForShiftByMethod("Storno", from, to,u);
        mStats.setCancelled(cancelValue);

        cancel.setText(BillingUtils.convert(cancelValue));

        //// discount
        discount = (TextView) findViewById(R.id.statistics_workshift_discount_value);
        // how much was discounted
        BigDecimal discountValue = TransactionUtils.getSumForShiftDiscount(from, to,u);
        mStats.setDiscount(discountValue);

        discount.setText(BillingUtils.convert(discountValue));

        //// help currency
        helpCurrency = (TextView) findViewById(R.id.statistics_workshift_other_currency_value);
        // Same division by the configured rate as in onCreate; a zero rate throws here too.
        BigDecimal helpCurrencyValue = TransactionUtils.getSumForShiftOtherCurrency(from, to,u)
                .divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
        mStats.setmHelpCurrecy(helpCurrencyValue);
        PexesoActivity.setHelpCurrency(true);

        helpCurrency.setText(BillingUtils.convert(helpCurrencyValue));
        PexesoActivity.setHelpCurrency(false);

        //// vat
        vatText = (TextView) findViewById(R.id.statistics_workshift_vat_text);
        vatValue = (TextView) findViewById(R.id.statistics_workshift_vat_value);
         vatLay = (LinearLayout) findViewById(R.id.vat_layout);
        vatItem = (LinearLayout) findViewById(R.id.vat_layout_item);
         // Re-registered at index 0 before any new rows are added, keeping the rule that listView
         // starts with the container.
         listView.add(vatLay);
        if (PrefUtils.getVatPayer()) {

            mVatRates = TransactionUtils.getVatRatesInWorkShiftStat(from, to,u);
            mStats.setVatRates(mVatRates);
            List<TransactionUtils.WorkShiftVatRates> values = new ArrayList<TransactionUtils.WorkShiftVatRates>(mVatRates.values());
            List<BigDecimal> keys = new ArrayList<BigDecimal>(mVatRates.keySet());

            // With no VAT rates for the range or user, the static row shows a zero rate and zero
            // sums, so figures from an earlier filter do not stay on screen.
            if (values.isEmpty()) {
                vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(BigDecimal.ZERO));
                vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(BigDecimal.ZERO) +
                        "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(BigDecimal.ZERO));
            }

            // Same row building as in onCreate: the first rate reuses the static row, and each
            // later rate adds a separator and a row, both tracked in listView.
            for (int i = 0; i < values.size(); i++) {
                if(i==0) {
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(keys.get(i)));
                    vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(values.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(values.get(i).getVatSum()));
                }else{
                    // oddelovac
                    LinearLayout oddel= new LinearLayout(this);
                    oddel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    oddel.setBackgroundColor(App.getColors(R.color.pexeso_separator));


                    LinearLayout rte = new LinearLayout(this);
                    rte.setLayoutParams(vatItem.getLayoutParams());

                    // category name
                    TextView categoryTextView = new TextView(this);
                    categoryTextView.setLayoutParams(vatText.getLayoutParams());
                    categoryTextView.setGravity(Gravity.CENTER_VERTICAL);
                    categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    categoryTextView.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(keys.get(i)));
                    // category price
                    TextView categoryValue = new TextView(this);
                    categoryValue.setLayoutParams(vatValue.getLayoutParams());
                    categoryValue.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    categoryValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    categoryValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(values.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(values.get(i).getVatSum()));
                    listView.add(oddel);
                    vatLay.addView(oddel);
                    rte.addView(categoryTextView);
                    rte.addView(categoryValue);
                    listView.add(rte);
                    vatLay.addView(rte);
                }
            }
        } else {
            // if no vat contribution is set, hide the layout
            vatLay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow goes back; every other item also falls through to onBackPressed, and
        // the method returns true either way.
        switch (item.getItemId()) {
            // action bar back button
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // fromB was set by whichever date button opened the picker.
        if(fromB) {
            // The picker month is zero-based, so one is added for the label: monthOfYear 2, day 5
            // shows as "5.3.year".
            fromButton.setText(dayOfMonth + "." + (monthOfYear +1) + "." + year);
            // from is set to midnight at the start of the picked day.
            from = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
        }else{
            toButton.setText(dayOfMonth + "." + (monthOfYear +1) + "." + year);
            // to is set to 23:59:59 of the picked day, so the range includes that whole day.
            to = new Date(year - 1900, monthOfYear, dayOfMonth, 23, 59, 59);
        }

                // Each date change recomputes straight away, using the stored user choice resolved
                // back to a User, or null for all users.
                reviewByUser((idUser == -1) ? null : AppStorage.UserHandler.getUser(idUser));

    }
}
