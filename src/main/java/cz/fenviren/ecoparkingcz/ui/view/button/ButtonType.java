package cz.fenviren.ecoparkingcz.ui.view.button;

/**
 * Types of buttons available
 * 
 *
 */
public enum ButtonType {
	
	/**
	 * Declaration order fixes ordinal(), so reordering changes anything built on it.
	 */
	TABLE_SQUARE,
	TABLE_ROUND,
	TABLE_RECTCLE_HOR,
	TABLE_RECTANCLE_VER;
}
