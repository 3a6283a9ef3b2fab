/*
 * Maps each enum constant to an Android colour resource and derives fill, darker and lighter ARGB
 * values from it. Static arrays group constants into bill, group, per-group item and theme sets,
 * and the random helpers draw one entry from such a set. getColorsForItem ties each group colour
 * to its three-shade item array, and getCustomcolorPalet picks a theme set from the stored
 * PrefUtils theme. The shade methods read the resource as a hex string through the App context.
 */
package cz.fenviren.ecoparkingcz.ui.view.color;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Different set of colors
 */
public enum ColorPalette {

    AWIS_BG(R.color.awis_background),
    AWIS_ITEM(R.color.awis_items),
    AWIS_GROUP(R.color.awis_groups),
    AWIS_BACK(R.color.awis_back),
    AWIS_CONFIRM(R.color.awis_confirm),
    AWIS_PRICE_ITEM(R.color.awis_pricelist_item),
    AWIS_PANEL(R.color.awis_panels),

    FRESH_BG(R.color.fresh_background),
    FRESH_ITEM(R.color.fresh_items),
    FRESH_GROUP(R.color.fresh_groups),
    FRESH_BACK(R.color.fresh_back),
    FRESH_CONFIRM(R.color.fresh_confirm),
    FRESH_PRICE_ITEM(R.color.fresh_pricelist_item),
    FRESH_PANEL(R.color.fresh_panels),

    COFFE_BG(R.color.coffe_background),
    COFFE_ITEM(R.color.coffe_items),
    COFFE_GROUP(R.color.coffe_groups),
    COFFE_BACK(R.color.coffe_back),
    COFFE_CONFIRM(R.color.coffe_confirm),
    COFFE_PRICE_ITEM(R.color.coffe_pricelist_item),
    COFFE_PANEL(R.color.coffe_panels),

    LADY_PANEL(R.color.lady_panel),
    LADY_PAY(R.color.lady_pay),
    LADY_HIDE(R.color.lady_hide),
    LADY_BACK(R.color.lady_back),
    LADY_PARK(R.color.lady_park),
    LADY_TOBBAR(R.color.lady_tobbar),
    LADY_BACKGROUND(R.color.lady_background),
    LADY_ITEM1(R.color.lady_item1),
    LADY_ITEM2(R.color.lady_item2),
    LADY_ITEM3(R.color.lady_item3),
    LADY_ITEM4(R.color.lady_item4),
    LADY_ITEM5(R.color.lady_item5),
    LADY_ITEM6(R.color.lady_item6),
    LADY_ITEM7(R.color.lady_item7),
    LADY_ITEM8(R.color.lady_item8),
    LADY_ITEM9(R.color.lady_item9),
    LADY_ITEM10(R.color.lady_item10),

    WHITE(android.R.color.white),
    BLACK(android.R.color.black),
    DISABLED(android.R.color.darker_gray),
    ENABLED(android.R.color.holo_blue_light),
    SOFT_GRAY(R.color.soft_grey),
    GROUP_RED(R.color.group_red),
    /**
     * GROUP_LIME, GROUP_TURQUOISE, GROUP_LAVENDER and GROUP_MAGENTA use the same resources as
     * BILL_ constants but stay distinct constants, so getColorsForItem still tells them apart.
     */
    GROUP_LIME(R.color.bill_lime),
    GROUP_TURQUOISE(R.color.bill_turquoise),
    GROUP_LAVENDER(R.color.bill_lavender),
    GROUP_MAGENTA(R.color.bill_magenta),
    GROUP_ORANGE(R.color.group_orange),
    GROUP_LEMON(R.color.group_lemon),

    ITEM_RED_1(R.color.item_red_1),
    ITEM_RED_2(R.color.item_red_2),
    ITEM_RED_3(R.color.item_red_3),
    ITEM_LIME_1(R.color.item_lime_1),
    ITEM_LIME_2(R.color.item_lime_2),
    ITEM_LIME_3(R.color.item_lime_3),
    ITEM_TURQUOISE_1(R.color.item_turquoise_1),
    ITEM_TURQUOISE_2(R.color.item_turquoise_2),
    ITEM_TURQUOISE_3(R.color.item_turquoise_3),
    ITEM_LAVENDER_1(R.color.item_lavender_1),
    ITEM_LAVENDER_2(R.color.item_lavender_2),
    ITEM_LAVENDER_3(R.color.item_lavender_3),
    ITEM_MAGENTA_1(R.color.item_magenta_1),
    ITEM_MAGENTA_2(R.color.item_magenta_2),
    ITEM_MAGENTA_3(R.color.item_magenta_3),
    ITEM_ORANGE_1(R.color.item_orange_1),
    ITEM_ORANGE_2(R.color.item_orange_2),
    ITEM_ORANGE_3(R.color.item_orange_3),
    ITEM_LEMON_1(R.color.item_lemon_1),
    ITEM_LEMON_2(R.color.item_lemon_2),
    ITEM_LEMON_3(R.color.item_lemon_3),

    BILL_LIME(R.color.bill_lime),
    BILL_LAVENDER(R.color.bill_lavender),
    BILL_MAGENTA(R.color.bill_magenta),
    BILL_TURQUOISE(R.color.bill_turquoise),
    BLUE(R.color.blue),
    BLUE_BACK(R.color.blue_back),
    GREEN_CONFIRM(R.color.green_confirm),
    GREEN(R.color.green),
    GREEN2(R.color.green2),
    GREEN3(R.color.green3),
    RED(R.color.red),
    ORANGE(R.color.orange),
    BLUE_DARK(R.color.blue_dark),
    VIOLET(R.color.violet),
    VIOLET2(R.color.violet2),
    YELLOW(R.color.yellow),
    BROWN(R.color.brown),
    DARK_GRAY(R.color.mdtp_dark_gray),
    TRANSPARENT(R.color.transparent),
    JAC(R.color.jac);

    /**
     * randomBillColor picks one of these seven.
     */
    private static final ColorPalette[] BILL_COLORS = {ENABLED, ORANGE, GREEN3, BILL_LAVENDER, BILL_LIME, BILL_TURQUOISE, BILL_MAGENTA};
    /**
     * Each group colour has a matching three-shade item array chosen in getColorsForItem.
     */
    private static final ColorPalette[] GROUP_COLORS = {GROUP_TURQUOISE, GROUP_RED, GROUP_MAGENTA, GROUP_LEMON, GROUP_LIME, GROUP_ORANGE, GROUP_LAVENDER};
    private static final ColorPalette[] ITEMS_TURQUOISE = {ITEM_TURQUOISE_1, ITEM_TURQUOISE_2, ITEM_TURQUOISE_3};
    private static final ColorPalette[] ITEMS_RED = {ITEM_RED_1, ITEM_RED_2, ITEM_RED_3};
    private static final ColorPalette[] ITEMS_MAGENTA = {ITEM_MAGENTA_1, ITEM_MAGENTA_2, ITEM_MAGENTA_3};
    private static final ColorPalette[] ITEMS_LEMON = {ITEM_LEMON_1, ITEM_LEMON_2, ITEM_LEMON_3};
    public static final ColorPalette[] ITEMS_LIME = {ITEM_LIME_1, ITEM_LIME_2, ITEM_LIME_3};
    /**
     * getCustomcolorPalet returns these nine item colours for theme 5, though they do not follow
     * the seven-role layout of the other theme arrays.
     */
    public static final ColorPalette[] ITEMS_LADY = {LADY_ITEM1, LADY_ITEM2, LADY_ITEM3, LADY_ITEM4, LADY_ITEM5, LADY_ITEM6, LADY_ITEM7, LADY_ITEM8, LADY_ITEM9};
    private static final ColorPalette[] ITEMS_ORANGE = {ITEM_ORANGE_1, ITEM_ORANGE_2, ITEM_ORANGE_3};
    private static final ColorPalette[] ITEMS_LAVENDER = {ITEM_LAVENDER_1, ITEM_LAVENDER_2, ITEM_LAVENDER_3};

    /**
     * The three theme arrays list background, item, group, back, confirm, price item and panel in
     * the same order, so one index picks the same role in each.
     */
    public static final ColorPalette[] AWIS_COLORS = {AWIS_BG, AWIS_ITEM, AWIS_GROUP, AWIS_BACK, AWIS_CONFIRM, AWIS_PRICE_ITEM,AWIS_PANEL};
    private static final ColorPalette[] FRESH_COLORS = {FRESH_BG, FRESH_ITEM, FRESH_GROUP, FRESH_BACK, FRESH_CONFIRM, FRESH_PRICE_ITEM,FRESH_PANEL};
    private static final ColorPalette[] COFFE_COLORS = {COFFE_BG, COFFE_ITEM, COFFE_GROUP, COFFE_BACK, COFFE_CONFIRM, COFFE_PRICE_ITEM,COFFE_PANEL};
    /**
     * Holds the colour resource ID, not a resolved colour; each getter resolves it on demand.
     */
    private int mPrimaryColor;

    ColorPalette(int value) {
        mPrimaryColor = value;
    }

    /**
     * Matches the exact, case-sensitive constant name; an unknown name or null returns RED instead
     * of throwing.
     */
    public static ColorPalette recognizeType(String type) {
        for (ColorPalette entry : ColorPalette.values()) {
            if (entry.name().equals(type)) return entry;
        }
        return RED;
    }

    public static ColorPalette[] getCustomcolorPalet() {

        // Themes 1 and 2 share the AWIS set, 3 gives fresh, 4 coffe, 5 the lady items, and any
        // other value AWIS. The shared static array is returned, so a caller writing into it
        // changes it for later calls.
        int theme = PrefUtils.getTheme();

        switch (theme) {

            case 2:
            case 1: {
                return AWIS_COLORS;
            }
            case 3: {
                return FRESH_COLORS;
            }
            case 4: {
                return COFFE_COLORS;
            }
            case 5: {
                return ITEMS_LADY;
            }
            default: {
                return AWIS_COLORS;
            }
        }

    }

    public int getColor() {
        return App.getColors(mPrimaryColor);
    }

    public int getDarkerColor() {
        // The resource is read in its string form, expected as #AARRGGBB; substring(3) drops the
        // '#' and alpha digits before parsing the six RGB digits.
        String strPaletteColor = App.getContext().getString(mPrimaryColor);
        // Subtracting 0xff000000 only sets a bit above the low 24, which the 0xff masks below
        // discard, so the channels are unaffected.
        int intColor = Integer.parseInt(strPaletteColor.substring(3), 16) - 0xff000000;
        // Each channel is divided by 1.18 and truncated, with alpha forced to 255: (51, 102, 153)
        // becomes (43, 86, 129).
        return Color.argb(255, (int) (((intColor >> 16) & 0xff) / 1.18), (int) (((intColor >> 8) & 0xff) / 1.18), (int) (((intColor) & 0xff) / 1.18));
    }

    public int getLighterColor() {
        String strPaletteColor = App.getContext().getString(mPrimaryColor);
        int intColor = Integer.parseInt(strPaletteColor.substring(3), 16) - 0xff000000;


        // Each channel is scaled by 1.08 and truncated: (51, 102, 153) becomes (55, 110, 165).
        int red = (int) (((intColor >> 16) & 0xff) * 1.08);
        int green = (int) (((intColor >> 8) & 0xff) * 1.08);
        int blue = (int) (((intColor) & 0xff) * 1.08);

        // Scaling leaves pure black unchanged, so that case is replaced with (18, 18, 18).
        if (red == 0 && green == 0 && blue == 0) {
            red = 18;
            green = 18;
            blue = 18;
        }
        // clamp each component separately
        if (red > 255) {
            // Channels from 238 up scale past 255, for example 250 gives 270, and are capped.
            red = 255;
        }
        if (green > 255) {
            green = 255;
        }
        if (blue > 255) {
            blue = 255;
        }
        return Color.argb(255, red, green, blue);
    }


    /**
     * Builds a new drawable on each call, so a caller can style it without affecting others.
     */
    public Drawable getDrawable() {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColor());
        return drawable;
    }

    /**
     * Get palette of colors for bill.
     *
     * @return Array of colors.
     */
    public static ColorPalette[] getColorsForBill() {
        return BILL_COLORS;
    }

    /**
     * Get random color
     *
     * @param choice Array of colors to choose randomly from
     * @return ColorPalette
     */
    public static ColorPalette random(ColorPalette... choice) {
        // A new Random seeded from System.nanoTime is made on each call; an empty choice makes
        // nextInt throw IllegalArgumentException.
        Random random = new Random(System.nanoTime());
        return choice[random.nextInt(choice.length)];
    }

    /**
     * Get random color
     *
     * @return ColorPalette
     */
    public static ColorPalette randomColor() {
        // Keeps every constant except the five neutrals WHITE, DISABLED, ENABLED, SOFT_GRAY and
        // BLACK, so theme, lady and TRANSPARENT entries can all be returned.
        List<ColorPalette> choice = new ArrayList<>();
        for (ColorPalette color : ColorPalette.class.getEnumConstants()) {
            switch (color) {
                case WHITE:
                case DISABLED:
                case ENABLED:
                case SOFT_GRAY:
                case BLACK: {
                    break;
                }
                default: {
                    choice.add(color);
                    break;
                }
            }
        }

        return random(choice.toArray(new ColorPalette[choice.size()]));
    }

    /**
     * Get random bill color
     *
     * @return ColorPalette
     */
    public static ColorPalette randomBillColor() {
        return random(getColorsForBill());
    }

    /**
     * Get random group color
     *
     * @return ColorPalette
     */
    public static ColorPalette randomGroupColor() {
        return random(GROUP_COLORS);
    }

    /**
     * Get ramdom color for item
     *
     * @param color Color of group
     * @return ColorPalette
     */
    public static ColorPalette getRandomItemColor(ColorPalette color) {
        // For a colour outside the seven group colours this draws from GROUP_COLORS, and for null
        // from the turquoise item shades.
        return random(getColorsForItem(color));
    }


    /**
     * Get palette of colors for group.
     *
     * @return Array of colors.
     */
    public static ColorPalette[] getColorsForGroup() {
        // Returns the shared array itself, not a copy.
        return GROUP_COLORS;
    }

    /**
     * Get color palette for items.
     *
     * @param color Color of group.
     * @return Array of colors.
     */
    public static ColorPalette[] getColorsForItem(ColorPalette color) {
        if (color == null) {
            return ITEMS_TURQUOISE;
        }
        switch (color) {
            case GROUP_RED: {
                return ITEMS_RED;
            }
            case GROUP_TURQUOISE: {
                return ITEMS_TURQUOISE;
            }
            case GROUP_LAVENDER: {
                return ITEMS_LAVENDER;
            }
            case GROUP_ORANGE: {
                return ITEMS_ORANGE;
            }

            case GROUP_LIME: {
                return ITEMS_LIME;
            }
            case GROUP_MAGENTA: {
                return ITEMS_MAGENTA;
            }
            case GROUP_LEMON: {
                return ITEMS_LEMON;
            }
            // Any non-group colour, including item and bill shades, gets the group array back
            // instead of item shades.
            default: {
                return GROUP_COLORS;
            }
        }
    }
}
