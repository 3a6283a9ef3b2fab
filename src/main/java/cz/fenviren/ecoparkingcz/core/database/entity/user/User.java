/*
 * Holds one user account as an ORMLite-persisted row that can also be passed between Android
 * components as a Parcelable, and turned into or read back from a string-keyed map through
 * getHashFB and putFB. Permissions are a boolean array indexed by the PERM_* constants. Its length
 * is counted by reflection when the class loads, so the constructors, getFullPermission and
 * UserBuilder all size it the same way, and hasPermission reads it for a given user or the
 * logged-in one. The database columns, the parcel and the map each carry a different set of
 * fields, so a User rebuilt through one path keeps default values in the fields that path does not
 * carry. UserBuilder fills the identity, contact, role and permission fields and returns a new
 * User.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * User instance
 */
@DatabaseTable
public class User extends DBTable implements Parcelable {

    /**
     * These column-name constants are the same strings passed as columnName on the annotated
     * fields below, so query code can refer to a column without repeating its name.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_NAME = "name";

    public static final String COLUMN_PASSWORD = "password";

    public static final String COLUMN_PERMISSION = "permissionId";

    public static final String COLUMN_ROLE = "mRole";

    public static final String LAST_CLICK = "mLastClick";

    public static final String AVARAGE_TIME = "mAvarageTime";

    public static final String CLICKS = "mClicks";

    public static final String DEFAULT_ADMIN_PASSWORD = "<DEFAULT_ADMIN_PASSWORD>";

    /**
     * These values index into mPermission. They run from 0 to 10 without gaps, which keeps every
     * index below the reflected count of PERM_ fields. A new permission needs a new public PERM_
     * constant holding the next free number, and the array then grows by one on its own.
     */
    public static final int PERM_EDIT_UI = 0;

    public static final int PERM_PRICE_LIST_AND_GROUP_SHOW = 1;

    public static final int PERM_PRICE_LIST_AND_GROUP_EDIT = 2;

    public static final int PERM_SHIFT_START = 3;

    public static final int PERM_SHIFT_END = 4;

    public static final int PERM_STATS_CURRENT = 5;

    public static final int PERM_STATS_ALL = 6;

    public static final int PERM_PRINTER_CHOOSE = 7;

    public static final int PERM_PRINT_LAST = 8;

    public static final int PERM_DISCOUNT_PAY = 9;

    public static final int PERM_EDIT_USERS = 10;

    // number of public PERM_* constants declared above
    private static final int USER_PERMISSION_COUNT =
            (int) Arrays.stream(User.class.getFields())
                    .filter(f -> f.getName().startsWith("PERM_"))
                    .count();

    /**
     * flag zda je vat payer
     */
    @Expose
    @DatabaseField
    private boolean vatPayer;
    /**
     * user's theme
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private int mWaiterTheme;
    /**
     * waiter style
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private int mWaiterStyle;
    /**
     * number line
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private int numberLine;
    /**
     * user's access code
     */
    @Expose
    @DatabaseField
    private String accessCode;
    /**
     * user's DIC
     */
    @Expose
    @DatabaseField
    private String dic;
    /**
     * user's DIC POV
     */
    @Expose
    @DatabaseField
    private String dicPov;
    /**
     * user's password
     */
    @Expose
    @DatabaseField
    private String heslo;
    /**
     * user's way
     */
    @Expose
    @DatabaseField
    private String way;
    /**
     * proved flag
     */
    @Expose
    @DatabaseField
    private boolean proved;
    /**
     * flag zda je storage user
     */
    @Expose
    @DatabaseField
    private boolean storage;
    /**
     * flag zda je osobním uživateleme
     */
    @Expose
    @DatabaseField
    private boolean personal;
    /**
     * flag zda je hotový tutoriál
     */
    @Expose
    @DatabaseField
    private boolean tutorial;
    /**
     * user id
     */
    @Expose
    @DatabaseField(generatedId = true, columnName = COLUMN_ID, allowGeneratedIdInsert = true)
    private int id;
    /**
     * user name
     */
    @Expose
    @SerializedName("login")
    @DatabaseField(defaultValue = "", columnName = COLUMN_NAME)
    private String name;
    /**
     * encrypted password
     */
    @Expose
    @SerializedName("password")
    @DatabaseField(columnName = COLUMN_PASSWORD)
    private String mEncryptedPassword;
    /**
     * permission
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = COLUMN_PERMISSION)
    private boolean[] mPermission;
    /**
     * user address
     */
    @DatabaseField(defaultValue = "")
    private String mAddress;
    /**
     * user GSM
     */
    @DatabaseField(defaultValue = "")
    private String mGsm;
    /**
     * user email
     */
    @DatabaseField(defaultValue = "")
    private String mEmail;
    /**
     * user NOTE
     */
    @DatabaseField(defaultValue = "")
    private String mNote;
    /**
     * user role
     */
    @DatabaseField(columnName = COLUMN_ROLE)
    private UserRole mRole;
    /**
     * last click
     */
    @DatabaseField(columnName = LAST_CLICK, defaultValue = "0")
    private long mLastClick;
    /**
     * average time
     */
    @DatabaseField(columnName = AVARAGE_TIME, defaultValue = "0")
    private long mAvarageTime;
    /**
     * clicks count
     */
    @DatabaseField(columnName = CLICKS, defaultValue = "0")
    private long mClicks;

    /**
     * ORMLite needs this no-argument constructor to create the objects it reads from the table. It
     * allocates an all-false array of USER_PERMISSION_COUNT entries, so getPerm works on a fresh
     * user before any permission is set.
     */
    public User() {
        mPermission = new boolean[USER_PERMISSION_COUNT];
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them, so the two methods must
     * change together. Fields that are not parceled, such as vatPayer, role or accessCode, keep
     * their Java defaults.
     */
    private User(Parcel parcel) {
        mPermission = new boolean[USER_PERMISSION_COUNT];

        id = parcel.readInt();
        name = parcel.readString();
        mEncryptedPassword = parcel.readString();
        // Replaces the array allocated above with the parceled one, whose length is whatever the
        // sender's array had.
        mPermission = parcel.createBooleanArray();
        mDeleted = parcel.readByte() != 0;
        mAddress = parcel.readString();
        mGsm = parcel.readString();
        mEmail = parcel.readString();
        mNote = parcel.readString();
        int tmpAppType = parcel.readInt();
        // The value -1 stands for a null AppType. Any other value is used as an index into
        // AppType.values(), so reordering the AppType constants changes how existing parcels
        // decode.
        mAppType = tmpAppType == -1 ? null : AppType.values()[tmpAppType];
        mButtonPropertiesId = parcel.readInt();
        mLastClick = parcel.readLong();
        mAvarageTime = parcel.readLong();
        mClicks = parcel.readLong();
    }

    public int getmWaiterTheme() {
        return mWaiterTheme;
    }

    public void setmWaiterTheme(int mWaiterTheme) {
        this.mWaiterTheme = mWaiterTheme;
    }

    /**
     * Returns the stored flag. The catch branch falls back to the app-wide setting from
     * PrefUtils.isVatPayer.
     */
    public boolean isVatPayer() {
        try {
            return vatPayer;
        } catch (Exception e) {
            return PrefUtils.isVatPayer();
        }
    }

    public void setVatPayer(boolean vatPayer) {
        this.vatPayer = vatPayer;
    }

    public int getNumberLine() {
        return numberLine;
    }

    public void setNumberLine(int numberLine) {
        this.numberLine = numberLine;
    }

    /**
     * Returns the stored flag. The catch branch marks the tutorial as done and saves the user
     * through AppStorage.UserHandler.updateUser before returning true.
     */
    public boolean isTutorial() {
        try {
            return tutorial;
        } catch (Exception e) {
            tutorial = true;
            AppStorage.UserHandler.updateUser(this);
            return tutorial;
        }
    }

    public void setTutorial(boolean tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * Returns the stored flag. The catch branch clears it, saves the user through
     * AppStorage.UserHandler.updateUser and returns false.
     */
    public boolean isProved() {
        try {
            return proved;
        } catch (Exception e) {
            proved = false;
            AppStorage.UserHandler.updateUser(this);
            return proved;
        }
    }

    public void setProved(boolean proved) {
        this.proved = proved;
    }

    public String getHeslo() {
        return heslo;
    }

    public void setHeslo(String heslo) {
        this.heslo = heslo;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public String getDicPov() {
        return dicPov;
    }

    public void setDicPov(String dicPov) {
        this.dicPov = dicPov;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    public UserRole getRole() {
        return mRole;
    }

    public void setRole(UserRole role) {
        this.mRole = role;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncryptedPassword() {
        return mEncryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.mEncryptedPassword = encryptedPassword;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside the current array. This can
     * happen once putFB or setPermission(boolean[]) has installed a shorter array than the PERM_
     * constants need.
     */
    public boolean getPerm(int index) {
        return mPermission[index];
    }

    public boolean[] getPermission() {
        return mPermission;
    }

    /**
     * Stores the caller's array reference as it is, with no length check. Later calls such as
     * setPermission(index, value) or resetPermissions therefore write into that same array.
     */
    public void setPermission(boolean[] permission) {
        this.mPermission = permission;
    }

    /**
     * Writes one slot, under the same bounds rule as getPerm. The single-argument overloads below
     * grant or revoke one permission through this method.
     */
    public void setPermission(int index, boolean value) {
        mPermission[index] = value;
    }

    public void setPermission(int index) {
        setPermission(index, true);
    }

    public void unsetPermission(int index) {
        setPermission(index, false);
    }

    /**
     * Both fill methods act on whatever array is currently installed, whatever its length.
     */
    public void setFullPermissions() {
        Arrays.fill(mPermission, true);
    }

    public void resetPermissions() {
        Arrays.fill(mPermission, false);
    }

    /**
     * Returns a new all-true array on each call, sized to USER_PERMISSION_COUNT. Callers can
     * change it without affecting other users.
     */
    public static boolean[] getFullPermission() {
        boolean[] permission = new boolean[User.USER_PERMISSION_COUNT];
        Arrays.fill(permission, true);
        return permission;
    }

    @Override
    public boolean isDeleted() {
        return mDeleted;
    }

    @Override
    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getGsm() {
        return mGsm;
    }

    public void setGsm(String gsm) {
        this.mGsm = gsm;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public long getClicks() {
        return mClicks;
    }

    public void setClicks(long clicks) {
        mClicks = clicks;
    }

    public long getLastClick() {
        return mLastClick;
    }

    public void setLastClick(long lastClick) {
        this.mLastClick = lastClick;
    }

    public long getAvarageTime() {
        return mAvarageTime;
    }

    public void setAvarageTime(long avarageTime) {
        this.mAvarageTime = avarageTime;
    }

    /**
     * Two users are equal when they have the same runtime class and the same id, compared through
     * hashCode. Users that have not been saved yet all share id 0 and therefore compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        final User user = (User) o;
        return this.hashCode() == user.hashCode();
    }

    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    /**
     * The hash is just the id. Changing the id of a user already held in a hash-based collection
     * leaves it stored under its old hash.
     */
    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the exact read order of the private Parcel constructor. Adding a
     * field means adding it in the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(mEncryptedPassword);
        dest.writeBooleanArray(mPermission);
        // The deleted flag inherited from DBTable goes out as one byte, 1 or 0, and is read back
        // with != 0.
        dest.writeByte(mDeleted ? (byte) 1 : 0);
        dest.writeString(mAddress);
        dest.writeString(mGsm);
        dest.writeString(mEmail);
        dest.writeString(mNote);
        // Writes the enum ordinal, or -1 when no AppType is set, matching the decoding in the
        // Parcel constructor.
        dest.writeInt(mAppType == null ? -1 : mAppType.ordinal());
        dest.writeInt(mButtonPropertiesId);
        dest.writeLong(mLastClick);
        dest.writeLong(mAvarageTime);
        dest.writeLong(mClicks);
    }

    /**
     * Returns false for a null user. Otherwise it returns the flag at permissionType, under the
     * same bounds rule as getPerm.
     */
    public static boolean hasPermission(int permissionType, User user) {
        return user != null && user.getPerm(permissionType);
    }

    /**
     * Checks the user that PrefUtils reports as logged in. With nobody logged in, the result is
     * false.
     */
    public static boolean hasPermission(int permissionType) {
        return hasPermission(permissionType, PrefUtils.getLoggedUser());
    }

    /**
     * Android uses this CREATOR to rebuild users from a parcel through the private constructor,
     * and to allocate typed arrays of users.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * putFB rebuilds a role with valueOf on its constant name, so renaming a constant stops values
     * that were written under the old name from being restored.
     */
    public enum UserRole {
        OBSLUHA, CMS, CLIENT
    }

    public int getmWaiterStyle() {
        return mWaiterStyle;
    }

    public void setmWaiterStyle(int mWaiterStyle) {
        this.mWaiterStyle = mWaiterStyle;
    }

    /**
     * Builds a map whose keys match the case labels in putFB, so the result can be read back into
     * a User. The deleted flag, AppType and button-properties id are not included.
     */
    public Map<String, Object> getHashFB() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> result = new HashMap<>();
        result.put("id", id);
        result.put("name", name);
        result.put("mEncryptedPassword", mEncryptedPassword);
        List<Boolean> listBool = new ArrayList<>();
        // Boxes each permission flag into a List<Boolean>, because the map holds objects rather
        // than a primitive array.
        for (Boolean b : mPermission) {
            listBool.add(b);
        }
        result.put("mPermission", listBool);
        result.put("mAddress", mAddress);
        result.put("mGsm", mGsm);
        result.put("mEmail", mEmail);
        result.put("mNote", mNote);
        // When no role is set, toString throws. The exception is printed and the key "mRole" is
        // left out, so a later putFB leaves the role unchanged.
        try {
            result.put("mRole", mRole.toString());
        }catch (Exception x){
            x.printStackTrace();
        }
        result.put("mLastClick", mLastClick);
        result.put("mAvarageTime", mAvarageTime);
        result.put("mClicks", mClicks);
        result.put("personal", personal);
        result.put("accessCode", accessCode);
        result.put("storage", storage);
        result.put("dic", dic);
        result.put("dicPov", dicPov);
        result.put("way", way);
        result.put("heslo", heslo);
        result.put("proved", proved);
        result.put("tutorial", tutorial);
        result.put("numberLine", numberLine);
        result.put("mWaiterStyle", mWaiterStyle);
        result.put("mWaiterTheme", mWaiterTheme);
        result.put("vatPayer", vatPayer);
        return result;
    }

    /**
     * Copies every recognised key from the map into this user and ignores unknown keys. Each value
     * is cast to the type its setter needs, and whole numbers are expected as Long. A missing,
     * null or wrongly typed value throws inside its own try block, gets printed, and leaves that
     * one field unchanged while the other keys are still applied. For example, {"id": 5L, "mRole":
     * "CMS"} sets id to 5 and role to CMS, but an Integer 5 under "id" would leave the id as it
     * was.
     */
    public User putFB(Map<String, Object> documents) {
        for (String s : documents.keySet()) {
            switch (s) {
                case "id":
                    try {
                        // The cast requires a Long, so an Integer value throws ClassCastException
                        // and the id keeps its previous value.
                        setId(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "name":
                    try {
                        setName((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mEncryptedPassword":
                    try {
                        setEncryptedPassword((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mPermission":
                    try {
                        // The new array takes the list's length as it is, not
                        // USER_PERMISSION_COUNT. A null element fails while unboxing, before
                        // setPermission runs, so the previous permissions stay in place.
                        List<Boolean> listBool = (List<Boolean>) documents.get(s);
                        boolean[] mas = new boolean[listBool.size()];
                        for (int i = 0; i < listBool.size(); i++) {
                            mas[i] = listBool.get(i);
                        }
                        setPermission(mas);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mAddress":
                    try {
                        setAddress((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mGsm":
                    try {
                        setGsm((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mEmail":
                    try {
                        setEmail((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mNote":
                    try {
                        setNote((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mRole":
                    try {
                        // valueOf throws for a name that is not one of OBSLUHA, CMS or CLIENT, and
                        // the role then stays unchanged.
                        setRole(UserRole.valueOf((String) documents.get(s)));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mLastClick":

                    try {
                        setLastClick(((Long) documents.get(s)).longValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mAvarageTime":
                    try {
                        setAvarageTime(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mClicks":
                    try {
                        setClicks(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "personal":
                    try {
                        // Casting to boolean unboxes the value, so a null or non-Boolean value
                        // throws here and is caught. The other boolean keys below follow the same
                        // rule.
                        setPersonal((boolean) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "accessCode":
                    try {
                        setAccessCode((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "storage":
                    try {
                        setStorage((boolean) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "dic":
                    try {
                        setDic((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "dicPov":
                    try {
                        setDicPov((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "way":
                    try {
                        setWay((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "heslo":
                    try {
                        setHeslo((String) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "proved":
                    try {
                        setProved((boolean) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "tutorial":
                    try {
                        setTutorial((boolean) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "numberLine":
                    try {
                        setNumberLine(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mWaiterStyle":
                    try {
                        setmWaiterStyle(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "mWaiterTheme":
                    try {
                        setmWaiterTheme(((Long) documents.get(s)).intValue());
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
                case "vatPayer":
                    try {
                        setVatPayer((boolean) documents.get(s));
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    break;
            }
        }
        // Returns this user so the call can be chained, for example new User().putFB(map).
        return this;
    }

    /**
     * Builds a User from the identity, password, contact, role, permission, AppType and
     * button-properties values. The GSM number and the fields after mEmail in User are not covered
     * and keep User's defaults.
     */
    public static class UserBuilder {

        private int id;

        private String password;

        private String name;

        private boolean deleted;

        private String address;

        private String email;

        private String note;

        private UserRole role;

        private boolean[] permission;

        private long mLastTime, mAvarageTime, mClicks;

        /**
         * The constructor is private, so a builder is obtained through newBuilder.
         */
        private UserBuilder() {
        }

        public UserBuilder withPermission(boolean[] permission) {
            // Copies the given array to exactly USER_PERMISSION_COUNT entries. A shorter array is
            // padded with false and a longer one is truncated, so the built user always has a
            // full-size array. A null argument throws from Arrays.copyOf.
            this.permission = Arrays.copyOf(permission, USER_PERMISSION_COUNT);
            return this;
        }

        public UserBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public UserBuilder withId(int id) {
            this.id = id;
            return this;
        }

        public UserBuilder withNote(String note) {
            this.note = note;
            return this;
        }

        public UserBuilder withEmail(String email) {
            this.email = email;
            return this;
        }

        public UserBuilder withPassword(String password) {
            this.password = password;
            return this;
        }

        public UserBuilder withDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public UserBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public UserBuilder withRole(UserRole role) {
            this.role = role;
            return this;
        }

        protected AppType mAppType;

        protected int mButtonPropertiesId;

        public UserBuilder withAppType(AppType appType) {
            this.mAppType = appType;
            return this;
        }

        public UserBuilder withButtonPropertiesId(int buttonPropertiesId) {
            this.mButtonPropertiesId = buttonPropertiesId;
            return this;
        }

        /**
         * Creates a new User and copies every builder value onto it through the public setters.
         * Values that were never set fall back to null, false or 0.
         */
        public User build() {
            User user = new User();
            user.setId(id);
            user.setEncryptedPassword(password);
            user.setName(name);
            user.setDeleted(deleted);
            user.setAddress(address);
            user.setNote(note);
            // Without withPermission, the user keeps the all-false array from its constructor
            // rather than getting a null array.
            if (permission != null) {
                user.setPermission(permission);
            }
            user.setRole(role);
            user.setEmail(email);
            user.setAppType(mAppType);
            user.setButtonPropertiesId(mButtonPropertiesId);
            // No with-method assigns these three counters, so they are copied across as 0.
            user.setLastClick(mLastTime);
            user.setAvarageTime(mAvarageTime);
            user.setClicks(mClicks);
            return user;
        }

        /**
         * This static factory is the only way to obtain a builder.
         */
        public static UserBuilder newBuilder() {
            return new UserBuilder();
        }
    }
}
