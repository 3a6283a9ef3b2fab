/*
 * Creates a 60 by 60 dp image button for RelativeLayout parents that shows its icon centred and
 * never upscaled.
 */
package cz.fenviren.ecoparkingcz.ui.view.button.helper;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

public class ImageButton extends android.widget.ImageButton {

    public ImageButton(Context context, int iconId) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(Coordinator.convertDpToPixel(60),Coordinator.convertDpToPixel(60)));
        // -1 means no icon, so the image stays empty.
        if (iconId != -1) {
            setImageResource(iconId);
        }
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
}
