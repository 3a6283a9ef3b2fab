package cz.fenviren.ecoparkingcz.ui.activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PayProgresentity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.PostConfirmEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConfrmRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConnectionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.JACCounterBuffer;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.utils.NotificationUtils.NotificationUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Hosts the JAC event handling. Incoming events become bill changes, notifications, confirmation
 * dialogs and confirmation requests sent back to the server.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
    KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick,
    SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall,
    JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {

  private static ComercialList list;
  public static APICallManager mAPICallManager;
  public static String TAG = PexesoActivity.class.getSimpleName();
  /**
   * Shared across instances. Set when handleJAC starts and cleared once no event is left to
   * process or a pay payload fails to parse.
   */
  public static boolean runJac = false;
  Bill billJac;
  MaterialDialog dialogik;
  protected Fragment mRightPaneFragment;
  int paymentMethod;
  /**
   * Internal codes for the JAC type strings matched in handleJAC. They only serve as switch
   * labels.
   */
  private final int ACTION_UNAUTHORIZATION = 0;
  private final int ACTION_AUTHORIZATION = 1;
  private final int ACTION_WAITERCALL = 2;
  private final int ACTION_PAYPROGRESS = 3;
  private final int ACTION_ORDER = 4;
  private final int ACTION_PAY = 5;


  /**
   * Takes one pending JAC event from storage, acts on it by type, and replies with a
   * PostConfirmEntity. It only continues to the next event when the event was fully resolved
   * without a dialog. It does nothing when no user is logged in. runJac is true while the drain is
   * running.
   */
  public void handleJAC() {
      if (PrefUtils.getLoggedUser() == null) {
          return;
      }
      GeneralJACEntity geJ;
      runJac = true;
      geJ = AppStorage.JACHandler.getMeOneHandle();

      if (this.mRightPaneFragment instanceof NextFunctionsFragment) {
          NextFunctionsFragment NF = (NextFunctionsFragment) this.mRightPaneFragment;
          NF.setJacHistory();
      }


      // Events are only processed while the right pane is a SectionFragment. Otherwise runJac
      // drops to false and the events stay pending for a later call.
      if (geJ != null && this.mRightPaneFragment instanceof SectionFragment) {
              String text;
              String text2 = "";
              // Silent types are excluded here. Authorization plays its sound later, and only when
              // a dialog is actually shown.
              if (!geJ.getType().equals("authorization") && !geJ.getType().equals("unauthorization")  && !geJ.getType().equals("payProgress")) {
                  makeSoundJAC();
              }

              // Any type string not listed leaves tip at -1, so no case runs: the event is neither
              // marked handled nor is runJac reset, and runJac stays true.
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

              switch (tip) {
                  case ACTION_UNAUTHORIZATION:
                  {
                      AutorizationEntity roj = (new Gson()).fromJson(geJ.getDetail(), AutorizationEntity.class);
                      Bill bill = AppStorage.BillHandler.getBillByGUID(roj.getGUID());
                      if (bill != null) {
                          // Closing a bill is recorded by setting dateClosed to the current time.
                          bill.setDateClosed(new Date());
                          AppStorage.BillHandler.update(bill);
                          MyCache.reloadBill(bill.getIdEnclosedBill());
                          text = App.getStr(R.string.unauthorization);
                          text2 = App.getStr(R.string.unauthorization_body) + " " + bill.getName();
                          // The reply here is proved true. When no bill matches the GUID, the same
                          // reply is sent with proved false.
                          NotificationUtils.notificationMaker(text, text2, null);

                          PostConfirmEntity postConfirmEntity = new PostConfirmEntity();
                          postConfirmEntity.setProved(true);
                          postConfirmEntity.setId(geJ.getId());

                          Gson json = new Gson();
                          JACCounterBuffer JACCB = new JACCounterBuffer();
                          JACCB.setData(json.toJson(postConfirmEntity));
                          JACCB.setIdDb(geJ.getId());
                          JACCB.setProcessed(false);
                          // The confirmation is stored as unprocessed, keyed by the event id,
                          // before the request is sent. A local record of the reply therefore
                          // exists even if the request fails.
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
                      // The event is marked handled before the recursive call so the next call can
                      // pick up another pending event. If the same event came back, this would
                      // recurse without end. Recursion depth grows by one per event drained in a
                      // row.
                      AppStorage.JACHandler.handled(geJ);
                      handleJAC();
                      break;
                  }
                  case ACTION_AUTHORIZATION:
                  {
                      AutorizationEntity roj = new Gson().fromJson(geJ.getDetail(), AutorizationEntity.class);
                      Bill bill = AppStorage.BillHandler.getBillByGUID(roj.getGUID());
                      Bill bill2 = AppStorage.BillHandler.getByJacId(roj.getTable());
                      // A bill with this GUID already exists, so the request is answered as not
                      // proved and no dialog is shown.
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
                          // This branch neither marks the event handled nor recurses, so draining
                          // stops here while the dialog is open.
                          makeSoundJAC();
                          getRunningInstance().runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // bill2 is the bill at the requested table and may be null when
                                  // no bill matches that JAC table id.
                                  JACAutorizationDialog buttonsDialog = JACAutorizationDialog.newInstance(geJ, roj, bill2);
                                  buttonsDialog.show(getSupportFragmentManager(), JACAutorizationDialog.TAG);
                              }
                          });
                      }
                      break;
                  }
                  case ACTION_WAITERCALL:
                  {
                      final WaiterCallEntity WCE = (new Gson()).fromJson(geJ.getDetail(), WaiterCallEntity.class);
                      billJac = AppStorage.BillHandler.getByJacId(WCE.getTable());
                      // Without a bill for the table, the call is confirmed as proved and skipped
                      // without any dialog.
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
                      OrderJACEntity roj2 = (new Gson()).fromJson(geJ.getDetail(), OrderJACEntity.class);
                      Bill bill = AppStorage.BillHandler.getByJacId(roj2.getTable());
                      // Delivery events open the order dialog with no bill attached.
                      if (roj2.isDeliver()) {
                          text = App.getStr(R.string.order_deliver);
                          text2 = "SOme";
                          NotificationUtils.notificationMaker(text, text2, null);
                          JACOrderDialog buttonsDialog = new JACOrderDialog();
                          buttonsDialog = buttonsDialog.newInstance(geJ, roj2, null);
                          buttonsDialog.show(getSupportFragmentManager(), JACOrderDialog.TAG);
                      } else {
                          // The bill is looked up by JAC table id first. If none matches, it falls
                          // back to the GUID and uses that bill's enclosing bill, the table
                          // itself.
                          Bill bill3 = AppStorage.BillHandler.getByJacId(roj2.getTable());
                          if (bill3 == null) {
                              bill3 = AppStorage.BillHandler.getBillByGUID(roj2.getGUID());
                              if(bill3!=null) {
                                  bill3 = AppStorage.BillHandler.getBill(bill3.getIdEnclosedBill());
                              }
                          }

                          if (bill3 != null) {
                              // A toTable of -1 means the order is not moved to another table.
                              // Otherwise both table names appear in the text. If either bill is
                              // missing, the notification title is an empty string.
                              if (roj2.getToTable()==-1) {
                                  text = App.getStr(R.string.order_from) + " " + bill3.getName();
                              } else {
                                  Bill bill2 = AppStorage.BillHandler.getByJacId(roj2.getToTable());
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
                          // Order events are not marked handled here and the drain stops, as in
                          // the other dialog branches.
                          JACOrderDialog buttonsDialog = new JACOrderDialog();
                          buttonsDialog = buttonsDialog.newInstance(geJ, roj2, bill3);
                          buttonsDialog.show(getSupportFragmentManager(), JACOrderDialog.TAG);
                      }
                      break;
                  }
                  case ACTION_PAY:
                  {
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
                      // The GUID identifies a sub-bill. The dialog and notification use its
                      // enclosing table bill.
                      Bill eeBill = AppStorage.BillHandler.getBillByGUID(payJACEntity.getGUID());
                      Bill fdgggg = null;
                      if (eeBill != null) {
                          fdgggg = AppStorage.BillHandler.getBill(eeBill.getIdEnclosedBill());
                      }
                      if (fdgggg != null) {
                          if (paymentMethod == 23) {
                              text2 = App.getStr(R.string.customer_want_paid_by_card) + " " + fdgggg.getName();
                          } else if (paymentMethod == 24) {
                              text2 = App.getStr(R.string.customer_want_paid) + " " + fdgggg.getName();
                          } else {
                              text2 = App.getStr(R.string.customer_paid) + " " + fdgggg.getName();
                          }
                          text = App.getStr(R.string.pay_customer);
                          NotificationUtils.notificationMaker(text, text2, null);

                          JACPayDialog buttonsDialog = JACPayDialog.newInstance(geJ, payJACEntity, fdgggg);
                          buttonsDialog.show(getSupportFragmentManager(), JACPayDialog.TAG);
                      } else {
                          // Unlike the other branches, the event is marked handled before the
                          // reply is built. The reply is sent through the (proved, id) constructor
                          // with proved false.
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
                      PayProgresentity payProgresentity = null;
                      try {
                          Gson json = new Gson();
                          payProgresentity = json.fromJson(geJ.getDetail(), PayProgresentity.class);
                          Bill bill = AppStorage.BillHandler.getByJacId(payProgresentity.getTable());
                          // Locks or unlocks the sub-bills of this GUID according to isLock before
                          // the cached bill is reloaded.
                          AppStorage.BillHandler.getSubBillsUnlocked(payProgresentity.getGUID(), payProgresentity.isLock());
                          if (bill != null) {
                              MyCache.reloadBill(bill.getBillID());

                          } else {
                              // With no local bill for the table, the JAC table id itself is
                              // passed as the bill id to reload.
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

  /**
   * Offers the permanent bills as table choices for an authorization. When the storage returns
   * null, no dialog is built or shown.
   */
  private void billChooser(final AutorizationEntity roj, final GeneralJACEntity geJ) {
    MaterialDialog.Builder builder;
     builder = new MaterialDialog.Builder(getRunningInstance());

     List<Bill> bills = AppStorage.BillHandler.allPernamentBills();

    if(bills!=null) {
        BillsAdapter billsAdapter = new BillsAdapter(bills,roj,geJ,builder);

        builder.title(R.string.choose_table).adapter(billsAdapter, new LinearLayoutManager(getRunningInstance()));

        dialogik = builder.build();
        dialogik.show();
    }

  }


  /**
   * Same persist-then-send sequence as in handleJAC, but the reply also carries the table. Callers
   * pass the table's JAC id.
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
   * Creates a new open sub-bill named after the customer under the given table. It then confirms
   * the authorization and refreshes the cache and section view.
   */
  public void handleCustomerToTable(String first, String last, int table, int jacId, String GUID, String url) {
    Bill newBill = new Bill();
    newBill.setConfirmedMoney(new BigDecimal(0));
    // A new bill gets Date(0) as its closed date. Unauthorization later replaces it with the
    // current time.
    newBill.setDateClosed(new Date(0));
    newBill.setDateCreated(new Date());
    newBill.setGUID(String.valueOf(GUID));
    newBill.setIdEnclosedBill(table);
    newBill.setParked(false);
    newBill.setPermanent(false);
    newBill.setPrint(true);
    newBill.setUrl(url);
    newBill.setName(first + " " + last);
    // The table bill must exist: its JAC id is read below without a null check.
    Bill actuale = AppStorage.BillHandler.getBill(table);
    // The left pane is only re-rendered when the affected table is the one currently open in an
    // OrdersFragment.
    if (this.mRightPaneFragment instanceof OrdersFragment && ((PexesoBaseFragment)this.mRightPaneFragment).getActualBillId() == table) {

      Bill selected = AppCache.BillHandler.getBill(table);
      this.getLeftPaneFragment().renderBill(selected);
    }
    AppStorage.BillHandler.create(newBill);
    // The server is answered with the table's JAC id, not the local table id passed in.
    apiAutorization(true, jacId, actuale.getJacID());

    MyCache.reloadSubBills();
    SectionFragment.redrawNew(table);
  }

  /**
   * Handles the reply to a connection request. On an error the message is shown as a toast.
   */
  private void handleConnectionResponse(Response<PostConnectionEntity> response, APICallTask task, ResponseStatus status) {
    if (response.isError()) {
      App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
      Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
    } else {
      App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());

      if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
        PostConnectionEntity e = response.getResponseObject();
        // A proved connection stores the token flag and immediately asks the server for new
        // events. A refused one only shows the server's message.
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
   * Handles a CD key check. Any error, or a negative result, clears the stored CD key flag.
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

          // A valid key starts InstallActivity from the SettingsOldActivity context.
          SettingsOldActivity.getContext().startActivity(new Intent(getRunningInstance(), InstallActivity.class));
        } else {
          PrefUtils.setCdkey(false);
          Toast.makeText(App.getContext(), R.string.wrong_cdkey, Toast.LENGTH_LONG).show();
        }

      }
    }
  }
}
