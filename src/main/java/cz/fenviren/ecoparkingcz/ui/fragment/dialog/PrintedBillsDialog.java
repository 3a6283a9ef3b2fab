package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.ui.adapter.PrintedBillsDialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * POS dialog (action 50) listing the ten last printed bills (AppStorage.BillPrintedHandler);
 * tapping one reprints it as a copy (PrintedBillsDialogAdapter), which closes the dialog through
 * matdit.
 */
public class PrintedBillsDialog extends DialogFragment {

    public static final String TAG = PrintedBillsDialog.class.getSimpleName();

    /**
     * The dialog on screen; the adapter dismisses it after a reprint.
     */
    public static MaterialDialog matdit;

    public static PrintedBillsDialog newInstance() {
        return new PrintedBillsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<BillPrinted> printed = AppStorage.BillPrintedHandler.getAllBillsLastTen();
        if (printed == null) {
            printed = new ArrayList<>();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.printed_bills_title)
                .negativeText(R.string.cancel);
        if (printed.isEmpty()) {
            builder.content(R.string.printed_none);
        } else {
            builder.adapter(new PrintedBillsDialogAdapter(printed), new LinearLayoutManager(getActivity()));
        }
        matdit = builder.build();
        return matdit;
    }
}
