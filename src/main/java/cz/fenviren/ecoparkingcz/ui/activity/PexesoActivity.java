/*
 * Drives the main point-of-sale screen. A left pane shows the current bill, and a right pane
 * fragment is swapped as buttons are pressed. Each pressed button carries an Action in its style,
 * and processAction switches on the action's numeric type. A branch either updates shared static
 * state, calls into the current right pane fragment, or chooses a new fragment that is then added
 * to the pane. Fragments, adapters and background threads reach the one live activity through
 * static fields and getRunningInstance, so sInstance must be set in onCreate and onResume before
 * they run. Replies from APICallManager arrive in onAPICallRespond, which dispatches on the
 * request class; JAC messages from a polling thread are worked off one at a time by handleJAC,
 * whose dialogs call back into the onAccept and onReject methods.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersEntity;
import cz.fenviren.ecoparkingcz.core.Entity.CustomersListEntity;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Header;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Payment;
import cz.fenviren.ecoparkingcz.core.Entity.PragueAirport.Sale;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.Entity.ShiftCloseStats;
import cz.fenviren.ecoparkingcz.core.Entity.TurnoverGroupsStats;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.CacheEvent;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.FTP.FTPUpload;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GetGenListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayProgresentity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RecommendEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.PostConfirmEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConfrmRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConnectionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostOrderFromCounterJacRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostPayFromCounterJacRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostStopOrdersRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.LicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostValidateEE;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RecommendRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.changeFragmentEnum;
import cz.fenviren.ecoparkingcz.core.database.ShiftCloseStatsEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.Varifone;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.service.gPayments.IabHelper;
import cz.fenviren.ecoparkingcz.core.utils.Customers.CustomersUtils;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.KeyStoreMaker;
import cz.fenviren.ecoparkingcz.core.utils.File.CSVUtils;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.NewConnection;
import cz.fenviren.ecoparkingcz.core.utils.NotificationUtils.NotificationUtils;
import cz.fenviren.ecoparkingcz.core.utils.Scanner.BarcodeScanner;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.exception.UnresolvedAppTypeException;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.personal.AnalysisActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.personal.AnalysisRevenuesActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.ThemeChooseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsPriceListActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.CustomerWhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.WhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.base.Cons;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.PexesoDialogBaseFragment;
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
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the callback interfaces of the cache, the API call manager, the date and time
 * pickers, both bill adapters, the billing client and the four JAC dialogs. Each of those
 * components therefore reports back into this activity, and most callbacks then act on the static
 * and instance fields declared below. The static fields outlive a single activity object, so a
 * recreated activity sees the values the previous one left behind until something resets them.
 */
public class PexesoActivity extends PexesoBaseActivity
        implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
        , BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay,JACMessageAdapter.OnItemClick
        {
	public static String TAG = PexesoActivity.class.getSimpleName();
	/**
	 * Assigned to the activity at the start of onCreate. husty starts activities through it, so it
	 * must be set before husty runs, and it always refers to the most recently created instance
	 * rather than to the one that made the call.
	 */
	public static Context context;
    /**
     * The Action taken from the last button passed to processAction. makeReport and finnishPayment
     * read bill ids and the pay method from it later, so it must still hold the payment action
     * when a card payment is confirmed or an airport report is built. A button pressed in between
     * replaces it.
     */
    public static Action action;
    /**
     * Loading label over the right pane. setRightPanelTextLoading colors and shows it, while
     * getMat and onUserMessageClick hide it. It is bound in init, and the static helpers check it
     * for null, so calling them before init simply does nothing.
     */
    public static TextView mDummyTextRightPanel;
    /**
     * Bound from the layout in init. getLeftPaneFragment and processAction read it again from the
     * fragment manager whenever it is null, so callers can rely on those accessors rather than on
     * the raw field.
     */
    protected static LeftPaneFragment mLeftPaneFragment;
    /**
     * Replaced with a new manager before almost every request, from the UI thread as well as from
     * the JAC polling and EET threads. onAPICallRespond and onAPICallFail call finishTask on
     * whatever manager the field holds when the reply arrives.
     */
    public static APICallManager mAPICallManager;
    /**
     * Style of the last button processed while the cancel flag was clear. The static getter
     * exposes it to other classes, which read the properties of the button the user pressed last.
     */
    public static PexesoButtonProperties mButtonPropeties;
    /**
     * Touch target that toggles the left panel. init hides it at start, setArrowVisibility shows
     * or hides it later, and its touch listener is guarded by the swipe flag.
     */
    public static View arrow;
    public static ImageView arrowImage;
    // reservation
    public static int ID_bill;
    /**
     * Background polling thread started by JACAsker. It is kept static so that, while it is alive,
     * a second onCreate or another activity instance does not start a second poller next to it.
     */
    private static Thread JAC;
    /**
     * mDay, mHour, mMinute, mMonth and mYear hold the date and time picked for a reservation.
     * onDateSet stores mMonth as 1 to 12, the picker month plus one, which is the form
     * makeTwoDigit, isFuture and isHourAround expect.
     */
    public static int mDay;
    public static int mHour;
    public static int mMinute;
    public static int mMonth;
    public static int mYear;
    /**
     * Guest name typed into the dialog shown by onTimeSet. It is copied into every reservation
     * created afterwards until a new name is entered.
     */
    private static String mName;
    /**
     * When set, the next onResume starts a fresh activity and finishes the old one.
     * setRasterChanged(true), setChangeColorSchemaRequired(true) and setReloadRequired set it, and
     * onResume clears it before restarting.
     */
    private static boolean sReloadRequired = false;
    private static boolean returnBoolean;
    // list to comercial
    private static ComercialList list;
    /**
     * Full-size loading overlay. setMat colors it by theme and shows it with a message, and getMat
     * hides it again.
     */
    private static RelativeLayout mDummy;
    private static TextView mDummyText;
    /**
     * Button of the bill last opened through the bill detail or personal bill branches.
     * billButtons below receives the same button, and billButtons is the field exposed by
     * getBillButton.
     */
    private static PexesoButton billButton = null;
    private static PexesoButtonProperties billButtonProperties;
    /**
     * Guard for the arrow touch listener. Once the left panel button has been processed it is set
     * true, so the further touch events of the same gesture do nothing until setSwipe, or the
     * panel toggle branch reached from another button, clears it.
     */
    private static boolean swipe = false;
    private static PexesoButton billButtons;
    /**
     * mSearchBar searches price list items and mSearchBar2 searches customers. Both are hidden in
     * init and shown on demand by showSearchBar and showSearchBarForCustomers.
     */
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;
    private static boolean licenceProfed = false;
    /**
     * True while the pay screen works in the secondary currency. makeReport then rounds with the
     * secondary digits and mode and reports the secondary currency code and exchange rate. The
     * help currency branches set and clear it, and leaving the pay screen through the back branch
     * clears it.
     */
    private static boolean helpCurrency = false;
    /**
     * The single progress dialog shared by makeProgress2 and makeProgress3. Each of them closes
     * the previous one before storing its own, and dismistakeProgress closes whatever is stored
     * here.
     */
    private static MaterialDialog matt;
    private static TextView text1;
    private static TextView text2;
    private static ImageView image1;
    private static LinearLayout tutorial;
    /**
     * The live activity returned by getRunningInstance. It is set in onCreate before JACAsker,
     * validate and checkEET start work that calls back through it. onResume sets it again, so a
     * recreated activity takes over.
     */
    private static PexesoActivity sInstance;
    /**
     * Setting either flag to true also sets sReloadRequired. onResume resets the button
     * coordinates when the raster flag is set and then clears that flag.
     */
    private static boolean sChangeColorSchemaRequired;
    private static boolean sRasterChanged;
    /**
     * While true, processAction ignores every action except the three types that clear it first.
     * The logout branch sets it, and setCancelButtonClicked clears it.
     */
    private static boolean cancelButtonClicked = false;
    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutTopBar2;
    private static View mRelativeLayoutleftPaneFragment;
    private static View mRelativeLayoutRightPanel;
    /**
     * True while the UI editor is active. The search and add-item branches return early while it
     * is set, and back navigation, the delete branch and the confirm branch clear it.
     */
    public static boolean editUI = false;
    public static String ORIANTATION = "vertical";
    /**
     * actual customer
     */
    private static int idCustomer = -1;
    /**
     * Filled by the customer search branch from the customers service and handed to the customer
     * search bar. getListCustomers returns this same live list, so callers see later reloads.
     */
    private static CustomersListEntity listCustomers = new CustomersListEntity();
    /**
     * Bridge to the customers service. Its calls can throw RemoteException, which the callers here
     * catch. Single-customer lookups return a list whose first element is the string nullik when
     * nothing matches.
     */
    protected static CustomersUtils AddService = new CustomersUtils();
    private static PendingIntent mPermissionIntent;
    /**
     * Source and target bill ids of an item transfer. changeneCache recomputes the sums of both
     * bills when the transfer screen is confirmed, so both must be set before that confirmation.
     */
    private static int billIdFrom = 0;
    private static int billIdTo = 0;

    // counter to rating application in googleplay
    private static int dialogRateCounter = 0;
    /**
     * Reservation mode. The reservation date branch sets it before opening the date picker, and
     * onDateSet clears it and opens the time picker. The name dialog in onTimeSet sets it again
     * together with transfer mode, and the bill and transfer branches of processAction consume it
     * by creating the reservation.
     */
    private static boolean reservation = false;
    /**
     * Shift reported by getBodyOfMail. endShift stores the last shift id here before starting the
     * report thread, so the thread reads the intended shift.
     */
    public static int sShiftId = 0;
    public static boolean edit = false;
    /**
     * Floating call button bound in init. callsVisibility and the listener set in onCreate need
     * init to have run first.
     */
    static ImageButton calls = null;
    /**
     * Bill price shared with the pay screen. It is reset to zero whenever a customer is attached,
     * before the pay screen is redrawn with customer prices.
     */
    public static BigDecimal mBillPrice = BigDecimal.ZERO;
    public static MaterialDialog autorizaceDialog = null;
    /**
     * True while handleJAC is working through stored JAC messages, and handleJACFromApi does not
     * start another run while it is set. handleJAC clears it when it cannot process a message, and
     * the pay branch clears it when the payload cannot be parsed.
     */
    public static boolean runJac = false;
    public static boolean bagrr = false;
    /**
     * Lets the OK button of the database progress dialog in makeProgress3 close it. While false,
     * OK only shows a wait toast and the dialog stays.
     */
    public static boolean killProgres = false;

    /**
     * Bill being paid or reported. finishPayment sums it afterwards to see whether a split payment
     * left anything unpaid.
     */
    int billId;
    Bill billJac;
    private Bill billd;
    /**
     * Bill or virtual bill whose sum was sent to the card terminal by the final pay branch.
     */
    public int billidPayment;
    // dialog on JAC
    MaterialDialog dialogik;
    /**
     * One-element list holding the oldest unsent EET record. The checker thread rebuilds it each
     * round and hands it to resendEETStuff on the UI thread.
     */
    List<Eet> eet;
    /**
     * JAC message id stored by the pay accept callback. makeBillForJac confirms this message.
     */
    private int idJacMessage;
    private ViewGroup mBanner;
    public MaterialDialog materialDialog;
    /**
     * Web server started in onResume when the mobile waiter option is on and stopped in onPause.
     */
    public NewConnection mWebServer;
    /**
     * Click gate for the bill detail branch. The new and edit bill branches set it false, and back
     * navigation, the confirm branch and the delete branch set it true again.
     */
    public boolean canClick = true;
    BillingClient mBillingClient;
    protected View mBlankArea;
    protected PexesoDialogBaseFragment mDialogFragment;
    protected View mDialogView;
    /**
     * Right pane fragment as last known here. The add, replace and switch helpers set it, the back
     * stack listener reads it again from the fragment manager, and most processAction branches
     * dispatch on its type.
     */
    protected Fragment mRightPaneFragment;
    IabHelper mHelper;
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    /**
     * Show or hide animation of the dialog pane while it runs. A new animation cancels it, and the
     * listeners reset it to null when it ends or is cancelled.
     */
    private Animator mZoomAnimationForDialog;
    /**
     * JAC pay code chosen from the payment type in handleJAC's pay branch. The pay dialog
     * callbacks read it to decide whether to pay, confirm or ignore.
     */
    int paymentMethod;
    /**
     * Replaced by a new SectionFragment on every processAction call. getSectionsFragment returns
     * it and creates one only if it is still null.
     */
    public PexesoBaseFragment sSelectionFragment;
    int visrtualBillId;
    /**
     * Id of the bill whose sum was sent to the card terminal; -1 until the first card payment.
     */
    int billIdPayments = -1;
    public String userName = null;
    /**
     * How processAction attaches the chosen fragment. Only ADD is ever assigned to it here, and
     * the CLEAR variants share the add path, so the chosen fragment is added to the right pane.
     */
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    /**
     * Column labels of the shift report, looked up by getItem. They are built through
     * App.getContext while the activity object is constructed, so the application context must
     * already exist at that point.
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
    /**
     * Fragment chosen by the current processAction branch. It keeps its value between calls, and
     * the attach step at the end of processAction uses whatever it holds after the branch has run.
     */
    PexesoBaseFragment fragment = null;
    /**
     * Broadcast action for which UsbReciever registers mUsbReceiver and which it wraps in
     * mPermissionIntent.
     */
    private static final String ACTION_USB_PERMISSION =
            "com.android.example.USB_PERMISSION";

    // Logs when the user refuses access to a USB accessory.
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other broadcast that reaches the receiver is ignored.
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                // Locks on the receiver instance while the extras are read.
                synchronized (this) {
                    UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                    // A missing grant extra defaults to false, so it is logged as a refusal too.
                    if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        App.log(PexesoActivity.TAG, "permission denied for accessory " + accessory);
                    }
                }
            }
        }
    };
    /**
     * Resend thread of checkEET. checkEET starts a new one only when none is alive.
     */
    Thread eetChecker = null;
    MaterialDialog paymentDialog = null;

    /**
     * Creates a fresh manager on every call, stores it in the static field and returns it.
     */
    public static APICallManager getmAPICallManager() {
        return mAPICallManager = new APICallManager();
    }

    /**
     * Set when a bill has just been created through the confirm or customer bill branches. With
     * one back stack entry left, the back branch consumes it and shows the section fragment
     * instead of popping.
     */
    private boolean mAddOrChangeTable = false;
    /**
     * Set by the edit bill path. The confirm branch then shows the loading overlay once and clears
     * it.
     */
    private boolean mBillChange = false;
    /**
     * Top bar texts come in pairs, one for each top bar line, and the setters below keep both
     * lines showing the same text.
     */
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
        // The static fields are copied to locals and null-checked, so calling this before init
        // does nothing.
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
        if (mDummyTextRightPanel != null) {
            // Theme 1 and any unknown theme number fall to the default colors, the same rule the
            // other theme switches in this class follow.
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
        // The overlay and its text are colored separately: every theme listed has its own
        // background, while only themes 0, 3 and 5 change the text color and all others use white.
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
            // textRes is a string resource id; the text is set only when the label exists.
            mDummyText.setText(App.getStr(textRes));
        }
    }

    /**
     * Despite its name it clears the cancel flag, so processAction handles every action type
     * again.
     */
    public static void setCancelButtonClicked() {
        cancelButtonClicked = false;
    }

    /**
     * Returns the live list, so later reloads by the customer search branch show up in it.
     */
    public static List<CustomersEntity> getListCustomers() {
        return listCustomers.getEntityList();
    }

    /**
     * Startup order matters. context and sInstance are set before the JAC poller, the EET
     * validation and the EET resend thread are started, because those reach back through
     * getRunningInstance. AppStorage.init runs before them because they read storage, and init
     * binds the views before the call button gets its listener. The activity then opens on the
     * login fragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initConnection();

        // The cache is initialised here only while the first-run database flag is off.
        if(!PrefUtils.isFirstRunDb())
            MyCache.init();

        sInstance = this;

        // With a card terminal in use, old terminal transactions are deleted at every start.
        if(PrefUtils.isTerminalUsed()){
            AppStorage.Mpos.deleteOldTrans();
        }
        if(PrefUtils.isCustumDisplay()){
            new CustomerDispleyUtils().resolveType().showWelcome();
        }
        PrefUtils.getScreenOrientation();
        // The screen is always forced to landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AppStorage.init();

        if (PrefUtils.isJacUsed()) {

            JACAsker();

        }
        if (PrefUtils.isEetUse()) {

            validate();

        }

        init();

        calls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTheCall();
            }
        });


        if (PrefUtils.isAutoResended()) {

            checkEET();
        }

        // When a user is still logged in and the customers option is on, the launching intent must
        // carry CHOOSER set to true. Without it UnresolvedAppTypeException is thrown and onCreate
        // stops before the login fragment is shown.
        boolean b = getIntent().getBooleanExtra("CHOOSER", false);
         if (PrefUtils.getLoggedUser()!= null && PrefUtils.getCustomersUsed()) {
            if (!b) {
                throw new UnresolvedAppTypeException();
            }
        }

        clearAddFragment((Fragment) new LoginFragment());
    }

    /**
     * Needs init to have bound the call button first.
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

        // IntentUtils.calls works as a stack: the last entry is the latest call and is removed, so
        // each press handles one call. The button is hidden once the list is empty, and also when
        // it is pressed with nothing left.
        if (!IntentUtils.calls.isEmpty()) {

            String number = IntentUtils.calls.get(IntentUtils.calls.size() - 1);
            IntentUtils.calls.remove(IntentUtils.calls.size() - 1);
            if (IntentUtils.calls.isEmpty()) {
                callsVisibility(false);

            }
            // Non-digits are stripped and the last nine digits are kept, so +00 111 222 333
            // becomes 00111222333 and then 111222333. A number shorter than nine digits is kept
            // whole.
            String n = number.replaceAll("\\D+", "");
            // the last nine digits identify the phone number
            n = n.substring(Math.max(0, n.length() - 9));
            // Only the first matching phone row is used.
            Zakaznik_telefon c = AppStorage.getZakaznikTelefonByPhoneFirst(n);

            // A missing phone row and a phone row whose customer is gone both fall back to the
            // unknown-number dialog, which gets the number as received rather than the stripped
            // digits.
            if (c != null) {

                Zakaznik zakaznik = AppStorage.getZakaznik(c.getZakaznik_id());

                if (zakaznik != null) {

                    makeDialogForService(zakaznik);

                } else {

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
     * Posts to the UI thread because the caller may not be on it. The positive button opens the
     * customers screen with the customer id under incoming_phone; the negative button only closes
     * the dialog.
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
                                intent.putExtra("incoming_phone", zakaznikCall.getId());
                                PexesoActivity.getRunningInstance().startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Unknown-caller variant: the positive button opens the customers screen with the raw number
     * under incoming_phone_new, so a customer can be created from it.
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
                                intent.putExtra("incoming_phone_new", numberCall);
                                PexesoActivity.getRunningInstance().startActivity(intent);
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Main activity. Activity contains a left pane fragment and a right pane fragment.
     */

    /**
     * Checks expired subscriptions against Google Play purchases; extends the ones still purchased
     * and turns off the modules whose subscription is gone
     */
    private void checkSubsGP() {
        // A module counts as expired only when its stored date is before now and is not exactly
        // new Date(0L); dates equal to new Date(0L) are skipped.
        Date now = new Date();
        if (PrefUtils.isBackupSubs().before(now) && PrefUtils.isBackupSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isFWSubs().before(now) && PrefUtils.isFWSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isCPSubs().before(now) && PrefUtils.isCPSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isCustomersSubs().before(now) && PrefUtils.isCustomersSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isPexesoSubs().before(now) && PrefUtils.isPexesoSubs().compareTo(new Date(0L)) != 0) {
            // A billing client is built only when at least one module is expired, with this
            // activity as its purchase listener, and its subscription purchases are then queried.
            mBillingClient = new BillingClient.Builder(this).setListener(this).build();
            BillingClient billingClient = mBillingClient;
            try {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
                // Purchases are keyed by SKU so that each module needs a single lookup.
                ConcurrentHashMap<String, Purchase> purchasesBySku = new ConcurrentHashMap<>();
                if (purchasesResult != null) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        purchasesBySku.put(purchase.getSku(), purchase);
                    }
                    // Per module: if its SKU is not among the purchases, the module flag is
                    // switched off; otherwise a new expiry date is stored. Each block tests expiry
                    // again, so modules that are still valid are left alone.
                    if (PrefUtils.isBackupSubs().before(now) && PrefUtils.isBackupSubs().compareTo(new Date(0L)) != 0) {
                        if (!purchasesBySku.containsKey("backup_pexeso_subs")) {
                            PrefUtils.setBackupModule(false);
                        } else {
                            PrefUtils.setBackupSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isCPSubs().before(now) && PrefUtils.isCPSubs().compareTo(new Date(0L)) != 0) {
                        if (!purchasesBySku.containsKey("cp_pexeso")) {
                            PrefUtils.setStorage(false);
                        } else {
                            PrefUtils.setCPSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isCustomersSubs().before(now) && PrefUtils.isCustomersSubs().compareTo(new Date(0L)) != 0) {
                        if (!purchasesBySku.containsKey("firewaiter_pexeso_subs")) {
                            PrefUtils.setMWaiterShow(false);
                        } else {
                            PrefUtils.setCustomersSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isFWSubs().before(now) && PrefUtils.isFWSubs().compareTo(new Date(0L)) != 0) {
                        if (!purchasesBySku.containsKey("customers_pexeso_subs")) {
                            PrefUtils.setModulCustomers(false);
                        } else {
                            PrefUtils.setFWSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                    if (PrefUtils.isPexesoSubs().before(now) && PrefUtils.isPexesoSubs().compareTo(new Date(0L)) != 0) {
                        if (!purchasesBySku.containsKey("unlimited_pexeso_subs")) {
                            PrefUtils.setModulUnlimited(false);
                        } else {
                            PrefUtils.setPexesoSubs(PrefUtils.isBackupSubs().getTime() + 31556952L);
                        }
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Shows a date picker set to today
     */
    private void PickDate() {
        // Clears reservation mode so that onDateSet writes the picked date into the top bar
        // instead of opening the time picker.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setThemeDark(false);
        datePickerDialog.vibrate(false);
        datePickerDialog.dismissOnPause(false);
        reservation = false;
        datePickerDialog.setAccentColor(Color.parseColor("#261CA8"));
        datePickerDialog.showYearPickerFirst(false);
        datePickerDialog.show(getSupportFragmentManager(), "DatePicker");
    }

    /**
     * Binds the views, sets their listeners and applies the theme
     */
    protected void init() {
        // The layout must be set first; every findViewById call below depends on it.
        setContentView(R.layout.fragment_base_layout);
        calls = findViewById(R.id.fab_callButton);
        tutorial = findViewById(R.id.tutorial);

        text1 = findViewById(R.id.text1_tutorial);
        image1 = findViewById(R.id.image1_tutorial);
        text2 = findViewById(R.id.text2_tutorial);

        mDummyTextRightPanel = findViewById(R.id.text_loading);
        mDummyText = findViewById(R.id.text_logout);
        mDummy = findViewById(R.id.dummyView);

        mRelativeLayoutleftPaneFragment = findViewById(R.id.relativeLayoutleftPaneFragment);
        mRelativeLayoutTopBar = findViewById(R.id.topBarRelative);
        mDialogView = findViewById(R.id.dialogPaneFragment);
        mBlankArea = findViewById(R.id.blankArea);
        mRelativeLayoutRightPanel = findViewById(R.id.rightPaneFrameLayout);
        mRelativeLayoutTopBar2 = findViewById(R.id.topBar2Relative);
        mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        mLeftPaneFragment.setParams(mLeftPaneFragment.getView().getLayoutParams()); //be sure that we have here params from layout always
        mTopBar = findViewById(R.id.topBar);
        mTopBarEditText = findViewById(R.id.edit_text_top_bar);
        // Each top bar text is resized to the button raster through Coordinator.
        Coordinator.resizeToRasterSize(mTopBarEditText);

        mTxtNameOfAccount = findViewById(R.id.txtLoggedUserName);
        Coordinator.resizeToRasterSize(mTxtNameOfAccount);

        mTxtSection = findViewById(R.id.txtSection);
        Coordinator.resizeToRasterSize(mTxtSection);

        mTxtInput = findViewById(R.id.txtInsert);
        Coordinator.resizeToRasterSize(mTxtInput);

        mTopBar2 = findViewById(R.id.topBar2);
        mTxtNameOfAccount2 = findViewById(R.id.txtLoggedUserName2);
        Coordinator.resizeToRasterSize(mTxtNameOfAccount2);
        mTxtSection2 = findViewById(R.id.txtSection2);
        Coordinator.resizeToRasterSize(mTxtSection2);
        mTxtInput2 = findViewById(R.id.txtInsert2);
        Coordinator.resizeToRasterSize(mTxtInput2);

        // Both search bars start hidden; showSearchBar and showSearchBarForCustomers reveal them.
        mSearchBar = findViewById(R.id.search_autocomplete);
        mSearchBar.setVisibility(View.GONE);
        mSearchBar2 = findViewById(R.id.search_autocomplete2);
        mSearchBar2.setVisibility(View.GONE);

        arrow = findViewById(R.id.show_hide_panel);
        arrowImage = findViewById(R.id.arrow_image);
        // Only themes 0 and 5 tint the arrow; the others keep the image's own color.
        if (PrefUtils.getTheme() == 0) {
            arrowImage.setColorFilter(App.getColors(R.color.black), PorterDuff.Mode.MULTIPLY);
        } else if (PrefUtils.getTheme() == 5) {
            arrowImage.setColorFilter(App.getColors(R.color.lady_item3), PorterDuff.Mode.MULTIPLY);
        }
        setArrowVisibility(false);

        Coordinator.resizeToRasterSize(mSearchBar);
        mBanner = findViewById(R.id.banner);
        // The banner opens a web page, and failures such as a missing browser are logged instead
        // of crashing.
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.article-site.example/articles/item/mobile-waiter"));
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                    App.log(exception);
                }
            }
        });

        findViewById(R.id.txtLoggedUserName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Returning false leaves the touch unconsumed; the swipe flag makes one gesture toggle the
        // panel only once.
        arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!swipe) {
                    // The button is built only to carry the left panel action into processAction;
                    // the points are raster coordinates.
                    PexesoButton leftPaneVisibilityButton = PexesoButtonFactory.LeftPanelVisibilityButton(App.getContext(), new Point(4, 0), new Point(4, 4));
                    processAction(leftPaneVisibilityButton);
                    swipe = true;

                }
                return false;
            }
        });

        Coordinator.resizeToRasterSize(mBanner.findViewById(R.id.text_banner));
        // The stored banner choice is applied first. The full version then hides the banner and
        // stores that too, because setBannerVisible persists its argument.
        setBannerVisible(PrefUtils.isBannerVisible());
        if (PexesoLicenceRestrictionsUtils.isFullVersion()) {
            setBannerVisible(false);
        }
        findViewById(R.id.bannerCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBannerVisible(false);
            }
        });
        // After every back stack change the input text is cleared, the left pane reloads for the
        // new right pane, and the cached right pane field is read again from the fragment manager.
        // The bill header is hidden on the pay and confirm-pay screens.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setDefaultValues();
                mLeftPaneFragment.onLoadRightPanel();
                mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
                mLeftPaneFragment.setHeaderVisible(!(mRightPaneFragment instanceof PayFragment || mRightPaneFragment instanceof ConfirmPayFragment));
            }
        });


        // Background and top line colors per theme; theme 0 also turns the tutorial texts and
        // image black.
        switch (PrefUtils.getTheme()) {
            case 0: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
                findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);

                text1.setTextColor(App.getColors(R.color.black));
                text2.setTextColor(App.getColors(R.color.black));
                image1.setColorFilter(App.getColors(R.color.black));
                break;
            }
            case 2: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
                findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
                break;
            }
            case 3: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
                findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_back);
                break;
            }
            case 4: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
                findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_confirm);
                break;
            }
            case 5: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.lady_tobbar);
                findViewById(R.id.topLine).setBackgroundResource(R.color.lady_tobbar);
                break;
            }
            default: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
                findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
                break;
            }
        }

        // Starts with the first top bar line visible and the second gone.
        setTopBar2Visible(false);
    }

    /**
     * Set visibility banner in activity
     */
    public void setBannerVisible(boolean visible) {
        // The choice is written to preferences, so it survives restarts.
        mBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        PrefUtils.setBannerVisible(visible);
    }

    /**
     * Set visibility arrow for left panel
     *
     * @param bool input parameter
     */
    public void setArrowVisibility(boolean bool) {
        if (bool) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.GONE);
        }
    }

    /**
     * Get image to left panel
     *
     * @return image view
     */
    public ImageView getArrowImage() {
        return arrowImage;
    }

    /**
     * -1 when no customer is selected.
     */
    public static int getIdCustomers() {
        return idCustomer;
    }

    /**
     * Resets the selected customer
     */
    public static void setIdCustomers() {
        idCustomer = -1;
    }

    /**
     * Sets the selected customer id; -1 means none.
     */
    public static void setIdCustomers(int idCustomer) {
        PexesoActivity.idCustomer = idCustomer;
    }

    /**
     * Set the name in the top bar, colored by the theme
     *
     * @param name text to show
     */
    public void setTopBar(String name) {
        // Colors the name and section texts on both lines: black for themes 0 and 3, theme 5 its
        // own color, white for the rest. Only the name text changes here; the section keeps its
        // text.
        switch (PrefUtils.getTheme()) {
            case 0:
            case 3: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
                mTxtSection.setTextColor(App.getColors(R.color.black));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
                mTxtSection2.setTextColor(App.getColors(R.color.black));
                break;
            }
            case 5: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
                mTxtSection.setTextColor(App.getColors(R.color.lady_park));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
                mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
                break;
            }
            default: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
                break;
            }
        }
        mTxtNameOfAccount.setText(name);
        mTxtNameOfAccount2.setText(name);
    }

    /**
     * Set the name and the section in the top bar, colored by the theme
     *
     * @param name    text to show as name
     * @param section text to show as section
     * @param unused  not shown
     */
    public void setTopBar(String name, String section, String unused) {
        // Same coloring as the one-argument version. The third argument is ignored, and section is
        // written to both lines next to the name.
        switch (PrefUtils.getTheme()) {
            case 0:
            case 3: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.black));
                mTxtSection.setTextColor(App.getColors(R.color.black));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.black));
                mTxtSection2.setTextColor(App.getColors(R.color.black));
                break;
            }
            case 5: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.lady_park));
                mTxtSection.setTextColor(App.getColors(R.color.lady_park));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.lady_park));
                mTxtSection2.setTextColor(App.getColors(R.color.lady_park));
                break;
            }
            default: {
                mTxtNameOfAccount.setTextColor(App.getColors(R.color.white));
                mTxtSection.setTextColor(App.getColors(R.color.white));
                mTxtNameOfAccount2.setTextColor(App.getColors(R.color.white));
                mTxtSection2.setTextColor(App.getColors(R.color.white));
                break;
            }
        }
        mTxtNameOfAccount.setText(name);
        mTxtSection.setText(section);
        mTxtNameOfAccount2.setText(name);
        mTxtSection2.setText(section);
    }

    /**
     * Set the name, the section and the input text in the top bar, colored by the theme
     *
     * @param name    text to show as name
     * @param section text to show as section
     * @param unused  not shown
     * @param input   text to show as input
     */
    public void setTopBar(String name, String section, String unused, String input) {
        // Shows the input text on both lines, colors it by theme and then delegates name, section
        // and their colors. Any failure, such as views that are not bound yet, is swallowed.
        try {
            mTxtInput.setVisibility(View.VISIBLE);
            mTxtInput2.setVisibility(View.VISIBLE);
            switch (PrefUtils.getTheme()) {
                case 0:
                case 3: {
                    mTxtInput.setTextColor(App.getColors(R.color.black));
                    mTxtInput2.setTextColor(App.getColors(R.color.black));
                    break;
                }
                case 5: {
                    mTxtInput.setTextColor(App.getColors(R.color.lady_park));
                    mTxtInput2.setTextColor(App.getColors(R.color.lady_park));
                    break;
                }
                default: {
                    mTxtInput.setTextColor(App.getColors(R.color.white));
                    mTxtInput2.setTextColor(App.getColors(R.color.white));
                    break;
                }
            }
            mTxtInput2.setText(input);
            mTxtInput.setText(input);
            setTopBar(name, section, unused);
        } catch (Exception exception) {
        }
    }

    /**
     * Set a date in the top bar
     *
     * @param date as string
     */
    public void setTopBarDate(String date) {
        // The date goes into the name fields, and resolverTopBarColor then reapplies the theme
        // color to all top bar texts.
        mTxtNameOfAccount.setText(date);
        mTxtNameOfAccount2.setText(date);
        resolverTopBarColor();
    }

    /**
     * Returns the first line's name text, which setTopBarDate may have replaced with a date.
     */
    public String getTopBar() {
        return mTxtNameOfAccount.getText().toString();
    }


    /**
     * Visibility of the second line of the top bar
     *
     * @param visible input param
     */
    public void setTopBar2Visible(boolean visible) {
        // The first line becomes INVISIBLE rather than GONE, so it keeps its space, and
        // getMeasuredHeightOfTopBar still reports its height while the second line is shown.
        mTopBar.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mTopBar2.setVisibility(visible ? View.VISIBLE : View.GONE);

    }




    /**
     * Key events feed the barcode decoder. On the pay screen with customers on they are decoded as
     * a customer card, on the login screen the other decoder variant runs, and anywhere else a Not
     * valid toast is shown. Every path still passes the key on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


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
        mTopBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides both lines without keeping their space; getMeasuredHeightOfTopBar then returns 0.
     */
    public void setTopBarsGone() {
        mTopBar.setVisibility(View.GONE);
        mTopBar2.setVisibility(View.GONE);
    }


    /**
     * A VISIBLE or INVISIBLE bar still takes layout space, so both report its measured height;
     * only GONE gives 0.
     */
    public int getMeasuredHeightOfTopBar() {
        if ((mTopBar.getVisibility() == View.VISIBLE) || (mTopBar.getVisibility() == View.INVISIBLE)) {
            return mTopBar.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    /**
     * Does nothing while the bar is already visible, so its listener and adapter are bound once
     * per showing. The section text is hidden to free its place, and suggestions start after three
     * typed characters.
     */
    public void showSearchBar() {


        if (mSearchBar.getVisibility() != View.VISIBLE) {

            mTxtSection.setVisibility(View.GONE);
            mSearchBar.setVisibility(View.VISIBLE);
            mSearchBar.requestFocus();
            mSearchBar.setThreshold(3);

            int theme = PrefUtils.getTheme();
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




            // A picked suggestion becomes an ordinary item button with automatic coordinates and
            // goes through processAction as if it had been tapped. The text is cleared and the
            // keyboard hidden first.
            mSearchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PriceListItem item = (PriceListItem) parent.getItemAtPosition(position);

                    PexesoButton billButton = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE,
                            -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), item);

                    mSearchBar.setText("");

                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar.getWindowToken(), 0);

                    processAction(billButton);

                }
            });


            // Suggestions cover every cached price list item, and the currency symbol comes from
            // the main currency locale.
            java.util.List<PriceListItem> resultsFromSearch = AppCache.PriceListItemHandler.getAllItems();

            Locale locale = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());

            WhispererAdapter adapter = new WhispererAdapter(getApplicationContext(), resultsFromSearch, Currency.getInstance(locale).getSymbol(locale));

            mSearchBar.setAdapter(adapter);





        }
    }

    /**
     * Shown only while hidden; the adapter is built from the given list each time the bar is
     * shown.
     */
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
                        redakt = AddService.getCustomerById(item.getCustomersId());

                        // The service returns id, name, note, sale, address, phone and card at
                        // positions 0 to 6, or nullik first when the customer is unknown. Each
                        // value is appended to idzakaznik and the six zakaznik_ lists in that
                        // order, keeping the seven lists parallel, and pos points at the new
                        // index.
                        if (!redakt.get(0).equals("nullik")) {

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
                        }
                    } catch (RemoteException e) {
                        // customers service not available, open its store page
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ecobit.ecoparking.customers"));
                        startActivity(i);
                    }
                    // Whether or not the lookup worked, the bill price is reset and the left list
                    // refreshed. After the list's next layout pass the pay screen is redrawn with
                    // customer prices; the cast fails and is caught when the right pane is not the
                    // pay screen.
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

                    mSearchBar2.setText("");
                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBar2.getWindowToken(), 0);
                    // Unlike the price list bar, this bar hides itself after a pick.
                    mSearchBar2.setVisibility(View.GONE);

                }
            });
        CustomerWhispererAdapter adapter = new CustomerWhispererAdapter(getApplicationContext(), list);
        mSearchBar2.setAdapter(adapter);
        mSearchBar2.onWindowFocusChanged(true);

        }
    }


    /**
     * Called with a scanned card number. It shows the number, trims it, and on a match attaches
     * the customer the same way the customer search bar does. A null number only skips the trim;
     * the lookup then decides.
     */
    public static void setCustomer(String cardNumber) {
        try {
            Toast.makeText(App.getContext(), cardNumber, Toast.LENGTH_LONG).show();
            cardNumber = cardNumber.trim();
        } catch (Exception e) {

        }

        List redakt;
        try {
            redakt = AddService.getCustomersByCard(cardNumber);
            // A null or empty result, or nullik first, means no customer owns the card.
            if (redakt == null || redakt.isEmpty() || redakt.get(0).equals("nullik")) {
                Toast.makeText(App.getContext(), "Card not valid", Toast.LENGTH_SHORT).show();
            } else {
                // Same parallel-list append as the customer search bar, followed by the same price
                // reset and redraws.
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
            // Any failure, including an unreachable service, ends in the same toast.
            Toast.makeText(App.getContext(), "Card not valid", Toast.LENGTH_SHORT).show();
        }
    }

    public void showSearchButton() {
        getLeftPaneFragment().renderTransferOrRevenueButtonAsSearchmButton();
    }

    /**
     * Restores the logged user's name to the top bar (setTopBarDate also recolors it), shows the
     * section text again and clears the bar. With no user logged in the name lookup fails, and
     * only that step is skipped.
     */
    public void HideSearchBar() {
        try {
            if (mSearchBar.getVisibility() == View.VISIBLE) {

                try {
                    setTopBarDate(PrefUtils.getLoggedUser().getName());
                } catch (Exception ex) {

                }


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
        // The action is attached to the given button's style. If that fails, for example with a
        // null button, a default button is used instead, so the action still runs.
        try {
            heldCanvasId.getStyle().setAction(action);
        } catch (Exception ex) {
            processAction(action);
            return;
        }


        processAction(heldCanvasId);

    }

    /**
     * Runs the action on a new button with default properties.
     */
    public void processAction(Action action) {

        PexesoButton temp = new PexesoButton(App.getContext(), new PexesoButtonProperties());

        temp.getStyle().setAction(action);


        processAction(temp);

    }

    /**
     * Runs the action on a new button with the given properties and remembers them.
     */
    public void processAction(Action action, PexesoButtonProperties buttonProperties) {
        PexesoButton temp = new PexesoButton(App.getContext(), buttonProperties);
        temp.getStyle().setAction(action);

        // The properties are also remembered for getBillButtonProperties.
        billButtonProperties = buttonProperties;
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


    /**
     * Exports the database and tells the user when the backup is done.
     */
    class export extends Thread {
        /**
         * Exports the database to the configured destination; on failure it logs and returns
         * without the toast.
         */
        @Override
        public void run() {
            try {
                ExportUtils.exportDB(PrefUtils.getExportDestination());
            } catch (Exception e) {
                App.log(e);
                return;
            }
            try {
                // Errors as well as exceptions from posting the toast are swallowed, for example
                // when no running instance is left.
                PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PexesoActivity.getRunningInstance(), R.string.backup_done, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception | Error e) {
            }
            super.run();
        }
    }

    /**
     * Handles a pressed button according to the type of its action and shows the fragment it leads to.
     */
    public void processAction(PexesoButton pexesoButton) {

        // A new SectionFragment replaces sSelectionFragment on every call, so getSectionsFragment
        // returns the newest one.
        sSelectionFragment = new SectionFragment();


        // Both pane references are filled from the fragment manager when still unknown.
        if (mRightPaneFragment == null) {
            mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
        }
        if (mLeftPaneFragment == null) {
            mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        }


        // The action is kept in the static field for later readers such as finnishPayment and
        // makeReport.
        action = pexesoButton.getStyle().getAction();
        // These three types clear the cancel flag first, so keyboard input, the home action and
        // the support dialog still work while logout is under way.
        if (action.getType() == 22 || action.getType() == 33 || action.getType() == 73) {
            cancelButtonClicked = false;

        }
        // mButtonPropeties is updated only when the action is handled.
        if (!cancelButtonClicked) {
            mButtonPropeties = pexesoButton.getStyle();
            switch (action.getType()) {
                case Cons.NEGATIVE_KEY:
                    return;
                case 2: {
                    // Ignored while a new or edit bill screen holds the click gate.
                    if (!canClick) {
                        return;
                    }
                    setClickButton();
                    // Reservation path: the tapped bill gets a reservation for the picked date,
                    // time and name, marked past when that moment is not in the future. Transfer
                    // modes are left and the section screen is shown again.
                    if (reservation) {
                        LeftPaneFragment.sIsInTransferMode = false;
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        reservation = false;
                        Bill bill = AppCache.BillHandler.getBill(ID_bill = action.getInt("bill_id"));
                        Reservation newReservation = new Reservation();
                        newReservation.setBillID(ID_bill);
                        newReservation.setPropertiesID(pexesoButton.getStyle().getId());
                        // For example, month 5, day 7, hour 9 and minute 5 are stored as
                        // year:5:7:09:05.
                        newReservation.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
                        newReservation.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
                        newReservation.setName(mName);
                        try {
                            newReservation.setNameOfTable(bill.getName());
                        } catch (Exception e) {

                        }
                        AppStorage.ReservationHandler.createOrUpdateReservation(newReservation);
                        clearAddFragment(new SectionFragment());
                        break;
                    }
                    // Normal path: the right pane loading text is shown and the button remembered
                    // before the bill is resolved.
                    setRightPanelTextLoading();
                    App.log("bill detail");
                    billButton = pexesoButton;
                    billButtons = pexesoButton;
                    // fall back to the stored bill of the button when the cache does not know it
                    if ((billd = AppCache.BillHandler.getBill(action.getInt("bill_id"))) == null
                            && (billd = AppStorage.BillHandler.getBillByPropertiesID(pexesoButton.getStyle().getId(), pexesoButton.getStyle().getRelativeText())) != null) {
                        billButton.getStyle().setAction(ActionFactory.Account.billDetail(billd));
                        MyCache.ScreenConfigHandler.updateButtonProperties(billButton, billd);
                        PexesoBaseFragment.setmActualBill(billd);
                    }
                    // No bill from either lookup: the loading views are hidden and nothing opens.
                    if (billd == null) {
                        getMat();
                        return;
                    }
                    // A bill whose name equals the returns string switches on item return mode,
                    // which changes the confirm branch later.
                    if (billd != null && billd.getName().equals(App.getStr(R.string.returns))) {
                        PrefUtils.setItemsReturnActive(true);
                    }
                    // Opens the orders screen for the resolved bill, with the second top bar
                    // hidden and the left pane shown.
                    getTopPanel2FragmentView().setVisibility(View.GONE);
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    ID_bill = billd.getBillID();
                    fragment = new OrdersFragment();
                    mLeftPaneFragment.setVisible(true);
                    break;
                }
                // Opens the analysis screen.
                case 3:
                    setClickButton();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new AnalysisFragment();
                    break;
                // Notes: the note action goes to the notes screen if it is showing; no fragment
                // change follows.
                case 4:
                    if (mRightPaneFragment instanceof NotesFragment) {
                        ((NotesFragment) mRightPaneFragment).addNote(action);
                    }

                    setClickButton();
                    return;
                case 5: {
                    // Ignored in UI edit mode. Otherwise the search bar is shown and the orders
                    // screen opens again for the bill of the current right pane, whose id is
                    // copied into the action; the cast assumes the right pane is a
                    // PexesoBaseFragment.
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
                    // Adding an item is refused when the bill in ID_bill is locked.
                    Bill bill = AppStorage.BillHandler.getBill(ID_bill);
                    if (bill != null && bill.isLocked()) {
                        Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    makeSound();
                    setClickButton();
                    // Without an item id (0 or less), the button's describing property id is used,
                    // and if that is -1, its favourite; describing id -1 and favourite 12 give
                    // item_id 12.
                    if (action.getInt("item_id") <= 0) {
                        int idButton = pexesoButton.getStyle().getDescribingPropertyId();
                        if (idButton == -1) {
                            idButton = pexesoButton.getStyle().getFavourite();
                        }
                        action.addToBundle("item_id", idButton);
                    }
                    // The item is added only when the orders screen is showing, and the branch
                    // always returns without changing fragments.
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        ((OrdersFragment) mRightPaneFragment).addBillItem(action);
                    }
                    return;
                }
                // Blocked in either transfer mode before the loading overlay appears; then the
                // next functions screen opens.
                case 7:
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
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    fragment = new NextFunctionsFragment();
                    break;
                // Closes the click gate until back navigation. Outside transfer modes, it opens
                // the edit bill screen when the action carries button_id_in_edit and the new bill
                // screen otherwise. The new bill screen gets the action bundle as arguments, which
                // the attach step keeps.
                case 8:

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
                // On the section screen this works like the new bill branch. Elsewhere it sets the
                // edit flag and opens the group editor, unless a dialog is showing.
                case 9:
                    if (mRightPaneFragment instanceof SectionFragment) {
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
                // Only closes the dialog pane.
                case 11:
                    hideDialog();
                    return;
                // Delete: reopens the click gate and leaves UI edit mode, then deletes in
                // whichever screen is showing: a button by id_of_button, the edited bill, or the
                // notes. The dialog pane closes afterwards.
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
                // Opens the price list item editor with the edit flag set.
                case 15:
                    setEdit(true);
                    HideSearchBar();
                    setRightPanelTextLoading();
                    setClickButton();

                    fragment = new EditPriceListItemFragment();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    break;
                // Logout, refused in either transfer mode. The order matters: the left pane's
                // current bill and the cached bill items are cleared, and the cancel flag then
                // blocks further actions. progressDialog shows the logout overlay and logs out,
                // and finally the logged user is cleared and the login screen shown.
                case 17:
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInTransferMode) {
                        return;
                    }
                    getLeftPaneFragment();
                    if (LeftPaneFragment.sIsInJACTransferMode) {
                        return;
                    }
                    getLeftPaneFragment().cleanCurrent();
                    AppCache.BillItemHandler.delete();
                    cancelButtonClicked = true;
                    ToastManager.cancelAllToast();
                    progressDialog();
                    mRightPaneFragment = fragment = new LoginFragment();
                    PrefUtils.setLoggedUser(null);
                    clearAddFragment(fragment);

                    return;
                // Opens settings. from_login_fragment is passed on, and setting_stats picks the
                // stats or storage page or switches to the price list settings screen; any other
                // setting_stats value opens plain settings.
                case 18: {
                    Intent intentSettings = new Intent(this, SettingsOldActivity.class);
                    if (action.containsKey("from_login_fragment")) {
                        intentSettings.putExtra("from_login_fragment", 1);
                    }
                    if (action.containsKey("setting_stats")) {

                        int forStats = action.getBundle().getInt("setting_stats");

                        switch (forStats) {
                            case Cons.Navigation.SETTINGS_STATS2:
                                intentSettings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, StatsPreferenceFragment.class.getName());
                                break;
                            case Cons.Navigation.SETTINGS_PRICE_LIST_ITEMS2:
                                intentSettings = new Intent(this, SettingsPriceListActivity.class);
                                break;
                            case Cons.Navigation.SETTINGS_STORAGE:

                                intentSettings.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, StorageLocalFragment.class.getName());
                                break;
                        }
                    }
                    startActivity(intentSettings);
                    return;
                }
                // Shows the action's toast text, which is empty when the action has none.
                case 19:
                    Toast.makeText(this, action.getString("toast", ""), Toast.LENGTH_SHORT).show();
                    return;
                // The notes screen opens only from the orders screen; elsewhere the fragment field
                // keeps its previous value.
                case 21:

                    setClickButton();
                    if (mRightPaneFragment instanceof OrdersFragment) {
                        fragment = new NotesFragment();
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                    }
                    break;
                // Keyboard keys go to the right pane when it listens. Otherwise the first visible
                // login fragment becomes the right pane and receives the key; key defaults to -1.
                case 22: {
                    setClickButton();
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
                // Opens the confirm-pay screen. The bundle records whether the split view is
                // active and stores the action type as pay_method; type 24 also prepares a payment
                // record.
                case 23:
                case 24:
                case 30:

                    setMat(R.string.loading);
                    setClickButton();
                    action.addToBundle("is_payed_virtual", getLeftPaneFragment().isSplitMode());
                    action.addToBundle("pay_method", action.getType());
                    if (action.getType() == 24) {
                        PayFragment.solvePaymentRecord(true);
                    }
                    mTypeChangeFragment = changeFragmentEnum.ADD;

                    fragment = new ConfirmPayFragment();
                    break;
                // Blocked in airport mode. It switches the left pane to split view and then
                // continues into the next branch, which redraws the pay screen.
                case 25:

                    if (PrefUtils.isAirport()) {
                        return;
                    }
                    setClickButton();
                    mLeftPaneFragment.setSplitView();
                    // falls through
                case 26:
                    // Also blocked in airport mode; redraws the pay screen's price.
                    if (PrefUtils.isAirport()) {
                        return;
                    }
                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        ((PayFragment) mRightPaneFragment).redrawWithNewPrice();

                    }
                    return;
                // Confirm. Reopens the click gate and hides the search bar, then acts according to
                // the screen that is showing.
                case 27: {
                    canClick = true;
                    setClickButton();
                    HideSearchBar();
                    // Transfer screen: transfer modes end, the screen cache gets the new sums of
                    // both bills, and the section screen returns.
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

                    // UI editor: the edit is saved, the loading overlay shows once after a bill
                    // edit, and the orders screen returns.
                    if (mRightPaneFragment instanceof EditUIComponents) {

                        ((EditUIComponents) mRightPaneFragment).editButton(action);
                        if (mBillChange) {
                            setMat(R.string.loading);
                            mBillChange = false;
                        }
                        clearAddFragment(new OrdersFragment());
                        return;
                    } else if (mRightPaneFragment instanceof BillItemActionsFragment) {
                        // Item actions: the left pane resolves the action to a bill id. -3 means
                        // there is no bill to select; any other id becomes the actual bill before
                        // going back.
                        int resolvedBillId = getLeftPaneFragment().resolveAction(action);
                        if (resolvedBillId != -3) {

                            PexesoBaseFragment.setmActualBill(AppStorage.BillHandler.getBill(resolvedBillId));
                        }
                        onBackPressed();
                        return;


                    } else if (mRightPaneFragment instanceof NotesFragment) {
                        // Notes: a non-empty note is added to its bill item before going back.
                        String input = ((NotesFragment) mRightPaneFragment).getNote();
                        int billItemId = ((NotesFragment) mRightPaneFragment).getBillItemId();
                        if (!TextUtils.isEmpty(input))
                            getLeftPaneFragment().addNote(input, billItemId);
                        onBackPressed();

                        return;

                    } else if (mRightPaneFragment instanceof NewBillFragment) {
                        // New bill: a false nameEmpty() shows the empty-name error and a false
                        // nameAllowed() the duplicate-name error. Otherwise the number, the
                        // permanent flag (stored as temp_account) and the section go into the
                        // bundle, the screen is popped, and the bill button is created through the
                        // new or the old cache path.
                        if (!((NewBillFragment) mRightPaneFragment).nameEmpty()) {
                            Toast.makeText(this, R.string.error_bill_name_is_empty, Toast.LENGTH_LONG).show();
                            return;
                        } else if (!((NewBillFragment) mRightPaneFragment).nameAllowed()) {
                            Toast.makeText(this, R.string.error_bill_this_with_name_already_exists, Toast.LENGTH_LONG).show();

                            return;
                        }
                        setMat(R.string.loading);
                        mAddOrChangeTable = true;
                        action.addToBundle("number_of_bill", getTopBarEditText().getText().toString());
                        action.addToBundle("temp_account", NewBillFragment.isNewBillIsPermanent());
                        action.addToBundle("section_id", NewBillFragment.getCurrentSectionId());
                        getTopBarEditText().setVisibility(View.GONE);
                        onBackPressed();

                        BillFragment fr1 = new BillFragment();
                        if (PrefUtils.newCache()) {
                            fr1.addNewBillButtonStatNew(action);
                        } else {
                            fr1.addNewBillButtonStat(action);
                        }
                        return;

                    } else if (mRightPaneFragment instanceof OrdersFragment) {
                        // Orders in item return mode: a dialog asks first. Yes leaves return mode
                        // and does the normal confirm; the other button only closes the dialog, so
                        // return mode stays on.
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
                    // Default confirm: the left pane's items are confirmed, using the cached field
                    // if the lookup fails. The dialog pane closes, the print type becomes orders,
                    // and the orders screen is shown again.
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
                // Final payment, refused when the bill is locked. The customer display returns to
                // its welcome screen, a waiting dialog opens when EET is used and included, and a
                // cash payment prepares its record.
                case 28: {
                    Bill billPay = AppStorage.BillHandler.getBill(billId = action.getInt("bill_id"));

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

                    if (BillItem.PaymentMethod.CASH.equals(BillItem.PaymentMethod.recognize(action.getInt("pay_method")))) {
                        PayFragment.solvePaymentRecord(false);
                    }
                    // Card with a terminal: the sum of the virtual bill in a split payment, or of
                    // the whole bill, goes to the terminal. Payment finishes only when the
                    // terminal dialog is confirmed.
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

                        // Any other case pays at once, counts toward the rating prompt, and
                        // finishes unless bill printing is on.
                        BillingUtils.pay(action, sInstance);
                        showGooglePlayDialogIfNecessary();
                        if (!PrefUtils.printingBills()) {
                            finishPayment();
                        }

                    }
                    return;
                }
                // Customer bill: with a customer selected, a bill named after the latest customer
                // is created in the first section. Otherwise this continues into the pay screen
                // branch below. getAll().get(0) needs at least one section.
                case 60:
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

                    // Opens the pay screen with the bill print type. ADD is set only from the
                    // section or orders screen; otherwise the mode keeps its previous value.
                    setRightPanelTextLoading();
                    PrefUtils.setPrintType(TypePrint.BILL);
                    setClickButton();
                    HideSearchBar();
                    if (mRightPaneFragment instanceof SectionFragment || mRightPaneFragment instanceof OrdersFragment) {
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                    }
                    fragment = new PayFragment();
                    break;
                // Discount, blocked in split mode. With the item discount active it selects
                // discount 0 and requests focus; with the whole-bill discount active the left pane
                // applies it.
                case 31:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }

                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                            ((PayFragment) getRightPaneFragment()).setSelectedDiscount(0);
                            ((PayFragment) getRightPaneFragment()).requestFocusDiscount = true;
                            getLeftPaneFragment().setDiscountItem(true);

                        } else if (((PayFragment) getRightPaneFragment()).getDiscountButtonActive()) {

                            mLeftPaneFragment.discountForWholeBill();


                        }
                    }

                    return;
                // Toggles the item discount button and recomputes the bill price through a new
                // PayFragment instance; blocked in split mode.
                case 32:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }

                    setClickButton();
                    if (mRightPaneFragment instanceof PayFragment) {
                        if (((PayFragment) getRightPaneFragment()).getDiscountItemButtonActive()) {
                            ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(false);
                            new PayFragment().setCorrectBillPrice();
                        } else {
                            ((PayFragment) getRightPaneFragment()).setDiscountItemButtonActive(true);
                            new PayFragment().setCorrectBillPrice();
                        }
                    }

                    return;
                // Sends the device to the home screen; this activity is not finished.
                case 33: {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    return;
                }
                // Opens the item actions screen unless it, or the pay screen, is already showing.
                case 34:
                    setClickButton();
                    if (!(mRightPaneFragment instanceof BillItemActionsFragment || mRightPaneFragment instanceof PayFragment)) {
                        mTypeChangeFragment = changeFragmentEnum.ADD;
                        fragment = new BillItemActionsFragment();
                    }
                    break;
                case 35: {

                    setClickButton();
                    // Reservation target: only a permanent bill can be reserved. An active
                    // reservation within an hour of the picked time raises a warning showing its
                    // hour and minute, fields 3 and 4 of the stored time. OK reserves anyway,
                    // Cancel leaves reservation and transfer modes, and the neutral button only
                    // closes. Without such a conflict the reservation is made at once.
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
                            // Non-permanent bill: OK keeps reservation and transfer modes so
                            // another table can be picked, Cancel leaves both.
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
                    // JAC transfer: both modes end, and the JAC link moves between the bill in
                    // ID_bill and the picked bill when both exist.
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
                    // Normal transfer: the target id is stored, a transfer to the same bill is
                    // refused, and the transfer screen opens with the source bill id in the
                    // bundle.
                    setBillIdTo(action.getInt("bill_id_to_transfer"));
                    if (action.getInt("bill_id_to_transfer") == getRightPaneFragment().getActualBillId()) {
                        Toast.makeText(this, R.string.error_cannot_transfer_to_same_bill, Toast.LENGTH_LONG).show();
                        return;
                    }
                    mRelativeLayoutRightPanel.setBackgroundColor(App.getColors(R.color.bg_global));
                    fragment = new TransferToBillFragment();
                    mTypeChangeFragment = changeFragmentEnum.ADD;
                    action.addToBundle("bill_id", getRightPaneFragment().getActualBillId());

                    break;
                }
                // This branch and the next two forward a transfer step to the transfer screen when
                // it is showing.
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
                // Shift end: refused while an inventory is running, or when the logged user lacks
                // the shift end permission; with no logged user the check passes.
                case 40: {
                    User user = PrefUtils.getLoggedUser();
                    if (PrefUtils.isRunningInventory()) {
                        Toast.makeText(App.getContext(), R.string.running_inventory, Toast.LENGTH_LONG).show();
                        return;
                    }


                    if (user != null && (!user.getPerm(User.PERM_SHIFT_END))) {
                        Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Stats are moved, a backup thread starts if configured, and low-stock
                    // reminders are mailed before the shift closes.
                    AppStorage.BillItemOldHandler.moveStats();
                    setClickButton();
                    if (PrefUtils.getBackUpShiftEnd()) {
                        export exports = new export();
                        exports.start();
                    }


                    checkStorage();

                    // With overdue reservations a dialog asks first, and only its No button ends
                    // the shift; Yes just closes the dialog.
                    boolean someReservationIsNotDone = isNotEveryReservationDoneTillNow();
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
                // Opens the theme chooser, flagged as coming from settings.
                case 41:

                    setClickButton();
                    PrefUtils.setFromSettings(true);
                    startActivity(new Intent(PexesoActivity.this, ThemeChooseActivity.class));
                    return;
                // This branch and the following ones forward section, half price, keyboard, size,
                // color and image choices to the screen that handles them, or open the
                // transactions and analysis screens and the printed bills or orders dialogs.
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
                // VAT choice for the whole bill, blocked in split mode.
                case 53:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }
                    setClickButton();
                    mLeftPaneFragment.selectVATForWholeBill();

                    return;
                // Discount value, blocked in split mode. For one item it becomes the selected
                // discount. For the whole bill it is applied to every item, the pay screen is
                // redrawn and the left list refreshed. Either way the price is recomputed.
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
                // Toggles the whole-bill discount; switching it off first sets every item's
                // discount to 0.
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
                // Parks the bill shown on the orders screen.
                case 56:
                    setClickButton();

                    if ((PexesoActivity.getRunningInstance()).getRightPaneFragment() instanceof OrdersFragment) {
                        ((OrdersFragment) (PexesoActivity.getRunningInstance()).getRightPaneFragment()).parkBill();
                    }


                    return;
                // Opens the search bar together with the left pane's search keyboard; this branch
                // is not counted in click stats.
                case 57:


                    showSearchBar();
                    getLeftPaneFragment().showSearchKeyboard();
                    return;
                case 58:
                case 66:
                    return;
                // Switches the pay screen to the secondary currency; the cast assumes the pay
                // screen is showing.
                case 59:
                    setClickButton();
                    setHelpCurrency(true);
                    ((PayFragment) getRightPaneFragment()).setHelpCurrenyButtonActive(true);
                    Toast.makeText(App.getContext(), R.string.switch_to_help_currency_true, Toast.LENGTH_SHORT).show();
                    return;
                // Customers screen access. With the unlimited module it opens directly. Otherwise
                // the first two opens only raise the visit count, from 0 to 1 and from 1 to 2.
                // From the third open on, the trial dialog shows once and sets the limited flag;
                // the screen then opens while the trial lasts, and after that an expired-trial
                // dialog appears instead.
                case 61:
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
                // Toggles the left panel and re-arms the arrow gesture.
                case 62:
                    swipe = false;
                    getLeftPaneFragment().visibleUnvisiblePanel();
                    return;
                // Calls Printer.margin for the bill, hides the left pane and goes back.
                case 63:
                    setClickButton();
                    Printer.margin(action.getInt("bill_id"));
                    mLeftPaneFragment.setVisible(false);
                    onBackPressed();
                    return;
                // Reservation start: the date picker opens with reservation mode on, and this
                // continues into the back branch below, so the right pane goes back while the
                // picker is open.
                case 64: {
                    setClickButton();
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
                    // Back. Reopens the click gate, leaves edit mode, hides the search bar and
                    // restores the transfer or revenue button.
                    canClick = true;
                    setClickButton();
                    editUI = false;
                    HideSearchBar();
                    getLeftPaneFragment().renderSearchmButtonAsTransferOrRevenueButton();
                    // Leaving the transfer screen ends both transfer modes and shows the section
                    // screen.
                    if (mRightPaneFragment instanceof TransferToBillFragment) {
                        LeftPaneFragment.sIsInTransferMode = false;
                        LeftPaneFragment.sIsInJACTransferMode = false;
                        setMat(R.string.loading);
                        clearAddFragment(new SectionFragment());
                        return;
                    }
                    // With one back stack entry left, a just-created bill or the edit bill screen
                    // returns to the section screen instead of popping.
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

                    // Screen-specific steps before the pop: the left pane reappears after
                    // confirm-pay and after the editors, which pop at once. The orders screen
                    // refreshes the top bar and park button, and the pay screen leaves the
                    // secondary currency and restores the left panel.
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
                        SectionFragment sectionFragment = new SectionFragment();
                        sectionFragment.setTopBar(SectionFragment.mActualPosition);
                        ((OrdersFragment) mRightPaneFragment).redrawParkButton();
                    }
                    if (mRightPaneFragment instanceof PayFragment) {
                        setHelpCurrency(false);
                        mLeftPaneFragment.longLeftPanelGastro();
                        mLeftPaneFragment.showLeftPanelButtons();
                    }


                    onBackPressed();
                    return;
                // Customer search: the list is cleared and reloaded from the service, and when it
                // has entries they are cached and the customer search bar opens. A RemoteException
                // leaves the list empty; the long-click hint toast shows either way.
                case 65:
                    try {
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
                // Pay dispatch. In airport mode for a whole bill, a tax type dialog comes first:
                // the duty-free button asks for flight number and destination and reports them,
                // the other button reports without them, and cancel does nothing. Each reporting
                // path ends in the final pay action; outside that case final pay runs at once.
                case 67: {
                    billId = action.getInt("bill_id");
                    visrtualBillId = action.getInt("virtual_bill_id");
                    isPaidVirtualBill = action.getBoolean("is_payed_virtual");
                    int pay_method_type = action.getInt("pay_method");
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
                // Shows the licence dialog.
                case 68:
                    LicenceDialog.newInstance().show(getSupportFragmentManager(), LicenceDialog.TAG);
                    return;
                // Storno is refused when isAtleastOneItem() returns true. Otherwise, after
                // confirmation, the actual bill is cancelled and the section screen shown.
                case 69:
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
                // Leaves reservation and transfer modes and returns to the section screen.
                case 70:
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
                // Support dialog: the negative button opens an e-mail chooser, and the neutral one
                // asks for a user name and exports a forgotten-password request to the cloud.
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
                                                        // The previous export destination is kept in
                                                        // CenterOfHelpFragment.backup and the destination
                                                        // becomes cloud; the offline check comes after that
                                                        // switch.
                                                        LoginFragment.setGreatUser(true);
                                                        CenterOfHelpFragment.setsType("Heslo");
                                                        CenterOfHelpFragment.setsDescription(input.toString() + ": zapom\u011bl jsem heslo");
                                                        SettingsOldActivity.setService(true);
                                                        CenterOfHelpFragment.backup = PrefUtils.getExportDestination();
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
                // Toggles whether EET is included and redraws the pay screen's text buttons;
                // blocked in split mode.
                case 75:
                    if (getLeftPaneFragment().isSplitMode()) {
                        return;
                    }
                    setClickButton();
                    PrefUtils.setEetInclude(!PrefUtils.isEETInclude());
                    try {
                        ((PayFragment) getRightPaneFragment()).redrawTextButtons();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return;
                // Pre-print through BillingUtils.Predtisk.
                case 76:
                    BillingUtils.Predtisk(action, sInstance);
                    return;
                // Nothing opens when no user is logged in.
                case 77: {
                    setRightPanelTextLoading();
                    User loggedUser = PrefUtils.getLoggedUser();
                    if (loggedUser != null) {
                        // The personal bill is the user's open bill in section -12. If none
                        // exists, a temporary one is created there under the current work shift.
                        Bill bill = null;
                        // If several bills belong to the user, the last one listed wins. Without a
                        // work shift the new bill gets work shift 0.
                        for (Bill personalBill : AppStorage.BillHandler.allBills(-12)) {
                            if (personalBill.getUserId() == loggedUser.getId()) {
                                bill = personalBill;
                            }
                        }
                        if (bill == null) {
                            int workShiftId = 0;
                            try {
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
                        // Opens the orders screen for the personal bill and sets the personal
                        // flag.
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
                // Opens the vendor web page with the hardware id as a query parameter; failures
                // are ignored.
                case 78:
                    try {
                        Intent intentSite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/software/?hwid=" + App.getHWID()));
                        startActivity(intentSite);
                    } catch (Exception e) {

                    }

                    return;
                // JAC order stop: the positive button stops orders for the typed number of
                // minutes, the neutral one stops without a limit (-1), and the negative one starts
                // them again. Each needs a connection.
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
                                    // A non-numeric entry shows a toast and sends nothing.
                                    String text = input.toString().trim();
                                    int minutes;
                                    try {
                                        minutes = Integer.parseInt(text);
                                    } catch (NumberFormatException e) {
                                        Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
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
                // Unknown types change nothing here; the attach step below still runs with the
                // field's current fragment.
                default:
                    break;
            }

            if (fragment != null) {


                // Arguments come from the action bundle only when the fragment has none yet, so
                // the new bill screen keeps its own arguments.
                if (fragment.getArguments() == null) {
                    fragment.setArguments(action.getBundle());
                }

                // ADD and all CLEAR variants add the fragment, tagged with its class name.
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
                // Logged only while the fragment field is empty.
                App.logE(TAG, "Action " + action.getType() + " unrecognized!");
            }
        }

    }

    /**
     * Main activity of the application.
     *
     */

    private void makeReport(String who, String noteFiscal, int payType){
        // Builds the airport report for the bill in the current action: a header, one sale line
        // per unpaid item and one payment, each written to the airport log file. who and
        // noteFiscal are the flight number and destination; both null selects tax type DP,
        // anything else DF with the flight data.
        billId = action.getInt("bill_id");
        visrtualBillId = action.getInt("virtual_bill_id");
        Header head = new Header();


        if(who == null && noteFiscal ==  null ){
            head.setTAX_TYPE("DP");
        }else{
            head.setTAX_TYPE("DF");
            head.setFLIGHT_NUM(who);
            head.setFLIGHT_DESTIN(noteFiscal);
        }
        BillItem.PaymentMethod payMethod = BillItem.PaymentMethod.recognize(payType);

        Bill b = AppCache.BillHandler.getBill(billId);
        // The header amount uses the bill sum without currency conversion and is negated in item
        // return mode.
        BigDecimal sumA = BillingUtils.sumOfBillCurrencyLess(b.getBillID());
        if(PrefUtils.getItemsReturnActive()){
            sumA = sumA.negate();
        }

        // scale for non-card payment
        if(payMethod != BillItem.PaymentMethod.CARD){
            // Non-card amounts are rounded; with 2 digits and HALF_UP, 123.456 becomes 123.46. The
            // secondary digits and mode apply in the secondary currency.
            if(isHelpCurrency()){
                sumA = sumA.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            }else {
                sumA = sumA.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        head.setSALE_AMT_CZK(sumA);
        head.setTRANS_DATE(new Date());
        // The transaction number from PrefUtils.getNumberLine ties the header, sales and payment
        // together.
        head.setTRANS_NO(String.valueOf(PrefUtils.getNumberLine()));

        // log to file for PRAHA
        App.logToFileAirport(head.getSum());



        // Only items not yet paid are reported; a null list reports no sales.
        List<BillItem> listAct = AppCache.BillItemHandler.allNotPaidItemsByBill(billId);


        if(listAct != null){
            for(BillItem item: listAct){
                Sale sale = new Sale();
                sale.setTRANS_NO(head.getTRANS_NO());
                sale.setPROD_CODE(String.valueOf(item.getPriceListItemID()));

                PriceListItem priceItem = item.getPriceListItem();

                sale.setPROD_DESC(priceItem.getNameOnBill());

                // Items without a group get the fixed category Bez skupiny.
                try{
                    sale.setPROD_CATEG(priceItem.getGroup().getName());
                }catch (Exception e){
                    sale.setPROD_CATEG("Bez skupiny");
                }

                VAT vat = AppStorage.VATHandler.getVAT(priceItem.getVatID());
                // Price-on-demand items report the price entered on the item, others the list
                // price, each together with the VAT record.
                if(priceItem.isPriceOnDemand()){
                    sale.setPROD_PRICE(item.getPriceOnDemand(), vat);
                }else{
                    sale.setPROD_PRICE(priceItem.getPrice(), vat);
                }
                // A failed tax conversion is printed and leaves the tax unset.
                try {
                    sale.setPROD_TAX(BillingUtils.convertPercentAirport(vat.getVat()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sale.setPROD_QTY(item.getAmount());
                sale.setPROD_DISCOUNT(item.getDiscount());

                // log to file for PRAHA
                App.logToFileAirport(sale.getSum());
            }
        }


        // makePayment
        BigDecimal sumGeneral = BillingUtils.sumOfBill(b.getBillID());
        // The payment sum computed just above with plain sumOfBill is negated in return mode and
        // rounded like the header.
        if(PrefUtils.getItemsReturnActive()){
            sumGeneral = sumGeneral.negate();
        }

        // scale for non-card payment
        if(payMethod != BillItem.PaymentMethod.CARD){
            if(isHelpCurrency()){
                sumGeneral = sumGeneral.setScale(PrefUtils.getRoundingDigitsSec(), PrefUtils.getRoundingModeSec());
            }else {
                sumGeneral = sumGeneral.setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode());
            }
        }

        // cashing
        Payment pay = new Payment();
        pay.setTRANS_NO(head.getTRANS_NO());
        // convertAir converts the amount for the chosen currency; the currency code and rate
        // follow the same choice, with rate 1 for the main currency.
        pay.setPAY_AMOUNT(BillingUtils.convertAir(sumGeneral, isHelpCurrency()));
        if(isHelpCurrency()){
            Currency currency = Currency.getInstance(new Locale(PrefUtils.getOtherCurrencyLanguage(), PrefUtils.getOtherCountry()));
            pay.setPAY_CURRENCY(currency.getCurrencyCode());
        }else{
            Currency currency = Currency.getInstance(new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry()));
            pay.setPAY_CURRENCY(currency.getCurrencyCode());
        }
        pay.setPAY_EXCH_RATE(isHelpCurrency() ? PrefUtils.getOtherCurrencyRate() : BigDecimal.ONE);
        pay.setPAY_TYPE(payMethod.toString());

        // log to file for PRAHA
        App.logToFileAirport(pay.getSum());
    }




    /**
     * Check if some storage item has low amount, if so, remind it by mail
     */
    private void checkStorage() {
        // A null storage list sends nothing.
        List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
        List<StorageItem> accumulate = new ArrayList<>();
        if (items != null) {
            for (StorageItem item : items) {
                // An item qualifies when reminding is on, its amount is at or below the minimum (5
                // at minimum 5 counts) and no reminder was sent yet. The reminded flag is saved at
                // once, so each item is mailed only once.
                if (item.getRemindIt() && (item.getAmount().compareTo(item.getMinAmount()) <= 0) && !item.isRemined()) {
                    item.setRemined(true);
                    AppStorage.StorageItemsHandler.createOrUpdate(item);
                    accumulate.add(item);
                }
            }
            // All qualifying items go into one e-mail.
            if (!accumulate.isEmpty()) {
                makeReminder(accumulate);
            }
        }
    }


    /**
     *  Notification to get more products
     * @param accumulate list of product
     */
    public static void makeReminder(List<StorageItem> accumulate){
        // One HTML line per item, built from the two reminder strings, the name, the minimum
        // amount and the unit.
        StringBuilder message = new StringBuilder();
        for (StorageItem item : accumulate) {
            message.append("<br>");
            message.append(App.getStr(R.string.reminder1) + " " + item.getName() + " " +
                    App.getStr(R.string.reminder2) + " " + item.getMinAmount().toString() + " " + item.getUnit());
            message.append("</br>");
        }

        // Sent through the running instance; sendStorageReminder sends nothing offline.
        getRunningInstance().sendStorageReminder(
                App.getStr(R.string.pexeso_storage_report),
                App.getStr(R.string.storage_reminder_email_subject), message.toString());
    }


    /**
     * Work shifft closeing stats
     */
    private ShiftCloseStats makeStats(){
        // init shift stats
        ShiftCloseStats shiftStats = new ShiftCloseStats();

        // retreive last workshift
        int lastShiftId =  BillingUtils.getWorkShiftLast().getId();

        // retrieve the methods
        BigDecimal faktura = BigDecimal.ZERO;

        BigDecimal cash = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.CASH.toString());
        BigDecimal card = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.CARD.toString());
        BigDecimal ticket = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                BillItem.PaymentMethod.TICKET.toString());

        // get faktura stats
        if(PrefUtils.isModulFakturace()){
            faktura = TransactionUtils.getSumForShiftByMethod(lastShiftId,
                    BillItem.PaymentMethod.FAKTURA.toString());

        }

        BigDecimal helpCurrecy = TransactionUtils.getSumForShiftOtherCurrency(lastShiftId);

        // retrieve the discoust
        BigDecimal discount = TransactionUtils.getSumForShiftDiscount(lastShiftId);

        // retrieve the canceled
        BigDecimal cancelled = TransactionUtils.getSumForShiftByMethod(lastShiftId, "Storno");

        shiftStats.setWorkShift(AppStorage.WorkShiftHandler.getWorkShift(lastShiftId));
        shiftStats.setWorkShiftTotal(cash.add(card).add(ticket).add(faktura).add(helpCurrecy));
        if(PrefUtils.isModulFakturace()){
            shiftStats.addMethod(BillItem.PaymentMethod.FAKTURA, faktura);
        }

        shiftStats.addMethod(BillItem.PaymentMethod.CASH, cash);
        shiftStats.addMethod(BillItem.PaymentMethod.CARD, card);
        shiftStats.addMethod(BillItem.PaymentMethod.TICKET, ticket);
        shiftStats.setmHelpCurrecy(helpCurrecy);

        // set canceled
        shiftStats.setCancelled(cancelled);
        // set discount
        shiftStats.setDiscount(discount);

        // set second currency
        shiftStats.setmHelpCurrecy(TransactionUtils.getSumForShiftOtherCurrency(lastShiftId).divide(
                PrefUtils.getOtherCurrencyRate(),
                PrefUtils.getRoundingDigitsSec(),
                PrefUtils.getRoundingModeSec())
        );

        // add vat rates to stats
        if (PrefUtils.getVatPayer()) {
            shiftStats.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(lastShiftId));
        }

        return shiftStats;
    }




    /**
     * Sync form change in bills cache.
     */
    private void changeneCache(){
        // Either bill may be missing; its sum is still computed, but its screen is left alone.
        Bill b1 = AppCache.BillHandler.getBill(billIdFrom);
        Bill b2 = AppCache.BillHandler.getBill(billIdTo);

        BigDecimal sum1 = BigDecimal.ZERO;
        BigDecimal sum2 = BigDecimal.ZERO;

        sum1 = BillingUtils.sumOfBill(billIdFrom);
        sum2 = BillingUtils.sumOfBill(billIdTo);




        if(b1 != null){
            changeCache(b1, sum1);
        }

        if(b2 != null){
            changeCache(b2, sum2);
        }
    }



    /**
     * Change cache on particular bill
     *
     * @param bill Bill
     * @param sumat BigDecimal
     */
    private void changeCache(Bill bill, BigDecimal sumat){
        // screen of the bill's section
        ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(bill.getSectionID() + 10000);

        // Each button whose describing property id equals the bill id gets the formatted sum as
        // its description. All buttons are kept in order and written back under the same screen
        // key.
        if(screen != null){
            List<PexesoButton> buttons = new ArrayList<>();
            for(PexesoButton button : screen.getButtonList()){
                if(button.getStyle().getDescribingPropertyId() == bill.getBillID()){
                    // change value on ui
                    button.getStyle().setDescription(BillingUtils.convert(sumat));
                }
                buttons.add(button);
            }
            // refresh the cache
            MyCache.ScreenConfigHandler.updateScreen(bill.getSectionID() + 10000, buttons);
        }

    }


    /**
     * Reservation create
     */
    private void makeReservation(PexesoButton button){
        //  init the parametrs
        reservation = false;
        // Unlike the bill tap path, the reservation takes the bill's own button properties id. The
        // reservation cache is dropped afterwards so the new entry is loaded again.
        LeftPaneFragment.sIsInTransferMode = false;
        // get bill given by button
        Bill bill = AppCache.BillHandler.getBill(ID_bill);

        // create the reservation
        Reservation reserv = new Reservation();
        reserv.setBillID(ID_bill);
        reserv.setPropertiesID(bill.getButtonPropertiesId());
        reserv.setTime(makeTwoDigit(mDay, mMonth, mYear, mHour, mMinute));
        reserv.setPast(!isFuture(mDay, mMonth, mYear, mHour, mMinute));
        reserv.setName(mName);
        reserv.setNameOfTable(bill.getName());

        AppStorage.ReservationHandler.createOrUpdateReservation(reserv);

        AppCache.ReservationHandler.dropReservation();

        clearAddFragment(new SectionFragment());

    }



    /**
     *   detektor casu zda je cas v budoucnosti nebo v minulosti
     * @return flag budoucnost / minulost
     */
    private boolean isFuture(int mDay, int mMonth, int mYear, int mHour, int mMinute){
        // Compares the given date with now, field by field from year down to minute. The month
        // must be 1 to 12, since Calendar's zero-based month is raised by one. The same minute
        // counts as future: at 14:30, 14:30 today gives true and 14:29 false.
        final Calendar c = Calendar.getInstance();
        int actualMonth;
        int actualDay;
        int actualYear;
        int actualMinute;
        int actualHour;


        actualDay = c.get(Calendar.DAY_OF_MONTH);
        actualMonth = c.get(Calendar.MONTH) + 1;
        actualYear = c.get(Calendar.YEAR);
        actualHour  = c.get(Calendar.HOUR_OF_DAY);
        actualMinute = c.get(Calendar.MINUTE);

        boolean flag = true;

        if(mYear != actualYear){
            flag = mYear > actualYear;
        }else if (mMonth != actualMonth){
            flag = mMonth > actualMonth;
        }else if(mDay != actualDay){
            flag = mDay > actualDay;
        }else{
            if(mHour < actualHour){
                flag = false;
            }else if(actualHour == mHour && mMinute < actualMinute){
                flag = false;
            }
        }


        return flag;
    }



    /**
     * jednoduchy detektor v jake hodine jsme
     * tato metoda vraci stejne hodiny ktere jsou okolo sebe
     * tzn ze se zada vstup 22:00 tak ze vysledky budou ze hodin
     * 22:00 21:00 23:00 pro male dotazy na rezervace
     *
     * @Params string v jakem formatu se uz vyskytla hodina
     * @return bolean ze jestli se hodina nachazi mezi casy
     */
    private boolean isHourAround(String timeToCompare){
        // split
        String reservDate[] = timeToCompare.split(":");

        // materialese the params
        int reservationDay = Integer.parseInt(reservDate[2]);
        // The fields are year, month, day, hour and minute, in the order makeTwoDigit writes them.
        // Only the picked day must match and the hours may differ by at most one; minutes are
        // ignored. With hour 21 picked, 22:50 gives true and 23:00 false.
        int reservationMonth = Integer.parseInt(reservDate[1]);
        int reservationYear = Integer.parseInt(reservDate[0]);
        int reservationHour = Integer.parseInt(reservDate[3]);
        int reservationMinute = Integer.parseInt(reservDate[4]);

        if(mYear != reservationYear){
            return false;
        }else if(mMonth != reservationMonth){
            return false;
        }else if(mDay != reservationDay){
            return false;
        }else if(reservationYear == mYear && reservationMonth == mMonth
                && reservationDay == mDay){
            // mohla by nastat situace kdy je jedna jedna hodina po pulnoci a druha u sesti
            // predpokladejme ze vzdalenost dvou hodind jde zkorikovat
            int difference = Math.abs(mHour - reservationHour);
            if(difference > 1){
                return false;
            }else{
                return true;
            }
        }

        return false;
    }


    /**
     *   staticka metoda ktera formatuje casovy retezec na spravny format
     * @param mDay den
     * @param mMonth mesic
     * @param mYear rok
     * @param mMinute minuta
     * @param mHour hodina
     * @return string pro rezervaci
     */
    public static String makeTwoDigit(int mDay, int mMonth, int mYear, int mHour, int mMinute){
        // Only hour and minute are padded to two digits; year, month and day are written as they
        // are, so hour 9 and minute 5 end in :09:05 while month 5 stays 5. The readers split on
        // colons, so uneven widths do not matter to them.
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append(mYear);
        timeBuilder.append(":");
        timeBuilder.append(mMonth);
        timeBuilder.append(":");
        timeBuilder.append(mDay);
        timeBuilder.append(":");

        if (mHour < 10) {
            timeBuilder.append(0);
        }
        timeBuilder.append(mHour);
        timeBuilder.append(":");
        if (mMinute < 10) {
            timeBuilder.append(0);
        }
        timeBuilder.append(mMinute);

        return timeBuilder.toString();
    }


    /**
     * Clone the button properties on the running instance.
     */
    public static void cloneButtonProperties(){
        try{
            getRunningInstance().CloneButtonProperties();
        }catch (Exception e){
            // failure is ignored
        }
    }


    /**
     * Switch the color schemas of the application.
     *
     * @param num int which form is used
     */
    private void changeColorSchema(int num) {
        PrefUtils.setTheme(num);

        switch (num) {
            case 0: {       // black and white
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        android.R.color.white);
                findViewById(R.id.topLine).setBackgroundResource(
                        android.R.color.black);
                PexesoButton.setModeMode(0);
                break;
            }

            default: { // classic
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.bg_global);
                findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
                PexesoButton.setModeMode(1);
                break;
            }

            case 2: {       // awis
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.awis_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.awis_groups);
                PexesoButton.setModeMode(2);
                break;
            }

            case 3: {         // fresh colors
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.fresh_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.fresh_panels);
                PexesoButton.setModeMode(3);
                break;
            }
            // coffee style
            case 4: {    // coffee sthyle
                findViewById(R.id.baseOfScreen).setBackgroundResource(
                        R.color.coffe_background);
                findViewById(R.id.topLine).setBackgroundResource(
                        R.color.coffe_back);
                PexesoButton.setModeMode(4);
                break;
            }
        }

        // clear invidual fragments and change their mode
        clearAddFragment(new OrdersFragment());
        // to hide the price on blue and white mode
        getLeftPaneFragment().redrawBlackWhiteMode();

        // recognize the top bar text color
        resolverTopBarColor();

        // recognize if is dialog open
        hideDialog();
    }


    /**
     * detektor barvy ciary navrchu aplikace
     */

    public void resolverTopBarColor() {
        // Black for themes 0 and 3, white for themes 2, 4 and unknown ones, and theme 5 its own
        // color. The color goes to both lines' name, section and input texts and to the top bar
        // edit text.
        int mColorSchema = PrefUtils.getTheme();
        int color;


        switch (mColorSchema) {
            case 0: {       // black and white
                color = App.getBlackColor();
                break;
            }

            case 2: { // awis
                color = App.getWhiteColor();
                break;
            }

            case 3: {         // fresh colors
                color = App.getBlackColor();
                break;
            }
            // coffee style
            case 4: {    // coffee sthyle
                color = App.getWhiteColor();
                break;
            }
            default: { //  classic
                if( mColorSchema == 5 ){
                    // lady park
                    color = App.getColors(R.color.lady_park);
                } else {
                    color = App.getWhiteColor();
                }

                break;
            }

        }

        // change the colors of the top bar texts
        mTxtNameOfAccount.setTextColor(color);
        mTxtSection.setTextColor(color);

        mTxtNameOfAccount2.setTextColor(color);
        mTxtSection2.setTextColor(color);

        mTxtInput.setTextColor(color);
        mTxtInput2.setTextColor(color);

        // change color of the inputField
        mTopBarEditText.setTextColor(color);


    }



    /**
     * Show add a google play rating dialog if necessary.
     */

    private void showGooglePlayDialogIfNecessary() {
        // The counter is static and counts payments since the process started. The prompt appears
        // on every tenth payment, for example the 10th and the 20th, until the app is marked
        // rated.
        ++dialogRateCounter;

        if (!PrefUtils.isRatedOnGP() && dialogRateCounter >= 10) {
            dialogRateCounter = 0;
            // Rate opens the store app, falling back to the store web page when no app handles the
            // market link. No opens a feedback page chosen by app language. Both mark the app
            // rated; the neutral button leaves it unrated, so the prompt returns ten payments
            // later.
            new AlertDialog.Builder(PexesoActivity.this).setTitle(R.string.rate_title)
                    .setMessage(R.string.rate_content).setPositiveButton(R.string.rate_positive_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(goToMarket);
                            } catch (ActivityNotFoundException exception) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            PrefUtils.setRatedOnGP(true);
                        }
                    }).setNeutralButton(R.string.rate_neutral_button, null)
                    .setNegativeButton(R.string.rate_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefUtils.setRatedOnGP(true);
                            if (PrefUtils.getAppLanguage().equals("cs_CZ"))
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback-cz.example/feedback-android_cz.php")));
                            else
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback-en.example/feedback-android_en.php")));
                        }
                    })
                    .create().show();
        }
    }


    /**
     * Closes the shift. In airport mode the export upload first starts in the background. If every
     * bill of the current shift is paid, or force end is on, the report is mailed, the named
     * terminal type balances, the invoicing export runs, the shift ends and the logout branch
     * runs; otherwise an error toast appears. Both paths repeat the same steps.
     */
    private void endShift(){
            if (PrefUtils.isAirport()) {
            makeExportForAirport();
        }
        if (BillingUtils.everyBillIsPaidInCurrentWorkShift2()) {
            // denni uzaverka
            if (PrefUtils.getSendEmailStat()){
                WorkShift workShift = null;

                try {
                    workShift = AppStorage.WorkShiftHandler.getLast();
                }
                catch (Exception ex){}
                if (workShift != null) {
                    // The id is stored before the thread starts, because getBodyOfMail reads it
                    // from the static field.
                    sShiftId = workShift.getId();
                    new Thread(new Runnable() {
                        public void run() {
                            printShift();
                        }
                    }).start();
                }
                else {
                    Toast.makeText(App.getContext(),"no shift running", Toast.LENGTH_SHORT).show();
                }
            }

            // provedeni zaverky u terminalu
            if (PrefUtils.isTerminalUsed()) {
                // Only the one named terminal type is balanced.
                switch (PrefUtils.getTypePaymentTerminal()) {
                    case "Ingenico":
                        mPOSValuest.getsMPOS().ballancing();
                        break;
                }
            }
            //exportovani do csv a odeslani na ftp pro fakturacni ucely
            if (PrefUtils.isModulFakturace()) {
                // Invoicing: the customers are written as CSV into a zakazniciExport folder on
                // external storage, in a file named by date and time as ten digits plus .csv.
                String csv = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());


                SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmm");
                AppStorage.WorkShiftHandler.getLast();

                File fileDir = android.os.Environment.getExternalStorageDirectory();
                File dir = new File(fileDir.getPath() + "/zakazniciExport");
                if (!dir.exists()) {
                    try {
                        dir.mkdir();
                    } catch (Exception ex) {
                    }
                }

                String nazev = s.format(new Date()) + ".csv";
                File file = new File(dir, nazev);

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Any failure while writing or uploading is caught here, and the item deletion
                    // is then skipped.
                    try (OutputStream fout = new FileOutputStream(file)) {
                        fout.write(csv.getBytes(StandardCharsets.UTF_8));
                    }
                    // After the upload all items are deleted. The shift still ends when writing or
                    // uploading fails.
                    new FTPUpload().upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), nazev, file);
                    /* vymazani vsech dat */
                    AppStorage.deleteAllItem();
                }
                catch (Exception ex){}
            }

            // The shift ends before logout, which clears the user and shows the login screen.
            AppStorage.WorkShiftHandler.endShift();
            processAction(new Action(17));
        } else {
            if (PrefUtils.getForceEndShift()){
                WorkShift workShift = null;
                if (PrefUtils.getSendEmailStat()){
                    try {
                        workShift = AppStorage.WorkShiftHandler.getLast();
                    }
                    catch (Exception ex){}
                    if (workShift != null) {
                        sShiftId = workShift.getId();
                        new Thread(new Runnable() {
                            public void run() {
                                printShift();
                            }
                        }).start();
                    }
                    else {
                        Toast.makeText(App.getContext(),"no shift running", Toast.LENGTH_SHORT).show();
                    }
                }
                // provedeni zaverky u terminalu
                if (PrefUtils.isTerminalUsed()) {
                    switch (PrefUtils.getTypePaymentTerminal()) {
                        case "Ingenico":
                            mPOSValuest.getsMPOS().ballancing();
                            break;
                    }
                }
                //exportovani do csv a odeslani na ftp pro fakturacni ucely
                if (PrefUtils.isModulFakturace()) {
                    String csv = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());

                    File fileDir = android.os.Environment.getExternalStorageDirectory();
                    SimpleDateFormat s = new SimpleDateFormat("yyMMddHHmm");

                    File dir = new File(fileDir.getPath() + "/zakazniciExport");
                    if (!dir.exists()) {
                        try {
                            dir.mkdir();
                        } catch (Exception ex) {
                        }
                    }

                    String nazev = s.format(new Date()) + ".csv";
                    File file = new File(dir, nazev);

                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (OutputStream fout = new FileOutputStream(file)) {
                            fout.write(csv.getBytes(StandardCharsets.UTF_8));
                        }
                        new FTPUpload().upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), nazev, file);
                        /* vymazani vsech dat */
                        AppStorage.deleteAllItem();
                    }
                    catch (Exception ex){}
                }
                AppStorage.WorkShiftHandler.endShift();
                processAction(new Action(17));
            }
            else {
                Toast.makeText(PexesoActivity.this, R.string.error_cannot_end_shift, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uploads export_airport.csv from external storage on a background thread. The remote name
     * joins the date, the partner code, the current milliseconds and, when set, the identification
     * with underscores. FTPS uses uloadFile and any other type upload. The local file is deleted
     * only after a successful upload, and both outcomes are toasted on the UI thread.
     */
    private void makeExportForAirport(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
                Date date = new Date();

                String nazev = s.format(date);
                nazev += "_" + PrefUtils.getPartnerCode();
                nazev += "_" + date.getTime();
                if (!PrefUtils.getIndentifikaciAirport().isEmpty()){
                    nazev += "_" + PrefUtils.getIndentifikaciAirport();
                }

                try {
                    switch (PrefUtils.getFtpType()){
                        case "FTPS":
                            new FTPUpload().uloadFile(PrefUtils.getFtpServer(), PrefUtils.getFtpUser(), PrefUtils.getFtpPassword(), nazev, new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/export_airport.csv"));
                            break;
                        default:
                            new FTPUpload().upload(PrefUtils.getFtpServer(), PrefUtils.getFtpUser(), PrefUtils.getFtpPassword(), nazev, new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/export_airport.csv"));
                    }

                    File fdelete = new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/export_airport.csv");

                    try {
                        fdelete.delete();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), R.string.success_ftp, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (Exception ex){
                    App.logE("Ftp", ex);
                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), R.string.fail_ftp, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Runs on its own thread from endShift. Offline nothing is sent. Online, the report from
     * getBodyOfMail goes to the configured address, with the EET counter in the subject when EET
     * is used, and the send time is stored; the reply arrives in handleEmailResponse.
     */
    private void printShift(){
        if(NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
            String now = sdf.format(new Date());

            PostEmailRequest request;
            if (PrefUtils.isEetUse()){
                request = new PostEmailRequest("reports@mail.example", getString(R.string.shift_report) + " " + App.getStr(R.string.counter_email) + " " + PrefUtils.getEetPokladna(), PrefUtils.getSendEmailStatEmail(), now, getBodyOfMail());
            }
            else {
                request = new PostEmailRequest("reports@mail.example", getString(R.string.shift_report), PrefUtils.getSendEmailStatEmail(), now, getBodyOfMail());
            }

            mAPICallManager.executeTask(request, PexesoActivity.this);

            PrefUtils.setLastEmailSend(now);
        }
    }

    /**
     * Offline nothing is sent. The arguments go to PostEmailRequest in this order, and the send
     * time is stored.
     */
    public void sendStorageReminder(String subject, String date, String body) {
        if(NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
            String now = sdf.format(new Date());

            PostEmailRequest request;
            request = new PostEmailRequest("parking@mail.example", subject, PrefUtils.getStorageReminderEmail(), date, body);

            mAPICallManager.executeTask(request, PexesoActivity.this);
            PrefUtils.setLastEmailSend(now);
        }
    }

    /**
     * Updates the logged user's click stats off the UI thread; the last click time and the click
     * count change on every call. Example for the average: 1000 ms and a 3000 ms gap give (1000 +
     * 3000) / 2 = 2000.
     */
    private void setClickButton(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                User user = PrefUtils.getLoggedUser();
                if (user != null) {
                    long lastClick = user.getLastClick();
                    long actualClick = System.currentTimeMillis();

                    long avg = user.getAvarageTime();

                    // only clicks at most 4 s apart count towards the average interval
                    long actualAvg = actualClick - lastClick;
                    if (actualAvg <= 4000) {
                        avg += actualAvg;
                        avg = avg / 2;
                        user.setAvarageTime(avg);
                    }

                    user.setLastClick(actualClick);
                    user.setClicks(user.getClicks() + 1);
                    AppCache.UserHandler.update(user);
                }
            }
        });
        thread.start();
    }


    /**
     * Builds the HTML report for the shift in sShiftId: an optional cash table for invoicing, the
     * payment summary, the VAT breakdown for VAT payers and the group turnover sections.
     */
    private String getBodyOfMail() {
        int shiftid;
        try {
            shiftid = sShiftId;
        } catch (Exception e) {
            WorkShift last = AppStorage.WorkShiftHandler.getLast();
            if (last == null) {
                return "no shift running";
            } else {
                shiftid = last.getId();
            }
        }

        ShiftCloseStatsEntity e = new ShiftCloseStatsEntity();
        e.setVatRates(TransactionUtils.getVatRatesInWorkShiftStat(shiftid));
        StringBuilder table = new StringBuilder();
        table.append("<h1>" + getString(R.string.shift_report) + (PrefUtils.isEetUse() ? " " + App.getStr(R.string.counter_email) + " " + PrefUtils.getEetPokladna() : "") + "</h1>");


        // Cash table from the paid history. Manual entries are summed per currency. For the other
        // entries, accepted falls back to paid when it is zero, and returned is rounded. The main
        // currency in the counter is accepted minus returned plus manual, e.g. 500 - 20 + 100 =
        // 580; the secondary one is accepted plus manual.
        if (PrefUtils.isModulFakturace()) {
            BigDecimal inCounterOtherTmp = BigDecimal.ZERO;
            BigDecimal inCounterMainTmp = BigDecimal.ZERO;

            BigDecimal acceptedOtherTmp = BigDecimal.ZERO;
            BigDecimal acceptedMainTmp = BigDecimal.ZERO;
            BigDecimal returnedTmp = BigDecimal.ZERO;
            BigDecimal inCounterOther = BigDecimal.ZERO;
            BigDecimal inCounterMain = BigDecimal.ZERO;


            BigDecimal paidManual = BigDecimal.ZERO;
            BigDecimal paidManualOther = BigDecimal.ZERO;
            List<OtherCurrencyHistory> temp = AppStorage.PaidDictionary.getAll();
            if (temp != null) {
                for (OtherCurrencyHistory history : temp) {
                    if (history.isManual()){
                        if (history.isOtherCurrency()){
                            paidManualOther = paidManualOther.add(history.getPaidOther());
                        } else {
                            paidManual = paidManual.add(history.getPaid());
                        }
                    } else {
                        if (history.isOtherCurrency()) {
                            try {
                                inCounterOtherTmp = inCounterOtherTmp.add(history.getPaidOther());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        } else {
                            try {
                                inCounterMainTmp = inCounterMainTmp.add(history.getPaid());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        if (history.isOtherCurrency()) {

                            if (history.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    acceptedOtherTmp = acceptedOtherTmp.add(history.getPaidOther());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    acceptedOtherTmp = acceptedOtherTmp.add(history.getAccepted());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            if (history.getAccepted().compareTo(BigDecimal.ZERO) == 0) {
                                try {
                                    acceptedMainTmp = acceptedMainTmp.add(history.getPaid());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    acceptedMainTmp = acceptedMainTmp.add(history.getAccepted());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        try {
                            returnedTmp = returnedTmp.add(history.getReturned().setScale(PrefUtils.getRoundingDigits(), PrefUtils.getRoundingMode()));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                inCounterMain = acceptedMainTmp.subtract(returnedTmp).add(paidManual);
                inCounterOther = acceptedOtherTmp.add(paidManualOther);
            }

            table.append("<table>");
            table.append("<tbody>");
            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.in_counter_in_primary));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert3(inCounterMain, false));
            table.append("</td>");
            table.append("</tr>");

            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.in_counter_in_secondary));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert3(inCounterOther, true));
            table.append("</td>");
            table.append("</tr>");


            table.append("<tr>");
            table.append("<td>");
            table.append(App.getStr(R.string.return_ss));
            table.append("</td>");
            table.append("<td>");
            table.append(BillingUtils.convert(returnedTmp));
            table.append("</td>");
            table.append("</tr>");
            table.append("</tbody>");
            table.append("</table>");
        }


        // The summary header uses labels 1 to 6 of mOptions; label 0 is not used here. The values
        // row below follows the same order: total, cash, card, ticket, Storno and discount, plus
        // invoice when invoicing is on.
        table.append("<table style=\"margin: 0px;\" >");
        table.append("<tbody>");
        table.append("<tr style=\"width: 100%;\" >");
        table.append("<td align=\"center\">");
        table.append(getItem(1, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(2, e));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(getItem(3, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(4, e));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(getItem(5, e));
        table.append("</td>");

        table.append("<td align=\"center\">");
        table.append(getItem(6, e));
        table.append("</td>");
        if (PrefUtils.isModulFakturace()) {
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.invoice));
            table.append("</td>");
        }
        table.append("</tr>");

        table.append("<tr style=\"width: 100%;\" >");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftNew(shiftid)));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.CASH.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.CARD.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.TICKET.toString())));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, "Storno")));
        table.append("</td>");
        table.append("<td align=\"center\">");
        table.append(BillingUtils.convert(TransactionUtils.getSumForShiftDiscount(shiftid)));
        if (PrefUtils.isModulFakturace()) {
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(BillingUtils.convert(TransactionUtils.getSumForShiftByMethod(shiftid, BillItem.PaymentMethod.FAKTURA.toString())));
        }
        table.append("</td>");
        table.append("</tr>");
        table.append("</tbody></table>");





        // VAT table: one row per rate with the price sum, the VAT, and the base as price minus
        // VAT, e.g. 121 and 21 give 100. Keys and values are paired by position in the map's
        // iteration order.
        if (PrefUtils.getVatPayer()) {
            table.append("<h3 style=\"color: #5e9ca0;\"><br />" + App.getStr(R.string.rozpad_dph) + "</h3>");
            table.append("<table style=\"margin: 0px;\" >");
            table.append("<tbody>");
            table.append("<tr style=\"width: 100%;\" >");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat_line));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.utrzeno));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat));
            table.append("</td>");
            table.append("<td align=\"center\">");
            table.append(App.getStr(R.string.vat_base));
            table.append("</td>");
            table.append("</tr>");


            Map<BigDecimal, TransactionUtils.WorkShiftVatRates> vatRates = TransactionUtils.getVatRatesInWorkShiftStat(shiftid);
            e.setVatRates(vatRates);

            List<TransactionUtils.WorkShiftVatRates> vlist = new ArrayList<>(vatRates.values());
            List<BigDecimal> blist = new ArrayList<>(vatRates.keySet());

            for (int i = 0; i < vlist.size(); i++) {

                table.append("<tr style=\"width: 100%;\" >");

                table.append("<td align=\"center\">");
                table.append(BillingUtils.convertPercent(blist.get(i)));
                table.append("</td>");
                table.append("<td align=\"center\">");
                table.append(BillingUtils.convert(vlist.get(i).getPriceSum()));
                table.append("</td>");
                table.append("<td align=\"center\">");
                table.append(BillingUtils.convert(vlist.get(i).getVatSum()));
                table.append("</td>");
                table.append("<td align=\"center\">");
                BigDecimal base = vlist.get(i).getPriceSum().subtract(vlist.get(i).getVatSum());
                table.append(BillingUtils.convert(base));
                table.append("</td>");
                table.append("</tr>");
            }

            table.append("</tbody></table>");
        }


        // Any failure while reading the groups counts as no groups.
        boolean isThereGroupTurnover = false;
        try {
            isThereGroupTurnover = !AppStorage.GroupTurnoverHandler.getAll().isEmpty();
        } catch (Exception e1) {

        }
        if (isThereGroupTurnover) {
            table.append("<h3 style=\"color: #5e9ca0;\"><br />" + App.getStr(R.string.turnover_group) + "</h3>");


            Map<Integer, List<TurnoverGroupsStats>> groupStat = TransactionUtils.makeGroupturnOverStatsByWorkshift(shiftid, null);


            List<Integer> map = new ArrayList<>(groupStat.keySet());
            String groupName;
            // Groups whose name cannot be resolved are skipped. Each group shows its name and the
            // number of its first stat entry.
            for (int i = 0; i < map.size(); i++) {
                try {
                    groupName = AppStorage.GroupTurnoverHandler.getById(map.get(i)).getName();
                } catch (Exception e1) {
                    continue;
                }
                if (groupName == null) {
                    continue;
                }
                table.append("<br>");
                table.append("<span style=\"color: #5e9ca0;\">" + groupName + "</span>");
                table.append("<br>");
                table.append("<span style=\"color: #5e9ca0;\">" + getItem(1, e) + "   " + BillingUtils.convert(groupStat.get(map.get(i)).get(0).getNumber()) + "</span>");
                table.append("<br>");


                if (PrefUtils.getVatPayer()) {
                    table.append("<table style=\"margin: 0px;\" >");
                    table.append("<tbody>");
                    table.append("<tr style=\"width: 100%;\" >");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat_line));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.utrzeno));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat));
                    table.append("</td>");
                    table.append("<td align=\"center\">");
                    table.append(App.getStr(R.string.vat_base));
                    table.append("</td>");
                    for (int j = 0; j < groupStat.get(map.get(i)).size(); j++) {
                        TurnoverGroupsStats stat = groupStat.get(map.get(i)).get(j);
                        // Entries named by the total price string are skipped. A name that parses
                        // as an integer is a VAT rate and starts a new row with the rate and the
                        // sum of the next two entries, so each rate entry needs two after it.
                        // Other entries become cells of their own, so those two appear again: 21,
                        // a=10, b=2 gives 21%, then 12, 10 and 2 formatted.
                        if (App.getStr(R.string.total_price).equals(stat.getName())) {
                            continue;
                        }

                        // Numeric names are VAT rates and start a new row
                        String temp = stat.getName();
                        try {
                            Integer.parseInt(temp);

                            temp = "" + temp + "%  ";
                        } catch (NumberFormatException e1) {

                        }


                        if (!temp.equals(stat.getName())) {
                            table.append("</tr>");
                            table.append("<tr style=\"width: 100%;\" >");
                            table.append("<td align=\"center\">");
                            table.append(temp);
                            table.append("</td>");
                            table.append("<td align=\"center\">");
                            table.append(BillingUtils.convert(groupStat.get(map.get(i)).get(j + 1).getNumber().add(groupStat.get(map.get(i)).get(j + 2).getNumber())));
                            table.append("</td>");
                        } else {
                            table.append("<td align=\"center\">");
                            table.append(BillingUtils.convert(stat.getNumber()));
                            table.append("</td>");
                        }
                    }
                    table.append("</tr>");
                    table.append("</tbody></table>");
                }
            }
        }


        return table.toString();
    }

    /**
     * Positions below the label count of 7 return a label. Higher positions index the VAT rate
     * entries, so 7 gives the first entry, 8 the second, and a position past the end gives null.
     */
    public Object getItem(int position, ShiftCloseStatsEntity shiftCloseStatsEntity) {
        if (mOptions.length <= position) {
            position = position - mOptions.length;
            int i = 0;
            for (Map.Entry<BigDecimal, TransactionUtils.WorkShiftVatRates> tmp : shiftCloseStatsEntity.getVatRates().entrySet()) {
                if (i == position) {
                    return tmp;
                }
                i++;
            }
            return null;
        } else {
            return mOptions[position];
        }
    }

    private String getOwnerEmail() {
        List<User> temp = new ArrayList<>(AppCache.UserHandler.getAll());
        for (User user : temp) {
            if (user.getRole() == User.UserRole.CMS) {
                return user.getEmail();
            }
        }
        return null;
    }

    /**
     * Only the first line's input is cleared on back stack changes.
     */
    private void setDefaultValues() {
        mTxtInput.setText("");
    }

    public void setTextToInput(String code) {
        mTxtInput.setText(code);
        mTxtInput2.setText(code);
    }

    /**
     * Reads the first line's input; setTextToInput keeps both lines equal.
     */
    public String getTextToInput() {
        return mTxtInput.getText().toString();
    }

    /**
     * Opens the dialog pane with a zoom from the pressed button. Any running animation is
     * cancelled first, and the blank area and the dialog start fully transparent.
     */
    private void zoomAnimation(View startButton, boolean cancelable) {
        Animator previousAnimation = mZoomAnimationForDialog;
        if (previousAnimation != null) {
            previousAnimation.cancel();
        }

        mBlankArea.setAlpha(0f);
        mBlankArea.setVisibility(View.VISIBLE);

        mDialogView.setVisibility(View.VISIBLE);
        mDialogView.setAlpha(0f);
        // Pivot at the top-left, so the scale matches the X and Y animation, which moves that
        // corner.
        mDialogView.setPivotX(0f);
        mDialogView.setPivotY(0f);

        final int DIALOG_SHADOW_SIZE_PX = 3;

        // Set the size of dialog view
        Point sizePt = Coordinator.convertCoordsToPx(mDialogFragment.getSizeOfDialog());

        // The dialog size comes from the dialog fragment in raster coordinates, plus a 3 px shadow
        // on each side.
        Point dialogViewSize = new Point(sizePt.x + DIALOG_SHADOW_SIZE_PX * 2, sizePt.y + DIALOG_SHADOW_SIZE_PX * 2);
        mDialogView.setLayoutParams(new RelativeLayout.LayoutParams(dialogViewSize.x, dialogViewSize.y));
        // Set the position of dialog view
        Coordinator coordinator = Coordinator.i();
        Point centerOfScreen = coordinator.getCenter();
        Point pos = Coordinator.convertCoordsToPx(centerOfScreen);

        // Centred horizontally, and vertically on two thirds of the screen centre's y: centre y
        // 600 and height 300 give 600 / 1.5 - 150 - 3 = 247. If that is negative, the true centre
        // is used.
        int left = pos.x - sizePt.x / 2 - DIALOG_SHADOW_SIZE_PX;
        int top = (int) ((double) pos.y / 1.5) - sizePt.y / 2 - DIALOG_SHADOW_SIZE_PX;
        if (top < 0) {
            top = pos.y - sizePt.y / 2 - DIALOG_SHADOW_SIZE_PX;
        }
        mDialogView.setX(left);
        mDialogView.setY(top);

        Rect startRect = new Rect(0, 0, startButton.getWidth(), startButton.getHeight());
        Rect endRect = new Rect(0, 0, dialogViewSize.x, dialogViewSize.y);
        startRect.offset((int) startButton.getX(), (int) startButton.getY());
        endRect.offset((int) mDialogView.getX(), (int) mDialogView.getY());

        // The start rectangle is widened or heightened to the end aspect ratio so scaling is
        // uniform. A 100x50 button (ratio 2) zooming to a 400x100 dialog (ratio 4) gives scale 50
        // / 100 = 0.5 and a start width of 200, so 50 px is added on each side.
        float startWHRatio = (float) startRect.width() / startRect.height();
        float endWHRatio = (float) endRect.width() / endRect.height();

        float startScale;
        if (endWHRatio > startWHRatio) {
            startScale = (float) startRect.height() / endRect.height();
            float startWidth = startScale * endRect.width();
            float deltaWidth = (startWidth - startRect.width()) / 2;
            startRect.left -= deltaWidth;
            startRect.right += deltaWidth;
        } else {
            startScale = (float) startRect.width() / endRect.width();
            float startHeight = startScale * endRect.height();
            float deltaHeight = (startHeight - startRect.height()) / 2;
            startRect.top -= deltaHeight;
            startRect.bottom += deltaHeight;
        }

        final AnimatorSet set = new AnimatorSet();
        final int ANIMATION_TIME_MS = 150;

        // Over 150 ms: position, dialog fade-in, blank area to half opacity, and scale up.
        set.play(ObjectAnimator.ofFloat(mDialogView, View.X, startRect.left, endRect.left)).with(ObjectAnimator.ofFloat(mDialogView, View.Y, startRect.top, endRect.top)).with(ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0, 0.5f)).with(ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 0f, 1f)).with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_X, startScale, 1f)).with(ObjectAnimator.ofFloat(mDialogView, View.SCALE_Y, startScale, 1f));
        set.setDuration(ANIMATION_TIME_MS);
        set.setInterpolator(new DecelerateInterpolator());
        // Both listeners reset the field; only a normal end forces full opacity.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mZoomAnimationForDialog = null;
                mDialogView.setVisibility(View.VISIBLE);
                mDialogView.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mZoomAnimationForDialog = null;
            }
        });

        set.start();
        mZoomAnimationForDialog = set;

        // Cancelable dialogs close on a tap outside; others show a must-confirm toast.
        if (cancelable) {
            mBlankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                }
            });
        } else {
            mBlankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Toast.makeText(PexesoActivity.this, R.string.must_confirm, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }





    /**
     * Acts only while the dialog pane is visible. A running show animation is cancelled, the
     * outside tap handler removed, and both views fade out over 150 ms, becoming GONE whether the
     * fade ends or is cancelled.
     */
    public void hideDialog() {
        int visibility = mDialogView.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        if (mZoomAnimationForDialog != null) {
            mZoomAnimationForDialog.cancel();
        }
        mBlankArea.setOnClickListener(null);
        AnimatorSet animationSet = new AnimatorSet();
        Animator alphaAnimator = ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 1.0f, 0.0f);
        Animator blankAreaAlphaAnimator = ObjectAnimator.ofFloat(mBlankArea, View.ALPHA, 0.5f, 0.0f);
        animationSet.play(alphaAnimator).with(blankAreaAlphaAnimator);
        animationSet.setDuration(150);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mDialogView.setVisibility(View.GONE);
                mZoomAnimationForDialog = null;
                mBlankArea.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mDialogView.setVisibility(View.GONE);
                mZoomAnimationForDialog = null;
                mBlankArea.setVisibility(View.GONE);
            }
        });
        animationSet.start();
        // The base back handling, not this class's onBackPressed, pops the dialog fragment. The
        // fade keeps running and is stored so that a new show cancels it.
        super.onBackPressed();
        mZoomAnimationForDialog = animationSet;
    }

    /**
     * The fragment goes into the dialog pane tagged with its class name, and its cancelable
     * setting decides what an outside tap does.
     */
    public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View view) {
        mDialogFragment = fragment;
        super.addFragment(fragment, fragment.getClass().getSimpleName(), R.id.dialogPaneFragment);
        zoomAnimation(view, mDialogFragment.isCancelable());
    }

    /**
     * Same as above with an explicit tag.
     */
    public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View view, String tag) {
        mDialogFragment = fragment;
        super.addFragment(fragment, tag, R.id.dialogPaneFragment);
        zoomAnimation(view, mDialogFragment.isCancelable());
    }

    /**
     * Leaves mRightPaneFragment to the back stack listener.
     */
    public void clearAddFragment(Fragment newFragment) {
        super.clearAddFragment(newFragment, R.id.rightPaneFragment);
    }

    public void clearAddFragment(PexesoBaseFragment fragment) {
        super.clearAddFragment(fragment, R.id.rightPaneFragment);
        // after the clearing, whose back stack listener points the field at the pane below
        mRightPaneFragment = fragment;
    }

    /**
     * The field is set before the base call.
     */
    public void addClearFragment(PexesoBaseFragment fragment) {
        mRightPaneFragment = fragment;
        super.addClearFragment(fragment, R.id.rightPaneFragment);
    }

    /**
     * The field is set first because the tag is taken from it.
     */
    public void replaceFragment(Fragment fragment) {
        mRightPaneFragment = fragment;
        super.replaceFragment(fragment, mRightPaneFragment.getClass().getSimpleName(), R.id.rightPaneFragment);
    }

    public void setSwipe() {
        swipe = false;
    }

    @Override
    public void switchFragment(Fragment fragment) {
        mRightPaneFragment = fragment;
        super.switchFragment(fragment);
    }

    /**
     * Returns the fragment from the latest processAction call, creating one only when none exists.
     */
    public PexesoBaseFragment getSectionsFragment() {
        if (sSelectionFragment == null) {
            sSelectionFragment = new SectionFragment();
        }
        return sSelectionFragment;
    }

    /**
     * processAction's attach step lands here for ADD and the CLEAR variants, so the field names
     * the newest right pane.
     */
    public void addFragment(Fragment fragment, String tag) {
        mRightPaneFragment = fragment;
        super.addFragment(fragment, tag, R.id.rightPaneFragment);
    }

    /**
     * Lets fragments update the cached pane without attaching anything.
     */
    public void setRightPaneFragment(PexesoBaseFragment fragment) {
        mRightPaneFragment = fragment;
    }

    public LeftPaneFragment getLeftPaneFragment() {
        if (mLeftPaneFragment == null) {
            mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        }
        return mLeftPaneFragment;
    }

    /**
     * The cast throws ClassCastException if the right pane is not a PexesoBaseFragment.
     */
    public PexesoBaseFragment getRightPaneFragment() {
        if (mRightPaneFragment == null) {
            mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
        }

        return (PexesoBaseFragment) mRightPaneFragment;
    }

    public View getRightPaneFragmentView() {
        return mRelativeLayoutRightPanel;
    }

    /**
     * Falls back to the left fragment's root view when the layout field is empty.
     */
    public View getLeftPanelFragmentView() {
        if (mRelativeLayoutleftPaneFragment == null) {
            mRelativeLayoutleftPaneFragment = getLeftPaneFragment().getView();
        }

        return mRelativeLayoutleftPaneFragment;
    }

    public View getTopPanel2FragmentView() {
        return mRelativeLayoutTopBar2;
    }

    public View getTopPanelFragmentView() {
        return mRelativeLayoutTopBar;
    }

    /**
     * Always reopens the click gate, leaves edit mode and cancels toasts. Then, in order: an open
     * dialog closes; transfer mode ends with the left pane hidden and the section screen shown;
     * the group editor shows the left pane before popping; the next functions screen is replaced
     * by the orders screen; otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        canClick = true;
        editUI = false;
        ToastManager.cancelAllToast();
        if (isDialogVisible()) {
            hideDialog();
            return;
        }
        if (LeftPaneFragment.sIsInTransferMode) {
            LeftPaneFragment.sIsInTransferMode = false;
            getLeftPaneFragment().setVisible(false);
            clearAddFragment(getSectionsFragment());
            return;
        }

        if(mRightPaneFragment instanceof EditGroupFragment) {

            getLeftPaneFragment().setVisible(true);
        }

        if(mRightPaneFragment instanceof NextFunctionsFragment) {

            PexesoActivity.getRunningInstance().addClearFragment(new OrdersFragment());
            return;
        }


        super.onBackPressed();
    }

    /**
     * False before init, while the view is still null.
     */
    public boolean isDialogVisible() {
        boolean result = false;
        try {
            result = mDialogView.getVisibility() == View.VISIBLE;
        } catch (Exception ignore) {}

        return result;
    }

    public EditText getTopBarEditText() {
        return mTopBarEditText;
    }

    public static boolean isRasterChanged() {
        return sRasterChanged;
    }

    /**
     * Setting it true also schedules a reload; setting it false leaves an already scheduled reload
     * in place.
     */
    public static void setRasterChanged(boolean rasterChanged) {
        if (rasterChanged) sReloadRequired = true;
        PexesoActivity.sRasterChanged = rasterChanged;
    }

    /**
     * Setting it true also schedules a reload in onResume.
     */
    public static void setChangeColorSchemaRequired(boolean changeColorSchemaRequired) {
        if (changeColorSchemaRequired) sReloadRequired = true;
        PexesoActivity.sChangeColorSchemaRequired = changeColorSchemaRequired;
    }

    public void hideTopBars() {
        mTopBar.setVisibility(View.GONE);
        mTopBar2.setVisibility(View.GONE);
    }

    public static PexesoActivity getRunningInstance() {
        return sInstance;
    }

    /**
     * Makes the next onResume start a fresh activity.
     */
    public static void setReloadRequired() {
        sReloadRequired = true;
    }

    /**
     * Cache events may come from any thread, so UI work is posted. BILL_CHANGED carries a bill id
     * and re-renders the left pane only when the orders screen shows that bill.
     */
    @Override
    public void onCacheEvent(CacheEvent e) {
        switch (e) {
            case BILL_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;

                        Integer data = (Integer) e.getData();
                        if (data != null && mRightPaneFragment instanceof OrdersFragment && fragment.getActualBillId() == data) {
                            getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(data));
                        }

                    }
                });
                break;

            // BILL_CREATED carries the new button. On the section screen it is added when its bill
            // belongs to the shown section and the button has no parent yet, so it is not attached
            // twice; the bills view is redrawn either way.
            case BILL_CREATED:
                if (mRightPaneFragment instanceof SectionFragment) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BillFragment billFragment = ((SectionFragment) mRightPaneFragment).getBillsFragment();
                            int idSectionOwnerOfBill = AppCache.BillHandler.getBill(((PexesoButton) e.getData()).getStyle().getAction().getInt("bill_id")).getSectionID();
                            if (billFragment.getSectionId() == idSectionOwnerOfBill) {
                                PexesoButton pexesoButton = (PexesoButton) e.getData();
                                if (pexesoButton.getParent() == null) {
                                    billFragment.add(pexesoButton);
                                }
                            }
                            billFragment.redraw();
                        }
                    });

                }
                break;

            default:
                break;
        }

    }

    // Turns Wi-Fi off and on again every two minutes; an interrupt only skips one round.
    private void AsyWifiChanger(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean n;
                try {
                    Thread.sleep(120000);
                    n = true;
                } catch(InterruptedException e) {
                    n = false;
                }
                while(true) {
                    if (n) {
                        try {
                            Thread.sleep(120000);
                            toggleWiFi(false);
                            toggleWiFi(true);
                            n = true;
                        } catch(InterruptedException e) {
                            n = false;
                        }
                    } else {
                        n = true;
                    }
                }
            }
        }).start();
    }

    public void toggleWiFi(boolean status) {
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (status == true  ) {
            wifiManager.setWifiEnabled(true);
        } else {
            wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Dispatch compares the exact request class, so a subclass would match nothing; three JAC
     * request classes share handleConfirmResponse. finishTask then runs on the manager the static
     * field holds.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {

        if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
            handleConnectionResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(GetSomethingNewRequest.class)) {
            handleSomethingNewResponse((Response<GetGenListEntity>) response, task, status);
        }
        if (task.getRequest().getClass().equals(PostOrderFromCounterJacRequest.class)) {
            handleConfirmResponse((Response<PostExportEntity>)response, task, status);
        }
        if (task.getRequest().getClass().equals(POSAdditionalActionRequest.class)) {
            handleConfirmResponse((Response<PostExportEntity>)response, task, status);
        }
        if (task.getRequest().getClass().equals(PostPayFromCounterJacRequest.class)) {
            handleConfirmResponse((Response<PostExportEntity>)response, task, status);
        }
        if (task.getRequest().getClass().equals(PostConfrmRequest.class)) {
            handleConfirmRespResponse((Response<PostExportEntity>)response, task, status);
        }
        if (task.getRequest().getClass().equals(PostEmailRequest.class)) {
            handleEmailResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(RecommendRequest.class)) {
            handleRecommendResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(LicenceRequest.class)) {
            handleLicenceResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(RePostEET.class)) {
            handleReEetResponse((Response<EETEntity>) response, task, status);
        }
        if (task.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
            handleZadostOLicenciResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(PostEET.class)) {
            handleEetResponse((Response<EETEntity>) response, task, status);
        }
        if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
            handleCDkeyResponse((Response) response, task, status);
        }

        if (task.getRequest().getClass().equals(PostValidateEE.class)) {
            handleValidEetResponse((Response<EETEntity>) response, task, status);
        }

        mAPICallManager.finishTask(task);
    }

    /**
     * Errors are only logged. A reply counts as valid only when its error text equals the
     * service's success message exactly; any other text shows a not-valid toast.
     */
    private void handleValidEetResponse(Response<EETEntity> response, APICallTask task, ResponseStatus status) {

        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType()+ " / " +  response.getErrorMessage());
        } else {
            if (task.getRequest().getClass().equals(PostValidateEE.class)) {
                EETEntity eetEntity = response.getResponseObject();
                if(eetEntity != null) {
                    if (!eetEntity.getError().equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
                        Toast.makeText(App.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * On 401 a new token is requested, and a 429 ends the handling. A confirmed reply deletes the
     * buffered confirmation and sends the next one, so buffered confirmations go out one after
     * another.
     */
    private void handleConfirmRespResponse(Response<PostExportEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {

            if (status.getStatusCode() == 401) {
                getTokenJAC();
            }
            if (status.getStatusCode() == 429) {
                return;
            }

        } else {

            PostExportEntity postConfirmEntity = response.getResponseObject();

            if (postConfirmEntity.isProved()) {

                AppStorage.JACResponseHandler.deleteByJacId(postConfirmEntity.getId());
                checkRespons();
            }

        }
    }
    /**
     * Same error rules as above; a confirmed reply deletes the stored connection record with that
     * id.
     */
    private void handleConfirmResponse(Response<PostExportEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {

            if (status.getStatusCode() == 401) {
                getTokenJAC();
            }
            if (status.getStatusCode() == 429) {
                return;
            }

        } else {

            PostExportEntity postConfirmEntity = response.getResponseObject();

            if (postConfirmEntity.isProved()) {

                AppStorage.JACHandler.deletedCon(postConfirmEntity.getId());

            }

        }
    }

    /**
     * Sends the first buffered confirmation when there is one and the device is online; otherwise
     * nothing happens and the buffer keeps it.
     */
    private void checkRespons() {
        JACCounterBuffer jacCounterBuffer = AppStorage.JACResponseHandler.getFirstNote();

        if (jacCounterBuffer != null) {
            boolean isOnline = NetworkingUtils.INSTANCE.isOnline();
            if (isOnline) {
                mAPICallManager = new APICallManager();
                PostConfrmRequest postConfrmRequest = new PostConfrmRequest(jacCounterBuffer.getData());
                mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

            }
        }
    }

    /**
     * On 401 a token is requested. On success each message not yet handled is stored, and handling
     * then starts unless it is already running.
     */
    private void handleSomethingNewResponse(Response<GetGenListEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {

            if (status.getStatusCode() == 401) {
                getTokenJAC();
            }

        } else {

            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
                if (task.getRequest().getClass().equals(GetSomethingNewRequest.class)) {
                    GetGenListEntity getGenListEntity = response.getResponseObject();
                    for (GeneralJACEntity data2 :  getGenListEntity.getData()) {
                        if(!AppStorage.JACHandler.isAlreadyHandle(data2.getId())){
                        AppStorage.JACHandler.createOrUpdae(data2);}
                    }
                    handleJACFromApi();
                }

        }
    }

    /**
     * Starts handling only when no run is in progress.
     */
    private void handleJACFromApi(){

        if(runJac){
            return;
        }else {
            handleJAC();
        }
    }

  /**
   * Internal codes for the message type strings, used by the second switch in handleJAC.
   */
  private final int ACTION_UNAUTHORIZATION = 0;
  private final int ACTION_AUTHORIZATION = 1;
  private final int ACTION_WAITERCALL = 2;
  private final int ACTION_PAYPROGRESS = 3;
  private final int ACTION_ORDER = 4;
  private final int ACTION_PAY = 5;


  /**
   * Handles one stored JAC message at a time. Without a logged user it returns before setting
   * runJac. Messages are processed only while the section screen is showing; otherwise runJac is
   * cleared and the messages wait for the next poll.
   */
  public void handleJAC() {
      if (PrefUtils.getLoggedUser() == null) {
          return;
      }
      GeneralJACEntity geJ;
      runJac = true;
      geJ = AppStorage.JACHandler.getMeOneHandle();

      // The next functions screen refreshes its JAC history on every run.
      if (this.mRightPaneFragment instanceof NextFunctionsFragment) {
          NextFunctionsFragment NF = (NextFunctionsFragment) this.mRightPaneFragment;
          NF.setJacHistory();
      }


      if (geJ != null && this.mRightPaneFragment instanceof SectionFragment) {
              String text;
              String text2 = "";
              // Every type except authorization, unauthorization and payProgress plays the alert
              // sound.
              if (!geJ.getType().equals("authorization") && !geJ.getType().equals("unauthorization")  && !geJ.getType().equals("payProgress")) {
                  makeSoundJAC();
              }

              int tip=-1;
              switch (geJ.getType()){
                  case "unauthorization":
                      tip =ACTION_UNAUTHORIZATION;
                      break;
                  case "authorization":
                      tip=ACTION_AUTHORIZATION;
                      break;
                  case "waiterCall":
                      tip=ACTION_WAITERCALL;
                      break;
                  case "payProgress":
                      tip=ACTION_PAYPROGRESS;
                      break;
                  case "order":
                      tip=ACTION_ORDER;
                      break;
                  case "pay":
                      tip=ACTION_PAY;
                      break;
              }

              // Common pattern: a confirmation is saved in the response buffer before it is sent,
              // so checkRespons can send it again. The message is then marked handled and
              // handleJAC recurses to the next one. Branches that open a dialog do neither; the
              // dialog callback does, so the queue waits while a dialog is open.
              switch (tip) {
                  case ACTION_UNAUTHORIZATION:
                  {
                      // Unauthorization: a known GUID closes its bill now, reloads the enclosing
                      // bill, notifies and confirms true; an unknown GUID is confirmed false.
                      AutorizationEntity autorizationEntity = (new Gson()).fromJson(geJ.getDetail(), AutorizationEntity.class);
                      Bill bill = AppStorage.BillHandler.getBillByGUID(autorizationEntity.getGUID());
                      if (bill != null) {
                          bill.setDateClosed(new Date());
                          AppStorage.BillHandler.update(bill);
                          MyCache.reloadBill(bill.getIdEnclosedBill());
                          text = App.getStr(R.string.unauthorization);
                          text2 = App.getStr(R.string.unauthorization_body) + " " + bill.getName();
                          NotificationUtils.notificationMaker(text, text2, null);

                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(true);
                          postConfirmEntity.setId(geJ.getId());

                          Gson json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                          mAPICallManager = new APICallManager();
                          PostConfrmRequest postConfirmRequest = new PostConfrmRequest(postConfirmEntity);
                          mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());

                          android.widget.Toast.makeText(App.getContext(), R.string.client_unautorizate, Toast.LENGTH_SHORT).show();
                          SectionFragment.redrawNew(bill.getIdEnclosedBill());

                      } else {
                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(false);
                          postConfirmEntity.setId(geJ.getId());

                          Gson json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                          mAPICallManager = new APICallManager();
                          PostConfrmRequest postConfirmRequest = new PostConfrmRequest(postConfirmEntity);
                          mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());
                      }
                      AppStorage.JACHandler.handled(geJ);
                      handleJAC();
                      break;
                  }
                  case ACTION_AUTHORIZATION:
                  {
                      // Authorization: a GUID that already has a bill is refused. Otherwise the
                      // authorization dialog opens with the bill of the requested table, which may
                      // be null.
                      AutorizationEntity autorizationEntity = new Gson().fromJson(geJ.getDetail(), AutorizationEntity.class);
                      Bill bill = AppStorage.BillHandler.getBillByGUID(autorizationEntity.getGUID());
                      Bill bill2 = AppStorage.BillHandler.getByJacId(autorizationEntity.getTable());
                      if (bill != null) {
                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(false);
                          postConfirmEntity.setId(geJ.getId());

                          Gson json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                          mAPICallManager = new APICallManager();
                          PostConfrmRequest postConfirmRequest = new PostConfrmRequest(postConfirmEntity);
                          mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());

                          AppStorage.JACHandler.handled(geJ);
                          handleJAC();
                      } else {
                          makeSoundJAC();
                          getRunningInstance().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  JACAutorizationDialog buttonsDialog = JACAutorizationDialog.newInstance(geJ, autorizationEntity, bill2);
                                  buttonsDialog.show(getSupportFragmentManager(), JACAutorizationDialog.TAG);
                              }
                          });
                      }
                      break;
                  }
                  case ACTION_WAITERCALL:
                  {
                      // Waiter call: a known table notifies and opens the waiter call dialog; an
                      // unknown table is confirmed true and skipped.
                      final WaiterCallEntity WCE = (new Gson()).fromJson(geJ.getDetail(), WaiterCallEntity.class);
                      billJac = AppStorage.BillHandler.getByJacId(WCE.getTable());
                      if (billJac != null) {

                          text = App.getStr(R.string.atantion);
                          text2 = App.getStr(R.string.attention) + " " + billJac.getName();
                          NotificationUtils.notificationMaker(text, text2, null);


                          getRunningInstance().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  JACWaiterCallDialog buttonsDialog = JACWaiterCallDialog.newInstance(geJ, WCE, billJac);

                                  buttonsDialog.show(getSupportFragmentManager(), JACWaiterCallDialog.TAG);
                              }
                          });
                      } else {
                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(true);
                          postConfirmEntity.setId(geJ.getId());

                          Gson json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                          mAPICallManager = new APICallManager();
                          PostConfrmRequest postConfirmRequest = new PostConfrmRequest(postConfirmEntity);
                          mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());
                          AppStorage.JACHandler.handled(geJ);
                          handleJAC();
                      }
                      break;
                  }
                  case ACTION_ORDER:
                  {
                      // Order: a delivery opens the order dialog without a bill. Otherwise the
                      // bill is found by table, or by GUID through its enclosing bill. The
                      // notification names the source and, when getToTable is not -1, the target
                      // table; it stays empty when either bill is unknown.
                      OrderJACEntity orderJACEntity = (new Gson()).fromJson(geJ.getDetail(), OrderJACEntity.class);
                      Bill bill = AppStorage.BillHandler.getByJacId(orderJACEntity.getTable());
                      if (orderJACEntity.isDeliver()) {
                          text = App.getStr(R.string.order_deliver);
                          text2 = "SOme";
                          NotificationUtils.notificationMaker(text, text2, null);
                          JACOrderDialog buttonsDialog = JACOrderDialog.newInstance(geJ, orderJACEntity, null);
                          buttonsDialog.show(getSupportFragmentManager(), JACOrderDialog.TAG);
                      } else {
                          Bill bill3 = AppStorage.BillHandler.getByJacId(orderJACEntity.getTable());
                          if (bill3 == null) {
                              bill3 = AppStorage.BillHandler.getBillByGUID(orderJACEntity.getGUID());
                              if(bill3!=null) {
                                  bill3 = AppStorage.BillHandler.getBill(bill3.getIdEnclosedBill());
                              }
                          }

                          if (bill3 != null) {
                              if (orderJACEntity.getToTable()==-1) {
                                  text = App.getStr(R.string.order_from) + " " + bill3.getName();
                              } else {
                                  Bill bill2 = AppStorage.BillHandler.getByJacId(orderJACEntity.getToTable());
                                  if (bill2 != null) {
                                      text = App.getStr(R.string.order_from) + " " + bill3.getName() + " " + App.getStr(R.string.to_table) + " " + bill2.getName();
                                  } else {
                                      text = "";
                                  }
                              }
                          } else {
                              text = "";
                          }
                          text2 = "SOME";
                          NotificationUtils.notificationMaker(text, text2, null);
                          JACOrderDialog buttonsDialog = JACOrderDialog.newInstance(geJ, orderJACEntity, bill3);
                          buttonsDialog.show(getSupportFragmentManager(), JACOrderDialog.TAG);
                      }
                      break;
                  }
                  case ACTION_PAY:
                  {
                      // Pay: an unreadable payload stops the run and leaves the message unhandled.
                      PayJACEntity payJACEntity;
                      Gson json = new Gson();
                      try {
                          payJACEntity = json.fromJson(geJ.getDetail(), PayJACEntity.class);
                      } catch (JsonSyntaxException e) {
                          runJac = false;
                          return;
                      }
                      Bill bill = AppStorage.BillHandler.getByJacId(payJACEntity.getTable());
                      // payment method codes: 24 cash, 23 card, 79 already paid
                      switch (payJACEntity.getPaymentType()) {
                          case "cash": {
                              paymentMethod = 24;
                              break;
                          }
                          case "card": {

                              paymentMethod = 23;
                              break;
                          }
                          default: {
                              paymentMethod = 79;
                          }
                      }
                      // The guest's bill is found by GUID, and its enclosing bill is shown in the
                      // pay dialog; without one the message is marked handled and refused.
                      Bill eeBill = AppStorage.BillHandler.getBillByGUID(payJACEntity.getGUID());
                      Bill enclosedBill = null;
                      if (eeBill != null) {
                          enclosedBill = AppStorage.BillHandler.getBill(eeBill.getIdEnclosedBill());
                      }
                      if (enclosedBill != null) {
                          if (paymentMethod == 23) {
                              text2 = App.getStr(R.string.customer_want_paid_by_card) + " " + enclosedBill.getName();
                          } else if (paymentMethod == 24) {
                              text2 = App.getStr(R.string.customer_want_paid) + " " + enclosedBill.getName();
                          } else {
                              text2 = App.getStr(R.string.customer_paid) + " " + enclosedBill.getName();
                          }
                          text = App.getStr(R.string.pay_customer);
                          NotificationUtils.notificationMaker(text, text2, null);

                          JACPayDialog buttonsDialog = JACPayDialog.newInstance(geJ, payJACEntity, enclosedBill);
                          buttonsDialog.show(getSupportFragmentManager(), JACPayDialog.TAG);
                      } else {
                          AppStorage.JACHandler.handled(geJ);
                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(false);
                          postConfirmEntity.setId(geJ.getId());

                          json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                          mAPICallManager = new APICallManager();
                          PostConfrmRequest postConfirmRequest = new PostConfrmRequest(false, geJ.getId());
                          mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());
                          handleJAC();
                      }

                      break;
                  }
                  case ACTION_PAYPROGRESS:
                  {
                      // Pay progress: the sub-bills of the GUID are locked or unlocked and the
                      // bill reloaded by bill id or by the raw table number. Failures are ignored,
                      // and the message is confirmed true in every case.
                      PayProgresentity payProgresentity = null;
                      try {
                          Gson json = new Gson();
                          payProgresentity = json.fromJson(geJ.getDetail(), PayProgresentity.class);
                          Bill bill = AppStorage.BillHandler.getByJacId(payProgresentity.getTable());
                          AppStorage.BillHandler.getSubBillsUnlocked(payProgresentity.getGUID(), payProgresentity.isLock());
                          if (bill != null) {
                              MyCache.reloadBill(bill.getBillID());

                          } else {
                              MyCache.reloadBill(payProgresentity.getTable());
                          }
                      } catch (Exception e) {
                      }
                      PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                      postConfirmEntity.setProved(true);
                      postConfirmEntity.setId(geJ.getId());

                      Gson json = new Gson();
                      JACCounterBuffer JACCB = new JACCounterBuffer();
                      JACCB.setData(json.toJson(postConfirmEntity));
                      JACCB.setIdDb(geJ.getId());
                      JACCB.setProcessed(false);
                      AppStorage.JACResponseHandler.createOrUpdae(JACCB);

                      mAPICallManager = new APICallManager();
                      PostConfrmRequest postConfirmRequest = new PostConfrmRequest(true, geJ.getId());
                      mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());
                      AppStorage.JACHandler.handled(geJ);
                      handleJAC();
                      break;
                  }
              }
      } else {
          runJac = false;
      }
  }

  private void billChooser(final AutorizationEntity autorizationEntity, final GeneralJACEntity geJ) {
    MaterialDialog.Builder builder;
     builder = new MaterialDialog.Builder(getRunningInstance());

     List<Bill> bills = AppStorage.BillHandler.allPernamentBills();

    if(bills!=null) {
        BillsAdapter billsAdapter = new BillsAdapter(bills,autorizationEntity,geJ,builder);

        builder.title(R.string.choose_table).adapter(billsAdapter, new LinearLayoutManager(getRunningInstance()));

        dialogik = builder.build();
        dialogik.show();
    }

  }


  /**
   * Confirms a message with the given answer and table. The confirmation is buffered before
   * sending so it can be sent again.
   */
  public void apiAutorization(boolean reply, int JacID, int table) {
    PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
    postConfirmEntity.setProved(reply);
    postConfirmEntity.setId(JacID);
    postConfirmEntity.setTable(table);

    Gson json = new Gson();
    JACCounterBuffer JACCB = new JACCounterBuffer();
    JACCB.setData(json.toJson(postConfirmEntity));
    JACCB.setIdDb(JacID);
    JACCB.setProcessed(false);
    AppStorage.JACResponseHandler.createOrUpdae(JACCB);

    mAPICallManager = new APICallManager();
    PostConfrmRequest postConfirmRequest = new PostConfrmRequest(postConfirmEntity);
    mAPICallManager.executeTask(postConfirmRequest, getRunningInstance());
  }

  /**
   * Creates an open sub-bill for the guest under the table bill: not permanent, no money
   * confirmed, date closed set to new Date(0), named first plus last. The left pane re-renders
   * when that table is open. The authorization is then confirmed with the table's JAC id,
   * sub-bills reload and the section redraws.
   */
  public void handleCustomerToTable(String first, String last, int table, int jacId, String GUID, String url) {
    Bill newBill = new Bill();
    newBill.setConfirmedMoney(new BigDecimal(0));
    newBill.setDateClosed(new Date(0));
    newBill.setDateCreated(new Date());
    newBill.setGUID(String.valueOf(GUID));
    newBill.setIdEnclosedBill(table);
    newBill.setParked(false);
    newBill.setPermanent(false);
    newBill.setPrint(true);
    newBill.setUrl(url);
    newBill.setName(first + " " + last);
    Bill actuale = AppStorage.BillHandler.getBill(table);
    if (this.mRightPaneFragment instanceof OrdersFragment && ((PexesoBaseFragment)this.mRightPaneFragment).getActualBillId() == table) {

      Bill selected = AppCache.BillHandler.getBill(table);
      this.getLeftPaneFragment().renderBill(selected);
    }
    AppStorage.BillHandler.create(newBill);
    apiAutorization(true, jacId, actuale.getJacID());

    MyCache.reloadSubBills();
    SectionFragment.redrawNew(table);
  }

  /**
   * On success with proved set, the token is stored and a poll is sent at once; otherwise the
   * server message is toasted.
   */
  private void handleConnectionResponse(Response<PostConnectionEntity> response, APICallTask task, ResponseStatus status) {
    if (response.isError()) {
      App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
      Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
    } else {
      App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());

      if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
        PostConnectionEntity e = response.getResponseObject();
        if(e.isProved()) {
          PrefUtils.setJacToken(e.isToken());
          mAPICallManager = new APICallManager();
          GetSomethingNewRequest fsr = new GetSomethingNewRequest();
          mAPICallManager.executeTask(fsr, getRunningInstance());
        }else{
          Toast.makeText(App.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

      }

    }
  }

  /**
   * Errors and invalid keys clear the key flag. A valid key sets it and starts the install screen
   * from the settings activity's context.
   */
  private void handleCDkeyResponse(Response<cdKeyEntity> response, APICallTask task, ResponseStatus status) {
    if (response.isError()) {
      App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
      Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
      PrefUtils.setCdkey(false);
    } else {
      if (task.getRequest().getClass().equals(CdkeyRequest.class)) {
        cdKeyEntity keyEntity = response.getResponseObject();
        if (keyEntity.isResult()) {
          PrefUtils.setCdkey(true);

          SettingsOldActivity.getContext().startActivity(new Intent(getRunningInstance(), InstallActivity.class));
        } else {
          PrefUtils.setCdkey(false);
          Toast.makeText(App.getContext(), R.string.wrong_cdkey, Toast.LENGTH_LONG).show();
        }

      }
    }
  }


    /**
     * Only a reply of ok shows the sent toast.
     */
    private void handleZadostOLicenciResponse(Response<GeneralEntity> response, APICallTask apiCallTask,
                                              ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(PostZadostLicenceRequest.class)) {
                GeneralEntity ent = response.getResponseObject();
                if (ent != null) {
                    if (ent.getResponse().equals("ok")) {
                        Toast.makeText(App.getContext(), R.string.everything_sended, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Transport errors and replies carrying an error both mark the print as failed and start the
     * resend thread. A clean reply marks the record sent by UUID and passes the returned code to
     * the printer.
     */
    private void handleEetResponse(Response<EETEntity> response, APICallTask apiCallTask,
                                   ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());

            Printer.failEET();
            checkEET();
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(PostEET.class)) {
                EETEntity ent = response.getResponseObject();
                if (ent != null) {
                    if (ent.getError() != null) {
                        Printer.failEET();
                        checkEET();
                    } else {
                        AppStorage.EETHandler.odeslano(ent.getUuid());
                        Printer.setFik(ent.getFik());
                    }
                }
            }
        }
    }

    /**
     * A positive answer clears the questionnaire flag and ends the whole process with
     * System.exit(0).
     */
    private void handleRecommendResponse(Response<RecommendEntity> response, APICallTask apiCallTask,
                                         ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());

            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(RecommendRequest.class)) {
                RecommendEntity ent = response.getResponseObject();
                if (ent.isOdpoved()) {
                    PrefUtils.setDotaznik(false);
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Valid licence: the data, end date and check date are stored, then each extension sets its
     * module flag. Storage has separate full and trial flags; backup, unlimited and customers are
     * on when either full or trial holds. Modules not listed keep their flags.
     */
    private void handleLicenceResponse(Response<LicenceResponse> response, APICallTask apiCallTask,
                                       ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());

            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage());

            if (apiCallTask.getRequest().getClass().equals(LicenceRequest.class)) {
                LicenceResponse ent = response.getResponseObject();
                if (ent != null) {

                    if (ent.licenceIsOk()) {  //pakliže je licence OK
                        PrefUtils.setLicenceData(ent);
                        InstallActivity.setDateOfEnd(ent.getDateEndString());
                        PrefUtils.setFirstCheck(true);
                        PrefUtils.setDateOfLastLicenceCheck();
                        for (int i = 0; i <= ent.getExtensions().size() - 1; i++)
                        {

                            if (ent.getExtensions().get(i).getModule() == LicenceResponse.AppModule.STORAGE)
                            {
                                if (ent.getExtensions().get(i).isFullVersion() == true) {
                                    PrefUtils.setStorage(true);
                                } else {
                                    PrefUtils.setStorage(false);
                                }
                                if (ent.getExtensions().get(i).isTrialVersion() == true) {
                                    PrefUtils.setStorageTrial(true);
                                } else {
                                    PrefUtils.setStorageTrial(false);
                                }
                            }
                            if (ent.getExtensions().get(i).getModule() == LicenceResponse.AppModule.BACKUP)
                            {
                                if (ent.getExtensions().get(i).isFullVersion() == true || ent.getExtensions().get(i).isTrialVersion() == true) {
                                    PrefUtils.setBackupModule(true);
                                } else {
                                    PrefUtils.setBackupModule(false);
                                }

                            }
                            if (ent.getExtensions().get(i).getModule() == LicenceResponse.AppModule.UNLIMITED)
                            {
                                if (ent.getExtensions().get(i).isFullVersion() == true || ent.getExtensions().get(i).isTrialVersion() == true) {
                                    PrefUtils.setModulUnlimited(true);
                                } else {
                                    PrefUtils.setModulUnlimited(false);
                                }

                            }
                            if (ent.getExtensions().get(i).getModule() == LicenceResponse.AppModule.CUSTOMERS)
                            {
                                if (ent.getExtensions().get(i).isFullVersion() == true || ent.getExtensions().get(i).isTrialVersion() == true) {
                                    PrefUtils.setModulCustomers(true);
                                } else {
                                    PrefUtils.setModulCustomers(false);
                                }

                            }
                        }
                        Toast.makeText(App.getContext(), R.string.provde, Toast.LENGTH_SHORT).show();
                        setLicenceProfed(true);
                        NextFunctionsFragment.setList2();
                    } else {    //pakliže je licence Not OK
                        // Invalid licence: all four module flags are switched off.
                        PrefUtils.setModulCustomers(false);
                        PrefUtils.setModulUnlimited(false);
                        PrefUtils.setBackupModule(false);
                        PrefUtils.setStorage(false);
                        setLicenceProfed(false);
                        NextFunctionsFragment.setList2();
                        Toast.makeText(App.getContext(), App.getStr(R.string.license_error) + " " + ent.getResponseText(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Only a reply with ok set shows the report-sent toast.
     */
    private void handleEmailResponse(Response<EmailEntity> response, APICallTask apiCallTask,
                                     ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());

            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(PostEmailRequest.class)) {
                EmailEntity ent = response.getResponseObject();
                if (ent != null) {
                    if (ent.getOk() == true) {
                        Toast.makeText(App.getContext(), R.string.shift_stat_mail, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Unlike handleEetResponse, an error does not start the resend thread again. A clean reply
     * marks the record sent, which lets the checker stop.
     */
    private void handleReEetResponse(Response<EETEntity> response, APICallTask apiCallTask,
                                     ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());

            Printer.failEET();
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (apiCallTask.getRequest().getClass().equals(RePostEET.class)) {
                EETEntity ent = response.getResponseObject();
                if (ent != null) {
                    if (ent.getError() == null) {
                        AppStorage.EETHandler.odeslano(ent.getUuid());
                    }
                }
            }
        }
    }

    /**
     * A failed EET send marks the print failed and starts the resend thread. A failed key check
     * shows the exception and clears the key flag.
     */
    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseStatus, Exception e) {
        if (apiCallTask.getRequest().getClass().equals(PostEET.class)) {
            Printer.failEET();
            checkEET();
        }

        if (apiCallTask.getRequest().getClass().equals(CdkeyRequest.class)) {
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
            PrefUtils.setCdkey(false);
        }
        mAPICallManager.finishTask(apiCallTask);
    }

    /**
     * Registers mUsbReceiver for the permission broadcast and stores a pending intent for it, with
     * request code 0 and no flags, for use when asking for USB permission.
     */
    public void UsbReciever() {
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Null until UsbReciever has run.
     */
    public static PendingIntent getmPermissionIntent() {
        return mPermissionIntent;
    }

    public static void mastny(List<String> str) {
        PexesoActivity pex = new PexesoActivity();
        pex.husty(str);
    }

    /**
     * Runs only with the customers module or trial and the customers option on. The strings are
     * sent as the items extra to the customers app's install activity by explicit class; if that
     * start fails, the app's store page opens. Uses the static context set in onCreate.
     */
    public void husty(List<String> str) {
        if (PrefUtils.getModulCustomers() == true || PrefUtils.getModulCustomersTrial() == true) {
            if (PrefUtils.getCustomersUsed() == true) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("com.ecobit.ecoparking.customers", "com.ecobit.ecoparking.customers.UI.Activity.InstalActivity");
                    intent.setPackage("com.ecobit.ecoparking.customers");
                    intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    String[] itemsArray = new String[str.size()];
                    for (int i = 0; i <= str.size() - 1; i++) {
                        itemsArray[i] = str.get(i);
                    }
                    intent.putExtra("items", itemsArray);
                    context.startActivity(intent);
                } catch (Exception e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ecobit.ecoparking.customers")));
                }
            }
        }
    }

    /**
     * Logout sequence. In transfer mode it stops after the overlay, the cleared top bar and the
     * click stats, leaving the user logged in.
     */
    private void progressDialog() {
        setMat(R.string.logout);
        setTopBar("", "", "");
        setClickButton();
        if (LeftPaneFragment.sIsInTransferMode) {
            return;
        }
        CloneButtonProperties();
        PrefUtils.logout();
        hideDialog();
        clearAddFragment(new LoginFragment());
    }


    /**
     * In reservation mode the date is stored, with the month plus one, and a 24-hour time picker
     * opens at the current time. Otherwise the date is shown as day.month.year, so picker month 0
     * shows as 1.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (reservation) {
            reservation = false;
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            Calendar now = Calendar.getInstance();
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    PexesoActivity.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            tpd.setThemeDark(false);
            tpd.vibrate(false);
            tpd.dismissOnPause(false);
            tpd.setAccentColor(Color.parseColor("#261CA8"));
            tpd.show(getSupportFragmentManager(), "TimePicker");
        } else {
            setTopBarDate(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        }
    }

    /**
     * Stores the time, then asks for the guest name. Entering it turns reservation and transfer
     * modes on and shows the section screen, so the next bill tap creates the reservation.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        mHour = hourOfDay;
        mMinute = minute;
        getLayoutInflater();
        new MaterialDialog.Builder(PexesoActivity.this)
                .title(R.string.title)
                .titleColor(App.getColors(R.color.white))
                .backgroundColor(App.getColors(R.color.bg_global))
                .widgetColor(App.getColors(R.color.white))
                .contentColor(App.getColors(R.color.white))
                .input(App.getStr(R.string.reservation_dialog_hint), "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        reservation = true;
                        mName = input.toString();
                        LeftPaneFragment.sIsInTransferMode = true;
                        clearAddFragment(new SectionFragment());
                        setTopBar("Set table for reservation", "", "");
                    }
                }).show();
    }

    private void checkOfReservation(int id) {
        List<Reservation> reservations = AppStorage.ReservationHandler.getReservationByBillIdActive(id);
        if (reservations != null && !reservations.isEmpty()) {
            for (Reservation res : reservations) {
                if (!res.isPast() && res.getTime()!=null && !res.getTime().isEmpty()) {
                    String[] data = res.getTime().split(":");

                    if(data != null && data.length == 5) {
                        // reservations whose time has already passed are marked as past
                        if (!isFuture(Integer.parseInt(data[2]), Integer.parseInt(data[1]), Integer.parseInt(data[0]), Integer.parseInt(data[3]), Integer.parseInt(data[4]))) {
                            res.setPast(true);
                            AppStorage.ReservationHandler.createOrUpdateReservation(res);
                        }
                    }
                }
            }
        }
    }

    public static boolean isReservation() {
        return reservation;
    }

    public static void setReservation(boolean reservation) {
        PexesoActivity.reservation = reservation;
    }



    /**
     * Reapplies the locale, starts the mobile waiter server on the configured port, starts the
     * named terminal type and takes over sInstance. A pending reload resets button coordinates
     * when the raster changed, then starts a fresh activity and finishes this one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.changeLocation();

        if (PrefUtils.isMWaiterUsed() == true) {
            mWebServer = new NewConnection(Integer.parseInt(PrefUtils.getMWaiterPort()), getResources().getAssets());
            mWebServer.start();
        }

        if (PrefUtils.isTerminalUsed() == true) {
            String terminal = PrefUtils.getTypePaymentTerminal();
            switch (terminal) {
                case "Ingenico":
                    App.disableMint();
                    mPOSValuest.getsMPOS().startTerminalPX();
                    break;
            }
        }
        sInstance = this;

        if (sReloadRequired) {
            if (isRasterChanged()) {
                AppStorage.ScreenConfigHandler.resetCoords();
                setRasterChanged(false);
            }
            sReloadRequired = false;
            cz.fenviren.ecoparkingcz.ui.base.BaseActivity.startPexesoActivity(this);
            finish();
        }
    }



    /**
     * Disposes of the billing helper (an async operation in progress is only printed) and releases
     * the named terminal type.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;

        if (PrefUtils.isTerminalUsed() == true) {
            if (PrefUtils.getTypePaymentTerminal().equals("Ingenico")) {
                mPop.onDestroy();
            }
        }

        try {
            CloneButtonProperties();
        } catch (Exception e) {

        }



    }

    /**
     * Plays the JAC sound on a new thread. The player releases itself when done, and a failed
     * create or start is ignored.
     */
    private void makeSoundJAC() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    MediaPlayer en = MediaPlayer.create(App.getContext(), R.raw.sound_jac);
                    en.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    en.start();
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Same as the JAC sound, with the item sound.
     */
    private void makeSound() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    MediaPlayer en = MediaPlayer.create(App.getContext(), R.raw.sound);
                    en.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.reset();
                            mp.release();
                        }
                    });
                    en.start();
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Stops the web server when the option is on, which relies on onResume having created it, and
     * closes any progress dialog.
     */
    @Override
    public void onPause() {
        if (PrefUtils.isMWaiterUsed() == true) {
            mWebServer.stop();
        }
        try {
            dismistakeProgress();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        super.onPause();
        Log.d(TAG, "unbinding from services...");
        handlePaymentTerminalOff();
    }


    /**
     * Core activity of Pexeso app
     *
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 223 with RESULT_OK, the SOMETHING extra picks the background, top line and
        // button mode. A missing extra gives 1, which takes the default branch; data must not be
        // null here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 223) {
            if (resultCode == RESULT_OK) {
                int result = data.getIntExtra("SOMETHING", 1);
                switch (result) {
                    case 0:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
                        findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);
                        PexesoButton.setModeMode(0);
                        break;
                    case 2:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.awis_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.awis_groups);
                        PexesoButton.setModeMode(2);
                        break;
                    case 3:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.fresh_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.fresh_panels);
                        PexesoButton.setModeMode(3);
                        break;
                    case 4:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.coffe_background);
                        findViewById(R.id.topLine).setBackgroundResource(R.color.coffe_back);
                        PexesoButton.setModeMode(4);
                        break;
                    default:
                        findViewById(R.id.baseOfScreen).setBackgroundResource(R.color.bg_global);
                        findViewById(R.id.topLine).setBackgroundResource(android.R.color.white);
                        PexesoButton.setModeMode(1);
                        break;
                }

            }
        }
    }

    /**
     * True as soon as any active reservation's time lies before now. Unparsable times are skipped,
     * and a null list gives false.
     */
    public boolean isNotEveryReservationDoneTillNow() {
        List<Reservation> allreservation = AppStorage.ReservationHandler.getAllActive();
        Date now = new Date();
        Reservation one = new Reservation();
        if (allreservation != null) {
            for (Reservation item : allreservation) {
                String[] content = item.getTime().split(":");
                Date res;
                try {
                    // The fields go into the deprecated Date(year, month, day, hour, minute,
                    // second) constructor. It reads the first as years since 1900 and the second
                    // as a zero-based month, so the stored full year and 1-12 month are shifted.
                    // Seconds are always 0.
                    res = new Date(Integer.parseInt(content[0]) - 1900, Integer.parseInt(content[1]) - 1, Integer.parseInt(content[2]), Integer.parseInt(content[3]), Integer.parseInt(content[4]), 0);
                } catch (Exception e) {
                    continue;
                }
                if (res.before(now)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Asks for a new JAC token with the stored id and hash; handleConnectionResponse stores it and
     * polls again.
     */
    public void getTokenJAC() {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            PostConnectionRequest request = new PostConnectionRequest(PrefUtils.getJacId(), PrefUtils.getJacHash());
            mAPICallManager.executeTask(request, getRunningInstance());
        } else {
            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Table picked in the dialogik chooser: closes it, attaches the guest to the table, marks the
     * message handled and continues the queue.
     */
    @Override
    public void onItem(Bill bill, AutorizationEntity result, GeneralJACEntity entity, MaterialDialog.Builder builder) {
        dialogik.dismiss();
        dialogik.cancel();
        handleCustomerToTable(result.getName(), result.getSurname(), bill.getBillID(), entity.getId(), result.getGUID(), result.getUrl());
        AppStorage.JACHandler.handled(entity);

        handleJAC();
    }

    /**
     * Sub-bill picked: closes the chooser and, unless the stored bill is locked, opens the orders
     * screen for it like the bill detail branch, adding the fragment directly.
     */
    @Override
    public void onItem(Bill bill, MaterialDialog dialog) {
        dialogik.dismiss();
        Bill realBillfromDB = AppStorage.BillHandler.getBill(bill.getBillID());
        if (realBillfromDB != null) {
            if (realBillfromDB.isLocked()) {
                Toast.makeText(App.getContext(), R.string.bill_is_locked, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        getTopPanel2FragmentView().setVisibility(View.GONE);
        mTypeChangeFragment = changeFragmentEnum.ADD;
        fragment = new OrdersFragment();
        mLeftPaneFragment.setVisible(true);
        ID_bill = bill.getBillID();
        action = ActionFactory.Account.billDetail(bill);
        PexesoBaseFragment.billAction = action;
        addFragment(fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Confirms the message from the last pay accept with the bill JSON attached; the confirmation
     * is buffered before sending.
     */
    public void makeBillForJac(String json) {
        PostConfirmEntity confirmEntity = new PostConfirmEntity();
        confirmEntity.setProved(true);
        confirmEntity.setId(idJacMessage);
        confirmEntity.setBill(json);
        Gson gson = new Gson();
        JACCounterBuffer jac = new JACCounterBuffer();
        jac.setData(gson.toJson(confirmEntity));
        jac.setIdDb(idJacMessage);
        jac.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
        mAPICallManager.executeTask(request, getRunningInstance());
    }

    /**
     * Guest accepted: attached to the table, message handled and queue continued, then the dialog
     * is closed, with each close step guarded on its own.
     */
    @Override
    public void onAccept(Bill bill, AutorizationEntity result, GeneralJACEntity entity, MaterialDialog dialog) {

        handleCustomerToTable(result.getName(), result.getSurname(), bill.getBillID(), entity.getId(), result.getGUID(), result.getUrl());
        AppStorage.JACHandler.handled(entity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guest refused: the false confirmation is buffered and sent, the message handled and the
     * queue continued before the dialog closes.
     */
    @Override
    public void onReject(Bill bill, AutorizationEntity result, GeneralJACEntity entity, MaterialDialog dialog) {
        PostConfirmEntity confirmEntity = new PostConfirmEntity();
        confirmEntity.setProved(false);
        confirmEntity.setId(entity.getId());
        Gson gson = new Gson();
        JACCounterBuffer jac = new JACCounterBuffer();
        jac.setData(gson.toJson(confirmEntity));
        jac.setIdDb(entity.getId());
        jac.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
        mAPICallManager.executeTask(request, getRunningInstance());
        AppStorage.JACHandler.handled(entity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waiter call acknowledged: confirmed true, handled and the queue continued before the dialog
     * closes.
     */
    @Override
    public void onAccept(GeneralJACEntity entity, MaterialDialog dialog) {
        PostConfirmEntity confirmEntity = new PostConfirmEntity();
        confirmEntity.setProved(true);
        confirmEntity.setId(entity.getId());
        Gson gson = new Gson();
        JACCounterBuffer jac = new JACCounterBuffer();
        jac.setData(gson.toJson(confirmEntity));
        jac.setIdDb(entity.getId());
        jac.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
        mAPICallManager.executeTask(request, getRunningInstance());
        AppStorage.JACHandler.handled(entity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order refused: confirmed false, handled and the queue continued before the dialog closes.
     */
    @Override
    public void onReject(OrderJACEntity entity, GeneralJACEntity generalEntity, MaterialDialog dialog) {
        PostConfirmEntity confirmEntity = new PostConfirmEntity();
        confirmEntity.setProved(false);
        confirmEntity.setId(generalEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer jac = new JACCounterBuffer();
        jac.setData(gson.toJson(confirmEntity));
        jac.setIdDb(generalEntity.getId());
        jac.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(false, generalEntity.getId());
        mAPICallManager.executeTask(request, getRunningInstance());
        AppStorage.JACHandler.handled(generalEntity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is closed before the order is processed.
     */
    @Override
    public void onAccept(boolean isNew, OrderJACEntity entity, GeneralJACEntity generalEntity, MaterialDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // New order: a bill named after the order is created in the first section, and the order's
        // table becomes that bill id. The items are added, the order confirmed and handled, and
        // the left pane and section views refresh.
        if (isNew) {
            new Date();
            new SimpleDateFormat("HH:mm");

            // a new order gets its own bill in the first section
            Section SecForJAC = AppCache.SectionHandler.getAll().get(0);
            Bill newBill = BillFragment.addNewBillButtonStatNew(SecForJAC.getId(), entity.getName(), false, entity.getGUID(), false);
            entity.setTable(newBill.getBillID());
            OrdersFragment.handleOrderFromJAC(entity);
            PostConfirmEntity confirmEntity = new PostConfirmEntity();
            confirmEntity.setProved(true);
            confirmEntity.setId(generalEntity.getId());
            Gson gson = new Gson();
            JACCounterBuffer jac = new JACCounterBuffer();
            jac.setData(gson.toJson(confirmEntity));
            jac.setIdDb(generalEntity.getId());
            jac.setProcessed(false);
            AppStorage.JACResponseHandler.createOrUpdae(jac);
            mAPICallManager = new APICallManager();
            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
            mAPICallManager.executeTask(request, getRunningInstance());
            AppStorage.JACHandler.handled(generalEntity);
            handleJAC();

            PexesoBaseFragment content = (PexesoBaseFragment) this.mRightPaneFragment;
            Integer billIDfromContent = entity.getTable();
            if ((billIDfromContent != null) && (this.mRightPaneFragment instanceof OrdersFragment) &&
                    (content.getActualBillId() == billIDfromContent.intValue())) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billIDfromContent));
            }
            SectionFragment.redrawNewJac(entity.getTable());
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                dialog.setCancelable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Existing table: the confirmation is buffered, the items added and the confirmation
            // sent. A BILL_CHANGED event carrying the table is set through CacheCallbacks, and the
            // left pane and section redraw.
            PostConfirmEntity confirmEntity = new PostConfirmEntity();
            confirmEntity.setProved(true);
            confirmEntity.setId(generalEntity.getId());
            Gson gson = new Gson();
            JACCounterBuffer jac = new JACCounterBuffer();
            jac.setData(gson.toJson(confirmEntity));
            jac.setIdDb(generalEntity.getId());
            jac.setProcessed(false);
            AppStorage.JACResponseHandler.createOrUpdae(jac);
            OrdersFragment.handleOrderFromJAC(entity);
            mAPICallManager = new APICallManager();
            PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
            mAPICallManager.executeTask(request, getRunningInstance());
            CacheEvent cacheEvent = CacheEvent.BILL_CHANGED;
            cacheEvent.setData(entity.getTable());
            CacheCallbacks.setActualCacheEvent(cacheEvent);
            AppStorage.JACHandler.handled(generalEntity);
            handleJAC();
            PexesoBaseFragment content = (PexesoBaseFragment) this.mRightPaneFragment;
            Integer billIDfromContent = entity.getTable();
            if ((billIDfromContent != null) && (this.mRightPaneFragment instanceof OrdersFragment) &&
                    (content.getActualBillId() == billIDfromContent.intValue())) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billIDfromContent));
            }
            Bill bill = AppStorage.BillHandler.getByJacId(entity.getTable());
            if (bill != null) {
                SectionFragment.redrawNewJAC(bill);
            }
        }
    }

    /**
     * For an already-paid message (79) this returns at once: nothing is confirmed, the message
     * stays unhandled and the dialog stays open.
     */
    @Override
    public void onReject(PayJACEntity entity, GeneralJACEntity generalEntity, MaterialDialog dialog) {
        if (paymentMethod == 79) {
            return;
        }
        PostConfirmEntity confirmEntity = new PostConfirmEntity();
        confirmEntity.setProved(false);
        confirmEntity.setId(generalEntity.getId());
        Gson gson = new Gson();
        JACCounterBuffer jac = new JACCounterBuffer();
        jac.setData(gson.toJson(confirmEntity));
        jac.setIdDb(generalEntity.getId());
        jac.setProcessed(false);
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(false, generalEntity.getId());
        mAPICallManager.executeTask(request, getRunningInstance());
        AppStorage.JACHandler.handled(generalEntity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pay accepted on the guest's bill: a non-zero sale and tip are added as the price list items
     * configured for them, then the bill is paid with the chosen method. An already-paid message
     * (79) is paid locally without a confirmation; a missing bill is refused. Either way the
     * section redraws, the message is handled and the queue continues.
     */
    @Override
    public void onAccept(PayJACEntity entity, GeneralJACEntity generalEntity, MaterialDialog dialog) {
        idJacMessage = generalEntity.getId();
        Bill bill = AppStorage.BillHandler.getBillByGUID(entity.getGUID());
        if (bill != null) {
            entity.getFinalPayment();
            BigDecimal tips = entity.getTips();
            BigDecimal sale = entity.getSale();
            if (sale.compareTo(BigDecimal.ZERO) != 0) {
                PriceListItem item = AppStorage.PriceListItemHandler.getItem(PrefUtils.getSaleID());
                if (item != null) {
                    OrdersFragment.handleOrderFromJAC(item, sale, bill);
                }
            }
            if (tips.compareTo(BigDecimal.ZERO) != 0) {
                PriceListItem item = AppStorage.PriceListItemHandler.getItem(PrefUtils.getTipsID());
                if (item != null) {
                    OrdersFragment.handleOrderFromJAC(item, tips, bill);
                }
            }
            Action payAction = new Action();
            payAction.addToBundle("is_payed_virtual", false);
            payAction.addToBundle("pay_method", paymentMethod);

            BillingUtils.pay(payAction, getRunningInstance(), bill.getBillID());

            PexesoBaseFragment content = (PexesoBaseFragment) this.mRightPaneFragment;
            Integer billIDfromContent = bill.getBillID();
            if ((billIDfromContent != null) && (this.mRightPaneFragment instanceof OrdersFragment) &&
                    (content.getActualBillId() == billIDfromContent.intValue())) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billIDfromContent));
            }


            if (paymentMethod != 79) {
                PostConfirmEntity confirmEntity = new PostConfirmEntity();
                confirmEntity.setProved(true);
                confirmEntity.setId(generalEntity.getId());
                Gson gson = new Gson();
                JACCounterBuffer jac = new JACCounterBuffer();
                jac.setData(gson.toJson(confirmEntity));
                jac.setIdDb(generalEntity.getId());
                jac.setProcessed(false);
                AppStorage.JACResponseHandler.createOrUpdae(jac);
                mAPICallManager = new APICallManager();
                PostConfrmRequest request = new PostConfrmRequest(jac.getData());
                mAPICallManager.executeTask(request, getRunningInstance());
            }
        } else {
            PostConfirmEntity confirmEntity = new PostConfirmEntity();
            confirmEntity.setProved(false);
            confirmEntity.setId(generalEntity.getId());
            Gson gson = new Gson();
            JACCounterBuffer jac = new JACCounterBuffer();
            jac.setData(gson.toJson(confirmEntity));
            jac.setIdDb(generalEntity.getId());
            jac.setProcessed(false);
            AppStorage.JACResponseHandler.createOrUpdae(jac);
            mAPICallManager = new APICallManager();
            PostConfrmRequest request = new PostConfrmRequest(false, generalEntity.getId());
            mAPICallManager.executeTask(request, getRunningInstance());
        }
        SectionFragment.redrawNewJAC(bill);
        AppStorage.JACHandler.handled(generalEntity);
        handleJAC();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the typed message for the bill and closes both this dialog and materialDialog.
     */
    @Override
    public void onUserMessageClick(String message, Bill bill, MaterialDialog dialog) {

        mDummyTextRightPanel.setVisibility(View.GONE);
        BillingUtils.sendMessageJAC(bill, null, message);


        try {
            dialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            materialDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            materialDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            materialDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at most one poller. It waits the configured interval in seconds (30 gives 30000 ms),
     * then sends a poll; an interrupt only shortens one wait. The loop has no exit and runs as
     * long as the process lives.
     */
    private static void JACAsker() {
        if (JAC != null && JAC.isAlive())
            return;

        JAC = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(PrefUtils.getJacInterval() * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mAPICallManager = new APICallManager();
                    GetSomethingNewRequest getSomethingNewRequest = new GetSomethingNewRequest();
                    mAPICallManager.executeTask(getSomethingNewRequest, getRunningInstance());
                }
            }
        });
        JAC.start();
    }

    /**
     * Posted to the UI thread, where dismistakeProgress runs its own runnable at once, so the
     * previous dialog closes before matt is replaced. The user cannot cancel this dialog;
     * dismistakeProgress closes it.
     */
    public static void makeProgress2() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                dismistakeProgress();
                matt = new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.waiting_for_ministry)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }

    public static void makeProgress() {
    }

    public static void hideNavigationButtons() {
    }

    /**
     * Database creation progress. OK closes it only when killProgres is set. On dismiss, if the
     * DONE flag is set, storage and caches are initialised again and the flag is cleared.
     */
    public static void makeProgress3() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();

                matt = new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.creating_db)


                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)

                        .autoDismiss(false)
                        .positiveText("Ok")

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                if (killProgres == true) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                } else {
                                    matt = dialog;
                                    Toast.makeText(App.getContext(), R.string.wait, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                if (PrefUtils.isDONE()) {
                                    AppStorage.init();
                                    AppCache.initAsync();
                                    MyCache.init();
                                    PrefUtils.setModulCustomersTrial();
                                    PrefUtils.setDONE(false);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Callable from any thread; a null or already closed dialog is ignored.
     */
    public static void dismistakeProgress() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    matt.dismiss();
                    matt.cancel();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows a long toast on the UI thread from any thread.
     */
    public void toastMaker(final String massage) {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getContext(), massage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Finishes only when no dialog is involved.
     */
    public void finishPayment(boolean dialog) {
        if (dialog == false)
            finishPayment();
    }

    /**
     * Closes the progress dialog and checks what is left of billId. In split view with a remaining
     * amount, e.g. 300 with 200 paid leaving 100, the user may continue paying, which reopens the
     * pay screen for the actual bill, or stop. Otherwise, or on stopping, the selected customer is
     * dropped.
     */
    public void finishPayment() {
        dismistakeProgress();
        BigDecimal bar = BillingUtils.sumOfBill(billId);

        if (getLeftPaneFragment().isSplitMode() && bar.compareTo(BigDecimal.ZERO) != 0)
            getRunningInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getRunningInstance())
                            .title(R.string.next_payment)
                            .content(R.string.continue_in_payment)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .positiveText(R.string.yes)
                            .negativeText(R.string.no)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    onBackPressed();
                                    getLeftPaneFragment().renderBill(PexesoBaseFragment.getmActualBill());
                                    addFragment(new PayFragment(), PayFragment.TAG);
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    if (!(IntentUtils.idzakaznik.isEmpty()) && IntentUtils.active == true)
                                        if (IntentUtils.pos != -1)
                                            try {
                                                IntentUtils.active = false;
                                                int removedPos = IntentUtils.pos;
                                                IntentUtils.pos = -1;
                                                IntentUtils.idzakaznik.remove(removedPos);
                                                IntentUtils.zakaznik_name.remove(removedPos);
                                                IntentUtils.zakaznik_sale.remove(removedPos);
                                                IntentUtils.zakaznik_note.remove(removedPos);
                                                IntentUtils.zakaznik_adress.remove(removedPos);
                                                IntentUtils.zakaznik_phone.remove(removedPos);
                                                IntentUtils.zakaznik_card.remove(removedPos);
                                            } catch (Exception e) {
                                            }
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        else {

            if (!(IntentUtils.idzakaznik.isEmpty()) && IntentUtils.active == true)
                if (IntentUtils.pos != -1) {
                    try {
                        IntentUtils.active = false;
                        // pos is reset before the removals so that, even if one of them throws, no
                        // customer stays selected. The same index is removed from all seven lists to
                        // keep them parallel.
                        int removedPos = IntentUtils.pos;
                        IntentUtils.pos = -1;
                        IntentUtils.idzakaznik.remove(removedPos);
                        IntentUtils.zakaznik_name.remove(removedPos);
                        IntentUtils.zakaznik_sale.remove(removedPos);
                        IntentUtils.zakaznik_note.remove(removedPos);
                        IntentUtils.zakaznik_adress.remove(removedPos);
                        IntentUtils.zakaznik_phone.remove(removedPos);
                        IntentUtils.zakaznik_card.remove(removedPos);
                    } catch (Exception e) {
                    }
                }
        }

    }

    /**
     * Needs auto-resend on. Each round posts the oldest unsent record to resendEETStuff on the UI
     * thread and waits 30 s. A record leaves the queue only when a resend reply marks it sent, so
     * an unanswered record is sent again every round.
     */
    public void checkEET() {
        if (eetChecker != null && eetChecker.isAlive())
            return;

        if (!PrefUtils.isAutoResended())
            return;

        // resend the oldest unsent EET record every 30 s until none is left
        eetChecker = new Thread(new Runnable() {
            @Override
            public void run() {
                eet = new ArrayList<>();
                Eet eett = AppStorage.EETHandler.getAllUnsendedFirst();

                if (eett != null)
                    eet.add(eett);

                boolean isFinished = (eet == null || eet.isEmpty());

                while (!isFinished) {
                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resendEETStuff(eet);

                        }
                    });
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {

                    }

                    eet = new ArrayList<>();
                    Eet eetta = AppStorage.EETHandler.getAllUnsendedFirst();

                    if (eetta != null)
                        eet.add(eetta);

                    isFinished = (eet == null || eet.isEmpty());

                }

            }
        });
        eetChecker.start();
    }

    /**
     * Offline this does nothing; online each record becomes a SOAP envelope sent through a new
     * manager.
     */
    public void resendEETStuff(List<Eet> eet) {

        if (NetworkingUtils.INSTANCE.isOnline()) {
            for (Eet eett : eet) {
                EET eetSOAP = new EET();
                mAPICallManager = getmAPICallManager();
                RePostEET rePostEET = new RePostEET(eetSOAP.makeSoapFromListBillItemsCall(eett).getEnvelope());
                mAPICallManager.executeTask(rePostEET, getRunningInstance());
            }
        }
    }

    private void handlePaymentTerminalOff() {
        if (PrefUtils.isTerminalUsed()) {
            switch (PrefUtils.getTypePaymentTerminal()) {
                case "Ingenico":

                    break;
                default:
                    break;
            }
        }
    }

    public void CloneButtonProperties() {
    }

    /**
     * Cancels and forgets the stored payment dialog, if any.
     */
    public void cancelPaymentDialog() {
        if (paymentDialog != null) {
            paymentDialog.cancel();
            paymentDialog = null;
        }

    }

    /**
     * Any terminal type other than the named one uses the default terminal class: the price is
     * sent and the user confirms. Yes finishes the payment; No only closes the dialog, leaving the
     * bill unpaid.
     */
    private void handlePayment(BigDecimal price) {
        switch (PrefUtils.getTypePaymentTerminal()) {
            default:
                Varifone paymentTerminal = new Varifone();
                paymentTerminal.sendPrice(price, false);

                new MaterialDialog.Builder(getRunningInstance())
                        .title(R.string.pyment)
                        .content(R.string.pyment_contetn)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                finnishPayment();
                                dialog.cancel();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.cancel();
                            }
                        })


                        .show();

                break;

            // The named type needs Bluetooth. The card payment starts with the number line as
            // reference, and its dialog is stored in mPOSValuest.dialogPayment. Without Bluetooth
            // a toast shows and the progress dialog closes.
            case "Ingenico":
                if (BluetoothPrinterService.isBt()) {

                    mPOSValuest.getsMPOS().payByCard(price, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));
                    mPOSValuest.dialogPayment = new MaterialDialog.Builder(getRunningInstance())

                            .progressIndeterminateStyle(false)
                            .progress(true, 0)
                            .title(R.string.payment_by_card)
                            .content(R.string.payment_by_card_contetn)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)

                            .onNeutral(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    finnishPayment();
                                    dialog.cancel();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    dialog.cancel();
                                }
                            })
                            .show();
                } else {

                    Toast.makeText(App.getContext(), R.string.error_bluetooth_not_enabled, Toast.LENGTH_SHORT).show();
                    dismistakeProgress();
                }
                break;
        }
    }

    /**
     * Pays using the static action, so that field must still hold the payment action. Then it
     * counts toward the rating prompt and finishes as the direct pay path does.
     */
    public void finnishPayment() {
        BillingUtils.pay(action, sInstance);
        showGooglePlayDialogIfNecessary();

        if (!PrefUtils.printingBills())
            finishPayment();

    }

    void initConnection() {
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    }

    /**
     * Checks the EET certificate and the service. A null key store stops with a toast; otherwise,
     * when online, a test record (total 1.0, VAT-0 base 1.0, current time with offset) is sent in
     * verification form with a 30 s timeout, and handleValidEetResponse reports the result.
     */
    private void validate() {
        if (KeyStoreMaker.init(PrefUtils.getEetWay(), PrefUtils.getEetPassword()) == null) {
            Toast.makeText(App.getContext(), R.string.wrong_certifi, Toast.LENGTH_LONG).show();
            return;
        }

        Eet call = new Eet();
        call.setUUID(UUID.randomUUID().toString());
        call.setDateSended(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).format(new Date()));
        call.setOdeslano(false);
        call.setCanonizovano(false);
        call.setTotal(1.0);
        call.setVat0base(1.0);
        call = new EET().makeSoapValidate(call);

        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            PostValidateEE postValidateEE = new PostValidateEE(call.getEnvelope(), 30000);     //30s
            mAPICallManager.executeTask(postValidateEE, getRunningInstance());
        }
    }

    /**
     * Moves the JAC link: oldBill's enclosing bill is looked up and, if found,
     * BillingUtils.changeTableJac rewires the link and that section redraws. The picked bill's
     * section is redrawn either way.
     */
    private void changeJacTable(Bill oldBill, Bill ret) {
        Bill old = AppStorage.BillHandler.getBill(oldBill.getIdEnclosedBill());
        if (old != null) {
            BillingUtils.changeTableJac(oldBill, old, ret);
            SectionFragment.redrawNew(old);
        }
        SectionFragment.redrawNew(ret);
    }

}
