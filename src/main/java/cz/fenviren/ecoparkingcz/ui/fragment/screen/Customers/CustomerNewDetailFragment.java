/*
 * Shows and edits the customer returned by CustomerDetailAtivity.getZakaznik(): name, visit count,
 * registration date, summed card discount, photo, licence plate, address, phone, email, note and a
 * list of last visits. Each edit is written straight into that shared customer object and into the
 * matching view, and card list changes are also passed to AppStorage. Contact fields open a text
 * dialog when they gain focus, the photo opens a camera/gallery chooser, and the plate is filled
 * from OcrActivity through onActivityResult. The card dialogs report back through the listener
 * callbacks at the end. Three static fields let the static fillPhoto and later callbacks reach
 * views and the fragment manager, and onDestroyView clears them.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.utils.PhotoUtils;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomerDetailAtivity;
import cz.fenviren.ecoparkingcz.ui.activity.OcrActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.LastVisitAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsEditDialog;
import cz.fenviren.ecoparkingcz.ui.view.CircleImageView;

import java.util.List;

/**
 * Implements both card dialog listener interfaces; the card dialog opened from the credit view is
 * given this fragment as its target fragment.
 */
public class CustomerNewDetailFragment extends Fragment implements CardsDialog.CardsDialogListener,CardsEditDialog.CardsEditDialogListener{

    RecyclerView mList;
    EditText mAdresa,mPhone,mEmail,mNote;
    /**
     * These three are static, so they are shared by every instance of the fragment; fillPhoto,
     * being static, can only reach the image view because mImage is static.
     */
    static FragmentManager mFragmentManager;
    static TextView mSale;
    private static CircleImageView mImage;
    TextView mSpz;
    /**
     * Replaced on every showEditDialog call; the OK callback reads the edit text from it when
     * clicked, so it always sees the most recently inflated dialog layout.
     */
    public View dialogView = null;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null root returns an unattached view, so the layout params of the layout's own
        // root are not applied against the container.
        return inflater.inflate(R.layout.fragment_detail_redesign,null);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // 333 is the request code used when the scan button starts OcrActivity; the plate comes
        // back in the "spz" extra and goes to both the shared customer and the text view.
        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            final String SPZ = data.getStringExtra("spz");
            CustomerDetailAtivity.getZakaznik().setSpz(SPZ);
            mSpz.setText(SPZ);


        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView nameAndLastName = (TextView)view.findViewById(R.id.fragment_costumer_base_name);
        nameAndLastName.setText(CustomerDetailAtivity.getZakaznik().getJmeno()+" "+CustomerDetailAtivity.getZakaznik().getPrijmeni());
        TextView numOfVisites = (TextView)view.findViewById(R.id.number_of_visites_value);
        // Each field is filled in its own try block, so a failure in one getter only prints a
        // trace and the rest of setup still runs. String.valueOf is needed because setText with an
        // int would be read as a string resource id.
        try {
            numOfVisites.setText(String.valueOf(CustomerDetailAtivity.getZakaznik().getVisites()));
        }catch (Exception e){
            e.printStackTrace();
        }
        TextView dateofReg = (TextView)view.findViewById(R.id.reg_date_value);
        try {
            dateofReg.setText(CustomerDetailAtivity.getZakaznik().getDatum_add());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Shows the summed discount with a percent sign, for example "15 %".
        mSale = (TextView)view.findViewById(R.id.customer_info_registration_discount_value);
        try{
            mSale.setText(getDiscount(CustomerDetailAtivity.getZakaznik()) + " %");
        }catch (Exception e){
            e.printStackTrace();
        }
        mImage = (CircleImageView)view.findViewById(R.id.fragment_costumer_photo_photo);
        mAdresa = (EditText)view.findViewById(R.id.adress);
        mPhone= (EditText)view.findViewById(R.id.phone);
        mEmail = (EditText)view.findViewById(R.id.email);
        mNote = (EditText)view.findViewById(R.id.note);
        mSpz = (TextView)view.findViewById(R.id.spz);

        mList = (RecyclerView)view.findViewById(R.id.fragment_costumer_favouriteBill_listView);
        // Without stored photo bytes the image view keeps whatever the layout gives it.
        if (CustomerDetailAtivity.getZakaznik().getFoto()!=null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(CustomerDetailAtivity.getZakaznik().getFoto(),
                    0 ,CustomerDetailAtivity.getZakaznik().getFoto().length);
            mImage.setImageBitmap(bmp);
        }
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In the chooser, positive means camera, negative means gallery and neutral just
                // closes it.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.chooseSource)
                        .iconRes(R.drawable.silulet)
                        .content(R.string.takePictureSource)
                        .positiveText(R.string.camera)
                        .negativeText(R.string.gallery)
                        .neutralText(R.string.cancel)
                        .positiveColorRes(R.color.black)
                        .negativeColorRes(R.color.parking_accent)
                        .neutralColorRes(R.color.black)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                new PhotoUtils().dispatchTakePictureIntent();
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                // Opens the system image picker over external media with request
                                // code 2.
                                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(photoPickerIntent, 2);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        // The plate is shown only when it is non-null and not the text "null" in any letter case,
        // so a stored "NULL" leaves the field empty.
        if (CustomerDetailAtivity.getZakaznik().getSpz()!=null && !CustomerDetailAtivity.getZakaznik().getSpz().toString().toLowerCase().equals("null")){
            mSpz.setText(CustomerDetailAtivity.getZakaznik().getSpz());
        }

        mAdresa.setText(CustomerDetailAtivity.getZakaznik().getAdresse());
        // Address, phone, email and note follow the same pattern: the current value is shown, then
        // gaining focus, not losing it, opens showEditDialog for the matching type.
        mAdresa.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showEditDialog(DetailType.address);
                }
            }
        });
        mPhone.setText(CustomerDetailAtivity.getZakaznik().getPhone());
        mPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showEditDialog(DetailType.phone);
                }
            }
        });
        mEmail.setText(CustomerDetailAtivity.getZakaznik().getEmail());
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    showEditDialog(DetailType.email);
                }
            }
        });
        mNote.setText(CustomerDetailAtivity.getZakaznik().getPoznamka());
        mNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showEditDialog(DetailType.note);
                }
            }
        });
        view.findViewById(R.id.fragment_costumer_credit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardsDialog adv = CardsDialog.newInstance(CustomerDetailAtivity.getZakaznik());
                adv.setTargetFragment(CustomerNewDetailFragment.this, 0);
                // The manager is stored in the static field before showing, so the neutral card
                // callback can later show CardsEditDialog with it.
                mFragmentManager = getFragmentManager();
                adv.show(mFragmentManager, CardsDialog.TAG);
            }
        });
        view.findViewById(R.id.spz_scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OcrActivity.class);
                startActivityForResult(intent, 333);
            }
        });

        // Divider orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical layout
        // manager.
        LastVisitAdapter mAdapter = new LastVisitAdapter(CustomerDetailAtivity.getZakaznik().getItem_list());
        mList.addItemDecoration(new DividerItemDecoration(getContext(),1));
        mList.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mList.setAdapter(mAdapter);


    }




    /**
     * Each static field is cleared only when it still points to this fragment's view or manager,
     * so if another instance has overwritten it, that instance keeps its references. getView is
     * read before super runs, while the view still exists.
     */
    @Override
    public void onDestroyView() {
        View root = getView();
        if (root != null && mSale == root.findViewById(R.id.customer_info_registration_discount_value)) {
            mSale = null;
        }
        if (root != null && mImage == root.findViewById(R.id.fragment_costumer_photo_photo)) {
            mImage = null;
        }
        if (mFragmentManager == getFragmentManager()) {
            mFragmentManager = null;
        }
        super.onDestroyView();
    }

    /**
     * Chooses which customer field and which text view the edit dialog updates.
     */
    enum DetailType{
        address,
        phone,
        email,
        note
    }

    /**
     * Inflates a fresh dialog layout, picks a title by type and shows it. On OK, valid input is
     * trimmed and stored, so "  abc " is written as "abc" to both the customer and the field.
     */
    void showEditDialog(final DetailType detailType){
        dialogView = ((CustomerDetailAtivity)getActivity()).getLayoutInflater().inflate(R.layout.dialog_resident_edit, null);
        String title;
        switch (detailType){
            case note:
                title = getString(R.string.note);
                break;
            case email:
                title = getString(R.string.email2);
                break;
            case phone:
                title = getString(R.string.phone);
                break;
            case address:
                title = getString(R.string.adress);
                break;
            default:
                // With all four constants handled, this branch is reached only if a constant is
                // added to the enum.
                title = "";
                break;
        }
        new MaterialDialog.Builder(getContext())
                .title(title)
                .autoDismiss(false)
                .customView(dialogView,false)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeColorRes(R.color.parking_accent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText et = (EditText)dialogView.findViewById(R.id.edit_text);
                        // The length check runs on the trimmed text, so input of only spaces is
                        // rejected.
                        if (et.getText().toString().trim().length()>0) {
                            switch (detailType) {
                                case note:
                                    CustomerDetailAtivity.getZakaznik().setPoznamka(et.getText().toString().trim());
                                    mNote.setText(et.getText().toString().trim());
                                    break;
                                case email:
                                    CustomerDetailAtivity.getZakaznik().setEmail(et.getText().toString().trim());
                                    mEmail.setText(et.getText().toString().trim());
                                    break;
                                case phone:
                                    CustomerDetailAtivity.getZakaznik().setPhone(et.getText().toString().trim());
                                    mPhone.setText(et.getText().toString().trim());
                                    break;
                                case address:
                                    CustomerDetailAtivity.getZakaznik().setAdresse(et.getText().toString().trim());
                                    mAdresa.setText(et.getText().toString().trim());
                                    break;
                            }
                            dialog.dismiss();
                        }else {
                            Toast.makeText(getContext(),getString(R.string.please_insert_value),Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .show();

    }
    /**
     * A null array is ignored. Otherwise the bytes are decoded, shown and stored on the customer,
     * which needs mImage set, that is, a view created by onViewCreated and not yet destroyed.
     */
    public static void fillPhoto(byte[] imageBytes){
        if (imageBytes!=null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            mImage.setImageBitmap(bmp);
            CustomerDetailAtivity.getZakaznik().setFoto(imageBytes);
        }

    }

    // Sums the discounts of the valid cards: a progressive card gives the sale of the step that
    // holds what the customer has paid, any other card its own discount.
    private int getDiscount(Zakaznik zakaznik) {
        int discount = 0;
        for (Zakaznik_karta card : zakaznik.getCard_list()) {
            // Cards that are not valid add nothing.
            if (card.getPlatna()) {
                if (!card.getProgressive_discount()) {
                    discount += card.getDiscount();
                } else {

                    // Starting at 0 means a paid amount that falls in no range adds nothing for
                    // this card. Each progressive card scans the same stored list, so two such
                    // cards add the same sale twice.
                    double sale = 0;
                    List<ProgressDiscount> progressDiscounts = AppStorage.getProgressDiscountList();
                    double paidByCustomer= zakaznik.getPaid();
                    for (ProgressDiscount progressDiscount : progressDiscounts) {
                        // Both bounds are inclusive. With ranges 0–500 and 500–1000, a paid amount
                        // of 500 matches both, and the later one wins.
                        if (paidByCustomer >= progressDiscount.getFrom() && paidByCustomer <= progressDiscount.getTo()) {
                            sale = progressDiscount.getSale();
                        }
                    }
                    // The cast drops the fraction. Example: a flat card of 10 plus a progressive
                    // card with paid 750 in a 500–1000 range of sale 5.5 gives 10 + 5 = 15.
                    discount += (int) sale;
                }
            }
        }
        return discount;
    }

/////////Interfaces Callbacks
    @Override
    public void onSimpleDialogPositiveCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> zakaznik_kardaList) {
        // Replaces the customer's card list, hands it to AppStorage and recomputes the shown
        // discount; the try keeps a failure in the recount from escaping the callback.
        CustomerDetailAtivity.getZakaznik().setCard_list(zakaznik_kardaList);
        AppStorage.createOrUpdateZakaznikCards(zakaznik_kardaList);
        try {
            mSale.setText(getDiscount(CustomerDetailAtivity.getZakaznik()) + " %");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancel leaves the card list and the shown discount unchanged.
     */
    @Override
    public void onSimpleDialogNegativeCardsClick(MaterialDialog dialog, Zakaznik zakaznik,List<Zakaznik_karta> zakaznik_kardaList) {

    }

    @Override
    public void onSimpleDialogNeutralCardsClick(MaterialDialog dialog, Zakaznik zakaznik, List<Zakaznik_karta> zakaznik_kardaList) {
        zakaznik.setPosition(-1);
        CardsEditDialog adv = CardsEditDialog.newInstance(zakaznik);
        // Uses the manager stored when the credit view was clicked.
        adv.show(mFragmentManager, CardsEditDialog.TAG);
    }

    @Override
    public void onSimpleDialogItemCardsClick(Zakaznik zakaznik, List<Zakaznik_karta> zakaznik_karta, int position) {
        // Shows the edit dialog's own dialog object directly rather than through a fragment
        // manager; a failure while building it is only printed.
        try {
            CardsEditDialog.newInstance(zakaznik).getDialogs().show();
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onDeleteCardItem(MaterialDialog dialog, Zakaznik zakaznik) {
        // After a card is deleted, the edit dialog is built again for the same customer and shown.
        CardsEditDialog.newInstance(zakaznik).getDialogs().show();
    }

    @Override
    public void onSimpleDialogPositiveCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        // OK and cancel in the edit dialog both close it and reopen the card list dialog, so the
        // user always returns to the card list.
        dialog.dismiss();
        CardsDialog.newInstance(zakaznik).getDialogs().show();
    }

    @Override
    public void onSimpleDialogNegativeCardsEditClick(MaterialDialog dialog, Zakaznik zakaznik) {
        dialog.dismiss();
        CardsDialog.newInstance(zakaznik).getDialogs().show();
    }
}
