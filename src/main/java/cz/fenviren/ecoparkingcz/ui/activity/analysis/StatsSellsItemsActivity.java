/*
 * Shows per-item sales statistics: for each price list entry it sums the paid quantities and
 * prices of stored bill items, lists the entries that sold anything by quantity, and shows the
 * grand total. onCreate loads bill items and price list entries once and builds all-time totals by
 * matching item names. It also wires two date buttons; their picker results go through onDateSet
 * to betweenDates, which rebuilds the totals for the chosen inclusive day range by matching price
 * list ids. sortList and setListView are the last steps of both paths, and forAdapter holds what
 * is on screen. The email button sends the currently shown table as an HTML report through the API
 * call manager, whose answer arrives in onAPICallRespond.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ItemStatEntity;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StatsItemAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class StatsSellsItemsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, APICallListener {
    /**
     * Fixed starting value for the lower bound; the from-button click handler compares against an
     * identical Date to tell whether the user has picked a from date yet. The deprecated
     * constructor counts years from 1900 and months from zero.
     */
    Date dateFrom = new Date(0, 1, 1);
    Date dateTo = new Date();
    ListView scrollView;
    TextView totalekPrice;
    BigDecimal totalPrice;
    /**
     * Filled once in onCreate from storage; betweenDates re-aggregates from this same list on
     * every range change without reloading it.
     */
    List<BillItemOlD> billItemList = new ArrayList<>();
    List<ItemStatEntity> itemStatEntityList = new ArrayList<>();
    /**
     * Entries currently shown and emailed. After betweenDates this field and itemStatEntityList
     * refer to the same list object.
     */
    List<ItemStatEntity> forAdapter = new ArrayList<>();
    List<Bill> billList = AppStorage.BillHandler.getAll();
    List<PriceListItem> priceListItemList = AppStorage.PriceListItemHandler.getALL();
    APICallManager mAPICallManager;
    /**
     * Tells onDateSet which bound the open picker edits; each button sets it just before showing
     * its dialog. Being static, it is shared by every instance of this screen.
     */
    static boolean fromB;
    Button from;
    Button to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it; values 2 to
        // 5 pick a named style, and any other value falls back to the default.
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
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        setContentView(R.layout.stat_item_scrollview);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // Any exception while configuring the action bar is swallowed, so a missing bar only
        // leaves the toolbar undecorated.
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.new_0017);
            ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            ab.setSubtitle(" " + App.getStr(R.string.show_sells_of_items));
        } catch (Exception e) {

        }
        scrollView = (ListView) findViewById(R.id.stats_item_scrollview);
        totalekPrice = (TextView) findViewById(R.id.total_price);
        Button emailButton = (Button) findViewById(R.id.stat_item_email);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // No address stored yet: ask for one before sending the report
                if (PrefUtils.getSendEmailStatEmail().equals(" ")) {
                    // The third argument of input is false, so the dialog does not accept an empty
                    // address; the address is saved before sending, so later clicks skip this
                    // dialog.
                    new MaterialDialog.Builder(StatsSellsItemsActivity.this)
                            .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                            .input(App.getStr(R.string.email), PrefUtils.getSendEmailStatEmail(), false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    PrefUtils.setSendEmailStatEmail(input.toString());
                                    printShift();
                                }
                            })
                            .title(R.string.write_email)
                            .show();
                } else {

                    printShift();
                }

            }
        });
        // Only paid items count below; unpaid ones are loaded but never add to a total.
        List<BillItemOlD> getsOfItems = AppStorage.BillItemOldHandler.getAllItem();
        if (getsOfItems != null)
            billItemList.addAll(getsOfItems);
        if (priceListItemList != null) {
            // One zeroed entry per price list item, deleted ones included, so every product has a
            // slot that the loop below can add to.
            for (PriceListItem p :
                    priceListItemList) {
                ItemStatEntity itemStatEntity = new ItemStatEntity();
                itemStatEntity.setDeleted(p.isDeleted());
                itemStatEntity.setName(p.getNameOnBill());
                BigDecimal priceSum = BigDecimal.ZERO;
                itemStatEntity.setHalfPrice(priceSum);
                itemStatEntity.setPrice(priceSum);
                itemStatEntity.setAmount(priceSum);
                itemStatEntityList.add(itemStatEntity);
            }

        }
        // Each bill item is added to the first entry whose name equals its price list item's bill
        // name, and break stops further matches. Any exception while reading an item skips that
        // comparison. Half prices are summed only on this path; betweenDates leaves them at zero.
        for (BillItemOlD b : billItemList) {
            for (int i = 0; i < itemStatEntityList.size(); i++) {
                try {
                    if ((b.getPriceListItem().getNameOnBill().equals(itemStatEntityList.get(i).getName())) && (b.isPaid())) {
                        BigDecimal amount = itemStatEntityList.get(i).getAmount();
                        itemStatEntityList.get(i).setAmount(amount.add(b.getAmount()));
                        BigDecimal price = itemStatEntityList.get(i).getPrice();
                        BigDecimal priceHalf = itemStatEntityList.get(i).getHalfPrice();
                        itemStatEntityList.get(i).setHalfPrice(priceHalf.add(b.getmHalfPriceNew()));
                        price = price.add(TransactionUtils.getSumOfItemFormattedBD(b));
                        itemStatEntityList.get(i).setPrice(price);
                        break;
                    }
                } catch (Exception e) {

                }
            }
        }
        // Sorting happens before copying into forAdapter, so the list and the email report come
        // out ordered by quantity.
        sortList();
        forAdapter.addAll(itemStatEntityList);
        setListView();
        from = (Button) findViewById(R.id.stat_item_from);
        from.setText(sdf.format(dateFrom));
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                fromB = true;
                // Until a from date is chosen, the picker opens on today rather than on the fixed
                // starting value; otherwise it opens on the current bound, adding 1900 back
                // because getYear counts from 1900.
                DatePickerDialog dpg = new Date(0, 1, 1).equals(dateFrom) ?
                        DatePickerDialog.newInstance(StatsSellsItemsActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)) :
                        DatePickerDialog.newInstance(StatsSellsItemsActivity.this, dateFrom.getYear() + 1900, dateFrom.getMonth(), dateFrom.getDate());

                dpg.setThemeDark(false);
                dpg.vibrate(false);
                dpg.dismissOnPause(false);
                dpg.setAccentColor(Color.parseColor("#261CA8"));
                dpg.showYearPickerFirst(false);
                dpg.show(getSupportFragmentManager(), "DatePicker");

            }
        });
        // A long press sets the lower bound to the current moment and recomputes at once; the
        // button text stays as it was.
        from.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dateFrom = new Date();
                betweenDates(dateFrom, dateTo);
                return true;
            }
        });
        to = (Button) findViewById(R.id.stat_item_to);
        to.setText(sdf.format(dateTo));
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                fromB = false;
                // new Date() carries the current millisecond, so equals only holds if dateTo has
                // that exact timestamp; in every other case the picker opens on dateTo's own day.
                DatePickerDialog dpg = new Date().equals(dateTo) ?
                        DatePickerDialog.newInstance(StatsSellsItemsActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)) :
                        DatePickerDialog.newInstance(StatsSellsItemsActivity.this, dateTo.getYear() + 1900, dateTo.getMonth(), dateTo.getDate());

                dpg.setThemeDark(false);
                dpg.vibrate(false);
                dpg.dismissOnPause(false);
                dpg.setAccentColor(Color.parseColor("#261CA8"));
                dpg.showYearPickerFirst(false);
                dpg.show(getSupportFragmentManager(), "DatePicker");

            }
        });
        // A long press resets the upper bound to the current moment and recomputes immediately.
        to.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dateTo = new Date();
                betweenDates(dateFrom, dateTo);
                return true;
            }
        });
        // Mirrors the theme switch above so the three buttons use the selector drawable that
        // matches the active theme.
        switch (PrefUtils.getTheme()) {
            case 2:
                emailButton.setBackgroundResource(R.drawable.awis_button_selector);
                from.setBackgroundResource(R.drawable.awis_button_selector);
                to.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 3:
                emailButton.setBackgroundResource(R.drawable.fresh_button_selector);
                from.setBackgroundResource(R.drawable.fresh_button_selector);
                to.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            case 4:
                emailButton.setBackgroundResource(R.drawable.coffe_button_selector);
                from.setBackgroundResource(R.drawable.coffe_button_selector);
                to.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                emailButton.setBackgroundResource(R.drawable.lady_button_selector);
                from.setBackgroundResource(R.drawable.lady_button_selector);
                to.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            default:
                emailButton.setBackgroundResource(R.drawable.blue_button_selector);
                from.setBackgroundResource(R.drawable.blue_button_selector);
                to.setBackgroundResource(R.drawable.blue_button_selector);
                break;
        }

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.header_item_sell, null);
        // The header is added after setListView has set the adapter; the try keeps an exception
        // from adding the header from stopping the screen.
        try {
            scrollView.addHeaderView(header);
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when offline. A new manager is kept in the field so onAPICallRespond can call
     * finishTask on the same instance; the time string records when the report was sent.
     */
    private void printShift() {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            String cas = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
            PostEmailRequest postParkingShiftRequest = new PostEmailRequest("reports@mailer.example",
                    getString(R.string.item_report), PrefUtils.getSendEmailStatEmail(), cas, getBudy());
            mAPICallManager.executeTask(postParkingShiftRequest, this);
        }
    }

    /**
     * Builds the report body as an HTML table: a heading row with the date range, a row with the
     * total, a row of column titles, then one row per shown entry. It reads totalPrice and
     * forAdapter from the last setListView call, so the report matches the range on screen.
     */
    private String getBudy() {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta org.apache.http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></head><body style=\"background-color:#ffffff;color:#000000;\">");
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        builder.append("<table style=\"width:100%\">");
        builder.append("<tr>");
        builder.append("<td colspan=\"3\">");
        builder.append("<h1 style='text-align:center'>");
        builder.append(sdf.format(dateFrom));
        builder.append(" - ");
        builder.append(sdf.format(dateTo));
        builder.append("</h1>");
        builder.append("</td>");
        builder.append("</tr>");
        builder.append("<tr>");
        builder.append("<td colspan=\"3\">");
        builder.append("<h2 style='text-align:center'>");
        builder.append(App.getStr(R.string.total_price));
        builder.append(BillingUtils.convert(totalPrice));
        builder.append("</h2>");
        builder.append("</td>");
        builder.append("</tr>");
        builder.append("<tr>");
        builder.append("<td>");
        builder.append(App.getStr(R.string.na_of_product));
        builder.append("</td>");
        builder.append("<td>");
        builder.append(App.getStr(R.string.amount));
        builder.append("</td>");
        builder.append("<td>");
        builder.append(App.getStr(R.string.total_price));
        builder.append("</td>");
        builder.append("</tr>");
        for (ItemStatEntity p : forAdapter) {
            builder.append("<tr>");
            builder.append("<td>");
            builder.append(p.getName());
            builder.append("</td>");
            builder.append("<td>");
            builder.append(p.getAmount());
            builder.append("</td>");
            builder.append("<td>");
            builder.append(BillingUtils.convert(p.getPrice()));
            builder.append("</td>");
            builder.append("</tr>");
        }
        builder.append("</table>");
        return builder.toString();
    }

    /**
     * Sorts ascending by quantity as a double and then reverses, giving descending order: amounts
     * 1, 5, 3 become 1, 3, 5 and then 5, 3, 1. Entries with equal amounts also end up in reverse
     * order.
     */
    private void sortList() {
        Collections.sort(itemStatEntityList, new Comparator<ItemStatEntity>() {

            @Override
            public int compare(ItemStatEntity o1, ItemStatEntity o2) {
                return Double.compare(o1.getAmount().doubleValue(), o2.getAmount().doubleValue());
            }
        });
        Collections.reverse(itemStatEntityList);
    }

    /**
     * The total is summed over every entry before filtering, so entries dropped below still count
     * toward it, although dropped entries hold only zero amount and half price. The local list
     * shadows the field of the same name.
     */
    private void setListView() {
        totalPrice = BigDecimal.ZERO;
        List<ItemStatEntity> itemStatEntityList = new ArrayList<>();
        for (ItemStatEntity i : forAdapter) {
            totalPrice = totalPrice.add(i.getPrice());
        }
        for (ItemStatEntity i : forAdapter) {
            // An entry is kept when its amount or its half price is non-zero; both start at
            // BigDecimal.ZERO, so a product that was never sold has both at zero and is left out.
            if ((i.getAmount() == null || i.getHalfPrice() == null)) {
                continue;
            }
            if ((i.getAmount().equals(BigDecimal.ZERO)) && (i.getHalfPrice().equals(BigDecimal.ZERO))) {
                continue;
            }
            itemStatEntityList.add(i);
        }
        // forAdapter is refilled in place, so when it shares its object with itemStatEntityList,
        // that field ends up holding only the filtered entries as well.
        forAdapter.clear();
        forAdapter.addAll(itemStatEntityList);
        StatsItemAdapter calendarAdapter = new StatsItemAdapter(this, forAdapter);
        scrollView.setAdapter(calendarAdapter);
        totalekPrice.setText(BillingUtils.convert(totalPrice));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only home, leads to onBackPressed and reports the event as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * The picker's month is zero-based: month 0 with day 5 shows as "5.1.<year>". Each new Date is
     * midnight at the start of the chosen day.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        if (fromB) {
            from.setText(day + "." + (month + 1) + "." + year);
            dateFrom = new Date(year - 1900, month, day);
        } else {
            to.setText(day + "." + (month + 1) + "." + year);
            dateTo = new Date(year - 1900, month, day);
        }
        betweenDates(dateFrom, dateTo);
    }

    /**
     * Rebuilds totals from scratch for the bounds, matching bill items to price list entries by id
     * rather than by name. Clearing both lists first matters because forAdapter may point at the
     * same list as itemStatEntityList from an earlier call.
     */
    private void betweenDates(Date from, Date to) {
        itemStatEntityList.clear();
        forAdapter.clear();
        for (PriceListItem p : priceListItemList) {
            ItemStatEntity itemStatEntity = new ItemStatEntity();
            itemStatEntity.setDeleted(p.isDeleted());
            itemStatEntity.setName(p.getNameOnBill());
            BigDecimal priceSum = BigDecimal.ZERO;
            itemStatEntity.setPrice(priceSum);
            itemStatEntity.setAmount(priceSum);
            itemStatEntity.setHalfPrice(priceSum);
            itemStatEntity.setPriceListItemId(p.getId());
            itemStatEntityList.add(itemStatEntity);
        }
        try {
            if (billItemList != null && !billItemList.isEmpty()) {
                for (BillItemOlD b : billItemList) {
                    for (int i = 0; i < itemStatEntityList.size(); i++) {
                        try {
                            // Once the id matches, break runs whether or not the close date falls
                            // in range, so an out-of-range item stops the search without being
                            // counted.
                            if ((b.getPriceListItemID() == itemStatEntityList.get(i).getPriceListItemId()) && (b.isPaid())) {
                                Date date = b.getmDateClosed();
                                // Bounds are inclusive by calendar day: a bound built by onDateSet
                                // is midnight, so an item closed later on the to day fails
                                // before(to) but passes isSame and is still counted. Items without
                                // a close date are skipped.
                                if (date != null && (date.after(from)||isSame(date,from)) && (date.before(to)||isSame(date,to))) {
                                    BigDecimal amount = itemStatEntityList.get(i).getAmount();
                                    itemStatEntityList.get(i).setAmount(amount.add(b.getAmount()));
                                    BigDecimal price = itemStatEntityList.get(i).getPrice();
                                    price = price.add(TransactionUtils.getSumOfItemFormattedBD(b));
                                    itemStatEntityList.get(i).setPrice(price);
                                }
                                break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        sortList();
        // forAdapter now refers to the same object as itemStatEntityList, and setListView filters
        // that shared list in place.
        this.forAdapter = itemStatEntityList;
        setListView();
    }

    /**
     * Compares only the local year, month and day fields, so two moments on the same calendar day
     * match whatever their times.
     */
    private boolean isSame(Date one, Date sec) {
        int y1 = one.getYear();
        int y2 = sec.getYear();
        int m1 = one.getMonth();
        int m2 = sec.getMonth();
        int d1 = one.getDate();
        int d2 = sec.getDate();
        return ((y1 == y2) && (m1 == m2) && (d1 == d2));
    }

    @Override
    public void onAPICallRespond(@NonNull APICallTask task, @NonNull ResponseStatus status, @Nullable Response<?> unknownTypeResponse) {
        Response<EmailEntity> response;
        // Only email requests are handled, with an unchecked cast of the response; finishTask runs
        // for every task so the manager can release it.
        if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
            response = (Response<EmailEntity>) unknownTypeResponse;
            handleEmailResponse(response, task, status);
        }
        mAPICallManager.finishTask(task);
    }

    @Override
    public void onAPICallFail(@NonNull APICallTask task, @NonNull ResponseStatus status, @Nullable Exception exception) {

    }

    /**
     * On error the status and error details are logged and the server message is shown; on success
     * a confirmation appears only when the response object exists and its ok flag is true.
     */
    private void handleEmailResponse(Response<EmailEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
            EmailEntity emailEntity = response.getResponseObject();
            if (emailEntity != null) {
                if (emailEntity.getOk()) {
                    Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
