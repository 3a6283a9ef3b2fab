/*
 * Shows price groups in an expandable list and lets a user with price-list edit permission set
 * each item's special price, given as a percentage. With no arguments the screen opens in
 * DISCOUNT_VIEW on the top groups plus one extra group. Otherwise the mode comes from the "type"
 * argument and all groups of this app type are listed. In DISCOUNT_VIEW a checkbox applies one
 * discount to every price list item, or turns it off on a background thread. The static
 * makeProgress and dismistakeProgress share progressDialog through the settings activity, so they
 * must be called in that order.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.NewPLEAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseFragment;

import java.math.BigDecimal;
import java.util.List;

public class SpecialPriceSettingsFragment extends BaseFragment implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private static final int MAX_ITEMS_IN_FREE_VERSION = 99;
    ExpandableListView mExpandableListView;
    Button mBtnAddItem;
    Button mBack;
    /**
     * Holds the per-item discount dialog so onDestroyView can dismiss it if it is still showing.
     */
    AlertDialog mDialog;
    /**
     * Set in onCreateView; it decides whether the discount checkbox row is shown and whether child
     * clicks open the discount dialog.
     */
    private Mode mMode;
    /**
     * Static and shared by makeProgress and dismistakeProgress; each makeProgress call replaces
     * the dialog stored here.
     */
    private static MaterialDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_action_expandable, null);
        mExpandableListView = rootView.findViewById(R.id.list_expandable);
        mBtnAddItem = rootView.findViewById(R.id.button_add_item);
        mBack = rootView.findViewById(R.id.backButton);
        mBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });

        final User loggedUser = PrefUtils.getLoggedUser();

        final LinearLayout layout = rootView.findViewById(R.id.comon);
        final CheckBox discount = rootView.findViewById(R.id.itemDiscount);
        final  TextView text = rootView.findViewById(R.id.edit_item_name_bill);

        // Any failure while setting the subtitle is ignored, so the screen still builds without
        // it.
        try {
            getActivity().getActionBar().setSubtitle(R.string.preferences_item_special_price);
        } catch (Exception e) {
        }

        // With no logged user or without edit permission the add button is hidden.
        if (loggedUser == null || !loggedUser.getPerm(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            mBtnAddItem.setVisibility(View.GONE);
        }

        List<Group> list;
        // Without arguments the top groups are listed and the mode is fixed to DISCOUNT_VIEW; with
        // arguments the mode is read from the serializable "type" entry.
        if (getArguments() == null) {
            list = AppStorage.GroupHandler.getTopGroups();
            mMode = Mode.DISCOUNT_VIEW;
        } else {
            mMode = (Mode) getArguments().getSerializable("type");
            list = AppStorage.GroupHandler.getAllGroupsThisAppType();
        }

        if ( mMode == Mode.DISCOUNT_VIEW) {
            // This group is built here and added only to the in-memory list handed to the adapter,
            // named after the special price title and tied to the current app type.
            Group temp = new Group();
            temp.setActive(true);
            temp.setName(App.getStr(R.string.preferences_item_special_price));
            temp.setAppType(PrefUtils.getAppType());
            list.add(temp);

            // The initial state is set before the change listener is attached, so restoring a
            // checked box does not open the percent dialog.
            discount.setChecked(isAllDiscounted());

            discount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            discount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, final boolean isChecked) {
                    // Checking asks for one percentage for all items; cancelling the dialog or
                    // entering a bad number unchecks the box again through uncheckSilently.
                    if (isChecked) {
                        // The listener is captured so uncheckSilently can detach it and then
                        // reattach the same instance.
                        final CompoundButton.OnCheckedChangeListener listener = this;
                        new MaterialDialog.Builder(getActivity()).title(R.string.settings_item_special_price_title).inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL).cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                uncheckSilently(button, listener);
                            }
                        }).input("%", null, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                BigDecimal discount;
                                try {
                                    discount = new BigDecimal(input.toString());
                                } catch (Exception e) {
                                    Toast.makeText(getActivity(), R.string.error_invalid_number_format, Toast.LENGTH_LONG).show();
                                    App.log(e);
                                    uncheckSilently(button, listener);
                                    return;
                                }

                                // Clamps the input to 0–100, so "150" is stored as 100 and "-5" as
                                // 0.
                                if(discount.compareTo(new BigDecimal("100"))>0){
                                    discount = new BigDecimal("100");
                                }

                                if(discount.compareTo(BigDecimal.ZERO) < 0){
                                    discount = BigDecimal.ZERO;
                                }

                                // Runs on the UI thread inside the input callback; each item gets
                                // the same special price with its flag on and is written through
                                // AppCache.
                                List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
                                if (items != null) {
                                    for (PriceListItem item : items) {
                                        item.setSpecialPrice(discount);
                                        item.setSpecialPriceOn(isChecked);
                                        AppCache.PriceListItemHandler.update(item);
                                    }
                                }

                                // Shows the applied value in the label, for example "(15%)" after
                                // entering 15.
                                text.setText(App.getStr(R.string.discount_all_items) + " (" + discount + "%)");
                            }
                        }).show();
                    } else {
                        // Unchecking clears only the special-price flag and keeps each item's
                        // stored percentage; the loop runs on a new thread while the progress
                        // dialog blocks the screen.
                        makeProgress();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
                                if (items != null) {
                                    for (PriceListItem item : items) {
                                        item.setSpecialPriceOn(isChecked);
                                        AppCache.PriceListItemHandler.update(item);
                                    }
                                }
                                ((SettingsExtendedActivity) SettingsExtendedActivity.getContext()).runOnUiThread((new Runnable() {
                                    @Override
                                    public void run() {
                                        dismistakeProgress();
                                    }
                                }));
                            }
                        }).start();
                    }
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            layout.setVisibility(View.GONE);
        }
        // The adapter receives the list, including any added group, and the mode, which it uses to
        // build rows.
        mExpandableListView.setAdapter(new NewPLEAdapter(getActivity(), list, mMode));
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);

        // In DISCOUNT_VIEW the add button stays hidden even for users who have edit permission.
        if (mMode == Mode.DISCOUNT_VIEW) {
            mBtnAddItem.setVisibility(View.GONE);
        }

        // Theme numbers 2–5 pick their own button selector; any other value falls back to the blue
        // one.
        switch (PrefUtils.getTheme()){
            case 2:
                mBtnAddItem.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 3:
                mBtnAddItem.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            case 4:
                mBtnAddItem.setBackgroundResource(R.drawable.coffe_button_selector);
                mBack.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                mBtnAddItem.setBackgroundResource(R.drawable.lady_button_selector);
                mBack.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            default:
                mBtnAddItem.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps an open item dialog from outliving the fragment's view.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

        final User loggedUser = PrefUtils.getLoggedUser();
        // Without permission the click is consumed and nothing opens.
        if (loggedUser == null || !loggedUser.getPerm(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            return true;
        }

        // Only DISCOUNT_VIEW opens the dialog; every other mode consumes the click and does
        // nothing.
        switch (mMode) {
            case DISCOUNT_VIEW: {
                // The adapter's child at this position is cast to PriceListItem and edited in
                // place by the dialog.
                showDiscountDialog((PriceListItem) mExpandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition));
                break;
            }
            default:

        }
        return true;
    }
    /**
     * Builds a dialog with a percent field prefilled from the item's current special price, and
     * saves the item through AppStorage when OK is pressed.
     */
    private void showDiscountDialog(final PriceListItem item) {
        final FragmentActivity context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        ScrollView scrollView = (ScrollView) inflater.inflate(R.layout.dialog_settings_item_special_price, null);

        final EditText itemSpecialPrice = scrollView.findViewById(R.id.text_item_discount_price);

        itemSpecialPrice.setHint("%");
        itemSpecialPrice.setText(""+item.getSpecialPrice().toString());
        itemSpecialPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Normalizes every edit. Empty text becomes "0" and is selected. A leading zero is
            // dropped when more characters follow, so "05" becomes "5". Values above 100 or below
            // 0 are replaced by "100" or "0", so "250" becomes "100". These edits change the
            // Editable, so the watcher runs again on the new text.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s.toString().isEmpty()) {
                        s.append('0');
                        itemSpecialPrice.selectAll();
                    }
                    if (s.length() > 1 && s.toString().startsWith("0")) {
                        s.delete(0, 1);
                        itemSpecialPrice.selectAll();
                    } else {
                        double value = Double.parseDouble(itemSpecialPrice.getText().toString());
                        if (value > 100d) {
                            s.replace(0, s.length(), "100", 0, 3);
                        } else if (value < 0d) {
                            s.replace(0, s.length(), "0", 0, 1);
                        }
                    }

                } catch (NumberFormatException e) {
                    App.log(e);
                }
            }
        });
        // Selecting everything lets the first keystroke replace the prefilled value.
        itemSpecialPrice.selectAll();

        builder.setTitle(getString(R.string.settings_item_special_price_title))
                .setView(scrollView)
                .setNegativeButton(getString(R.string.settings_item_special_price_cancel), null)
                .setPositiveButton(getString(R.string.settings_item_special_price_ok), null);

        // Positive button is wired after showing so that invalid input keeps the dialog open
        final AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // A parse failure shows a toast and returns before the update, so the
                            // item is not saved and the dialog stays open for correction.
                            item.setSpecialPrice(new BigDecimal(itemSpecialPrice.getText().toString()));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.error_invalid_number_format, Toast.LENGTH_LONG).show();
                            App.log(e);
                            return;
                        }
                        // Unlike the checkbox path, which goes through AppCache, this single-item
                        // save goes through AppStorage, and the dialog closes only after it.
                        AppStorage.PriceListItemHandler.update(item);
                        dialog.dismiss();
                    }
                });

            }
        });
        // Touching outside does not close the dialog; it closes through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list expand and collapse groups in the normal way.
        return false;
    }

    public ExpandableListView getExpandableListView() {
        return mExpandableListView;
    }

    /**
     * Returns true only when no item has its special-price flag off, so a null or empty item list
     * also counts as all discounted.
     */
    public boolean isAllDiscounted() {

        List<PriceListItem> items = AppStorage.PriceListItemHandler.getAll();
        if (items != null) {
            for (PriceListItem item : items) {
                if (!item.isSpecialPriceOn()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The listener is removed during setChecked(false) so the uncheck does not start the
     * background path that turns every item's discount off.
     */
    private static void uncheckSilently(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(false);
        button.setOnCheckedChangeListener(listener);
    }

    /**
     * Posts creation of an indeterminate progress dialog that cannot be cancelled or closed by
     * touch; called from the UI thread, so it runs before the dismissal posted later by the
     * worker.
     */
    public static void makeProgress(){
        ((SettingsExtendedActivity) SettingsExtendedActivity.getContext()).runOnUiThread((new Runnable() {
            @Override
            public void run() {
                progressDialog = new MaterialDialog.Builder(SettingsExtendedActivity.getContext()).title(R.string.wait).progress(true, 0).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).show();
            }
        }));
    }

    /**
     * Makes the shared dialog cancelable, then dismisses and cancels it; any exception in these
     * steps is swallowed.
     */
    public static void dismistakeProgress(){
        ((SettingsExtendedActivity) SettingsExtendedActivity.getContext()).runOnUiThread((new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.setCancelable(true);
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }   catch (Exception e){}
            }
        }));


    }
}
