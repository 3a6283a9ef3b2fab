/*
 * Lists bill groups in an expandable list and lets users with the price-list-and-group edit
 * permission create a group or edit one through the same dialog layout. When the user confirms,
 * the group is written to AppStorage and AppCache, and a button for it is placed on or updated in
 * the screen whose id is its supergroup id plus 20000. Which screen cache is used depends on
 * PrefUtils.newCache(): AppCache/PexesoScreenConfig when it is false, MyCache/ScreenEntity when it
 * is true. Both dialogs refuse to open while PrefUtils.isStorage() is true. The open dialog is
 * kept in mShownDialog so onDestroyView can close it.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.GroupExpandableAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.GroupsTopSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Listens to its own expandable list: onGroupClick handles group rows and onChildClick handles
 * child rows, and both open the edit dialog for the Group behind the tapped row.
 */
public class GroupSettingsFragment extends BaseFragment implements OnGroupClickListener,
        OnChildClickListener {

    Button mBack;
    Button mAddButton;
    ExpandableListView mExpandableListView;
    /**
     * Holds the most recently created add or edit dialog so onDestroyView can dismiss it. Only the
     * latest dialog is tracked, and opening a new one overwrites the reference.
     */
    AlertDialog mShownDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as onCreateView requires: the fragment manager
        // attaches the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_settings_groups_expandable, container, false);
        mAddButton = (Button) view.findViewById(R.id.button_add_item);

        mBack = (Button) view.findViewById(R.id.backButton);

        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the back button to the activity's normal back handling rather than popping
                // anything here.
                getActivity().onBackPressed();
            }
        });


        mAddButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showNewGroupDialog();
            }
        });
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.list_expandable);
        // Without the edit permission the add button is hidden. Row taps are still delivered, but
        // onGroupClick and onChildClick check the same permission again and do nothing.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            mAddButton.setVisibility(View.GONE);
        } else {
            mAddButton.setText(R.string.settings_group_add_title);
        }
        // The activity may have no action bar, so getActionBar() can return null. The resulting
        // exception is swallowed because the subtitle is optional.
        try {
            getActivity().getActionBar().setSubtitle(R.string.preferences_groups);
        } catch (Exception ignored) {
        }
        // The adapter is given this fragment rather than a context, so it can reach the fragment's
        // public members such as getExpandableListView().
        final GroupExpandableAdapter adapter = new GroupExpandableAdapter(this);
        mExpandableListView.setAdapter(adapter);
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);

        // Picks the button background from the theme number returned by PrefUtils.getTheme().
        // Values 2 to 5 select their own selectors, and any other value, including unknown ones,
        // falls back to the blue selector.
        switch (PrefUtils.getTheme()) {
            case 2:
                mAddButton.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 3:
                mAddButton.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            case 4:
                mAddButton.setBackgroundResource(R.drawable.coffe_button_selector);
                mBack.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                mAddButton.setBackgroundResource(R.drawable.lady_button_selector);
                mBack.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            default:
                mAddButton.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
                break;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Closing the dialog here keeps it from outliving the fragment's view and leaking its
        // window once the view is gone.
        if (mShownDialog != null) {
            mShownDialog.dismiss();
            mShownDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds and shows the add dialog. Nothing is saved until the positive button passes
     * validation. The group, its screen button and the list refresh all happen inside that
     * button's click handler.
     */
    public void showNewGroupDialog() {
        // In storage mode groups cannot be created here, and the user gets the toast at the end of
        // the method instead.
        if (!PrefUtils.isStorage()) {

            final Activity activity = getActivity();
            LayoutInflater inflater = activity.getLayoutInflater();

            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
            ScrollView dialogView = (ScrollView) inflater.inflate(R.layout.dialog_settings_group, null);
            final EditText groupName = (EditText) dialogView.findViewById(R.id.groupName);
            final Spinner groupSupergroup = (Spinner) dialogView.findViewById(R.id.groupSupergroup);
            // The supergroup spinner gets a GroupsTopSpinnerAdapter with null as its group
            // argument. The selected item's id is read back later as the supergroup id.
            final GroupsTopSpinnerAdapter spinnerAdapter = new GroupsTopSpinnerAdapter(getActivity(), true, null);
            groupSupergroup.setAdapter(spinnerAdapter);
            final CheckBox groupPrint = (CheckBox) dialogView.findViewById(R.id.groupPrintCheckbox);

            final CheckBox checkBoxActive = (CheckBox) dialogView.findViewById(R.id.check_active);
            // New groups start out active unless the user unticks the box.
            checkBoxActive.setChecked(true);
            final EditText groupBudget = (EditText) dialogView.findViewById(R.id.groupBudget);
            ViewGroup groupPrintParent = (ViewGroup) dialogView.findViewById(R.id.groupPrintParent);
            // Makes the whole row around the print checkbox a tap target that toggles the
            // checkbox.
            groupPrintParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupPrint.setChecked(!groupPrint.isChecked());
                }
            });
            // The positive button gets a null listener here on purpose. The real listener is
            // attached in onShow, so a failed validation does not trigger AlertDialog's automatic
            // dismiss on button click.
            mDialogBuilder.setTitle(getString(R.string.settings_group_add_title))
                    .setView(dialogView)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.personal_price_dialog_ok), null);

            final AlertDialog mDialog = mDialogBuilder.create();
            mShownDialog = mDialog;

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // getButton only returns the button once the dialog has been shown, which is
                    // why the listener is attached inside the OnShowListener.
                    Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name shows a toast and leaves the dialog open with the
                            // user's input intact.
                            if (groupName.getText().length() == 0) {
                                Toast.makeText(activity, activity.getText(R.string.settings_group_error_name), Toast.LENGTH_SHORT).show();
                            } else {
                                String name = groupName.getText().toString();
                                // getSelectedItemId returns a long, which is cast to int. An id of
                                // 0 becomes -1, so selecting the item with id 0 stores superGroup
                                // -1.
                                int superGroup = (int) groupSupergroup.getSelectedItemId();
                                if (superGroup == 0) {
                                    superGroup = -1;
                                }
                                boolean printOrders = groupPrint.isChecked();
                                // The budget defaults to zero. Text that BigDecimal cannot parse
                                // throws NumberFormatException and leaves the zero in place. For
                                // example, an empty field or "12,5" gives 0, while " 12.50 " is
                                // trimmed and gives 12.50.
                                BigDecimal budget = BigDecimal.ZERO;
                                try {
                                    budget = new BigDecimal(groupBudget.getText().toString().trim());
                                } catch (NumberFormatException ignored) {
                                }
                                Group group = new Group.Builder()
                                        .budget(budget)
                                        .name(name)
                                        .superGroupID(superGroup)
                                        .printOrders(printOrders)
                                        .active(checkBoxActive.isChecked()).build();

                                // The screen id is the supergroup id plus 20000. For example,
                                // superGroup 7 gives 20007 and superGroup -1 gives 19999. Active
                                // is set again after build() with the same checkbox value.
                                group.setScreenID(superGroup + 20000);
                                group.setActive(checkBoxActive.isChecked());
                                // The group is persisted and cached before any screen work. The
                                // button code below reads group.getGroupID() only after these
                                // calls.
                                AppStorage.GroupHandler.createOrUpdate(group);

                                AppCache.GroupHandler.add(group);

                                // Without the new cache, the target screen comes from
                                // PexesoScreenConfig.getScreenId and is rebuilt from its stored
                                // button properties.
                                if (!PrefUtils.newCache()) {
                                    int screenID = PexesoScreenConfig.getScreenId(superGroup);
                                    PexesoScreenConfig currentScreen = AppStorage.ScreenConfigHandler.getScreen(screenID);
                                    if (currentScreen != null) {
                                        // The new group button is created at AUTO_COORDS with the
                                        // point (5, 5), then resized to 4×4. Its action comes from
                                        // ActionFactory.UI.createGroup for this group's id.
                                        PexesoButton button = PexesoButtonFactory.newGroupButtonPersonal(GroupSettingsFragment.this.getActivity(), Coordinator.AUTO_COORDS, new Point(5, 5), group, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
                                        button.getStyle().setSize(new Point(4, 4));
                                        List<PexesoButton> screenButtons = new ArrayList<>();
                                        // Wraps every existing property set of the screen in a
                                        // PexesoButton and appends the new button. The full list
                                        // goes to updateScreenAsync, and the new button is also
                                        // registered on its own through addButton.
                                        for (PexesoButtonProperties buttonProperties : currentScreen.getPropertiesNonPersistent()) {
                                            screenButtons.add(new PexesoButton(App.getContext(), buttonProperties));
                                        }
                                        button.getStyle().setSerializable(true);
                                        screenButtons.add(button);
                                        AppCache.ScreenConfigHandler.addButton(screenID, button);
                                        AppCache.ScreenConfigHandler.updateScreenAsync(screenID, (Collection) screenButtons);
                                    }
                                } else {
                                    // With the new cache, the screen id is computed directly as
                                    // supergroup id + 20000, the same value stored as the group's
                                    // screen id above.
                                    int screenID = group.getSuperGroupID() + 20000;
                                    ScreenEntity currentScreen = MyCache.ScreenConfigHandler.getScreenn(screenID);
                                    if (currentScreen != null) {
                                        PexesoButton button = PexesoButtonFactory.newGroupButtonPersonal(GroupSettingsFragment.this.getActivity(), Coordinator.AUTO_COORDS, new Point(5, 5), group, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
                                        // This path also marks the button's visual type as GROUP,
                                        // which the legacy path does not do.
                                        button.getStyle().setButtonVisualType(PexesoButtonProperties.GROUP);
                                        button.getStyle().setSize(new Point(4, 4));

                                        // The cached screen's own button list is appended to, and
                                        // that same list is handed to updateScreen below.
                                        List<PexesoButton> screenButtons = currentScreen.getButtonList();
                                        button.getStyle().setSerializable(true);
                                        screenButtons.add(button);
                                        // Registers an empty screen under groupID + 20000. A later
                                        // subgroup of this group gets screen id superGroup +
                                        // 20000, which is this key. For example, group 42 gets
                                        // screen 20042.
                                        ScreenEntity screenEntity = new ScreenEntity();
                                        int placId = group.getGroupID() + 20000;
                                        screenEntity.setScreenId(placId);
                                        MyCache.ScreenConfigHandler.putScreen(screenEntity, placId);
                                        // The button properties must be stored before getId() is
                                        // read, because the group keeps that id as its button
                                        // properties id. Only then are the screen and the group
                                        // updated.
                                        AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                        group.setButtonPropertiesId(button.getStyle().getId());
                                        MyCache.ScreenConfigHandler.updateScreen(screenID, screenButtons);
                                        AppStorage.GroupHandler.update(group);
                                        AppCache.GroupHandler.add(group);
                                    }
                                }
                                // Because the automatic dismiss was bypassed, the dialog is closed
                                // here. The adapter is then notified so the list shows the new
                                // group.
                                mDialog.dismiss();
                                ((GroupExpandableAdapter) mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
                            }


                        }
                    });
                }
            });
            // Taps outside the dialog do not close it, so it ends only through its buttons or by
            // being cancelled otherwise.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } else {
            // Same storage-mode refusal as the add dialog, shown through the application context.
            Toast.makeText(App.getContext(), R.string.preferences_group_item_when_storage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the edit dialog for groupArg and, on confirm, changes that same Group object in place.
     * It then moves or refreshes the group's screen button and updates storage and caches.
     */
    public void onGroupEdit(final Group groupArg) {
        if (!PrefUtils.isStorage()) {

            final Activity activity = getActivity();
            LayoutInflater inflater = activity.getLayoutInflater();
            final Group group = groupArg;
            // The active flag and supergroup are captured before any edits. Saving compares
            // against them to decide whether button coordinates are reset and whether the button
            // must move between screens.
            final boolean oldActive = groupArg.isActive();
            final int idOldSuperGroup = groupArg.getSuperGroupID();
            AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(activity);
            ScrollView dialogView = (ScrollView) inflater.inflate(R.layout.dialog_settings_group, null);
            final EditText groupName = (EditText) dialogView.findViewById(R.id.groupName);
            groupName.setText(group.getName());
            final Spinner groupSupergroup = (Spinner) dialogView.findViewById(R.id.groupSupergroup);

            // A group that has subgroups gets no spinner adapter and a hidden spinner. With no
            // adapter, getSelectedItemId returns AdapterView.INVALID_ROW_ID (Long.MIN_VALUE),
            // whose int cast is 0, so saving maps it to -1.
            List<Group> subGroups = AppStorage.GroupHandler.getSubGroups(group);

            if (subGroups != null && subGroups.size() != 0) {
                groupSupergroup.setVisibility(View.GONE);
            } else {
                // This adapter receives the edited group itself, and the spinner is preselected at
                // the position of the group's current supergroup.
                GroupsTopSpinnerAdapter spinnerAdapter = new GroupsTopSpinnerAdapter(getActivity(), true, group);
                groupSupergroup.setAdapter(spinnerAdapter);
                int groupPos = spinnerAdapter.getGroupPosition(group.getSuperGroupID());
                groupSupergroup.setSelection(groupPos);
            }
            // The budget field is not prefilled. If it is left empty, parsing fails and
            // setMonthlyBudget is skipped, so the stored budget stays as it was.
            final EditText groupBudget = (EditText) dialogView.findViewById(R.id.groupBudget);
            final CheckBox groupPrint = (CheckBox) dialogView.findViewById(R.id.groupPrintCheckbox);
            groupPrint.setChecked(group.isPrintOrders());

            final CheckBox checkBoxActive = (CheckBox) dialogView.findViewById(R.id.check_active);
            checkBoxActive.setChecked(group.isActive());

            ViewGroup groupPrintParent = (ViewGroup) dialogView.findViewById(R.id.groupPrintParent);
            groupPrintParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupPrint.setChecked(!groupPrint.isChecked());
                }
            });


            // For a best-seller group the supergroup spinner and the print checkbox are hidden.
            // They are still read on save, so their preset values carry over.
            if (group.ismBestSellerGroup()) {
                groupSupergroup.setVisibility(View.GONE);
                groupPrint.setVisibility(View.GONE);
            }

            mDialogBuilder.setTitle(getString(R.string.settings_group_edit_title))
                    .setView(dialogView)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.personal_price_dialog_ok), null);

            final AlertDialog mDialog = mDialogBuilder.create();
            mShownDialog = mDialog;

            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    Button okButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    okButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Validation and the supergroup mapping match the add dialog: an empty
                            // name keeps the dialog open, and item id 0 becomes -1.
                            if (groupName.getText().length() == 0) {
                                Toast.makeText(activity, activity.getText(R.string.settings_group_error_name), Toast.LENGTH_SHORT).show();
                            } else {
                                String name = groupName.getText().toString();
                                int superGroup = (int) groupSupergroup.getSelectedItemId();
                                if (superGroup == 0) {
                                    superGroup = -1;
                                }
                                boolean printOrders = groupPrint.isChecked();
                                boolean active = checkBoxActive.isChecked();

                                group.setName(name);
                                group.setSuperGroupID(superGroup);
                                group.setPrintOrders(printOrders);
                                group.setActive(active);
                                try {
                                    group.setMonthlyBudget(new BigDecimal(groupBudget.getText().toString().trim()));
                                } catch (NumberFormatException ignored) {
                                }
                                // The new screen id follows the same rule as in the add dialog.
                                // For example, moving under supergroup 12 sets screen id 20012.
                                int screenID = superGroup + 20000;
                                group.setScreenID(screenID);
                                // A single action is built once and reused for whichever button
                                // ends up representing this group.
                                Action action = ActionFactory.UI.createGroup(-1, false, group.getGroupID());


                                // The cache gets the edited fields first. The screen
                                // reconciliation below only runs when PrefUtils.newCache() is
                                // true.
                                AppCache.GroupHandler.update(group);
                                if (PrefUtils.newCache()) {
                                    // If the supergroup is unchanged, the same screen is rebuilt.
                                    // Buttons describing other ids are kept as they are. This
                                    // group's button gets the new action and name, is moved back
                                    // to AUTO_COORDS when the active flag changed, and is kept
                                    // only while the group is active.
                                    if (idOldSuperGroup == group.getSuperGroupID()) {
                                        ScreenEntity currentScreen = MyCache.ScreenConfigHandler.getScreenn(group.getSuperGroupID() + 20000);
                                        if (currentScreen != null) {
                                            boolean found = false;
                                            List<PexesoButtonProperties> propertiesList = new ArrayList<>();
                                            List<PexesoButton> list = currentScreen.getButtonList();
                                            for (PexesoButton ppb : list) {
                                                try {
                                                    if (ppb.getStyle().getDescribingPropertyId() != group.getGroupID()) {
                                                        propertiesList.add(ppb.getStyle());
                                                        continue;
                                                    }
                                                    ppb.getStyle().setAction(action);
                                                    if (oldActive != group.isActive()) {
                                                        ppb.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                                    }
                                                    ppb.getStyle().setText(group.getName());
                                                    group.setButtonPropertiesId(ppb.getId());
                                                } catch (Exception ignored) {
                                                    continue;
                                                }
                                                try {
                                                    if (group.isActive()) {
                                                        propertiesList.add(ppb.getStyle());
                                                    }
                                                } catch (Exception ignored) {
                                                }
                                                found = true;
                                            }
                                            // If no button for an active group was on the screen,
                                            // its properties are looked up in order: by group id,
                                            // then by the stored properties id, then the last
                                            // match by name. If none is found, a new button is
                                            // created and stored.
                                            if (!found && group.isActive()) {
                                                PexesoButtonProperties newGroupButton = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(group.getGroupID(), PexesoButtonProperties.GROUP);
                                                if (newGroupButton != null) {
                                                    propertiesList.add(newGroupButton);
                                                } else {
                                                    newGroupButton = AppStorage.ScreenConfigHandler.getButtonProperties(group.getButtonPropertiesId());
                                                    if (newGroupButton != null) {
                                                        propertiesList.add(newGroupButton);
                                                        newGroupButton.setDescribingPropertyId(group.getGroupID());
                                                        AppStorage.ScreenConfigHandler.updateButtonProperties(newGroupButton);
                                                    } else {
                                                        List<PexesoButtonProperties> list2 = AppStorage.ScreenConfigHandler.getButtonPropertiByName(group.getName(), PexesoButtonProperties.GROUP);
                                                        try {
                                                            // An empty list makes get(size - 1) call get(-1) and
                                                            // throw, and a null list throws too. Either way the
                                                            // catch creates, stores and links a fresh group
                                                            // button.
                                                            newGroupButton = list2.get(list2.size() - 1);
                                                        } catch (Exception e) {
                                                            PexesoButton buttonn = MyCache.makeAGroupButton(group);
                                                            buttonn.getStyle().setDescribingPropertyId(group.getGroupID());
                                                            AppStorage.ScreenConfigHandler.createButtonProperties(buttonn.getStyle());
                                                            group.setButtonPropertiesId(buttonn.getStyle().getId());
                                                            AppCache.GroupHandler.update(group);
                                                            newGroupButton = buttonn.getStyle();
                                                        }
                                                        if (newGroupButton != null) {
                                                            propertiesList.add(newGroupButton);
                                                            newGroupButton.setDescribingPropertyId(group.getGroupID());
                                                            AppStorage.ScreenConfigHandler.updateButtonProperties(newGroupButton);
                                                        }
                                                    }
                                                }
                                            }
                                            // The screen is replaced by the collected property
                                            // list, which leaves out this group's button when the
                                            // group is inactive.
                                            MyCache.ScreenConfigHandler.updateScreenn(group.getSuperGroupID() + 20000, propertiesList);
                                        }
                                    } else {
                                        // If the supergroup changed, this group's button is taken
                                        // off the old screen and its properties are kept in
                                        // newGroupButton, to be placed on the new screen below.
                                        boolean found = false;
                                        PexesoButtonProperties newGroupButton = null;
                                        ScreenEntity oldScreen = MyCache.ScreenConfigHandler.getScreenn(idOldSuperGroup + 20000);
                                        if (oldScreen != null) {
                                            List<PexesoButtonProperties> propertiesList = new ArrayList<>();
                                            List<PexesoButton> list = oldScreen.getButtonList();
                                            for (PexesoButton ppb : list) {
                                                if (ppb.getStyle().getDescribingPropertyId() == group.getGroupID()) {
                                                    int uid = ppb.getId();
                                                    ppb.getStyle().setText(group.getName());
                                                    ppb.getStyle().setAction(action);
                                                    if (oldActive != group.isActive()) {
                                                        ppb.getStyle().setCoords(Coordinator.AUTO_COORDS);
                                                    }
                                                    group.setButtonPropertiesId(uid);
                                                    newGroupButton = ppb.getStyle();
                                                    found = true;
                                                } else {
                                                    propertiesList.add(ppb.getStyle());
                                                }
                                            }
                                            // The fallback chain is the same as in the
                                            // unchanged-supergroup branch: by group id, by stored
                                            // properties id, by the last name match, and otherwise
                                            // a newly created button.
                                            if (!found) {
                                                PexesoButtonProperties fallbackButton = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(group.getGroupID(), PexesoButtonProperties.GROUP);
                                                if (fallbackButton != null) {
                                                    newGroupButton = fallbackButton;
                                                } else {
                                                    fallbackButton = AppStorage.ScreenConfigHandler.getButtonProperties(group.getButtonPropertiesId());
                                                    if (fallbackButton != null) {
                                                        newGroupButton = fallbackButton;
                                                        fallbackButton.setDescribingPropertyId(group.getGroupID());
                                                        AppStorage.ScreenConfigHandler.updateButtonProperties(fallbackButton);
                                                    } else {
                                                        List<PexesoButtonProperties> list2 = AppStorage.ScreenConfigHandler.getButtonPropertiByName(group.getName(), PexesoButtonProperties.GROUP);
                                                        try {
                                                            fallbackButton = list2.get(list2.size() - 1);
                                                        } catch (Exception e) {
                                                            PexesoButton buttonn = MyCache.makeAGroupButton(group);
                                                            buttonn.getStyle().setDescribingPropertyId(group.getGroupID());
                                                            AppStorage.ScreenConfigHandler.createButtonProperties(buttonn.getStyle());
                                                            group.setButtonPropertiesId(buttonn.getStyle().getId());
                                                            AppCache.GroupHandler.update(group);
                                                            fallbackButton = buttonn.getStyle();
                                                        }
                                                        if (fallbackButton != null) {
                                                            newGroupButton = fallbackButton;
                                                            fallbackButton.setDescribingPropertyId(group.getGroupID());
                                                            AppStorage.ScreenConfigHandler.updateButtonProperties(fallbackButton);
                                                        }
                                                    }
                                                }
                                            }
                                            // The old screen is rewritten without this group's
                                            // button.
                                            MyCache.ScreenConfigHandler.updateScreenn(idOldSuperGroup + 20000, propertiesList);
                                        }

                                        ScreenEntity newScreen = MyCache.ScreenConfigHandler.getScreenn(group.getSuperGroupID() + 20000);
                                        // The button goes onto the new screen only if that screen
                                        // exists and the group is active. group.getScreenID() was
                                        // set to the new supergroup + 20000 above, so this is the
                                        // same screen that was fetched.
                                        if (newScreen != null && group.isActive()) {
                                            List<PexesoButton> newPPBList = newScreen.getButtonList();
                                            newPPBList.add(new PexesoButton(App.getContext(), newGroupButton));
                                            MyCache.ScreenConfigHandler.updateScreen(group.getScreenID(), newPPBList);
                                        }
                                    }
                                    AppCache.GroupHandler.update(group);
                                    // After either branch the group is pushed to the cache again
                                    // and the screen cache's bestReload runs.
                                    MyCache.ScreenConfigHandler.bestReload();
                                }

                                // Subgroup lists are refreshed under both the old and the new
                                // supergroup, because a move changes both. When nothing moved, the
                                // same id is refreshed twice.
                                AppCache.GroupHandler.updateSubGroups(idOldSuperGroup);
                                AppCache.GroupHandler.updateSubGroups(group.getSuperGroupID());
                                AppCache.GroupHandler.update(group);
                                // As in the add dialog, the dialog is dismissed by hand and the
                                // list is redrawn with the edited values.
                                mDialog.dismiss();
                                ((GroupExpandableAdapter) mExpandableListView.getExpandableListAdapter()).notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
            // The edit dialog is shown with the same outside-touch behaviour as the add dialog.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } else {
            Toast.makeText(App.getContext(), R.string.preferences_group_item_when_storage, Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Returns true on every path, so the click counts as handled. Without the permission,
        // tapping a child does nothing at all.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            return true;
        }
        final Group group = (Group) mExpandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
        onGroupEdit(group);
        return true;
    }

    /**
     * Returning true on every path also suppresses ExpandableListView's default expand and
     * collapse on a group tap. With the permission, a group tap opens the edit dialog instead.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            return true;
        }
        final Group group = (Group) mExpandableListView.getExpandableListAdapter().getGroup(groupPosition);
        onGroupEdit(group);
        return true;
    }

    /**
     * Returns the list view assigned in onCreateView. It is null before that method has run.
     */
    public ExpandableListView getExpandableListView() {
        return mExpandableListView;
    }


}
