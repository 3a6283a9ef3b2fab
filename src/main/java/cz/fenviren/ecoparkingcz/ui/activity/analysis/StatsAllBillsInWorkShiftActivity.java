package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * All paid bills of one work shift ("overview" of StatsWorkshiftActivity and StatTimeActivity):
 * the statistics rows (Stats) of the shift in extra "workShiftID", only those of the user in
 * extra "user" unless it is -1, newest first, each with its time, payment, user and total. A tap
 * opens the bill's items in StatisticsBillActivity.
 */
public class StatsAllBillsInWorkShiftActivity extends BaseActivity {

    private List<Stats> mBills = new ArrayList<>();
    private List<BigDecimal> mTotals = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setContentView(R.layout.activity_stats_all_bills);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.new_0017);
            ab.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            ab.setSubtitle(" " + App.getStr(R.string.statistics_workshift_table_summary));
        } catch (Exception e) {
        }

        int workShiftId = getIntent().getIntExtra("workShiftID", -1);
        int idUser = getIntent().getIntExtra("user", -1);
        loadBills(workShiftId, idUser);

        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal sum : mTotals) {
            total = total.add(sum);
        }
        TextView summary = (TextView) findViewById(R.id.stats_bills_summary);
        summary.setText(getString(R.string.stats_bills_summary, mBills.size(), BillingUtils.convert(total)));

        ListView list = (ListView) findViewById(R.id.stats_bills_list);
        list.setEmptyView(findViewById(R.id.stats_bills_empty));
        list.setAdapter(new BillsInShiftAdapter(this));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StatsAllBillsInWorkShiftActivity.this, StatisticsBillActivity.class);
                // StatisticsBillActivity reads the items whose idStats is this row's id.
                intent.putExtra("billID", mBills.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void loadBills(int workShiftId, int idUser) {
        List<Stats> stats = idUser == -1
                ? AppStorage.StatsHandler.getStatByWorkShift(workShiftId)
                : AppStorage.StatsHandler.getStatByWorkShift(workShiftId, idUser);
        mBills = stats != null ? new ArrayList<>(stats) : new ArrayList<Stats>();
        Collections.sort(mBills, new Comparator<Stats>() {
            @Override
            public int compare(Stats o1, Stats o2) {
                if (o1.getTime() == null || o2.getTime() == null) {
                    return o2.getId() - o1.getId();
                }
                return o2.getTime().compareTo(o1.getTime());
            }
        });
        mTotals = new ArrayList<>();
        for (Stats stat : mBills) {
            mTotals.add(sumOfBill(stat));
        }
    }

    /**
     * Total of the items of one statistics row (moved to BillItemOlD at a shift end, or still in
     * BillItem in the running shift), priced like StatisticsBillActivity does: items sold at a
     * price on demand count that price.
     */
    private static BigDecimal sumOfBill(Stats stat) {
        BigDecimal sum = BigDecimal.ZERO;
        List<BillItemOlD> items = TransactionUtils.itemsOf(stat);
        for (BillItemOlD item : items) {
            PriceListItem priceListItem = AppStorage.PriceListItemHandler.getItem(item.getItemID());
            boolean onDemand;
            if (priceListItem != null) {
                onDemand = priceListItem.isPriceOnDemand();
            } else {
                onDemand = item.getPriceOnDemand() != null && item.getPriceOnDemand().compareTo(BigDecimal.ZERO) != 0;
            }
            sum = sum.add(onDemand ? TransactionUtils.statisticalSumOfItemDemant(item)
                    : TransactionUtils.statisticalSumOfItem(item));
        }
        return sum;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    class BillsInShiftAdapter extends BaseAdapter {

        private final Context mContext;
        private final SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        BillsInShiftAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mBills.size();
        }

        @Override
        public Stats getItem(int position) {
            return mBills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stats_all_bills, parent, false);
            }
            Stats stat = getItem(position);
            ((TextView) convertView.findViewById(R.id.stats_bill_time))
                    .setText(stat.getTime() != null ? mFormat.format(stat.getTime()) : "");
            ((TextView) convertView.findViewById(R.id.stats_bill_payment))
                    .setText(stat.getPayment() != null ? stat.getPayment() : "");
            User user = AppStorage.UserHandler.getUser(stat.getIdUser());
            ((TextView) convertView.findViewById(R.id.stats_bill_user))
                    .setText(user != null ? user.getName() : "");
            ((TextView) convertView.findViewById(R.id.stats_bill_total))
                    .setText(BillingUtils.convert(mTotals.get(position)));
            return convertView;
        }
    }
}
