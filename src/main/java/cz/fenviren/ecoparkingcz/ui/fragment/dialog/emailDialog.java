/*
 * Preference dialog that asks for a stats e-mail address twice and, when the dialog is closed with
 * the positive button and both inputs match exactly, saves the address through
 * PrefUtils.setSendEmailStatEmail. A watcher on the second input shows a Toast after each edit
 * while the two inputs differ. getDialog is overridden to build a separate Dialog and point both
 * input fields at its views. onBindDialogView calls getDialog first and then repoints the fields
 * at the bound view.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Preference dialog for setting e-mail address for sending stats.
 */
public class emailDialog extends DialogPreference {

    /**
     * Name of class for debugging purposes.
     */
    public static String TAG = emailDialog.class.getSimpleName();

    private Context mContext;

    /**
     * Input for new e-mail address.
     */
    private EditText newEmail;
    private TextView newText;
    private TextView newwText;
    /**
     * Confirmation input; its text must equal newEmail's for the address to be saved.
     */
    private EditText newwEmail;


    /**
     * Creates new instance of dialog.
     * @param context context of application
     * @return new instance of dialog
     */
    public static emailDialog newInstance(Context context) {
        // Passes null attributes, so the preference gets only the layout set in the constructor.
        return new emailDialog(context, null);
    }

    public emailDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.dialog_email_send_stats);

        mContext = context;
    }

    @Override
    protected void onBindDialogView(View view) {
        // getDialog here builds a separate Dialog and binds both fields to it. The two lookups
        // that follow repoint them at the view being bound, which the watcher and onDialogClosed
        // then read.
        final Dialog dialog = getDialog();

        newEmail = (EditText) view.findViewById(R.id.new_email);
        newwEmail = (EditText) view.findViewById(R.id.neww_email);
        newwEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit of the second input. For example, typing the confirmation
                // one character at a time shows a Toast for each character until it equals the
                // first input.
                if(!newEmail.getText().toString().equals(newwEmail.getText().toString())){
                    Toast.makeText(App.getContext(), R.string.not_match_email, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });


        super.onBindDialogView(view);
    }

    @Override
    public Dialog getDialog() {
        // Each call builds a new Dialog from the application context and rebinds newEmail and
        // newwEmail to its inputs.
        Dialog dialog = new Dialog(App.getContext());
        dialog.setContentView(R.layout.dialog_email_send_stats);

        newEmail = (EditText) dialog.findViewById(R.id.new_email);
        newwEmail = (EditText) dialog.findViewById(R.id.neww_email);

        return dialog;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A negative close returns before the superclass call and saves nothing.
        if (!positiveResult) {
            return;
        }

        // The comparison is exact and case-sensitive; a mismatch on OK is dropped without a
        // message.
        if(newEmail.getText().toString().equals(newwEmail.getText().toString())){
            PrefUtils.setSendEmailStatEmail(newEmail.getText().toString());
        }


        super.onDialogClosed(positiveResult);
    }
}
