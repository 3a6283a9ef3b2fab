/*
 * Lists stored suppliers and opens one dialog both for adding and for editing a supplier; a new
 * supplier can also be filled in from a remote lookup by its IC. Opening the dialog rebinds the
 * activity's EditText fields, and the save callback and the lookup response both read those shared
 * fields, so they act on the most recently opened dialog. Saving writes the Supplier through
 * AppStorage, rebuilds the list and pushes the saved supplier into StoragePrijemkaActivity's
 * static views. A lookup goes through APICallManager with this activity as listener, and the
 * progress dialog shown before the request is closed in both the respond and the fail callbacks.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.getSupplierEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetSupplierRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageSupplierAdapter;

import java.util.Collections;
import java.util.List;

public class StorageSupplierActivity extends BaseActivity implements APICallListener {
    /**
     * Replaced by a new manager on each autofill press; onAPICallRespond finishes the task on
     * whichever manager was stored last.
     */
    protected static APICallManager mAPICallManager;
    private static Context context;
    /**
     * Shared by makeProgress and dismistakeProgress; holds the last dialog built, and stays null
     * until the runnable posted by makeProgress has run.
     */
    private static MaterialDialog progressDialog;
    public static Toolbar toolbar;
    ListView list;
    StorageSupplierAdapter supplierAdapter;
    Button mBtnAddItem, mBack;
    /**
     * Bound anew by every showSupplierDialog call; the button callbacks and handleSupplierResponse
     * read these fields, not views captured per dialog, so they see the inputs of the latest
     * dialog.
     */
    EditText name, ic, dic, account, phone, email, web, adress, city, psc, contactPerson;

    /**
     * Builds a spinner dialog the user cannot dismiss, posted to the UI thread so it can be called
     * from any thread; progressDialog is assigned only when that runnable runs, so a dismiss
     * issued earlier still sees the previous value.
     */
    public static void makeProgress(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new MaterialDialog.Builder(act)
                        .title(R.string.wait)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    /**
     * Makes the dialog cancelable again before closing it; any exception, such as a null
     * progressDialog when no progress was ever shown, is swallowed, so callers need no check.
     */
    public static void dismistakeProgress() {
        try {
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
            progressDialog.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_supplier);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        context = this;
        // Each action bar call sits in a try block, so a missing action bar or resource leaves the
        // screen usable instead of failing onCreate.
        try {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception e) {
        }

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.supplier));
        } catch (Exception e) {
        }
        list = (ListView) findViewById(R.id.list_supplier);
        // The list view must be found before prepareList, which attaches its adapter and click
        // listener to it.
        prepareList();
        mBtnAddItem = (Button) findViewById(R.id.new_supplier);
        mBack = (Button) findViewById(R.id.supplier_back);
        mBtnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank Supplier with isNew true gives empty fields and the extra autofill
                // button; the object is saved only once OK passes validation.
                showSupplierDialog(StorageSupplierActivity.this, new Supplier(), true);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageSupplierActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Reloads all suppliers and reverses them, so the list shows them in the opposite of storage
     * order; a null result keeps the previous adapter. The click listener reads supplierAdapter
     * when tapped, so after a save it resolves positions against the newly built adapter.
     * Exceptions during setup are swallowed.
     */
    private void prepareList() {
        try {
            List<Supplier> suppliers = AppStorage.SupplierHandler.getAll();
            if (suppliers != null) {
                Collections.reverse(suppliers);
                supplierAdapter = new StorageSupplierAdapter(this, suppliers);
                list.setAdapter(supplierAdapter);
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the stored Supplier instance itself, so the dialog's save mutates
                    // that object before writing it back.
                    showSupplierDialog(StorageSupplierActivity.this, supplierAdapter.getItem(position), false);
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh dialog view on every call; autoDismiss is off, so each button handler must
     * close the dialog itself and a rejected save keeps it open.
     */
    public void showSupplierDialog(final Activity activity, final Supplier supplier, boolean isNew) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View customView = inflater.inflate(R.layout.dialog_storage_supplier_adit, null);
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .canceledOnTouchOutside(false);
        name = (EditText) customView.findViewById(R.id.edit_supplier_name);
        ic = (EditText) customView.findViewById(R.id.edit_supplier_ic);
        dic = (EditText) customView.findViewById(R.id.edit_supplier_dic);
        account = (EditText) customView.findViewById(R.id.edit_supplier_account);
        phone = (EditText) customView.findViewById(R.id.edit_supplier_phone);
        email = (EditText) customView.findViewById(R.id.edit_supplier_email);
        web = (EditText) customView.findViewById(R.id.edit_supplier_web);
        adress = (EditText) customView.findViewById(R.id.edit_supplier_adress);
        city = (EditText) customView.findViewById(R.id.edit_supplier_city);
        psc = (EditText) customView.findViewById(R.id.edit_supplier_psc);
        contactPerson = (EditText) customView.findViewById(R.id.edit_supplier_contact);


        // Each field is filled in its own try block, so a failure on one value does not leave the
        // later fields empty.
        if (!isNew) {
            try {
                name.setText(supplier.getName());
            } catch (Exception e) {
            }
            try {
                ic.setText(supplier.getIc());
            } catch (Exception e) {
            }
            try {
                dic.setText(supplier.getDic());
            } catch (Exception e) {
            }
            try {
                account.setText(supplier.getAccount());
            } catch (Exception e) {
            }
            try {
                phone.setText(supplier.getPhone());
            } catch (Exception e) {
            }
            try {
                email.setText(supplier.getEmail());
            } catch (Exception e) {
            }
            try {
                web.setText(supplier.getWeb());
            } catch (Exception e) {
            }
            try {
                adress.setText(supplier.getAdress());
            } catch (Exception e) {
            }
            try {
                psc.setText(supplier.getPsc());
            } catch (Exception e) {
            }
            try {
                city.setText(supplier.getCity());
            } catch (Exception e) {
            }
            try {
                contactPerson.setText(supplier.getContactPerson());
            } catch (Exception e) {
            }
        }
        // The IC field carries an error marker in both modes, shown before the user has typed
        // anything.
        ic.setError(App.getStr(R.string.nessery_for_cloud_sys));

        // Only the new-supplier dialog gets the green neutral button, which starts the IC lookup
        // in onNeutral.
        if (!isNew)
            dialog.title(App.getStr(R.string.supplier))
                    .customView(customView, true)
                    .negativeText(R.string.settings_item_cancel)
                    .positiveText(R.string.settings_item_ok);
        else
            dialog.title(App.getStr(R.string.supplier))
                    .customView(customView, true)
                    .neutralText(R.string.edit_supplier_autofill)
                    .neutralColor(App.getColors(R.color.green))
                    .negativeText(R.string.settings_item_cancel)
                    .positiveText(R.string.settings_item_ok);
        dialog.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);


                // The trimmed name is the only required value; for example, a name of three spaces
                // trims to length 0 and is rejected with a toast.
                String nameTxt = name.getText().toString().trim();
                if (nameTxt.length() > 0) {

                    // All other fields are stored trimmed and may be empty.
                    supplier.setName(nameTxt);
                    supplier.setIc(ic.getText().toString().trim());
                    supplier.setDic(dic.getText().toString().trim());
                    supplier.setAccount(account.getText().toString().trim());
                    supplier.setPhone(phone.getText().toString().trim());
                    supplier.setEmail(email.getText().toString().trim());
                    supplier.setWeb(web.getText().toString().trim());
                    supplier.setAdress(adress.getText().toString().trim());
                    supplier.setCity(city.getText().toString().trim());
                    supplier.setPsc(psc.getText().toString().trim());
                    supplier.setContactPerson(contactPerson.getText().toString().trim());

                    // createOrUpdate gets the same instance handed to the dialog; prepareList then
                    // rebuilds the adapter so the new or changed entry appears.
                    AppStorage.SupplierHandler.createOrUpdate(supplier);
                    prepareList();

                    // Refreshes StoragePrijemkaActivity's supplier spinner through its static
                    // fields, selects the saved supplier by id and copies its account; any
                    // exception here is ignored, so the save still closes the dialog.
                    try {
                        StorageSupplierAdapter ss = (new StorageSupplierAdapter((StoragePrijemkaActivity) StoragePrijemkaActivity.context));
                        StoragePrijemkaActivity.setSsa(ss);
                        StoragePrijemkaActivity.supplier.setAdapter(ss);
                        StoragePrijemkaActivity.supplier.setSelection(ss.getItemPosition(supplier.getId()));
                        StoragePrijemkaActivity.account.setText(supplier.getAccount());
                    } catch (Exception e) {
                    }
                    dialog.dismiss();
                    dialog.cancel();
                } else {
                    Toast.makeText(App.getContext(), R.string.name_is_nessery, Toast.LENGTH_LONG).show();
                    // Returning without dismissing keeps the dialog and its inputs for correction.
                    return;
                }
            }


            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
                dialog.cancel();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // Checks run in order: connectivity, then a non-empty IC, and only then is the
                // progress dialog shown, so a rejected press never leaves a spinner open.
                if (!NetworkingUtils.INSTANCE.isOnline()) {
                    Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                    return;
                }
                mAPICallManager = new APICallManager();

                String ICO = ic.getText().toString().trim();
                if (ICO.isEmpty()) {
                    Toast.makeText(App.getContext(), R.string.need_ico, Toast.LENGTH_LONG).show();
                    return;
                }
                makeProgress(activity);
                GetSupplierRequest req = new GetSupplierRequest(ICO);
                // The result arrives in onAPICallRespond or onAPICallFail, and both close the
                // progress dialog.
                mAPICallManager.executeTask(req, StorageSupplierActivity.this);
            }
        }).show();
    }

    //APICAll manager
    @Override
    public void onAPICallRespond(APICallTask apiCallTask, ResponseStatus responseStatus, Response<?> response) {
        // Dispatches by the request's class; a task of any other type is still finished below.
        if (apiCallTask.getRequest().getClass().equals(GetSupplierRequest.class)) {
            handleSupplierResponse((Response<getSupplierEntity>) response, apiCallTask, responseStatus);
        }
        // finishTask is called for every delivered response, after handling, whatever its class or
        // status.
        mAPICallManager.finishTask(apiCallTask);
    }

    private void handleSupplierResponse(Response<getSupplierEntity> response, APICallTask apiCallTask, ResponseStatus responseStatus) {
        // An error response is logged with its status code, status message, error type and error
        // message, and the user sees a not-found toast; the dialog fields stay unchanged.
        if (response.isError()) {
            String errorMessage = "Request.onAPICallFail(Request): " + responseStatus.getStatusCode()
                    + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType()
                    + " / " + response.getErrorMessage();
            App.log(errorMessage);
            Toast.makeText(App.getContext(), R.string.dosnt_exist, Toast.LENGTH_LONG).show();
        } else if (apiCallTask.getRequest().getClass().equals(GetSupplierRequest.class)) {
            getSupplierEntity entity = response.getResponseObject();

            // An error text inside a successful response is shown, but the fields below are still
            // filled from the entity.
            if (entity.getError() != null)
                Toast.makeText(App.getContext(), entity.getError(), Toast.LENGTH_LONG).show();

            // Only name, adress, psc and city are overwritten, each guarded on its own; the other
            // inputs keep what the user typed.
            try {
                name.setText(entity.getName());
            } catch (Exception e) {

            }
            try {
                adress.setText(entity.getAdress());
            } catch (Exception e) {

            }
            try {
                psc.setText(entity.getPsc());
            } catch (Exception e) {

            }
            try {
                city.setText(entity.getCity());
            } catch (Exception e) {

            }
        }
        // Reached on both branches, so the spinner closes after every delivered response.
        dismistakeProgress();
    }

    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseStatus, Exception e) {
        // A failed call shows the same toast as an error response.
        Toast.makeText(App.getContext(), R.string.dosnt_exist, Toast.LENGTH_LONG).show();
        dismistakeProgress();
    }
    //end APICall

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu item, home or not, goes back and reports the event as handled.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        onBackPressed();
        return true;
    }

}
