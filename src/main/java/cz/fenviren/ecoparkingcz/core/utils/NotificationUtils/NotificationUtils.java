/*
 * Posts one status-bar notification with the given title and text, after clearing any
 * notifications shown through the manager kept from the previous call.
 */
package cz.fenviren.ecoparkingcz.core.utils.NotificationUtils;

import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import javax.annotation.Nullable;

public class NotificationUtils {
    public static NotificationManagerCompat mNotificationManager;

    public static void notificationMaker (String title, String text, @Nullable Context context){
        // While no manager has been stored yet, cancelAll throws and the catch only prints the
        // stack trace.
        try{
            mNotificationManager.cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (context == null) {
            context = PexesoActivity.getRunningInstance();
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
        .setSmallIcon(R.drawable.ic_stat_layer_1)
        .setContentTitle(title)
        .setContentText(text);
        mNotificationManager = NotificationManagerCompat.from(context);
        // With the fixed id 2, each later post replaces this one.
        mNotificationManager.notify(2, mBuilder.build());
    }
}
