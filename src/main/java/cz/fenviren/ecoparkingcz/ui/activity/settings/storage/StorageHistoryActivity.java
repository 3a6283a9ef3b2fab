package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageHistoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Storage history (local storage settings, "storage_history"): every stock movement recorded in
 * AppStorage.HistoryHandler (sales and cancellations, receipts, write-offs, inventories), newest
 * first, filtered by a date range and by the user who made it. Rows are drawn by
 * StorageHistoryAdapter, like the other storage lists.
 */
public class StorageHistoryActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    public static Context context;

    /**
     * Kept between visits like in the other storage lists; the range starts at the epoch so that
     * at first everything is shown.
     */
    private static Date fromDate = new Date(0);
    private static Date toDate = new Date();

    /**
     * Id of the user whose movements are shown, -1 for all users.
     */
    private int idUser = -1;
    private boolean fromB;
    private Button from, to, user;
    private ListView list;
    private TextView empty;
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_history);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.ptitle_menu_history));
        } catch (Exception e) {
        }

        sdf = new SimpleDateFormat("dd.MM.yyyy");
        from = (Button) findViewById(R.id.stat_item_from);
        to = (Button) findViewById(R.id.stat_item_to);
        user = (Button) findViewById(R.id.stat_item_email);
        list = (ListView) findViewById(R.id.list_expandable);
        empty = (TextView) findViewById(R.id.storage_empty);
        list.setEmptyView(empty);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        from.setText(sdf.format(fromDate));
        to.setText(sdf.format(toDate));
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromB = true;
                showDatePicker(fromDate);
            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromB = false;
                showDatePicker(toDate);
            }
        });

        user.setText(App.getStr(R.string.all_users));
        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<User> users = AppStorage.UserHandler.getAll();
                if (users == null) {
                    return;
                }
                // The last entry stands for all users.
                List<String> options = new ArrayList<>();
                for (User u : users) {
                    options.add(u.getName());
                }
                options.add(App.getStr(R.string.all_users));
                new MaterialDialog.Builder(StorageHistoryActivity.this)
                        .title(R.string.user)
                        .items(options)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which < users.size()) {
                                    idUser = users.get(which).getId();
                                } else {
                                    idUser = -1;
                                }
                                user.setText(text);
                                makeList();
                            }
                        })
                        .show();
            }
        });
    }

    private void showDatePicker(Date shown) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(shown);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(StorageHistoryActivity.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.vibrate(false);
        datePickerDialog.dismissOnPause(false);
        datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
    }

    /**
     * Movements between the chosen days (both included) of the chosen user, newest first.
     */
    private void makeList() {
        List<History> all = AppStorage.HistoryHandler.getAll();
        List<History> shown = new ArrayList<>();
        if (all != null) {
            for (History history : all) {
                Date created = history.getCreated();
                if (created == null || created.before(fromDate) || created.after(toDate)) {
                    continue;
                }
                if (idUser != -1 && history.getIdUser() != idUser) {
                    continue;
                }
                shown.add(history);
            }
        }
        Collections.sort(shown, new Comparator<History>() {
            @Override
            public int compare(History o1, History o2) {
                return o2.getCreated().compareTo(o1.getCreated());
            }
        });
        list.setAdapter(new StorageHistoryAdapter(this, shown));
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        if (fromB) {
            calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            fromDate = calendar.getTime();
            from.setText(sdf.format(fromDate));
        } else {
            // The end of the chosen day, so its movements are included.
            calendar.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            toDate = calendar.getTime();
            to.setText(sdf.format(toDate));
        }
        makeList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Movements made meanwhile (a sale, a receipt) fall into the range when it ends today.
        if (!toDate.before(startOfToday())) {
            toDate = new Date();
            to.setText(sdf.format(toDate));
        }
        makeList();
    }

    private static Date startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
