/*
 * Callback for showing or hiding a pane, setting its text, reporting size.
 */
package cz.fenviren.ecoparkingcz.ui.listener;

import android.graphics.Point;

public interface LeftPaneListener {

	void setVisible(boolean visible);
	
	void setText(String text);
	
	Point getSize();
}
