/*
 * Builds the cash menu screen: a five-row list whose first three rows open the transaction
 * journal, a withdrawal dialog and a deposit dialog. The last two rows show the current cash
 * totals in secondary and primary currency. asyFilling computes those totals on two background
 * threads into static fields and refreshes the list adapter when each finishes. The dialogs
 * validate an amount and a required note, then store a cash Transaction through makeTransaction,
 * with withdrawals negated, and call asyFilling again so the totals update.
 */
package cz.fenviren.ecoparkingcz.ui.activity.analysis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;

import java.math.BigDecimal;

/**
 * Activity with journal, withdraw and insert actions.
 * In list there are options to choose and shown current transaction state.
 */
public class TransactionsActivity extends BaseActivity {

    /**
     * Static, so it is shared by all instances and reachable through getContext; onDestroy clears
     * it only when it still points to the instance being destroyed.
     */
    private static Context context;
    private ListView list;
    private MenuAdapter adapter;
    /**
     * Cash totals written by the asyFilling threads and read by MenuAdapter.getView; while null,
     * the matching row shows no amount.
     */
    private static BigDecimal sec;
    private static BigDecimal prim;

    /**
     * Goes to superior view. Btn back.
     * @param item Menu item id.
     * @return True at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button and every other menu item both navigate back and report the event as
        // handled.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The array order fixes list positions: 0 journal, 1 withdraw, 2 deposit, 3 secondary
        // status, 4 current state. The click handler relies on the first three positions.
        final String[] menuNames = {getString(R.string.transaction_journal)
                , getString(R.string.transaction_take_cash)
                , getString(R.string.transaction_put_cash)
                , getString(R.string.current_sec_status)
                , getString(R.string.transaction_current_state)};

        // Theme codes 2 to 5 pick one of four styles, and any other value falls back to the
        // default style. It is applied before setContentView so the layout is inflated with it.
        switch (PrefUtils.getTheme()){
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
        setContentView(R.layout.activity_transaction_menu);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Any exception from the action bar setup, including a null action bar, is swallowed, so
        // the menu still opens.
        try{
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setIcon(R.drawable.new_0017);
            actionBar.setTitle(" " + App.getStr(R.string.preferences_category_stats));
            actionBar.setSubtitle(" " + App.getStr(R.string.preferences_cash));
        }catch (Exception e){}


        adapter = new MenuAdapter(this,menuNames);
        list = (ListView)findViewById(R.id.menuList);
        list.setAdapter(adapter);

        // This local shadows the static field, so the listener uses this activity instance
        // directly.
        final Context context = this;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 3 and 4 only display totals, so tapping them does nothing.
                if(position == 0)
                    startActivity(new Intent(context,TransactionsJournalActivity.class));
                else if (position == 1)
                    showWithdrawDialog();
                else if (position == 2)
                    showDepositDialog();
            }
        });
        asyFilling();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed activity is not held. The identity check
        // keeps a newer instance's reference from being wiped.
        if (context == this) {
            context = null;
        }
    }

    private void asyFilling(){

        // The two totals load on separate threads, so either may finish first. Each posts its own
        // adapter refresh, and the list redraws with whichever totals are set at that moment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sec = TransactionUtils.getTransactionsTotalPaymentMethodSec(BillItem.PaymentMethod.CASH);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                prim = TransactionUtils.getTransactionsTotalPaymentMethod(BillItem.PaymentMethod.CASH);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }


    /**
     * The OK handler is replaced after the dialog is shown, so invalid input keeps the dialog
     * open; it is dismissed only after a successful save.
     */
    private void showWithdrawDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_price, null);

        // In fiscal mode the whole dialog view is swapped for the fiscal layout before any field
        // is looked up.
        if(PrefUtils.isFiskal()){
            view = inflater.inflate(R.layout.dialog_price_bowa, null);
            final EditText type_of_payment = (EditText) view.findViewById(R.id.type_payment);
        }

        // Looked up after the layout choice, so the amount and note fields come from the view the
        // dialog actually shows; the fiscal layout's note field is type_payment.
        final EditText description = (EditText) view.findViewById(PrefUtils.isFiskal() ? R.id.type_payment : R.id.desription);
        final EditText amount = (EditText) view.findViewById(R.id.price);
        amount.setHint(getString(R.string.transaction_withdraw_withdrawn));

        // A null listener here only creates the button; the real handler is attached in onShow
        // because the button exists only once the dialog is shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transaction_withdraw_how_much))
                .setPositiveButton(getString(R.string.transaction_ok), null)
                .setView(view)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank input fails this parse as well, so an empty amount shows the
                        // invalid-number toast.
                        String amountString = amount.getText().toString().trim();
                        try {
                            new BigDecimal(amountString);
                        } catch (NumberFormatException ex) {
                            Toast.makeText(TransactionsActivity.this,
                                    R.string.error_invalid_number_format, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A note is required; an empty or whitespace-only note shows fill_note and
                        // stores nothing.
                        String note = description.getText().toString().trim();
                        if (note == null || note.isEmpty()) {
                            Toast.makeText(TransactionsActivity.this, R.string.fill_note, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BigDecimal bigAmount = new BigDecimal(amountString);
                        // Withdrawals are stored as negative cash amounts, so typing 200 records
                        // -200 and lowers the cash total.
                        makeTransaction(bigAmount.negate(), note);
                        // Recomputes the static totals after the insert so rows 3 and 4 show the
                        // new state.
                        asyFilling();
                        dialog.dismiss();
                    }
                });
            }
        });
        // Pressing the keyboard's done action runs the same OK click, so it goes through the same
        // validation.
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the withdrawal dialog, but it always uses the plain layout and stores the typed
     * amount unchanged, so 200 records +200.
     */
    private void showDepositDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_price, null);
        final EditText description = (EditText) view.findViewById(R.id.desription);
        final EditText amount = (EditText) view.findViewById(R.id.price);
        amount.setHint(getString(R.string.transaction_deposit_deposited));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.transaction_deposit_how_much))
                .setPositiveButton(getString(R.string.transaction_ok), null)
                .setView(view)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String amountString = amount.getText().toString().trim();
                        try {
                            new BigDecimal(amountString);
                        } catch (NumberFormatException ex) {
                            Toast.makeText(TransactionsActivity.this,
                                    R.string.error_invalid_number_format, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String note = description.getText().toString().trim();
                        if (note == null || note.isEmpty()) {
                            Toast.makeText(TransactionsActivity.this, R.string.fill_note, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BigDecimal bigAmount = new BigDecimal(amountString);
                        makeTransaction(bigAmount, note);
                        asyFilling();
                        dialog.dismiss();
                    }
                });
            }
        });
        amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Makes cash transaction with a note and adds it to database. Notifies list for updating.
     * @param amount Amount to transact.
     * @param comment Comment to define inserted or withdrawn.
     */
    private void makeTransaction(BigDecimal amount, String comment) {
        // Only note, amount and cash method are set on the builder; every other field is left to
        // Transaction.Builder's defaults.
        Transaction transaction = new Transaction.Builder()
                .note(comment)
                .amount(amount)
                .method(BillItem.PaymentMethod.CASH)
                .build();
        AppStorage.TransactionHandler.create(transaction);
        // This refresh only redraws the rows with the totals already loaded; the displayed amounts
        // change once asyFilling finishes.
        final MenuAdapter adapter = (MenuAdapter)list.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Makes cash transaction and adds it to database. Notifies list for updating.
     * @param amount Amount to transact.
     */
    private void makeTransaction(BigDecimal amount) {
        // Same as the two-argument variant, but the transaction has no note.
        Transaction transaction = new Transaction.Builder()
                .amount(amount)
                .method(BillItem.PaymentMethod.CASH)
                .build();
        AppStorage.TransactionHandler.create(transaction);
        final MenuAdapter adapter = (MenuAdapter)list.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the most recent live instance, or null once that instance has been destroyed.
     */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        TransactionsActivity.context = context;
    }

    /**
     * Adapter to one list item: journal, withdraw, insert, current, secondary.
     */
    class MenuAdapter extends BaseAdapter {

        Context context;
        String[] options;
        /**
         * Keeps the labels array itself; getView matches rows by comparing these strings with the
         * resource strings.
         */
        public MenuAdapter(Context context, String[] options){
            this.context = context;
            this.options = options;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return options.length;
        }

        @Override
        public Object getItem(int i) {
            return options[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are identified by label text, not position, and only the two status labels get an
         * amount.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A recycled row view is reused, so the amount view's visibility must be set on every
            // call; both branches below do that.
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.transaction_menu_item, parent, false);
            }
            String name = (String)getItem(i);

            BigDecimal spent = null;
            if (name.equals(getString(R.string.transaction_current_state)) && prim != null) {
                spent = prim;
            }
            if (name.equals(getString(R.string.current_sec_status)) && sec != null) {
                spent = sec;
            }
            TextView menuName = (TextView)convertView.findViewById(R.id.menuName);
            menuName.setText(name);
            TextView spentView = (TextView)convertView.findViewById(R.id.menuSpent);
            if (spent != null) {
                // The secondary total uses convertSec; the primary total uses convert.
                if (name.equals(getString(R.string.current_sec_status)))
                    spentView.setText(BillingUtils.convertSec(spent));
                else
                    spentView.setText(BillingUtils.convert(spent));
                spentView.setVisibility(View.VISIBLE);
            } else {
                spentView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
