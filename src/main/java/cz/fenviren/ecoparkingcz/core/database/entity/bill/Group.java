/*
 * Defines a product group stored by ORMLite and arranged in a tree: each group points to its
 * parent through superGroupID, and -1 marks a top group. The same object travels in three forms.
 * Android parcels carry a subset of fields, written and read in a fixed order. getHashFB flattens
 * fields into a string-keyed map. The @Expose fields are the ones kept when Gson serializes only
 * annotated fields. Instances are made by the public constructors, by the Builder, or by ORMLite
 * through the no-arg constructor.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@DatabaseTable
public class Group extends DBTable implements Parcelable {
    /**
     * These constants are the column names used in queries. VISIBLE is the name of the "active"
     * column, not a separate flag.
     */
    public static final String GROUP_ID = "id";
    public static final String SUPER_GROUP_ID = "super_group";
    public static final String VISIBLE = "active";
    /**
     * This matches the column default "-1" on superGroupID and the value isTopGroup tests for.
     */
    public static final int DEFAULT_SUPERGROUP_ID = -1;

    /**
     * ORMLite generates this id on insert. Because allowGeneratedIdInsert is set, a
     * caller-supplied nonzero id is kept instead.
     */
    @Expose
    @DatabaseField(columnName = GROUP_ID, generatedId = true, index = true, allowGeneratedIdInsert = true)
    private int groupID;
    @Expose
    @DatabaseField(index = true, columnName = SUPER_GROUP_ID, defaultValue = "-1")
    private int superGroupID;
    @DatabaseField(defaultValue = "0")
    private BigDecimal mMonthlyBudget;
    @Expose
    @DatabaseField
    private String name;
    @Expose
    @DatabaseField(index = true, columnName = VISIBLE, defaultValue = "true")
    private boolean active;
    @Expose
    @DatabaseField(defaultValue = "false")
    private boolean printOrders;
    @DatabaseField(defaultValue = "0")
    private boolean mBestSellerGroup;
    @DatabaseField
    private ColorPalette mColor;
    @DatabaseField(defaultValue = "0")
    private boolean mPrintOnBillPrinter;

    /**
     * The column default of -2 applies only to rows inserted without a value. A Group built in
     * Java holds 0 until screenID is set or loaded.
     */
    @Expose
    @DatabaseField(dataType = DataType.INTEGER, defaultValue = "-2")
    private int screenID;

    public int getScreenID() {
        return screenID;
    }

    public void setScreenID(int screenID) {
        this.screenID = screenID;
    }

    public boolean ismPrintOnBillPrinter() {
        return mPrintOnBillPrinter;
    }

    public void setmPrintOnBillPrinter(boolean mPrintOnBillPrinter) {
        this.mPrintOnBillPrinter = mPrintOnBillPrinter;
    }

    public boolean ismBestSellerGroup() {
        return mBestSellerGroup;
    }

    public void setmBestSellerGroup(boolean mBestSellerGroup) {
        this.mBestSellerGroup = mBestSellerGroup;
    }

    /**
     * active and printOrders both start true here. mMonthlyBudget and mColor stay null.
     */
    public Group(String name, int superGroupID, AppType appType) {
        this.superGroupID = superGroupID;
        this.name = name;
        this.mAppType = appType;
        active = true;
        printOrders = true;
    }

    /**
     * The hasSubgroup argument is stored in mBestSellerGroup.
     */
    public Group(String name, int superGroupID, AppType appType, boolean hasSubgroup) {
        this.superGroupID = superGroupID;
        this.name = name;
        this.mAppType = appType;
        active = true;
        printOrders = true;
        this.mBestSellerGroup = hasSubgroup;
    }

    public BigDecimal getMonthlyBudget() {
        return mMonthlyBudget;
    }

    public void setMonthlyBudget(BigDecimal mMonthlyBudget) {
        this.mMonthlyBudget = mMonthlyBudget;
    }

    /**
     * active and printOrders stay false here, and mMonthlyBudget stays null until set. A null
     * budget goes through a parcel as null.
     */
    public Group(String name, int superGroupID) {
        this.superGroupID = superGroupID;
        this.name = name;
        this.mAppType = PrefUtils.getAppType();
    }

    /**
     * Copies only these builder fields. mHasSubGroup is not read.
     */
    private Group(Builder builder) {
        setGroupID(builder.groupID);
        setSuperGroupID(builder.superGroupID);
        setName(builder.name);
        setDeleted(builder.deleted);
        setMonthlyBudget(builder.budget);
        setPrintOrders(builder.printOrders);
        setActive(builder.active);
        setAppType(builder.appType);
    }

    public Group() {
    }

    /**
     * A top group has superGroupID -1. A group from the Builder has 0 unless superGroupID(-1) is
     * called, so isTopGroup returns false for it.
     */
    public boolean isTopGroup() {
        return getSuperGroupID() == -1;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int id) {
        this.groupID = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPrintOrders() {
        return printOrders;
    }

    public void setPrintOrders(boolean printOrders) {
        this.printOrders = printOrders;
    }

    public int getSuperGroupID() {
        return superGroupID;
    }

    public void setSuperGroupID(int superGroupId) {
        this.superGroupID = superGroupId;
    }

    /**
     * The hash is the raw id, so every unsaved group with id 0 hashes alike.
     */
    @Override
    public int hashCode() {
        return groupID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setColor(ColorPalette color) {
        this.mColor = color;
    }

    public ColorPalette getColor() {
        return mColor;
    }

    /**
     * Keys are the field names and values are taken as they stand, except budget and color. Budget
     * becomes a double, so new BigDecimal("12.50") is stored as 12.5. If mMonthlyBudget or mColor
     * is null, the exception is caught and that key is simply absent from the map.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> row = new HashMap<>();
        row.put("groupID", groupID);
        row.put("superGroupID", superGroupID);
        try {
            row.put("mMonthlyBudget", mMonthlyBudget.doubleValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        row.put("name", name);
        row.put("active", active);
        row.put("printOrders", printOrders);
        try {
            row.put("mColor", mColor.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        row.put("mBestSellerGroup", mBestSellerGroup);
        row.put("mPrintOnBillPrinter", mPrintOnBillPrinter);
        row.put("screenID", screenID);
        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in Group(Parcel) exactly. Color, screenID,
     * mBestSellerGroup and mPrintOnBillPrinter are not written, so they come back as null, 0 or
     * false after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupID);
        dest.writeInt(this.superGroupID);
        // A null mMonthlyBudget is written as a null string.
        dest.writeString(this.mMonthlyBudget == null ? null : this.mMonthlyBudget.toString());
        dest.writeString(this.name);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDeleted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.printOrders ? (byte) 1 : (byte) 0);
        // mAppType is written as its enum ordinal, with -1 standing for null. The reader indexes
        // AppType.values() with that ordinal, so both sides depend on the same constant order.
        dest.writeInt(this.mAppType == null ? -1 : this.mAppType.ordinal());
        dest.writeInt(this.mButtonPropertiesId);
    }

    private Group(Parcel in) {
        this.groupID = in.readInt();
        this.superGroupID = in.readInt();
        String tmpBudget = in.readString();
        // The budget is rebuilt from its toString form, which keeps the scale: "12.50" reads back
        // as 12.50, not 12.5.
        this.mMonthlyBudget = tmpBudget == null ? null : new BigDecimal(tmpBudget);
        this.name = in.readString();
        this.active = in.readByte() != 0;
        this.mDeleted = in.readByte() != 0;
        this.printOrders = in.readByte() != 0;
        int tmpMAppType = in.readInt();
        this.mAppType = tmpMAppType == -1 ? null : AppType.values()[tmpMAppType];
        this.mButtonPropertiesId = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild Group objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * Unset builder fields keep Java defaults: 0, false or null. For example, a Builder with only
     * name("Drinks") builds an inactive, non-printing group with superGroupID 0 and a null budget.
     */
    public static final class Builder {
        private int groupID;
        private int superGroupID;
        private AppType appType;
        private String name;
        private boolean deleted;
        private BigDecimal budget;
        private boolean active;
        private boolean printOrders;
        private boolean mHasSubGroup;

        public Builder() {

        }

        public Builder groupID(int val) {
            this.groupID = val;
            return this;
        }

        public Builder superGroupID(int val) {
            this.superGroupID = val;
            return this;
        }

        public Builder appType(AppType val) {
            this.appType = val;
            return this;
        }

        public Builder name(String val) {
            this.name = val;
            return this;
        }

        public Builder deleted(boolean val) {
            this.deleted = val;
            return this;
        }

        public Builder budget(BigDecimal val) {
            this.budget = val;
            return this;
        }

        public Builder printOrders(boolean val) {
            this.printOrders = val;
            return this;
        }

        /**
         * This goes through the private Group(Builder), which copies values one at a time through
         * the setters.
         */
        public Group build() {
            return new Group(this);
        }

        public Builder active(boolean val) {
            this.active = val;
            return this;
        }
    }

}
