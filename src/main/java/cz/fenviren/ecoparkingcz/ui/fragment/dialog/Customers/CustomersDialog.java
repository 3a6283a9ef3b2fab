package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersListFragment;

/**
 * DialogFragment displayed for creating a new Customer.
 */
public class CustomersDialog extends DialogFragment {

    /**
     * Represents a identification of this Object.
     */
    public static String TAG = CustomersDialog.class.getSimpleName();
    /**
     * The inflated layout.
     */
    private View dialogView;
    /**
     * Input field for the e-mail of the customer.
     */
    private EditText mEmail;
    /**
     * Input field for the name of the customer.
     */
    private EditText mName;
    /**
     * Input field for the surname of the customer.
     */
    private EditText mSurname;
    /**
     * Interface used for communication between main screen and this Dialog.
     */
    private CustomersDialogListener mListener;
    /**
     * Phone number passed in the arguments.
     */
    private static String phone = null;
    /**
     * Inserted name of the customer.
     */
    private static String name = "";
    /**
     * Inserted surname of the customer.
     */
    private static String surname = "";
    /**
     * Inserted e-mail of the customer.
     */
    private static String email = "";

    /**
     * Method used to set up a Dialog listener.
     * @param dialogListener Listener of the Dialog.
     */
    public void setDialogListener(CustomersDialogListener dialogListener) {
        mListener = dialogListener;
    }

    /**
     * Callback used to handle user input from the main screen.
     */
    public interface CustomersDialogListener {
        /**
         * Callback invoked when user Clicks on positive button of the Dialog.
         * @param dialog Dialog displayed.
         * @param name Name of a customer.
         * @param surname Surname of a customer.
         * @param email Email of a customer.
         */
        void onSimpleDialogPositiveClick(DialogFragment dialog, String name, String surname, String email);
        /**
         * Callback invoked when user Clicks on positive button of the Dialog.
         * @param dialog Dialog displayed.
         * @param name Name of a customer.
         * @param surname Surname of a customer.
         * @param email Email of a customer.
         * @param phone Phone of a customer.
         */
        void onSimpleDialogPositiveClick(DialogFragment dialog, String name, String surname, String email, String phone);
        /**
         * Callback invoked when user Clicks on negative button of the Dialog.
         * @param dialog Clicked Dialog.
         */
        void onSimpleDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Creates the dialog with no arguments, so the phone field keeps whatever value an earlier
     * instance stored in the static field.
     */
    public static CustomersDialog newInstance() {
        return new CustomersDialog();
    }

    public static CustomersDialog newInstance(String argument) {
        CustomersDialog simpleDialog = new CustomersDialog();
        Bundle bundle = new Bundle();
        // The phone number is stored under the TAG key, which is the key handleArguments checks
        // for.
        bundle.putString(TAG, argument);
        simpleDialog.setArguments(bundle);
        return simpleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // A retained instance survives configuration changes, which is why onDestroyView clears
        // the dismiss message.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            handleArguments(args);
        }
        try {
            // This replaces any listener set through setDialogListener before onCreate, so the
            // positive input always reaches a new CustomersListFragment instance.
            mListener = new CustomersListFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + CustomersDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            // getDialog() is null when the fragment is not shown as a dialog, so the check avoids
            // a NullPointerException.
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is torn down on rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Method used for obtaining a theme depending on API of the Android device.
     * Used for a new instance of a MaterialDialog.
     * @param holo boolean: Which Theme - dark or light.
     * @return Specific int calling for a selected Theme.
     */
    private int getTheme(boolean holo) {
        // holo true picks the light variant. Below Honeycomb the plain Theme_Dialog is used
        // whatever holo is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (holo ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (holo ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog);
        }
        return android.R.style.Theme_Dialog;
    }

    /**
     * Handling a incoming Bundle.
     * @param args Bundle with specific value of a phone number.
     */
    private void handleArguments(Bundle args) {
        if (args.containsKey(TAG)) {
            // phone is static, so the value is shared by every instance and stays set until
            // another argument replaces it.
            phone = getArguments().getString(TAG);
        }
    }

    /**
     * Used for clearing all inserted details of this Dialog.
     */
    public static void clearDialog() {
        // These are static fields, so clearing them affects every instance and needs no dialog to
        // exist.
        name = "";
        surname = "";
        email = "";
    }

    /**
     * Used for clearing a part of inserted details of this Dialog.
     */
    public static void clearPartDialog() {
        boolean name1 = false;
        boolean surname1 = false;
        boolean email1 = false;

        // Only a value of exactly one space is treated as blank. Any other whitespace, such as two
        // spaces, is kept.
        if (name.equals(" ")) {
            name = "";
            name1 = true;
        }
        if (surname.equals(" ")) {
            surname = "";
            surname1 = true;
        }
        if (email.equals(" ")) {
            email = "";
            email1 = true;
        }
        StringBuilder builder = new StringBuilder();
                    builder.append(App.getContext().getResources().getString(R.string.CustomersDialog_toast1));
                    if (name1) {
                        builder.append(" " + App.getContext().getResources().getString(R.string.CustomersDialog_toast2));
                    }
                    if (surname1) {
                        builder.append(" " + App.getContext().getResources().getString(R.string.CustomersDialog_toast3));
                    }
                    if ((email1)) {
                        builder.append(" " + App.getContext().getResources().getString(R.string.CustomersDialog_toast4));
                    }
                    String toast = builder.toString();
                    StringBuilder finalToast = new StringBuilder(toast).delete(toast.length() - 3, toast.length());
                    Toast.makeText(App.getContext(), R.string.fill_everythisn, Toast.LENGTH_LONG).show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context theme = new ContextThemeWrapper(getActivity(), getTheme(true));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(theme);

        MaterialDialog.InputCallback icb = new MaterialDialog.InputCallback() {
            @Override
            public void onInput( MaterialDialog dialog, CharSequence input) {
                // Example: "  Jan van Dam " is trimmed and split into ["Jan","van","Dam"], giving
                // name "Jan" and surname "van Dam". split never returns an empty array, so
                // result[0] always exists.
                String[] result = input.toString().trim().split(" ");

                // First word is the name, the rest is the surname
                String nameAndSurname = "";
                // The loop starts at 1 because word 0 is the name. Empty pieces from doubled
                // spaces add only spaces, which the trim below removes.
                for(int i = 1; i < result.length; i++){
                    nameAndSurname = nameAndSurname +" "+ result[i];
                }
                try{
                    // The four-argument overload is used: e-mail is always "" and no phone is
                    // passed. Listener exceptions are printed and not rethrown, so the dialog
                    // still closes.
                    mListener.onSimpleDialogPositiveClick(CustomersDialog.this, result[0], nameAndSurname.trim(), "");
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Passing false to input disallows empty input, so the positive button stays disabled
        // until text is typed and a single word gives an empty surname.
        builder.title(R.string.newCustomer)
                .iconRes(R.drawable.silulet)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.black)
                .widgetColorRes(R.color.parking_accent)
                .input(App.getStr(R.string.name_surname), "", false, icb)
                .negativeColorRes(R.color.parking_accent)
                .negativeText(R.string.cancel);

        return builder.build();
    }
}
