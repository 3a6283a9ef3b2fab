package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reservation statistics (statistics settings, "pref_statistics_reservation"): how many table
 * reservations were made, how many are still to come and how many are done, and the list of all
 * of them, newest first, with guest name, table, time and state.
 * Reservation times are stored as "year:month:day:HH:mm" (PexesoActivity.makeTwoDigit).
 */
public class ResravetionStatActivity extends BaseActivity {

    private List<Reservation> mReservations = new ArrayList<>();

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
        setContentView(R.layout.activity_reservation_stat);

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
            ab.setSubtitle(" " + App.getStr(R.string.ptitle_statistics_reservation));
        } catch (Exception e) {
        }

        List<Reservation> all = AppStorage.ReservationHandler.getAll();
        if (all != null) {
            mReservations = new ArrayList<>(all);
        }
        Collections.sort(mReservations, new Comparator<Reservation>() {
            @Override
            public int compare(Reservation o1, Reservation o2) {
                return Long.compare(timeOf(o2), timeOf(o1));
            }
        });

        int done = 0;
        for (Reservation reservation : mReservations) {
            if (reservation.isPast()) {
                done++;
            }
        }
        ((TextView) findViewById(R.id.reservation_stat_all)).setText(String.valueOf(mReservations.size()));
        ((TextView) findViewById(R.id.reservation_stat_active)).setText(String.valueOf(mReservations.size() - done));
        ((TextView) findViewById(R.id.reservation_stat_done)).setText(String.valueOf(done));

        ListView list = (ListView) findViewById(R.id.reservation_stat_list);
        list.setEmptyView(findViewById(R.id.reservation_stat_empty));
        list.setAdapter(new ReservationStatAdapter(this));
    }

    /**
     * Reservation time in milliseconds, 0 when the stored time cannot be read.
     */
    private static long timeOf(Reservation reservation) {
        try {
            String[] parts = reservation.getTime().split(":");
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()) - 1,
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
                    Integer.parseInt(parts[4].trim()));
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * "d.M.yyyy HH:mm" from the stored time, or the stored text when it has another form.
     */
    private static String formatTime(Reservation reservation) {
        String time = reservation.getTime();
        if (time == null) {
            return "";
        }
        String[] parts = time.split(":");
        if (parts.length < 5) {
            return time;
        }
        return parts[2] + "." + parts[1] + "." + parts[0] + " " + parts[3] + ":" + parts[4];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    class ReservationStatAdapter extends BaseAdapter {

        private final Context mContext;

        ReservationStatAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mReservations.size();
        }

        @Override
        public Reservation getItem(int position) {
            return mReservations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_reservation_stat, parent, false);
            }
            Reservation reservation = getItem(position);

            String table = reservation.getNameOfTable();
            if (table == null || table.isEmpty()) {
                Bill bill = AppStorage.BillHandler.getBill(reservation.getBillID());
                table = bill != null ? bill.getName() : "";
            }
            String name = reservation.getName() != null ? reservation.getName() : "";
            ((TextView) convertView.findViewById(R.id.reservation_stat_name))
                    .setText(table.isEmpty() ? name : name + " - " + table);
            ((TextView) convertView.findViewById(R.id.reservation_stat_date)).setText(formatTime(reservation));
            ((TextView) convertView.findViewById(R.id.reservation_stat_state)).setText(reservation.isPast()
                    ? R.string.reservation_stat_done : R.string.reservation_stat_active);
            return convertView;
        }
    }
}
