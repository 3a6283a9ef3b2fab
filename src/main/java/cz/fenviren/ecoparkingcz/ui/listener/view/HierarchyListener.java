package cz.fenviren.ecoparkingcz.ui.listener.view;

import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

import java.util.List;

/**
 * Listener used for handling changes in visibility of button based on position in hierarchy.
 * 
 *
 */
public interface HierarchyListener {
	
	/**
	 * Takes no button, unlike onClick, so the visibility change is not tied to a single button.
	 */
	public void setVisibilityOfCoords(boolean newVisibility);
	
	/**
	 * Set visibility changes for specific button
	 * 
	 * @param button
	 */
	public void onClick(PexesoButton button);
	
	/**
	 * Propagate config update
	 * 
	 * @param list
	 * @param checkForCoordinates indicates whether existence of coordinates should be required. This might
	 * be eliminated in case where no coordinates were defined and you want to alter of style config of entity only 
	 */
	public void configChanged(List<PexesoButton> list, boolean checkForCoordinates);
	
	/**
	 * Propagate config update
	 * 
	 * @param list
	 */
	public void configChanged(List<PexesoButton> list);
	
}
