/*
 * Shows a dialog for entering or editing one progressive-discount band, made of a from value, a to
 * value and a sale value. newInstance puts an optional ProgressDiscount into the arguments,
 * onCreate reads it into a static field, and onCreateDialog fills the three text fields from it or
 * creates an empty ProgressDiscount. On OK the texts are parsed, written into that same object,
 * and handed with the dialog to the listener; Cancel only dismisses. Because the discount and the
 * last entered strings are static, they are shared by every instance of this dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.ProgressDiscountFragment;

public class ProgressDiscountDialog extends DialogFragment {

    public static String TAG = ProgressDiscountDialog.class.getSimpleName();
    public static String ARGUMENT = "ProgressDiscountDialog";

    /**
     * Static, so it outlives the fragment and is shared by all instances; onCreate resets it
     * through handleArguments before onCreateDialog reads it.
     */
    private static ProgressDiscount progressDiscount;

    /**
     * Last raw texts read from the three fields by onPositive; they are static strings that start
     * empty.
     */
    private static String from = "";
    private static String to = "";
    private static String sale = "";

    int ii;

    /**
     * Listener.
     */
    private ProgressDiscountDialogListener mListener;
    private View dialogView;
    private EditText mFrom;
    private EditText mTo;
    private EditText mSale;


    public interface ProgressDiscountDialogListener {

        public void onSimpleDialogPositiveProgressDiscountEditClick(MaterialDialog dialog, ProgressDiscount discount);

        public void onSimpleDialogDeleteProgressDiscountEditClick(MaterialDialog dialog, ProgressDiscount discount);
    }

    public static ProgressDiscountDialog newInstance(ProgressDiscount discount) {
        ProgressDiscountDialog fragment = new ProgressDiscountDialog();
        Bundle args = new Bundle();
        // The key is left out when discount is null, so getSerializable later returns null and the
        // dialog opens empty for a new band.
        if(discount!=null){
            args.putSerializable(ARGUMENT, discount);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            handleArguments(args);
        }
        try {
            // The listener is a newly constructed ProgressDiscountFragment cast to the interface;
            // the cast fails only if that class does not implement it.
            mListener = (ProgressDiscountDialogListener) new ProgressDiscountFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + ProgressDiscountDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateDialog, so a tap outside the built dialog cancels it.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Acts only for a retained instance; this class never turns retaining on, so with the
        // default false the dismiss message is left in place.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Picks a platform dialog theme by API level: DeviceDefault from API 14, Holo on API 11 to 13,
     * and the plain dialog theme below that; light selects the light variant, and the only caller
     * passes true.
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

    /**
     * Arguments without a discount (a new one) clear the one an earlier dialog edited.
     */
    private void handleArguments(Bundle bundle) {
        progressDiscount = (ProgressDiscount) bundle.getSerializable(ARGUMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper s;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(s = new ContextThemeWrapper(getActivity(), getTheme(true)));

        // Inflated without a parent; only the inner RelativeLayout is handed to the builder below.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress_discount, null);

        mFrom = (EditText) dialogView.findViewById(R.id.dialog_from_value);
        mTo = (EditText) dialogView.findViewById(R.id.dialog_from_tovalue);
        mSale = (EditText) dialogView.findViewById(R.id.dialog_discount_value);

        // An existing band prefills the fields with String.valueOf of its numbers; otherwise an
        // empty ProgressDiscount is created, so onPositive always has an object to fill.
        if(progressDiscount!=null){
            mFrom.setText(String.valueOf(progressDiscount.getFrom()));
            mTo.setText(String.valueOf(progressDiscount.getTo()));
            mSale.setText(String.valueOf(progressDiscount.getSale()));
        }else{
            progressDiscount = new ProgressDiscount();
        }



        RelativeLayout message = (RelativeLayout) dialogView.findViewById(R.id.dialog_progress_discount_layout);

        // The dialog's own OK and Cancel buttons drive the result, and the custom view is not
        // wrapped in a scroll view.
        builder
                .titleColorRes(R.color.purpel)
                .positiveColorRes(R.color.purpel)
                .negativeColorRes(R.color.purpel)
                .customView(message, false)

                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // All three fields are parsed with Double.parseDouble, which throws
                        // NumberFormatException on empty or non-numeric text. In that case nothing
                        // is changed or passed on. The same object is changed in place and then
                        // handed to the listener.
                        from = mFrom.getText().toString();
                        to = mTo.getText().toString();
                        sale = mSale.getText().toString();
                        double fromValue;
                        double toValue;
                        double saleValue;
                        // Example: 10, 20 and 5 become 10.0, 20.0 and 5.0; input such as 10,5
                        // fails parsing and returns before any setter runs.
                        try {
                            fromValue = Double.parseDouble(from);
                            toValue = Double.parseDouble(to);
                            saleValue = Double.parseDouble(sale);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        progressDiscount.setFrom(fromValue);
                        progressDiscount.setTo(toValue);
                        progressDiscount.setSale(saleValue);
                        mListener.onSimpleDialogPositiveProgressDiscountEditClick(dialog, progressDiscount);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel calls no listener and leaves progressDiscount as it was.
                        dialog.dismiss();
                    }
                });


        builder.title(R.string.progressiveDiscount);
        return builder.build();
    }



}
