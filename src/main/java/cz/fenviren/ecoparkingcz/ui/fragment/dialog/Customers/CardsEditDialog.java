/*
 * Shows a single input dialog for adding or editing one of a customer's card numbers and reports
 * the result through CardsEditDialogListener. The customer arrives through newInstance, which sets
 * a static field and also stores it as an argument that onCreate reads back. Its position field
 * picks the card to edit, with -1 or an exception meaning a new card, and getDialogs resets it to
 * -1 after reading it. On OK, an empty number is reported as a cancel, an existing card is
 * overwritten, and a new number is checked against storage before it is created. Most of the state
 * is static and so shared between instances.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomerNewDetailFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CardsEditDialog extends DialogFragment {

    public static String TAG = CardsEditDialog.class.getSimpleName();
    public static String ARGUMENT = "CardsEditDialog";
    /**
     * Set by newInstance and again from the arguments in onCreate.
     */
    private static Zakaznik zakaznik;
    /**
     * Static values filled in by the input callback and copied onto the card; discount is always
     * set to "0" there, and nothing in this class assigns active, so it stays the empty string.
     */
    private static String cardNumber = "";
    private static String discount = "";
    private static String active = "";
    private static boolean valid = false;
    private static boolean progress = false;
    private static Boolean newItem = true;
    private View dialogView;
    /**
     * Index of the card being edited, or -1 for a new card, read from the customer in getDialogs
     * and used by the input callback.
     */
    int position;
    /**
     * Set in onCreate to a newly created CustomerNewDetailFragment, not to the target fragment, so
     * every callback goes to that new object.
     */
    private CardsEditDialogListener mListener;



    private Button mRead;


    /**
     * Sets the static customer directly as well as through the arguments, so it is available
     * before onCreate runs.
     */
    public static CardsEditDialog newInstance(Zakaznik zakaznik1) {
        zakaznik = zakaznik1;
        CardsEditDialog fragment = new CardsEditDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, zakaznik);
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
            mListener = new CustomerNewDetailFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + CardsEditDialogListener.class.getName());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog
                    : android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return light ? android.R.style.Theme_Holo_Light_Dialog
                    : android.R.style.Theme_Holo_Dialog;
        }
        return android.R.style.Theme_Dialog;
    }

    private void handleArguments(Bundle args) {
        if (args.containsKey(ARGUMENT)) {

            zakaznik = (Zakaznik) getArguments().getSerializable(ARGUMENT);
        }
    }

    /**
     * Hides the progress indicator through CustomersActivity's static method.
     */
    public static void setCard(String cardNumber1) {
     
            CustomersActivity.dismistakeProgress();
}

    /**
     * Dialog
     */
    public MaterialDialog getDialogs() {
        // Builds the input dialog, prefilled with the number of the card at position when editing
        // and empty when adding.
        int theme = getTheme(true);

        // The dialog is themed on the hosting activity, or on the application context when none is attached.
        final Context base = getActivity() != null ? getActivity() : App.getContext();
        final Context ctw = new ContextThemeWrapper(base, theme);
        MaterialDialog.Builder builders;
        builders = new MaterialDialog.Builder(ctw);
        newItem = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        String currentDateandTime = dateFormat.format(new Date());
        try {

            // Any exception here counts as -1, so the dialog adds a new card.
            position = zakaznik.getPosition();

        }
        catch (Exception e){
            position = -1;
        }
        if (position >=0) {
            newItem = false;
        }

        // When position is 0 or more, the prefill reads that card from the customer's list while
        // the dialog is being built.
        builders
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .input(App.getStr(R.string.card_number), position >= 0 ? zakaznik.getCard_list().get(position).getCislo_karty() : "" , false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The number is trimmed; discount is fixed to "0", progress to false and
                        // valid to true before the card is written.
                        cardNumber = input.toString().trim();
                        discount = "0";
                        if (discount.equals("")){
                            discount = "0";
                        }
                        progress = false;
                        valid = true;
                        // An empty number is handled like Cancel: the negative callback runs, the
                        // dialog is dismissed and nothing is stored.
                        if (cardNumber.isEmpty()) {
                            mListener.onSimpleDialogNegativeCardsEditClick(dialog, zakaznik);
                            dialog.dismiss();
                            return;
                        }

                        Zakaznik_karta karta = new Zakaznik_karta();
                        if (!newItem) {
                            karta = zakaznik.getCard_list().get(position);
                            karta.setCislo_karty(cardNumber);
                            karta.setDiscount(Integer.parseInt(discount));
                            // A discount above 100 is stored as 100; with the fixed "0" it stays
                            // 0.
                            if (Integer.parseInt(discount) >100)
                                karta.setDiscount(100);
                            karta.setAktivace(active);
                            karta.setPlatna(valid);
                            karta.setProgressive_discount(progress);
                            AppStorage.updateZakaznikKarta(karta);

                            zakaznik.getCard_list().set(position, karta);
                            zakaznik.getCard_list();
                        } else {

                            // Looks the number up in storage; on a match a toast is shown and the
                            // callback returns before the positive listener call, so the listener
                            // is not told.
                            List<cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta> list = AppStorage.getZakaznikCard(cardNumber);
                            if (!list.isEmpty()) {
                                Toast.makeText(App.getContext(), R.string.card_already_exist, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            karta.setCislo_karty(cardNumber);
                            karta.setDiscount(Integer.parseInt(discount));
                            if (Integer.parseInt(discount) >100)
                                karta.setDiscount(100);
                            karta.setAktivace(active);
                            karta.setPlatna(valid);
                            karta.setProgressive_discount(progress);
                            karta.setZakaznik_id(zakaznik.getId());
                            // The card is always stored, but it is added to the in-memory list
                            // only when that list exists.
                            if (zakaznik.getCard_list() == null){
                                AppStorage.createZakaznikKarta(karta);
                            }
                            else {
                                AppStorage.createZakaznikKarta(karta);
                                zakaznik.getCard_list().add(karta);
                            }


                        }
                        // Reached only after an edit or a successful add, not for an empty number
                        // or a duplicate.
                        mListener.onSimpleDialogPositiveCardsEditClick(dialog, zakaznik);
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        mListener.onSimpleDialogNegativeCardsEditClick(dialog, zakaznik);
                    }
                });
        builders.title(R.string.cards);
        try {

            position = zakaznik.getPosition();

        }
        catch (Exception e){
            position = -1;
        }
        // Reset so the next opening adds a new card unless the caller sets an index again.
        zakaznik.setPosition(-1);
        MaterialDialog dialog = builders.build();
        try {
            // Without an attached activity the window type becomes TYPE_SYSTEM_ALERT so it can
            // show from the application context; any exception is logged and the dialog is still
            // returned.
            if (getActivity() == null) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return dialog;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's dialog is the one built by getDialogs, which also clears the customer's
        // position.
        return getDialogs();
    }


    /**
     * Interface using for return data
     */
    public interface CardsEditDialogListener {
        void onSimpleDialogPositiveCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik);
        void onSimpleDialogNegativeCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik);

    }
}
