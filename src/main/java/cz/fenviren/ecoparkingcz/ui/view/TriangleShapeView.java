/*
 * Custom view that draws a filled right triangle in its top-left corner, with legs one tenth of
 * the view's width, in the color given to its constructor.
 */
package cz.fenviren.ecoparkingcz.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleShapeView extends View {

	private int color;

	public TriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TriangleShapeView(Context context) {
		super(context);
	}

	public TriangleShapeView(Context context, int color) {
		super(context);
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: width 200 gives legs of 20 px; widths under 10 give 0 and draw nothing.
		int size = getWidth() / 10;
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(0, size);
		path.lineTo(size, 0);
		path.lineTo(0, 0);
		path.close();

		Paint painter = new Paint();
		painter.setColor(color);

		canvas.drawPath(path, painter);
	}
}
