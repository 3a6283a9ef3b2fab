/*
 * Static helpers that open PexesoActivity at the top of a task with the NEW_TASK, CLEAR_TOP and
 * NO_ANIMATION flags, then finish the calling activity so that back does not return to it. The
 * startPexesoActivity overloads delegate to the matching startActivityOnTop overload.
 * startPexesoActivityInstal serves the install flow. It keeps the caller and the built intent in
 * the static fields activity and pendingIntent so that its retry Runnable can reuse them, and it
 * resets activity to null after each finish.
 */
package cz.fenviren.ecoparkingcz.ui.base;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Shared between the first attempt in startPexesoActivityInstal and its retry Runnable, which
     * reads and rebuilds it. Each attempt sets it to null before building a new intent.
     */
    static Intent pendingIntent = null;
    /**
     * Holds the caller from the moment it is stored until it is finished, then goes back to null.
     * In the retry, a non-null value means the first attempt failed after storing the caller but
     * before clearing it.
     */
    static FragmentActivity activity = null;

    public static void startPexesoActivity(FragmentActivity activity) {
        startActivityOnTop(activity, PexesoActivity.class);
    }

    /**
     * Starts PexesoActivity with request code 32, then finishes the caller. A null caller is
     * replaced by the running InstallActivity. If anything in the outer try throws, the whole sequence
     * is retried on the UI thread of InstallActivity.getContext().
     */
    public static void startPexesoActivityInstal(FragmentActivity activity) {
        try {
            if (activity == null) {
                activity = (InstallActivity) InstallActivity.getContext();
            }
            BaseActivity.activity = activity;
            pendingIntent = null;
            try {
                pendingIntent = new Intent(activity, PexesoActivity.class);
            }catch (Exception e){
                pendingIntent = new Intent(new InstallActivity(), PexesoActivity.class);
                App.log("INSTAL 1: " + e.toString());
            }
            pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                activity.startActivityForResult(pendingIntent, 32);
            }catch (Exception e){
                new InstallActivity().startActivityForResult(pendingIntent, 32);
                App.log("INSTAL 2: " + e.toString());
            }
            // Finishing only after the start call means PexesoActivity replaces the caller instead
            // of stacking above it.
            activity.finish();
            BaseActivity.activity = null;
        } catch (Exception e) {
            App.log("INSTAL 5: " + e.toString());
            ((InstallActivity) InstallActivity.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // If the first attempt never stored a caller, a newly constructed InstallActivity
                // instance is used as the context.
                if (BaseActivity.activity==null)
                    BaseActivity.activity = new InstallActivity();
                pendingIntent = null;
                try {
                    pendingIntent = new Intent(BaseActivity.activity, PexesoActivity.class);
                }catch (Exception e){
                    try {
                        pendingIntent = new Intent(new InstallActivity(), PexesoActivity.class);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        // When neither intent can be built, the process exits with status 0 rather
                        // than reaching setFlags with a null intent.
                        System.exit(0);
                    }
                    App.log("INSTAL 3: " + e.toString());
                }
                pendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
                    BaseActivity.activity.startActivityForResult(pendingIntent, 32);
                }catch (Exception e){
                    new InstallActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new InstallActivity().startActivityForResult(pendingIntent, 32);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    App.log("INSTAL 4: " + e.toString());
                }
                BaseActivity.activity.finish();
                BaseActivity.activity = null;
                }
            });
        }
    }

    public static void startPexesoActivity(Activity activity) {
        startActivityOnTop(activity, PexesoActivity.class);
    }

    /**
     * Same steps as the Activity overload below. The caller is finished right after startActivity,
     * so it must not be used afterwards.
     */
    public static void startActivityOnTop(FragmentActivity activity, Class class_) {
        Intent intent = new Intent(activity, class_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startActivityOnTop(Activity activity, Class class_) {
        Intent intent = new Intent(activity, class_);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.finish();
    }
}
