package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;

/**
 * ORMLite table row for one predefined note (for example "bez cibule") that the waiter can add to a
 * bill item from the notes screen. Parcelable so the settings screen can keep the note being
 * edited across a restart.
 */
@DatabaseTable
public class Note extends DBTable implements Parcelable {

    /**
     * With allowGeneratedIdInsert, a nonzero ID is inserted as is, and 0 lets the database assign
     * one.
     */
    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, index = true)
    private int mId;

    /**
     * Text of the note
     **/
    @Expose
    @DatabaseField
    private String mNote;

    public Note() {
    }

    private Note(Parcel in) {
        mId = in.readInt();
        mNote = in.readString();
        int appType = in.readInt();
        mAppType = appType == -1 ? null : AppType.values()[appType];
        mButtonPropertiesId = in.readInt();
        mDeleted = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public int getId() {
        return mId;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Note(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mNote);
        dest.writeInt(mAppType == null ? -1 : mAppType.ordinal());
        dest.writeInt(mButtonPropertiesId);
        dest.writeByte((byte) (mDeleted ? 1 : 0));
    }

    @Override
    public String toString() {
        return mNote;
    }
}
