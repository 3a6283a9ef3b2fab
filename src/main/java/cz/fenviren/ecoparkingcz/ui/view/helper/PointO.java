package cz.fenviren.ecoparkingcz.ui.view.helper;

import android.graphics.Point;

/**
 * Point operations used when placing buttons relative to an anchor on the POS raster.
 *
 * Helpers for {@link Point}.
 */
public class PointO {

    /**
     * @return a new point that is the sum of both, e.g. (10, 6) + (-4, 2) = (6, 8). The arguments
     * are not changed.
     */
    public static Point add(Point a, Point b) {
        return new Point(a.x + b.x, a.y + b.y);
    }
}
