/*
 * Abstract base for entities that share three ORMLite columns: app type, button properties id and
 * a deleted flag. The column names are public constants so that queries elsewhere can refer to
 * these columns by the same strings.
 */
package cz.fenviren.ecoparkingcz.core.database.entity;

import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

public abstract class DBTable {
    public static final String DELETED = "deleted";
    public static final String APP_TYPE = "appType";
    public static final String BUTTON_PROPERTIES_ID = "buttonProperties";

    @DatabaseField(columnName = APP_TYPE)
    protected AppType mAppType;

    @DatabaseField(columnName = BUTTON_PROPERTIES_ID)
    protected int mButtonPropertiesId;

    /**
     * The column default is 1 (true), while the field in a newly constructed object is false until
     * setDeleted is called.
     */
    @DatabaseField(columnName = DELETED, defaultValue = "1")
    protected boolean mDeleted;

    public AppType getAppType() {
        return mAppType;
    }

    public void setAppType(AppType mAppType) {
        this.mAppType = mAppType;
    }

    public int getButtonPropertiesId() {
        return mButtonPropertiesId;
    }

    public void setButtonPropertiesId(int mButtonPropertiesId) {
        this.mButtonPropertiesId = mButtonPropertiesId;
    }

    /**
     * Copies the style id of the given button. If the button or its style is null, the exception
     * is printed and the previous id stays unchanged.
     */
    public void setButtonPropertiesIdButton(PexesoButton item) {
        try {
            this.mButtonPropertiesId = item.getStyle().getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean mDeleted) {
        this.mDeleted = mDeleted;
    }
}
