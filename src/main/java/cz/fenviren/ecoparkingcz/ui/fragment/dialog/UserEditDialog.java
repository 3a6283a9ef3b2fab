/*
 * Builds a three-tab dialog (personal data, rights, other) for one User, fills its widgets from
 * that User, and on OK checks the password, name and access code before copying every field and
 * permission back into the same User object and handing it to the listener. onCreate reads the
 * parcelled User from the arguments and casts the target fragment to UserDialogLisener.
 * onCreateDialog then inflates the views, calls renderDefaultValues and, when newInstance set the
 * static newUserfirst flag, calls firstRender to preset the permissions of a new user. Because
 * newUserfirst is static, the newInstance call sets it for whatever dialog is built next. Rejected
 * input only shows a Toast and returns, because autoDismiss is off.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.PasswordWatcher;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.ClientDatasDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.UserSettingsFragment;

import java.util.List;

/**
 * Dialog for creating or editing user.
 */
public class UserEditDialog extends DialogFragment {

    /**
     * Tag of dialog for identifying in fragment manager.
     */
    public static String TAG = UserEditDialog.class.getSimpleName();

    /**
     * Name of argument for passing user.
     */
    public static String ARGUMENT = "UserEditDialog";

    /**
     * User to create or edit.
     */
    private User user;

    /**
     * Minimal password length.
     */
    private static final int MIN_PASSWORD_LENGTH = 3;
    /**
     * Static, so it is not stored in the arguments bundle: newInstance writes it and
     * onCreateDialog reads it, and the value from the most recent newInstance call applies to any
     * dialog built afterwards.
     */
    private static boolean newUserfirst = false;

    /**
     * Assigned only in onCreateDialog, so setUser, which ticks this box, can only be called after
     * the dialog has been created. The OK handler never copies this box's state into the user.
     */
    private AppCompatCheckBox eet;

    /**
     * Interface for listening to user dialog event.
     */
    public interface UserDialogLisener {
        /**
         * Called on ok button click.
         * @param dialog dialog that is dismissing
         * @param user user associated to dialog
         */
        void onPositiveUserDialog(MaterialDialog dialog, User user);

        /**
         * Called when the eet box is ticked while PrefUtils.isEetModul() is true; the box is
         * unticked first. The listener receives the theme wrapper and inflater to build its own
         * views, plus this dialog, whose setUser ticks the box again.
         */
        void onEetButton(ContextThemeWrapper context, LayoutInflater inflater, UserEditDialog dialog, User user);
    }

    /**
     * Listener of user dialog events.
     */
    private UserDialogLisener mListener;

    /**
     * Position maps to role in both directions: 0 is OBSLUHA, 1 is CMS and 2 is CLIENT, in
     * renderDefaultValues and in the selection listener.
     */
    private AppCompatSpinner mRoleSpinner;

    /**
     * Checkbox for permision to storage settings.
     */
    private AppCompatCheckBox mCheckStorage;

    /**
     * Checkbox for permission to show price lists.
     */
    private AppCompatCheckBox mCheckPriceListShow;

    /**
     * Checkbox for permission to edit price lists.
     */
    private AppCompatCheckBox mCheckPriceListEdit;

    /**
     * Checkbox for permission to start shift.
     */
    private AppCompatCheckBox mCheckStartShift;

    /**
     * Checkbox for permission to end shift.
     */
    private AppCompatCheckBox mCheckEndShift;

    /**
     * Checkbox for permission to view current shift stats.
     */
    private AppCompatCheckBox mCheckShowCurrentStats;

    /**
     * Checkbox for permission to view all stats.
     */
    private AppCompatCheckBox mCheckShowAllStats;

    /**
     * Checkbox for permission to edit bill map.
     */
    private AppCompatCheckBox mCheckEditUIMap;

    /**
     * Checkbox for permission to choose printer.
     */
    private AppCompatCheckBox mCheckChoosePrinter;

    /**
     * Checkbox for permission to print last bill.
     */
    private AppCompatCheckBox mCheckPrintLastBill;

    /**
     * Checkbox for discount while pay.
     */
    private AppCompatCheckBox mCheckDiscountWhilePay;

    /**
     * Checkbox for permission to edit users.
     */
    private AppCompatCheckBox mCheckEditUsers;

    /**
     * Checkbox for permission to see personal account
     */
    private AppCompatCheckBox mCheckBoxPersonal;

    /**
     * Last built dialog.
     */
    private MaterialDialog matdit;

    /**
     * Copied into user.setVatPayer on OK. When the EET module is off, this box is hidden and
     * preset from the global PrefUtils.isVatPayer() value, so OK writes that global value into the
     * user.
     */
    private AppCompatCheckBox vatPayer;

    /**
     * Makes the spinner listener ignore its first onItemSelected call. onCreateDialog clears it
     * for a user with no stored password, so for such a user the first callback does set the role.
     */
    private boolean first = true;

    /**
     * Creates new instance of dialog with parameters.
     * @param user user that is created or edited
     * @param first whether default permissions of a new user are preset
     * @return instance of dialog
     */
    public static UserEditDialog newInstance(User user, boolean first) {
        UserEditDialog dialog = new UserEditDialog();

        Bundle args = new Bundle();
        // For example, newInstance(a, true) followed by newInstance(b, false) leaves the flag
        // false for both dialogs if they are created after the second call.
        newUserfirst = first;
        args.putParcelable(ARGUMENT, user);
        dialog.setArguments(args);

        return  dialog;
    }

    /**
     * Replaces the object that the OK handler and the eet handler write into, because those
     * handlers read this field when they run. The text fields and the originalUserPassword
     * captured in onCreateDialog still hold the values of the earlier user.
     */
    public void setUser(User user) {
        this.user = user;
        eet.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        // A retained instance keeps user, mListener and the widget fields across configuration
        // changes; onDestroyView works together with this setting.
        setRetainInstance(true);

        Bundle arguments = getArguments();
        if (arguments != null) {
            handleArguments(arguments);
        }

        try {
            // The caller must set a target fragment that implements UserDialogLisener; any other
            // type is rethrown as a ClassCastException naming that fragment.
            mListener = (UserDialogLisener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().toString() + " must implement " + ClientDatasDialog.ClientDatasDialogListener.class.getName());
        }
    }

    /**
     * Only called from onCreate with getArguments(), so reading getArguments() again reads the
     * same bundle as args.
     */
    private void handleArguments(Bundle args) {
        if (args.containsKey(ARGUMENT)) {
            user = getArguments().getParcelable(ARGUMENT);
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog from being
        // dismissed when its view is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme(true) selects the light device-default dialog theme, and the builder uses this
        // wrapper as its context.
        final ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), getTheme(true));
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the MaterialDialog hosts the view as its custom view.
        final View view = inflater.inflate(R.layout.dialog_user_tabs, null);

        TabHost tabs = (TabHost) view.findViewById(R.id.tabhost);

        // setup() must run before addTab for a TabHost found by id rather than hosted by a
        // TabActivity. Each tab below binds a content id in the inflated layout to a string title.
        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("one");
        spec.setContent(R.id.dialog_user_tab_personal);
        spec.setIndicator(getString(R.string.personal_tab));
        tabs.addTab(spec);

        TabHost.TabSpec spec1 = tabs.newTabSpec("two");
        spec1.setContent(R.id.dialog_user_tab_prava);
        spec1.setIndicator(getString(R.string.rights));
        tabs.addTab(spec1);

        TabHost.TabSpec spec2 = tabs.newTabSpec("three");
        spec2.setContent(R.id.dialog_user_tab_other);
        spec2.setIndicator(getString(R.string.other));
        tabs.addTab(spec2);


        mRoleSpinner = (AppCompatSpinner)view.findViewById(R.id.role);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.roles, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRoleSpinner.setAdapter(adapter);

        mCheckStorage = (AppCompatCheckBox) view.findViewById(R.id.perm_settings_storage_checke);

        mCheckPriceListShow = (AppCompatCheckBox) view.findViewById(R.id.perm_pricelist_show_check);

        mCheckPriceListEdit = (AppCompatCheckBox) view.findViewById(R.id.perm_pricelist_edit_check);

        mCheckStartShift = (AppCompatCheckBox) view.findViewById(R.id.perm_shift_start_check);


        mCheckEndShift = (AppCompatCheckBox) view.findViewById(R.id.perm_shift_end_check);

        mCheckShowCurrentStats = (AppCompatCheckBox) view.findViewById(R.id.perm_shift_stats_display_current_check);

        mCheckShowAllStats = (AppCompatCheckBox) view.findViewById(R.id.perm_shift_stats_display_all_check);

        mCheckBoxPersonal = (AppCompatCheckBox) view.findViewById(R.id.perm_personal_account_check);

        mCheckEditUIMap = (AppCompatCheckBox) view.findViewById(R.id.perm_bill_map_edit_check);

        mCheckChoosePrinter = (AppCompatCheckBox) view.findViewById(R.id.perm_settings_chose_printer_check);

        mCheckPrintLastBill = (AppCompatCheckBox) view.findViewById(R.id.perm_counter_print_last_check);

        mCheckDiscountWhilePay = (AppCompatCheckBox) view.findViewById(R.id.perm_counter_pay_discount_check);

        mCheckEditUsers =(AppCompatCheckBox) view.findViewById(R.id.perm_settings_edit_users_check);

        vatPayer = (AppCompatCheckBox) view.findViewById(R.id.vatpayr);

        // Must run after every checkbox above is assigned, because it sets them all. Its
        // setSelection runs before the listener is attached, but the spinner still reports a
        // selection after layout, and that is the callback the first flag swallows.
        renderDefaultValues(user, true);

        // With no stored password the first callback is applied. A fresh selection at position 0
        // then sets OBSLUHA, which matches what firstRender sets.
        if (user.getEncryptedPassword() == null || user.getEncryptedPassword().equals("")) {
            first = false;
        }

        mRoleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection comes from the initial setSelection of an existing user
                if (first) {
                    first = false;
                    return;
                }
                // Positions other than 0 to 2 leave the role unchanged.
                switch(position){
                    case 0:

                        user.setRole(User.UserRole.OBSLUHA);

                        break;
                    case 1:

                        user.setRole(User.UserRole.CMS);



                        break;
                    case 2:

                        user.setRole(User.UserRole.CLIENT);




                        break;

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        final EditText userName = (EditText) view.findViewById(R.id.userName);

        if (user.getName() != null) {
            userName.setText(user.getName());
        }

        final EditText userPassword = (EditText) view.findViewById(R.id.userPassword);

        // The field always starts empty. For an existing user, leaving it empty keeps the stored
        // password in the OK handler.
        userPassword.addTextChangedListener(PasswordWatcher.getExistingPasswordTextWatcher(userPassword, getActivity()));

        final EditText userAddress = (EditText) view.findViewById(R.id.userAddress);

        if (user.getAddress() != null) {
            userAddress.setText(user.getAddress());
        }

        final EditText userGSM = (EditText) view.findViewById(R.id.userGSM);

        if (user.getGsm() != null) {
            userGSM.setText(user.getGsm());
        }

        final EditText userEmail = (EditText) view.findViewById(R.id.userEmail);

        if (user.getEmail() != null) {
            userEmail.setText(user.getEmail());
        }

        final EditText userNote = (EditText) view.findViewById(R.id.userNote);

        if (user.getNote() != null) {
            userNote.setText(user.getNote());
        }


        userNote.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final EditText cardCode = (EditText) view.findViewById(R.id.cardCode);

        // A stored code of "-1", like a null or empty one, leaves the field blank, so saving then
        // stores an empty code.
        if (user.getAccessCode() != null && !user.getAccessCode().isEmpty() && !user.getAccessCode().equals("-1")) {
            cardCode.setText(user.getAccessCode());
        }

        // With the EET module on, the box shows the user's own flag.
        if(PrefUtils.isEetModul()) {
            vatPayer.setChecked(user.isVatPayer());
        }else{
            vatPayer.setVisibility(View.GONE);
            vatPayer.setChecked(PrefUtils.isVatPayer());

        }
        eet = (AppCompatCheckBox)  view.findViewById(R.id.eet);

        // Shows isProved. The click handler below only reacts to ticking; unticking is left as it
        // is.
        eet.setChecked(user.isProved());

        eet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the new state when onClick runs. Ticking with the module
                // off reverts the tick and shows an information dialog; ticking with the module on
                // also reverts it and defers to the listener.
                if(!PrefUtils.isEetModul() && eet.isChecked()){
                    eet.setChecked(false);
                    new MaterialDialog.Builder(context)
                            .title(R.string.vice_dic)
                            .content(R.string.vice_dic_content)
                            .positiveText(R.string.more_info)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The positive button opens a web page in an external browser.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/products/?page=1"));
                                    startActivity(browserIntent);
                                }
                            }).show();

                } else if(eet.isChecked()){
                    eet.setChecked(false);

                    // The box stays unticked unless the listener later calls setUser on this
                    // dialog.
                    mListener.onEetButton(context, inflater, UserEditDialog.this, user);

                }
            }
        });

        final AppCompatCheckBox tutorial = (AppCompatCheckBox) view.findViewById(R.id.tutorial);

        // Only ticks the box: a user with tutorial false keeps the layout's default state until OK
        // copies the box back.
        if (user.isTutorial()) {
            tutorial.setChecked(true);
        }

        if (user.isTutorial()) {
            tutorial.setChecked(true);
        }

        // Captured before any edit, and decides the branch in the OK handler: null means create,
        // anything else means edit. For example, a stored empty string takes the edit branch, and
        // an empty input then keeps that empty string.
        final String originalUserPassword = user.getEncryptedPassword();

        // Runs after the other widgets are filled, so its presets override the permissions just
        // rendered from the user.
        if (newUserfirst) {
            firstRender();



        }

        // autoDismiss(false) keeps the dialog open on each early return below. Only the negative
        // handler dismisses it directly.
        builder
                .title(R.string.perm_settings_edit_users)
                .customView(view, false)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.parking_accent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        String s = userPassword.getText().toString();


                        // In create mode a password is required: "ab" fails the three-character
                        // minimum, while "abc" goes on to the prefix check.
                        if (originalUserPassword == null) {
                            // Create user
                            if (s.isEmpty() || s.length() < MIN_PASSWORD_LENGTH) {
                                Toast.makeText(App.getContext(), R.string.settings_user_error_password, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A non-null result means some prefix of the new password matched a
                            // stored user, so the password is rejected.
                            User u = verifyNewPassword(s);

                            if (u != null) {
                                Toast.makeText(App.getContext(), R.string.error_user_with_same_password, Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only the value returned by AccountUtils.encryptPassword is stored in
                            // the user, never the typed text.
                            user.setEncryptedPassword(AccountUtils.encryptPassword(userPassword.getText().toString()));

                        } else {
                            // Edit user
                            if (s.isEmpty()) {
                                // Password is kept
                                user.setEncryptedPassword(originalUserPassword);
                            } else {
                                // Password is changed
                                if (s.length() < MIN_PASSWORD_LENGTH) {
                                    // A changed password follows the same minimum length and
                                    // prefix checks as a new one.
                                    Toast.makeText(App.getContext(), R.string.settings_user_error_password, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                User u = verifyNewPassword(s);

                                if (u != null) {
                                    Toast.makeText(App.getContext(), R.string.error_user_with_same_password, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                user.setEncryptedPassword(AccountUtils.encryptPassword(userPassword.getText().toString()));
                            }
                        }

                        // Checked after the password has already been written into user, so a
                        // blank name leaves that password change on the object while the dialog
                        // stays open.
                        if (userName.getText().toString().isEmpty()) {
                            Toast.makeText(App.getContext(), R.string.error_empty_user_name, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The edited user is passed along with the typed code; a non-null result
                        // rejects the code as already in use.
                        User u = AppStorage.UserHandler.verifyAccessCode(cardCode.getText().toString(), user);

                        if (u != null) {
                            Toast.makeText(App.getContext(), R.string.access_code_is_used, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The empty input is stored as an empty string; "-1" is not written back.
                        user.setAccessCode(cardCode.getText().toString());

                        user.setAddress(userAddress.getText().toString());

                        user.setName(userName.getText().toString());

                        user.setGsm(userGSM.getText().toString());

                        user.setEmail(userEmail.getText().toString());

                        user.setNote(userNote.getText().toString());

                        user.setTutorial(tutorial.isChecked());

                        try {
                            user.setVatPayer(vatPayer.isChecked());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // For a CMS user, the email and phone number also become the app-wide
                        // contact email, phone number and stats email in PrefUtils.
                        if (user.getRole() == User.UserRole.CMS) {
                            PrefUtils.setMyEmail(user.getEmail());
                            PrefUtils.setPhoneNumber(user.getGsm());
                            PrefUtils.setSendEmailStatEmail(user.getEmail());
                        }

                        // Writes every permission checkbox into the user; the edit-users
                        // permission is written only when haveSomebodyEditPermision allows it.
                        resolvePermissions(user);


                        user.setPersonal(mCheckBoxPersonal.isChecked());

                        // Keeps the stored logged-in user object in step when users edit their own
                        // record.
                        if (user.getId() == PrefUtils.getLoggedUserId()) { // We need to change the fields inside the currently logged-in user's object as well.
                            PrefUtils.setLoggedUser(user);
                        }

                        // This handler does not dismiss the dialog; the dialog object is passed to
                        // the listener along with the updated user.
                        mListener.onPositiveUserDialog(dialog, user);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        // Kept in matdit as the last built dialog and also returned to the DialogFragment.
        matdit = builder.build();

        return matdit;
    }

    /**
     * For an existing user, if haveSomebodyEditPermision returns false, it shows a Toast and
     * returns without any presets. Otherwise it clears all thirteen boxes, sets the role to
     * OBSLUHA without moving the spinner, and ticks ten of them; show-all-stats, print-last-bill
     * and edit-users stay unticked.
     */
    private void firstRender(){
        if (user != null) {
            if (!haveSomebodyEditPermision(user)) {
                Toast.makeText(App.getContext(), R.string.it_notpossible, Toast.LENGTH_LONG).show();
                return;
            }
        }
        //uncheck all checkboxes
        resetAllCheckboxes();
        //default login user is Obsluha
        user.setRole(User.UserRole.OBSLUHA);

        mCheckStorage.setChecked(true);

        mCheckPriceListShow.setChecked(true);

        mCheckPriceListEdit.setChecked(true);

        mCheckStartShift.setChecked(true);

        mCheckEndShift.setChecked(true);

        mCheckShowCurrentStats.setChecked(true);

        mCheckEditUIMap.setChecked(true);

        mCheckChoosePrinter.setChecked(true);

        mCheckDiscountWhilePay.setChecked(true);

        mCheckBoxPersonal.setChecked(true);
    }

    /**
     * Only ever called with set true. Switching on a null role throws, and the empty catch then
     * leaves the spinner where it was. Each box then mirrors one user permission: eleven come from
     * getPerm, and two from isStorage and isPersonal.
     */
    private void renderDefaultValues(User user, boolean set) {

        if (set) {
            try {
                switch(user.getRole()){
                    case OBSLUHA:
                        mRoleSpinner.setSelection(0);
                        break;
                    case CMS:
                        mRoleSpinner.setSelection(1);
                        break;
                    case CLIENT:
                        mRoleSpinner.setSelection(2);
                        break;
                }
            } catch (Exception e) {

            }
        }

        mCheckPriceListShow.setChecked(user.getPerm(User.PERM_PRICE_LIST_AND_GROUP_SHOW));

        mCheckPriceListEdit.setChecked(user.getPerm(User.PERM_PRICE_LIST_AND_GROUP_EDIT));

        mCheckStartShift.setChecked(user.getPerm(User.PERM_SHIFT_START));

        mCheckEndShift.setChecked(user.getPerm(User.PERM_SHIFT_END));

        mCheckShowCurrentStats.setChecked(user.getPerm(User.PERM_STATS_CURRENT));

        mCheckShowAllStats.setChecked(user.getPerm(User.PERM_STATS_ALL));

        mCheckEditUIMap.setChecked(user.getPerm(User.PERM_EDIT_UI));

        mCheckChoosePrinter.setChecked(user.getPerm(User.PERM_PRINTER_CHOOSE));

        mCheckPrintLastBill.setChecked(user.getPerm(User.PERM_PRINT_LAST));

        mCheckDiscountWhilePay.setChecked(user.getPerm(User.PERM_DISCOUNT_PAY));

        mCheckEditUsers.setChecked(user.getPerm(User.PERM_EDIT_USERS));

        mCheckStorage.setChecked(user.isStorage());

        mCheckBoxPersonal.setChecked(user.isPersonal());

    }

    /**
     * Checks prefixes of lengths 3 to password.length(). For "abcd" it looks up "abc" and then
     * "abcd" with AppCache.UserHandler.iIsDB and returns the first User found. A password shorter
     * than three characters runs no iterations and returns null. Since i + 1 never exceeds the
     * length, substring does not throw here.
     */
    private User verifyNewPassword(String password) {
        // Checks every prefix of at least three characters against stored users
        for (int i = 2; i < password.length(); i++) {
            String sub = null;
            try {
                sub = password.substring(0, i + 1);
            } catch (Exception e) {

            }

            if (sub != null) {
                User ui = AppCache.UserHandler.iIsDB(sub);
                if (ui != null) {
                    return ui;
                }
            }
        }

        return null;
    }

    /**
     * Mirrors renderDefaultValues in reverse, except for edit-users. When the guard fails, the
     * user keeps its previous edit-users value and a Toast explains why. For example, the only
     * user holding that permission who unticks it on their own record keeps it.
     */
    private void resolvePermissions(User user) {
        user.setPermission(User.PERM_PRICE_LIST_AND_GROUP_SHOW, mCheckPriceListShow.isChecked());

        user.setPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT, mCheckPriceListEdit.isChecked());

        user.setPermission(User.PERM_SHIFT_START, mCheckStartShift.isChecked());

        user.setPermission(User.PERM_SHIFT_END, mCheckEndShift.isChecked());

        user.setPermission(User.PERM_STATS_CURRENT, mCheckShowCurrentStats.isChecked());

        user.setPermission(User.PERM_STATS_ALL, mCheckShowAllStats.isChecked());

        user.setPermission(User.PERM_EDIT_UI, mCheckEditUIMap.isChecked());

        user.setPermission(User.PERM_PRINTER_CHOOSE, mCheckChoosePrinter.isChecked());

        user.setPermission(User.PERM_PRINT_LAST, mCheckPrintLastBill.isChecked());

        user.setPermission(User.PERM_DISCOUNT_PAY, mCheckDiscountWhilePay.isChecked());

        user.setStorage(mCheckStorage.isChecked());

        user.setPersonal(mCheckBoxPersonal.isChecked());

        if (haveSomebodyEditPermision(user)) { // To avoid during editing all users to uncheck the permission of all users
            user.setPermission(User.PERM_EDIT_USERS, mCheckEditUsers.isChecked());
        } else {
            Toast.makeText(App.getContext(), R.string.it_notpossible_reset, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true for a new user (id 0) or while the edit-users box is ticked. Otherwise it loads
     * every stored user: a single stored user gives false, and any other user with PERM_EDIT_USERS
     * gives true. For example, editing id 2 with id 5 holding the permission returns true.
     */
    private boolean haveSomebodyEditPermision(User user) {
        // if user is new return true
        int id = 0;
        try {
            id = user.getId();
        } catch (Exception e) {

        }

        if (id == 0) {
            return true;
        }

        // if user have checked permission return true
        try {
            if (mCheckEditUsers.isChecked()) {
                return true;
            }
        } catch (Exception e) {

        }

        // is somebody in database with this permission
        List<User> users = AppStorage.UserHandler.getAll();

        if (users != null) {
            if (users.size() == 1) {
                // Only current edited user - return false
                return false;
            }

            for (User u : users) {
                if (u.getPerm(User.PERM_EDIT_USERS) && u.getId() != user.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unticks all thirteen permission boxes, including edit-users and personal, before firstRender
     * ticks its defaults.
     */
    private void resetAllCheckboxes(){
        mCheckStorage.setChecked(false);
        mCheckPriceListShow.setChecked(false);
        mCheckPriceListEdit.setChecked(false);
        mCheckStartShift.setChecked(false);
        mCheckEndShift.setChecked(false);
        mCheckShowCurrentStats.setChecked(false);
        mCheckShowAllStats.setChecked(false);
        mCheckEditUIMap.setChecked(false);
        mCheckChoosePrinter.setChecked(false);
        mCheckPrintLastBill.setChecked(false);
        mCheckDiscountWhilePay.setChecked(false);
        mCheckEditUsers.setChecked(false);
        mCheckBoxPersonal.setChecked(false);

    }

    /**
     * true gives the light device-default dialog theme and false the dark one; this class only
     * passes true.
     */
    private int getTheme(boolean isDialog) {
        return isDialog ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog;
    }

}
