/*
 * Shows parking statistics for a chosen date range. onCreate sets a default range of the last 30
 * days, loads the matching bills from AppStorage.StatHandler and hands them to makeAdapterList.
 * That method fills the RecyclerView, computes the totals on a background thread and then writes
 * them to the summary TextViews on the UI thread. The date buttons (through onDateSet) and the
 * filter dialog reload listOfBills with the current range, the enabled price list item ids and the
 * resident flag, then call makeAdapterList again. The email button builds an HTML report from
 * listOfBills and from the text already shown in the summary views, and sends it through
 * APICallManager; the reply comes back in onAPICallRespond or onAPICallFail.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ListOfCardsEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.BillingEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ResidentEntranceEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.Parking.ParkingStatcAdapter;
import cz.fenviren.ecoparkingcz.ui.listener.RecyclerTouchListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is its own DatePickerDialog and APICallListener, so both picked dates and email
 * responses are delivered back to this instance.
 */
public class ParkingStatcActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, APICallListener  {
    private RecyclerView recyclerView;
    /**
     * Summary views filled by the runnable that makeAdapterList posts to the UI thread; getBody
     * later reads their text back into the report, so they must hold finished values before an
     * email is built.
     */
    private TextView totalRezident, totalTimeView,totalPrice,totalPenalty,totalCash,totalCard,totalVIP,totalFree;
    /**
     * Static, so it is shared by every instance. getBody writes the resident card table only when
     * this is non-null; its entries have the shape built by makeListOfCards.
     */
    static private List<ListOfCardsEntity> listOfCards;
    private List<BillingEntity> listOfBills;
    /**
     * Assigned in onCreate and used as the dialog context; sendEmail casts it back to
     * ParkingStatcActivity to act as the API listener.
     */
    private static Context context;
    /**
     * Thirty days in milliseconds. The cast makes the product a long: 30*24*60*60*1000 =
     * 2,592,000,000, which is above the int maximum of 2,147,483,647 and would overflow in int
     * arithmetic.
     */
    private static long mounth = (long) 30*24*60*60*1000;
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    /**
     * Set by whichever date button opened the picker; onDateSet reads it to decide whether the
     * lower or the upper bound is replaced.
     */
    private static boolean isItFrom = true;
    public static APICallManager mAPICallManager;
    /**
     * odDate is the lower bound and doDate the upper bound that every getBillsBetweenDates call
     * receives.
     */
    private Date odDate,doDate;
    private Button doButton,odButton;
    /**
     * Index 0 holds a null placeholder for the resident row, and index i > 0 is the price list
     * item shown at row i of the filter ListView.
     */
    List<PriceListItem> priceItemsFilter = new ArrayList<>();
    /**
     * Maps a price list item id to whether it is included; getFilterIds turns the true entries
     * into the id list for the query.
     */
    Map<Integer,Boolean> priceItemsFilterIds = new HashMap<>();
    /**
     * Mirrors filter row 0 and is passed to the query separately from the id list.
     */
    boolean filterResident = true;
    private ListView lv;
    /**
     * The most recent statistics thread; each makeAdapterList call replaces it with a new one.
     */
    Thread priceCount = null;
    /**
     * These accumulators are reset and filled by the statistics thread and then read by the
     * runnable it posts to the UI thread. total sums the prices of non-resident, non-VIP bills.
     */
    BigDecimal total = BigDecimal.ZERO;
    /**
     * count is the number of resident bills (idZam non-zero); countN is the number of non-resident
     * bills that have an end time.
     */
    int count = 0;
    int countN = 0;
    long totalTimeRezident = 0;
    long totalTime = 0;
    int vip = 0;
    double cash = 0;
    double card = 0;
    int free = 0;
    /**
     * hours and minute hold the average resident stay; hours2 and minute2 hold the average
     * non-resident stay.
     */
    long hours =0;
    long minute = 0;
    long hours2 =0;
    long minute2 = 0;
    int penalty = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_stac_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar navigation icon and the home menu item both lead to onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();


        if (actionBar != null)
        {
            actionBar.setTitle(getString(R.string.statistic));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }


        // The default range ends now and starts 30 days earlier, moved to midnight with the Date
        // setters.
        doDate = new Date();
        odDate = new Date(doDate.getTime() - mounth);
        odDate.setHours(0);
        odDate.setMinutes(0);
        odDate.setSeconds(0);




        context = this;
        recyclerView = findViewById(R.id.recyclerView);
        totalRezident = findViewById(R.id.totalRezident);
        totalTimeView =  findViewById(R.id.totalTime);
        totalPrice = findViewById(R.id.totalPrice);
        totalPenalty = findViewById(R.id.totalPenalty);
        totalCash = findViewById(R.id.totalCash);
        totalCard = findViewById(R.id.totalCard);
        totalVIP = findViewById(R.id.totalVIP);
        totalFree = findViewById(R.id.totalFree);
        odButton = (Button) findViewById(R.id.od);
        odButton.setText(sdf.format(odDate));
        doButton = (Button) findViewById(R.id.doTime);
        doButton.setText(sdf.format(doDate));



        // Position 0 stands for the resident row, the price list items follow it
        priceItemsFilter = AppStorage.PriceListItemHandler.getAllItems(1);
        priceItemsFilter.add(0,null);
        // The -1 entry keeps its true value. Clicks on filter row 0 change filterResident, not
        // this entry.
        priceItemsFilterIds.put(-1,true);

        // Every loaded item starts out enabled. Index 0 is skipped because it holds the null
        // placeholder.
        for (int i =0; i < priceItemsFilter.size() ;i++)
        {
            if (i >  0)
            {
                priceItemsFilterIds.put(priceItemsFilter.get(i).getId(),true);
            }
        }

        Log.d("SIZE", "" + priceItemsFilterIds.size());

        final Button email = findViewById(R.id.email);
        email.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is prefilled with the stored address. Confirming saves the trimmed
                // input first, because sendEmail reads the recipient back through
                // PrefUtils.getMyEmail.
                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.email_send_to)
                        .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                        .input("", PrefUtils.getMyEmail(), false,
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        PrefUtils.setMyEmail(input.toString().trim());
                                        sendEmail(listOfBills);
                                    }
                                })
                        .positiveText(R.string.ok)
                        .show();

            }
        });
        odButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set before the picker is shown so that onDateSet knows this pick replaces the
                // lower bound.
                isItFrom = true;
                // Date stores years since 1900, so 1900 is added to give the picker a full year.
                // The month is zero-based on both sides and is passed through unchanged.
                DatePickerDialog dpd = DatePickerDialog.newInstance(ParkingStatcActivity.this, odDate.getYear()+1900, odDate.getMonth(), odDate.getDate());
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        doButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isItFrom = false;
                DatePickerDialog dpd = DatePickerDialog.newInstance(ParkingStatcActivity.this, doDate.getYear()+1900, doDate.getMonth(), doDate.getDate());
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // The first load uses the default range, every item enabled and residents included.
        listOfBills = AppStorage.StatHandler.getBillsBetweenDates(odDate,doDate, getFilterIds(priceItemsFilterIds),filterResident);

        makeAdapterList(listOfBills);




        // Tapping a row opens a detail dialog for the bill at the same position in listOfBills,
        // which is the list the adapter was built from.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.customer)
                        .customView(R.layout.dialog_statistics_detail, true)
                        .positiveText(R.string.ok)
                        .positiveColor(getResources().getColor(R.color.black))
                        .onPositive((dialog2, which) -> {
                            dialog2.dismiss();
                        })
                        .show();

                                // Start and end are formatted with the locale's short date and
                                // time style.
                                TextView timestart = (TextView) dialog.findViewById(R.id.start_of_parking);
                                timestart.setText(DateFormat.getDateTimeInstance(
                                        SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                                        .format(listOfBills.get(position).getStart()));

                                TextView timeEnd = (TextView) dialog.findViewById(R.id.end_of_parking);
                                timeEnd.setText(DateFormat.getDateTimeInstance(
                                        SimpleDateFormat.SHORT, SimpleDateFormat.SHORT)
                                        .format(listOfBills.get(position).getEnd()));

                                TextView type = (TextView) dialog.findViewById(R.id.customer_type);
                                type.setText(getCarTypeAsString(listOfBills.get(position).getType()));

                                TextView penalty = (TextView) dialog.findViewById(R.id.penalty);
                                penalty.setText((listOfBills.get(position).getPenalty()?getString(R.string.yes):getString(R.string.no)));

                                TextView payment = (TextView) dialog.findViewById(R.id.payment_method);
                                payment.setText(getPaymentTypeAsString(listOfBills.get(position).getPayment()));

                                TextView totalPrice = (TextView) dialog.findViewById(R.id.price_total);
                                totalPrice.setText(String.valueOf(BillingUtils.convert3(new BigDecimal(listOfBills.get(position).getPrice()), false)));


                                // The price list item id chooses where the VAT comes from. 0 marks
                                // a resident and shows zero VAT and base; -1 passes a fixed 21 to
                                // VAT.calculateVat; any other id uses that item's stored VAT. The
                                // base is always the price minus the VAT.
                                if(listOfBills.get(position).getPriceListItem() != (0))
                                {
                                    if(listOfBills.get(position).getPriceListItem() == -1)
                                    {
                                        // The fixed 21 takes the argument slot that the other
                                        // branch fills with the item's getVat().
                                        BigDecimal vat = VAT.calculateVat(new BigDecimal(21), new BigDecimal(listOfBills.get(position).getPrice()));
                                        BigDecimal base = new BigDecimal(listOfBills.get(position).getPrice()).subtract(vat);
                                        base.setScale(2, PrefUtils.getRoundingModeSec());

                                        TextView vatView = (TextView) dialog.findViewById(R.id.price_vat);
                                        vatView.setText(String.valueOf(BillingUtils.convert3(vat, false)));

                                        TextView basePriceView = (TextView) dialog.findViewById(R.id.price_base);
                                        basePriceView.setText(String.valueOf(BillingUtils.convert3(base, false)));
                                    }
                                    else
                                    {
                                        // Looks up the bill's price list item by id to get its
                                        // VAT.
                                        BigDecimal vat = VAT.calculateVat(new BigDecimal(AppStorage.PriceListItemHandler.getItem(listOfBills.get(position).getPriceListItem()).getVat()), new BigDecimal(listOfBills.get(position).getPrice()));
                                        BigDecimal base = new BigDecimal(listOfBills.get(position).getPrice()).subtract(vat);
                                        base.setScale(2, PrefUtils.getRoundingModeSec());
                                        TextView vatView = (TextView) dialog.findViewById(R.id.price_vat);
                                        vatView.setText(String.valueOf(BillingUtils.convert3(vat, false)));

                                        TextView basePriceView = (TextView) dialog.findViewById(R.id.price_base);
                                        basePriceView.setText(String.valueOf(BillingUtils.convert3(base, false)));
                                    }
                                }
                                else
                                {
                                        TextView vatView = (TextView) dialog.findViewById(R.id.price_vat);
                                        vatView.setText(String.valueOf(BillingUtils.convert3(new BigDecimal(0), false)));

                                        TextView basePriceView = (TextView) dialog.findViewById(R.id.price_base);
                                        basePriceView.setText(String.valueOf(BillingUtils.convert3(new BigDecimal(0), false)));

                                        // Replaces the text set by getCarTypeAsString above, so
                                        // resident bills show as resident whatever their type
                                        // code.
                                        TextView customerType = (TextView) dialog.findViewById(R.id.customer_type);
                                        customerType.setText(getString(R.string.rezident));
                                }

                                TextView subscription = (TextView) dialog.findViewById(R.id.subscription);
                                subscription.setText(getPaymentSubscriptionText(listOfBills.get(position).getPaymentSubscription()));

                                // The same three cases decide the price list item row: it is
                                // hidden for 0, shows the generic customer label for -1 and shows
                                // the item's screen name otherwise.
                                if(listOfBills.get(position).getPriceListItem() == (0))
                                {
                                    dialog.findViewById(R.id.priceListItemLayout).setVisibility(View.GONE);
                                } else if (listOfBills.get(position).getPriceListItem() == (-1))
                                {
                                    TextView cennikItem = (TextView) dialog.findViewById(R.id.priceListItem);
                                    cennikItem.setText(getString(R.string.customer));
                                }
                                else {
                                    TextView cennikItem = (TextView) dialog.findViewById(R.id.priceListItem);
                                    cennikItem.setText(AppStorage.PriceListItemHandler.getItem(listOfBills.get(position).getPriceListItem()).getNameOnScreen());
                                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter item opens the dialog and home goes back; any other item returns false and is
        // left unhandled.
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilterDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
    /**
     * Builds labels parallel to priceItemsFilter: position 0 is the resident label, then the item
     * names with the null placeholder at index 0 skipped. For example, [null, A, B] becomes
     * [resident, A, B], so label i always names priceItemsFilter.get(i).
     */
    private List<String> priceItemsToArray(List<PriceListItem> priceItems)
    {
        List<String> out = new ArrayList<>();
        out.add(getString(R.string.rezident));
        for (int i =0; i < priceItems.size() ;i++)
        {
            if (i >  0)
                out.add(priceItems.get(i).getNameOnScreen());
        }
        return out;
    }
    /**
     * Each click in the list writes straight into priceItemsFilterIds or filterResident, so Cancel
     * only closes the dialog and keeps those changes. OK reloads listOfBills with the current
     * state and rebuilds both the list and the statistics.
     */
    private void showFilterDialog()
    {
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_stats_filter_title)
                .customView(R.layout.dialog_statistics_filter, false)
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        listOfBills = AppStorage.StatHandler.getBillsBetweenDates(odDate,doDate, getFilterIds(priceItemsFilterIds),filterResident);
                        Log.d("TTEEE", "" + listOfBills.size());
                        makeAdapterList(listOfBills);

                    }
                })
                .show();
        lv = (ListView) dialog.findViewById(R.id.listView);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, priceItemsToArray(priceItemsFilter)) );

        // Restores the checked state: row 0 from filterResident and the other rows from the id
        // map.
        for (int i = 0; i < priceItemsFilterIds.size();i++)
        {
            if (i >  0) {
                boolean bol = true;
                try {
                    // map.get returns a Boolean. For an id missing from the map, unboxing null
                    // throws a NullPointerException, which is caught, so the row stays checked
                    // (true).
                    bol = priceItemsFilterIds.get(priceItemsFilter.get(i).getId());
                } catch (NullPointerException e)
                {
                    e.printStackTrace();
                }

                lv.setItemChecked(i, bol);
            }
            else
            {
                lv.setItemChecked(i,filterResident);
            }
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A position above 0 maps to the price list item at the same index in
                // priceItemsFilter.
                if (position> 0) {


                    if(lv.isItemChecked(position)) {
                        priceItemsFilterIds.put(priceItemsFilter.get(position).getId(),true);

                    }  else {
                        priceItemsFilterIds.put(priceItemsFilter.get(position).getId(),false);
                    };
                }
                else
                {
                    filterResident = lv.isItemChecked(position);
                }
            }
        });
    }

    /**
     * Codes 0, 1 and 2 map to their labels; any other code gives an empty string.
     */
    private String getPaymentSubscriptionText(int paymentSubscriptionType)
    {
        switch (paymentSubscriptionType)
        {
            case 0:
                return getString(R.string.subscription_none);
            case 1:
                return getString(R.string.subscription_prepaid);
            case 2:
                return getString(R.string.subscription_paid);
            default:
                return "";
        }
    }

    /**
     * A new APICallManager is created on each call, with this activity as the listener. The
     * subject is the mail header plus the range as "dd.MM.yyyy - dd.MM.yyyy", and the body comes
     * from getBody. The toast and the last-send date follow executeTask at once, before any reply;
     * the actual outcome is reported later by onAPICallRespond or onAPICallFail.
     */
    private void sendEmail(List<BillingEntity> items)
    {
        mAPICallManager = new APICallManager();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String duration = sdf.format(odDate) + " - " + sdf.format(doDate);
        PostEmailRequest request = new PostEmailRequest("parking@sender.example", "Parking",
                PrefUtils.getMyEmail(), getResources().getString(R.string.mail_header) + " " + duration, getBody(duration));
        mAPICallManager.executeTask(request, (ParkingStatcActivity) context);
        // Records today's date in the same dd.MM.yyyy format.
        PrefUtils.setLastEmailSend(sdf.format(new Date()));
        Toast.makeText(this, getResources().getString(R.string.email_sent),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Turns each resident entrance into a card row holding the card, its unfinished visits, its
     * visit count and its total time as hh:mm. The duration in milliseconds is cut down to whole
     * minutes and split into hours and leftover minutes, each padded to two digits. For example,
     * 5,400,000 ms gives 90 minutes and "01:30"; 100 hours or more stays three digits wide.
     */
    private List<ListOfCardsEntity> makeListOfCards(List<ResidentEntranceEntity> listOfLogs){
        List<ListOfCardsEntity> lst = new ArrayList<>();

        for(ResidentEntranceEntity item : listOfLogs) {
            ListOfCardsEntity cardInfo = new ListOfCardsEntity();

            cardInfo.setUnclosedVisities(item.getVisitiesEndless());
            Long time = Long.valueOf(item.getDelkaVisities())/1000/60;
            Long hours = time / 60;
            Long minutes = time % 60;
            String hour = String.valueOf(hours);

            while(hour.length() < 2) {
                hour = "0" + hour;
            }

            String minute = String.valueOf(minutes);
            while(minute.length() < 2) {
                minute = "0" + minute;
            }

            cardInfo.setCardNumber(item.getCard());
            cardInfo.setCvisitiesNumber(String.valueOf(item.getVisities()));
            cardInfo.setTimeNumber(hour + ":" + minute);
            lst.add(cardInfo);
        }

        return lst;
    }

    /**
     * Wraps two values in one HTML table row with two cells; getBody uses it for every summary
     * line.
     */
    private StringBuilder addStatisticsRow(String value1, String value2)
    {
        return new StringBuilder("<tr>")
                .append("<td>")
                .append(value1)
                .append("</td><td>")
                .append(value2)
                .append("</td>")
                .append("</tr>\n");
    }

    /**
     * Only 1 maps to cash. Every other id, including 0, maps to card.
     */
    private String getPaymentTypeAsString(long paymentTypeId)
    {
        return (paymentTypeId == 1L) ? getResources().getString(R.string.paid_with_cash) : getResources().getString(R.string.paid_with_card);
    }

    /**
     * 2 maps to the default car type, 3 to VIP and 4 to resident; any other code, such as 1, gives
     * an empty string.
     */
    private String getCarTypeAsString(int carTypeId)
    {
        switch (carTypeId)
        {
            case 2:
                return getResources().getString(R.string.car_type_default);
            case 3:
                return getResources().getString(R.string.vip);
            case 4:
                return getResources().getString(R.string.rezident);
        }
        return "";
    }

    /**
     * Builds the HTML report: a summary table, a table of non-resident bills and, when listOfCards
     * is set, a resident card table. The summary values are copied from the TextViews, so they
     * show whatever the last UI update from makeAdapterList wrote.
     */
    private String getBody(String datum) {
        StringBuilder body = new StringBuilder();

        body.append("<h1 style=\"color: #000000\">");
        body.append(getString(R.string.report_parking)+" " + datum);
        body.append("</h1>");
        body.append("<table style=\"border-color: #000000;\" border=\"1\">\n");
            body.append("<thead>\n");
                body.append("<tr>");
                    body.append("<th>");
                    body.append(getString(R.string.table_header_stat_title));
                    body.append("</th>");
                    body.append("<th>");
                    body.append(getString(R.string.table_header_stat_value));
                    body.append("</th>");
                body.append("</tr>\n");
            body.append("</thead>\n");

            body.append("<tbody>\n");

                if (totalPrice.getText() != "-") {
                    body.append(addStatisticsRow(getString(R.string.customers_count), String.valueOf(listOfBills.size())));
                    // The totalPrice text has the form "total / average". Splitting on "/" gives
                    // the total as part 0 and the average as part 1, each with its surrounding
                    // spaces.
                    body.append(addStatisticsRow(getString(R.string.zaplaceno), totalPrice.getText().toString().split("/")[0]));
                    body.append(addStatisticsRow(getString(R.string.avarage_price), totalPrice.getText().toString().split("/")[1]));
                }

                body.append(addStatisticsRow(getString(R.string.parking_time), totalTimeView.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.rezident_time), totalRezident.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.cash_payment), totalCash.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.card), totalCard.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.penalty_count), totalPenalty.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.vip), totalVIP.getText().toString()));
                body.append(addStatisticsRow(getString(R.string.free), totalFree.getText().toString()));

            body.append("</tbody>\n");
        body.append("</table>\n");
        body.append("<br></br>\n");

        body.append("<table style=\"border-color: #000000;\" border=\"1\">\n");
            body.append("<thead>\n");
                body.append("<tr>\n");
                    body.append("<th>\n");
                        body.append(getString(R.string.table_header_parking_from));
                    body.append("</th>\n");
                    body.append("<th>\n");
                        body.append(getString(R.string.table_header_parking_to));
                    body.append("</th>\n");
                    body.append("<th>\n");
                        body.append(getString(R.string.table_header_parking_price_base));
                    body.append("</th>\n");
                    body.append("<th>\n");
                        body.append(getString(R.string.table_header_parking_price_vat));
                    body.append("</th>\n");
                    body.append("<th>\n");
                        body.append(getString(R.string.table_header_parking_price_total));
                    body.append("</th>\n");
                body.append("</tr>\n");
            body.append("</thead>\n");

            body.append("<tbody>\n");
            for (BillingEntity entity : listOfBills)
            {
                // Only bills with idZam 0 are listed, the same split makeAdapterList uses for
                // non-resident bills.
                if(entity.getIdZam() ==0)
                {
                    body.append("<tr>\n");
                        body.append("<td>\n");
                            body.append(DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(entity.getStart()));
                        body.append("</td>\n");
                        body.append("<td>\n");
                            body.append(DateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(entity.getEnd()));
                        body.append("</td>\n");


                        BigDecimal vat = null;
                        BigDecimal base = null;
                        // The VAT comes from the bill's price list item. If the lookup or the
                        // calculation throws, it falls back to the fixed 21, the rate the detail
                        // dialog uses for id -1.
                        try {
                            vat = VAT.calculateVat(new BigDecimal(AppStorage.PriceListItemHandler.getItem(entity.getPriceListItem()).getVat()), new BigDecimal(entity.getPrice()));
                            base = new BigDecimal(entity.getPrice()).subtract(vat);
                            base.setScale(2, PrefUtils.getRoundingModeSec());
                        } catch (Exception e)
                        {
                            vat = VAT.calculateVat(new BigDecimal(21), new BigDecimal(entity.getPrice()));
                            base = new BigDecimal(entity.getPrice()).subtract(vat);
                            base.setScale(2, PrefUtils.getRoundingModeSec());
                        }

                            body.append("<td>");
                            body.append(BillingUtils.convert3(base,false));
                            body.append("</td>\n");
                            body.append("<td>");
                            body.append(BillingUtils.convert3(vat,false));
                            body.append("</td>\n");
                            body.append("<td>");
                            body.append(BillingUtils.convert3(new BigDecimal(entity.getPrice()),false));
                            body.append("</td>\n");
                    body.append("</tr>\n");
                }
            }
            body.append("</tbody>\n");
        body.append("</table>\n");

        body.append("<h4>&nbsp;</h4>");
        // The resident section is written only when listOfCards has been set.
        if(listOfCards != null) {
            body.append("<h3 style=\"color: #000000;\"><br/>");
            body.append(getString(R.string.rezident));
            body.append("</h3>");
            body.append("<table style=\"margin: 0px; border-color: #000000;\"  border=\"1\" >");
                body.append("<tbody>");
                    body.append("<tr style=\"width: 100%;\">");
                        body.append("<td align=\"center\">");
                        body.append(getString(R.string.card_of_rezident));
                        body.append("</td>");
                        body.append("<td align=\"center\">");
                        body.append(getString(R.string.unfinished_visits));
                        body.append("</td>");
                        body.append("<td align=\"center\">");
                        body.append(getString(R.string.visits));
                        body.append("</td>");
                        body.append("<td align=\"center\">");
                        body.append(getString(R.string.total_time));
                        body.append("</td>");
                    body.append("</tr>");

                    for(ListOfCardsEntity item : listOfCards){
                        body.append("<tr style=\"width: 100%;\" >");
                            body.append("<td align=\"center\">");
                                body.append(item.getCardNumber());
                            body.append("</td>");
                            body.append("<td align=\"center\">");
                                body.append(item.getUnclosedVisities());
                            body.append("</td>");
                            body.append("<td align=\"center\">");
                                body.append(item.getCvisitiesNumber());
                            body.append("</td>");
                            body.append("<td align=\"center\">");
                                body.append(item.getTimeNumber());
                            body.append("</td>");
                        body.append("</tr>");
                    }

                body.append("</tbody></table>");
        }
        return body.toString();
    }



    /**
     * Sets a new adapter right away, then starts a new thread for the totals. The thread resets
     * every accumulator before looping, so repeated calls do not add to older results. It then
     * posts the text updates to the UI thread, because views are only touched there.
     */
    private void makeAdapterList(List<BillingEntity> list) {

        try {

            ParkingStatcAdapter adapter = new ParkingStatcAdapter(list);
            LinearLayoutManager buildingLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(buildingLayoutManager);
            recyclerView.setAdapter(adapter);
            priceCount = new Thread(new Runnable() {
                @Override
                public void run() {
                    minute2 = 0;
                    hours2 = 0;
                    total = new BigDecimal(0.0);
                    totalTimeRezident = 0;
                    count = 0;
                    cash = 0;
                    card = 0;
                    free = 0;
                    hours = 0;
                    vip = 0;
                    minute = 0;
                    totalTime = 0;
                    countN = 0;
                    penalty = 0;
                    for (BillingEntity entity : list) {

                        // idZam 0 marks a non-resident bill: its price goes into total unless it
                        // is VIP, and its penalty and duration are counted. A non-zero idZam marks
                        // a resident bill.
                        if (entity.getIdZam() ==0) {
                            if (!entity.getVip())
                                total = total.add(new BigDecimal(entity.getPrice()));
                            // An end time above 1000 ms after the epoch counts as a finished stay;
                            // smaller values are left out of the time sums. Such resident bills
                            // still count toward count, while non-resident ones do not count
                            // toward countN.
                            if (entity.getEnd().getTime() > 1000) {
                                countN++;
                                long minuteCount = (entity.getEnd().getTime() - entity.getStart().getTime()) / 1000 / 60;
                                totalTime += minuteCount;
                            }

                            if(entity.getPenalty())penalty++;
                        } else {
                            count++;
                            try {
                                if (entity.getEnd().getTime() > 1000) {
                                    long minuteCount = (entity.getEnd().getTime() - entity.getStart().getTime()) / 1000 / 60;
                                    totalTimeRezident += minuteCount;
                                }
                            }catch (Exception e){}
                        }

                        // Payment codes are summed over all bills, resident or not: 1 is cash, 2
                        // is card, and any other code goes into neither.
                        if(entity.getPayment() == 1L)cash += entity.getPrice();
                        if(entity.getPayment() == 2L)card += entity.getPrice();

                        // vip counts type 3 regardless of the getVip flag that total uses; free
                        // counts type 1 or 2 bills with a price of 0.
                        if(entity.getType() == 3)vip++;
                        if(entity.getType() == 1 &&  entity.getPrice() == 0)free++;
                        if(entity.getType() == 2 &&  entity.getPrice() == 0)free++;

                    }

                    // Averages use whole minutes and integer division. For example, 150 minutes
                    // over 2 stays gives 75, so hours is 1, minute is 15 and the view shows
                    // "01:15". The resident average divides by count, which also includes bills
                    // without an end.
                    if(count != 0) {
                        hours = totalTimeRezident / count / 60;
                        minute = totalTimeRezident / count % 60;
                    }
                    if(countN != 0) {
                        hours2 = totalTime / countN / 60;
                        minute2 = totalTime / countN % 60;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                // The average price is total divided by list.size(), rounded
                                // HALF_UP to 0 decimals, for example 300 over 4 bills gives 75.
                                // The divisor also counts resident and VIP bills, which total
                                // leaves out. An empty list divides by zero, and the resulting
                                // ArithmeticException is caught and shows "-".
                                totalPrice.setText(BillingUtils.convert3(total,false) + " / " + BillingUtils.convert3(total.divide(new BigDecimal(list.size()), 0, RoundingMode.HALF_UP), false));

                            } catch (Exception e) {e.printStackTrace();totalPrice.setText("-");}

                            // Shows "-" when there are no resident bills; otherwise the average is
                            // padded to hh:mm.
                            if (count  != 0) {
                                String hour = String.valueOf(hours);
                                while(hour.length() < 2) {
                                    hour = "0" + hour;
                                }
                                String minuteGo = String.valueOf(minute);
                                while(minuteGo.length() < 2) {
                                    minuteGo = "0" + minuteGo;
                                }
                                try {
                                    totalRezident.setText(hour + ":" + minuteGo);
                                }catch (Exception e) {e.printStackTrace();}
                            } else {
                                totalRezident.setText("-");
                            }

                            if(countN != 0)
                            {
                                String hour2 = String.valueOf(hours2);
                                while(hour2.length() < 2) {
                                    hour2 = "0" + hour2;
                                }
                                String minuteGo2 = String.valueOf(minute2);
                                while(minuteGo2.length() < 2) {
                                    minuteGo2 = "0" + minuteGo2;
                                }

                                try {
                                    totalTimeView.setText(hour2 + ":" + minuteGo2);
                                } catch (Exception e) {e.printStackTrace();}
                            }
                            else
                            {
                                totalTimeView.setText("-");
                            }

                                // cash and card are doubles, turned into BigDecimal before
                                // convert3 formats them.
                                totalCash.setText(BillingUtils.convert3(new BigDecimal(cash), false));
                                totalCard.setText(BillingUtils.convert3(new BigDecimal(card),false));
                                totalVIP.setText(String.valueOf(vip));
                                totalFree.setText(String.valueOf(free));
                                totalPenalty.setText(String.valueOf(penalty));
                           }
                    });
                }
            });
            // Exceptions from this call are swallowed so that start() is always reached. The new
            // thread is not stop()ped: a thread stopped before start() ends at once on a JVM.
            try {
                priceCount.interrupt();
            } catch (Exception e) {
            }
            priceCount.start();
        }
        catch (Exception err)
        {
            Toast.makeText(context, err.toString(), Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Collects the ids whose value is true, in HashMap iteration order, and always appends -1 at
     * the end. With the -1 to true entry put in onCreate, -1 appears twice in the result.
     */
    public List<Integer> getFilterIds(Map<Integer,Boolean> map)
    {

        List<Integer> out = new ArrayList<>();
        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            if (entry.getValue())
            {
                out.add(entry.getKey());
                Log.d("LL", "" + entry.getKey());
            }

        }
        out.add(-1);
        return out;
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Only the bound chosen by the last button press is replaced. The lower bound starts at
        // 00:00:00 and the upper at 23:59:59, so the whole selected end day falls inside the
        // range. The order of the two bounds is not checked before reloading.
        if (isItFrom)
        {
            // The Date constructor takes the year minus 1900 and a zero-based month, and is read
            // in local time.
            odDate = new Date(year -1900, month, day,0,0,0);
            odButton.setText(sdf.format(odDate));
        }
        else
        {
            doDate = new Date(year -1900, month, day, 23,59,59);
            doButton.setText(sdf.format(doDate));
        }
        listOfBills = AppStorage.StatHandler.getBillsBetweenDates(odDate,doDate, getFilterIds(priceItemsFilterIds),filterResident);
        makeAdapterList(listOfBills);

    }
    /**
     * Only responses to a PostEmailRequest are routed on; others are ignored. The unchecked cast
     * assumes an email request always yields a Response of EmailEntity.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response)
    {
        if (task.getRequest().getClass().equals(PostEmailRequest.class))
        {
            handleEmailResponse((Response<EmailEntity>)response, task, status);
        }
    }

    /**
     * A toast appears only when the response has no error, carries an entity and that entity
     * reports ok; every other outcome is silent.
     */
    private void handleEmailResponse(Response<EmailEntity> response, APICallTask task, ResponseStatus status) {

        if (!response.isError())
        {
            if (task.getRequest().getClass().equals(PostEmailRequest.class))
            {


                EmailEntity email = response.getResponseObject();
                if (email != null)
                {
                    if (email.getOk())
                    {
                        Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }
    }

    /**
     * A failed call shows its status message through the application context.
     */
    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e)
    {
        Toast.makeText(App.getContext(),status.getStatusMessage(), Toast.LENGTH_LONG).show();
    }
}
