package cz.fenviren.ecoparkingcz.ui.activity;

import android.view.KeyEvent;
import android.widget.Toast;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.client.FTP.FTPUpload;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.File.CSVUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Main shift screen. It receives cache events, API call results, date and time picks, bill and
 * message list clicks, billing purchase updates and the callbacks of the JAC dialogs.
 */
public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener,
        KeyEvent.Callback,
        APICallListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        BillsAdapter.OnItemClick,
        SubBillsAdapter.OnItemClick,
        PurchasesUpdatedListener,
        JACAutorizationDialog.JACAutorization,
        JACWaiterCallDialog.JACWaiterCall,
        JACOrderDialog.JACOrder,
        JACPayDialog.JACPay,
        JACMessageAdapter.OnItemClick {
    public static APICallManager mAPICallManager;
    /**
     * Id of the last work shift, set on the UI thread just before printShift is started on a
     * background thread.
     */
    public static int sShiftId = 0;

    /**
     * The airport export always starts first, even when the shift cannot be closed. Closing goes
     * ahead when every bill of the current shift is paid, or when forced ending is enabled. Both
     * paths run the same steps: shift report email, terminal balancing, customer CSV export with
     * deletion of all items, then ending the shift and action 17.
     */
    private void endShift(){
            if (PrefUtils.isAirport()) {
            makeExportForAirport();
        }
        // With unpaid bills the shift only closes through the forced branch below.
        if (BillingUtils.everyBillIsPaidInCurrentWorkShift2()) {
            // denni uzaverka
            if (PrefUtils.getSendEmailStat()){
                WorkShift workShift = null;

                // An exception from getLast counts the same as having no shift, so no report is
                // sent.
                try {
                    workShift = AppStorage.WorkShiftHandler.getLast();
                }
                catch (Exception ex){}
                if (workShift != null) {
                    sShiftId = workShift.getId();
                    // printShift checks connectivity and sends a request, so it runs off the UI
                    // thread.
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
                // Only the "Ingenico" terminal type is balanced; any other type does nothing here.
                switch (PrefUtils.getTypePaymentTerminal()) {
                    case "Ingenico":
                        mPOSValuest.getsMPOS().ballancing();
                        break;
                }
            }
            //exportovani do csv a odeslani na ftp pro fakturacni ucely
            if (PrefUtils.isModulFakturace()) {
                String csv = CSVUtils.handleCustomersToCSV(AppStorage.getZakaznikList());


                SimpleDateFormat s = new SimpleDateFormat("yyMMddhhmm");
                AppStorage.WorkShiftHandler.getLast();

                File fileDir = android.os.Environment.getExternalStorageDirectory();
                File dir = new File(fileDir.getPath() + "/zakazniciExport");
                if (!dir.exists()) {
                    try {
                        dir.mkdir();
                    } catch (Exception ex) {
                    }
                }

                // The name is ten digits from the pattern plus ".csv", so two exports within the
                // same minute share one name. FileOutputStream then replaces the earlier file.
                String nazev = s.format(new Date()) + ".csv";
                File file = new File(dir, nazev);

                try {
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    // Any failure while writing or uploading is caught here, and the item deletion
                    // after this block still runs.
                    OutputStream fout = new FileOutputStream(file);
                    fout.write(csv.getBytes(StandardCharsets.UTF_8));
                    fout.close();
                    // The upload starts only after the stream is closed, so the whole CSV is on
                    // disk.
                    new FTPUpload().upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), nazev, file);
                }
                catch (Exception ex){}
                /* vymazani vsech dat */
                AppStorage.deleteAllItem();
            }

            // The shift is ended only after the report, balancing and export steps have been
            // started.
            AppStorage.WorkShiftHandler.endShift();
            processAction(new Action(17));
        } else {
            // This branch repeats the paid-shift steps, so changes to one branch usually belong in
            // both.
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
                    SimpleDateFormat s = new SimpleDateFormat("yyMMddhhmm");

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
                        OutputStream fout = new FileOutputStream(file);
                        fout.write(csv.getBytes(StandardCharsets.UTF_8));
                        fout.close();
                        new FTPUpload().upload(PrefUtils.getFtpServerF(), PrefUtils.getFtpUserF(), PrefUtils.getFtpPasswordF(), nazev, file);
                    }
                    catch (Exception ex){}
                    /* vymazani vsech dat */
                    AppStorage.deleteAllItem();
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
     * The upload name is "yyyyMMdd_<partner code>_<epoch millis>" with "_<identification>"
     * appended when that is set. The millis keep names unique between runs. The local file is
     * deleted only when the upload returns without an exception. On failure it stays on disk and a
     * failure toast is shown.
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
                    // "FTPS" uses uloadFile; every other type, including unknown ones, uses plain
                    // upload.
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

                    // Toasts must be posted back to the UI thread from this worker thread.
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
     * Does nothing while offline. The last-send time is stored when the request is handed to the
     * manager, before any response arrives. Results come back through this activity as
     * APICallListener.
     */
    private void printShift(){
        if(NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
            String now = sdf.format(new Date());

            PostEmailRequest request;
            if (PrefUtils.isEetUse()){
                // With EET enabled, the subject also carries the counter label and the EET
                // register value.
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
     * The caller's date goes into the request, but the stored last-send time is always the current
     * time.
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
     * Keeps a running average of the interval between clicks: new = (old + interval) / 2. For
     * example, old 1000 ms and interval 3000 ms give 2000 ms, and 1000 + 1501 gives 1250 because
     * integer division truncates.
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
                    // Longer gaps leave the average unchanged, but the last click time and the
                    // click count are still updated below.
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
}
