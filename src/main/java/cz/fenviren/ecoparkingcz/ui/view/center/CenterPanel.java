/*
 * Positions and styles a rounded, themed LinearLayout panel on the raster grid kept by
 * Coordinator. Each constructor stores the size in static mSize, then a position rule writes
 * static mCoords, then redraw converts those raster units into pixels for size, position and
 * background. Because mSize and mCoords are static, getCoords and getSize report whatever the
 * latest constructor set. Several constructors first change the shared Coordinator offset, which
 * every position rule subtracts.
 */
package cz.fenviren.ecoparkingcz.ui.view.center;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

/**
 * Panel for text on center.
 */
public class CenterPanel extends LinearLayout {
    /**
     * Panel side in raster cells; redraw also uses it as the padding in dp.
     */
    public final static int SIZE = 8;
    private static Point sCoords;
    public static Point mSize;
    public static Point mCoords;
    /**
     * Created in each constructor before redraw styles it.
     */
    private GradientDrawable mDrawable;

    /**
     * Passing true as the restart flag makes the drawable act as if newly shown even when its
     * visibility does not change.
     */
    public void visibilityOfBackground(boolean visibility){

        if(visibility){
            mDrawable.setVisible(true,true);
        }else{
            mDrawable.setVisible(false,true);
        }

    }

    /**
     * Constructor.
     * @param context Android context.
     */
    public CenterPanel(Context context) {
        super(context);
        // mSize must be set before initializeData, which reads it.
        mSize = new Point(SIZE, SIZE);
        initializeData();
        mDrawable = new GradientDrawable();
        redraw();
    }

    /**
     * Constructor.
     * @param context Android context.
     */
    public CenterPanel(Context context, Point offset) {
        super(context);
        mSize = new Point(SIZE, SIZE);
        Coordinator.i().setOffset(offset);
        initializeData();
        mDrawable = new GradientDrawable();
        redraw();
    }

    public CenterPanel(Context context, Point offset, int isGold) {
        super(context);
        mSize = new Point(SIZE, SIZE);
        Coordinator.i().setOffset(offset);
        initializeDatas();
        mDrawable = new GradientDrawable();
        redraw();
    }
/**
 * true centres the panel as initializeDataForLogin does; false right-aligns it as initializeDatas
 * does, so its right edge lands at coordinates.x less the offset.
 */
public CenterPanel(Context context, Point offset, boolean isLogin) {
        super(context);
    if(isLogin) {
        mSize = new Point(SIZE, SIZE);
        Coordinator.i().setOffset(offset);
        initializeDataForLogin();
        mDrawable = new GradientDrawable();
        redraw();

    } else {
        mSize = new Point(SIZE, SIZE);
        Coordinator.i().setOffset(offset);

        // On the matching brand and model x gains convertDpToPixel2(1); elsewhere nothing is
        // added.
        if(Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")) {
            mCoords = new Point(Coordinator.i().getCoordinates().x  - mSize.x - Coordinator.i().getOffset().x + Coordinator.i().convertDpToPixel2(1),
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }else {

            mCoords = new Point(Coordinator.i().getCoordinates().x  - mSize.x - Coordinator.i().getOffset().x + 0,
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }
        mDrawable = new GradientDrawable();
        redraw();
    }

    }
    /**
     * Each call shifts the shared Coordinator offset by 1 in x and -2 in y from its current value,
     * so the shift builds up over repeated constructions.
     */
    public CenterPanel(Context context,int offset) {
        super(context);
        mSize = new Point(SIZE, SIZE);

        Coordinator.i().setOffset(Coordinator.i().getOffset().x + 1, Coordinator.i().getOffset().y - 2);
        initializeDatas();
        mDrawable = new GradientDrawable();
        redraw();
    }

    /**
     * Static init.
     */
    public static void initializeData() {
        // Centres the panel on the gold-cut point: with gold cut (20, 12), zero offset and mSize
        // (8, 8), x = 20 - 4 = 16 on the matching device and 10 elsewhere after the extra -6, and
        // y = 12 - 4 = 8.
        if(Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")){
            mCoords = new Point(Coordinator.i().getGoldCut().x - mSize.x / 2 - Coordinator.i().getOffset().x,
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }else {
            mCoords = new Point(Coordinator.i().getGoldCut().x - mSize.x / 2 - Coordinator.i().getOffset().x - 6,
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }
    }

    /**
     * Right-aligns the panel, x = coordinates.x - mSize.x - offset.x plus convertDpToPixel2(1) on
     * the matching device or convertDpToPixel2(0) elsewhere, with y centred on the gold cut; mSize
     * must be set first.
     */
    public static void initializeDatas() {
        if(Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")) {
            mCoords = new Point(Coordinator.i().getCoordinates().x - mSize.x - Coordinator.i().getOffset().x  + Coordinator.i().convertDpToPixel2(1),
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }else{
            mCoords = new Point(Coordinator.i().getCoordinates().x - mSize.x - Coordinator.i().getOffset().x  + Coordinator.i().convertDpToPixel2(0),
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }
    }

    /**
     * Gives the same centred position as initializeData; the login constructor calls it.
     */
    public static void initializeDataForLogin() {

        if(Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")) {
            mCoords = new Point(Coordinator.i().getGoldCut().x - mSize.x / 2 - Coordinator.i().getOffset().x,
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y );
        }else{

            mCoords = new Point(Coordinator.i().getGoldCut().x - mSize.x / 2 - Coordinator.i().getOffset().x  - 6,
                    Coordinator.i().getGoldCut().y - mSize.y / 2 - Coordinator.i().getOffset().y);
        }
    }

    /**
     * Dynamic redraw
     */
    private void redraw() {
        // Padding is SIZE in dp on every side, independent of the raster.
        setPadding(Coordinator.i().convertDpToPixel(SIZE), Coordinator.i().convertDpToPixel(SIZE), Coordinator.i().convertDpToPixel(SIZE), Coordinator.i().convertDpToPixel(SIZE));
        // Size is mSize in raster cells plus 3 px wide and 6 px high, moved 3 px up and left; with
        // raster (10, 10) and mCoords (10, 8) the panel is 83 by 86 px at (97, 77).
        setLayoutParams(new RelativeLayout.LayoutParams(mSize.x * Coordinator.i().getRaster().x + 3, mSize.y * Coordinator.i().getRaster().y + 6));
        setX(mCoords.x * Coordinator.i().getRaster().x - 3);
        setY(mCoords.y * Coordinator.i().getRaster().y - 3);
        // The theme picks the palette entry whose darker shade both fills and outlines the panel;
        // theme 1 and any unknown value fall to soft gray.
        int theme = PrefUtils.getTheme();
        switch (theme) {
            case 0: {
                mDrawable.setColor(ColorPalette.WHITE.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.WHITE.getDarkerColor());
                break;
            }
            case 2: {
                mDrawable.setColor(ColorPalette.AWIS_PANEL.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.AWIS_PANEL.getDarkerColor());
                break;
            }
            case 3: {
                mDrawable.setColor(ColorPalette.FRESH_PANEL.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.FRESH_PANEL.getDarkerColor());
                break;
            }
            case 4: {
                mDrawable.setColor(ColorPalette.COFFE_PANEL.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.COFFE_PANEL.getDarkerColor());
                break;
            }
            case 5: {
                mDrawable.setColor(ColorPalette.LADY_PANEL.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.LADY_PANEL.getDarkerColor());
                break;
            }
            default: {
                mDrawable.setColor(ColorPalette.SOFT_GRAY.getDarkerColor());
                mDrawable.setStroke(Coordinator.i().convertDpToPixel(4), ColorPalette.SOFT_GRAY.getDarkerColor());
                break;
            }
        }
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setCornerRadius(Coordinator.i().convertDpToPixel(4));

       // Transparent on the login screen
        if (PexesoActivity.getRunningInstance().getRightPaneFragment() instanceof LoginFragment) {
            // Needs a running PexesoActivity; while its right pane shows the login fragment the
            // drawable is made fully transparent and not installed.
            mDrawable.setAlpha(0);
        }else {
            mDrawable.setAlpha(255);
            // Only this branch installs the drawable, so a panel built during login has no
            // drawable background.
            AndroidApiUtils.setBackground(this, mDrawable);

        }
    }

    /**
     * Getter.
     *
     * @return Coords.
     */
    public static Point getCoords() {
        // Returns the shared Point itself, so changes made by one caller are seen by every other
        // caller.
        return mCoords;
    }

    /**
     * Getter.
     *
     * @return Size.
     */
    public static Point getSize() {
        return mSize;
    }
}
