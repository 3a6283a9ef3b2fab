package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EshopListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetEshopRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.PagerPrinterAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.ShopsTabs.TabFragment4;

/**
 * Printer e-shop: asks the e-shop server (GetEshopRequest) for its printer offers and shows one
 * tab per offer (PagerPrinterAdapter -> TabPrinterFragment1, whose buy button opens the shop page
 * through getContext()). When the offers cannot be loaded, the reseller page tab (TabFragment4)
 * is shown instead.
 */
public class ShopPrinterActivity extends BaseActivity implements APICallListener {

    /**
     * Offer type of the printers in the e-shop list.
     */
    private static final int ESHOP_TYPE_PRINTERS = 1;

    private static Context context;

    private APICallManager mAPICallManager;
    private ViewPager mPager;
    private TabLayout mTabs;
    private View mProgress;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_shop_printer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(" " + App.getStr(R.string.shop));
            actionBar.setSubtitle(" " + App.getStr(R.string.shop_printers));
        }

        mPager = (ViewPager) findViewById(R.id.shop_printer_pager);
        mTabs = (TabLayout) findViewById(R.id.shop_printer_tabs);
        mProgress = findViewById(R.id.shop_printer_progress);

        mAPICallManager = new APICallManager();
        mAPICallManager.executeTask(new GetEshopRequest(ESHOP_TYPE_PRINTERS), this);
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        mAPICallManager.finishTask(task);
        EshopListEntity offers = null;
        if (!response.isError() && response.getResponseObject() instanceof EshopListEntity) {
            offers = (EshopListEntity) response.getResponseObject();
        }
        if (offers == null || offers.getData() == null || offers.getData().isEmpty()) {
            showReseller();
            return;
        }
        showOffers(offers);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        mAPICallManager.finishTask(task);
        showReseller();
    }

    private void showOffers(EshopListEntity offers) {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.VISIBLE);
        mPager.setAdapter(new PagerPrinterAdapter(getSupportFragmentManager(), offers.getData().size(), offers));
        mTabs.setupWithViewPager(mPager);
        // The pager adapter has no titles: each tab is named after its printer.
        for (int i = 0; i < mTabs.getTabCount() && i < offers.getData().size(); i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);
            if (tab != null) {
                tab.setText(offers.getData().get(i).getName());
            }
        }
    }

    private void showReseller() {
        if (isFinishing()) {
            return;
        }
        mProgress.setVisibility(View.GONE);
        mPager.setVisibility(View.GONE);
        mTabs.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.shop_printer_other, new TabFragment4())
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (mAPICallManager != null) {
            mAPICallManager.cancelAllTasks();
        }
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
