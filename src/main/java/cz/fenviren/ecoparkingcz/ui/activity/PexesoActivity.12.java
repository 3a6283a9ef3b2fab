package cz.fenviren.ecoparkingcz.ui.activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.ComercialList;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.GetSomethingNewRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostValidateEE;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RePostEET;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.Varifone;
import cz.fenviren.ecoparkingcz.core.print.service.BluetoothPrinterService;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.KeyStoreMaker;
import cz.fenviren.ecoparkingcz.core.utils.IntentUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.BillsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACMessageAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.SubBillsAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACOrderDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACPayDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACWaiterCallDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.PayFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PexesoActivity extends PexesoBaseActivity implements CacheCallbacks.AppCacheEventListener
        , KeyEvent.Callback, APICallListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, BillsAdapter.OnItemClick, SubBillsAdapter.OnItemClick, PurchasesUpdatedListener, JACAutorizationDialog.JACAutorization, JACWaiterCallDialog.JACWaiterCall, JACOrderDialog.JACOrder, JACPayDialog.JACPay, JACMessageAdapter.OnItemClick {
    public static TextView mDummyTextRightPanel;
    public static String TAG = PexesoActivity.class.getSimpleName();
    public static APICallManager mAPICallManager;
    public static Action action;
    public static boolean killProgres = false;
    private static PexesoActivity sInstance;
    private static ComercialList list;
    private static Thread JAC;
    private static MaterialDialog matt;
    public MaterialDialog materialDialog;
    Thread eetChecker = null;
    List<Eet> eet;
    int billId;
    MaterialDialog paymentDialog = null;

    @Override
    public void onUserMessageClick(String message, Bill bill, MaterialDialog dialog) {

        mDummyTextRightPanel.setVisibility(View.GONE);
        BillingUtils.sendMessageJAC(bill, null, message);


        // Each close step has its own try so that a failure in one, for example materialDialog
        // being null, does not skip the rest.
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
     * At most one poller runs, because a live thread makes this return early. The loop never ends,
     * and an interrupt only cuts one wait short. The first request goes out only after a full
     * interval.
     */
    private static void JACAsker() {
        if (JAC != null && JAC.isAlive())
            return;

        JAC = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // The interval is stored in seconds, so a value of 10 gives a wait of
                        // 10000 ms.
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
     * The progress dialog is indeterminate and cannot be cancelled by the user. It stays open
     * until dismistakeProgress runs.
     */
    public static void makeProgress2() {
        getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // This runs on the UI thread, where runOnUiThread executes at once, so the
                // previous progress dialog is closed before matt is pointed at the new one.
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

                                // OK only closes the dialog once killProgres is true. Until then
                                // matt keeps this dialog so that dismistakeProgress can still
                                // close it.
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

                                // The flag is cleared after re-initialising storage and caches, so
                                // a later dismiss does not run the initialisation again.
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
     * This may be called from any thread. The empty catch also covers matt being null when no
     * progress dialog has been shown yet.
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
     * Safe to call from any thread, because the toast is posted to the UI thread.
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
     * finishPayment runs only when dialog is false.
     */
    public void finishPayment(boolean dialog) {
        if (dialog == false)
            finishPayment();
    }

    /**
     * The remaining sum of billId decides the path. In split mode with money still left, the user
     * is asked whether to continue. Otherwise the active customer selection is dropped right away.
     */
    public void finishPayment() {
        dismistakeProgress();
        BigDecimal bar = BillingUtils.sumOfBill(billId);

        // compareTo is used rather than equals so a remaining sum written with a different scale
        // still counts as paid: new BigDecimal("0.00").equals(BigDecimal.ZERO) is false, while
        // compareTo returns 0.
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
                                    // The current screen is left first, then the actual bill is
                                    // rendered again before a new PayFragment is added.
                                    onBackPressed();
                                    getLeftPaneFragment().renderBill(PexesoBaseFragment.getmActualBill());
                                    addFragment(new PayFragment(), PayFragment.TAG);
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    // Declining further payment drops the active customer just as
                                    // a fully paid bill does.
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
                        // customer stays selected. The same index is removed from all six lists to
                        // keep them parallel.
                        int removedPos = IntentUtils.pos;
                        IntentUtils.pos = -1;
                        IntentUtils.idzakaznik.remove(removedPos);
                        IntentUtils.zakaznik_name.remove(removedPos);
                        IntentUtils.zakaznik_sale.remove(removedPos);
                        IntentUtils.zakaznik_note.remove(removedPos);
                        IntentUtils.zakaznik_adress.remove(removedPos);
                        IntentUtils.zakaznik_phone.remove(removedPos);
                    } catch (Exception e) {
                    }
                }
        }

    }

    /**
     * Only one checker thread runs at a time, and none starts while auto-resend is off. The loop
     * ends only when storage returns no unsent record, so a record that never gets marked as sent
     * is retried every round.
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
     * When offline nothing is sent. The record stays unsent and the checker picks it up again on
     * its next round. Replies come back to this activity as the APICallListener.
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
     * The field is nulled so that a second call does nothing.
     */
    public void cancelPaymentDialog() {
        if (paymentDialog != null) {
            paymentDialog.cancel();
            paymentDialog = null;
        }

    }

    /**
     * Java matches case labels regardless of where default is written, so the card branch below
     * still runs for its type. Every other type goes to default.
     */
    private void handlePayment(BigDecimal price) {
        switch (PrefUtils.getTypePaymentTerminal()) {
            default:
                // The price is sent to the terminal before the user is asked to confirm. Only a
                // positive answer records the payment through finnishPayment.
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

            case "Ingenico":
                // Card payment needs Bluetooth. Without it, only a toast is shown and any progress
                // dialog is closed.
                if (BluetoothPrinterService.isBt()) {

                    // The line number is passed both as a number and as its string form.
                    mPOSValuest.getsMPOS().payByCard(price, PrefUtils.getNumberLine(), String.valueOf(PrefUtils.getNumberLine()));
                    // No button text is set, so this dialog shows no buttons. Because it is not
                    // cancelable, it stays open until closed through mPOSValuest.dialogPayment.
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
     * The payment is recorded before the store dialog check. When bill printing is on,
     * finishPayment is not called from here.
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
     * The export runs off the UI thread, and the toast is posted back to it.
     */
    class export extends Thread {

        @Override
        public void run() {
            try {
                ExportUtils.exportDB(PrefUtils.getExportDestination());
            } catch (Exception e) {
            }
            try {
                getRunningInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getRunningInstance(), R.string.backup_done, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception | Error e) {
            }
            super.run();
        }
    }

    /**
     * Nothing is sent if no keystore can be built from the stored certificate path and password.
     */
    private void validate() {
        if (KeyStoreMaker.init(PrefUtils.getEetWay(), PrefUtils.getEetPassword()) == null) {
            Toast.makeText(App.getContext(), R.string.wrong_certifi, Toast.LENGTH_LONG).show();
            return;
        }

        Eet call = new Eet();
        call.setUUID(UUID.randomUUID().toString());
        // Locale.US keeps the digits ASCII whatever the device language is. ZZZZZ writes the zone
        // offset with a colon, such as +01:00.
        call.setDateSended(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).format(new Date()));
        call.setOdeslano(false);
        call.setCanonizovano(false);
        // The check record carries a total of 1.0 with a zero-rate VAT base of 1.0.
        call.setTotal(1.0);
        call.setVat0base(1.0);
        call = new EET().makeSoapValidate(call);

        // When offline the check is skipped without any message to the user.
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            PostValidateEE postValidateEE = new PostValidateEE(call.getEnvelope(), 30000);     //30s
            mAPICallManager.executeTask(postValidateEE, getRunningInstance());
        }
    }

    private void changeJacTable(Bill oldBill, Bill ret) {
        // The bill found through oldBill's enclosed id is updated and redrawn only if it exists.
        // ret is always redrawn.
        Bill old = AppStorage.BillHandler.getBill(oldBill.getIdEnclosedBill());
        if (old != null) {
            BillingUtils.changeTableJac(oldBill, old, ret);
            SectionFragment.redrawNew(old);
        }
        SectionFragment.redrawNew(ret);
    }

}
