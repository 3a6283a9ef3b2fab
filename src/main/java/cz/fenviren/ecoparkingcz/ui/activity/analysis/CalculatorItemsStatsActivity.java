/*
 * Shows per-item sales statistics for the calculator bills. On creation it builds one stat row per
 * stored price-list macro plus a catch-all row with id -1, and adds each bill item to the row
 * whose id matches. The rows are then sorted by amount in descending order, and the rows with a
 * non-zero amount or half-price go to a ListView along with a grand total. The from and to buttons
 * open a date picker whose result arrives in onDateSet, which rebuilds the same tallies through
 * betweenDates for bills in the chosen range; a long press resets that bound to the current
 * moment. The email button either opens a mail chooser or posts the same HTML report to an API,
 * whose answer comes back through onAPICallRespond.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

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
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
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

public class CalculatorItemsStatsActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, APICallListener {
    Button from;
    Button to;
    /**
     * The year argument is an offset from 1900 and months count from zero, so this is 1 February
     * 1900; the from button's click handler compares against this exact value to decide whether to
     * open the picker on today.
     */
    Date dateFrom = new Date(0, 1, 1);
    Date dateTo = new Date();
    /**
     * Set by whichever date button opened the picker and read by onDateSet to decide which bound
     * the picked date replaces; being static, it is shared by every instance of this activity.
     */
    static boolean fromB;
    /**
     * Bills being tallied: every bill on creation, then only the bills returned for the chosen
     * date range once betweenDates has run.
     */
    List<CalculatorBill> billItemList = new ArrayList<>();
    /**
     * One working row per price-list macro plus the catch-all row; rebuilt from scratch on every
     * recount so amounts never carry over between ranges.
     */
    List<ItemStatEntity> itemStatEntityList = new ArrayList<>();
    /**
     * Rows actually shown and reported; setListView narrows it to rows with a non-zero amount or
     * half-price, and getBudy iterates it for the email.
     */
    List<ItemStatEntity> forAdapter = new ArrayList<>();
    /**
     * Loaded once when the activity object is constructed; later recounts reuse this snapshot
     * rather than reading storage again.
     */
    List<CalculatorMacro> priceListItemList = AppStorage.CalculatorMacroHandler.getAll();
    ListView scrollView;
    TextView totalekPrice;
    /**
     * Sum of the price of every row, recomputed by setListView and used by both the on-screen
     * total and the email heading.
     */
    BigDecimal totalPrice;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme codes 2 to 5 pick a matching style and any other value falls back to the default;
        // applied before setContentView so the layout inflates with it.
        switch (PrefUtils.getTheme()) {
            case 3:
                setTheme(R.style.PreferencesThemeFresh);
                break;
            case 4:
                setTheme(R.style.PreferencesThemeCoffe);
                break;
            case 5:
                setTheme(R.style.PreferencesThemeLady);
                break;
            case 2:
                setTheme(R.style.PreferencesThemeAwis);
                break;
            default:
                setTheme(R.style.PreferencesTheme);
                break;
        }

        // Button labels use zero-padded day and month, while labels set later in onDateSet are not
        // padded.
        final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        setContentView(R.layout.stat_item_scrollview);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final ActionBar actionBar = getSupportActionBar();
        // Any exception from configuring the action bar is swallowed, so the screen still opens
        // with a partly configured bar.
        try {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.new_0017);
            actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            actionBar.setSubtitle(" " + App.getStr(R.string.show_sells_of_items));
        } catch (Exception e) {
        }
        scrollView = (ListView) findViewById(R.id.stats_item_scrollview);
        totalekPrice = (TextView) findViewById(R.id.total_price);

        Button stat = (Button) findViewById(R.id.stat_item_email);
        stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the stored report address is exactly a single space, the report goes
                // through whatever mail app the user picks; any other value is taken as the
                // recipient and sent through the API instead.
                if(PrefUtils.getSendEmailStatEmail().equals(" ")) {
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    // The subject reads the current button labels, which exist by the time a click
                    // can arrive because they are assigned later in this same method.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.item_report) + " " + from.getText() + " - " + to.getText());
                    emailIntent.putExtra(Intent.EXTRA_TEXT, getBudy());
                    try {
                        startActivity(Intent.createChooser(emailIntent, App.getStr(R.string.item_report)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(App.getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // Sends the report through the network API; nothing happens at all when the
                    // device is offline.
                    printShift();
                }
            }
        });

        // The first tally covers every bill the storage returns here, not a date range; a null
        // result leaves the list empty.
        List<CalculatorBill> tmp = AppStorage.CalculatorHandler.getAllBillWithStorno();
        if (tmp != null)
            billItemList.addAll(tmp);

        // Every macro starts at zero for amount, price and half-price, and keeps its own total as
        // the unit price used to derive amounts.
        if (priceListItemList != null)
            for (CalculatorMacro item : priceListItemList) {
                ItemStatEntity entity = new ItemStatEntity();
                entity.setName(item.getNote());
                entity.setPriceListItemId(item.getId());
                entity.setHalfPrice(BigDecimal.ZERO);
                entity.setPrice(BigDecimal.ZERO);
                entity.setOriPrice(item.getTotal());
                entity.setAmountDepend(item.isDependAmount());
                entity.setAmount(BigDecimal.ZERO);

                itemStatEntityList.add(entity);
            }
        // Catch-all row with id -1 and unit price zero; bill items stored with item id -1 are
        // counted here, and items whose id matches no row are not counted anywhere.
        ItemStatEntity noNoteEntity = new ItemStatEntity();
        noNoteEntity.setName(App.getStr(R.string.no_note));
        noNoteEntity.setHalfPrice(BigDecimal.ZERO);
        noNoteEntity.setPrice(BigDecimal.ZERO);
        noNoteEntity.setAmount(BigDecimal.ZERO);
        noNoteEntity.setAmountDepend(false);
        noNoteEntity.setOriPrice(BigDecimal.ZERO);
        noNoteEntity.setPriceListItemId(-1);
        itemStatEntityList.add(noNoteEntity);

        // For each bill item, the rows are scanned linearly and the first row with the same id
        // receives the item's count and money.
        for (CalculatorBill calculatorBill : billItemList) {
            List<CalculatorBillItems> calculatorBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(calculatorBill);
            if (calculatorBillItems != null)
                for (CalculatorBillItems billItems : calculatorBillItems) {
                    for (int i = 0; i < itemStatEntityList.size(); i++) {
                        try {
                            if (billItems.getIdItem() == itemStatEntityList.get(i).getPriceListItemId()) {
                                BigDecimal value = itemStatEntityList.get(i).getAmount();
                                // For amount-dependent rows the count is the item total divided by
                                // the unit price, so a total of 150 with a unit price of 50 adds
                                // 3; other rows add 1 per bill item.
                                if (itemStatEntityList.get(i).isAmountDepend()) {
                                    BigDecimal divisor = itemStatEntityList.get(i).getOriPrice();

                                    // BigDecimal.divide without a rounding mode throws when the
                                    // divisor is zero or the quotient never terminates, as 100
                                    // divided by 30 does; the catch below then skips that row
                                    // without updating it.
                                    BigDecimal quotient = billItems.getTotal().divide(divisor);
                                    itemStatEntityList.get(i).setAmount(value.add(quotient));
                                } else {
                                    itemStatEntityList.get(i).setAmount(value.add(BigDecimal.ONE));
                                }

                                BigDecimal price = itemStatEntityList.get(i).getPrice();

                                // Bills flagged as other currency are converted with the stored
                                // rate, so a total of 10 at rate 25 adds 250, while ordinary bills
                                // add their total unchanged.
                                if (calculatorBill.isOtherCurrency()) {
                                    price = price.add(billItems.getTotal().multiply(PrefUtils.getOtherCurrencyRate()));
                                } else {
                                    price = price.add(billItems.getTotal());
                                }

                                itemStatEntityList.get(i).setPrice(price);
                                // Stops at the first matching row so an item is never counted
                                // twice.
                                break;
                            }
                        } catch (Exception e) {
                            // items that cannot be counted are skipped
                        }
                    }
                }
        }
        // Sorting happens before the copy so the shown list is already ordered by amount, highest
        // first.
        sortList();
        forAdapter.addAll(itemStatEntityList);

        // Computes the total, drops the empty rows and attaches the adapter; it must run after the
        // list views have been looked up above.
        setListView();

        from = (Button) findViewById(R.id.stat_item_from);

        // Starts at the 1900 value, which marks that no lower bound has been chosen yet.
        from.setText(format.format(dateFrom));

        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // Records that the next picked date belongs to the lower bound.
                fromB = true;
                DatePickerDialog dpd;
                // While the lower bound is still the 1900 value, the picker opens on today;
                // otherwise it opens on the chosen date, adding 1900 back to the offset year.
                if (new Date(0, 1, 1).equals(dateFrom))
                    dpd = DatePickerDialog.newInstance(
                            CalculatorItemsStatsActivity.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                else
                    dpd = DatePickerDialog.newInstance(
                            CalculatorItemsStatsActivity.this,
                            dateFrom.getYear() + 1900,
                            dateFrom.getMonth(),
                            dateFrom.getDate()
                    );

                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.setAccentColor(Color.parseColor("#261CA8"));
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        from.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press moves the lower bound to the current moment and recounts at once,
                // without opening the picker.
                dateFrom = new Date();
                betweenDates(dateFrom, dateTo);
                return true;
            }
        });

        to = (Button) findViewById(R.id.stat_item_to);

        to.setText(format.format(dateTo));

        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                // Records that the next picked date belongs to the upper bound.
                fromB = false;
                DatePickerDialog dpd;
                if (new Date().equals(dateTo))
                    dpd = DatePickerDialog.newInstance(
                            CalculatorItemsStatsActivity.this,
                            now.get(Calendar.YEAR),
                            now.get(Calendar.MONTH),
                            now.get(Calendar.DAY_OF_MONTH)
                    );
                else
                    dpd = DatePickerDialog.newInstance(
                            CalculatorItemsStatsActivity.this,
                            dateTo.getYear() + 1900,
                            dateTo.getMonth(),
                            dateTo.getDate()
                    );

                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.setAccentColor(Color.parseColor("#261CA8"));
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        to.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press moves the upper bound to the current moment and recounts at once.
                dateTo = new Date();
                betweenDates(dateFrom, dateTo);
                return true;
            }
        });

        // Button backgrounds follow the same theme codes as the style chosen at the start, so the
        // two switches must be kept in step.
        switch (PrefUtils.getTheme()) {
            case 3:
                stat.setBackgroundResource(R.drawable.fresh_button_selector);
                from.setBackgroundResource(R.drawable.fresh_button_selector);
                to.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            case 4:
                stat.setBackgroundResource(R.drawable.coffe_button_selector);
                from.setBackgroundResource(R.drawable.coffe_button_selector);
                to.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                stat.setBackgroundResource(R.drawable.lady_button_selector);
                from.setBackgroundResource(R.drawable.lady_button_selector);
                to.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            case 2:
                stat.setBackgroundResource(R.drawable.awis_button_selector);
                from.setBackgroundResource(R.drawable.awis_button_selector);
                to.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            default:
                stat.setBackgroundResource(R.drawable.blue_button_selector);
                from.setBackgroundResource(R.drawable.blue_button_selector);
                to.setBackgroundResource(R.drawable.blue_button_selector);
                break;
        }

        // Column header row placed above the list; if addHeaderView throws, the error is ignored
        // and the list stays without a header.
        View header = getLayoutInflater().inflate(R.layout.header_cal_items_sell, null);


        try {
            scrollView.addHeaderView(header);
        } catch (Exception e) {
        }
    }

    private void printShift(){
        // Only runs when the network check passes; there is no fallback or message when offline.
        if (NetworkingUtils.INSTANCE.isOnline()) {

            APICallManager apiCallManager = new APICallManager();
            // Time of sending, formatted to the second and passed along with the request.
            String sentAt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
            // The result arrives asynchronously in onAPICallRespond or onAPICallFail, because this
            // activity is registered as the listener.
            apiCallManager.executeTask(new PostEmailRequest(
                    "reports@sender.example",
                    getString(R.string.item_report) + " " + from.getText() + " - " + to.getText(),
                    PrefUtils.getSendEmailStatEmail(),
                    sentAt,
                    getBudy()
            ), this);

        }
    }

    /**
     * Builds an HTML page with a table: a heading with the date range, a heading with the grand
     * total, a column-title row, then one row per shown entry with name, amount and converted
     * price. It relies on totalPrice having been set by setListView.
     */
    private String getBudy() {
        StringBuilder budy = new StringBuilder();
        budy.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head><meta org.apache.http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"></head><body style=\"background-color:#ffffff;color:#000000\">");
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        budy.append("<table style=\"width:100%\">");
        budy.append("<tr>");
        budy.append("<td colspan = 3>");
        budy.append("<h1 style='text-align:center'>");
        budy.append(format.format(dateFrom));
        budy.append(" - ");
        budy.append(format.format(dateTo));
        budy.append("</h1>");
        budy.append("</td>");
        budy.append("</tr>");
        budy.append("<tr>");
        budy.append("<td colspan = 3>");
        budy.append("<h2 style='text-align:center'>");
        budy.append(App.getStr(R.string.total_price));
        budy.append(BillingUtils.convert(totalPrice));
        budy.append("</h2>");
        budy.append("</td>");
        budy.append("</tr>");
        budy.append("<tr>");
        budy.append("<td>");
        budy.append(App.getStr(R.string.na_of_product));
        budy.append("</td>");
        budy.append("<td>");
        budy.append(App.getStr(R.string.amount));
        budy.append("</td>");
        budy.append("<td>");
        budy.append(App.getStr(R.string.total_price));
        budy.append("</td>");
        budy.append("</tr>");


        // Uses the filtered and sorted rows, so the email matches what the list shows.
        for (ItemStatEntity itemStatEntity : forAdapter) {
            budy.append("<tr>");
            budy.append("<td>");
            budy.append(itemStatEntity.getName());
            budy.append("</td>");
            budy.append("<td>");
            budy.append(itemStatEntity.getAmount());
            budy.append("</td>");
            budy.append("<td>");
            budy.append(BillingUtils.convert(itemStatEntity.getPrice()));
            budy.append("</td>");
            budy.append("</tr>");
        }
        budy.append("</table>");

        return budy.toString();
    }

    /**
     * Orders the rows by amount from highest to lowest: the comparator sorts ascending by double
     * value and the reverse flips it, so amounts 2, 7, 0 end up as 7, 2, 0.
     */
    private void sortList() {
        Collections.sort(itemStatEntityList, new Comparator<ItemStatEntity>() {
            @Override
            public int compare(ItemStatEntity itemStatEntity, ItemStatEntity t1) {
                return Double.compare(itemStatEntity.getAmount().doubleValue(), t1.getAmount().doubleValue());
            }
        });
        // Reversing also flips the order of rows with equal amounts relative to their order after
        // the stable sort.
        Collections.reverse(itemStatEntityList);
    }

    /**
     * Sums all rows into totalPrice, then keeps in forAdapter only the rows whose amount and
     * half-price are both non-null and at least one of which differs from zero, and shows them.
     */
    private void setListView() {
        totalPrice = BigDecimal.ZERO;

        List<ItemStatEntity> delete = new ArrayList<>();
        // The total is taken before filtering, so it also covers rows removed below.
        for (ItemStatEntity itemStatEntity : forAdapter) {
            totalPrice = totalPrice.add(itemStatEntity.getPrice());
        }

        // A row with a null amount or half-price is dropped, as is a row where both are zero.
        for (ItemStatEntity itemStatEntity : forAdapter) {
            if (itemStatEntity.getAmount() != null && itemStatEntity.getHalfPrice() != null
                    && (!itemStatEntity.getAmount().equals(BigDecimal.ZERO) || !itemStatEntity.getHalfPrice().equals(BigDecimal.ZERO)))
                delete.add(itemStatEntity);
        }

        // When forAdapter is the same list object as itemStatEntityList, as after betweenDates,
        // clearing here empties both and the refill trims itemStatEntityList as well.
        forAdapter.clear();
        forAdapter.addAll(delete);

        // A new adapter is created on every call rather than refreshing the old one.
        scrollView.setAdapter(new StatsItemAdapter(this, forAdapter));
        totalekPrice.setText(BillingUtils.convert(totalPrice));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item, including the home arrow, goes back.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                this.onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The picker's month is zero-based, hence the plus one in the label.
        if (fromB) {
            from.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // The lower bound starts at midnight of the picked day.
            dateFrom = new Date(year - 1900, monthOfYear, dayOfMonth, 0, 0, 0);
        } else {
            to.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
            // The upper bound ends at 23:59:59 so that bills from the whole picked day fall inside
            // the range.
            dateTo = new Date(year - 1900, monthOfYear, dayOfMonth, 23, 59, 59);
        }

        // Each picked date triggers a full recount with both current bounds.
        betweenDates(dateFrom, dateTo);
    }

    /**
     * Repeats the creation-time tally, but only for bills that storage returns for the two dates,
     * then sorts, filters and shows the result. If storage returns null, every row stays at zero
     * and the list becomes empty.
     */
    private void betweenDates(Date from, Date to) {
        itemStatEntityList.clear();
        forAdapter.clear();

        if (priceListItemList != null)
            for (CalculatorMacro item : priceListItemList) {
                ItemStatEntity entity = new ItemStatEntity();
                entity.setName(item.getNote());
                entity.setPriceListItemId(item.getId());
                entity.setHalfPrice(BigDecimal.ZERO);
                entity.setPrice(BigDecimal.ZERO);
                entity.setOriPrice(item.getTotal());
                entity.setAmountDepend(item.isDependAmount());
                entity.setAmount(BigDecimal.ZERO);

                itemStatEntityList.add(entity);
            }
        ItemStatEntity noNoteEntity = new ItemStatEntity();
        noNoteEntity.setName(App.getStr(R.string.no_note));
        noNoteEntity.setHalfPrice(BigDecimal.ZERO);
        noNoteEntity.setPrice(BigDecimal.ZERO);
        noNoteEntity.setAmount(BigDecimal.ZERO);
        noNoteEntity.setAmountDepend(false);
        noNoteEntity.setOriPrice(BigDecimal.ZERO);
        noNoteEntity.setPriceListItemId(-1);
        itemStatEntityList.add(noNoteEntity);

        // Replaces the bill list; a null result skips the loop entirely.
        billItemList = AppStorage.CalculatorHandler.getAllBillByDates(from, to);
        if (billItemList != null) {
            for (CalculatorBill calculatorBill : billItemList) {
                List<CalculatorBillItems> calculatorBillItems = AppStorage.CalculatorHandler.getAllBillItemsByBill(calculatorBill);
                if (calculatorBillItems != null)
                    for (CalculatorBillItems billItems : calculatorBillItems) {
                        for (int i = 0; i < itemStatEntityList.size(); i++) {
                            try {
                                if (billItems.getIdItem() == itemStatEntityList.get(i).getPriceListItemId()) {
                                    BigDecimal value = itemStatEntityList.get(i).getAmount();
                                    if (itemStatEntityList.get(i).isAmountDepend()) {
                                        BigDecimal divisor = itemStatEntityList.get(i).getOriPrice();

                                        BigDecimal quotient = billItems.getTotal().divide(divisor);
                                        itemStatEntityList.get(i).setAmount(value.add(quotient));
                                    } else {
                                        itemStatEntityList.get(i).setAmount(value.add(BigDecimal.ONE));
                                    }

                                    BigDecimal price = itemStatEntityList.get(i).getPrice();

                                    if (calculatorBill.isOtherCurrency()) {
                                        price = price.add(billItems.getTotal().multiply(PrefUtils.getOtherCurrencyRate()));
                                    } else {
                                        price = price.add(billItems.getTotal());
                                    }

                                    itemStatEntityList.get(i).setPrice(price);
                                    break;
                                }
                            } catch (Exception e) {
                                // items that cannot be counted are skipped
                            }
                        }
                    }

            }
        }

        sortList();
        // Aliases the working list instead of copying it, so from here on both fields refer to the
        // same object.
        forAdapter = itemStatEntityList;
        setListView();
    }

    @Override
    public void onAPICallRespond(APICallTask call, ResponseStatus status, Response<?> responseObject) {
        // Only email requests are handled; responses to other request types are ignored. The cast
        // is unchecked and depends on email requests always producing an email response.
        if (call.getRequest().getClass().equals(PostEmailRequest.class)) {
            handleEmailResponse((Response<EmailEntity>) responseObject, call, status);
            return;
        }
    }

    /**
     * Handles email response.
     *
     * @param responseObject response object
     * @param call           task call
     * @param status         response status
     */
    private void handleEmailResponse(Response<EmailEntity> responseObject, APICallTask call, ResponseStatus status) {
        // On an error response, the status and error details are logged and the server's error
        // message is shown to the user.
        if (responseObject.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / "
                    + responseObject.getErrorType() + " / " + responseObject.getErrorMessage());
            Toast.makeText(App.getContext(), responseObject.getErrorMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        if (call.getRequest().getClass().equals(PostEmailRequest.class)) {
            EmailEntity response = responseObject.getResponseObject();
            if (response != null) {
                // The success message is shown only when the response body is present and reports
                // ok; otherwise nothing is shown.
                if (response.getOk()){
                    Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
                }
            }
        }


    }

    @Override
    public void onAPICallFail(APICallTask call, ResponseStatus status, Exception exception) {

    }
}
