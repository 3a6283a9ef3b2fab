package cz.fenviren.ecoparkingcz.core.ocr;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

/**
 * Graphic instance for rendering a recognized text element within an associated graphic
 * overlay view.
 */
public class TextGraphic extends GraphicOverlay.Graphic {

    /**
     * Paint sizes are in raw pixels and are not scaled by screen density.
     */
    private static final float TEXT_SIZE = 54.0f;
    private static final float STROKE_WIDTH = 4.0f;

    private final Paint rectPaint;
    private final Paint textPaint;
    private final FirebaseVisionText.Element text;
    private static final int TEXT_COLOR = Color.GREEN;

    public TextGraphic(GraphicOverlay overlay, FirebaseVisionText.Element text) {
        super(overlay);

        this.text = text;

        rectPaint = new Paint();
        rectPaint.setColor(TEXT_COLOR);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(STROKE_WIDTH);

        textPaint = new Paint();
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TEXT_SIZE);
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    /**
     * Draws the element's text at the bottom-left corner of its bounding box on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        // The constructor accepts a null element, so that mistake only shows up here on the first
        // draw.
        if (text == null) {
            throw new IllegalStateException("Attempting to draw a null text.");
        }


        // Maps the bounding box into overlay coordinates.
        RectF rect = new RectF(text.getBoundingBox());
        // Bounding boxes are in image coordinates. Each edge is mapped separately into overlay
        // space.
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        // Draws with the bottom edge as the text baseline.
        canvas.drawText(text.getText(), rect.left, rect.bottom, textPaint);
    }
}
