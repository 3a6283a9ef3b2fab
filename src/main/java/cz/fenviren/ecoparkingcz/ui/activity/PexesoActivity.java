package cz.fenviren.ecoparkingcz.ui.activity;

import android.animation.Animator;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbAccessory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersListEntity;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.changeFragmentEnum;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.service.gPayments.IabHelper;
import cz.fenviren.ecoparkingcz.core.utils.Customers.CustomersUtils;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.NewConnection;
import cz.fenviren.ecoparkingcz.core.utils.exception.UnresolvedAppTypeException;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.PexesoDialogBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import java.math.BigDecimal;
import java.util.List;

public class PexesoActivity extends PexesoBaseActivity
        implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
        , BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay,JACMessageAdapter.OnItemClick
        {
	public static String TAG = PexesoActivity.class.getSimpleName();
	public static Context context;
    public static Action action;
    public static TextView mDummyTextRightPanel;
    protected static LeftPaneFragment mLeftPaneFragment;
    public static APICallManager mAPICallManager;
    public static PexesoButtonProperties mButtonPropeties;
    public static View arrow;
    public static ImageView arrowImage;
    public static int ID_bill;
    private static Thread JAC;
    public static int mDay;
    public static int mHour;
    public static int mMinute;
    public static int mMonth;
    public static int mYear;
    private static String mName;
    private static boolean sReloadRequired;
    private static boolean returnBoolean;
    private static ComercialList list;
    private static RelativeLayout mDummy;
    private static TextView mDummyText;
    private static PexesoButton billButton = null;
    private static PexesoButtonProperties billButtonProperties;
    private static boolean swipe = false;
    private static PexesoButton billButtons;
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;
    private static boolean licenceProfed = false;
    private static boolean helpCurrency = false;
    private static MaterialDialog matt;
    private static TextView text1;
    private static TextView text2;
    private static ImageView image1;
    private static LinearLayout tutorial;
    private static PexesoActivity sInstance;
    private static boolean sChangeColorSchemaRequired;
    private static boolean sRasterChanged;
    private static boolean cancelButtonClicked = false;
    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutTopBar2;
    private static View mRelativeLayoutleftPaneFragment;
    private static View mRelativeLayoutRightPanel;
    public static boolean editUI = false;
    public static String ORIANTATION = "vertical";
    private static int idCustomer = -1;
    private static CustomersListEntity listCustomers = new CustomersListEntity();
    protected static CustomersUtils AddService = new CustomersUtils();
    private static PendingIntent mPermissionIntent;
    private static int billIdFrom = 0;
    private static int billIdTo = 0;

    private static int dialogRateCounter = 0;
    private static boolean reservation = false;
    public static int sShiftId = 0;
    public static boolean edit = false;
    static ImageButton calls = null;
    public static BigDecimal mBillPrice = BigDecimal.ZERO;
    public static MaterialDialog autorizaceDialog = null;
    public static boolean runJac = false;
    public static boolean bagrr = false;
    public static boolean killProgres = false;

    int billId;
    Bill billJac;
    private Bill billd;
    public int billidPayment;
    MaterialDialog dialogik;
    List<Eet> eet;
    private int idJacMessage;
    private ViewGroup mBanner;
    public MaterialDialog materialDialog;
    public NewConnection mWebServer;
    public boolean canClick = true;
    BillingClient mBillingClient;
    protected View mBlankArea;
    protected PexesoDialogBaseFragment mDialogFragment;
    protected View mDialogView;
    protected Fragment mRightPaneFragment;
    IabHelper mHelper;
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    private Animator mZoomAnimationForDialog;
    int paymentMethod;
    public PexesoBaseFragment sSelectionFragment;
    int visrtualBillId;
    int billIdPayments = -1;
    public String userName = null;
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    /**
     * The labels are read from the app resources once, when the activity object is built, so a
     * language change afterwards only shows up in a new instance. The array order fixes the order
     * of the shift statistics options.
     */
    private String[] mOptions = {App.getContext().getResources().getString(R.string.statistics_workshift_table_summary),
            App.getContext().getResources().getString(R.string.statistics_workshift_total),
            App.getContext().getResources().getString(R.string.statistics_workshift_cash),
            App.getContext().getResources().getString(R.string.statistics_workshift_card),
            App.getContext().getResources().getString(R.string.paid_with_meal_ticket),
            App.getContext().getResources().getString(R.string.statistics_workshift_cancelled),
            App.getContext().getResources().getString(R.string.statistics_workshift_discount)};
    private boolean isPaidVirtualBill = false;
    public boolean fromSettings = false;
    public boolean personal = false;
    PexesoBaseFragment fragment = null;
    /**
     * Only broadcasts whose action equals this string are handled by mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION =
            "com.android.example.USB_PERMISSION";

    // Logs when the user refuses access to a USB accessory.
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                synchronized (this) {
                    UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra("accessory");
                    // A broadcast without the "permission" extra counts as refused, because the
                    // default is false. A granted permission is not acted on here.
                    if (!intent.getBooleanExtra("permission", false)) {
                        App.log(PexesoActivity.TAG, "permission denied for accessory " + accessory);
                    }
                }
            }
        }
    };
    Thread eetChecker = null;
    MaterialDialog paymentDialog = null;

    /**
     * This creates a new APICallManager on every call and overwrites the static field. It does not
     * return the existing one.
     */
    public static APICallManager getmAPICallManager() {
        return mAPICallManager = new APICallManager();
    }

    private boolean mAddOrChangeTable = false;
    private boolean mBillChange = false;
    private TextView mTxtInput;
    private TextView mTxtSection;
    private TextView mTxtNameOfAccount;
    private TextView mTxtInput2;
    private TextView mTxtSection2;
    private TextView mTxtNameOfAccount2;
    private EditText mTopBarEditText;

    public static void setReturnBoolean(boolean returnBoolean) {
        PexesoActivity.returnBoolean = returnBoolean;
    }

    public static ComercialList getList() {
        return list;
    }

    public static void setList(ComercialList comercialList) {
        list = comercialList;
    }

    public static int getBillIdFrom() {
        return billIdFrom;
    }

    public static void setBillIdFrom(int billIdFrom) {
        PexesoActivity.billIdFrom = billIdFrom;
    }

    public static int getBillIdTo() {
        return billIdTo;
    }

    public static void setBillIdTo(int billIdTo) {
        PexesoActivity.billIdTo = billIdTo;
    }

    public static boolean isHelpCurrency() {
        return helpCurrency;
    }

    public static void setHelpCurrency(boolean helpCurrency) {
        PexesoActivity.helpCurrency = helpCurrency;
    }

    public static boolean isEdit() {
        return edit;
    }

    public static void setEdit(boolean edit) {
        PexesoActivity.edit = edit;
    }

    public static Action getAction() {
        return action;
    }

    public static void setAction(Action action) {
        PexesoActivity.action = action;
    }

    public static LinearLayout getTutorial() {
        return tutorial;
    }

    public static void setTutorial(LinearLayout tutorial) {
        PexesoActivity.tutorial = tutorial;
    }

    public static TextView getText1() {
        return text1;
    }

    public static void setText1(TextView text1) {
        PexesoActivity.text1 = text1;
    }

    public static ImageView getImage1() {
        return image1;
    }

    public static void setImage1(ImageView image1) {
        PexesoActivity.image1 = image1;
    }

    public static TextView getText2() {
        return text2;
    }

    public static void setText2(TextView text2) {
        PexesoActivity.text2 = text2;
    }

    public static int getID_bill() {
        return ID_bill;
    }

    public static void setID_bill(int id) {
        ID_bill = id;
    }

    public static PexesoButtonProperties getBillButtonProperties() {
        return billButtonProperties;
    }

    public static void setBillButtonProperties(PexesoButtonProperties propertiess) {
        billButtonProperties = propertiess;
    }

    // Hides the loading overlays.
    public static void getMat() {
        // Either overlay view may still be unbound. A null view is skipped, so this can be called
        // before the layout is set up.
        RelativeLayout dummy = mDummy;
        if (dummy != null) {
            dummy.setVisibility(View.GONE);
        }
        TextView dummyTextRightPanel = mDummyTextRightPanel;
        if (dummyTextRightPanel != null) {
            dummyTextRightPanel.setVisibility(View.GONE);
        }
    }

    public static boolean isLicenceProfed() {
        return licenceProfed;
    }

    public static void setLicenceProfed(boolean licenceProfed) {
        PexesoActivity.licenceProfed = licenceProfed;
    }

    public static PexesoButton getBillButton() {
        return billButtons;
    }

    public static void setBillButton(PexesoButton button) {
        billButtons = button;
    }

    // Shows the right panel loading text in the colors of the current theme.
    public static void setRightPanelTextLoading() {
        // Nothing happens until mDummyTextRightPanel is bound. Theme 1 and any value not listed
        // fall to the default colors.
        if (mDummyTextRightPanel != null) {
            switch (PrefUtils.getTheme()) {
                case 0:
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.black));
                    break;
                case 2:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.awis_background));
                    break;
                case 3:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.black));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.fresh_background));
                    break;
                case 4:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.coffe_background));
                    break;
                case 5:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.lady_park));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.lady_background));
                    break;
                default:
                    mDummyTextRightPanel.setTextColor(App.getColors(R.color.global_white));
                    mDummyTextRightPanel.setBackgroundColor(App.getColors(R.color.bg_global));
                    break;
            }
            mDummyTextRightPanel.setVisibility(View.VISIBLE);
        }
    }

    // Shows the loading overlay with the given text in the colors of the current theme.
    public static void setMat(int textRes) {
        // The background and the text are handled on their own, so either view may be missing. The
        // text switch lists fewer themes than the background switch: themes 2 and 4 get the
        // default white text.
        if (mDummy != null) {
            switch (PrefUtils.getTheme()) {
                case 0:
                    mDummy.setBackgroundColor(App.getColors(R.color.global_white));
                    break;
                case 2:
                    mDummy.setBackgroundColor(App.getColors(R.color.awis_background));
                    break;
                case 3:
                    mDummy.setBackgroundColor(App.getColors(R.color.fresh_background));
                    break;
                case 4:
                    mDummy.setBackgroundColor(App.getColors(R.color.coffe_background));
                    break;
                case 5:
                    mDummy.setBackgroundColor(App.getColors(R.color.lady_background));
                    break;
                default:
                    mDummy.setBackgroundColor(App.getColors(R.color.bg_global));
                    break;
            }
            mDummy.setVisibility(View.VISIBLE);
        }
        if (mDummyText != null) {
            switch (PrefUtils.getTheme()) {
                case 0:
                    mDummyText.setTextColor(App.getColors(R.color.black));
                    break;
                case 3:
                    mDummyText.setTextColor(App.getColors(R.color.fresh_confirm));
                    break;
                case 5:
                    mDummyText.setTextColor(App.getColors(R.color.lady_park));
                    break;
                default:
                    mDummyText.setTextColor(App.getColors(R.color.global_white));
                    break;
            }
            // The text is only replaced when mDummyText is bound. Colors are applied before it
            // either way.
            mDummyText.setText(App.getStr(textRes));
        }
    }

    /**
     * This always clears the flag. It cannot be set to true through this method.
     */
    public static void setCancelButtonClicked() {
        cancelButtonClicked = false;
    }

    public static List<CustomersEntity> getListCustomers() {
        return listCustomers.getEntityList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static context is assigned before any other setup step, so code reached from
        // initConnection() and later steps sees this activity. Each new onCreate replaces the
        // value.
        context = this;
        initConnection();

        // The cache is skipped while the database is on its first run.
        if(!PrefUtils.isFirstRunDb())
            MyCache.init();

        // sInstance is replaced on every onCreate, so static helpers always act on the newest
        // activity.
        sInstance = this;

        if(PrefUtils.isTerminalUsed()){
            // Old terminal transactions are removed only when a payment terminal is in use.
            AppStorage.Mpos.deleteOldTrans();
        }
        if(PrefUtils.isCustumDisplay()){
            new CustomerDispleyUtils().resolveType().showWelcome();
        }
        PrefUtils.getScreenOrientation();
        // The activity is locked to landscape whatever getScreenOrientation() returns.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppStorage.init();

        if (PrefUtils.isJacUsed()) {

            JACAsker();

        }
        if (PrefUtils.isEetUse()) {

            validate();

        }

        init();

        // This must stay after init(). calls starts out null and nothing earlier in this method
        // assigns it, so attaching the listener sooner would fail.
        calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTheCall();
            }
        });


        if (PrefUtils.isAutoResended()) {

            checkEET();
        }

        // The CHOOSER extra defaults to false when the intent does not carry it.
        boolean b = getIntent().getBooleanExtra("CHOOSER", false);
         // With a logged-in user and the customer module enabled, the activity must be started
         // with CHOOSER set to true. Otherwise onCreate ends in an exception and the LoginFragment
         // below is never added.
         if (PrefUtils.getLoggedUser()!= null && PrefUtils.getCustomersUsed()) {
            if (!b) {
                throw new UnresolvedAppTypeException();
            }
        }

        // The login screen is always the last fragment placed, after every optional startup step.
        clearAddFragment((Fragment) new LoginFragment());
    }

    /**
     * This changes a view directly, so it must run on the UI thread, and calls must already be set
     * up.
     */
    public static void callsVisibility(boolean show) {
        if (show) {
            calls.setVisibility(View.VISIBLE);
        } else {
            calls.setVisibility(View.GONE);
        }
    }

    // Takes the latest incoming call and offers to open or create the matching customer.
    private void handleTheCall() {

        // Each tap handles one queued call. When the queue is already empty, the button is just
        // hidden.
        if (!IntentUtils.calls.isEmpty()) {

            // The newest call is taken from the end of the list and removed. Older calls stay
            // queued for later taps.
            String number = IntentUtils.calls.get(IntentUtils.calls.size() - 1);
            IntentUtils.calls.remove(IntentUtils.calls.size() - 1);
            // The button is hidden as soon as the last queued call is taken, before the lookup
            // runs.
            if (IntentUtils.calls.isEmpty()) {
                callsVisibility(false);

            }
            // Every non-digit is stripped, so spaces, a leading '+' and dashes don't change the
            // match. For example, "+420 111 222 333" becomes "420111222333" (12 digits), and the
            // substring from index 3 keeps "111222333". Math.max keeps numbers shorter than nine
            // digits whole.
            String n = number.replaceAll("\\D+", "");
            // the last nine digits identify the phone number
            n = n.substring(Math.max(0, n.length() - 9));
            Zakaznik_telefon c = AppStorage.getZakaznikTelefonByPhoneFirst(n);

            // A phone record whose customer row is missing is treated like an unknown number.
            if (c != null) {

                Zakaznik zakaznik = AppStorage.getZakaznik(c.getZakaznik_id());

                if (zakaznik != null) {

                    makeDialogForService(zakaznik);

                } else {

                    // The raw number is passed on, not the trimmed digits, so the new customer
                    // form receives the number as it was queued.
                    makeDialogForService(number);

                }

            } else {

                makeDialogForService(number);
            }

        } else {
            callsVisibility(false);
        }
    }

    /**
     * The dialog is built on the UI thread, so this can be called from any thread. The negative
     * button only closes the dialog.
     */
    private static void makeDialogForService(final Zakaznik zakaznikCall) {
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.customer_calling)
                        .content((zakaznikCall.getJmeno() + " " + zakaznikCall.getPrijmeni()))
                        .positiveText(R.string.move_to_customer)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent intent = new Intent(PexesoActivity.getRunningInstance(), CustomersActivity.class);
                                // CustomersActivity receives the customer id under
                                // "incoming_phone", not the phone number.
                                intent.putExtra("incoming_phone", zakaznikCall.getId());
                                PexesoActivity.getRunningInstance().startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * This is used when no matching customer exists. The positive button opens CustomersActivity
     * to create one.
     */
    private static void makeDialogForService(final String numberCall) {
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                        .title(R.string.customer_calling)
                        .content((R.string.unknow_number))
                        .positiveText(R.string.create_customer)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                Intent intent = new Intent(PexesoActivity.getRunningInstance(), CustomersActivity.class);
                                // The untouched incoming number is sent under
                                // "incoming_phone_new", a different key from the one used for
                                // known customers.
                                intent.putExtra("incoming_phone_new", numberCall);
                                PexesoActivity.getRunningInstance().startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }


}
