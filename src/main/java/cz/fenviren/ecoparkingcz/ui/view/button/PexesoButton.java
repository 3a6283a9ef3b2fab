/*
 * Renders one configurable tile of a grid screen as a RelativeLayout, driven by a
 * PexesoButtonProperties object, and supports touch highlighting, selection, drag-and-drop with a
 * snapping animation, and overlap and screen-edge tests. A redraw runs drawDefault, which rebuilds
 * a centered vertical stack of image, text and description plus a separate corner text. It then
 * sets the drawable shape for the table type, lets redrawByVisualType add per-type decoration, and
 * installs the GradientDrawable as the background. Colors follow a static theme mode shared by all
 * instances, taken from preferences by the properties-based constructors or set through
 * setModeMode. Positions are grid cells times the Coordinator raster, with a second coordinate set
 * used when the stored screen orientation equals PexesoActivity.ORIANTATION.
 */
package cz.fenviren.ecoparkingcz.ui.view.button;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.NewBillFragment;
import cz.fenviren.ecoparkingcz.ui.view.TriangleShapeView;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import cz.fenviren.ecoparkingcz.ui.view.helper.LinedView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * A button shown on the pexeso screen.
 */

public class PexesoButton extends RelativeLayout implements Persistable {
    /**
     * Inset in dp applied on every side: drawDefault shrinks the view by twice this value and
     * shifts it by this value, so neighbouring tiles keep a visible gap between them.
     */
    public static final int MARGIN = 3;
    public static final int DEFAULT_SIZE_ROUNDED = -1;
    /**
     * Default edge lengths in raster cells, not pixels; getButtonSizeSmall and getButtonSizeNormal
     * build square sizes from them, and overScreenEdge multiplies sizes by the raster cell size.
     */
    public static final int DEFAULT_SIZE_SMALL = 4;
    public static final int DEFAULT_SIZE_NORMAL = 5;
    public static final int DEFAULT_SIZE_RECTANGLE_VERTICAL = 6;
    public static final int DEFAULT_SIZE_RECTANGLE_HORIZONTAL = 9;
    /**
     * One shared generator behind both getRandomButtonSize and randomButtonType.
     */
    private static final Random RANDOM_SIZE = new Random();
    /**
     * Theme mode shared by every instance because it is static. In drawDefault and the bill rows,
     * 0 selects a white fill, a black stroke and black text and icon tint, while any other value
     * uses the colors from the properties. onTouch also gives value 2 its own palette for GROUP
     * and ITEM tiles. A constructor or setModeMode call changes the mode for all buttons from
     * their next redraw onward.
     */
    private static int INVERSE_COLOR_SCHEMA = 1;
    /**
     * Fixed palette entries used in place of the property colors when the mode is 0.
     */
    private static ColorPalette INVERSE_BLACK = ColorPalette.BLACK;
    private static ColorPalette INVERSE_WHITE = ColorPalette.WHITE;
    /**
     * Source of text, image, colors, geometry and visual type. drawDefault and the BILL branch
     * write back into it, so it is shared state rather than a read-only style.
     */
    private PexesoButtonProperties mProperties;
    /**
     * Background shape of the tile; drawDefault sets its fill and stroke, redrawByVisualType may
     * override them, and onTouch recolors it.
     */
    private GradientDrawable mDrawable;
    /**
     * Vertical stack that fills the tile and holds the image, text and description, plus any rows
     * added by the BILL branch.
     */
    private LinearLayout mLayout;
    private ImageView mImage;
    private TextView mText;
    /**
     * Corner label added straight to this RelativeLayout instead of the stack, so the visual types
     * can pin it with alignment rules such as top-center or bottom-right.
     */
    private TextView mRelativeText;
    private TextView mDescription;
    /**
     * Fixed text size in sp when non-zero; 0 means drawDefault derives a pixel size from the tile
     * dimensions.
     */
    private int mTextSize = 0;
    /**
     * Overlay that drawDefault attaches only while the button is selected.
     */
    private LinedView mLinedView;
    private boolean mTouch = false;
    private boolean mSelected = false;
    /**
     * Uptime in milliseconds at which the last drop animation began, recorded by
     * startAnimationDraw.
     */
    long mAnimStartTime;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so mTick runs on that
     * thread.
     */
    Handler mHandler = new Handler();
    /**
     * During a drop animation this forces the parent to redraw and lay out every 20 ms, reposting
     * itself until stopAnimationDraw removes it.
     */
    Runnable mTick = new Runnable() {
        public void run() {
            // If the button has been detached, getParent() returns null and the call throws. The
            // exception is logged, and the loop ends because the repost below it is skipped.
            try {
                ((View) getParent()).invalidate();
                ((View) getParent()).requestLayout();
                mHandler.postDelayed(this, 20);
            } catch (Exception e) {
                App.log(e);
            }
        }
    };

    /**
     * @param context The context to connect.
     */
    public PexesoButton(Context context) {
        // Chains to the three-argument constructor with no XML attributes, which leaves the tile
        // without child views or properties.
        this(context, (AttributeSet) null);
    }

    /**
     * @param context The context to connect.
     * @param attrs   The attributes specified in XML.
     */
    public PexesoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context  The context to connect.
     * @param attrs    The attributes specified in XML.
     * @param defStyle The default style.
     */
    public PexesoButton(final Context context, AttributeSet attrs, int defStyle) {
        // This path serves layout inflation: it builds none of the child views, the drawable or
        // the properties, so redraw needs a properties-based constructor instead.
        super(context, attrs, defStyle);
        if (attrs != null) {
            // With XML attributes, the button is shown as a plain red block; nothing else is set
            // up on this path.
            setBackgroundColor(getResources().getColor(R.color.red));
            // ViewGroups skip their own drawing by default; clearing that flag lets the view draw
            // like a leaf view.
            setWillNotDraw(false);
        }
    }

    /**
     * Creates every child view and the background drawable once. Later redraws reuse these objects
     * and only detach and re-attach them.
     */
    public PexesoButton(Context context, PexesoButtonProperties properties) {
        super(context);
        mProperties = properties;
        mDrawable = new GradientDrawable();
        mImage = new ImageView(context);
        mText = new TextView(context);
        mRelativeText = new TextView(context);
        mDescription = new TextView(context);
        mLayout = new LinearLayout(context);
        mLinedView = new LinedView(context);
        // Reloads the shared theme mode from preferences, which also changes the colors of every
        // other button at its next redraw.
        INVERSE_COLOR_SCHEMA = PrefUtils.getTheme();
        setWillNotDraw(false);
    }

    /**
     * Same as the two-argument constructor, but fixes the main text size in sp instead of deriving
     * it from the tile size.
     */
    public PexesoButton(Context context, PexesoButtonProperties properties, int textSize) {
        super(context);
        mProperties = properties;
        mDrawable = new GradientDrawable();
        mImage = new ImageView(context);
        mText = new TextView(context);
        mRelativeText = new TextView(context);
        mDescription = new TextView(context);
        mLayout = new LinearLayout(context);
        mLinedView = new LinedView(context);
        INVERSE_COLOR_SCHEMA = PrefUtils.getTheme();
        // Any non-zero value here makes drawDefault ignore fontSizeText for the main text.
        mTextSize = textSize;
        setWillNotDraw(false);
    }

    public View getLayout() {
        return mLayout;
    }

    public PexesoButtonProperties getStyle() {
        return mProperties;
    }

    /**
     * Only swaps the properties object; the tile keeps its old look until redraw or redrawNew
     * runs.
     */
    public void setStyle(PexesoButtonProperties properties) {
        mProperties = properties;
    }

    /**
     * Rebuilds the base content from the properties. It clears all children, splits long text,
     * applies size, position and colors, and derives image and font sizes from the shorter side.
     * It then adds the image, text and description to mLayout, puts the corner text on this view,
     * and adds mLayout last. Splitting writes the new text and description back into the
     * properties, so a later call finds text short enough and does not split it again.
     */
    private void drawDefault() {
        // Removes the previous children without requesting a layout pass, including extras added
        // by redrawByVisualType such as bill rows or markers, so repeated redraws do not stack
        // them.
        removeAllViewsInLayout();
        mLayout.removeAllViewsInLayout();
        // Only the exact empty string counts as no text or no description, and -1 is the resource
        // id meaning no image.
        boolean hasText = !"".equals(mProperties.getText()),
                hasDesription = !"".equals(mProperties.getDescription()),
                hasImage = mProperties.getImage() != -1;

        // A long text without description is split into text and description
        if (hasText && !hasDesription) {
            // Example with the 9-character limit: "Hot chocolate large" has 19 characters. "Hot "
            // is taken, then 4 + 9 for "chocolate" exceeds 9, so the text becomes "Hot" and the
            // description becomes "chocolate large".
            String[] splitString = mProperties.getText().split(" ");
            // The limit is 9 characters for tall or square tiles and 18 for wider-than-tall tiles.
            int delimiter = 9;
            if (mProperties.getWidth() > mProperties.getHeight()) {
                delimiter = 18;
            }
            if (mProperties.getText().length() > delimiter) {
                String string1 = "";
                int i = 0;
                // The check counts the trailing spaces already added, so after trimming the first
                // line is at most the limit long. A first word longer than the limit leaves the
                // text empty and sends every word to the description.
                while (i < splitString.length && string1.length() + splitString[i].length() <= delimiter) {
                    string1 = string1 + splitString[i] + " ";
                    i++;
                }
                // Drops the trailing space added after the last word taken.
                if (!string1.equals("")) {
                    string1 = string1.substring(0, string1.length() - 1);
                }

                String string2 = "";
                while (i < splitString.length) {
                    string2 = string2 + splitString[i] + " ";
                    i++;
                }
                // Any leftover words become the description, and the flag is raised so the size
                // rules below treat the tile as having two lines.
                if (!string2.equals("")) {
                    string2 = string2.substring(0, string2.length() - 1);
                    hasDesription = true;
                }
                mProperties.setText(string1);
                mProperties.setDescription(string2);
            }
        }

        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Makes the stack fill the tile so its CENTER gravity centers the content within the whole
        // button.
        LayoutParams llayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(llayout);

        // Unless the size is the Coordinator.AUTO_COORDS marker, the tile takes the stored pixel
        // size minus the margin on both sides. For example, a 200 px width with a margin of 6 px
        // yields 188 px.
        if (mProperties.getSize() != Coordinator.AUTO_COORDS) {
            LayoutParams params = new LayoutParams(mProperties.getWidth() - Coordinator.convertDpToPixel(MARGIN) * 2, mProperties.getHeight() - Coordinator.convertDpToPixel(MARGIN) * 2);
            setLayoutParams(params);
        }

        // Placement uses the vertical coordinate set when the stored orientation equals
        // PexesoActivity.ORIANTATION, and the normal set otherwise, each shifted by the margin.
        if (mProperties.getCoords() != Coordinator.AUTO_COORDS) {
            if (PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
                setX(mProperties.getXVertical() + Coordinator.convertDpToPixel(MARGIN));
                setY(mProperties.getYVertical() + Coordinator.convertDpToPixel(MARGIN));
            } else {
                setX(mProperties.getX() + Coordinator.convertDpToPixel(MARGIN));
                setY(mProperties.getY() + Coordinator.convertDpToPixel(MARGIN));
            }
        }

        // Mode 0 gives a white fill with a 2 dp black stroke; other modes use the property
        // background with a 1 dp stroke in its lighter shade.
        if (INVERSE_COLOR_SCHEMA != 0) {
            mDrawable.setColor(mProperties.getBackgroundColor());
            mDrawable.setStroke(Coordinator.convertDpToPixel(1), mProperties.getBackgroundColorRAW().getLighterColor());
        } else {
            mDrawable.setColor(INVERSE_WHITE.getColor());
            mDrawable.setStroke(Coordinator.convertDpToPixel(2), INVERSE_BLACK.getColor());
        }

        mLayout.setGravity(Gravity.CENTER);

        // All three sizes come from the shorter side, and the /3 is integer division done before
        // the floating division. For a 200x120 tile: imgSize = 120 / 3.5 = 34, text = 40 / 2.2 =
        // 18.2 px, description = 40 / 2.6 = 15.4 px.
        int imgSize = (int) ((float) Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3.5);
        float fontSizeText = (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3 / 2.2);
        float fontSizeDesc = (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3 / 2.6);

        // With neither text nor description, the image takes the whole shorter side, for example
        // 120 px.
        if (!hasText && !hasDesription) {
            imgSize = Math.min(mProperties.getHeight(), mProperties.getWidth());
        }

        // A lone single-character label with no image is drawn at half the shorter side, for
        // example 60 px on a 120 px side.
        if (hasText && !hasDesription && !hasImage && mProperties.getText().length() == 1) {
            fontSizeText = (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 2);
        }

        // An image shown with one line of text gets half the shorter side.
        if (hasImage && hasText && !hasDesription) {
            imgSize = (int) ((float) Math.min(mProperties.getHeight(), mProperties.getWidth()) / 2);
        }

        // This rule runs last, so on tiles taller than wide it overrides all earlier image sizes
        // with half the width.
        if (mProperties.getHeight() > mProperties.getWidth()) {
            imgSize = (int) ((float) mProperties.getWidth() / 2);
        }

        // Removing the overlay before the check keeps at most one copy attached and detaches it
        // once the button is deselected.
        removeView(mLinedView);
        if (mSelected) {
            addView(mLinedView);
        }

        mLayout.removeView(mImage);
        if (mProperties.getImage() != -1) {
            mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mImage.setPadding(Coordinator.convertDpToPixel(8), 0, Coordinator.convertDpToPixel(8), 0);
            Drawable drawable;
            try {
                // An image id that cannot be resolved falls back to the pexeso120 drawable instead
                // of leaving the tile blank.
                drawable = this.getResources().getDrawable(mProperties.getImage());
            } catch (Resources.NotFoundException e) {
                drawable = getResources().getDrawable(R.drawable.pexeso120);
            }
            // Mode 0 tints the icon black with MULTIPLY; every other mode shows it with no filter.
            switch (INVERSE_COLOR_SCHEMA) {
                case 0:
                    drawable.setColorFilter(INVERSE_BLACK.getColor(), PorterDuff.Mode.MULTIPLY);
                    break;
                default:
                    drawable.clearColorFilter();
                    break;
                case 2:
                    drawable.clearColorFilter();
                    break;
                case 3:
                    drawable.clearColorFilter();
                    break;
                case 4:
                    drawable.clearColorFilter();
                    break;
            }
            mImage.setImageDrawable(drawable);
            mImage.setAdjustViewBounds(true);
            // The image box is 70 percent of the width minus 2 dp, by 70 percent of imgSize. For a
            // 200 px wide tile with 2 dp as 4 px and imgSize 34, that gives 137 x 23 px.
            mImage.setLayoutParams(new FrameLayout.LayoutParams((int) (0.7F * (mProperties.getWidth() - Coordinator.convertDpToPixel(2))), (int) (0.7F * imgSize)));
            App.log("imgSize = " + imgSize + " mProperties.height = " + mProperties.getHeight() + " mProperties.width = " + mProperties.getWidth() + " raster.y = " + Coordinator.i().getRaster().y + " raster.x = " + Coordinator.i().getRaster().x);

            // The pexeso drawable is the exception and gets the full width minus 2 dp and the full
            // imgSize, without the 70 percent factor.
            if (mProperties.getImage() == (R.drawable.pexeso)) {
                mImage.setLayoutParams(new FrameLayout.LayoutParams(mProperties.getWidth() - Coordinator.convertDpToPixel(2), imgSize));
            }
            mLayout.addView(mImage);
        }
        mLayout.removeView(mText);
        if (!"".equals(mProperties.getText())) {
            // Full width with centered gravity puts the label in the middle of the tile.
            mText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mText.setText(mProperties.getText());
            // The one-argument setTextSize call uses sp.
            if (mTextSize != 0) {
                // Converting the sp value again on each redraw keeps the size from growing across
                // redraws.
                mText.setTextSize((float) mTextSize);
            } else {
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeText);
            }
            mText.setGravity(Gravity.CENTER);
            // Single line with marquee ellipsis keeps each label to one row, so the stack height
            // depends only on the font sizes.
            mText.setSingleLine();
            mText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // Mode 0 forces black text, and the other modes use the property text color; the same
            // switch repeats for the other labels.
            switch (INVERSE_COLOR_SCHEMA) {
                case 0:
                    mText.setTextColor(INVERSE_BLACK.getColor());
                    break;
                default:
                    mText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 2:
                    mText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 3:
                    mText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 4:
                    mText.setTextColor(mProperties.getTextColor().getColor());
                    break;
            }
            mLayout.addView(mText);
        }

        mLayout.removeView(mDescription);
        if (!"".equals(mProperties.getDescription())) {
            // The description uses the smaller derived pixel size, not the fixed mTextSize.
            mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeDesc);
            mDescription.setText(mProperties.getDescription());
            mDescription.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            mDescription.setGravity(Gravity.CENTER);
            mDescription.setSingleLine();
            mDescription.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            switch (INVERSE_COLOR_SCHEMA) {
                case 0:
                    mDescription.setTextColor(INVERSE_BLACK.getColor());
                    break;
                default:
                    mDescription.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 2:
                    mDescription.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 3:
                    mDescription.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 4:
                    mDescription.setTextColor(mProperties.getTextColor().getColor());
                    break;
            }
            mLayout.addView(mDescription);
        }
        removeView(mRelativeText);
        if (!"".equals(mProperties.getRelativeText())) {
            mRelativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeDesc);

            // On price list item tiles, the corner shows the price from the cached item with the
            // describing property id, formatted by BillingUtils.convert2. Any failure, including a
            // missing item, falls back to formatting the stored relative text.
            if (isPriceListItemButton()) {
                try {
                    mRelativeText.setPadding(0, Coordinator.convertDpToPixel(2), Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(2));
                    mRelativeText.setText(BillingUtils.convert2(AppCache.PriceListItemHandler.getItem(mProperties.getDescribingPropertyId()).getPrice()));
                } catch (Exception e) {
                    mRelativeText.setText(BillingUtils.convert2(mProperties.getRelativeText()));
                }
            } else if (isGroupButton()) {
                mRelativeText.setPadding(Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(2), Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(2));
                try {
                    mRelativeText.setText(BillingUtils.convert2(mProperties.getRelativeText()));
                } catch (Exception e) {
                    mRelativeText.setText(mProperties.getRelativeText());
                }
            } else {
                mRelativeText.setText(mProperties.getRelativeText());
            }
            // With no alignment rules it sits in the top-left corner, beneath mLayout, which is
            // added later and so drawn on top.
            mRelativeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mRelativeText.setSingleLine();
            mRelativeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            switch (INVERSE_COLOR_SCHEMA) {
                case 0:
                    mRelativeText.setTextColor(INVERSE_BLACK.getColor());
                    break;
                default:
                    mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 2:
                    mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 3:
                    mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                    break;
                case 4:
                    mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                    break;
            }
            addView(mRelativeText);
        }


        // Adding the stack last puts it above the corner text and the selection overlay in drawing
        // order.
        addView(mLayout);
        // Converts the 0.0 to 1.0 alpha in the properties to the drawable's 0 to 255 range; 0.5
        // becomes 127.
        mDrawable.setAlpha((int) (mProperties.getAlpha() * 255.0));
    }

    /**
     * Applies the per-type changes on top of what drawDefault built, so it must run after
     * drawDefault. Types that change mImage's height read its layout params, which drawDefault
     * sets only when the properties name an image; the GROUP branch checks for null first.
     */
    public void redrawByVisualType() {
        switch (mProperties.getButtonVisualType()) {
            case PexesoButtonProperties.PEXESO_BUTTON:
                // Plain tiles drop the padding and let the image fit the whole box.
                mImage.setPadding(0, 0, 0, 0);
                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case PexesoButtonProperties.PAY_IN_LEFT_PANEL: {
                // Forces full opacity on both the background and the content, overriding the alpha
                // from the properties.
                mDrawable.setAlpha(255);
                mLayout.setAlpha(1.0f);
                // Padding is 4 dp on tablets and 3 dp otherwise; the image height is 30 dp or 20
                // dp to match.
                int padding = DeviceConfig.isTablet() ? 4 : 3;
                mImage.getLayoutParams().height = Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 30 : 20);
                mImage.setPadding(Coordinator.convertDpToPixel(padding), Coordinator.convertDpToPixel(padding), Coordinator.convertDpToPixel(padding), 0);
                // For these two image resources the text view gets the id
                // R.id.perm_settings_edit_users_check, so it can be found by that id.
                if (mProperties.getImage() == R.drawable.new_0014 || mProperties.getImage() == R.drawable.new_0006) {
                    mText.setId(R.id.perm_settings_edit_users_check);
                }
                mText.setPadding(Coordinator.convertDpToPixel(padding), Coordinator.convertDpToPixel(padding), Coordinator.convertDpToPixel(padding), 0);
                mText.setTypeface(null, Typeface.BOLD);
                Coordinator.resizeToRasterSize(mText);
            }
            break;
            case PexesoButtonProperties.TRANSFER_BUTTON:
                mImage.getLayoutParams().height = Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 33 : 24);
                break;
            case PexesoButtonProperties.PAY_IN_LEFT_PANEL_SHORT:
                // The short variant shrinks the icon to 18 dp or 12 dp and uses 2 dp or 1 dp
                // padding.
                mImage.getLayoutParams().height = Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 18 : 12);
                mImage.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                if (mProperties.getImage() == R.drawable.new_0014 || mProperties.getImage() == R.drawable.new_0006) {
                    mText.setId(R.id.perm_settings_edit_users_check);
                }
                mText.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                mText.setTypeface(null, Typeface.BOLD);
                Coordinator.resizeToRasterSize(mText);
                break;
            case PexesoButtonProperties.BACK_BUTTON_LEFT_PANEL_SHORT:
                // Same layout as the short pay variant, but with a 24 dp or 16 dp icon.
                mImage.getLayoutParams().height = Coordinator.convertDpToPixel((DeviceConfig.isTablet() ? 24 : 16));
                mImage.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                if (mProperties.getImage() == R.drawable.new_0014 || mProperties.getImage() == R.drawable.new_0006) {
                    mText.setId(R.id.perm_settings_edit_users_check);
                }
                mText.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                mText.setTypeface(null, Typeface.BOLD);
                Coordinator.resizeToRasterSize(mText);
                break;
            // Uses the short panel sizing and also puts a count in the description.
            case PexesoButtonProperties.PARK_BUTTON: {
                mImage.getLayoutParams().height = Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 18 : 12);
                mImage.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                if (mProperties.getImage() == R.drawable.new_0014 || mProperties.getImage() == R.drawable.new_0006) {
                    mText.setId(R.id.perm_settings_edit_users_check);
                }
                mText.setPadding(Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), Coordinator.convertDpToPixel(DeviceConfig.isTablet() ? 2 : 1), 0);
                mText.setTypeface(null, Typeface.BOLD);
                Coordinator.resizeToRasterSize(mText);
                // Shows the number of parked bills
                try {
                    mDescription.setText("" + AppStorage.BillHandler.allParkedBills().size());
                    mDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                } catch (Exception e) {
                }
            }
            break;
            case PexesoButtonProperties.YES:
            case PexesoButtonProperties.NO:
            case PexesoButtonProperties.REMOVE:
                // Doubles the current pixel size of the text. drawDefault resets that size on
                // every redraw, so the doubling does not compound.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mText.getTextSize() * 2);
                break;
            case PexesoButtonProperties.ITEM:
                // Detaches the corner text so it can be re-added below with bottom-right rules.
                removeView(mRelativeText);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_BOTTOM);
                params.addRule(ALIGN_PARENT_RIGHT);

                // Theme 2 is read straight from preferences here rather than from the shared mode
                // field, and gives price items their own fill and stroke.
                if (PrefUtils.getTheme() == 2) {
                    mDrawable.setColor(App.getColors(R.color.awis_pricelist_item));
                    mDrawable.setStroke(Coordinator.convertDpToPixel(1), ColorPalette.AWIS_PRICE_ITEM.getLighterColor());
                }
                try {
                    PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(mProperties.getDescribingPropertyId());
                    // When no cached item exists and the stored text contains the decimal digits
                    // of Integer.MAX_VALUE, the corner text is cleared.
                    if (priceListItem == null && mProperties.getRelativeText().contains(String.valueOf(new BigDecimal(String.valueOf(Integer.MAX_VALUE))))) {
                        mRelativeText.setText("");
                    }
                    // Price-on-demand items hide the corner text entirely, so it takes no space.
                    if (priceListItem != null && priceListItem.isPriceOnDemand()) {
                        mRelativeText.setVisibility(GONE);
                    }
                    // Items with a special price get a "(!)" marker with no layout rules, so it
                    // sits top-left. It is black under theme 0 and white in every other theme.
                    if (priceListItem != null && priceListItem.isSpecialPriceOn()) {
                        TextView specialTextView = new TextView(getContext());
                        specialTextView.setText("(!)");
                        specialTextView.setTextSize(Coordinator.i().convertDpToPixel2(10));
                        switch (PrefUtils.getTheme()) {
                            case 0:
                                specialTextView.setTextColor(App.getColors(R.color.black));
                                break;
                            case 2:
                                specialTextView.setTextColor(App.getColors(R.color.white));
                                break;
                            case 3:
                                specialTextView.setTextColor(App.getColors(R.color.white));
                                break;
                            case 4:
                                specialTextView.setTextColor(App.getColors(R.color.white));
                                break;
                            default:
                                specialTextView.setTextColor(App.getColors(R.color.white));
                                break;
                        }
                        addView(specialTextView);
                    }
                } catch (Exception e) {

                }
                // Re-attaches the corner text at the bottom-right even when the lookup above
                // threw, because the exception is caught inside the try.
                addView(mRelativeText, params);
                break;
            case PexesoButtonProperties.BILL:

                removeView(mRelativeText);
                // Bill rows use a font of the shorter side divided by 3, then by 2.4; a 120 px
                // side gives 40 / 2.4 = 16.7 px.
                float billFontSize = (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3 / 2.4);

                // The description moves into textViewBill below, so it is taken out of the stack
                // here.
                mLayout.removeView(mDescription);

                mRelativeText.setPadding(0, Coordinator.convertDpToPixel(3), 0, 0);
                mRelativeText.setTypeface(null, Typeface.BOLD);
                // The bill name at the top is one sixth of the shorter side, for example 20 px for
                // a 120 px side, in bold.
                mRelativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(mProperties.getHeight(), mProperties.getWidth()) / 6.0f);

                LayoutParams paramsTop = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                paramsTop.addRule(CENTER_HORIZONTAL);
                addView(mRelativeText, paramsTop);

                // When no name is stored, the bill is loaded by the bill_id in the action. Its
                // name and id are written into the properties and saved through AppStorage and
                // MyCache, so later redraws skip this lookup.
                if (mProperties.getRelativeText() == null || mProperties.getRelativeText().isEmpty()) {
                    Bill bill = AppStorage.BillHandler.getBill(mProperties.getAction().getInt("bill_id"));
                    if (bill != null) {
                        mRelativeText.setText(bill.getName());
                        mProperties.setRelativeText(bill.getName());
                        mProperties.setDescribingPropertyId(bill.getBillID());
                        AppStorage.ScreenConfigHandler.updateButtonProperties(mProperties);
                        MyCache.ScreenConfigHandler.updateButtonPropertiesBill(mProperties);
                    }
                }

                // Permanent bills get a corner marker: a grey tint applies under mode 0, and the
                // drawable is shown unfiltered otherwise.
                if (mProperties.ismPermanet()) {
                    ImageView triangleImage = new ImageView(getContext());
                    Drawable d = this.getResources().getDrawable(R.drawable.triangle);
                    try {
                        switch (INVERSE_COLOR_SCHEMA) {
                            case 0:
                                d.setColorFilter(App.getColors(R.color.grey), PorterDuff.Mode.MULTIPLY);
                                break;
                            default:
                                d.clearColorFilter();
                                break;
                            case 2:
                                d.clearColorFilter();
                                break;
                            case 3:
                                d.clearColorFilter();
                                break;
                            case 4:
                                d.clearColorFilter();
                                break;
                        }
                    } catch (Exception e) {
                    }

                    triangleImage.setImageDrawable(d);
                    triangleImage.setRotation(135f);
                    triangleImage.getLayoutParams();
                    LayoutParams lp = new LayoutParams(mProperties.getWidth() / 6, mProperties.getHeight() / 6);
                    lp.addRule(ALIGN_PARENT_LEFT);
                    lp.addRule(ALIGN_PARENT_TOP);
                    triangleImage.setLayoutParams(lp);
                    // Adds a TriangleShapeView with no layout rules: grey under theme 0 and white
                    // otherwise. An Error thrown while building it is caught so the rest of the
                    // tile still draws.
                    try {
                        if (PrefUtils.getTheme() == 0) {
                            TriangleShapeView v1 = new TriangleShapeView(getContext(), App.getColors(R.color.grey));
                            addView(v1);
                        } else {
                            TriangleShapeView v1 = new TriangleShapeView(getContext(), Color.WHITE);
                            addView(v1);
                        }
                    } catch (Error e) {

                    }
                }

                // The upper block stacks the bill description over a horizontal row that may hold
                // a split count with its icon and a reservation icon.
                LinearLayout horisontalLayout_aux = new LinearLayout(getContext());
                horisontalLayout_aux.setOrientation(LinearLayout.VERTICAL);
                horisontalLayout_aux.setGravity(Gravity.CENTER);


                LinearLayout horisontalLayout = new LinearLayout(getContext());
                horisontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horisontalLayout.setGravity(Gravity.CENTER);


                TextView textViewBill = new TextView(getContext());
                textViewBill.setTextSize(TypedValue.COMPLEX_UNIT_PX, billFontSize);
                textViewBill.setGravity(CENTER_VERTICAL);
                textViewBill.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textViewBill.setText(mProperties.getDescription());
                textViewBill.setGravity(Gravity.CENTER);
                textViewBill.setSingleLine();
                textViewBill.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                switch (INVERSE_COLOR_SCHEMA) {
                    case 0:
                        textViewBill.setTextColor(INVERSE_BLACK.getColor());
                        break;
                    default:
                        textViewBill.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 2:
                        textViewBill.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 3:
                        textViewBill.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 4:
                        textViewBill.setTextColor(mProperties.getTextColor().getColor());
                        break;
                }
                horisontalLayout_aux.addView(textViewBill);

                // The sub-bill count and the split icon appear only when the bill has more than
                // one sub-bill; the icon takes one fifth of each tile dimension.
                if (MyCache.getSubBills(mProperties.getAction().getInt("bill_id")) != null && MyCache.getSubBills(mProperties.getAction().getInt("bill_id")).size() > 1) {
                    TextView textViewDesc = new TextView(getContext());
                    textViewDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, billFontSize);
                    textViewDesc.setGravity(CENTER_VERTICAL);
                    textViewDesc.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    textViewDesc.setText(MyCache.getSubBills(mProperties.getAction().getInt("bill_id")).size() + "");
                    textViewDesc.setGravity(Gravity.CENTER);
                    textViewDesc.setSingleLine();
                    textViewDesc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    switch (INVERSE_COLOR_SCHEMA) {
                        case 0:
                            textViewDesc.setTextColor(INVERSE_BLACK.getColor());
                            break;
                        default:
                            textViewDesc.setTextColor(mProperties.getTextColor().getColor());
                            break;
                        case 2:
                            textViewDesc.setTextColor(mProperties.getTextColor().getColor());
                            break;
                        case 3:
                            textViewDesc.setTextColor(mProperties.getTextColor().getColor());
                            break;
                        case 4:
                            textViewDesc.setTextColor(mProperties.getTextColor().getColor());
                            break;
                    }
                    horisontalLayout.addView(textViewDesc);

                    ImageView splitIcon = new ImageView(getContext());
                    splitIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    splitIcon.setPadding(Coordinator.convertDpToPixel(2), 0, Coordinator.convertDpToPixel(2), 0);
                    Drawable drawableSplitIcon = this.getResources().getDrawable(R.drawable.split);
                    switch (INVERSE_COLOR_SCHEMA) {
                        case 0:
                            drawableSplitIcon.setColorFilter(INVERSE_BLACK.getColor(), PorterDuff.Mode.MULTIPLY);
                            break;
                        default:
                            drawableSplitIcon.clearColorFilter();
                            break;
                        case 2:
                            drawableSplitIcon.clearColorFilter();
                            break;
                        case 3:
                            drawableSplitIcon.clearColorFilter();
                            break;
                        case 4:
                            drawableSplitIcon.clearColorFilter();
                            break;
                    }
                    splitIcon.setImageDrawable(drawableSplitIcon);
                    splitIcon.setLayoutParams(new FrameLayout.LayoutParams(mProperties.getWidth() / 5, mProperties.getHeight() / 5));
                    horisontalLayout.addView(splitIcon);
                }
                // Stays an empty array when there is no reservation, so the time lookup further
                // down throws and leaves the time text blank.
                String[] reservedTime = new String[0];
                boolean isReserved = false;
                List<Reservation> reservations = AppCache.ReservationHandler.getReservationByPropertiesIdActive(mProperties.getId());
                if (reservations != null && !reservations.isEmpty()) {
                    // Compares against today, or against the date picked in PexesoActivity when it
                    // is in reservation mode. Its month is 1-based, so 1 is subtracted for
                    // Calendar's 0-based month.
                    Calendar date = Calendar.getInstance();
                    if (PexesoActivity.isReservation()) {
                        date.set(PexesoActivity.mYear, PexesoActivity.mMonth - 1, PexesoActivity.mDay, PexesoActivity.mHour, PexesoActivity.mMinute);
                    }
                    Reservation reservation = setNextReservation(reservations, date);
                    if (reservation != null) {
                        // The reservation time is a colon-separated string whose fields 0 to 4 are
                        // year, 1-based month, day, hour and minute, as setNextReservation parses
                        // them.
                        reservedTime = reservation.getTime().split(":");
                        isReserved = true;
                        ImageView reservatoinImageIcon = new ImageView(getContext());
                        reservatoinImageIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        reservatoinImageIcon.setPadding(Coordinator.convertDpToPixel(2), 0, Coordinator.convertDpToPixel(2), 0);
                        Drawable drawableSplitIcon = this.getResources().getDrawable(R.drawable.reserved);
                        switch (INVERSE_COLOR_SCHEMA) {
                            case 0:
                                drawableSplitIcon.setColorFilter(INVERSE_BLACK.getColor(), PorterDuff.Mode.MULTIPLY);
                                break;
                            default:
                                drawableSplitIcon.clearColorFilter();
                                break;
                            case 2:
                                drawableSplitIcon.clearColorFilter();
                                break;
                            case 3:
                                drawableSplitIcon.clearColorFilter();
                                break;
                            case 4:
                                drawableSplitIcon.clearColorFilter();
                                break;
                        }
                        reservatoinImageIcon.setImageDrawable(drawableSplitIcon);
                        // The reservation icon takes a quarter of the width and a fifth of the
                        // height.
                        reservatoinImageIcon.setLayoutParams(new FrameLayout.LayoutParams(mProperties.getWidth() / 4, mProperties.getHeight() / 5));
                        horisontalLayout.addView(reservatoinImageIcon);
                    }
                }

                horisontalLayout_aux.addView(horisontalLayout);
                mLayout.addView(horisontalLayout_aux);


                // The lower block holds the hour and minute of the chosen reservation.
                LinearLayout horisontalLayout_aux2 = new LinearLayout(getContext());
                horisontalLayout_aux2.setOrientation(LinearLayout.VERTICAL);
                horisontalLayout_aux2.setGravity(Gravity.CENTER);

                LinearLayout horisontalLayout2 = new LinearLayout(getContext());
                horisontalLayout2.setOrientation(LinearLayout.HORIZONTAL);
                horisontalLayout2.setGravity(Gravity.CENTER);
                horisontalLayout2.setLayoutParams(new LinearLayout.LayoutParams((LayoutParams.MATCH_PARENT), LayoutParams.WRAP_CONTENT));

                TextView textReserved = new TextView(getContext());
                textReserved.setTextSize(TypedValue.COMPLEX_UNIT_PX, billFontSize - 1);
                textReserved.setGravity(CENTER_VERTICAL);
                textReserved.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                try {
                    // Joins fields 3 and 4, the hour and minute. With no reservation, the index
                    // throws and is ignored.
                    textReserved.setText(reservedTime[3] + ":" + reservedTime[4]);
                } catch (Exception e) {

                }
                textReserved.setPadding(0, 0, 0, Coordinator.convertDpToPixel(2));
                textReserved.setGravity(Gravity.CENTER);
                textReserved.setSingleLine();
                textReserved.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                switch (INVERSE_COLOR_SCHEMA) {
                    case 0:
                        textReserved.setTextColor(INVERSE_BLACK.getColor());
                        break;
                    default:
                        textReserved.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 2:
                        textReserved.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 3:
                        textReserved.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 4:
                        textReserved.setTextColor(mProperties.getTextColor().getColor());
                        break;
                }
                // INVISIBLE rather than GONE keeps the row's space, so bill tiles line up whether
                // or not they are reserved.
                textReserved.setVisibility(isReserved ? LinearLayout.VISIBLE : LinearLayout.INVISIBLE);
                horisontalLayout2.addView(textReserved);

                horisontalLayout_aux2.addView(horisontalLayout2);
                // The lower block is pinned to the bottom and is a quarter of the tile height, for
                // example 30 px for a 120 px tile.
                LayoutParams paramsBottom = new LayoutParams(LayoutParams.MATCH_PARENT, (int) ((double) mProperties.getHeight() / 4.0));
                paramsBottom.addRule(ALIGN_PARENT_BOTTOM);
                addView(horisontalLayout_aux2, paramsBottom);
                break;

            case PexesoButtonProperties.GROUP:
                try {
                    if (mImage != null && mImage.getLayoutParams() != null) {
                        // Group icons are a third of the tile width tall. Theme 2 below gives
                        // groups their own fill and stroke.
                        mImage.getLayoutParams().height = (int) ((double) mProperties.getWidth() / 3.0);
                    }
                    if (PrefUtils.getTheme() == 2) {
                        mDrawable.setColor(App.getColors(R.color.awis_groups));
                        mDrawable.setStroke(Coordinator.convertDpToPixel(1), ColorPalette.AWIS_GROUP.getLighterColor());
                    }
                } catch (Exception e) {
                    App.logE(e);
                }
                break;
            case PexesoButtonProperties.REMINDER:
                // Reminder text is the shorter side divided by 3, then by 2.0; a 120 px side gives
                // 20 px.
                float fontSizeBillesStatus = (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3 / 2.0);

                removeView(mRelativeText);
                mLayout.removeView(mText);
                mLayout.removeView(mDescription);

                // The main text moves to a top-left label, and the description is drawn as a
                // second top-left label.
                mRelativeText.setText(mProperties.getText());
                mRelativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBillesStatus);
                mRelativeText.setPadding(Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(4));

                mLayout.setGravity(Gravity.START);

                LayoutParams billParamsTop = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                billParamsTop.addRule(ALIGN_PARENT_TOP);
                billParamsTop.addRule(ALIGN_PARENT_LEFT);
                addView(mRelativeText, billParamsTop);

                TextView textDesc = new TextView(getContext());
                textDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBillesStatus);
                textDesc.setText(mProperties.getDescription());
                textDesc.setGravity(Gravity.CENTER);
                textDesc.setSingleLine();
                textDesc.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                switch (INVERSE_COLOR_SCHEMA) {
                    case 0:
                        textDesc.setTextColor(INVERSE_BLACK.getColor());
                        mRelativeText.setTextColor(INVERSE_BLACK.getColor());
                        break;
                    default:
                        textDesc.setTextColor(mProperties.getTextColor().getColor());
                        mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                        break;

                    case 2:
                        textDesc.setTextColor(mProperties.getTextColor().getColor());
                        mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 3:
                        textDesc.setTextColor(mProperties.getTextColor().getColor());
                        mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                        break;
                    case 4:
                        textDesc.setTextColor(mProperties.getTextColor().getColor());
                        mRelativeText.setTextColor(mProperties.getTextColor().getColor());
                        break;

                }
                // Top padding of half the tile height pushes the description into the lower half,
                // even though both labels align to the top-left.
                textDesc.setPadding(Coordinator.convertDpToPixel(4), mProperties.getHeight() / 2, Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(4));
                LayoutParams billParamsBottom = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                billParamsBottom.addRule(ALIGN_PARENT_TOP);
                billParamsBottom.addRule(ALIGN_PARENT_LEFT);
                addView(textDesc, billParamsBottom);
                break;
            case PexesoButtonProperties.TEXT_IN_PAY: {
                mLayout.removeView(mDescription);
                removeView(mRelativeText);

                // The main text grows to the shorter side divided by 3.3, for example 36.4 px for
                // a 120 px side.
                mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3.3));

                // The description becomes a top-left label that copies the color list of the main
                // text, so both match in every theme.
                mRelativeText.setText(mProperties.getDescription());
                mRelativeText.setTextColor(mText.getTextColors());
                mRelativeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (Math.min(mProperties.getHeight(), mProperties.getWidth()) / 3 / 2.0));
                mRelativeText.setPadding(Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(2), Coordinator.convertDpToPixel(4), Coordinator.convertDpToPixel(4));

                final LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                addView(mRelativeText, params2);
            }
            break;
            case PexesoButtonProperties.EDIT_TEXT:
                mLayout.removeAllViews();
                // Replaces the whole stack with an inflated edit-text layout.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.pexeso_button_edit_text, null);
                mLayout.addView(v);
                // toggleSoftInput flips the keyboard state, so each redraw of this type shows the
                // keyboard if it is hidden and hides it if it is shown.
                final InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                }
                break;
            case PexesoButtonProperties.PERMANENT_BILL_BUTTON: {
                // Clearing first matters because mDescription may still be a child of mLayout from
                // drawDefault, and adding a view that already has a parent throws
                // IllegalStateException.
                mLayout.removeAllViews();
                View checkboxView = LayoutInflater.from(getContext()).inflate(R.layout.layout_checkbox_button, null);
                CheckBox checkBox = (CheckBox) checkboxView.findViewById(R.id.check_permanent);
                // The checkbox mirrors NewBillFragment's permanent flag at the time of the redraw;
                // it is not refreshed until the next redraw.
                checkBox.setChecked(NewBillFragment.isNewBillIsPermanent());
                mLayout.addView(checkboxView);
                mDescription.setText(mProperties.getDescription());
                mLayout.addView(mDescription);
            }
            break;
            case PexesoButtonProperties.PICK_SECTION_BUTTON: {
                mLayout.removeAllViews();
                View radioView = LayoutInflater.from(getContext()).inflate(R.layout.layout_radio_button, null);
                RadioButton radioButton = (RadioButton) radioView.findViewById(R.id.radio_button_new_bill);
                // The radio is checked when this tile's section_id matches the section currently
                // chosen in NewBillFragment.
                boolean selected = NewBillFragment.getCurrentSectionId() == mProperties.getAction().getBundle().getInt("section_id");
                radioButton.setChecked(selected);
                // The chosen section is highlighted with a soft grey under mode 0, or with the
                // lighter shade of its background in the other modes.
                switch (INVERSE_COLOR_SCHEMA) {
                    case 0:
                        mDrawable.setColor(selected ? ColorPalette.SOFT_GRAY.getColor() : INVERSE_WHITE.getColor());
                        mDrawable.setStroke(Coordinator.convertDpToPixel(2), INVERSE_BLACK.getColor());
                        break;
                    default:
                        mDrawable.setColor(selected ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                        mDrawable.setStroke(Coordinator.convertDpToPixel(1), mProperties.getBackgroundColorRAW().getLighterColor());
                        break;
                    case 2:
                        mDrawable.setColor(selected ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                        mDrawable.setStroke(Coordinator.convertDpToPixel(1), mProperties.getBackgroundColorRAW().getLighterColor());
                        break;
                    case 3:
                        mDrawable.setColor(selected ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                        mDrawable.setStroke(Coordinator.convertDpToPixel(1), mProperties.getBackgroundColorRAW().getLighterColor());
                        break;
                    case 4:
                        mDrawable.setColor(selected ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                        mDrawable.setStroke(Coordinator.convertDpToPixel(1), mProperties.getBackgroundColorRAW().getLighterColor());
                        break;
                }
                mLayout.addView(radioView);
                mDescription.setText(mProperties.getDescription());
                mLayout.addView(mDescription);
            }
            break;

            case PexesoButtonProperties.LOGO:
                // A zero-width stroke removes the border, and the image fills the whole tile with
                // no padding.
                mDrawable.setStroke(0, App.getColors(R.color.transpert));
                mImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                mImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                mImage.setPadding(0, 0, 0, 0);
                mLayout.setPadding(0, 0, 0, 0);
                mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case PexesoButtonProperties.PEXESO_BUTTON_LEFT_PANEL:
                DeviceConfig.isTablet();
                // Removing and re-adding the image moves it to the end of the stack, after any
                // text. It is then sized to the full tile and center-cropped.
                mLayout.removeView(mImage);
                mImage.getLayoutParams().height = mProperties.getHeight();
                mImage.getLayoutParams().width = mProperties.getWidth();
                mImage.setAdjustViewBounds(true);
                mImage.setPadding(1, 1, 1, 1);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mLayout.addView(mImage);
                break;
        }
    }

    /**
     * Returns the reservation with the earliest hour and minute on the same calendar day as date,
     * or null if none falls on that day. It does not check whether that time has already passed. A
     * non-numeric field makes Integer.parseInt throw out of this method.
     */
    private Reservation setNextReservation(List<Reservation> reservations, Calendar date) {
        String[] actualReservation = new String[0];
        // A fresh Reservation with no time marks that no candidate has been found yet.
        Reservation nextReservation = new Reservation();
        for (Reservation reservation : reservations) {
            String[] temp = reservation.getTime().split(":");
            if (date.get(Calendar.YEAR) == Integer.parseInt(temp[0]) &&
                    (date.get(Calendar.MONTH) + 1) == Integer.parseInt(temp[1]) &&
                    date.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(temp[2])) {
                if (nextReservation.getTime() == null || nextReservation.getTime().isEmpty()) {
                    nextReservation = reservation;
                    actualReservation = temp;
                } else {
                    // Replaces the candidate only when strictly earlier. For example, 9:40 beats
                    // 14:05 because 9 < 14, and 9:15 then beats 9:40 because the hours match and
                    // 15 < 40; an equal time keeps the first one.
                    if ((Integer.parseInt(temp[3]) <= Integer.parseInt(actualReservation[3])) && (Integer.parseInt(temp[3]) != Integer.parseInt(actualReservation[3]) || Integer.parseInt(temp[4]) < Integer.parseInt(actualReservation[4]))) {
                        nextReservation = reservation;
                        actualReservation = temp;
                    }
                }
            }
        }
        if (nextReservation.getTime() == null || nextReservation.getTime().isEmpty()) {
            return null;
        } else {
            return nextReservation;
        }
    }

    /**
     * Full rebuild in a fixed order: base content, table shape, per-type decoration, then the
     * background. A hidden tile is skipped and keeps its previous content. The elapsed time is
     * logged.
     */
    public void redraw() {
        long start = System.currentTimeMillis();
        if (mProperties.isVisible()) {
            drawDefault();
            switch (mProperties.getType()) {
                case TABLE_ROUND:
                    drawRoundTable();
                    break;
                case TABLE_SQUARE:
                    drawSquareTable();
                    break;
            }
            redrawByVisualType();
            AndroidApiUtils.setBackground(this, mDrawable);
        }
        App.log("Redrawing button for " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Same sequence as redraw, but it runs even when the properties mark the tile invisible, and
     * it logs no timing.
     */
    public void redrawNew() {
        drawDefault();
        switch (mProperties.getType()) {
            case TABLE_ROUND:
                drawRoundTable();
                break;
            case TABLE_SQUARE:
                drawSquareTable();
                break;
        }
        redrawByVisualType();
        AndroidApiUtils.setBackground(this, mDrawable);
    }

    private void drawRoundTable() {
        // A round table draws its background as an oval inside the tile bounds.
        mDrawable.setShape(GradientDrawable.OVAL);
    }

    private void drawSquareTable() {
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        // A square table gets a rectangle with 2 dp rounded corners. Other types keep the
        // drawable's current shape.
        mDrawable.setCornerRadius(Coordinator.convertDpToPixel(2));
    }

    @Override
    public void setSelected(boolean selected) {
        // The flag is stored here instead of passed to the superclass, and isSelected reads it
        // back. The full redraw adds or removes the lined overlay.
        mSelected = selected;
        redraw();
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    /**
     * Changes only the background fill for press feedback; the content is not rebuilt. Tiles with
     * a white background darken when pressed, and all others lighten.
     */
    public void onTouch(boolean touched) {
        mTouch = touched;
        switch (INVERSE_COLOR_SCHEMA) {
            case 0:
                mDrawable.setColor(touched ? INVERSE_WHITE.getDarkerColor() : INVERSE_WHITE.getColor());
                break;
            default:
                if (mProperties.getBackgroundColorRAW() == ColorPalette.WHITE)
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getDarkerColor() : mProperties.getBackgroundColor());
                else
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                break;
            case 2:
                // Under mode 2, group and price item tiles switch between the darker and lighter
                // shades of their own palette entries.
                switch (mProperties.getButtonVisualType()) {
                    case PexesoButtonProperties.GROUP:
                        mDrawable.setColor(touched ? ColorPalette.AWIS_GROUP.getDarkerColor() : ColorPalette.AWIS_GROUP.getLighterColor());
                        break;
                    case PexesoButtonProperties.ITEM:
                        mDrawable.setColor(touched ? ColorPalette.AWIS_PRICE_ITEM.getDarkerColor() : ColorPalette.AWIS_PRICE_ITEM.getLighterColor());
                        break;
                    default:
                        if (mProperties.getBackgroundColorRAW() == ColorPalette.WHITE)
                            mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getDarkerColor() : mProperties.getBackgroundColor());
                        else
                            mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                        break;
                }
                break;
            case 3:
                if (mProperties.getBackgroundColorRAW() == ColorPalette.WHITE)
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getDarkerColor() : mProperties.getBackgroundColor());
                else
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                break;
            case 4:
                if (mProperties.getBackgroundColorRAW() == ColorPalette.WHITE)
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getDarkerColor() : mProperties.getBackgroundColor());
                else
                    mDrawable.setColor(touched ? mProperties.getBackgroundColorRAW().getLighterColor() : mProperties.getBackgroundColor());
                break;

        }
        // The drawable is reassigned after the color change so the new fill is shown.
        AndroidApiUtils.setBackground(this, mDrawable);
    }

    public boolean isHover() {
        return mTouch;
    }

    /**
     * Same edge test as overScreenEdge, but with a 3 px allowance on the right, left and top, and
     * 3 px less room at the bottom. Example: canvas right 1000, getRight() 200, dpX 801. Here 200
     * + 801 - 3 = 998 fits, while overScreenEdge gives 1001 and reports the tile as over.
     */
    public boolean overScreenEdgeShop(int dpX, int dpY, View canvas) {
        return getRight() + dpX - 3 > canvas.getRight() || getBottom() + dpY + 3 > canvas.getBottom() - (DeviceConfig.isPhone() ? 0 : AndroidApiUtils.getStatusBarHeight()) || dpX - 3 < canvas.getLeft() || dpY - 3 < canvas.getTop();
    }

    /**
     * True when the offset right or bottom edge passes the canvas, or the offset falls left of or
     * above it. On devices other than phones, the status bar height is taken off the usable
     * bottom.
     */
    public boolean overScreenEdge(int dpX, int dpY, View canvas) {
        return getRight() + dpX > canvas.getRight() || getBottom() + dpY > canvas.getBottom() - (DeviceConfig.isPhone() ? 0 : AndroidApiUtils.getStatusBarHeight()) || dpX < canvas.getLeft() || dpY < canvas.getTop();
    }

    /**
     * Compares against the other tile's stored position for the active orientation, not its
     * current on-screen position.
     */
    public boolean intersectWith(PexesoButton other) {
        if(PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
            return intersectWithRect(other.getStyle().getXVertical(),other.getStyle().getYVertical(),other.getStyle().getWidth(),other.getStyle().getHeight());
        } else {
            return intersectWithRect(other.getStyle().getX(),other.getStyle().getY(),other.getStyle().getWidth(),other.getStyle().getHeight());
        }
    }

    /**
     * Axis-aligned rectangle overlap in the same coordinate set. Strict comparisons mean tiles
     * that only touch do not count: x 0 with width 100 against x1 100 gives 100 > 100, which is
     * false.
     */
    public boolean intersectWithRect(int x1, int y1, int w1, int h1) {
        if(PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
            return (mProperties.getXVertical() + mProperties.getWidth() > x1
                    && x1 + w1 > mProperties.getXVertical()
                    && mProperties.getYVertical() + mProperties.getHeight() > y1
                    && y1 + h1 > mProperties.getYVertical());
        } else {
            return (mProperties.getX() + mProperties.getWidth() > x1
                    && x1 + w1 > mProperties.getX()
                    && mProperties.getY() + mProperties.getHeight() > y1
                    && y1 + h1 > mProperties.getY());
        }
    }

    public void setDragging(boolean dragging) {
        // A dragged tile is shown at 75 percent opacity.
        setAlpha(dragging ? 0.75f : 1.0f);
    }

    /**
     * Snaps a pixel drop point to a grid cell by integer division; with a 50 px raster, x 237
     * becomes column 4. With animate set, it slides from where the tile is to the snapped
     * position. Since fillAfter is false, the final placement comes from the redraw when the
     * animation ends.
     */
    public void drop(int x, int y, boolean animate) {
        mProperties.setCoords(new Point(x / Coordinator.i().getRaster().x,
                y / Coordinator.i().getRaster().y));
        if (animate) {
            Animation anim;
            if(PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
                // TranslateAnimation offsets are relative to the current position, so the target
                // minus getX() gives the distance to travel.
                anim = new TranslateAnimation(0, mProperties.getXVertical() + Coordinator.convertDpToPixel(MARGIN) - getX(), 0, mProperties.getYVertical() + Coordinator.convertDpToPixel(MARGIN) - getY());
            } else {
                anim = new TranslateAnimation(0, mProperties.getX() + Coordinator.convertDpToPixel(MARGIN) - getX(), 0, mProperties.getY() + Coordinator.convertDpToPixel(MARGIN) - getY());
            }
            anim.setDuration(500);
            anim.setFillAfter(false);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // While the slide runs, the tick loop keeps the parent redrawing.
                    startAnimationDraw();
                }

                public void onAnimationEnd(Animation animation) {
                    try {
                        stopAnimationDraw();
                    } catch (Exception e) {
                    }
                    redraw();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(anim);
        } else {
            redraw();
        }
    }

    private void startAnimationDraw() {
        mAnimStartTime = SystemClock.uptimeMillis();
        // Removing before posting keeps a single tick loop even when a new drop starts during an
        // earlier animation.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    private void stopAnimationDraw() {
        mHandler.removeCallbacks(mTick);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PexesoButton that = (PexesoButton) o;

        // Two buttons are equal when both properties are null or the properties are equal,
        // matching hashCode below.
        return (mProperties != null ? !mProperties.equals(that.mProperties) : that.mProperties != null) ? false : true;
    }

    @Override
    public int hashCode() {
        return mProperties != null ? mProperties.hashCode() : 0;
    }

    @Override
    public void updateState(PexesoScreenConfig configuration) {

    }

    public static void setModeMode(int modeMode) {

        // Changes the mode for all buttons, but each tile shows it only after its next redraw or
        // touch.
        INVERSE_COLOR_SCHEMA = modeMode;
    }

    /**
     * Returns the grid column from the coordinate set for the active orientation, not pixels;
     * callers multiply it by raster.x.
     */
    public int dpX() {
        if(PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
            return getStyle().getCoordsVertical().x;
        } else {
            return getStyle().getCoords().x;
        }
    }

    /**
     * Returns the grid row, which callers multiply by raster.y in the same way.
     */
    public int dpY() {
        if(PrefUtils.getScreenOrientation().equals(PexesoActivity.ORIANTATION)) {
            return getStyle().getCoordsVertical().y;
        } else {
            return getStyle().getCoords().y;
        }
    }

    /**
     * Tests two points in pixels: the top-left cell and (column + width + 2, row + height). With
     * raster (50, 40), cell (3, 2) and size (5, 5), these are (150, 80) and (500, 280).
     */
    public boolean overScreenEdge(ViewGroup canvas) {
        Point raster = Coordinator.i().getRaster();
        boolean ew1 = overScreenEdge(dpX() * raster.x, dpY() * raster.y, canvas);
        boolean ew2 = overScreenEdge((dpX() + mProperties.getSize().x + 2) * raster.x, (dpY() + mProperties.getSize().y) * raster.y, canvas);
        return ew1 || ew2;
    }

    /**
     * Checks the same two corners as overScreenEdge(ViewGroup), but with the shop slack rules of
     * overScreenEdgeShop(int, int, View).
     */
    public boolean overScreenEdgeShop(ViewGroup canvas) {
        // Uses the same grid-to-pixel conversion and the same two points as
        // overScreenEdge(ViewGroup).
        Point raster = Coordinator.i().getRaster();
        boolean ew1 = overScreenEdgeShop(dpX() * raster.x, dpY() * raster.y, canvas);
        boolean ew2 = overScreenEdgeShop((dpX() + mProperties.getSize().x + 2) * raster.x, (dpY() + mProperties.getSize().y) * raster.y, canvas);
        return ew1 || ew2;
    }

    public static Point getButtonSizeNormal() {
        return new Point(DEFAULT_SIZE_NORMAL, DEFAULT_SIZE_NORMAL);
    }

    public static Point getButtonSizeSmall() {
        return new Point(DEFAULT_SIZE_SMALL, DEFAULT_SIZE_SMALL);
    }

    /**
     * nextInt(2) returns 0 or 1, so normal and small sizes are equally likely.
     */
    public static Point getRandomButtonSize() {
        return RANDOM_SIZE.nextInt(2) % 2 == 1 ? getButtonSizeNormal() : getButtonSizeSmall();
    }


    public boolean isGroupButton() {
        return getStyle().getButtonVisualType() == PexesoButtonProperties.GROUP;
    }

    public boolean isBillButton() {
        return getStyle().getButtonVisualType() == PexesoButtonProperties.BILL;
    }

    private boolean isPriceListItemButton() {
        return mProperties.getButtonVisualType() == PexesoButtonProperties.ITEM;
    }

    /**
     * Returns the live background drawable; changing it changes this button's background.
     */
    public GradientDrawable getDrawable() {
        return mDrawable;
    }

    @Override
    public String toString() {
        return "PexesoButton{" +
                "mProperties=" + mProperties +
                '}';
    }

    public static ButtonType randomButtonType() {

        // Picks a round or square table shape with equal odds, using the same shared generator.
        return RANDOM_SIZE.nextInt(2) % 2 == 1 ? ButtonType.TABLE_ROUND : ButtonType.TABLE_SQUARE;
    }
}
