package cz.fenviren.ecoparkingcz.core.database.entity.style;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ORMLite table row for one screen of buttons (the bills of a section, the items of a group, ...).
 * The buttons point at their screen through PexesoButtonProperties.mConfig; the screen keeps them
 * as a lazy foreign collection and, for the code that edits a screen, as a plain list that is not
 * stored. Screen ids follow fixed offsets: section id + 10000 for bills, group id + 20000 for the
 * contents of a group (19999 for the top-level groups).
 */
@DatabaseTable
public class PexesoScreenConfig extends DBTable implements Serializable {

    /**
     * Screen of a group is the group id plus this offset.
     */
    public static final int GROUP_SCREEN_OFFSET = 20000;

    /**
     * The screen ids are chosen by the app, so an explicit id is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int mId;

    @DatabaseField
    private String mScreenName;

    /**
     * Buttons stored with this screen. Filled by ORMLite only on a screen read from the database;
     * transient because the collection cannot be written to a file.
     */
    @ForeignCollectionField(eager = false)
    private transient ForeignCollection<PexesoButtonProperties> mProperties;

    /**
     * Working copy of the buttons that screens change and then save; not a column.
     */
    private List<PexesoButtonProperties> mPropertiesNonPersistent;

    public PexesoScreenConfig() {
    }

    /**
     * Screen holding the buttons of the items and subgroups of the given group, -1 for the top
     * level: group 7 gives 20007, the top level 19999.
     */
    public static int getScreenId(int groupId) {
        return groupId + GROUP_SCREEN_OFFSET;
    }

    /**
     * Screen on which the item's button sits, that of its group.
     */
    public static int getScreenId(PriceListItem item) {
        return getScreenId(item.getGroupID());
    }

    /**
     * Screen showing the contents of the group; a null group is the top level.
     */
    public static int getScreenIdByGroup(Group group) {
        return group == null ? getScreenId(Group.DEFAULT_SUPERGROUP_ID) : getScreenId(group.getGroupID());
    }

    /**
     * Screen on which the group's own button sits, that of its super group.
     */
    public static int getScreenIdBySuperGroup(Group group) {
        return getScreenId(group.getSuperGroupID());
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setScreenName(String screenName) {
        this.mScreenName = screenName;
    }

    /**
     * The stored buttons when the screen was read from the database, otherwise the working list.
     */
    public Collection<PexesoButtonProperties> getProperties() {
        if (mProperties != null) {
            return mProperties;
        }
        return getPropertiesNonPersistent();
    }

    /**
     * Returns the live working list. On first use it is filled from the stored buttons, each
     * restored (coordinates and action) from its columns.
     */
    public List<PexesoButtonProperties> getPropertiesNonPersistent() {
        if (mPropertiesNonPersistent == null) {
            mPropertiesNonPersistent = new ArrayList<>();
            if (mProperties != null) {
                for (PexesoButtonProperties props : mProperties) {
                    props.onRestore();
                    mPropertiesNonPersistent.add(props);
                }
            }
        }
        return mPropertiesNonPersistent;
    }

    public void setButtonsNonPersistent(List<PexesoButtonProperties> buttons) {
        this.mPropertiesNonPersistent = buttons;
    }

    /**
     * Takes the button off the working list only; the stored row is deleted by the caller.
     */
    public void removeButton(PexesoButtonProperties button) {
        getPropertiesNonPersistent().remove(button);
    }
}
