package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Depreciation;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.DepreciationItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageHistoryAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Storage write-offs (odpisy; local storage settings, "storage_depreciation"): lists the
 * write-offs recorded in the storage history, newest first, and makes new ones. A write-off takes
 * an amount of one storage item out of stock for a stated reason: it stores a Depreciation (user,
 * reason), its DepreciationItem, lowers the item's stock and records the movement in the history,
 * like receipts and inventories do in StoragePrijemkaActivity / StorageInventoryItemActivity.
 */
public class StorageOdpisActivity extends BaseActivity {

    public static Context context;

    private ListView list;
    private StorageHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_odpis);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.ptitle_storage_depreciations));
        } catch (Exception e) {
        }

        list = (ListView) findViewById(R.id.list_expandable);
        list.setEmptyView(findViewById(R.id.storage_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                History history = adapter.getItem(position);
                if (history != null) {
                    showDetail(history);
                }
            }
        });

        Button newItem = (Button) findViewById(R.id.storage_prijemka_new);
        newItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewDialog();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * History rows of write-offs, newest first.
     */
    private void makeList() {
        List<History> all = AppStorage.HistoryHandler.getAllDepr();
        List<History> shown = new ArrayList<>();
        if (all != null) {
            for (History history : all) {
                if (history.getIdDepreciation() != -1 && history.getCreated() != null) {
                    shown.add(history);
                }
            }
        }
        Collections.sort(shown, new Comparator<History>() {
            @Override
            public int compare(History o1, History o2) {
                return o2.getCreated().compareTo(o1.getCreated());
            }
        });
        adapter = new StorageHistoryAdapter(this, shown);
        list.setAdapter(adapter);
    }

    /**
     * Reason, written-off items and author of one write-off.
     */
    private void showDetail(History history) {
        Depreciation depreciation = AppStorage.DepreciationHandler.getById(history.getIdDepreciation());
        if (depreciation == null) {
            return;
        }
        StringBuilder content = new StringBuilder();
        List<DepreciationItem> items = AppStorage.DepreciationItemHandler.getByReceiptId(depreciation.getId());
        if (items != null) {
            for (DepreciationItem item : items) {
                StorageItem storageItem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
                if (storageItem != null) {
                    content.append(storageItem.getName()).append("\n");
                }
            }
        }
        User user = AppStorage.UserHandler.getUser(depreciation.getIdUser());
        if (user != null) {
            content.append(App.getStr(R.string.user)).append(": ").append(user.getName());
        }
        String reason = depreciation.getType();
        new MaterialDialog.Builder(this)
                .title(reason == null || reason.isEmpty() ? App.getStr(R.string.preferences_storage_depreciation) : reason)
                .content(content.toString().trim())
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Asks for the item, the amount and the reason of a new write-off.
     */
    private void showNewDialog() {
        final List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
        if (items == null || items.isEmpty()) {
            Toast.makeText(App.getContext(), R.string.storage_odpis_no_items, Toast.LENGTH_LONG).show();
            return;
        }
        List<String> names = new ArrayList<>();
        for (StorageItem item : items) {
            String unit = item.getUnit() == null ? "" : " " + item.getUnit();
            names.add(item.getName() + " (" + item.getAmount() + unit + ")");
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_storage_odpis, null);
        final Spinner itemSpinner = (Spinner) view.findViewById(R.id.storage_odpis_item);
        final EditText amount = (EditText) view.findViewById(R.id.storage_odpis_amount);
        final EditText reason = (EditText) view.findViewById(R.id.storage_odpis_reason);
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(itemAdapter);

        new MaterialDialog.Builder(this)
                .title(R.string.storage_odpis_new)
                .customView(view, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        BigDecimal value;
                        try {
                            value = new BigDecimal(amount.getText().toString().trim().replace(",", "."));
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (value.compareTo(BigDecimal.ZERO) <= 0) {
                            Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StorageItem item = items.get(itemSpinner.getSelectedItemPosition());
                        writeOff(item, value, reason.getText().toString().trim());
                        makeList();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Takes amount of item out of stock and records the write-off.
     */
    static void writeOff(StorageItem item, BigDecimal amount, String reason) {
        Depreciation depreciation = new Depreciation();
        depreciation.setIdUser(PrefUtils.getLoggedUserId());
        depreciation.setType(reason);
        AppStorage.DepreciationHandler.createOrUpdate(depreciation);

        DepreciationItem depreciationItem = new DepreciationItem();
        depreciationItem.setIdDepreciation(depreciation.getId());
        depreciationItem.setIdItem(item.getId());
        depreciationItem.setDeleted(false);
        AppStorage.DepreciationItemHandler.createOrUpdate(depreciationItem);

        BigDecimal stock = item.getAmount() == null ? BigDecimal.ZERO : item.getAmount();
        item.setAmount(stock.subtract(amount));
        AppStorage.StorageItemsHandler.createOrUpdate(item);

        History history = new History();
        history.setIdUser(PrefUtils.getLoggedUserId());
        history.setCreated(new Date());
        history.setIdDepreciation(depreciation.getId());
        history.setIdComposition(-1);
        history.setIdInventura(-1);
        history.setIdReceipt(-1);
        history.setStorno(false);
        history.setmAmount(amount);
        AppStorage.HistoryHandler.createOrUpdate(history);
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
        makeList();
    }
}
