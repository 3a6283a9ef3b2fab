package cz.fenviren.ecoparkingcz.ui.activity.analysis.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.PaymentTypeAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Analysis of takings by month (POS action 46, "stats" of AnalysisFragment): every month with a
 * closed bill, newest first, with the month's total of the payment type chosen in the spinner
 * (all, cash, card), and the sum of the listed months on top. Totals come from
 * AppStorage.Analysis; deleted items are left out. AnalysisRevenuesActivity shows the same per
 * day.
 */
public class AnalysisActivity extends BaseActivity {

    private final List<String> mLabels = new ArrayList<>();
    private final List<BigDecimal> mTotals = new ArrayList<>();
    private RowsAdapter mAdapter;
    private TextView mTotal;
    private PaymentTypeAdapter mPaymentTypes;
    private int mCalculation;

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
        setContentView(R.layout.activity_analysis_personal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        try {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(true);
            ab.setIcon(R.drawable.new_0017);
            ab.setTitle(" " + App.getStr(R.string.analysis_title));
            ab.setSubtitle(" " + App.getStr(getSubtitle()));
        } catch (Exception e) {
        }

        mTotal = (TextView) findViewById(R.id.analysis_total);
        ListView list = (ListView) findViewById(R.id.analysis_list);
        list.setEmptyView(findViewById(R.id.analysis_empty));
        mAdapter = new RowsAdapter();
        list.setAdapter(mAdapter);

        Spinner paymentType = (Spinner) findViewById(R.id.analysis_payment_type);
        mPaymentTypes = new PaymentTypeAdapter(this);
        paymentType.setAdapter(mPaymentTypes);
        paymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateAsy(mPaymentTypes.getPaymentType(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * @return subtitle naming what one row is
     */
    protected int getSubtitle() {
        return R.string.analysis_by_month;
    }

    /**
     * @return the periods listed, newest first; each is the start of a row's period
     */
    protected List<Date> getPeriods() {
        List<Date> months = AppStorage.Analysis.getActiveMonths(new Date(0), new Date(), false);
        Collections.reverse(months);
        return months;
    }

    /**
     * @return total of the period starting at start
     */
    protected BigDecimal getPeriodTotal(Date start, BillItem.PaymentMethod paymentMethod) {
        return AppStorage.Analysis.getMonthTotal(start, paymentMethod, false);
    }

    protected String formatPeriod(Date start) {
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(start);
    }

    /**
     * The totals read every bill of the periods, so they are counted off the UI thread.
     */
    private void calculateAsy(final BillItem.PaymentMethod paymentMethod) {
        final int calculation = ++mCalculation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> labels = new ArrayList<>();
                final List<BigDecimal> totals = new ArrayList<>();
                BigDecimal sum = BigDecimal.ZERO;
                for (Date period : getPeriods()) {
                    BigDecimal total = getPeriodTotal(period, paymentMethod);
                    labels.add(formatPeriod(period));
                    totals.add(total);
                    sum = sum.add(total);
                }
                final BigDecimal finalSum = sum;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (calculation != mCalculation) {
                            return;
                        }
                        mLabels.clear();
                        mLabels.addAll(labels);
                        mTotals.clear();
                        mTotals.addAll(totals);
                        mTotal.setText(App.getStr(R.string.analysis_sum) + " " + BillingUtils.convert(finalSum));
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private class RowsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return mTotals.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AnalysisActivity.this).inflate(R.layout.analysis_day_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.dayName))
                    .setText(mLabels.get(position) + ": " + BillingUtils.convert(mTotals.get(position)));
            return convertView;
        }
    }
}
