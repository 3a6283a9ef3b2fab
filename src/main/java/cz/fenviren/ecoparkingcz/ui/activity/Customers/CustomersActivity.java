package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CustomersDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersListFragment;

/**
 * Customers module screen (POS action 61, incoming call dialogs of PexesoActivity): hosts
 * CustomersListFragment in R.id.fragment, adds customers through CustomersDialog and opens
 * CustomersDetailFragment over the list (addFragment). Opened with "incoming_phone" (a customer
 * id) it shows that customer; with "incoming_phone_new" (a number) it offers to create a customer
 * with that phone (phone_number, read by CustomersListFragment).
 * The static helpers serve the fragments and dialogs: dismisDialog closes the "loading customer"
 * dialog once the detail is resumed; in card-reading mode (isLoadCard) the keys of a card reader
 * go to BarcodeScanner (Customers.BaseActivity) until a card is read (dismistakeProgress).
 */
public class CustomersActivity extends BaseActivity {

    public static final String EXTRA_INCOMING_PHONE = "incoming_phone";
    public static final String EXTRA_INCOMING_PHONE_NEW = "incoming_phone_new";

    /**
     * The running instance; fragments and adapters use it as their context.
     */
    public static Context context;

    /**
     * Phone number of an unknown caller, given to the next customer created from
     * CustomersDialog and then cleared by CustomersListFragment.
     */
    public static String phone_number;

    /**
     * Shown while a customer detail is being opened, closed by dismisDialog.
     */
    private static MaterialDialog dialog;

    /**
     * Shown while waiting for a customer card, closed by dismistakeProgress.
     */
    private static MaterialDialog takeProgress;

    private static boolean loadCard = false;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_customers);

        Button add = (Button) findViewById(R.id.customers_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A customer added by hand gets no caller's number.
                phone_number = null;
                CustomersDialog.newInstance().show(getSupportFragmentManager(), CustomersDialog.TAG);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, CustomersListFragment.newInstance(), CustomersListFragment.TAG)
                    .commit();
            handleIncomingCall(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIncomingCall(intent);
    }

    /**
     * A known caller opens his detail; an unknown number opens the new customer dialog with
     * the number kept for the new customer.
     */
    private void handleIncomingCall(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_INCOMING_PHONE)) {
            Zakaznik zakaznik = AppStorage.getZakaznik(intent.getIntExtra(EXTRA_INCOMING_PHONE, -1));
            if (zakaznik != null) {
                dialog = new MaterialDialog.Builder(this)
                        .title(R.string.loading)
                        .progress(true, 0)
                        .show();
                CustomersDetailFragment.updateZakaznik(zakaznik);
                addFragment(CustomersDetailFragment.newInstance(zakaznik), CustomersDetailFragment.TAG,
                        CustomersListFragment.TAG, R.id.fragment);
            }
        } else if (intent.hasExtra(EXTRA_INCOMING_PHONE_NEW)) {
            phone_number = intent.getStringExtra(EXTRA_INCOMING_PHONE_NEW);
            CustomersDialog.newInstance(phone_number).show(getSupportFragmentManager(), CustomersDialog.TAG);
        }
    }

    /**
     * The list starts the customer's card from here (request 3), so its result goes on to the
     * list, which reloads the customers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows fragment in containerId over the current one; Back returns to the previous state.
     * CustomersListFragment calls it on a new, never started instance, so the transaction goes
     * to the running activity when there is one.
     */
    public void addFragment(Fragment fragment, String tag, String backStackName, int containerId) {
        CustomersActivity host = context instanceof CustomersActivity ? (CustomersActivity) context : this;
        host.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * @return true while waiting for a customer card
     */
    public static boolean isLoadCard() {
        return loadCard;
    }

    /**
     * Ends waiting for a card (a card was read).
     */
    public static void dismistakeProgress() {
        loadCard = false;
        try {
            takeProgress.dismiss();
        } catch (Exception e) {
        }
        takeProgress = null;
    }

    /**
     * Closes the "loading customer" dialog, if shown.
     */
    public static void dismisDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        dismisDialog();
        dismistakeProgress();
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
