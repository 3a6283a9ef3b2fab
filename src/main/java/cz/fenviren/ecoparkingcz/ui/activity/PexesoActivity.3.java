package cz.fenviren.ecoparkingcz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.utils.Customers.CustomersUtils;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.Scanner.BarcodeScanner;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.CustomerWhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.WhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Main register screen. It routes hardware key input to the barcode decoder, shows the item and
 * customer search bars, and runs button actions. Several fields are static and shared by every
 * instance.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {

    public static BigDecimal mBillPrice = BigDecimal.ZERO;
    public static Context context;
    public static PexesoButtonProperties mButtonPropeties;
    private static PexesoButtonProperties billButtonProperties;
    protected static CustomersUtils AddService = new CustomersUtils();
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;
    private static ComercialList list;
    protected Fragment mRightPaneFragment;

    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;

    private TextView mTxtSection;
    public boolean personal = false;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Key events are decoded as customer-card input only while the pay screen is shown and
        // customers are enabled, or while the login screen is shown. Any other screen shows a
        // toast. Every branch still passes the event to super.
        if (PrefUtils.getCustomersUsed() && mRightPaneFragment instanceof PayFragment) {

            BarcodeScanner.decodeASCIICustomers(keyCode, event, false);
            return super.onKeyDown(keyCode, event);

        } else if (mRightPaneFragment instanceof LoginFragment) {
            BarcodeScanner.decodeASCIICustomers(keyCode, true);
            return super.onKeyDown(keyCode, event);
        } else {
            Toast.makeText(App.getContext(), "Not valid", Toast.LENGTH_SHORT).show();
            return super.onKeyDown(keyCode, event);
        }

    }

//    --------------- handle search button and search bar -----------------

    public void setTopBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space, so getMeasuredHeightOfTopBar still
        // reports its height.
        mTopBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * After this, getMeasuredHeightOfTopBar returns 0.
     */
    public void setTopBarsGone() {
        mTopBar.setVisibility(View.GONE);
        mTopBar2.setVisibility(View.GONE);
    }


    /**
     * INVISIBLE still takes layout space, so its height counts. Only GONE gives 0.
     */
    public int getMeasuredHeightOfTopBar() {
        if ((mTopBar.getVisibility() == View.VISIBLE) || (mTopBar.getVisibility() == View.INVISIBLE)) {
            return mTopBar.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    public void showSearchBar() {


        // Setup runs only when the bar is not already visible, so repeated calls do not rebuild
        // the adapter or listener.
        if (mSearchBar.getVisibility() != View.VISIBLE) {

            mTxtSection.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.requestFocus();
            // Suggestions appear only after 3 typed characters.
            mSearchBar.setThreshold(3);

            int theme = PrefUtils.getTheme();
            // Theme values without a case here, including 1, fall to white text.
            switch (theme){
                case 0:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                case 2:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;
                case 3:
                    mSearchBar.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar.setTextColor(Color.WHITE);
                    break;
                case 5:
                    mSearchBar.setTextColor(App.getColors(R.color.lady_park));
                    break;
                default:
                    mSearchBar.setTextColor(Color.WHITE);
            }




            mSearchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PriceListItem item = (PriceListItem) parent.getItemAtPosition(position);

                    // The picked price-list item becomes a new button with automatic coordinates,
                    // which is then run like a tapped button.
                    PexesoButton billButton = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE,
                            -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), item);

                    // The field is cleared and the keyboard hidden before the action runs. The bar
                    // itself stays visible.
                    mSearchBar.setText("");

                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);

                    processAction(billButton);

                }
            });


            java.util.List<PriceListItem> resultsFromSearch = AppCache.PriceListItemHandler.getAllItems();

            // The currency symbol comes from the preferred language and country.
            // Currency.getInstance throws IllegalArgumentException when the country is not a
            // supported ISO 3166 code.
            Locale locale = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());

            WhispererAdapter adapter = new WhispererAdapter(getApplicationContext(), resultsFromSearch, Currency.getInstance(locale).getSymbol(locale));

            mSearchBar.setAdapter(adapter);





        }
    }

    public void showSearchBarForCustomers(List<CustomersEntity> list) {
        if (mSearchBar2.getVisibility() != View.VISIBLE) {

            mSearchBar2.setVisibility(View.VISIBLE);
            mSearchBar2.requestFocus();
            mSearchBar2.setThreshold(3);
            int theme = PrefUtils.getTheme();
            switch (theme){
                case 0:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                case 2:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;
                case 3:
                    mSearchBar2.setTextColor(Color.BLACK);
                    break;
                case 4:
                    mSearchBar2.setTextColor(Color.WHITE);
                    break;
                case 5:
                    mSearchBar2.setTextColor(App.getColors(R.color.lady_park));
                    break;
                default:
                    mSearchBar2.setTextColor(Color.WHITE);
            }

            mSearchBar2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    CustomersEntity item = (CustomersEntity) parent.getItemAtPosition(position);
                    List redakt;
                    try {
                        // The result is read by position: 0 is the numeric customer id, 1 is the
                        // name, and 2 to 6 are note, sale, address, phone and card.
                        redakt = AddService.getCustomerById(item.getCustomersId());

                        // "nullik" in the first slot means no customer was found, and nothing is
                        // added.
                        if (!redakt.get(0).equals("nullik")) {

                            // The IntentUtils lists are parallel and must be appended together, in
                            // this order, so the same index refers to one customer across all of
                            // them.
                            IntentUtils.idzakaznik.add(Integer.parseInt((String) redakt.get(0)));
                            ((List) IntentUtils.zakaznik_name).add(redakt.get(1));
                            ((List) IntentUtils.zakaznik_note).add(redakt.get(2));
                            ((List) IntentUtils.zakaznik_sale).add(redakt.get(3));
                            ((List) IntentUtils.zakaznik_adress).add(redakt.get(4));
                            ((List) IntentUtils.zakaznik_phone).add(redakt.get(5));
                            ((List) IntentUtils.zakaznik_card).add(redakt.get(6));
                            // The newly added customer becomes the active one.
                            IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                            IntentUtils.active = true;
                            ToastManager.addToast(getRunningInstance(), "",  redakt.get(1) + " " + App.getStr(R.string.have_been_add) , -1, 5, true);
                        }
                    } catch (RemoteException e) {
                        // customers service not available, open its store page
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Reached only when the customers service call throws RemoteException.
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ecobit.ecoparking.customers"));
                        startActivity(i);
                    }
                    // The shared bill price is cleared before the bill list is refreshed.
                    mBillPrice = BigDecimal.ZERO;
                    getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();

                    // The pay screen redraw is posted to the list view's queue, so it runs after
                    // this handler returns. It silently does nothing if the right pane is not a
                    // PayFragment.
                    getRunningInstance().getLeftPaneFragment().getListView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                            } catch (Exception ex) {

                            }
                        }
                    });

                    mSearchBar2.setText("");
                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar2.getWindowToken(), 0);
                    // Unlike the item search bar, this bar hides itself after a pick.
                    mSearchBar2.setVisibility(View.GONE);

                }
            });
        // The adapter is rebuilt from the list passed in, only when the bar was not already
        // visible.
        CustomerWhispererAdapter adapter = new CustomerWhispererAdapter(getApplicationContext(), list);
        mSearchBar2.setAdapter(adapter);
        mSearchBar2.onWindowFocusChanged(true);

        }
    }


    /**
     * Static entry point for a scanned or typed card number. It uses the running instance for the
     * UI refresh.
     */
    public static void setCustomer(String nn) {
        // A null card makes trim throw, and the error is ignored here. The lookup below then
        // decides the outcome.
        try {
            Toast.makeText(App.getContext(), nn, Toast.LENGTH_LONG).show();
            nn = nn.trim();
        } catch (Exception e) {

        }

        List redakt;
        try {
            redakt = AddService.getCustomersByCard(nn);
            // A null or empty result, or the "nullik" marker, means the card is not recognised.
            if (redakt == null || redakt.isEmpty() || redakt.get(0).equals("nullik")) {
                Toast.makeText(App.getContext(), "Card not valid", Toast.LENGTH_SHORT).show();
            } else {
                // Same parallel-list append as in the customer search bar. Keep both places in
                // step.
                IntentUtils.idzakaznik.add(Integer.parseInt((String) redakt.get(0)));
                ((List) IntentUtils.zakaznik_name).add(redakt.get(1));
                ((List) IntentUtils.zakaznik_note).add(redakt.get(2));
                ((List) IntentUtils.zakaznik_sale).add(redakt.get(3));
                ((List) IntentUtils.zakaznik_adress).add(redakt.get(4));
                ((List) IntentUtils.zakaznik_phone).add(redakt.get(5));
                ((List) IntentUtils.zakaznik_card).add(redakt.get(6));
                IntentUtils.pos = IntentUtils.idzakaznik.size() - 1;
                IntentUtils.active = true;
                ToastManager.addToast(getRunningInstance(), "",  redakt.get(1) + " " + App.getStr(R.string.have_been_add) , -1, 5, true);
                mBillPrice = BigDecimal.ZERO;
                getRunningInstance().getLeftPaneFragment().getAdapter().notifyDataSetChanged();

                getRunningInstance().getLeftPaneFragment().getListView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((PayFragment) getRunningInstance().getRightPaneFragment()).redrawWithNewPriceCust();
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure during lookup or append is reported as an invalid card.
            Toast.makeText(App.getContext(), "Card not valid", Toast.LENGTH_SHORT).show();
        }
    }

    public void showSearchButton() {
        getLeftPaneFragment().renderTransferOrRevenueButtonAsSearchmButton();
    }

    /**
     * Every error here is swallowed, so calling this while the bar is already hidden does nothing.
     */
    public void HideSearchBar() {
        try {
            if (mSearchBar.getVisibility() == View.VISIBLE) {

                try {
                    // The top bar text is reset to the logged-in user's name. It is skipped if no
                    // user can be read.
                    setTopBarDate(PrefUtils.getLoggedUser().getName());
                } catch (Exception ex) {

                }


                // The section label comes back before the search bar is removed, so the top bar
                // never shows neither of them.
                mTxtSection.setVisibility(View.VISIBLE);
                mSearchBar.setVisibility(View.GONE);
                mSearchBar.clearListSelection();
                mSearchBar.setText("");

                InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);


            }
        } catch (Exception ex) {

        }
    }

    /**
     * @param action       action attached to item
     * @param heldCanvasId item view
     */
    public void processAction(Action action, PexesoButton heldCanvasId) {
        // If the held button is null or its style cannot take the action, a temporary button with
        // default properties is used instead.
        try {
            heldCanvasId.getStyle().setAction(action);
        } catch (Exception ex) {
            processAction(action);
            return;
        }


        // On success the held button itself carries the action, and it keeps it afterwards.
        processAction(heldCanvasId);

    }

    /**
     * Runs the action on a new button with default properties.
     */
    public void processAction(Action action) {

        // The temporary button has default properties. Only its action matters.
        PexesoButton temp = new PexesoButton(App.getContext(), new PexesoButtonProperties());

        temp.getStyle().setAction(action);


        processAction(temp);

    }

    /**
     * Runs the action on a new button with the given properties and remembers them.
     */
    public void processAction(Action action, PexesoButtonProperties heldCanvase) {
        PexesoButton temp = new PexesoButton(App.getContext(), heldCanvase);
        temp.getStyle().setAction(action);

        // Kept in a static field, so each call replaces the properties stored by the previous one.
        billButtonProperties = heldCanvase;
        processAction(temp);

    }


    public static PexesoButtonProperties getmButtonPropeties() {
        return mButtonPropeties;
    }


    public boolean getPersonal() {
        try {
            return personal;
        } catch (Exception ex) {
            return false;
        }
    }

}
