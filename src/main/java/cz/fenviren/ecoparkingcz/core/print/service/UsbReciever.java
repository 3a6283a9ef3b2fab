/*
 * Broadcast receiver whose `onReceive` ignores every intent it gets; it holds no state.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UsbReciever extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
