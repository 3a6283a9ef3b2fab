/*
 * Persists one screen button's colours, image, text, action, placement and schedule as an ORMLite
 * row, and computes its pixel geometry and current visibility from those values. Point values
 * cannot be stored directly, so each has a Gson JSON string column: the constructors and setters
 * write the JSON, onSave rewrites it before storing, and onRestore parses it back into Points
 * after loading. Position and size are kept in raster units and multiplied by the Coordinator
 * raster on every getter call. isVisible combines the stored flag with an optional weekday and
 * time window, and getHashFB flattens every field into a string-keyed map.
 */
package cz.fenviren.ecoparkingcz.ui.view.button;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.database.OrmLiteWorkaround;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Button configuration.
 */
@DatabaseTable
public class PexesoButtonProperties extends DBTable implements
        OrmLiteWorkaround, Serializable {

    /**
     * Database column name for button visibility property.
     */
    public static final String VISIBLE = "visible";

    /**
     * Button normal visual type. Default type.
     */
    public static final int NORMAL = 0;

    /**
     * Button visual type for buttons that has defined own visual layout.
     */
    public static final int PEXESO_BUTTON = 1;

    /**
     * Further visual type codes for mButtonVisualType; ITEM, BILL and GROUP are the ones tested by
     * the is…Button helpers below.
     */
    public static final int PAY_IN_LEFT_PANEL = 2;
    public static final int YES = 3;
    public static final int NO = 4;
    public static final int REMOVE = 5;
    public static final int ITEM = 6;
    public static final int BILL = 7;
    public static final int GROUP = 8;
    public static final int REMINDER = 9;
    public static final int TEXT_IN_PAY = 10;
    public static final int TRANSFER_BUTTON = 11;
    public static final int PERMANENT_BILL_BUTTON = 12;
    public static final int PICK_SECTION_BUTTON = 13;
    public static final int EDIT_TEXT = 14;
    public static final int PAY_IN_LEFT_PANEL_SHORT = 15;
    public static final int BACK_BUTTON_LEFT_PANEL_SHORT = 16;
    public static final int PARK_BUTTON = 17;
    public static final int PEXESO_BUTTON_LEFT_PANEL = 18;
    public static final int LOGO = 19;

    /**
     * Database column name for button visualisation type.
     */
    public static final String BUTTON_VISUAL_TYPE = "buttonVisualType";

    /**
     * Database column name reference to describing property. Getting property
     * data through id.
     */
    public static final String DESCRIBING_PROPERTY_ID = "describingPropId";

    /**
     * Database button id.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, columnName = "id", index = true)
    private int mId;

    /**
     * Background button color.
     */
    @DatabaseField
    private ColorPalette mBackgroundColor;

    /**
     * Text color.
     */
    @DatabaseField
    private ColorPalette mTextColor;

    /**
     * Coordinates in JSON. This is a generic solution to save information to
     * database, as ORMLite cannot save / load objects like {@link Point}.
     */
    @DatabaseField
    private String mCoordsJson;
    /**
     * JSON for the vertical coordinates; the constructors fill it from the same point as
     * mCoordsJson, while onSave fills it from mCoordsVertical.
     */
    @DatabaseField
    private String mCoordsVerticalJson;

    /**
     * Size in JSON. This is a generic solution to save information to
     * database, as ORMLite cannot save / load objects like {@link Point}.
     */
    @DatabaseField
    private String mSizeJson;

    /**
     * Button coordinate saved as {@link Point}.
     */
    private Point mCoords;
    /**
     * Not a column; onRestore fills it only when mCoords was null, and the coordinate getters
     * substitute it for a null mCoords.
     */
    private Point mCoordsVertical;

    /**
     * Button size in raster units, see {@link Coordinator}.
     */
    private Point mSize;

    /**
     * Resource image for button.
     */
    @DatabaseField
    private int mImage;

    /**
     * Button text.
     */
    @DatabaseField
    private String mText;

    /**
     * Not annotated as a column, so a row loaded from the database leaves it 0; only the
     * constructor that takes a text size sets it.
     */
    private int mTextSize;

    /**
     * Button properties description.
     */
    @DatabaseField
    private String mDescription;

    /**
     * Button action.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Action mAction;

    /**
     * Button type.
     */
    @DatabaseField
    private ButtonType mType;

    /**
     * Button styles list configuration, which button belongs to.
     */
    @DatabaseField(foreign = true, columnName = "mConfig", foreignAutoRefresh = true, index = true)
    private PexesoScreenConfig mConfig;

    /**
     * True if button can be moved around screen.
     */
    @DatabaseField
    private boolean mCanDrag;

    /**
     * Set to an empty string by every constructor that does not receive one, so a new instance
     * never holds null here.
     */
    @DatabaseField
    private String mRelativeText;

    /**
     * The column default and the field initializer both make a button visible unless stated
     * otherwise; isVisible can still hide it when the day schedule is active.
     */
    @DatabaseField(columnName = "visible", defaultValue = "1")
    private boolean mVisible = true;

    /**
     * Set only by the constructor that takes pPermanent or by its setter; otherwise false.
     */
    @DatabaseField
    private boolean mPermanet;

    /**
     * Holds one of the visual type constants above, NORMAL unless set.
     */
    @DatabaseField(columnName = "buttonVisualType", defaultValue = "0")
    private int mButtonVisualType = NORMAL;

    /**
     * Id of another property record that describes this button; 0 when there is none.
     */
    @DatabaseField(columnName = "describingPropId", defaultValue = "0")
    private int mDescribingPropertyId;

    /**
     * Item visibility in alpha scale. Value is in range between [0.0 - 1.0].
     * Value of normal alpha is 1.0f and transparent item 0.0f.
     */
    private double mAlpha = 1.0f;

    /**
     * When true, isVisible also checks mDny, mTimeFrom and mTimeTo against the current day and
     * time.
     */
    @DatabaseField(columnName = "mOnlyInDays", defaultValue = "0")
    private boolean mOnlyInDays;
    /**
     * Colon-separated day flags read by isVisible, index 0 for Monday through 6 for Sunday; only
     * the entry "1" enables a day.
     */
    @DatabaseField
    private String mDny;
    /**
     * Comma-separated start times, one "hours:minutes" entry per day, indexed Monday 0 to Sunday 6
     * like mDny.
     */
    @DatabaseField
    private String mTimeFrom;
    /**
     * Comma-separated end times with the same layout and indexing as mTimeFrom.
     */
    @DatabaseField
    private String mTimeTo;
    @DatabaseField
    private String reservation;
    @DatabaseField
    private int favourite;

    /**
     * No-argument constructor for ORMLite; the Points stay null until onRestore parses them from
     * the JSON columns.
     */
    public PexesoButtonProperties() {
    }

    public int getFavourite() {
        return favourite;
    }

    public void setFavourite(int favourite) {
        this.favourite = favourite;
    }

    public boolean ismOnlyInDays() {
        return mOnlyInDays;
    }

    public void setmOnlyInDays(boolean mOnlyInDays) {
        this.mOnlyInDays = mOnlyInDays;
    }

    public String getmDny() {
        return mDny;
    }

    public void setmDny(String mDny) {
        this.mDny = mDny;
    }

    public String getmTimeFrom() {
        return mTimeFrom;
    }

    public void setmTimeFrom(String mTimeFrom) {
        this.mTimeFrom = mTimeFrom;
    }

    public String getmTimeTo() {
        return mTimeTo;
    }

    public void setmTimeTo(String mTimeTo) {
        this.mTimeTo = mTimeTo;
    }

    public String getReservation() {
        return reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    public boolean ismPermanet() {
        return mPermanet;
    }

    public void setmPermanet(boolean mPermanet) {
        this.mPermanet = mPermanet;
    }

    /**
     * Stored flag with no effect inside this class apart from its accessors, toString and
     * getHashFB.
     */
    @DatabaseField
    private boolean mSerializable;

    /**
     * Button serializer.
     */
    private static final Gson sSerializer = new Gson();

    /**
     * Database configuration name.
     */
    public static final String CONFIG = "mConfig";

    /**
     * Database button id name.
     */
    public static final String ID = "id";

    /**
     * Constructor with text size.
     *
     * @param pBackgroundColor background color
     * @param pTextColor       text color
     * @param pCoords          position
     * @param pSize            size
     * @param pImage           image id from resource
     * @param pText            {@link String} displayed on button
     * @param pTextSize        text size
     * @param pDescription     description
     * @param pType            button type
     * @param pAction          {@link Action}
     */
    public PexesoButtonProperties(ColorPalette pBackgroundColor,
                                  ColorPalette pTextColor, Point pCoords, Point pSize, int pImage,
                                  String pText, int pTextSize, String pDescription, ButtonType pType,
                                  Action pAction) {
        // Only this constructor stores a text size; both coordinate JSON columns start from
        // pCoords, while the mCoordsVertical Point itself stays null.
        mBackgroundColor = pBackgroundColor;
        mTextColor = pTextColor;
        mCoords = pCoords;
        mSize = pSize;
        mTextSize = pTextSize;
        mSizeJson = sSerializer.toJson(mSize);
        mCoordsJson = sSerializer.toJson(mCoords);
        mCoordsVerticalJson = sSerializer.toJson(mCoords);
        mImage = pImage;
        mText = pText;
        mAction = pAction;
        mType = pType;
        mDescription = pDescription;
        mCanDrag = true;
        mRelativeText = "";
    }

    /**
     * Same as the constructor above except that mTextSize keeps its default of 0.
     */
    public PexesoButtonProperties(ColorPalette pBackgroundColor,
                                  ColorPalette pTextColor, Point pCoords, Point pSize, int pImage,
                                  String pText, String pDescription, ButtonType pType,
                                  Action pAction) {
        mBackgroundColor = pBackgroundColor;
        mTextColor = pTextColor;
        mCoords = pCoords;
        mSize = pSize;
        mSizeJson = sSerializer.toJson(mSize);
        mCoordsJson = sSerializer.toJson(mCoords);
        mCoordsVerticalJson = sSerializer.toJson(mCoords);
        mImage = pImage;
        mText = pText;
        mAction = pAction;
        mType = pType;
        mDescription = pDescription;
        mCanDrag = true;
        mRelativeText = "";
    }

    /**
     * Variant that also records the permanent flag; mTextSize stays 0.
     */
    public PexesoButtonProperties(ColorPalette pBackgroundColor,
                                  ColorPalette pTextColor, Point pCoords, Point pSize, int pImage,
                                  String pText, String pDescription, ButtonType pType,
                                  boolean pPermanent, Action pAction) {
        mBackgroundColor = pBackgroundColor;
        mTextColor = pTextColor;
        mCoords = pCoords;
        mSize = pSize;
        mSizeJson = sSerializer.toJson(mSize);
        mCoordsJson = sSerializer.toJson(mCoords);
        mCoordsVerticalJson = sSerializer.toJson(mCoords);
        mImage = pImage;
        mText = pText;
        mAction = pAction;
        mType = pType;
        mDescription = pDescription;
        mCanDrag = true;
        mPermanet = pPermanent;
        mRelativeText = "";
    }

    /**
     * Variant that stores a caller-supplied relative text instead of the empty string.
     */
    public PexesoButtonProperties(ColorPalette pBackgroundColor,
                                  ColorPalette pTextColor, Point pCoords, Point pSize, int pImage,
                                  String pText, String pDescription, String pRelativeText, ButtonType pType,
                                  Action pAction) {
        mBackgroundColor = pBackgroundColor;
        mTextColor = pTextColor;
        mCoords = pCoords;
        mSize = pSize;
        mSizeJson = sSerializer.toJson(mSize);
        mCoordsJson = sSerializer.toJson(mCoords);
        mCoordsVerticalJson = sSerializer.toJson(mCoords);
        mImage = pImage;
        mText = pText;
        mAction = pAction;
        mType = pType;
        mDescription = pDescription;
        mCanDrag = true;
        mRelativeText = pRelativeText;
    }

    /**
     * Delegates to the nine-argument constructor, then replaces the default mCanDrag of true with
     * the given value.
     */
    public PexesoButtonProperties(ColorPalette pBackgroundColor,
                                  ColorPalette pTextColor, Point pCoords, Point pSize, int pImage,
                                  String pText, String pDescription, ButtonType pType, Action pAction,
                                  boolean pCanDrag) {
        this(pBackgroundColor, pTextColor, pCoords, pSize, pImage, pText,
                pDescription, pType, pAction);
        mCanDrag = pCanDrag;
    }

    /**
     * Copies through the drag-aware constructor, so colours, points and size are shared by
     * reference and only the Action is duplicated. Fields outside that constructor, such as id,
     * config, visual type, visibility and schedule, take their defaults in the copy. If mAction is
     * null or its clone throws, the exception is swallowed and null is returned.
     */
    @Override
    public PexesoButtonProperties clone() {
        PexesoButtonProperties lNewButton = null;
        try {
            lNewButton = new PexesoButtonProperties(mBackgroundColor,
                    mTextColor, mCoords, mSize, mImage, mText, mDescription,
                    mType, mAction.clone(), mCanDrag);
        } catch (Exception e) {
        }
        return lNewButton;
    }

    public int getButtonVisualType() {
        return mButtonVisualType;
    }

    public void setButtonVisualType(int pButtonVisualType) {
        mButtonVisualType = pButtonVisualType;
    }

    public int getDescribingPropertyId() {
        return mDescribingPropertyId;
    }

    public void setDescribingPropertyId(int pDescribingPropertyId) {
        mDescribingPropertyId = pDescribingPropertyId;
    }

    public String getRelativeText() {
        return mRelativeText;
    }

    public void setRelativeText(String pRelativeText) {
        mRelativeText = pRelativeText;
    }

    /**
     * Without the day schedule this returns mVisible. With it, the current English weekday picks
     * an index from Monday 0 to Sunday 6, and the stored flag is returned only if that day's mDny
     * entry is "1" and now lies in that day's window. Example: mDny "1:1:1:1:1:0:0", all windows
     * "8:00" to "17:00"; on Wednesday at 10:30 it returns mVisible, and on Saturday it returns
     * false.
     */
    public boolean isVisible() {
        if (!ismOnlyInDays())
            return mVisible;

        Date now = Calendar.getInstance().getTime();

        // Locale.ENGLISH keeps the formatted day name matching the English case labels whatever
        // the device language is.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the full name of the day of the week

        String sDayInWeek = simpleDateformat.format(now);
        // With the schedule on, mDny must hold at least seven colon-separated entries, because
        // each case reads its own fixed index.
        String[] sArrayDays = getmDny().split(":");
        switch (sDayInWeek) {
            case "Monday":
                if (sArrayDays[0].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 0),
                        getTimeForThisDay(getmTimeTo(), 0)))
                    return mVisible;
                break;
            case "Tuesday":
                if (sArrayDays[1].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 1),
                        getTimeForThisDay(getmTimeTo(), 1)))
                    return mVisible;
                break;
            case "Wednesday":
                if (sArrayDays[2].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 2),
                        getTimeForThisDay(getmTimeTo(), 2)))
                    return mVisible;
                break;
            case "Thursday":
                if (sArrayDays[3].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 3),
                        getTimeForThisDay(getmTimeTo(), 3)))
                    return mVisible;
                break;
            case "Friday":
                if (sArrayDays[4].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 4),
                        getTimeForThisDay(getmTimeTo(), 4)))
                    return mVisible;
                break;
            case "Saturday":
                if (sArrayDays[5].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 5),
                        getTimeForThisDay(getmTimeTo(), 5)))
                    return mVisible;
                break;
            case "Sunday":
                if (sArrayDays[6].equals("1")
                        && amIInTime(getTimeForThisDay(getmTimeFrom(), 6),
                        getTimeForThisDay(getmTimeTo(), 6)))
                    return mVisible;
                break;
        }

        // An enabled schedule hides the button outside its days or windows even when mVisible is
        // true.
        return false;
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }

    public double getAlpha() {
        return mAlpha;
    }

    public void setAlpha(double pAlpha) {
        mAlpha = pAlpha;
    }

    public ColorPalette getBackgroundColorRAW() {
        return mBackgroundColor;
    }

    public boolean canDrag() {
        return mCanDrag;
    }

    public boolean isSerializable() {
        return mSerializable;
    }

    public void setSerializable(boolean pSerializable) {
        mSerializable = pSerializable;
    }

    public void setCanDrag(boolean pCanDrag) {
        mCanDrag = pCanDrag;
    }

    public String getDescription() {
        return mDescription;
    }

    public ButtonType getType() {
        return mType;
    }

    public Action getAction() {
        return mAction;
    }

    public int getBackgroundColor() {
        return mBackgroundColor.getColor();
    }

    public void setBackgroundColor(ColorPalette pBackgroundColor) {
        mBackgroundColor = pBackgroundColor;
    }

    public ColorPalette getTextColor() {
        return mTextColor;
    }

    public void setTextColor(ColorPalette pTextColor) {
        mTextColor = pTextColor;
    }

    /**
     * When mCoords is null it is replaced by mCoordsVertical and kept, so later calls return that
     * same object.
     */
    public Point getCoords() {
        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }
        return mCoords;
    }

    /**
     * Applies the same fallback and returns mCoords, so it yields the same point as getCoords.
     */
    public Point getCoordsVertical() {
        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }
        return mCoords;
    }

    /**
     * Converts raster units to pixels: coords (3, 2) with a raster of (40, 30) give x = 120 here
     * and y = 60 in getY.
     */
    public int getX() {
        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }

        return mCoords.x * Coordinator.i().getRaster().x;
    }

    public int getY() {
        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }

        return mCoords.y * Coordinator.i().getRaster().y;
    }

    /**
     * Performs the same calculation on mCoords as getX; the vertical point is used only through
     * the null fallback.
     */
    public int getXVertical() {

        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }
        return mCoords.x * Coordinator.i().getRaster().x;
    }

    /**
     * Performs the same calculation on mCoords as getY.
     */
    public int getYVertical() {
        if (mCoords == null) {
            mCoords = mCoordsVertical;
        }


        return mCoords.y * Coordinator.i().getRaster().y;
    }

    /**
     * Size in raster units times the raster cell: size (4, 4) with raster (40, 30) gives a width
     * of 160 and a height of 120; mSize must be non-null.
     */
    public int getWidth() {
        return mSize.x * Coordinator.i().getRaster().x;
    }

    public int getHeight() {
        return mSize.y * Coordinator.i().getRaster().y;
    }

    /**
     * Rewrites the JSON column at once so the stored string matches the Point even before onSave
     * runs.
     */
    public void setCoords(Point pCoords) {
        mCoords = pCoords;
        mCoordsJson = sSerializer.toJson(mCoords);
    }

    /**
     * Writes mCoords and mCoordsJson exactly as setCoords does; mCoordsVertical and its JSON stay
     * unchanged.
     */
    public void setCoordsVertical(Point pCoords) {
        mCoords = pCoords;
        mCoordsJson = sSerializer.toJson(mCoords);
    }

    public Point getSize() {
        return mSize;
    }

    /**
     * Keeps mSizeJson in step with the new size, as setCoords does for coordinates.
     */
    public void setSize(Point pSize) {
        mSize = pSize;
        mSizeJson = sSerializer.toJson(mSize);
    }

    public int getImage() {
        return mImage;
    }

    public void setImage(int pImage) {
        mImage = pImage;
    }

    public String getText() {
        return mText;
    }

    public void setText(String pText) {
        mText = pText;
    }

    public int getId() {
        return mId;
    }

    public void setId(int pId) {
        mId = pId;
    }

    public void setDescription(String pDescription) {
        mDescription = pDescription;
    }

    public void setAction(Action pAction) {
        mAction = pAction;
    }

    public void setType(ButtonType pType) {
        mType = pType;
    }

    public PexesoScreenConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PexesoScreenConfig pConfig) {
        mConfig = pConfig;
    }

    /**
     * Equality rests only on hashCode, which is the id, so any two instances with the same id are
     * equal, including two not yet inserted that both hold 0.
     */
    @Override
    public boolean equals(Object pO) {
        if (this == pO) {
            return true;
        }
        if (!(pO instanceof PexesoButtonProperties)) {
            return false;
        }
        PexesoButtonProperties t_Button = (PexesoButtonProperties) pO;
        if (hashCode() != t_Button.hashCode()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getId();
    }

    /**
     * Rebuilds the Points after loading, only where they are still null. Unparsable size JSON
     * falls back to (4, 4), and unparsable coordinate JSON falls back to (0, 0). The vertical
     * point is parsed only when mCoords was null. The Action is restored last, and any other
     * exception, such as a null action, is silently swallowed.
     */
    @Override
    public void onRestore() {
        try {
            if (mSize == null) {
                try {
                    mSize = sSerializer.fromJson(mSizeJson, Point.class);
                } catch (JsonSyntaxException e) {
                    mSize = new Point(4, 4);
                }
            }
            if (mCoords == null) {
                try {
                    mCoords = sSerializer.fromJson(mCoordsJson, Point.class);
                } catch (JsonSyntaxException e) {
                    mCoords = new Point(0, 0);
                }
                try {
                    mCoordsVertical = sSerializer.fromJson(mCoordsVerticalJson,
                            Point.class);
                } catch (JsonSyntaxException e) {
                    mCoordsVertical = new Point(0, 0);
                }
            }
            mAction.onRestore();
        } catch (Exception e) {

        }
    }

    /**
     * Fills the inherited mAppType from preferences when it is missing, then serializes all three
     * Points into their columns before the Action saves itself. Because every exception is
     * swallowed, a failure partway leaves the earlier steps applied.
     */
    @Override
    public void onSave() {
        try {
            if (mAppType == null) {
                mAppType = PrefUtils.getAppType();
            }
            mSizeJson = sSerializer.toJson(mSize);
            mCoordsJson = sSerializer.toJson(mCoords);
            mCoordsVerticalJson = sSerializer.toJson(mCoordsVertical);
            mAction.onSave();
        } catch (Exception e) {

        }
    }

    /**
     * True for the price-list item visual type.
     */
    public boolean isPriceListItemButton() {
        return mButtonVisualType == ITEM;
    }

    /**
     * True for the bill visual type.
     */
    public boolean isBillButton() {
        return mButtonVisualType == BILL;
    }

    /**
     * True for the group visual type.
     */
    public boolean isGroupButton() {
        return mButtonVisualType == GROUP;
    }

    @Override
    public String toString() {
        return "PexesoButtonProperties{" + "mId=" + mId + ", mBackgroundColor="
                + mBackgroundColor + ", mTextColor=" + mTextColor
                + ", mCoordsJson='" + mCoordsJson + '\''
                + ", mCoordsVertcalJson='" + mCoordsVerticalJson + '\''
                + ", mSizeJson='" + mSizeJson + '\'' + ", mCoords=" + mCoords
                + ", mSize=" + mSize + ", mImage=" + mImage + ", mText='"
                + mText + '\'' + ", mDescription='" + mDescription + '\''
                + ", mRelativeText='" + mRelativeText + '\'' + ", mAction="
                + mAction + ", mType=" + mType + ", mConfig=" + mConfig
                + ", mCanDrag=" + mCanDrag + ", mVisible=" + mVisible
                + ", mButtonVisualType=" + mButtonVisualType
                + ", mDescribingPropertyId=" + mDescribingPropertyId
                + ", mAlpha=" + mAlpha + ", mSerializable=" + mSerializable
                + '}';
    }

    /**
     * Builds today's date at the given hour and minute for both ends and tests the current instant
     * inclusively. Example: "8:00" and "17:30" at 12:00 return true. The bounds carry zero
     * seconds, so an end time matches only when equal to the millisecond, and a window whose end
     * is earlier than its start matches only at its exact endpoints.
     */
    private boolean amIInTime(String pTimeFrom, String pTimeTo) {
        String[] sTimeFrom = pTimeFrom.split(":");
        String[] sTimeTo = pTimeTo.split(":");

        Date d = new Date();
        Date dateFrom = new Date(d.getYear(), d.getMonth(), d.getDate(),
                Integer.parseInt(sTimeFrom[0]), Integer.parseInt(sTimeFrom[1]));
        Date dateTo = new Date(d.getYear(), d.getMonth(), d.getDate(),
                Integer.parseInt(sTimeTo[0]), Integer.parseInt(sTimeTo[1]));

        if ((d.after(dateFrom) && d.before(dateTo)) || d.equals(dateFrom)
                || d.equals(dateTo))
            return true;
        else
            return false;
    }

    /**
     * Picks one day's entry from a comma-separated list: "8:00,9:00,…" with index 1 gives "9:00".
     */
    private String getTimeForThisDay(String pTimes, int pDayInWeek) {
        String[] sTimesSplitted = pTimes.split(",");
        return sTimesSplitted[pDayInWeek];
    }

    /**
     * Flattens the fields into a string-keyed map. Colours are written as int values via getColor,
     * action and type as their toString output, and Points as separate x and y entries. Each value
     * that can be null sits in its own try, so a missing colour, point, action or type just drops
     * that key and prints the stack trace.
     */
    public Map<String, Object> getHashFB() {
        Map<String, Object> postValues = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        postValues.put("mId", this.mId);
        try {
            postValues.put("mBackgroundColor", this.mBackgroundColor.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mTextColor", this.mTextColor.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        postValues.put("mCoordsJson", this.mCoordsJson);
        try {
            postValues.put("mCoordsx", this.mCoords.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mCoordsy", this.mCoords.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mSizex", this.mSize.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mSizey", this.mSize.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mCoordsVerticalx", this.mCoordsVertical.x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mCoordsVerticaly", this.mCoordsVertical.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mCoordsVerticalJson", this.mCoordsVerticalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postValues.put("mImage", mImage);
        postValues.put("mTextSize", mTextSize);
        postValues.put("mText", this.mText);
        postValues.put("mDescription", this.mDescription);
        postValues.put("mRelativeText", this.mRelativeText);
        try {
            postValues.put("mAction", this.mAction.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            postValues.put("mType", mType.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        postValues.put("mCanDrag", this.mCanDrag);
        postValues.put("mVisible", this.mVisible);
        postValues.put("mButtonVisualType", this.mButtonVisualType);
        postValues.put("mDescribingPropertyId", this.mDescribingPropertyId);
        postValues.put("mAlpha", this.mAlpha);
        postValues.put("mSerializable", this.mSerializable);
        postValues.put("mPermanet", this.mPermanet);
        postValues.put("reservation", this.reservation);

        postValues.put("mOnlyInDays", this.mOnlyInDays);
        postValues.put("mDny", this.mDny);
        postValues.put("mTimeFrom", this.mTimeFrom);
        postValues.put("mTimeTo", this.mTimeTo);
        postValues.put("favourite", this.favourite);
        return postValues;
    }

}
