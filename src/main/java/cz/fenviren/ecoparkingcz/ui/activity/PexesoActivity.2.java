package cz.fenviren.ecoparkingcz.ui.activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import androidx.fragment.app.FragmentManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.ConfirmPayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main activity. Activity contains a left pane fragment and a right pane fragment.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener,   DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {
    private static int idCustomer = -1;
    private static boolean swipe = false;

    private static boolean reservation = false;

    private TextView mTxtNameOfAccount;
    private TextView mTxtNameOfAccount2;
    private TextView mTxtSection;
    private TextView mTxtSection2;
    private TextView mTxtInput;
    private TextView mTxtInput2;
    private EditText mTopBarEditText;
    private ViewGroup mBanner;
    public ViewGroup mTopBar;
    public ViewGroup mTopBar2;
    protected Fragment mRightPaneFragment;
    protected View mBlankArea;
    protected View mDialogView;

    private static View mRelativeLayoutleftPaneFragment;
    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutRightPanel;
    private static View mRelativeLayoutTopBar2;
    private static RelativeLayout mDummy;

    private static TextView mDummyText;
    public static TextView mDummyTextRightPanel;


    protected static LeftPaneFragment mLeftPaneFragment;
    private static AutoCompleteTextView mSearchBar;
    private static AutoCompleteTextView mSearchBar2;
    public static View arrow;
    public static ImageView arrowImage;
    private static LinearLayout tutorial;

    private static TextView text1;
    private static TextView text2;
    private static ImageView image1;

    BillingClient mBillingClient;

    static ImageButton calls = null;

    /**
     * Checks expired subscriptions against Google Play purchases; extends the ones still purchased
     * and turns off the modules whose subscription is gone
     */
    private void checkSubsGP() {
        Date now = new Date();
        if (PrefUtils.isBackupSubs().before(now) && PrefUtils.isBackupSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isFWSubs().before(now) && PrefUtils.isFWSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isCPSubs().before(now) && PrefUtils.isCPSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isCustomersSubs().before(now) && PrefUtils.isCustomersSubs().compareTo(new Date(0L)) != 0
                || PrefUtils.isPexesoSubs().before(now) && PrefUtils.isPexesoSubs().compareTo(new Date(0L)) != 0) {
            mBillingClient = new BillingClient.Builder(this).setListener(this).build();
            BillingClient billingClient = mBillingClient;
            try {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
                ConcurrentHashMap<String, Purchase> purchasesBySku = new ConcurrentHashMap<>();
                if (purchasesResult != null) {
                    for (Purchase purchase : purchasesResult.getPurchasesList()) {
                        purchasesBySku.put(purchase.getSku(), purchase);
                    }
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

        mSearchBar = findViewById(R.id.search_autocomplete);
        mSearchBar.setVisibility(View.GONE);
        mSearchBar2 = findViewById(R.id.search_autocomplete2);
        mSearchBar2.setVisibility(View.GONE);

        arrow = findViewById(R.id.show_hide_panel);
        arrowImage = findViewById(R.id.arrow_image);
        if (PrefUtils.getTheme() == 0) {
            arrowImage.setColorFilter(R.color.black, PorterDuff.Mode.MULTIPLY);
        } else if (PrefUtils.getTheme() == 5) {
            arrowImage.setColorFilter(R.color.lady_item3, PorterDuff.Mode.MULTIPLY);
        }
        setArrowVisibility(false);

        Coordinator.resizeToRasterSize(mSearchBar);
        mBanner = findViewById(R.id.banner);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("org.apache.http://www.article-site.example/articles/item/mobile-waiter"));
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

        arrow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!swipe) {
                    PexesoButton leftPaneVisibilityButton = PexesoButtonFactory.LeftPanelVisibilityButton(App.getContext(), new Point(4, 0), new Point(4, 4));
                    processAction(leftPaneVisibilityButton);
                    swipe = true;

                }
                return false;
            }
        });

        Coordinator.resizeToRasterSize(mBanner.findViewById(R.id.text_banner));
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
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setDefaultValues();
                mLeftPaneFragment.onLoadRightPanel();
                mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
                mLeftPaneFragment.setHeaderVisible(!(mRightPaneFragment instanceof PayFragment || mRightPaneFragment instanceof ConfirmPayFragment));
            }
        });


        switch (PrefUtils.getTheme()) {
            case 0: {
                findViewById(R.id.baseOfScreen).setBackgroundResource(android.R.color.white);
                findViewById(R.id.topLine).setBackgroundResource(android.R.color.black);

                text1.setTextColor(App.getColors(R.color.black));
                text2.setTextColor(App.getColors(R.color.black));
                image1.setColorFilter(R.color.black);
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

        setTopBar2Visible(false);
    }

    /**
     * Set visibility banner in activity
     */
    public void setBannerVisible(boolean visible) {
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

    public static int getIdCustomers() {
        return idCustomer;
    }

    /**
     * Resets the selected customer
     */
    public static void setIdCustomers() {
        idCustomer = -1;
    }

    public static void setIdCustomers(int idCustomer) {
        PexesoActivity.idCustomer = idCustomer;
    }

    /**
     * Set the name in the top bar, colored by the theme
     *
     * @param name text to show
     */
    public void setTopBar(String name) {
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
        mTxtNameOfAccount.setText(date);
        mTxtNameOfAccount2.setText(date);
        resolverTopBarColor();
    }

    public String getTopBar() {
        return mTxtNameOfAccount.getText().toString();
    }


    /**
     * Visibility of the second line of the top bar
     *
     * @param visible input param
     */
    public void setTopBar2Visible(boolean visible) {
        mTopBar.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        mTopBar2.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


}
