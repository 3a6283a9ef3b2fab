package cz.fenviren.ecoparkingcz.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shared state that the main screen, the bill and the printouts read while a customer is chosen
 * for the current bill, and the queue of incoming phone calls.
 *
 * Customers: the lists are parallel, index i of each describes the same customer (id, name,
 * note, discount, address, phone, card). pos is the index of the customer applied to the bill
 * (-1 for none) and active tells whether that customer is in use.
 *
 * Calls: as a receiver of the phone-state broadcast this class queues the number of every
 * ringing call in calls (newest last) and shows the main screen's call button, which takes the
 * calls from the queue one tap at a time.
 */
public class IntentUtils extends BroadcastReceiver {

    public static List<Integer> idzakaznik = new ArrayList<>();
    public static List<String> zakaznik_name = new ArrayList<>();
    public static List<String> zakaznik_note = new ArrayList<>();
    public static List<String> zakaznik_sale = new ArrayList<>();
    public static List<String> zakaznik_adress = new ArrayList<>();
    public static List<String> zakaznik_phone = new ArrayList<>();
    public static List<String> zakaznik_card = new ArrayList<>();

    public static int pos = -1;
    public static boolean active = false;

    /**
     * Numbers of incoming calls not handled yet, oldest first. Filled on the broadcast thread and
     * emptied on the UI thread, hence synchronized.
     */
    public static List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Handles TelephonyManager.ACTION_PHONE_STATE_CHANGED: a ringing call with a known number is
     * queued, and the running main screen shows its call button.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state) || number == null || number.trim().isEmpty()) {
            return;
        }
        calls.add(number.trim());

        final PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PexesoActivity.callsVisibility(true);
                    } catch (Exception ignored) {
                        // The screen is not set up (yet); the call stays queued.
                    }
                }
            });
        }
    }
}
