/*
 * Shows a waiter call for a table and lets the host activity acknowledge it. newInstance stores
 * the call, its general data, the table's bill and an editable flag in static fields that onCreate
 * and onCreateDialog read. So it must run first, and the latest call's values apply to every
 * instance. onCreateDialog names the table from mBill and the caller from the bill found by the
 * call's GUID, starts a download of that bill's image that returns through onAccept(Bitmap), and
 * builds a MaterialDialog kept in matdit. Accept passes the data and matdit to the JACWaiterCall
 * listener, or only closes the dialog when it is not editable.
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

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.WaiterCallEntity;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.interfaces.DownloadImageInterface;
import cz.fenviren.ecoparkingcz.core.thread.DownloadImagesTask;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

public class JACWaiterCallDialog extends DialogFragment implements DownloadImageInterface {

    public static String TAG = LicenceDialog.class.getSimpleName();
    private View dialogView;
    private static Bill mBill = null;
    private static boolean mEditable = true;
    private AppCompatTextView mName;
    private AppCompatTextView mTable;
    public static MaterialDialog matdit;
    /**
     * Cleared in onDetach and fetched again from the running activity when accept is clicked.
     */
    private static JACWaiterCall mListener;
    private static WaiterCallEntity mAuto;
    private static GeneralJACEntity mData;
    AppCompatImageView image;

    /**
     * Implemented by the host activity; it gets the call's general data and the built dialog so it
     * can close it.
     */
    public interface JACWaiterCall {
        void onAccept(GeneralJACEntity data, MaterialDialog dialog);
    }

    public static JACWaiterCallDialog newInstance(GeneralJACEntity data, WaiterCallEntity item, Bill bill) {
        JACWaiterCallDialog frag = new JACWaiterCallDialog();
        mBill = bill;
        mAuto = item;
        mData = data;
        mEditable = true;
        mListener = PexesoActivity.getRunningInstance();
        return frag;
    }

    /**
     * With editable false, accept turns into a plain OK that only closes the dialog.
     */
    public static JACWaiterCallDialog newInstance(GeneralJACEntity data, WaiterCallEntity item, Bill bill, boolean editable) {
        JACWaiterCallDialog frag = new JACWaiterCallDialog();
        mBill = bill;
        mAuto = item;
        mData = data;
        mEditable = editable;
        mListener = PexesoActivity.getRunningInstance();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setRetainInstance(true);
        // Restored by the system after the process was killed, without newInstance: the static
        // state is gone, so the dialog is closed instead of built.
        if (mAuto == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onAccept(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has built the dialog, so this value replaces the builder's
        // canceledOnTouchOutside(false).
        if (getDialog() != null)
        {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // For a retained fragment, clearing the dismiss message keeps the dialog from being
        // dismissed when its view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        // The host activity is looked up again on the next accept.
        mListener = null;
        super.onDetach();
    }

    /**
     * Picks a light or dark system dialog theme by API level; below Honeycomb the flag is ignored.
     */
    private int getTheme(boolean light)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return light ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog;
        }
        else
        {
            return android.R.style.Theme_Dialog;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int theme = getTheme(true);
        final ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), theme);
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_waitercall, null);

        mName = (AppCompatTextView) dialogView.findViewById(R.id.name);
        AppCompatButton accept = (AppCompatButton) dialogView.findViewById(R.id.accept);
        mTable = (AppCompatTextView) dialogView.findViewById(R.id.table);
        image = (AppCompatImageView) dialogView.findViewById(R.id.image);

        // mBill is used without a null check, so newInstance must be given a non-null bill.
        mTable.setText(mBill.getName());

        Bill bill = AppStorage.BillHandler.getBillByGUID(mAuto.getGUID());
        if (bill != null) {
            mName.setText(bill.getName());
        }
        // The stored url is used as is, both as the tag and as the download address; no host is
        // prefixed here.
        if (bill != null && bill.getUrl() != null) {
            String url = bill.getUrl();
            image.setTag(bill.getUrl());
            new DownloadImagesTask(this).execute(url);
        } else {
            // With no stored bill or no url, the image area is hidden and no download starts.
            image.setVisibility(View.GONE);
        }

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDetach clears mListener, so the running activity is fetched again before use.
                if (mListener == null) {
                    mListener = PexesoActivity.getRunningInstance();
                }
                mListener.onAccept(mData, matdit);
            }
        });

        // Runs after the listener above is set, so in read-only mode accept only closes the
        // dialog.
        if (!mEditable) {
            accept.setText(R.string.ok);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each close step has its own try, so a failure in one does not skip the
                    // others.
                    try {
                        matdit.setCancelable(true);
                    } catch (Exception ex) { ex.printStackTrace(); }
                    try {
                        matdit.dismiss();
                    } catch (Exception ex) { ex.printStackTrace(); }
                    try {
                        matdit.cancel();
                    } catch (Exception ex) { ex.printStackTrace(); }
                }
            });
        }

        // The dialog is not cancelable and does not auto-dismiss, so the accept handling is what
        // closes it.
        builder.customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .cancelable(false)
        ;

        matdit = builder.build();

        return matdit;
    }
}
