package cz.fenviren.ecoparkingcz.ui.view.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Overlay of a selected POS button: diagonal lines drawn across the whole button, added on top of
 * the button while it is selected.
 *
 * Hatched overlay.
 */
public class LinedView extends View {

    /**
     * Gap between two lines and their width, in dp.
     */
    private static final int LINE_GAP_DP = 10;
    private static final int LINE_WIDTH_DP = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinedView(Context context) {
        super(context);
        // Half transparent black, so the button stays readable under the lines.
        mPaint.setColor(Color.argb(128, 0, 0, 0));
        mPaint.setStrokeWidth(Coordinator.convertDpToPixel(LINE_WIDTH_DP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int gap = Math.max(1, Coordinator.convertDpToPixel(LINE_GAP_DP));
        // Lines from the bottom edge up to the right at 45 degrees, starting left of the view so
        // the bottom-left corner is covered too.
        for (int start = -height; start < width; start += gap) {
            canvas.drawLine(start, height, start + height, 0, mPaint);
        }
    }
}
