package cz.fenviren.ecoparkingcz.ui.view.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Raster of the POS screen. The screen is divided into square-ish cells of PrefUtils.getScale()
 * dp (stretched so whole cells fill the screen); buttons, panels and dialogs are placed and sized
 * in cells, and this class converts cells and dp to pixels. One shared instance, built from the
 * screen of the activity given to reinit (or of the application context until then), also keeps
 * the current offset of the right pane in cells.
 *
 * Screen raster: cell size, number of cells, centre and golden cut, and unit conversions.
 */
public class Coordinator {

    /**
     * Marks a button whose position (or size) is to be chosen automatically. Compared both by
     * value and by identity, so it is one shared instance that nobody may change.
     */
    public static final Point AUTO_COORDS = new Point(-1, -1);

    /**
     * 1 / golden ratio.
     */
    private static final double GOLDEN_CUT = 0.618;

    private static Coordinator sInstance;

    private final DisplayMetrics mMetrics;
    /**
     * Size of one cell in px.
     */
    private final Point mRaster;
    /**
     * Number of cells across and down the screen.
     */
    private final Point mCoordinates;
    /**
     * Offset of the current panel in cells.
     */
    private Point mOffset = new Point(0, 0);

    private Coordinator(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
        Point screen = getSizeOfScreen(context);
        // Cells of the scale in dp, e.g. 18 dp at density 2 are 36 px. The screen is split into
        // whole cells and the cells are stretched to fill it, so 1280 px gives 35 cells of 36 px.
        int cell = Math.max(1, Math.round(PrefUtils.getScale() * mMetrics.density));
        int columns = Math.max(1, screen.x / cell);
        int rows = Math.max(1, screen.y / cell);
        mCoordinates = new Point(columns, rows);
        // At least 1 px, so loops stepping over cells always advance.
        mRaster = new Point(Math.max(1, screen.x / columns), Math.max(1, screen.y / rows));
    }

    /**
     * @return the shared instance, built from the application context on first use.
     */
    public static Coordinator i() {
        if (sInstance == null) {
            sInstance = new Coordinator(App.getContext());
        }
        return sInstance;
    }

    /**
     * Builds the raster again for the screen of the given activity, e.g. after the scale or the
     * orientation changed. The offset starts again at (0, 0).
     */
    public static void reinit(Activity activity) {
        sInstance = new Coordinator(activity);
    }

    private static Point getSizeOfScreen(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * @return the real size of the screen in px, system bars included.
     */
    public static Point getSizeOfScreen2() {
        return getSizeOfScreen(App.getContext());
    }

    /**
     * @return dp converted to px with the density of the application.
     */
    public static int convertDpToPixel(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.getContext().getResources().getDisplayMetrics());
    }

    /**
     * @return dp converted to px with the density of the screen this raster was built for.
     */
    public int convertDpToPixel2(float dp) {
        return Math.round(dp * mMetrics.density);
    }

    /**
     * @return a point in cells converted to px, e.g. (4, 8) with 36 px cells gives (144, 288).
     */
    public static Point convertCoordsToPx(Point coords) {
        Point raster = i().getRaster();
        return new Point(coords.x * raster.x, coords.y * raster.y);
    }

    /**
     * Sets the text size of the view to the height of one cell, so texts grow with the raster. A
     * view not there yet (null) is left alone: NotesFragment polls for its note field this way.
     */
    public static void resizeToRasterSize(TextView textView) {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, i().getRaster().y);
        }
    }

    /**
     * @return size of one cell in px.
     */
    public Point getRaster() {
        return mRaster;
    }

    /**
     * @return number of cells across (x) and down (y) the screen.
     */
    public Point getCoordinates() {
        return mCoordinates;
    }

    /**
     * @return the middle cell of the screen.
     */
    public Point getCenter() {
        return new Point(mCoordinates.x / 2, mCoordinates.y / 2);
    }

    /**
     * @return the cell at the golden cut of the screen, e.g. (12, 10) for 20 x 16 cells.
     */
    public Point getGoldCut() {
        return new Point((int) Math.round(mCoordinates.x * GOLDEN_CUT), (int) Math.round(mCoordinates.y * GOLDEN_CUT));
    }

    public Point getOffset() {
        return mOffset;
    }

    public void setOffset(Point offset) {
        mOffset = new Point(offset);
    }

    public void setOffset(int x, int y) {
        mOffset = new Point(x, y);
    }
}
