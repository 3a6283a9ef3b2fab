/*
 * Shows stock receipts in an expandable list and builds a dialog that creates, edits or only
 * displays one receipt. onCreate sets up the toolbar, the date-range buttons and the supplier
 * filter, then fills the list. onDateSet serves both range pickers and the maturity picker; the
 * flags expiraceBoolean and fromB decide which value a picked date updates. The dialog's OK button
 * saves the receipt and a history row, then refreshes the list. Its Items button saves the same
 * way and then starts StoragePrijemkaItemActivity, which can set a flag that makes onResume reopen
 * the dialog. Several views and adapters are static, and onDestroy clears them only when the
 * instance being destroyed is the one held in context.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StoragePaymentMethodAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StoragePrijemkyAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageSupplierAdapter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists stock receipts and opens a dialog that creates or edits one. The date range is static,
 * so it outlives a single instance of this screen.
 */
public class StoragePrijemkaActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Holds the running instance. The click handlers cast it to StoragePrijemkaActivity to open
     * the dialog, so it must be set before any of them can run.
     */
    public static Context context;
    public static Toolbar toolbar;
    /**
     * Exclusive upper bound of the list filter. It starts at class-load time and is reset to now
     * after every save, so a receipt created just before normally passes the strict before()
     * check. fromDate starts at the epoch, so every earlier receipt passes the lower bound.
     */
    private static Date toDate = new Date();
    private static Date fromDate = new Date(0);
    /**
     * Maturity date edited in the dialog. Each dialog resets it to now, editing replaces it with
     * the receipt's maturity, and both save buttons read it.
     */
    private static Date expiraceDate = new Date();
    private static StorageSupplierAdapter ssa;
    private static StoragePrijemkyAdapter SPA;
    public static TextView total;
    Button backButton, newItem, email;
    Button from, to;
    SimpleDateFormat sdf;
    ExpandableListView list;
    StoragePaymentMethodAdapter SPMA;
    EditText price, priceTransfer, expirace, invoice, sv;
    ImageButton exButton, addSupplier;
    /**
     * Set only by the maturity picker button. onDateSet checks it before fromB, so a maturity pick
     * never moves the list range.
     */
    private boolean expiraceBoolean = false;
    public static Spinner supplier;
    /**
     * Tells onDateSet which end of the range gets the next picked date. Each range button sets it
     * before showing its picker.
     */
    private boolean fromB;

    public static EditText account;
    CheckBox paid;
    Spinner paymentMethod;
    BigDecimal vatdd = null;
    BigDecimal rest = BigDecimal.ZERO;
    boolean vatYes = false;
    boolean vatNo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_prijemka);

        context = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Each action bar call is wrapped so that a failure, such as a null action bar, leaves the
        // screen usable without the icon or title.
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception ignored) {
        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.preferences_storage_receipt));

        } catch (Exception ignored) {
        }

        from = (Button) findViewById(R.id.stat_item_from);
        to = (Button) findViewById(R.id.stat_item_to);
        email = (Button) findViewById(R.id.stat_item_email);
        newItem = (Button) findViewById(R.id.storage_prijemka_new);
        backButton = (Button) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Builds an empty Receipt and opens the dialog in create mode with editing enabled.
        // Nothing is stored unless one of the dialog's save buttons is pressed.
        newItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Receipt receipt = new Receipt();
                shitReceiptDialog(((StoragePrijemkaActivity) context), receipt, true, true);
            }
        });


        list = (ExpandableListView) findViewById(R.id.list_expandable);


        // Opens a supplier chooser built from the same list, so the tapped index i maps straight
        // to ws.get(i). Choosing a supplier lists that supplier's receipts with no date filter.
        // The neutral button goes back to the date-filtered list of all receipts.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<Supplier> ws = AppStorage.SupplierHandler.getAll();
                String[] shops = new String[ws.size()];
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy kk:mm");
                for (int i = 0; i < ws.size(); i++) {
                    shops[i] = ws.get(i).getName();
                }
                new MaterialDialog.Builder(StoragePrijemkaActivity.this)
                        .title(R.string.supplier)
                        .items(shops)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence text) {
                                makeList(ws.get(i).getId());

                            }
                        }).neutralText(R.string.all_suppliers).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        makeList();
                    }
                }).show();
            }
        });


        // The to button shows toDate minus one millisecond, so an exclusive bound at midnight
        // shows as the last day it includes. For example, a toDate at midnight starting day 5
        // shows as day 4.
        sdf = new SimpleDateFormat("dd.MM.yyyy");
        from.setText(sdf.format(fromDate));
        to.setText(sdf.format(new Date(toDate.getTime() - 1)));


        // The picker opens at today's date, not at the current fromDate. fromB routes the picked
        // date to the lower bound.
        from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                fromB = true;
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        StoragePrijemkaActivity.this,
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

        // Same picker as above. fromB false routes the picked date to toDate.
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar now = Calendar.getInstance();
                fromB = false;
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        StoragePrijemkaActivity.this,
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

        makeList();

    }

    /**
     * shitReceiptDialog replaces this static adapter on every open, so callers get the adapter of
     * the latest dialog, or null after onDestroy.
     */
    public static StorageSupplierAdapter getSsa() {
        return ssa;
    }

    public static void setSsa(StorageSupplierAdapter ssa) {
        StoragePrijemkaActivity.ssa = ssa;
    }

    /**
     * The identity check stops an older instance, destroyed after a newer one has started, from
     * clearing the statics the newer one now uses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (context == this) {
            context = null;
            toolbar = null;
            total = null;
            supplier = null;
            account = null;
            ssa = null;
            SPA = null;
        }
    }

    /**
     * The list is rebuilt on every resume, so changes made on the item screen show up. The flag is
     * cleared before the dialog opens so the dialog reopens only once for that receipt, in edit
     * mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            makeList();
        } catch (Exception ignored) {
        }
        if (StoragePrijemkaItemActivity.isStartDialog()) {
            StoragePrijemkaItemActivity.setStartDialog(false);
            shitReceiptDialog(((StoragePrijemkaActivity) context), StoragePrijemkaItemActivity.getReceipt(), false, true);

        }


    }

    /**
     * Fills a dialog from item and writes the fields back into the same object. newItem true keeps
     * the fields at their defaults and stamps the creation time on save. change false makes the
     * text fields read-only and skips every database write, though the Items button still opens
     * the item screen. Nothing opens while an inventory is running.
     */
    public void shitReceiptDialog(final Activity act, final Receipt item, final boolean newItem, final boolean change) {

        if (PrefUtils.isRunningInventory()) {
            Toast.makeText(App.getContext(), R.string.running_inventory, Toast.LENGTH_LONG).show();
            return;
        }
        // A fresh layout is inflated on each call, and the view fields are reassigned, so they
        // always refer to the most recent dialog.
        View view = act.getLayoutInflater().inflate(R.layout.dialog_storage_receipt_new, null);

        sdf = new SimpleDateFormat("dd.MM.yyyy");
        price = (EditText) view.findViewById(R.id.edit_receipt_price);
        priceTransfer = (EditText) view.findViewById(R.id.edit_receipt_price_tranfare);
        expirace = (EditText) view.findViewById(R.id.edit_receipt_expirace);
        exButton = (ImageButton) view.findViewById(R.id.expirace_dialog);

        invoice = (EditText) view.findViewById(R.id.edit_receipt_invoice);
        sv = (EditText) view.findViewById(R.id.edit_receipt_vs);
        account = (EditText) view.findViewById(R.id.edit_receipt_account);


        supplier = (Spinner) view.findViewById(R.id.spinner_supplier);
        paymentMethod = (Spinner) view.findViewById(R.id.spinner_methods);
        paid = (CheckBox) view.findViewById(R.id.edit_storage_receipt_paid);

        addSupplier = (ImageButton) view.findViewById(R.id.new_supplier);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(act).autoDismiss(false);
        SPMA = new StoragePaymentMethodAdapter(act, Receipt.toStringList());

        paymentMethod.setAdapter(SPMA);

        // The price field is hidden and cleared. The save handlers never read it, so loading a
        // price into it below changes nothing that gets stored.
        price.setVisibility(View.GONE);

        // A new supplier adapter is created for each dialog and kept in the static ssa, which the
        // spinner listener and the save handlers read.
        ssa = new StorageSupplierAdapter(act);
        supplier.setAdapter(ssa);
        if (change) {
            // Opens the supplier dialog of StorageSupplierActivity for a new Supplier on top of
            // this dialog. The listener is set only in edit mode.
            addSupplier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    StorageSupplierActivity ssa = new StorageSupplierActivity();
                    ssa.showSupplierDialog(act, new Supplier(), true);


                }
            });
        }


        price.setText("");


        if (change) {
            // Sets expiraceBoolean so onDateSet writes the picked date into expiraceDate and the
            // maturity field instead of the list range.
            exButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar now = Calendar.getInstance();
                    expiraceBoolean = true;
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            StoragePrijemkaActivity.this,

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
        }

        // A one-element array, so the anonymous listener can change it. When an existing receipt
        // is loaded, the first selection event, which comes from restoring its supplier, is
        // skipped so the receipt's stored account is kept. Later picks, and every pick for a new
        // receipt, copy the chosen supplier's account.
        final boolean[] keepStoredAccount = {!newItem};
        supplier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (keepStoredAccount[0]) {
                    keepStoredAccount[0] = false;
                    return;
                }
                try {

                    // If the supplier can't be read, the failure is swallowed and the account
                    // field keeps its text.
                    account.setText(ssa.getItem(i).getAccount());
                } catch (Exception ignored) {

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Every change to the invoice text overwrites the sv field with the trimmed invoice. When
        // editing, the invoice is therefore loaded before sv so that the stored sv value survives.
        invoice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                sv.setText(s.toString().trim());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Defaults are a transfer price of 0 and a maturity of today. When editing, these are
        // replaced by the receipt's values. A receipt without a price leaves the hidden price
        // field empty, because the exception is swallowed.
        priceTransfer.setText("0");
        expiraceDate = new Date();
        if (!newItem) {
            try {
                price.setText(item.getPrice().toString());
            } catch (Exception ignored) {
            }
            expiraceDate = item.getMaturity();

            priceTransfer.setText(item.getTransfare().toString());
            expirace.setText(sdf.format(expiraceDate));
            supplier.setSelection(ssa.getItemPosition(item.getIdSupplier()), true);
            paid.setChecked(item.isPaid());
            invoice.setText(item.getInvoce());
            sv.setText(item.getVs());
            account.setText(item.getAccount());
            // Spinner positions 0, 1 and 2 stand for cash, card and anything else. They must match
            // the order returned by Receipt.toStringList().
            if (item.getPaymentMethod().equals(Receipt.PaymentMethod.CARD)) {
                paymentMethod.setSelection(1);
            } else if (item.getPaymentMethod().equals(Receipt.PaymentMethod.CASH)) {
                paymentMethod.setSelection(0);
            } else {
                paymentMethod.setSelection(2);
            }

        }


        // Removing the key listeners stops typing into the fields while the dialog only displays a
        // receipt. The try blocks keep a failure on the spinners from stopping the dialog setup.
        if (!change) {
            price.setKeyListener(null);
            priceTransfer.setKeyListener(null);
            expirace.setKeyListener(null);

            invoice.setKeyListener(null);
            sv.setKeyListener(null);
            account.setKeyListener(null);
            try {
                supplier.setOnClickListener(null);
            } catch (Exception ignored) {
            }
            try {
                paymentMethod.setOnClickListener(null);
            } catch (Exception ignored) {
            }
            paid.setKeyListener(null);

            addSupplier.setOnClickListener(null);


        }


        // OK saves, Items saves and opens the item screen, and Storno closes. autoDismiss(false)
        // keeps the dialog open when a handler returns early, so a bad transfer price can be
        // corrected in place.
        builder.title(R.string.new_recepie).customView(view, true).positiveText(R.string.ok).negativeText(R.string.items).neutralText(R.string.storno).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(final MaterialDialog dialog) {
                super.onPositive(dialog);

                // The supplier id is -1 when there are no suppliers or the selection can't be read
                // as a Supplier.
                try {
                    if (ssa.getCount() > 0) {
                        item.setIdSupplier(((Supplier) supplier.getSelectedItem()).getId());
                    } else {
                        item.setIdSupplier(-1);
                    }


                } catch (Exception ignored) {

                    item.setIdSupplier(-1);
                }
                // The transfer price must parse as a BigDecimal. "12.50" parses, but "12,50" or an
                // empty field throws, so the handler shows a toast and returns with nothing saved
                // and the dialog still open.
                try {
                    item.setTransfare(new BigDecimal(priceTransfer.getText().toString().trim()));
                } catch (Exception ex) {

                    Toast.makeText(App.getContext(), R.string.transfer_price_is_not_number, Toast.LENGTH_LONG).show();
                    return;
                }

                item.setMaturity(expiraceDate);
                item.setPaid(paid.isChecked());
                item.setInvoce(invoice.getText().toString().trim());
                item.setVs(sv.getText().toString().trim());
                item.setAccount(account.getText().toString().trim());


                // The selected label is compared with each enum's toString(). Any label that
                // doesn't match CARD or CASH is saved as BANK.
                if (paymentMethod.getSelectedItem().equals(Receipt.PaymentMethod.CARD.toString())) {
                    item.setPaymentMethod(Receipt.PaymentMethod.CARD);
                } else if (paymentMethod.getSelectedItem().equals(Receipt.PaymentMethod.CASH.toString())) {
                    item.setPaymentMethod(Receipt.PaymentMethod.CASH);
                } else {
                    item.setPaymentMethod(Receipt.PaymentMethod.BANK);
                }


                // The creation time is set only for new receipts, so editing keeps the original
                // date that the list filter checks.
                if (newItem) {
                    item.setCreated(new Date());
                }
                if (change) {
                    AppStorage.ReceiptHandler.createOrUpdate(item);
                }

                toDate = new Date();
                if (change) {
                    // Links the logged-in user to this receipt, with -1 for the composition,
                    // depreciation and inventory ids and a zero amount. getId() is read after
                    // createOrUpdate, so it carries whatever id the save left on the receipt.
                    History history = new History();
                    history.setIdUser(PrefUtils.getLoggedUserId());
                    history.setCreated(new Date());
                    history.setIdReceipt(item.getId());
                    history.setIdComposition(-1);
                    history.setIdDepreciation(-1);
                    history.setIdInventura(-1);
                    history.setStorno(false);
                    history.setmAmount(BigDecimal.ZERO);
                    AppStorage.HistoryHandler.createOrUpdate(history);
                }
                // Rebuilds the list with the new toDate, then closes the dialog.
                makeList();
                dialog.dismiss();
                dialog.cancel();
            }

            // Runs the same validation and save steps as OK. A bad transfer price returns early
            // here too, so the item screen isn't started.
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                try {
                    if (ssa.getCount() > 0) {
                        item.setIdSupplier(((Supplier) supplier.getSelectedItem()).getId());
                    } else {
                        item.setIdSupplier(-1);
                    }


                } catch (Exception ignored) {

                    item.setIdSupplier(-1);
                }
                try {
                    item.setTransfare(new BigDecimal(priceTransfer.getText().toString().trim()));
                } catch (Exception ex) {

                    Toast.makeText(App.getContext(), R.string.transfer_price_is_not_number, Toast.LENGTH_LONG).show();
                    return;
                }

                item.setMaturity(expiraceDate);
                item.setPaid(paid.isChecked());
                item.setInvoce(invoice.getText().toString().trim());
                item.setVs(sv.getText().toString().trim());
                item.setAccount(account.getText().toString().trim());


                toDate = new Date();
                if (paymentMethod.getSelectedItem().equals(Receipt.PaymentMethod.CARD.toString())) {
                    item.setPaymentMethod(Receipt.PaymentMethod.CARD);
                } else if (paymentMethod.getSelectedItem().equals(Receipt.PaymentMethod.CASH.toString())) {
                    item.setPaymentMethod(Receipt.PaymentMethod.CASH);
                } else {
                    item.setPaymentMethod(Receipt.PaymentMethod.BANK);
                }

                if (newItem) {
                    item.setCreated(new Date());
                }
                if (change) {
                    AppStorage.ReceiptHandler.createOrUpdate(item);
                }
                toDate = new Date();

                if (change) {
                    History history = new History();
                    history.setIdUser(PrefUtils.getLoggedUserId());
                    history.setCreated(new Date());
                    history.setIdReceipt(item.getId());
                    history.setIdComposition(-1);
                    history.setIdDepreciation(-1);
                    history.setIdInventura(-1);
                    history.setStorno(false);
                    history.setmAmount(BigDecimal.ZERO);
                    AppStorage.HistoryHandler.createOrUpdate(history);
                }
                // Hands the receipt and the edit flag to the item screen as extras. putExtra only
                // accepts a Receipt that is Serializable or Parcelable.
                Intent intent = new Intent(act, StoragePrijemkaItemActivity.class);
                intent.putExtra("RECEIPT", item);
                intent.putExtra("CHANGE", change);
                act.startActivity(intent);
                dialog.dismiss();
                dialog.cancel();
            }

            // Closes the dialog without saving. Text typed into the fields is dropped, and the
            // receipt object is left unchanged.
            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                dialog.dismiss();
                dialog.cancel();
            }
        }).show();


    }


    /**
     * Lists one supplier's receipts with no date filter, in the reverse of the order the handler
     * returns them. A null result leaves the current adapter in place.
     */
    private void makeList(int sup) {

        List<Receipt> list = AppStorage.ReceiptHandler.getByIdSupplier(sup);
        if (list != null) {
            Collections.reverse(list);
            StoragePrijemkyAdapter sca = new StoragePrijemkyAdapter(context, list);
            this.list.setAdapter(sca);
            this.list.setOnGroupClickListener(this);
            this.list.setOnChildClickListener(this);
        }

    }

    /**
     * Keeps receipts created strictly between fromDate and toDate. For example, with a range from
     * midnight of day 1 to midnight of day 5, a receipt at exactly midnight of day 1 is left out,
     * and one late on day 4 is shown. A receipt with no creation date throws inside the try and is
     * skipped.
     */
    private void makeList() {

        List<Receipt> allR = AppStorage.ReceiptHandler.getAll();
        List<Receipt> list = new ArrayList<>();
        if (allR != null) {
            for (Receipt r : allR) {
                try {
                    if (r.getCreated().after(fromDate) && r.getCreated().before(toDate)) {
                        list.add(r);
                    }
                } catch (Exception ex) {
                }
            }
            try {
                Collections.reverse(list);
                this.list.setAdapter(new StoragePrijemkyAdapter(context, list));
                this.list.setOnGroupClickListener(this);
                this.list.setOnChildClickListener(this);
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * new Date(year - 1900, month, day) gives local midnight of the picked day. monthOfYear counts
     * from zero, so the button text adds one; day 7 with monthOfYear 2 shows as "7.3." followed by
     * the year, without zero padding. A maturity pick does not rebuild the list.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (expiraceBoolean) {
            expiraceBoolean = false;
            Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
            this.expiraceDate = date;
            this.expirace.setText(sdf.format(date));
        } else {

            if (fromB) {
                from.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                fromDate = new Date(year - 1900, monthOfYear, dayOfMonth);
            } else {
                to.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
                // Midnight of the following day makes the strict before() cover the whole
                // chosen day. onCreate shows the millisecond before it.
                toDate = new Date(year - 1900, monthOfYear, dayOfMonth + 1);
            }

            this.makeList();
        }
    }

    public ExpandableListView getList() {
        return list;
    }

    /**
     * makeList fills whichever view is stored here, so replacing it changes where the list
     * appears.
     */
    public void setList(ExpandableListView list) {
        this.list = list;
    }

    /**
     * Opens the tapped receipt in edit mode. Returning false lets the list still expand or
     * collapse the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        shitReceiptDialog(((StoragePrijemkaActivity) context), (Receipt) parent.getExpandableListAdapter().getGroup(groupPosition), false, true);
        return false;
    }

    /**
     * Every menu item, not only home, goes back and reports the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * Child clicks are not consumed, so the list's default handling applies.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }


}
