/*
 * Callback telling a pane whether dragging is allowed and that scale changed.
 */
package cz.fenviren.ecoparkingcz.ui.listener;

public interface RightPaneListener {

	void canDrag(boolean drag);
	
	void scaleChanged();
}
