/*
 * Manages the price list settings: an expandable list of groups and items, an add-group dialog,
 * and a tabbed dialog that creates or edits an item's price, VAT, weekday and time limits, and its
 * storage mixes or menu contents. The item dialog binds its widgets into activity fields that the
 * save callbacks, the VAT and margin helpers and gatherDataFromDialog read, and removeTempViews
 * clears them afterwards. Saving stores the item and then creates or updates its screen button
 * under one of two screen caches, chosen by PrefUtils.newCache(). setTimePicker records which day
 * and end onTimeSet fills. A folder chooser starts a CSV export of all items behind a static
 * progress dialog.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialogNotSupport;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Menu;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.GroupsTopSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.GroupsTurnoverSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.MenuMixAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.NewPLEAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.PriceListItemMenuWhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageMixDialogAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageWhispererAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.BoxesSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.GroupsSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATSpinnerAdapter;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.ButtonType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SettingsPriceListActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, TimePickerDialogNotSupport.OnTimeSetListener, FolderChooserDialog.FolderCallback {


    /**
     * Start and end of the display window for each weekday, held as "H:mm" strings. The defaults
     * 00:01 and 23:59 are also what the item dialog falls back to when the item has no stored
     * times. gatherDataFromDialog joins the seven values, Monday first, into the item, and
     * onTimeSet checks each new pick against the other end of the same day before storing it here.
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

    /**
     * Results of splitting the item's stored comma-separated times. They are read right after
     * getTimes fills them, and entries 0 to 6 are copied into the per-day fields above.
     */
    private String[] timesFrom;
    private String[] timesTo;

    Button mBack;
    ExpandableListView mExpandableListView;
    /**
     * The item shown in the open edit dialog. onSaveInstanceState gathers the dialog's fields into
     * it and puts it in the bundle, onCreate reopens the dialog from that bundle, and
     * removeTempViews sets it back to null after save or cancel.
     */
    private PriceListItem mCurrentlyDisplayedItem;

    /**
     * Static fields, so the static makeProgress and the dialogs can reach this activity without
     * holding a reference. context is set in onCreate and cleared in onDestroy, but only while it
     * still points at the instance being destroyed.
     */
    public static Toolbar toolbar;
    private static Context context;

    /**
     * Dialog widgets are kept as fields because the save callbacks, renderVATlessPrice,
     * rendeCallMarze and gatherDataFromDialog all read them. Each call to showEditItemDialog
     * rebinds them to the views of the dialog it has just inflated.
     */
    private CheckBox mCheckBoxItemPrint;
    private CheckBox mCheckBoxDiscountable;
    CheckBox eet;
    private CheckBox mCheckBoxPriceOnDemand;
    private CheckBox mCheckBoxActive;
    private CheckBox mCheckBoxNegative;
    private CheckBox mday1;
    private CheckBox mday2;
    private CheckBox mday3;
    private CheckBox mday4;
    private CheckBox mday5;
    private CheckBox mday6;
    private CheckBox mday7;
    private CheckBox checkBoxScreenName;
    private EditText mEditTextName;
    private EditText mEditTextScreenName;
    private EditText mEditTextPrice;
    private EditText mEditTextPriceVATless;
    private EditText mEditTextEAN;
    private Spinner boxes;
    private Spinner mSpinnerGroup;
    private Spinner mSpinnerGroupTurnOver;
    private Spinner mSpinnerVat;
    private CheckBox perItem;
    private LinearLayout daysLinear;
    /**
     * Slot edited by the open time picker: toTimeBoolean is true for the end time, and kterzDen is
     * the day, 0 for Monday through 6 for Sunday. setTimePicker writes both and onTimeSet reads
     * them; kterzDen is static, so it is shared by all instances.
     */
    private boolean toTimeBoolean = false;
    private static int kterzDen;
    private CheckBox usedDays;
    private CheckBox box;
    /**
     * Item cap without the unlimited module. Adding is allowed while fewer than 100 items exist,
     * so with 99 items one more can be added, and with 100 the upgrade prompt appears instead of
     * the dialog.
     */
    private final int MAXFREEITEMS = 100;
    private CheckBox bestSeller;
    /**
     * Starts at -4 and takes the screen id of an existing item when its dialog opens.
     */
    private int odSceenId = -4;

    /**
     * Progress dialog of the CSV export; static so that makeProgress and dismistakeProgress, both
     * static, share it.
     */
    private static MaterialDialog matt;


    Button mBtnAddItem;

    /**
     * State of the second tab. LSM holds the storage mixes being edited for the current item, LSI
     * every storage item offered by the search box, and menuItems the items attached to a menu
     * item. changed records that LSM was edited, so that saving first moves the item's stored
     * mixes to the old records and then writes LSM.
     */
    StorageWhispererAdapter adapter;
    AutoCompleteTextView search;
    EditText call;
    EditText amount;
    EditText marze;
    StorageMixDialogAdapter adapter2;
    MenuMixAdapter adapter2Menu;
    List<StorageMix> LSM = new ArrayList<>();
    List<StorageItem> LSI;
    List<PriceListItem> menuItems = new ArrayList<>();
    PriceListItemMenuWhispererAdapter adapterMenu;
    boolean changed = false;
    /**
     * Price without VAT from the last renderVATlessPrice run, or the full typed price for a
     * non-VAT payer; rendeCallMarze computes the margin against it.
     */
    private BigDecimal vatlessNumber = BigDecimal.ZERO;
    /**
     * While true, the first touch on the screen-name field copies the bill name into it. It is
     * static and is set back to true by addItemBtnClick and by gatherDataFromDialog.
     */
    private static boolean copyName = true;

    /**
     * Labels showing each day's start and end time in the time tab, looked up again each time the
     * item dialog is built.
     */
    private TextView fromTimeTextMo, toTimeTextMo, fromTimeTextTu, toTimeTextTu, fromTimeTextWe, toTimeTextWe
            , fromTimeTextTh, toTimeTextTh, fromTimeTextFr, toTimeTextFr, fromTimeTextSa, toTimeTextSa, fromTimeTextSu, toTimeTextSu;

    /**
     * Tappable rows that open the time picker for one day and one end of its window.
     */
    private LinearLayout MoLayFrom, MoLayTo, TuLayFrom, TuLayTo, WeLayFrom, WeLayTo, ThLayFrom, ThLayTo, FrLayFrom, FrLayTo, SaLayFrom,
            SaLayTo, SuLayFrom, SuLayTo;


    /**
     * Calls Utils.changeLocation before the base class resumes, each time the activity returns to
     * the foreground.
     */
    @Override
    public void onResume() {
        Utils.changeLocation();
        super.onResume();
    }

    /**
     * Builds the screen: toolbar, add-group and add-item buttons with theme backgrounds, the
     * expandable list of this app type's groups, and the banner shown without the unlimited
     * module. When the activity is recreated while an item dialog was open, the item stored by
     * onSaveInstanceState is used to reopen that dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings_pricelist);

        // Set before any listener can run, because the click handlers, makeProgress and makeExport
        // cast this static field back to SettingsPriceListActivity.
        context = SettingsPriceListActivity.this;


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The add-group button calls newGroup with inside false, so the created group is not
        // selected in any item dialog spinner.
        final Button mBtnAddGroup = (Button) findViewById(R.id.button_add_group);
        mBtnAddGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newGroup(false, (SettingsPriceListActivity) context);
            }


        });
        // Without the price-list and group edit permission for the logged user, the add-group
        // button is removed from the layout.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT, PrefUtils.getLoggedUser()))
            mBtnAddGroup.setVisibility(View.GONE);
        // The action bar calls are wrapped in try blocks, so a missing action bar or icon does not
        // stop onCreate; errors are dropped.
        try {
            getSupportActionBar().setIcon(R.drawable.new_0020);
        } catch (Exception e) {

        }
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + getString(R.string.preferences_items));
        } catch (Exception ex) {

        }


        mExpandableListView = (ExpandableListView) findViewById(R.id.list_expandable);
        mBack = (Button) findViewById(R.id.backButton);
        mBtnAddItem = (Button) findViewById(R.id.button_add_item);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        mBtnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItemBtnClick();
            }
        });
        // Themes 2 to 5 give the add-item and back buttons their matching selectors; the add-group
        // button keeps the awis selector except in theme 5. Any other theme value falls to the
        // blue selectors.
        switch (PrefUtils.getTheme()) {

            case 2:
                mBtnAddItem.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 3:
                mBtnAddItem.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 4:
                mBtnAddItem.setBackgroundResource(R.drawable.coffe_button_selector);
                mBack.setBackgroundResource(R.drawable.coffe_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 5:
                mBtnAddItem.setBackgroundResource(R.drawable.lady_button_selector);
                mBack.setBackgroundResource(R.drawable.lady_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            default:
                mBtnAddItem.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
        }

        // Here the one-argument permission check is used, unlike the check on the add-group button
        // above, which passes the logged user.
        if(!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT))
            mBtnAddItem.setVisibility(View.GONE); // schovat button tvorby Polozky


        // The list adapter works in price-list-item view mode. This activity listens to child
        // clicks to open the editor and to group clicks, where it returns false so groups still
        // expand and collapse.
        List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        mExpandableListView.setAdapter(new NewPLEAdapter(SettingsPriceListActivity.this, groups, Mode.PRICE_LIST_ITEM_VIEW));
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);



        // On recreation the saved item already carries the dialog's field values, because
        // onSaveInstanceState ran gatherDataFromDialog before storing it.
        if (savedInstanceState != null) {
            PriceListItem pi = savedInstanceState.getParcelable("bundle_price_list_item");
            if (pi != null) { // if the dialog was being displayed
                showEditItemDialog(pi, (SettingsPriceListActivity) context);
            }
        }

        // The banner is hidden when the unlimited module is active. Otherwise tapping it opens a
        // web page in a browser with App.getHWID() placed in the address, and a failure to start
        // the browser is logged.
        LinearLayout adjusting = (LinearLayout) findViewById(R.id.left_layout);
        if (PrefUtils.getModulUnlimited())
            adjusting.setVisibility(View.GONE);
        adjusting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    String url = "http://www.pos-vendor.example/pos-software/app/&hwid=" + App.getHWID();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    App.log(e);
                }
            }
        });


    }

    /**
     * Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Shows the add-group dialog unless storage mode is on, in which case only a toast appears.
     * inside is true when called from the item dialog's group spinner, so the created group is
     * then selected in that spinner. The dialog stays open until a name is entered, because the
     * positive button gets its own listener after the dialog is shown.
     */
    private void newGroup(final boolean inside, final Activity activity) {
        if (!PrefUtils.isStorage()) {
            LayoutInflater li = activity.getLayoutInflater();
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
            final ScrollView formElementsView = (ScrollView) li.inflate(R.layout.dialog_settings_group, null);
            final EditText groupName = (EditText) formElementsView.findViewById(R.id.groupName);
            final Spinner groupSupergroup = (Spinner) formElementsView.findViewById(R.id.groupSupergroup);
            // Supergroup picker; its selected item id becomes the parent group, with 0 stored as
            // -1 further down.
            groupSupergroup.setAdapter(new GroupsTopSpinnerAdapter(activity, true, null));
            final CheckBox groupPrint = (CheckBox) formElementsView.findViewById(R.id.groupPrintCheckbox);
            final CheckBox groupActive = (CheckBox) formElementsView.findViewById(R.id.check_active);
            // New groups start active until the checkbox is cleared.
            groupActive.setChecked(true);
            final EditText groupBudget = (EditText) formElementsView.findViewById(R.id.groupBudget);
            final ViewGroup groupPrintParent = (ViewGroup) formElementsView.findViewById(R.id.groupPrintParent);
            // Tapping the row around the print checkbox toggles it, so the whole row acts as the
            // touch target.
            groupPrintParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupPrint.setChecked(!groupPrint.isChecked());
                }
            });


            // The positive button is given a null listener here and is rewired in onShow;
            // AlertDialog's own positive handling would close the dialog even when validation
            // fails.
            mBuilder
                    .setTitle(App.getStr(R.string.settings_group_add_title))
                    .setView(formElementsView)
                    .setNegativeButton(App.getStr(R.string.cancel), null)
                    .setPositiveButton(App.getStr(R.string.personal_price_dialog_ok), null);
            // The listener is installed in onShow because getButton returns the dialog's button
            // only once the dialog has been created and shown.
            final AlertDialog dialog = mBuilder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean error = false;

                            // An empty name shows a toast and keeps the dialog open; no other
                            // field is validated.
                            if (groupName.getText().length() == 0) {
                                Toast.makeText(activity, activity.getText(R.string.settings_group_error_name),
                                        Toast.LENGTH_SHORT).show();
                                error = true;
                            }


                            if (!error) {

                                String name = groupName.getText().toString();
                                int superGroupId = (int) groupSupergroup.getSelectedItemId();
                                // A selected supergroup id of 0 is stored as -1.
                                if (superGroupId == 0) superGroupId = -1;
                                boolean printTask = groupPrint.isChecked();
                                // An empty or non-numeric budget keeps zero, because the
                                // NumberFormatException is swallowed: both "" and "abc" save a
                                // budget of 0, while " 250 " saves 250 after trimming.
                                BigDecimal budget = BigDecimal.ZERO;
                                try {
                                    budget = new BigDecimal(groupBudget.getText().toString().trim());
                                } catch (NumberFormatException ignored) {
                                }


                                Group group = new Group.Builder().budget(budget).name(name).
                                        superGroupID(superGroupId).printOrders(printTask).
                                        active(groupActive.isChecked()).
                                        build();


                                // The group's screen id is its supergroup id plus 20000, so a
                                // group under supergroup 3 gets 20003 and a top-level group, with
                                // -1, gets 19999.
                                group.setScreenID(superGroupId + 20000);
                                group.setActive(groupActive.isChecked());
                                // The group is stored and cached before the screen work, which
                                // reads group.getGroupID() for the button action and for the
                                // group's own screen id.
                                AppStorage.GroupHandler.createOrUpdate(group);
                                AppCache.GroupHandler.add(group);
                                // With PrefUtils.newCache() the parent screen is a ScreenEntity
                                // from MyCache; otherwise it is a PexesoScreenConfig from storage.
                                // In both branches no button is added when the parent screen is
                                // not found.
                                if (PrefUtils.newCache()) {
                                    int screenId = group.getSuperGroupID() + 20000;
                                    ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(screenId);
                                    if (screenn != null) {

                                        // A 4x4 group button is made with automatic coordinates
                                        // and an action built from the new group id, and is marked
                                        // serializable before being appended to the parent
                                        // screen's list.
                                        PexesoButton button = PexesoButtonFactory.newGroupButtonPersonal(activity, Coordinator.AUTO_COORDS, new Point(5, 5), group, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
                                        button.getStyle().setButtonVisualType(PexesoButtonProperties.GROUP);
                                        button.getStyle().setSize(new Point(4, 4));
                                        button.getStyle().setSerializable(true);

                                        List<PexesoButton> LAP = screenn.getButtonList();
                                        LAP.add(button);
                                        // An empty screen is registered for the new group at its
                                        // own id plus 20000, so group 12 gets screen 20012; the
                                        // item save path later looks up screens by group id plus
                                        // 20000.
                                        ScreenEntity se = new ScreenEntity();
                                        se.setScreenId(group.getGroupID() + 20000);
                                        MyCache.ScreenConfigHandler.putScreen(se, group.getGroupID() + 20000);
                                        // The button properties are stored to obtain their id,
                                        // which is then put on the group before the group is
                                        // updated and cached again.
                                        AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                        group.setButtonPropertiesId(button.getStyle().getId());
                                        // The parent screen is updated with the list that now
                                        // includes the new button.
                                        MyCache.ScreenConfigHandler.updateScreen(screenId, LAP);
                                        AppStorage.GroupHandler.update(group);
                                        AppCache.GroupHandler.add(group);
                                    }
                                } else {
                                    // Old scheme: the parent screen's existing buttons are rebuilt
                                    // as PexesoButton views from their non-persistent properties,
                                    // the new button is appended, and the whole list is written
                                    // back asynchronously.
                                    int screenId = PexesoScreenConfig.getScreenId(superGroupId);
                                    PexesoScreenConfig screen = AppStorage.ScreenConfigHandler.getScreen(screenId);
                                    if (screen != null) {

                                        PexesoButton button = PexesoButtonFactory.newGroupButtonPersonal(activity, Coordinator.AUTO_COORDS, new Point(5, 5), group, ActionFactory.UI.createGroup(-1, false, group.getGroupID()));
                                        button.getStyle().setSize(new Point(4, 4));
                                        List<PexesoButton> LAP = new ArrayList<>();
                                        List<PexesoButtonProperties> pexesoButtonProperties = screen.getPropertiesNonPersistent();
                                        for (PexesoButtonProperties properties : pexesoButtonProperties) {
                                            LAP.add(new PexesoButton(App.getContext(), properties));
                                        }
                                        button.getStyle().setSerializable(true);
                                        LAP.add(button);
                                        // The new button is also registered with addButton,
                                        // separately from the list passed to updateScreenAsync.
                                        AppCache.ScreenConfigHandler.addButton(screenId, button);

                                        AppCache.ScreenConfigHandler.updateScreenAsync(screenId, (Collection) LAP);
                                    }

                                }
                                // When called from the item dialog, the group spinner is refilled
                                // and set to the new group; if the spinner was already cleared,
                                // the exception is ignored.
                                try {
                                    if (inside) {
                                        GroupsSpinnerAdapter adapter = new GroupsSpinnerAdapter(activity);
                                        mSpinnerGroup.setAdapter(adapter);
                                        mSpinnerGroup.setSelection(adapter.getGroupPosition(group.getGroupID()));
                                    }
                                } catch (Exception e) {

                                }


                                // Refreshes the group list behind the dialog; a failure is only
                                // printed.
                                try {
                                    NewPLEAdapter adapter = (NewPLEAdapter) mExpandableListView.getExpandableListAdapter();
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            // Touching outside does not close the dialog, so typed values are kept.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

        } else {
            // In storage mode a long toast appears instead of the dialog.
            Toast.makeText(App.getContext(), R.string.preferences_group_item_when_storage, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Opens the editor for a new item, unless storage mode is on (toast) or the free limit is
     * reached (upgrade prompt). With the unlimited module the new item starts not discountable;
     * under the limit it starts discountable; in both cases it starts active and printable.
     */
    public void addItemBtnClick() {
        if (PrefUtils.isStorage())
            Toast.makeText(SettingsPriceListActivity.this, R.string.preferences_pricelist_item_when_storage, Toast.LENGTH_LONG)
                    .show();
        else {
            copyName = true;
            // getAllItems(0) supplies the count compared with MAXFREEITEMS; a null result counts
            // as being under the limit.
            List<PriceListItem> allItems = AppStorage.PriceListItemHandler.getAllItems(0);

            if (PrefUtils.getModulUnlimited()) {

                PriceListItem pi = new PriceListItem();
                pi.setActive(true);
                pi.setPrint(true);
                pi.setDiscountable(false);
                showEditItemDialog(pi, (SettingsPriceListActivity) context);
            } else {
                if (allItems == null || allItems.size() < MAXFREEITEMS) {
                    PriceListItem pi = new PriceListItem();
                    pi.setActive(true);
                    pi.setPrint(true);
                    pi.setDiscountable(true);
                    showEditItemDialog(pi, (SettingsPriceListActivity) context);
                } else {
                    // At the limit, OK opens a web page in the browser and Cancel just closes the
                    // prompt.
                    new MaterialDialog.Builder(SettingsPriceListActivity.this)
                            .title(R.string.error_cannot_add_more_than_one_hundred)
                            .content(R.string.dialog_unlimited_content)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    Intent in = new Intent(Intent.ACTION_VIEW);
                                    in.setData(Uri.parse("http://www.pos-vendor.example/pos-software/app/"));
                                    startActivity(in);
                                    super.onPositive(dialog);
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Returning false leaves group expand and collapse to the list's default handling.
     */
    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, long id) {
        return false;
    }

    /**
     * Without the edit permission the click is consumed and nothing opens; in storage mode a toast
     * replaces the dialog. Otherwise the clicked child is edited in place, and true marks the
     * click handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) return true;
        if (PrefUtils.isStorage()) {
            Toast.makeText(SettingsPriceListActivity.this, R.string.preferences_pricelist_item_when_storage, Toast.LENGTH_LONG)
                    .show();
        } else {
            showEditItemDialog(
                    (PriceListItem) mExpandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition),
                    (SettingsPriceListActivity) context);
        }
        return true;
    }

    /**
     * Does nothing once the activity is finishing; otherwise hides the soft keyboard for the
     * window of the given view.
     */
    private void hideKeyboard(View view) {
        if (!isFinishing()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Passes no preset mix list, so the time tab is added and the mixes are loaded from storage.
     */
    public void showEditItemDialog(PriceListItem pi, final Activity act) {
        showEditItemDialog(pi, act, null);
    }

    /**
     * Builds and shows the tabbed item editor over item, which is changed in place. It resets LSM
     * and menuItems, binds every dialog widget into the activity's fields, fills them from the
     * item and wires the live VAT and margin recalculation. A null bill name marks a new item,
     * which gets an extra save-and-next button. Saving reads the fields back through
     * gatherDataFromDialog, stores the item, updates its screen button and writes the storage
     * mixes.
     */
    public void showEditItemDialog(final PriceListItem item, final Activity act, List<StorageMix> LSMN) {
        // New lists for every dialog, so the previous item's mixes and menu entries are not
        // carried over.
        LSM = new ArrayList<>();
        menuItems = new ArrayList<>();

        // A caller-supplied mix list replaces the new one; when it is not empty, the storage
        // lookup below is skipped.
        if (LSMN != null) {
            LSM = LSMN;
        }

        View tabsView = act.getLayoutInflater().inflate(R.layout.dialog_pricelist_item_tabs, null);


        TabHost host = (TabHost) tabsView.findViewById(R.id.tabhost);
        host.setup();

        TabHost.TabSpec spec1 = host.newTabSpec("tag1");
        spec1.setContent(R.id.ahoj);

        spec1.setIndicator(App.getStr(R.string.item));
        host.addTab(spec1);

        // Existing items, which have a non-zero id, copy their screen id into odSceenId.
        if (item.getId() != 0)
            odSceenId = item.getScreenID();

        TabHost.TabSpec spec3 = host.newTabSpec("tag2");
        spec3.setContent(R.id.price_layout);
        spec3.setIndicator(App.getStr(R.string.price_header));
        host.addTab(spec3);


        TabHost.TabSpec spec6 = host.newTabSpec("tag3");
        spec6.setContent(R.id.details_layout);
        spec6.setIndicator(App.getStr(R.string.in_details));
        host.addTab(spec6);

        // time tab is only shown when no storage mix list was passed in
        TabHost.TabSpec spec9 = host.newTabSpec("tag4");
        spec9.setContent(R.id.show_time);
        spec9.setIndicator(App.getStr(R.string.show_time));
        if(LSMN==null)
        host.addTab(spec9);


        mCurrentlyDisplayedItem = item;
        // A null bill name marks a new item: it gets the save-and-next button and its group
        // spinner selections are counted.
        final boolean newItem = item.getNameOnBill() == null;
        // Group and active state before editing; saving compares them with the gathered values to
        // move the screen button or reset its coordinates.
        final int itemPreviousGroup = item.getGroupID();
        final boolean previouslyActive = item.isActive();


        // autoDismiss is off, so a failed check in the button callbacks leaves the dialog open;
        // the successful paths dismiss it themselves.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act)
                .autoDismiss(false);

        bestSeller = (CheckBox) host.findViewById(R.id.check_bestseller_item);
        bestSeller.setChecked(item.isMbestSellers());

        changed = false;
        // The item's saved mixes are loaded when none were passed in; a failing lookup leaves the
        // current list.
        try {
            if (LSM.isEmpty())
                LSM = AppStorage.StorageMixHandler.getByPLIid(item.getId());
        } catch (Exception e) {

        }


        // Menu contents are loaded from storage when menuItems is empty, which it always is at
        // this point since it was reset above.
        try {
            if (menuItems.isEmpty())
                menuItems = AppStorage.PriceListItemHandler.getMenuItems(item.getId());
        } catch (Exception e) {

        }

        // Every storage item feeds the search suggestions; on failure the empty list is kept.
        LSI = new ArrayList<>();
        try {
            LSI = AppStorage.StorageItemsHandler.getAll();
        } catch (Exception e) {

        }

        search = (AutoCompleteTextView) tabsView.findViewById(R.id.search);

        // For a normal item the search suggests storage items, and picking one opens the amount
        // dialog for a new mix. For a menu item it suggests items that are not boxes, and picking
        // one stores a Menu link and adds the item to menuItems.
        if (!item.isMenu()) {
            adapter = new StorageWhispererAdapter(act, LSI);
            search.setAdapter(adapter);
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    try {
                        // The new StorageMix takes the picked item's id, unit, unit id and name
                        // and is passed with newItem true, so OK in the amount dialog appends it
                        // to LSM.
                        StorageItem si = adapter.getItem(position);
                        StorageMix smN = new StorageMix();
                        smN.setIdStorageItem(si.getId());
                        smN.setUnit(si.getUnit());
                        smN.setIdUnit(si.getIdUnit());
                        smN.setCurrentName(si.getName());
                        showEditStorageItemDialog(smN, true, 0, act);


                    } catch (Exception e) {
                        App.log(e);
                    }
                }
            });
        } else { // Menu
            List<PriceListItem> listPi = AppStorage.PriceListItemHandler.getAllNotBoxes();
            if (listPi != null) {
                adapterMenu = new PriceListItemMenuWhispererAdapter(act, listPi);
                search.setAdapter(adapterMenu);
                search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        try {
                            PriceListItem im = adapterMenu.getItem(position);
                            if (im != null) {
                                // The Menu link is written to storage at once, when the suggestion
                                // is picked, not when the item dialog is saved; it records the
                                // logged user, app type and the current date.
                                Menu men = new Menu();
                                men.setIdPricelistItemItem(im.getId());
                                men.setIdPricelistItemMenu(item.getId());
                                men.setCreateDate(new Date());
                                men.setIdUser(PrefUtils.getLoggedUserId());
                                men.setAppType(PrefUtils.getAppType());
                                men.setDeleted(false);
                                AppStorage.PriceListItemHandler.createOrUpdateMenu(men);
                                menuItems.add(im);

                            }

                        } catch (Exception e) {
                            App.log(e);
                        }
                    }
                });
            }
        }


        // Only one of the two list adapters is built per dialog, depending on whether the item is
        // a menu.
        if (item.isMenu()) {
            adapter2Menu = new MenuMixAdapter(act, menuItems);
        } else {
            adapter2 = new StorageMixDialogAdapter(act, LSM);
        }

        usedDays = host.findViewById(R.id.check_days);
        perItem = host.findViewById(R.id.check_depend_price);
        mCheckBoxPriceOnDemand = host.findViewById(R.id.check_price_on_demand);
        // call receives the summed cost of the mixes and marze the margin percentage, both written
        // by rendeCallMarze.
        call = tabsView.findViewById(R.id.edit_ingredient_cost);
        marze = tabsView.findViewById(R.id.edit_margin);
        box = host.findViewById(R.id.check_box_item);
        box.setChecked(item.isBox());
        boxes = host.findViewById(R.id.spinner_boxes);
        // The box spinner lists every box item and preselects the position of the item's box id.
        boxes.setAdapter(new BoxesSpinnerAdapter(act, AppStorage.PriceListItemHandler.getAllBoxes()));
        boxes.setSelection(((BoxesSpinnerAdapter) boxes.getAdapter()).getItemPosition(item.getIdBox()));
        try {
            // Set before the listener is attached, so opening a depend-price item shows no toast.
            perItem.setChecked(item.ismDependPrice());
        } catch (Exception e) {

        }
        // Depend-price and price on demand exclude each other: checking depend-price shows a hint,
        // and if price on demand is already checked the box is unchecked again with a second
        // toast.
        perItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(act, R.string.item_dep, Toast.LENGTH_LONG).show();
                    try {
                        if (mCheckBoxPriceOnDemand.isChecked()) {
                            perItem.setChecked(false);
                            Toast.makeText(act, R.string.not_same_time_satable_amount, Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        // Skip
                    }

                }
            }
        });


        // The labels and day checkboxes are looked up again for each dialog, because the tabs view
        // is inflated anew each time.
        fromTimeTextMo = (TextView) host.findViewById(R.id.from_time_textview_mon);
        toTimeTextMo = (TextView) host.findViewById(R.id.to_time_textview_mon);
        fromTimeTextTu = (TextView) host.findViewById(R.id.from_time_textview_tu);
        toTimeTextTu = (TextView) host.findViewById(R.id.to_time_textview_tu);
        fromTimeTextWe = (TextView) host.findViewById(R.id.from_time_textview_we);
        toTimeTextWe = (TextView) host.findViewById(R.id.to_time_textview_we);
        fromTimeTextTh = (TextView) host.findViewById(R.id.from_time_textview_th);
        toTimeTextTh = (TextView) host.findViewById(R.id.to_time_textview_th);
        fromTimeTextFr = (TextView) host.findViewById(R.id.from_time_textview_fr);
        toTimeTextFr = (TextView) host.findViewById(R.id.to_time_textview_fr);
        fromTimeTextSa = (TextView) host.findViewById(R.id.from_time_textview_sa);
        toTimeTextSa = (TextView) host.findViewById(R.id.to_time_textview_sa);
        fromTimeTextSu = (TextView) host.findViewById(R.id.from_time_textview_su);
        toTimeTextSu = (TextView) host.findViewById(R.id.to_time_textview_su);


        // CheckBoxes
        mday1 = (CheckBox) host.findViewById(R.id.moday);
        mday2 = (CheckBox) host.findViewById(R.id.tuesday);
        mday3 = (CheckBox) host.findViewById(R.id.wednesday);
        mday4 = (CheckBox) host.findViewById(R.id.thursday);
        mday5 = (CheckBox) host.findViewById(R.id.friday);
        mday6 = (CheckBox) host.findViewById(R.id.saturday);
        mday7 = (CheckBox) host.findViewById(R.id.sunday);
        try {
            usedDays.setChecked(item.ismOnlyInDays());
        } catch (Exception e) {

        }
        /// LinearLayis
        MoLayFrom = (LinearLayout) host.findViewById(R.id.time_from_mon);
        MoLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 0);
            }
        });
        MoLayTo = (LinearLayout) host.findViewById(R.id.time_to_mon);
        MoLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 0);
            }
        });
        TuLayFrom = (LinearLayout) host.findViewById(R.id.time_from_tu);
        TuLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 1);
            }
        });
        TuLayTo = (LinearLayout) host.findViewById(R.id.time_to_tu);
        TuLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 1);
            }
        });
        WeLayFrom = (LinearLayout) host.findViewById(R.id.time_from_we);
        WeLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 2);
            }
        });
        WeLayTo = (LinearLayout) host.findViewById(R.id.time_to_we);
        WeLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 2);
            }
        });
        ThLayFrom = (LinearLayout) host.findViewById(R.id.time_from_th);
        ThLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 3);
            }
        });
        ThLayTo = (LinearLayout) host.findViewById(R.id.time_to_th);
        ThLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 3);
            }
        });
        FrLayFrom = (LinearLayout) host.findViewById(R.id.time_from_fr);
        FrLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 4);
            }
        });
        FrLayTo = (LinearLayout) host.findViewById(R.id.time_to_fr);
        FrLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 4);
            }
        });
        SaLayFrom = (LinearLayout) host.findViewById(R.id.time_from_sa);
        SaLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 5);
            }
        });
        SaLayTo = (LinearLayout) host.findViewById(R.id.time_to_sa);
        SaLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 5);
            }
        });
        SuLayFrom = (LinearLayout) host.findViewById(R.id.time_from_su);
        SuLayFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(false, 6);
            }
        });
        SuLayTo = (LinearLayout) host.findViewById(R.id.time_to_su);
        SuLayTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimePicker(true, 6);
            }
        });



        // Stored times are seven comma-separated "H:mm" entries, Monday first. Null or empty resets
        // the fields to 00:01 and 23:59. Fewer than seven
        // entries throws after a partial assignment, and the texts are then not updated.
        try {
            if (item.getmTimeTo() == null || item.getmTimeTo().equals("")) {
                totimeMo = totimeTu = totimeWe = totimeTh = totimeFr = totimeSa = totimeSu = "23:59";
            } else {// nastav

                // getTimes splits on commas, so "7:30,7:30,7:30,7:30,7:30,9:00,9:00" gives Monday
                // to Friday an end of 7:30 and the weekend 9:00.
                timesTo = getTimes(item.getmTimeTo());

                totimeMo = timesTo[0];
                totimeTu = timesTo[1];
                totimeWe = timesTo[2];
                totimeTh = timesTo[3];
                totimeFr = timesTo[4];
                totimeSa = timesTo[5];
                totimeSu = timesTo[6];
            }
            toTimeTextMo.setText(totimeMo);
            toTimeTextTu.setText(totimeTu);
            toTimeTextWe.setText(totimeWe);
            toTimeTextTh.setText(totimeTh);
            toTimeTextFr.setText(totimeFr);
            toTimeTextSa.setText(totimeSa);
            toTimeTextSu.setText(totimeSu);
        } catch (Exception e) {

        }

        // Start times follow the same rules as the end times above, with 00:01 as the reset value.
        try {
            if (item.getmTimeFrom() == null || item.getmTimeFrom().equals("")) {
                fromtimeMo = fromtimeTu = fromtimeWe = fromtimeTh = fromtimeFr = fromtimeSa = fromtimeSu = "00:01";
            } else {// nastav

                timesFrom = getTimes(item.getmTimeFrom());

                fromtimeMo = timesFrom[0];
                fromtimeTu = timesFrom[1];
                fromtimeWe = timesFrom[2];
                fromtimeTh = timesFrom[3];
                fromtimeFr = timesFrom[4];
                fromtimeSa = timesFrom[5];
                fromtimeSu = timesFrom[6];


            }
            fromTimeTextMo.setText(fromtimeMo);
            fromTimeTextTu.setText(fromtimeTu);
            fromTimeTextWe.setText(fromtimeWe);
            fromTimeTextTh.setText(fromtimeTh);
            fromTimeTextFr.setText(fromtimeFr);
            fromTimeTextSa.setText(fromtimeSa);
            fromTimeTextSu.setText(fromtimeSu);

        } catch (Exception e) {

        }

        // Day flags are stored as seven colon-separated 0 or 1 values, Monday first, so
        // "1:1:1:1:1:0:0" checks Monday to Friday. A null value throws before any box is set; a
        // shorter string sets the first boxes and leaves the rest as they were.
        try {
            String[] complete = item.getmDny().split(":");
            mday1.setChecked(complete[0].equals("1") ? true : false);
            mday2.setChecked(complete[1].equals("1") ? true : false);
            mday3.setChecked(complete[2].equals("1") ? true : false);
            mday4.setChecked(complete[3].equals("1") ? true : false);
            mday5.setChecked(complete[4].equals("1") ? true : false);
            mday6.setChecked(complete[5].equals("1") ? true : false);
            mday7.setChecked(complete[6].equals("1") ? true : false);
        } catch (Exception e) {

        }

        mEditTextName = (EditText) host
                .findViewById(R.id.edit_item_name_bill);
        mEditTextName.setText(item.getNameOnBill());
        mEditTextScreenName = (EditText) host
                .findViewById(R.id.edit_item_name_screen);
        mEditTextScreenName.setText(item.getNameOnScreen());
        // Each change to the bill name is copied into the screen name, so the screen name follows
        // the bill name while it is typed.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {


            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable textN) {
                try {
                    mEditTextScreenName.setText(textN.toString());
                } catch (Exception e) {

                }
            }
        };
        mEditTextName.addTextChangedListener(textWatcher);

        mEditTextPriceVATless = (EditText) host.findViewById(R.id.edit_price_without_vat);
        // Non-VAT payers see neither the price-without-VAT field nor, further down, the VAT
        // spinner.
        if (!PrefUtils.getVatPayer())
            mEditTextPriceVATless.setVisibility(View.GONE);

        mEditTextPrice = (EditText) host.findViewById(R.id.edit_price);
        // The IME next action is handled by the editor listener set further down.
        mEditTextPrice.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // The price field stays empty for price-on-demand items, which store the PRICE_ON_REQUEST
        // value as their price.
        if (item.getPrice() != null)
            if (!item.isPriceOnDemand())
                mEditTextPrice.setText(item.getPrice().toString());
        mEditTextEAN = (EditText) host.findViewById(R.id.edit_ean);
        mEditTextEAN.setText(item.getEAN());
        mCheckBoxDiscountable = (CheckBox) host.findViewById(R.id.check_discountable);

        mCheckBoxDiscountable.setChecked(item.isDiscountable());
        final View discountableParent = host.findViewById(R.id.itemDiscountableParent);
        // Tapping the row around the checkbox clicks the checkbox; the active row below works the
        // same way.
        discountableParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxDiscountable.performClick();
            }
        });

        // The print row is hidden in this dialog.
        final View printParent = host.findViewById(R.id.itemPrintParent);
        printParent.setVisibility(View.GONE);

        // On the first touch while copyName is true, the screen name is overwritten with the bill
        // name and copyName is cleared. Returning false lets the field still take the touch and
        // focus as usual.
        mEditTextScreenName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (copyName) {
                        copyName = false;
                        mEditTextScreenName.setText(mEditTextName.getText().toString());
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });


        mCheckBoxActive = (CheckBox) host.findViewById(R.id.check_active);

        mCheckBoxActive.setChecked(item.isActive());
        mCheckBoxNegative = (CheckBox) host.findViewById(R.id.check_negative_item);
        mCheckBoxNegative.setChecked(item.isNegative());
        // Negative and price on demand exclude each other: checking negative while price on demand
        // is checked unchecks it again with a toast.
        mCheckBoxNegative.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    if (mCheckBoxPriceOnDemand.isChecked()) {
                        Toast.makeText(App.getContext(), R.string.negative_nocompatible, Toast.LENGTH_SHORT).show();
                        try {
                            mCheckBoxNegative.setChecked(false);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });
        final View activeParent = host.findViewById(R.id.itemActiveParent);
        activeParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCheckBoxActive.performClick();
            }
        });


        // Each edit phase recomputes the price without VAT and then the margin, so the margin is
        // computed from the vatlessNumber just set.
        TextWatcher bc = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                renderVATlessPrice();
                rendeCallMarze();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                renderVATlessPrice();
                rendeCallMarze();
            }

            @Override
            public void afterTextChanged(Editable s) {
                renderVATlessPrice();
                rendeCallMarze();
            }
        };

        // The turnover group spinner is hidden when none exist. Otherwise a "no turnover group"
        // entry with id -1 comes first, and the item's turnover group is preselected when the
        // adapter finds it.
        mSpinnerGroupTurnOver = (Spinner) host.findViewById(R.id.spinner_group_turnover);
        mSpinnerGroupTurnOver.setFocusable(true);
        List<GroupTurnover> groupTurnoverList = AppStorage.GroupTurnoverHandler.getAll();
        if (groupTurnoverList == null || groupTurnoverList.isEmpty()) {
            mSpinnerGroupTurnOver.setVisibility(View.GONE);
        } else {
            List<GroupTurnover> groupTurnoverListWithEmpty = new ArrayList<>();
            GroupTurnover emptyGroupTurnoverNo = new GroupTurnover();
            emptyGroupTurnoverNo.setName(App.getStr(R.string.no_turnover_group));
            emptyGroupTurnoverNo.setId(-1);

            groupTurnoverListWithEmpty.add(emptyGroupTurnoverNo);
            groupTurnoverListWithEmpty.addAll(groupTurnoverList);
            GroupsTurnoverSpinnerAdapter mSpinnerTOAdapter = new GroupsTurnoverSpinnerAdapter(act, groupTurnoverListWithEmpty);
            mSpinnerGroupTurnOver.setAdapter(mSpinnerTOAdapter);
            try {
                int position = mSpinnerTOAdapter.getGroupPosition(item.getTurnoverGroupId());
                mSpinnerGroupTurnOver.setSelection(position);
            } catch (Exception e) {
                //skip
            }
        }


        // Row 0 of the group spinner is handled by the listener below, which opens the new-group
        // dialog.
        mSpinnerGroup = (Spinner) host.findViewById(R.id.spinner_group);

        mSpinnerGroup.setFocusable(true);
        GroupsSpinnerAdapter adapter = new GroupsSpinnerAdapter(act);
        mSpinnerGroup.setAdapter(adapter);
        {
            // getGroupPosition maps the item's group id to a row; since row 0 opens the new-group
            // dialog through the listener below, a result of 0 is shown as row 1.
            int selection = adapter.getGroupPosition(item.getGroupID());
            if (selection == 0) {
                selection = 1; // if ZADNA GROUP, select first
            }
            mSpinnerGroup.setSelection(selection);
        }

        // The listener is added after the price text was set, so loading the item does not trigger
        // it.
        mEditTextPrice.addTextChangedListener(bc);
        try {
            // The IME next action clears focus and hides the keyboard instead of moving on, and
            // every action is reported as handled.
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
        } catch (Exception e) {
            // Skip
        }
        try {
            // The VAT spinner preselects the item's VAT, and a new selection reruns the VAT and
            // margin calculation.
            mSpinnerVat = (Spinner) host.findViewById(R.id.spinner_vat);

            mSpinnerVat.setFocusable(true);

            VATSpinnerAdapter vatSpinnerAdapter = new
                    VATSpinnerAdapter(act);
            mSpinnerVat.setAdapter(vatSpinnerAdapter);
            mSpinnerVat.setSelection(vatSpinnerAdapter.getVATPosition(item.getVatID()));
            mSpinnerVat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    renderVATlessPrice();
                    rendeCallMarze();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (!PrefUtils.getVatPayer()) mSpinnerVat.setVisibility(View.GONE);

        } catch (Exception e) {
            //skip
        }


        // Existing items get OK and Cancel and have their derived price and margin computed now;
        // new items also get save-and-next, and their derived fields wait for the first price
        // edit.
        if (!newItem) {
            builder.title(App.getStr(R.string.settings_item_title)).customView(host, true)
                    .negativeText(App.getStr(R.string.settings_item_cancel))
                    .positiveText(App.getStr(R.string.settings_item_ok));

            renderVATlessPrice();
            rendeCallMarze();

        } else {
            builder.title(App.getStr(R.string.settings_item_title)).customView(host, true)
                    .neutralText(R.string.settings_item_ok_next)
                    .negativeText(App.getStr(R.string.settings_item_cancel))
                    .positiveText(App.getStr(R.string.settings_item_ok));

        }
        // Picking row 0 opens the new-group dialog with inside true, which refills this spinner
        // and selects the created group.
        mSpinnerGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int mNumClicked = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (newItem) mNumClicked++;
                if (position == 0) {

                    newGroup(true,act);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



        // Save: checks the name and price, gathers the fields into item, builds the price action,
        // stores the item, updates the screen buttons, writes the mixes and refreshes the list.
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                String priceError = "";
                // If removeTempViews already cleared the price field, the exception ends the save
                // with no change.
                try {
                    priceError = mEditTextPrice.getText().toString().trim();
                }catch (Exception e){
                    return;
                }
                boolean danPrice;
                danPrice = false;
                // An empty price or a lone "." counts as missing; it blocks saving only while
                // price on demand is unchecked.
                if(mEditTextPrice==null || priceError.length()==0 || priceError.equals("."))
                    danPrice = true;


                boolean priceMustBeFullfilled = !mCheckBoxPriceOnDemand.isChecked();
                // A missing name is reported first; the price check runs when a name is present.
                if ((mEditTextName == null || mEditTextName.getText().toString().length() == 0)) {
                    Toast.makeText(act, act.getText(R.string.settings_item_error_name), Toast.LENGTH_SHORT).show();
                }
                else if(danPrice && priceMustBeFullfilled) {
                    Toast.makeText(act, act.getText(R.string.settings_item_error_price), Toast.LENGTH_SHORT).show();
                } else {// povedl se zapis

                    gatherDataFromDialog(item);
                    // The action gets the negated price and the negated special price, using the
                    // normal price when there is no special price; a price of 45.50 with no
                    // special price gives -45.5 for both.
                    Action priceAction = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                            -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(),
                            item.getVatID(), item.getVat());
                    if (item.isPriceOnDemand()) {
                        priceAction.addToBundle("price_on_demand", true);
                    }

                    // New-cache path. An item id of 0 marks an item not yet stored, and screens
                    // are keyed by group id plus 20000.
                    if (PrefUtils.newCache()) {
                        int screenId = item.getScreenID();
                        if (item.getId() == 0) { // if not editing existing item
                            // The item is stored and cached before the button is built, and stored
                            // again after its button properties id is set.
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                            if (screenn != null) {
                                PexesoButtonProperties prop;
                                // The last text argument is "-" for price-on-demand items and "-"
                                // followed by the price, such as "-45.50", for the others;
                                // price-on-demand buttons then get an empty relative text.
                                if (item.isPriceOnDemand()) {
                                    priceAction.addToBundle("price_on_demand", true);
                                    prop = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-", ButtonType.TABLE_SQUARE, priceAction);
                                } else {

                                    boolean priceOnDemand = item.isPriceOnDemand();
                                    prop = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-" + (priceOnDemand ? "" : item.getPrice().toString()), ButtonType.TABLE_SQUARE, priceAction);
                                }

                                prop.setSerializable(true);
                                if (item.isPriceOnDemand()) {

                                    prop.setRelativeText("");
                                }

                                // Theme 5 gives the new button a random background from the
                                // ITEMS_LADY palette.
                                if (PrefUtils.getTheme() == 5) {

                                    prop.setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                                }

                                // The button is sized 4x4, carries the item's day flags and time
                                // windows, is marked as an item button and is linked to the item
                                // id.
                                prop.setSize(new Point(4, 4));
                                prop.setmOnlyInDays(item.ismOnlyInDays());
                                prop.setmDny(item.getmDny());
                                prop.setmTimeFrom(item.getmTimeFrom());
                                prop.setmTimeTo(item.getmTimeTo());
                                prop.setButtonVisualType(PexesoButtonProperties.ITEM);
                                prop.setDescribingPropertyId(item.getId());

                                // The screen's own button list is appended to and then written
                                // back asynchronously, after which
                                // MyCache.ScreenConfigHandler.bestReload runs.
                                List<PexesoButton> LAP = screenn.getButtonList();
                                LAP.add(new PexesoButton(App.getContext(), prop));
                                AppStorage.ScreenConfigHandler.createButtonProperties(prop);
                                item.setButtonPropertiesId(prop.getId());
                                AppStorage.PriceListItemHandler.createOrUpdate(item);
                                AppCache.PriceListItemHandler.addItem(item);
                                MyCache.ScreenConfigHandler.updateScreenAsync(item.getGroupID() + 20000, (Collection) LAP);
                                MyCache.ScreenConfigHandler.bestReload();
                            }

                        } else {
                            // Existing item in the same group: each button on its screen is copied
                            // into a properties list, and the item's own button is updated in
                            // place from the gathered values first.
                            if (itemPreviousGroup == item.getGroupID()) {
                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getScreenID());
                                if (screenn != null) {
                                    List<PexesoButtonProperties> LAP = new ArrayList<>();
                                    boolean found = false;
                                    for (PexesoButton button : screenn.getButtonList()) {
                                        try {
                                            // A button matches when it describes this item id and
                                            // is an item button; an exception from one button is
                                            // ignored, so the rest of the list is still copied.
                                            if (button.getStyle().getDescribingPropertyId() == item.getId() && button.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {

                                                if (item.isPriceOnDemand())
                                                    button.getStyle().setRelativeText("");
                                                if (PrefUtils.getTheme() == 5)
                                                    button.getStyle().setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                                                button.getStyle().setVisible(item.isActive());
                                                button.getStyle().setDescription("");
                                                button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                                button.getStyle().setmDny(item.getmDny());
                                                button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                                button.getStyle().setmTimeTo(item.getmTimeTo());
                                                button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                                button.getStyle().setAction(priceAction);

                                                // A change of the active state resets the button to
                                                // automatic coordinates; otherwise it keeps its
                                                // place.
                                                if (previouslyActive != item.isActive()) // if the active state changed
                                                    button.getStyle().setCoords(Coordinator.AUTO_COORDS);

                                                button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                                button.getStyle().setText(item.getNameOnScreen());
                                                button.getStyle().setDescribingPropertyId(item.getId());
                                                // The item records the id of the button properties
                                                // that represent it.
                                                item.setButtonPropertiesId(button.getStyle().getId());
                                                found = true;
                                            }
                                        } catch (Exception e) {

                                        }
                                        LAP.add(button.getStyle());
                                    }
                                    // If the screen held no matching button, properties are looked
                                    // up by item id, then by the stored properties id, then the
                                    // newest by screen name; failing these, a new item button is
                                    // created and stored. The result is appended to the list.
                                    if (!found) {
                                        PexesoButtonProperties prop = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (prop != null) {
                                            LAP.add(prop);
                                        } else {
                                            prop = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (prop != null) {
                                                LAP.add(prop);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                            } else {
                                                List<PexesoButtonProperties> buttonProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                try {
                                                    // Taking the last element throws on a null or empty
                                                    // list, which sends control into the creation
                                                    // branch.
                                                    prop = buttonProperties.get(buttonProperties.size() - 1);
                                                } catch (Exception e) {
                                                    // A new button is small only when a random flag is
                                                    // set and the bill name has at most 12 characters;
                                                    // its colour comes from the group's colour, or is
                                                    // random if that fails.
                                                    boolean smallButton = new Random().nextBoolean() && item.getNameOnBill().length() <= 12;
                                                    ColorPalette colorPalette;
                                                    try {
                                                        colorPalette = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception ex) {
                                                        colorPalette = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(
                                                            App.getContext(), colorPalette, -1, Coordinator.AUTO_COORDS, smallButton ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    prop = button.getStyle();
                                                }
                                                if (prop != null) {
                                                    LAP.add(prop);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                                }
                                            }
                                        }
                                    }
                                    // The rebuilt properties list replaces the screen's contents.
                                    MyCache.ScreenConfigHandler.updateScreenn(item.getScreenID(), LAP);
                                }
                            } else {
                                // Group change: the old screen is rewritten without the item's
                                // button, which is updated, given automatic coordinates and kept
                                // in possiblePrice for the new group's screen.
                                PexesoButtonProperties possiblePrice = null;
                                // delete button from screen
                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(itemPreviousGroup + 20000);
                                if (screenn != null) {
                                    List<PexesoButtonProperties> LAP = new ArrayList<>();
                                    boolean found = false;
                                    for (PexesoButton button : screenn.getButtonList()) {
                                        // Here the match checks the describing id alone, not the
                                        // visual type as in the same-group branch.
                                        if (button.getStyle().getDescribingPropertyId() != item.getId()) {
                                            LAP.add(button.getStyle());
                                            continue;
                                        }


                                        found = true;
                                        button.getStyle().setVisible(item.isActive());
                                        button.getStyle().setDescription("");
                                        button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                        button.getStyle().setmDny(item.getmDny());
                                        button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                        button.getStyle().setmTimeTo(item.getmTimeTo());
                                        button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                        button.getStyle().setAction(priceAction);
                                        button.getStyle().setCoords(Coordinator.AUTO_COORDS);


                                        button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                        button.getStyle().setText(item.getNameOnScreen());
                                        button.getStyle().setDescribingPropertyId(item.getId());
                                        item.setButtonPropertiesId(button.getStyle().getId());
                                        possiblePrice = button.getStyle();
                                    }
                                    // When the old screen had no button for the item, the same
                                    // lookup chain as above runs and its result is appended to the
                                    // old screen's list.
                                    if (!found) {
                                        PexesoButtonProperties prop = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (prop != null) {
                                            LAP.add(prop);
                                        } else {
                                            prop = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (prop != null) {
                                                LAP.add(prop);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                            } else {
                                                List<PexesoButtonProperties> buttonProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                try {
                                                    prop = buttonProperties.get(buttonProperties.size() - 1);
                                                } catch (Exception e) {
                                                    boolean smallButton = new Random().nextBoolean() && item.getNameOnBill().length() <= 12;
                                                    ColorPalette colorPalette;
                                                    try {
                                                        colorPalette = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception ex) {
                                                        colorPalette = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(
                                                            App.getContext(), colorPalette, -1, Coordinator.AUTO_COORDS, smallButton ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    prop = button.getStyle();
                                                }
                                                if (prop != null) {
                                                    LAP.add(prop);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                                }
                                            }
                                        }
                                    }

                                    // The old screen is written back asynchronously with the
                                    // remaining buttons.
                                    MyCache.ScreenConfigHandler.updateScreenAsync(itemPreviousGroup + 20000, LAP);
                                }
                                //add button to new screen
                                ScreenEntity screenn2 = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);

                                if (screenn2 != null && possiblePrice != null) {
                                    // possiblePrice is still null when the old screen was not
                                    // cached or held no matching button; nothing is added then.
                                    screenn2.getButtonList().add(new PexesoButton(App.getContext(), possiblePrice));
                                    MyCache.ScreenConfigHandler.updateScreen(item.getGroupID() + 20000, screenn2.getButtonList());
                                }
                            }
                            // Both edit branches end by storing and caching the item and running
                            // bestReload2.
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            MyCache.ScreenConfigHandler.bestReload2();
                        }
                    } else {
                        // Old-cache path: screens come from AppCache as PexesoScreenConfig, keyed
                        // by PexesoScreenConfig.getScreenId.
                        int screenId = PexesoScreenConfig.getScreenId(item);
                        if (item.getId() == 0) { // if not editing existing item
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            // New item: the screen's buttons are rebuilt from their properties, a
                            // small turquoise item button with the item's day and time limits is
                            // appended, and the full list is written back.
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), item);
                                List<PexesoButton> LAP = new ArrayList<>();
                                List<PexesoButtonProperties> pexesoButtonProperties = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties properties : pexesoButtonProperties) {
                                    LAP.add(new PexesoButton(App.getContext(), properties));
                                }
                                button.getStyle().setSerializable(true);
                                button.getStyle().setSize(new Point(4, 4));
                                button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                button.getStyle().setmDny(item.getmDny());
                                button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                button.getStyle().setmTimeTo(item.getmTimeTo());
                                button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                LAP.add(button);
                                AppCache.ScreenConfigHandler.addButton(screenId, button);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, (Collection) LAP);
                            }
                        } else {
                            // Existing item: matching properties on the item's screen are updated
                            // in place; after that, a group change moves the button from the
                            // previous group's screen with moveButton.
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                List<PexesoButtonProperties> LAP = new ArrayList<>();
                                List<PexesoButtonProperties> properties = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties prop : properties) {
                                    if (prop.getDescribingPropertyId() == item.getId()) {
                                        prop.setVisible(item.isActive());
                                        prop.setmOnlyInDays(item.ismOnlyInDays());
                                        prop.setmDny(item.getmDny());
                                        prop.setmTimeFrom(item.getmTimeFrom());
                                        prop.setmTimeTo(item.getmTimeTo());
                                        prop.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        if (previouslyActive != item.isActive()) // if the active state changed
                                            prop.setCoords(Coordinator.AUTO_COORDS);
                                        prop.setRelativeText(BillingUtils.convert(item.getPrice()));
                                        prop.setText(item.getNameOnScreen());
                                    }
                                    LAP.add(prop);
                                }
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, LAP);
                            }

                            // The previous screen id comes from the group id captured when the
                            // dialog opened.
                            int previousScreeId = PexesoScreenConfig.getScreenId(itemPreviousGroup);
                            if (itemPreviousGroup != item.getGroupID()) {
                                AppStorage.ScreenConfigHandler.moveButton(previousScreeId, PexesoScreenConfig.getScreenId(item.getGroupID()), item);
                            }
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                        }
                    }

                    //fill up storageMix
                    if (changed) {
                        // With an edited mix list, every stored mix of the item is moved to the
                        // old records under one shared timestamp before LSM is written.
                        List<StorageMix> LSMx = AppStorage.StorageMixHandler.getByPLIid(item.getId());

                        if (LSMx != null) {
                            Date d = new Date();
                            for (StorageMix sm : LSMx)
                                AppStorage.StorageMixHandler.moveToOld(sm, d);


                        }
                    }
                    // Each mix in LSM, including those flagged deleted, is tied to the item id,
                    // stamped with one creation time and stored.
                    if (LSM != null) {
                        Date d = new Date();
                        for (StorageMix sm : LSM) {
                            sm.setIdItem(item.getId());
                            sm.setCreated(d);
                            AppStorage.StorageMixHandler.createOrUpdate2(sm);
                        }
                    }

                    // After dismissing, the dialog's widget fields are cleared so
                    // onSaveInstanceState stops gathering them, and the list is refreshed.
                    dialog.dismiss();

                    removeTempViews();
                    try {
                        NewPLEAdapter adapter = (NewPLEAdapter) mExpandableListView.getExpandableListAdapter();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }

            // Cancel clears the dialog fields and closes; Menu links picked in the search were
            // already stored when picked.
            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                removeTempViews();
                dialog.dismiss();
            }

            // Save and next: same checks and save as the positive button, then a new item dialog
            // opens carrying over settings, subject to the same free limit as addItemBtnClick.
            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // The price passes when it is non-empty and not a lone ".", or when price on
                // demand is checked.
                if ((mEditTextName == null || mEditTextName.getText().toString().length() == 0)) {
                    Toast.makeText(act, act.getText(R.string.settings_item_error_name), Toast.LENGTH_SHORT).show();
                } else if (!((mEditTextPrice != null && mEditTextPrice.getText().toString().length() != 0 && !mEditTextPrice.getText().toString().equals(".")) || mCheckBoxPriceOnDemand.isChecked()))
                    Toast.makeText(act, act.getText(R.string.settings_item_error_price), Toast.LENGTH_SHORT).show();
                else {// povedl se zapis

                    // The following steps match the positive button's, except that the edit branch
                    // ends with bestReload instead of bestReload2 and the mixes are stored without
                    // a new creation date.
                    gatherDataFromDialog(item);
                    Action priceAction = ActionFactory.Account.setPrice(item.getId(), -1 * item.getPrice().doubleValue(), item.isSpecialPriceOn(),
                            -1 * (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue(),
                            item.getVatID(), item.getVat());
                    if (item.isPriceOnDemand()) {
                        priceAction.addToBundle("price_on_demand", true);
                    }

                    if (PrefUtils.newCache()) {
                        int screenId = item.getScreenID();
                        if (item.getId() == 0) { // if not editing existing item
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);
                            if (screenn != null) {
                                PexesoButtonProperties prop;
                                if (item.isPriceOnDemand()) {
                                    priceAction.addToBundle("price_on_demand", true);
                                    prop = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-", ButtonType.TABLE_SQUARE, priceAction);
                                } else {

                                    boolean priceOnDemand = item.isPriceOnDemand();
                                    prop = new PexesoButtonProperties(ColorPalette.GROUP_TURQUOISE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), -1, item.getNameOnScreen(), "", "-" + (priceOnDemand ? "" : item.getPrice().toString()), ButtonType.TABLE_SQUARE, priceAction);
                                }

                                prop.setSerializable(true);
                                if (item.isPriceOnDemand()) {

                                    prop.setRelativeText("");
                                }

                                if (PrefUtils.getTheme() == 5) {

                                    prop.setBackgroundColor(ColorPalette.random(ColorPalette.ITEMS_LADY));
                                }

                                prop.setSize(new Point(4, 4));
                                prop.setmOnlyInDays(item.ismOnlyInDays());
                                prop.setmDny(item.getmDny());
                                prop.setmTimeFrom(item.getmTimeFrom());
                                prop.setmTimeTo(item.getmTimeTo());
                                prop.setButtonVisualType(PexesoButtonProperties.ITEM);
                                prop.setDescribingPropertyId(item.getId());

                                List<PexesoButton> LAP = screenn.getButtonList();
                                LAP.add(new PexesoButton(App.getContext(), prop));
                                AppStorage.ScreenConfigHandler.createButtonProperties(prop);
                                item.setButtonPropertiesId(prop.getId());
                                AppStorage.PriceListItemHandler.createOrUpdate(item);
                                AppCache.PriceListItemHandler.addItem(item);
                                MyCache.ScreenConfigHandler.updateScreenAsync(item.getGroupID() + 20000, (Collection) LAP);
                                MyCache.ScreenConfigHandler.bestReload();
                            }

                        } else {
                            if (itemPreviousGroup == item.getGroupID()) {
                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(item.getScreenID());
                                if (screenn != null) {
                                    List<PexesoButtonProperties> LAP = new ArrayList<>();
                                    boolean found = false;
                                    for (PexesoButton button : screenn.getButtonList()) {


                                        if (button.getStyle().getDescribingPropertyId() == item.getId() && button.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM) {
                                            found = true;

                                            if (item.isPriceOnDemand())
                                                button.getStyle().setRelativeText("");

                                            button.getStyle().setVisible(item.isActive());
                                            button.getStyle().setDescription("");
                                            button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                            button.getStyle().setmDny(item.getmDny());
                                            button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                            button.getStyle().setmTimeTo(item.getmTimeTo());
                                            button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                            button.getStyle().setAction(priceAction);

                                            if (previouslyActive != item.isActive()) // if the active state changed
                                                button.getStyle().setCoords(Coordinator.AUTO_COORDS);

                                            button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                            button.getStyle().setText(item.getNameOnScreen());
                                            button.getStyle().setDescribingPropertyId(item.getId());
                                            item.setButtonPropertiesId(button.getStyle().getId());
                                        }
                                        LAP.add(button.getStyle());
                                    }
                                    if (!found) {
                                        PexesoButtonProperties prop = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (prop != null) {
                                            LAP.add(prop);
                                        } else {
                                            prop = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (prop != null) {
                                                LAP.add(prop);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                            } else {
                                                List<PexesoButtonProperties> buttonProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                try {
                                                    prop = buttonProperties.get(buttonProperties.size() - 1);
                                                } catch (Exception e) {
                                                    boolean smallButton = new Random().nextBoolean() && item.getNameOnBill().length() <= 12;
                                                    ColorPalette colorPalette;
                                                    try {
                                                        colorPalette = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception ex) {
                                                        colorPalette = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(
                                                            App.getContext(), colorPalette, -1, Coordinator.AUTO_COORDS, smallButton ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    prop = button.getStyle();
                                                }
                                                if (prop != null) {
                                                    LAP.add(prop);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                                }
                                            }
                                        }
                                    }
                                    MyCache.ScreenConfigHandler.updateScreenn(item.getScreenID(), LAP);
                                }
                            } else {
                                PexesoButtonProperties possiblePrice = null;
                                // delete button from screen
                                ScreenEntity screenn = MyCache.ScreenConfigHandler.getScreenn(itemPreviousGroup + 20000);
                                if (screenn != null) {
                                    List<PexesoButtonProperties> LAP = new ArrayList<>();
                                    boolean found = false;
                                    for (PexesoButton button : screenn.getButtonList()) {
                                        if (button.getStyle().getDescribingPropertyId() != item.getId()) {
                                            LAP.add(button.getStyle());
                                            continue;
                                        }


                                        found = true;

                                        if (item.isPriceOnDemand())
                                            button.getStyle().setRelativeText("");

                                        button.getStyle().setVisible(item.isActive());
                                        button.getStyle().setDescription("");
                                        button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                        button.getStyle().setmDny(item.getmDny());
                                        button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                        button.getStyle().setmTimeTo(item.getmTimeTo());
                                        button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                        button.getStyle().setAction(priceAction);
                                        button.getStyle().setCoords(Coordinator.AUTO_COORDS);


                                        button.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                                        button.getStyle().setText(item.getNameOnScreen());
                                        button.getStyle().setDescribingPropertyId(item.getId());
                                        item.setButtonPropertiesId(button.getStyle().getId());
                                        possiblePrice = button.getStyle();

                                    }
                                    if (!found) {
                                        PexesoButtonProperties prop = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(), PexesoButtonProperties.ITEM);
                                        if (prop != null) {
                                            LAP.add(prop);
                                        } else {
                                            prop = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                                            if (prop != null) {
                                                LAP.add(prop);
                                                AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                            } else {
                                                List<PexesoButtonProperties> buttonProperties = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(), PexesoButtonProperties.ITEM);
                                                try {
                                                    prop = buttonProperties.get(buttonProperties.size() - 1);
                                                } catch (Exception e) {
                                                    boolean smallButton = new Random().nextBoolean() && item.getNameOnBill().length() <= 12;
                                                    ColorPalette colorPalette;
                                                    try {
                                                        colorPalette = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                                    } catch (Exception ex) {
                                                        colorPalette = ColorPalette.randomColor();
                                                    }
                                                    PexesoButton button = PexesoButtonFactory.newItemButton(
                                                            App.getContext(), colorPalette, -1, Coordinator.AUTO_COORDS, smallButton ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(), item);
                                                    button.getStyle().setDescribingPropertyId(item.getId());
                                                    AppStorage.ScreenConfigHandler.createButtonProperties(button.getStyle());
                                                    item.setButtonPropertiesId(button.getStyle().getId());
                                                    AppCache.PriceListItemHandler.update(item);
                                                    prop = button.getStyle();
                                                }
                                                if (prop != null) {
                                                    LAP.add(prop);
                                                    AppStorage.ScreenConfigHandler.updateButtonProperties(prop);
                                                }
                                            }
                                        }
                                    }

                                    MyCache.ScreenConfigHandler.updateScreenAsync(itemPreviousGroup + 20000, LAP);
                                }
                                //add button to new screen
                                ScreenEntity screenn2 = MyCache.ScreenConfigHandler.getScreenn(item.getGroupID() + 20000);

                                if (screenn2 != null && possiblePrice != null) {
                                    screenn2.getButtonList().add(new PexesoButton(App.getContext(), possiblePrice));
                                    MyCache.ScreenConfigHandler.updateScreen(item.getGroupID() + 20000, screenn2.getButtonList());
                                }
                            }
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                            MyCache.ScreenConfigHandler.bestReload();
                        }
                    } else {
                        int screenId = PexesoScreenConfig.getScreenId(item);
                        if (item.getId() == 0) { // if not editing existing item
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.addItem(item);
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                PexesoButton button = PexesoButtonFactory.newItemButton(App.getContext(), ColorPalette.GROUP_TURQUOISE, -1, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall(), item);
                                List<PexesoButton> LAP = new ArrayList<>();
                                List<PexesoButtonProperties> pexesoButtonProperties = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties properties : pexesoButtonProperties) {
                                    LAP.add(new PexesoButton(App.getContext(), properties));
                                }
                                button.getStyle().setSerializable(true);
                                button.getStyle().setSize(new Point(4, 4));
                                button.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                                button.getStyle().setmDny(item.getmDny());
                                button.getStyle().setmTimeFrom(item.getmTimeFrom());
                                button.getStyle().setmTimeTo(item.getmTimeTo());
                                button.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                                LAP.add(button);
                                AppCache.ScreenConfigHandler.addButton(screenId, button);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, (Collection) LAP);
                            }
                        } else {
                            PexesoScreenConfig screen = AppCache.ScreenConfigHandler.getScreen(screenId);
                            if (screen != null) {
                                List<PexesoButtonProperties> LAP = new ArrayList<>();
                                List<PexesoButtonProperties> properties = screen.getPropertiesNonPersistent();
                                for (PexesoButtonProperties prop : properties) {
                                    if (prop.getDescribingPropertyId() == item.getId()) {
                                        prop.setVisible(item.isActive());
                                        prop.setmOnlyInDays(item.ismOnlyInDays());
                                        prop.setmDny(item.getmDny());
                                        prop.setmTimeFrom(item.getmTimeFrom());
                                        prop.setmTimeTo(item.getmTimeTo());
                                        prop.setButtonVisualType(PexesoButtonProperties.ITEM);
                                        if (previouslyActive != item.isActive()) // if the active state changed
                                            prop.setCoords(Coordinator.AUTO_COORDS);
                                        prop.setRelativeText(BillingUtils.convert(item.getPrice()));
                                        prop.setText(item.getNameOnScreen());
                                    }
                                    LAP.add(prop);
                                }
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenId, LAP);
                            }

                            int previousScreeId = PexesoScreenConfig.getScreenId(itemPreviousGroup);
                            if (itemPreviousGroup != item.getGroupID()) {
                                AppStorage.ScreenConfigHandler.moveButton(previousScreeId, PexesoScreenConfig.getScreenId(item.getGroupID()), item);
                            }
                            AppStorage.PriceListItemHandler.createOrUpdate(item);
                            AppCache.PriceListItemHandler.update(item);
                        }
                    }

                    //fill up storageMix
                    if (changed) {
                        List<StorageMix> LSMx = AppStorage.StorageMixHandler.getByPLIid(item.getId());

                        if (LSMx != null) {
                            Date d = new Date();
                            for (StorageMix sm : LSMx)
                                AppStorage.StorageMixHandler.moveToOld(sm, d);


                        }
                    }
                    if (LSM != null) {
                        for (StorageMix sm : LSM) {
                            sm.setIdItem(item.getId());
                            AppStorage.StorageMixHandler.createOrUpdate2(sm);
                        }
                    }

                    dialog.dismiss();
                    removeTempViews();
                    try {
                        NewPLEAdapter adapter = (NewPLEAdapter) mExpandableListView.getExpandableListAdapter();
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The next item copies best-seller, discountable, active, VAT, group, print,
                    // negative, day flags and times from the item just saved.
                    if (PrefUtils.getModulUnlimited()) {

                        PriceListItem pi = new PriceListItem();
                        pi.setMbestSellers(item.isMbestSellers());
                        pi.setDiscountable(item.isDiscountable());
                        pi.setActive(item.isActive());
                        pi.setVatID(item.getVatID());
                        pi.setGroupID(item.getGroupID());
                        pi.setPrint(item.isPrint());
                        pi.setNegative(item.isNegative());
                        pi.setmDny(item.getmDny());
                        pi.setmTimeFrom(item.getmTimeFrom());
                        pi.setmTimeTo(item.getmTimeTo());
                        // The follow-up item keeps the day flags and times but has onlyInDays
                        // switched off.
                        pi.setmOnlyInDays(false);


                        // The new item has no bill name, so the next dialog again counts as a
                        // new-item dialog with save-and-next.
                        showEditItemDialog(pi, act);
                    } else {

                        // The free limit is checked again here, with the item just saved now
                        // counted.
                        List<PriceListItem> allItems = AppStorage.PriceListItemHandler.getAllItems(0);
                        if (allItems == null || allItems.size() < MAXFREEITEMS) {
                            PriceListItem pi = new PriceListItem();
                            pi.setMbestSellers(item.isMbestSellers());
                            pi.setDiscountable(item.isDiscountable());
                            pi.setActive(item.isActive());
                            pi.setVatID(item.getVatID());
                            pi.setGroupID(item.getGroupID());
                            pi.setPrint(item.isPrint());
                            pi.setNegative(item.isNegative());
                            pi.setmDny(item.getmDny());
                            pi.setmTimeFrom(item.getmTimeFrom());
                            pi.setmTimeTo(item.getmTimeTo());
                            pi.setmOnlyInDays(false);
                            showEditItemDialog(pi, act);
                        } else {
                            new MaterialDialog.Builder(SettingsPriceListActivity.this)
                                    .title(R.string.error_cannot_add_more_than_one_hundred)
                                    .content(R.string.dialog_unlimited_content)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            Intent in = new Intent(Intent.ACTION_VIEW);
                                            in.setData(Uri.parse("http://www.pos-vendor.example/pos-software/app/"));
                                            startActivity(in);
                                            super.onPositive(dialog);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            super.onNegative(dialog);
                                        }
                                    }).show();

                        }
                    }
                }
            }
        });

        MaterialDialog dialog = builder.build();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

            }
        };

        // Touches outside do not close the item dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Sums the cost of the mixes listed in adapter2, shows it in call, then shows the margin of
     * vatlessNumber over that cost in marze. Each mix adds its storage item's average or last
     * price, chosen by PrefUtils.isAvaragePrice, times its amount. Example: vatlessNumber 100 with
     * costs totalling 60 gives profit 40, ratio 0.40 and "40.00%".
     */
    private void rendeCallMarze() {
        int pocet = 0;
        try {
            // If adapter2 is null, the exception is printed and the count stays 0, so the cost
            // shows 0.
            pocet = adapter2.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        }


        BigDecimal danNumber = BigDecimal.ZERO;

        for (int i = 0; i < pocet; i++) {
            StorageMix sx = adapter2.getItem(i);
            // Each mix's storage item is fetched from storage by id on each recalculation.
            StorageItem m = AppStorage.StorageItemsHandler.getById(sx.getIdStorageItem());
            // An entry is skipped when it is marked deleted or its storage item no longer exists.
            if (m == null || sx.isDeleted()) {

            } else {

                // A mix whose price or amount is missing throws in the multiply, the exception is
                // printed, and that mix adds nothing.
                if (PrefUtils.isAvaragePrice())
                    try {
                        danNumber = danNumber.add(m.getAvaragePrice().multiply(sx.getAmount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else
                    try {
                        danNumber = danNumber.add(m.getLastPrice().multiply(sx.getAmount()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }


        }
        call.setText(danNumber.toString());


        // Profit is the price without VAT minus the cost, and can be negative: 50 minus 80 gives
        // -30, shown as "-60.00%".
        BigDecimal danNumberProfit = BigDecimal.ZERO.add(this.vatlessNumber.subtract(danNumber));

        BigDecimal divper = new BigDecimal("0.00");
        try {
            // The ratio is rounded half up to two decimals before scaling, so the margin moves in
            // whole percents: 200 over 300 gives 0.67 and "67.00%". With vatlessNumber zero the
            // division throws and the method returns, leaving the previous margin text.
            divper = danNumberProfit.divide(vatlessNumber, 2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return;
        }

        BigDecimal ONEHUNDREDD = new BigDecimal("100");
        divper = divper.multiply(ONEHUNDREDD);
        try {
            marze.setText(divper + "%");
        } catch (Exception e) {

        }


    }

    /**
     * Asks for the amount of one storage mix. For a new mix OK appends it to LSM; for an existing
     * one OK replaces the entry at PositionOfsmToDelete, and Delete flags it deleted in place
     * rather than removing it, so a later save still writes it with that flag. Every button clears
     * the search box and closes.
     */
    private void showEditStorageItemDialog(final StorageMix smN, final boolean newItem, final int PositionOfsmToDelete, final Activity act) {
        LayoutInflater li = act.getLayoutInflater();
        View formElementsView = li.inflate(R.layout.dialog_storage_mix_amount, null);

        // amount is a field, so the callbacks read this dialog's input; the next dialog replaces
        // it.
        amount = (EditText) formElementsView.findViewById(R.id.edit_storage_item_amount);
        EditText unit = (EditText) formElementsView.findViewById(R.id.edit_storage_item_unit);
        unit.setText(smN.getUnit());
        if (!newItem) {
            // Existing mixes show their amount; new ones start empty.
            amount.setText(smN.getAmount().toString());
        }


        MaterialDialog.Builder builder = new MaterialDialog.Builder(act).autoDismiss(false).canceledOnTouchOutside(false);

        // The delete button appears for existing mixes.
        if (!newItem) {
            builder.neutralText(R.string.delete);
        }
        builder.title(App.getStr(R.string.add_storage_item)).customView(formElementsView, true)
                .negativeText(App.getStr(R.string.settings_item_cancel))
                .positiveText(App.getStr(R.string.settings_item_ok)).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                BigDecimal bigDecimal = null;

                try {


                    // Non-numeric input shows a toast and keeps the dialog open; "1.5" is
                    // accepted, but "1,5" is rejected, because BigDecimal's string form takes a
                    // dot.
                    bigDecimal = new BigDecimal(amount.getText().toString().trim());
                } catch (Exception e) {
                    Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_LONG).show();
                    return;
                }
                // An accepted amount sets changed, so saving the item moves its stored mixes to
                // the old records.
                changed = true;
                if (newItem) {


                    smN.setDeleted(false);
                    smN.setAmount(bigDecimal);
                    LSM.add(smN);
                } else {
                    smN.setAmount(bigDecimal);
                    smN.setDeleted(false);
                    // Remove and insert at the same index keep the mix in its list position.
                    LSM.remove(PositionOfsmToDelete);
                    LSM.add(PositionOfsmToDelete, smN);
                }
                rendeCallMarze();

                search.setText("");
                dialog.dismiss();
                dialog.cancel();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);

                search.setText("");
                dialog.dismiss();
                dialog.cancel();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);

                // For a new mix Delete does nothing but close the dialog.
                if (!newItem) {
                    changed = true;
                    smN.setDeleted(true);

                    LSM.remove(PositionOfsmToDelete);
                    LSM.add(PositionOfsmToDelete, smN);

                }
                rendeCallMarze();

                search.setText("");
                dialog.dismiss();
                dialog.cancel();

            }
        }).show();

    }


    /**
     * Computes the price without VAT from the price field and the selected VAT, shows it, and
     * stores it in vatlessNumber; for a non-VAT payer vatlessNumber is the full price instead. A
     * parse failure, such as an empty field or a lone ".", leaves both unchanged.
     */
    private void renderVATlessPrice() {
        try {
            String number = String.valueOf(mEditTextPrice.getText());
            // The amount returned by VAT.calculateVat for the selected rate is subtracted from the
            // typed price.
            BigDecimal danNumber = VAT.calculateVat(((VAT) mSpinnerVat.getSelectedItem()).getVat(), (new BigDecimal(number)));
            BigDecimal priceWithoutVat = ((new BigDecimal(number)).subtract(danNumber));
            vatlessNumber = priceWithoutVat;
            if (!PrefUtils.getVatPayer()) vatlessNumber = (new BigDecimal(number));
            mEditTextPriceVATless.setText(BillingUtils.convert3(priceWithoutVat, false));

        } catch (Exception e) {

        }

    }

    /**
     * Copies every dialog field into item. One outer try wraps it, so the first failing step, such
     * as a non-numeric price, logs the exception and leaves the later fields unchanged; inner
     * tries keep eet, turnover group and box failures local.
     */
    private void gatherDataFromDialog(PriceListItem item) {
        try {
            item.setNameOnBill(mEditTextName.getText().toString());
            item.setNameOnScreen(mEditTextScreenName.getText().toString());
            item.setEAN(mEditTextEAN.getText().toString());
            item.setDiscountable(mCheckBoxDiscountable.isChecked());
            if (mCheckBoxItemPrint != null)
                item.setPrint(mCheckBoxItemPrint.isChecked());
            try {
                item.setEet(eet.isChecked());
            } catch (Exception e) {

            }
            item.setmDependPrice(perItem.isChecked());// kazdý item
            item.setActive(mCheckBoxActive.isChecked());

            try {
                item.setTurnoverGroupId(((GroupTurnover) mSpinnerGroupTurnOver.getSelectedItem()).getId());
            } catch (Exception ignore) {
            }
            item.setNegative(mCheckBoxNegative.isChecked());
            // The group comes from the spinner's selected item id, and the screen id follows as
            // group id plus 20000, so group 5 gives screen 20005.
            item.setGroupID((int) mSpinnerGroup.getSelectedItemId());
            item.setScreenID(item.getGroupID() + 20000);
            item.setVatID((int) mSpinnerVat.getSelectedItemId());
            // Price on demand stores the PRICE_ON_REQUEST value; otherwise the typed text must
            // parse as a BigDecimal.
            if (mCheckBoxPriceOnDemand.isChecked()) {

                item.setPrice(PriceListItem.PRICE_ON_REQUEST);
            } else {
                item.setPrice(new BigDecimal(mEditTextPrice.getText().toString()));
            }
            // Sets copyName back so the next dialog copies the bill name on its first touch.
            copyName = true;
            // The day flags are built Monday first as 0 or 1 joined by colons, the form
            // showEditItemDialog reads back; Monday and Sunday alone give "1:0:0:0:0:0:1".
            String result = "";
            if (mday1.isChecked()) result += "1";
            else result += "0";
            if (mday2.isChecked()) result += ":1";
            else result += ":0";
            if (mday3.isChecked()) result += ":1";
            else result += ":0";
            if (mday4.isChecked()) result += ":1";
            else result += ":0";
            if (mday5.isChecked()) result += ":1";
            else result += ":0";
            if (mday6.isChecked()) result += ":1";
            else result += ":0";

            if (mday7.isChecked()) result += ":1";
            else result += ":0";


            item.setmDny(result);
            // The time strings are joined from the per-day fields, which onTimeSet keeps current.
            item.setmTimeFrom(getTimeFromItem());
            item.setmTimeTo(getTimeToItem());

            item.setmOnlyInDays(usedDays.isChecked() ? true : false);

            item.setMbestSellers(bestSeller.isChecked() ? true : false);
            try {
                // The box id comes from the spinner's selected entry; a failure stores -1.
                item.setIdBox(((BoxesSpinnerAdapter) boxes.getAdapter()).getItem(boxes.getSelectedItemPosition()).getId());
            } catch (Exception e) {
                item.setIdBox(-1);
                e.printStackTrace();
            }
            item.setBox(box.isChecked());
        } catch (Exception e) {
            App.log(e);
        }
    }

    /**
     * Joins the seven start times Monday first with commas, such as
     * "00:01,00:01,8:30,00:01,00:01,00:01,00:01" after only Wednesday changed; getTimes splits
     * this form back.
     */
    private String getTimeFromItem() {
        return (fromtimeMo + "," + fromtimeTu + "," + fromtimeWe + "," + fromtimeTh + "," + fromtimeFr + "," + fromtimeSa + "," + fromtimeSu);
    }

    /**
     * End-time counterpart of getTimeFromItem, with 23:59 as the unchanged value.
     */
    private String getTimeToItem() {
        return (totimeMo + "," + totimeTu + "," + totimeWe + "," + totimeTh + "," + totimeFr + "," + totimeSa + "," + totimeSu);
    }

    /**
     * The back button acts like the system back.
     */
    public void onBackClick() {
        onBackPressed();
    }


    /**
     * Returns the expandable list built in onCreate.
     */
    public ExpandableListView getExpandableListView() {
        return mExpandableListView;
    }


    /**
     * While an item dialog is open, its current values are gathered into the item and the item is
     * stored as a parcelable under "bundle_price_list_item", which onCreate reads. A null outState
     * is replaced by a new Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null)
            outState = new Bundle();

        if (mCurrentlyDisplayedItem != null) {
            gatherDataFromDialog(mCurrentlyDisplayedItem);
            outState.putParcelable("bundle_price_list_item", mCurrentlyDisplayedItem);
        }

        super.onSaveInstanceState(outState);
    }


    /**
     * The dialog references are cleared when the activity is finishing; a stop for rotation or
     * going to the background keeps them.
     */
    @Override
    protected void onStop() {
        if (isFinishing()) removeTempViews();
        super.onStop();
    }

    /**
     * Drops the displayed item and the main dialog widgets, so onSaveInstanceState stops gathering
     * a closed dialog; the time, day and other widget fields stay set.
     */
    private void removeTempViews() {
        mCurrentlyDisplayedItem = null;
        mEditTextName = null;
        mEditTextScreenName = null;
        mEditTextPrice = null;
        mEditTextEAN = null;
        mCheckBoxDiscountable = null;
        mCheckBoxItemPrint = null;
        mCheckBoxPriceOnDemand = null;
        mCheckBoxActive = null;
        mSpinnerGroup = null;
        mSpinnerVat = null;
    }

    /**
     * Applies a picked time to the day and end recorded by setTimePicker. An end must be later
     * than that day's start, and a start must not be later than its end; a rejected pick shows a
     * toast and reopens the picker for the same slot. Minutes are zero-padded and hours are not,
     * so 7:05 is stored as "7:05".
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minuteOfHour) {
        String minute = "";
        if (minuteOfHour < 10)

            minute = "0" + minuteOfHour;
        else minute = String.valueOf(minuteOfHour);

        switch (kterzDen) {
            // Example for Monday with a start of 09:00: an end pick of 08:30 fails
            // checkTime("09:00", 8, 30) and is rejected, while 17:00 passes and becomes "17:00".
            case 0:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeMo, hourOfDay, minuteOfHour)) {
                        totimeMo = hourOfDay + ":" + minute;
                        this.toTimeTextMo.setText(totimeMo);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 0);
                    }
                } else {
                    // A start is accepted when it is not after the end, so a start equal to the
                    // end passes: with an end of 17:00, picking 17:00 gives checkTime false and is
                    // stored.
                    if (!checkTime(totimeMo, hourOfDay, minuteOfHour)) {
                        fromtimeMo = hourOfDay + ":" + minute;
                        this.fromTimeTextMo.setText(fromtimeMo);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 0);
                    }
                }
                break;
            case 1:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeTu, hourOfDay, minuteOfHour)) {
                        totimeTu = hourOfDay + ":" + minute;
                        this.toTimeTextTu.setText(totimeTu);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 1);
                    }
                } else {
                    if (!checkTime(totimeTu, hourOfDay, minuteOfHour)) {
                        fromtimeTu = hourOfDay + ":" + minute;
                        this.fromTimeTextTu.setText(fromtimeTu);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 1);
                    }
                }
                break;
            case 2:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeWe, hourOfDay, minuteOfHour)) {
                        totimeWe = hourOfDay + ":" + minute;
                        this.toTimeTextWe.setText(totimeWe);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 2);
                    }
                } else {
                    if (!checkTime(totimeWe, hourOfDay, minuteOfHour)) {
                        fromtimeWe = hourOfDay + ":" + minute;
                        this.fromTimeTextWe.setText(fromtimeWe);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 2);
                    }
                }
                break;
            case 3:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeTh, hourOfDay, minuteOfHour)) {
                        totimeTh = hourOfDay + ":" + minute;
                        this.toTimeTextTh.setText(totimeTh);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 3);
                    }
                } else {
                    if (!checkTime(totimeTh, hourOfDay, minuteOfHour)) {
                        fromtimeTh = hourOfDay + ":" + minute;
                        this.fromTimeTextTh.setText(fromtimeTh);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 3);
                    }
                }
                break;
            case 4:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeFr, hourOfDay, minuteOfHour)) {
                        totimeFr = hourOfDay + ":" + minute;
                        this.toTimeTextFr.setText(totimeFr);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 4);
                    }
                } else {
                    if (!checkTime(totimeFr, hourOfDay, minuteOfHour)) {
                        fromtimeFr = hourOfDay + ":" + minute;
                        this.fromTimeTextFr.setText(fromtimeFr);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 4);
                    }
                }
                break;
            case 5:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeSa, hourOfDay, minuteOfHour)) {
                        totimeSa = hourOfDay + ":" + minute;
                        this.toTimeTextSa.setText(totimeSa);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 5);
                    }
                } else {
                    if (!checkTime(totimeSa, hourOfDay, minuteOfHour)) {
                        fromtimeSa = hourOfDay + ":" + minute;
                        this.fromTimeTextSa.setText(fromtimeSa);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 5);
                    }
                }
                break;
            case 6:
                if (toTimeBoolean) {
                    if (checkTime(fromtimeSu, hourOfDay, minuteOfHour)) {
                        totimeSu = hourOfDay + ":" + minute;
                        this.toTimeTextSu.setText(totimeSu);
                    } else {
                        Toast.makeText(App.getContext(), R.string.time_is_smoller, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 6);
                    }
                } else {
                    if (!checkTime(totimeSu, hourOfDay, minuteOfHour)) {
                        fromtimeSu = hourOfDay + ":" + minute;
                        this.fromTimeTextSu.setText(fromtimeSu);
                    } else {

                        Toast.makeText(App.getContext(), R.string.time_is_bigger, Toast.LENGTH_LONG).show();
                        setTimePicker(toTimeBoolean, 6);
                    }
                }
                break;
        }
    }

    /**
     * Splits stored times on commas with no count check, so callers that read entries 0 to 6 throw
     * on shorter input.
     */
    private String[] getTimes(String complete) {

        return complete.split(",");
    }

    /**
     * Records which slot the next onTimeSet fills, then opens a 24-hour picker preset to the
     * current time. The day goes into a static field, so a pick applies to the slot requested
     * last.
     */
    private void setTimePicker(final boolean toTimeBoolean, final int kterzDen) {

        this.toTimeBoolean = toTimeBoolean;
        SettingsPriceListActivity.kterzDen = kterzDen;
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd;
        tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

        tpd.setThemeDark(false);
        tpd.vibrate(false);
        tpd.dismissOnPause(false);
        // Accent colour of the picker, given as a hex string.
        tpd.setAccentColor(Color.parseColor("#261CA8"));
        tpd.show(getSupportFragmentManager(), "TimePicker");

    }

    /**
     * True when the new time is strictly after actualST, given as "H:mm" or "HH:mm". With "10:30":
     * 10:31 gives true, 10:30 gives false, 9:59 gives false. A value without a colon or with
     * non-numeric parts throws.
     */
    private boolean checkTime(String actualST, int newH, int newM) {

        String[] actualSegmentedT = actualST.split(":");

        int actualH = Integer.parseInt(actualSegmentedT[0]);
        int actualM = Integer.parseInt(actualSegmentedT[1]);

        if (newH > actualH)
            return true;
        else if (newH == actualH && newM > actualM)
            return true;
        else
            return false;


    }

    /**
     * Home and export are handled; any other menu item also goes back, and every case returns
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.export:
                makeExport();
                return true;
            default:
                onBackPressed();
                return true;
        }
    }

    /**
     * Opens the folder chooser; the chosen folder arrives in onFolderSelection, which this
     * activity implements.
     */
    private void makeExport() {

        new FolderChooserDialog.Builder(context)
                .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                .tag("optional-identifier")  // optional identifier for this dialog
                .show((SettingsPriceListActivity) context);


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Inflates the menu that holds the export entry.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.export, menu);
        return true;
    }


    /**
     * Creates the non-cancellable progress dialog through the static context and keeps it in matt.
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise.
     */
    public static void makeProgress() {

        ((SettingsPriceListActivity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                matt = new MaterialDialog.Builder(context)
                        .title(R.string.wait)
                        .content(R.string.please_wait_to_restart)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();

            }

        });
    }

    /**
     * Makes the progress dialog cancelable and closes it; a null matt throws and the exception is
     * ignored.
     */
    public static void dismistakeProgress() {
        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();

        } catch (Exception e) {

        }

    }

    /**
     * Writes the header "PLU","Polozka","Cena" and then one quoted row per item, each line ending
     * in CRLF. No file is written when there are no items. Failures are shown in a toast, after which the
     * progress dialog is dismissed.
     */
    @Override
    public void onFolderSelection(FolderChooserDialog akc, File folderr) {
        try {
            // The progress dialog comes first; dismistakeProgress after the try runs both when the
            // list is empty and after a caught exception.
            makeProgress();
            List<PriceListItem> LP = AppStorage.PriceListItemHandler.getAll();

            if (!(LP == null || LP.isEmpty())) {


                // Header row with three quoted columns.
                StringBuilder sb = new StringBuilder();
                sb.append("\"");
                sb.append("PLU");
                sb.append("\"");
                sb.append(",");
                sb.append("\"");
                sb.append("Polozka");
                sb.append("\"");
                sb.append(",");
                sb.append("\"");
                sb.append("Cena");
                sb.append("\"");
                sb.append("\r\n");

                for (PriceListItem eachC : LP) {

                    sb.append("\"");
                    sb.append(eachC.getPlu());
                    sb.append("\"");
                    sb.append(",");
                    sb.append("\"");
                    // Names are quoted with inner quotes doubled, so Board 30" is written as
                    // "Board 30"""; a null name becomes the text null.
                    sb.append(String.valueOf(eachC.getNameOnBill()).replace("\"", "\"\""));
                    sb.append("\"");
                    sb.append(",");
                    // The price gets two decimals and then loses its separator and any comma,
                    // giving minor units: 12.5 becomes "12.50" and then "1250", 0.5 becomes ".50"
                    // and then "50".
                    String value = new DecimalFormat("###.00").format(eachC.getPrice());
                    value = value.replace(".", "");
                    value = value.replace(",", "");
                    sb.append("\"");
                    sb.append(value);
                    sb.append("\"");
                    sb.append("\r\n");

                }

                // The file name holds the export time, with hyphens in the time part.
                SimpleDateFormat formatik = new SimpleDateFormat("dd.MM.yy HH-mm-ss");

                File csv = new File(folderr, "ExportCAS " + formatik.format(new Date()) + ".csv");

                // If the file does not exist and cannot be created, the method returns before
                // writing; an existing file of the same name is overwritten.
                if (!csv.exists()) if (!csv.createNewFile()) return;


                OutputStream output = new FileOutputStream(csv);
                // getBytes uses the platform's default charset.
                output.write(sb.toString().getBytes());
                output.close();
            }
        } catch (Exception e) {
            App.log(e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
        dismistakeProgress();
    }

    /**
     * When PrefUtils.isJacUsed is set, a notice is shown through SettingsOldActivity.context, and
     * a failure to show it is ignored.
     */
    @Override
    protected void onDestroy() {
        if (PrefUtils.isJacUsed())
            try {
                new MaterialDialog.Builder(SettingsOldActivity.context)
                        .title(R.string.change_of_pricelistitem)
                        .content(R.string.change_of_pricelistitem_content)
                        .positiveText(R.string.ok)
                        .show();
            } catch (Exception e) {

            }
        // context is cleared only when it still refers to this instance, so a newer instance that
        // already set it keeps its value.
        if (context == this) context = null;
        super.onDestroy();
    }

    /**
     * Closing the folder chooser without a choice needs no action.
     */
    @Override
    public void onFolderChooserDismissed(FolderChooserDialog folderChooserDialog) {

    }
}
