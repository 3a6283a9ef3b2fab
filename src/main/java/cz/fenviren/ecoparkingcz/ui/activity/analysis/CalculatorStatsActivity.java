/*
 * Shows the calculator bills for one filter at a time (a date range, a work shift or a user) with
 * running totals, and prints a summary for the same filter. Each selection reruns one makeList
 * overload, which rebuilds listik, the per-currency total fields, the list adapter and the total
 * text. Tapping that text shows a payment breakdown and, through makeVats, per-VAT sums over
 * listik. The print menu item calls shiftEnd, which picks a makeStats overload from idShift and
 * idUser and passes the resulting CalStatsEntity to Printer. The date range and some views are
 * static, so they are shared with any other instance in the process.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CalStatsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CalVatStats;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.CalculatorStatsAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as its own listener for group and child clicks and for the date picker, so the expandable
 * list and both date buttons report back to this instance. The two click callbacks return false,
 * which leaves the list's default expand and collapse handling in place.
 */
public class CalculatorStatsActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * These fields are static, so the chosen range survives recreation of this screen within the
     * process. The default runs from the epoch up to the moment the screen is created, and the end
     * is refreshed on each creation until an end date is chosen.
     */
    private static Date toDate = new Date(), fromDate = new Date(0);
    /**
     * True once an end date has been picked in onDateSet. While false, onCreate moves toDate to
     * the current moment, so a new screen counts bills created up to its opening; choosing "all
     * users" sets it back to false.
     */
    private static boolean toDateChosen = false;
    /**
     * Set to the newest instance in onCreate and used to build the adapter and the shift dialog.
     * onDestroy clears it only if it still points to the instance being destroyed.
     */
    private static Context context;
    /**
     * Static like context and cleared together with it in onDestroy, so code holding these
     * references must expect null once the screen is gone.
     */
    public static Toolbar toolbar;
    /**
     * Static text view that makeList writes the combined total into; its click listener opens the
     * breakdown dialog built from the instance's BigDecimal fields.
     */
    public static TextView total;
    /**
     * Records which button opened the shared date picker. Each button's listener sets it before
     * show, and onDateSet reads it to decide whether the picked day becomes fromDate or toDate.
     */
    private boolean fromB;
    /**
     * Only one group of filter buttons is visible at a time: from and to for the date range, email
     * for choosing a work shift, and user for choosing a user. onOptionsItemSelected switches
     * between these groups.
     */
    Button to, from, email, user;
    ExpandableListView list;
    /**
     * Bills shown in the current list, in reverse of the order storage returned them. Every
     * makeList overload assigns a new list before its null check, so after the first call makeVats
     * can iterate it without a null test.
     */
    List<CalculatorBill> listik;
    /**
     * Kept in a field so the shift dialog callback indexes the same reversed list that produced
     * the dialog labels; index i in the dialog is workShifts.get(i).
     */
    List<WorkShift> workShifts;
    /**
     * Per-filter running sums. cash and card hold base-currency bills. other holds foreign bills
     * of currency type 1, and third holds every other foreign type. The storno fields hold voided
     * bills split the same way. Each makeList overload zeroes them and then refills them.
     */
    private BigDecimal other = BigDecimal.ZERO, third = BigDecimal.ZERO, cash = BigDecimal.ZERO, card = BigDecimal.ZERO, ticket = BigDecimal.ZERO, storno = BigDecimal.ZERO, stornoOther = BigDecimal.ZERO, stornoOtherThird = BigDecimal.ZERO;

    /**
     * Exposes the expandable list view. A list set here receives the adapter and click listeners
     * that the next makeList call installs.
     */
    public ExpandableListView getList() {
        return list;
    }

    public void setList(ExpandableListView list) {
        this.list = list;
    }

    /**
     * Id of the chosen work shift, or -1 when none is active. User selection and onDateSet reset
     * it to -1, and shiftEnd uses it to decide whether to print shift statistics.
     */
    int idShift = -1;
    /**
     * Id of the chosen user, or -1 for all users. Only the user dialog changes it, so it keeps its
     * value after a shift or a date is picked.
     */
    int idUser = -1;
    Button print;
    /**
     * VAT id mapped to the summed item totals of the listed non-storno bills. makeVats clears and
     * rebuilds it on each call, and its key order decides the order of lines in the VAT dialog.
     */
    Map<Integer, BigDecimal> vats = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first so the layout and support action bar exist before the views
        // are looked up below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_calculator_stats);
        // Stored before any listener is registered, because the shift dialog and makeList read
        // this static reference instead of the activity.
        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Any exception from the action bar setup, including a missing bar, is swallowed, so the
        // screen still opens without the icon or title.
        try {
            getSupportActionBar().setIcon(R.drawable.new_0017);
        } catch (Exception ignored) {
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.statistics));
        } catch (Exception ignored) {
        }
        // The screen starts in date-range mode: from and to are shown, and the shift and user
        // choosers stay hidden until a menu item switches modes.
        from = (Button) findViewById(R.id.stat_item_from);
        to = (Button) findViewById(R.id.stat_item_to);
        email = (Button) findViewById(R.id.stat_item_email);
        user = (Button) findViewById(R.id.stat_item_user);
        from.setVisibility(View.VISIBLE);
        to.setVisibility(View.VISIBLE);
        email.setVisibility(View.GONE);
        user.setVisibility(View.GONE);
        // Builds the user list again on each tap, so users added since the last tap are offered.
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<User> users = AppStorage.UserHandler.getAll();
                final List<String> strs = new ArrayList<>();
                // When storage returns null, no dialog opens and the current filter stays as it
                // is.
                if (users != null) {
                    for (User user : users) {
                        strs.add(user.getName());
                    }
                    // The "all users" entry is appended after every real user, so its index equals
                    // users.size(). The selection callback relies on that position.
                    strs.add(App.getStr(R.string.all_users));
                    // Passing -1 as the preselected index opens the dialog with no item checked.
                    new MaterialDialog.Builder(CalculatorStatsActivity.this).title(R.string.user).items(strs).itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // Clears any shift choice first, so shiftEnd treats this as a user or
                            // all-users request instead of a shift request.
                            idShift = -1;
                            try {
                                // For the "all users" row, which equals users.size(), get throws
                                // IndexOutOfBoundsException and control moves to the catch block.
                                // For example, with three users, rows 0 to 2 select a user and row
                                // 3 throws.
                                User u = users.get(which);
                                idUser = u.getId();
                                user.setText(u.getName());
                                makeList(u);
                            } catch (Exception e) {
                                // The catch block doubles as the "all users" branch: it clears the
                                // user, restores the full range from the epoch to now, and marks
                                // the end date as not chosen, so the next onCreate keeps moving it
                                // forward.
                                idUser = -1;
                                user.setText(App.getStr(R.string.all_users));
                                toDate = new Date();
                                toDateChosen = false;
                                fromDate = new Date(0);
                                makeList();
                            }
                            // Returning false from the single-choice callback tells the dialog the
                            // choice was not consumed as a custom action; the selection has
                            // already been applied above.
                            return false;
                        }
                    }).show();
                }
            }
        });

        // Starts each new screen without a shift filter, even though the date range carries over
        // through the static fields.
        idShift = -1;
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads all work shifts on each tap and stores them in the field, because the
                // callback below needs the same list to map the chosen row back to a shift id.
                workShifts = AppStorage.WorkShiftHandler.getAll();
                if (workShifts != null) {
                    // Reversing here and building the labels from the reversed list keeps the
                    // dialog rows and list indexes aligned.
                    Collections.reverse(workShifts);
                    // Each row shows start and end as hour:minute followed by day.month.year,
                    // joined with a dash.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd.MM.yyyy");
                    List<String> strings = new ArrayList<>();
                    for (WorkShift w : workShifts) {
                        strings.add(sdf.format(w.getStart()) + " - " + sdf.format(w.getEnd()));
                    }
                    // Opens with the first row (the first shift after reversal) preselected.
                    new MaterialDialog.Builder(context).title(R.string.work_shift).items(strings).itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
                            // idShift is stored before the list is rebuilt, so a later print from
                            // the menu uses the same shift that is now displayed.
                            idShift = workShifts.get(i).getId();
                            makeList(workShifts.get(i).getId());
                            return false;
                        }
                    }).show();
                }
            }
        });
        list = (ExpandableListView) findViewById(R.id.list_expandable);

        total = (TextView) findViewById(R.id.total_price);
        // The breakdown dialog reads the field values left by the last makeList. By then other and
        // third already include their storno sums, while cash and card do not include storno.
        total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument of convertWithoutRoundingBase pairs each figure with its
                // bucket, using 0 for base, 1 for other and 2 for third, the same pairing used for
                // the total text in makeList.
                String s = App.getStr(R.string.cash_payment) + ": " + BillingUtils.convertWithoutRoundingBase(cash) + "\n" + App.getStr(R.string.card) + ": " + BillingUtils.convertWithoutRoundingBase(card) + "\n" + App.getStr(R.string.currency_second) + ": " + BillingUtils.convertWithoutRoundingBase(other, 1) + " | " + BillingUtils.convertWithoutRoundingBase(third, 2) + "\n" + App.getStr(R.string.storno) + ": " + BillingUtils.convertWithoutRoundingBase(storno, 0) + " | " + BillingUtils.convertWithoutRoundingBase(stornoOther, 1) + " | " + BillingUtils.convertWithoutRoundingBase(stornoOtherThird, 2) + "\n";
                // The neutral button opens the VAT summary, which is computed from listik when
                // tapped rather than when this dialog was built.
                new MaterialDialog.Builder(CalculatorStatsActivity.this).title(R.string.payment_method).content(s).neutralText(R.string.vat_resolver).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        makeVats();
                    }
                }).positiveText(R.string.ok).show();

            }
        });
        // Unless an end date was explicitly picked, the range end moves to the current moment each
        // time the screen is created, so bills made since the last visit are counted.
        if (!toDateChosen) {
            toDate = new Date();
        }
        // The buttons show zero-padded day.month.year here, while onDateSet writes unpadded
        // numbers, so the two button labels can differ in style.
        SimpleDateFormat out = new SimpleDateFormat("dd.MM.yyyy");
        from.setText(out.format(fromDate));
        to.setText(out.format(toDate));

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the currently selected start or
                // end.
                final Calendar calendar = Calendar.getInstance();
                // Must be set before the picker is shown, because onDateSet runs later and reads
                // it to decide which bound to change.
                fromB = true;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(CalculatorStatsActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                // With dismissOnPause false, the picker stays open across a pause, and its
                // callback still targets this activity.
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                // Marks the pending pick as the end of the range; otherwise this listener matches
                // the one on the from button.
                fromB = false;
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(CalculatorStatsActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // Fills the list for the initial date range, from the stored fromDate up to toDate.
        makeList();
    }

    /**
     * Builds a per-VAT sum of item totals over the currently listed bills and shows it in a
     * dialog. Foreign-currency items are converted with the bill's rate, so every value is in base
     * currency.
     */
    private void makeVats() {
        // Clearing first keeps sums from an earlier tap out of the new result.
        vats.clear();
        for (CalculatorBill bill : listik) {
            // Storno bills are skipped here, unlike in the total text, which adds them to the base
            // sum.
            if (!bill.isStorno()) {
                // Runs one item query per listed bill, so the cost grows with the number of bills
                // in the range.
                List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                if (items != null) {
                    for (CalculatorBillItems cbi : items) {
                        // A missing key starts a new sum, and an existing key is extended. For
                        // example, items of 40 and 60 with the same VAT id end up as 100.
                        if (vats.get(cbi.getIdVat()) != null) {
                            if (bill.isOtherCurrency()) {
                                // For a foreign bill the item total is multiplied by that bill's
                                // rate. For example, an item of 10 at a rate of 25 adds 250 to the
                                // VAT sum.
                                vats.put(cbi.getIdVat(), vats.get(cbi.getIdVat()).add(cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                            } else {
                                vats.put(cbi.getIdVat(), vats.get(cbi.getIdVat()).add(cbi.getTotal()));
                            }
                        } else {
                            if (bill.isOtherCurrency()) {
                                vats.put(cbi.getIdVat(), cbi.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                vats.put(cbi.getIdVat(), cbi.getTotal());
                            }
                        }
                    }
                }
            }
        }
        StringBuilder s = new StringBuilder();
        // Keys come from a ConcurrentHashMap, whose iteration order is not sorted, so the line
        // order in the dialog is not fixed by VAT id.
        for (Integer vatNo : vats.keySet()) {
            // If the VAT lookup or formatting throws, that VAT line is left out and the remaining
            // lines are still shown.
            try {
                s.append(AppStorage.VATHandler.getVAT(vatNo).getName()).append(": ").append(BillingUtils.convert(vats.get(vatNo))).append("\n");
            } catch (Exception e) {
            }
        }
        new MaterialDialog.Builder(this).title(R.string.statistics).content(s.toString()).positiveText(R.string.ok).show();
    }

    /**
     * Date-range view: loads every bill, storno ones included, keeps those created between
     * fromDate and toDate inclusive with a non-zero total, updates the bucket fields, and rebinds
     * the list and total text.
     */
    private void makeList() {
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillWithStorno();
        // A new list is assigned even if storage returns null, but in that case the buckets,
        // adapter and total text keep their previous values.
        listik = new ArrayList<>();
        if (bills != null) {
            // Buckets are zeroed only inside the null check, so the running sums of an earlier
            // filter never leak into this one.
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            for (CalculatorBill bill : bills) {
                // Both bounds are inclusive. Bills with a zero total are excluded from both the
                // list and the sums.
                if (bill.getmDateCreated().compareTo(fromDate) >= 0 && bill.getmDateCreated().compareTo(toDate) <= 0 && bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    listik.add(bill);
                    // A storno bill goes only to a storno bucket and never to a payment-method
                    // bucket.
                    if (bill.isStorno()) {
                        if (bill.isOtherCurrency()) {
                            // Currency type 1 goes to the "other" bucket; any other foreign type,
                            // whatever its value, goes to the "third" bucket.
                            if (bill.getOtherCurrencyType() == 1) {
                                stornoOther = stornoOther.add(bill.getTotalSum());
                            } else {
                                stornoOtherThird = stornoOtherThird.add(bill.getTotalSum());
                            }
                        } else {
                            storno = storno.add(bill.getTotalSum());
                        }
                    } else {
                        // Only CASH and CARD are matched here. Bills with another payment method
                        // are listed but add nothing to these sums.
                        switch (bill.getPaymentMethod()) {
                            case CASH: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    cash = cash.add(bill.getTotalSum());
                                }
                            }
                            break;
                            case CARD: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    card = card.add(bill.getTotalSum());
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // The base figure adds the storno sum to the payments. For example, cash of 100, card
            // of 50 and storno of 30 give 180; ticket stays zero because this switch never adds to
            // it.
            BigDecimal sum = cash.add(ticket).add(card).add(storno);
            // Storno is folded into other and third only after sum is computed, so these fields
            // keep the combined value that the breakdown dialog shows later.
            other = other.add(stornoOther);
            third = third.add(stornoOtherThird);
            // The list is reversed before it is shown, so the display order is the reverse of the
            // storage order.
            Collections.reverse(listik);
            // A new adapter is built on each call, and the listeners are set again with it so they
            // stay on the current adapter.
            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);
            // Shows the base, other and third figures joined by the localized "and" word, each
            // formatted for its own bucket.
            total.setText(BillingUtils.convertWithoutRoundingBase(sum, 0) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(other, 1) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(third, 2));
        }
    }

    /**
     * Shift view: same bucket logic as the date-range overload, but with bills taken from the
     * given shift and no date filter; only zero-total bills are dropped.
     */
    private void makeList(int idShift) {
        // The bills come from the shift id alone, so the from and to buttons have no effect on
        // this view.
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(idShift);
        listik = new ArrayList<>();
        if (bills != null) {
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            for (CalculatorBill bill : bills) {
                // Without a date condition, the only filter applied is the non-zero total.
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    listik.add(bill);
                    if (bill.isStorno()) {
                        if (bill.isOtherCurrency()) {
                            if (bill.getOtherCurrencyType() == 1) {
                                stornoOther = stornoOther.add(bill.getTotalSum());
                            } else {
                                stornoOtherThird = stornoOtherThird.add(bill.getTotalSum());
                            }
                        } else {
                            storno = storno.add(bill.getTotalSum());
                        }
                    } else {
                        switch (bill.getPaymentMethod()) {
                            case CASH: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    cash = cash.add(bill.getTotalSum());
                                }
                            }
                            break;
                            case CARD: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    card = card.add(bill.getTotalSum());
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Here the shown base sum is cash + ticket + card + storno, as in the date-range view.
            BigDecimal sum = cash.add(ticket).add(card).add(storno);
            // other and third absorb their storno sums after the base sum is fixed, as in the
            // date-range overload.
            other = other.add(stornoOther);
            third = third.add(stornoOtherThird);
            Collections.reverse(listik);
            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);
            total.setText(BillingUtils.convertWithoutRoundingBase(sum, 0) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(other, 1) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(third, 2));
        }
    }


    /**
     * User view: same bucket logic as the other makeList overloads, with the bills the storage
     * layer returns for the given user and no date or shift filter.
     */
    private void makeList(User user) {
        // The user object is passed straight to storage, so the matching of bills to this user is
        // done by the storage layer.
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftIdWithStorno(user);
        listik = new ArrayList<>();
        if (bills != null) {
            card = BigDecimal.ZERO;
            ticket = BigDecimal.ZERO;
            cash = BigDecimal.ZERO;
            other = BigDecimal.ZERO;
            third = BigDecimal.ZERO;
            storno = BigDecimal.ZERO;
            stornoOther = BigDecimal.ZERO;
            stornoOtherThird = BigDecimal.ZERO;
            for (CalculatorBill bill : bills) {
                // As in the shift view, the only filter is a non-zero total.
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    listik.add(bill);
                    if (bill.isStorno()) {
                        if (bill.isOtherCurrency()) {
                            if (bill.getOtherCurrencyType() == 1) {
                                stornoOther = stornoOther.add(bill.getTotalSum());
                            } else {
                                stornoOtherThird = stornoOtherThird.add(bill.getTotalSum());
                            }
                        } else {
                            storno = storno.add(bill.getTotalSum());
                        }
                    } else {
                        switch (bill.getPaymentMethod()) {
                            case CASH: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    cash = cash.add(bill.getTotalSum());
                                }
                            }
                            break;
                            case CARD: {
                                if (bill.isOtherCurrency()) {
                                    if (bill.getOtherCurrencyType() == 1) {
                                        other = other.add(bill.getTotalSum());
                                    } else {
                                        third = third.add(bill.getTotalSum());
                                    }
                                } else {
                                    card = card.add(bill.getTotalSum());
                                }
                            }
                            break;
                        }
                    }
                }
            }
            BigDecimal sum = cash.add(ticket).add(card).add(storno);
            // Here reversing comes before folding storno into other and third. The two steps do
            // not depend on each other, so the result matches the other overloads.
            Collections.reverse(listik);
            other = other.add(stornoOther);
            third = third.add(stornoOtherThird);
            list.setAdapter(new CalculatorStatsAdapter(context, listik));
            list.setOnGroupClickListener(this);
            list.setOnChildClickListener(this);
            total.setText(BillingUtils.convertWithoutRoundingBase(sum, 0) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(other, 1) + " " + App.getStr(R.string.and) + " " + BillingUtils.convertWithoutRoundingBase(third, 2));
        }
    }

    /**
     * Inflates the menu whose items (shift, user, time, print) are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.calculacka_stats_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The static references are cleared only if no newer instance has replaced them. Without
        // the check, destroying an old screen would null out the views a newly created one is
        // using.
        super.onDestroy();
        if (context == this) {
            context = null;
            toolbar = null;
            total = null;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the click unhandled, so the list keeps its default behavior.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand and collapse groups on its own.
        return false;
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // A date pick switches to range mode for printing too: idShift becomes -1, but idUser is
        // left unchanged.
        idShift = -1;
        if (fromB) {
            // monthOfYear from the picker is zero-based, so 1 is added for the label. Month index
            // 0 is displayed as 1, without zero padding.
            from.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // The deprecated Date constructor takes the year minus 1900 and a zero-based month and
            // returns local midnight. Because the lower bound check is >=, bills from the first
            // millisecond of the chosen day are included.
            fromDate = new Date(year - 1900, monthOfYear, dayOfMonth);
        } else {
            to.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // The end date is set to the last millisecond of the chosen day so the whole day is
            // included. makeList compares with <= toDate, so the range ends at 23:59:59.999.
            toDate = new Date(new Date(year - 1900, monthOfYear, dayOfMonth + 1).getTime() - 1);
            // Marks the end as fixed, so later screen creations keep this end instead of moving it
            // to the current moment.
            toDateChosen = true;
        }
        // Uses the date-range overload even if a user or shift view was showing, so the list
        // switches to range mode at once.
        makeList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The mode items only swap which filter buttons are visible; the list keeps its current
        // content until a value is picked in the new mode.
        switch (item.getItemId()) {
            case R.id.shift:
                from.setVisibility(View.GONE);
                to.setVisibility(View.GONE);
                email.setVisibility(View.VISIBLE);
                user.setVisibility(View.GONE);
                return true;
            case R.id.user:
                from.setVisibility(View.GONE);
                to.setVisibility(View.GONE);
                email.setVisibility(View.GONE);
                user.setVisibility(View.VISIBLE);
                return true;
            case R.id.time:
                from.setVisibility(View.VISIBLE);
                to.setVisibility(View.VISIBLE);
                email.setVisibility(View.GONE);
                user.setVisibility(View.GONE);
                return true;
            // Printing uses the filter selected by idShift and idUser, not the mode currently
            // shown in the menu.
            case R.id.print:
                shiftEnd();
                return true;
            // Both the up button and any unmatched item leave the screen through the back action.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                onBackPressed();
                return true;
        }
    }

    /**
     * Builds statistics for the active filter and sends them to the bill printer, or shows a toast
     * when no printer is set up.
     */
    private void shiftEnd() {
        CalStatsEntity series;
        // Range statistics are used when neither a user nor a shift is chosen. A user is used when
        // only a user is chosen. Any chosen shift takes precedence, even if a user is also still
        // set.
        if (idUser == -1 && idShift == -1) {
            series = makeStats(fromDate, toDate);
        } else if (idShift == -1 && idUser != -1) {
            series = makeStats(AppStorage.UserHandler.getUser(idUser));
        } else {
            series = makeStats();
        }
        // Printing needs both a bill printer type and bill printing enabled; otherwise the stats
        // are computed but not printed.
        if (PrefUtils.getPrinterTypeBills() != null && PrefUtils.printingBills()) {
            Printer.printShiftStats(series);
        } else {
            Toast.makeText(App.getContext(), R.string.error_no_printer_chosen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds printable statistics for a date range. Payment buckets, four VAT sums, a VAT-adjusted
     * total and per-group VAT sums are all converted to base currency with each foreign bill's
     * rate, and storno is totalled separately from two storage queries.
     */
    private CalStatsEntity makeStats(Date start, Date end) {
        CalStatsEntity shiftStats = new CalStatsEntity();
        // Only this overload records the period on the entity; the user and shift overloads leave
        // from and to unset.
        shiftStats.setFrom(start);
        shiftStats.setTo(end);
        // These locals shadow the fields of the same names, so building print stats does not
        // change the on-screen buckets.
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal card = BigDecimal.ZERO;
        BigDecimal ticket = BigDecimal.ZERO;

        BigDecimal totalVatless = BigDecimal.ZERO;
        BigDecimal vat1 = BigDecimal.ZERO;
        BigDecimal vat2 = BigDecimal.ZERO;
        BigDecimal vat3 = BigDecimal.ZERO;
        BigDecimal vat4 = BigDecimal.ZERO;
        // The first four entries of the VAT list define the four VAT slots used in the rest of
        // this method.
        List<VAT> vatList = AppStorage.VATHandler.getAll();
        VAT firstVAT = null, secondVAT = null, thirdVAT = null, fourthVAT = null;
        // At least four VAT entries are required; with fewer, get throws
        // IndexOutOfBoundsException. When the list is null, the VAT slots stay null and the item
        // loop below is skipped by its vatList check.
        if (vatList != null) {
            firstVAT = vatList.get(0);
            secondVAT = vatList.get(1);
            thirdVAT = vatList.get(2);
            fourthVAT = vatList.get(3);
        }
        // Storno starts at zero, so the entity carries a value even when no storno bills exist.
        shiftStats.setStorno(BigDecimal.ZERO);
        List<CalculatorBill> stornoBills = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(start, end);
        if (stornoBills != null) {
            for (CalculatorBill bill : stornoBills) {
                // A failure on one storno bill, such as a missing rate, skips that bill and the
                // rest are still counted.
                try {
                    if (bill.isOtherCurrency()) {
                        // Foreign storno amounts are converted with their bill's rate. For
                        // example, 4 at a rate of 25 adds 100.
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                    } else {
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum()));
                    }
                } catch (Exception e) {
                }
            }
        }

        // Regular bills are fetched separately from storno bills for the same period; only these
        // bills feed the payment buckets and VAT sums.
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftId(start, end);

        if (bills != null) {
            for (CalculatorBill bill : bills) {
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    // Unlike makeList, this switch also counts TICKET payments. A bill with any
                    // other payment method still has its items counted in the VAT and group sums
                    // below.
                    switch (bill.getPaymentMethod()) {
                        case CASH: {
                            if (bill.isOtherCurrency()) {
                                // Each foreign amount is converted before it is added, so cash,
                                // card and ticket are all in base currency. For example, 2 at a
                                // rate of 25 adds 50 to cash.
                                cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                cash = cash.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case CARD: {
                            if (bill.isOtherCurrency()) {
                                card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                card = card.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case TICKET: {
                            if (bill.isOtherCurrency()) {
                                ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                ticket = ticket.add(bill.getTotalSum());
                            }
                        }
                        break;
                    }

                    // Items are fetched for each non-zero bill, regardless of its payment method.
                    List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    if (items != null && vatList != null) {
                        for (CalculatorBillItems item : items) {
                            // An item whose VAT id matches none of the four slots keeps a
                            // coefficient of zero and adds nothing to the VAT sums or to the
                            // amount subtracted from the total.
                            BigDecimal m = BigDecimal.ZERO;
                            // The slots are checked in order, so if two slots share an id, only
                            // the first one receives the item.
                            if (item.getIdVat() == firstVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat1 = vat1.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat1 = vat1.add(item.getTotal());
                                }
                                // The coefficient comes from the VAT rate through
                                // VAT.calculateCoefficient. It is used only for the subtraction
                                // below and does not change the vat1 sum.
                                m = VAT.calculateCoefficient(firstVAT.getVat());
                            } else if (item.getIdVat() == secondVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat2 = vat2.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat2 = vat2.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(secondVAT.getVat());
                            } else if (item.getIdVat() == thirdVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat3 = vat3.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat3 = vat3.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(thirdVAT.getVat());
                            } else if (item.getIdVat() == fourthVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat4 = vat4.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat4 = vat4.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(fourthVAT.getVat());
                            }
                            // item.getTotal(), converted with the other-currency rate for foreign
                            // bills, is multiplied by the coefficient. The final figure is total
                            // minus this sum. For example, with a coefficient of 0.2, an item of
                            // 100 adds 20 here, and a total of 100 yields 80.
                            totalVatless = totalVatless.add((bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()).multiply(m));

                            // An item id of -1 puts the item in the "out of groups" bucket. Any
                            // other id is resolved through its macro to a group name.
                            if (item.getIdItem() != -1) {
                                // If the macro or its group cannot be found, the item is left out
                                // of every group while still counting in the overall VAT sums.
                                CalculatorMacro calculatorMacro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (calculatorMacro != null) {
                                    CalcutalorGroup calcutalorGroup = AppStorage.CalculatorGroupHandler.getById(calculatorMacro.getIdGroup());
                                    if (calcutalorGroup != null) {
                                        // Groups are keyed by name, so two groups with the same
                                        // name share one bucket.
                                        CalVatStats calVatStats = shiftStats.getGroups().get(calcutalorGroup.getName());
                                        // A new bucket gets all four slot labels (name and
                                        // percentage) on creation, so each printed group shows
                                        // every VAT slot.
                                        if (calVatStats == null) {
                                            calVatStats = new CalVatStats();
                                            calVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                            calVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                            calVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                            calVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                        }
                                        // Within a group, the item is added to the slot that
                                        // matches its VAT id, converted the same way as the
                                        // overall sums.
                                        if (item.getIdVat() == firstVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == secondVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == thirdVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == fourthVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal()));
                                            }
                                        }
                                        // Removing and then putting the key leaves a single entry
                                        // for this group name, and setGroups writes the map back
                                        // to the entity after each item.
                                        Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                        try {
                                            calVatStatsMap.remove(calcutalorGroup.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        calVatStatsMap.put(calcutalorGroup.getName(), calVatStats);
                                        shiftStats.setGroups(calVatStatsMap);
                                    }
                                }
                            } else {
                                // Ungrouped items share one bucket keyed by the localized "out of
                                // groups" text.
                                CalVatStats finalCalVatStats = shiftStats.getGroups().get(App.getStr(R.string.out_of_groups));
                                if (finalCalVatStats == null) {
                                    finalCalVatStats = new CalVatStats();
                                    finalCalVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                    finalCalVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                    finalCalVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                    finalCalVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                }
                                if (item.getIdVat() == firstVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == secondVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == thirdVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == fourthVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal()));
                                    }
                                }
                                Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                try {
                                    calVatStatsMap.remove(App.getStr(R.string.out_of_groups));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                calVatStatsMap.put(App.getStr(R.string.out_of_groups), finalCalVatStats);
                                shiftStats.setGroups(calVatStatsMap);
                            }
                        }
                    }
                }
            }
        }
        // The payment buckets are copied onto the entity only after every bill has been processed.
        shiftStats.setCard(card);
        shiftStats.setCash(cash);
        shiftStats.setTicket(ticket);
        // The total covers card, ticket and cash, while storno is stored separately and not
        // subtracted. For example, 100 cash, 50 card and 20 ticket give 170.
        shiftStats.setTotal(card.add(ticket).add(cash));
        shiftStats.setVat1(vat1);
        // If the VAT list was null, the slot is null, and the caught exception leaves this label
        // unset while the sum is still stored.
        try {
            shiftStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat2(vat2);
        try {
            shiftStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat3(vat3);
        try {
            shiftStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat4(vat4);
        try {
            shiftStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        // The subtracted part comes from item totals while the total comes from bill sums, so the
        // result depends on each bill's items adding up to its total. With total 170 and a
        // subtracted part of 30, the stored value is 140.
        shiftStats.setTotalVatless(shiftStats.getTotal().subtract(totalVatless));
        return shiftStats;
    }

    /**
     * Builds the same statistics as the range overload, using the bills and storno bills the
     * storage layer returns for a user, with no period or work shift recorded.
     */
    private CalStatsEntity makeStats(User user) {
        CalStatsEntity shiftStats = new CalStatsEntity();
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal card = BigDecimal.ZERO;
        BigDecimal ticket = BigDecimal.ZERO;

        BigDecimal totalVatless = BigDecimal.ZERO;
        BigDecimal vat1 = BigDecimal.ZERO;
        BigDecimal vat2 = BigDecimal.ZERO;
        BigDecimal vat3 = BigDecimal.ZERO;
        BigDecimal vat4 = BigDecimal.ZERO;
        List<VAT> vatList = AppStorage.VATHandler.getAll();
        VAT firstVAT = null, secondVAT = null, thirdVAT = null, fourthVAT = null;
        // The same four-entry requirement on the VAT list applies here as in the range overload.
        if (vatList != null) {
            firstVAT = vatList.get(0);
            secondVAT = vatList.get(1);
            thirdVAT = vatList.get(2);
            fourthVAT = vatList.get(3);
        }
        shiftStats.setStorno(BigDecimal.ZERO);
        // Storno bills come from a user-based query, so storno here matches the user filter rather
        // than a date range.
        List<CalculatorBill> stornoBills = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(user);
        if (stornoBills != null) {
            for (CalculatorBill bill : stornoBills) {
                try {
                    if (bill.isOtherCurrency()) {
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                    } else {
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum()));
                    }
                } catch (Exception e) {
                }
            }
        }
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftId(user);
        if (bills != null) {
            for (CalculatorBill bill : bills) {
                // Zero-total bills are skipped before both the payment buckets and the item
                // processing.
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    switch (bill.getPaymentMethod()) {
                        case CASH: {
                            if (bill.isOtherCurrency()) {
                                cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                cash = cash.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case CARD: {
                            if (bill.isOtherCurrency()) {
                                card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                card = card.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case TICKET: {
                            if (bill.isOtherCurrency()) {
                                ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                ticket = ticket.add(bill.getTotalSum());
                            }
                        }
                        break;
                    }

                    List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    if (items != null && vatList != null) {
                        for (CalculatorBillItems item : items) {
                            BigDecimal m = BigDecimal.ZERO;
                            if (item.getIdVat() == firstVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat1 = vat1.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat1 = vat1.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(firstVAT.getVat());
                            } else if (item.getIdVat() == secondVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat2 = vat2.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat2 = vat2.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(secondVAT.getVat());
                            } else if (item.getIdVat() == thirdVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat3 = vat3.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat3 = vat3.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(thirdVAT.getVat());
                            } else if (item.getIdVat() == fourthVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat4 = vat4.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat4 = vat4.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(fourthVAT.getVat());
                            }
                            // The deducted amount for each item is the converted item total times
                            // its slot coefficient, as in the range overload.
                            totalVatless = totalVatless.add((bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()).multiply(m));

                            // Group and ungrouped bucketing works as in the range overload, with
                            // shiftStats.getGroups as the running map.
                            if (item.getIdItem() != -1) {
                                CalculatorMacro calculatorMacro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (calculatorMacro != null) {
                                    CalcutalorGroup calcutalorGroup = AppStorage.CalculatorGroupHandler.getById(calculatorMacro.getIdGroup());
                                    if (calcutalorGroup != null) {
                                        CalVatStats calVatStats = shiftStats.getGroups().get(calcutalorGroup.getName());
                                        if (calVatStats == null) {
                                            calVatStats = new CalVatStats();
                                            calVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                            calVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                            calVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                            calVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                        }
                                        if (item.getIdVat() == firstVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == secondVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == thirdVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == fourthVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal()));
                                            }
                                        }
                                        Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                        try {
                                            calVatStatsMap.remove(calcutalorGroup.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        calVatStatsMap.put(calcutalorGroup.getName(), calVatStats);
                                        shiftStats.setGroups(calVatStatsMap);
                                    }
                                }
                            } else {
                                CalVatStats finalCalVatStats = shiftStats.getGroups().get(App.getStr(R.string.out_of_groups));
                                if (finalCalVatStats == null) {
                                    finalCalVatStats = new CalVatStats();
                                    finalCalVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                    finalCalVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                    finalCalVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                    finalCalVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                }
                                if (item.getIdVat() == firstVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == secondVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == thirdVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == fourthVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal()));
                                    }
                                }
                                Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                try {
                                    calVatStatsMap.remove(App.getStr(R.string.out_of_groups));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                calVatStatsMap.put(App.getStr(R.string.out_of_groups), finalCalVatStats);
                                shiftStats.setGroups(calVatStatsMap);
                            }
                        }
                    }
                }
            }
        }
        shiftStats.setCard(card);
        shiftStats.setCash(cash);
        shiftStats.setTicket(ticket);
        // The total again excludes storno, which is stored on its own above.
        shiftStats.setTotal(card.add(ticket).add(cash));
        shiftStats.setVat1(vat1);
        try {
            shiftStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat2(vat2);
        try {
            shiftStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat3(vat3);
        try {
            shiftStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat4(vat4);
        try {
            shiftStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        // The VAT-adjusted total is taken from the payment total minus the coefficient-weighted
        // item sum.
        shiftStats.setTotalVatless(shiftStats.getTotal().subtract(totalVatless));
        return shiftStats;
    }

    /**
     * Builds shift statistics for idShift, with the same bucket, VAT and group logic as the other
     * overloads, and also attaches the work shift record.
     */
    private CalStatsEntity makeStats() {

        CalStatsEntity shiftStats = new CalStatsEntity();
        BigDecimal cash = BigDecimal.ZERO;
        BigDecimal card = BigDecimal.ZERO;
        BigDecimal ticket = BigDecimal.ZERO;

        BigDecimal totalVatless = BigDecimal.ZERO;
        BigDecimal vat1 = BigDecimal.ZERO;
        BigDecimal vat2 = BigDecimal.ZERO;
        BigDecimal vat3 = BigDecimal.ZERO;
        BigDecimal vat4 = BigDecimal.ZERO;
        // The VAT list is read before the idShift check, so this lookup runs even when the method
        // returns null.
        List<VAT> vatList = AppStorage.VATHandler.getAll();
        VAT firstVAT = null, secondVAT = null, thirdVAT = null, fourthVAT = null;
        if (vatList != null) {
            firstVAT = vatList.get(0);
            secondVAT = vatList.get(1);
            thirdVAT = vatList.get(2);
            fourthVAT = vatList.get(3);
        }
        // idWorkShift copies the field, so the queries below use a single shift id for the whole
        // run.
        int idWorkShift = 0;
        try {
            // With no shift chosen, this returns null. shiftEnd reaches this overload only when
            // idShift is not -1.
            if (idShift == -1) {
                return null;
            } else {
                idWorkShift = idShift;
            }
        } catch (Exception e) {
        }
        // Storno is zeroed before the storno bills of this shift are summed, converting foreign
        // bills by their rate.
        shiftStats.setStorno(BigDecimal.ZERO);
        List<CalculatorBill> stornoBills = AppStorage.CalculatorHandler.getAllBillByShiftIdStorno(idWorkShift);
        if (stornoBills != null) {
            for (CalculatorBill bill : stornoBills) {
                try {
                    if (bill.isOtherCurrency()) {
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                    } else {
                        shiftStats.setStorno(shiftStats.getStorno().add(bill.getTotalSum()));
                    }
                } catch (Exception e) {
                }
            }
        }
        Map<Integer, BigDecimal> vatMap = new ConcurrentHashMap<>();
        // Regular bills of the shift drive the payment buckets and the VAT and group sums, as in
        // the range overload.
        List<CalculatorBill> bills = AppStorage.CalculatorHandler.getAllBillByShiftId(idWorkShift);
        if (bills != null) {
            for (CalculatorBill bill : bills) {
                // Zero-total bills of the shift are skipped here too.
                if (bill.getTotalSum().compareTo(BigDecimal.ZERO) != 0) {
                    switch (bill.getPaymentMethod()) {
                        case CASH: {
                            if (bill.isOtherCurrency()) {
                                cash = cash.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                cash = cash.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case CARD: {
                            if (bill.isOtherCurrency()) {
                                card = card.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                card = card.add(bill.getTotalSum());
                            }
                        }
                        break;
                        case TICKET: {
                            if (bill.isOtherCurrency()) {
                                ticket = ticket.add(bill.getTotalSum().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                            } else {
                                ticket = ticket.add(bill.getTotalSum());
                            }
                        }
                        break;
                    }

                    List<CalculatorBillItems> items = AppStorage.CalculatorHandler.getAllBillItemsByBill(bill);
                    // Both the item list and the VAT list must be non-null before any VAT slot is
                    // compared.
                    if (items != null && vatList != null) {
                        for (CalculatorBillItems item : items) {
                            BigDecimal m = BigDecimal.ZERO;
                            if (item.getIdVat() == firstVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat1 = vat1.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat1 = vat1.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(firstVAT.getVat());
                            } else if (item.getIdVat() == secondVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat2 = vat2.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat2 = vat2.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(secondVAT.getVat());
                            } else if (item.getIdVat() == thirdVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat3 = vat3.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat3 = vat3.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(thirdVAT.getVat());
                            } else if (item.getIdVat() == fourthVAT.getId()) {
                                if (bill.isOtherCurrency()) {
                                    vat4 = vat4.add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)));
                                } else {
                                    vat4 = vat4.add(item.getTotal());
                                }
                                m = VAT.calculateCoefficient(fourthVAT.getVat());
                            }
                            // Each item's converted total times its slot coefficient is added to
                            // the amount later subtracted from the payment total.
                            totalVatless = totalVatless.add((bill.isOtherCurrency() ? item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill)) : item.getTotal()).multiply(m));

                            if (item.getIdItem() != -1) {
                                CalculatorMacro calculatorMacro = AppStorage.CalculatorMacroHandler.getById(item.getIdItem());
                                if (calculatorMacro != null) {
                                    CalcutalorGroup calcutalorGroup = AppStorage.CalculatorGroupHandler.getById(calculatorMacro.getIdGroup());
                                    if (calcutalorGroup != null) {
                                        CalVatStats calVatStats = shiftStats.getGroups().get(calcutalorGroup.getName());
                                        if (calVatStats == null) {
                                            calVatStats = new CalVatStats();
                                            calVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                            calVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                            calVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                            calVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                        }
                                        if (item.getIdVat() == firstVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat1(calVatStats.getVat1().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == secondVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat2(calVatStats.getVat2().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == thirdVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat3(calVatStats.getVat3().add(item.getTotal()));
                                            }
                                        } else if (item.getIdVat() == fourthVAT.getId()) {
                                            if (bill.isOtherCurrency()) {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                            } else {
                                                calVatStats.setVat4(calVatStats.getVat4().add(item.getTotal()));
                                            }
                                        }
                                        Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                        try {
                                            calVatStatsMap.remove(calcutalorGroup.getName());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        calVatStatsMap.put(calcutalorGroup.getName(), calVatStats);
                                        shiftStats.setGroups(calVatStatsMap);
                                    }
                                }
                            } else {
                                // Ungrouped items of this shift share the "out of groups" bucket,
                                // created with all four slot labels on first use.
                                CalVatStats finalCalVatStats = shiftStats.getGroups().get(App.getStr(R.string.out_of_groups));
                                if (finalCalVatStats == null) {
                                    finalCalVatStats = new CalVatStats();
                                    finalCalVatStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
                                    finalCalVatStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
                                    finalCalVatStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
                                    finalCalVatStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
                                }
                                if (item.getIdVat() == firstVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat1(finalCalVatStats.getVat1().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == secondVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat2(finalCalVatStats.getVat2().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == thirdVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat3(finalCalVatStats.getVat3().add(item.getTotal()));
                                    }
                                } else if (item.getIdVat() == fourthVAT.getId()) {
                                    if (bill.isOtherCurrency()) {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal().multiply(PrefUtils.getOtherCurrencyRate(bill))));
                                    } else {
                                        finalCalVatStats.setVat4(finalCalVatStats.getVat4().add(item.getTotal()));
                                    }
                                }
                                Map<String, CalVatStats> calVatStatsMap = shiftStats.getGroups();
                                try {
                                    calVatStatsMap.remove(App.getStr(R.string.out_of_groups));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                calVatStatsMap.put(App.getStr(R.string.out_of_groups), finalCalVatStats);
                                shiftStats.setGroups(calVatStatsMap);
                            }
                        }
                    }
                }
            }
        }
        shiftStats.setCard(card);
        shiftStats.setCash(cash);
        shiftStats.setTicket(ticket);
        // The total is card plus ticket plus cash, all already in base currency.
        shiftStats.setTotal(card.add(ticket).add(cash));
        shiftStats.setVat1(vat1);
        try {
            shiftStats.setVat1Name(firstVAT.getName() + " (" + BillingUtils.convertPercent(firstVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat2(vat2);
        try {
            shiftStats.setVat2Name(secondVAT.getName() + " (" + BillingUtils.convertPercent(secondVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat3(vat3);
        try {
            shiftStats.setVat3Name(thirdVAT.getName() + " (" + BillingUtils.convertPercent(thirdVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        shiftStats.setVat4(vat4);
        try {
            shiftStats.setVat4Name(fourthVAT.getName() + " (" + BillingUtils.convertPercent(fourthVAT.getVat()) + ")");
        } catch (Exception e) {
        }
        // The VAT-adjusted total is computed the same way as in the other overloads.
        shiftStats.setTotalVatless(shiftStats.getTotal().subtract(totalVatless));
        // If the shift cannot be loaded, the exception is swallowed and the statistics are
        // returned without the work shift attached.
        try {
            shiftStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(idWorkShift));
        } catch (Exception e) {
        }
        // The entity returned here carries payment buckets, storno, the four VAT sums and labels,
        // group sums and the shift.
        return shiftStats;
    }
}
