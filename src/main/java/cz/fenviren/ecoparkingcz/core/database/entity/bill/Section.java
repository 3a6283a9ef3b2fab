package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;

/**
 * ORMLite table row for one section of the venue (a room, the terrace, the bar), which groups the
 * bills shown on one screen. Bills point at it through their "section" column; a section is only
 * soft-deleted. The MC API sends sections as JSON, read by Gson through the @Expose fields;
 * Parcelable because the bills screen of a section gets it in its arguments.
 */
@DatabaseTable
public class Section extends DBTable implements Parcelable {

    /**
     * With allowGeneratedIdInsert, a nonzero ID is inserted as is, and 0 lets the database assign
     * one.
     */
    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int mId;

    @Expose
    @DatabaseField
    private String mName;

    public Section() {
    }

    private Section(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        int appType = in.readInt();
        mAppType = appType == -1 ? null : AppType.values()[appType];
        mButtonPropertiesId = in.readInt();
        mDeleted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Section(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mAppType == null ? -1 : mAppType.ordinal());
        dest.writeInt(mButtonPropertiesId);
        dest.writeByte((byte) (mDeleted ? 1 : 0));
    }

    @Override
    public String toString() {
        return mName;
    }
}
