/*
 * Backs an expandable settings list of price-list items, grouped under their groups, in either
 * price-list or discount mode. loadItems rebuilds the group order as main group first, other
 * groups alphabetically, and the best-seller group last, then fills mPriceListMap with the items
 * for each group ID. The view methods read both mTopGroups and mPriceListMap, so they must stay in
 * step. Each checkbox toggle or confirmed delete writes to AppStorage and the caches and then
 * calls the overridden notifyDataSetChanged, which reloads every group from storage before
 * redrawing.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsPriceListActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for expandable list displaying price list or discounts
 */
public class NewPLEAdapter extends BaseExpandableListAdapter {

    /**
     * Context
     */
    private Context mContext;

    /**
     * Group whose name equals the special-price preference string, found once in the constructor;
     * in discount view its children are replaced by every special-price item, and when it is null
     * that replacement is skipped.
     */
    private Group mActiveGroup;

    /**
     * List of items' groups
     */
    private List<Group> mTopGroups;

    /**
     * Best-seller group found by loadItems; its child list is replaced with the stored best
     * sellers rather than the items filed under its ID.
     */
    private Group bestGroup;

    /**
     * Map with items for every group
     */
    private Map<Integer, List<PriceListItem>> mPriceListMap = new ConcurrentHashMap<>();

    /**
     * Layout inflater which provides view for each item
     */
    private LayoutInflater mLayoutInflater;

    /**
     * Mode determines which list of items is displayed (price list / discounts).
     */
    private Mode mMode;
    /**
     * Set only by the activity constructor; the expand button in group rows uses it to expand or
     * collapse groups.
     */
    private ExpandableListView mListView;

    /**
     * The caller's groups list is kept and changed in place: the main group is inserted, then
     * loadItems clears and refills it.
     */
    public NewPLEAdapter(Context context, List<Group> groups, Mode mode) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first group whose name matches is kept; if none matches, mActiveGroup stays null.
        for (Group topGroup : groups) {
            if(topGroup.getName().equals(App.getStr(R.string.preferences_item_special_price))){
                mActiveGroup = topGroup;
                break;
            }
        }
        // The main group with ID -1 is added here, and loadItems keeps one main group, so if the
        // caller's list already had one, the extra copy is dropped.
        mTopGroups = groups;
        //Always insert main group with ID -1
        mTopGroups.add(0, new Group.Builder().active(true)
                .name(context.getString(R.string.group_main))
                .groupID(-1).appType(PrefUtils.getAppType()).build());

        mMode = mode;

        // mMode must already be set, because loadItems uses it to decide whether to collect
        // special-price items.
        loadItems();
    }

    /**
     * Activity variant that also takes the expandable list view, so the expand buttons in group
     * rows can work.
     */
    public NewPLEAdapter(SettingsPriceListActivity activity, List<Group> groups, Mode mode) {
        this((Context)activity, groups, mode);
        // This is the same list the delegated constructor stored and refilled, so the reassignment
        // leaves the order built by loadItems in place.
        mTopGroups = groups;
        mListView = activity.getExpandableListView();
    }

    /**
     * Used on every refresh: the groups come fresh from storage for the current app type,
     * replacing whatever list the adapter was built with.
     */
    private void loadItemsAll() {
        // The main group is usually not in this list, so loadItems creates it again.
        mTopGroups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        loadItems();
    }

    /**
     * Sorts mTopGroups into display order and builds a child list for each group ID; mTopGroups
     * must be set before the call.
     */
    private void loadItems() {
        List<Group> groups = new ArrayList<>();

        Group main = null;
        Group bestsellers = null;
        // With several best-seller groups the last one wins, and the others drop out of the list.
        for (Group grp : mTopGroups) {
            if (grp.ismBestSellerGroup()) {
                bestGroup = grp;
                bestsellers = grp;
            }
            else if(grp.getGroupID() == -1)
                main = grp;
            else {
                groups.add(grp);
            }
        }
        // The list is cleared and refilled in place so callers holding the same reference see the
        // new order.
        mTopGroups.clear();
        // A main group is always present at position 0, built here when none was in the list.
        Group mainGroup = main != null ? main : new Group.Builder().active(true)
                .name(App.getContext().getResources().getString(R.string.group_main))
                .groupID(-1).appType(PrefUtils.getAppType()).build();
        mTopGroups.add(mainGroup);
        // Order is case-insensitive by name, so "apples" and "Bananas" sort as apples, Bananas.
        Collections.sort(groups, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Group group1 = (Group) o1;
                Group group2 = (Group) o2;
                return group1.getName().compareToIgnoreCase(group2.getName());
            }
        });
        // Resulting order: main, sorted groups, then best sellers.
        mTopGroups.addAll(groups);
        // The best-seller group goes last, after the sorted groups.
        if(bestsellers != null){
            mTopGroups.add(bestsellers);
        }

        // Each group gets an empty list first, so a group with no items still has a key and
        // reports zero children.
        for(Group grp : mTopGroups) {
            mPriceListMap.put(grp.getGroupID(), new ArrayList<PriceListItem>());
        }

        // Collects every special-price item across all groups, used only in discount view.
        List<PriceListItem> itemsForList = new ArrayList<>();
        //Create group pricelist map
        for (PriceListItem item : AppStorage.PriceListItemHandler.getAllItems(0)) {
            // Each loaded item is also put into AppCache, so the cache is refreshed along with the
            // adapter.
            AppCache.PriceListItemHandler.addItem(item);
            List<PriceListItem> map = mPriceListMap.get(item.getGroupID());
            // Items whose group ID has no key in the map are not listed.
            if (map != null) {
                // A special-price item is also added to its own group below, so in discount view
                // it appears twice: in its group and in the active group.
                if(item.isSpecialPriceOn() && mMode == Mode.DISCOUNT_VIEW){
                    itemsForList.add(item);
                }

                map.add(item);
                mPriceListMap.put(item.getGroupID(), map);
            }
        }

        // Replaces the items filed under the best-seller group ID with the list returned by
        // storage.
        if(bestGroup != null){
            List<PriceListItem> bestSellers =  AppStorage.PriceListItemHandler.getBestSellers();
            mPriceListMap.put(bestGroup.getGroupID(), bestSellers);
        }



            // Skipped when mActiveGroup was not found in the constructor.
            if(mMode == Mode.DISCOUNT_VIEW && mActiveGroup != null) {
            // Overwrites whatever the active group held, so in discount view it shows only
            // special-price items.
            mPriceListMap.put(mActiveGroup.getGroupID(), itemsForList);
            }

    }

    @Override
    public int getGroupCount() {
        // Counts the group IDs that are keys in the map; keys are added on each load and not
        // removed.
        return mPriceListMap == null ? 0 : mPriceListMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are looked up by the group's ID, not by its position, so the map must hold a
        // list for every group in mTopGroups.
        return mPriceListMap.get(mTopGroups.get(groupPosition).getGroupID()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTopGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPriceListMap.get(mTopGroups.get(groupPosition).getGroupID()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs come from the stored group and item IDs, which is what makes the
        // stable IDs below hold.
        return ((Group) getGroup(groupPosition)).getGroupID();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ((PriceListItem) getChild(groupPosition, childPosition)).getId();
    }

    @Override
    public boolean hasStableIds() {
        // The list view may rely on these IDs to keep expanded state across refreshes.
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            // A recycled view is reused without inflating; the views below are looked up through
            // ViewHolder each time.
            v = mLayoutInflater.inflate(R.layout.list_item_group_items, parent, false);
        }

        final Group group = (Group) getGroup(groupPosition);
        final ImageButton btnExpand = (ImageButton) ViewHolder.get(v, R.id.img_btn_expand);
        // Groups with no children get an invisible button, which keeps the row layout the same
        // width.
        if (getChildrenCount(groupPosition) > 0) {
            btnExpand.setVisibility(View.VISIBLE);
            if (isExpanded) {
                btnExpand.setImageResource(R.drawable.ic_navigation_expand_less);
            } else {
                btnExpand.setImageResource(R.drawable.ic_navigation_expand_more);
            }
            //Set button click listener
            btnExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the isExpanded captured when the row was bound. Any
                    // exception, including the one raised when mListView is unset, is caught and
                    // ignored.
                    try {
                        if(isExpanded){
                            mListView.collapseGroup(groupPosition);
                        }
                        else{
                            mListView.expandGroup(groupPosition);
                        }

                    }catch(Exception e){}
                }
            });
        } else {
            btnExpand.setVisibility(View.INVISIBLE);
        }
        //Set group name
        ((TextView) ViewHolder.get(v, R.id.groupName)).setText(group.getName());
        View deleteButton = ViewHolder.get(v, R.id.btn_delete);
        // Group rows never offer deletion here; the button is always hidden.
        deleteButton.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.items_list_new_item, parent, false);
        }
        Group group = (Group) getGroup(groupPosition);
        final PriceListItem item = (PriceListItem) getChild(groupPosition, childPosition);
        // Looked up on every bind; a null result only removes the VAT part from the description.
        final VAT vat = AppStorage.VATHandler.getVAT(item.getVatID());

        CheckBox itemActive = (CheckBox) ViewHolder.get(v, R.id.checkbox_item_pli);
        // Detach the listener of a recycled view before showing this item's state
        itemActive.setOnCheckedChangeListener(null);
        itemActive.setChecked(item.isActive());
        itemActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is stored on the item before any save, and the screen button and
                // storage copies below read it from there.
                item.setActive(isChecked);

                // Screen lookup uses the item's screen ID in the MyCache layer.
                ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(item.getScreenID());
                // The button updates below run only when the item's screen is found in MyCache.
                // Otherwise only the item is saved.
                if(screen != null){
                    // Collects the properties of every button on the screen, changed or not,
                    // because the screen is rewritten from this list.
                    List<PexesoButtonProperties> propertiesList = new ArrayList<>();
                    boolean exists = false;
                    for(PexesoButton b : screen.getButtonList()){
                        // A button matches when it describes this item's ID and is of the item
                        // visual type.
                        if(b.getStyle().getDescribingPropertyId() == item.getId() && b.getStyle().getButtonVisualType() == PexesoButtonProperties.ITEM){

                            exists = true;

                            // This blank text is overwritten with the converted price a few lines
                            // below.
                            if(item.isPriceOnDemand()){
                                b.getStyle().setRelativeText("");
                            }


                            b.getStyle().setVisible(item.isActive());
                            b.getStyle().setDescription("");
                            b.getStyle().setmOnlyInDays(item.ismOnlyInDays());
                            b.getStyle().setmDny(item.getmDny());
                            b.getStyle().setmTimeFrom(item.getmTimeFrom());
                            b.getStyle().setmTimeTo(item.getmTimeTo());
                            b.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
                            // Prices are negated for the account action: a price of 50 gives
                            // -50.0, and with no special price the special value falls back to the
                            // price, giving -50.0 too.
                            Action action = ActionFactory.Account.setPrice(item.getId(),
                                    item.getPrice().doubleValue() * -1.0, item.isSpecialPriceOn(),
                                    (item.getSpecialPrice() == null ? item.getPrice() : item.getSpecialPrice()).doubleValue() * -1.0, item.getVatID(), item.getVat());
                            b.getStyle().setAction(action);
                            b.getStyle().setRelativeText(BillingUtils.convert(item.getPrice()));
                            b.getStyle().setText(item.getNameOnScreen());
                            b.getStyle().setDescribingPropertyId(item.getId());
                            // Links the item to the matching button's properties, so the link is
                            // saved with the item below.
                            item.setButtonPropertiesId(b.getStyle().getId());
                        }

                        // Properties of buttons that do not match are kept unchanged.
                        propertiesList.add(b.getStyle());
                    }



                    // No button on the screen shows this item, so properties are looked up in
                    // storage in three ways, or new ones are made.
                    if(!exists){


                        // The first lookup is by item ID and item visual type. A hit is added to
                        // the screen but not written back.
                        PexesoButtonProperties oldProperties = AppStorage.ScreenConfigHandler.getButtonPropertiesByBillId(item.getId(),
                                PexesoButtonProperties.ITEM);
                        if(oldProperties != null){
                            propertiesList.add(oldProperties);
                        }

                        else{
                            // The second lookup uses the properties ID stored on the item, and a
                            // hit is written back to storage.
                            PexesoButtonProperties nwProperties = AppStorage.ScreenConfigHandler.getButtonProperties(item.getButtonPropertiesId());
                            if(nwProperties != null){
                                propertiesList.add(nwProperties);
                                AppStorage.ScreenConfigHandler.updateButtonProperties(nwProperties);
                            }else{
                                PexesoButtonProperties properties = null;
                                try{
                                    // The last lookup is by the item's on-screen name, and the
                                    // last entry of the result is used.
                                    List<PexesoButtonProperties> properties2 = AppStorage.ScreenConfigHandler.getButtonPropertiByName(item.getNameOnScreen(),
            6
            );
                                    // An empty result makes this index -1 and throws, which sends
                                    // control to the branch that creates a new button.
                                    properties = properties2.get(properties2.size()-1);
                                }catch(Exception e){
                                    // New buttons get a random small or normal size.
                                    Random r = new Random();
                                    boolean mSmall = r.nextBoolean();
                                    // Names on the bill longer than 12 characters always get the
                                    // normal size, so a 13-character name is never small.
                                    if(item.getNameOnBill().length() > 12){
                                        mSmall = false;
                                    }
                                    ColorPalette color;
                                    try{
                                        // The color comes from the item's group color; if that
                                        // throws, a fully random color is used.
                                        color = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                                    }catch (Exception ex){
                                        color = ColorPalette.randomColor();
                                    }
                                    PexesoButton btn = PexesoButtonFactory.newItemButton(
                                            App.getContext(),
                                            color,
                                            -1,
                                            Coordinator.AUTO_COORDS,
                                            mSmall ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal(),
                                            item);
                                    btn.getStyle().setDescribingPropertyId(item.getId());
                                    // The new properties are created in storage before their ID is
                                    // stored on the item and the item is updated in AppCache.
                                    AppStorage.ScreenConfigHandler.createButtonProperties(btn.getStyle());
                                    item.setButtonPropertiesId(btn.getStyle().getId());
                                    AppCache.PriceListItemHandler.update(item);

                                    properties = btn.getStyle();
                                }
                                // Properties found or created here are added to the screen and
                                // also written back through updateButtonProperties.
                                if(properties != null){
                                    propertiesList.add(properties);
                                    AppStorage.ScreenConfigHandler.updateButtonProperties(properties);
                                }
                            }
                        }
                    }



                    // The item is saved to storage and to AppCache in both branches, so the
                    // checkbox state survives a reload.
                    AppStorage.PriceListItemHandler.update(item);
                    AppCache.PriceListItemHandler.update(item);

                    // The cached screen is replaced with the collected properties, then bestReload
                    // runs and the list reloads from storage.
                    MyCache.ScreenConfigHandler.updateScreenn(item.getScreenID(),  propertiesList);
                    MyCache.ScreenConfigHandler.bestReload();
                    notifyDataSetChanged();
                }
                else{
                    // Without a cached screen, only the item is saved, and the list is refreshed.
                    AppStorage.PriceListItemHandler.update(item);
                    AppCache.PriceListItemHandler.update(item);
                    notifyDataSetChanged();
                }
            }
        });

        // Rows in the best-seller group have no checkbox, while every other row shows it again;
        // both branches are needed because row views are recycled.
        if(group.ismBestSellerGroup()){
            itemActive.setVisibility(View.GONE);
        }
        else{
            itemActive.setVisibility(View.VISIBLE);
        }



        TextView itemDescription = (TextView) ViewHolder.get(v, R.id.edit_item_details_bill);
        TextView itemName = (TextView) ViewHolder.get(v, R.id.edit_item_name_bill);
        StringBuilder builder = new StringBuilder();
        // The description is built as comma-separated parts and can end with a trailing ", ".
        builder.append(App.getStr(R.string.price));
        if (item.isPriceOnDemand()) {
            builder.append(App.getStr(R.string.depend));
        } else {
            builder.append(BillingUtils.convert(item.getPrice()));
        }

        builder.append(", ");
        // VAT percent is shown only when a VAT record was found and the VAT-payer preference is
        // on.
        if(vat != null && PrefUtils.getVatPayer()) {
            builder.append(App.getStr(R.string.vat));
            builder.append(": ");
            builder.append(BillingUtils.convertPercent(vat.getVat()));
            builder.append(", ");
        }
        if (item.isSpecialPriceOn()) {
            builder.append(App.getStr(R.string.special_price));
            builder.append(": ");
            // The special price is appended as is, not through BillingUtils.convert like the
            // regular price.
            builder.append(item.getSpecialPrice());
            builder.append(", ");
        }

        // Exactly one of the two discount texts is always added.
        if (item.isDiscountable()) {
            builder.append(App.getStr(R.string.discountable));
        } else {
            builder.append(App.getStr(R.string.not_discaoutable));
        }

        builder.append(", ");
        if(item.ismDependPrice()){
            builder.append(App.getStr(R.string.depend_of_amount));
            builder.append(", ");
        }

        if(item.ismOnlyInDays()){
            builder.append(App.getStr(R.string.not_show_permanently));
            builder.append(", ");
        }


        // The joined description goes to the details line, while the name line shows the name on
        // the bill with the converted price in brackets.
        itemDescription.setText(builder.toString());
        itemName.setText(item.getNameOnBill() + " (" + BillingUtils.convert(item.getPrice()) + ")");

        //Delete item from list
        View deleteButton = ViewHolder.get(v, R.id.btn_delete);
        //Delete button is used in price list view only, it is hidden in discounts view
        switch (mMode) {
            // In discount view the button takes no space, and its listener from a recycled row is
            // left as it was.
            case DISCOUNT_VIEW:
                deleteButton.setVisibility(View.GONE);
                break;
            case PRICE_LIST_ITEM_VIEW:
                // Without edit permission the button is hidden, and a no-op listener replaces any
                // listener from a recycled row.
                if(!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
                    deleteButton.setVisibility(View.INVISIBLE);
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Do nothing! User don't have permission to delete item.
                        }
                    });
                }else {
                    // With permission, a click shows a toast in storage mode and otherwise asks
                    // for confirmation before deleting.
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Listen for clicks on delete item button
                            if (PrefUtils.isStorage()) {
                                //If the app uses storage inform user he can not delete the item.
                                Toast.makeText(App.getContext(), R.string.preferences_pricelist_item_when_storage, Toast.LENGTH_LONG).show();
                            }
                            else {
                                //Otherwise show dialog with delete confirmation

                                showDeleteItemDialog(item);


                            }
                        }
                    });
                }
                    // Runs for every user. Only users with permission 2 get the button made
                    // VISIBLE at the else branch.
                    if(group.ismBestSellerGroup() && item.isMbestSellers()){
                        // Best-seller items in the best-seller group can't be deleted from this
                        // row, even with permission.
                        deleteButton.setVisibility(View.INVISIBLE);
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Do nothing! Best seller items are not deleted here.
                            }
                        });
                    }
                    else if(User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)){
                        // Visibility must be set here, because a recycled row may have been hidden
                        // before.
                        deleteButton.setVisibility(View.VISIBLE);

                    }

                break;
            default:
                // Any mode other than the two list views throws when a child row is bound.
                throw new IllegalStateException("Unhandled view type");
        }


        // This check runs after the switch in both modes, so in discount view it turns such rows
        // from GONE to INVISIBLE.
        if (group.ismBestSellerGroup() && item.isMbestSellers()) {
            deleteButton.setVisibility(View.INVISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Do nothing! Best seller items are not deleted here.
                }
            });
        }


        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds an indented one-line label: eight spaces, the name on the bill, then the price in
     * brackets.
     */
    private String formatItem(PriceListItem item) {
        StringBuilder builder = new StringBuilder();
        builder.append("        ");
        builder.append(item.getNameOnBill());
        builder.append(" ");
        // Items with price on demand get no bracketed part.
        if (!item.isPriceOnDemand()) {
            builder.append("(");
            switch (mMode) {
                case PRICE_LIST_ITEM_VIEW:
                    builder.append(BillingUtils.convert(item.getPrice()));
                    break;
                case DISCOUNT_VIEW:
                    // In discount view the special price is shown as a percent; an item named
                    // Coffee whose special price prints as 10 gives "        Coffee (10%)".
                    builder.append(item.getSpecialPrice().toString());
                    builder.append("%");
                    break;
            }
            builder.append(")");
        }

        return builder.toString();
    }

    @Override
    public void notifyDataSetChanged() {

        // Reloading comes before notifying, so the list view reads the new groups and items from
        // storage when it redraws.
        loadItemsAll();
        super.notifyDataSetChanged();
    }

    /**
     * Show dialog for confirmation of delete item operation.
     */
    private void showDeleteItemDialog(final PriceListItem item) {
        // Built from mContext, so the adapter's context must be able to show dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The question text is followed by the item's name on the bill and a question mark.
        builder.setMessage(mContext.getString(R.string.settings_delete_question) + " " + item.getNameOnBill() + "?")
                .setPositiveButton(mContext.getString(R.string.delete_short), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Delete the item
                        if(PrefUtils.newCache()) {
                            //Remove button from screen config
                            int id = item.getGroupID() + 20000;
                            // In new-cache mode the screen ID is the group ID plus 20000, so group
                            // 5 maps to screen 20005.
                            ScreenEntity screenEntity = MyCache.ScreenConfigHandler.getScreenn(id);
                            if(screenEntity != null) {
                                List<PexesoButton> buttons = new ArrayList<PexesoButton>();
                                // The screen is rebuilt from every button that does not describe
                                // the deleted item.
                                for (PexesoButton b : screenEntity.getButtonList()) {
                                    // A button that throws while being checked or copied is left
                                    // off the rebuilt screen.
                                    try {
                                        if (b.getStyle().getDescribingPropertyId() != item.getId()) {
                                            buttons.add(new PexesoButton(App.getContext(), b.getStyle()));
                                        }
                                    }catch (Exception e){

                                    }
                                }

                                // The screen update is asynchronous and runs before the item is
                                // deleted from storage.
                                MyCache.ScreenConfigHandler.updateScreenAsync(id, (Collection) buttons);

                            }

                            // Deletes the item, runs bestReload2, then reloads the whole list from
                            // storage.
                            AppStorage.PriceListItemHandler.delete(item);
                            MyCache.ScreenConfigHandler.bestReload2();
                            notifyDataSetChanged();
                        }
                        else {
                            //Remove button from screen config
                            int screenID = PexesoScreenConfig.getScreenId(item);
                            // Other mode: the screen ID comes from the item through
                            // PexesoScreenConfig, and the screen is read from storage.
                            PexesoScreenConfig screenConfig = AppStorage.ScreenConfigHandler.getScreen(screenID);
                            if (screenConfig != null) {
                                List<PexesoButton> buttonList = new ArrayList<>();
                                PexesoButtonProperties property1 = null;
                                // Splits the screen's properties: the one whose action holds this
                                // item's ID is kept for deletion, and all others become buttons.
                                for (PexesoButtonProperties property : screenConfig.getPropertiesNonPersistent()) {
                                    // If several properties match, the last one is the one
                                    // deleted.
                                    if (property.getAction().getInt("item_id") == item.getId()) {
                                        property1 = property;
                                        continue;
                                    }
                                    buttonList.add(new PexesoButton(App.getContext(), property));
                                }
                                // The matched properties are deleted from storage first, then the
                                // remaining buttons are written to the AppCache screen, and that
                                // screen is dropped from AppCache.
                                AppStorage.ScreenConfigHandler.deleteButtonProperties(property1);
                                AppCache.ScreenConfigHandler.updateScreenAsync(screenID, (Collection) buttonList);
                                AppCache.ScreenConfigHandler.dropScreen(screenID);
                            }

                            // The item is deleted whether or not a screen was found, then the list
                            // is reloaded.
                            AppStorage.PriceListItemHandler.delete(item);
                            notifyDataSetChanged();
                        }
                    }
                });
        // Cancel only closes the dialog, so nothing is changed.
        builder.setNegativeButton(mContext.getString(R.string.settings_delete_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //Ignore
                    }
                });
        builder.create().show();
    }

}
