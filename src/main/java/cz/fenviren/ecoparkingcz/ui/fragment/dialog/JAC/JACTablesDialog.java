/*
 * Shows the stored permanent bills in a dialog with one button that closes it. onCreateDialog
 * loads the bills from AppStorage, hands them to a JACTablesSettingAdapter in a vertical
 * RecyclerView, and builds a MaterialDialog kept in the static matdit, which the button listener
 * closes. newInstance takes no arguments, so everything shown comes from storage.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.JAC.JACTablesSettingAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.LicenceDialog;

import java.util.ArrayList;
import java.util.List;

public class JACTablesDialog extends DialogFragment {

    public static String TAG = LicenceDialog.class.getSimpleName();
    private View dialogView;
    private static Bill mBill = null;
    private List<Bill> mBillList = new ArrayList<>();
    /**
     * Static and replaced on each onCreateDialog call; the accept listener closes whichever dialog
     * it holds at click time.
     */
    public static MaterialDialog matdit;

    public static JACTablesDialog newInstance() {
        return new JACTablesDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Keeps this fragment object across configuration changes instead of recreating it.
        setRetainInstance(true);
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

        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_jac_tables, null);

        final AppCompatButton accept = (AppCompatButton) dialogView.findViewById(R.id.accept);
        RecyclerView transDialog = (RecyclerView) dialogView.findViewById(R.id.list_available_tables);

        transDialog.setLayoutManager(new LinearLayoutManager(PexesoActivity.getRunningInstance(), LinearLayoutManager.VERTICAL, false));

        mBillList = new ArrayList<>();
        // The bills are read again each time the dialog is built, so it always shows the current
        // stored set.
        mBillList = AppStorage.BillHandler.allPernamentBills();
        JACTablesSettingAdapter adapter = new JACTablesSettingAdapter(mBillList);
        transDialog.setAdapter(adapter);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each close step has its own try, so a failure in one does not skip the others.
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

        // The dialog is not cancelable and does not auto-dismiss, so the accept button is what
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
