/*
 * Shows an authorization request for a person, with photo, name, visit count and the bill it
 * should go to, and with accept and reject buttons inside a custom view. newInstance stores the
 * request data, the preselected bill, an editable flag and the running PexesoActivity as listener
 * in static fields, and onCreateDialog builds the dialog from them. Picking a bill from the list
 * updates the static bill through onItem; accept is forwarded only once a bill is set, reject
 * always is, and a long press on reject also sends a ban for the person. The built MaterialDialog
 * is kept in a static field and passed to the listener along with the data.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.AutorizationEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;
import cz.fenviren.ecoparkingcz.core.thread.DownloadImagesTask;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACTablesAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

import java.util.ArrayList;
import java.util.List;

public class JACAutorizationDialog extends DialogFragment implements JACTablesAdapter.OnItemClick, DownloadImageInterface {


    /**
     * Static and shared by all instances; newInstance sets it from
     * PexesoActivity.getRunningInstance() and onDetach clears it.
     */
    private static JACAutorization mListener;


    public static String TAG = LicenceDialog.class.getSimpleName();
    public static String ARGUMENT_BILL = "JACAutorizationDialog_bill";
    public static String ARGUMENT_LIST_BILL = "JACAutorizationDialog_list_bill";

    private AppCompatTextView mTable;
    private AppCompatTextView mName;
    /**
     * Static, so the download callback onAccept(Bitmap) reaches the image view of the dialog built
     * most recently.
     */
    private static AppCompatImageView image;

    private List<Bill> mBillList = new ArrayList<>();
    /**
     * Set by newInstance in static fields rather than fragment arguments, so it is not saved in a
     * Bundle and each new instance overwrites it. A null mBill means no bill has been chosen yet.
     */
    private static Bill mBill = null;
    private static AutorizationEntity mAuto;
    private static GeneralJACEntity mData;

    /**
     * The dialog built last by onCreateDialog; it is passed to the listener callbacks and closed
     * directly in read-only mode.
     */
    public static MaterialDialog matdit;
    private View dialogView;
    /**
     * When false the dialog is read-only: reject is hidden and accept only closes it. The
     * three-argument newInstance always resets it to true.
     */
    private static boolean mEditable = true;

    private String tagg = null;


    public interface JACAutorization {
        public void onAccept(Bill bill, AutorizationEntity auth, GeneralJACEntity generalJACEntity, MaterialDialog matisimo);
        public void onReject(Bill bill, AutorizationEntity auth, GeneralJACEntity generalJACEntity, MaterialDialog matisimo);
    }

    public static JACAutorizationDialog newInstance(GeneralJACEntity data, AutorizationEntity auth, Bill bill) {
        JACAutorizationDialog fragment = new JACAutorizationDialog();
        mBill = bill;
        mAuto = auth;
        mEditable = true;
        mData = data;
        mListener = PexesoActivity.getRunningInstance();
        return fragment;
    }

    /**
     * Same as the other factory, but enabled decides whether accept and reject are offered.
     */
    public static JACAutorizationDialog newInstance(GeneralJACEntity data, AutorizationEntity auth, Bill bill, boolean enabled) {
        JACAutorizationDialog fragment = new JACAutorizationDialog();
        mBill = bill;
        mAuto = auth;
        mData = data;
        mEditable = enabled;
        mListener = PexesoActivity.getRunningInstance();
        return fragment;
    }

    @Override
    public void onAccept(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Keeps this fragment across configuration changes, which onDestroyView checks.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so it overrides the builder's canceledOnTouchOutside(false).
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroyView() {
        // For the retained instance the dismiss message is cleared first, so tearing down the view
        // does not send the dismiss notification.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The host activity is looked up again on the next reject or accept.
        mListener = null;
        super.onDetach();
    }

    /**
     * Same API-level choice of dialog theme as the other dialogs; onCreateDialog passes true, so
     * only a light theme is used.
     */
    private int getTheme(boolean light) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? (
                light ? android.R.style.Theme_DeviceDefault_Light_Dialog :
                        android.R.style.Theme_DeviceDefault_Dialog
        ) : Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? (
                light ? android.R.style.Theme_Holo_Light_Dialog :
                        android.R.style.Theme_Holo_Dialog
        ) : android.R.style.Theme_Dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper s;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(s = new ContextThemeWrapper(getActivity(), getTheme(true)));
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_autorization, null);
        mName = (AppCompatTextView) dialogView.findViewById(R.id.name);
        AppCompatButton reject = (AppCompatButton)dialogView.findViewById(R.id.reject);
        AppCompatButton accept = (AppCompatButton)dialogView.findViewById(R.id.accept);
        mTable = (AppCompatTextView)dialogView.findViewById(R.id.table);
        image = (AppCompatImageView)dialogView.findViewById(R.id.image);
        AppCompatTextView visits = (AppCompatTextView)dialogView.findViewById(R.id.visits);
        RecyclerView recyclerView = (RecyclerView)dialogView.findViewById(R.id.list_available_tables);


        // The relative image URL is prefixed with one of two hosts chosen by PrefUtils.isJacOfi()
        // and set as the view's tag before the download starts; with no URL the image view is
        // hidden.
        if(mAuto.getUrl()!=null){
            tagg = mAuto.getUrl();
            tagg = (PrefUtils.isJacOfi()?"https://www.jacisnik.cz":"https://dev.jacisnik.cz")+tagg;
            image.setTag(tagg);
            DownloadImagesTask tak = new DownloadImagesTask(this);
            tak.execute(tagg);
        }else{
            image.setVisibility(View.GONE);
        }

        // A count of -1 or 0 leaves the visits view with its layout text; any other count is
        // shown, for example 3 as "3".
        if(mAuto.getVisits()!=-1&&mAuto.getVisits()!=0){
            try{
                visits.setText(""+mAuto.getVisits());
            }catch (Exception ex){ex.printStackTrace();}
        }

        mName.setText(mAuto.getName()+" "+mAuto.getSurname());


        // A bill named "default" counts as no choice, so mBill is cleared and accept stays blocked
        // until onItem sets a real bill.
        if(mBill!=null){
            if(mBill.getName().equals("default")){
                mBill = null;
                mTable.setText(App.getStr(R.string.choose_bill));
            }else{
                mTable.setText(mBill.getName());
            }
        }else{
            mTable.setText(App.getStr(R.string.choose_bill));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.VERTICAL, false));
        mBillList = new ArrayList<>();
        // The list offers all permanent bills from storage, and the adapter reports a tap through
        // onItem.
        mBillList = AppStorage.BillHandler.allPernamentBills();
        recyclerView.setAdapter(new JACTablesAdapter(mBillList, this));

        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener == null) mListener = PexesoActivity.getRunningInstance();
                mListener.onReject(mBill, mAuto, mData,matdit);
            }
        });
        // A long press rejects the same way and also sends a ban for the person's GUID; returning
        // true consumes the press, so the plain click listener does not fire as well.
        reject.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener == null) mListener = PexesoActivity.getRunningInstance();
                mListener.onReject(mBill, mAuto, mData,matdit);
                BillingUtils.sendBanJAC(mAuto.getGUID());
                return true;
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no bill chosen nothing is sent; the bill label turns red instead.
                if(mBill!=null) {
                    if (mListener == null) mListener = PexesoActivity.getRunningInstance();
                    mListener.onAccept(mBill, mAuto, mData,matdit);
                }else{
                    mTable.setTextColor(App.getColors(R.color.red));
                }
            }
        });

        // Read-only mode replaces the accept listener set above, so OK closes the dialog without
        // calling the listener.
        if(!mEditable){
            reject.setVisibility(View.GONE);
            accept.setText(R.string.ok);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each close step has its own try, so a failure in one does not skip the next.
                    try{
                        matdit.setCancelable(true);
                    }catch (Exception ex){ex.printStackTrace();}
                    try{
                        matdit.dismiss();
                    }catch (Exception ex){ex.printStackTrace();}
                    try{
                        matdit.cancel();
                    }catch (Exception ex){ex.printStackTrace();}
                }
            });
        }


        // Cancel and auto-dismiss are turned off here, so the dialog's own handling does not close
        // it when the custom buttons are used.
        builder
                .customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false)
        ;
        matdit = builder.build();
        return matdit;
    }
    @Override
    public void onItem(Bill bill) {
        mBill = bill;
        mTable.setText(bill.getName());

    }
}
