/*
 * Shows a customer's note in an editable field and reports the user's choice to a listener. The
 * customer comes in through the arguments Bundle and is stored in a static field during onCreate.
 * onCreateDialog reads that field, so the dialog must be created through newInstance before it is
 * shown. The built MaterialDialog is fills the note from the customer, themes itself from the
 * stored colour preference and keeps its result in the static matdit field. The positive button
 * writes the edited text back onto the customer before calling the listener; the negative button
 * calls the listener without changing the note.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomersDetailFragment;

import java.util.List;

/**
 * DialogFragment displayed for creating a new Notes for Customers
 * and displaying a Notes from Customers which he/she has.
 */
public class NotesDialog extends DialogFragment{
    /**
     * Represents a identification of this Object.
     */
    public static String TAG = NotesDialog.class.getSimpleName();
    /**
     * Key of the customer in the arguments Bundle.
     */
    public static String ARGUMENT = "NotesDialog";
    /**
     * The inflated layout.
     */
    private View dialogView;
    /**
     * Customer form layout, where the note of the customer is stored.
     */
    private TextView mNote;
    /**
     * Customer whose note is displayed.
     */
    private static Zakaznik zakaznik;
    /**
     * Default MaterialDialog which displays on the screen.
     */
    private static MaterialDialog matdit;
    /**
     * Interface used for communication between main screen and this Dialog.
     */
    private static NotesDialogListener mListener;
    /**
     * Callback used to handle user input from the main screen.
     */
    public interface NotesDialogListener {
        /**
         * Callback invoked when user Clicks on a List Item of the Dialog.
         * @param zakaznik Customer.
         * @param list List of customer phones.
         * @param which Which item is pressed.
         */
        void onSimpleDialogItemNoteClick(Zakaznik zakaznik, List<Zakaznik_telefon> list, int which);

        /**
         * Callback invoked when user Clicks on positive button of the Dialog.
         * @param zakaznik Customer.
         * @param dialog MaterialDialog displayed.
         */
        void onSimpleDialogPositiveNoteClick(MaterialDialog dialog, Zakaznik zakaznik);

        /**
         * Callback invoked when user Clicks on negative button of the Dialog.
         * @param zakaznik Customer.
         * @param dialog MaterialDialog displayed.
         */
        void onSimpleDialogNegativeNoteClick(MaterialDialog dialog, Zakaznik zakaznik);

        /**
         * Callback invoked when user Clicks on neutral button of the Dialog.
         * @param zakaznik Customer.
         * @param list List of customer phones.
         * @param dialog MaterialDialog displayed.
         */
        void onSimpleDialogNeutralNoteClick(MaterialDialog dialog,Zakaznik zakaznik, List<Zakaznik_telefon> list);
    }

    /**
     * Stores the customer as a Serializable under ARGUMENT. Arguments are kept when the fragment
     * is recreated, so onCreate can read the customer again.
     */
    public static NotesDialog newInstance(Zakaznik zakaznik) {
        NotesDialog simpleDialog = new NotesDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENT, zakaznik);
        simpleDialog.setArguments(bundle);

        return simpleDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // Keeps the fragment across configuration changes. onDestroyView relies on this flag to
        // decide whether to clear the dismiss message.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, or without the ARGUMENT key, the static customer keeps whatever
            // value an earlier instance stored.
            handleArguments(args);
        }
        try {
            // The listener is a static field, so this new CustomersDetailFragment replaces the
            // listener of any other NotesDialog instance. Every button callback below goes to it.
            mListener = new CustomersDetailFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + " must implement "
                    + NotesDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        // Lets a tap outside the dialog cancel it, which matches setCancelable(true) in onCreate.
        if (dialog != null) dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message stops the teardown of the dialog
        // view from dismissing the fragment itself.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        // Clears the shared reference only when it still points to this fragment's dialog, so a
        // dialog built later by another instance is not dropped.
        if (matdit == getDialog()) matdit = null;
        super.onDestroyView();
    }

    /**
     * Picks the dialog theme by API level. With holo true, API 14 and above gets DeviceDefault
     * Light, API 11 to 13 gets Holo Light, and older devices get the plain dialog theme.
     */
    private int getTheme(boolean holo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return (holo ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return (holo ? android.R.style.Theme_Holo_Light_Dialog : android.R.style.Theme_Holo_Dialog);
        }
        return android.R.style.Theme_Dialog;
    }

    /**
     * Handling a incoming Bundle.
     * @param args Bundle with the customer.
     */
    private void handleArguments(Bundle args) {
        if (args.containsKey(ARGUMENT)) {
            // Overwrites the static customer, which all instances share, so the most recently
            // handled arguments decide which customer's note is shown.
            zakaznik = (Zakaznik) getArguments().getSerializable(ARGUMENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme is always called with true here, so only the light variants are used.
        Context theme = new ContextThemeWrapper(getActivity(), getTheme(true));
        MaterialDialog.Builder builder = new MaterialDialog.Builder(theme);

        // The layout is inflated with no parent because the MaterialDialog becomes its container
        // through customView.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_note, null);
        // The view is cast to EditText because the note must be editable, even though the field is
        // declared as TextView.
        mNote = (EditText) dialogView.findViewById(R.id.dialog_note_note);
        final Drawable phoneWhite = mNote.getBackground();
        // SRC_ATOP tints the drawn parts of the input background white and leaves its transparent
        // areas unchanged.
        phoneWhite.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.hint));

        // A null note leaves the field empty, so the hint is shown instead.
        if(zakaznik.getPoznamka() != null) mNote.setText(zakaznik.getPoznamka());

        // The colours set in this chain are defaults. Each case of the switch below sets the
        // background, title and button colours again, so the purple background set here is always
        // replaced.
        builder.title(R.string.note)
                .customView(dialogView, false)
                .titleColorRes(R.color.white)
                .backgroundColorRes(R.color.purpel)
                .positiveColorRes(R.color.white)
                .negativeColorRes(R.color.white)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive( MaterialDialog dialog) {
                        // The note is written onto the customer before the listener is called, so
                        // the listener receives the customer with the edited text.
                        zakaznik.setPoznamka(String.valueOf(mNote.getText()));
                        mListener.onSimpleDialogPositiveNoteClick(dialog, zakaznik);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative( MaterialDialog dialog) {
                        // The edited text is discarded here: the customer is passed on with its
                        // previous note.
                        mListener.onSimpleDialogNegativeNoteClick(dialog, zakaznik);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral( MaterialDialog dialog) {
                        // The neutral button only closes the dialog and does not call the
                        // listener.
                        dialog.dismiss();
                    }
                });

        // The stored colour preference selects a palette. Values 0 to 5 each have their own case,
        // and any other value uses the same colours as 0.
        int colors = PrefUtils.getColors();
        switch (colors){
            case 0:
                builder.backgroundColorRes(R.color.vp_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.vp_box_dark);
                // Palettes 0 to 2 use the standard hint colour. Palettes 3 to 5 use the awis main
                // colour for the hint instead.
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.hint));
                break;
            case 1:
                builder.backgroundColorRes(R.color.bw_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.bw_box_dark);
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.hint));
                break;
            case 2:
                builder.backgroundColorRes(R.color.awis_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.awis_box_dark);
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.hint));
                break;
            case 3:
                builder.backgroundColorRes(R.color.coffe_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.coffe_box_dark);
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.awis_box_main));
                break;
            case 4:
                builder.backgroundColorRes(R.color.fresh_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.fresh_box_dark);
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.awis_box_main));
                break;
            case 5:
                builder.backgroundColorRes(R.color.wine_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.wine_box_dark);
                mNote.setHintTextColor(App.getContext().getResources().getColor(R.color.awis_box_main));
                break;
            // This case does not set the hint colour, so the value set before the callback chain
            // stays in place.
            default:
                builder.backgroundColorRes(R.color.vp_box_main);
                builder.titleColorRes(R.color.white);
                builder.contentColorRes(R.color.white);
                builder.positiveColorRes(R.color.white);
                builder.negativeColorRes(R.color.white);
                builder.neutralColorRes(R.color.vp_box_dark);
                break;
        }

        // The dialog is kept in the static field so onDestroyView can compare it with getDialog()
        // and clear it.
        return matdit = builder.build();
    }
}
