/*
 * Holds static state shared by the terminal code: a lazily created mPOS instance, the activity
 * used for UI-thread posting, the payment dialog, a last auth code and a last-transaction flag.
 */
package cz.fenviren.ecoparkingcz.core.utils.mPOS;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;

public class mPOSValuest {
    private static mPOS sMPOS;
    private static Activity activity;
    public static MaterialDialog dialogPayment;
    public static String lastAuthcode;
    private static boolean lastTrans;

    public static boolean isLastTrans() {
        return lastTrans;
    }

    public static void setLastTrans(boolean lastTrans) {
        mPOSValuest.lastTrans = lastTrans;
    }

    /**
     * Makes the dialog cancelable, dismisses it and cancels it, each step in its own try. A null
     * dialog or a failing step is only logged, and the remaining steps still run.
     */
    public static void killDialog(){
        try{
            mPOSValuest.dialogPayment.setCancelable(true);
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            mPOSValuest.dialogPayment.dismiss();
        } catch (Exception e){
            e.printStackTrace();
        }
        try{
            mPOSValuest.dialogPayment.cancel();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    public static mPOS getsMPOS() {
        if (sMPOS == null) {
            setsMPOS(new mPOS());
        }
        return sMPOS;
    }

    public static void setsMPOS(mPOS sMPOS) {
        mPOSValuest.sMPOS = sMPOS;
    }

    /**
     * When no activity was set, falls back to ParkingActivity's context, cast to ParkingActivity;
     * the cast fails if that context is another type.
     */
    public static Activity getActivity() {
        if (activity == null) {
            setActivity((ParkingActivity) ParkingActivity.getContext());
        }
        return activity;
    }

    public static void setActivity(Activity activity) {
        mPOSValuest.activity = activity;
    }
}
