/*
 * Shows a customer's cards as a list dialog and lets the user add, edit or delete a card,
 * reporting button presses to a listener. newInstance packs the customer into the fragment
 * arguments, onCreate unpacks it into a static field and takes the target fragment as the
 * listener, and onCreateDialog then builds the list dialog through getDialogs. Tapping the neutral
 * button or a list row opens a second input dialog in makeEditDialog, which writes the card to
 * AppStorage and to the customer's card list. The customer's position field tells that input
 * dialog which card to edit, and -1 means a new card. The customer, the built dialog and the
 * listener live in static fields shared by all instances.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.CardsNewAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.CustomerNewDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * LIST Adapter DIALOG
 */
public class CardsDialog extends DialogFragment implements CardsNewAdapter.CardsAdapterCallbackInterface {

    public static String TAG = CardsDialog.class.getSimpleName();
    public static String ARGUMENT = "CardsDialog";
    /**
     * Customer whose cards are shown; being static, a later instance's onCreate overwrites it for
     * any earlier instance still open.
     */
    private static Zakaznik zakaznik;
    /**
     * The list dialog last built by getDialogs, handed to the listener on delete; set to null in
     * onDestroyView.
     */
    private static MaterialDialog matdit;
    /**
     * True while makeEditDialog is adding a card, false when it edits the card at position; reset
     * on each call.
     */
    private static Boolean newItem = true;
    private View dialogView;
    private static CardsDialogListener mListener;
    /**
     * Index of the card being edited, or -1 for a new card; set by makeEditDialog and read later
     * by its input callback, so it must stay put while the input dialog is open.
     */
    int position = 0;

    /**
     * Stores the customer as a Serializable argument under ARGUMENT so onCreate can read it back;
     * the static field is not set here.
     */
    public static CardsDialog newInstance(Zakaznik zakaznik) {

        CardsDialog fragment = new CardsDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, zakaznik);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Retained across configuration changes, which is why onDestroyView checks
        // getRetainInstance.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            handleArguments(args);
        }

        try {
            // The listener is the target fragment, and it is stored in a static field shared by
            // all instances.
            mListener = (CardsDialogListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString()
                    + " must implement " + CardsDialogListener.class.getName());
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
        // For a retained instance the dialog's dismiss message is cleared before the view is torn
        // down; matdit is also dropped, so a delete callback receives null until getDialogs builds
        // a new dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        matdit = null;
        super.onDestroyView();
    }


    /**
     * Picks a platform dialog theme by API level: DeviceDefault from API 14, Holo from API 11,
     * otherwise the base Theme_Dialog; light selects the light variant where one exists.
     */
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

    /**
     * The customer is read only when the key is present; otherwise zakaznik keeps whatever an
     * earlier instance stored.
     */
    private void handleArguments(Bundle args) {
        if (args.containsKey(ARGUMENT)) {

            zakaznik = (Zakaznik) getArguments().getSerializable(ARGUMENT);
        }
    }

    /**
     * Dialog
     */
    public MaterialDialog getDialogs() {
        // Builds the card list dialog on a themed context; OK and Cancel pass the customer's own
        // card list to the listener, and the neutral button opens the new-card input.
        int theme = getTheme(true);


        MaterialDialog.Builder builders;
        final Context ctw = new ContextThemeWrapper(getActivity(), theme);

        builders = new MaterialDialog.Builder(ctw);

        // The adapter gets a copy, empty when the customer has no list, so later edits to the
        // customer's list do not change the rows already shown.
        List<Zakaznik_karta> cardList = new ArrayList<>();
        if (zakaznik.getCard_list()!= null)
        cardList.addAll(zakaznik.getCard_list());

        builders
                .title(R.string.cardsMnc)
                .iconRes(R.drawable.ic_card_dark)
                .adapter(new CardsNewAdapter(ctw, cardList),
                        new LinearLayoutManager(ctw))
                .positiveColorRes(R.color.black)
                .negativeColorRes(R.color.parking_accent)
                .neutralColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.newCard)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        // Passes zakaznik.getCard_list() rather than the adapter copy, so the
                        // listener sees the additions, edits and deletions made through this
                        // dialog.
                        mListener.onSimpleDialogPositiveCardsClick(dialog, zakaznik, zakaznik.getCard_list());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(final MaterialDialog dialog) {
                        mListener.onSimpleDialogNegativeCardsClick(dialog, zakaznik, zakaznik.getCard_list());
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(final MaterialDialog dialog) {
                        // A position of -1 makes makeEditDialog treat the input as a new card.
                        zakaznik.setPosition(-1);
                        makeEditDialog(ctw);
                    }
                });


        // Kept in matdit so onDeleteCardAdapterButton can hand this dialog to the listener.
        matdit = builders.build();
        return matdit;

    }


    /**
     * Opens the card number input. Any exception while reading the customer's position counts as
     * -1, a new card with an empty field; for position 2 the field is prefilled with the number of
     * the third card in the list.
     */
    private void makeEditDialog(Context ctw) {
        String cardNumber = "";
        newItem = true;
        try {
            position = zakaznik.getPosition();

        } catch (Exception e) {
            position = -1;
        }
        if (position >= 0) {
            newItem = false;
        }

        // A null list or an index past the list end throws here; the method then logs and returns
        // without opening the input.
        try {


            if (position < 0) {
                cardNumber = "";
            } else
                cardNumber = zakaznik.getCard_list().get(position).getCislo_karty();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        new MaterialDialog.Builder(ctw)
                .positiveColorRes(R.color.black)
                .iconRes(R.drawable.ic_card_dark)
                .negativeColorRes(R.color.parking_accent)
                .title(R.string.cards)
                .widgetColorRes(R.color.parking_accent)
                .input(App.getStr(R.string.card_number), cardNumber, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // On OK an edit overwrites the number and resets discount to 0, activation
                        // to empty, valid to true and progressive off before updating storage; an
                        // add first looks up the trimmed number.
                        Zakaznik_karta karta = new Zakaznik_karta();
                        if (!newItem) {
                            karta = zakaznik.getCard_list().get(position);
                            karta.setCislo_karty(input.toString().trim());
                            karta.setDiscount(0);
                            karta.setAktivace("");
                            karta.setPlatna(true);
                            karta.setProgressive_discount(false);
                            AppStorage.updateZakaznikKarta(karta);

                            // The customer's list keeps the updated card, while the adapter
                            // keeps its own copy.
                            zakaznik.getCard_list().set(position, karta);
                            zakaznik.getCard_list();
                        } else {

                            // The lookup is by card number alone; a non-empty result shows a toast
                            // and stops, so nothing is stored or added.
                            List<cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta> list = AppStorage.getZakaznikCard(input.toString().trim());
                            if (!list.isEmpty()) {
                                Toast.makeText(App.getContext(), R.string.card_already_exist, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            karta.setCislo_karty(input.toString().trim());
                            karta.setDiscount(0);
                            karta.setAktivace("");
                            karta.setPlatna(true);
                            karta.setProgressive_discount(false);
                            // Links the new card to this customer's id before it is stored.
                            karta.setZakaznik_id(zakaznik.getId());
                            // The card is always stored, but it is appended to the in-memory list
                            // only when that list exists.
                            if (zakaznik.getCard_list() == null){
                                AppStorage.createZakaznikKarta(karta);
                             }
                            else {
                                AppStorage.createZakaznikKarta(karta);
                                zakaznik.getCard_list().add(karta);
                            }
                        }
                    }
                }).positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return getDialogs();
    }

    /**
     * Removes the card at index from the customer's list, then notifies the listener with the last
     * built dialog; each step catches and logs its own exception, so a bad index still lets the
     * listener be told. The adapter's copy is not touched here.
     */
    @Override
    public void onDeleteCardAdapterButton(Context context, Zakaznik_karta model, int index) {
        try {
            zakaznik.getCard_list().remove(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mListener.onDeleteCardItem(matdit, zakaznik);
        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * A row tap stores its index as the customer's position so makeEditDialog edits that card
     * instead of adding one.
     */
    @Override
    public void onItemCardAdapterButton(Context context, Zakaznik_karta model, int index) {

        zakaznik.setPosition(index);
        makeEditDialog(context);
    }


    /**
     * Forwards the tapped row's position with the customer's list; no local state changes.
     */
    @Override
    public void onNeutralCardAdapterButton(int position) {

        mListener.onSimpleDialogItemCardsClick(zakaznik, zakaznik.getCard_list(), position);
    }

    /**
     * Interface using for return data
     */
    public interface CardsDialogListener {
        /**
         * Implemented by the target fragment; the positive and negative callbacks get the dialog
         * before this class dismisses it.
         */
        void onSimpleDialogPositiveCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> cardList);
        void onSimpleDialogNegativeCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> cardList);
        void onSimpleDialogNeutralCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> cardList);
        void onSimpleDialogItemCardsClick(Zakaznik zakaznik, List<Zakaznik_karta> cardList, int position);
        void onDeleteCardItem(MaterialDialog dialog, Zakaznik zakaznik);



    }
}
