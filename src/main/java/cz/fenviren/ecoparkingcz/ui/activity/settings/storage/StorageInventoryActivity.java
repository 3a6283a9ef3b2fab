/*
 * Lists saved inventory (Inventura) records and starts or resumes an inventory count. The list is
 * filtered either by a creation-date range or by user. onCreate wires the buttons and builds the
 * first list. The date pickers report back through onDateSet, which updates the static range
 * fields and rebuilds the list through makeList; onResume rebuilds it again. shitInventuraDialog
 * is called both by the new-inventory button and by list taps: it checks the running-inventory
 * flag in PrefUtils, saves or deletes the record as its dialogs are answered, and passes the
 * chosen record to StorageInventoryItemActivity in the "RECEIPT" extra.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageInventoryAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StorageInventoryActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    /**
     * These views and the context sit in static fields shared by every instance of the activity;
     * onDestroy clears them only while they still point at the instance being destroyed.
     */
    public static Toolbar toolbar;
    public static Context context;
    public static TextView total;
    List<StorageGroup> storageGroups;
    Button back, from, to, email, newItem;
    EditText expirace;
    StorageInventoryAdapter storageInventoryAdapter;
    SimpleDateFormat sdf;
    /**
     * The range bounds are static, so a picked range outlives this screen for as long as the
     * process lives. fromDate starts at the epoch (0 ms), so by default every record created
     * before toDate is listed.
     */
    private static Date toDate = new Date();
    private static Date fromDate = new Date(0);
    private static Date expiraceDate = new Date();
    /**
     * Set once an end date is picked and never reset in this class; from then on onResume stops
     * moving toDate to the current time.
     */
    private static boolean toChosen;
    /**
     * fromB tells onDateSet whether the open picker belongs to the from button or the to button;
     * each click handler sets it just before showing the picker.
     */
    private boolean fromB, expiraceBoolean;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_inventory);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must be set before makeList runs at the end of onCreate, because makeList casts this
        // static context to the activity for the adapter and the item clicks.
        context = this;

        // Each action-bar block swallows any exception, so a missing action bar leaves the default
        // look instead of failing onCreate.
        try {
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setIcon(R.drawable.sklad_bila);
        } catch (Exception ee) {
        }

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.inventory));
        } catch (Exception xx) {

        }

        from = (Button) findViewById(R.id.stat_item_from);
        to = (Button) findViewById(R.id.stat_item_to);
        email = (Button) findViewById(R.id.stat_item_email);
        newItem = (Button) findViewById(R.id.storage_prijemka_new);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The email button is reused as the user filter, so its label is replaced here.
        email.setText(App.getStr(R.string.user));
        newItem.setText(R.string.new_inventory);
        newItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shitInventuraDialog(StorageInventoryActivity.this, new Inventura(), true);

            }

        });
        list = (ListView) findViewById(R.id.list_expandable);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<User> users = AppStorage.UserHandler.getAll();
                // The list has one more slot than there are users: it holds every user's name,
                // followed by the all-users entry last.
                String[] options = new String[users.size() + 1];
                for (int i = 0; i < users.size(); i++) {
                    options[i] = users.get(i).getName();
                }
                options[options.length - 1] = App.getStr(R.string.all_users);
                new MaterialDialog.Builder(StorageInventoryActivity.this)
                        .title(R.string.user)
                        .items(options)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
                                // The all-users entry has index users.size(), so users.get throws
                                // and the catch falls back to the date-filtered list. For example,
                                // with three users there are four options, and picking index 3
                                // lands in the catch.
                                try {
                                    makeList(users.get(which).getId());
                                } catch (Exception e) {
                                    makeList();
                                }
                            }
                        })
                        .show();

            }
        });
        // The pattern zero-pads day and month, so a date reads as two-digit day and month followed
        // by a four-digit year.
        sdf = new SimpleDateFormat("dd.MM.yyyy");


        from.setText(sdf.format(fromDate));
        // toDate is an exclusive end, so the label shows the instant 1 ms earlier. When toDate is
        // a next-day midnight, this shows the chosen day.
        to.setText(sdf.format(new Date(toDate.getTime() - 1)));
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the current range bound.
                Calendar calendar = Calendar.getInstance();
                fromB = true;

                DatePickerDialog datePickerDialog =
                        DatePickerDialog.newInstance(StorageInventoryActivity.this, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }

        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                fromB = false;

                DatePickerDialog datePickerDialog =
                        DatePickerDialog.newInstance(StorageInventoryActivity.this, calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setThemeDark(false);
                datePickerDialog.vibrate(false);
                datePickerDialog.dismissOnPause(false);
                datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
                datePickerDialog.showYearPickerFirst(false);
                datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
            }

        });
        makeList();
    }

    /**
     * When no inventory is running, show=true starts a new record through the group and
     * confirmation dialogs, and show=false opens the given record straight away. When an inventory
     * is running, the given record is ignored.
     */
    public void shitInventuraDialog(final Activity act, final Inventura item, final boolean show) {

        if (!PrefUtils.isRunningInventory()) {
            if (show) {


                // The new record gets the logged-in user and the current time. It is saved before
                // any group is chosen, so it exists while the dialogs are open; the cancel,
                // dismiss and refuse paths delete it again.
                item.setIdUser(PrefUtils.getLoggedUserId());
                item.setCreated(new Date());
                AppStorage.InventoryHandler.createOrUpdate(item);

                storageGroups = AppStorage.StorageGroupsHandler.getAll();
                List<CharSequence> options = new ArrayList<>();
                if (storageGroups != null) {
                    for (StorageGroup storageGroup : storageGroups) {
                        options.add(storageGroup.getName());
                    }
                }

                // ints holds the indices 0 to size-1 and is applied after build, so every group
                // starts ticked. With no groups, size is 0 and the dialog lists nothing.
                int size = options.size();
                Integer[] ints = new Integer[size];
                for (int i = 0; i < size; i++)
                    ints[i] = i;


                MaterialDialog dialog = new MaterialDialog.Builder(context)
                        .title(R.string.storage_group)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .items(options)
                        .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                                // Joins the ids of the ticked groups with commas in selection
                                // order. Ticking positions 0 and 2, whose groups have ids 7 and 9,
                                // gives "7,9"; ticking nothing gives an empty string. The indices
                                // map into storageGroups because options was built from that list
                                // in the same order.
                                String arrayString = "";
                                for (int i = 0; i < which.length; i++) {
                                    if (i != 0)
                                        arrayString = arrayString + ",";
                                    arrayString = arrayString + storageGroups.get(which[i]).getId();
                                }


                                // The running flag is raised before the confirmation dialog, and
                                // onNegative lowers it again while deleting the record.
                                PrefUtils.setRunningInventory(true);
                                item.setIdGroups(arrayString);

                                new MaterialDialog.Builder(act)
                                        .title(R.string.inventory)
                                        .content(R.string.alert_inventory)
                                        .positiveText(R.string.continues)
                                        .negativeText(R.string.no)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                super.onPositive(dialog);

                                                // Saves again so the group ids just set are stored,
                                                // then opens the item screen with the record.
                                                AppStorage.InventoryHandler.createOrUpdate(item);
                                                Intent intent = new Intent(act, cz.fenviren.ecoparkingcz.ui.activity.settings.storage.StorageInventoryItemActivity.class);
                                                intent.putExtra("RECEIPT", item);
                                                act.startActivity(intent);
                                            }

                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                                PrefUtils.setRunningInventory(false);
                                                AppStorage.InventoryHandler.delete(item);
                                            }
                                        })

                                        .show();

                                return false;
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // The Cancel button deletes the record saved before the dialog
                                // opened.
                                AppStorage.InventoryHandler.delete(item);
                            }
                        })
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the group dialog without a button also deletes the
                                // saved record.
                                AppStorage.InventoryHandler.delete(item);
                            }
                        })
                        .build();
                // Any exception from preselection is swallowed, and the dialog is shown
                // regardless.
                try {
                    dialog.setSelectedIndices(ints);
                } catch (Exception e) {

                }


                dialog.show();


            } else {
                // A record tapped in the list is reopened directly: the flag is raised and no
                // group choice is offered.
                PrefUtils.setRunningInventory(true);
                Intent intent = new Intent(act, StorageInventoryItemActivity.class);
                intent.putExtra("RECEIPT", item);
                act.startActivity(intent);
            }
        } else {
            // With an inventory already running, the last unfinished record is offered instead of
            // the requested one. If none exists, OK on the other-user dialog leads to
            // InstallActivity and the flag stays raised.
            final Inventura inventura = AppStorage.InventoryHandler.getLastUnfinnished();
            if (inventura != null) {
                new MaterialDialog.Builder(context)
                        .title(R.string.continues_in_inventory)
                        .positiveText(R.string.ok)
                        .neutralText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                PrefUtils.setRunningInventory(true);
                                Intent intent = new Intent(act, StorageInventoryItemActivity.class);
                                intent.putExtra(
                                        "RECEIPT", inventura);
                                act.startActivity(intent);
                            }
                        }).show();
            } else {
                new MaterialDialog.Builder(context)
                        .title(R.string.other_user)
                        .content(R.string.other_user_content)
                        .positiveText(R.string.ok)
                        .neutralText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent intent = new Intent(act, InstallActivity.class);
                                act.startActivity(intent);
                            }
                        }).show();
            }
        }


    }

    /**
     * Lists the given user's records without any date filter, in reverse of the stored order.
     */
    private void makeList(int id) {

        List<Inventura> inventuras = AppStorage.InventoryHandler.getByIdUser(id);
        // A null result leaves the previous adapter and list in place.
        if (inventuras != null) {
            Collections.reverse(inventuras);
            storageInventoryAdapter = new StorageInventoryAdapter((StorageInventoryActivity) context, inventuras);
            list.setAdapter(storageInventoryAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // Taps go through shitInventuraDialog with show=false, so the
                    // running-inventory check still applies.
                    shitInventuraDialog((StorageInventoryActivity) context, storageInventoryAdapter.getItem(position), false);


                }
            });
        }
    }

    /**
     * Lists all records whose creation time falls inside the static range, in reverse of the
     * stored order. This is also the all-users fallback, so it always applies the date range.
     */
    private void makeList() {

        List<Inventura> inventuras = AppStorage.InventoryHandler.getAll();
        List<Inventura> newList = new ArrayList<>();
        if (inventuras != null) {
            for (Inventura i : inventuras) {
                try {
                    // Both bounds are exclusive because after and before are strict. A record with
                    // no creation date throws here and is skipped by the catch.
                    if (i.getCreated().after(fromDate) && i.getCreated().before(toDate))
                        newList.add(i);
                } catch (Exception e) {

                }
            }
            Collections.reverse(newList);

            // A fresh adapter replaces the old one on each rebuild, and the click listener reads
            // from whichever adapter is current.
            storageInventoryAdapter = new StorageInventoryAdapter((StorageInventoryActivity) context, newList);
            list.setAdapter(storageInventoryAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    shitInventuraDialog((StorageInventoryActivity) context, storageInventoryAdapter.getItem(position), false);

                }
            });
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (expiraceBoolean) {
            expiraceBoolean = false;
            expiraceDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            expirace.setText(sdf.format(expiraceDate));
        } else {

            if (fromB) {
                // This label has no zero padding, unlike the sdf format used in onCreate: day 5 of
                // month index 2 reads 5.3. followed by the year instead of 05.03.
                from.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                // The deprecated Date constructor takes the year minus 1900 and gives local
                // midnight, so the from bound is the start of the chosen day.
                fromDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            } else {
                to.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                // The end is set to the start of the next day so all records from the chosen day
                // pass the strict before() check. onCreate shows the millisecond before it.
                toDate = new Date(year - 1900, monthOfYear, dayOfMonth + 1);
                // Marks the end as chosen so that onResume no longer overwrites it with the
                // current time.
                toChosen = true;
            }
            // Rebuilding by date range also drops any user filter chosen through the user button.
            makeList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item leads back, not only home: the switch and the fallthrough do the same
        // thing.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        onBackPressed();
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Unless an end date was picked, moves the end of the range to now so records created
            // since the last refresh, for example on the item screen, fall inside it. This also
            // runs right after onCreate, so the list is built twice on start.
            if (!toChosen)
                toDate = new Date();
            makeList();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only if no newer instance has replaced them, so an old instance being
        // destroyed late cannot null out a live screen's references.
        if (context == this) {
            context = null;
            toolbar = null;
            total = null;
        }
        super.onDestroy();
    }


}
