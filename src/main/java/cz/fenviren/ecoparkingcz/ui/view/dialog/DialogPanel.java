package cz.fenviren.ecoparkingcz.ui.view.dialog;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

/**
 * Background panel of a dialog drawn on the POS raster: a rounded panel of the given size in
 * cells, centred on the screen centre of the Coordinator (less the current offset), coloured like
 * the centre panel of the current theme.
 *
 * Panel behind dialog buttons.
 */
public class DialogPanel extends LinearLayout {

    /**
     * @param size size of the panel in cells.
     */
    public DialogPanel(Context context, Point size) {
        super(context);
        Coordinator coordinator = Coordinator.i();
        Point raster = coordinator.getRaster();
        Point center = coordinator.getCenter();
        // Top-left cell of the panel, e.g. centre (20, 12), size (10, 8) and offset (0, 0) give
        // (15, 8).
        Point coords = new Point(center.x - size.x / 2 - coordinator.getOffset().x,
                center.y - size.y / 2 - coordinator.getOffset().y);

        setLayoutParams(new RelativeLayout.LayoutParams(size.x * raster.x, size.y * raster.y));
        setX(coords.x * raster.x);
        setY(coords.y * raster.y);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Coordinator.convertDpToPixel(4));
        drawable.setColor(panelColor(PrefUtils.getTheme()).getDarkerColor());
        AndroidApiUtils.setBackground(this, drawable);
    }

    /**
     * Same theme colours as the centre panel: 0 white, 2 to 5 their panel colour, anything else
     * soft grey.
     */
    private static ColorPalette panelColor(int theme) {
        switch (theme) {
            case 0:
                return ColorPalette.WHITE;
            case 2:
                return ColorPalette.AWIS_PANEL;
            case 3:
                return ColorPalette.FRESH_PANEL;
            case 4:
                return ColorPalette.COFFE_PANEL;
            case 5:
                return ColorPalette.LADY_PANEL;
            default:
                return ColorPalette.SOFT_GRAY;
        }
    }
}
