package cz.fenviren.ecoparkingcz.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.CacheEvent;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GetGenListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.POSAdditionalActionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConfrmRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConnectionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostOrderFromCounterJacRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostPayFromCounterJacRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.LicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostValidateEE;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RecommendRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.PexesoDialogBaseFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.EditGroupFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

/**
 * Main screen, made of a left pane, a right pane, two top bars and an overlay dialog pane. It also
 * receives cache events and API call results. Several fields are static, so they are shared by
 * every instance of this class.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {

    protected static LeftPaneFragment mLeftPaneFragment;
    private static View mRelativeLayoutleftPaneFragment;

    private static View mRelativeLayoutRightPanel;
    private static View mRelativeLayoutTopBar;
    private static View mRelativeLayoutTopBar2;

    public ViewGroup mTopBar2;

    public ViewGroup mTopBar;

    protected PexesoDialogBaseFragment mDialogFragment;
    private EditText mTopBarEditText;
    public PexesoBaseFragment sSelectionFragment;
    private static PexesoActivity sInstance;
    protected Fragment mRightPaneFragment;
    protected View mBlankArea;
    protected View mDialogView;

    public static APICallManager mAPICallManager;



    public void hideDialog() {
        // Does nothing unless the dialog is showing. Visibility only becomes GONE when the fade
        // finishes, not when it starts.
        int visibility = mDialogView.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        // Stops any dialog animation still running so two animators don't drive the same alpha at
        // once.
        if (mZoomAnimationForDialog != null) {
            mZoomAnimationForDialog.cancel();
        }
        // Taps on the dimmed area are ignored while the dialog fades out.
        mBlankArea.setOnClickListener(null);
        AnimatorSet animationSet = new AnimatorSet();
        Animator alphaAnimator = ObjectAnimator.ofFloat(mDialogView, View.ALPHA, 1.0f, 0.0f);
        // The backdrop fades from half opacity to fully transparent over the same 150 ms as the
        // dialog.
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

            // A cancelled fade ends in the same state as a finished one: both views GONE and no
            // animation held.
            @Override
            public void onAnimationCancel(Animator animator) {
                mDialogView.setVisibility(View.GONE);
                mZoomAnimationForDialog = null;
                mBlankArea.setVisibility(View.GONE);
            }
        });
        animationSet.start();
        // Back navigation goes through the base class directly. Calling this class's onBackPressed
        // here would recurse, because mDialogView stays VISIBLE until the fade ends and
        // isDialogVisible would send it back into hideDialog.
        super.onBackPressed();
        // Assigned after start on purpose. Cancelling the previous set above runs its
        // onAnimationCancel, which nulls this field, so assigning earlier would be wiped out.
        mZoomAnimationForDialog = animationSet;
    }

    public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View view) {
        mDialogFragment = fragment;
        super.addFragment(fragment, fragment.getClass().getSimpleName(), R.id.dialogPaneFragment);
        zoomAnimation(view, mDialogFragment.isCancelable());
    }

    public void setUpDialogFragment(PexesoDialogBaseFragment fragment, View view, String tag) {
        mDialogFragment = fragment;
        super.addFragment(fragment, tag, R.id.dialogPaneFragment);
        zoomAnimation(view, mDialogFragment.isCancelable());
    }

    /**
     * Unlike the other overloads, this one leaves mRightPaneFragment unchanged.
     */
    public void clearAddFragment(Fragment newFragment) {
        super.clearAddFragment(newFragment, R.id.rightPaneFragment);
    }

    public void clearAddFragment(PexesoBaseFragment fragment) {
        mRightPaneFragment = fragment;
        super.clearAddFragment(fragment, R.id.rightPaneFragment);
    }

    public void addClearFragment(PexesoBaseFragment fragment) {
        mRightPaneFragment = fragment;
        super.addClearFragment(fragment, R.id.rightPaneFragment);
    }

    public void replaceFragment(Fragment fragment) {
        mRightPaneFragment = fragment;
        // The fragment's simple class name is used as its tag.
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

    public PexesoBaseFragment getSectionsFragment() {
        // Created once and reused on later calls.
        if (sSelectionFragment == null) {
            sSelectionFragment = new SectionFragment();
        }
        return sSelectionFragment;
    }

    public void addFragment(Fragment fragment, String tag) {
        mRightPaneFragment = fragment;
        super.addFragment(fragment, tag, R.id.rightPaneFragment);
    }

    public void setRightPaneFragment(PexesoBaseFragment fragment) {
        mRightPaneFragment = fragment;
    }

    public LeftPaneFragment getLeftPaneFragment() {
        // Looked up by container id on first use; the static field then keeps the result across
        // activity instances.
        if (mLeftPaneFragment == null) {
            mLeftPaneFragment = (LeftPaneFragment) getSupportFragmentManager().findFragmentById(R.id.leftPaneFragment);
        }
        return mLeftPaneFragment;
    }

    public PexesoBaseFragment getRightPaneFragment() {
        if (mRightPaneFragment == null) {
            mRightPaneFragment = getSupportFragmentManager().findFragmentById(R.id.rightPaneFragment);
        }

        // Throws ClassCastException if the right pane holds a fragment that is not a
        // PexesoBaseFragment.
        return (PexesoBaseFragment) mRightPaneFragment;
    }

    public View getRightPaneFragmentView() {
        return mRelativeLayoutRightPanel;
    }

    public View getLeftPanelFragmentView() {
        // Cached on first successful call, like the fragment it comes from.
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

    @Override
    public void onBackPressed() {
        // These flags are reset on every back press, including one that only closes the dialog.
        canClick = true;
        editUI = false;
        ToastManager.cancelAllToast();
        if (isDialogVisible()) {
            hideDialog();
            return;
        }
        // Leaving transfer mode hides the left pane and returns to the sections screen instead of
        // popping the back stack.
        if (LeftPaneFragment.sIsInTransferMode) {
            LeftPaneFragment.sIsInTransferMode = false;
            getLeftPaneFragment().setVisible(false);
            clearAddFragment(getSectionsFragment());
            return;
        }

        // Falls through afterwards, so the base back handling still runs.
        if(mRightPaneFragment instanceof EditGroupFragment) {

            getLeftPaneFragment().setVisible(true);
        }

        // Opens a new orders screen in place of popping back.
        if(mRightPaneFragment instanceof NextFunctionsFragment) {

            PexesoActivity.getRunningInstance().addClearFragment(new OrdersFragment());
            return;
        }


        super.onBackPressed();
    }

    public boolean isDialogVisible() {
        boolean result = false;
        // Returns false instead of throwing when mDialogView has not been set.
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

    public static void setRasterChanged(boolean rasterChanged) {
        // Setting true also marks a reload as required; setting false never clears that mark.
        if (rasterChanged) sReloadRequired = true;
        PexesoActivity.sRasterChanged = rasterChanged;
    }

    public static void setChangeColorSchemaRequired(boolean changeColorSchemaRequired) {
        // Same rule as setRasterChanged: true marks a reload, false leaves it as it was.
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

    public static void setReloadRequired() {
        sReloadRequired = true;
    }

    private static boolean sRasterChanged;
    private static boolean sReloadRequired;
    private static boolean sChangeColorSchemaRequired;
    public static boolean editUI = false;
    private static boolean swipe = false;
    public static boolean runJac = false;

    public boolean canClick = true;
    private Animator mZoomAnimationForDialog;

    @Override
    public void onCacheEvent(CacheEvent e) {
        switch (e) {
            case BILL_CHANGED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PexesoBaseFragment fragment = (PexesoBaseFragment) mRightPaneFragment;

                        Integer data = (Integer) e.getData();
                        // The left pane is re-rendered only while the orders screen shows the bill
                        // that changed.
                        if (data != null && mRightPaneFragment instanceof OrdersFragment && fragment.getActualBillId() == data) {
                            getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(data));
                        }

                    }
                });
                break;

            case BILL_CREATED:
                if (mRightPaneFragment instanceof SectionFragment) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BillFragment billFragment = ((SectionFragment) mRightPaneFragment).getBillsFragment();
                            // The event data is the new bill's button; its style action carries
                            // the bill id used to find the owning section.
                            int idSectionOwnerOfBill = AppCache.BillHandler.getBill(((PexesoButton) e.getData()).getStyle().getAction().getInt("bill_id")).getSectionID();
                            if (billFragment.getSectionId() == idSectionOwnerOfBill) {
                                PexesoButton pexesoButton = (PexesoButton) e.getData();
                                // A button that already has a parent is not added again, so one
                                // button is never attached twice.
                                if (pexesoButton.getParent() == null) {
                                    billFragment.add(pexesoButton);
                                }
                            }
                            // Redraws even when the bill belongs to another section.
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
                // The loop has no exit, so this thread runs for as long as the process does.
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
            // The system service is taken from the application context, not from this activity.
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

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {

        // Requests are matched by exact class, so a subclass of any of these requests reaches no
        // handler.
        if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
            handleConnectionResponse((Response) response, task, status);
        }
        if (task.getRequest().getClass().equals(GetSomethingNewRequest.class)) {
            handleSomethingNewResponse((Response<GetGenListEntity>) response, task, status);
        }
        // Order, additional-action and pay requests all share the same confirm handling.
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

        // Every task is finished here whatever the handler did, including error responses and
        // request types no branch matched.
        mAPICallManager.finishTask(task);
    }

    private void handleValidEetResponse(Response<EETEntity> response, APICallTask task, ResponseStatus status) {

        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType()+ " / " +  response.getErrorMessage());
        } else {
            if (task.getRequest().getClass().equals(PostValidateEE.class)) {
                EETEntity eetEntity = response.getResponseObject();
                if(eetEntity != null) {
                    // Any error text other than this exact fixed message counts as a failed
                    // validation and shows not_valid.
                    if (!eetEntity.getError().equals("Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat")) {
                        Toast.makeText(App.getContext(), R.string.not_valid, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void handleConfirmRespResponse(Response<PostExportEntity> response, APICallTask task, ResponseStatus status) {
        if (response.isError()) {

            // A 401 asks for a new JAC token; the failed request is not resent here.
            if (status.getStatusCode() == 401) {
                getTokenJAC();
            }
            if (status.getStatusCode() == 429) {
                return;
            }

        } else {

            PostExportEntity postConfirmEntity = response.getResponseObject();

            // On confirmation the buffered entry is deleted before the next one is sent. Each
            // reply sends at most one follow-up, so the buffer drains one entry per round trip. An
            // unconfirmed or failed reply stops the chain.
            if (postConfirmEntity.isProved()) {

                AppStorage.JACResponseHandler.deleteByJacId(postConfirmEntity.getId());
                checkRespons();
            }

        }
    }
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

            // Only a confirmed export removes the stored JAC record; otherwise it stays stored.
            if (postConfirmEntity.isProved()) {

                AppStorage.JACHandler.deletedCon(postConfirmEntity.getId());

            }

        }
    }

    private void checkRespons() {
        // Takes one buffered entry at a time. When the buffer is empty or the device is offline,
        // nothing is sent and the chain ends.
        JACCounterBuffer jacCounterBuffer = AppStorage.JACResponseHandler.getFirstNote();

        if (jacCounterBuffer != null) {
            boolean isOnline = NetworkingUtils.INSTANCE.isOnline();
            if (isOnline) {
                // Replaces the shared static manager each time an entry is sent.
                mAPICallManager = new APICallManager();
                PostConfrmRequest postConfrmRequest = new PostConfrmRequest(jacCounterBuffer.getData());
                mAPICallManager.executeTask(postConfrmRequest, PexesoActivity.getRunningInstance());

            }
        }
    }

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
                        // Ids already marked as handled are skipped, so repeated polls don't store
                        // the same entry twice.
                        if(!AppStorage.JACHandler.isAlreadyHandle(data2.getId())){
                        AppStorage.JACHandler.createOrUpdae(data2);}
                    }
                    // Runs even when the returned list adds nothing new.
                    handleJACFromApi();
                }

        }
    }

    private void handleJACFromApi(){

        // Skipped entirely while runJac is set.
        if(runJac){
            return;
        }else {
            handleJAC();
        }
    }
}
