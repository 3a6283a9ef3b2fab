package cz.fenviren.ecoparkingcz.ui.activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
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
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.PostConfirmEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConfrmRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConnectionRequest;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.changeFragmentEnum;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Core activity of Pexeso app
 *
 */
public class PexesoActivity extends PexesoBaseActivity
        implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback,
        APICallListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick,
        SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization,
        JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick{


    protected static LeftPaneFragment mLeftPaneFragment;
    /**
     * Static and shared by every instance; replaced on each request.
     */
    public static APICallManager mAPICallManager;
    PexesoBaseFragment fragment = null;
    private static boolean reservation = false;
    public static int ID_bill;
    private changeFragmentEnum mTypeChangeFragment = changeFragmentEnum.ADD;
    public static Action action;
    // dialog on JAC
    MaterialDialog dialogik;
    protected Fragment mRightPaneFragment;
    int paymentMethod;

    /**
     * Only request code 223 with RESULT_OK changes the look. The "SOMETHING" extra picks the
     * background, top line colour and PexesoButton mode together.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
                    // Covers 1, a missing extra (which defaults to 1) and any other value, all
                    // giving mode 1.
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
     * Returns true as soon as one active reservation's time lies before now, and false when there
     * are none or the list is null. Each time is a colon-separated string of five integers.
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
                    // The fields go straight into the deprecated Date(year, month, day, hour,
                    // minute, second) constructor. It reads the first as years since 1900 and the
                    // second as a zero-based month, so a second field of 0 means January. Seconds
                    // are always 0.
                    res = new Date(Integer.parseInt(content[0]), Integer.parseInt(content[1]), Integer.parseInt(content[2]), Integer.parseInt(content[3]), Integer.parseInt(content[4]), 0);
                } catch (Exception e) {
                    // A time with fewer than five parts, or a part that is not an integer, skips
                    // that reservation rather than ending the check.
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
     * Sends the connection request only when online. The reply goes to the running instance
     * through APICallListener. When offline a toast is shown and nothing is sent.
     */
    public void getTokenJAC() {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            // Each request replaces the shared static manager.
            mAPICallManager = new APICallManager();
            PostConnectionRequest request = new PostConnectionRequest(PrefUtils.getJacId(), PrefUtils.getJacHash());
            mAPICallManager.executeTask(request, getRunningInstance());
        } else {
            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Binds the customer to the chosen bill and marks the message handled. No confirmation is
     * stored or sent here. dialogik must be set before this callback runs.
     */
    @Override
    public void onItem(Bill bill, AutorizationEntity result, GeneralJACEntity entity, MaterialDialog.Builder builder) {
        dialogik.dismiss();
        dialogik.cancel();
        handleCustomerToTable(result.getName(), result.getSurname(), bill.getBillID(), entity.getId(), result.getGUID(), result.getUrl());
        AppStorage.JACHandler.handled(entity);

        // Runs after the message is marked handled, so that message is already settled when the
        // next step starts.
        handleJAC();
    }

    /**
     * Opens the orders screen for the chosen bill. A bill that is locked in the database is
     * refused with a toast. A bill not found in the database still opens.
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
        // ID_bill, action and PexesoBaseFragment.billAction are static and are set before the
        // fragment is added, so the new screen reads this bill.
        ID_bill = bill.getBillID();
        action = ActionFactory.Account.billDetail(bill);
        PexesoBaseFragment.billAction = action;
        addFragment(fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Sends a positive confirmation carrying the bill JSON for the message last accepted in
     * onAccept(PayJACEntity ...).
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
        // The confirmation is stored as unprocessed before the request is sent, so a record exists
        // whether or not the request completes.
        AppStorage.JACResponseHandler.createOrUpdae(jac);
        mAPICallManager = new APICallManager();
        PostConfrmRequest request = new PostConfrmRequest(confirmEntity);
        mAPICallManager.executeTask(request, getRunningInstance());
    }

    @Override
    public void onAccept(Bill bill, AutorizationEntity result, GeneralJACEntity entity, MaterialDialog dialog) {

        handleCustomerToTable(result.getName(), result.getSurname(), bill.getBillID(), entity.getId(), result.getGUID(), result.getUrl());
        AppStorage.JACHandler.handled(entity);
        handleJAC();
        // Each dialog call has its own try block, so a failure in one still lets the others run.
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
     * Rejects an authorization: stores and sends proved=false for the message, marks it handled,
     * then moves on with handleJAC.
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
     * Confirms a message that needs no other data: stores and sends proved=true, marks it handled,
     * then closes the dialog.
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
     * The stored buffer holds the serialized entity, while the request is built from just the flag
     * and the id.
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
     * Closes the dialog first, then applies a JAC order. A new order gets a fresh bill; otherwise
     * the order goes to the existing one. The confirmation is stored and sent and the message
     * marked handled in both branches.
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


        if (isNew) {
            new Date();
            new SimpleDateFormat("HH:mm");

            // a new order gets its own bill in the first section
            Section SecForJAC = (Section) AppCache.SectionHandler.getAll().get(0);
            Bill newBill = BillFragment.addNewBillButtonStatNew(SecForJAC.getId(), entity.getName(), false, entity.getGUID(), false);
            // The order's table must point at the new bill before handleOrderFromJAC, so the items
            // land on it.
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
            // Re-renders the left pane only when the right pane is the orders screen showing this
            // same bill.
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
            // BILL_CHANGED is an enum constant, so setData changes state shared by every use of
            // that constant.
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
            // Redraws the section only when a bill is found for this id.
            Bill bill = AppStorage.BillHandler.getByJacId(entity.getTable());
            if (bill != null) {
                SectionFragment.redrawNewJAC(bill);
            }
        }
    }

    /**
     * When paymentMethod is 79 this returns at once: no rejection is stored or sent, the message
     * is not marked handled, and the dialog stays open.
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
     * Id of the latest accepted payment message, read by makeBillForJac.
     */
    private int idJacMessage;

    /**
     * Accepts a payment message for the bill whose GUID it carries. If no bill matches, a
     * rejection is stored and sent instead of paying. In both cases the message is marked handled
     * and the dialog closed.
     */
    @Override
    public void onAccept(PayJACEntity entity, GeneralJACEntity generalEntity, MaterialDialog dialog) {
        // Kept so makeBillForJac can confirm this same message later.
        idJacMessage = generalEntity.getId();
        Bill bill = AppStorage.BillHandler.getBillByGUID(entity.getGUID());
        if (bill != null) {
            entity.getFinalPayment();
            BigDecimal tips = entity.getTips();
            BigDecimal sale = entity.getSale();
            // A non-zero sale or tip is added to the bill as an order line before paying. The
            // price list item is chosen by the IDs in PrefUtils, and the amount is skipped if that
            // item is missing.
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
            // The amounts must be on the bill before this call, or the payment would not include
            // them.
            Action tutto = new Action();
            tutto.addToBundle("is_payed_virtual", false);
            tutto.addToBundle("pay_method", paymentMethod);

            BillingUtils.pay(tutto, getRunningInstance(), bill.getBillID());

            PexesoBaseFragment content = (PexesoBaseFragment) this.mRightPaneFragment;
            Integer billIDfromContent = bill.getBillID();
            if ((billIDfromContent != null) && (this.mRightPaneFragment instanceof OrdersFragment) &&
                    (content.getActualBillId() == billIDfromContent.intValue())) {
                getLeftPaneFragment().renderBill(AppCache.BillHandler.getBill(billIDfromContent));
            }


            // With paymentMethod 79 no confirmation is stored or sent here; idJacMessage still
            // holds the message id.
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
                // This request is built from the serialized JSON string rather than the entity.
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
}
