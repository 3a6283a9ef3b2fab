package cz.fenviren.ecoparkingcz.ui.activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EmailEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RecommendEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.LicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostZadostLicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RecommendRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.service.gPayments.IabHelper;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.NewConnection;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NextFunctionsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import java.util.Calendar;
import java.util.List;

/**
 * Main screen activity; it handles API results, the reservation date and time flow, USB
 * permission, sounds and the lifecycle of the waiter server and payment terminal. Most of its
 * state is static, so it is shared by every instance.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener, KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {

    public static String TAG = PexesoActivity.class.getSimpleName();
    private static String mName;
    public static int mYear, mMonth, mDay;
    public static int mHour, mMinute;
    /**
     * True while a reservation is being set up: onDateSet consumes it to open the time picker, and
     * the name input sets it again before table selection.
     */
    private static boolean reservation = false;
    private static boolean sReloadRequired = false;
    private static PexesoActivity sInstance;
    public static APICallManager mAPICallManager;
    public NewConnection mWebServer;
    private static PendingIntent mPermissionIntent;
    public static Context context;
    private static ComercialList list;
    IabHelper mHelper;

    /**
     * A toast is shown only when the entity's response is "ok"; any other value is silent.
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
     * Failure on the first EET send, from transport or an error in the entity, marks the print as
     * failed and runs checkEET. On success the record is marked sent by uuid and the fik goes to
     * the printer. A null entity does nothing.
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
     * A positive answer clears the questionnaire flag and ends the whole process with System.exit,
     * so nothing after it runs.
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
     * On a valid licence, stores the licence data and sets each module flag from the extensions
     * list. On an invalid one, turns all four module flags off. A null entity changes nothing.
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
                        // Only modules present in the extensions list are written, so a module
                        // missing from the list keeps its previously stored flags.
                        for (int i = 0; i <= ent.getExtensions().size() - 1; i++)
                        {

                            // Storage keeps its full and trial flags separately, while backup,
                            // unlimited and customers are enabled by either full or trial.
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
                        // Runs after all module flags are written, so the list refresh sees the
                        // new values.
                        setLicenceProfed(true);
                        NextFunctionsFragment.setList2();
                    } else {    //pakliže je licence Not OK
                        // The storage trial flag is not reset here and keeps its last stored
                        // value.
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
     * Re-send path: unlike handleEetResponse, a failure does not call checkEET. An entity error
     * leaves the record unmarked.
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
     * Only PostEET and CdkeyRequest get extra handling. Every failed task is finished on the
     * manager, whatever its request type.
     */
    @Override
    public void onAPICallFail(APICallTask apiCallTask, ResponseStatus responseStatus, Exception e) {
        if (apiCallTask.getRequest().getClass().equals(PostEET.class)) {
            Printer.failEET();
            checkEET();
        }

        if (apiCallTask.getRequest().getClass().equals(CdkeyRequest.class)) {
            Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
            // A failed cdkey request clears the stored cdkey flag.
            PrefUtils.setCdkey(false);
        }
        mAPICallManager.finishTask(apiCallTask);
    }

    /**
     * The PendingIntent and the receiver filter use the same action string, so the permission
     * broadcast reaches mUsbReceiver.
     */
    public void UsbReciever() {
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
        registerReceiver(mUsbReceiver, filter);
    }

    /**
     * Stays null until UsbReciever has run.
     */
    public static PendingIntent getmPermissionIntent() {
        return mPermissionIntent;
    }

    public static void mastny(List<String> str) {
        PexesoActivity pex = new PexesoActivity();
        pex.husty(str);
    }

    /**
     * Launches the customers app only when the customers module, full or trial, is enabled and
     * marked as used. If the launch throws, its store page is opened instead.
     */
    public void husty(List<String> str) {
        if (PrefUtils.getModulCustomers() == true || PrefUtils.getModulCustomersTrial() == true) {
            if (PrefUtils.getCustomersUsed() == true) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("com.ecobit.ecoparking.customers", "com.ecobit.ecoparking.customers.UI.Activity.InstalActivity");
                    intent.setPackage("com.ecobit.ecoparking.customers");
                    intent.setFlags(1048576);
                    // The list is copied into an array because the "items" extra is sent as
                    // String[]; an empty list gives an empty array.
                    String[] strules = new String[str.size()];
                    for (int i = 0; i <= str.size() - 1; i++) {
                        strules[i] = str.get(i);
                    }
                    intent.putExtra("items", strules);
                    context.startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ecobit.ecoparking.customers")));
                }
            }
        }
    }

    /**
     * In transfer mode it returns after resetting the top bar, without logging out. Otherwise it
     * logs out and then hides the dialog before showing the login screen.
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
     * monthOfYear is zero-based, so it is shifted by one; day 5 with monthOfYear 2 gives mMonth 3
     * and the top bar text "5.3." followed by the year.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (reservation) {
            // Cleared first so the picked date is not taken as a second reservation start; onInput
            // sets it again.
            reservation = false;
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            Calendar now = Calendar.getInstance();
            // The time picker opens at the current hour and minute in 24-hour mode.
            TimePickerDialog tpd = TimePickerDialog.newInstance(
                    PexesoActivity.this,
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    true
            );
            tpd.setThemeDark(false);
            tpd.vibrate(false);
            // The picker stays open across a pause, so the reservation flow survives it.
            tpd.dismissOnPause(false);
            tpd.setAccentColor(Color.parseColor("#261CA8"));
            tpd.show(getSupportFragmentManager(), "TimePicker");
        } else {
            setTopBarDate(dayOfMonth + "." + (monthOfYear + 1) + "." + year);
        }
    }

    /**
     * Stores the picked time, then asks for the reservation name. Confirming a name sets transfer
     * mode and opens the sections so a table can be chosen. Cancelling the dialog leaves the
     * reservation flag false.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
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

    /**
     * Only active, not yet past reservations with a non-empty time are checked, and a reservation
     * is saved only when it becomes past.
     */
    private void checkOfReservation(int id) {
        List<Reservation> reservations = AppStorage.ReservationHandler.getReservationByBillIdActive(id);
        if (reservations != null && !reservations.isEmpty()) {
            for (Reservation res : reservations) {
                if (!res.isPast() && res.getTime()!=null && !res.getTime().isEmpty()) {
                    String[] data = res.getTime().split(":");

                    // Times that do not split on ':' into exactly five parts are skipped. A
                    // non-numeric part throws NumberFormatException out of this method.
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
     * The waiter server is created and started on every resume while it is enabled; a non-numeric
     * port preference throws here.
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
        // Set before the reload check, so it points at this instance even if it is about to
        // finish.
        sInstance = this;

        if (sReloadRequired) {
            // Coordinates are reset only when the raster changed, and the raster flag is cleared
            // with them.
            if (isRasterChanged()) {
                AppStorage.ScreenConfigHandler.resetCoords();
                setRasterChanged(false);
            }
            // Cleared before the restart so the new instance does not reload again.
            sReloadRequired = false;
            cz.fenviren.ecoparkingcz.ui.base.BaseActivity.startPexesoActivity(this);
            // Finishing right after starting the new instance leaves only the reloaded one on the
            // stack.
            finish();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dispose can throw while an asynchronous operation is in progress. The exception is only
        // printed, and the helper is dropped in either case.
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

        // Any exception from CloneButtonProperties during destroy is swallowed.
        try {
            CloneButtonProperties();
        } catch (Exception e) {

        }



    }

    /**
     * Plays the sound on a separate thread; the player is reset and released when playback
     * completes. A failed create returns null, and the resulting exception is silently ignored.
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
     * Same pattern as makeSoundJAC with the general sound resource.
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
     * Stops the waiter server started in onResume under the same preference.
     */
    @Override
    public void onPause() {
        if (PrefUtils.isMWaiterUsed() == true) {
            mWebServer.stop();
        }
        try {
            // Catches Error as well as Exception, so a failure while dismissing progress cannot
            // stop the pause.
            dismistakeProgress();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        super.onPause();
        Log.d(TAG, "unbinding from services...");
        // The payment terminal is turned off after super.onPause.
        handlePaymentTerminalOff();
    }


}
