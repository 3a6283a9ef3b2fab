/*
 * Shows the items of one bill, chosen by the "billID" intent extra, as a list screen. onCreate
 * applies a theme from a preference, sets up the toolbar, reads the id, then scans the items once
 * to hide the half-price header when no item uses half price. The inner adapter gets the item list
 * from storage through items() on every getCount and getItem call, so rows reflect storage when
 * they are drawn. For each row it looks up the item's price-list entry, which decides the name,
 * shown price, total and background colour.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;
import java.util.List;

public class StatisticsBillActivity extends BaseActivity {
    private ListView mList;
    /**
     * Stays 0 when the intent has no extras; it is passed as the stats id to both lookups in
     * items().
     */
    private int mBillID;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button and every other menu item both end in onBackPressed, and true is always
        // returned, so the event counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                onBackPressed();
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values 2 to 5 pick a named style and any other value falls back to the default; setTheme
        // runs before setContentView so the inflated views use it.
        switch (PrefUtils.getTheme()){
            case 5:
                setTheme(R.style.PreferencesThemeLady);
                break;
            case 4:setTheme(R.style.PreferencesThemeCoffe);
                break;
            case 3:
                setTheme(R.style.PreferencesThemeFresh);
                break;
            case 2:
                setTheme(R.style.PreferencesThemeAwis);
                break;
            default:setTheme(R.style.PreferencesTheme);
        }

        setContentView(R.layout.activity_statistics_bill);

        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // An exception from setting up the action bar, such as a null bar, is swallowed, so the
        // screen still opens without icon and titles.
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);

            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.new_0017);
            ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            ab.setSubtitle(" " + App.getStr(R.string.statistics_workshift_table_summary));
        }catch (Exception e){

        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBillID = extras.getInt("billID");
        }


        // The loop stops at the first half-price item; if the list is null or no item has the
        // flag, the billHalf header is set to GONE and takes no space.
        boolean hasHalf = false;
        List<BillItemOlD> billItems = items();
        if (billItems != null) {
            for (BillItemOlD billItem : billItems) {
                if (billItem.ismHalfPriceNew()) {
                    hasHalf = true;
                    break;
                }
            }
        }

        if (!hasHalf){
            TextView half = (TextView)findViewById(R.id.billHalf);
            half.setVisibility(View.GONE);
        }

        // creating the Adapter
        mList = (ListView)findViewById(R.id.billList);
        BillItemStatsAdapter adapter = new BillItemStatsAdapter(this);
        mList.setAdapter(adapter);

        // View for empty table
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflated without a parent and added over the whole window, then registered so the
        // ListView shows it while the adapter count is zero.
        View empty = inflater.inflate(R.layout.analysis_list_empty, null, false);

        this.addContentView(empty, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mList.setEmptyView(empty);
    }

    /**
     * A closed shift's items were moved to BillItemOlD; a bill of the open shift has none there
     * yet, and its paid items are read from BillItem (TransactionUtils.itemsOf).
     */
    private List<BillItemOlD> items() {
        // The fallback runs when this returns null or an empty list; if the stats query throws,
        // the error is logged and the earlier result is returned.
        List<BillItemOlD> items = AppStorage.BillItemOldHandler.getBillItemsByStatsId(mBillID);
        if (items == null || items.isEmpty()) {
            try {
                items = TransactionUtils.itemsOf(AppStorage.get().getStatsDao().queryForId(mBillID));
            } catch (Exception e) {
                App.log(e);
            }
        }
        return items;
    }

    class BillItemStatsAdapter extends BaseAdapter{

        Context mContext;

        public BillItemStatsAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            // No list is cached, so each call queries storage again through items().
            return items().size();
        }

        @Override
        public BillItemOlD getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            View rowView = inflater.inflate(R.layout.statistics_bill_item, parent, false);
            BillItemOlD item =  getItem(position);

            // May be null when no price-list entry matches; the steps below catch the resulting
            // exceptions.
            PriceListItem priceListItem = AppStorage.PriceListItemHandler.getItem(item.getItemID());


            TextView name = (TextView) rowView.findViewById(R.id.billItemName);
            TextView discount = (TextView) rowView.findViewById(R.id.billItemDiscount);
            discount.setText(item.getDiscount() + " %");

            // The generic item label is used when the entry is missing or reading its bill name
            // throws.
            try {
                name.setText(priceListItem.getNameOnBill());
            }

            catch(Exception e) {
                name.setText(App.getStr(R.string.item));
            }

            TextView countHalf = (TextView) rowView.findViewById(R.id.billItemCountHalf);
            // INVISIBLE rather than GONE keeps the column's width, so the row stays aligned with
            // the header.
            if (item.ismHalfPriceNew()){
                countHalf.setText("" + item.getmHalfPriceNew());
            }
            else{
                countHalf.setVisibility(View.INVISIBLE);
            }


            TextView count = (TextView) rowView.findViewById(R.id.billItemCount);
            count.setText(item.getAmount() + "");

            TextView price = (TextView) rowView.findViewById(R.id.billItemPrice);
            // With an entry, its price-on-demand flag picks the price; without one, a nonzero item
            // price on demand counts as on demand, e.g. 25 shows 25, while 0 shows the current
            // price.
            try{
                if (priceListItem.isPriceOnDemand()) {
                    price.setText(BillingUtils.convert(item.getPriceOnDemand()));
                }
                else{
                    price.setText(BillingUtils.convert(item.getCurrentPrice()));
                }
            }
            catch(Exception e){
                if (item.getPriceOnDemand().compareTo(BigDecimal.ZERO) != 0)
                    price.setText(BillingUtils.convert(item.getPriceOnDemand()));
                else
                    price.setText(BillingUtils.convert(item.getCurrentPrice()));
            }
            TextView total = (TextView) rowView.findViewById(R.id.billItemTotal);
            // The total follows the same rule as the price, using the on-demand or regular
            // statistical sum from TransactionUtils.
            try{
                if (priceListItem.isPriceOnDemand()) {
                    total.setText(BillingUtils.convert(TransactionUtils.statisticalSumOfItemDemant(item)));
                }
                else{
                    total.setText(BillingUtils.convert(TransactionUtils.statisticalSumOfItem(item)));
                }
            }
            catch(Exception e){
                if (item.getPriceOnDemand().compareTo(BigDecimal.ZERO) != 0)
                    total.setText(BillingUtils.convert(TransactionUtils.statisticalSumOfItemDemant(item)));
                else
                    total.setText(BillingUtils.convert(TransactionUtils.statisticalSumOfItem(item)));
            }

            // Row background depends on the item's EET flag and the EET module setting
            LinearLayout mainLayout = (LinearLayout)rowView.findViewById(R.id.layout);

            // Rows are grey when there is no entry or the item is marked EET; a non-EET item is
            // white only when the EET module preference is on, otherwise grey as well.
            if (priceListItem == null || priceListItem.isEet()){
                mainLayout.setBackgroundColor(App.getColors(R.color.grey));
            }
            else{
                if (PrefUtils.isEetModul()){
                    mainLayout.setBackgroundColor(App.getWhiteColor());
                }
                else{
                    mainLayout.setBackgroundColor(App.getColors(R.color.grey));
                }
            }


            return rowView;
        }
    }
}
