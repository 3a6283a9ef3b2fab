/*
 * Manages stock items and their groups: the screen shows groups with their items in an expandable
 * list, and static dialog methods create or edit groups, units and items, check the input and save
 * it through AppStorage. The dialogs keep their widgets and adapters in static fields, so each
 * call to showItemDialog rebinds them and every button callback reads whichever dialog was opened
 * last. The static context must be set by onCreate before the click handlers cast it back to this
 * activity. Saving an item can open the price list dialog with a single stock mix line, and also
 * passes the item to StoragePrijemkaItemActivity.addItemToReceipt, ignoring any failure. The
 * options menu exports items as a semicolon CSV shared through a chooser, or emails an HTML table
 * of items at or below their minimum amount through APICallManager.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEmailRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Unit;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsPriceListActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.StorageItemsAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.StorageGroupAdapter;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.StorageUnitSpinner;
import cz.fenviren.ecoparkingcz.ui.adapter.spinner.VATSpinnerAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own group and child click listener for the list and as the API listener for the
 * reminder email request. prepareList and onOptionsItemSelected wire these callbacks.
 */
public class StorageItemsActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, APICallListener
{

    public static Toolbar toolbar;
    /**
     * Set to this activity in onCreate. The click handlers cast it back to StorageItemsActivity,
     * so it must hold that type before any of them runs.
     */
    private static Context context;

    private static ExpandableListView mExpandableListView;

    /**
     * Adapters shared between the item dialog and the nested group and unit dialogs.
     * showItemDialog replaces them on every call, so the nested dialogs refresh the spinners of
     * the dialog opened last.
     */
    private static StorageGroupAdapter storageGroupAdapter;
    private static StorageItemsAdapter storageItemsAdapter;
    private static StorageUnitSpinner storageUnitAdapter;


    /**
     * Widgets of the most recently inflated item dialog. The button callbacks read these fields
     * instead of locals, so opening another dialog redirects every later read to the new views.
     */
    private static EditText name;
    private static EditText plu;
    private static EditText ean;
    private static Spinner groupSpinner;
    private static ImageButton addGroup;
    private static Spinner vat;
    private static EditText minAmaunt;
    private static Spinner unitSpinner;
    private static CheckBox reminder;
    private static EditText email;

    /**
     * Mode of the open item dialog. While it is true the PLU and EAN checks test against all
     * stored items, instead of accepting the item's own unchanged values.
     */
    private static boolean newItem;

    /**
     * Action buttons found in onCreate; their backgrounds depend on the chosen theme.
     */
    Button mBtnAddItem;
    Button mBtnAddGroup;
    Button mBack;


    /**
     * Gives other classes the list bound in onCreate; it is null until onCreate has run.
     */
    public static ExpandableListView getmExpandableListView()
    {
        return mExpandableListView;
    }

    public static void setmExpandableListView(final ExpandableListView mExpandableListView)
    {
        StorageItemsActivity.mExpandableListView = mExpandableListView;
    }

    /**
     * Builds the screen: action bar styling, theme-specific button backgrounds, the expandable
     * list and the three button handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_items);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;
        mBtnAddItem = findViewById(R.id.storage_item);
        mBtnAddGroup = findViewById(R.id.storage_group);
        mBack = findViewById(R.id.storage_back);

        // getSupportActionBar can return null; the exception is swallowed so a missing action bar
        // does not stop the layout from being built.
        try
        {
            getSupportActionBar().setIcon(R.drawable.sklad_bila);
        } catch (Exception e)
        {
        }
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle("  " + App.getStr(R.string.storage_item));

        } catch (Exception e)
        {
        }

        // Themes 2 to 5 get their own selectors, and any other value falls back to blue. The
        // add-group button keeps the awis selector in every theme except 5.
        switch (PrefUtils.getTheme())
        {
            case 2:
                mBtnAddItem.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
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
            case 3:
                mBtnAddItem.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            default:
                mBtnAddItem.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
                mBtnAddGroup.setBackgroundResource(R.drawable.awis_button_selector);
                break;
        }

        // The list must be found before prepareList, which sets the adapter and listeners on it.
        mExpandableListView = findViewById(R.id.list_expandable);
        prepareList();

        mBtnAddItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Makes sure at least one group exists before the item dialog opens, so its group
                // spinner has something to select. The default group is saved under the
                // defaut_group string.
                List<StorageGroup> groups = AppStorage.StorageGroupsHandler.getAll();
                if (groups == null || groups.isEmpty())
                {
                    StorageGroup defaultGroup = new StorageGroup();
                    defaultGroup.setName(App.getStr(R.string.defaut_group));
                    AppStorage.StorageGroupsHandler.createOrUpdate(defaultGroup);

                }
                // A fresh StorageItem with true opens the dialog in new-item mode. That mode
                // suggests a PLU and hides the supplier, price, average price and amount fields.
                StorageItemsActivity.showItemDialog((StorageItemsActivity) StorageItemsActivity.context, new StorageItem(), true);

            }
        });
        mBtnAddGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // reload is false because this button has no item dialog open whose group spinner
                // would need refreshing.
                StorageItemsActivity.showGroupDialog((StorageItemsActivity) StorageItemsActivity.context, new StorageGroup(), false);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                StorageItemsActivity.this.onBackPressed();
            }
        });
    }


    /**
     * Binds all stored groups to the list. If storage returns null, no adapter is set and the list
     * stays empty, but the click listeners are still attached.
     */
    private void prepareList()
    {
        List<StorageGroup> groups = AppStorage.StorageGroupsHandler.getAll();
        if (groups != null)
        {
            storageItemsAdapter = new StorageItemsAdapter(this, groups);
            mExpandableListView.setAdapter(storageItemsAdapter);
        }
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);
    }

    /**
     * Opens a one-field dialog to name a group and saves it with createOrUpdate. A group whose
     * name is null counts as new: the field starts empty with the group hint. Otherwise the field
     * starts with the current name and no hint. reload is true only when called from the item
     * dialog, so the group spinner there is refreshed after saving.
     */
    public static void showGroupDialog(final Activity act, final StorageGroup group, final boolean reload)
    {
        String hint = App.getStr(R.string.group);
        String toSet = "";
        boolean newGroup = false;
        if (group.getName() == null)
        {
            newGroup = true;
        }
        if (!newGroup)
        {
            toSet = group.getName();
            hint = "";
        }

        // The false argument to input disallows empty input, so the callback always gets text; it
        // is trimmed before it is stored.
        new MaterialDialog.Builder(act).title(R.string.storage_group).input(hint, toSet, false, new MaterialDialog.InputCallback()
        {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input)
            {
                group.setName(input.toString().trim());
                AppStorage.StorageGroupsHandler.createOrUpdate(group);
                // storageGroupAdapter stays null until an item dialog has been shown. The check
                // keeps this dialog usable from the list screen.
                if (reload && storageGroupAdapter != null)
                {
                    storageGroupAdapter.notifyDataSetChanged();
                    // Selects the last spinner entry so that the group just saved is picked when
                    // the adapter lists it last.
                    groupSpinner.setSelection(storageGroupAdapter.getCount() - 1);
                }
                // storageItemsAdapter is only set by prepareList, so when this runs from another
                // screen the refresh may throw; the failure is ignored.
                try
                {
                    storageItemsAdapter.notifyDataSetChanged();
                } catch (Exception e)
                {
                    //not in view
                }
            }
        }).show();
    }

    /**
     * Tapping a group header opens its rename dialog. Returning false leaves the click unconsumed,
     * so the list still expands or collapses the group.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
    {
        StorageGroup group = (StorageGroup) mExpandableListView.getExpandableListAdapter().getGroup(groupPosition);
        StorageItemsActivity.showGroupDialog((StorageItemsActivity) StorageItemsActivity.context, group, false);
        return false;
    }

    /**
     * Tapping an item opens it in edit mode; returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        StorageItem item = (StorageItem) mExpandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
        StorageItemsActivity.showItemDialog((StorageItemsActivity) StorageItemsActivity.context, item, false);
        return true;
    }

    /**
     * Builds a three-tab dialog (name, prices, amount) for a stock item and wires its save paths.
     * NewItem sets the static mode flag that all callbacks read. The name, PLU, EAN, minimum
     * amount and unit checks repeat in the create_pli button, the OK button and the OK-and-next
     * button. Each path stops with a toast at the first failed check and writes to storage only
     * after all checks pass.
     */
    public static void showItemDialog(final Activity act, final StorageItem It, boolean NewItem)
    {
        newItem = NewItem;
        final StorageItem item = It;
        LayoutInflater li = act.getLayoutInflater();
        View tab = li.inflate(R.layout.dialog_storage_item_tabs, null);
        final TabHost tabs = (TabHost) tab.findViewById(R.id.tabhost);
        // TabHost.setup must run before addTab when the host is inflated from a layout rather than
        // managed by a TabActivity.
        tabs.setup();
        TabHost.TabSpec spec = tabs.newTabSpec("tag1");
        spec.setContent(R.id.names);
        spec.setIndicator(App.getStr(R.string.name_storage));
        tabs.addTab(spec);

        spec = tabs.newTabSpec("tag2");
        spec.setContent(R.id.prices);
        spec.setIndicator(App.getStr(R.string.prices_storage));
        tabs.addTab(spec);

        spec = tabs.newTabSpec("tag3");
        spec.setContent(R.id.amount);
        spec.setIndicator(App.getStr(R.string.amount_storage));
        tabs.addTab(spec);

        name = tabs.findViewById(R.id.edit_storage_item_name);
        plu = tabs.findViewById(R.id.edit_storage_item_plu);
        ean = tabs.findViewById(R.id.edit_storage_item_ean);
        groupSpinner = tabs.findViewById(R.id.spinner_group);
        addGroup = tabs.findViewById(R.id.new_group);
        EditText supplier = tabs.findViewById(R.id.edit_storage_item_supplier);
        EditText price = tabs.findViewById(R.id.edit_storage_item_price);
        EditText avaragePrice = tabs.findViewById(R.id.edit_storage_item_avarage_price);
        vat = tabs.findViewById(R.id.spinner_vat);
        EditText amount = tabs.findViewById(R.id.edit_storage_item_amount);
        minAmaunt = tabs.findViewById(R.id.edit_storage_item_min_amount);
        unitSpinner = tabs.findViewById(R.id.spinner_unit);
        ImageButton newUnit = tabs.findViewById(R.id.new_unit);
        reminder = tabs.findViewById(R.id.edit_storage_item_reminder);
        email = tabs.findViewById(R.id.edit_storage_item_email);
        // The reminder address is loaded from preferences on every open and is written back there
        // on each successful save.
        email.setText(PrefUtils.getStorageReminderEmail());


        // create_pli saves the item and then opens the price list item dialog for it, without
        // closing this dialog.
        final AppCompatButton pli = tabs.findViewById(R.id.create_pli);
        switch (PrefUtils.getTheme())
        {
            case 2:
                pli.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            case 4:
                pli.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            case 5:
                pli.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            case 3:
                pli.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            default:
                pli.setBackgroundResource(R.drawable.blue_button_selector);
                break;
        }
        pli.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The name, and further down the PLU, are copied onto the item before the later
                // checks run. A failed check can therefore leave the object changed even though
                // nothing is saved.
                item.setName(name.getText().toString().trim());
                if (item.getName().isEmpty())
                {
                    Toast.makeText(App.getContext(), R.string.name_storage_is_nessery, Toast.LENGTH_LONG).show();
                } else
                {
                    // The PLU passes if the item is being edited and the field still equals its
                    // stored PLU, or if no stored item uses the entered value. Example: editing an
                    // item with PLU 7 and leaving 7 skips the lookup; changing it to 8 while
                    // another item has 8 shows plu_is_used.
                    if ((!newItem && plu.getText().toString().trim().equals(item.getPlu().trim())) || !AppStorage.StorageItemsHandler.isPLUUsed(plu.getText().toString().trim()))
                    {
                        item.setPlu(plu.getText().toString().trim());

                        // An empty EAN field skips the check and leaves the item's stored EAN
                        // unchanged. A non-empty one is checked for duplicates only when the item
                        // is new or the value differs from the stored EAN.
                        if (ean.getText().toString().trim().length() > 0)
                        {
                            if (newItem || (!newItem && !ean.getText().toString().trim().equals(item.getEan())))
                            {
                                if (AppStorage.StorageItemsHandler.isEANUsed(ean.getText().toString().trim()))
                                {
                                    Toast.makeText(App.getContext(), R.string.ean_is_used, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            item.setEan(ean.getText().toString().trim());
                        }
                        // The minimum amount is required. An empty field, or text BigDecimal
                        // cannot parse such as 2,5, ends in error_min_amount, while 2.5 is
                        // accepted.
                        BigDecimal min;
                        try
                        {
                            min = new BigDecimal(minAmaunt.getText().toString().trim());
                        } catch (Exception ex)
                        {
                            Toast.makeText(App.getContext(), R.string.error_min_amount, Toast.LENGTH_LONG).show();
                            return;
                        }
                        item.setMinAmount(min);
                        item.setRemindIt(reminder.isChecked());
                        // With no unit selected, getSelectedItem returns null and the chained call
                        // throws. That shows set_unit and aborts before anything is saved.
                        try
                        {
                            item.setUnit(((Unit) unitSpinner.getSelectedItem()).getName());
                        } catch (Exception ex)
                        {
                            Toast.makeText(App.getContext(), R.string.set_unit, Toast.LENGTH_LONG).show();
                            return;
                        }
                        PrefUtils.setStorageReminderEmail(email.getText().toString().trim());

                        // Reads the selection again; the try above already returned if no unit was
                        // selected.
                        item.setIdUnit(((Unit) unitSpinner.getSelectedItem()).getId());
                        // Spinner item ids are cast to int and stored as the item's VAT and group
                        // ids.
                        item.setIdVat((int) vat.getSelectedItemId());
                        item.setIdStorageGroup((int) groupSpinner.getSelectedItemId());
                        // The item is saved before the mix is built, so the mix reads the item's
                        // id after createOrUpdate.
                        AppStorage.StorageItemsHandler.createOrUpdate(item);

                        // The price list entry starts with the stock name for both bill and
                        // screen, and is active, printed, flagged for EET and not discountable.
                        // The user finishes it in showEditItemDialog.
                        PriceListItem itemsm = new PriceListItem();
                        itemsm.setNameOnBill(name.getText().toString());
                        itemsm.setNameOnScreen(name.getText().toString());
                        itemsm.setActive(true);
                        itemsm.setPrint(true);
                        itemsm.setEet(true);
                        itemsm.setDiscountable(false);

                        // The single mix line says the price list item consists of amount 1 of
                        // this stock item, in the item's own unit.
                        StorageMix mix = new StorageMix();
                        mix.setIdStorageItem(item.getId());
                        mix.setUnit(item.getUnit());
                        mix.setAmount(BigDecimal.ONE);
                        mix.setIdUnit(item.getIdUnit());
                        mix.setCurrentName(item.getName());
                        List<StorageMix> mixes = new ArrayList<>();
                        mixes.add(mix);
                        // Once saved, the dialog switches to edit mode. A later OK on the same
                        // dialog then sees the item's own PLU and EAN as unchanged rather than
                        // already used.
                        newItem = false;
                        // showEditItemDialog is an instance method, so a SettingsPriceListActivity
                        // object is created only to call it, with act as the host.
                        SettingsPriceListActivity set = new SettingsPriceListActivity();
                        set.showEditItemDialog(itemsm, act, mixes);
                    }
                    else
                    {
                        Toast.makeText(App.getContext(), R.string.plu_is_used, Toast.LENGTH_LONG).show();
                    }
                }


            }
        });
        // autoDismiss(false) keeps the dialog open after a button press, so a failed check leaves
        // the input in place. The callbacks dismiss the dialog themselves only after a successful
        // save.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(act).autoDismiss(false).canceledOnTouchOutside(false);

        // These four fields are not edited here; clicks on them only show the autogen_from_receipt
        // message.
        View.OnClickListener removeFromPli = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(App.getContext(), R.string.autogen_from_receipt, Toast.LENGTH_LONG).show();
            }
        };
        supplier.setOnClickListener(removeFromPli);
        price.setOnClickListener(removeFromPli);
        avaragePrice.setOnClickListener(removeFromPli);
        amount.setOnClickListener(removeFromPli);

        // The adapters are recreated on every open, so the spinners reflect units and VAT rates
        // saved since the last dialog.
        final VATSpinnerAdapter vatssa = new VATSpinnerAdapter(act);
        vat.setAdapter(vatssa);
        storageUnitAdapter = new StorageUnitSpinner(act);
        unitSpinner.setAdapter(storageUnitAdapter);
        // New items get a suggested PLU and hide the supplier, price, average price and amount
        // fields.
        if (NewItem)
        {
            storageGroupAdapter = new StorageGroupAdapter(act);
            groupSpinner.setAdapter(storageGroupAdapter);
            List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
            // The suggestion is the stored item count plus one: with 12 items the field shows 13.
            // The save paths still reject it if another item already uses 13.
            plu.setText(String.valueOf(items.size() + 1));
            supplier.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            avaragePrice.setVisibility(View.GONE);
            amount.setVisibility(View.GONE);

        } else
        {
            // Each field is filled in its own try, so a null value or a failed lookup leaves only
            // that field at its default while the rest still load.
            try
            {
                name.setText(item.getName());
            } catch (Exception ex)
            {
            }
            try
            {
                plu.setText(item.getPlu());
            } catch (Exception ex)
            {
            }
            try
            {
                ean.setText(item.getEan());
            } catch (Exception ex)
            {
            }
            storageGroupAdapter = new StorageGroupAdapter(act);
            groupSpinner.setAdapter(storageGroupAdapter);

            try
            {
                groupSpinner.setSelection(storageGroupAdapter.getGroupPosition(item.getIdStorageGroup()));
            } catch (Exception ex)
            {
            }
            // -1 marks an item with no supplier, and then the supplier field is hidden. Otherwise
            // the field shows the supplier name followed by the item's external id in brackets.
            if (item.getIdSupplier() != -1)
            {
                Supplier sup = AppStorage.SupplierHandler.getById(item.getIdSupplier());
                try
                {
                    supplier.setText(sup.getName() + " (" + item.getIdExter() + ")");
                } catch (Exception ex)
                {
                }
            } else
            {
                supplier.setVisibility(View.GONE);
            }

            try
            {
                price.setText(item.getLastPrice().toString());
            } catch (Exception ex)
            {
            }
            try
            {
                avaragePrice.setText(item.getAvaragePrice().toString());
            } catch (Exception ex)
            {
            }
            try
            {
                vat.setSelection(vatssa.getVATPosition(item.getIdVat()));
            } catch (Exception ex)
            {
            }
            try
            {
                amount.setText(item.getAmount().toString());
            } catch (Exception ex)
            {
            }
            try
            {
                minAmaunt.setText(item.getMinAmount().toString());
            } catch (Exception ex)
            {
            }
            try
            {
                unitSpinner.setSelection(storageUnitAdapter.getUnitPosition(item.getIdUnit()));
            } catch (Exception ex)
            {
            }
            try
            {
                reminder.setChecked(item.getRemindIt());
            } catch (Exception ex)
            {
            }
        }
        // Opens the group dialog with reload true, so this dialog's group spinner is refreshed and
        // moved to its last entry.
        addGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                StorageItemsActivity.showGroupDialog(act, new StorageGroup(), true);
            }
        });
        newUnit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // kg is only the hint: the field starts empty and cannot be confirmed while empty.
                // The new unit is saved, the unit adapter refreshed and the last entry selected.
                new MaterialDialog.Builder(act).title(R.string.new_unit).input("kg", "", false, new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input)
                    {
                        Unit unit = new Unit();
                        unit.setName(input.toString().trim());
                        AppStorage.UnitHandler.createOrUpdate(unit);
                        storageUnitAdapter.notifyDataSetChanged();
                        unitSpinner.setSelection(storageUnitAdapter.getCount() - 1);
                    }
                }).show();
            }
        });
        // Only new items get the neutral OK-and-next button, which saves and then at once opens a
        // blank dialog for the next item.
        if (!newItem)
        {
            dialog.title(App.getStr(R.string.settings_item_title)).customView(tabs, true).negativeText(App.getStr(R.string.settings_item_cancel)).positiveText(App.getStr(R.string.settings_item_ok));
        } else
        {
            dialog.title(App.getStr(R.string.settings_item_title)).customView(tabs, true).neutralText(R.string.settings_item_ok_next).negativeText(App.getStr(R.string.settings_item_cancel)).positiveText(App.getStr(R.string.settings_item_ok));
        }
        dialog.callback(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onPositive(final MaterialDialog dlg)
            {
                // Same checks as create_pli. On success the item is saved, the list is refreshed
                // and the item is passed to StoragePrijemkaItemActivity.addItemToReceipt before
                // the dialog closes.
                super.onPositive(dlg);
                item.setName(name.getText().toString().trim());
                if (item.getName().isEmpty())
                {
                    Toast.makeText(App.getContext(), R.string.name_storage_is_nessery, Toast.LENGTH_LONG).show();
                } else
                {
                    if ((!newItem && plu.getText().toString().trim().equals(item.getPlu())) || !AppStorage.StorageItemsHandler.isPLUUsed(plu.getText().toString().trim()))
                    {
                        item.setPlu(plu.getText().toString().trim());

                        if (ean.getText().toString().trim().length() > 0)
                        {
                            if (newItem || (!newItem && !ean.getText().toString().trim().equals(item.getEan())))
                            {
                                if (AppStorage.StorageItemsHandler.isEANUsed(ean.getText().toString().trim()))
                                {
                                    Toast.makeText(App.getContext(), R.string.ean_is_used, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            item.setEan(ean.getText().toString().trim());
                        }
                        BigDecimal min;
                        try
                        {
                            min = new BigDecimal(minAmaunt.getText().toString().trim());
                        } catch (Exception ex)
                        {
                            Toast.makeText(App.getContext(), R.string.error_min_amount, Toast.LENGTH_LONG).show();
                            return;
                        }
                        item.setMinAmount(min);
                        item.setRemindIt(reminder.isChecked());
                        try
                        {
                            item.setUnit(((Unit) unitSpinner.getSelectedItem()).getName());
                        } catch (Exception ex)
                        {
                            Toast.makeText(App.getContext(), R.string.set_unit, Toast.LENGTH_LONG).show();
                            return;
                        }
                        PrefUtils.setStorageReminderEmail(email.getText().toString().trim());

                        item.setIdUnit(((Unit) unitSpinner.getSelectedItem()).getId());
                        item.setIdVat((int) vat.getSelectedItemId());
                        item.setIdStorageGroup((int) groupSpinner.getSelectedItemId());
                        AppStorage.StorageItemsHandler.createOrUpdate(item);
                        // Both calls are wrapped because this dialog can be opened from other
                        // screens, where the list adapter may be null or addItemToReceipt may
                        // throw; failures are ignored.
                        try
                        {
                            storageItemsAdapter.notifyDataSetChanged();
                        } catch (Exception e)
                        {
                            //not in view
                        }
                        try
                        {
                            StoragePrijemkaItemActivity.addItemToReceipt(item);
                        } catch (Exception e)
                        {
                            //not in prijemka
                        }
                        // The dialog closes only on this success path; every failed check above
                        // leaves it open.
                        dlg.dismiss();
                        dlg.cancel();
                    }
                    else
                    {
                        Toast.makeText(App.getContext(), R.string.plu_is_used, Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Cancel closes the dialog without writing to storage.
            @Override
            public void onNegative(final MaterialDialog dlg)
            {
                dlg.dismiss();
                dlg.cancel();
                super.onNegative(dlg);
            }

            @Override
            public void onNeutral(final MaterialDialog dlg)
            {
                // OK-and-next runs the same checks and save as OK, then opens a blank new-item
                // dialog.
                super.onNeutral(dlg);
                item.setName(name.getText().toString().trim());
                if (item.getName().isEmpty())
                {
                    Toast.makeText(App.getContext(), R.string.name_storage_is_nessery, Toast.LENGTH_LONG).show();
                    return;
                }
                if ((!newItem && plu.getText().toString().trim().equals(item.getPlu())) || !AppStorage.StorageItemsHandler.isPLUUsed(plu.getText().toString().trim()))
                {
                    item.setPlu(plu.getText().toString().trim());

                    if (ean.getText().toString().trim().length() > 0)
                    {
                        if (newItem || (!newItem && !ean.getText().toString().trim().equals(item.getEan())))
                        {
                            if (AppStorage.StorageItemsHandler.isEANUsed(ean.getText().toString().trim()))
                            {
                                Toast.makeText(App.getContext(), R.string.ean_is_used, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        item.setEan(ean.getText().toString().trim());
                    }
                    // In this path the EAN is written even when the field is blank, so an empty
                    // field clears the item's EAN.
                    item.setEan(ean.getText().toString().trim());
                    BigDecimal min;
                    try
                    {
                        min = new BigDecimal(minAmaunt.getText().toString().trim());
                    } catch (Exception ex)
                    {
                        Toast.makeText(App.getContext(), R.string.error_min_amount, Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.setMinAmount(min);
                    item.setRemindIt(reminder.isChecked());
                    try
                    {
                        item.setUnit(((Unit) unitSpinner.getSelectedItem()).getName());
                    } catch (Exception ex)
                    {
                        Toast.makeText(App.getContext(), R.string.set_unit, Toast.LENGTH_LONG).show();
                        return;
                    }
                    PrefUtils.setStorageReminderEmail(email.getText().toString().trim());

                    item.setIdUnit(((Unit) unitSpinner.getSelectedItem()).getId());
                    item.setIdVat((int) vat.getSelectedItemId());
                    item.setIdStorageGroup((int) groupSpinner.getSelectedItemId());
                    AppStorage.StorageItemsHandler.createOrUpdate(item);
                    try
                    {
                        storageItemsAdapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                        //not in view
                    }
                    try
                    {
                        StoragePrijemkaItemActivity.addItemToReceipt(item);
                    } catch (Exception e)
                    {
                        //not in prijemka
                    }
                    // The next dialog opens before this one is dismissed. It rebinds every static
                    // widget and sets newItem to true, so no later step may read them for this
                    // item.
                    StorageItemsActivity.showItemDialog(act, new StorageItem(), true);
                    dlg.dismiss();
                    dlg.cancel();
                }
                else
                {
                    Toast.makeText(App.getContext(), R.string.plu_is_used, Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    /**
     * Home and any unlisted menu item go back; export_csv and send_by_email build their output
     * from storage.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.export_csv:
                // The CSV has one header row built from the name, group, unit and amount strings,
                // then one semicolon-separated row per item, for example Milk;Dairy;l;12.5.
                StringBuilder content = new StringBuilder();
                content.append(App.getStr(R.string.name)).append(";").append(App.getStr(R.string.group)).append(";").append(App.getStr(R.string.unit)).append(";").append(App.getStr(R.string.amount)).append("\n");
                List<StorageGroup> groups = AppStorage.StorageGroupsHandler.getAll();
                if (groups != null)
                {
                    for (StorageGroup gr : groups)
                    {
                        // Items are fetched per stored group, so only items returned for an
                        // existing group's id are exported.
                        List<StorageItem> items = AppStorage.StorageItemsHandler.getByGroup(gr.getId());
                        if (items != null)
                        {
                            for (StorageItem it : items)
                            {
                                content.append(it.getName()).append(";").append(gr.getName()).append(";").append(it.getUnit()).append(";").append(it.getAmount().toString()).append("\n");

                            }
                        }
                    }
                }
                logToFileSklady(content.toString(), (StorageItemsActivity) StorageItemsActivity.context, "export_storage");
                return true;
            case R.id.send_by_email:
                // Asks for the address, pre-filled from the stored reminder email. The entered
                // address is used only for this request and is not saved.
                new MaterialDialog.Builder(StorageItemsActivity.context).title(R.string.email).input("", PrefUtils.getStorageReminderEmail(), false, new MaterialDialog.InputCallback()
                {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input)
                    {
                        // Without a connection nothing is marked or sent; only the error_internet
                        // toast appears.
                        if (NetworkingUtils.INSTANCE.isOnline())
                        {
                            List<StorageItem> items = AppStorage.StorageItemsHandler.getAll();
                            List<StorageItem> toNotify = new ArrayList<>();
                            if (items != null)
                            {
                                for (StorageItem it : items)
                                {
                                    // An item qualifies when reminders are on, its amount is at or
                                    // below the minimum and it has not been reminded yet. Example:
                                    // amount 5 with minimum 5 qualifies, amount 6 does not.
                                    // Qualifying items are marked and saved before the request
                                    // goes out, so pressing again will not list them even if
                                    // sending fails.
                                    if (it.getRemindIt() && it.getAmount().compareTo(it.getMinAmount()) <= 0 && !it.isRemined())
                                    {
                                        it.setRemined(true);
                                        AppStorage.StorageItemsHandler.createOrUpdate(it);
                                        toNotify.add(it);
                                    }
                                }
                                // When no item qualifies, no request is made.
                                if (!toNotify.isEmpty())
                                {
                                    // A new manager is made per request; the field keeps it so
                                    // onAPICallRespond can cancel its tasks.
                                    mAPICallManager = new APICallManager();
                                    PostEmailRequest request = new PostEmailRequest("reminder@sender.example", getString(R.string.storage_reminder_email_subject), input.toString(), getString(R.string.storage_reminder_email_subject), getBudy(toNotify));
                                    mAPICallManager.executeTask(request, StorageItemsActivity.this);
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
                return true;
            default:
                onBackPressed();
                return true;
        }
    }

    /**
     * Writes content to a CSV named fileName plus today's date as dd.MM.yyyy in the external
     * storage root, then offers it through a share chooser. The writer appends, so a second export
     * on the same day adds another copy after the first in the same file. If the file cannot be
     * created, the method returns without sharing. An IOException while writing is logged, and
     * sharing is still attempted if the file exists.
     */
    public static void logToFileSklady(final String content, Activity act, String fileName)
    {
        File sd = Environment.getExternalStorageDirectory();

        SimpleDateFormat s = new SimpleDateFormat("dd.MM.yyyy");

        File file = new File(sd.getPath() + "/" + fileName + " " + s.format(new Date()) + ".csv");
        try
        {
            if (!file.exists())
            {
                boolean created = file.createNewFile();
                if (!created)
                {
                    return;
                }
            }
            try (FileWriter writer = new FileWriter(file, true))
            {
                writer.append(content);
                writer.append("\n");
            }
        } catch (IOException e)
        {
            App.log(e);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (file.exists())
        {
            sendIntent.setType("application/txt");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getPath()));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, App.getStr(R.string.storage));
            sendIntent.putExtra(Intent.EXTRA_TEXT, App.getStr(R.string.state_of_storage) + " " + s.format(new Date()));
            act.startActivity(Intent.createChooser(sendIntent, App.getStr(R.string.share)));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.storage_menu, menu);
        return true;
    }

    /**
     * Set only in the send_by_email path and read by onAPICallRespond.
     */
    APICallManager mAPICallManager;

    /**
     * Builds the reminder email body as an HTML table: a header row, then one row per item with
     * name, amount, unit, supplier, average price and the average price scaled by a VAT factor.
     */
    private String getBudy(List<StorageItem> items)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<table style=\"width:100%\">");
        builder.append("<tr>");
        builder.append("<td>").append(App.getStr(R.string.name_title)).append("</td>");
        builder.append("<td>").append(App.getStr(R.string.amount2)).append("</td>");
        builder.append("<td>").append(App.getStr(R.string.unit)).append("</td>");
        builder.append("<td>").append(App.getStr(R.string.supplier)).append("</td>");
        builder.append("<td>").append(App.getStr(R.string.avarage_price_vatless)).append("</td>");
        builder.append("<td>").append(App.getStr(R.string.avarage_price)).append("</td>");
        builder.append("</tr>");
        for (StorageItem item : items)
        {
            builder.append("<tr>");
            builder.append("<td>").append(item.getName()).append("</td>");
            builder.append("<td>").append(item.getAmount()).append("</td>");
            builder.append("<td>").append(item.getUnit()).append("</td>");
            // The supplier cell falls back to the supplier label when the id matches no stored
            // supplier.
            String supp = App.getStr(R.string.supplier);
            Supplier s = AppStorage.SupplierHandler.getById(item.getIdSupplier());
            if (s != null)
            {
                supp = s.getName();
            }
            builder.append("<td>").append(supp).append("</td>");
            builder.append("<td>").append(BillingUtils.convert(item.getAvaragePrice(), false)).append("</td>");

            // Without a VAT record both the factor and the scaled price stay zero, so the last
            // cell shows zero.
            BigDecimal a = BigDecimal.ZERO;
            BigDecimal ac = BigDecimal.ZERO;
            VAT vat = AppStorage.VATHandler.getVAT(item.getIdVat());
            if (vat != null)
            {
                // With coefficient c, the factor is 1/(1-c) to four places, and the average price
                // times the factor is rounded to a whole number. Example: c = 0.2 gives 1/0.8 =
                // 1.2500, so an average of 100 becomes 125.
                a = VAT.calculateCoefficient(vat.getVat());
                a = BigDecimal.ONE.subtract(a);
                a = BigDecimal.ONE.divide(a, 4, BigDecimal.ROUND_HALF_UP);
                ac = item.getAvaragePrice().multiply(a).setScale(0, BigDecimal.ROUND_HALF_UP);
            }
            builder.append("<td>").append(BillingUtils.convert(ac, false)).append("</td>");
            builder.append("</tr>");
        }
        builder.append("</table>");
        return builder.toString();
    }

    /**
     * Any response, whatever its status, cancels all tasks of the manager that sent the email.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response)
    {
        mAPICallManager.cancelAllTasks();
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception ex)
    {

    }
}
