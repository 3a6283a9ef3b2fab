/*
 * Shows one customer record, lets the user edit its addresses, phones, cards, notes and base data
 * through dialogs, and writes every change back to local storage. The customer arrives through the
 * fragment arguments and is kept, with the inflated view, the format and the fragment manager, in
 * static fields, so static methods such as updateZakaznikItems and fillPhoto can redraw the screen
 * without an instance. onCreateView sets up the format, reads the customer, colours the views and
 * calls fillAll, which computes the spend totals, the discount and the displayed note and fills
 * every field. Each sub-dialog reports back through the listener methods below: confirming puts
 * the edited list on the customer, persists it and reruns fillAll, while edit dialogs return to
 * their list dialog. onPause writes the edited name back, saves the customer with its addresses,
 * phones and cards, and refreshes the customer list from storage.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CreateUpdateCustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CreateOrUpdateCustomersRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.PhotoUtils;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomersActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.ItemsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.ItemsLastAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.AdressDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.AdressEditDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsEditDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.ClientDatasDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.NotesDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.PhoneEditDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.PhonesDialog;
import cz.fenviren.ecoparkingcz.ui.view.CircleImageView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Detail zakaznika: zakladni udaje, adresy, telefony, karty a utraty.
 */

public class CustomersDetailFragment extends Fragment implements PhonesDialog.PhonesDialogListener, PhoneEditDialog.PhoneEditDialogListener,
        AdressDialog.AdressDialogListener, AdressEditDialog.AdressEditDialogListener, NotesDialog.NotesDialogListener, ClientDatasDialog.ClientDatasDialogListener,
        CardsDialog.CardsDialogListener, CardsEditDialog.CardsEditDialogListener, APICallListener {


    /**
     * ARGUMENT is the bundle key that newInstance writes the customer under and handleArguments
     * reads it back from; TAG is the class's simple name.
     */
    public static String TAG = CustomersDetailFragment.class.getSimpleName(),
            ARGUMENT = "detail";
    private static Context context;
    /**
     * Root of the inflated layout, assigned in onCreateView and null before it; being static, it
     * lets the static fillAll, fillPhoto and updateZakaznikItems reach the views, so those calls
     * need onCreateView to have run first.
     */
    private static View view;
    /**
     * Name field that fillAll fills with first and last name; onPause reads it back and splits it
     * into the two name parts, so it must stay set after fillAll.
     */
    private static EditText surname = null;

    /**
     * Each dialog field holds the most recently created dialog of its kind and is replaced every
     * time that dialog is opened again.
     */
    private static PhonesDialog phonesDialog;
    private static PhoneEditDialog phoneEditDialog;
    private static AdressDialog adressDialog;
    private static AdressEditDialog adressEditDialog;
    private static ClientDatasDialog clientDatasDialog;
    private static NotesDialog notesDialog;
    private static CardsDialog cardsDialog;
    private static CardsEditDialog cardsEditDialog;
    /**
     * Captured in the click listeners of setListeners and reused by the dialog callbacks to show
     * follow-up dialogs, so those callbacks depend on a listener having opened the first dialog.
     */
    private static FragmentManager fragmentManager;
    /**
     * The customer on screen, shared by every method here; handleArguments and updateZakaznik
     * replace it, and fillAll, onResume and onPause read and change it in place.
     */
    public static Zakaznik zakaznik;
    public int update = 0;
    /**
     * Built in onCreateView from the currency language and country preferences; it decides the
     * currency symbol and grouping used by currencyFormat.
     */
    private static Locale locale;
    public static APICallManager mAPICallManager;
    /**
     * Currency format with no fraction digits, created in onCreateView before fillAll uses it, so
     * a total of 1234.6 is shown rounded to 1235 with the locale's symbol.
     */
    private static NumberFormat currencyFormat;

    /**
     * Puts the customer into a fresh argument bundle under ARGUMENT; onCreateView later hands that
     * bundle to handleArguments, which makes it the shown customer.
     */
    public static CustomersDetailFragment newInstance(Zakaznik zakaznik) {
        CustomersDetailFragment fragment = new CustomersDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT, zakaznik);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only swaps the static reference; it neither saves nor redraws, so the dialog callbacks
     * follow it with an AppStorage call and fillAll.
     */
    public static void updateZakaznik(Zakaznik zakaznik) {
        CustomersDetailFragment.zakaznik = zakaznik;

    }

    /**
     * Appends the item to the current customer's item list and redraws when a view exists; nothing
     * is saved here, and zakaznik must already be set or the call fails.
     */
    public static void updateZakaznikItems(Item item) {
        CustomersDetailFragment.zakaznik.getItem_list().add(item);
        if (view != null)
            fillAll(view);

    }

    /**
     * Order matters: the format and the customer have to be ready before fillAll, which formats
     * totals and reads every customer field, and the listeners are set last on the finished view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_redesigne_detail, container,
                false);
        // Language and country both come from preferences, so the currency shown follows the app
        // setting rather than the device locale.
        locale = new Locale(PrefUtils.getMainCurrencyLanguage(), PrefUtils.getCountry());

        currencyFormat = NumberFormat.getCurrencyInstance(locale);
        // Whole currency units only; fractions are rounded away in every total formatted below.
        currencyFormat.setMaximumFractionDigits(0);

        Bundle args = getArguments();
        // Without arguments the customer stays whatever the static field already holds, for
        // example one set earlier through updateZakaznik.
        if (args != null) {
            handleArguments(args);
        }
        setStyle(view);
        fillAll(view);
        setListeners();

        return view;
    }

    /**
     * Raises the panels on Lollipop and later and colours every box, button and list by the colour
     * scheme stored in preferences.
     */
    private void setStyle(View view) {
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.fragment_customer_detail_topbar);
        RelativeLayout favourite = (RelativeLayout) view.findViewById(R.id.fragment_customer_detail_favourite);
        RelativeLayout lastBill = (RelativeLayout) view.findViewById(R.id.fragment_customer_detail_last_bill);
        ImageButton back = (ImageButton) view.findViewById(R.id.fragment_costumer_centralPanel_back_layout);
        ImageButton newBill = (ImageButton) view.findViewById(R.id.newBill_button);
        ImageButton clientData = (ImageButton) view.findViewById(R.id.fragment_costumer_clientData);
        ImageButton credit = (ImageButton) view.findViewById(R.id.fragment_costumer_credit);
        ImageView bg = (ImageView) view.findViewById(R.id.fragment_customer_detail_silulet_bg);
        LinearLayout detailBg = (LinearLayout) view.findViewById(R.id.fragment_costumer_detail_main_bg);
        LinearLayout addressLayout = (LinearLayout) view.findViewById(R.id.fragment_costumer_address_layout);
        LinearLayout phonesLayout = (LinearLayout) view.findViewById(R.id.fragment_costumer_phone_layout);
        LinearLayout emailLayout = (LinearLayout) view.findViewById(R.id.fragment_costumer_email_layout);
        LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.fragment_costumer_note_layout);
        ListView lastBillsListView = (ListView) view.findViewById(R.id.fragment_costumer_lastBill_listView);
        ListView favouriteBillsListView = (ListView) view.findViewById(R.id.fragment_costumer_favouriteBill_listView);

        // setElevation exists from Lollipop on, so older devices get flat panels; the top bar at
        // 16 sits above the other panels at 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topLayout.setElevation(16f);
            favourite.setElevation(8f);
            lastBill.setElevation(8f);
            newBill.setElevation(8f);
            clientData.setElevation(8f);
            credit.setElevation(8f);
            detailBg.setElevation(8f);
            addressLayout.setElevation(8f);
            phonesLayout.setElevation(8f);
            emailLayout.setElevation(8f);
            noteLayout.setElevation(8f);

        }

        // color scheme: 0 VP, 1 BW, 2 AWIS, 3 COFFE, 4 FRESH, 5 WINE, anything else VP
        switch (PrefUtils.getColors()) {
            // The VP scheme uses one dark colour for the top bar, headers and buttons and one main
            // colour for the content boxes and lists.
            case 0:
                topLayout.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                favourite.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                back.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                newBill.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                clientData.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                credit.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                bg.setColorFilter(App.getColors(R.color.vp_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.vp_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.vp_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.vp_box_main));


                break;
            case 1:
                topLayout.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                favourite.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                back.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                newBill.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                clientData.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                credit.setBackgroundColor(App.getColors(R.color.bw_box_dark));
                bg.setColorFilter(App.getColors(R.color.bw_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.bw_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.bw_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.bw_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.bw_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.bw_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.bw_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.bw_box_main));

                break;
            // AWIS gives the top bar, back button and action buttons a separate toolbar colour,
            // while the favourite and last-bill headers keep the dark colour.
            case 2:
                topLayout.setBackgroundColor(App.getColors(R.color.awis_box_tool_bar));
                favourite.setBackgroundColor(App.getColors(R.color.awis_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.awis_box_dark));
                back.setBackgroundColor(App.getColors(R.color.awis_box_tool_bar));
                newBill.setBackgroundColor(App.getColors(R.color.awis_box_tool_bar));
                clientData.setBackgroundColor(App.getColors(R.color.awis_box_tool_bar));
                credit.setBackgroundColor(App.getColors(R.color.awis_box_tool_bar));
                bg.setColorFilter(App.getColors(R.color.awis_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.awis_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.awis_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.awis_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.awis_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.awis_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.awis_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.awis_box_main));

                break;
            // COFFE adds a third colour for the new bill, client data and credit buttons; the back
            // button takes the toolbar colour.
            case 3:
                topLayout.setBackgroundColor(App.getColors(R.color.coffe_box_tool_bar));
                favourite.setBackgroundColor(App.getColors(R.color.coffe_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.coffe_box_dark));
                back.setBackgroundColor(App.getColors(R.color.coffe_box_tool_bar));
                newBill.setBackgroundColor(App.getColors(R.color.coffe_box_buttons));
                clientData.setBackgroundColor(App.getColors(R.color.coffe_box_buttons));
                credit.setBackgroundColor(App.getColors(R.color.coffe_box_buttons));
                bg.setColorFilter(App.getColors(R.color.coffe_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.coffe_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.coffe_box_main));

                break;
            // FRESH differs from COFFE in that the back button takes the dark colour instead of
            // the toolbar colour.
            case 4:
                topLayout.setBackgroundColor(App.getColors(R.color.fresh_box_tool_bar));
                favourite.setBackgroundColor(App.getColors(R.color.fresh_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.fresh_box_dark));
                back.setBackgroundColor(App.getColors(R.color.fresh_box_dark));
                newBill.setBackgroundColor(App.getColors(R.color.fresh_box_buttons));
                clientData.setBackgroundColor(App.getColors(R.color.fresh_box_buttons));
                credit.setBackgroundColor(App.getColors(R.color.fresh_box_buttons));
                bg.setColorFilter(App.getColors(R.color.fresh_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.fresh_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.fresh_box_main));

                break;
            case 5:
                topLayout.setBackgroundColor(App.getColors(R.color.wine_box_tool_bar));
                favourite.setBackgroundColor(App.getColors(R.color.wine_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.wine_box_dark));
                back.setBackgroundColor(App.getColors(R.color.wine_box_tool_bar));
                newBill.setBackgroundColor(App.getColors(R.color.wine_box_buttons));
                clientData.setBackgroundColor(App.getColors(R.color.wine_box_buttons));
                credit.setBackgroundColor(App.getColors(R.color.wine_box_buttons));
                bg.setColorFilter(App.getColors(R.color.wine_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.wine_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.wine_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.wine_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.wine_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.wine_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.wine_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.wine_box_main));

                break;
            // Unknown scheme numbers fall back to exactly the VP colours of case 0.
            default:
                topLayout.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                favourite.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                lastBill.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                back.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                newBill.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                clientData.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                credit.setBackgroundColor(App.getColors(R.color.vp_box_dark));
                bg.setColorFilter(App.getColors(R.color.vp_box_dark), android.graphics.PorterDuff.Mode.MULTIPLY);
                detailBg.setBackgroundColor(App.getColors(R.color.vp_box_main));
                addressLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                phonesLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                emailLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                noteLayout.setBackgroundColor(App.getColors(R.color.vp_box_main));
                lastBillsListView.setBackgroundColor(App.getColors(R.color.vp_box_main));
                favouriteBillsListView.setBackgroundColor(App.getColors(R.color.vp_box_main));

                break;
        }
    }

    /**
     * Wires the panels to their dialogs; each dialog receives the customer as it is at the moment
     * of the click and each click stores the current fragment manager for the callbacks.
     */
    private void setListeners() {
        LinearLayout addressBar = (LinearLayout) view.findViewById(R.id.fragment_costumer_address_layout);
        addressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(AdressDialog.ARGUMENT, zakaznik);
                // Saved in the static field because the callbacks that open follow-up dialogs,
                // such as the edit dialogs, show them through this same manager.
                fragmentManager = getFragmentManager();
                adressDialog = adressDialog.newInstance(zakaznik);
                adressDialog.show(fragmentManager, AdressDialog.TAG);
            }
        });

        LinearLayout phoneBar = (LinearLayout) view.findViewById(R.id.fragment_costumer_phone_layout);
        phoneBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(PhonesDialog.ARGUMENT, zakaznik);
                fragmentManager = getFragmentManager();
                phonesDialog = phonesDialog.newInstance(zakaznik);
                phonesDialog.show(fragmentManager, phonesDialog.TAG);
            }
        });

        LinearLayout noteBar = (LinearLayout) view.findViewById(R.id.fragment_costumer_note_layout);
        noteBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager = getFragmentManager();
                notesDialog = NotesDialog.newInstance(zakaznik);
                notesDialog.show(fragmentManager, NotesDialog.TAG);
            }
        });

        ImageView clientDatas = (ImageView) view.findViewById(R.id.fragment_costumer_clientData);
        clientDatas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(ClientDatasDialog.ARGUMENT, zakaznik);
                fragmentManager = getFragmentManager();
                clientDatasDialog = clientDatasDialog.newInstance(zakaznik);
                clientDatasDialog.show(fragmentManager, clientDatasDialog.TAG);
            }
        });

        ImageView creditBar = (ImageView) view.findViewById(R.id.fragment_costumer_credit);
        creditBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable(CardsDialog.ARGUMENT, zakaznik);
                fragmentManager = getFragmentManager();
                cardsDialog = cardsDialog.newInstance(zakaznik);
                // Only the cards dialog is given this fragment as its target fragment here; the
                // other dialogs are shown without one.
                cardsDialog.setTargetFragment(CustomersDetailFragment.this, 0);
                cardsDialog.show(fragmentManager, cardsDialog.TAG);
            }
        });

        // Tapping the photo opens a chooser between camera, gallery and cancel.
        CircleImageView photo = (CircleImageView) view.findViewById(R.id.fragment_costumer_photo_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The light dialog theme for the running API level, picked by getTheme, wraps the
                // activity context for the dialog.
                ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
                        getTheme(true));
                MaterialDialog.Builder buttonDialogBuilder = new MaterialDialog.Builder(ctw);
                buttonDialogBuilder
                        .title(R.string.chooseSource)
                        .content(R.string.takePictureSource)
                        .contentColorRes(R.color.white)
                        .positiveText(R.string.camera)
                        .negativeText(R.string.gallery)
                        .neutralText(R.string.cancel)
                        .titleColorRes(R.color.white)
                        .backgroundColorRes(R.color.purpel)
                        .positiveColorRes(R.color.white)
                        .negativeColorRes(R.color.white)
                        .negativeColorRes(R.color.white)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                PhotoUtils photoUtils = new PhotoUtils();
                                // The camera capture is started through PhotoUtils; the dialog is
                                // dismissed right after starting it.
                                photoUtils.dispatchTakePictureIntent();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Opens the system picker for images on external storage; request
                                // code 2 tags the result that comes back from this pick.
                                Intent getGalleyPictureIntent = new Intent(
                                        Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(getGalleyPictureIntent, 2);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        });

                // color scheme: 0 VP, 1 BW, 2 AWIS, 3 COFFE, 4 FRESH, 5 WINE, anything else VP
                switch (PrefUtils.getColors()) {
                    case 0:
                        buttonDialogBuilder.backgroundColorRes(R.color.vp_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.vp_box_dark);

                        break;
                    case 1:
                        buttonDialogBuilder.backgroundColorRes(R.color.bw_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.bw_box_dark);

                        break;
                    case 2:
                        buttonDialogBuilder.backgroundColorRes(R.color.awis_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.awis_box_dark);

                        break;
                    case 3:
                        buttonDialogBuilder.backgroundColorRes(R.color.coffe_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.coffe_box_dark);

                        break;
                    case 4:
                        buttonDialogBuilder.backgroundColorRes(R.color.fresh_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.fresh_box_dark);

                        break;
                    case 5:
                        buttonDialogBuilder.backgroundColorRes(R.color.wine_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.wine_box_dark);

                        break;
                    default:
                        buttonDialogBuilder.backgroundColorRes(R.color.vp_box_main);
                        buttonDialogBuilder.titleColorRes(R.color.white);
                        buttonDialogBuilder.contentColorRes(R.color.white);
                        buttonDialogBuilder.positiveColorRes(R.color.white);
                        buttonDialogBuilder.negativeColorRes(R.color.white);
                        buttonDialogBuilder.neutralColorRes(R.color.vp_box_dark);

                        break;
                }
                // Builds and shows the dialog only after the scheme colours are set.
                buttonDialogBuilder.show();
            }
        });

        ImageButton back = (ImageButton) view.findViewById(R.id.fragment_costumer_centralPanel_back_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen by popping the back stack; onPause then runs and saves the
                // customer.
                getFragmentManager().popBackStack();
            }
        });

        ImageButton newBill = (ImageButton) view.findViewById(R.id.newBill_button);
        newBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Picks a dialog theme by API level: device default from Ice Cream Sandwich on, Holo from
     * Honeycomb, and below that the plain dialog theme whatever isLight says.
     */
    private int getTheme(boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return isLight ?
                    android.R.style.Theme_DeviceDefault_Light_Dialog :
                    android.R.style.Theme_DeviceDefault_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return isLight ?
                    android.R.style.Theme_Holo_Light_Dialog :
                    android.R.style.Theme_Holo_Dialog;
        } else {
            return android.R.style.Theme_Dialog;
        }
    }

    /**
     * Redraws the whole screen from the static customer: bill lists, spend totals, discount,
     * dates, note, main address, main phone and photo. It also writes results back, setting paid,
     * stamping a missing registration date and saving the customer, so each call can touch
     * storage.
     */
    public static void fillAll(View view) {
        ListView lastBillsListView = (ListView) view.findViewById(R.id.fragment_costumer_lastBill_listView);
        ListView favouriteBillsListView = (ListView) view.findViewById(R.id.fragment_costumer_favouriteBill_listView);
        TextView registrationSpendTW = (TextView) view.findViewById(R.id.customer_info_registration_spend_value);
        TextView lastBillTW = (TextView) view.findViewById(R.id.fragment_costumer_lastBill_value);

        TextView name = (TextView) view.findViewById(R.id.fragment_costumer_base_name);
        name.setText(zakaznik.getJmeno() + " " + zakaznik.getPrijmeni());
        List<Item> itemList = new ArrayList<Item>();
        // Last-bill items come from storage by customer id and update date; a null result is
        // turned into an empty list so the adapter and the sum below work on it.
        List<Item> lastItems = AppStorage.getZakaznikItemList(zakaznik.getId(), zakaznik.getDatum_upd());
        List<Item> favouriteItems = zakaznik.getItem_list();
        // The favourites are copied first so the sort and reverse below reorder only the copy, not
        // the customer's own item list.
        itemList.addAll(favouriteItems);
        if (lastItems == null) {
            lastItems = new ArrayList<>();
        }

        if (!favouriteItems.isEmpty()) {
            Collections.sort(itemList, new Comparator<Item>() {
                public int compare(Item item1, Item item2) {
                    // Counts are compared as numbers. After the reverse below, counts 2, 10 and 9
                    // are listed as 10, 9, 2.
                    return Double.compare(item1.getCount(), item2.getCount());

                }
            });
        }
        // The ascending sort reversed gives highest count first; on an empty list the sort is
        // skipped and reversing changes nothing.
        Collections.reverse(itemList);


        ItemsLastAdapter lastAdapter;
        lastAdapter = new ItemsLastAdapter(App.getContext(), lastItems);

        ItemsAdapter favouritAdapter;
        favouritAdapter = new ItemsAdapter(App.getContext(), itemList);


        lastBillsListView.setAdapter(lastAdapter);
        favouriteBillsListView.setAdapter(favouritAdapter);

        // Boxed doubles start at zero, so a customer with no items shows a formatted zero for both
        // totals.
        Double sumRegistration = 0d;
        Double sumLast = 0d;
        for (Item item : zakaznik.getItem_list()) {
            // Each item adds its full-price part plus its half servings at the preferred
            // half-serving factor; price 40, factor 0.5, two half servings and count 3 give
            // 40*0.5*2 + 40*3 = 40 + 120 = 160.
            sumRegistration += (item.getPrice() * PrefUtils.getHalfServingPrice().doubleValue() * item.getHalfPriceNumber()) + (item.getPrice() * item.getCount());
        }
        registrationSpendTW.setText(currencyFormat.format(sumRegistration));
        // The total is stored on the customer because the progressive discount below and the
        // favourite bill text read it through getPaid.
        zakaznik.setPaid(sumRegistration);

        for (Item item : lastItems) {

            // Same formula as above but with the last-visit counts, so this total covers only the
            // last bill.
            sumLast += (item.getPrice() * PrefUtils.getHalfServingPrice().doubleValue() * item.getHalfPriceNumberLast()) + (item.getPrice() * item.getLast_count());
        }

        zakaznik.setPaid(sumRegistration);
        lastBillTW.setText(currencyFormat.format(sumLast));

        // Kept in the static field so onPause can split the edited text back into first and last
        // name.
        surname = (EditText) view.findViewById(R.id.fragment_costumer_base_surname);
        surname.setText(zakaznik.getJmeno() + " " + zakaznik.getPrijmeni());

        EditText email = (EditText) view.findViewById(R.id.fragment_costumer_base_email);
        email.setText(zakaznik.getEmail());
        TextView discount = (TextView) view.findViewById(R.id.customer_info_registration_discount_value);

        // The discount is a sum over valid cards only; a progressive card adds the sale of the
        // band holding the paid total, any other card adds its fixed discount.
        Integer i = 0;
        for (Zakaznik_karta karta : zakaznik.getCard_list()) {
            if (karta.getPlatna()) {
                if (karta.getProgressive_discount()) {
                    List<ProgressDiscount> discounts = AppStorage.getProgressDiscountList();
                    double mainDouble = 0;
                    double myCredit = zakaznik.getPaid();
                    for (ProgressDiscount progressDiscount : discounts) {
                        // Bounds are inclusive and the last matching band wins; with bands 0–999
                        // at 5 and 1000–4999 at 10, a paid total of 1500 gives 10, and a total
                        // outside every band gives 0.
                        if (myCredit >= progressDiscount.getFrom() && myCredit <= progressDiscount.getTo()) {
                            mainDouble = progressDiscount.getSale();
                        }
                    }
                    // The cast drops the fraction, so a sale of 7.9 adds 7; with a further fixed
                    // card of 5 the text would read "12 %".
                    i = i + (int) mainDouble;

                } else {
                    i += karta.getDiscount();
                }

            }
        }

        discount.setText(i.toString() + " %");


        TextView registrationDate = (TextView) view.findViewById(R.id.fragment_customer_info_registration_date_value);
        // "-1" marks a customer without a registration date; such a customer is stamped with
        // today's date as dd.MM.yyyy in the default locale and saved at once, so the stamp happens
        // only on the first fill.
        if (!zakaznik.getDatum_add().equals("-1")) {
            registrationDate.setText(zakaznik.getDatum_add());
        } else {
            Date date = new Date();

            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
            String formatedDate = dateFormatter.format(date);
            zakaznik.setDatum_add(formatedDate);
            AppStorage.createOrUpdateZakaznik(zakaznik);
            registrationDate.setText(zakaznik.getDatum_add());
        }





        TextView note = (TextView) view.findViewById(R.id.fragment_costumer_note_content);
        // Stays 0 when the note is not a number, since the parse exception is caught and printed,
        // and in that case the note is shown as plain text.
        long time = 0;
        try {
            time = Long.parseLong(zakaznik.getPoznamka());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // a numeric note is a duration in milliseconds, shown as hours:minutes
        if (time==0) {
            note.setText(zakaznik.getPoznamka());
        } else {
            // A numeric note counts milliseconds: 5400000 gives 5400 seconds, 90 minutes, so
            // "1:30"; minutes are not padded, so 3660000 shows "1:1".
            long seconds = time / 1000;
            long totalMinutes = seconds / 60;
            long minutes = totalMinutes % 60;
            long hours = totalMinutes / 60;
            note.setText(hours + ":" + minutes);
        }


        // The flag records whether a main entry was found; it is reset before the phone search
        // below reuses it.
        boolean have = false;
        TextView address = (TextView) view.findViewById(R.id.fragment_costumer_address_content);

        // A null address list is tolerated; the first address marked main is shown, and without
        // one the prompt to choose a main address appears.
        if (zakaznik.getAddress_list() != null) {
            for (Zakaznik_adresa adresa : zakaznik.getAddress_list()) {
                if (adresa.getHlavni()) {
                    String mainaddressString = Utils.ZakaznikAdressToStringAddress(adresa);
                    address.setText(mainaddressString);
                    have = true;
                    break;
                }
            }
        }
        if (!have) {
            address.setText(R.string.chooseMainAddress);
        }
        TextView count = (TextView) view.findViewById(R.id.customer_info_registration_count_value);
        count.setText(String.valueOf(zakaznik.getVisites()));

        have = false;
        TextView mainPhone = (TextView) view.findViewById(R.id.fragment_costumer_phone_content);
        // Unlike the address list, the phone list is used without a null check, so it must be
        // non-null here; the first main phone is formatted for display.
        if (!zakaznik.getPhone_list().isEmpty()) {
            for (Zakaznik_telefon telefon : zakaznik.getPhone_list()) {
                if (telefon.getHlavni()) {
                    mainPhone.setText(Utils.StringToPhoneNumber(telefon.getTelefon()));
                    have = true;
                    break;
                }
            }
        }
        if (!have) {
            mainPhone.setText(R.string.chooseMainPhone);
        }

        // Saves the customer with the paid total just computed.
        AppStorage.updateZakaznik(zakaznik);

        TextView favouriteBill = (TextView) view.findViewById(R.id.fragment_costumer_favouriteBill_value);
        // The favourite bill shows the same paid total as the registration spend, both from the
        // item list.
        favouriteBill.setText(currencyFormat.format(zakaznik.getPaid()));
        fillPhoto();

    }

    public static void showConfirmButton() {
    }

    /**
     * Shows the stored photo bytes when present and otherwise leaves the layout's placeholder;
     * padding is removed so the picture fills the circle.
     */
    public static void fillPhoto() {
        CircleImageView photo = (CircleImageView) view.findViewById(R.id.fragment_costumer_photo_photo);
        if (zakaznik.getFoto()!=null){
            photo.setImageBitmap(BitmapFactory.decodeByteArray(zakaznik.getFoto(), 0, zakaznik.getFoto().length));
            photo.setPadding(0, 0, 0, 0);
            try {
                photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a newly taken or chosen picture and stores the bytes on the customer and in storage;
     * null input changes nothing.
     */
    public static void fillPhoto(byte[] byteArray) {
        CircleImageView photo = (CircleImageView) view.findViewById(R.id.fragment_costumer_photo_photo);
        if (byteArray != null) {
            photo.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
            photo.setPadding(0, 0, 0, 0);
            try {
                photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } catch (Exception e) {
            }
            zakaznik.setFoto(byteArray);
            AppStorage.updateZakaznik(zakaznik);
        }


    }

    /**
     * Reads the customer from the fragment's own arguments under ARGUMENT and makes it the shown
     * customer; a bundle without that key leaves the static field as it is.
     */
    private void handleArguments(Bundle arguments) {
        if (arguments.containsKey(ARGUMENT)) {
            zakaznik = (Zakaznik) this.getArguments().getSerializable(
                    ARGUMENT);

        }


    }

    /**
     * Confirming the phone list puts the edited phones on the customer, makes it the shown
     * customer, saves the phones and redraws.
     */
    @Override
    public void onSimpleDialogPositivePhoneClick(MaterialDialog dialog, Zakaznik zakaznik1, List<Zakaznik_telefon> phones) {
        zakaznik1.setPhone_list(phones);
        updateZakaznik(zakaznik1);


        AppStorage.createOrUpdateZakaznikTelefon(phones);
        fillAll(view);
    }

    @Override
    public void onSimpleDialogNegativePhoneClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones) {

    }

    /**
     * Adding a phone: position -1 stands in for a list index, unlike the item-click path below,
     * which passes the tapped index to the same edit dialog.
     */
    @Override
    public void onSimpleDialogNeutralPhoneClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones) {

        Bundle args = new Bundle();
        zakaznik.setPosition(-1);
        args.putSerializable(PhoneEditDialog.ARGUMENT, zakaznik);
        phoneEditDialog = phoneEditDialog.newInstance(zakaznik);
        phoneEditDialog.show(fragmentManager, PhoneEditDialog.TAG);
    }

    /**
     * After a delete the list dialog is closed and reopened with the customer, so the list is
     * rebuilt from its current phones.
     */
    @Override
    public void onDeletePhoneItem(MaterialDialog dialog, Zakaznik zakaznik) {
        dialog.dismiss();
        Bundle args = new Bundle();
        args.putSerializable(PhonesDialog.ARGUMENT, zakaznik);
        phonesDialog = phonesDialog.newInstance(zakaznik);
        phonesDialog.show(fragmentManager, PhonesDialog.TAG);
    }

    /**
     * The tapped index travels on the customer object itself, which is how the edit dialog learns
     * which phone to edit.
     */
    @Override
    public void onSimpleDialogItemPhoneClick(Zakaznik zakaznik, List<Zakaznik_telefon> phones, int position) {
        zakaznik.setPosition(position);
        Bundle args = new Bundle();
        args.putSerializable(PhoneEditDialog.ARGUMENT, zakaznik);
        phoneEditDialog = phoneEditDialog.newInstance(zakaznik);
        phoneEditDialog.show(fragmentManager, PhoneEditDialog.TAG);
    }

    /**
     * Both outcomes of the phone edit dialog lead back to the phone list dialog, shown through the
     * manager stored by the click listeners.
     */
    @Override
    public void onSimpleDialogPositivePhoneEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(PhonesDialog.ARGUMENT, zakaznik);
        phonesDialog = phonesDialog.newInstance(zakaznik);
        phonesDialog.show(fragmentManager, PhonesDialog.TAG);
    }

    @Override
    public void onSimpleDialogNegativePhoneEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(PhonesDialog.ARGUMENT, zakaznik);
        phonesDialog = phonesDialog.newInstance(zakaznik);
        phonesDialog.show(fragmentManager, PhonesDialog.TAG);
    }

    /**
     * Confirming the address list stores the edited addresses on the customer, saves them and
     * redraws, so a newly chosen main address appears at once.
     */
    @Override
    public void onSimpleDialogPositiveAdressClick(MaterialDialog dialog, Zakaznik zakaznik1, List<Zakaznik_adresa> adresy) {
        zakaznik1.setAddress_list(adresy);
        updateZakaznik(zakaznik1);
        AppStorage.createOrUpdateZakaznikAdress(adresy);
        fillAll(view);
    }

    @Override
    public void onSimpleDialogNegativeAdressClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_adresa> adresy) {

    }

    /**
     * Adding an address: position -1 rather than an index is passed to the edit dialog.
     */
    @Override
    public void onSimpleDialogNeutralAdressClick(MaterialDialog dialog, Zakaznik zakaznik1, List<Zakaznik_adresa> adresy) {
        Bundle args = new Bundle();
        zakaznik1.setPosition(-1);
        args.putSerializable(AdressEditDialog.ARGUMENT, zakaznik1);
        adressEditDialog = adressEditDialog.newInstance(zakaznik1);
        adressEditDialog.show(fragmentManager, AdressEditDialog.TAG);
    }

    /**
     * The tapped index is carried on the customer into the address edit dialog.
     */
    @Override
    public void onSimpleDialogItemAdressClick(Zakaznik zakaznik1, List<Zakaznik_adresa> adresy, int position) {

        zakaznik1.setPosition(position);
        Bundle args = new Bundle();
        args.putSerializable(AdressEditDialog.ARGUMENT, zakaznik1);
        adressEditDialog = adressEditDialog.newInstance(zakaznik1);
        adressEditDialog.show(fragmentManager, AdressEditDialog.TAG);

    }

    /**
     * Closes the dialog and opens a fresh address list so the removed address is gone from it.
     */
    @Override
    public void onDeleteAdressItem(MaterialDialog dialog, Zakaznik zakaznik) {
        dialog.dismiss();
        Bundle args = new Bundle();
        args.putSerializable(AdressDialog.ARGUMENT, zakaznik);
        adressDialog = adressDialog.newInstance(zakaznik);
        adressDialog.show(fragmentManager, AdressDialog.TAG);
    }

    /**
     * Saving or cancelling an address edit both return to the address list dialog.
     */
    @Override
    public void onSimpleDialogPositiveAdressEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(AdressDialog.ARGUMENT, zakaznik);
        adressDialog = adressDialog.newInstance(zakaznik);
        adressDialog.show(fragmentManager, AdressDialog.TAG);
    }

    @Override
    public void onSimpleDialogNegativeAdressEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(AdressDialog.ARGUMENT, zakaznik);
        adressDialog = adressDialog.newInstance(zakaznik);
        adressDialog.show(fragmentManager, AdressDialog.TAG);
    }


    @Override
    public void onSimpleDialogItemClientDatasClick(Zakaznik zakaznik, List<Zakaznik_telefon> phones, int position) {

    }

    /**
     * Base data changed in the client data dialog is saved for the whole customer and the screen
     * is redrawn.
     */
    @Override
    public void onSimpleDialogPositiveClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik1) {
        updateZakaznik(zakaznik1);
        AppStorage.createOrUpdateZakaznik(zakaznik1);
        fillAll(view);
    }

    @Override
    public void onSimpleDialogNegativeClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik) {

    }

    @Override
    public void onSimpleDialogNeutralClientDatasClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones) {

    }


    // cards dialog
    @Override
    public void onSimpleDialogItemCardsClick(Zakaznik zakaznik, List<Zakaznik_karta> karty, int position) {
        // The tapped card index is stored on the customer before the card edit dialog opens, as
        // for phones and addresses.
        zakaznik.setPosition(position);
        Bundle args = new Bundle();

        args.putSerializable(CardsEditDialog.ARGUMENT, zakaznik);
        cardsEditDialog = cardsEditDialog.newInstance(zakaznik);
        cardsEditDialog.show(fragmentManager, CardsEditDialog.TAG);

    }

    /**
     * Confirming the card list stores the cards, saves them and redraws, which also recomputes the
     * discount from the valid cards.
     */
    @Override
    public void onSimpleDialogPositiveCardsClick(MaterialDialog dialog, Zakaznik zakaznik1, List<Zakaznik_karta> karty) {
        zakaznik1.setCard_list(karty);
        updateZakaznik(zakaznik1);
        AppStorage.createOrUpdateZakaznikCards(karty);

        fillAll(view);
    }

    @Override
    public void onSimpleDialogNegativeCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> karty) {

    }

    /**
     * Adding a card: position -1 is handed to the edit dialog instead of a list index.
     */
    @Override
    public void onSimpleDialogNeutralCardsClick(MaterialDialog dialog, Zakaznik zakaznik1, List<Zakaznik_karta> karty) {
        Bundle args = new Bundle();
        zakaznik1.setPosition(-1);
        args.putSerializable(CardsEditDialog.ARGUMENT, zakaznik1);
        cardsEditDialog = cardsEditDialog.newInstance(zakaznik1);
        cardsEditDialog.show(fragmentManager, CardsEditDialog.TAG);
    }

    /**
     * The reopened cards dialog again gets this fragment as target, matching the one opened from
     * the credit button.
     */
    @Override
    public void onDeleteCardItem(MaterialDialog dialog, Zakaznik zakaznik) {
        dialog.dismiss();
        Bundle args = new Bundle();
        args.putSerializable(CardsDialog.ARGUMENT, zakaznik);
        cardsDialog = cardsDialog.newInstance(zakaznik);
        cardsDialog.setTargetFragment(this, 0);
        cardsDialog.show(fragmentManager, CardsDialog.TAG);
    }

    /**
     * An exception from show is caught and printed, so the screen stays up even when the list
     * dialog cannot be shown.
     */
    @Override
    public void onSimpleDialogPositiveCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(CardsDialog.ARGUMENT, zakaznik);
        cardsDialog = cardsDialog.newInstance(zakaznik);
        try {
            cardsDialog.show(fragmentManager, CardsDialog.TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling a card edit returns to the card list dialog.
     */
    @Override
    public void onSimpleDialogNegativeCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        Bundle args = new Bundle();
        args.putSerializable(PhonesDialog.ARGUMENT, zakaznik);
        cardsDialog = cardsDialog.newInstance(zakaznik);
        cardsDialog.show(fragmentManager, CardsDialog.TAG);
    }

    //end cards dialog
    @Override
    public void onSimpleDialogItemNoteClick(Zakaznik zakaznik, List<Zakaznik_telefon> phones, int position) {

    }

    /**
     * A confirmed note is saved with the whole customer and redrawn, where a numeric note appears
     * as hours:minutes.
     */
    @Override
    public void onSimpleDialogPositiveNoteClick(MaterialDialog dialog, Zakaznik zakaznik1) {
        updateZakaznik(zakaznik1);
        AppStorage.createOrUpdateZakaznik(zakaznik1);
        fillAll(view);
    }

    @Override
    public void onSimpleDialogNegativeNoteClick(MaterialDialog dialog, Zakaznik zakaznik) {

    }

    @Override
    public void onSimpleDialogNeutralNoteClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_telefon> phones) {

    }


    /**
     * On each return to the screen the customer's four lists are emptied in place and the getters
     * called again, then fillAll rebuilds the view from whatever those getters now return; the
     * activity's dialog is dismissed either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (zakaznik != null) {
            zakaznik.getItem_list().clear();
            zakaznik.getPhone_list().clear();
            zakaznik.getAddress_list().clear();
            zakaznik.getCard_list().clear();
            zakaznik.getItem_list();
            zakaznik.getPhone_list();
            zakaznik.getAddress_list();
            zakaznik.getCard_list();

            if (view != null)
                fillAll(view);

        }
        CustomersActivity.dismisDialog();
    }

    /**
     * Leaving the screen marks the customer list as active again, writes the edited name back and
     * saves the customer with its addresses, phones and cards.
     */
    @Override
    public void onPause() {
        super.onPause();
        CustomersListFragment.setActive(true);

        if (zakaznik != null) {
            if (surname != null) {
                try {
                    String name = surname.getText().toString();
                    // The first space-separated word becomes the first name and the rest the
                    // surname: "Jan Novak Jr" gives "Jan" and "Novak Jr"; any exception leaves
                    // both names unchanged.
                    String[] strings = name.split(" ");
                    zakaznik.setJmeno(strings[0]);
                    // This local String shadows the static surname field inside the block.
                    String surname = name.replace(strings[0] + " ", "");
                    zakaznik.setPrijmeni(surname);
                } catch (Exception e) {
                }
            }

            AppStorage.createOrUpdateZakaznik(zakaznik);
            // Addresses are saved one at a time, while phones and cards go to storage as whole
            // lists.
            for (Zakaznik_adresa adresa : zakaznik.getAddress_list()) {
                AppStorage.createZakaznikAdresa(adresa);
            }
            AppStorage.createOrUpdateZakaznikTelefon(zakaznik.getPhone_list());
            AppStorage.createOrUpdateZakaznikCards(zakaznik.getCard_list());
            // The customer list adapter is reset with every customer from storage, so the edits
            // show when the list appears again.
            CustomersListFragment customersListFragment = new CustomersListFragment();
            customersListFragment.setstaticCustomAdapter(AppStorage.getZakaznikList());

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with onPause: the customer list is marked inactive while this screen is visible
        // and active again once it pauses.
        CustomersListFragment.setActive(false);
    }

    /**
     * Only create-or-update customer requests are handled; the task is finished on the customer
     * list's call manager whatever the request was.
     */
    @Override
    public void onAPICallRespond(APICallTask APICallTask, ResponseStatus responseStatus, Response<?> response) {
        if (APICallTask.getRequest().getClass().equals(CreateOrUpdateCustomersRequest.class)) {
            handleCustomersPostResponse((Response<CreateUpdateCustomersResponse>) response, APICallTask, responseStatus);
        }
        CustomersListFragment.mAPICallManager.finishTask(APICallTask);
    }

    /**
     * An error response is logged with status and error details and its message shown as a toast;
     * a success stores the server id as idcp and saves the customer.
     */
    private void handleCustomersPostResponse(final Response<CreateUpdateCustomersResponse> response, APICallTask APICallTask, ResponseStatus responseStatus) {
        if (response.isError()) {
            App.log("", "Request.onAPICallFail(Request): " + responseStatus.getStatusCode() + " " + responseStatus.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            if (APICallTask.getRequest().getClass().equals(CreateOrUpdateCustomersRequest.class)) {
                final CreateUpdateCustomersResponse responseObject = response.getResponseObject();
                // The server id arrives as a string and is parsed to int; a non-numeric id throws
                // NumberFormatException here, which this method does not catch.
                int parseInt = Integer.parseInt(responseObject.getId());
                zakaznik.setIdcp(parseInt);
                AppStorage.createOrUpdateZakaznik(zakaznik);
                Toast.makeText(App.getContext(), "Customers updated", Toast.LENGTH_SHORT).show();

            }
        }
    }


    @Override
    public void onAPICallFail(APICallTask APICallTask, ResponseStatus responseStatus, Exception e) {
        // Any failed call only shows a short generic toast; the customer is left unchanged.
        Toast.makeText(App.getContext(), "Oooops!", Toast.LENGTH_SHORT).show();
    }
}
