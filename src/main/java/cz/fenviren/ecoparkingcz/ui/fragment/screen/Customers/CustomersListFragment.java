/*
 * Shows the locally stored customers in a grid and keeps them in step with the customers cloud. On
 * creation the stored list is shown at once and a CustomersGetRequest is sent; onAPICallRespond
 * routes each answer by its exact request class to one of three handlers. The list answer first
 * posts local customers the cloud lacks, then stores the cloud's customers and redraws the grid. A
 * tapped or new customer is opened in CustomerDetailAtivity under request code 3, and result code
 * 3 reloads the grid. Static fields are shared by every instance and static helper, so
 * onCreateView must run first.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Adresy;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CreateUpdateCustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetCustomerResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Telefony;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillItemsListResponsCustomersEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CreateOrUpdateCustomersRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CustomerGetRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CustomersGetRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomerDetailAtivity;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.CostumersListAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CustomersDialog;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CustomersListFragment extends Fragment implements CustomersDialog.CustomersDialogListener, CostumersListAdapter.ListAdapterCallbackInterface,APICallListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Tag passed on to CustomersActivity.addFragment along with the detail fragment's tag.
     */
    public static String TAG = CustomersListFragment.class.getSimpleName();

    /**
     * Holds the dialog that is shown again when the four-argument positive click gets a field
     * equal to a single space.
     */
    private static CustomersDialog customersDialog;

    /**
     * Fragment manager saved in onCreateView; the reopened CustomersDialog is shown through it.
     */
    private static FragmentManager fmm;

    /**
     * Static so that updateCustomAdapter and instances made by setstaticCustomAdapter bind to the
     * grid inflated by the last onCreateView; it is null until then.
     */
    public static GridView listView;

    private static Locale locale;

    private View view;

    /**
     * Read in handleCustomerGetResponse: while it is 0, an error on a customer fetch makes the
     * customer be posted to the cloud, and it is then set to that customer's idcp.
     */
    private static int IdCP;

    private List<Zakaznik> items = new ArrayList<>();

    private static NumberFormat f;

    public static MaterialDialog dialog;

    /**
     * Customer last tapped or fetched; moveToDetail() sends it to the detail, and
     * handleCustomerGetResponse fills it from the cloud.
     */
    public static Zakaznik zakaznik;

    /**
     * True between onResume and onPause; read through isActive.
     */
    public static boolean active = false;

    /**
     * Set when a create/update request is sent for a customer the fetch could not find.
     * handleCreateUpdateResponse clears it, and opens the detail only on success.
     */
    public static boolean openDetail = false;

    public CostumersListAdapter customAdapter;

    /**
     * A new manager is made for each request sent here; onAPICallRespond passes each answered task
     * to finishTask on whatever this field holds then.
     */
    public static APICallManager mAPICallManager;

    /**
     * Context of the view created last.
     */
    public static Context context;

    public static boolean delete = false;

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean active) {
        CustomersListFragment.active = active;
    }

    public static CustomersListFragment newInstance() {
        return new CustomersListFragment();
    }


    /**
     * Order matters: listView must be found before setCustomAdapter binds it, and the local list
     * is shown before the cloud request returns, so the grid is filled even when that request
     * fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            context = getContext();

            fmm = getFragmentManager();

            // Inflated with no parent, so layout params from the container are not applied to the
            // root view.
            view = inflater.inflate(R.layout.fragment_list_redesign, null);

            items = AppStorage.getZakaznikList();

            listView = (GridView) view.findViewById(R.id.customer_listview);

            setCustomAdapter(items);

            // Sync with the customers cloud: its list comes back to handleCustomersGetResponse.
            mAPICallManager = new APICallManager();
            mAPICallManager.executeTask(new CustomersGetRequest(), this);

        return view;
    }

    /**
     * The detail activity is started from the CustomersActivity instance returned by
     * CustomersActivity.getContext(), so its result goes to that activity, which hands it on to
     * the list shown. The cast fails if that context is not a CustomersActivity.
     */
    private void moveToDetail(Zakaznik zakaznik){

        Bundle bundle = new Bundle();
        bundle.putSerializable(CustomerDetailAtivity.ARGUMENT, zakaznik);
        Intent intent = new Intent(CustomersActivity.getContext(), CustomerDetailAtivity.class);
        intent.putExtras(bundle);
        CustomersActivity currentContext = (CustomersActivity) CustomersActivity.getContext();
        int requestCode = 3;
        currentContext.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the overload, this starts the detail from this fragment, so result code 3 comes back
     * to onActivityResult here. The static zakaznik must already be set, by a tap or a fetch.
     */
    private void moveToDetail(){

        Bundle bundle = new Bundle();
        bundle.putSerializable(CustomerDetailAtivity.ARGUMENT, zakaznik);

        Intent intent = new Intent(getContext(), CustomerDetailAtivity.class);
        intent.putExtras(bundle);
        int requestCode = 3;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Binds a new adapter to the static listView through a fresh instance, which then owns that
     * adapter and its click listener.
     */
    public static void setstaticCustomAdapter(List<Zakaznik> list){
        CustomersListFragment csf = new CustomersListFragment();
        csf.setCustomAdapter(list);
    }

    /**
     * Keeps the current adapter and swaps only its data. listView must be non-null and already
     * hold a CostumersListAdapter, or the cast fails.
     */
    public static void updateCustomAdapter(List<Zakaznik> list){

        ((CostumersListAdapter)listView.getAdapter()).setList(list);
        ((CostumersListAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Each call builds a new adapter and listener. A tap stores the tapped customer in the static
     * zakaznik before moveToDetail reads it.
     */
    public void setCustomAdapter(List<Zakaznik> list){

        customAdapter = new CostumersListAdapter(CustomersActivity.context, R.layout.item_redesign_customers_list, list);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View v, int position, long id) {

                zakaznik = customAdapter.getItem(position);

                moveToDetail();
            }
        });
    }

    /**
     * Rejects only a first name equal to exactly one space and then does nothing; an empty name is
     * accepted. A number waiting in CustomersActivity.phone_number is attached as the main phone.
     */
    @Override
    public void onSimpleDialogPositiveClick(DialogFragment dialog, String jmeno, String prijmeni, String email) {

        if(!jmeno.equals(" ")){

            CustomersDialog.clearDialog();

            Zakaznik zakaznik = new Zakaznik();

            zakaznik.setJmeno(jmeno);
            zakaznik.setPrijmeni(prijmeni);
            zakaznik.setEmail(email);

            // The date added is stored as text, day.month.year with two-digit day and month,
            // formatted in the default locale.
            Date today = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            String dateToStr = formatter.format(today);
            zakaznik.setDatum_add(dateToStr);
            // Every customer created here gets position -1.
            zakaznik.setPosition(-1);

            // The phone row below reads zakaznik.getId() after this save, so it relies on the
            // storage call setting the id on this object.
            AppStorage.createOrUpdateZakaznik(zakaznik);

            if(CustomersActivity.phone_number != null){

                Zakaznik_telefon zakaznik_telefon = new Zakaznik_telefon();

                zakaznik_telefon.setHlavni(true);
                zakaznik_telefon.setZakaznik_id(zakaznik.getId());
                zakaznik_telefon.setTelefon(CustomersActivity.phone_number);

                AppStorage.createZakaznikTelefon(zakaznik_telefon);

                // Cleared so the same number is not attached to the next customer created.
                CustomersActivity.phone_number = null;

            }

            // Here dialog is the DialogFragment parameter, which shadows the static MaterialDialog
            // field.
            dialog.dismiss();
            moveToDetail(zakaznik);


        }
    }

    @Override
    public void onSimpleDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Only request code 3 paired with result code 3 reloads the grid from storage; any other pair
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if(requestCode == 3){

            switch (resultCode){
                case 3 :

                    items = AppStorage.getZakaznikList();
                    setCustomAdapter(items);

                    break;
            }
        }
    }


    /**
     * Name, surname and email must all differ from a single space; otherwise the dialog is partly
     * cleared and shown again. The phone is stored as the main one only when createZakaznik
     * returns a customer.
     */
    @Override
    public void onSimpleDialogPositiveClick(DialogFragment dialog, String jmeno, String prijmeni, String email, String phone) {


        if(!jmeno.equals(" ") && !prijmeni.equals(" ") && !email.equals(" ")){

            CustomersDialog.clearDialog();

            Zakaznik zakaznik = new Zakaznik();

            zakaznik.setJmeno(jmeno);
            zakaznik.setPrijmeni(prijmeni);
            zakaznik.setEmail(email);

            Date today = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            String dateToStr = formatter.format(today);
            zakaznik.setDatum_add(dateToStr);
            zakaznik.setPosition(-1);

            Zakaznik content = AppStorage.createZakaznik(zakaznik);

            if(content != null){

                Zakaznik_telefon zakaznik_telefon = new Zakaznik_telefon();

                zakaznik_telefon.setHlavni(true);
                zakaznik_telefon.setZakaznik_id(content.getId());
                zakaznik_telefon.setTelefon(phone);

                AppStorage.createZakaznikTelefon(zakaznik_telefon);

                Bundle bundle = new Bundle();
                bundle.putSerializable(CustomersDetailFragment.ARGUMENT, content);

                CustomersDetailFragment cdf = CustomersDetailFragment.newInstance(content);

                CustomersActivity ca = new CustomersActivity();
                ca.addFragment(cdf, CustomersDetailFragment.TAG , TAG, R.id.fragment);
            }
        }else{

            // Partly cleared, then a new dialog instance is shown through the fragment manager
            // saved in onCreateView.
            CustomersDialog.clearPartDialog();
            customersDialog = new CustomersDialog();
            customersDialog.show(fmm, CustomersDialog.TAG);

        }

    }
    /**
     * darkStyle true picks the Light dialog theme and false the default one; below Honeycomb the
     * flag has no effect.
     */
    private int getTheme(boolean darkStyle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return darkStyle ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return darkStyle ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }

    /**
     * Returning false reports the click as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Redraws the grid from the list the adapter hands back after a delete.
     */
    @Override
    public void onDeletePhoneAdapterButton(Context context, List<Zakaznik> list, int position) {

        setCustomAdapter(list);
    }

    /**
     * Matching uses the exact request class, so a subclass of a request type reaches no handler.
     * finishTask runs after every answer, whether handled or not.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus responseStatus, Response<?> response) {

        if(task.getRequest().getClass().equals(CustomersGetRequest.class)){

            handleCustomersGetResponse((Response<addBillItemsListResponsCustomersEntity>)response, task, responseStatus);
        }
        if(task.getRequest().getClass().equals(CustomerGetRequest.class)){

            handleCustomerGetResponse((Response<GetCustomerResponse>)response, task, responseStatus);
        }
        if(task.getRequest().getClass().equals(CreateOrUpdateCustomersRequest.class)){

            handleCreateUpdateResponse((Response<CreateUpdateCustomersResponse>)response, task, responseStatus);
        }

        CustomersListFragment.mAPICallManager.finishTask(task);
    }

    private void handleCreateUpdateResponse(Response<CreateUpdateCustomersResponse> response, APICallTask task, ResponseStatus responseStatus) {

        if (response.isError()) {
            // Cleared so that a later create/update answer does not open the detail.
            openDetail = false;
            App.log("", "Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            if (task.getRequest().getClass().equals(CreateOrUpdateCustomersRequest.class)) {

                CreateUpdateCustomersResponse ticketCustomerUpdateCreateResponse = response.getResponseObject();
                // parseInt throws on a non-numeric id. The server id is stored as idcp on the
                // customer the request sent (the static zakaznik when it came from a failed fetch).
                Zakaznik posted = ((CreateOrUpdateCustomersRequest) task.getRequest()).getZakaznik();
                posted.setIdcp(Integer.parseInt(ticketCustomerUpdateCreateResponse.getId()));
                AppStorage.updateZakaznik(posted);
                // The customer open in the detail keeps the id too, so its saves do not clear it.
                if (CustomersDetailFragment.zakaznik != null && CustomersDetailFragment.zakaznik.getId() == posted.getId()) {
                    CustomersDetailFragment.zakaznik.setIdcp(posted.getIdcp());
                }

                if(openDetail){
                    openDetail = false;
                    moveToDetail();
                }
            }
        }
    }

    /**
     * Only shows a toast; no handler runs and openDetail keeps its value.
     */
    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseStatus, Exception exception) {
        Toast.makeText(App.getContext(), "Oooops!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Local customers missing from the cloud are posted before the cloud list is stored, so
     * toServer compares against storage as it was before the merge.
     */
    private void handleCustomersGetResponse(Response<addBillItemsListResponsCustomersEntity> response, APICallTask task, ResponseStatus responseStatus) {

        if (response.isError()) {
            App.log("", "Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {

            // Repeats the class check already made by onAPICallRespond.
            if (task.getRequest().getClass().equals(CustomersGetRequest.class)) {

                addBillItemsListResponsCustomersEntity ticketCustomerResponseList = response.getResponseObject();

                toServer(ticketCustomerResponseList.getCustomers());

                AppStorage.createZakaznikFromAPIcall(ticketCustomerResponseList.getCustomers());
                items = AppStorage.getZakaznikList();
                setCustomAdapter(items);
            }
        }
    }

    // Sends the cloud the local customers that it does not know yet
    private void toServer(List<CustomersResponse> getCustomers) {

        // Entries are removed from deleteList while defaultList is being iterated, so the loop
        // never modifies the list it walks. Both hold the same objects, which remove() matches.
        List<Zakaznik> defaultList = AppStorage.getZakaznikList();
        List<Zakaznik> deleteList = new ArrayList<>(defaultList);

        // Example: local idcps 5 and 0 against cloud ids 5 and 7 leave only the idcp-0 customer in
        // deleteList, so one request is sent. A cloud customer with a null id throws when unboxed.
        for (int i = 0; i <= defaultList.size()-1; i++){

            for (int y = 0; y <= getCustomers.size()-1; y++){

                if (defaultList.get(i).getIdcp() == getCustomers.get(y).getId().intValue()){

                    deleteList.remove(defaultList.get(i));
                }
            }
        }

        // One create/update request per remaining customer; each answer goes to
        // handleCreateUpdateResponse, which stores the returned id as idcp.
        for(Zakaznik zakaznik : deleteList){
            zakaznik.getAddress_list();
            zakaznik.getPhone_list();
            zakaznik.getItem_list();
            zakaznik.getCard_list();
            mAPICallManager = new APICallManager();
            mAPICallManager.executeTask(new CreateOrUpdateCustomersRequest(zakaznik), this);
        }
    }

    /**
     * On an error while IdCP is 0, the customer is treated as unknown to the server. Online, a
     * create/update request is sent and the detail opens when it answers, through openDetail.
     * Offline, the local detail opens with a toast. On success, server fields are copied onto
     * zakaznik and saved, addresses and phones not stored yet are added, then the detail opens.
     */
    private void handleCustomerGetResponse(Response<GetCustomerResponse> response, APICallTask task, ResponseStatus responseStatus) {

        if (response.isError()) {
            if(IdCP == 0){

                mAPICallManager = new APICallManager();
                if(Utils.isActiveInternetConnection(CustomersActivity.context)){

                    openDetail = true;
                    // If that idcp is nonzero, a later fetch error is logged and toasted instead
                    // of being posted again.
                    IdCP = zakaznik.getIdcp();

                    zakaznik.getPhone_list();
                    zakaznik.getAddress_list();
                    zakaznik.getCard_list();
                    zakaznik.getItem_list();

                    CreateOrUpdateCustomersRequest request = new CreateOrUpdateCustomersRequest(zakaznik);

                    mAPICallManager.executeTask(request, this);
                }else{
                    Toast.makeText(App.getContext(), "Aplikace je v offline režimu. Proto nemusejí být data aktuální", Toast.LENGTH_SHORT).show();

                    moveToDetail();
                }

            }else {
                App.log("", "Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
                Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        } else {

            if (task.getRequest().getClass().equals(CustomerGetRequest.class)) {

                GetCustomerResponse ticketCustomerGetResponse = response.getResponseObject();

                // parseInt on kredit and idSkupina throws on a null or non-numeric value, leaving
                // the fields set so far on zakaznik but unsaved.
                zakaznik.setJmeno(ticketCustomerGetResponse.getJmeno());
                zakaznik.setPrijmeni(ticketCustomerGetResponse.getPrijmeni());
                zakaznik.setEmail(ticketCustomerGetResponse.getEmail());
                zakaznik.setDatum_narozeni(ticketCustomerGetResponse.getDatumNarozeni());
                zakaznik.setIc(ticketCustomerGetResponse.getIc());
                zakaznik.setDic(ticketCustomerGetResponse.getDic());
                zakaznik.setKredit(Integer.parseInt(ticketCustomerGetResponse.getKredit()));
                // A non-empty photo string is stored as its bytes in the platform default charset;
                // an empty one keeps the current photo.
                if(!ticketCustomerGetResponse.getFoto().isEmpty()){
                    zakaznik.setFoto(ticketCustomerGetResponse.getFoto().getBytes());
                }
                zakaznik.setPoznamka(ticketCustomerGetResponse.getPoznamka());
                zakaznik.setId_skupina(Integer.parseInt(ticketCustomerGetResponse.getIdSkupina()));

                AppStorage.createOrUpdateZakaznik(zakaznik);

                // A row equal to one already stored for the customer is not added again, so a
                // repeated fetch adds no duplicates. Stored rows are kept, also those added on this
                // device that the cloud has not got.
                List<Zakaznik_adresa> storedAdresy = AppStorage.getZakaznikAdressList(zakaznik.getId());
                List<Zakaznik_telefon> storedTelefony = AppStorage.getZakaznikTelefonList(zakaznik.getId());

                //Adresy
                for (int j = 0; j <= ticketCustomerGetResponse.getAdresy().size() - 1; j++) {

                    Adresy getAdresy = ticketCustomerGetResponse.getAdresy().get(j);

                    Zakaznik_adresa zakaznik_adresa = new Zakaznik_adresa();

                    zakaznik_adresa.setUlice(getAdresy.getUlice());
                    zakaznik_adresa.setCo(getAdresy.getCo());
                    zakaznik_adresa.setCp(getAdresy.getCp());
                    zakaznik_adresa.setObec(getAdresy.getObec());
                    zakaznik_adresa.setPsc(getAdresy.getPsc());

                    // Only the string "1" marks the main address; any other value gives false, and
                    // a null value throws.
                    if(getAdresy.getHlavni().equals("1")){
                        zakaznik_adresa.setHlavni(true);
                    }else{
                        zakaznik_adresa.setHlavni(false);
                    }

                    zakaznik_adresa.setZakaznik_id(zakaznik.getId());

                    // Two identical addresses in one answer are both added, because storedAdresy
                    // is read once before the loop.
                    boolean stored = false;
                    for (Zakaznik_adresa storedAdresa : storedAdresy) {
                        stored |= Objects.equals(storedAdresa.getUlice(), zakaznik_adresa.getUlice()) && Objects.equals(storedAdresa.getCo(), zakaznik_adresa.getCo())
                                && Objects.equals(storedAdresa.getCp(), zakaznik_adresa.getCp()) && Objects.equals(storedAdresa.getObec(), zakaznik_adresa.getObec())
                                && Objects.equals(storedAdresa.getPsc(), zakaznik_adresa.getPsc()) && storedAdresa.getHlavni() == zakaznik_adresa.getHlavni();
                    }
                    if (!stored) {
                        AppStorage.createZakaznikAdresa(zakaznik_adresa);
                    }

                }

                //Telefony
                for (int j = 0; j <= ticketCustomerGetResponse.getTelefony().size() - 1; j++) {

                    Telefony getTelefony = ticketCustomerGetResponse.getTelefony().get(j);

                    Zakaznik_telefon zakaznik_telefon = new Zakaznik_telefon();

                    zakaznik_telefon.setTelefon(getTelefony.getTelefon());

                    // Same rule as for addresses: only "1" makes the phone the main one.
                    if(getTelefony.getHlavni().equals("1")){
                        zakaznik_telefon.setHlavni(true);
                    }else{
                        zakaznik_telefon.setHlavni(false);
                    }

                    zakaznik_telefon.setZakaznik_id(zakaznik.getId());

                    boolean stored = false;
                    for (Zakaznik_telefon storedTelefon : storedTelefony) {
                        stored |= Objects.equals(storedTelefon.getTelefon(), zakaznik_telefon.getTelefon()) && storedTelefon.getHlavni() == zakaznik_telefon.getHlavni();
                    }
                    if (!stored) {
                        AppStorage.createZakaznikTelefon(zakaznik_telefon);
                    }
                }

                // Opens the detail for the updated static zakaznik from this fragment, so its
                // result returns to onActivityResult.
                moveToDetail();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads from storage on every resume, so changes made in the detail show when the screen
     * returns.
     */
    @Override
    public void onResume(){
        super.onResume();

        active = true;

        items = AppStorage.getZakaznikList();
        setCustomAdapter(items);
        listView.deferNotifyDataSetChanged();
    }


    /**
     * Stores the returned id as idcp on the static zakaznik and saves it, whatever customer the
     * request carried, then toasts on success.
     */
    private void handleCustomersPostResponse(Response<CreateUpdateCustomersResponse> response, APICallTask task, ResponseStatus responseStatus) {

        if (response.isError()) {

            App.log("", "Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();

        } else {

            if (task.getRequest().getClass().equals(CreateOrUpdateCustomersRequest.class)) {

                CreateUpdateCustomersResponse ticketCustomerUpdateCreateResponse = response.getResponseObject();


                int idcp = Integer.parseInt(ticketCustomerUpdateCreateResponse.getId());
                zakaznik.setIdcp(idcp);

                AppStorage.createOrUpdateZakaznik(zakaznik);

                Toast.makeText(App.getContext(), "Customers updated", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause(){
        // active is cleared before the superclass pause runs.
        active = false;
        super.onPause();
    }
}
