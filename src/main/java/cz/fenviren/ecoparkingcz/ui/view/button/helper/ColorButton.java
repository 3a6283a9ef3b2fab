/*
 * Builds a button whose background is a filled rectangle in the palette colour, with a 2 dp border
 * in its lighter shade, sized to one Coordinator raster cell.
 */
package cz.fenviren.ecoparkingcz.ui.view.button.helper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

public class ColorButton extends Button {

    public ColorButton(Context context, ColorPalette color) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color.getColor());
        bg.setStroke(Coordinator.convertDpToPixel(2), color.getLighterColor());

        // Height comes from the raster's y and width from its x.
        setHeight(Coordinator.i().getRaster().y);
        setWidth(Coordinator.i().getRaster().x);

        AndroidApiUtils.setBackground(this, bg);

    }

}
