package cz.fenviren.ecoparkingcz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersListEntity;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostStopOrdersRequest;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.changeFragmentEnum;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.utils.Customers.CustomersUtils;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.personal.AnalysisActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.personal.AnalysisRevenuesActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.ThemeChooseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsPriceListActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.PrintedBillsDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.PrintedOrdersDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.AnalysisFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillItemActionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.ConfirmPayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditBillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditGroupFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditPriceListItemFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditUIComponents;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NewBillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NotesFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.TransferToBillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;
import cz.fenviren.ecoparkingcz.ui.listener.view.KeyboardButtonListener;
import cz.fenviren.ecoparkingcz.ui.threat.ExportThreat;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/**
 * This is the main screen with a left pane for the current bill and a right pane that changes with
 * the action. processAction routes every button press by its action type.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization,JACWaiterCallDialog.JACWaiterCall,JACOrderDialog.JACOrder,JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {


    public static Action action;

    public static String TAG = PexesoActivity.class.getSimpleName();


    /**
     * This is true while a screen editor is open. Cases 5 and 6 are ignored while it is set, and
     * cases 1, 12 and 27 clear it.
     */
    public static boolean editUI = false;

    private static PexesoActivity sInstance;


    public static Context context;

    private static PexesoButton billButton = null;
    private static PexesoButton billButtons;


    /**
     * actual customer
     */
    private static int idCustomer = -1;
    private static CustomersListEntity listCustomers = new CustomersListEntity();


    /**
     * This is a static flag for the left-pane panel toggle. Case 62 clears it before toggling.
     */
    private static boolean swipe = false;
    /**
     * This is set on logout. While it is true, processAction ignores every action except types 22,
     * 33 and 73.
     */
    private static boolean cancelButtonClicked = false;
    protected static LeftPaneFragment mLeftPaneFragment;

    protected Fragment mRightPaneFragment;
    protected static CustomersUtils AddService = new CustomersUtils();
    public PexesoBaseFragment sSelectionFragment;


    public static APICallManager mAPICallManager;


    public static PexesoButtonProperties mButtonPropeties;

    public static int mDay;
    public static int mHour;
    public static int mMinute;
    public static int mMonth;
    public static int mYear;
    private static String mName;
    private static View mRelativeLayoutRightPanel;


    public static int ID_bill;

    private Bill billd;
    /**
     * This is true while a table press should create a reservation rather than open the bill. Case
     * 64 and the case 35 dialog set it, and case 2, case 70 and the cancel buttons clear it.
     */
    private static boolean reservation = false;

    int billId;
    public int billidPayment;
    int visrtualBillId;
    private boolean mAddOrChangeTable = false;
    private boolean mBillChange = false;
    /**
     * This is cleared by cases 8 and 9 and set by cases 1, 12 and 27. While it is false, case 2 is
     * ignored.
     */
    public boolean canClick = true;
    int billIdPayments = -1;
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    private boolean isPaidVirtualBill = false;
    public boolean personal = false;

    /**
     * This keeps the last fragment chosen by processAction across calls, and the dispatch at the
     * end reuses it.
     */
    PexesoBaseFragment fragment = null;

    /**
     * Exports the database and tells the user when the backup is done.
     */
    class export extends Thread {
        @Override
        public void run() {
            try {
                ExportUtils.exportDB(PrefUtils.getExportDestination());
            } catch (Exception e) {
            }
            try {
                // If no running instance is available, the toast is dropped along with any Error
                // it raises.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PexesoActivity.getRunningInstance(), R.string.backup_done, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception | Error e) {
            }
            // The thread has no target Runnable, so this call does nothing further.
            super.run();
        }
    }

    /**
     * Handles a pressed button according to the type of its action and shows the fragment it leads to.
     */
    public void processAction(PexesoButton pexesoButton) {

        // A fresh SectionFragment is created on every press, whatever the action.
        sSelectionFragment = new SectionFragment();


        // The panes are resolved lazily from the layout. After that, mRightPaneFragment follows
        // whatever this method and clearAddFragment leave in it.
        if (mRightPaneFragment == null) {
            mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
        }
        if (mLeftPaneFragment == null) {
            mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        }


        action = pexesoButton.getStyle().getAction();
        // Only these three types reset the cancel flag. After the logout case sets it, every other
        // press is ignored until one of them runs. Case 22 feeds keys to the login screen, case 33
        // goes to the home screen, and case 73 opens the support dialog.
        if (action.getType() == 22 || action.getType() == 33 || action.getType() == 73) {
            cancelButtonClicked = false;

        }
        // While the cancel flag is set, the whole dispatch is skipped without feedback.
        // mButtonPropeties and the fragment are left unchanged.
        if (!cancelButtonClicked) {
            // This is stored for every non-ignored press, including the types that return at once,
            // so it always reflects the last button pressed, not the last one that opened a
            // screen.
            mButtonPropeties = pexesoButton.getStyle();
            switch (action.getType()) {
                case -2:
                    return;
                case 2: {
                    // Bill detail is ignored while canClick is false. Cases 8 and 9 clear it, and
                    // cases 1, 12 and 27 restore it.
                    if (!canClick) {
                        return;
                    }
                    setClickButton();
                    // Reservation mode is entered from case 64 or from the case 35 dialog. In that
                    // mode, pressing a table stores a reservation for it instead of opening the
                    // bill.
                    if (reservation) {
                        LeftPaneFragment.sIsInTransferMode = false;
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        reservation = false;
                        // The bill id is written into the static ID_bill as a side effect of this
                        // lookup.
                        Bill bill = AppCache.BillHandler.getBill(ID_bill = action.getInt("bill_id"));
                        Reservation newReservation = new Reservation();
                        newReservation.setBillID(ID_bill);
                        newReservation.setPropertiesID(pexesoButton.getStyle().getId());
                        // mDay, mMonth, mYear, mHour and mMinute are static and are not set in
                        // this method. The reservation takes whatever date and time they hold when
                        // the table is pressed.
                        newReservation.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
                        // A reservation whose time is not in the future is stored already marked
                        // as past.
                        newReservation.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
                        newReservation.setName(mName);
                        try {
                            // If the bill is missing from the cache, getName() throws, the throw
                            // is swallowed, and the reservation is stored without a table name.
                            newReservation.setNameOfTable(bill.getName());
                        } catch (Exception e) {

                        }
                        AppStorage.ReservationHandler.createOrUpdateReservation(newReservation);
                        clearAddFragment(new SectionFragment());
                        break;
                    }
                    setRightPanelTextLoading();
                    App.log("bill detail");
                    billButton = pexesoButton;
                    billButtons = pexesoButton;
                    // fall back to the stored bill of the button when the cache does not know it
                    if ((billd = AppCache.BillHandler.getBill(action.getInt("bill_id"))) == null
                            && (billd = AppStorage.BillHandler.getBillByPropertiesID(pexesoButton.getStyle().getId(), pexesoButton.getStyle().getRelativeText())) != null) {
                        // The button is rebound to the stored bill so that its action and cached
                        // properties point at that bill from now on.
                        billButton.getStyle().setAction(ActionFactory.Account.billDetail(billd));
                        MyCache.ScreenConfigHandler.updateButtonProperties(billButton, billd);
                        PexesoBaseFragment.setmActualBill(billd);
                    }
                    // A bill named like the returns string switches on items-return mode. Case 27
                    // then asks before leaving the orders screen.
                    if (billd != null && billd.getName().equals(App.getStr(R.string.returns))) {
                        PrefUtils.setItemsReturnActive(true);
                    }
                    getTopPanel2FragmentView().setVisibility(View.GONE);
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    // billd comes either from the cache or from the stored fallback above. ID_bill
                    // is what case 6 and the JAC transfer in case 35 later read as the current
                    // bill.
                    ID_bill = billd.getBillID();
                    fragment = new OrdersFragment();
                    mLeftPaneFragment.setVisible(true);
                    break;
                }
                case 3:
                    setClickButton();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new AnalysisFragment();
                    break;
                case 4:
                    if (mRightPaneFragment instanceof NotesFragment) {
                        ((NotesFragment) mRightPaneFragment).addNote(action);
                    }

                    setClickButton();
                    return;
                case 5: {
                    if (editUI) {
                        return;
                    }
                    setRightPanelTextLoading();
                    setClickButton();
                    showSearchBar();
                    PexesoBaseFragment fragmentData = (PexesoBaseFragment) mRightPaneFragment;
                    action.addToBundle("bill_id", fragmentData.getActualBillId());
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new OrdersFragment();
                    break;
                }
                case 6: {
                    if (editUI) {
                        return;
                    }
                    // Adding items is refused on a locked bill. Only the stored bill is checked,
                    // not the cached one.
                    Bill bill = AppStorage.BillHandler.getBill(ID_bill);
                    if (bill != null && bill.isLocked()) {
                        Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    makeSound();
                    setClickButton();
                    // A button without its own item id falls back to its describing property id.
                    // If that is -1, it falls back to the favourite id.
                    if (action.getInt("item_id") <= 0) {
                        int idButton = pexesoButton.getStyle().getDescribingPropertyId();
                        if (idButton == -1) {
                            idButton = pexesoButton.getStyle().getFavourite();
                        }
                        action.addToBundle("item_id", idButton);
                    }
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        ((OrdersFragment) mRightPaneFragment).addBillItem(action);
                    }
                    return;
                }
                case 7:
                    getLeftPaneFragment();
                    // Transfer mode and JAC transfer mode each block this action, both before and
                    // after the loading state is shown.
                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    setMat(R.string.loading);
                    setClickButton();
                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new NextFunctionsFragment();
                    break;
                case 8:

                    // canClick is cleared before the transfer-mode checks, so even a press that
                    // returns early here blocks the bill-detail case 2. The block lasts until case
                    // 1, 12 or 27 sets canClick back to true.
                    canClick = false;
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    setMat(R.string.loading);
                    setClickButton();

                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    // With button_id_in_edit present, the press edits an existing table. Without
                    // it, a new table is created. mBillChange tells case 27 to show loading after
                    // the edit.
                    if (action.getBundle().containsKey("button_id_in_edit")) {
                        mBillChange = true;
                        fragment = new EditBillFragment();
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                        break;
                    }
                    App.log("newBillFragment");
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new NewBillFragment();
                    ((NewBillFragment) fragment).setArguments(action.getBundle());

                    break;
                case 9:
                    if (mRightPaneFragment instanceof SectionFragment) {
                        // canClick is cleared only on the section screen. On any other screen this
                        // type instead opens group editing below.
                        canClick = false;
                        getLeftPaneFragment();
                        if (LeftPaneFragment.sIsInTransferMode) {
                            return;
                        }
                        getLeftPaneFragment();
                        if (LeftPaneFragment.sIsInJACTransferMode) {
                            return;
                        }
                        setMat(R.string.loading);
                        setClickButton();

                        if (LeftPaneFragment.sIsInTransferMode) {
                            return;
                        }if (LeftPaneFragment.sIsInJACTransferMode) {
                            return;
                        }
                        if (action.getBundle().containsKey("button_id_in_edit")) {
                            mBillChange = true;
                            fragment = new EditBillFragment();
                            mTypeChangeFragment = changeFragmentEnum.ADD;
                            break;
                        }
                        App.log("newBillFragment");


                        mTypeChangeFragment = changeFragmentEnum.ADD;


                        fragment = new NewBillFragment();
                        ((NewBillFragment) fragment).setArguments(action.getBundle());

                        break;
                    }
                    setEdit(true);
                    HideSearchBar();
                    setRightPanelTextLoading();
                    setClickButton();
                    if (isDialogVisible()) {
                        return;
                    }

                    fragment = new EditGroupFragment();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    break;
                case 10:
                    return;
                case 11:
                    hideDialog();
                    return;
                case 12:
                    canClick = true;
                    editUI = false;

                    setClickButton();
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        ((OrdersFragment) mRightPaneFragment).removeButton(action.getInt("id_of_button", -1));
                    } else if (mRightPaneFragment instanceof EditBillFragment) {
                        ((EditBillFragment) mRightPaneFragment).removeBill();
                    } else if (mRightPaneFragment instanceof NotesFragment) {
                        ((NotesFragment) mRightPaneFragment).clearNotesView();
                    }
                    hideDialog();
                    return;
                case 15:
                    setEdit(true);
                    HideSearchBar();
                    setRightPanelTextLoading();
                    setClickButton();

                    fragment = new EditPriceListItemFragment();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    break;
                case 17:
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    // The order is fixed: the open bill is cleared, cached bill items are deleted
                    // and the cancel flag is set before the logged user is removed. Returning
                    // skips the fragment dispatch, because clearAddFragment has already shown the
                    // login screen.
                    getLeftPaneFragment().cleanCurrent();
                    AppCache.BillItemHandler.delete();
                    // From here on only the types listed at the top of the method run, until one
                    // of them resets this flag.
                    cancelButtonClicked = true;
                    ToastManager.cancelAllToast();
                    progressDialog();
                    mRightPaneFragment = fragment = new LoginFragment();
                    PrefUtils.setLoggedUser(null);
                    clearAddFragment(fragment);

                    return;
                case 18: {
                    Intent intentSettings = new Intent(this, SettingsOldActivity.class);
                    if (action.containsKey("from_login_fragment")) {
                        intentSettings.putExtra("from_login_fragment", 1);
                    }
                    if (action.containsKey("setting_stats")) {

                        int forStats = action.getBundle().getInt("setting_stats");

                        switch (forStats) {
                            case 1:
                                intentSettings.putExtra(":android:show_fragment", StatsPreferenceFragment.class.getName());
                                break;
                            case 2:
                                // For value 2 a different activity opens with a fresh intent, so
                                // the from_login_fragment extra added above is not carried over.
                                // Values other than 1, 2 and 3 open the plain settings screen.
                                intentSettings = new Intent(this, SettingsPriceListActivity.class);
                                break;
                            case 3:

                                intentSettings.putExtra(":android:show_fragment", StorageLocalFragment.class.getName());
                                break;
                        }
                    }
                    startActivity(intentSettings);
                    return;
                }
                case 19:
                    Toast.makeText(this, action.getString("toast", ""), Toast.LENGTH_SHORT).show();
                    return;
                case 21:

                    setClickButton();
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        fragment = new NotesFragment();
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                    }
                    break;
                case 22: {
                    setClickButton();
                    // After logout the stored right pane may not accept keys. In that case the
                    // visible LoginFragment is looked up and becomes the right pane so that later
                    // keys go straight to it.
                    if (mRightPaneFragment instanceof KeyboardButtonListener) {
                        ((KeyboardButtonListener) mRightPaneFragment).onKeyboardClicked(action.getInt("key", -1));
                    } else {
                        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
                        if (fragments != null) {
                            for (Fragment item : fragments) {
                                if (item instanceof LoginFragment) {
                                    if (item.isVisible()) {
                                        mRightPaneFragment = item;
                                        if (mRightPaneFragment instanceof KeyboardButtonListener) {
                                            ((KeyboardButtonListener) mRightPaneFragment).onKeyboardClicked(action.getInt("key", -1));
                                        }
                                        break;
                                    }
                                }
                            }

                        }
                    }
                    return;
                }
                case 23:
                case 24:
                case 30:

                    setMat(R.string.loading);
                    setClickButton();
                    // The payment method stored in the bundle is the action type itself, 23, 24 or
                    // 30. Case 28 later reads it through PaymentMethod.recognize.
                    action.addToBundle("is_payed_virtual", getLeftPaneFragment().isSplitMode());
                    action.addToBundle("pay_method", action.getType());
                    if (action.getType() == 24) {
                        // Only type 24 prepares the payment record here. The cash path in case 28
                        // prepares it with false.
                        PayFragment.solvePaymentRecord(true);
                    }
                    mTypeChangeFragment = changeFragmentEnum.ADD;

                    fragment = new ConfirmPayFragment();
                    break;
                case 25:

                    if (PrefUtils.isAirport()) {
                        return;
                    }
                    setClickButton();
                    // This falls through into case 26 after switching the left pane to split view,
                    // so the price shown by PayFragment is redrawn for the split.
                    mLeftPaneFragment.setSplitView();
                    // falls through
                case 26:
                    if (PrefUtils.isAirport()) {
                        return;
                    }
                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        ((PayFragment) mRightPaneFragment).redrawWithNewPrice();

                    }
                    return;
                case 27: {
                    canClick = true;
                    setClickButton();
                    HideSearchBar();
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        LeftPaneFragment.sIsInTransferMode = false;
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        changeneCache();
                        setMat(R.string.loading);
                        clearAddFragment(new SectionFragment());
                        return;
                    }
                    editUI = false;
                    if (mRightPaneFragment instanceof EditPriceListItemFragment || mRightPaneFragment instanceof EditGroupFragment) {
                        getLeftPaneFragment().setVisible(true);
                        editUI = false;
                    }

                    if (mRightPaneFragment instanceof EditUIComponents) {

                        ((EditUIComponents) mRightPaneFragment).editButton(action);
                        // mBillChange is set by the table-edit branch of cases 8 and 9. It is
                        // consumed here so that the loading state is shown only once.
                        if (mBillChange) {
                            setMat(R.string.loading);
                            mBillChange = false;
                        }
                        clearAddFragment(new OrdersFragment());
                        return;
                    } else if (mRightPaneFragment instanceof BillItemActionsFragment) {
                        // When the id returned is -3, the current bill is left as it is. Any other
                        // value becomes the current bill before going back.
                        int resolvedBillId = getLeftPaneFragment().resolveAction(action);
                        if (resolvedBillId != -3) {

                            PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(resolvedBillId));
                        }
                        onBackPressed();
                        return;


                    } else if (mRightPaneFragment instanceof NotesFragment) {
                        String input = ((NotesFragment) mRightPaneFragment).getNote();
                        int billItemId = ((NotesFragment) mRightPaneFragment).getBillItemId();
                        // An empty note is not added, but the screen still goes back.
                        if (!TextUtils.isEmpty(input))
                            getLeftPaneFragment().addNote(input, billItemId);
                        onBackPressed();

                        return;

                    } else if (mRightPaneFragment instanceof NewBillFragment) {
                        // nameEmpty() returning false is treated as an empty name. nameAllowed()
                        // returning false means another bill already has this name.
                        if (!((NewBillFragment) mRightPaneFragment).nameEmpty()) {
                            Toast.makeText(this, R.string.error_bill_name_is_empty, Toast.LENGTH_LONG).show();
                            return;
                        } else if (!((NewBillFragment) mRightPaneFragment).nameAllowed()) {
                            Toast.makeText(this, R.string.error_bill_this_with_name_already_exists, Toast.LENGTH_LONG).show();

                            return;
                        }
                        setMat(R.string.loading);
                        mAddOrChangeTable = true;
                        // The top bar text is read before it is hidden. onBackPressed then leaves
                        // the new-table screen before the table button is added.
                        action.addToBundle("number_of_bill", getTopBarEditText().getText().toString());
                        action.addToBundle("temp_account", NewBillFragment.isNewBillIsPermanent());
                        action.addToBundle("section_id", NewBillFragment.getCurrentSectionId());
                        getTopBarEditText().setVisibility(View.GONE);
                        onBackPressed();

                        BillFragment fr1 = new BillFragment();
                        // Which of the two button builders runs depends on the newCache
                        // preference.
                        if (PrefUtils.newCache()) {
                            fr1.addNewBillButtonStatNew(action);
                        } else {
                            fr1.addNewBillButtonStat(action);
                        }
                        return;

                    } else if (mRightPaneFragment instanceof OrdersFragment) {
                        // While items-return mode is active, leaving the orders screen needs
                        // confirmation. Yes ends return mode and confirms the items. The other
                        // button only closes the dialog and keeps the screen as it is.
                        if (PrefUtils.getItemsReturnActive()) {
                            new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                    .title(R.string.return_dialog)
                                    .content(R.string.want_leave_talble)
                                    .autoDismiss(false)
                                    .canceledOnTouchOutside(false)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.finnish_return)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            super.onPositive(dialog);

                                            PrefUtils.setItemsReturnActive(false);
                                            // If getLeftPaneFragment() throws, the cached
                                            // mLeftPaneFragment is used instead.
                                            try {
                                                getLeftPaneFragment().confirmItems();
                                            } catch (Exception e) {
                                                mLeftPaneFragment.confirmItems();
                                            }
                                            hideDialog();
                                            PrefUtils.setPrintType(TypePrint.ORDERS);
                                            setMat(R.string.loading);
                                            clearAddFragment(new OrdersFragment());
                                            HideSearchBar();
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);

                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    })


                                    .show();
                            return;
                        }

                    }
                    // This is the common confirm path for every screen not handled above: confirm
                    // the items, print orders and return to a fresh orders screen.
                    try {
                        getLeftPaneFragment().confirmItems();
                    } catch (Exception e) {
                        mLeftPaneFragment.confirmItems();
                    }
                    hideDialog();
                    PrefUtils.setPrintType(TypePrint.ORDERS);
                    setMat(R.string.loading);
                    clearAddFragment(new OrdersFragment());
                    HideSearchBar();
                    return;
                }
                case 28: {
                    Bill billPay = AppStorage.BillHandler.getBill(billId = action.getInt("bill_id"));

                    // Payment is refused on a locked stored bill before anything is shown on the
                    // customer display.
                    if (billPay != null && billPay.isLocked()) {
                        Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (PrefUtils.isCustumDisplay()) {

                        new CustomerDispleyUtils().resolveType().showWelcome();
                    }
                    setClickButton();
                    if (PrefUtils.isEetUse() && PrefUtils.isEETInclude()) {
                        makeProgress2();
                    }
                    PayFragment.setsOtherCurrencyHistoryForPrint();

                    // For cash, the payment record is prepared with false. Case 24 prepares it
                    // with true.
                    if (BillItem.PaymentMethod.CASH.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method")))) {
                        PayFragment.solvePaymentRecord(false);
                    }
                    // A card payment with a terminal goes to handlePayment with the amount to
                    // charge. This is the sum of the virtual bill when a split part is being paid,
                    // and otherwise the sum of the current bill. billidPayment records which bill
                    // the charge is for.
                    if (BillItem.PaymentMethod.CARD.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method"))) && PrefUtils.isTerminalUsed()) {
                        billIdPayments = PexesoBaseFragment.getmActualBill().getBillID();
                        BigDecimal sum = BigDecimal.ZERO;

                        if (action.getBoolean("is_payed_virtual")) {
                            int virtualBillId = action.getInt("virtual_bill_id");
                            sum = BillingUtils.sumOfBill(virtualBillId);
                            billidPayment = virtualBillId;
                        } else {
                            sum = BillingUtils.sumOfBill(billIdPayments);
                            billidPayment = billIdPayments;
                        }


                        handlePayment(sum);

                    } else {

                        // Every other payment is settled here right away. finishPayment runs now
                        // only when bill printing is off.
                        BillingUtils.pay(action, sInstance);
                        showGooglePlayDialogIfNecessary();
                        if (!PrefUtils.printingBills()) {
                            finishPayment();
                        }

                    }
                    return;
                }
                case 60:
                    // When a customer has been picked, a new table named after that customer is
                    // created. The last id and the name at the same index are used, and the table
                    // goes into the first section. An empty section list throws here.
                    if (!IntentUtils.idzakaznik.isEmpty() && IntentUtils.zakaznik_name != null) {
                        getRunningInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getLeftPaneFragment().setVisible(true);
                            }
                        });
                        getLeftPaneFragment().setVisible(true);
                        mAddOrChangeTable = true;
                        idCustomer = IntentUtils.idzakaznik.get(IntentUtils.idzakaznik.size() - 1);
                        action.addToBundle("number_of_bill", IntentUtils.zakaznik_name.get(IntentUtils.idzakaznik.size() - 1));
                        action.addToBundle("temp_account", false);
                        List<Section> sections = AppCache.SectionHandler.getAll();
                        action.addToBundle("section_id", sections.get(0).getId());
                        BillFragment.addNewBillButtonStatNew(action);
                        return;
                    }
                    // falls through
                case 29:

                    // Case 60 without a picked customer also reaches this point. Both open payment
                    // with the bill print type.
                    setRightPanelTextLoading();
                    PrefUtils.setPrintType(TypePrint.BILL);
                    setClickButton();
                    HideSearchBar();
                    if (mRightPaneFragment instanceof SectionFragment || mRightPaneFragment instanceof OrdersFragment) {
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                    }
                    fragment = new PayFragment();
                    break;
                case 31:
                    // Discount and VAT actions (31, 32, 53, 54, 55) and the EET toggle in case 75
                    // are ignored in split mode.
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }

                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        // When the item-discount button is active, the selected discount is reset
                        // to 0 and the discount field gets focus. Otherwise, when the whole-bill
                        // discount button is active, the left pane applies it to the whole bill.
                        if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                            ((PayFragment) getRightPaneFragment()).setSelectedDiscount(0);
                            ((PayFragment) getRightPaneFragment()).requestFocusDiscount = true;
                            getLeftPaneFragment().setDiscountItem(true);

                        } else if (((PayFragment) getRightPaneFragment()).getDiscountButtonActive()) {

                            mLeftPaneFragment.discountForWholeBill();


                        }
                    }

                    return;
                case 32:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }

                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                            ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(false);
                            // setCorrectBillPrice is called on a new PayFragment, not on the one
                            // in the right pane.
                            new PayFragment().setCorrectBillPrice();
                        } else {
                            ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(true);
                            new PayFragment().setCorrectBillPrice();
                        }
                    }

                    return;
                case 33: {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    return;
                }
                case 34:
                    setClickButton();
                    if (!(mRightPaneFragment instanceof BillItemActionsFragment || mRightPaneFragment instanceof PayFragment)) {
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                        fragment = new BillItemActionsFragment();
                    }
                    break;
                case 35: {

                    setClickButton();
                    // In reservation mode, a permanent table is checked for an active reservation
                    // close to the current hour before a new one is made. For a temporary table
                    // the user is asked whether to stay in reservation mode and pick another
                    // table.
                    if (reservation) {

                        Bill bill = AppCache.BillHandler.getBill(ID_bill = action.getInt("bill_id_to_transfer"));
                        if (bill.isPermanent()) {
                            List<Reservation> reservations = AppStorage.ReservationHandler.getReservationByBillIdActive(ID_bill);
                            if (reservations != null) {
                                Reservation r = null;
                                if (!reservations.isEmpty()) {
                                    for (Reservation reservation : reservations
                                    ) {
                                        if (isHourAround(reservation.getTime())) {
                                            r = reservation;
                                            break;
                                        }
                                    }
                                    if (r != null) {

                                        // This shows the fourth and fifth colon-separated fields
                                        // of the stored reservation time. A time with fewer than
                                        // five fields throws here.
                                        String s = App.getStr(R.string.less_than_hour_par1) + " " + r.getTime().split(":")[3] + ":" + r.getTime().split(":")[4] + " " + App.getStr(R.string.less_than_hour_par2);
                                        new MaterialDialog.Builder(this)
                                                .title(R.string.already_booked)
                                                .content(s
                                                )

                                                .positiveText(R.string.ok)
                                                .neutralText(R.string.other_table)
                                                .negativeText(R.string.cancel)
                                                .backgroundColor(App.getColors(R.color.bg_global))
                                                .titleColor(App.getColors(R.color.white))
                                                .contentColor(App.getColors(R.color.white))
                                                .callback(new MaterialDialog.ButtonCallback() {
                                                    @Override
                                                    public void onPositive(MaterialDialog dialog) {
                                                        // OK books the table despite the nearby reservation.
                                                        // Other table just closes the dialog and keeps
                                                        // reservation mode on. Cancel leaves reservation and
                                                        // transfer modes.
                                                        makeReservation(pexesoButton);
                                                        super.onPositive(dialog);
                                                    }

                                                    @Override
                                                    public void onNegative(MaterialDialog dialog) {
                                                        super.onNegative(dialog);
                                                        reservation = false;
                                                        LeftPaneFragment.sIsInTransferMode = false;
                                                        LeftPaneFragment.sIsInJACTransferMode = false;
                                                        clearAddFragment(new SectionFragment());
                                                    }
                                                })

                                                .show();
                                    } else {
                                        makeReservation(pexesoButton);
                                    }
                                } else {
                                    makeReservation(pexesoButton);
                                }
                            } else {
                                makeReservation(pexesoButton);
                            }

                        } else {
                            new MaterialDialog.Builder(this)
                                    .title(R.string.reservetion_not_pernament_title)
                                    .content(R.string.reservetion_not_pernament)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {

                                            reservation = true;
                                            LeftPaneFragment.sIsInTransferMode = true;
                                            LeftPaneFragment.sIsInJACTransferMode = false;
                                            clearAddFragment(new SectionFragment());
                                            super.onPositive(dialog);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                            reservation = false;
                                            LeftPaneFragment.sIsInTransferMode = false;
                                            LeftPaneFragment.sIsInJACTransferMode = false;
                                            clearAddFragment(new SectionFragment());
                                        }
                                    })


                                    .show();
                        }
                        return;
                    }
                    // In JAC transfer mode the pressed bill is the source and the current ID_bill
                    // is the target. Both modes are cleared before the move, and nothing is moved
                    // if either bill is missing.
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        LeftPaneFragment.sIsInTransferMode = false;
                        Bill billFrom = AppStorage.BillHandler.getBill(action.getInt("bill_id_to_transfer"));
                        Bill billTo = AppStorage.BillHandler.getBill(ID_bill);
                        if (billTo != null && billFrom != null)
                        {
                            changeJacTable(billTo, billFrom);
                        }
                        clearAddFragment(new SectionFragment());
                        HideSearchBar();
                        setClickButton();
                        if (mRightPaneFragment instanceof TransferToBillFragment) {
                            ((TransferToBillFragment) mRightPaneFragment).transferBillItem(action);
                        }
                        return;
                    }
                    setBillIdTo(action.getInt("bill_id_to_transfer"));
                    // Transferring to the same bill is refused before the transfer screen opens.
                    if (action.getInt("bill_id_to_transfer") == getRightPaneFragment().getActualBillId()) {
                        Toast.makeText(this, R.string.error_cannot_transfer_to_same_bill, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mRelativeLayoutRightPanel.setBackgroundColor(App.getColors(R.color.bg_global));
                    fragment = new TransferToBillFragment();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    // The source bill id is taken from the right pane. bill_id_to_transfer has
                    // already been stored as the target by setBillIdTo.
                    action.addToBundle("bill_id", getRightPaneFragment().getActualBillId());

                    break;
                }
                case 36:
                    setClickButton();
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        ((TransferToBillFragment) mRightPaneFragment).transferBack();
                    }
                    return;
                case 37:
                    setClickButton();
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        ((TransferToBillFragment) mRightPaneFragment).transferWholeBill();
                        HideSearchBar();
                    }
                    return;
                case 38:
                    HideSearchBar();
                    setClickButton();
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        ((TransferToBillFragment) mRightPaneFragment).transferBillItem(action);
                    }

                    return;
                case 39:
                    setClickButton();
                    if (mRightPaneFragment instanceof NewBillFragment) {
                        ((NewBillFragment) mRightPaneFragment).setPermanent();
                    }
                    return;
                case 40: {
                    User user = PrefUtils.getLoggedUser();
                    // An end of shift is refused while an inventory is running. The permission
                    // check applies only when a user is logged in, so with no user the shift can
                    // end.
                    if (PrefUtils.isRunningInventory()) {
                        Toast.makeText(App.getContext(), R.string.running_inventory, Toast.LENGTH_LONG).show();
                        return;
                    }


                    if (user != null && (!user.getPerm(4))) {
                        Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Statistics are moved before the optional backup starts. The backup then runs
                    // on its own thread while the shift ends on this one.
                    AppStorage.BillItemOldHandler.moveStats();
                    setClickButton();
                    if (PrefUtils.getBackUpShiftEnd()) {
                        export exports = new export();
                        exports.start();
                    }


                    checkStorage();

                    boolean someReservationIsNotDone = isNotEveryReservationDoneTillNow();
                    // If some reservations are not done, the shift ends only on No. Yes has no
                    // callback and simply closes the dialog, leaving the shift open.
                    if (someReservationIsNotDone) {

                        new MaterialDialog.Builder(context)
                                .title(R.string.you_have_some_reservation)
                                .content(R.string.you_have_some_reservation_content)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.no)
                                .callback(new MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        endShift();
                                    }
                                })
                                .show();

                    } else {
                        endShift();


                    }


                    return;
                }
                case 41:

                    setClickButton();
                    PrefUtils.setFromSettings(true);
                    startActivity(new Intent(PexesoActivity.this, ThemeChooseActivity.class));
                    return;
                case 42:
                    setClickButton();
                    if (mRightPaneFragment instanceof NewBillFragment) {
                        ((NewBillFragment) mRightPaneFragment).setBillSectionId(action);
                    }
                    return;
                case 43:
                    setClickButton();
                    getLeftPaneFragment().setHalfServingPrice(action);
                    return;
                case 44:
                    setClickButton();
                    if (mRightPaneFragment instanceof NewBillFragment) {
                        ((NewBillFragment) mRightPaneFragment).openKeyBoard();
                    }
                    return;
                case 45:
                    setClickButton();
                    startActivity(new Intent(PexesoActivity.this, TransactionsActivity.class));
                    return;
                case 46:
                    setClickButton();
                    startActivity(new Intent(PexesoActivity.this, AnalysisActivity.class));
                    return;
                case 47:

                    setClickButton();
                    if (mRightPaneFragment instanceof EditUIComponents) {
                        ((EditUIComponents) mRightPaneFragment).setSelectedSize(action);
                    }

                    return;
                case 48:

                    setClickButton();
                    if (mRightPaneFragment instanceof EditUIComponents) {
                        ((EditUIComponents) mRightPaneFragment).setSelectedColor(action);
                    }
                    return;
                case 49:

                    setClickButton();
                    if (mRightPaneFragment instanceof EditUIComponents) {
                        ((EditUIComponents) mRightPaneFragment).setImage(action);
                    }
                    return;
                case 50:
                    setClickButton();
                    PrintedBillsDialog
                            .newInstance()
                            .show(getSupportFragmentManager(), PrintedBillsDialog.TAG);
                    return;
                case 51:
                    setClickButton();
                    PrintedOrdersDialog
                            .newInstance()
                            .show(getSupportFragmentManager(), PrintedOrdersDialog.TAG);
                    return;
                case 52:
                    setClickButton();
                    startActivity(new Intent(PexesoActivity.this, AnalysisRevenuesActivity.class));
                    return;
                case 53:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }
                    setClickButton();
                    mLeftPaneFragment.selectVATForWholeBill();

                    return;
                case 54: {
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }


                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {

                        int value = action.getInt("discount_value");
                        int index = action.getInt("discount_index");
                        if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                            // discount for one item
                            getLeftPaneFragment().setDiscountItem(true);
                            ((PayFragment) getRightPaneFragment()).setSelectedDiscount(value);
                            ((PayFragment) getRightPaneFragment()).requestFocusDiscount = false;
                            new PayFragment().setCorrectBillPrice();

                        } else if (((PayFragment) getRightPaneFragment()).getDiscountButtonActive()) {
                            getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(value));
                            if (getRightPaneFragment() instanceof PayFragment) {
                                ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();
                            }

                            try {
                                getLeftPaneFragment().getAdapter().notifyDataSetChanged();
                            } catch (Exception e) {

                            }
                            new PayFragment().setCorrectBillPrice();
                        }

                    }


                    return;
                }
                case 55:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }
                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        if (((PayFragment) getRightPaneFragment()).getDiscountButtonActive()) {
                            ((PayFragment) getRightPaneFragment()).setDiscountButtonActive(false);
                            getLeftPaneFragment().setDiscountToAllBillItem(new BigDecimal(0));
                            if (getRightPaneFragment() instanceof PayFragment) {
                                ((PayFragment) getRightPaneFragment()).redrawWithNewPrice();
                            }
                            new PayFragment().setCorrectBillPrice();
                        } else {
                            ((PayFragment) getRightPaneFragment()).setDiscountButtonActive(true);
                            new PayFragment().setCorrectBillPrice();
                        }
                    }
                    return;
                case 56:
                    setClickButton();

                    if ((PexesoActivity.getRunningInstance()).getRightPaneFragment() instanceof OrdersFragment) {
                        ((OrdersFragment) (PexesoActivity.getRunningInstance()).getRightPaneFragment()).parkBill();
                    }


                    return;
                case 57:


                    showSearchBar();
                    getLeftPaneFragment().showSearchKeyboard();
                    return;
                case 58:
                case 66:
                    return;
                case 59:
                    setClickButton();
                    setHelpCurrency(true);
                    ((PayFragment) getRightPaneFragment()).setHelpCurrenyButtonActive(true);
                    Toast.makeText(App.getContext(), R.string.switch_to_help_currency_true, Toast.LENGTH_SHORT).show();
                    return;
                case 61:
                    // With the unlimited module, customers always open. Without it, the first two
                    // visits open directly and are counted. After that the trial notice is shown
                    // once, then customers open while the trial runs, and after the trial only the
                    // purchase prompt is shown.
                    if (PrefUtils.getModulUnlimited()) {
                        clearAddFragment(new OrdersFragment());
                        startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                    } else if (PrefUtils.getNumberOfVisitsCustomers() >= 2) {
                        if (!PrefUtils.getLimitedCustomers()) {
                            new MaterialDialog.Builder(getRunningInstance())
                                    .title(R.string.trial_version)
                                    .content(R.string.customers_trial)
                                    .positiveText(R.string.undersand)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            clearAddFragment(new OrdersFragment());
                                            PrefUtils.setLimitedCustomers();
                                            startActivity(new Intent(PexesoActivity.getRunningInstance(), CustomersActivity.class));
                                        }
                                    })
                                    .show();
                        } else if (PrefUtils.isCustomersInTrial()) {
                            clearAddFragment(new OrdersFragment());
                            startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                        } else {
                            new MaterialDialog.Builder(getRunningInstance())
                                    .title(R.string.trial_expirade)
                                    .content(R.string.buy_or_cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            Intent intent = new Intent(PexesoActivity.getRunningInstance(), SettingsOldActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        PrefUtils.setNumberOfVisitsCustomers();
                        clearAddFragment(new OrdersFragment());
                        startActivity(new Intent(getRunningInstance(), CustomersActivity.class));
                    }
                    return;
                case 62:
                    swipe = false;
                    getLeftPaneFragment().visibleUnvisiblePanel();
                    return;
                case 63:
                    setClickButton();
                    Printer.margin(action.getInt("bill_id"));
                    mLeftPaneFragment.setVisible(false);
                    onBackPressed();
                    return;
                case 64: {
                    setClickButton();
                    // The date picker starts at today. Reservation mode is switched on before the
                    // dialog shows, and dismissOnPause is off so the picker survives the activity
                    // pausing.
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setThemeDark(false);
                    dialog.vibrate(false);
                    dialog.dismissOnPause(false);
                    reservation = true;
                    dialog.setAccentColor(Color.parseColor("#261CA8"));
                    dialog.showYearPickerFirst(false);
                    dialog.show(getSupportFragmentManager(), "DatePicker");
                }
                // falls through
                case 1:
                    canClick = true;
                    setClickButton();
                    editUI = false;
                    HideSearchBar();
                    getLeftPaneFragment().renderSearchmButtonAsTransferOrRevenueButton();
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        LeftPaneFragment.sIsInTransferMode = false;
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        setMat(R.string.loading);
                        clearAddFragment(new SectionFragment());
                        return;
                    }
                    // With exactly one back stack entry, leaving a newly added or changed table,
                    // or the table-edit screen, rebuilds the section screen instead of popping the
                    // last entry.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        if (mAddOrChangeTable) {
                            mAddOrChangeTable = false;
                            clearAddFragment(getSectionsFragment());
                            return;
                        } else if (mRightPaneFragment instanceof EditBillFragment) {

                            LeftPaneFragment.sIsInTransferMode = false;
                            LeftPaneFragment.sIsInJACTransferMode = false;
                            setMat(R.string.loading);
                            clearAddFragment(new SectionFragment());
                            return;


                        }

                    }

                    if (mRightPaneFragment instanceof ConfirmPayFragment) {
                        mLeftPaneFragment.setVisible(true);
                    }
                    if (mRightPaneFragment instanceof EditPriceListItemFragment) {
                        mLeftPaneFragment.setVisible(true);
                        onBackPressed();
                        return;
                    }
                    if (mRightPaneFragment instanceof EditGroupFragment) {
                        mLeftPaneFragment.setVisible(true);
                        onBackPressed();
                        return;
                    }

                    if (mRightPaneFragment instanceof OrdersFragment) {
                        // This new SectionFragment is never shown. It is created only to call
                        // setTopBar with the stored section position before going back.
                        SectionFragment sectionFragment = new SectionFragment();
                        sectionFragment.setTopBar(SectionFragment.mActualPosition);
                        ((OrdersFragment) mRightPaneFragment).redrawParkButton();
                    }
                    // Leaving payment switches off the help currency and restores the left pane
                    // layout and buttons before popping.
                    if (mRightPaneFragment instanceof PayFragment) {
                        setHelpCurrency(false);
                        mLeftPaneFragment.longLeftPanelGastro();
                        mLeftPaneFragment.showLeftPanelButtons();
                    }


                    onBackPressed();
                    return;
                case 65:
                    try {
                        // The list is shared and static, so it is emptied before each reload. A
                        // failure here is ignored and the reload still runs.
                        listCustomers.getEntityList().clear();
                    } catch (Exception e) {

                    }

                    try {
                        try {
                            List<String> list = AddService.getCustomers();

                            // the list holds name, phone and id of each customer one after another
                            for (int i = 0; i < list.size(); i = i + 3) {
                                CustomersEntity customersEntity = new CustomersEntity();
                                customersEntity.setName(list.get(i));
                                customersEntity.setPhone(list.get(i + 1));
                                customersEntity.setCustomersId(list.get(i + 2));
                                listCustomers.getEntityList().add(customersEntity);
                            }


                        } catch (RemoteException e) {
                        }
                        if (listCustomers != null) {
                            if (!listCustomers.getEntityList().isEmpty()) {
                                AppCache.setCustomersEntities(listCustomers.getEntityList());
                                showSearchBarForCustomers(listCustomers.getEntityList());
                            }
                        }
                        ToastManager.addToast(getRunningInstance(), "", App.getStr(R.string.halfprice_hint), R.drawable.long_click, 5, true);

                    } catch (Exception e) {

                    }

                    return;
                case 67: {
                    billId = action.getInt("bill_id");
                    visrtualBillId = action.getInt("virtual_bill_id");
                    isPaidVirtualBill = action.getBoolean("is_payed_virtual");
                    int pay_method_type = action.getInt("pay_method");
                    // Only full bill payments in airport mode ask for the tax type. Duty free asks
                    // for the flight number and then the destination. Duty paid makes the report
                    // without them. Cancel does nothing. Each finishing path re-enters
                    // processAction with the action from finalPay.
                    if (PrefUtils.isAirport() && !isPaidVirtualBill) {
                        new MaterialDialog.Builder(getRunningInstance())
                                .title(R.string.tax_type)
                                .positiveText(R.string.duty_free)
                                .neutralText(R.string.duty_pay)
                                .negativeText(R.string.cancel)

                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                                .title(R.string.fly_number)
                                                .positiveText(R.string.ok)
                                                .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                                .input("", "", false, new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(MaterialDialog mat, final CharSequence input) {

                                                        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                                                .title(R.string.fly_destination)
                                                                .positiveText(R.string.ok)
                                                                .inputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
                                                                .input("", "", false, new MaterialDialog.InputCallback() {
                                                                    @Override
                                                                    public void onInput(MaterialDialog mat2, CharSequence input2) {

                                                                        PexesoActivity.this.makeReport(input.toString().trim(), input2.toString().trim(), pay_method_type);
                                                                        processAction(ActionFactory.BillAction.finalPay(billId, visrtualBillId, pay_method_type, getLeftPaneFragment().isSplitMode()));
                                                                    }

                                                                })
                                                                .show();
                                                    }

                                                })
                                                .show();
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        super.onNeutral(dialog);
                                        PexesoActivity.this.makeReport(null,null,pay_method_type);
                                        processAction(ActionFactory.BillAction.finalPay(billId, visrtualBillId, pay_method_type, getLeftPaneFragment().isSplitMode()));

                                    }
                                })


                                .show();

                        return;
                    }
                    processAction(ActionFactory.BillAction.finalPay(billId, visrtualBillId, pay_method_type, getLeftPaneFragment().isSplitMode()));


                    return;
                }
                case 68:
                    LicenceDialog.newInstance().show(getSupportFragmentManager(), LicenceDialog.TAG);
                    return;
                case 69:
                    // The no-items toast is shown when isAtleastOneItem() returns true, and in
                    // that case the storno dialog is not opened.
                    if (getLeftPaneFragment().isAtleastOneItem()) {
                        Toast.makeText(App.getContext(), App.getStr(R.string.error_no_items_to_pay), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    new MaterialDialog.Builder(getRunningInstance())
                            .title(R.string.storno)
                            .content(R.string.storno_content)
                            .positiveText(R.string.storno)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    getLeftPaneFragment().resolvedStornoBill(PexesoBaseFragment.getmActualBill().getBillID());
                                    SectionFragment fragment = new SectionFragment();
                                    clearAddFragment(fragment);
                                }
                            })
                            .show();


                    return;
                case 70:
                    // Only normal transfer mode is cleared here. JAC transfer mode is left as it
                    // is.
                    reservation = false;
                    LeftPaneFragment.sIsInTransferMode = false;
                    clearAddFragment(new SectionFragment());
                    return;
                case 71:
                    HideSearchBar();

                    setClickButton();
                    if(mRightPaneFragment instanceof TransferToBillFragment){
                        ((TransferToBillFragment)mRightPaneFragment).transferBillItemBack(action);
                    }
                    return;
                case 72:
                    setClickButton();
                    setHelpCurrency(false);
                    ((PayFragment) getRightPaneFragment()).setHelpCurrenyButtonActive(false);
                    Toast.makeText(App.getContext(), R.string.switch_to_help_currency_false, Toast.LENGTH_SHORT).show();
                    return;
                case 73:
                    try {
                        new MaterialDialog.Builder(getRunningInstance())
                                .title(R.string.want_support)
                                .content(R.string.want_support_content_pass)
                                .negativeText(R.string.email)
                                .neutralText(R.string.forgot_password)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
                                        intent.putExtra(Intent.EXTRA_SUBJECT, "Dotaz");
                                        try {
                                            PexesoActivity.getRunningInstance().startActivity(Intent.createChooser(intent, "Send Email"));
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onNeutral(MaterialDialog dialog) {
                                        super.onNeutral(dialog);
                                        new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                                                .title(R.string.name_of_user)
                                                .positiveText(R.string.send)
                                                .input(null, null, false, new MaterialDialog.InputCallback() {
                                                    @Override
                                                    public void onInput(MaterialDialog inputDialog, CharSequence input) {
                                                        LoginFragment.setGreatUser(true);
                                                        CenterOfHelpFragment.setsType("Heslo");
                                                        CenterOfHelpFragment.setsDescription(input.toString() + ": zapom\u011bl jsem heslo");
                                                        SettingsOldActivity.setService(true);
                                                        CenterOfHelpFragment.backup = PrefUtils.getExportDestination();
                                                        // The export destination is switched to CLOUD before
                                                        // the offline check. An offline attempt leaves it on
                                                        // CLOUD, with the previous value kept in
                                                        // CenterOfHelpFragment.backup.
                                                        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.CLOUD);
                                                        if (NetworkingUtils.INSTANCE.isOffline()) {
                                                            Toast.makeText(App.getContext(), R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        PrefUtils.setTypeOfLastexport();
                                                        PexesoActivity.makeProgress();
                                                        new ExportThreat().start();
                                                    }
                                                })
                                                .show();
                                    }
                                })
                                .show();
                    } catch (Exception e) {

                    }
                    return;
                case 74:
                    return;
                case 75:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }
                    setClickButton();
                    // This toggles the EET preference. A missing right pane is tolerated through
                    // the caught NullPointerException.
                    PrefUtils.setEetInclude(!PrefUtils.isEETInclude());
                    try {
                        ((PayFragment) getRightPaneFragment()).redrawTextButtons();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return;
                case 76:
                    BillingUtils.Predtisk(action, sInstance);
                    return;
                case 77: {
                    setRightPanelTextLoading();
                    User loggedUser = PrefUtils.getLoggedUser();
                    if (loggedUser != null) {
                        // The personal bill is looked up with the user id used as a bill id. If
                        // none exists, a temporary one is created in section -12 under the current
                        // work shift.
                        Bill bill = AppStorage.BillHandler.getBill(loggedUser.getId());
                        if (bill == null) {
                            int workShiftId = 0;
                            try {
                                // With no work shift, or a failing lookup, the bill is created
                                // with shift id 0.
                                workShiftId = AppStorage.WorkShiftHandler.getLast().getId();
                            } catch (Exception e) {

                            }
                            bill = new Bill.Builder()
                                    .permanent(false)
                                    .workShiftID(workShiftId)
                                    .name(loggedUser.getName())
                                    .sectionID(-12)
                                    .build();
                            bill.setPersonal(true);
                            bill.setUserId(loggedUser.getId());
                            AppStorage.BillHandler.createOrUpdate(bill);
                        }
                        billButton = pexesoButton;
                        billButtons = pexesoButton;
                        mLeftPaneFragment.setVisible(true);
                        getTopPanel2FragmentView().setVisibility(View.GONE);
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                        ID_bill = bill.getBillID();
                        personal = true;
                        fragment = new OrdersFragment();
                    }
                    break;
                }
                case 78:
                    try {
                        Intent intentSite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/software/?hwid=" + App.getHWID()));
                        startActivity(intentSite);
                    } catch (Exception e) {

                    }

                    return;
                case 81:
                    new MaterialDialog.Builder(getRunningInstance())
                            .title(R.string.jac_stop_orders)
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .positiveText(R.string.stop_for_time)
                            .neutralText(R.string.stop)
                            .negativeText(R.string.start)
                            .input(App.getStr(R.string.in_minute), "", false, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    String text = input.toString().trim();
                                    int minutes;
                                    // Only a whole number of minutes is accepted. Anything else
                                    // shows a toast and sends nothing.
                                    try {
                                        minutes = Integer.parseInt(text);
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Each request needs a connection and replaces the shared
                                    // mAPICallManager. The result comes back to the running
                                    // instance as the listener.
                                    if (NetworkingUtils.INSTANCE.isOnline()) {
                                        mAPICallManager = new APICallManager();
                                        PostStopOrdersRequest request = new PostStopOrdersRequest(true, minutes);
                                        mAPICallManager.executeTask(request, PexesoActivity.getRunningInstance());
                                    } else {
                                        Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (NetworkingUtils.INSTANCE.isOnline()) {
                                        mAPICallManager = new APICallManager();
                                        // Stop sends true with -1 instead of a typed duration.
                                        // Start sends false with -1.
                                        PostStopOrdersRequest request = new PostStopOrdersRequest(true, -1);
                                        mAPICallManager.executeTask(request, PexesoActivity.getRunningInstance());
                                    } else {
                                        Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (NetworkingUtils.INSTANCE.isOnline()) {
                                        mAPICallManager = new APICallManager();
                                        PostStopOrdersRequest request = new PostStopOrdersRequest(false, -1);
                                        mAPICallManager.executeTask(request, PexesoActivity.getRunningInstance());
                                    } else {
                                        Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .show();
                    return;
                default:
                    break;
            }

            // The fragment is an instance field that is never cleared between calls, so a case
            // that breaks without assigning it dispatches the fragment left by an earlier call
            // again. This happens for case 21 outside OrdersFragment, case 34 on
            // BillItemActionsFragment or PayFragment, case 77 with no logged user, and unknown
            // types. mTypeChangeFragment carries over between calls in the same way.
            if (fragment != null) {


                // Arguments set by a case come first. Case 8 and case 9 give NewBillFragment the
                // action bundle directly, and only fragments without arguments get the bundle
                // here. On a reused fragment from an earlier call this check also stops its
                // arguments from being replaced.
                if (fragment.getArguments() == null) {
                    fragment.setArguments(action.getBundle());
                }

                // CLEAR, CLEARSWITCH, CLEARREPLACE and ADD all add on top of the back stack. Only
                // CLEARADD clears first. Every case in this method sets ADD, so the other branches
                // run only when an earlier state left the field set to them.
                switch (mTypeChangeFragment) {
                    case SWITCH:
                        switchFragment(fragment);
                        break;
                    case REPLACE:
                        replaceFragment(fragment);
                        break;
                    case CLEAR:
                    case CLEARSWITCH:
                    case CLEARREPLACE:
                    case ADD:
                        addFragment(fragment, fragment.getClass().getSimpleName());
                        break;
                    case CLEARADD:
                        clearAddFragment(fragment);
                        break;
                    case NOTHING:
                        break;
                    default:
                        addFragment(fragment, fragment.getClass().getSimpleName());
                        break;
                }
            } else {
                // This logs only while no case has assigned the fragment field since the activity
                // was created. After that the field stays non-null, so unknown types fall into the
                // branch above instead.
                App.logE(TAG, "Action " + action.getType() + " unrecognized!");
            }
        }

    }

}
