/*
 * Shows the money figures for one work shift and lets the user print them. onCreate takes the
 * shift id from the intent, queries TransactionUtils for the sums per payment method,
 * cancellations, discounts, other currency and VAT rates, and writes each value both into a
 * TextView and into mStats, which the print button later hands to Printer. When the EET module is
 * on, a user picker calls reviewByUser, which runs the same queries for one user and rebuilds the
 * VAT rows. The listView field tracks the added VAT rows so they can be removed. The idUser field
 * carries the chosen filter to the bill list and to the group turnover print.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Intent;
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

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod.CARD;
import static cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod.CASH;
import static cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod.FAKTURA;
import static cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod.ONLINE;
import static cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem.PaymentMethod.TICKET;

/**
 * Workshift statistics overview.
 * Uses {@link TransactionUtils} for retrieving data.
 */
public class StatsWorkshiftActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied after super.onCreate but before setContentView, so the inflated
        // layout picks it up; moving it below setContentView would leave the views in the default
        // style.
        super.onCreate(savedInstanceState);

        //Setting theme
        switch (PrefUtils.getTheme()) {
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

        setContentView(R.layout.stats_of_shift_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // All ActionBar setup sits in one try block, so if getSupportActionBar gives null or a
        // call throws, the screen keeps the default bar and creation goes on.
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.new_0017);
            ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            ab.setSubtitle(" " + App.getStr(R.string.preferences_statistics_current));
        } catch (Exception e) {
        }

        //initializing
        users = findViewById(R.id.users);
        // The label starts as "all users" to match the initial idUser of -1.
        users.setText(App.getStr(R.string.all_users));
        users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists user names in getAll order and then appends "all users" last,
                // so that entry's index equals all.size(); if getAll returns null, no dialog
                // opens.
                final List<User> all = AppStorage.UserHandler.getAll();
                final List<String> list = new ArrayList<>();
                if (all != null) {
                    for (User i : all)
                        list.add(i.getName());
                    list.add(App.getStr(R.string.all_users));
                    new MaterialDialog.Builder(StatsWorkshiftActivity.this)
                            .title(R.string.user)
                            .items(list)
                            .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                                @Override
                                public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    try {
                                        // Picking the final "all users" entry makes all.get(which)
                                        // throw IndexOutOfBoundsException, for example index 3
                                        // with three users, so the catch below is the path that
                                        // resets the filter to every user.
                                        final User user = all.get(which);
                                        idUser = user.getId();
                                        users.setText(user.getName());
                                        reviewByUser(user);
                                    } catch (Exception e) {
                                        idUser = -1;
                                        users.setText(App.getStr(R.string.all_users));
                                        reviewByUser(null);
                                    }
                                    return false;
                                }
                            })
                            .show();
                }
            }
        });
        // The user filter is offered only when the EET module preference is on; otherwise the
        // screen always shows all users.
        if (PrefUtils.isEetModul()) {
            users.setVisibility(View.VISIBLE);
        } else {
            users.setVisibility(View.GONE);
        }


        Intent data = getIntent();
        try {
            // The default argument is evaluated before the call, so getWorkShiftLast runs even
            // when the extra is present. If it throws, onBackPressed only asks the activity to
            // finish, and the rest of onCreate still runs with mWorkShiftID left at 0.
            mWorkShiftID = data.getIntExtra("workShiftID", BillingUtils.getWorkShiftLast().getId());
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
        }

        // Binds mStats to the shift entity so a later print knows which shift the sums belong to.
        mStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(mWorkShiftID));

        LinearLayout prehled = (LinearLayout) findViewById(R.id.prehled);
        prehled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passes the current idUser, where -1 means all users, so the bill list opens with
                // the same filter as this screen.
                Intent i = new Intent(StatsWorkshiftActivity.this.getApplicationContext(), StatsAllBillsInWorkShiftActivity.class);
                i.putExtra("workShiftID", mWorkShiftID);
                i.putExtra("user", idUser);
                startActivity(i);
            }
        });

        //Initialize sums TextViews
        //retrieve sums
        BigDecimal hotoveVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, CASH.toString());
        BigDecimal onlineVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, ONLINE.toString());
        BigDecimal fakturaVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, FAKTURA.toString());
        BigDecimal kartyVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, CARD.toString());
        BigDecimal stravnkyVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, TICKET.toString());
        // cudziaVal is the raw other-currency sum, and it goes into the total unconverted; the
        // converted figure for display is computed separately further down.
        BigDecimal cudziaVal = TransactionUtils.getSumForShiftOtherCurrency(mWorkShiftID);
        //set sums
        if (PrefUtils.isJacUsed()) {
            TextView online = (TextView) findViewById(R.id.statistics_workshift_online_value);
            mStats.addMethod(ONLINE, onlineVal);
            online.setText(BillingUtils.convert(onlineVal));
        } else {
            findViewById(R.id.online_layout).setVisibility(View.GONE);
            findViewById(R.id.online_space).setVisibility(View.GONE);
        }
        if (PrefUtils.isModulFakturace()) {
            TextView invoice = (TextView) findViewById(R.id.statistics_workshift_invoice_value);
            mStats.addMethod(FAKTURA, fakturaVal);
            invoice.setText(BillingUtils.convert(fakturaVal));
        } else {
            findViewById(R.id.invoice_layout).setVisibility(View.GONE);
            findViewById(R.id.invoice_space).setVisibility(View.GONE);
        }
        total = (TextView) findViewById(R.id.statistics_workshift_total_value);
        // The total adds all six sums whether or not their rows are visible, for example cash 100
        // plus card 50 with the rest at 0 gives 150. Cancellations and discounts are not part of
        // it.
        BigDecimal totalVal = hotoveVal.add(kartyVal)
                .add(stravnkyVal).add(cudziaVal).add(onlineVal).add(fakturaVal);
        mStats.setWorkShiftTotal(totalVal);
        total.setText(BillingUtils.convert(totalVal));

        cash = (TextView) findViewById(R.id.statistics_workshift_cash_value);
        mStats.addMethod(CASH, hotoveVal);
        cash.setText(BillingUtils.convert(hotoveVal));
        card = (TextView) findViewById(R.id.statistics_workshift_card_value);
        mStats.addMethod(CARD, kartyVal);
        card.setText(BillingUtils.convert(kartyVal));
        ticket = (TextView) findViewById(R.id.statistics_workshift_food_ticket_value);
        mStats.addMethod(TICKET, stravnkyVal);
        ticket.setText(BillingUtils.convert(stravnkyVal));

        // The card row is always made visible, unlike the optional online and invoice rows.
        findViewById(R.id.karty_layout).setVisibility(View.VISIBLE);
        cancel = (TextView) findViewById(R.id.statistics_workshift_cancelled_value);
        // Cancellations are queried with the literal method name "Storno" rather than a
        // PaymentMethod constant; they are stored separately in mStats and kept out of the total.
        BigDecimal stornaVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, "Storno");
        mStats.setCancelled(stornaVal);
        cancel.setText(BillingUtils.convert(stornaVal));
        discount = (TextView) findViewById(R.id.statistics_workshift_discount_value);
        BigDecimal discounts = TransactionUtils.getSumForShiftDiscount(mWorkShiftID);
        mStats.setDiscount(discounts);
        discount.setText(BillingUtils.convert(discounts));
        helpCurrency = (TextView) findViewById(R.id.statistics_workshift_other_currency_value);
        // The other-currency sum is divided by the configured rate with the secondary rounding
        // settings. For example, 100 at a rate of 25 with two digits gives 4.00. A zero rate would
        // make divide throw ArithmeticException.
        BigDecimal mHelpSt = TransactionUtils.getSumForShiftOtherCurrency(mWorkShiftID);
        mHelpSt = mHelpSt.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(),
                PrefUtils.getRoundingModeSec());
        mStats.setmHelpCurrecy(mHelpSt);
        // The static flag in PexesoActivity is switched on only around this one convert call and
        // off right after, so every other convert call on this screen runs with it off.
        PexesoActivity.setHelpCurrency(true);
        helpCurrency.setText(BillingUtils.convert(mHelpSt));
        PexesoActivity.setHelpCurrency(false);

        vatText = (TextView) findViewById(R.id.statistics_workshift_vat_text);
        vatValue = (TextView) findViewById(R.id.statistics_workshift_vat_value);
        vatLay = (LinearLayout) findViewById(R.id.vat_layout);
        vatItem = (LinearLayout) findViewById(R.id.vat_layout_item);

        // Index 0 of listView is always the VAT container itself; any rows added later follow it,
        // and reviewByUser relies on that order to strip them.
        listView.add(vatLay);

        if (PrefUtils.getVatPayer()) {
            mVatRates = TransactionUtils.getVatRatesInWorkShiftStat(mWorkShiftID);
            mStats.setVatRates(mVatRates);
            // The values and keys lists are built from the same map, so index i in both refers to
            // the same VAT rate; rows appear in the map's iteration order.
            List<TransactionUtils.WorkShiftVatRates> valuesOfVatList = new ArrayList<TransactionUtils.WorkShiftVatRates>(mVatRates.values());
            List<BigDecimal> sumRateList = new ArrayList<BigDecimal>(mVatRates.keySet());

            for (int i = 0; i < valuesOfVatList.size(); i++) {
                // The first rate fills the row defined in the layout XML. Each further rate gets a
                // divider and a new row, so rates of 15 and 21 give one XML row plus two added
                // views, and listView grows to three entries.
                if (i == 0) {
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(sumRateList.get(i)));
                    vatValue.setText(getString(R.string.total_earn) + ": " +
                            BillingUtils.convert(valuesOfVatList.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getVatSum()));
                } else {
                    LinearLayout divider = new LinearLayout(this);
                    // The divider is a full-width view 2 pixels tall, coloured with the separator
                    // colour.
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    divider.setBackgroundColor(App.getColors(R.color.pexeso_separator));
                    LinearLayout rateLayout = new LinearLayout(this);
                    // Added rows copy the layout params of the XML row and its two TextViews, so
                    // they line up with the first rate.
                    rateLayout.setLayoutParams(vatItem.getLayoutParams());
                    TextView vatText = new TextView(this);
                    vatText.setLayoutParams(this.vatText.getLayoutParams());
                    vatText.setGravity(Gravity.CENTER_VERTICAL);
                    vatText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(sumRateList.get(i)));
                    TextView vatValue = new TextView(this);
                    vatValue.setLayoutParams(this.vatValue.getLayoutParams());
                    vatValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    vatValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getVatSum()));
                    listView.add(divider);
                    vatLay.addView(divider);
                    rateLayout.addView(vatText);
                    rateLayout.addView(vatValue);
                    listView.add(rateLayout);
                    vatLay.addView(rateLayout);
                }
            }
        } else {
            // Non-VAT payers get no VAT section, and mVatRates stays null.
            vatLay.setVisibility(View.GONE);
        }

        //print stats button
        LinearLayout printStats = (LinearLayout) findViewById(R.id.print_stats);
        printStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fiscal module, the stats go through the regular bill printer, but only
                // if a printer type is set and bill printing is enabled; otherwise a toast is
                // shown. The handler returns here, so the switch below is reached only in fiscal
                // setups.
                if (!PrefUtils.isFiskal()) {
                    if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
                        Printer.printShiftStats(mStats);
                    } else {
                        Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                switch (PrefUtils.getFiskalType()) {

                    case "BOWA":

                        break;
                }
            }
        });
        //fiscal stats buttons (X and Z list)
        LinearLayout statsX = (LinearLayout) findViewById(R.id.print_stats_x);
        LinearLayout statsZ = (LinearLayout) findViewById(R.id.print_stats_z);
        //fiscal modul
        if (PrefUtils.isFiskal()) {
            //different action for different fiscal modul
            switch (PrefUtils.getFiskalType()) {
                case "BOWA":
                    printStats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    printStats.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;
            }
        } else {
            //no fiscal modul - stats printed in reciept
            statsX.setVisibility(View.GONE);
            statsZ.setVisibility(View.GONE);
        }
        //Module turnover print buttons
        //Printing module groups
        ((LinearLayout) findViewById(R.id.print_stats_turnover_groups)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group turnover print uses the user looked up by the current idUser, so it
                // follows the same filter as the figures on screen.
                Printer.printGroupTurnoverStats(mWorkShiftID, AppStorage.UserHandler.getUser(idUser));
            }
        });
        try {
            // Cancels the dialog held by StatsPreferenceFragment once this screen is built; any
            // exception, such as when getMat gives null, is ignored.
            StatsPreferenceFragment.getMat().cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Reloads the workshift statistics for the given user, or for all users when null.
     * @param user
     */
    private void reviewByUser(User user) {
        // A size above 1 means VAT rows were added earlier. Entry 0 is the container, so it is
        // taken out of the list first, and every remaining view is detached from it before the
        // rows are rebuilt.
        if (listView.size() > 1) {
            vatLay = (LinearLayout) listView.get(0);
            listView.remove(0);
            for (View v : listView) {
                vatLay.removeView(v);
            }
        }
        // A fresh list replaces the old one, and index 0 is set again to the container a few lines
        // below.
        listView = new ArrayList<>();
        //retrieve sums
        BigDecimal onlineVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, ONLINE.toString(), user);
        BigDecimal fakturaVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, FAKTURA.toString(), user);
        BigDecimal hotoveVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, CASH.toString(), user);
        BigDecimal kartyVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, CARD.toString(), user);
        BigDecimal stravnkyVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, TICKET.toString(), user);
        BigDecimal cudziaVal = TransactionUtils.getSumForShiftOtherCurrency(mWorkShiftID, user);
        //set sums
        if (PrefUtils.isJacUsed()) {
            TextView online = (TextView) findViewById(R.id.statistics_workshift_online_value);
            // mStats is overwritten with the filtered figures, so printing after a user is picked
            // prints that user's numbers.
            mStats.addMethod(ONLINE, onlineVal);
            online.setText(BillingUtils.convert(onlineVal));
        } else {
            findViewById(R.id.online_layout).setVisibility(View.GONE);
            findViewById(R.id.online_space).setVisibility(View.GONE);
        }
        if (PrefUtils.isModulFakturace()) {
            TextView invoice = (TextView) findViewById(R.id.statistics_workshift_invoice_value);
            mStats.addMethod(FAKTURA, fakturaVal);
            invoice.setText(BillingUtils.convert(fakturaVal));
        } else {
            findViewById(R.id.invoice_layout).setVisibility(View.GONE);
            findViewById(R.id.invoice_space).setVisibility(View.GONE);
        }
        total = (TextView) findViewById(R.id.statistics_workshift_total_value);
        BigDecimal totalVal = hotoveVal.add(kartyVal)
                .add(stravnkyVal).add(cudziaVal).add(onlineVal).add(fakturaVal);
        mStats.setWorkShiftTotal(totalVal);
        total.setText(BillingUtils.convert(totalVal));

        cash = (TextView) findViewById(R.id.statistics_workshift_cash_value);
        mStats.addMethod(CASH, hotoveVal);
        cash.setText(BillingUtils.convert(hotoveVal));
        card = (TextView) findViewById(R.id.statistics_workshift_card_value);
        mStats.addMethod(CARD, kartyVal);
        card.setText(BillingUtils.convert(kartyVal));
        ticket = (TextView) findViewById(R.id.statistics_workshift_food_ticket_value);
        mStats.addMethod(TICKET, stravnkyVal);
        ticket.setText(BillingUtils.convert(stravnkyVal));

        cancel = (TextView) findViewById(R.id.statistics_workshift_cancelled_value);
        BigDecimal stornaVal = TransactionUtils.getSumForShiftByMethod(mWorkShiftID, "Storno", user);
        mStats.setCancelled(stornaVal);
        cancel.setText(BillingUtils.convert(stornaVal));
        discount = (TextView) findViewById(R.id.statistics_workshift_discount_value);
        BigDecimal discounts = TransactionUtils.getSumForShiftDiscount(mWorkShiftID, user);
        mStats.setDiscount(discounts);
        discount.setText(BillingUtils.convert(discounts));
        helpCurrency = (TextView) findViewById(R.id.statistics_workshift_other_currency_value);
        BigDecimal mHelpSt = TransactionUtils.getSumForShiftOtherCurrency(mWorkShiftID, user);
        mHelpSt = mHelpSt.divide(PrefUtils.getOtherCurrencyRate(), PrefUtils.getRoundingDigitsSec(),
                PrefUtils.getRoundingModeSec());
        mStats.setmHelpCurrecy(mHelpSt);
        PexesoActivity.setHelpCurrency(true);
        helpCurrency.setText(BillingUtils.convert(mHelpSt));
        PexesoActivity.setHelpCurrency(false);
        vatText = (TextView) findViewById(R.id.statistics_workshift_vat_text);
        vatValue = (TextView) findViewById(R.id.statistics_workshift_vat_value);
        vatLay = (LinearLayout) findViewById(R.id.vat_layout);
        // The fields are looked up again so that this.vatText and this.vatValue point at the XML
        // row before new rows copy their layout params.
        vatItem = (LinearLayout) findViewById(R.id.vat_layout_item);

        listView.add(vatLay);

        if (PrefUtils.getVatPayer()) {
            mVatRates = TransactionUtils.getVatRatesInWorkShiftStat(mWorkShiftID, user);
            mStats.setVatRates(mVatRates);
            List<TransactionUtils.WorkShiftVatRates> valuesOfVatList = new ArrayList<TransactionUtils.WorkShiftVatRates>(mVatRates.values());
            List<BigDecimal> sumRateList = new ArrayList<BigDecimal>(mVatRates.keySet());
            // A user with no VAT items gets the XML row reset to a 0 rate with 0 earned and 0 VAT,
            // instead of keeping the previous selection's first rate.
            if (valuesOfVatList.isEmpty()) {
                vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(new BigDecimal(0)));
                vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(new BigDecimal(0)) + "\n" + getString(R.string.print_vat) + ": " +
                        BillingUtils.convert(new BigDecimal(0)));
            }
            for (int i = 0; i < valuesOfVatList.size(); i++) {
                if (i == 0) {
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(sumRateList.get(i)));
                    vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getPriceSum()) + "\n" + getString(R.string.print_vat) + ": " +
                            BillingUtils.convert(valuesOfVatList.get(i).getVatSum()));
                } else {
                    LinearLayout divider = new LinearLayout(this);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    divider.setBackgroundColor(App.getColors(R.color.pexeso_separator));
                    LinearLayout rateLayout = new LinearLayout(this);
                    rateLayout.setLayoutParams(vatItem.getLayoutParams());
                    TextView vatText = new TextView(this);
                    vatText.setLayoutParams(this.vatText.getLayoutParams());
                    vatText.setGravity(Gravity.CENTER_VERTICAL);
                    vatText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    vatText.setText(getString(R.string.print_vat_base) + " " + BillingUtils.convertPercent(sumRateList.get(i)));
                    TextView vatValue = new TextView(this);
                    vatValue.setLayoutParams(this.vatValue.getLayoutParams());
                    vatValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    vatValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    vatValue.setText(getString(R.string.total_earn) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getPriceSum()) +
                            "\n" + getString(R.string.print_vat) + ": " + BillingUtils.convert(valuesOfVatList.get(i).getVatSum()));
                    listView.add(divider);
                    vatLay.addView(divider);
                    rateLayout.addView(vatText);
                    rateLayout.addView(vatValue);
                    listView.add(rateLayout);
                    vatLay.addView(rateLayout);
                }
            }
        } else {
            // As in onCreate, non-VAT payers keep the section hidden.
            vatLay.setVisibility(View.GONE);
        }
    }

    // any menu item goes back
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

    /**
     * Holds the XML VAT row plus any dividers and rows added for further rates.
     */
    LinearLayout vatLay;
    /**
     * Used only as the source of layout params for added VAT rows.
     */
    LinearLayout vatItem;

    //texts
    TextView vatText;
    TextView vatValue;

    TextView cash;
    TextView card;
    TextView ticket;
    TextView total;
    TextView discount;
    TextView helpCurrency;
    TextView cancel;
    Button users;

    /**
     * Filled by both onCreate and reviewByUser and passed to Printer.printShiftStats, so it always
     * holds the most recently queried figures.
     */
    ShiftCloseStats mStats = new ShiftCloseStats();
    //VAT rate mapped to its price sum and VAT sum
    Map<BigDecimal, TransactionUtils.WorkShiftVatRates> mVatRates;

    /**
     * -1 stands for all users; the user dialog sets it, and both the bill list and the group
     * turnover print read it.
     */
    int idUser = -1;
    /**
     * Entry 0 is the VAT container and the rest are views added to it, kept so that reviewByUser
     * can remove them before rebuilding.
     */
    List<View> listView = new ArrayList<>();

    /**
     * Set once in onCreate and used as the shift key for every query and for the started bill
     * list.
     */
    private int mWorkShiftID;
}
