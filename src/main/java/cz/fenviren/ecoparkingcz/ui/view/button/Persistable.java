package cz.fenviren.ecoparkingcz.ui.view.button;

import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;

/**
 * Interface defining button ability to be treated by any persistance system
 * 
 *
 */
public interface Persistable {

	/**
	 * Lets persistence code update a button from its screen config without knowing its class.
	 */
	public void updateState(PexesoScreenConfig pexC);
}
