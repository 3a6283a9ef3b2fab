package cz.fenviren.ecoparkingcz.ui.view.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Raster grid of the POS screen: the lines between the Coordinator cells, shown under the buttons
 * while the buttons can be moved.
 *
 * Draws the raster.
 */
public class GridCoordsView extends View {

    private final Paint mPaint = new Paint();

    public GridCoordsView(Context context) {
        super(context);
        init();
    }

    public GridCoordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridCoordsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.argb(96, 128, 128, 128));
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Point raster = Coordinator.i().getRaster();
        int width = getWidth();
        int height = getHeight();
        for (int x = 0; x <= width; x += raster.x) {
            canvas.drawLine(x, 0, x, height, mPaint);
        }
        for (int y = 0; y <= height; y += raster.y) {
            canvas.drawLine(0, y, width, y, mPaint);
        }
    }
}
