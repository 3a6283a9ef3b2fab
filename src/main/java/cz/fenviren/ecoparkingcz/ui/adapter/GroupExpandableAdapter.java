/*
 * Backs the expandable list on the group settings screen. loadGroups reads the top groups from
 * AppStorage, sorts them by name ignoring case, moves the best-seller group to the end, and maps
 * each group id to its list of subgroups. All the view methods read only these two structures.
 * Group rows show an expand button when they have subgroups, and a delete button when the user has
 * the edit permission, though the best-seller group never gets one. Deleting asks for confirmation
 * and refuses a group that still has subgroups or price list items. Otherwise it removes the
 * group's button from its screen layout and deletes the group. Either way it reloads through
 * notifyDataSetChanged, which is overridden to rebuild the model before redrawing.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.GroupSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.utils.ViewHolder;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for Groups Expandable list In Groups List
 */
public class GroupExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Activity context used for inflating rows, reading strings and showing dialogs and toasts.
     */
    private Context mContext;

    /**
     * List of Top Groups
     */
    private List<Group> mTopGroups;

    /**
     * Map of lists containing SubGroups, keyed by parent TopGroup Id
     */
    private Map<Integer, List<Group>> mSubGroups;

    /**
     * Inflater for getView method from BaseExpandableAdapter
     */
    private LayoutInflater mInflater;

    /**
     * View reference for collapsing and expanding rows
     */
    private ExpandableListView mListView;

    /**
     * The fragment must already have its activity and expandable list view, because both are read
     * here and the model is built at once.
     */
    public GroupExpandableAdapter(GroupSettingsFragment fragment) {
        mContext = fragment.getActivity();
        mListView = fragment.getExpandableListView();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadGroups();
    }

    /**
     * Generate data model
     */
    private void loadGroups() {
        // Both structures are replaced on each call, so a reload drops deleted groups. If storage
        // returns null they stay empty and getGroupCount reports 0.
        mTopGroups = new ArrayList<>();
        mSubGroups = new HashMap<>();

        final List<Group> groupList = AppStorage.GroupHandler.getTopGroups();
        final List<Group> tmpTopGroups = new ArrayList<>();
        Group bsGroup = null;
        if (groupList == null) {
            return;
        }
        // The best-seller group is set aside rather than sorted; if several are flagged, only the
        // last one found is kept.
        for (Group group : groupList) {
            if (group.ismBestSellerGroup()) {
                bsGroup = group;
            } else {
                tmpTopGroups.add(group);
            }
        }

        mTopGroups.clear();
        // Names are ordered ignoring case, for example "beer", "Coffee", "wine". The best-seller
        // group is added after the sort, so it always comes last.
        Collections.sort(tmpTopGroups, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Group entity1 = (Group) o1;
                Group entity2 = (Group) o2;
                return entity1.getName().compareToIgnoreCase(entity2.getName());
            }
        });
        mTopGroups.addAll(tmpTopGroups);
        if (bsGroup != null) {
            mTopGroups.add(bsGroup);
        }

        if (groupList == null) {
            return;
        }
        List<Group> ls;
        // Subgroups are fetched for each group in groupList. A null result is stored as an empty
        // list, so getChildrenCount and getChild can call size() and get() on the map entry
        // without a null check.
        for (Group group : groupList) {
            ls = AppStorage.GroupHandler.getSubGroups2(group.getGroupID());
            if (ls != null) {
                mSubGroups.put(group.getGroupID(), ls);
            } else {
                mSubGroups.put(group.getGroupID(), new ArrayList<Group>());
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mTopGroups == null ? 0 : mTopGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Depends on loadGroups having stored an entry for the id of each top group.
        return mSubGroups.get(mTopGroups.get(groupPosition).getGroupID()).size();
    }

    @Override
    public Group getGroup(int groupPosition) {
        return mTopGroups == null ? null : mTopGroups.get(groupPosition);
    }

    @Override
    public Group getChild(int groupPosition, int childPosition) {
        Group group = null;
        if (mSubGroups != null && mTopGroups != null) {
            group = mSubGroups.get(mTopGroups.get(groupPosition).getGroupID()).get(childPosition);
        }
        return group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the storage group ids, and hasStableIds declares them stable across reloads.
        return mTopGroups == null ? 0 : mTopGroups.get(groupPosition).getGroupID();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        Group group = null;
        if (mSubGroups != null && mTopGroups != null) {
            group = mSubGroups.get(mTopGroups.get(groupPosition).getGroupID()).get(childPosition);
        }
        // Returns 0 when no model has been built.
        return group == null ? 0 : group.getGroupID();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.groups_list_item, parent, false);
        }

        final Group group = getGroup(groupPosition);

        TextView groupNameTv = ViewHolder.get(convertView, R.id.groupName);
        // A group whose isTopGroup is false gets its name indented by three spaces.
        groupNameTv.setText(group.isTopGroup() ? group.getName() : "   " + group.getName());

        final ImageButton expandImgButton = ViewHolder.get(convertView, R.id.img_btn_expand);
        // The button appears only when the group has subgroups. Otherwise INVISIBLE still reserves
        // the button's space in the row.
        if (getChildrenCount(groupPosition) > 0) {
            expandImgButton.setVisibility(View.VISIBLE);
            if (isExpanded) {
                expandImgButton.setImageResource(R.drawable.ic_navigation_expand_less);
            } else {
                expandImgButton.setImageResource(R.drawable.ic_navigation_expand_more);
            }
            // The listener toggles according to the isExpanded value captured when the row was
            // bound; it is set again on each bind because convertView may be a recycled row.
            expandImgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isExpanded) {
                        mListView.collapseGroup(groupPosition);
                    } else {
                        mListView.expandGroup(groupPosition);
                    }
                }
            });
        } else {
            expandImgButton.setVisibility(View.INVISIBLE);
        }


        final ImageButton groupDeleteButton = ViewHolder.get(convertView, R.id.groupDelete);
        // Hidden when the user lacks the edit permission, and always hidden for the best-seller
        // group.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT) || group.ismBestSellerGroup()) {
            groupDeleteButton.setVisibility(View.GONE);
        } else {
            groupDeleteButton.setVisibility(View.VISIBLE);
            // The listener is replaced on every bind, so a recycled row deletes the group it
            // currently shows.
            groupDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteGroupDialog(group);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.groups_list_item, parent, false);
        }

        final Group group = getChild(groupPosition, childPosition);

        TextView groupNameTv = ViewHolder.get(convertView, R.id.groupName);
        groupNameTv.setText(group.isTopGroup() ? group.getName() : "   " + group.getName());

        final ImageButton childDeleteButton = ViewHolder.get(convertView, R.id.groupDelete);
        // Child rows check only the permission, because the best-seller exclusion applies to group
        // rows.
        if (!User.hasPermission(User.PERM_PRICE_LIST_AND_GROUP_EDIT)) {
            childDeleteButton.setVisibility(View.GONE);
        } else {
            childDeleteButton.setVisibility(View.VISIBLE);
            childDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteGroupDialog(group);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shows dialog for delete
     *
     * @param groupToDelete group to delete
     */
    private void showDeleteGroupDialog(final Group groupToDelete) {
        // The title is the question string, a space, the group name and "?".
        new MaterialDialog.Builder(mContext)
                .title(mContext.getString(R.string.settings_delete_group_question) + " "
                        + groupToDelete.getName() + "?")
                .content(mContext.getString(R.string.settings_group_delete_warning))
                .positiveText(mContext.getString(R.string.delete_short))
                .negativeText(mContext.getString(R.string.settings_delete_cancel))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // A group can be deleted only when it has no subgroups and no price list
                        // items; a null result from either lookup counts as none.
                        boolean canDelete = true;

                        final List<Group> groups = AppStorage.GroupHandler.getSubGroups(groupToDelete);
                        if (groups != null && groups.size() != 0) {
                            canDelete = false;
                        }

                        final List<PriceListItem> items = AppStorage.PriceListItemHandler.getByGroup(groupToDelete);
                        if (items != null && items.size() != 0) {
                            canDelete = false;
                        }

                        if (canDelete) {
                            // Before the group is deleted, the button pointing at it is removed
                            // from its parent's screen. PrefUtils.newCache picks between the
                            // MyCache screen and the stored PexesoScreenConfig.
                            if (PrefUtils.newCache()) {
                                // Example: super group 7 gives screen id 20007.
                                final int screenId = groupToDelete.getSuperGroupID() + 20000;
                                final ScreenEntity entity = MyCache.ScreenConfigHandler.getScreenn(screenId);

                                if (entity != null) {
                                    final List<PexesoButton> buttonList = new ArrayList<>();
                                    PexesoButtonProperties properties1 = null;
                                    // Each button's action "category_id" is compared with the
                                    // group id. If reading it as an int throws, it is compared as
                                    // a string instead, for example "12" against group 12. Buttons
                                    // that do not match are kept, and the properties of the match
                                    // are deleted from storage.
                                    for (PexesoButton button : entity.getButtonList()) {
                                        try {
                                            if (button.getStyle().getAction().getInt("category_id") == groupToDelete.getGroupID()) {
                                                properties1 = button.getStyle();
                                            } else {
                                                buttonList.add(button);
                                            }
                                        } catch (Exception e) {
                                            if (button.getStyle().getAction().getString("category_id").equals("" + groupToDelete.getGroupID())) {
                                                properties1 = button.getStyle();
                                            } else {
                                                buttonList.add(button);
                                            }
                                        }
                                    }
                                    AppStorage.ScreenConfigHandler.deleteButtonProperties(properties1);
                                    // The screen is rewritten asynchronously with only the
                                    // remaining buttons.
                                    MyCache.ScreenConfigHandler.updateScreenAsync(screenId, (Collection) buttonList);
                                }
                            } else {
                                final int screenId = PexesoScreenConfig.getScreenIdBySuperGroup(groupToDelete);
                                final PexesoScreenConfig entity = AppStorage.ScreenConfigHandler.getScreen(screenId);

                                if (entity != null) {
                                    final List<PexesoButton> buttonList = new ArrayList<>();
                                    PexesoButtonProperties properties = null;
                                    // The stored layout keeps properties rather than buttons, so
                                    // each kept entry is rebuilt as a PexesoButton on the
                                    // application context.
                                    for (PexesoButtonProperties entity1 : entity.getPropertiesNonPersistent()) {
                                        if (entity1.getAction().getInt("category_id") == groupToDelete.getGroupID()) {
                                            properties = entity1;
                                        } else {
                                            buttonList.add(new PexesoButton(App.getContext(), entity1));
                                        }
                                    }

                                    AppStorage.ScreenConfigHandler.deleteButtonProperties(properties);
                                    AppCache.ScreenConfigHandler.updateScreenAsync(screenId, (Collection) buttonList);
                                    // After the update is queued, the screen is also dropped from
                                    // AppCache.
                                    AppCache.ScreenConfigHandler.dropScreen(screenId);
                                }
                            }
                            // Reached whether or not a screen entity was found, so the group is
                            // deleted even when it has no button.
                            AppStorage.GroupHandler.deleteGroup(groupToDelete);
                        } else {
                            // When deletion is refused, a long toast explains why and storage is
                            // left untouched.
                            Toast.makeText(mContext, R.string.error_cannot_delete_group, Toast.LENGTH_LONG).show();
                        }
                        // Runs in both branches, so the model is reloaded from storage and the
                        // list redrawn even after a refusal.
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Public interface for data model generation.
     * This method should be call every time, when are data
     * inserted to the database, because of display on List View
     */
    @Override
    public void notifyDataSetChanged() {
        // The reload must come before the super call, so that the list view reads the new model
        // when it redraws.
        loadGroups();
        super.notifyDataSetChanged();
    }
}
