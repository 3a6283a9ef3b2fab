/*
 * Handles callbacks from the blueterm card-payment library during a card transaction. Receipt
 * lines arrive one at a time through ticketLine and are buffered in ticket. ticketFinish then
 * pads, stores and prints them as a card-payment bill, and for result code "C" it ends the payment
 * state and may hand control back to the parking screen. isSignOk asks the user on the UI thread
 * to confirm the customer's signature, and a "no" triggers a reversal through mPOSValuest. Dialogs
 * and toasts are posted through an activity's runOnUiThread.
 */
package cz.fenviren.ecoparkingcz.core.utils.mPOS.Callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterFactory;
import cz.fenviren.ecoparkingcz.core.utils.mPOS.mPOSValuest;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.monetplus.blueterm.PosCallbacks;

import java.util.ArrayList;
import java.util.List;

public class PosCallbackee implements PosCallbacks {
    private static final String TAG = "PosCallbackee";
    /**
     * Static, so every instance shares it; it is set to true when the signature dialog opens and
     * to false by either of its buttons.
     */
    private static boolean continueThread = true; // Variable for managing  threads
    /**
     * Static; holds the signature answer, true after "yes" and false after "no".
     */
    private static boolean respondeThread = true; // Variable for managing  threads
    private static Toast makeText;
    private Activity activity;
    private Context context;
    /**
     * Buffers receipt lines from ticketLine until ticketFinish prints and clears them; setTicket
     * can swap in another list.
     */
    private List<String> ticket = new ArrayList<>();

    public PosCallbackee(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public Boolean ticketLine(String line) {
        // The line is only buffered here; nothing is printed until ticketFinish.
        getTicket().add(line);
        return true;
    }

    @Override
    public void ticketFinish(Character resultCode) {
        // Works on a copy, so clearing the buffer below does not empty the list already handed to
        // the stored bill and the printer.
        List<String> tmpTickets = new ArrayList<>();
        tmpTickets.addAll(getTicket());

        // Adds the preference value minus one blank lines: "4" adds three "\n" entries, while "1"
        // or "0" adds none. A non-numeric value throws NumberFormatException before anything is
        // stored or printed.
        for (int i = 1; i < Integer.parseInt(PrefUtils.getOdsazeniBill()); i++) {
            tmpTickets.add("\n");
        }

        // The bill is stored in the statistics and then printed, whatever the result code.
        BillPrinted billPrinted = new BillPrinted(App.getStr(R.string.payment_by_card_bill), tmpTickets, "---", false);
        AppStorage.BillPrintedHandler.add(billPrinted);
        PrinterFactory.forBills().print(activity, tmpTickets);


        // Empties the buffer so the next transaction's lines start fresh.
        getTicket().clear();

        // Only result code "C" clears the active payment flag; any other code leaves it set.
        if (resultCode.toString().equals("C")) {
            PrefUtils.setPaymentActive(false);

            // When the last-transaction flag is clear, waits one second on the calling thread and
            // then runs finnishCardPayment on the UI thread of the activity held by mPOSValuest.
            // When the flag is set, it is only reset and the parking screen is not called.
            if (!mPOSValuest.isLastTrans()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ParkingActivity.finnishCardPayment();
                    }
                });
            } else {
                mPOSValuest.setLastTrans(false);
            }
        }
        App.logW(TAG, "Call cut on printer");
    }

    /**
     * Progress messages from the library are ignored; progressToast is the separate way to show
     * one.
     */
    @Override
    public void progress(String mstg) {

    }

    /**
     * Shows the line as a short toast, posted to the UI thread of the constructor's activity.
     */
    public void progressToast(final String line) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, line, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public Boolean isSignOk() {
        // The dialog is shown on the running PexesoActivity instance, replacing the activity given
        // to the constructor; the parking screen, where none runs, keeps its own.
        if (PexesoActivity.getRunningInstance() != null) activity = PexesoActivity.getRunningInstance();
        // Marks the signature question as open before the dialog is posted.
        continueThread = true;


        // The dialog cannot be closed by back or by an outside touch, and autoDismiss is off. Each
        // button therefore closes it with dismiss and cancel, each call guarded so that a failure
        // is only printed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (new MaterialDialog.Builder(activity)).title(R.string.signature).content(R.string.signature_matching).positiveText(R.string.yes).autoDismiss(false).cancelable(false).canceledOnTouchOutside(false).negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                respondeThread = true;
                                continueThread = false;
                                try {
                                    materialDialog.dismiss();
                                } catch (Exception e) { e.printStackTrace(); }
                                try {
                                    materialDialog.cancel();
                                } catch (Exception e) { e.printStackTrace(); }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // On "no", records the refusal and asks the terminal to reverse the
                        // transaction before closing.
                        respondeThread = false;
                        continueThread = false;
                        mPOSValuest.getsMPOS().reversal();
                        try {
                            materialDialog.dismiss();
                        } catch (Exception e) { e.printStackTrace(); }
                        try {
                            materialDialog.cancel();
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                }).show();
            }
        });
        // Returns true at once, before the user answers; the answer acts only through the button
        // handlers.
        return true;


    }

    @Override
    public Boolean isConnectivity() {
        // Always reports connectivity as available.
        return true;
    }

    public List<String> getTicket() {
        return ticket;
    }

    public void setTicket(List<String> ticket) {
        this.ticket = ticket;
    }
}
