package cz.fenviren.ecoparkingcz.ui.listener.view;

/**
 * Listener for dialogs.
 * 
 *
 */
public interface DialogListener{

	/**
	 * Indicated whether listener contains logic to cancel dialog.
	 */
	public boolean isCancelable();
	
}
