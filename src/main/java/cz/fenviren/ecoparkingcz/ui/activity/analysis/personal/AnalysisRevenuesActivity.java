package cz.fenviren.ecoparkingcz.ui.activity.analysis.personal;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Takings by day (POS action 52, "revenues" of AnalysisFragment): the days of the last 30 with a
 * closed bill, newest first, with each day's total of the chosen payment type, as
 * AnalysisActivity shows them by month.
 */
public class AnalysisRevenuesActivity extends AnalysisActivity {

    private static final int DAYS = 30;

    @Override
    protected int getSubtitle() {
        return R.string.analysis_by_day;
    }

    /**
     * Days since midnight 29 days ago, newest first.
     */
    @Override
    protected List<Date> getPeriods() {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -(DAYS - 1));
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        List<Date> days = AppStorage.Analysis.getActiveDaysInRange(from.getTime(), new Date(), false);
        Collections.reverse(days);
        return days;
    }

    @Override
    protected BigDecimal getPeriodTotal(Date start, BillItem.PaymentMethod paymentMethod) {
        return AppStorage.Analysis.getDayTotal(start, paymentMethod, false);
    }

    @Override
    protected String formatPeriod(Date start) {
        return new SimpleDateFormat("EEEE d.M.yyyy", Locale.getDefault()).format(start);
    }
}
