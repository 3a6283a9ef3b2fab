/*
 * Screen for editing the item lines of one stock receipt. onCreate takes the Receipt and a CHANGE
 * flag from the intent, shows the supplier and totals, and only when CHANGE is set wires the add
 * button, search suggestions and list taps to editing. makeList reloads the receipt's items,
 * recomputes the gross and net totals and rebinds the list. showReceiptItemDialog edits one line,
 * keeps the gross and net piece prices in step, and on OK or Delete writes the line and moves the
 * storage item's stock by the change in pieces. Leaving by back runs saveEverything on a
 * background thread, which stores the receipt totals and reprices every storage item on the
 * receipt, adding its share of the transfer cost.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StoragePrijemkaItemAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageWhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATSpinnerAdapter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Much of the state is static (receipt, list, context, totals, views), so the static makeList and
 * addItemToReceipt can reach the running instance through context. They only work after onCreate
 * has set these fields.
 */
public class StoragePrijemkaItemActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {
    EditText amount;
    EditText price;
    EditText unit;
    EditText priceTotal;
    EditText amountInPack;
    EditText exptirace;
    EditText supplier;
    AutoCompleteTextView search;
    ImageButton addItem;
    SimpleDateFormat sdf;
    private static boolean expiraceBoolean;
    private EditText vatless;
    private EditText externalId;
    private StorageWhispererAdapter adapter;
    private boolean saved = false;
    /**
     * Receipt being edited, taken from the "RECEIPT" extra. Every item lookup and save keys on its
     * id.
     */
    static private Receipt receipt;
    /**
     * Expiration shown in the dialog and saved by OK. The picker and each opened item replace it.
     */
    private static Date exDate = new Date();
    private static StoragePrijemkaItemAdapter SPIA;

    /**
     * Running totals rebuilt by makeList: totalItem is the gross sum, totalItemVatless the net sum
     * of amount × piece price.
     */
    private static BigDecimal totalItem = BigDecimal.ZERO;
    private static EditText priceItems;
    private static BigDecimal totalItemVatless = BigDecimal.ZERO;
    private static EditText priceItemsVatlessView;
    /**
     * True when the intent passed CHANGE; without it no edit listeners are attached and the screen
     * only lists the items.
     */
    static private boolean change = false;

    /**
     * Set to the current instance in onCreate; the static methods cast it back to this activity to
     * open dialogs.
     */
    public static Context context;
    /**
     * Raised on back and readable through isStartDialog.
     */
    private static boolean startDialog;
    private static Spinner vat;

    /**
     * Guard flags for the two price watchers: the side that writes into the other field raises the
     * flag, so the resulting text change is not sent back and the two fields do not update each
     * other endlessly.
     */
    boolean vatYes = false;
    boolean vatNo = false;
    /**
     * Work values of renderVATPrice; rest keeps its last result between runs.
     */
    BigDecimal vatdd = null;
    BigDecimal rest = BigDecimal.ZERO;
    public static Toolbar toolbar;

    /**
     * Builds the screen, reads the intent, fills header values, attaches listeners when editing is
     * allowed and ends with makeList so the list and totals show at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storage_new_receipt);

        // Day.month.year format used for the expiration field, both here and in onDateSet.
        sdf = new SimpleDateFormat("dd.MM.yyyy");
        context = this;

        receipt = (Receipt) getIntent().getSerializableExtra("RECEIPT");
        // Missing CHANGE extra defaults to false, leaving the screen in list-only mode.
        change = getIntent().getBooleanExtra("CHANGE", false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each action bar call is wrapped so a missing action bar does not stop the screen from
        // opening.
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception e) {
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.preferences_storage_receipt));
        } catch (Exception e) {
        }

        Button done = (Button) findViewById(R.id.done);

        supplier = (EditText) findViewById(R.id.edit_receipt_supplier);
        priceTotal = (EditText) findViewById(R.id.edit_receipt_price_total);
        priceItems = (EditText) findViewById(R.id.edit_receipt_price_total_item);
        priceItemsVatlessView = (EditText) findViewById(R.id.edit_receipt_price_total_vatless);

        search = (AutoCompleteTextView) findViewById(R.id.search_storage_item);
        addItem = (ImageButton) findViewById(R.id.new_storage_item);

        list = (ListView) findViewById(R.id.list_receipt_item);

        // Done behaves exactly like back, so it also triggers saveEverything.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Supplier is looked up only when the receipt has one, marked by an id other than -1. A
        // failed lookup leaves the field empty.
        if (receipt != null) {
            try {
                if (receipt.getIdSupplier() != -1) {
                    supplier.setText(AppStorage.SupplierHandler.getById(receipt.getIdSupplier()).getName());
                }
            } catch (Exception e) {
            }
            // Shows the transfer value until makeList, run at the end of onCreate, replaces it
            // with the computed gross total whenever an item list is returned.
            priceItems.setText(receipt.getTransfare().toString());
        }

        // Opens the shared storage item dialog with this activity and a blank StorageItem.
        if (change) {
            addItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StorageItemsActivity.showItemDialog((StoragePrijemkaItemActivity) context, new StorageItem(), true);
                }
            });
        }
        // Non-payers of VAT have no separate net total, so that field is hidden.
        if (!PrefUtils.getVatPayer()) {
            priceItemsVatlessView.setVisibility(View.GONE);
        }

        // Falls back to an empty list if loading fails, so the suggestion adapter always gets a
        // list.
        List<StorageItem> items = new ArrayList<>();
        try {
            items = AppStorage.StorageItemsHandler.getAll();
        } catch (Exception ignored) {
        }
        adapter = new StorageWhispererAdapter(context, items);

        search.setAdapter(adapter);
        // Choosing a suggestion starts a new receipt line for that storage item and clears the
        // search text for the next one.
        if (change) {
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    addItemToReceipt(adapter.getItem(position));
                    search.setText("");
                }
            });
        }
        // Needs list and receipt set above; before that makeList does nothing.
        makeList();
    }

    /**
     * Receipt item list; static so makeList can rebind it after any save or delete.
     */
    static ListView list;

    /**
     * Recomputes both totals from the stored receipt lines and replaces the list adapter. It runs
     * at start-up and after each OK or Delete in the item dialog, so totals always match what is
     * stored.
     */
    public static void makeList() {
        if (list != null && receipt != null) {
            // A null result leaves the previous totals and adapter in place.
            List<ReceiptItem> rItems = AppStorage.ReceiptItemHandler.getByReceiptId(receipt.getId());
            if (rItems != null) {
                // Totals are reset before summing, so repeated calls do not accumulate.
                totalItem = BigDecimal.ZERO;
                totalItemVatless = BigDecimal.ZERO;
                for (ReceiptItem rii : rItems) {
                    BigDecimal coefficient = BigDecimal.ZERO;
                    BigDecimal vatlessCoefficient = BigDecimal.ZERO;
                    // Net part is always amount × stored piece price, because VAT payers store the
                    // net price.
                    totalItemVatless = totalItemVatless.add(rii.getAmount().multiply(rii.getPricePerPiece()));
                    // The line's VAT rate gives a coefficient c. Gross = net × (1 / (1 − c)), the
                    // factor rounded to 4 decimals and the result to whole units. With c = 0.2,
                    // amount 3 and price 10: 30 × 1.2500 = 37.5, shown as 38.
                    coefficient = VAT.calculateCoefficient(AppStorage.VATHandler.getVAT(rii.getIdVat()).getVat());
                    vatlessCoefficient = BigDecimal.ONE.subtract(coefficient);
                    BigDecimal rest = BigDecimal.ZERO;
                    // Non-payers store the gross price directly, so gross equals net.
                    if (PrefUtils.getVatPayer())
                        rest = rii.getAmount().multiply(rii.getPricePerPiece()).multiply(BigDecimal.ONE.divide(vatlessCoefficient, 4, RoundingMode.HALF_UP)).setScale(0, RoundingMode.HALF_UP);
                    else
                        rest = rii.getAmount().multiply(rii.getPricePerPiece());
                    totalItem = totalItem.add(rest);
                }
                priceItemsVatlessView.setText(totalItemVatless.toString());
                priceItems.setText(totalItem.toString());

                // A new adapter is made on every refresh instead of updating the old one.
                SPIA = new StoragePrijemkaItemAdapter((StoragePrijemkaItemActivity) context, rItems);
                list.setAdapter(SPIA);

                // Tapping a line opens it for editing, only in CHANGE mode.
                if (change) {
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ((StoragePrijemkaItemActivity) context).showReceiptItemDialog(((StoragePrijemkaItemActivity) context), SPIA.getItem(position), false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts a new receipt line from a storage item: copies its id, external id, unit and VAT id
     * and links it to the current receipt. Amount and price stay unset until the dialog's OK;
     * needs receipt to be set.
     */
    public static void addItemToReceipt(StorageItem it) {
        ReceiptItem ri = new ReceiptItem();
        ri.setIdItem(it.getId());
        ri.setIdExternal(it.getIdExter());
        ri.setUnit(it.getUnit());
        ri.setIdVat(it.getIdVat());
        ri.setIdReceipt(receipt.getId());
        ((StoragePrijemkaItemActivity) context).showReceiptItemDialog(((StoragePrijemkaItemActivity) context), ri, true);

    }

    /**
     * Computes the net piece price from the gross price field on a background thread and writes it
     * into the net field on the UI thread.
     */
    private void renderVATlessPrice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any parse or lookup failure (empty text, a lone "-", no VAT selected) leaves the
                // net field empty.
                BigDecimal net = null;
                try {
                    String  st = String.valueOf(price.getText());
                    BigDecimal coefficient = VAT.calculateCoefficient(((VAT) vat.getSelectedItem()).getVat());
                    BigDecimal vatlessCoefficient = BigDecimal.ONE.subtract(coefficient);
                    // Net = gross × (1 − c); dividing by one only rounds the factor to 4 decimals.
                    // The result is kept to 2 decimals, e.g. c = 0.2, gross 121 gives 96.80.
                    net = new BigDecimal(st).multiply(vatlessCoefficient.divide(BigDecimal.ONE, 4, RoundingMode.HALF_UP));
                    net = net.setScale(2, RoundingMode.HALF_UP);
                    // Non-payers get the typed value back unchanged.
                    if (!PrefUtils.getVatPayer())
                        net = new BigDecimal(st);
                } catch (Exception e) {
                }
                // Captured as a final string so the UI runnable can use it; empty when the
                // calculation failed.
                final String text = net != null ? net.toString() : "";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            vatless.setText(text);
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opposite direction: gross piece price from the net field and the selected VAT, rendered into
     * the price field on the UI thread.
     */
    private void renderVATPrice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String  st = String.valueOf(vatless.getText());
                    VAT item = (VAT) vat.getSelectedItem();
                    vatdd = VAT.calculateCoefficient(item.getVat());
                    vatdd = BigDecimal.ONE.subtract(vatdd);
                    // Gross = net × (1 / (1 − c)), the factor rounded to 4 decimals. With c = 0.2,
                    // net 50 gives 62.5.
                    rest = new BigDecimal(st).multiply(BigDecimal.ONE.divide(vatdd, 4, RoundingMode.HALF_UP));
                    // Rounded to whole units, so 62.5 becomes 63. If parsing fails, rest keeps its
                    // earlier value and that is what is written.
                    rest = rest.setScale(0, RoundingMode.HALF_UP);
                } catch (Exception e) {
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            price.setText(rest.toString());
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the edit dialog for one receipt line. newItem true means the line is not yet counted
     * in stock. The fields are shared with the watchers and the date picker, so only one dialog is
     * meant to be active.
     */
    private void showReceiptItemDialog(Activity ac, final ReceiptItem item, final boolean newItem) {
        // Values before editing, needed to work out the stock change on OK or Delete. A missing
        // pack size counts as 1. oriAmount may be null for a new line, but it is read only on
        // paths where newItem is false.
        final BigDecimal oriAmount = item.getAmount();
        final BigDecimal oriAmountPerPeace = item.getAmountPerPiece() != null ? item.getAmountPerPiece() : BigDecimal.ONE;
        View view = ac.getLayoutInflater().inflate(R.layout.dialog_storage_receipt_item, null);
        String name = App.getStr(R.string.new_recepie_item);

        // The title shows the storage item's name and, when present, its average or last price,
        // depending on the preference.
        StorageItem storageItem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
        if (storageItem != null) {
            name = storageItem.getName();
            if (storageItem != null && (PrefUtils.isAvaragePrice() ? storageItem.getAvaragePrice() : storageItem.getLastPrice()) != null) {
                name += " " + "(" + BillingUtils.convert3((PrefUtils.isAvaragePrice() ? storageItem.getAvaragePrice() : storageItem.getLastPrice()), false) + ")";
            }
        }

        View lay = view.findViewById(R.id.edit_receipt_item_price_vatless_lay);

        amount = (EditText) view.findViewById(R.id.edit_receipt_item_amount);
        price = (EditText) view.findViewById(R.id.edit_receipt_item_price);
        unit = (EditText) view.findViewById(R.id.edit_receipt_item_unit);
        exptirace = (EditText) view.findViewById(R.id.edit_receipt_item_expirace);
        vat = (Spinner) view.findViewById(R.id.spinner_vat);
        vatless = (EditText) view.findViewById(R.id.edit_receipt_item_price_vatless);
        externalId = (EditText) view.findViewById(R.id.edit_receipt_external_id);
        amountInPack = (EditText) view.findViewById(R.id.edit_receipt_item_amount_pack);

        // Cleared before the watchers are attached, so this causes no recalculation.
        price.setText("");

        final VATSpinnerAdapter adapter = new VATSpinnerAdapter(ac);
        vat.setAdapter(adapter);

        // A VAT change recomputes the gross price from the net one. vatNo is raised so the price
        // watcher does not send the result back.
        vat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long l) {
                vatNo = true;
                renderVATPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageButton exp = (ImageButton) view.findViewById(R.id.expirace_dialog);

        try {
            unit.setText(item.getUnit());
        } catch (Exception e) {
        }

        // The picker opens on today's date and reports back through onDateSet.
        exp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        StoragePrijemkaItemActivity.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setThemeDark(false);
                dpd.vibrate(false);
                dpd.dismissOnPause(false);
                dpd.setAccentColor(Color.parseColor("#261CA8"));
                dpd.showYearPickerFirst(false);
                dpd.show(getSupportFragmentManager(), "DatePicker");
            }
        });

        // Non-payers enter only the gross price, so the net field and VAT choice are hidden.
        if (!PrefUtils.getVatPayer()) {
            lay.setVisibility(View.GONE);
            vat.setVisibility(View.GONE);
        }
        // Each value is set in its own try, so a missing value (e.g. the amount of a new line)
        // leaves just that field empty.
        try {
            amount.setText(item.getAmount().toString());
        } catch (Exception e) {
        }
        try {
            amountInPack.setText(item.getAmountPerPiece().toString());
        } catch (Exception e) {
        }
        try {
            // The stored piece price goes into the same field that onPositive reads it back from:
            // gross for non-payers, net for payers.
            if (!PrefUtils.getVatPayer())
                price.setText(item.getPricePerPiece().toString());
            else
                vatless.setText(item.getPricePerPiece().toString());
        } catch (Exception e) {
        }
        try {
            // Takes the item's own expiration, null included; if it is null, formatting below
            // fails and the field stays empty.
            exDate = item.getExpiration();
        } catch (Exception e) {
        }
        try {
            externalId.setText(item.getIdExternal());
        } catch (Exception e) {
        }
        try {
            // Selects the spinner entry whose VAT matches the line's VAT id.
            vat.setSelection(adapter.getVATPosition(item.getIdVat()));
        } catch (Exception e) {
        }
        try {
            exptirace.setText(sdf.format(exDate));
        } catch (Exception e) {
        }
        // The watchers are not attached yet, so these zeros cause no recalculation. Both flags are
        // raised so the next change each watcher sees is treated as produced by the other side and
        // is not echoed back.
        if (newItem) {
            vatYes = true;
            vatless.setText("0");
            vatNo = true;
            price.setText("0");
        }
        // A change the user types into the gross field updates the net field, unless vatNo says
        // the change itself came from renderVATPrice. The flag is always reset afterwards.
        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!vatNo) {
                    vatYes = true;
                    renderVATlessPrice();
                }
                vatNo = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the price watcher: a typed net price updates the gross field unless vatYes
        // marks the change as coming from renderVATlessPrice.
        vatless.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!vatYes) {
                    vatNo = true;
                    renderVATPrice();
                }
                vatYes = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With autoDismiss off, the dialog stays open when validation fails; each button closes it
        // itself.
        new MaterialDialog.Builder(ac)
                .autoDismiss(false)
                .title(name)
                .customView(view, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.delete)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The price, pack size and amount are parsed in order. The first that is
                        // not a number shows a message and returns with nothing saved.
                        try {
                            if (!PrefUtils.getVatPayer())
                                item.setPricePerPiece(new BigDecimal(price.getText().toString().trim()));
                            else
                                item.setPricePerPiece(new BigDecimal(vatless.getText().toString().trim()));

                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.price_is_not_number, Toast.LENGTH_LONG).show();
                            return;
                        }
                        BigDecimal fAmount = BigDecimal.ONE;
                        try {
                            fAmount = new BigDecimal(amountInPack.getText().toString().trim());
                            item.setAmountPerPiece(fAmount);
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.amount_is_not_number, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            item.setAmount(new BigDecimal(amount.getText().toString().trim()));
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.amount_is_not_number, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The spinner's item id is stored as the line's VAT id.
                        item.setIdExternal(externalId.getText().toString().trim());
                        item.setIdVat((int) vat.getSelectedItemId());
                        item.setExpiration(exDate);
                        item.setDeleted(false);
                        // The line is saved before the stock is adjusted, so makeList below sees
                        // the new values.
                        AppStorage.ReceiptItemHandler.createOrUpdate(item);
                        StorageItem stitem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
                        // Stock moves by the change in pieces, where pieces = amount × pack size.
                        // A new line adds all of them. An existing line going from 2 packs of 10
                        // to 3 packs of 10 adds 10; going to 1 pack of 5 subtracts 15; no change
                        // in pieces leaves stock as it is.
                        if (stitem != null) {
                            if (newItem) {
                                stitem.setAmount(stitem.getAmount().add(item.getAmount().multiply(item.getAmountPerPiece())));
                            } else if (oriAmount.multiply(oriAmountPerPeace).compareTo(item.getAmount().multiply(item.getAmountPerPiece())) == -1) {//novy je vetsi nez stari
                                stitem.setAmount(stitem.getAmount().add((item.getAmount().multiply(item.getAmountPerPiece())).subtract(oriAmount.multiply(oriAmountPerPeace))));
                            } else if (oriAmount.multiply(oriAmountPerPeace).compareTo(item.getAmount().multiply(item.getAmountPerPiece())) == 1) {//novy je mensi nez stari
                                stitem.setAmount(stitem.getAmount().subtract((oriAmount.multiply(oriAmountPerPeace)).subtract(item.getAmount().multiply(item.getAmountPerPiece()))));
                            }
                            // The storage item also takes the line's external id and the receipt's
                            // supplier.
                            stitem.setIdExter(item.getIdExternal());
                            stitem.setRemined(false);
                            stitem.setIdSupplier(receipt.getIdSupplier());
                            AppStorage.StorageItemsHandler.createOrUpdate(stitem);
                        }
                        // Refreshes the list and totals before closing.
                        makeList();
                        dialog.dismiss();
                        dialog.cancel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                        dialog.cancel();
                    }

                    // Delete only marks the line deleted. Stock loses the original pieces only for
                    // an existing line, because a new line never added any.
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        item.setDeleted(true);
                        AppStorage.ReceiptItemHandler.createOrUpdate(item);
                        StorageItem stitem = AppStorage.StorageItemsHandler.getById(item.getIdItem());
                        if (stitem != null) {
                            if (!newItem)
                                stitem.setAmount(stitem.getAmount().subtract(oriAmount.multiply(oriAmountPerPeace)));
                            stitem.setRemined(false);
                            AppStorage.StorageItemsHandler.createOrUpdate(stitem);
                        }
                        makeList();
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Any menu item, home included, leaves the screen through onBackPressed, so the receipt is
     * always saved on the way out.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                onBackPressed();
                return true;
        }
    }

    /**
     * Saving starts before the screen closes and runs on its own thread, so the activity does not
     * wait for it.
     */
    @Override
    public void onBackPressed() {
        saveEverything();
        setStartDialog(true);
        super.onBackPressed();
    }

    /**
     * Writes the receipt totals and reprices the storage items of every line, spreading the
     * receipt's transfer cost over the summed amounts of its lines.
     */
    private void saveEverything() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing is saved when the line list is null.
                List<ReceiptItem> rItems = AppStorage.ReceiptItemHandler.getByReceiptId(receipt.getId());
                if (rItems != null) {
                    // Sums the line amounts, not amount × pack size, to get the basis for sharing
                    // out the transfer cost.
                    BigDecimal totalAmount = BigDecimal.ZERO;
                    for (ReceiptItem rii : rItems) {
                        totalAmount = totalAmount.add(rii.getAmount());
                    }
                    BigDecimal pricePerPiece = BigDecimal.ZERO;
                    try {
                        // divide throws when totalAmount is zero. pricePerPiece then stays zero
                        // and no transfer cost is spread. The share is rounded to 2 decimals, so a
                        // transfer of 10 over 4 pieces gives 2.50 and over 3 pieces gives 3.33.
                        pricePerPiece = receipt.getTransfare().divide(totalAmount, 2, RoundingMode.HALF_UP);
                    } catch (Exception ignored) {
                    }

                    // Totals are taken from the text that makeList last wrote, not computed again
                    // here.
                    receipt.setPrice(new BigDecimal(priceItems.getText().toString().trim()));
                    receipt.setPriceVatless(new BigDecimal(priceItemsVatlessView.getText().toString().trim()));
                    AppStorage.ReceiptHandler.createOrUpdate(receipt);

                    // Every line is saved again unchanged, then its storage item gets a new last
                    // and average price.
                    for (ReceiptItem rii : rItems) {
                        StorageItem stItem = AppStorage.StorageItemsHandler.getById(rii.getIdItem());
                        // The stored piece price stays the entered one. The same share of the
                        // receipt's transfer cost is added only to the storage item prices, so
                        // leaving the receipt again does not raise them.
                        BigDecimal landedPrice = rii.getPricePerPiece().add(pricePerPiece);
                        AppStorage.ReceiptItemHandler.createOrUpdate(rii);
                        // All lines that reference the same storage item are used for the average
                        // price.
                        List<ReceiptItem> ris = AppStorage.ReceiptItemHandler.getByStorageItemId(rii.getIdItem());
                        // With no such lines, the landed price becomes both last and average
                        // price.
                        if(ris == null || ris.isEmpty()) {
                            if (stItem != null) {
                                stItem.setLastPrice(landedPrice);
                                stItem.setAvaragePrice(landedPrice);
                                AppStorage.StorageItemsHandler.createOrUpdate(stItem);
                            }
                        } else {
                            // Average price is weighted by pieces. Lines of this receipt count at
                            // piece price plus the transfer share. E.g. 10 pieces at 5 from
                            // another receipt and 10 at 7 here with share 1 give (50 + 80) / 20 =
                            // 6.50.
                            if(stItem != null) {
                                stItem.setLastPrice(landedPrice);
                                BigDecimal amount = BigDecimal.ZERO;
                                BigDecimal sum = BigDecimal.ZERO;
                                for(ReceiptItem ri : ris) {
                                    amount = amount.add(ri.getAmount().multiply(ri.getAmountPerPiece()));
                                    sum = sum.add(ri.getAmount().multiply(ri.getAmountPerPiece()).multiply(ri.getIdReceipt() == receipt.getId() ? ri.getPricePerPiece().add(pricePerPiece) : ri.getPricePerPiece()));
                                }
                                // If the pieces add up to zero, the division throws and the
                                // average stays as it was.
                                try {
                                    stItem.setAvaragePrice(sum.divide(amount, 2, RoundingMode.HALF_UP));
                                } catch (Exception e) {

                                }
                                AppStorage.StorageItemsHandler.createOrUpdate(stItem);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Receives the picked date: year, zero-based month and day.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int i, int i1, int i2) {
        // Date's constructor counts years from 1900 and months from 0, the same as the picker, so
        // the result is local midnight of the picked day.
        exDate = new java.util.Date(i - 1900, i1, i2);
        exptirace.setText(sdf.format(exDate));
    }

    /**
     * Flag raised in onBackPressed when the screen is left.
     */
    public static boolean isStartDialog() {
        return startDialog;
    }

    public static void setStartDialog(boolean startDialog) {
        StoragePrijemkaItemActivity.startDialog = startDialog;
    }

    /**
     * Static access to the receipt being edited, shared by every instance.
     */
    public static Receipt getReceipt() {
        return receipt;
    }

    public static void setReceipt(Receipt receipt) {
        StoragePrijemkaItemActivity.receipt = receipt;
    }
}
