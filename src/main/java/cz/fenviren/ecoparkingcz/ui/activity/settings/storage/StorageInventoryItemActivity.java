/*
 * Shows one stocktake (an Inventura passed in the intent) and records, for each storage item, the
 * amount actually counted next to the stock amount it had before. onCreate seeds the stocktake's
 * rows once through prepareList, then makeList loads them into the static adapter SOIA. Rows are
 * edited through a per-row dialog, the search box, or a "fast" dialog that steps through rows in
 * order. Finishing closes the stocktake and correctStorage writes the counted amounts into stock.
 * State lives in static fields (context, list, SOIA, inventura, showRealAmount), so the static
 * methods only work after onCreate has filled them.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.InventuraItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageInventoryItemAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageWhispererAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers as a date-picker listener through onDateSet, besides serving as the stocktake screen.
 */
public class StorageInventoryItemActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Holds the running activity; the static methods cast it back to this class to open dialogs
     * and build the adapter, so it must be set before makeList or addItemToReceipt run.
     */
    public static Context context;
    public static Toolbar toolbar;
    static ListView list;
    EditText amount;
    AutoCompleteTextView search;
    BigDecimal oriAmount;
    private boolean saved = false;
    private StorageWhispererAdapter adapter;
    EditText priceTotal;
    ImageButton addItem;
    EditText price;
    Button done;
    Button interupt;
    Button fast;
    private static List<InventuraItem> values;
    /**
     * Adapter over the current stocktake rows, replaced on every makeList call; correctStorage,
     * showFastDialog and addItemToReceipt all read rows and positions through it.
     */
    private static StorageInventoryItemAdapter SOIA;
    private static Inventura inventura;
    EditText supplier;
    /**
     * Index of the row the fast dialog opens next; starts at 0, advances once per accepted entry
     * and is never reset while the activity lives.
     */
    private int pos = 0;
    InventuraItem item;
    EditText exptirace;
    private static boolean expiraceBoolean;
    private static Date exDate = new Date();
    private static EditText priceItems;
    /**
     * True while a closed stocktake is shown, which hides editing controls and ignores row taps;
     * it is static, so it outlives this instance and onBackPressed must reset it.
     */
    private static boolean showRealAmount = false;
    SimpleDateFormat sdf;
    private static BigDecimal totalItem = BigDecimal.ZERO;
    Button export;

    public static boolean isShowRealAmount() {
        return showRealAmount;
    }

    public static void setShowRealAmount(boolean showRealAmount) {
        StorageInventoryItemActivity.showRealAmount = showRealAmount;
    }

    private List<StorageItem> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_inventory_item);
        // Day.month.year with dots, used only for the toolbar title and onDateSet.
        sdf = new SimpleDateFormat("dd.MM.yyyy");
        context = this;
        // The extra must hold an Inventura, because onCreate reads it outside any try block from
        // the closed-date check onward.
        inventura = (Inventura) getIntent().getSerializableExtra("RECEIPT");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Action bar calls are wrapped and their exceptions dropped, so a missing or failing
        // action bar leaves the screen usable.
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception e) {

        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(
                    App.getContext().getResources()
                            .getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(
                    "  " + sdf.format(inventura.getCreated()));
        } catch (Exception e) {
        }

        done = (Button) findViewById(R.id.done);
        interupt = (Button) findViewById(R.id.interupt);
        fast = (Button) findViewById(R.id.fast);
        export = (Button) findViewById(R.id.export);
        supplier = (EditText) findViewById(R.id.edit_receipt_supplier);
        priceTotal = (EditText) findViewById(R.id.edit_receipt_price_total);
        search = (AutoCompleteTextView) findViewById(R.id.search_storage_item);

        list = (ListView) findViewById(R.id.list_receipt_item);

        interupt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The stocktake counts as closed only if its closed date lies strictly between the epoch
        // start and now; a closed value of new Date(0), or a future date, keeps it editable.
        if (inventura.getClosed() != null
                && inventura.getClosed().before(new Date())
                && inventura.getClosed().after(new Date(0))) {
            showRealAmount = true;
            interupt.setVisibility(View.GONE);
            fast.setVisibility(View.GONE);
            done.setText(R.string.back);
            search.setVisibility(View.GONE);
            // Removing the key listener makes the note field read-only once the stocktake is
            // closed.
            priceTotal.setKeyListener(null);

        } else {

            // Export is offered only for closed stocktakes; finishing one turns it on later.
            export.setVisibility(View.GONE);
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a closed stocktake the button just clears the running-stocktake flag and
                // leaves.
                if (showRealAmount) {
                    PrefUtils.setRunningInventory(false);

                    onBackPressed();
                } else {
                    new MaterialDialog.Builder(context)
                            .title(R.string.finish_inventory)
                            .content(R.string.finish_inventory_content)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog,
                                                            DialogAction which) {
                                            // Order matters here: showRealAmount and the closed
                                            // date are set and saved before makeList rebuilds
                                            // SOIA, and correctStorage runs last so it walks the
                                            // freshly loaded rows.
                                            PrefUtils.setRunningInventory(false);

                                            showRealAmount = true;
                                            inventura.setClosed(new Date());
                                            AppStorage.InventoryHandler
                                                    .createOrUpdate(inventura);
                                            makeList();
                                            interupt.setVisibility(View.GONE);
                                            fast.setVisibility(View.GONE);
                                            export.setVisibility(View.VISIBLE);
                                            done.setText(R.string.back);
                                            priceTotal
                                                    .setFocusable(false);
                                            correctStorage();

                                        }
                                    }).show();
                }
            }
        });
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds semicolon-separated text, a header line then one line per row with name,
                // old amount and real amount; an uncounted row with 5 in stock exports as
                // "name;5;-1". Rows are queried again from storage, not taken from the adapter.
                StringBuilder sb = new StringBuilder();
                sb.append(App.getStr(R.string.name))
                        .append(";")
                        .append(App.getStr(R.string.old_amount))
                        .append(";")
                        .append(App.getStr(R.string.real_amount))
                        .append("\n");
                List<InventuraItem> items = AppStorage.InventoryItemHandler
                        .getByInventuraId(inventura.getId());
                if (items != null) {

                    for (InventuraItem item : items) {
                        sb.append(item.getName())
                                .append(";")
                                .append(item.getAmountOld())
                                .append(";")
                                .append(item.getAmountReal())
                                .append("\n");
                    }
                }
                // Hands the text, this activity and the label "Inventura" to the storage list
                // screen's file logger.
                StorageItemsActivity.logToFileSklady(
                        sb.toString(),
                        (StorageInventoryItemActivity)context,
                        "Inventura");

            }
        });

        // The priceTotal field actually edits the stocktake's note; its text is set before the
        // watcher is attached, so loading it does not trigger a save.
        priceTotal.setText(inventura.getNote());

        priceTotal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change updates the note in memory and afterTextChanged stores the whole
                // stocktake, so every keystroke is written to the database.
                inventura.setNote(s.toString().trim());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AppStorage.InventoryHandler.createOrUpdate(inventura);

            }
        });

        if (inventura != null) {
            try {

                // Shows the name of the user linked to the stocktake; a missing user throws and is
                // swallowed, leaving the field empty.
                supplier
                        .setText(AppStorage.UserHandler.getUser(inventura.getIdUser())
                                .getName());
            } catch (Exception e) {

            }

        }


        // The search box suggests every storage item; picking one opens the amount dialog for that
        // item and then clears the search text.
        adapter = new StorageWhispererAdapter(context,
                AppStorage.StorageItemsHandler.getAll());
        search.setAdapter(adapter);
        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                addItemToReceipt(adapter.getItem(position));
                search.setText("");

            }
        });
        fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFastDialog();
            }
        });


        // prepareList must run before makeList so that a new stocktake already has its rows when
        // the adapter is built.
        prepareList();
        makeList();
        if (showRealAmount) {
            interupt.setVisibility(View.GONE);
            fast.setVisibility(View.GONE);

            done.setText(R.string.back);

        }
    }

    /**
     * Writes one History entry tied to this stocktake with zero amount and -1 in the composition,
     * depreciation and receipt ids, then overwrites each linked storage item's amount with the
     * counted value.
     */
    private void correctStorage() {
        History historyZ = new History();
        historyZ.setIdUser(PrefUtils.getLoggedUserId());
        historyZ.setCreated(new Date());
        historyZ.setIdInventura(inventura.getId());
        historyZ.setIdComposition(-1);
        historyZ.setIdDepreciation(-1);
        historyZ.setIdReceipt(-1);
        historyZ.setStorno(false);
        historyZ.setmAmount(BigDecimal.ZERO);
        AppStorage.HistoryHandler.createOrUpdate(historyZ);

        for (int i = 0; i < SOIA.getCount(); i++) {
            InventuraItem item = SOIA.getItem(i);
            StorageItem itemSklad = AppStorage.StorageItemsHandler.getById(item.getIdItem());
            // Rows whose storage item no longer exists are skipped and leave no stock change.
            if (itemSklad != null) {

                // a real amount of -1 marks an item that was not counted
                if (item.getAmountReal().compareTo(BigDecimal.ONE.negate()) != 0) {
                    itemSklad.setAmount(item.getAmountReal());
                } else {

                    // For example, an item with 5 in stock that was never counted ends with 0,
                    // while one counted as 3 ends with 3.
                    itemSklad.setAmount(BigDecimal.ZERO);
                }
                itemSklad.setRemined(false);
                AppStorage.StorageItemsHandler.createOrUpdate(itemSklad);
            }
        }
    }

    /**
     * Opens an input for the row at pos; a valid number is saved, pos advances and the next row's
     * dialog opens at once, so the user can count rows one after another.
     */
    private void showFastDialog() {
        item = SOIA.getItem(pos);
        if (item != null) {
            StorageItem it;
            try {
                it = AppStorage.StorageItemsHandler.getById(item
                        .getIdItem());
            } catch (Exception e) {
                // A failed item lookup abandons the fast dialog without any message.
                return;
            }
            // The default input hint, replaced by the item's unit whenever the storage item
            // exists.
            String fill = "12";
            if (it != null) {
                fill = it.getUnit();
            }
            // autoDismiss(false) keeps the dialog open after an invalid entry, so a bad number
            // only shows a toast and the user can retry.
            new MaterialDialog.Builder(context).autoDismiss(false)
                    .canceledOnTouchOutside(false).title(item.getName())
                    .inputType(InputType.TYPE_CLASS_PHONE)
                    .input(fill, "", false, new MaterialDialog.InputCallback() {

                        @Override
                        public void onInput(MaterialDialog dialog,
                                            CharSequence input) {
                            try {

                                item.setAmountReal(new BigDecimal(input
                                        .toString().trim()));
                            } catch (Exception e) {

                                Toast.makeText(App.getContext(),
                                        R.string.amount_is_not_number,
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            AppStorage.InventoryItemHandler.createOrUpdate(item);
                            pos++;
                            if (SOIA.getCount() >= pos) {
                                showFastDialog();
                            }
                            // Refreshes the visible rows after the saved amount changed in the
                            // shared row object.
                            SOIA.notifyDataSetChanged();
                            dialog.dismiss();
                            dialog.cancel();
                        }
                    }).negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog,
                                            DialogAction which) {
                            dialog.dismiss();
                            dialog.cancel();

                        }
                    }).show();
        }
    }

    /**
     * Rebuilds SOIA from a fresh database query and rebinds the list; it does nothing if the
     * activity has not set list and inventura yet, or if the query returns null.
     */
    public static void makeList() {
        if (list != null && inventura != null) {
            List<InventuraItem> items = AppStorage.InventoryItemHandler
                    .getByInventuraId(inventura.getId());
            if (items != null) {
                SOIA = new StorageInventoryItemAdapter(
                        (StorageInventoryItemActivity) context, items);
                list.setAdapter(SOIA);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Row taps open the edit dialog only while the stocktake is still open.
                        if (!showRealAmount) {
                            ((StorageInventoryItemActivity) context)
                                    .showInventoryItemDialog(
                                            ((StorageInventoryItemActivity) context),
                                            SOIA.getItem(position), false);
                        }
                    }
                });
            }
        }
    }

    public static Inventura getInventura() {
        return inventura;
    }

    public static void setInventura(Inventura inventura) {
        StorageInventoryItemActivity.inventura = inventura;
    }

    /**
     * Seeds rows only when the stocktake has none yet, so reopening a stocktake keeps earlier
     * counts instead of adding duplicates.
     */
    private static void prepareList() {
        List<InventuraItem> inventoryItems = AppStorage.InventoryItemHandler
                .getByInventuraId(inventura.getId());
        if (inventoryItems == null || inventoryItems.isEmpty()) {
            String schedule = inventura.getIdGroups();
            // With no group ids every storage item gets a row; otherwise the ids are a
            // comma-separated list, e.g. "3,7" adds the items of group 3 and then of group 7.
            if (schedule == null) {
                List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
                if (items != null)
                    for (StorageItem it : items) {
                        InventuraItem i = new InventuraItem();
                        i.setIdInventura(inventura.getId());
                        i.setName(it.getName());
                        i.setAmountOld(it.getAmount());
                        // Every seeded row starts with the current stock as the old amount and -1
                        // as the real amount, marking it as not yet counted.
                        i.setAmountReal(BigDecimal.ONE.negate());
                        i.setIdItem(it.getId());
                        AppStorage.InventoryItemHandler.createOrUpdate(i);
                    }
            } else {
                // Each part goes straight to parseInt with no trimming, so a part like " 7" throws
                // and that group is skipped silently.
                String[] split = schedule.split(",");

                for (String s : split) {
                    List<StorageItem> items = null;
                    try {
                        items = AppStorage.StorageItemsHandler.getByGroup(Integer
                                .parseInt(s));
                    } catch (NumberFormatException e) {

                    }
                    if (items != null)
                        for (StorageItem it : items) {
                            InventuraItem i = new InventuraItem();
                            i.setIdInventura(inventura.getId());
                            i.setName(it.getName());
                            i.setAmountOld(it.getAmount());
                            i.setAmountReal(BigDecimal.ONE.negate());
                            i.setIdItem(it.getId());
                            AppStorage.InventoryItemHandler.createOrUpdate(i);
                        }
                }
            }
        }
    }

    /**
     * If SOIA already has a row for the item, that row is edited; otherwise a new row is built in
     * memory and is only saved if the dialog is confirmed with a valid number.
     */
    public static void addItemToReceipt(StorageItem item) {

        InventuraItem inventuraItem = null;
        int itemPosition = SOIA.getItemPosition(item.getId());
        if (itemPosition == -1) {
            // The new row gets no real amount, so the dialog opens with empty input.
            inventuraItem = new InventuraItem();

            inventuraItem.setIdInventura(inventura.getId());
            inventuraItem.setName(item.getName());
            inventuraItem.setAmountOld(item.getAmount());
            inventuraItem.setIdItem(item.getId());
            ((StorageInventoryItemActivity) context).showInventoryItemDialog(
                    ((StorageInventoryItemActivity) context), inventuraItem,
                    true);
        } else {
            inventuraItem = SOIA.getItem(itemPosition);
            ((StorageInventoryItemActivity) context).showInventoryItemDialog(
                    ((StorageInventoryItemActivity) context), inventuraItem,
                    false);
        }

    }

    /**
     * Asks for the counted amount of one row, using the item's unit (or the generic amount label)
     * as the input hint and the current count as prefilled text.
     */
    private void showInventoryItemDialog(Activity a,
                                         final InventuraItem iItem, boolean isNew) {

        String jdnotka = App.getStr(R.string.amount);
        String fill = "";
        oriAmount = BigDecimal.ZERO;
        // For an existing row the current count is prefilled, e.g. a real amount of 4.50 shows
        // "4.50".
        if (!isNew) {

            oriAmount = iItem.getAmountReal();

            fill = iItem.getAmountReal().toString();
        }

        StorageItem it = AppStorage.StorageItemsHandler.getById(iItem.getIdItem());
        if (it != null) {
            jdnotka = it.getUnit();
        }
        String hint = fill;

        // A real amount of -1 is cleared from the prefill so uncounted rows start empty; for a new
        // row the real amount may be unset, and the catch absorbs that failure.
        try {
            if (iItem.getAmountReal().compareTo(BigDecimal.ONE.negate()) == 0)
                hint = "";
        } catch (Exception e) {
        }

        new MaterialDialog.Builder(a).autoDismiss(false)
                .canceledOnTouchOutside(false).title(iItem.getName())
                .inputType(InputType.TYPE_CLASS_PHONE)
                .input(jdnotka, hint, false, new MaterialDialog.InputCallback() {

                    @Override
                    public void onInput(MaterialDialog dialog,
                                        CharSequence input) {
                        try {

                            iItem.setAmountReal(new BigDecimal(input
                                    .toString().trim()));
                        } catch (Exception e) {

                            Toast.makeText(App.getContext(),
                                    R.string.amount_is_not_number,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        AppStorage.InventoryItemHandler.createOrUpdate(iItem);
                        // A row not yet in the adapter was just created, so the list is rebuilt
                        // from storage; an existing row only needs a redraw.
                        if (SOIA.getItemPosition(iItem.getIdItem()) == -1) {
                            makeList();
                        } else {
                            SOIA.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        DialogAction which) {
                        dialog.dismiss();
                        dialog.cancel();

                    }
                }).show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only the up arrow, leaves the screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                onBackPressed();
                return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The running-stocktake flag is cleared only when leaving a closed stocktake; an open one
        // stays marked as running.
        if (showRealAmount) {
            PrefUtils.setRunningInventory(false);

        }
        // Resetting the static flag lets the next stocktake opened start in editable mode.
        showRealAmount = false;
        super.onBackPressed();

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                          int dayOfMonth) {
        exDate = new Date(year - 1900, monthOfYear, dayOfMonth);
        exptirace.setText(sdf.format(exDate));
    }
}
