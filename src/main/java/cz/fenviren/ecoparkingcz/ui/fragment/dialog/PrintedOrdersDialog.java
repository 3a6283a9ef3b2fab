package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.ui.adapter.PrintedOrdersDialogAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * POS dialog (action 51) listing the ten last printed orders (AppStorage.BillPrintedHandler);
 * tapping one prints it again (PrintedOrdersDialogAdapter), which closes the dialog through
 * matdit.
 */
public class PrintedOrdersDialog extends DialogFragment {

    public static final String TAG = PrintedOrdersDialog.class.getSimpleName();

    /**
     * The dialog on screen; the adapter dismisses it after a reprint.
     */
    public static MaterialDialog matdit;

    public static PrintedOrdersDialog newInstance() {
        return new PrintedOrdersDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<BillPrinted> printed = AppStorage.BillPrintedHandler.getAllOrdersLastTen();
        if (printed == null) {
            printed = new ArrayList<>();
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.printed_orders_title)
                .negativeText(R.string.cancel);
        if (printed.isEmpty()) {
            builder.content(R.string.printed_none);
        } else {
            builder.adapter(new PrintedOrdersDialogAdapter(printed), new LinearLayoutManager(getActivity()));
        }
        matdit = builder.build();
        return matdit;
    }
}
