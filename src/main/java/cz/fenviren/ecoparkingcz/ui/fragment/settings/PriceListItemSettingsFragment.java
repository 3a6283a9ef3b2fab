/*
 * Lets a user switch price-list use on or off in settings, list the items, and add or edit one
 * item in a tabbed dialog. Saving an item writes it to AppStorage and AppCache and keeps a
 * matching screen button in step. PrefUtils.newCache() picks which screen store is used: MyCache
 * with ScreenEntity, or AppCache with PexesoScreenConfig. showEditItemDialog must run first,
 * because it fills the dialog widget fields. gatherDataFromDialog and renderVATlessPrice read
 * those fields, and removeTempViews clears them. Per-day time windows go through setTimePicker,
 * which stores the day and the from/to mode, and onTimeSet, which reads them back.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialogNotSupport;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.CellClickListener;
import cz.fenviren.ecoparkingcz.ui.adapter.PriceListItemAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.AppCompatPreferenceActivity;
import cz.fenviren.ecoparkingcz.ui.view.button.ButtonType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * The fragment is its own time-picker listener and its own row-click listener. Picker results
 * arrive in onTimeSet, and taps on list rows arrive in onCellClickListener. The dialog widgets,
 * the per-day time strings and the day checkboxes are all held in instance fields, so only one
 * edit dialog per fragment can hold its state at a time.
 */
public class PriceListItemSettingsFragment extends PreferenceFragment implements TimePickerDialogNotSupport.OnTimeSetListener, CellClickListener {

    @Override
    public void onResume() {
        super.onResume();
        // Both getView() and its parent are checked, because the view can be missing before
        // creation or after teardown. Zeroing the padding on the parent container lets the
        // fragment layout fill the space the preference list would otherwise inset.
        if (getView() != null) {
            View listView = (View) getView().getParent();
            if (listView != null) {
                listView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The cast to AppCompatPreferenceActivity throws ClassCastException when the host is some
        // other activity, and a null support action bar throws NullPointerException. Either one
        // drops into the catch, which inflates the older layout instead.
        try {
            rootView = inflater.inflate(R.layout.fragment_settings_pricelist_expandable, null);
            if (rootView != null) {
                AppCompatPreferenceActivity activity = (AppCompatPreferenceActivity) getActivity();
                activity.setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
                ActionBar actionBar = activity.getSupportActionBar();
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setIcon(R.drawable.new_0020);
                actionBar.setTitle(R.string.preferences_items);
            }
        } catch (Exception e) {
            // Fallback path using the platform action bar. Every call sits in one inner try, so
            // the first failure silently skips the rest, and the title, icon and theme stay
            // however far they got.
            rootView = inflater.inflate(R.layout.fragment_settings_pricelist_expandable_old, null);
            try {
                getActivity().setTitle(getString(R.string.preferences_items));
                getActivity().getActionBar().setIcon(R.drawable.new_0020);
                getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
                getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
                getActivity().getActionBar().setDisplayShowTitleEnabled(true);
                getActivity().getActionBar().setTitle(getString(R.string.preferences_items));
                getActivity().setTheme(R.style.PreferencesThemeOld);
            } catch (Exception e2) {
            }
        }

        // The host must be a SettingsOldActivity. Otherwise this cast throws, and view creation
        // fails after the layout was already inflated above.
        final SettingsOldActivity activity = (SettingsOldActivity) getActivity();
        SettingsOldActivity.setToolbar(getString(R.string.preferences_items));
        // A CheckedTextView does not flip its own checked state when clicked, so the listener
        // below toggles it by hand and keeps the list and buttons in step.
        final CheckedTextView checkboxPriceList = (CheckedTextView) rootView.findViewById(R.id.checkbox_price_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_expandable);
        mBtnAddItem = (Button) rootView.findViewById(R.id.button_add_item);
        mBack = (Button) rootView.findViewById(R.id.backButton);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mBtnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemBtnClick();
            }
        });

        // Enabling reloads the items and shows the back button. The add button is shown only to
        // users with the edit permission. Disabling empties the adapter and hides both buttons.
        // Each branch also writes the preference that is read again at the next view creation.
        checkboxPriceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkboxPriceList.isChecked()) {
                    checkboxPriceList.setChecked(false);
                    mAdapter.clear();
                    mBtnAddItem.setVisibility(View.GONE);
                    mBack.setVisibility(View.GONE);
                    PrefUtils.setUsePriceList(false);

                } else {
                    checkboxPriceList.setChecked(true);
                    mAdapter.loadItems();
                    mBtnAddItem.setVisibility(User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT) ? View.VISIBLE : View.GONE);
                    mBack.setVisibility(View.VISIBLE);
                    PrefUtils.setUsePriceList(true);
                }
            }
        });

        // Hides the add button for users who cannot edit before the stored preference is applied
        // below. That later step uses the same permission test, so the two agree.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            mBtnAddItem.setVisibility(View.GONE);
        }

        // The adapter starts with one placeholder Group built from an empty name and 1. loadItems
        // or clear then fills or empties it, depending on the stored preference.
        ArrayList<Group> group = new ArrayList<>();
        group.add(new Group("", 1));
        mAdapter = new PriceListItemAdapter(getActivity(), group, Mode.PRICE_LIST_ITEM_VIEW, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Applies the stored price-list preference to the checkbox, list and buttons, using the
        // same two states as the click handler but without writing the preference again.
        if (PrefUtils.getUsePriceList()) {
            checkboxPriceList.setChecked(true);
            mAdapter.loadItems();
            mBtnAddItem.setVisibility(User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT) ? View.VISIBLE : View.GONE);
            mBack.setVisibility(View.VISIBLE);
        } else {
            checkboxPriceList.setChecked(false);
            mAdapter.clear();
            mBtnAddItem.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
        }

        // Reopens an edit that was in progress before the fragment was recreated.
        // onSaveInstanceState parcels the half-edited item under this same key, so typed values
        // come back in the new dialog.
        if (savedInstanceState != null) {
            PriceListItem item = savedInstanceState.getParcelable("bundle_price_list_item");
            if (item != null) {
                showEditItemDialog(item);
            }
        }

        return rootView;
    }

    /**
     * Entry point of the add button. Storage mode blocks adding outright. Otherwise a fresh item
     * goes to showEditItemDialog, unless the free-item limit is reached.
     */
    public void addItemBtnClick() {
        if (PrefUtils.isStorage()) {
            Toast.makeText(App.getContext(), R.string.preferences_pricelist_item_when_storage, Toast.LENGTH_LONG).show();
        } else {
            // Rearms the one-time copy of the bill name into the screen-name field, which happens
            // on the first touch of that field in the new dialog.
            copyName = true;
            // The full item list is fetched only so its size can be compared against MAXFREEITEMS.
            // The unlimited branch ignores it.
            final List<PriceListItem> allItems = AppStorage.PriceListItemHandler.getAllItems(0);
                // With the unlimited module there is no count check. The new item starts active
                // and printable but not discountable, unlike the default branch further down.
                if(PrefUtils.getModulUnlimited()){
                    PriceListItem item = new PriceListItem();
                    item.setActive(true);
                    item.setPrint(true);
                    item.setDiscountable(false);
                    showEditItemDialog(item);
                }else if (allItems != null && allItems.size() > MAXFREEITEMS) {
                new MaterialDialog.Builder(SettingsOldActivity.context)
                        .title(R.string.error_cannot_add_more_than_one_hundred)
                        .content(R.string.dialog_unlimited_content)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The positive button hands a fixed web address to whatever app
                                // handles ACTION_VIEW, then lets the dialog close normally through
                                // super.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("http://www.vendor.example/software/product/"))));
                                super.onPositive(dialog);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }
                        })
                        .show();
            } else {
                // Default new item: active, printable and discountable. Its bill name stays unset,
                // which showEditItemDialog reads as a new item.
                PriceListItem item = new PriceListItem();
                item.setActive(true);
                item.setPrint(true);
                item.setDiscountable(true);
                showEditItemDialog(item);
            }
        }
    }

    /**
     * The input method service comes from the application context, and HIDE_NOT_ALWAYS leaves the
     * keyboard up if the user forced it open. The early return skips the work once the activity is
     * gone or finishing.
     */
    private void hideKeyboard(View v) {
        Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) App.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Item edit / add dialog
    private EditText mEditTextScreenName;
    /**
     * The widget fields from here to mVat are assigned on every showEditItemDialog call and nulled
     * by removeTempViews. They are valid only while an edit dialog is open, and the save callbacks
     * read them through gatherDataFromDialog.
     */
    private Spinner mSpinnerGroup;
    private Spinner mSpinnerVat;
    private EditText mEditTextName;
    private EditText mEditTextPrice;
    private EditText mEditTextPriceSpecial;
    private EditText mEditTextPriceVATless;
    private CheckBox mCheckBoxActive;
    private CheckBox mCheckBoxNegative;
    private CheckBox mCheckBoxItemPrint;
    private CheckBox mCheckBoxPriceOnDemand;
    /**
     * The item the open dialog is editing. onSaveInstanceState parcels it only while the dialog is
     * showing, and removeTempViews clears it.
     */
    private PriceListItem mCurrentlyDisplayedItem;
    /**
     * Percentage spinner filled with "0%" through "49%". The position therefore equals the
     * whole-number rate, and both renderVATlessPrice and gatherDataFromDialog parse its text.
     */
    private Spinner mVat;
    /**
     * The most recently built edit dialog. onSaveInstanceState checks whether it is showing, and
     * onDestroyView dismisses it.
     */
    MaterialDialog dialog;
    /**
     * Static, so all instances of this fragment share it. While true, the first touch on the
     * screen-name field copies the bill name into it and sets the flag to false. addItemBtnClick
     * and gatherDataFromDialog set it back to true.
     */
    private static boolean copyName = true;

    /**
     * Builds a two-tab dialog, one tab for the item and one for the price, and fills the widgets
     * from item. Its button callbacks then validate the input, copy the widgets back into the same
     * item object, and save it. The positive button saves and closes. The neutral button, offered
     * only for new items, saves and then reopens this method with a prefilled next item. The
     * negative button discards the changes.
     */
    private void showEditItemDialog(final PriceListItem item) {
        Activity activity = getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_pricelist_item_tabs, null);
        TabHost tabHost = (TabHost) view.findViewById(R.id.tabhost);
        // A TabHost that is found by ID rather than hosted by a TabActivity needs setup() before
        // any tab is added, or addTab fails.
        tabHost.setup();
        TabHost.TabSpec tab1 = tabHost.newTabSpec("tag1");
        tab1.setContent(R.id.ahoj);
        tab1.setIndicator(App.getStr(R.string.item));
        tabHost.addTab(tab1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec("tag2");
        tab2.setContent(R.id.price_layout);
        tab2.setIndicator(App.getStr(R.string.price2));
        tabHost.addTab(tab2);
        mCurrentlyDisplayedItem = item;
        // An item counts as new when it has no bill name yet. That decides whether the neutral
        // "save and next" button is offered; saving itself branches on getId() == 0.
        final boolean isNew = item.getNameOnBill() == null;
        // These two values are captured before gatherDataFromDialog overwrites the item. The save
        // code compares them with the new values to detect a group move, which moves the button
        // between screens, and an active toggle, which resets the button coordinates.
        final int previousGroupId = item.getGroupID();
        final boolean previousItemActive = item.isActive();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        mEditTextName = (EditText) tabHost.findViewById(R.id.edit_item_name_bill);
        mEditTextName.setText(item.getNameOnBill());

        mEditTextScreenName = (EditText) tabHost.findViewById(R.id.edit_item_name_screen);
        mEditTextScreenName.setText(item.getNameOnScreen());
        // Every change callback on the bill-name field rewrites the screen-name field with the
        // current text, so the screen name follows the bill name while it is typed.
        TextWatcher myChangeNameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mEditTextScreenName.setText(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                mEditTextScreenName.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                mEditTextScreenName.setText(s.toString());
            }
        };
        mEditTextName.addTextChangedListener(myChangeNameWatcher);

        mEditTextPriceVATless = (EditText) tabHost.findViewById(R.id.edit_price_without_vat);
        mEditTextPrice = (EditText) tabHost.findViewById(R.id.edit_price);
        mEditTextPriceSpecial = (EditText) tabHost.findViewById(R.id.edit_price_special);
        // Asking for a "next" action makes the keyboard show that key. The editor listener below
        // treats it as the signal to leave the field.
        mEditTextPrice.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // A price-on-demand item leaves the price field empty, so the user must type a value
        // before the validation in onPositive passes.
        if (item.getPrice() != null && !item.isPriceOnDemand()) {
            mEditTextPrice.setText(item.getPrice().toString());
        }

        mVat = (Spinner) tabHost.findViewById(R.id.edit_vat);
        List<String> vatsFixed = new ArrayList<>();
        // Position j holds "j%". For example, position 21 is "21%", which lets the stored rate be
        // used directly as the spinner index.
        for (int j = 0; j < 50; j++) {
            vatsFixed.add(j + "%");
        }
        ArrayAdapter adapterVat = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, vatsFixed);
        mVat.setAdapter(adapterVat);
        // The double rate is turned into an index by text. 21.0 becomes "21.0", then "21" after
        // removing ".0", then position 21. This lines up only for whole-number rates from 0 to 49.
        mVat.setSelection(Integer.parseInt(String.valueOf(item.getVat()).replace(".0", "")));
        // Any change of the chosen rate recomputes the price-without-VAT field, because that field
        // derives from both the price and the rate.
        mVat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                renderVATlessPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tabHost.findViewById(R.id.itemPrintParent).setVisibility(View.GONE);


        // Returning false lets the touch go on to the EditText, so focus and the cursor still work
        // after the one-time name copy.
        mEditTextScreenName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (copyName) {
                    copyName = false;
                    mEditTextScreenName.setText(mEditTextName.getText());
                }
                return false;
            }
        });

        mCheckBoxActive = (CheckBox) tabHost.findViewById(R.id.check_active);
        mCheckBoxActive.setChecked(item.isActive());
        mCheckBoxNegative = (CheckBox) tabHost.findViewById(R.id.check_negative_item);
        mCheckBoxNegative.setChecked(item.isNegative());

        // Tapping anywhere on the row forwards to the checkbox, which toggles it as if the box
        // itself were tapped.
        tabHost.findViewById(R.id.itemActiveParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckBoxActive.performClick();
            }
        });


        // All three callbacks recompute the VAT-less price, so the derived field follows every
        // keystroke, including deletions down to an empty field.
        TextWatcher myPriceChangeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                renderVATlessPrice();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                renderVATlessPrice();
            }

            @Override
            public void afterTextChanged(Editable s) {
                renderVATlessPrice();
            }
        };
        mEditTextPrice.addTextChangedListener(myPriceChangeWatcher);
        // On "next" the price field drops focus and hides the keyboard. Returning true consumes
        // every editor action, so the IME's default handling, such as moving focus, never runs.
        mEditTextPrice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    hideKeyboard(v);
                }
                return true;
            }
        });
        // The group-independent VAT spinner is set up inside a try. Any failure, such as an
        // adapter error or a missing view, is swallowed and leaves mSpinnerVat as it is.
        try {
            mSpinnerVat = (Spinner) tabHost.findViewById(R.id.spinner_vat);
            mSpinnerVat.setFocusable(true);
            VATSpinnerAdapter vatSpinnerAdapter = new VATSpinnerAdapter(getActivity());
            mSpinnerVat.setAdapter(vatSpinnerAdapter);
            mSpinnerVat.setSelection(vatSpinnerAdapter.getVATPosition(item.getVatID()));
        } catch (Exception e) {
        }

        // Only new items get the neutral "save and next" button. Existing items show save and
        // cancel only.
        if (isNew) {
            builder.customView(tabHost, true)
                    .neutralText(R.string.settings_item_ok_next)
                    .negativeText(getString(R.string.settings_item_cancel))
                    .positiveText(getString(R.string.settings_item_ok));
        } else {
            builder.customView(tabHost, true)
                    .negativeText(getString(R.string.settings_item_cancel))
                    .positiveText(getString(R.string.settings_item_ok));
        }

        // The special price is shown whenever it is set. If the field is left empty,
        // gatherDataFromDialog falls back to the normal price.
        if (item.getSpecialPrice() != null) {
            mEditTextPriceSpecial.setText(item.getSpecialPrice().toString());
        }

        // Computes the VAT-less field once up front, so it shows a value for the loaded price and
        // rate before any edit fires the watchers.
        renderVATlessPrice();

        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                //Check for null
                Context context = getActivity();
                // An empty name shows a toast and calls show() again to keep the dialog up. The
                // empty-price branch only shows a toast and does not call show() again.
                if (mEditTextName == null || mEditTextName.getText().toString().length() == 0) {
                    Toast.makeText(context, context.getText(R.string.settings_item_error_name), Toast.LENGTH_SHORT).show();
                    dialog.show();
                } else if (mEditTextPrice == null || mEditTextPrice.getText().toString().length() == 0 ||
                        mEditTextPrice.getText().toString().equals(".")) {
                    Toast.makeText(context, context.getText(R.string.settings_item_error_price), Toast.LENGTH_SHORT).show();
                } else {
                    gatherDataFromDialog(item);
                    // The action stores the price negated. A price of 50 with no special price
                    // becomes setPrice(id, -50.0, flag, -50.0, vatID, vat). A special price of 40
                    // would give -40.0 as the fourth argument.
                    Action action1 = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                            -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(), item.getVatID(), item.getVat());
                    if (item.isPriceOnDemand()) {
                        action1.addToBundle(KEY_PRICE_ON_DEMAND, true);
                    }
                    if (PrefUtils.newCache()) {
                        // An ID of 0 marks an item that has not been stored yet. createOrUpdate
                        // runs before anything uses item.getId().
                        if (item.getId() == 0) {
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            mAdapter.addItem(item);
                            // The action is rebuilt after createOrUpdate, so it carries
                            // item.getId() as it stands after storing rather than the 0 the first
                            // build used.
                            action1 = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                                    -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(), item.getVatID(), item.getVat());

                            // MyCache keys an item screen by group ID plus 20000. For example,
                            // group 3 is looked up as screen 20003. Without a screen the item is
                            // still stored, but no button is made.
                            ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                            if (screen != null) {
                                if (item.isPriceOnDemand()) {
                                    action1.addToBundle(KEY_PRICE_ON_DEMAND, true);
                                }
                                // The relative text is "-" followed by the price, for example
                                // "-50". For price-on-demand items it is a bare "-".
                                PexesoButtonProperties propert = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-" + (item.isPriceOnDemand() ? "" : item.getPrice().toString()), ButtonType.TABLE_SQUARE, action1);
                                propert.setSerializable(true);
                                propert.setSize(new Point(4, 4));
                                propert.setmOnlyInDays(item.ismOnlyInDays());
                                propert.setmDny(item.getmDny());
                                propert.setmTimeFrom(item.getmTimeFrom());
                                propert.setmTimeTo(item.getmTimeTo());
                                propert.setButtonVisualType(PexesoButtonProperties.ITEM);
                                propert.setDescribingPropertyId(item.getId());
                                List<PexesoButton> buttons = screen.getButtonList();
                                PexesoButton button = new PexesoButton(App.getContext(), propert);

                                buttons.add(button);
                                // The button properties are persisted before the item is saved
                                // again, so the item can store their new ID through
                                // setButtonPropertiesId.
                                AppStorage.ScreenConfigHandler.createButtonProperties(propert);
                                item.setButtonPropertiesId(propert.getId());
                                AppStorage.PriceListItemHandler.createOrUpdate(item);
                                AppCache.PriceListItemHandler.addItem(item);
                                MyCache.ScreenConfigHandler.updateScreenAsync(item.getGroupID() + 20000, buttons);
                                MyCache.ScreenConfigHandler.bestReload();
                            }
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Same group as before. The button stays on its screen and is updated
                            // in place.
                            if (previousGroupId == item.getGroupID()) {
                                // gatherDataFromDialog has just set the screen ID to group ID plus
                                // 20000, so this lookup reaches the same screen as in the new-item
                                // path.
                                ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(item.getScreenID());
                                if (screen != null) {
                                    List<PexesoButtonProperties> properties = new ArrayList<>();
                                    boolean itemWasUpdated = false;
                                    for (PexesoButton button : screen.getButtonList()) {

                                        // The match needs both the describing ID and the ITEM
                                        // visual type, so a button of another type that shares the
                                        // ID is left untouched.
                                        if (button.getStyle().getDescribingPropertyId() == item.getId() && button.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {
                                            button.getStyle().setVisible(item.isActive());
                                            button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                            button.getStyle().setmDny(item.getmDny());
                                            button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                            button.getStyle().setmTimeTo(item.getmTimeTo());
                                            button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                            button.getStyle().setAction(action1);
                                            // Coordinates go back to AUTO_COORDS only when the
                                            // active flag changed. A plain price or name edit
                                            // keeps the button where it was placed.
                                            if (previousItemActive != item.isActive()) {
                                                button.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                            }
                                            button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                            button.getStyle().setText(item.getNameOnScreen());
                                            button.getStyle().setDescribingPropertyId(item.getId());
                                            item.setButtonPropertiesId(button.getStyle().getId());
                                            itemWasUpdated = true;
                                        }
                                        // Every button on the screen, matched or not, goes into
                                        // properties, because updateScreenn below receives the
                                        // screen's complete property list.
                                        properties.add(button.getStyle());
                                    }
                                    // When no button matched, a button is sought in order: by
                                    // describing ID in storage, by the stored button-properties
                                    // ID, by screen name (the last match), and only then a new one
                                    // is built.
                                    if (!itemWasUpdated) {
                                        PexesoButtonProperties buttonPropertiesBydescribingPropertyId = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (buttonPropertiesBydescribingPropertyId != null) {
                                            properties.add(buttonPropertiesBydescribingPropertyId);
                                        } else {
                                            PexesoButtonProperties propertyPosibilityTwo = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (propertyPosibilityTwo != null) {
                                                properties.add(propertyPosibilityTwo);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(propertyPosibilityTwo);
                                            } else {
                                                List<PexesoButtonProperties> buttonPropertiByName = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                PexesoButtonProperties newButtonProperties = null;
                                                try {
                                                    // An empty name result throws
                                                    // IndexOutOfBoundsException and a null result throws
                                                    // NullPointerException. Both land in the catch,
                                                    // which is the path that creates a new button.
                                                    newButtonProperties = buttonPropertiByName.get(buttonPropertiByName.size() - 1);
                                                } catch (Exception e) {
                                                    Random rand = new Random();
                                                    boolean draw = rand.nextBoolean();
                                                    // The size is chosen at random between small and
                                                    // normal, but a bill name longer than 12 characters
                                                    // always gets the normal size. For example, a
                                                    // 13-character name never gets the small button.
                                                    if (item.getNameOnBill().length() > 12) {
                                                        draw = false;
                                                    }
                                                    ColorPalette color;
                                                    // The color comes from the item's group color. If
                                                    // reading the group or its color throws, a fully
                                                    // random palette color is used instead.
                                                    try {
                                                        color = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception e2) {
                                                        color = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), color, -1, Coordinator.AUTO_COORDS, draw ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    // The properties are persisted first, so the item
                                                    // stores and caches their new ID.
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    newButtonProperties = button.getStyle();
                                                    clearInputs();
                                                    mAdapter.notifyDataSetChanged();

                                                }

                                                if (newButtonProperties != null) {
                                                    properties.add(newButtonProperties);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(newButtonProperties);
                                                }
                                            }
                                        }
                                    }
                                    // Writes the whole list gathered above back to the item's
                                    // screen.
                                    MyCache.ScreenConfigHandler.updateScreenn(item.getScreenID(), properties);
                                }
                            } else {
                                // The group changed. The button is taken off the previous group's
                                // screen and, if found there, re-added to the new group's screen.
                                PexesoButtonProperties propertNew = null;
                                ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(previousGroupId + 20000);
                                if (screen != null) {
                                    List<PexesoButtonProperties> properties = new ArrayList<>();
                                    boolean itemWasUpdated = false;
                                    for (PexesoButton button : screen.getButtonList()) {

                                        // Here the match uses the describing ID alone. The matched
                                        // button is kept in propertNew and left out of properties,
                                        // so the old screen is saved without it.
                                        if (button.getStyle().getDescribingPropertyId() == item.getId()) {
                                            button.getStyle().setVisible(item.isActive());
                                            button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                            button.getStyle().setmDny(item.getmDny());
                                            button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                            button.getStyle().setmTimeTo(item.getmTimeTo());
                                            button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                            button.getStyle().setAction(action1);
                                            button.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                            button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                            button.getStyle().setText(item.getNameOnScreen());
                                            button.getStyle().setDescribingPropertyId(item.getId());
                                            item.setButtonPropertiesId(button.getStyle().getId());

                                            itemWasUpdated = true;
                                            propertNew = button.getStyle();
                                        } else {
                                            properties.add(button.getStyle());
                                        }
                                    }

                                    // Same four-step fallback as in the same-group case. A button
                                    // found or created here goes to the previous screen's list,
                                    // and propertNew stays null.
                                    if (!itemWasUpdated) {
                                        PexesoButtonProperties buttonPropertiesBydescribingPropertyId = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (buttonPropertiesBydescribingPropertyId != null) {
                                            properties.add(buttonPropertiesBydescribingPropertyId);
                                        } else {
                                            PexesoButtonProperties propertyPosibilityTwo = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (propertyPosibilityTwo != null) {
                                                properties.add(propertyPosibilityTwo);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(propertyPosibilityTwo);
                                            } else {
                                                List<PexesoButtonProperties> buttonPropertiByName = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                PexesoButtonProperties newButtonProperties = null;
                                                try {
                                                    newButtonProperties = buttonPropertiByName.get(buttonPropertiByName.size() - 1);
                                                } catch (Exception e) {
                                                    Random rand = new Random();
                                                    boolean draw = rand.nextBoolean();
                                                    if (item.getNameOnBill().length() > 12) {
                                                        draw = false;
                                                    }
                                                    ColorPalette color;
                                                    try {
                                                        color = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception e2) {
                                                        color = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), color, -1, Coordinator.AUTO_COORDS, draw ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    newButtonProperties = button.getStyle();
                                                    clearInputs();
                                                    mAdapter.notifyDataSetChanged();

                                                }

                                                if (newButtonProperties != null) {
                                                    properties.add(newButtonProperties);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(newButtonProperties);
                                                }
                                            }
                                        }
                                    }

                                    // The previous screen is saved asynchronously with the moved
                                    // button left out. It keys on previousGroupId because the item
                                    // already holds the new group.
                                    MyCache.ScreenConfigHandler.updateScreenAsync(previousGroupId + 20000, properties);
                                }

                                // The new group's screen gets the moved button only when the loop
                                // above found one. If one of the fallbacks ran instead, nothing is
                                // added here.
                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                                if (screenn != null && propertNew != null) {
                                    screenn.getButtonList().add(new PexesoButton(App.getContext(), propertNew));
                                    MyCache.ScreenConfigHandler.updateScreen(item.getGroupID() + 20000, screenn.getButtonList());
                                }


                            }
                            // Every existing-item path ends by storing the item, updating its
                            // cache entry, and asking MyCache to reload screens, so the changed
                            // button shows up.
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            MyCache.ScreenConfigHandler.bestReload();
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The older cache works with PexesoScreenConfig. The screen ID comes from
                        // PexesoScreenConfig.getScreenId rather than the +20000 rule.
                        int screenId = PexesoScreenConfig.getScreenId(item);
                        if (item.getId() == 0) {
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            mAdapter.addItem(item);
                            clearInputs();
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                // New button: turquoise, small, automatic coordinates. The loop
                                // below rebuilds the screen's existing buttons from its
                                // non-persistent properties and adds the new one to the list given
                                // to updateScreenAsync.
                                PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), item);
                                List<PexesoButton> properties = new ArrayList<>();
                                List<PexesoButtonProperties> propertiesNP = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties propertyNP : propertiesNP) {
                                    properties.add(new PexesoButton(App.getContext(), propertyNP));
                                }
                                button.getStyle().setSerializable(true);
                                button.getStyle().setSize(new Point(4, 4));
                                button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                button.getStyle().setmDny(item.getmDny());
                                button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                button.getStyle().setmTimeTo(item.getmTimeTo());
                                button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                properties.add(button);
                                AppCache.ScreenConfigHandler.addButton(screenId, button);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, properties);
                            }
                        } else {
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                List<PexesoButtonProperties> properties = new ArrayList<>();
                                List<PexesoButtonProperties> propertiesNP = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties propertyNP : propertiesNP) {
                                    // Only the property whose describing ID equals the item ID is
                                    // changed. Every property, changed or not, stays in the list
                                    // that is saved back.
                                    if (propertyNP.getDescribingPropertyId() == item.getId()) {
                                        propertyNP.setVisible(item.isActive());
                                        propertyNP.setmOnlyInDays(item.ismOnlyInDays());
                                        propertyNP.setmDny(item.getmDny());
                                        propertyNP.setmTimeFrom(item.getmTimeFrom());
                                        propertyNP.setmTimeTo(item.getmTimeTo());
                                        propertyNP.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        if (previousItemActive != item.isActive()) {
                                            propertyNP.setCoords(Coordinator.AUTO_COORDS);
                                        }
                                        propertyNP.setRelativeText(BillingUtils.convert(item.getPrice()));
                                        propertyNP.setText(item.getNameOnScreen());
                                    }
                                    properties.add(propertyNP);
                                }
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, properties);
                            }
                            // On a group change, storage moves the button from the previous
                            // group's screen to the new one. In this branch the item itself is
                            // saved after the move.
                            int previousScreenId = PexesoScreenConfig.getScreenId(previousGroupId);
                            if (previousGroupId != item.getGroupID()) {
                                AppStorage.ScreenConfigHandler.moveButton(previousScreenId, PexesoScreenConfig.getScreenId(item.getGroupID()), item);
                            }
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    // The dialog is dismissed before the widget references are cleared, and the
                    // list is refreshed last through the adapter attached to the RecyclerView.
                    dialog.dismiss();
                    removeTempViews();
                    ((PriceListItemAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                removeTempViews();
                dialog.dismiss();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                //Check for null
                Context context = getActivity();
                if (mEditTextName == null || mEditTextName.getText().toString().length() == 0) {
                    Toast.makeText(context, context.getText(R.string.settings_item_error_name), Toast.LENGTH_SHORT).show();
                } else if (mEditTextPrice == null || mEditTextPrice.getText().toString().length() == 0 ||
                        mEditTextPrice.getText().toString().equals(".")) {
                    Toast.makeText(context, context.getText(R.string.settings_item_error_price), Toast.LENGTH_SHORT).show();
                } else {
                    gatherDataFromDialog(item);
                    Action action1 = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                            -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(),
                            item.getVatID(), item.getVat());
                    if (item.isPriceOnDemand()) {
                        action1.addToBundle(KEY_PRICE_ON_DEMAND, true);
                    }
                    if (PrefUtils.newCache()) {

                        if (item.getId() == 0) {
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            action1 = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                                    -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(),
                                    item.getVatID(), item.getVat());
                            ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                            if (screen != null) {
                                if (item.isPriceOnDemand()) {
                                    action1.addToBundle(KEY_PRICE_ON_DEMAND, true);
                                }
                                PexesoButtonProperties propert = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-" + (item.isPriceOnDemand() ? "" : item.getPrice().toString()), ButtonType.TABLE_SQUARE, action1);
                                propert.setSerializable(true);
                                propert.setSize(new Point(4, 4));
                                propert.setmOnlyInDays(item.ismOnlyInDays());
                                propert.setmDny(item.getmDny());
                                propert.setmTimeFrom(item.getmTimeFrom());
                                propert.setmTimeTo(item.getmTimeTo());
                                propert.setButtonVisualType(PexesoButtonProperties.ITEM);
                                propert.setDescribingPropertyId(item.getId());
                                List<PexesoButton> buttons = screen.getButtonList();
                                PexesoButton button = new PexesoButton(App.getContext(), propert);
                                buttons.add(button);
                                AppStorage.ScreenConfigHandler.createButtonProperties(propert);
                                item.setButtonPropertiesId(propert.getId());
                                AppStorage.PriceListItemHandler.createOrUpdate(item);
                                MyCache.ScreenConfigHandler.updateScreenAsync(item.getGroupID() + 20000, buttons);
                                MyCache.ScreenConfigHandler.bestReload();
                            }
                            // For a new item the adapter gets the item after the screen work,
                            // whether or not a screen was found.
                            mAdapter.addItem(item);
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (previousGroupId == item.getGroupID()) {


                                ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(item.getScreenID());
                                if (screen != null) {
                                    List<PexesoButtonProperties> properties = new ArrayList<>();
                                    boolean itemWasUpdated = false;
                                    for (PexesoButton button : screen.getButtonList()) {

                                        if (button.getStyle().getDescribingPropertyId() == item.getId() && button.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {
                                            button.getStyle().setVisible(item.isActive());
                                            button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                            button.getStyle().setmDny(item.getmDny());
                                            button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                            button.getStyle().setmTimeTo(item.getmTimeTo());
                                            button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                            button.getStyle().setAction(action1);
                                            if (previousItemActive != item.isActive()) {
                                                button.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                            }
                                            button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                            button.getStyle().setText(item.getNameOnScreen());
                                            button.getStyle().setDescribingPropertyId(item.getId());
                                            item.setButtonPropertiesId(button.getStyle().getId());
                                            itemWasUpdated = true;
                                        }
                                        properties.add(button.getStyle());
                                    }
                                    if (!itemWasUpdated) {
                                        PexesoButtonProperties buttonPropertiesBydescribingPropertyId = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (buttonPropertiesBydescribingPropertyId != null) {
                                            properties.add(buttonPropertiesBydescribingPropertyId);
                                        } else {
                                            PexesoButtonProperties propertyPosibilityTwo = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (propertyPosibilityTwo != null) {
                                                properties.add(propertyPosibilityTwo);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(propertyPosibilityTwo);
                                            } else {
                                                List<PexesoButtonProperties> buttonPropertiByName = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                PexesoButtonProperties newButtonProperties = null;
                                                try {
                                                    newButtonProperties = buttonPropertiByName.get(buttonPropertiByName.size() - 1);
                                                } catch (Exception e) {
                                                    Random rand = new Random();
                                                    boolean draw = rand.nextBoolean();
                                                    if (item.getNameOnBill().length() > 12) {
                                                        draw = false;
                                                    }
                                                    ColorPalette color;
                                                    try {
                                                        color = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception e2) {
                                                        color = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), color, -1, Coordinator.AUTO_COORDS, draw ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    // Unlike the positive path, this creation path also
                                                    // adds the item to the adapter.
                                                    mAdapter.addItem(item);
                                                    newButtonProperties = button.getStyle();
                                                }

                                                if (newButtonProperties != null) {
                                                    properties.add(newButtonProperties);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(newButtonProperties);
                                                }
                                            }
                                        }
                                    }
                                    MyCache.ScreenConfigHandler.updateScreenn(item.getScreenID(), properties);
                                    clearInputs();
                                    mAdapter.notifyDataSetChanged();
                                }


                            } else {
                                PexesoButtonProperties propertNew = null;
                                ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(previousGroupId + 20000);
                                if (screen != null) {
                                    List<PexesoButtonProperties> properties = new ArrayList<>();
                                    boolean itemWasUpdated = false;
                                    for (PexesoButton button : screen.getButtonList()) {

                                        if (button.getStyle().getDescribingPropertyId() == item.getId()) {
                                            button.getStyle().setVisible(item.isActive());
                                            button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                            button.getStyle().setmDny(item.getmDny());
                                            button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                            button.getStyle().setmTimeTo(item.getmTimeTo());
                                            button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                            button.getStyle().setAction(action1);
                                            button.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                            button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                            button.getStyle().setText(item.getNameOnScreen());
                                            button.getStyle().setDescribingPropertyId(item.getId());
                                            item.setButtonPropertiesId(button.getStyle().getId());
                                            itemWasUpdated = true;
                                            propertNew = button.getStyle();
                                        } else {
                                            properties.add(button.getStyle());
                                        }
                                    }

                                    if (!itemWasUpdated) {
                                        PexesoButtonProperties buttonPropertiesBydescribingPropertyId = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);

                                        if (buttonPropertiesBydescribingPropertyId != null) {
                                            properties.add(buttonPropertiesBydescribingPropertyId);
                                        } else {
                                            PexesoButtonProperties propertyPosibilityTwo = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (propertyPosibilityTwo != null) {
                                                properties.add(propertyPosibilityTwo);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(propertyPosibilityTwo);
                                            } else {
                                                List<PexesoButtonProperties> buttonPropertiByName = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                PexesoButtonProperties newButtonProperties = null;
                                                try {
                                                    newButtonProperties = buttonPropertiByName.get(buttonPropertiByName.size() - 1);
                                                } catch (Exception e) {
                                                    Random rand = new Random();
                                                    boolean draw = rand.nextBoolean();
                                                    if (item.getNameOnBill().length() > 12) {
                                                        draw = false;
                                                    }
                                                    ColorPalette color;
                                                    try {
                                                        color = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception e2) {
                                                        color = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), color, -1, Coordinator.AUTO_COORDS, draw ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    newButtonProperties = button.getStyle();
                                                }

                                                if (newButtonProperties != null) {
                                                    properties.add(newButtonProperties);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(newButtonProperties);
                                                }
                                            }
                                        }
                                    }

                                    MyCache.ScreenConfigHandler.updateScreenAsync(previousGroupId + 20000, properties);
                                }

                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                                if (screenn != null && propertNew != null) {
                                    screenn.getButtonList().add(new PexesoButton(App.getContext(), propertNew));
                                    MyCache.ScreenConfigHandler.updateScreen(item.getGroupID() + 20000, screenn.getButtonList());
                                }


                            }

                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            // Existing items are handed to mAdapter.addItem here as well, unlike
                            // the positive path, which only notifies the adapter.
                            mAdapter.addItem(item);
                            MyCache.ScreenConfigHandler.bestReload();
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        int screenId = PexesoScreenConfig.getScreenId(item);
                        if (item.getId() == 0) {
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);

                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), item);
                                List<PexesoButton> properties = new ArrayList<>();
                                List<PexesoButtonProperties> propertiesNP = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties propertyNP : propertiesNP) {
                                    properties.add(new PexesoButton(App.getContext(), propertyNP));
                                }
                                button.getStyle().setSerializable(true);
                                button.getStyle().setSize(new Point(4, 4));
                                button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                button.getStyle().setmDny(item.getmDny());
                                button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                button.getStyle().setmTimeTo(item.getmTimeTo());
                                button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                properties.add(button);
                                AppCache.ScreenConfigHandler.addButton(screenId, button);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, properties);
                            }
                        } else {
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                List<PexesoButtonProperties> properties = new ArrayList<>();
                                List<PexesoButtonProperties> propertiesNP = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties propertyNP : propertiesNP) {
                                    if (propertyNP.getDescribingPropertyId() == item.getId()) {
                                        propertyNP.setVisible(item.isActive());
                                        propertyNP.setmOnlyInDays(item.ismOnlyInDays());
                                        propertyNP.setmDny(item.getmDny());
                                        propertyNP.setmTimeFrom(item.getmTimeFrom());
                                        propertyNP.setmTimeTo(item.getmTimeTo());
                                        propertyNP.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        if (previousItemActive != item.isActive()) {
                                            propertyNP.setCoords(Coordinator.AUTO_COORDS);
                                        }
                                        propertyNP.setRelativeText(BillingUtils.convert(item.getPrice()));
                                        propertyNP.setText(item.getNameOnScreen());
                                    }
                                    properties.add(propertyNP);
                                }
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, properties);
                            }
                            int previousScreenId = PexesoScreenConfig.getScreenId(previousGroupId);
                            if (previousGroupId != item.getGroupID()) {
                                AppStorage.ScreenConfigHandler.moveButton(previousScreenId, PexesoScreenConfig.getScreenId(item.getGroupID()), item);
                            }
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            mAdapter.addItem(item);
                            clearInputs();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    dialog.dismiss();
                    removeTempViews();
                    ((PriceListItemAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                    // The next item copies price, VAT ID, group, flags and the day schedule from
                    // the item just saved. It gets no name or screen name, so the next dialog
                    // opens as a new item.
                    if (PrefUtils.getModulUnlimited()) {
                        PriceListItem nextItem = new PriceListItem();
                        nextItem.setMbestSellers(item.isMbestSellers());
                        nextItem.setDiscountable(item.isDiscountable());
                        nextItem.setActive(item.isActive());
                        nextItem.setVatID(item.getVatID());
                        nextItem.setPrice(item.getPrice());
                        nextItem.setGroupID(item.getGroupID());
                        nextItem.setPrint(item.isPrint());
                        nextItem.setNegative(item.isNegative());
                        nextItem.setmDny(item.getmDny());
                        nextItem.setmTimeFrom(item.getmTimeFrom());
                        nextItem.setmTimeTo(item.getmTimeTo());
                        // The "only in days" flag is always reset to false, even though the days
                        // and time windows are copied.
                        nextItem.setmOnlyInDays(false);
                        showEditItemDialog(nextItem);
                    } else {
                        final List<PriceListItem> allItems = AppStorage.PriceListItemHandler.getAllItems(0);
                        // The same greater-than-100 test as addItemBtnClick. Here it is checked
                        // after the save, so the item just stored is already in the count.
                        if (allItems != null && allItems.size() > MAXFREEITEMS) {
                            new MaterialDialog.Builder(SettingsOldActivity.context)
                                    .title(R.string.error_cannot_add_more_than_one_hundred)
                                    .content(R.string.dialog_unlimited_content)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(("http://www.vendor.example/software/product/"))));
                                            super.onPositive(dialog);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    })
                                    .show();
                        } else {
                            PriceListItem nextItem = new PriceListItem();
                            nextItem.setMbestSellers(item.isMbestSellers());
                            nextItem.setDiscountable(item.isDiscountable());
                            nextItem.setActive(item.isActive());
                            nextItem.setVatID(item.getVatID());
                            nextItem.setPrice(item.getPrice());
                            nextItem.setGroupID(item.getGroupID());
                            nextItem.setPrint(item.isPrint());
                            nextItem.setNegative(item.isNegative());
                            nextItem.setmDny(item.getmDny());
                            nextItem.setmTimeFrom(item.getmTimeFrom());
                            nextItem.setmTimeTo(item.getmTimeTo());
                            nextItem.setmOnlyInDays(false);
                            showEditItemDialog(nextItem);
                        }
                    }
                }
            }
        });

        // The dialog is built only after the callback is attached, and it is kept in the field so
        // the lifecycle methods can reach it.
        dialog = builder.build();
        View.OnClickListener mOnNeutralClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        };

        // The dialog does not close on a touch outside it, so typed data is not lost by a stray
        // tap. Only the dialog buttons or teardown close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads the price text and the chosen rate, asks VAT.calculateVat for the VAT part, and writes
     * price minus that part, formatted by BillingUtils.convert4. It needs mEditTextPrice, mVat and
     * mEditTextPriceVATless, all set by showEditItemDialog.
     */
    private void renderVATlessPrice() {
        Double vat = 20D;
        Double price = 0d;
        // An empty field or a lone "." counts as 0, because both would make Double.parseDouble
        // throw.
        if (!mEditTextPrice.getText().toString().isEmpty() && !mEditTextPrice.getText().toString().equals(".")) {
            price = Double.parseDouble(mEditTextPrice.getText().toString());
        }
        // The rate comes from the spinner text, for example "21%" gives 21.0. The 20D set above is
        // never used.
        String vatString = mVat.getSelectedItem().toString();
        if (!vatString.isEmpty()) {
            Double vatD = Double.parseDouble(vatString.replace("%", ""));
            VAT v = new VAT();
            v.setVat(BigDecimal.valueOf(vatD));
            // The price goes into BigDecimal from a double, so it keeps that double's exact binary
            // value before the subtraction and formatting.
            BigDecimal vatCount = VAT.calculateVat(v.getVat(), new BigDecimal(price));
            BigDecimal priceVatless = new BigDecimal(price).subtract(vatCount);
            mEditTextPriceVATless.setText(BillingUtils.convert4(priceVatless));
        }
    }

    /**
     * Copies every dialog widget into item, in place. The whole body sits in one try, so an
     * exception leaves the fields set before it changed and the later ones unchanged, and only
     * logs through App.log.
     */
    private void gatherDataFromDialog(PriceListItem item) {
        try {
            item.setNameOnBill(mEditTextName.getText().toString());
            item.setNameOnScreen(mEditTextScreenName.getText().toString());
            if (mCheckBoxItemPrint != null) {
                item.setPrint(mCheckBoxItemPrint.isChecked());
            }
            item.setActive(mCheckBoxActive.isChecked());
            item.setNegative(mCheckBoxNegative.isChecked());
            // The screen ID is derived as group ID plus 20000. For group 5 that gives 20005, which
            // the newCache save paths then use for lookups.
            item.setScreenID(item.getGroupID() + 20000);

            // The rate is parsed from the spinner label. "21%" becomes 21.0, which
            // showEditItemDialog turns back into position 21.
            item.setVat(Double.parseDouble(String.valueOf(mVat.getSelectedItem()).replace("%", "")));
            item.setPrice(new BigDecimal(mEditTextPrice.getText().toString()));
            // An empty special-price field copies the normal price. For example, price "12.50"
            // with an empty special field stores 12.50 for both.
            if (mEditTextPriceSpecial.length() == 0) {
                item.setSpecialPrice(new BigDecimal(mEditTextPrice.getText().toString()));
            } else {
                item.setSpecialPrice(new BigDecimal(mEditTextPriceSpecial.getText().toString()));
            }
            // The name copy is rearmed for the next dialog once the current values have been read.
            copyName = true;

            // day flags Mo..Su joined as "1:0:..."
            String days = mday1.isChecked() ? "1" : "0";
            days = days + (mday2.isChecked() ? ":1" : ":0");
            days = days + (mday3.isChecked() ? ":1" : ":0");
            days = days + (mday4.isChecked() ? ":1" : ":0");
            days = days + (mday5.isChecked() ? ":1" : ":0");
            days = days + (mday6.isChecked() ? ":1" : ":0");
            days = days + (mday7.isChecked() ? ":1" : ":0");

            // For example, Monday and Friday checked gives "1:0:0:0:1:0:0".
            item.setmDny(days);
            // Times come from the per-day strings that onTimeSet keeps, not from the text views.
            item.setmTimeFrom(getTimeFromItem());
            item.setmTimeTo(getTimeToItem());
            item.setmOnlyInDays(usedDays.isChecked());
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Joins the seven start times from Monday to Sunday with commas. With the defaults the result
     * is "00:01" repeated seven times. getTimes splits such a string back into seven parts.
     */
    private String getTimeFromItem() {
        String mo = fromtimeMo;
        String tu = fromtimeTu;
        String we = fromtimeWe;
        String th = fromtimeTh;
        String fr = fromtimeFr;
        String sa = fromtimeSa;
        String su = fromtimeSu;
        return mo + "," + tu + "," + we + "," + th + "," + fr + "," + sa + "," + su;
    }

    /**
     * Joins the seven end times from Monday to Sunday the same way. With the defaults the result
     * is "23:59" repeated seven times.
     */
    private String getTimeToItem() {
        String mo = totimeMo;
        String tu = totimeTu;
        String we = totimeWe;
        String th = totimeTh;
        String fr = totimeFr;
        String sa = totimeSa;
        String su = totimeSu;
        return mo + "," + tu + "," + we + "," + th + "," + fr + "," + sa + "," + su;
    }

    // expandable list
    PriceListItemAdapter mAdapter;
    /**
     * Created in onCreateView. The save callbacks reach the adapter through it to refresh the
     * list.
     */
    RecyclerView recyclerView;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Bundle key added to a setPrice action when the item is price-on-demand.
     */
    private static final String KEY_PRICE_ON_DEMAND = "price_on_demand";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A fresh Bundle is made here only when none was given, so the parcel put below does not
        // hit null.
        if (outState == null) {
            outState = new Bundle();
        }


        // Saves state only while an edit dialog is showing. The widgets are copied into the item
        // first, so the parcel holds what the user typed. onCreateView reads the same key.
        if (mCurrentlyDisplayedItem != null && dialog != null && dialog.isShowing()) {
            gatherDataFromDialog(mCurrentlyDisplayedItem);
            outState.putParcelable("bundle_price_list_item", mCurrentlyDisplayedItem);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away, so its window does not outlive the
        // fragment's view.
        if (dialog != null) {
            dialog.dismiss();
        }
        removeTempViews();
        super.onDestroyView();
    }

    /**
     * Drops the dialog's widget references and the current item. mVat, mEditTextPriceVATless and
     * the day and time widgets are not cleared here.
     */
    private void removeTempViews() {
        mCurrentlyDisplayedItem = null;
        mEditTextName = null;
        mEditTextScreenName = null;
        mEditTextPrice = null;
        mCheckBoxItemPrint = null;
        mCheckBoxPriceOnDemand = null;
        mCheckBoxActive = null;
        mSpinnerGroup = null;
        mSpinnerVat = null;
        mEditTextPriceSpecial = null;
    }

    /**
     * Static, so all instances share it. setTimePicker stores which day the open picker is for,
     * from 0 for the Mo fields to 6 for the Su fields, and onTimeSet switches on it.
     */
    private static int kterzDen;
    /**
     * True while the open picker edits an end time, false for a start time. setTimePicker sets it
     * and onTimeSet reads it.
     */
    private boolean toTimeBoolean = false;
    /**
     * Each day starts with the window 00:01 to 23:59. onTimeSet replaces a value only after
     * checkTime accepts the order.
     */
    private String fromtimeMo = "00:01";
    private String totimeMo = "23:59";
    private String fromtimeTu = "00:01";
    private String totimeTu = "23:59";
    private String fromtimeWe = "00:01";
    private String totimeWe = "23:59";
    private String fromtimeTh = "00:01";
    private String totimeTh = "23:59";
    private String fromtimeFr = "00:01";
    private String totimeFr = "23:59";
    private String fromtimeSa = "00:01";
    private String totimeSa = "23:59";
    private String fromtimeSu = "00:01";
    private String totimeSu = "23:59";

    private String[] timesFrom;
    private String[] timesTo;

    private LinearLayout daysLinear;
    /**
     * Day checkboxes from Monday to Sunday, read in this order into the colon-joined day string.
     */
    private CheckBox mday1;
    private CheckBox mday2;
    private CheckBox mday3;
    private CheckBox mday4;
    private CheckBox mday5;
    private CheckBox mday6;
    private CheckBox mday7;
    /**
     * Its checked state becomes the item's "only in days" flag.
     */
    private CheckBox usedDays;


    private LinearLayout MoLayTo;
    private LinearLayout TuLayTo;
    private LinearLayout WeLayTo;
    private LinearLayout ThLayTo;
    private LinearLayout FrLayTo;
    private LinearLayout SaLayTo;
    private LinearLayout SuLayTo;

    private LinearLayout MoLayFrom;
    private LinearLayout TuLayFrom;
    private LinearLayout WeLayFrom;
    private LinearLayout ThLayFrom;
    private LinearLayout FrLayFrom;
    private LinearLayout SaLayFrom;
    private LinearLayout SuLayFrom;

    private TextView fromTimeTextMo;
    private TextView fromTimeTextTu;
    private TextView fromTimeTextWe;
    private TextView fromTimeTextTh;
    private TextView fromTimeTextFr;
    private TextView fromTimeTextSa;
    private TextView fromTimeTextSu;
    private TextView toTimeTextMo;
    private TextView toTimeTextTu;
    private TextView toTimeTextWe;
    private TextView toTimeTextTh;
    private TextView toTimeTextFr;
    private TextView toTimeTextSa;
    private TextView toTimeTextSu;
    Button mBack;
    Button mBtnAddItem;
    private CheckBox perItem;
    private CheckBox bestSeller;
    private CheckBox checkBoxScreenName;
    /**
     * The free item limit. Blocking begins only when more than this many items are stored.
     */
    private final int MAXFREEITEMS = 100;


    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        String time = Integer.toString(minute);
        // Only minutes are padded. 7:05 becomes "7:05" and 14:30 stays "14:30", so hours below 10
        // are stored with one digit, which checkTime still parses.
        if (minute < 10) {
            time = '0' + time;
        }
        switch (kterzDen) {
            case 0:
                // checkTime(from, h, m) is true only when h:m is strictly after the start. With a
                // Monday start of 08:00, picking 08:00 as the end is refused and 08:01 is
                // accepted.
                if (toTimeBoolean) {
                    if (checkTime(fromtimeMo, hourOfDay, minute)) {
                        totimeMo = hourOfDay + ":" + time;
                        toTimeTextMo.setText(totimeMo);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        // The picker reopens with the same mode and day, so the user picks again
                        // for the same field.
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    // A start time is taken only if it is not strictly after the end. With an end
                    // of 17:00, a start of 17:00 is accepted and 17:01 is refused.
                    if (!checkTime(totimeMo, hourOfDay, minute)) {
                        fromtimeMo = hourOfDay + ":" + time;
                        fromTimeTextMo.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 1:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeTu, hourOfDay, minute)) {
                        totimeTu = hourOfDay + ":" + time;
                        toTimeTextTu.setText(totimeTu);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeTu, hourOfDay, minute)) {
                        fromtimeTu = hourOfDay + ":" + time;
                        fromTimeTextTu.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 2:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeWe, hourOfDay, minute)) {
                        totimeWe = hourOfDay + ":" + time;
                        toTimeTextWe.setText(totimeWe);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeWe, hourOfDay, minute)) {
                        fromtimeWe = hourOfDay + ":" + time;
                        fromTimeTextWe.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 3:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeTh, hourOfDay, minute)) {
                        totimeTh = hourOfDay + ":" + time;
                        toTimeTextTh.setText(totimeTh);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeTh, hourOfDay, minute)) {
                        fromtimeTh = hourOfDay + ":" + time;
                        fromTimeTextTh.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 4:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeFr, hourOfDay, minute)) {
                        totimeFr = hourOfDay + ":" + time;
                        toTimeTextFr.setText(totimeFr);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeFr, hourOfDay, minute)) {
                        fromtimeFr = hourOfDay + ":" + time;
                        fromTimeTextFr.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 5:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeSa, hourOfDay, minute)) {
                        totimeSa = hourOfDay + ":" + time;
                        toTimeTextSa.setText(totimeSa);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeSa, hourOfDay, minute)) {
                        fromtimeSa = hourOfDay + ":" + time;
                        fromTimeTextSa.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
            case 6:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeSu, hourOfDay, minute)) {
                        totimeSu = hourOfDay + ":" + time;
                        toTimeTextSu.setText(totimeSu);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                } else {
                    if (!checkTime(totimeSu, hourOfDay, minute)) {
                        fromtimeSu = hourOfDay + ":" + time;
                        fromTimeTextSu.setText(hourOfDay + ":" + time);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, kterzDen);
                    }
                }
                break;
        }
    }

    /**
     * Splits a comma-joined time string, such as the output of getTimeFromItem, into its seven day
     * values.
     */
    private String[] getTimes(String string) {
        return string.split(",");
    }

    /**
     * Stores the mode and day in fields before opening the picker, because onTimeSet gets only the
     * chosen hour and minute and needs these fields to know where the value goes.
     */
    private void setTimePicker(boolean isToTime, int kterzDen) {
        toTimeBoolean = isToTime;
        PriceListItemSettingsFragment.kterzDen = kterzDen;
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the current hour and minute, not at the stored time for that day.
        TimePickerDialogNotSupport timePickerDialogNotSupport = TimePickerDialogNotSupport.newInstance(PriceListItemSettingsFragment.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialogNotSupport.setThemeDark(false);
        timePickerDialogNotSupport.vibrate(false);
        // With dismissOnPause false the picker stays open across a pause, so the choice still
        // reaches onTimeSet.
        timePickerDialogNotSupport.dismissOnPause(false);
        timePickerDialogNotSupport.show(getFragmentManager(), "TimePicker");
    }

    /**
     * Returns true only when hours:minutes is strictly after the "H:MM" string time. For "08:30",
     * 9:00 and 8:31 return true, while 8:30 and 8:29 return false. The string must contain a colon
     * with numbers on both sides.
     */
    private boolean checkTime(String time, int hours, int minutes) {
        boolean timeIsBigger = false;
        String[] split = time.split(":");
        int timeHours = Integer.parseInt(split[0]);
        int timeMinutes = Integer.parseInt(split[1]);

        // Hours are compared first. Minutes decide only when the hours are equal.
        if (hours > timeHours) {
            timeIsBigger = true;

        } else if (hours == timeHours) {
            if (minutes > timeMinutes) {
                timeIsBigger = true;
            }
        }
        return timeIsBigger;
    }

    private void clearInputs() {
    }

    @Override
    public void onCellClickListener(PriceListItem data) {
        if (PrefUtils.isStorage()) {
            Toast.makeText(App.getContext(), R.string.preferences_pricelist_item_when_storage, Toast.LENGTH_LONG).show();
        } else {
            showEditItemDialog(data);
        }
    }
}
